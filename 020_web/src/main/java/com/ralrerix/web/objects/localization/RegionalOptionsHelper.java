package com.ralrerix.web.objects.localization;

import com.ralrerix.utils.MSTRUncheckedException;
import com.ralrerix.utils.RegionalOptionsVisitor;
import com.ralrerix.utils.RegionalOptionsVisitorHandler;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.localization.ErrorMsgLib;
import com.ralrerix.utils.localization.LocaleInfo;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.XMLBuilder;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebObjectsFactory;
import com.ralrerix.web.preferences.PreferencesException;
import com.ralrerix.web.preferences.PreferencesMgr;
import com.ralrerix.webapi.StringWrapper;

import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;

import org.xml.sax.SAXException;

/**
 * A helper for marshalling and unmarshalling RegionalOptions data
 */
public class RegionalOptionsHelper {

	/**
	 * Caches the server version check per server name. Keys are weakly held, so an entry can
	 * vanish and the check is run again. The port is not part of the key, so two ports on one
	 * server share a single answer.
	 */
	private static Map<String/*serverName*/, Boolean> serverMDISupport = new WeakHashMap<String, Boolean>();
	
	/**
	 * Update locale settings from an XML string
	 * 
	 * @param session the regional options to update
	 * @param xml The XML string containing the regional options
	 */
	private static void update(RegionalOptions session, String xml) {
		// A null XML string leaves the options unchanged instead of clearing them.
		if (xml != null) {
			try {
				RegionalOptionsVisitorHandler.visit(xml, new RegionalOptionsVisitorImpl(session));
			} catch (SAXException e) {
				// Wraps the parse error in an unchecked exception so that callers through the
				// StringWrapper setter need not declare SAXException.
				throw new MSTRUncheckedException(e);
			}
		}
	}
	
	/**
	 * Serialize the locale settings to an XML string
	 * 
	 * @return The XML string containing the regional options
	 */
	public static String getXML(RegionalOptions session) {
		if (session == null) {
			return null;
		}
		
		// The root carries lcl_rsl 1. Each locale child holds its own resolution, and locales that
		// are null or cannot be mapped to an LCID are left out entirely.
		XMLBuilder x = new XMLBuilder();
		x.addChild("reg_opt");
		x.addAttribute("lcl_rsl", 1);
		buildLocale(session.getMetadataWebLocale() ,x, "reg_md");
		buildLocale(session.getWarehouseDataWebLocale() ,x, "reg_dt");
		buildLocale(session.getDisplayWebLocale() ,x, "reg_int");
		buildLocale(session.getMessagesWebLocale() ,x, "reg_msg");
		buildLocale(session.getNumberWebLocale() ,x, "reg_num");
		
		x.closeAll();
		
		return x.toString();
	}
	
	/**
	 * Get an md-only XML representation of the regional options. The metadata locale is
	 * written with a resolution of 0.
	 * @param session containing regional options
	 * @return an XML string containing only the RegionalOptions for the md locale, as opposed to the normal
	 * XML serialization, which returns all the regional options
	 * 
	 */
	public static String getMDXML(RegionalOptions session) {
		if (session == null) {
			return null;
		}
		
		XMLBuilder x = new XMLBuilder();
		x.addChild("reg_opt");
		x.addAttribute("lcl_rsl", 1);
		// Only the metadata locale is written, and its resolution is forced to 0 whatever the
		// locale itself holds.
		buildLocale(session.getMetadataWebLocale() ,x, "reg_md", 0);
				
		x.closeAll();
		
		return x.toString();
	}
	
	/**
	 * Create a StringWrapper that is an adapter to set/get the XMLed regional options
	 * 
	 * @param session The RegionalOptions to adapt
	 * @return The StringWrapper that is an adapter
	 */
	public static StringWrapper getXMLStringWrapper(RegionalOptions session) {
		return new RegionalOptionsStringWrapper(session);
	}
	
