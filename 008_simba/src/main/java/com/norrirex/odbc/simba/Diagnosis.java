/*
 * Runs a console diagnostic for the ODBC driver, choosing a logon/metadata check (l) or a query
 * check (q) from a single argument. main validates the argument, checks Windows prerequisites
 * through registry values and checks the license file before any connection work starts. It then
 * installs a ULDriver as the DSI driver singleton and runs the chosen subclass. Subclasses prompt
 * for settings with readWinRegistry, build a request map with createConnSettingRequestMap and
 * obtain an unconnected ULConnection from createULConnection, which reads back the singleton
 * installed in main.
 */
package com.norrirex.odbc.simba;

import com.norrirex.jdbc.JdbcConnectionSettings;
import com.norrirex.jdbc.JdbcDataSourceConfiguration;
import com.norrirex.jdbc.JdbcDriver;
import com.norrirex.jdbc.cognos.CognosConnectionSettings;
import com.norrirex.jdbc.ralrerix.RalreRixConnectionSettings;
import com.norrirex.util.ConsoleUtil;
import com.norrirex.util.WinRegistry;
import com.simba.dsi.core.impl.DSIDriverSingleton;
import com.simba.dsi.core.utilities.ConnSettingRequestMap;
import com.simba.dsi.core.utilities.Variant;
import com.simba.support.IMessageSource;
import com.simba.support.IWarningListener;
import com.simba.support.Warning;
import com.simba.support.exceptions.ErrorException;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.SQLException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPathExpressionException;

import org.xml.sax.SAXException;

public class Diagnosis
{
    // Windows registry root handle HKEY_LOCAL_MACHINE
    private static final int HKEY_LOCAL_MACHINE = 0x80000002;

    /**
     * Exits with -1 before any connection when the argument count or option is wrong, or when a
     * prerequisite or license check fails. Any Throwable from the subclass run is printed,
     * followed by every cause in its chain.
     */
    public static void main(String[] args) throws ParseException, IllegalArgumentException, IllegalAccessException, InvocationTargetException, ErrorException
    {
        if( args.length!=1 ) {
            System.err.println( String.format( "Missing arguments.\n" ) );
            help();
            System.exit(-1);
        }

        // String.matches tests the whole string, so only a single l, L, q or Q passes; "ll" or
        // "-l" is rejected.
        if( !args[0].matches( "[lLqQ]" ) ) {
            System.err.println( String.format( "Invalid option %s.\n", args[0] ) );
            help();
            System.exit(-1);
        }
        if( !checkEnv() )
            System.exit( -1 );
        if( !checkKey() )
            System.exit( -1 );

        Diagnosis sub = null;
        // Must precede sub.run, because createULConnection casts DSIDriverSingleton.getInstance()
        // to ULDriver.
        DSIDriverSingleton.setInstance( new ULDriver() );

        // The regex check above guarantees one of these branches is taken, so sub is never null at
        // the run call.
        if( args[0].equalsIgnoreCase( "l" ) )
            sub = new Logon();
        else if( args[0].equalsIgnoreCase( "q" ) )
            sub = new Query();

        try {
            sub.run( args );
        } catch( Throwable th ) {
            th.printStackTrace();
            Throwable inner = th;
            // Walks the cause chain to its root, printing a separate trace for each level.
            while( inner.getCause()!=null ) {
                inner = inner.getCause();
                System.err.println("Nested error:");
                inner.printStackTrace();
            }
        }

    }

    private static void help()
    {
        System.out.println( String.format( "Usage java %s [l|q]", Diagnosis.class.getName() ) );
        System.out.println( "\noptions:" );
        System.out.println( "  l    logon and get metadata" );
        System.out.println( "  q    execute query" );

    }

