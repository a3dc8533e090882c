package com.ralrerix.web.objects.admin.monitors;

import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;

import java.util.Date;
import java.util.Locale;

import org.xml.sax.SAXException;

/**
 * A performance counter category of one monitored server, read from the cat element of the
 * counter listing; its inst children become the instances.
 */
class CategoryImpl extends AbstractCategory
{
	private PerformanceMonitorInstance ownerMonitor;

	CategoryImpl(PerformanceMonitorInstance ownerMonitor, String name, String helpMessage)
	{
		super(name, helpMessage);
		this.ownerMonitor = ownerMonitor;
	}

	PerformanceMonitorInstance getOwnerMonitor()
	{
		return ownerMonitor;
	}

	/**
	 * Reads the inst children of the current cat element. With values set only the values of
	 * known instances are taken; otherwise instances not yet known are added.
	 */
	void handleCat(SAXSupport parser, boolean values, Date timeStamp, int maxNumRec, Locale locale)
	{
		new CatHandler(parser, values, timeStamp, maxNumRec, locale);
	}

	/**
	 * The localized names come with the counter listing asked for in that locale.
	 */
	void loadLocalizedInfo(Locale locale)
	{
		if (ownerMonitor instanceof PerformanceMonitorInstanceImpl)
		{
			((PerformanceMonitorInstanceImpl) ownerMonitor).loadLocalizedInfo(locale);
		}
	}

	protected InstanceImpl createInstance(String name, String helpMessage)
	{
		return new InstanceImpl(this, name, helpMessage);
	}

	private class CatHandler extends AbstractHandler
	{
		boolean values;
		Date timeStamp;
		int maxNumRec;
		Locale locale;

		CatHandler(SAXSupport parser, boolean values, Date timeStamp, int maxNumRec, Locale locale)
		{
			super(parser);
			this.values = values;
			this.timeStamp = timeStamp;
			this.maxNumRec = maxNumRec;
			this.locale = locale;
		}

		protected void doStartElement(String namespaceURI, String localName, String qName, AttributesXt attributes)
				throws SAXException
		{
			if (depth == 1 && "inst".equals(localName))
			{
				String name = attributes.getValue("n");
				InstanceImpl instance = null;
				try
				{
					instance = (InstanceImpl) getItemByName(name);
				}
				catch (IllegalArgumentException iae)
				{
					instance = null;
				}
				if (!values && instance == null)
				{
					instance = createInstance(name, attributes.getValue("hm"));
					add(instance);
				}
				if (instance != null)
				{
					instance.handleInst(parser, values, timeStamp, maxNumRec, locale);
					if (locale != null)
					{
						instance.addLocalizedName(locale, attributes.getValue("localized_name"));
						instance.addLocalizedHelpMessage(locale, attributes.getValue("localized_help_msg"));
					}
				}
			}
		}

		protected void doEndElement(String namespaceURI, String localName, String qName) throws SAXException
		{
		}
	}
}
