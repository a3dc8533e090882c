package com.ralrerix.web.objects;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.xml.XMLBuilder;

/**
 * Keeps the details formats set by the application and writes them into the extendable
 * parameters of the execution request, one element per format that was set.
 */
class WebDetailsFormatterImpl implements WebDetailsFormatter {

    private String reportDetailsFormat;
    private String promptDetailsFormat;
    private String templateDetailsFormat;
    private String filterDetailsFormat;
    private String viewFilterDetailsFormat;
    private String baseFilterDetailsFormat;

    private boolean modified;

    public void setReportDetailsFormat(String format) {
        reportDetailsFormat = change(reportDetailsFormat, format);
    }

    public void setPromptDetailsFormat(String format) {
        promptDetailsFormat = change(promptDetailsFormat, format);
    }

    public void setTemplateDetailsFormat(String format) {
        templateDetailsFormat = change(templateDetailsFormat, format);
    }

    public void setFilterDetailsFormat(String format) {
        filterDetailsFormat = change(filterDetailsFormat, format);
    }

    public void setViewFilterDetailsFormat(String format) {
        viewFilterDetailsFormat = change(viewFilterDetailsFormat, format);
    }

    public void setBaseFilterDetailsFormat(String format) {
        baseFilterDetailsFormat = change(baseFilterDetailsFormat, format);
    }

    private String change(String oldFormat, String newFormat) {
        if (StringUtils.isNotEqual(oldFormat, newFormat))
            modified = true;
        return newFormat;
    }

    /**
     * @return true once any format was set to a new value.
     */
    boolean isModified() {
        return modified;
    }

    /**
     * Returns the formats that were set, as a <code>details_formats</code> element, or an empty
     * string when none was set. A format set to the empty string is sent empty, asking for none of
     * those details.
     */
    String getDetailsXml() {
        if (!modified)
            return "";
        XMLBuilder xml = new XMLBuilder();
        xml.addChild("details_formats");
        addFormat(xml, "report_details_format", reportDetailsFormat);
        addFormat(xml, "prompt_details_format", promptDetailsFormat);
        addFormat(xml, "template_details_format", templateDetailsFormat);
        addFormat(xml, "filter_details_format", filterDetailsFormat);
        addFormat(xml, "view_filter_details_format", viewFilterDetailsFormat);
        addFormat(xml, "base_filter_details_format", baseFilterDetailsFormat);
        xml.closeElement();
        return xml.toString();
    }

    private static void addFormat(XMLBuilder xml, String name, String format) {
        if (format != null)
            xml.addValueTag(name, format);
    }
}
