/*
 * Holds a document's shared formats, keyed by shared format id. While parsing, the inner handler
 * fills the map: an rwshrf element at depth 1 sets the current id, and each rwfmt element inside
 * it creates a format, stores it under that id, then reads its attributes. buildState writes the
 * map back out with the same rwshrf and rwfmt nesting inside one rwshrfs element.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.xml.sax.SAXException;

class RWSharedFormats implements WebFormatHost {

	RWSharedFormats(WebIServerSession s)
	{
		session = s;
	}
	
	private WebIServerSession session;
	
	void reset()
	{
		formats.clear();
	}
	
	private Map formats = new HashMap();
	
	RWFormatImpl getFormat(String id)
	{
		return (RWFormatImpl)formats.get(id);
	}
	
	/**
	 * Tags the format with its id and locks it before storing it; a second format under the same
	 * id replaces the first.
	 */
	private void putFormat(String id, RWFormatImpl f)
	{
		f.setSharedId(id);
		f.lock();
		formats.put(id, f);
	}

	private static final String CLASSNAME = "com.ralrerix.web.objects.RWSharedFormats";
	
	public final WebObjectsFactory getFactory()
	{
		return session.getFactory();
	}
	
	public void generateFormatDelta(WebFormat fmt, WebPropertyObj child)
	{
	}
	
	void handle(SAXSupport sax, WebObjectInfoImpl info)
	{
		new SharedFormatsHandler(sax, info);
	}
	
	private class SharedFormatsHandler extends WebAbstractHandler{

		SharedFormatsHandler(SAXSupport parser, WebObjectInfoImpl info) 
		{
			super(parser, info);
		}

		/**
		 * Set by each rwshrf start tag and used by the rwfmt tags that follow it, until the next
		 * rwshrf.
		 */
		private String id;

		protected void doStartElement(String uri, String name, String rawName, AttributesXt attrs) throws SAXException
		{
			if(depth == 1)
			{
				if("rwshrf".equals(name))
				{
					id = attrs.getValue("sfmt_id");
				}
			}
			else if(depth == 2)
			{
				if("rwfmt".equals(name)){
					RWFormatImpl fmt = RWFormatFactory.createFormat(-1, "rwfmt", RWSharedFormats.this);
					putFormat(id, fmt);
					fmt.handleFmt(parser, attrs);
				}
			}
		}

		protected void doEndElement(String uri, String name, String rawName) throws SAXException
		{

		}

	}
	
	void buildState(WebXMLBuilder xml, int componentMask)
	{
		xml.addChild("rwshrfs");
		
		// Entries come out in HashMap order, which need not match the order in which they were
		// parsed.
		for(Iterator i=formats.entrySet().iterator(); i.hasNext();){
			Map.Entry entry = (Map.Entry) i.next();
			String id = (String)entry.getKey();
			RWFormatImpl fmt = (RWFormatImpl)entry.getValue();
			xml.addChild("rwshrf").addAttribute("sfmt_id", id);
			fmt.buildXMLBody(xml);
			xml.closeElement();
		}
		
		xml.closeElement();
	}

}