	/**
	 * Synchronized so that concurrent first calls for a server cannot both query it and race on
	 * the non thread safe WeakHashMap.
	 */
	public static synchronized boolean supportsV9Internationalization(String serverName, int serverPort) {
		Boolean result = serverMDISupport.get(serverName);
		if (result == null) {
			boolean mdi = true;
			WebIServerSession iSvrSession = WebObjectsFactory.getInstance().getIServerSession();
			iSvrSession.setServerName(serverName);
			iSvrSession.setServerPort(serverPort);
			
			try {
				// check the mdi settings, default to true
				String mdiStr = PreferencesMgr.getInstance().getSysDefaultPreferences(iSvrSession).getValue("mdi", "1");
				mdi = "1".equals(mdiStr);
			} catch (PreferencesException e) {
				// default is to have internationalization enabled
			}
		
			if (mdi) {
				try {
					// decide if the sever being connected against has mdi support
					// get the server version id
					String serverError = iSvrSession.getServerVersion();
					// Support needs a server version of at least 9.0.000.000. If the version
					// cannot be read, mdi stays true, so a failed lookup counts as supported.
					mdi = StringUtils.compareServerVersion(serverError, "9.0.000.000") >= 0;
				} catch (WebObjectsException e) {
					// ignore,
				}
			}
			
			// The result is cached even when it came from the fallback after an exception, so a
			// transient failure sticks until the weak entry is cleared.
			result = mdi ? Boolean.TRUE : Boolean.FALSE;
			// the cache is weak so that the key may go away.
			serverMDISupport.put(serverName, result);
		}
		
		return result;
	}
	
	
	/**
	 * Build locale XML representation using the resolution from the WebLocale
	 * 
	 * @param locale WebLocale object
	 * @param x XMLBuilder
	 * @param LOCALETAG 
	 */
	private static void buildLocale(WebLocale locale, XMLBuilder x, String LOCALETAG) {
		if (locale != null) {
			buildLocale(locale, x, LOCALETAG, locale.getResolution());
		}
	}
	
	/**
	 * Build locale XML representation using a the resolution argument as opposed to resolution in locale
	 * 
	 * @param locale WebLocale object
	 * @param x XMLBuilder
	 * @param LOCALETAG 
	 * @param resolution resolution for xml
	 */
	private static void buildLocale(WebLocale locale, XMLBuilder x, String LOCALETAG, int resolution) {
		if (locale != null) {
			// A null locale maps to -1, and so does a failed conversion if the converter returns
			// -1. Either way no element is written, rather than an empty one.
			int lcid = locale.getLocale() == null ? -1 : ErrorMsgLib.convertJavaLocaleToLCID(locale.getLocale());
			
			if (lcid != -1) {
				x.addChild(LOCALETAG);
				x.addAttribute("lcl_id", lcid);
				x.addAttribute("lcl_rsl", resolution);
				x.closeElement();
			}
		}
	}

	/**
	 * A StringWrapper that lets you get and set an XMLed version of this object's various WebLocales and
	 * uses RegionalOptionsHelper.update to do the XML processing
	 */
	private static class RegionalOptionsStringWrapper extends StringWrapper implements RegionalOptions {
		/**
		 * Getters and setters go straight to this object. Text set through setString changes the
		 * wrapped options in place.
		 */
		RegionalOptions session;
		
		RegionalOptionsStringWrapper(RegionalOptions sessionArg) {
			session = sessionArg;
		}
		
		/**
		 * setString 
		 * Apply the info from xmlRegionalOptions to the wrapped regional options
		 * @param xmlRegionalOptions - a serialized RegionalOption String
		 */
		public void setString(String xmlRegionalOptions) {
			update(session, xmlRegionalOptions);
		}
		
		/**
		 * getString 
		 * 
		 * @return A serialized regional options String for this Object
		 */
		public String getString() {
			return RegionalOptionsHelper.getXML(session);
		}
		
		
		/* 
		 * *********************************************************************** 
		 * 
		 * SIMPLE METHOD PASSTHROUGHS
		 * Pass the invocation to the wrapped RegionalOptions
		 * 
		 */
		
		public WebLocale getMetadataWebLocale() {
			return session.getMetadataWebLocale();
		}
		
		public void setMetadataLocale(Locale locale) {
			session.setMetadataLocale(locale);
		}
		
		public WebLocale getDisplayWebLocale() {
			return session.getDisplayWebLocale();
		}
		
		public void setDisplayLocale(Locale locale) {
			session.setDisplayLocale(locale);
		}
		
		public WebLocale getNumberWebLocale() {
			return session.getNumberWebLocale();
		}
		
		public void setNumberLocale(Locale locale) {
			session.setNumberLocale(locale);
		}
		
		public WebLocale getWarehouseDataWebLocale() {
			return session.getWarehouseDataWebLocale();
		}
		
		public void setWarehouseDataLocale(Locale locale) {
			session.setWarehouseDataLocale(locale);
		}
		
		public WebLocale getMessagesWebLocale() {
			return session.getMessagesWebLocale();
		}
		
		public void setMessagesLocale(Locale locale) {
			session.setMessagesLocale(locale);
		}
		
	}
	
	/**
	 * Receives one callback per locale element while the XML is parsed. Each callback changes the
	 * wrapped options directly.
	 */
	private static class RegionalOptionsVisitorImpl implements RegionalOptionsVisitor {

