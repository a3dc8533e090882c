package com.ralrerix.web.objects;

import com.ralrerix.utils.xml.SAXSupport;

import org.w3c.dom.Node;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Defines a metric.
 *
 */
class WebMetricImpl extends WebObjectInfoImpl implements WebMetric
{
	private String formula = "";

    /**
     * Construct a metric object of type 4.
     */
	WebMetricImpl(WebObjectsFactory wof)
	{
		// Type 4 is the object type these metric objects are created with.
		super(wof, 4);
	}

	WebMetricImpl(WebObjectsFactory wof, String xml)
	{
		super(wof, xml, 4);
	}

	/**
	 * The formula of a derived metric, as set by its template metric; empty for other metrics.
	 */
	public String getFormula()
	{
		return formula;
	}

	void setFormula(String formula)
	{
		this.formula = formula;
	}

	/**
	 * The metric format type read from a derived metric's "metric_format_type"; 0 when none was
	 * read.
	 */
	private int allowedHtmlExecution;

	public boolean getIsAllowedHtmlExecution()
	{
		return allowedHtmlExecution != 0;
	}

	void setIsAllowedHtmlExecution(int allowedHtmlExecution)
	{
		this.allowedHtmlExecution = allowedHtmlExecution;
	}

	/**
	 * The conditionality ("cnd") of the metric definition as loaded; empty when the metric was not
	 * populated or has none.
	 */
	String getConditionality()
	{
		if( objectXMLCache == null )
			return "";
		Node cnd = getDomSupport().selectSingleNode(objectXMLCache, "/mi/cnd");
		return cnd == null ? "" : cnd.getTextContent();
	}

	/**
	 * The expression ("exp") of the metric definition; the metric is populated first when needed.
	 */
	public String getRootExpressionXML() throws WebObjectsException
	{
		if( !isPopulated() )
			populate();
		if( objectXMLCache == null )
			return "";
		Node exp = getDomSupport().selectSingleNode(objectXMLCache, "/mi/exp");
		return exp == null ? "" : getDomSupport().serialize(exp);
	}

	/**
	 * Reads a metric embedded in report data XML: the caller has resolved the "mt" tag to this
	 * metric through its rfd, and the tag's body, when it has one, holds the "mi" definition.
	 */
	void handleEmbedded(SAXSupport parser, Attributes atts) throws SAXException
	{
		handleEmbedded(parser);
	}

	/**
	 * The object XML is kept as a document before the parser may drop it, for the definition.
	 */
	void unCache(boolean whetherTosaveMem)
	{
		keepObjectXMLDocument();
		super.unCache(whetherTosaveMem);
	}
}
