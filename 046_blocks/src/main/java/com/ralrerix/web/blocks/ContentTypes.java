package com.ralrerix.web.blocks;

import com.ralrerix.utils.cache.ResourceBundleCache;
import com.ralrerix.utils.log.Level;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

/**
 * Stores a list of all the content types that this block app supports.  Thread-safe.
 */
public class ContentTypes 
{
	public ContentType getContentType(String key)
	{
		// Keys are stored lower-cased with the English locale, so lookup is case-insensitive and
		// unaffected by the default locale; a null key throws.
		key = key.toLowerCase(Locale.ENGLISH);
		return (ContentType)m_contentTypes.get(key);
	}
	
	public Iterator<String> getContentTypeKeys()
	{
		return m_contentTypes.keySet().iterator();
	}
	
	public static ContentTypes getInstance()
	{
		return s_singleton;
	}
	
	/** 
	 * Represents a single content type.
	 */
	public static class ContentType
	{
		// constants --------------------------------------------------------
	
		
		private static final String PROP_NAME_MIME_TYPE = "mimeType";
		public static final String PROP_NAME_BLOCK_RENDERER_FQCN = "blockRendererFQCN";
			
		
		// fields -----------------------------------------------------------
			
	
		/*
		 *  Maps the name of each property to the property's value.
		 */
		private Map<String, String> m_props = new Hashtable<String, String>();

		
		// methods ----------------------------------------------------------
			
		
		public String getProperty(String propName)
		{
			return (String)m_props.get(propName);
		}
		
		public void setProperty(String propName, String propValue)
		{
			m_props.put(propName, propValue);
		}
		
		public String getRendererFQCN()
		{
			return (String)m_props.get(PROP_NAME_BLOCK_RENDERER_FQCN);
		}
		
		public String getMimeType()
		{
			return (String)m_props.get(PROP_NAME_MIME_TYPE);
		}
		
	}
	
	
	// constants --------------------------------------------------------
	

	// specifies the name of the resource bundle that holds the names of the content types
	private static final String BUNDLE_NAME_CONTENT_TYPES = "ContentTypes";

	private static final String PREFIX_CONTENT_TYPE = "contentType";	
	private static final String PROP_DELIMITER = ".";
	
	private static final String CLASS_NAME = ContentTypes.class.getName();
	
		
	// fields -----------------------------------------------------------
	

	
	/*
	 *  Maps the lower-cased name of each content type to its ContentType object.
	 */
	private static Map<String, ContentType> m_contentTypes;
	
	private static ContentTypes s_singleton;

	
	// constructors -----------------------------------------------------

		
	static
	{
		// Created before the bundle is read, so getInstance never returns null even when the
		// bundle is missing.
		s_singleton = new ContentTypes();
		
		try
		{
			// Assigned inside the try, ahead of the bundle lookup, so a missing bundle leaves an
			// empty map rather than null.
			m_contentTypes = new Hashtable<String, ContentType>();			
			ResourceBundle bundle = ResourceBundleCache.getBundle(BUNDLE_NAME_CONTENT_TYPES);
			Enumeration<String> keys = bundle.getKeys();
			while (keys.hasMoreElements())
			{
				String keyName = (String)keys.nextElement();
				KeyInfo keyInfo = new KeyInfo(keyName);
				if (keyInfo.isContentType())
				{
					// Two keys differing only in case of the type name merge into one ContentType.
					String contentTypeName = ((String)keyInfo.getContentTypeKey()).toLowerCase(Locale.ENGLISH);
					ContentType contentType = (ContentType)m_contentTypes.get(contentTypeName);
					// A type may appear through several keys, such as contentType.html and
					// contentType.html.mimeType, so the entry is created on first sight and
					// reused.
					if (contentType == null)
					{
						contentType = new ContentType();
						m_contentTypes.put(contentTypeName, contentType);
					}
					
					// A bare contentType.<type> key only registers the type with no properties.
					if (keyInfo.getPropertyName() != null)
					{
						// Values are trimmed, so trailing spaces in the properties file do not
						// leak into MIME types or class names.
						String propVal = (String)bundle.getString(keyName).trim();
						contentType.setProperty(keyInfo.getPropertyName(), propVal);
					}
				}
			}
			
			// at this point m_contentTypes should have an entry for all the contentTypes
			// that have an entry in the properties file.
		}
		catch (MissingResourceException e)
		{
			String msg = "Missing resource bundle: " + BUNDLE_NAME_CONTENT_TYPES;
			Log.logger.logp(Level.SEVERE, CLASS_NAME, "<clinit>", msg);
		}
	}
	
	private ContentTypes()
	{
		super();
	}

	
	private static class KeyInfo
	{
		/**
		 * Breaks up the give key name into the contentType and relevent property info.  Valid syntax:
		 * 	contentType.<type>: just specifies the content type (used to indicate valid content types)
		 * 	contentType.<type>.<propName>: sets the given property's value (just for this ContentType)
		 */
		public KeyInfo(String keyName)
		{
			m_isContentType = false;
			// Empty segments are skipped, so "contentType..x" parses as type x; segments after the
			// property name are ignored.
			StringTokenizer st = new StringTokenizer(keyName, PROP_DELIMITER, false);
			if (st.hasMoreTokens())
			{
				String prefix = st.nextToken();
				if (prefix.equals(PREFIX_CONTENT_TYPE))
				{
					if (st.hasMoreElements())
					{
						m_contentTypeKey = st.nextToken();
						m_isContentType = true;
						if (st.hasMoreTokens())
							m_propName = st.nextToken();
					}
				}
			}
		}
		
		public boolean isContentType()
		{
			return m_isContentType;
		}
		
		public String getContentTypeKey() 
		{
			return m_contentTypeKey;
		}
		
		public String getPropertyName() 
		{
			return m_propName;
		}
		
		private boolean m_isContentType;
		private String m_contentTypeKey;
		private String m_propName;
	}
	
}
