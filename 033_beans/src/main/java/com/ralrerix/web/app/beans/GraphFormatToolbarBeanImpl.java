/*
 * Renders the HTML toolbar for changing a report's graph. The first form holds major graph type
 * images, a minor type combo box, optional legend and data-value buttons, and series-by-row and
 * series-by-column buttons. A second form holds rows-per-page and columns-per-page inputs.
 * doCollectData sets _pFormat from two feature checks, and generateOutput emits markup only when
 * that flag is true and a target bean exists, so doCollectData must run before output for the
 * toolbar to appear. Submitted values travel under the argument names of two web events and are
 * handled by the handler from newDefaultEventHandler, while the pickers come from the setters or
 * are looked up on first render.
 */
package com.ralrerix.web.app.beans;

import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.serialization.FlatStateSerializer;
import com.ralrerix.utils.serialization.FlatStateTokenizer;
import com.ralrerix.web.app.ShortcutList;
import com.ralrerix.web.app.utils.ClientLog;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.ReportBean;
import com.ralrerix.web.beans.ReportPageInfo;
import com.ralrerix.web.beans.WebBeanFactory;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.beans.WebEventHandler;
import com.ralrerix.web.objects.WebGraphProperties;
import com.ralrerix.web.objects.WebReportData;
import com.ralrerix.web.tags.ImageTag;
import com.ralrerix.web.tags.InputTag;
import com.ralrerix.web.tags.Tag;
import com.ralrerix.web.tags.TagsFactory;

/**
 * 这个类的作用是处理图形格式化的逻辑
 * Graph format toolbar implementation
 */
class GraphFormatToolbarBeanImpl extends AbstractPersistableFrameElement implements GraphFormatToolbarBean{
    //定义一个基础路径
    private String basePath = "";
    /**
     * Image names start relative; adjustImageSources prepends the image resources folder to each
     * of them when an app context is present.
     */
    private String imgBlank = "1ptrans.gif";
    private String imgCheckColored = "IconCheck_colored.gif";
    private String imgDataValues = "dataValues.gif";
    private String imgLegend = "legend.gif";
    private String imgSerByCol = "serByCol.gif";
    private String imgSerByRow = "serByRow.gif";

    //this class name for logging
    private static final String CLASS_NAME =
            "com.ralrerix.web.app.beans.GraphFormatToolbarBeanImpl";

    /**
     * Starts false and is set only in doCollectData; isEnabled returns it and generateOutput
     * checks it before rendering anything.
     */
    private boolean _pFormat;
    /**
     * Either injected through setMajorTypePicker or filled on first render from the system picker
     * list; once filled, later renders reuse it instead of looking it up again.
     */
    private ShortcutList majorTypePicker;
    /**
     * Filled the same way as majorTypePicker, through its setter or by a lookup of the minor
     * picker on first render.
     */
    private ShortcutList minorTypePicker;
    /**
     * Recomputed at the start of every generateOutput call; it decides whether the minor combo
     * submits on change and whether the first form gets its own submit image.
     */
    private boolean DHTML;

