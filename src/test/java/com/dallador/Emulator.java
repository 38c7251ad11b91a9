package com.dallador;

import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.ui.CommandUI;

/**
 * Starts a MIDlet of the suite in MicroEmulator without a window and drives it as a user does.
 */
final class Emulator
{
    /**
     * The rms argument goes straight to MicroEmulator's --rms option; the tests use "memory" or
     * "file".
     */
    static DisplayAccess start ( String midlet, String rms )
    {
        // Remembered so that a MIDlet left over from an earlier start is not taken for the new
        // one.
        MIDlet before = current ();
        Headless.main ( new String[] { "--usesystemclassloader", "--rms", rms, midlet } ); //$NON-NLS-1$ //$NON-NLS-2$
        // Also waits for a current displayable, so callers can use getCurrent() right away.
        if ( !await ( () -> current () != before
                         && current ().getClass ().getName ().equals ( midlet )
                         && display ().getCurrent () != null ) )
        {
            throw new AssertionError ( midlet + " did not start" ); //$NON-NLS-1$
        }
        return display ();
    }

    static MIDlet current ()
    {
        return MIDletBridge.getCurrentMIDlet ();
    }

    static DisplayAccess display ()
    {
        return MIDletBridge.getMIDletAccess ().getDisplayAccess ();
    }

    /**
     * Presses the command with the given label on the current displayable.
     */
    static void press ( String label, Displayable displayable )
    {
        // Only the commands of the currently shown UI are searched; the first matching label wins.
        for ( Object ui : display ().getCurrentUI ().getCommandsUI () )
        {
            Command command = ( (CommandUI) ui ).getCommand ();
            if ( command.getLabel ().equals ( label ) )
            {
                display ().commandAction ( command, displayable );
                return;
            }
        }
        throw new AssertionError ( "No command " + label ); //$NON-NLS-1$
    }

    /**
     * Waits up to ten seconds for an alert with the given title, dismisses it as a user does and
     * returns the title it had.
     */
    static String alert ( String expected )
    {
        // The result is ignored on purpose. If another alert appeared, its title is returned, so
        // the test's assertEquals shows the actual text.
        await ( () -> display ().getCurrent () instanceof Alert
                   && expected.equals ( display ().getCurrent ().getTitle () ) );
        Displayable shown = display ().getCurrent ();
        if ( !( shown instanceof Alert ) )
        {
            return null;
        }
        press ( "OK", shown ); //$NON-NLS-1$
        // Waits until the alert is gone, so the next step sees the form again.
        await ( () -> display ().getCurrent () != shown );
        return shown.getTitle ();
    }

    /**
     * Polls every 10 ms for up to 10 s. The condition is checked once more at the end, so it
     * counts if it turns true at the deadline. On interrupt the flag is restored and waiting
     * stops.
     */
    static boolean await ( BooleanSupplier condition )
    {
        long end = System.currentTimeMillis () + 10000;
        while ( !condition.getAsBoolean () && System.currentTimeMillis () < end )
        {
            try
            {
                Thread.sleep ( 10 );
            }
            catch ( InterruptedException ex )
            {
                Thread.currentThread ().interrupt ();
                break;
            }
        }
        return condition.getAsBoolean ();
    }
}
