/*
 * Persists the last IP and MAC strings in the FIELDS record store and exposes them as the
 * ipAddress and macAddress fields. Each value is one record whose first character tags it, 'I' for
 * IP or 'M' for MAC, followed by the text. The constructor reads the records back, and save
 * rewrites the whole store.
 */
package com.dallador;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

final class SettingsStore 
{
    /**
     * Stay null if the store exists but holds no record with the matching tag; WakeOnLan turns
     * null into an empty field.
     */
    String ipAddress  = null;
    String macAddress = null;
    
    
    public SettingsStore ()
    {
        try
        {
            // With false the store is not created here, so a missing store raises
            // RecordStoreNotFoundException, handled below.
            RecordStore store  = RecordStore.openRecordStore (
                                 "FIELDS", false );       //$NON-NLS-1$
            
            RecordEnumeration re = store
                                 .enumerateRecords ( 
                                    null, 
                                    null, 
                                    false );

            while ( re.hasNextElement() )
            {
                String field = new String ( re.nextRecord () );

                // An empty record makes charAt throw, which the generic catch turns into empty
                // values for both fields.
                if ( field.charAt (0) == 'I' )
                {
                    ipAddress = field.substring (1);
                }
                else if ( field.charAt(0) == 'M' )
                {
                    macAddress = field.substring (1);
                }
            }
            
            re.destroy ();
            store.closeRecordStore ();
        }
        
        catch ( RecordStoreNotFoundException ex )
        {
            // Creates the store holding two empty-valued records, so the next start takes the
            // normal read path.
            save ( "", "" ); //$NON-NLS-1$ //$NON-NLS-2$

            ipAddress = "";  //$NON-NLS-1$
            macAddress = ""; //$NON-NLS-1$
        }
        
        catch ( Exception ex )
        {
            ipAddress  = "";    //$NON-NLS-1$
            macAddress = "";    //$NON-NLS-1$
        }
    }
    
    //
    // Saves the contends of the text fields to the RMS.
    public final void save ( String ip, String mac )
    {
        // The in-memory values are set first, so they change even when writing fails and the
        // exception is dropped.
        ipAddress  = ip;
        macAddress = mac;
        
        try
        {
            RecordStore store  = RecordStore.openRecordStore ( 
                                         "FIELDS", true ); //$NON-NLS-1$
            try
            {
                RecordEnumeration re = store
                                             .enumerateRecords ( 
                                                null, 
                                                null, 
                                                false );

                // The enumeration is not kept updated, so it walks the record IDs that existed
                // when it was created while they are deleted.
                while ( re.hasNextElement () )
                {
                    store.deleteRecord ( re.nextRecordId() );
                }
            
                re.destroy ();

                byte rawIp[] = new StringBuffer ()
                                     .append ( "I" ) //$NON-NLS-1$
                                     .append ( ip )
                                     .toString ().getBytes ();

                store.addRecord ( rawIp, 0, rawIp.length );

                byte rawMac[] = new StringBuffer ()
                                     .append ( "M" ) //$NON-NLS-1$
                                     .append ( mac )
                                     .toString ().getBytes ();

                store.addRecord ( rawMac, 0, rawMac.length );
            }
            finally
            {
                store.closeRecordStore ();
            }
        }
        
        catch ( RecordStoreException ex ) { }
    }
}
