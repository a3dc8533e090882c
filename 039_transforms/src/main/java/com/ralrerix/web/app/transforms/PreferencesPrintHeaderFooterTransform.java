package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.HashList;
import com.ralrerix.web.app.utils.OptionsHelper;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.ReportBean;
import com.ralrerix.web.beans.Transformable;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.objects.EnumWebPreferences;
import com.ralrerix.web.tags.AnchorTag;
import com.ralrerix.web.tags.Tag;
import com.ralrerix.web.transform.FormalParameter;
import com.ralrerix.web.transform.FormalParameterAnnotation;

import java.util.ArrayList;

/**
 * This class implements a Transform that renders one of the header/footer
 * sections of the Report Preferences Page.
 *
 */
public class PreferencesPrintHeaderFooterTransform extends AbstractHeaderFooterTransform implements EnumWebPreferences {
    /**
     * The image for the page number button.
     */
    @Deprecated
    protected FormalParameter pageNumberImage;
    /**
     * The image for the number of pages button.
     */
    @Deprecated
    protected FormalParameter numberOfPagesImage;
    /**
     * The image for the date button.
     */
    @Deprecated
    protected FormalParameter dateImage;
    /**
     * The image for the time button.
     */
    @Deprecated
    protected FormalParameter timeImage;
    /**
     * The image for the project button.
     */
    @Deprecated
    protected FormalParameter projectNameImage;
    /**
     * The image for the report button.
     */
    @Deprecated
    protected FormalParameter reportNameImage;
    /**
     * The image for the template button.
     */
    @Deprecated
    protected FormalParameter templateNameImage;
    /**
     * The image for the filter button.
     */
    @Deprecated
    protected FormalParameter filterNameImage;
    /**
     * The image for the filter details button.
     */
    @Deprecated
    protected FormalParameter filterDetailsImage;
    /**
     * The image for the user name button.
     */
    @Deprecated
    protected FormalParameter userNameImage;
     /**
     * The image for the page by button.
     */
    @Deprecated
    protected FormalParameter pageByImage;
    /**
     * The URL for the page number button image.
     */
    private String _pageNumberImage;
    /**
     * The URL for the number of pages button image.
     */
    private String _numberOfPagesImage;
    /**
     * The URL for the date button image.
     */
    private String _dateImage;
    /**
     * The URL of the time button image.
     */
    private String _timeImage;
    /**
     * The URL of the project button image.
     */
    private String _projectNameImage;
    /**
     * The URL of the report button image.
     */
    private String _reportNameImage;
    /**
     * The URL of the template button image.
     */
    private String _templateNameImage;
    /**
     * The URL of the filter button image.
     */
    private String _filterNameImage;
    /**
     * The URL of the filter details button image.
     */
    private String _filterDetailsImage;
    /**
     * The URL of the user name button image.
     */
    private String _userNameImage;
     /**
     * The URL of the page by button image.
     */
    private String _pageByImage;
    /**
     * Determines if the report has report specific print or PDF settings.
     */
    protected boolean _hasReportProperties = false;
    /**
     * Holds the report specific property values in a hash list.
     */
    protected HashList _propertyValues = null;
    /**
     * Holds the project specific property values in a hash list.
     */
    protected HashList _projectPropertyValues = null;
    /**
     * Holds information on attributes to add to the anchor tag for a macro button.
     */
    private HashList _anchorAttributeInformation = null;
    /**
     * The class name for logging.
     */
    private static final String CLASS_NAME = PreferencesPrintHeaderFooterTransform.class.getName();

