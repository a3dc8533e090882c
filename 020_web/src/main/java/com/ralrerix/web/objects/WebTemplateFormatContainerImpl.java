/*
 * Holds the formats of a template. It adds a header values format (type 5) and a report format
 * (type 6) to the base container's formats, and maps type 7 onto the subtotal grid format (type
 * 4). retrieveFormat and getReportFormat create formats on demand, handleFmt fills them by tag
 * from parsed template_*_format elements, and buildXMLBody writes back only the formats that
 * exist.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.utils.xml.SAXSupportException;

/**
 * The format container of a template. Format types: 1 header, 2 grid (the template's data
 * format), 3 subtotal header, 4 and 7 subtotal grid (the subtotal values; the template hands type
 * 7 to its axes as type 4), 5 header values and 6 report. The formats are read from and written
 * to the template_*_format elements of the template XML.
 */
class WebTemplateFormatContainerImpl extends WebFormatContainerImpl implements WebTemplateFormatContainer {

    private static final String CLASSNAME = "com.ralrerix.web.objects.WebTemplateFormatContainerImpl";

    /**
     * Both stay null until they are read from XML or requested with creation; reset clears them
     * again.
     */
    WebFormatImpl headerValuesFormat, reportFormat;

    WebTemplateFormatContainerImpl(WebObjectsFactory aWebObjFactory, WebTemplateImpl aTemplate) {
        super(aWebObjFactory, aTemplate);
    }

    public WebFormat getReportFormat() {
        // Unlike retrieveFormat with create false, this always goes through checkAndRetrieveFormat
        // and stores its result.
        reportFormat = checkAndRetrieveFormat(reportFormat, 6);
        return reportFormat;
    }

    public WebFormat getDataFormat() {
        return getGridFormat();
    }

    @Override
    void reset() {
        super.reset();
        headerValuesFormat = null;
        reportFormat = null;
    }

    /**
     * With create false, types 5 and 6 return the current field, which may be null; type 7 is
     * handed to the base as 4, so both types name the same format.
     */
    @Override
    WebFormat retrieveFormat(int formatType, boolean create) {
        switch (formatType) {
            case 5:
                if (create) {
                    headerValuesFormat = checkAndRetrieveFormat(headerValuesFormat, 5);
                }
                return headerValuesFormat;
            case 6:
                if (create) {
                    reportFormat = checkAndRetrieveFormat(reportFormat, 6);
                }
                return reportFormat;
            case 7:
                return super.retrieveFormat(4, create);
            default:
                return super.retrieveFormat(formatType, create);
        }
    }

    @Override
    String translateTypeToName(int type) {
        switch (type) {
            case 1:
                return "template_header_format";
            case 2:
                return "template_data_format";
            case 3:
                return "template_subtotal_headers_format";
            case 4:
            // Types 4 and 7 share one element name, so when read back the format always lands in
            // subtotalGridFormat.
            case 7:
                return "template_subtotal_values_format";
            case 5:
                return "template_header_values_format";
            case 6:
                return "template_report_format";
            default:
                throw new UnsupportedOperationException("Format Type " + type + " not supported.");
        }
    }

    @Override
    void handleFmt(SAXSupport aHandler, String aTag, AttributesXt atts) throws SAXSupportException {
        // The format is made from the tag first, and the tag then picks the field it replaces;
        // with an unknown tag the new format is neither stored nor read, only a warning is logged.
        WebFormatImpl format = createFormat(aTag);
        if ("template_header_format".equals(aTag)) {
            headerFormat = format;
        } else if ("template_data_format".equals(aTag)) {
            gridFormat = format;
        } else if ("template_subtotal_headers_format".equals(aTag)) {
            subtotalHeaderFormat = format;
        } else if ("template_subtotal_values_format".equals(aTag)) {
            subtotalGridFormat = format;
        } else if ("template_header_values_format".equals(aTag)) {
            headerValuesFormat = format;
        } else if ("template_report_format".equals(aTag)) {
            reportFormat = format;
        } else {
            Log.logger.logp(Level.WARNING, CLASSNAME, "handleFmt", "Unknown format type encountered");
            return;
        }
        format.handleFmt(aHandler, atts);
    }

    @Override
    void buildXMLBody(WebXMLBuilder aBuilder) {
        // Base formats come first, then header values, then report; a null format is skipped, so
        // formats that were never made are not written.
        super.buildXMLBody(aBuilder);
        if (headerValuesFormat != null) {
            headerValuesFormat.buildXMLBody(aBuilder);
        }
        if (reportFormat != null) {
            reportFormat.buildXMLBody(aBuilder);
        }
    }
}
