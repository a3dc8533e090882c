/*
 * Holds the data set's user-defined metrics in the name-sorted list from the base class and
 * manages their removal, state output and parsing. Removing a metric drops it from the list,
 * deletes it from each grid/graph template found by walking the report instance, emits the
 * metric's remove delta and informs the parent data set. State output writes each metric's
 * dependencies, then an "rwdsdms" element that wraps the metric bodies. The handler builds a
 * metric for each depth-1 "rwdsdm" element and adds it when that element ends.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.web.objects.rw.RWObject;
import com.ralrerix.web.objects.rw.RWSection;
import com.ralrerix.web.objects.rw.RWUnitDef;
import com.ralrerix.web.objects.rw.RWUserMetric;
import com.ralrerix.web.objects.rw.RWUserMetrics;
import com.ralrerix.web.objects.rw.RWVisitor;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

class RWUserMetricsImpl extends RWUserObjectsImpl implements RWUserMetrics
{
	RWUserMetricsImpl(RWDataSetImpl parent)
	{
		super(parent);
	}

	public RWUserMetric get(int i)
	{
		return (RWUserMetric)objects.get(i);
	}

	RWUserMetricImpl getImpl(int i)
	{
		return (RWUserMetricImpl)objects.get(i);
	}

	public RWUserMetric get(String key)
	{
		return (RWUserMetric)objects.get(key);
	}

	public RWUserMetric remove(String id) throws WebObjectsException
	{
		// The metric leaves the list before the walk, and the parent hears of the removal only
		// after the remove delta is generated.
		RWUserMetricImpl ret = (RWUserMetricImpl)objects.removeByKey(id);
		((RWDataSetImpl)parent).getRwInstanceImpl().iterate(new RemoveMetricVisitor(ret), true);
		ret.generateRemoveDelta();
		parent.onRemoveUnit(id);
		return ret;
	}

	void handle(SAXSupport parser, String name, Attributes attributes, WebObjectInfoImpl oiMap)
	{
		final UserMetricsHandler handler = new UserMetricsHandler(parser, oiMap);
	}

	private class RemoveMetricVisitor implements RWVisitor
	{
		private RWUserMetricImpl metric;

		RemoveMetricVisitor(RWUserMetricImpl metric)
		{
			this.metric = metric;
		}

		public void onObject(RWObject o)
		{
			RWUnitDef unitDef = o.getDefinition();
			if (!(unitDef instanceof RWGridGraphDefImpl))
				return;

			RWGridGraphDefImpl gg = (RWGridGraphDefImpl)unitDef;

			WebTemplateMetrics tms = gg.getViewInstanceImpl().getTemplateImpl().getTemplateMetrics();
			for (int i = 0, cnt = tms.size(); i < cnt; i++)
			{
				// Compares metric objects by identity rather than ID, and the break removes at
				// most one template metric per grid/graph.
				if (tms.get(i).getMetric() == metric.getMetricImpl())
				{
					tms.remove(i);
					break;
				}
			}
			// Runs for every grid/graph visited, whether or not a template metric was removed.
			gg.addDeltas(true);

		}

		public void onStartSection(RWSection rwSection)
		{
		}

		public void onEndSection(RWSection rwSection)
		{
		}
	}

	// //////////////////////////
	//  State Methods
	// //////////////////////////

	void buildStateOis(WebXMLBuilder b, WebObjectInfoImpl oiMap)
	{
		if (size() > 0)
		{
			for (int i = 0, cnt = size(); i < cnt; i++)
			{
				getImpl(i).buildStateOis(b, oiMap);
			}
		}
	}

	void buildStateBody(WebXMLBuilder b, WebObjectInfoImpl oiMap, int flags)
	{
		if (size() > 0)
		{
			// An empty collection writes no wrapper; unlike the DE object wrapper, this one
			// carries no count attribute.
			b.addChild("rwdsdms");
			for (int i = 0, cnt = size(); i < cnt; i++)
			{
				getImpl(i).buildStateBody(b, oiMap, flags);
			}

			b.closeElement();
		}
	}

	private class UserMetricsHandler extends WebAbstractHandler
	{
		private RWUserMetricImpl metric;

		public UserMetricsHandler(SAXSupport p, WebObjectInfoImpl oiMap)
		{
			super(p, oiMap);
		}

		protected void doStartElement(String uri, String localName, String qName,
				AttributesXt attributes) throws SAXException
		{
			if (depth == 1)
			{
				if ("rwdsdm".equals(localName))
				{
					// The metric starts with no object info; its handle call sets the flags and
					// later replaces the info from the "mt" child.
					metric = new RWUserMetricImpl(parent, null);
					metric.handle(parser, localName, attributes, _oiMap);
				}
			}
		}

		protected void doEndElement(String uri, String localName, String qName) throws SAXException
		{
			if (depth == 1)
			{
				if ("rwdsdm".equals(localName))
				{
					// Added at the end tag, after the metric's own handler has applied the
					// formula.
					objects.add(metric);
				}
			}
		}
	}
}