    /**
     * Constructor for PreferencesPrintHeaderFooterTransform.
     */
    public PreferencesPrintHeaderFooterTransform()
    {
        this.pageNumberImage = addFormalParameter("pageNumberImage", 1, "PreviewPage.gif", "Specifies the image on the header/footer editor's toolbar used for adding the page number to a header/footer section.");
        this.numberOfPagesImage = addFormalParameter("numberOfPagesImage", 1, "PreviewNPage.gif", "Specifies the image on the header/footer editor's toolbar used for adding the number of pages to a header/footer section.");
        this.dateImage = addFormalParameter("dateImage", 1, "PreviewDate.gif", "Specifies the image on the header/footer editor's toolbar used for adding the date to a header/footer section.");
        this.timeImage = addFormalParameter("timeImage", 1, "PreviewTime.gif", "Specifies the image on the header/footer editor's toolbar used for adding the time to a header/footer section.");
        this.projectNameImage = addFormalParameter("projectNameImage", 1, "PreviewProject.gif", "Specifies the image on the header/footer editor's toolbar used for adding the project name to a header/footer section.");
        this.reportNameImage = addFormalParameter("reportNameImage", 1, "PreviewReport.gif", "Specifies the image on the header/footer editor's toolbar used for adding the report name to a header/footer section.");
        this.templateNameImage = addFormalParameter("templateNameImage", 1, "PreviewTemplate.gif", "Specifies the image on the header/footer editor's toolbar used for adding the template name to a header/footer section.");
        this.filterNameImage = addFormalParameter("filterNameImage", 1, "PreviewFilter.gif", "Specifies the image on the header/footer editor's toolbar used for adding the filter name to a header/footer section.");
        this.filterDetailsImage = addFormalParameter("filterDetailsImage", 1, "PreviewDetails.gif", "Specifies the image on the header/footer editor's toolbar used for adding the filter details to a header/footer section.");
        this.userNameImage = addFormalParameter("userNameImage", 1, "PreviewUser.gif", "Specifies the image on the header/footer editor's toolbar used for adding the user name to a header/footer section.");
        this.pageByImage = addFormalParameter("pageByImage", 1, "PreviewPageBy.gif", "Specifies the image on the header/footer editor's toolbar used for adding the page-by information to a header/footer section.");

        // Each image parameter is marked usable so it can be set from outside the transform; an
        // unset parameter keeps the default file name given above.
        setAnnotation(this.pageNumberImage, FormalParameterAnnotation.USABLE);
        setAnnotation(this.numberOfPagesImage, FormalParameterAnnotation.USABLE);
        setAnnotation(this.dateImage, FormalParameterAnnotation.USABLE);
        setAnnotation(this.timeImage, FormalParameterAnnotation.USABLE);
        setAnnotation(this.projectNameImage, FormalParameterAnnotation.USABLE);
        setAnnotation(this.reportNameImage, FormalParameterAnnotation.USABLE);
        setAnnotation(this.templateNameImage, FormalParameterAnnotation.USABLE);
        setAnnotation(this.filterNameImage, FormalParameterAnnotation.USABLE);
        setAnnotation(this.filterDetailsImage, FormalParameterAnnotation.USABLE);
        setAnnotation(this.userNameImage, FormalParameterAnnotation.USABLE);
        setAnnotation(this.pageByImage, FormalParameterAnnotation.USABLE);
    }

    @Override
    public void initializeTransform(Transformable bean) {
        // The fields are reset on every initialization so values from a previous bean never carry
        // over; both lists start empty, not null, so later lookups in renderHeaderFooterSection
        // never hit a null list.
        super.initializeTransform(bean);
        _hasReportProperties = false;
        _propertyValues = new HashList();
        _projectPropertyValues = new HashList();
        ReportBean reportBean = getOptionsBean().getReportBean();
        // Report-level settings are read only when options are shown for a report; print takes
        // precedence over PDF when both flags are set, and with neither flag the report lists stay
        // empty and _hasReportProperties stays false.
        if (isShowingOptions() && reportBean != null) {
            if(getOptionsBean().getUseForPrint()){
                _hasReportProperties = OptionsHelper.checkPropertiesPresent(reportBean,"WebPrintSettings");
                _propertyValues = OptionsHelper.loadPropertyValues(reportBean,"WebPrintSettings");
            } else {
                if(getOptionsBean().getUseForPDF()){
                    _hasReportProperties = OptionsHelper.checkPropertiesPresent(reportBean,"ExportPDFSettings");
                    _propertyValues = OptionsHelper.loadPropertyValues(reportBean,"ExportPDFSettings");
                }
            }
        } else {
            // Outside report options the project values are always loaded from the PDF settings,
            // even when the page is used for print.
            _projectPropertyValues = OptionsHelper.loadProjectPropertyValues(getAppContext(), "ExportPDFSettings");
        }
    }

