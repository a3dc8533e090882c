package com.ralrerix.web.app.transforms;

import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebTemplate;

/**
 * A rather minimal class for transforms of the report XML.
 * Transforms that output a report XML result set should derive from this class.
 */
public abstract class AbstractReportXMLTransform extends AbstractBasicReportTransform {

    private static final String CLASS_NAME = 
        "com.ralrerix.web.app.transforms.AbstractReportXMLTransform";

    public abstract void renderXml(MarkupOutput pOut);
    
    private WebTemplate _template;

    /**
     * The template is cached only after super.initGridData has run. getWebTemplate returns null
     * before this method is called.
     */
    protected void initGridData() throws WebObjectsException, WebBeanException {
        super.initGridData();
        _template = _vb.getViewInstance().getTemplate();
    }

    protected void render(MarkupOutput pOut) {
        renderXml(pOut);
    }
    
    /**
     * For an input String, returns a similar String with XML specific characters
     * (e.g. '<', '>' and '&') replaced with their XML encoding equivalent.
     */
    protected String encodeXMLText( String str ) {
        StringBuffer sbResult = new StringBuffer();
        
        char c;
        for ( int i = 0, n = str.length(); i < n; i++ ) {
            c = str.charAt( i );
            if ( c == '>' ) sbResult.append( "&gt;" );
            else if ( c == '<' ) sbResult.append( "&lt;" );
            else if ( c == '&' ) sbResult.append( "&amp;" );
            else sbResult.append( c );
        }
        
        return sbResult.toString();
    }

    protected WebTemplate getWebTemplate() {
        return _template;
    }

}
