/*
 * Performs the logon check: it prompts for settings, connects, then lists every row of the COLUMNS
 * metadata as tab-separated text. Each step reports its elapsed time, and the connection is closed
 * on both success and failure.
 */
package com.norrirex.odbc.simba;

import com.norrirex.jdbc.JdbcConnectionSettings;
import com.simba.dsi.core.utilities.ConnSettingRequestMap;
import com.simba.dsi.dataengine.interfaces.IColumn;
import com.simba.dsi.dataengine.interfaces.IResultSet;
import com.simba.dsi.dataengine.utilities.DataWrapper;
import com.simba.dsi.dataengine.utilities.MetadataSourceID;

import java.util.ArrayList;
import java.util.Arrays;

class Logon extends Diagnosis
{
    public Logon()
    {
    }

    @Override
    public void run( String[] args ) throws Exception
    {
        JdbcConnectionSettings<?,?> jcs = readWinRegistry();
        ULConnection conn = null;
        // conn stays null if createULConnection throws, and the finally block skips close in that
        // case.
        try {
            long start = System.currentTimeMillis();
            long stepStart = start;
            System.out.println( String.format( "\n*** Logging on %s ***", jcs.getServer().getType() ) );

            conn = createULConnection( jcs );
            ConnSettingRequestMap req = createConnSettingRequestMap( jcs );
            conn.connect( req );
            // Milliseconds are divided by 1000.0 and shown to two places; 1530 ms prints as
            // "1.53".
            System.out.println( String.format( "Done, time elapsed: %.2f seconds.", (System.currentTimeMillis()-stepStart)/1000.0 ) );

            stepStart = System.currentTimeMillis();
            System.out.println( String.format( "\n*** Getting all table columns ***", jcs.getServer().getType() ) );
            // The list must be mutable and must hold four entries, all null here, as the filters
            // for the COLUMNS metadata source.
            ArrayList<String> filters = new ArrayList<String>(Arrays.asList(new String[]{null, null, null, null}));
            IResultSet rs = conn.createStatement().createDataEngine().makeNewMetadataResult( MetadataSourceID.COLUMNS, filters, "$", "\"", false );
            for( int i=0; i<rs.getSelectColumns().size(); i++ )
                System.out.print( ((IColumn) rs.getSelectColumns().get( i )).getLabel() + (i<rs.getSelectColumns().size()-1?"\t":"\n") );
            DataWrapper d = new DataWrapper();
            // The "No data." message relies on hasMoreRows being checked before any moveToNextRow
            // call.
            if( !rs.hasMoreRows() )
                System.out.println( "No data." );
            else
                while( rs.moveToNextRow() ) {
                    for( int i=0; i<rs.getSelectColumns().size(); i++ ) {
                        // The same DataWrapper is reused for every cell, and each cell is read
                        // from offset 0 with a limit of 1024.
                        rs.getData( i, 0L, 1024L, d );
                        System.out.print( (d.isNull()?"null":d.getObject().toString() ) + (i<rs.getSelectColumns().size()-1?"\t":"") );
                    }
                    System.out.println();
                }
            System.out.println( String.format( "Done, time elapsed: %.2f seconds.", (System.currentTimeMillis()-stepStart)/1000.0 ) );

            System.out.println( String.format( "\nTotal time elapsed: %.2f seconds.", (System.currentTimeMillis()-start)/1000.0 ) );
        } finally {
            // Runs even when connect or the metadata read throws, so the driver connection is
            // released once it exists.
            if( conn!=null )
                conn.close();
        }
    }
}