    /**
     * Generate the options contents for the preferences page.
     *
     * @param output Holds the content generated by the transform.
     */
    @Override
    public void transformBody(MarkupOutput output) {
        // Three columns per row: header and footer sections are laid out left, center and right,
        // with titles and spacing rows spanning all three.
        output.append("<TABLE class=\"preferenceList\" CELLSPACING=0 CELLPADDING=0>\n");

        output.append("<TR>\n");
        output.append("<TD ALIGN=CENTER VALIGN=TOP COLSPAN=3>\n");
        
        generateOptions(output);

        output.append("</TD></TR>");

        output.append("<TR>\n");
        output.append("<TD ALIGN=LEFT VALIGN=TOP COLSPAN=3>\n");
        output.append("<SPAN CLASS=prefs-content-bold-text >");
        output.append(getDescriptor(1932));
        output.append("</SPAN>\n");
        output.append("</TD>\n");
        output.append("</TR>\n");

        generateHeaderRow(output);

        output.append("<TR>\n");
        output.append("<TD ALIGN=LEFT VALIGN=TOP COLSPAN=3>\n");
        output.append("<BR /><BR /><BR />");
        output.append("<SPAN CLASS=prefs-content-bold-text >");
        output.append(getDescriptor(1933));
        output.append("</SPAN>\n");
        output.append("</TD>\n");
        output.append("</TR>\n");

        generateFooterRow(output);

        output.append("<TR>\n");
        output.append("<TD ALIGN=LEFT VALIGN=TOP COLSPAN=3>\n");
        output.append("<BR /><BR /><BR />");
        output.append("</TD>\n");
        output.append("</TR>\n");

        output.append("</TABLE>\n");
    }

    /**
     * Return an anchor tag, allows addition of attribute information.
     *
     * @param optionEvent The event the anchor will link to.
     *
     * @return The AnchorTag object.
     */
    @Override
    protected AnchorTag generateAnchor(WebEvent optionEvent)
    {
        AnchorTag anchor = super.generateAnchor(optionEvent);

        // Each key of the list becomes an attribute name and its value the attribute value,
        // applied in list order, so a later duplicate key would overwrite an earlier one.
        if (_anchorAttributeInformation != null) {
            int size = _anchorAttributeInformation.size();
            for (int ii = 0; ii < size; ii++) {
                // Keys and values are cast to String, so only string entries may be placed in the
                // list.
                anchor.setAttribute((String)_anchorAttributeInformation.getKey(ii), (String)_anchorAttributeInformation.get(ii));
            }
        }

        return anchor;
    }

    protected void generateOptions(MarkupOutput output){
        renderMacroPulldown(output);
        output.append("<BR /><BR />");
    }

    /**
     * Generates an HTML button and text for each macro that can be used within the report.
     * Example: page number, page count, project name.
     *
     * @param output The output stream to contain HTML content.
     */
    public void renderMacroButtons(MarkupOutput output)
    {
        ArrayList buttonList = getButtonList();
        int size = buttonList.size();
        for (int ii = 0; ii < size; ii++) {
            ImageButtonInformation imageButtonInformation = (ImageButtonInformation)buttonList.get(ii);
            generateImageAnchor(output,imageButtonInformation.getName(),imageButtonInformation.getImage(), imageButtonInformation.getDescriptor());
        }
    }