    /**
     * Collects the name of each missing prerequisite into one comma-separated message and returns
     * false if any is missing. Example: if both are missing, the builder holds "A, B, " and the
     * trailing two characters are cut to give "A, B".
     */
    private static boolean checkEnv() throws IllegalArgumentException, IllegalAccessException, InvocationTargetException
    {
        StringBuilder sb = new StringBuilder();
        // An os.arch such as "amd64" ends in "64" and selects the x64 runtime key; any other value
        // selects the x86 key.
        String osArch = System.getProperty( "os.arch" ).endsWith( "64" )?"x64":"x86";
        String value = WinRegistry.readString( HKEY_LOCAL_MACHINE, "SOFTWARE\\Microsoft\\NET Framework Setup\\NDP\\v4\\Full", "Version" );
        // A missing registry value (null) counts as missing software, just as an older version
        // does.
        if( value==null || value.compareTo( "4.5.2" )<0 )
            sb.append( "Microsoft .NET Framework 4.5.2, " );
        if( osArch.equals( "x64" ) )
            value = WinRegistry.readString( HKEY_LOCAL_MACHINE, "SOFTWARE\\Classes\\Installer\\Dependencies\\Microsoft.VS.VC_RuntimeMinimumVSU_amd64,v14", "Version" );
        else
            value = WinRegistry.readString( HKEY_LOCAL_MACHINE, "SOFTWARE\\Classes\\Installer\\Dependencies\\Microsoft.VS.VC_RuntimeMinimumVSU_x86,v14", "Version" );
        if( value==null || value.compareTo( "14.0.24215" )<0 )
            sb.append( String.format( "Microsoft Visual C++ 2015 Redistributable (%s), ", osArch ) );
        if( sb.length()>0 ) {
            sb.delete( sb.length()-2, sb.length() );
            System.err.println( String.format( "Prerequisite software are missing: %s.", sb.toString() ) );
            return false;
        }
        return true;
    }

    /**
     * Finds the driver home from the NORRIREX_ODBC_HOME environment variable, falling back to the
     * registry. It then loads NorrirexODBC.key from that home and rejects an expired trial.
     */
    private static boolean checkKey() throws IllegalArgumentException, IllegalAccessException, InvocationTargetException
    {
        String helpMsg = "Please contact support@odbc-vendor.example or (555)555-0100 for assistance.";
        String h = System.getenv( "NORRIREX_ODBC_HOME" );
        if( h==null ) {
            String key = "SOFTWARE\\Norrirex\\ODBC\\Driver";
            String valueName = "DriverHome";
            h = WinRegistry.readString( HKEY_LOCAL_MACHINE, key, valueName );
        }
        if( h==null ) {
            System.err.println( String.format( "Failed to read Example ODBC driver home directory from system environment variables or registry table.. %s", helpMsg ) );
            return false;
        }
        File file = new File(h, "NorrirexODBC.key");
        if( !file.exists() || !file.canRead() ) {
            System.err.println( String.format( "License file '%s' doesn't exist or not accessible. %s", file.getAbsolutePath(), helpMsg ) );
            return false;
        }
        JdbcDriver.K k = null;
        try {
            String str = new String( Files.readAllBytes( Paths.get( file.getAbsolutePath() ) ), StandardCharsets.UTF_8 );
            k = JdbcDriver.K._d(str );
        } catch( Exception e ) {
            System.err.println( String.format( "Failed to read license file '%s'. %s", file.getAbsolutePath(), helpMsg ) );
            return false;
        }
        // Fails only when both conditions hold: m() is zero or negative and x1() is already in the
        // past. If m() is positive, x1() is not checked.
        if( k.m()<=0 && k.x1().before( new Date() ) ) {
            System.err.println( String.format( "You trial license has expired on %tD. %s", k.x1(), helpMsg ) );
            return false;
        }

        return true;
    }

    /**
     * Does nothing here; Logon and the query subclass override it, and main calls it with the
     * original arguments.
     */
    protected void run( String[] args ) throws Exception
    {
    }

