package com.ralrerix.web.objects;

import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;

import org.xml.sax.SAXException;

/**
 * Labels are kept in parse order, so get(i) follows document order, not the "o" ordinal.
 */
class WebGraphLabelsImpl implements WebGraphLabels {
	
	private  ArrayList _labels=new ArrayList();
	/**
	 * Returns the number of labels
	 * @return the number of labels
	 */
	public int size() {
		return _labels.size();
	}
	/**
	 * @return <code>true</code> if the collection contains no elements
	 */
	public boolean isEmpty() {
		return _labels.isEmpty();
	}
	/**
	 * Returns the label at the specified ordinal position
	 * @param i Index
	 * @return the element at the specified ordinal position
	 */
	public WebGraphLabel get(int i) {
		return (WebGraphLabel)_labels.get(i);
	}
	/**
	 * Returns an enumeration of all items in the list.  
	 * @return an enumeration of all items in the list.
	 */
	public Enumeration elements() {
		return Collections.enumeration(_labels);
	}
	
	/**
	 * Installs a handler that collects the <lbl> elements.
	 * @param parser
	 */
	void  handle(SAXSupport parser) {
		new LblHandler(parser);
	}
	
	private class LblHandler extends AbstractHandler {
		
		private WebGraphLabelImpl currentLabel;
		LblHandler(SAXSupport parser) {
			super(parser);
			
		}
		@Override
		protected void doStartElement(String uri, String name, String qName, AttributesXt attribs) throws SAXException {
			// A label is only created on the start tag; an end tag without a matching start would
			// act on a null current label.
			if ("lbl".equals(name)) {
				currentLabel=new WebGraphLabelImpl();
				currentLabel.setOrdinal(attribs.getIntValue("o")); 
				
			}
		}

		protected void doEndElement(String uri, String name, String qName) throws Exception {
			if ("lbl".equals(name)) {
				// The text is read at the end tag, when the full element content is available.
				currentLabel.setLabel(getText());
				_labels.add(currentLabel);
			}
		}
	}
}
