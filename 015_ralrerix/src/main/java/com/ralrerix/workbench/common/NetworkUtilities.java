package com.ralrerix.workbench.common;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Utility class for resolving host names and IP addresses.
 *
 */
public class NetworkUtilities {
    
	/**
	 * This method determines if two servers are the same network 
	 * by either name or IP address and returns true if they are. It also returns
	 * true if both server names are invalid (no server name or blank server name
	 * refers to local machine so they are the same then)
	 */
    public static boolean AreSameServer( String sServer1, String sServer2 ) 
    {
	    // Compare the server names, their IPs, and the loopback address
        String sIP1 = getMachineIPAddress( sServer1 );
        // Names that do not resolve both give "", so two names that both fail to resolve compare
        // as equal.
        String sIP2 = getMachineIPAddress( sServer2 );

        // The loopback checks let "localhost" match this machine's real address in either order.
        return ( sServer1.equalsIgnoreCase( sServer2 ) || 
        sIP1.equalsIgnoreCase(sIP2) || 
        ( IsLocalHost( sIP1 ) && sIP2.equalsIgnoreCase("127.0.0.1") ) ||
        ( IsLocalHost( sIP2 ) && sIP1.equalsIgnoreCase("127.0.0.1") ) ||
        ( sServer2.equalsIgnoreCase("") ) );
    }
    
    //*****************************************************
    // Function Name  : IsLocalhost
    // Description    : Determines if local machine's IP
    // 		            address is the one passed in 
    // Return         : boolean
    //*****************************************************
    private static boolean IsLocalHost( String sServer )
    {
        // Resolves the local machine on every call, so each comparison may do a name lookup.
        return sServer.equalsIgnoreCase( getMachineIPAddress( getLocalHost() ));      
    }

    
    //*************************************************************************
    // Function Name  : getMachineIPAddress
    // Description    : Given a machine name or ip address returns IP address
    // Return         : String
    //*************************************************************************
    public static String getMachineIPAddress( String sMachineAddress )
    {
        try {
            // This can perform a DNS lookup and may block.
            InetAddress address = InetAddress.getByName( sMachineAddress );
            byte[] bytesIP = address.getAddress(); 
            String sAddress = "";
    
            // build up the IP address from the bytes
            for ( int ii = 0; ii < bytesIP.length; ++ii) {
                if ( ii > 0 )
                    sAddress += ".";
                // Masking with 0xFF turns Java's signed bytes into 0-255, e.g. byte -64 prints as
                // 192. An IPv6 address comes out as 16 dotted decimals.
                sAddress += bytesIP[ii] & 0xFF;
            }
    
            return sAddress;            
        } catch ( UnknownHostException e ) {
            // An empty string marks a name that could not be resolved, and callers compare against
            // it directly.
            return "";
        } // catch
        
    } // getMachineIPAddress

    
    //*****************************************************
    // Function Name  : getLocalHost
    // Return         : String
    //*****************************************************
    public static String getLocalHost()
    {
        try {
            InetAddress address = InetAddress.getLocalHost();  
            return address.getHostName();
        } catch ( UnknownHostException e ) {
            // An empty string marks that the local host name could not be found.
            return "";
        } // catch 
    } // getLocalHost

}