    /**
     * Retrieves the ImageButtonInformation list that contains the button
     * names, image sources, and alternate text descriptors.
     * @return The ImageButtonInformation list object containing the button information.
     */
    protected ArrayList getButtonList()
    {
        ArrayList buttonList = new ArrayList();

        boolean isDhtml = isDhtml();
        // Outside DHTML mode the button names come from the apply event's populate-text event, so
        // without an apply event there is nothing to name the buttons after and an empty list is
        // returned; renderMacroButtons then writes no buttons.
        if (!isDhtml && getApplyEvent() == null) {
            return buttonList;
        }

        WebEvent event = getPopulateTextEvent();
        String name = null;
        // In DHTML mode the name is the literal macro text inserted into the panel as "&[Page]";
        // otherwise it is the event's argument name for the numbered argument, used as the input
        // tag's id and name.
        name = (isDhtml) ? "Page" : event.getArgumentName(25007);
        buttonList.add(new ImageButtonInformation(name, this._pageNumberImage, getDescriptor(2003)));
        name = (isDhtml) ? "NPages" : event.getArgumentName(25008);
        buttonList.add(new ImageButtonInformation(name, this._numberOfPagesImage, getDescriptor(2004)));
        name = (isDhtml) ? "Date" : event.getArgumentName(25009);
        buttonList.add(new ImageButtonInformation(name, this._dateImage, getDescriptor(2005)));
        name = (isDhtml) ? "Time" : event.getArgumentName(25010);
        buttonList.add(new ImageButtonInformation(name, this._timeImage, getDescriptor(2006)));
        name = (isDhtml) ? "Project" : event.getArgumentName(25011);
        buttonList.add(new ImageButtonInformation(name, this._projectNameImage, getDescriptor(2007)));
        name = (isDhtml) ? "Report" : event.getArgumentName(25012);
        buttonList.add(new ImageButtonInformation(name, this._reportNameImage, getDescriptor(2008)));
        name = (isDhtml) ? "Template" : event.getArgumentName(25013);
        buttonList.add(new ImageButtonInformation(name, this._templateNameImage, getDescriptor(2009)));
        name = (isDhtml) ? "Filter" : event.getArgumentName(25014);
        buttonList.add(new ImageButtonInformation(name, this._filterNameImage, getDescriptor(2010)));
        // The page-by button is only offered when the options are used for PDF, and it is placed
        // before the filter details and user name buttons, so the toolbar order differs between
        // print and PDF.
        if(canHavePageByMacro()){
            name = (isDhtml) ? "Page By" : event.getArgumentName(25021);
            buttonList.add(new ImageButtonInformation(name, this._pageByImage, getDescriptor(2654)));
        }
        if(canHaveFilterDetailsMacro()){
            name = (isDhtml) ? "Details" : event.getArgumentName(25015);
            buttonList.add(new ImageButtonInformation(name, this._filterDetailsImage, getDescriptor(2442)));
        } 
        name = (isDhtml) ? "UID" : event.getArgumentName(25016);
        buttonList.add(new ImageButtonInformation(name, this._userNameImage, getDescriptor(2443)));

        return buttonList;
    }

    public boolean canHavePageByMacro() {
       return (getOptionsBean().getUseForPDF());
    }

    /**
     * Generates the header row for the header/footer section.
     * @param output Holds the generated header row content.
     */
    private void generateHeaderRow(MarkupOutput output)
    {
        output.append("<TR>\n");

        /* Header Left */
        output.append("<TD ALIGN=CENTER VALIGN=TOP >\n");
            String headerFooterValue = "printHeaderLeftSection";
            renderPreference(headerFooterValue, output);
        output.append("</TD>\n");

        /* Header Center */
        output.append("<TD ALIGN=CENTER VALIGN=TOP >\n");
            headerFooterValue = "printHeaderCenterSection";
            renderPreference(headerFooterValue, output);
        output.append("</TD>\n");

        /* Header Right */
        output.append("<TD ALIGN=CENTER VALIGN=TOP >\n");
            headerFooterValue = "printHeaderRightSection";
            renderPreference(headerFooterValue, output);
        output.append("</TD>\n");

        output.append("</TR>\n");
    }

    /**
     * Generates the footer row for the header/footer section.
     * @param output Holds the generated footer row content.
     */
    private void generateFooterRow(MarkupOutput output)
    {
        output.append("<TR>\n");

        /* Footer Left */
        output.append("<TD ALIGN=CENTER VALIGN=TOP >\n");
            String headerFooterValue = "printFooterLeftSection";
            renderPreference(headerFooterValue, output);
        output.append("</TD>\n");

        /* Footer Center */
        output.append("<TD ALIGN=CENTER VALIGN=TOP >\n");
        headerFooterValue = "printFooterCenterSection";
        renderPreference(headerFooterValue, output);
        output.append("</TD>\n");

        output.append("<TD ALIGN=CENTER VALIGN=TOP >\n");
        headerFooterValue = "printFooterRightSection";
        renderPreference(headerFooterValue, output);
        output.append("</TD>\n");

        output.append("</TR>\n");
    }

