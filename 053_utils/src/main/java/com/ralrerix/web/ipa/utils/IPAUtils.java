package com.ralrerix.web.ipa.utils;

import com.ralrerix.utils.config.AbstractConfigurationElementList;
import com.ralrerix.utils.log.Logger;
import com.ralrerix.utils.log.LoggerHelper;
import com.ralrerix.utils.xml.DOMSupport;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Each method builds its own SimpleDateFormat because that class is not thread-safe, so no
 * formatter can be shared between calls.
 */
public final class IPAUtils {
	
	/*"yyyy-MM-dd HH:mm:ss"*/
	private static final String DATE_TIME_PATTERN="yyyy-MM-dd HH:mm:ss";
	/**
	 * get {@link Date} object in GMT time
	 * @param strDate
	 * @return
	 */
	public static Date getGMTDate(String strDate){
		// Null, empty or unparsable input falls back to the epoch, Date(0), which is then passed
		// through getGMTDate(Date) like any parsed value.
		Date date = new Date(0);
		DateFormat df = new SimpleDateFormat(DATE_TIME_PATTERN);
        df.setTimeZone(TimeZone.getTimeZone("GTM"));
        if(strDate != null && strDate.length() > 0){
        	try {
				date = df.parse(strDate);
			} catch (ParseException e) {
				date = new Date(0);
			}
        }
		return getGMTDate(date);
	}
	
	/**
	 * get {@link String} format of GMT date
	 * @param date
	 * @return
	 */
	public static String getGMTDateAsString(String date){
		return getGMTDateAsString(getGMTDate(date));
	}
	/**
	 * change the date string to a date object
	 * @param strDate
	 * @return
	 */
	public static Date getDate(String strDate){
		// Parses in the JVM default time zone. Null, empty or unparsable input returns the epoch,
		// Date(0).
		Date date = new Date(0);
		DateFormat df = new SimpleDateFormat(DATE_TIME_PATTERN);
        if(strDate != null && strDate.length() > 0){
        	try {
				date = df.parse(strDate);
			} catch (ParseException e) {
				date = new Date(0);
			}
        }
		return date;
	}
	/**
	 * get {@link Date} object in GMT time
	 * @param date
	 * @return
	 */
	public static Date getGMTDate(Date date){
		// Formats in GMT and parses back in GMT, so the instant is kept but milliseconds are
		// dropped. For example, 12:00:00.750 becomes 12:00:00.000. A parse failure yields the
		// epoch.
		DateFormat df = new SimpleDateFormat(DATE_TIME_PATTERN);
        df.setTimeZone(TimeZone.getTimeZone("GMT"));
        String time = df.format(date);
        try {
		
			date = df.parse(time);
		} catch (ParseException e) {
			date = new Date(0);
		}
		return date;
	}
	
	
	
	/**
	 * get {@link String} format of GMT date
	 * @param date
	 * @return
	 */
	public static String getGMTDateAsString(Date date){
		// The text has no zone suffix, so a reader must already know it is GMT.
		DateFormat df = new SimpleDateFormat(DATE_TIME_PATTERN);
        df.setTimeZone(TimeZone.getTimeZone("GMT"));
        String time = df.format(date);
		return time;
	}
	
	/**
	 * get local date
	 * @param date
	 * @return
	 */
	public static String getDateAsString(Date date){
		// Uses the JVM default zone, so this gives the same string as getGMTDateAsString only when
		// the default zone is GMT.
		DateFormat df = new SimpleDateFormat(DATE_TIME_PATTERN);
        String time = df.format(date);
		return time;
	}
	/**
	 * get current time as GMT
	 * @return
	 */
	public static String getCurrentTimeAsGMT(){
		Calendar calendar = Calendar.getInstance();
		String currentTime = null;
		DateFormat dateFormatter = new SimpleDateFormat(DATE_TIME_PATTERN);
        dateFormatter.setTimeZone(TimeZone.getTimeZone("GMT"));
        currentTime = dateFormatter.format(calendar.getTime());
        return currentTime;
	}
	