		private static final String INNER_CLASS_NAME = "com.ralrerix.web.objects.localization.RegionalOptionsHelper$RegionalOptionsVisitorImpl";
		private RegionalOptions session;
		
		RegionalOptionsVisitorImpl(RegionalOptions sessionArg) {
			session = sessionArg;
		}
		
		
		/*
		 * ************************************************************************************
		 * 
		 * BASE HANDLER METHODS 
		 * 
		 */
		public void onStart(String LOCALETAG) { }
		
		public void onEnd() { }

		/*
		 * ************************************************************************************
		 * 
		 * ATTRIBUTE ACCESSOR HANDLER METHODS 
		 * 
		 * Simple on(Attribute)-Style Handlers
		 * 
		 */
		
		/**
		 * Set information on the current number locale
		 * 	  
		 * <reg_num lcl_id="xxx"/>
		 * 
		 * using the current number WebLocale object
		 *
		 * @param lctid
		 */
		public void onNumber(int lctid) {
			try {
				// An lctid of 0 switches the feature off and clears that locale instead of looking
				// up an LCID. This cast assumes the session returns WebLocaleImpl instances.
				if (lctid == 0) {
					// 0 disables the feature for this locale
					((WebLocaleImpl)session.getNumberWebLocale()).disableFeature();
				} else {
					session.setNumberLocale(LocaleInfo.getInstance(lctid).getLocale());
				}
			} catch (IllegalArgumentException iae) {
				// A bad LCID is logged and skipped, so the other locales in the same XML are still
				// applied.
				Log.logger.logp(Level.SEVERE, INNER_CLASS_NAME, "onNumber", "EXCEPTION", iae);
			}
		}
		
		/**
		 * Set information on the current messages locale
		 * 	  
		 * <reg_msg lcl_id="xxx"/>
		 * 
		 * using the current messages WebLocale object
		 *
		 * @param lctid
		 */
		public void onMessages(int lctid) {
			try {
				if (lctid == 0) {
					// 0 disables the feature for this locale
					((WebLocaleImpl)session.getMessagesWebLocale()).disableFeature();
				} else {
					session.setMessagesLocale(LocaleInfo.getInstance(lctid).getLocale());
				}
			} catch (IllegalArgumentException iae) {
				Log.logger.logp(Level.SEVERE, INNER_CLASS_NAME, "onMessages", "EXCEPTION", iae);
			}
		}
		
		/**
		 * Set information on the current metadata locale
		 * 	  
		 * <reg_md lcl_id="xxx"/>
		 * 
		 * using the current metadata WebLocale object
		 *
		 * @param lctid
		 */
		public void onMetadata(int lctid) {
			try {
				if (lctid == 0) {
					// 0 disables the feature for this locale
					((WebLocaleImpl)session.getMetadataWebLocale()).disableFeature();
				} else {
					session.setMetadataLocale(LocaleInfo.getInstance(lctid).getLocale());
				}
			} catch (IllegalArgumentException iae) {
				Log.logger.logp(Level.SEVERE, INNER_CLASS_NAME, "onMetadata", "EXCEPTION", iae);
			}
		}
		
		/**
		 * Set information on the current warehouse locale
		 * 	  
		 * <reg_dt lcl_id="xxx"/>
		 * 
		 * using the current warehouse WebLocale object
		 *
		 * @param lctid
		 */
		public void onWarehouse(int lctid) {
			try {
				if (lctid == 0) {
					// 0 disables the feature for this locale
					((WebLocaleImpl)session.getWarehouseDataWebLocale()).disableFeature();
				} else {
					session.setWarehouseDataLocale(LocaleInfo.getInstance(lctid).getLocale());
				}
			} catch (IllegalArgumentException iae) {
				Log.logger.logp(Level.SEVERE, INNER_CLASS_NAME, "onWarehouse", "EXCEPTION", iae);
			}
		}
		
		/**
		 * Set information on the current display locale
		 * 	  
		 * <reg_int lcl_id="xxx"/>
		 * 
		 * using the current display WebLocale object
		 *
		 * @param lctid
		 */
		public void onDisplay(int lctid) {
			try {
				if (lctid == 0) {
					// 0 disables the feature for this locale
					((WebLocaleImpl)session.getDisplayWebLocale()).disableFeature();
				} else {
					session.setDisplayLocale(LocaleInfo.getInstance(lctid).getLocale());
				}
			} catch (IllegalArgumentException iae) {
				Log.logger.logp(Level.SEVERE, INNER_CLASS_NAME, "onDisplay", "EXCEPTION", iae);
			}
		}
		
	}
};
