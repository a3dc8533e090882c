/*
 * Keeps one subtotal style for each of three axes, numbered 1 to 3, for a subtotal that belongs to
 * a template. The constructor registers the instance with its subtotal and sets every axis to
 * style 1. setStyle stores the new style and then appends a matching change to the owning
 * template's delta, picking one of three delta methods from the subtotal's type values.
 * handleSubtotal reads index and subtotal_style pairs from XML into the same array, and
 * buildXMLBody writes styles other than 1 back as ax elements inside an axe element.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.SAXSupport;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

class WebAxisSubtotalInstanceImpl implements WebAxisSubtotalInstance {

    private WebTemplateImpl ownerTemplate;

    private WebTemplateSubtotalImpl ownerSubtotal;

    /**
     * Entry axisNum - 1 holds the style of axis axisNum; the array has length 3, so axis numbers
     * run from 1 to 3.
     */
    private int[] axisStyle;

    private static final String CLASSNAME = com.ralrerix.web.objects.WebAxisSubtotalInstanceImpl.class
            .getName();

    //package access
    WebAxisSubtotalInstanceImpl(WebObjectsFactory factory,
            WebTemplateImpl grid, WebTemplateSubtotalImpl scell) {
            this.ownerTemplate = grid;
            this.ownerSubtotal = scell;
            // Registers this instance on the subtotal before any style is set, so the subtotal can
            // reach it from the start.
            this.ownerSubtotal.setSubtotalInstanceInternally(this);
            axisStyle = new int[3];
            // axes are numbered from 1; every axis starts with style 1
            for (int i = 1; i <= 3; i++) {
                axisStyle[i - 1] = 1;
            }
    }
    public int getStyle(int axisNum) throws IllegalArgumentException {
        // Axis numbers are 1-based; an axisNum outside 1 to 3 makes the array access throw
        // ArrayIndexOutOfBoundsException.
        return axisStyle[axisNum - 1];
    }
    public void setStyle(int axisNum, int style)
            throws IllegalArgumentException {
        try {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.entering(CLASSNAME,"setStyle",new Object[]{String.valueOf(axisNum),
                            String.valueOf(style)});
            }
            // The array is updated before the delta is appended, so getStyle already returns the
            // new style even if the delta call throws.
            axisStyle[axisNum - 1] = style;

            // Subtotal type -9 records the change against the subtotal definition's ID; otherwise
            // a template subtotal type of -1 keys it by the subtotal's index, and any other type
            // keys it by getType().
            if(this.ownerSubtotal.getType()==-9)
            {
                ownerTemplate.getTemplateDelta().appendAxisSubtotalObjToDelta(
                                                            null,
                                                            axisNum,
                                                            ownerSubtotal.getDefinition().getID(), style);
            }
            else
            {
                if(this.ownerSubtotal.getTemplateSubtotalType()==-1)
                {
                    ownerTemplate.getTemplateDelta().appendAxisSubtotalToDeltaForListSubtotal(
                            null, ownerSubtotal.getIndex(), axisNum, style);
                }
                else
                {
                    ownerTemplate.getTemplateDelta().appendAxisSubtotalToDelta(
                            null, ownerSubtotal.getType(), axisNum, style);
                }
            }
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.exiting(CLASSNAME,"setStyle");
            }
        }
    }

    public int getType() {
        return 1;
    }

    void handleSubtotal(SAXSupport parser) {
        new SubtotalsHandler(parser);
    }

    void buildXMLBody(WebXMLBuilder builder) {
        builder.addChild("axe");
        // The loop visits axis numbers 1 and 2 and skips styles equal to 1; for example, styles
        // {1, 4, 1} write one ax element with index 2 and subtotal_style 4.
        for (int i = 1; i < 3; i++) {
            int style = getStyle(i);
            if (style != 1) {
                builder.addChild("ax");
                builder.addChild("index");
                builder.addText(String.valueOf(i));
                builder.closeElement();

                builder.addChild("subtotal_style");
                builder.addText(String.valueOf(style));
                builder.closeElement();

                builder.closeElement();
            }
        }
        builder.closeElement();
    }

    /**
     * Reads the axis index and subtotal style pairs into the axis styles.
     */
    private class SubtotalsHandler extends AbstractHandler {

        /**
         * Last axis index read; it starts at 1, so a subtotal_style read before any index is
         * stored for axis 1.
         */
        int index = 1;

        SubtotalsHandler(SAXSupport parser) {
            super(parser);
        }

        protected void doStartElement(String uri, String localName,
            String qName, Attributes attrs) throws SAXException {
        }

        protected void doEndElement(String uri, String localName,
            String qName) throws SAXException {
                // Only depth-3 elements are read; within one ax element, index must come before
                // subtotal_style so the style goes to the right axis.
                if (depth == 3) {
                    if ("index".equals(localName)) { //$NON-NLS-1$
                        index = Integer.parseInt(getText());

                    }
                    else if ("subtotal_style".equals(localName)) { //$NON-NLS-1$
                        // Non-numeric text makes Integer.parseInt throw NumberFormatException, and
                        // an index outside 1 to 3 makes this store throw
                        // ArrayIndexOutOfBoundsException.
                        axisStyle[index - 1] = Integer.parseInt(getText());

                    }
                }
        }
    }
}
