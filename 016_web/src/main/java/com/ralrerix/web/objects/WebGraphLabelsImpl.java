package com.ralrerix.web.objects;

import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;

import org.xml.sax.SAXException;

/**
 * Defines a collection of graph labels in a document.
 */
class WebGraphLabelsImpl implements WebGraphLabels
{
    
    private ArrayList _labels = new ArrayList();
    
    /**
     * Gets the number of labels in the collection.
     */
    public int size()
    {
        return _labels.size();
    }
    
    /**
     * Checks to see if the collection is empty or not.
     */
    public boolean isEmpty()
    {
        return _labels.isEmpty();
    }
    
    /**
     * Gets a graph label by specifying the label's ordinal position.
     * 
     * @param index Ordinal position of the label to get.
     */
    public WebGraphLabel get(int index)
    {
        return (WebGraphLabel) _labels.get(index);
    }
    
    /**
     * Returns an enumeration of the labels.
     */
    public Enumeration elements()
    {
        return Collections.enumeration(_labels);
    }
    
    void handle(SAXSupport parser)
    {
        new LblHandler(parser);
    }
    
    private class LblHandler extends AbstractHandler
    {
        
        private WebGraphLabelImpl currentLabel;
        
        LblHandler(SAXSupport parser)
        {
            super(parser);
        }
        
        protected void doStartElement(String namespace, String localName, String name, AttributesXt attributes) throws SAXException
        {
            if("lbl".equals(localName))
            {
                currentLabel = new WebGraphLabelImpl();
                
                // getIntValue is called without a default, so the behavior for a missing "o"
                // depends on that method.
                currentLabel.setOrdinal(attributes.getIntValue("o"));
            }
        }
        
        protected void doEndElement(String namespace, String localName, String name) throws Exception
        {
            if("lbl".equals(localName))
            {                
                // Text is taken when the element ends, so the whole body has been collected by
                // then.
                currentLabel.setLabel(getText());                
                // Labels are kept in document order, and the ordinal does not change their
                // position in the list.
                _labels.add(currentLabel);
            }
        }
    }
}
