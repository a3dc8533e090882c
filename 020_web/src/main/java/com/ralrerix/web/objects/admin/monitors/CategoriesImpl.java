package com.ralrerix.web.objects.admin.monitors;

import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;

import java.util.Date;
import java.util.Locale;

import org.xml.sax.SAXException;

/**
 * CategoriesImpl is implementation of Categories. It retrieves categories
 * related to a particular PerformanceMonitorInstance
 */
class CategoriesImpl extends AbstractCategories
{
	/**
	 * The instance with this category.
	 */
	private PerformanceMonitorInstance ownerMonitor = null;

	/**
	 * The class name used for to get the logger for this class.
	 */
	private static final String CLASSNAME =
		"com.ralrerix.web.objects.admin.monitors.CategoriesImpl";

	/**
	 * Constructor going to retrieve categories related to a particular
	 * PerformanceMonitorInstance.
	 * @param ownerMonitor  the PerformanceMonitorInstance with this category
	 */
	CategoriesImpl(PerformanceMonitorInstance ownerMonitor)
	{
		this.ownerMonitor = ownerMonitor;
	}

	/**
	 * Returns the XML request string to retrieve the categories depending on
	 * a particular performance monitor instance
	 * @return String representing the XML request string
	 */
	protected String getRequestXML()
	{
		// Builds a nested cat/inst/cntt request from the categories currently held. If there are
		// no categories, it returns an empty string rather than an empty pfcnt element.
		StringBuffer xmlRequest = new StringBuffer(256);
		if (size() > 0)
		{
			xmlRequest.append("<pfcnt>");
			for (int i = 0; i < size(); i++)
			{
				Category category = get(i);
				// Names are escaped so that a quote or ampersand in a name cannot break the
				// attribute or the element.
				xmlRequest.append("<cat n=\""
						+ escapeAttribute(category.getName()) + "\">");
				for (int j = 0; j < category.size(); j++)
				{
					Instance instance = category.get(j);
					xmlRequest.append("<inst n=\""
							+ escapeAttribute(instance.getName()) + "\">");
					for (int k = 0; k < instance.size(); k++)
					{
						Counter counter = instance.get(k);
						xmlRequest.append("<cntt n=\""
								+ escapeAttribute(counter.getName()) + "\"" + "/>");
					}
					xmlRequest.append("</inst>");
				}
				xmlRequest.append("</cat>");
			}
			xmlRequest.append("</pfcnt>");
		}
		return xmlRequest.toString();
	}

	/**
	 * Escapes a value for use inside a double-quoted XML attribute.
	 */
	private static String escapeAttribute(String value)
	{
		if (value == null)
		{
			return null;
		}
		StringBuffer escaped = new StringBuffer(value.length());
		for (int i = 0; i < value.length(); i++)
		{
			char c = value.charAt(i);
			switch (c)
			{
				case '&': escaped.append("&amp;"); break;
				case '<': escaped.append("&lt;"); break;
				case '>': escaped.append("&gt;"); break;
				case '"': escaped.append("&quot;"); break;
				default: escaped.append(c);
			}
		}
		return escaped.toString();
	}

	/* (non-Javadoc)
	 * @see com.ralrerix.web.objects.admin.monitors.AbstractCategories#handlePfcnt(com.ralrerix.utils.xml.SAXSupport, boolean, java.util.Date, int, java.util.Locale)
	 */
	protected void handlePfcnt(SAXSupport parser, boolean values, Date timeStamp, int historyListSize, Locale aLocale)
	{
		new PfcntHandler(parser, values, timeStamp, historyListSize, aLocale);
	}

	/* (non-Javadoc)
	 * @see com.ralrerix.web.objects.admin.monitors.AbstractCategories#getOwnerMonitor()
	 */
	protected PerformanceMonitorInstance getOwnerMonitor()
	{
		return ownerMonitor;
	}

	/* (non-Javadoc)
	 * @see com.ralrerix.web.objects.admin.monitors.AbstractCategories#createCategory(java.lang.String, java.lang.String)
	 */
	protected CategoryImpl createCategory(String name, String description)
	{
		return new CategoryImpl(getOwnerMonitor(), name, description);
	}

	/**
	 * Inner Class implements AbstractHandler, defined for handling XML
	 * document handler. Handles start element events.
	 */
	private class PfcntHandler extends AbstractHandler
	{
		/*
		 * Constructor
		 * @param parser      interface declares functions for accessing the
		 *                    parser in the scope of the thread
		 * @param values      if true retrieve the values of counters or not
		 * @param timeStamp   current date from foundation
		 * @param maxNumRec   retrieves how many historical records
		 * @param aLocale     designate locale
		 */
		PfcntHandler(SAXSupport parser, boolean values, Date timeStamp, int maxNumRec, Locale aLocale)
		{
			super(parser);
			this.values = values;
			this.timeStamp = timeStamp;
			this.maxNumRec = maxNumRec;
			this.pfcntLocale = aLocale;
		}

		/**
		 * Handles startElement event during XML parsing. Extracts all category
		 * info
		 * @param namespaceURI the namespace URI
		 * @param localName    the local name
		 * @param qName        the qualified name
		 * @param attributes   interface for list of attributes
		 */
		protected void doStartElement(String namespaceURI, String localName, String qName, AttributesXt attributes)
				throws SAXException
		{
			// Only direct children named cat are handled. Deeper cat elements are left to the
			// category's own handler.
			if (depth == 1 && "cat".equals(localName))
			{
				String catName = attributes.getValue("n");
				String catDescription = attributes.getValue("hm");

				CategoryImpl catRecord = null;

				// getItemByName may throw IllegalArgumentException for an unknown or unusable
				// name. That case is treated as not found.
				try
				{
					catRecord = (CategoryImpl)getItemByName(catName);
				}
				catch (IllegalArgumentException iae)
				{
					catRecord = null;
				}
				// New categories are created only when parsing definitions. When parsing values,
				// unknown categories are skipped, so values attach only to categories that already
				// exist.
				if (!values && catRecord == null)
				{
					catRecord = createCategory(catName, catDescription);
					add(catRecord);
				}

				if (catRecord != null)
				{
					// The category parses its own nested content before the localized attributes
					// are applied. This only adds name and help text, so the order does not change
					// what is parsed.
					catRecord.handleCat(parser, values, timeStamp, maxNumRec, pfcntLocale);

					// Set localized information when a locale is specified
					if (pfcntLocale != null)
					{
						String localizedDescription = attributes.getValue("localized_help_msg");
						String localizedCatName = attributes.getValue("localized_name");
						catRecord.addLocalizedName(pfcntLocale, localizedCatName);
						catRecord.addLocalizedHelpMessage(pfcntLocale, localizedDescription);
					}
				}
			}
		}

		/**
		 * Handles endElement event during XML parsing. Does nothing.
		 * @param namespaceURI the namespace URI
		 * @param localName    the local name
		 * @param qName        the qualified name
		 */
		protected void doEndElement(String namespaceURI, String localName,
				String qName) throws SAXException
		{
		}

		/**
		 * True if the performance counter values to be extracted, otherwise
		 * false to extract counter types/definitions.
		 */
		boolean values = false;

		/**
		 * Performance collection start time.
		 */
		Date timeStamp;

		/**
		 * How many records retrieved.
		 */
		int maxNumRec;

		/**
		 * Which locale environment, used for localizing the name, description.
		 */
		Locale pfcntLocale = null;
	}
}
