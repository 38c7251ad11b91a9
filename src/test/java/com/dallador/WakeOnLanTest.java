/*
 * Tests the WakeOnLan MIDlet by filling its two text fields, pressing its commands and checking
 * the alerts, the UDP packets received on loopback sockets and the values kept across a restart.
 * Each test calls start itself and chooses memory or file record storage. File stores go under a
 * temporary user.home that is set once before any MIDlet starts, so saved fields stay out of the
 * real home directory.
 */
package com.dallador;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Arrays;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class WakeOnLanTest
{
    /**
     * As a class rule the folder is created before useTemporaryHome runs, and one folder is shared
     * by every test.
     */
    @ClassRule
    public static TemporaryFolder home = new TemporaryFolder ();

    private Form form;

    /**
     * File record stores are kept under user.home, which MicroEmulator reads once.
     */
    @BeforeClass
    public static void useTemporaryHome ()
    {
        System.setProperty ( "user.home", home.getRoot ().getPath () ); //$NON-NLS-1$
    }

    private void start ( String rms )
    {
        // Emulator.start returns only once the MIDlet shows a displayable, and the cast assumes
        // that first screen is the form.
        form = (Form) Emulator.start ( "com.dallador.WakeOnLan", rms ).getCurrent (); //$NON-NLS-1$
    }

    private TextField field ( int index )
    {
        // Index 0 holds the address and index 1 the MAC, in the form's item order.
        return (TextField) form.get ( index );
    }

    private void fill ( String ip, String mac )
    {
        field ( 0 ).setString ( ip );
        field ( 1 ).setString ( mac );
    }

    private String send ( String expected )
    {
        // The returned title lets assertEquals show both texts when another message appears; null
        // means no alert was current after the wait.
        Emulator.press ( "Send", form ); //$NON-NLS-1$
        return Emulator.alert ( expected );
    }

    @Test
    public void startShowsFormWithFieldsFromStore ()
    {
        start ( "memory" ); //$NON-NLS-1$
        assertEquals ( "WakeOnLan Mob", form.getTitle () ); //$NON-NLS-1$
        assertEquals ( "", field ( 0 ).getString () ); //$NON-NLS-1$
        assertEquals ( "", field ( 1 ).getString () ); //$NON-NLS-1$
    }

    @Test
    public void clearEmptiesBothFields ()
    {
        start ( "memory" ); //$NON-NLS-1$
        fill ( "127.0.0.1", "00:1A:2B:3C:4D:5E" ); //$NON-NLS-1$ //$NON-NLS-2$
        Emulator.press ( "Clear", form ); //$NON-NLS-1$
        assertEquals ( "", field ( 0 ).getString () ); //$NON-NLS-1$
        assertEquals ( "", field ( 1 ).getString () ); //$NON-NLS-1$
    }

    @Test
    public void sendDeliversMagicPacket () throws Exception
    {
        start ( "memory" ); //$NON-NLS-1$
        byte mac[] = { 0x00, 0x1A, 0x2B, 0x3C, 0x4D, 0x5E };
        // Port 0 binds an ephemeral loopback port, which the address field then names as
        // host:port.
        try ( DatagramSocket socket = new DatagramSocket ( 0, InetAddress.getByName ( "127.0.0.1" ) ) ) //$NON-NLS-1$
        {
            fill ( "127.0.0.1:" + socket.getLocalPort (), "00:1A:2B:3C:4D:5E" ); //$NON-NLS-1$ //$NON-NLS-2$
            // send dismisses the alert, so the form is current again for the second fill.
            assertEquals ( "Wake-on-LAN packet sent.", send ( "Wake-on-LAN packet sent." ) ); //$NON-NLS-1$ //$NON-NLS-2$
            assertMagicPacket ( socket, mac );
        }
        // Without a port the packet goes to the standard port 9.
        try ( DatagramSocket socket = new DatagramSocket ( 9, InetAddress.getByName ( "127.0.0.1" ) ) ) //$NON-NLS-1$
        {
            // Hyphens are accepted as separators as well as colons; no alert is awaited, and the
            // receive timeout bounds the wait.
            fill ( "127.0.0.1", "00-1A-2B-3C-4D-5E" ); //$NON-NLS-1$ //$NON-NLS-2$
            Emulator.press ( "Send", form ); //$NON-NLS-1$
            assertMagicPacket ( socket, mac );
        }
    }

    private static void assertMagicPacket ( DatagramSocket socket, byte mac[] ) throws Exception
    {
        // A magic packet is six 0xFF bytes followed by sixteen copies of the MAC: 6 + 16 × 6 = 102
        // bytes.
        byte expected[] = new byte[102];
        Arrays.fill ( expected, 0, 6, (byte) 0xFF );
        // idx takes the values 6, 12, …, 96, and each step copies one whole MAC.
        for ( int idx = 6; idx < expected.length; idx += mac.length )
        {
            System.arraycopy ( mac, 0, expected, idx, mac.length );
        }
        // The buffer is larger than 102 bytes, so an over-long packet fails the length comparison
        // instead of being cut to fit.
        DatagramPacket packet = new DatagramPacket ( new byte[200], 200 );
        // If nothing arrives within ten seconds, receive throws and the test fails.
        socket.setSoTimeout ( 10000 );
        socket.receive ( packet );
        assertArrayEquals ( expected, Arrays.copyOf ( packet.getData (), packet.getLength () ) );
    }

    @Test
    public void sendReportsEmptyFieldsAndBadMac ()
    {
        start ( "memory" ); //$NON-NLS-1$
        // An empty MAC with a filled address is enough to get the fill prompt.
        fill ( "127.0.0.1", "" ); //$NON-NLS-1$ //$NON-NLS-2$
        String empty = "Please fill IP and MAC address fields."; //$NON-NLS-1$
        assertEquals ( empty, send ( empty ) );

        // Five groups instead of six gets the invalid-address message, shown as the exception's
        // toString text.
        fill ( "127.0.0.1", "00:1A:2B:3C:4D" ); //$NON-NLS-1$ //$NON-NLS-2$
        String groups = "Failed to send Wake-on-LAN packet: java.lang.IllegalArgumentException: Invalid MAC address."; //$NON-NLS-1$
        assertEquals ( groups, send ( groups ) );

        // Six groups, one of which is not hex, gets the hex-digit message instead.
        fill ( "127.0.0.1", "00:1A:2B:3C:4D:XY" ); //$NON-NLS-1$ //$NON-NLS-2$
        String hex = "Failed to send Wake-on-LAN packet: java.lang.IllegalArgumentException: Invalid hex digit in MAC address."; //$NON-NLS-1$
        assertEquals ( hex, send ( hex ) );
    }

    @Test
    public void exitSavesFieldsForNextStart ()
    {
        // File storage under the temporary home is what keeps the record store between the two
        // starts.
        start ( "file" ); //$NON-NLS-1$
        fill ( "127.0.0.1:7", "00:1A:2B:3C:4D:5E" ); //$NON-NLS-1$ //$NON-NLS-2$
        Emulator.press ( "Exit", form ); //$NON-NLS-1$
        // The second start must wait until this instance has ended, since Exit is what saves the
        // fields checked below.
        assertTrue ( Emulator.await ( () -> !( Emulator.current () instanceof WakeOnLan ) ) );

        start ( "file" ); //$NON-NLS-1$
        assertEquals ( "127.0.0.1:7", field ( 0 ).getString () ); //$NON-NLS-1$
        assertEquals ( "00:1A:2B:3C:4D:5E", field ( 1 ).getString () ); //$NON-NLS-1$
    }
}