    /**
     * Utility method to render the HTML to correctly display image controls for a macro button.
     *
     * @param output The output stream to contain the render HTML content.
     * @param name The name of the macro this button represents.
     * @param imageToUse Location of the button image.
     * @param descriptor The alternate text of the button image.
     */
    protected void generateImageAnchor(MarkupOutput output, String name, String imageToUse, String descriptor)
    {
        Tag temp = null;
        Tag insertFilterMacroTag = null;
        MarkupOutput anchorContentOutput = output;

        if (isDhtml()) {
            //The content output for the image is the contents of the anchor tag.
            StringBuffer js = new StringBuffer();
            // Clicking the anchor appends the macro to the text in oPanel; for name "Page" the
            // script appends "&[Page]" to the current value.
            js.append("javascript:oPanel.value=oPanel.value+'&[").append(name).append("]';");
            // The attribute list is set only for the duration of generateAnchor, which copies each
            // entry onto the anchor, and is cleared right after so that later anchors built
            // through generateAnchor get no onclick.
            _anchorAttributeInformation = new HashList();
            _anchorAttributeInformation.add("onclick", js.toString());
            temp = generateAnchor(null);
            _anchorAttributeInformation = null;

            insertFilterMacroTag = getTagsFactory().newImageTag();
            // The image is rendered into the anchor's own content, so the anchor must be rendered
            // to output afterwards for the image to appear at all.
            anchorContentOutput = temp.getContent();
        } else {
            //The image IS the anchor tag.
            insertFilterMacroTag = getTagsFactory().newInputTag();
            insertFilterMacroTag.setAttribute("type", "image");
            insertFilterMacroTag.setAttribute("id", name);
            insertFilterMacroTag.setAttribute("name", name);
        }

        //Now build the image tag.
        insertFilterMacroTag.setAttribute("src", imageToUse);
        // Every macro button is drawn at a fixed 25 by 25 pixel size regardless of the source
        // image.
        insertFilterMacroTag.setAttribute("width", "25");
        insertFilterMacroTag.setAttribute("height", "25");
        insertFilterMacroTag.setAttribute("alt", descriptor);

        //Render our image into the content output area which is either the input tag or the anchor tag.
        insertFilterMacroTag.render(anchorContentOutput);

        // temp is only set in DHTML mode; in the other mode the input tag was already rendered
        // straight to output.
        if (temp != null) {
            //This is an anchor so render the anchor as the image is within the anchor.
            temp.render(output);
        }
    }

    /**
     * Overrides AbstractHeaderFooterTransform::initializeImages to initialize
     * the images that are specific to this UI.
     *
     * @see com.ralrerix.web.app.transforms.AbstractHeaderFooterTransform#initializeImages
     */
    @Override
    public void initializeImages()
    {
        // The superclass images are set first; each URL here is the image resources folder
        // followed by the configured file name, for example the folder plus "PreviewPage.gif".
        super.initializeImages();

        String imagesLocation = getResourcesFolder("Image");

        this._pageNumberImage = imagesLocation + this.pageNumberImage.getValue();
        this._numberOfPagesImage = imagesLocation + this.numberOfPagesImage.getValue();
        this._dateImage = imagesLocation + this.dateImage.getValue();
        this._timeImage = imagesLocation + this.timeImage.getValue();
        this._reportNameImage = imagesLocation + this.reportNameImage.getValue();
        this._projectNameImage = imagesLocation + this.projectNameImage.getValue();
        this._templateNameImage = imagesLocation + this.templateNameImage.getValue();
        this._filterNameImage = imagesLocation + this.filterNameImage.getValue();
        this._filterDetailsImage = imagesLocation + this.filterDetailsImage.getValue();
        this._userNameImage = imagesLocation + this.userNameImage.getValue();
        this._pageByImage = imagesLocation + this.pageByImage.getValue();
    }

    /**
     * Nothing specific to these header footer sections that need to be contained in Javascript.
     * Stub defined in AbstractHeaderFooterTransform.
     *
     * @param output Holds the content generated by the transform.
     */
    @Override
    protected void renderJavascript(MarkupOutput output)
    {
        //stub initialized so that we don't render extraneous javascript.
    }