    /**
     * Prompts on the console for each connection field and shows the registry value as the
     * default, so pressing Enter keeps it. Values are read under HKLM ODBC.INI\<server>. A field
     * with no registry value and no input is stored as null. The map ignores key case, so "server"
     * and "Server" address the same entry.
     */
    protected static JdbcConnectionSettings<?,?> readWinRegistry() throws IOException, XPathExpressionException, SAXException, ParserConfigurationException, IllegalArgumentException, IllegalAccessException, InvocationTargetException, SQLException
    {
        JdbcDataSourceConfiguration ds = JdbcDataSourceConfiguration.getInstance();
        TreeMap<String,String> info = new TreeMap<>( String.CASE_INSENSITIVE_ORDER );
        String value = "cognos";
        String server = ConsoleUtil.readLine( String.format( "%s: %s\n", "Server", value ) );
        // Blank input keeps the fixed default server name. Any other input is trimmed before use,
        // and it also selects the registry key read below.
        server = (server.trim().length()==0)?value:server.trim();
        info.put( "Server", server );

        String key = "SOFTWARE\\ODBC\\ODBC.INI\\" + server;
        value = WinRegistry.readString( HKEY_LOCAL_MACHINE, key, "UID" );
        String uid = ConsoleUtil.readLine( String.format( "%s: %s\n", "UID", value ) );
        info.put( "UID", (uid.trim().length()==0)?value:uid.trim() );

        value = WinRegistry.readString( HKEY_LOCAL_MACHINE, key, "PWD" );
        // the stored password is masked in the prompt
        String pwd = new String( ConsoleUtil.readPassword( String.format( "%s: %s\n", "PWD", value==null?null:"******" ) ) );
        info.put( "PWD", (pwd.trim().length()==0)?value:pwd.trim() );

        server = info.get( "Server" );
        // Namespace is asked only for Cognos servers and LoginMode only for RalreRix servers.
        // Unknown servers get neither.
        if( ds.getServer( server )!=null && JdbcDriver.ServerType.Cognos.equals( ds.getServer( server ).getType() ) ) {
            value = WinRegistry.readString( HKEY_LOCAL_MACHINE, key, "Namespace" );
            String ns = ConsoleUtil.readLine( String.format( "%s: %s\n", "Namespace", value ) );
            info.put( "Namespace", (ns.trim().length()==0)?value:ns.trim() );
        } else if( ds.getServer( server )!=null && JdbcDriver.ServerType.RalreRix.equals( ds.getServer( server ).getType() ) ) {
            value = WinRegistry.readString( HKEY_LOCAL_MACHINE, key, "LoginMode" );
            String ns = ConsoleUtil.readLine( String.format( "%s: %s\n", "LoginMode", value ) );
            info.put( "LoginMode", (ns.trim().length()==0)?value:ns.trim() );
        }
        value = WinRegistry.readString( HKEY_LOCAL_MACHINE, key, "Database" );
        String database = new String( ConsoleUtil.readLine( String.format( "%s: %s\n", "Database", value ) ) );
        info.put( "Database", (database.trim().length()==0)?value:database.trim() );

        // The map of prompted values is turned into typed settings by the configuration.
        return ds.getConnectionSettings( info );
    }

    /**
     * Copies settings into the property map that ULConnection.connect expects. Server and Database
     * are always set, while UID, PWD and Namespace are added only when non-null. LoginMode is sent
     * as the enum constant's name.
     */
    protected static ConnSettingRequestMap createConnSettingRequestMap( JdbcConnectionSettings<?,?> jcs ) throws Exception
    {
        ConnSettingRequestMap requestMap = new ConnSettingRequestMap();
        requestMap.setProperty( "Server", new Variant( 0, jcs.getServer().getName().toString() ) );
        if( jcs.getUid()!=null )
            requestMap.setProperty( "UID", new Variant( 0, jcs.getUid() ) );
        if( jcs.getPwd()!=null )
            requestMap.setProperty( "PWD", new Variant( 0, jcs.getPwd() ) );
        requestMap.setProperty( "Database", new Variant( 0, jcs.getDatabase().getName() ) );

        if( JdbcDriver.ServerType.Cognos.equals( jcs.getServer().getType() ) ) {
            // The cast relies on Cognos-type settings always being CognosConnectionSettings.
            // RalreRix below relies on the same kind of match.
            CognosConnectionSettings ccs = (CognosConnectionSettings)jcs;
            if( ccs.getNamespace()!=null )
                requestMap.setProperty( "Namespace", new Variant( 0, ccs.getNamespace() ) );
        } else if( JdbcDriver.ServerType.RalreRix.equals( jcs.getServer().getType() ) ) {
            RalreRixConnectionSettings mcs = (RalreRixConnectionSettings)jcs;
            requestMap.setProperty( "LoginMode", new Variant( 0, mcs.getLoginMode().name() ));
        }
        return requestMap;
    }

    /**
     * Creates an environment from the singleton driver, attaches a listener that keeps posted
     * warnings in its own list and returns a connection that is not yet connected. The caller must
     * call connect with a request map, as Logon does.
     */
    protected static ULConnection createULConnection( JdbcConnectionSettings<?,?> jcs ) throws Exception
    {
        ULDriver driver = (ULDriver) DSIDriverSingleton.getInstance();
        ULEnvironment env = (ULEnvironment) driver.createEnvironment();
        env.registerWarningListener( new IWarningListener() {
            Locale locale = null;
            List<Warning> warnings = new ArrayList<Warning>();
            @Override
            public void setLocale( Locale paramLocale )
            {
                locale = paramLocale;
            }

            @Override
            public void postWarning( Warning paramWarning )
            {
                warnings.add( paramWarning );
            }

            @Override
            public List<Warning> getWarnings()
            {
                return warnings;
            }

            @Override
            public IMessageSource getMessageSource()
            {
                // No message source is supplied; the listener only stores warnings and the locale.
                return null;
            }

            @Override
            public Locale getLocale()
            {
                return locale;
            }
        } );
        return (ULConnection)env.createConnection();
    }



}
