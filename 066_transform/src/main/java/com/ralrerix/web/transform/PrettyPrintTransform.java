package com.ralrerix.web.transform;

import com.ralrerix.utils.xml.XMLSupportException;
import com.ralrerix.utils.xml.XMLUtils;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.Transformable;
import com.ralrerix.web.beans.WebBean;
import com.ralrerix.web.beans.WebBeanException;

/**
 * This is a sample transform that renders the bean's XML document as
 * pretty-printed text inside a read-only text area.
 *
 */
public class PrettyPrintTransform extends AbstractTransform {

	/**
	 * Same text as SampleTransform's description.
	 */
	public String getDescription() {
		return "This is a sample transform that takes a few parameters";
	}


	/**
	 * Writes the pretty-printed XML of the bean's document to the output.
	 */		
	public void transform(Transformable transformable, MarkupOutput output) {
		 // The cast throws ClassCastException if the transformable is not a WebBean.
		 WebBean webBean = (WebBean)transformable;
		 String nodeString = "";
		 try {
		 	// The document is built before any markup is written, so on failure only the error
		 	// text is output, with no partial form.
		 	nodeString = XMLUtils.processElement(0,webBean.getDocument().getDocumentElement());
		 	// The XML is appended without escaping, so markup in it is interpreted by the browser.
		 	output.append("<FORM><TEXTAREA COLS=100 READONLY ROWS=15>");
		 	output.append(nodeString);
		 	output.append("</TEXTAREA></FORM>");
		 } catch(XMLSupportException exception2) {
		 	output.append("Error generating pretty print output. " + exception2.getMessage());
		 } catch(WebBeanException exception3){
			 output.append("Error generating pretty print output. " + exception3.getMessage());
		 } 
	}
	
    /* (non-Javadoc)
     * @see com.ralrerix.web.transform.Transform#getSupportedBeanType()
     */
    public Class getSupportedBeanType() {
        return WebBean.class;
    }
}
