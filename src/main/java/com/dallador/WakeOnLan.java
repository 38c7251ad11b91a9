/*
 * MIDlet that shows a form with IP and MAC text fields, prefilled from SettingsStore, and Send,
 * Clear and Exit commands. Send starts a PacketSender thread, which reads the fields and calls
 * back through the package-level static accessors. Clear empties both fields, and Exit saves both
 * to the store before ending. The two text fields are static, so each constructor call replaces
 * the ones the accessors return.
 */
package com.dallador;

import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

public class WakeOnLan 
    extends MIDlet 
    implements CommandListener
{
    /**
     * Created during field initialisation, so the saved values are already loaded when the
     * constructor builds the text fields.
     */
    private SettingsStore store = new SettingsStore();
    private Display display = Display.getDisplay (this);
    private Form form = new Form ("WakeOnLan Mob");
    private Command sendCommand, clearCommand, exitCommand;
    private static TextField ipField, macField;
    /**
     * Written by PacketSender through setAlert and read back through getAlert when it is shown.
     */
    private Alert alert;
    
    
    public WakeOnLan ()
    {
        ipField = new TextField (
            "IP Address:\n", //$NON-NLS-1$              
            store.ipAddress==null ? "" : store.ipAddress, //$NON-NLS-1$
            22,                                              
            TextField.ANY );
        
        // A limit of 17 characters fits a MAC written as six two-digit groups with five
        // separators, as in 00:1A:2B:3C:4D:5E.
        macField = new TextField (
            "MAC Address:\n", //$NON-NLS-1$        
            store.macAddress==null ? "" : store.macAddress, //$NON-NLS-1$
            17,
            TextField.ANY );
        
        form.append (ipField);
        form.append (macField);
        form.append ("\u00a9 2007 author.example, ");
        form.append ("modified by Example Labs");
        
        sendCommand  = new Command ( 
            "Send", //$NON-NLS-1$
            Command.OK, 
            1 );
        
        clearCommand = new Command (
            "Clear", //$NON-NLS-1$
            Command.ITEM,
            1 );
        
        exitCommand  = new Command (
            "Exit", //$NON-NLS-1$
            Command.EXIT,
            1 );
        
        form.addCommand (sendCommand);
        form.addCommand (clearCommand);
        form.addCommand (exitCommand);
        form.setCommandListener (this);
    }
    
    
    /**
     * Reads the MAC field and splits it on ':' if a colon appears after the first character, else
     * on '-'. Each of the six parts is then converted from hex. Any other part count, or a part
     * that is not hex, throws IllegalArgumentException, which PacketSender reports in its alert.
     */
    private static byte[] parseMacAddress ()
    {
        byte result[] = new byte[6];
        String separator = null;

        if ( macField.getString ().indexOf (":") > 0 ) //$NON-NLS-1$
        {
            separator = ":";      //$NON-NLS-1$ 
        }
        else
        {
            separator = "-";      //$NON-NLS-1$ 
        }
        int i = 0;

        String workString = macField.getString ();
        Vector tempList = new Vector ();
        i = workString.indexOf (separator);

        // Splits by hand with indexOf and substring; for example 00-1A-2B-3C-4D-5E yields 00, 1A,
        // 2B, 3C and 4D, and the remainder 5E is added after the loop.
        while ( i >= 0 )
        {
            tempList.addElement 
            ( workString.substring ( 0, i ) );
            workString = workString.substring ( i + separator.length () );
            i = workString.indexOf (separator);
        }

        //
        // Add the final string
        tempList.addElement (workString);
        String parts[] = new String[tempList.size ()];

        if ( tempList.size () > 0 )
        {
            for ( i = 0; i < tempList.size (); i++ )
            {
                parts [i] = (String) tempList.elementAt (i);
            }
        }
        
        // A string without the separator, such as 001A2B3C4D5E, leaves a single part and is
        // rejected here.
        if (parts.length != 6)
        {
            throw new IllegalArgumentException 
            (
                "Invalid MAC address.");  //$NON-NLS-1$
        }
        
        try
        {
            for (int idx = 0; idx < 6; idx++)
            {
                // The cast keeps the low eight bits, so FF (255) is stored as -1, which is the
                // byte 0xFF on the wire.
                result[idx] = (byte) Integer.parseInt 
                (parts[idx], 16);
            }
        }
        catch (NumberFormatException ex)
        {
            throw new IllegalArgumentException 
            ("Invalid hex digit in MAC address.");//$NON-NLS-1$
        }
        return result; 
    }
    
    
    
    public void commandAction (Command c, Displayable d)
    {
        
        if ( c == sendCommand )
        {
            // Send from any other displayable only brings the form back.
            if ( d == form )
            {
                new Thread (new PacketSender (this)).start();
            }
            else
            {
                display.setCurrent (form);
            }
        }
        
        else if ( c == clearCommand )
        {
            ipField.setString ("");   //$NON-NLS-1$
            macField.setString ("");  //$NON-NLS-1$
        }
        
        else if ( c == exitCommand )
        {
            // Saves the current field text so the next launch prefills it.
            if ( store != null )
            {
                store.save ( ipField.getString (),
                             macField.getString () );
            }
            destroyApp (false);
            notifyDestroyed ();
        }
    }
    
    
    public void startApp()
    {
        Display.getDisplay (this).setCurrent (form);
    }
    
    
    public void pauseApp() { }
    
    
    public void destroyApp (boolean unconditional) { }
    
    
    static TextField getIpField()
    {
        return ipField;
    }
    
    static TextField getMacField()
    {
        return macField;
    }
    
    static void setAlert (WakeOnLan wol, Alert alert)
    {
        wol.alert = alert;
    }
    
    static Display getDisplay (WakeOnLan wol)
    {
        return wol.display;
    }
    
    static Alert getAlert (WakeOnLan wol)
    {
        return wol.alert;
    }
    
    static Form getForm (WakeOnLan wol)
    {
        return wol.form;
    }
    
    /**
     * The argument is not read; parsing works on the static MAC field.
     */
    static byte[] getMacBytes (WakeOnLan wol)
    {
        return WakeOnLan.parseMacAddress();
    }
    
}
