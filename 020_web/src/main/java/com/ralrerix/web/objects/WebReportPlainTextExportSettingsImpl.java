/*
 * Holds the plain-text export settings of a report instance: separator, value and header prefixes
 * and postfixes, attribute-form display, warehouse-data trimming, header/footer, layout and
 * version. It tracks changes through the inherited modified flag. The settings are written as XML
 * extendable parameters and as flat state, and are read back from XML through a SAX handler. Text
 * is produced in one of two ways: getReportData fetches it from the report server, or getPageData
 * builds it locally. getPageData runs initForPage, then doHeaders, then doRows; these fill the
 * shared outCells array at the iCell cursor, and printRow flushes each grid line into buf.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.WebURLDecoder;
import com.ralrerix.utils.WebURLEncoder;
import com.ralrerix.utils.localization.ErrorMsgLib;
import com.ralrerix.utils.serialization.FlatStateSerializer;
import com.ralrerix.utils.serialization.FlatStateTokenizer;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.utils.xml.XMLBuilder;
import com.ralrerix.webapi.IDSSXMLReportServer;
import com.ralrerix.webapi.IntWrapper;
import com.ralrerix.webapi.MSTRWebAPIException;

import java.io.UnsupportedEncodingException;
import java.util.Enumeration;

class WebReportPlainTextExportSettingsImpl extends WebReportExportSettingsImpl implements WebReportPlainTextExportSettings {
    
    /**
     * Printed between adjacent cells by printRow. After XML parsing it holds whatever the "sep"
     * attribute gave.
     */
    private String separator = "";
    /**
     * Set when setSeparator replaces a different value, when a non-empty "sep" is parsed, or when
     * copied or restored.
     */
    private boolean separatorModified = false;

    private String valuePrefix = "";
    private String valuePostfix = "";
    private String headerPrefix = "";
    private String headerPostfix = "";
    /**
     * Chooses whether titles show per-form names; see getTitleString.
     */
    private boolean displayForm;
    /**
     * Sent as the format code to GetExportResults. getExecutionMode accepts only 1 and 3.
     */
    protected int exportFormat;
    /**
     * Raw XML that addSpecificExtParameters appends verbatim. setLayout only ever replaces it with
     * a non-empty value.
     */
    private String _layout = "";
    /**
     * Null means not yet resolved; getTrimWharehouseData fills it lazily and caches it.
     */
    private Boolean trimData;

    private boolean showHeaderAndFooter = true;

    /**
     * Has no effect for these settings.
     */
    void resultWindowChanged() {
    }
    
    protected boolean needToRebuild() {
        // Narrows the inherited rebuild check so that no rebuild is reported while the inherited
        // mode is 2.
        return super.needToRebuild() && mode != 2;
    }
     
    /**
     * @param isPlainTextTarget If true, the attribute form display setting
     *                          is read from the instance's template formatting.
     */
    WebReportPlainTextExportSettingsImpl(WebObjectsFactory factory, WebReportInstanceImpl inst, boolean isPlainTextTarget) {
        super(factory, inst);
        if ( isPlainTextTarget && (inst != null)) {
            initDisplayForm(inst);
        }
        // The default format 1 makes getExecutionMode return 3 until setExportFormat changes it.
        exportFormat = 1;
    }
    
    WebReportPlainTextExportSettingsImpl(WebObjectsFactory factory) {
        // A null instance skips initDisplayForm, so displayForm stays false.
        this(factory, null);
    }    
    
    WebReportPlainTextExportSettingsImpl(WebObjectsFactory factory, WebReportInstanceImpl inst) {
        this(factory, inst, true);
    }
    
    private void initDisplayForm(WebReportInstanceImpl inst) {
        // Defaults to true; a missing property, a null value or a non-numeric value throws inside
        // the try, which is swallowed and leaves it true.
        displayForm = true;
        try {
        	WebPropertySet wtps = inst.getTemplatePropertySet("Template Formatting");
        	String value = wtps.getItemByName("LongNames").getValue();
            // "0" gives false; any other integer gives true.
            displayForm = (Integer.parseInt(value) != 0);
        } catch (Exception ex) {
        }
    }

    String getDataFromServer() throws WebObjectsException {
        return getReportData();
    }

    /**
     * A null old value never marks the settings modified, and an equal new value leaves them
     * unmodified; for example, "" to "[" marks them modified.
     */
    private void setModified(String oldVal, String newVal) {
        if (oldVal == null) {
            return;
        }
        if (!oldVal.equals(newVal)) {
            setModified(true);
        }

    }

    public void setSeparator(String separator) {
        // When the current separator is null, the new value is stored without setting either flag.
        if (this.separator != null && !this.separator.equals(separator)) {
            setModified(true);
            separatorModified = true;
        }
        this.separator = separator;
    }

    public String getSeparator() { return separator;}
    
    public void setValuePrefix(String valuePrefix) { 
        setModified(this.valuePrefix, valuePrefix);
        this.valuePrefix = valuePrefix; 
    }
    
    public String getValuePrefix() { return valuePrefix;}

    public void setValuePostfix(String valuePostfix) { 
        setModified(this.valuePostfix, valuePostfix);
        this.valuePostfix = valuePostfix; 
    }
    public String getValuePostfix() { return valuePostfix; }

    public void setHeaderPrefix(String headerPrefix) { 
        setModified(this.headerPrefix, headerPrefix);
        this.headerPrefix = headerPrefix; 
    }
    public String getHeaderPrefix() { return headerPrefix; }

    public void setHeaderPostfix(String headerPostfix) {
        setModified(this.headerPostfix, headerPostfix);
        this.headerPostfix = headerPostfix; 
    }
    public String getHeaderPostfix() { return headerPostfix; }

    public void setDisplayAttributeForm(boolean displayForm) { 
        if (this.displayForm != displayForm) {
            setModified(true);
        }
        this.displayForm = displayForm; 
    }
    public boolean getDisplayAttributeForm() { return displayForm; }

    public void setExportFormat(int exportFormat) { 
        this.exportFormat = exportFormat;
        // Also forwards the code to the inherited format type, so both stay in step.
        setFormatType(exportFormat);
    }

    int getExecutionMode() {
        // Maps format 1 to mode 3 and format 3 to mode 4; any other format throws.
        if (this.exportFormat == 1)
            return 3;
        if (this.exportFormat == 3)
            return 4;
        throw new IllegalArgumentException("Correct export format has not been set");
    }

    public int getExportFormat() {
        return exportFormat;
    }

    //serialization
    String getExtendableParametersForExport(){
        // Emits only this class's parameters, through addSpecificExtParameters, into a fresh
        // builder.
        XMLBuilder xb = new XMLBuilder();
        addSpecificExtParameters(xb);
        return xb.getBuffer().toString();
    }

    void setOwnerInstance(WebReportInstanceImpl myInst){
        this.ownerInstance = myInst;
    }

    private String getReportData() throws WebObjectsException {
        // Receives the server's status code as an out-parameter.
        IntWrapper returnCode = new IntWrapper();
        IDSSXMLReportServer rptSvc = WebUtils.getReportServer();
        try{
            String reportData = rptSvc.GetExportResults(factory.getIServerSession().getSessionID(),
                    ownerInstance.getMessageID(), exportFormat, returnCode);
            // Only status 1 counts as success. Otherwise the localized message is formatted with
            // the expected value 1 and the actual code, and thrown under the same error number.
            if(returnCode.getInt() != 1) {
                //any return code other than 1 is unexpected
                String args[] = new String[] { String.valueOf(1), String.valueOf(returnCode.getInt()) };
                String msg = ErrorMsgLib.getAndFormatString(factory.getIServerSession().getDisplayLocale(),
                        -2147205114, args);
                throw new WebObjectsException(msg, -2147205114);
            }
            return reportData;
        }catch(MSTRWebAPIException e){
            // Server API failures are rewrapped so that callers see only WebObjectsException.
            throw new WebObjectsException(e);
        }
    }
    
    void addCommonSpecificExtParameters(XMLBuilder builder) {
        // Opens an "ept" child whose attributes carry the text settings; closeElement ends it
        // before anything else is added.
        builder.addChild("ept");
        builder.addAttribute("daf", displayForm ? "T" : "F");
        // An empty or null separator is left out rather than written as an empty attribute.
        if (separator != null && separator.length() > 0) {
            builder.addAttribute("sep", separator);
        }
        builder.addAttribute("vex", valuePrefix);
        builder.addAttribute("vox", valuePostfix);
        builder.addAttribute("hex", headerPrefix);
        builder.addAttribute("hox", headerPostfix);
        // Reading the trim flag may resolve and cache it from the session preference.
        builder.addAttribute("trmv", getTrimWharehouseData() ? "1" : "0");
        builder.closeElement();
    }
    
    void addSpecificExtParameters(XMLBuilder builder){
        
        // hf and vr are written to the current element before the inherited parameters and before
        // the ept child are added.
        builder.addAttribute("hf", showHeaderAndFooter?"1":"0");
        // vr is written only once setVersion has stored 1–5; the initial -1 omits it.
        if (getVersion() > 0) {
            builder.addAttribute("vr", EnumExcelVersion.formalizeVersion(getVersion()));
        }
        
        super.addSpecificExtParameters(builder);
        
        addCommonSpecificExtParameters(builder);
        
        builder.addRawXML(getLayout());
    }

    void handleSpecificExtendableParameters(SAXSupport parser){
        // The handler is built with the parser and not stored; construction is the whole call.
        new ExtParamsHandler(parser);
    }

    //run time data
    private WebReportData data;
    private WebReportGrid grid;

    /**
     * Reused for every page; initForPage empties it first.
     */
    private StringBuffer buf = new StringBuffer();

    /**
     * These counts come from column types. For example, types [1,1,2,3,3] give headerColCount 2,
     * extraColStart 2, extraColCount 1, dataColStart 3 and dataColCount 2.
     */
    private int headerColCount;
    private int extraColStart;
    private int extraColCount;
    private int dataColStart;
    private int dataColCount;

    String getPageData() throws WebObjectsException {
        // The order matters: initForPage builds outCells and clears buf, then the header lines and
        // data lines are appended in grid order.
        initForPage();
        doHeaders();
        doRows();
        return buf.toString();
    }

    private void initForPage() throws WebObjectsException {
        buf.setLength(0);
        // The return value is discarded; the template is requested before the results are read.
        ownerInstance.getTemplate();
        data = ownerInstance.getResults();
        grid = data.getWebReportGrid();
        
        WebColumns cols = ownerInstance.getGridWidths().getColumns();

        // Track all the columns we are processing.
        int numCells = cols.size();
        // One Cell for each grid-width column; every later step indexes this array.
        outCells = new Cell[ numCells ];

        for (int i = 0; i < numCells; i++) {
            int type = cols.get(i).getType();
            Cell currCell = new Cell();
            outCells[i] = currCell;

            // column types: 1 header, 2 extra, 3 metric
            if (type == 1) {
               headerColCount++;
               currCell.type = 1;
            } else if (type == 2) {
               currCell.type = 2;
               extraColCount ++;
            } else if (type == 3) {
               dataColCount ++;
            }

            // Recomputed on every pass, so after the loop the offsets reflect all columns.
            extraColStart = headerColCount;
            dataColStart  = extraColStart + extraColCount;
        }
    }

    private void doHeaders() throws WebObjectsException {
        // Row titles fill cells from 0 up to extraColStart.
        iCell = 0;
        Enumeration enumeration;
        WebGridTitles rowTitles = grid.getRowTitles();
        
        // Records whether at least one column-header line was printed.
        boolean header = false;
        for ( enumeration = rowTitles.elements(); enumeration.hasMoreElements();) {
        	addCells((WebTitle)enumeration.nextElement(), extraColStart);
        }
        
        
        //doing column headers 
        WebGridHeaders colHeaders =  grid.getColumnHeaders();
        Enumeration hEnum = colHeaders.elements();
        WebHeaders element = null;
        
        WebTitle lastTitle = null;
        int index = 0;
        while(hEnum.hasMoreElements()) {
            element = (WebHeaders) hEnum.nextElement();
            // Each header level restarts at dataColStart, so its cells line up with the metric
            // values below.
            iCell = dataColStart;
            if (!element.isEmpty()) {
                WebHeader header2 = (WebHeader) element.get(0);
                WebTitle title = header2.getTitle();
                if (title != null) {
                    // Counts consecutive levels that share a title, so each one picks the next
                    // sub-title; two such levels get index 0 and then 1.
                    if (title == lastTitle) {
                        index++;
                    } else {
                        index = 0;
                    }
                    lastTitle = title;
                    // The title label goes into the first extra column whatever that cell held,
                    // and lasts for one line.
                    outCells[extraColStart].value = getTitleString(title, index);
                    outCells[extraColStart].rowSpan = 1;
                }
                addCells(header2, outCells.length);
                for (int i = 1; i < element.size(); i++ ) {
                    header2 = (WebHeader) element.get(i);
                    addCells(header2, outCells.length);
                }
            }
            header = true;
            printRow();
        }
        
        //If there are no column headers, still export an empty row.
        if (!header) {
            // Keeps one header line even when the grid has no column headers.
            printRow();
        }
    }
    
    /**
     * A unit of type 3 gets a fixed localized label. With displayForm set and several sub-titles,
     * it gives the alias plus the indexed sub-title name; for example, alias Region with index 1
     * gives "Region " followed by the second sub-title's name. Otherwise only index 0 gets the
     * alias and later indexes get an empty string.
     */
    private String getTitleString(WebTitle title, int index) throws WebObjectsException {
        StringBuffer buff = new StringBuffer();
        int count = title.getGridSubTitles().size();
        if (title.getWebTemplateUnit().getUnitType() == 3) {
            buff.append(ErrorMsgLib.getAndFormatString(factory.getIServerSession().getLocale(),
                    -2147482824));
        } else {
            if (displayForm && count > 1) {
                buff.append(title.getWebTemplateUnit().getAlias() + " "
                        + title.getGridSubTitles().get(index).getName());
            } else {
                if (index == 0) {
                    buff.append(title.getWebTemplateUnit().getAlias());
                }
            }
        }
        return buff.toString();
    }
    
    private void addCells(WebHeader header, int stop) {
        // Header cells are type 1, spread over the header's column span, and kept for its row
        // span.
        repeatCell(1, header.getDisplayName(), header.getColSpan(), stop, header.getRowSpan());
    }

    private void addCells(WebTitle title, int stop) throws WebObjectsException {
        // Writes up to the title's span, stopping at stop. Cells still held by a row span from
        // above are skipped, but iCell and i still advance past them.
        for (int i = 0; iCell < stop && i < title.getSpan(); i++, iCell++) {
            if (outCells[iCell].rowSpan <= 0) {
                outCells[iCell].set(getTitleString(title, i), 1);
            }
        }
    }

    /**
     * Skips cells still held by an earlier row span until it finds the first free one, then fills
     * width consecutive cells without checking them. For example, with iCell 3, cell 3 still
     * spanning, and width 2, cells 4 and 5 are written.
     */
    private void repeatCell(int type, String value, int width, int stop, int rowSpan) {
        boolean first = false;
        for ( ; iCell < stop && width > 0; iCell++) {
            if (first) {
                outCells[iCell].set(type, value, rowSpan);
                width--;
            } else if (outCells[iCell].rowSpan <= 0) {
                outCells[iCell].set(type, value, rowSpan);
                width--;
                first = true;
            }
        }
    }

    private void doRows() {
        // Each grid row yields one output line.
        Enumeration nEnum = grid.getGridRows().elements();

        while (nEnum.hasMoreElements()) {
            WebRow row = (WebRow)nEnum.nextElement();

            iCell = 0;
            // Row headers fill cells from 0 up to extraColStart, honouring spans from earlier
            // lines.
            Enumeration cEnum = row.getHeaderElements().elements();
            while(cEnum.hasMoreElements()) {
            	addCells((WebHeader)cEnum.nextElement(), extraColStart);
            }

            // Metric values start right after the header and extra columns, which is dataColStart.
            iCell = headerColCount + extraColCount;

            Enumeration valEnum = row.elements();
            while(valEnum.hasMoreElements()) {
                String rawVal = ((WebRowValue)valEnum.nextElement()).getValue();
                // Non-breaking spaces become ordinary spaces in the exported text.
                rawVal = rawVal.replace('\u00A0', ' ');
                outCells[iCell].set(3, rawVal, 1);
                iCell++;
            }
            printRow();
        }
    }

    private static class Cell {
        String value;
        /**
         * Number of further lines this cell keeps its value; zero or less means the cell is free.
         */
        int rowSpan = 0;
        int type; //1 header, 2 extra, 3 metric value

        void set(String value, int rowSpan) {
            this.value = value;
            this.rowSpan = rowSpan;
        }

        void set(int type, String value, int rowSpan) {
            this.type = type;
            this.value = value;
            this.rowSpan = rowSpan;
        }
    }

    private Cell[] outCells;
    private int iCell;

    private void printRow() {
        for (int i = 0; i < outCells.length; i++) {
            Cell oCell = outCells[i];

            // The separator goes between cells, never before the first or after the last.
            if (i > 0) buf.append(separator);

            if ( oCell.value == null ) {
            	// Spaces need to be here as for row spanning of more than 2 rows
            	// else the last empty space is never filled.
                buf.append(" ");
            } else if (oCell.type == 1 || oCell.type == 2) {
                // Header and extra cells use the header affixes; everything else uses the value
                // affixes.
                append(buf, headerPrefix, oCell.value, headerPostfix);
            } else {
                append(buf, valuePrefix, oCell.value, valuePostfix);
            }

            // A value set with rowSpan 3 prints on this line and the next two, then is cleared.
            oCell.rowSpan--;
            if (oCell.rowSpan <= 0) {
                oCell.value = null;
            }
        }

        // Every line ends with CR LF.
        buf.append("\r\n");
    }
    
    private static void append(StringBuffer buf, String pre, String orig, String post) {
        buf.append(pre);
        // Quotes in the value are doubled only when both prefix and postfix contain a double
        // quote. For example, prefix and postfix " turn a"b into "a""b".
        buf.append(hasDoubleQuote(pre) && hasDoubleQuote(post)?escapeDoubleQuotes(orig):orig);
        buf.append(post);
    }

    private static boolean hasDoubleQuote(String pre) {
        for (int i = 0; i < pre.length(); i++) {
            if (pre.charAt(i) == '"') return true;
        }
        return false;
    }

    private static String escapeDoubleQuotes(String str) {
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
        	if (c == '"') {
                // Each double quote becomes two.
                buf.append('"').append('"');
            } else {
                buf.append(c);
            }
        }
        return buf.toString();
    }
    
    void copySpecificFields(WebReportExportSettingsImpl dest) {
        // Casting fails unless dest is this plain-text type; a null dest returns without copying.
        WebReportPlainTextExportSettingsImpl destTextFmt = (WebReportPlainTextExportSettingsImpl)dest;
        if(destTextFmt == null)
            return;

        destTextFmt.separatorModified = separatorModified;
        destTextFmt.separator = separator;
        destTextFmt.displayForm = displayForm;
        destTextFmt.headerPostfix = headerPostfix;
        destTextFmt.headerPrefix = headerPrefix;
        destTextFmt.valuePostfix = valuePostfix;
        destTextFmt.valuePrefix = valuePrefix;
        // Going through setLayout means an empty source layout leaves dest's layout unchanged.
        destTextFmt.setLayout(getLayout());
        // Copies a possibly null value, so dest keeps resolving trimming lazily.
        destTextFmt.trimData = trimData;
        destTextFmt.showHeaderAndFooter = showHeaderAndFooter;
        destTextFmt.excelVersion = excelVersion;
    }

    /**
     * Fills the settings from a parsed "ept" element and collects the embedded "layout" XML.
     */
    private class ExtParamsHandler extends DefaulExtParamsHandler {

        ExtParamsHandler(SAXSupport parser){
            super(parser);
        }

        protected void doStartElement(String namespaceURI, String name, String qName, AttributesXt attrs) throws Exception{
            if("ept".equals(name)){
                displayForm = "T".equals(attrs.getValue("daf"));
                separator = attrs.getValue("sep");
                // Only a non-empty parsed separator counts as modified.
                separatorModified = StringUtils.isNotEmpty(separator);
                headerPostfix = attrs.getValue("hox");
                headerPrefix = attrs.getValue("hex");
                valuePostfix= attrs.getValue("vox");
                valuePrefix = attrs.getValue("vex");
            }else if("layout".equals(name)){
                // The layout subtree is handed to the embedded handler, which captures it as raw
                // XML.
                pushEmbeddedHandler(name, attrs);
            }
        }

        protected void doEndElement(String namespaceURI, String name, String qName) throws Exception{
            // The base end handling runs first, before the collected layout is read.
            super.doEndElement(namespaceURI, name, qName);
            if("layout".equals(name)){
                embeddedXML.endTopLevelNode();
                // Stores the captured layout XML, then clears the buffer for later use.
                setLayout(embeddedXML.getString());
                embeddedXML.clearBuffer();
            }
        }
    }
    
    public void setLayout(String layout) {
        // Null or empty input is ignored, so the layout cannot be cleared through this setter.
        if (StringUtils.isNotEmpty(layout)) {
            _layout = layout;
        }
    }

    public String getLayout() {
        return _layout;
    }

    public void setTrimWarehouseData(boolean trimData) {
        this.trimData = trimData?Boolean.TRUE:Boolean.FALSE;
    }

    private boolean getTrimWharehouseData() {
        // Resolves lazily from the session's trim preference, or false without a factory or
        // session; the result is cached.
        if (trimData == null) {
            if (factory != null && factory.getIServerSession() != null) {
                trimData = ((WebIServerSessionImpl)factory.getIServerSession()).getTrimReportCellPreference();
            } else {
                trimData = Boolean.FALSE;
            }
            
        }
        return trimData.booleanValue();
    }
    
    public void setShowHeaderAndFooter(boolean show) {
        showHeaderAndFooter = show;
    }
    
    public boolean isShowHeaderAndFooter() {
        return showHeaderAndFooter;
    }
    
    void saveFlatState(FlatStateSerializer out){
        // The field order must match restoreFlatState exactly, after the inherited fields.
        super.saveFlatState(out);
        out.addStr(separator);
        out.addStr(valuePrefix);
        out.addStr(valuePostfix);
        out.addStr(headerPrefix);
        out.addStr(headerPostfix);
        out.addBoolean(displayForm);
        out.addInt(exportFormat);
        try {
            // The layout is double URL-encoded as UTF-8. Java always supports UTF-8, so the catch
            // is not reached in practice.
            out.addStr(WebURLEncoder.doubleEncode(_layout, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
        }
        out.addInt(headerColCount);
        out.addInt(extraColStart);
        out.addInt(extraColCount);
        out.addInt(dataColStart);
        out.addInt(dataColCount);
        out.addBooleanObj(trimData);
        out.addBoolean(separatorModified);
        
        out.addBoolean(showHeaderAndFooter);
    }

    void restoreFlatState(FlatStateTokenizer in){
        super.restoreFlatState(in);
        // Reads tokens in the same order saveFlatState wrote them.
        separator = in.nextStr(); 
        valuePrefix = in.nextStr();
        valuePostfix = in.nextStr();
        headerPrefix = in.nextStr();
        headerPostfix = in.nextStr();
        displayForm = in.nextBoolean();
        exportFormat = in.nextInt();
        try {
            // Reverses the double encoding applied in saveFlatState.
            _layout = WebURLDecoder.doubleDecode(in.nextStr(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
        }
        headerColCount = in.nextInt();
        extraColStart = in.nextInt();
        extraColCount = in.nextInt();
        dataColStart = in.nextInt();
        dataColCount = in.nextInt();
        trimData = in.nextBooleanObj();
        separatorModified = in.nextBoolean();
        showHeaderAndFooter = in.nextBoolean();
    }
    
    /**
     * -1 marks the version as unset, which leaves vr out of the parameters.
     */
    private int excelVersion = -1;  //uninitialized
    
    
    /**
     * Set the version of Excel that the export algorithm should output.
     * 
     * @param version  One of {@link EnumExcelVersion} (1 to 5).
     */

    public void setVersion(int version){
        // An out-of-range value throws and leaves the stored version as it was.
        if (version >= 1 && version <= 5) {
            excelVersion = version;
        } else {
            throw new IllegalArgumentException("Invalid version \'" + version 
                    + "\' - please refer to EnumExcelVersion for possible choices");
        }
    }
    
    /**
     * Gets the version of Excel that the export algorithm should output.
     * 
     * @return  One of {@link EnumExcelVersion}
     */
    public int getVersion() {
        return excelVersion;
    }

}