    /**
     * Renders the HTML for a single preference option/control.
     *
     * @param preferenceName Name of the preference option to render.
     * @param output The output stream to contain the rendered HTML content.
     */
    @Override
    @Deprecated
    public void renderPreference(String preferenceName, MarkupOutput output)
    {
        // Both the print and PDF names map to the same section, and the section methods themselves
        // pick the PDF or print name from the options bean, not from the name passed in; unknown
        // names render nothing.
        if (preferenceName.equals("printHeaderLeftSection")
            || preferenceName.equals("PDFHeaderLeftSection")) {
            renderHeaderLeft(output);
        }
        else if (preferenceName.equals("printHeaderCenterSection")
                   || preferenceName.equals("PDFHeaderCenterSection")) {
            renderHeaderCenter(output);
        }
        else if (preferenceName.equals("printHeaderRightSection")
                   || preferenceName.equals("PDFHeaderRightSection")) {
            renderHeaderRight(output);
        }
        else if (preferenceName.equals("printFooterLeftSection")
                   || preferenceName.equals("PDFFooterLeftSection")) {
            renderFooterLeft(output);
        }
        else if (preferenceName.equals("printFooterCenterSection")
                   || preferenceName.equals("PDFFooterCenterSection")) {
            renderFooterCenter(output);
        }
        else if (preferenceName.equals("printFooterRightSection")
                   || preferenceName.equals("PDFFooterRightSection")) {
            renderFooterRight(output);
        }
    }

    /**
     * Renders the HTML for the top-left section header and contents.
     *
     * @param output The output stream to contain the rendered HTML content.
     */
    public void renderHeaderLeft(MarkupOutput output)
    {
        String sectionTitle = getDescriptor(1934);
        // Only the top-left section is drawn with the logo button; all other sections pass false.
        String preferenceName = (getOptionsBean().getUseForPDF())?"PDFHeaderLeftSection":"printHeaderLeftSection";
        String reportPageByName = "HeaderLeft";
        String projectPageByName = "AdminHeaderLeft";

        renderHeaderFooterSection(output, sectionTitle, preferenceName, reportPageByName, projectPageByName, true);
    }

    /**
     * Renders the HTML for the top-center section header and contents.
     *
     * @param output The output stream to contain the rendered HTML content.
     */
    public void renderHeaderCenter(MarkupOutput output)
    {
        String sectionTitle = getDescriptor(1935);
        String preferenceName = (getOptionsBean().getUseForPDF())?"PDFHeaderCenterSection":"printHeaderCenterSection";
        String reportPageByName = "HeaderCenter";
        String projectPageByName = "AdminHeaderCenter";

        renderHeaderFooterSection(output, sectionTitle, preferenceName, reportPageByName, projectPageByName);
    }

    /**
     * Renders the HTML for the top-right section header and
     * contents.
     *
     * @param output The output stream to contain the rendered HTML content.
     */
    public void renderHeaderRight(MarkupOutput output)
    {
        String sectionTitle = getDescriptor(1936);
        String preferenceName = (getOptionsBean().getUseForPDF())?"PDFHeaderRightSection":"printHeaderRightSection";
        String reportPageByName = "HeaderRight";
        String projectPageByName = "AdminHeaderRight";

        renderHeaderFooterSection(output, sectionTitle, preferenceName, reportPageByName, projectPageByName);
    }

    /**
     * Renders the HTML for the bottom-left section header and
     * contents.
     *
     * @param output The output stream to contain the rendered HTML content.
     */
    public void renderFooterLeft(MarkupOutput output)
    {
        // Footer sections reuse the left, center and right titles of the header sections.
        String sectionTitle = getDescriptor(1934);
        String preferenceName = (getOptionsBean().getUseForPDF())?"PDFFooterLeftSection":"printFooterLeftSection";
        String reportPageByName = "FooterLeft";
        String projectPageByName = "AdminFooterLeft";

        renderHeaderFooterSection(output, sectionTitle, preferenceName, reportPageByName, projectPageByName);
    }