	@SuppressWarnings("rawtypes")
	public static String getXML(AbstractConfigurationElementList obj){
		// A null list gives an empty string, never null.
		if(obj == null){
			return "";
		}
		DOMSupport domSupport = DOMSupport.newInstance();
		String xmlDoc = domSupport.serialize(obj.toXML(), true);
		return xmlDoc;
	}
	
	/**
	 * Function that gives the local hostname if the given host is localhost,
	 * otherwise the given host itself
	 * 
	 * @param clientHostName
	 * @return String
	 */
	public static String getHostName(String clientHostName){
		// Only a localhost name or address is replaced by this machine's name. If the local name
		// cannot be found, the input is returned unchanged.
		String resultHost = null;
		if(isLocalhost(clientHostName)) {
			try {
				resultHost = InetAddress.getLocalHost().getHostName();
			}
			catch(Exception exc) {
				resultHost = clientHostName;
			}
		} else {
			resultHost = clientHostName;
		}
		return resultHost;
	}

	/**
	 * Checks if the host is the in the 'localhost' equivalence group
	 * 
	 * @param host
	 * @return boolean
	 */
	static boolean isLocalhost(String host) {
		// try the input parameter; very likely localhost being a name
		boolean isLocalhost = IPAUtils.isLocalhostByNameOrIP(host);
		if (isLocalhost) {
			return true;
		} else {
			try {
				host = InetAddress.getByName(host).getHostAddress();
				isLocalhost = IPAUtils.isLocalhostByNameOrIP(host);
			}
			catch (Exception e) {
				isLocalhost = false;
			}
		}

		return isLocalhost;
	}
	
	public static String getHostAddress(String host) throws UnknownHostException {
		// A localhost input is answered with the machine's own address rather than 127.0.0.1. A
		// lookup failure surfaces as UnknownHostException.
		InetAddress address = IPAUtils.isLocalhost(host) ? InetAddress
				.getLocalHost() : InetAddress.getByName(host);
		return address.getHostAddress();

	}
	
	private static boolean isLocalhostByNameOrIP(String hostNameOrAddress) {
        return "127.0.0.1".equals(hostNameOrAddress) || "localhost".equalsIgnoreCase(hostNameOrAddress);
    }
	/**
	 * 
	 * @return logger to be used in IPA classes
	 */
    public static Logger getLogger() {
		return LoggerHelper.getLogger("cloudomPerformance");
	}
    /**
     * throws DuplicateIPAServerException
     * checks the IPAEnvironmentWrapper if the IServer already exists in the 
     * IPA world and if found throws the DuplicateIPAServerException Exception
     */
    public static void validateServerExisitsInEnv(String serverName, String port) throws DuplicateIPAServerException{
		// Only servers of type "IServer" are checked for a duplicate.
		IPAEnvironmentWrapper  envWrapper = IPAEnvironmentWrapper.getInstance();
		if (envWrapper.serverExists(serverName, port, "IServer")){
			throw new DuplicateIPAServerException();
		}
	}

    
    /**
     * builds the application URL of a server that is not an IServer
     * 
     * @param ipaServer
     * @return the URL, or an empty string for an IServer or null
     */
    public static String getAppURL(IPAServer ipaServer){
    	StringBuffer buff = new StringBuffer();
    	if (ipaServer != null && !ipaServer.getType().equalsIgnoreCase("IServer")){
    		// Any value other than "true" (any case) selects https.
    		if (ipaServer.getHttp().equalsIgnoreCase(Boolean.TRUE.toString()) ){
    			buff.append("http");
    		}else{
    			buff.append("https");
    		}
    		buff.append("://").append(ipaServer.getName()).append(":")
    		.append(ipaServer.getPortNum()).append("/")
    		.append(ipaServer.getApp()).append("/");
    		if (ipaServer.getASP().equalsIgnoreCase(Boolean.TRUE.toString()) ){
   				buff.append("asp");
   			}else{
   				buff.append("servlet");
   			}
    		
    	}
    	return buff.toString();
    }

}
