/*
 * A value node whose value is a time string kept in a WebTimeImpl container, to which the time
 * accessors, the generic value accessors and every dynamic-date getter and setter delegate. The
 * node writes the container's time into display XML and into long or short XML bodies. Its SAX
 * handlers fill the container back from parsed text and "tp" elements. Only setTime, and setValue
 * through it, mark the node modified; parsing and the dynamic setters change the container without
 * doing so.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 * Implementation class for the WebTimeNode.
 */
class WebTimeNodeImpl extends WebValueNodeImpl implements WebTimeNode {

	/**
	 * Created once in the constructor and never replaced, so every read and write of this node's
	 * time goes through the same container.
	 */
	private WebTimeImpl timeContainer;

	private static final String CLASSNAME = "com.ralrerix.web.objects.WebTimeNodeImpl";

	WebTimeNodeImpl(WebObjectsFactory f, int id, int displayType, WebExpressionImpl exp){
		super(f,id, 6, displayType, exp);
		timeContainer = new WebTimeImpl(f);
	}


	public void setTime (String time) {
        // The guard skips the log call unless FINE logging is on; getTime follows the same pattern
        // and reads the container a second time when it is on.
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE,CLASSNAME,"setTime","Property value",time);
        }

		// The node is flagged as modified before the new time is stored, whether or not the value
		// differs from the current one.
		setModified(true);
		timeContainer.setTime(time);
	}

	
	public String getTime() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE,CLASSNAME,"getTime","Property value",timeContainer.getTime());
        }
		return  timeContainer.getTime();
	}

	
	/**
	 * The generic value accessors map onto the time, so code that works with any value node reads
	 * and writes this node's time string.
	 */
	public String getValue(){
		return getTime();
	}

	
	public void setValue(String v) {
		setTime(v);
	}
	
	/**
	 * Adds the time value as text to the display XML.
	 * 
	 * @param builder
	 *            WebXMLBuilder for the display response
	 */
	void generateTypedDisplayXMLInfo(WebXMLBuilder builder)    {
		builder.addText(timeContainer.getTime());
	}
	
	/**
	 * Appends the time value as a text node to the given element.
	 * 
	 * 
	 * @param doc
	 *            XML document object being constructed
	 * @param valueNode
	 *            XML element to which the typed component should be appended
	 */
	void generateTypedDisplayXMLInfo(Document doc, Element valueNode) {
		valueNode.appendChild(doc.createTextNode(timeContainer.getTime()));
	}

	void buildTypeSpecificLongBody(WebXMLBuilder builder) {
		// The time XML is written when a time is set or when the node has no prompt instances. For
		// example, an empty time with two prompt instances writes nothing here, while an empty
		// time with none still writes the container's XML.
		if (StringUtils.isNotEmpty(timeContainer.getTime()) || this.getPromptInstances().size() == 0) {
			timeContainer.buildXML(builder,false);
		}
	}

	void handleTypeSpecificLong(SAXSupport parser, String qName, AttributesXt attribs) throws SAXException {
		// Only a "tp" element is handled; any other qName is ignored by this node.
		if("tp".equals(qName)) {
			timeContainer.handleTp(parser);
		}
	}


	void doHandler(SAXSupport parser, boolean shortForm) {
		// In the short form, text gathered before a child element starts at depth 1 is taken as
		// the time, and a depth-1 "tp" element goes to the container. "prompt_instances" is
		// handled at any depth. The long form does the same but checks "prompt_instances" only at
		// depth 1.
		if (shortForm) new ShortHandler(parser) {
			@Override
			protected void doStartElement(String ns, String localName, String qName, AttributesXt attribs) throws SAXException {
				if (depth == 1 && super.getText().length() > 0) {
					timeContainer.setTime(super.getText());
				}
				if (depth == 1 && "tp".equals(localName)) {
					timeContainer.handleTp(parser);
				}
				if ("prompt_instances".equals(localName)) {
					WebTimeNodeImpl.this.handlePromptInstances(parser,localName,attribs);
				}
			}

			@Override
			protected void doEndElement(String ns, String localName, String name) throws SAXException {
				// When the node's own element closes at depth 0, any text it collected replaces
				// the time before the handler's default end processing runs.
				if (depth == 0) {
					if (super.getText().length() > 0) {
						timeContainer.setTime(super.getText());
					}
				}
				super.doEndElement(ns, localName, name);
			}
		};
		else new LongHandler(parser) {
			@Override
			protected void doStartElement(String ns, String localName, String qName, AttributesXt attribs) throws SAXException {
				if (depth == 1) {
					if (super.getText().length() > 0) {
						timeContainer.setTime(super.getText());
					}
					if ("tp".equals(localName)) {
						timeContainer.handleTp(parser);
					}
					if ("prompt_instances".equals(localName)) {
						WebTimeNodeImpl.this.handlePromptInstances(parser,localName,attribs);
					}
				}
			}

			@Override
			protected void doEndElement(String ns, String localName, String name) throws SAXException {
				if (depth == 0) {
					if (super.getText().length() > 0) {
						timeContainer.setTime(super.getText());
					}
				}
				super.doEndElement(ns, localName, name);
			}
		};
	}

	void handleTypeSpecificShort(SAXSupport parser, String uri, AttributesXt attrs) {
	}

	/**
	 * Unlike the long body, the short form writes the container's XML even when the time is empty.
	 */
	void buildTypeSpecificShortXML(WebXMLBuilder builder){
		timeContainer.buildXML(builder,false);
	}

	/**
	 * setDynamic and each dynamic field accessor below change only the container; none of them
	 * marks this node as modified.
	 */
	public void setDynamic()
	{
		timeContainer.setDynamic();
	}

	public int getDynamicDay()
	{
		return timeContainer.getDynamicDay();
	}	

	public void setDynamicDay(int dynamicDay)
	{
		timeContainer.setDynamicDay(dynamicDay);
	}	
	
	public int getDynamicDayOffset()
	{
		return timeContainer.getDynamicDayOffset();
	}

	public void setDynamicDayOffset(int dynamicDayOffset)
	{
		timeContainer.setDynamicDayOffset(dynamicDayOffset);
	}

	public int getDynamicMonthOffset()
	{
		return timeContainer.getDynamicMonthOffset();
	}

	public void setDynamicMonthOffset(int dynamicMonthOffset)
	{
		timeContainer.setDynamicMonthOffset(dynamicMonthOffset);
	}

	public int getDynamicYear()
	{
		return timeContainer.getDynamicYear();
	}

	public void setDynamicYear(int dynamicYear)
	{
		timeContainer.setDynamicYear(dynamicYear);
	}

	public int getDynamicMonth()
	{
		return timeContainer.getDynamicMonth();
	}

	public void setDynamicMonth(int dynamicMonth)
	{
		timeContainer.setDynamicMonth(dynamicMonth);
	}

	public int getDynamicWeek()
	{
		return timeContainer.getDynamicWeek();
	}

	public void setDynamicWeek(int dynamicWeek)
	{
		timeContainer.setDynamicWeek(dynamicWeek);
	}

	public int getDynamicDayOfWeek()
	{
		return timeContainer.getDynamicDayOfWeek();
	}

	public void setDynamicDayOfWeek(int dynamicDayOfWeek)
	{
		timeContainer.setDynamicDayOfWeek(dynamicDayOfWeek);
	}

	public int getDynamicHour()
	{
		return timeContainer.getDynamicHour();
	}

	public void setDynamicHour(int dynamicHour)
	{
		timeContainer.setDynamicHour(dynamicHour);
	}

	public int getDynamicMinute()
	{
		return timeContainer.getDynamicMinute();
	}

	public void setDynamicMinute(int dynamicMinute)
	{
		timeContainer.setDynamicMinute(dynamicMinute);
	}

	public int getDynamicTimeType()
	{
		return timeContainer.getDynamicTimeType();
	}

	public void setDynamicTimeType(int dynamicTimeType)
	{
		timeContainer.setDynamicTimeType(dynamicTimeType);
	}

	public boolean isDynamicDate()
	{
		return timeContainer.isDynamicDate();
	}

	public String getText() {
		return timeContainer.getText();
	}


}
