package com.ralrerix.web.app.utils;

import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.web.app.beans.AppContext;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.config.VisualizationList;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.rw.RWInstance;
import com.ralrerix.web.objects.rw.RWLayoutSectionDef;
import com.ralrerix.web.objects.rw.RWUnitDef;

import org.xml.sax.SAXException;

/**
 * Helpers of the documents shown on iPhone: the visualizations of their layouts and their grids.
 */
public class IPhoneUtils {

    /** The view mode of the visualizations of iPhone. */
    private static final int IPHONE_VIEW_MODE = 70;

    /** The unit type of the grids and graphs of documents. */
    private static final int GRID_GRAPH_UNIT_TYPE = 52;

    private IPhoneUtils() {
    }

    /**
     * @return true when the style is a visualization registered for iPhone
     */
    public static boolean isIPhoneVisualization(String style, AppContext appContext) {
        if (style == null || style.length() == 0 || appContext == null || appContext.getPageManager() == null) {
            return false;
        }
        VisualizationList visualizations = appContext.getPageManager().getVisualizations().getVisualizationListForViewMode(IPHONE_VIEW_MODE);
        return visualizations != null && visualizations.getVisualization(style) != null;
    }

    /**
     * @return true when the iPhone visualization of the layout is a time series
     */
    public static boolean isIPhoneTimeSeriesStyle(RWLayoutSectionDef layout) {
        if (layout == null || layout.getFormat() == null) {
            return false;
        }
        String style = layout.getFormat().getValue("Visualization", "IPhoneVisualization", "");
        return style != null && style.toLowerCase().indexOf("timeseries") >= 0;
    }

    /**
     * @return The key of the first grid or graph of the document, or null when it has none
     */
    public static String getGridKey(RWInstance rwInstance) throws WebObjectsException {
        RWUnitDef[] grids = rwInstance.getDefinition().findUnitsByType(GRID_GRAPH_UNIT_TYPE);
        return (grids != null && grids.length > 0) ? grids[0].getKey() : null;
    }

    /**
     * @return The decoded values of the "rl" properties of the visualization properties, joined
     */
    public static String getRLFromVisProps(String visProps) throws WebBeanException {
        final StringBuilder rl = new StringBuilder();
        AbstractHandler handler = new AbstractHandler() {
            @Override
            protected void doEndElement(String namespaceURI, String localName, String qName) throws Exception {
            }

            @Override
            protected void doStartElement(String namespaceURI, String localName, String qName, AttributesXt attributesXt)
                    throws Exception {
                if ("rl".equals(localName)) {
                    rl.append(HTMLHelper.decode(attributesXt.getValue("value")));
                }
            }
        };
        try {
            SAXSupport.getInstance().parse(visProps, handler);
        } catch (SAXException e) {
            throw new WebBeanException(e);
        }
        return rl.toString();
    }
}