    /**
     * Renders the HTML for the bottom-center section header and
     * contents.
     *
     * @param output The output stream to contain the rendered HTML content.
     */
    public void renderFooterCenter(MarkupOutput output)
    {
        String sectionTitle = getDescriptor(1935);
        String preferenceName = (getOptionsBean().getUseForPDF())?"PDFFooterCenterSection":"printFooterCenterSection";
        String reportPageByName = "FooterCenter";
        String projectPageByName = "AdminFooterCenter";

        renderHeaderFooterSection(output, sectionTitle, preferenceName, reportPageByName, projectPageByName);

    }

    /**
     * Renders the HTML for the bottom-right section header and
     * contents.
     *
     * @param output The output stream to contain the rendered HTML content.
     */
    public void renderFooterRight(MarkupOutput output)
    {
        String sectionTitle = getDescriptor(1936);
        String preferenceName = (getOptionsBean().getUseForPDF())?"PDFFooterRightSection":"printFooterRightSection";
        String reportPageByName = "FooterRight";
        String projectPageByName = "AdminFooterRight";

        renderHeaderFooterSection(output, sectionTitle, preferenceName, reportPageByName, projectPageByName);
    }

    /**
     * Utility method to render the HTML for a header or footer section.
     *
     * @param output The output stream to contain the rendered HTML content.
     * @param sectionTitle The title of the section to render.
     * @param preferenceName The preference name of this section.
     * @param reportPageByName The key of this section in the report property values.
     * @param projectPageByName The key of this section in the project property values.
     */
    private void renderHeaderFooterSection(MarkupOutput output, String sectionTitle, String preferenceName, String reportPageByName, String projectPageByName)
    {
        renderHeaderFooterSection(output, sectionTitle, preferenceName, reportPageByName, projectPageByName, false);
    }

    /**
     * Utility method to render the HTML for a header or footer section.
     *
     * @param output The output stream to contain the rendered HTML content.
     * @param sectionTitle The title of the section to render.
     * @param preferenceName The preference name of this section.
     * @param reportPageByName The key of this section in the report property values.
     * @param projectPageByName The key of this section in the project property values.
     * @param showLogo  Indicates whether the logo button should be displayed for this header or footer section.
     */
    private void renderHeaderFooterSection(MarkupOutput output, String sectionTitle, String preferenceName, String reportPageByName, String projectPageByName, boolean showLogo)
    {
        String value = null;

        output.append("<span class=\"prefs-content-text\" >");
        output.append(sectionTitle);
        output.append("</span>\n");

        // A value already held by the options bean wins; after that report settings are used when
        // present and shown, then project values for project-level headers and footers, and
        // finally the user preference.
        value = getOptionsBean().getHeaderFooterPropValue(preferenceName);
        if(value == null) {
            if(_hasReportProperties && isShowingOptions()) {
                // When the report has its own settings but lacks this key, the value stays null
                // rather than falling back to project or user values.
                value = (String)_propertyValues.get(reportPageByName);
            } else {
                if(getOptionsBean().getIsProjectHeaderFooter()){
                    value = (String)_projectPropertyValues.get(projectPageByName);
                } else {
                    value = getPreference(preferenceName);
                }
            }
        }
        output.append("<br />");
        renderHeaderFooterTextArea(output, preferenceName, value, showLogo);
    }

    /**
     * Helper class to hold macro button information.
     */
    protected static class ImageButtonInformation {
        private String _name;
        private String _image;
        private String _descriptor;

        /**
         * Constructor for ImageButtonInformation.
         *
         * @param name The macro index name.
         * @param image The URL for the image file.
         * @param descriptor The descriptor for the alt information.
         */
        ImageButtonInformation(String name, String image, String descriptor)
        {
            this._name = name;
            this._image = image;
            this._descriptor = descriptor;
        }

        /**
         * Returns the macro name.
         *
         * @return The macro name.
         */
        String getName()
        {
            return this._name;
        }

        /**
         * Returns the URL of the image file.
         *
         * @return The URL of the image file.
         */
        String getImage()
        {
            return this._image;
        }

        /**
         * Returns the descriptor of the macro.  This is used by browsers that do not support
         * image rendering or users that have settings where they do not want images to be rendered.
         *
         * @return The descriptor for the macro.
         */
        String getDescriptor()
        {
            return this._descriptor;
        }
    }
}
