package com.ralrerix.web.objects.admin.monitors;

import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;

import java.util.ArrayList;

import org.xml.sax.SAXException;

/**
 * Implemenation of CountInfo.
 */
class CountInfoImpl implements CountInfo
{
	/**
	 * Constant representing the class name for logging information.
	 */
	private static final String CLASSNAME =
		"com.ralrerix.web.objects.admin.monitors.CountInfoImpl";

	/**
	 * Constructor.
	 */
	CountInfoImpl(CountInfo parent)
	{
		this.parent = parent;
		children = new ArrayList();
	}

	/* (non-Javadoc)
	 * @see com.ralrerix.web.objects.admin.monitors.CountInfo#getField()
	 */
	public int getField()
	{
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.logp(Level.FINE, CLASSNAME, "getField", "Property value",
							String.valueOf(field));
		}

		return field;
	}

	/* (non-Javadoc)
	 * @see com.ralrerix.web.objects.admin.monitors.CountInfo#getValue()
	 */
	public String getValue()
	{
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.logp(Level.FINE, CLASSNAME, "getValue", "Property value",
							String.valueOf(value));
		}

		return value;
	}

	/* (non-Javadoc)
	 * @see com.ralrerix.web.objects.admin.monitors.CountInfo#getCount()
	 */
	public int getCount()
	{
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.logp(Level.FINE, CLASSNAME, "getCount", "Property value",
							String.valueOf(count));
		}

		return count;
	}

	/* (non-Javadoc)
	 * @see com.ralrerix.web.objects.admin.monitors.CountInfo#hasChildren()
	 */
	public boolean hasChildren()
	{
		boolean returnVal = !children.isEmpty();
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.logp(Level.FINE, CLASSNAME, "hasChildren", 
							"Property value", String.valueOf(returnVal));
		}

		return returnVal;
	}

	/* (non-Javadoc)
	 * @see com.ralrerix.web.objects.admin.monitors.CountInfo#size()
	 */
	public int size()
	{
		int returnVal = children.size();
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.logp(Level.FINE, CLASSNAME, "size", "Property value", 
						String.valueOf(returnVal));
		}

		return returnVal;
	}

	/* (non-Javadoc)
	 * @see com.ralrerix.web.objects.admin.monitors.CountInfo#get(int)
	 */
	public CountInfo get(int index)
	{
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.logp(Level.FINE, CLASSNAME, "get", "ENTRY",
							String.valueOf(index));
		}

		CountInfo returnVal = null;
		try
		{
			MonitorUtils.checkListIndex(index, children);

			returnVal =  (CountInfo)children.get(index);
		}
		finally
		{
			if (Log.logger.isLoggable(Level.FINE))
			{
				Log.logger.exiting(CLASSNAME, "get", returnVal);
			}
		}
		return returnVal;
	}

	/* (non-Javadoc)
	 * @see com.ralrerix.web.objects.admin.monitors.CountInfo#getParent()
	 */
	public CountInfo getParent()
	{
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.logp(Level.FINE, CLASSNAME, "getParent", 
							"Property value", parent);
		}

		return parent;
	}

	/* (non-Javadoc)
	 * @see com.ralrerix.web.objects.admin.monitors.CountInfo#getUniqueCount()
	 */
	public int getUniqueCount()
	{
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.logp(Level.FINE, CLASSNAME, "getUniqueCount", 
					"Property value", 	String.valueOf(uniqueCount));
		}

		return uniqueCount;
	}

	/**
	 * Reads this node's attributes, then registers a handler for its direct "recc" children. A
	 * missing "cn" defaults to 0.
	 */
	void handleCountInfo(SAXSupport parser, AttributesXt attributes)
		throws SAXException
	{
		field = attributes.getIntValue("field");
		value = attributes.getStrValue("v");
		count = attributes.getIntValue("cn", 0);

		// If a uc field has not been provided, set the unique
		// count to be the same as the count of the elements.
		uniqueCount = attributes.getIntValue("uc", -1);
		if (uniqueCount == -1)
		{
			uniqueCount = count;
		}

		new CountInfoHandler(parser);
	}

	/**
	 * Handler for start and end events.
	 */
	private class CountInfoHandler extends AbstractHandler
	{
		/**
		 * Constructor.
		 * @param parser
		 */
		CountInfoHandler(SAXSupport parser)
		{
			super(parser);
		}

		/**
		 * Handle a start element.
		 */
		protected void doStartElement(String namespaceURI, String localName,
									  String qName, AttributesXt attributes)
			throws SAXException
		{
			// Only direct children are taken here. Deeper levels are parsed recursively by the
			// child's own handler.
			if (depth == 1 && "recc".equals(localName))
			{
				CountInfoImpl info = new CountInfoImpl(CountInfoImpl.this);
				children.add(info);
				info.handleCountInfo(parser, attributes);
			}
		}

		/**
		 * Handle an end element.
		 */
		protected void doEndElement(String namespaceURI, String localName,
									String qName)
		{
		}
	}

	/**
	 * The field of the count.
	 */
	private int field;

	/**
	 * The value for the field.
	 */
	private String value;

	/**
	 * Count of the number of elements for the field value.
	 */
	private int count;

	/**
	 * The unique count fetched from the server.
	 */
	private int uniqueCount;

	/**
	 * Parent of this count info.
	 */
	private CountInfo parent;

	/**
	 * Any children of this count info.
	 */
	private ArrayList children;
}
