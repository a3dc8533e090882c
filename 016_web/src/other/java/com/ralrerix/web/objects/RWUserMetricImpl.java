/*
 * Wraps a derived metric that a user defined inside a report data set. The metric object info is
 * held in the inherited oi field and is the source for the formula, ID and name lookups. Setters
 * change the metric and emit update deltas through the report definition's shared delta factory.
 * Renaming walks the report instance and updates the aliases of matching template metrics in
 * grid/graphs of the same data set. Parsing fills the flags from attributes and the metric, format
 * and formula from child elements. State output writes the same element shape back as "rwdsdm".
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.KeyedObject;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.web.objects.rw.RWObject;
import com.ralrerix.web.objects.rw.RWSection;
import com.ralrerix.web.objects.rw.RWUnitDef;
import com.ralrerix.web.objects.rw.RWUserMetric;
import com.ralrerix.web.objects.rw.RWUserObject;
import com.ralrerix.web.objects.rw.RWVisitor;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

class RWUserMetricImpl extends RWUserObjectImpl implements RWUserMetric, KeyedObject, WebFormatHost
{
	private final static String CLASSNAME = RWUserMetricImpl.class.getName();

	/**
	 * Stays null until getFormat is called or an "rwfmt" element is parsed; addDeltas and
	 * buildStateBody skip it while null.
	 */
	private WebFormatImpl format;
	/**
	 * Local copy of the aggregate-from-base flag, read from the "afb" attribute; setFormula
	 * consults it to block formula edits.
	 */
	private boolean aggFromBase;
	/**
	 * -1 when the parsed element has no "dt" attribute.
	 */
	private int dataType;

	RWUserMetricImpl(RWDataSetImpl parent, WebObjectInfo oi)
	{
		super(parent, oi);
	}

	void propagateNameChange(String newName)
	{
		final RWInstanceImpl rwImpl = getDataSetImpl().getRwInstanceImpl();
		try
		{
			// A WebObjectsException from the walk is logged, then rethrown unchecked, so callers
			// see only a runtime failure.
			rwImpl.iterate(new NameChangePropagator(newName), true);
		}
		catch (WebObjectsException we)
		{
			Log.logger.logp(Level.WARNING, CLASSNAME, "propagateNameChange",
					"EXCEPTION", we);

			throw new WebObjectsRuntimeException("Unexpected error: " + we.getMessage());
		}
	}

	public String getFormula()
	{
		return metric().getFormula();
	}

	public void setFormula(String formula, boolean isTokenStream)
	{
		// An unchanged formula is a no-op and emits no delta; a null formula throws
		// NullPointerException here.
		if (!formula.equals(metric().getFormula()))
		{
			// The block applies only when the text actually differs, so resetting the same formula
			// still works on an aggregated metric.
			if (aggFromBase)
			{
				throw new UnsupportedOperationException(
						"Can not change formula of an aggregated from base metric. You can remove this metric and add new metric with the new formular");
			}

			if (!isTokenStream)
			{
				metric().setFormula(formula);
			}
			else
			{
				metric().setTokenStream(formula);
			}

			// The update delta carries the current formula and name together.
			generateUpdateDelta();
		}
	}

	public void setFormula(String formula) throws UnsupportedOperationException
	{
		setFormula(formula, false);
	}

	public boolean isFormulaTokenStream()
	{
		return metric().isFormulaTokenStream();
	}

	public WebFormat getFormat()
	{
		if (format == null)
		{
			// Built lazily with this metric as host, so later calls return the same instance.
			format = WebFormatFactory.createFormat(oi.getFactory().getIServerSession(), "rwfmt", this);
		}
		return format;
	}

	public WebMetric getMetric()
	{
		return getMetricImpl();
	}

	public boolean isAggregateFromBase()
	{
		return aggFromBase;
	}

	public void setAggregateFromBase(boolean aggregateFromBase)
	{
		// The local flag is updated unconditionally, but the metric and a delta change only when
		// the new value differs from the metric's own flag.
		aggFromBase = aggregateFromBase;
		if (aggregateFromBase != metric().isAggregateFromBase().booleanValue())
		{
			metric().setAggregateFromBase(aggFromBase);
			generateAFBUpdateDelta();
		}
	}

	public int getDataType()
	{
		return dataType;
	}

	void setFormulaImpl(String formula)
	{
		// Sets the formula without any delta or aggregate check.
		metric().setFormula(formula);
	};

	WebMetricImpl getMetricImpl()
	{
		return (WebMetricImpl)oi;
	}

	WebMetricImpl metric()
	{
		return (WebMetricImpl)oi;
	}

	void setMetricImpl(WebMetricImpl m)
	{
		oi = m;
	}

	// //////////////////////////
	//  Delta generation Methods
	// //////////////////////////

	RWDelta startDelta(int t)
	{
		// Opens a delta of the given type on the definition's shared factory, adds the data set's
		// unit information and the metric ID, and leaves the delta open; each caller must add its
		// own content and call endDelta.
		RWDataSetImpl dsImpl = getDataSetImpl();

		RWDelta deltaFactory = dsImpl.getRwInstanceImpl().getDefinitionImpl().getDelta();
		deltaFactory.startDelta(t);
		dsImpl.generateUnitDelta(deltaFactory);
		deltaFactory.addValueTag("metric_id", oi.getID());
		return deltaFactory;
	}

	void generateRemoveDelta()
	{
		// A remove delta of type 42 carries only the unit information and metric ID.
		startDelta(42).endDelta();
	}

	void generateNameUpdateDelta()
	{
		RWDelta deltaFactory = startDelta(41);
		deltaFactory.addValueTag("name", getName());
		deltaFactory.endDelta();
	}

	void generateUpdateDelta()
	{
		RWDelta deltaFactory = startDelta(41);

		// A token-stream formula is written unescaped as raw XML under an element marked
		// itknstrm="1"; a plain formula goes in a value tag.
		if (isFormulaTokenStream())
		{
			deltaFactory.addChild("derived_metric_formula");
			deltaFactory.addAttribute("itknstrm", "1");
			deltaFactory.addRawXML(getFormula());
			deltaFactory.closeElement();
		}
		else
		{
			deltaFactory.addValueTag("derived_metric_formula", getFormula());
		}
		deltaFactory.addValueTag("name", getName());
		deltaFactory.endDelta();
	}

	void generateAFBUpdateDelta()
	{
		RWDelta deltaFactory = startDelta(41);
		deltaFactory.addValueTag("aggregate_from_base", isAggregateFromBase() ? "1" : "0");
		deltaFactory.endDelta();
	}

	void addDeltas(boolean force)
	{
		// A format delta (type 46) is produced only when a format exists and reports pending
		// changes.
		if (format != null && format.hasDelta())
		{
			RWDelta deltaFactory = startDelta(46);
			deltaFactory.addChild("rwfmt");
			format.buildContentXml(deltaFactory, false, true, force);
			deltaFactory.closeElement();
			deltaFactory.endDelta();
		}
	}

	public void generateFormatDelta(WebFormat format, WebPropertyObj po)
	{
	}

	// //////////////////////////
	//  Startup Methods
	// //////////////////////////

	void handle(SAXSupport parser, String name, Attributes attributes, WebObjectInfoImpl oiMap)
	{
		final UserMetricHandler handler = new UserMetricHandler(parser, oiMap);

		// Handle the aggregate from base flag
		boolean tmpAggFromBase = false;
		// Only the exact value "1" sets the flag; any other value, or no attribute, leaves it
		// false.
		String tmpStr = attributes.getValue("afb");
		if (tmpStr != null)
			tmpAggFromBase = "1".equals(tmpStr);
		aggFromBase = tmpAggFromBase;

		// Handle the data type
		int tmpDT = -1;
		tmpStr = attributes.getValue("dt");
		if (tmpStr != null)
			tmpDT = Integer.parseInt(tmpStr);
		dataType = tmpDT;

	}

	/**
	 * Reads the children of one metric element; the formula is held back until the element closes.
	 */
	private class UserMetricHandler extends WebAbstractHandler
	{
		private String formula;

		public UserMetricHandler(SAXSupport p, WebObjectInfoImpl oiMap)
		{
			super(p, oiMap);
		}

		protected void doStartElement(String uri, String localName, String qName,
				AttributesXt attributes) throws SAXException
		{
			if (depth == 1)
			{
				if ("mt".equals(localName))
				{
					// Replaces this object's metric info with the one the "mt" element refers to.
					oi = (WebMetricImpl)getOi(attributes);
				}
				else if ("rwfmt".equals(localName))
				{
					// Creates the format here, so getFormat later returns the parsed one.
					format = WebFormatFactory.createFormat(oi.getFactory().getIServerSession(), "rwfmt",
							RWUserMetricImpl.this);
					format.handleFmt(parser, attributes);
				}
				else if ("uprs".equals(localName))
				{
					// Unit infos found under "uprs" go into the data set's unit info collection,
					// tied to the current metric info.
					new RWUnitInfoImpl(oi.getFactory()).handle(parser, dataSet.getUnitInfos(), oi);
				}
			}
		}

		protected void doEndElement(String uri, String localName, String qName)
		{
			if (depth == 1)
			{
				if ("derived_metric_formula".equals(localName))
				{
					// Stored rather than applied, because the metric info may not be known yet
					// when the formula text arrives.
					formula = getText();
				}
				else if ("metric_format_type".equals(localName) && oi instanceof WebMetric)
				{
					((WebMetric)oi).setIsAllowedHtmlExecution(getIntValue());
				}
			}
			else if (depth == 0)
			{
				// the formula is applied once the whole metric element has been parsed
				metric().setFormula(formula);
			}
		}
	}

	/**
	 * Copies a new name into the aliases of template metrics that use this metric and have no
	 * explicit alias.
	 */
	private class NameChangePropagator implements RWVisitor
	{
		private String newName;

		NameChangePropagator(String newName)
		{
			this.newName = newName;
		}

		public void onObject(RWObject obj)
		{
			RWUnitDef unitDef = obj.getDefinition();
			if (!(unitDef instanceof RWGridGraphDefImpl))
				return;

			RWGridGraphDefImpl gg = (RWGridGraphDefImpl)unitDef;

			RWUserMetricImpl um = RWUserMetricImpl.this;

			// Grid/graphs fed by another data set are skipped; the check compares object identity.
			if (gg.getDataSetImpl() != um.getDataSetImpl())
			{
				return;
			}

			WebTemplateMetrics tms = gg.getViewInstanceImpl().getTemplateImpl().getTemplateMetrics();
			for (int i = 0, cnt = tms.size(); i < cnt; i++)
			{
				WebTemplateMetricImpl wtm = (WebTemplateMetricImpl)tms.get(i);
				// Matches template metrics by metric ID, so every matching entry is updated, not
				// just the first.
				if (wtm.getMetric().getID().equals(um.getMetricImpl().getID()))
				{
					if (!wtm.hasAlias())
					{
						wtm.setAliasInternally(newName);
					}
				}
			}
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
		// Registers the metric info as a dependency of the state.
		oiMap.addDependent(b, oi);
	}

	void buildStateBody(WebXMLBuilder b, WebObjectInfoImpl oiMap, int flags)
	{
		b.addChild("rwdsdm");
		// The flag is written as "1" or "0"; the "mt" child refers to the metric info by its ID
		// attribute.
		b.addAttribute("afb", aggFromBase ? "1" : "0");

		b.addChild("mt");
		b.addAttribute("rfd", oi.idAttr);
		b.closeElement();

		// The format body is written only if a format was created or parsed.
		if (format != null)
		{
			format.buildXMLBody(b);
		}

		b.addChild("derived_metric_formula");
		b.addText(metric().getFormula());

		// The first close ends derived_metric_formula and the second ends rwdsdm.
		b.closeElement();

		b.closeElement();
	}

	public boolean equals(Object o)
	{
		// Two metrics are equal when their IDs match, regardless of class; hashCode uses the same
		// ID, so the two stay consistent.
		if (o instanceof RWUserMetric)
		{
			RWUserObject ra = (RWUserObject)o;
			return this.getID().equals(ra.getID());
		}
		return false;
	}

	public int hashCode()
	{
		return this.getID().hashCode();
	}
}
