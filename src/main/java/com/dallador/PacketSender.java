/*
 * Builds and sends a Wake-on-LAN magic packet over UDP from the IP and MAC fields of the WakeOnLan
 * form. WakeOnLan.commandAction starts run on its own thread. It reads both fields through
 * WakeOnLan's static getters, gets the parsed MAC bytes and sends one datagram. In every branch it
 * stores an Alert on the WakeOnLan instance and shows it over the form.
 */
package com.dallador;

import javax.microedition.io.Connector;
import javax.microedition.io.Datagram;
import javax.microedition.io.DatagramConnection;
import javax.microedition.lcdui.Alert;

final class PacketSender implements Runnable
{
    /**
     * Owning MIDlet, used only to reach its alert, display and form through the static accessors.
     */
    private WakeOnLan wol;
    
    PacketSender (WakeOnLan wol)
    {
        this.wol = wol;
    }

    
    public final void run ()
    {
        //
        // Default to standard WOL UDP port.
        int port = 9;
        
        String ip = WakeOnLan.getIpField().getString(); 
        String mac = WakeOnLan.getMacField().getString();

        if ( ip.length() != 0 
          && mac.length() != 0 )
        {
            try
            {
                int idx = 0;
                byte macBytes[] = WakeOnLan.getMacBytes( wol );
                // Magic packet layout is six 0xFF bytes, then sixteen copies of the MAC; with the
                // six-byte array from parseMacAddress this is 6 + 16 * 6 = 102 bytes.
                byte bytes[] = 
                    new byte[6 + 16 * macBytes.length];

                for ( idx = 0; idx < 6; idx++ )
                {
                    bytes[idx] = (byte) 0xFF;
                }

                // Steps by the MAC length so the copies land at offsets 6, 12, ... 96 and fill the
                // buffer exactly.
                for ( idx = 6; idx < bytes.length; idx += macBytes.length )
                {
                    System.arraycopy( 
                        macBytes,    // source
                        0,           // source index
                        bytes,       // destination
                        idx,         // dest. index
                        macBytes.length );
                }

                String address = null;
                //
                // Determine if IP adress string contains
                // a custom port designation (IP:port)
                // Make address out of IP + fixed port
                if ( ip.indexOf(":") == -1 )           
                {
                    address = new StringBuffer ()
                        .append ( "datagram://" )      //$NON-NLS-1$
                        .append ( ip )
                        .append ( ":" )                //$NON-NLS-1$
                        .append ( port )
                        .toString ();
                }
                //
                // We're using the custom value.
                else
                {
                    address = new StringBuffer ()
                        .append ( "datagram://" )      //$NON-NLS-1$
                        .append ( ip )
                        .toString ();
                }

                // Opening can throw on a bad address; that, and any IllegalArgumentException from
                // getMacBytes, lands in the catch below and is shown in the alert.
                DatagramConnection conn = (DatagramConnection) 
                    Connector.open ( address );
                try
                {
                    Datagram dg = 
                        conn.newDatagram ( 
                            bytes, 
                            bytes.length );

                    conn.send      ( dg );
                }
                finally
                {
                    conn.close     ();
                }
                // Passing the form as the next displayable brings the form back once the alert is
                // dismissed.
                WakeOnLan.setAlert(wol, new Alert ("Wake-on-LAN packet sent."));  //$NON-NLS-1$
                WakeOnLan.getDisplay(wol).setCurrent (WakeOnLan.getAlert(wol), WakeOnLan.getForm(wol));
            }
            catch ( Exception 
                    ex )
            {
                WakeOnLan.setAlert(wol, new Alert ("Failed to send Wake-on-LAN packet: " //$NON-NLS-1$
                             + ex));
                WakeOnLan.getDisplay(wol).setCurrent (WakeOnLan.getAlert(wol), WakeOnLan.getForm(wol));
            }
        }
        else
        {
            WakeOnLan.setAlert( wol,
                new Alert ( 
                "Please fill IP and MAC address fields.")); //$NON-NLS-1$
          WakeOnLan.getDisplay(wol).setCurrent ( WakeOnLan.getAlert(wol), WakeOnLan.getForm(wol) );
        }
    }
}