    /**
     * Reports the flag computed by the last doCollectData, so it returns false if that method has
     * not yet run.
     */
    @Override
    public boolean isEnabled(){
        //log entering
        if (Log.logger.isLoggable(Level.FINE)){
            Log.logger.entering(CLASS_NAME,"isEnabled");
        }

        boolean enabled = _pFormat;

        //logging
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME,
                    "isEnabled",
                    String.valueOf(enabled));
        }
        return enabled;
    }

    /**
     * Always returns a new MarkupOutput; it stays empty when the toolbar is disabled or there is
     * no target bean.
     */
    @Override
    public MarkupOutput generateOutput(){
        //entering logging
        if (Log.logger.isLoggable(Level.FINE)){
            Log.logger.entering(CLASS_NAME,"generateOutput");
        }
        // A fresh output object per call means nothing from an earlier render is carried over.
        MarkupOutput output =
                WebBeanFactory.getInstance().newMarkupOutput();
        // output format 2 is DHTML
        DHTML =
                getOutputFormat() == 2;
        //只有当Graph format toolbar是可用的时候才会生成
        if (_pFormat&&getTargetBean()!=null){
            // The client-side timing markers wrap only the toolbar markup, so they are absent
            // whenever nothing is generated.
            ClientLog.logStartTime("GraphFormatToolbar",output);

            generateGraphFormatToolbar(output);

            ClientLog.logEndTime("GraphFormatToolbar",output);
        }
        //log exiting
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME,
                    "generateOutput",
                    output);
        }
        return output;
    }

    /**
     * The toolbar is enabled only when both features are available; if either check fails,
     * generateOutput produces empty output.
     */
    @Override
    public void doCollectData(){
        //logging entering
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME,
                    "doCollectData");
        }
        //用来决定是否要包括图形格式化工具栏
        _pFormat = isFeatureAvailable("show-graph-format-toolbar") &&
                isFeatureAvailable("enable-format-toolbar");
        // The parent collection runs after _pFormat is set, so the flag is already current by the
        // time the parent logic runs.
        super.doCollectData();
        //log exiting
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME,
                    "doCollectData");
        }
    }

    /**
     * Overrides any lazy lookup, because generateGraphFormatToolbar queries the picker list only
     * while this field is null.
     */
    @Override
    public void setMajorTypePicker(ShortcutList picker){
        //log property setting
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE,
                    CLASS_NAME,
                    "setMajorTypePicker",
                    "Property value",
                    picker);
        }
        majorTypePicker = picker;
    }
    /**
     * Same rule as the major picker: a non-null value set here stops the lookup of the minor
     * picker.
     */
    @Override
    public void setMinorTypePicker(ShortcutList picker) {
        //log property setting
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE,
                    CLASS_NAME,
                    "setMinorTypePicker",
                    "Property value",
                    picker);
        }
        minorTypePicker = picker;
    }

    /**
     * Adds nothing beyond entry and exit logging; all flattening and restoring is left to the
     * parent implementation.
     */
    @Override
    protected void doFlatState(FlatStateSerializer serializer,int storeFlags,FlatStateTokenizer tokenizer){
        //log entering
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME,
                    "doFlatState",
                    new Object[]{ serializer, String.valueOf(storeFlags), tokenizer});
        }
        super.doFlatState(serializer,storeFlags,tokenizer);
        //log exiting
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME,
                    "doFlatState");
        }
    }

    /**
     * 从AppContext中获取资源文件路径,并给图片相对路径加上前缀使之成为绝对路径
     */
    private void adjustImageSources(){
        //entering
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME,
                    "adjustImageSources");
        }
        // Without an app context the names stay relative and are rendered as-is.
        if (getAppContext()!=null){
            // Every image field is built by string concatenation, so basePath must end with
            // whatever separator the resulting URLs need.
            basePath = getAppContext().getResourcesFolder("Image");
            imgBlank = basePath + imgBlank;
            imgCheckColored = basePath+imgCheckColored;
            imgDataValues = basePath+imgDataValues;
            imgLegend = basePath+imgLegend;
            imgSerByCol = basePath+imgSerByCol;
            imgSerByRow = basePath+imgSerByRow;
        }
        //exiting
        if (Log.logger.isLoggable(Level.FINE)){
            Log.logger.exiting(CLASS_NAME,"adjustImageSources");
        }
    }

    /**
     * 生成图形格式化工具栏的HTML：图形类型选择、图例/数据值开关、系列按行/列，
     * 以及每页行数/列数的输入框
     * @param output 输出目标
     */
    private void generateGraphFormatToolbar(MarkupOutput output){
        // Builds one table row. The first form covers graph type and display toggles, and the
        // second form covers paging; each form is opened through the event manager for its own
        // event.
        if (Log.logger.isLoggable(Level.FINE)){
            Log.logger.entering(CLASS_NAME,"generateGraphFormatToolbar",output);
        }
        // Image paths are resolved before any image tag is built, because the divider and button
        // tags read the fields directly.
        adjustImageSources();
        //get WebEvents 获得Event中是事件信息
        WebEvent eventMajorType = getWebEvent(35001);

        //获取APPContext
        AppContext appContext = getAppContext();
        //获取目标报表Bean
        ReportBean reportBean = (ReportBean)getTargetBean();
        // Stays null if the report bean throws; a null value skips the whole toolbar, leaving only
        // the log entries.
        WebReportData reportData =null;
        //get Report Data
        try{
            //从当前页面中获取报表数据
            reportData = reportBean.getReportData();
        }catch(Exception e){
            // The failure is logged as a warning and swallowed, so a broken report yields an empty
            // toolbar rather than an exception.
            Log.logger.logp(
                    Level.WARNING,
                    CLASS_NAME,
                    "generateGraphFormatToolbar",
                    "Report Data could not be retrieved: " +e.getMessage());
            reportData = null;
        }
        // The three lookups fail independently: missing graph properties suppress the whole table,
        // while missing page info removes only the second form.
        if (reportData != null) {
            WebGraphProperties graphProps = null;
            try {
                graphProps = reportData.getGraphProperties();
            } catch (Exception e) {
                Log.logger.logp(Level.WARNING,
                        CLASS_NAME,
                        "generateGraphFormatToolbar",
                        "Web Graph Properties could not be retrieved: " +
                                e.getMessage());
                graphProps = null;
            }
            //初始化 reportPageInfo
            ReportPageInfo reportPageInfo = null;
            // Obtained up front and used only when the second form is rendered.
            try {
                //获取报表的分页信息
                reportPageInfo = reportBean.getReportPageInfo(1);
            } catch (Exception e) {
                Log.logger.logp(Level.WARNING,
                        CLASS_NAME,
                        "generateGraphFormatToolbar",
                        "Report Page Info could not be retrieved: " +
                                e.getMessage());
                reportPageInfo = null;
            }
            // Both the major type event and the graph properties are required; if either is
            // missing, no table is opened and nothing is appended.
            if (eventMajorType != null && graphProps != null) {
                output.append("" +
                        "<TABLE CLASS=graphToolbar-global CELLPADDING=0 CELLSPACING=0>");
                output.append("<TR>");

                //start form
                //创建一个iframe以方便表单的提交
                getEventManager().generateIframeOpenFormForEvent(output, 0, eventMajorType, "GraphFormatBar1", "POST");

                // Hidden inputs carrying the event's fixed parameters go inside the first form so
                // they are posted with the user's choice.
                HTMLHelper.generateHiddenInputsForEvent(output, newHiddenInputBuilder(), 0, eventMajorType);
                //groups of major graph types
                output.append("<TD>");
                // The current major and minor types are read once and then used for the selected
                // image, the combo default and the legend and data-value branches.
                int curMajorType = graphProps.getMajorType();
                int curMinorType = graphProps.getMinorType();
                // The argument name becomes the form field name, so the event handler reads the
                // chosen major type under this key.
                String majorTypeParam = eventMajorType.getArgumentName(
                        35001
                );
                //generate major graph types array
                if (majorTypePicker == null && appContext != null) {
                    // Both the page manager and its picker list are checked for null; if either is
                    // absent, the picker stays null and the helper receives null.
                    if (appContext.getPageManager()!=null
                    && appContext.getPageManager().getSystemPickerList()!=null){
                        majorTypePicker = appContext.getPageManager().getSystemPickerList().getPicker("reportMajorGraphPicker");
                    }
                }
                // The current major type is passed as a string together with the literal
                // graphTypeSelected, so the helper can compare it with each picker entry.
                Tag[] imgsMajorGraph = GraphFormatHelper.generateMajorGraphTypesImages(
                    this,appContext,majorTypePicker,majorTypeParam,String.valueOf(curMajorType),"graphTypeSelected"
                );
                //render
                if(imgsMajorGraph!=null){
                    // Each returned tag is rendered in order inside the same cell; a null array
                    // leaves the cell empty.
                    for (int i =0;i<imgsMajorGraph.length; i++){
                        imgsMajorGraph[i].render(output);
                    }
                }
                output.append("</TD>");

                //divider
                output.append("<TD WIDTH=1 CLASS=graphToolbar-divider>");
                // This single 1x1 blank image is built once and rendered again at every divider
                // cell below.
                ImageTag imgTag = TagsFactory.getInstance().newImageTag();
                imgTag.setSrc(imgBlank);
                imgTag.setWidth("1");
                imgTag.setHeight("1");
                imgTag.render(output);
                output.append("</TD>");

                //minor graph types combo box
                output.append("<TD>&nbsp;");
                String minorTypeParam = eventMajorType.getArgumentName(
                        35002
                );
                //generate graph types combo box
                if (minorTypePicker == null && appContext != null) {
                    if (appContext.getPageManager()!=null
                    && appContext.getPageManager().getSystemPickerList()!=null){
                        minorTypePicker = appContext.getPageManager().getSystemPickerList().getPicker("reportMinorGraphPicker");
                    }
                }
                // The current minor type is passed as a string so the combo can preselect it; a
                // null combo leaves the cell with only spaces.
                Tag combo = GraphFormatHelper.generateMinorGraphTypesCombo(this,appContext,minorTypePicker,minorTypeParam,String.valueOf(curMinorType));
                if (combo != null){
                    // In DHTML mode the combo submits the form when its value changes, which is
                    // why the separate submit image below is skipped.
                    if (DHTML){
                        combo.setAttribute("onchange","submit();");
                    }
                    combo.render(output);
                }
                output.append("&nbsp;</TD>");

                //submit button
                if (!DHTML){
                    // Outside DHTML the user confirms with an image input named "1" that uses the
                    // check icon and descriptor 2143 as its label.
                    output.append("<TD>");
                    HTMLHelper.newInputImage("1", this.imgCheckColored, "22", "21", getDescriptor(2143), newNamespaceEncoder()).render(output);
                    output.append("</TD>");
                }
                //divider
                output.append("<TD WIDTH=1 CLASS=graphToolbar-divider>");
                imgTag.render(output);
                output.append("</TD>");

                //groups of additional elements
                //Show/Hide legend
                String legendState = null;
                // The legend property is read only for major types the helper reports as
                // supporting a legend; otherwise legendState stays null and the button is omitted.
                if(GraphFormatHelper.isLegendSupported(curMajorType)){
                    legendState = GraphFormatHelper.getGraphProperty(graphProps,9999,116);
                }
                // Rendering the button also depends on the property lookup returning non-null, not
                // only on legend support.
                if (legendState!=null){
                    output.append("<TD>&nbsp;");
                    InputTag legendBtn = HTMLHelper.newInputImage(
                            eventMajorType.getArgumentName(35003),
                            imgLegend,
                            "19",
                            "19",
                            getDescriptor(2403),
                            newNamespaceEncoder()
                    );
                    legendBtn.setAttribute("align","absmiddle");
                    legendBtn.render(output);
                    output.append("&nbsp;</TD>");
                    //divider
                    output.append("<TD WIDTH=1 CLASS=graphToolbar-divider>");
                    imgTag.render(output);
                    output.append("</TD>");
                }
                //show/hide data values
                String dataValuesProp = null;
                // These two major type values read property 205 instead of 113; either lookup can
                // return null, which hides the data values button.
                if (curMajorType == 64 ||
                curMajorType == 1048576){
                    dataValuesProp = GraphFormatHelper.getGraphProperty(graphProps,9999,205);
                }
                else{
                    dataValuesProp = GraphFormatHelper.getGraphProperty(graphProps,9999,113);
                }
                // When shown, the button posts under the argument name for 35004 and is followed
                // by its own divider.
                if (dataValuesProp!=null){
                    output.append("<TD>&nbsp;");
                    InputTag dataValuesBtn = HTMLHelper.newInputImage(
                            eventMajorType.getArgumentName(35004),
                            imgDataValues,
                            "19",
                            "19",
                            getDescriptor(2404),
                            newNamespaceEncoder()
                    );
                    dataValuesBtn.setAttribute("align","absmiddle");
                    dataValuesBtn.render(output);
                    output.append("&nbsp;</TD>");
                    //divider
                    output.append("<TD WIDTH=1 CLASS=graphToolbar-divider>");
                    imgTag.render(output);
                    output.append("</TD>");
                }

                //series by row / series by column
                output.append("<TD>&nbsp;");
                // The series-by-row and series-by-column buttons are always rendered once the
                // first form exists, each under its own argument name.
                InputTag serByRow = HTMLHelper.newInputImage(
                        eventMajorType.getArgumentName(35007),
                        imgSerByRow,
                        "19",
                        "19",
                        getDescriptor(3711),
                        newNamespaceEncoder()
                );
                serByRow.setAttribute("align","absmiddle");
                serByRow.render(output);
                output.append("&nbsp;</TD>");
                //divider
                output.append("<TD WIDTH=1 CLASS=graphToolbar-divider>");
                imgTag.render(output);
                output.append("</TD>");

                output.append("<TD>&nbsp;");
                // The series-by-column button mirrors the row button, using argument 35008 and
                // descriptor 3712.
                InputTag serByCol = HTMLHelper.newInputImage(
                        eventMajorType.getArgumentName(35008),
                        imgSerByCol,
                        "19",
                        "19",
                        getDescriptor(3712),
                        newNamespaceEncoder()
                );
                serByCol.setAttribute("align","absmiddle");
                serByCol.render(output);
                output.append("&nbsp;</TD>");
                //divider
                output.append("<TD WIDTH=1 CLASS=graphToolbar-divider>");
                imgTag.render(output);
                output.append("</TD>");

                //end of the first form
                output.append("</FORM>");

                //rpp / cpp
                WebEvent rppEvent = getWebEvent(35002);
                // Without the paging event or the page info, the row closes right after the first
                // form and no paging inputs appear.
                if (rppEvent != null && reportPageInfo != null){
                    //start the second form
                    getEventManager().generateIframeOpenFormForEvent(output,0,rppEvent,"GraphFormatBar2","POST");
                    //generate hidden inputs for the second form
                    HTMLHelper.generateHiddenInputsForEvent(output, newHiddenInputBuilder(), 0, rppEvent);

                    //rpp
                    output.append("<TD NOWRAP>&nbsp;");
                    // Each paging cell starts with a descriptor text label followed by a
                    // non-breaking space.
                    output.append(getDescriptor(2402) + "&nbsp;");

                    // The field is posted under the argument name for 35005 and is prefilled with
                    // the report's current rows per page.
                    InputTag rppInput = HTMLHelper.newInputText(
                            rppEvent.getArgumentName(35005),
                            String.valueOf(reportPageInfo.getRowsPerPage()),
                            "4",
                            "",
                            newNamespaceEncoder()
                    );
                    // Both paging inputs get the attribute maxvalue set to "4", the same value
                    // given as the input's third argument.
                    rppInput.setAttribute("maxvalue","4");
                    rppInput.render(output);
                    output.append("&nbsp;</TD>");
                    //divider
                    output.append("<TD WIDTH=1 CLASS=graphToolbar-divider>");
                    imgTag.render(output);
                    output.append("</TD>");

                    //cpp
                    output.append("<TD NOWRAP>&nbsp;");
                    output.append(getDescriptor(2401) + "&nbsp;");

                    // Columns per page follows the same pattern as rows per page, using argument
                    // 35006 and the page info's column count.
                    InputTag cppInput = HTMLHelper.newInputText(
                            rppEvent.getArgumentName(35006),
                            String.valueOf(reportPageInfo.getColumnsPerPage()),
                            "4",
                            "",
                            newNamespaceEncoder()
                    );
                    cppInput.setAttribute("maxvalue","4");
                    cppInput.render(output);
                    output.append("&nbsp;</TD>");
                    //divider
                    output.append("<TD WIDTH=1 CLASS=graphToolbar-divider>");
                    imgTag.render(output);
                    output.append("</TD>");

                    //submit button
                    output.append("<TD WIDTH=95%>");
                    // Unlike the first form, the second form always gets a submit image, even in
                    // DHTML mode, because its text inputs have no change handler.
                    HTMLHelper.newInputImage("1",this.imgCheckColored,"22","21",getDescriptor(2143),newNamespaceEncoder()).render(output);
                    output.append("</TD>");

                    output.append("</FORM>");
                }
                // The row and table are closed inside the graph properties branch, matching the
                // only place where the table was opened.
                output.append("</TR></TABLE>");
            }
        }
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME,
                    "generateGraphFormatToolbar");
        }
    }

    // event handler
    protected WebEventHandler newDefaultEventHandler() {
        // Events posted by either toolbar form are handled by a new
        // GraphFormatToolbarEventHandlerImpl.
        return new GraphFormatToolbarEventHandlerImpl();
    }
}
