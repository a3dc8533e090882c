/*
 * Holds one document's export options (mode, page range, execution mode, PDF page layout, an
 * encrypted password and Excel flags) and turns them into export request parameters or a flat
 * state string. buildExtParam writes XML chosen by the execution mode, taken from the bound
 * RWInstance when there is one. It then records the state it used in lastRebuildState, which
 * hasSettingsChanged and getLastExecutionMode read later. saveCurrentFlatStateOnly and
 * restoreCurrentFlatStateOnly must list fields in the same order. saveXMLState wraps the full
 * state in an exportSettings element that StateHandler feeds back through doFlatState, while
 * ExtParamsHandler reads ept_nee and export_mode back into the same fields.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.serialization.FlatStateSerializer;
import com.ralrerix.utils.serialization.FlatStateTokenizer;
import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.utils.xml.XMLBuilder;
import com.ralrerix.web.objects.rw.RWExcelExportSettings;
import com.ralrerix.web.objects.rw.RWGridGraphDef;
import com.ralrerix.web.objects.rw.RWInstance;
import com.ralrerix.web.preferences.Preferences;
import com.ralrerix.webapi.DSSXMLClassFactory;
import com.ralrerix.webapi.EnumCipher;
import com.ralrerix.webapi.MSTRWebAPIException;

import org.xml.sax.SAXException;

/*
 This class contains the export options, including those for Excel export
 */

class RWExportSettingsImpl extends AbstractPersistableWebObject implements
        RWExcelExportSettings {
    /**
     * Class name passed to the logger with each logged exception.
     */
    private static final String CLASSNAME = "com.ralrerix.web.objects.RWExportSettingsImpl";
    /**
     * -1 means unset: getMode then falls back to the document property, and resolveMode yields -1
     * unless exportRange is 0.
     */
    private int exportMode = -1;
    /**
     * -1 means unset, so getRange reads the document's ExportRange property instead.
     */
    private int exportRange = -1;
    /**
     * Starts at 3; setExecutionMode accepts only 2, 3, 4, 7, 10 and 18, but
     * restoreCurrentFlatStateOnly assigns the stored value without that check.
     */
    private int executionMode = 3;
    /**
     * Written as slice_id only when above 0; sliceId, gridKey and isHtml5Vi are left out of the
     * flat state and out of copyTo.
     */
    private int sliceId = 0;
    private String gridKey = null;
    /**
     * null until set, or until getExcelVersion loads it from preferences.
     */
    private String excelVersion = null;
    private boolean addOfficeComment = false;
    /**
     * Three-state flags: null keeps the matching attribute out of the Excel parameters altogether.
     */
    private Boolean embedGraphs = null;
    private Boolean embedImages = null;
    private Boolean autoSize = null;
    /**
     * Negative values suppress the onetier_version element.
     */
    private int onetierVersion = -1;

    /* export settings for nee */
    private String exportPaperHeight = "8.5";
    /**
     * Paper sizes are kept as text and sent unchanged in eph and epw.
     */
    private String exportPaperWidth = "11";
    private int exportOrientation = -1;
    private int exportPDFHeader = 1;
    private int exportPDFFooter = 1;
    private int exportOverview = 1;
    private int exportViz = 0;
    /**
     * -1 keeps the cdt attribute out of ept_nee; ExtParamsHandler also falls back to -1 when cdt
     * is missing.
     */
    private int htmlDelayTime = -1;
    /**
     * getPassword decrypts this; the flat state, copyTo and the pwd attribute all carry the stored
     * form unchanged.
     */
    private String password = null; // the password is encrypted
    /**
     * Read by buildExtParam only when no RWInstance is bound.
     */
    private boolean isHtml5Vi = false;

    /**
     * The same key is passed to Encrypt and Decrypt.
     */
    private static final String key = "<ENCRYPTION_KEY>";
    RWInstance rwi;
    WebIServerSession session;

    /**
     * Scratch buffer reused by getFlatState and emptied after each call.
     */
    private StringBuffer flatStateBuffer = new StringBuffer();

    /**
     * Current-only flat state captured at the end of buildExtParam; it stays null until the first
     * build, which makes hasSettingsChanged report true.
     */
    private String lastRebuildState;

    /**
     * rwi may be null; the getters and buildExtParam then rely on the stored fields alone.
     */
    RWExportSettingsImpl(WebIServerSession session, RWInstance rwi) {
        this.session = session;
        this.rwi = rwi;
    }

    public void setMode(int mode) {
        this.exportMode = mode;
    }

    public int getMode() {
        // Falls back to the document's DefaultPageByExportMode property only while exportMode is
        // unset; the result is not stored, so each call rereads it, and a missing property group
        // or set returns the -1.
        if (this.exportMode == -1 && rwi != null) {
            try {
                WebPropertyGroup documentProps = rwi.getDocumentProperties();
                if (documentProps != null) {
                    WebPropertySet rwDocProps = documentProps.findItemByName("RWDocumentProperties");
                    if (rwDocProps != null) {
                        WebProperty p = rwDocProps.getItemByName("DefaultPageByExportMode");
                        return Integer.parseInt(p.getValue());
                    }
                }
            } catch (WebObjectsException e) {
                // A failed property lookup is treated as mode 1.
                return 1;
            }
        }

        return this.exportMode;
    }

    public void setRange(int exportRange) {
        this.exportRange = exportRange;
    }

    public int getRange() {
        // Same fallback as getMode, but the ExportRange item is checked first, so a document
        // without it yields -1.
        if (this.exportRange == -1 && rwi != null) {
            try {
                WebPropertyGroup documentProps = rwi.getDocumentProperties();
                if (documentProps != null) {
                    WebPropertySet rwDocProps = documentProps.findItemByName("RWDocumentProperties");

                    if (rwDocProps != null && rwDocProps.hasItemByName("ExportRange")) {
                        WebProperty p = rwDocProps.getItemByName("ExportRange");
                        return Integer.parseInt(p.getValue());
                    }
                }
            } catch (WebObjectsException e) {
                return 1;
            }
        }
        return this.exportRange;
    }

    public String getExportPaperHeight() {
        return exportPaperHeight;
    }

    public void setExportPaperHeight(String exportPaperHeight) {
        this.exportPaperHeight = exportPaperHeight;
    }

    public String getExportPaperWidth() {
        return exportPaperWidth;
    }

    public void setExportPaperWidth(String exportPaperWidth) {
        this.exportPaperWidth = exportPaperWidth;
    }

    public int getExportOrientation() {
        return exportOrientation;
    }

    public void setExportOrientation(int exportOrientation) {
        this.exportOrientation = exportOrientation;
    }

    public int getExportPDFHeader() {
        return exportPDFHeader;
    }

    public void setExportPDFHeader(int exportPDFHeader) {
        this.exportPDFHeader = exportPDFHeader;
    }

    public int getExportPDFFooter() {
        return exportPDFFooter;
    }

    public void setExportPDFFooter(int exportPDFFooter) {
        this.exportPDFFooter = exportPDFFooter;
    }

    public int getExportOverview() {
        return exportOverview;
    }

    public void setExportOverview(int exportOverview) {
        this.exportOverview = exportOverview;
    }

    public int getExportViz() {
        return exportViz;
    }

    public void setExportViz(int exportViz) {
        this.exportViz = exportViz;
    }

    public int getHtmlDelayTime() {
        return htmlDelayTime;
    }

    public void setHtmlDelayTime(int htmlDelayTime) {
        this.htmlDelayTime = htmlDelayTime;
    }

    public String getPassword() {
        // Returns an empty string when nothing is stored.
        String ret = "";
        if (StringUtils.isNotEmpty(password)) {
            ret = DSSXMLClassFactory.getEncryptorInstance().Decrypt(key, password);
        }
        return ret;
    }

    public void setPassword(String password) {
        // null or empty input clears the password instead of encrypting an empty string.
        if (password != null && password.length() > 0) {
            // Encrypted with the best cipher version the runtime supports.
            this.password = DSSXMLClassFactory.getEncryptorInstance().Encrypt(key, password,
                                                                              EnumCipher.getBestSupported().getVersion());
        } else {
            this.password = null;
        }
    }

    /**
     * Get the export execution mode
     *
     * @return The export execution mode
     */
    int getExecutionMode() {
        return executionMode;
    }

    int getLastExecutionMode() {
        // Reads the execution mode recorded at the last build, not the current one.
        if (lastRebuildState != null) {
            try {
                FlatStateTokenizer tk = new FlatStateTokenizer(lastRebuildState);
                // skip exportMode and exportRange
                tk.nextInt();
                tk.nextInt();
                // This is the third token because saveCurrentFlatStateOnly writes exportMode,
                // exportRange and then executionMode; reordering those writes changes what this
                // returns.
                return tk.nextInt();
            } catch (Exception e) {
                // A malformed state is logged and reported as -1, the same as having no build yet.
                Log.logger.logp(Level.SEVERE, CLASSNAME, "getLastExecutionMode", "EXCEPTION", e);

            }
        }

        return -1;
    }

    /**
     * Set the export execution mode
     *
     * @throw IllegalArgumentException If mode is not an export execution mode.
     */
    void setExecutionMode(int mode) {
        // Any value outside these six throws and leaves executionMode unchanged.
        switch (mode) {
            case 2:
            case 3:
            case 4:
            case 7:
            case 10:
            case 18:
                executionMode = mode;
                break;
            default:
                throw new IllegalArgumentException("Not an export execution mode: " + mode);
        }
    }

    boolean hasSettingsChanged() {
        // With no prior build there is nothing to compare, so any state counts as changed.
        if (null == lastRebuildState) {
            return true;
        }

        // Compares the current-only state, which excludes lastRebuildState itself. For example,
        // changing exportViz from 0 to 1 after a build makes this true until the next
        // buildExtParam.
        return !getFlatState(false).equals(lastRebuildState);
    }

    /**
     * A null target is ignored.
     */
    void copyTo(RWExportSettingsImpl dst) {
        if (dst == null) {
            return;
        }
        // Copies every serialized field, including the encrypted password and the last build
        // state, so the copy gives the same hasSettingsChanged result; session, rwi, gridKey,
        // sliceId and isHtml5Vi keep dst's own values.
        dst.lastRebuildState = this.lastRebuildState;
        dst.exportMode = this.exportMode;
        dst.exportRange = this.exportRange;
        dst.executionMode = this.executionMode;
        dst.exportPaperHeight = this.exportPaperHeight;
        dst.exportPaperWidth = this.exportPaperWidth;
        dst.exportOrientation = this.exportOrientation;
        dst.exportPDFHeader = this.exportPDFHeader;
        dst.exportPDFFooter = this.exportPDFFooter;
        dst.exportOverview = this.exportOverview;
        dst.exportViz = this.exportViz;
        dst.htmlDelayTime = this.htmlDelayTime;
        dst.excelVersion = this.excelVersion;
        dst.addOfficeComment = this.addOfficeComment;
        dst.autoSize = this.autoSize;
        dst.embedGraphs = this.embedGraphs;
        dst.embedImages = this.embedImages;
        dst.onetierVersion = this.onetierVersion;
        dst.password = this.password;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj instanceof RWExportSettingsImpl) {
            // Equality is by full flat state, so two objects with identical options but different
            // last builds are unequal; hashCode hashes the same string, so the two agree.
            return getFlatState(true).equals(((RWExportSettingsImpl) obj).getFlatState(true));
        }
        return false;
    }

    @Override
    public int hashCode() {
        return getFlatState(true).hashCode();
    }

    void buildExtParam(XMLBuilder xb) {
        // These locals shadow the fields, and executionMode is then replaced by the bound
        // instance's mode.
        int executionMode = getExecutionMode();
        String gridKey = getGridKey();
        int sliceId = getSliceId();

        // Added to the current element before any child is opened, so it lands on the caller's
        // element.
        if (sliceId > 0) {
            xb.addAttribute("slice_id", sliceId);
        }
        if (rwi != null) {
            // A data PDF instance is forced down branch 3 whatever its own execution mode is.
            executionMode = ((RWInstanceImpl) rwi).isDataPDF() ? 3 : rwi.getExecutionMode();
        }

        switch (executionMode) {
            case 2: {
                xb.addChild("export_mode");
                break;
            }
            case 3: {
                // enk is skipped when the grid key is blank.
                if (!StringUtils.isEmpty(gridKey)) {
                    xb.addAttribute("enk", gridKey);
                }
                boolean support_nee = false;
                boolean neeFeatureFlag = false;
                try {
                    if (rwi != null) {
                        // Either of the two bits in the available view modes enables the ept_nee
                        // options.
                        support_nee = (rwi.getViewMediaSettings().getAvailableModes() & (0x0800 | 0x2000)) != 0;
                    } else {
                        // With no instance, setHtml5Vi is the only input to this decision.
                        support_nee = isHtml5Vi;
                    }

                    if (support_nee) {
                        // The server feature flag is queried only when the view supports it.
                        neeFeatureFlag = DSSXMLClassFactory
                                .getServerSessionInstance()
                                .getObjectServer()
                                .IsFeatureEnabled(session.getSessionID(),
                                                  "EE/NewEEExportOption");
                    }
                } catch (WebObjectsException e) {
                    // A failure leaves neeFeatureFlag false, so ept_nee is omitted but export_mode
                    // is still written.
                    Log.logger.logp(Level.SEVERE, CLASSNAME, "getSessionID", "EXCEPTION", e);
                } catch (MSTRWebAPIException e) {
                    Log.logger.logp(Level.SEVERE, CLASSNAME, "getNeeFeatureFlag", "EXCEPTION", e);
                }
                if (support_nee && neeFeatureFlag) {
                    addPDFExportToExtParams(xb);
                }
                xb.addChild("export_mode");
                break;
            }
            case 4: {
                if (!StringUtils.isEmpty(gridKey)) {
                    xb.addAttribute("enk", gridKey);
                }
                // Excel attributes go on the current element, not on a child.
                addExcelExportOptionAttributes(xb);
                xb.addChild("export_mode");
                break;
            }
            case 10: {
                if (!StringUtils.isEmpty(gridKey)) {
                    xb.addAttribute("enk", gridKey);
                }

                // CSV output uses a comma between fields and a double quote for all four value and
                // header delimiters.
                String csvValueSep = "\"";
                String csvFieldSep = ",";
                // daf is T only when the grid's template has a nonzero LongNames value.
                boolean displayForm = displayForm(gridKey);

                xb.addChild("ept");

                xb.addAttribute("daf", displayForm ? "T" : "F");
                xb.addAttribute("sep", csvFieldSep);
                xb.addAttribute("vex", csvValueSep);
                xb.addAttribute("vox", csvValueSep);
                xb.addAttribute("hex", csvValueSep);
                xb.addAttribute("hox", csvValueSep);
                boolean trimReportCellFeatureEnabled = ((WebIServerSessionImpl) session)
                        .getTrimReportCellPreference();
                // trmv mirrors the session's trim-report-cell preference, here and in the Excel
                // branch.
                xb.addAttribute("trmv", trimReportCellFeatureEnabled ? "1" : "0");

                // Closing ept here makes export_mode its sibling rather than its child.
                xb.closeElement();

                xb.addChild("export_mode");
                break;
            }
            default: {
                // Any other execution mode, including 7 and 18, gets no export_mode and does not
                // update lastRebuildState, so hasSettingsChanged keeps comparing against the
                // earlier snapshot.
                addOnetierVersionToExtParams(xb);
                return;
            }
        }
        // Writes the combined range and format value; for example, exportRange 0 with exportMode 1
        // gives 2.
        xb.addText(String.valueOf(resolveMode()));
        xb.closeElement(); // export_mode
        addOnetierVersionToExtParams(xb);
        // Recorded after all output, so the snapshot matches what was just written.
        lastRebuildState = getFlatState(false);
    }

    public void addPDFExportToExtParams(XMLBuilder xb) {
        // Reads through the getters but uses the password field directly, so pwd carries the
        // encrypted form.
        String _pexportPaperHeight = getExportPaperHeight();
        String _exportPaperWidth = getExportPaperWidth();
        int _exportPOrientation = getExportOrientation();
        int _exportPDFHeader = getExportPDFHeader();
        int _exportPDFFooter = getExportPDFFooter();
        int _exportOverview = getExportOverview();
        int _exportViz = getExportViz();
        int _cdt = getHtmlDelayTime();
        xb.addChild("ept_nee");
        xb.addAttribute("eph", _pexportPaperHeight);
        xb.addAttribute("epw", _exportPaperWidth);
        xb.addAttribute("ori", _exportPOrientation);
        xb.addAttribute("enh", _exportPDFHeader);
        xb.addAttribute("enf", _exportPDFFooter);
        xb.addAttribute("ovw", _exportOverview);
        xb.addAttribute("viz", _exportViz);
        // cdt is written only for delay times of 0 or more.
        if (_cdt >= 0) {
            xb.addAttribute("cdt", _cdt);
        }
        if (password != null && password.length() > 0) {
            xb.addAttribute("pwd", password);
        }
        xb.closeElement();
    }

    public void addOnetierVersionToExtParams(XMLBuilder xb) {
        // The -1 default means no element.
        if (onetierVersion >= 0) {
            xb.addChild("onetier_version");
            xb.addText(String.valueOf(onetierVersion));
            xb.closeElement();
        }
    }

    private boolean displayForm(String gridKey) {
        boolean ans = false;

        try {
            // Any exception (a null rwi, a missing or non-grid unit, or a non-numeric LongNames
            // value) falls to the catch and yields false.
            RWGridGraphDef rwGridDef = (RWGridGraphDef) rwi.getDefinition().findUnit(gridKey);
            if (rwGridDef != null) {
                ans = Integer.parseInt(rwGridDef.getViewInstance().getTemplatePropertySet("Template Formatting")
                        .getItemByName("LongNames").getValue()) != 0;
            }
        } catch (Exception ex) {
            // any failure means no display form
        }

        return ans;
    }

    /**
     * Combines exportRange and exportMode into a single value: 0 or 2 when exportRange is 0, otherwise 3 or 1
     * depending on exportMode, or -1 when exportMode is not set.
     *
     * @return An integer that represent the export mode.
     **/
    int resolveMode() {
        // For example, exportRange 1 with exportMode 0 gives 3, and exportRange -1 with exportMode
        // -1 gives -1, since only a range of exactly 0 ignores an unset format.
        int mode = exportRange, format = exportMode;
        if (mode == 0) {
            if (format == 0) {
                return 0;
            }
            return 2;
        } else {
            if (format != -1) {
                if (format == 0) {
                    return 3;
                }
                return 1;
            } else {
                return -1;
            }
        }
    }

    int getRangeFromExportMode(int pageSetting) {
        // Maps the combined value back to a range: 0 or 2 give range 0, 1 or 3 give range 1, and
        // anything else, including -1, defaults to 1.
        int exportRange = 1;

        switch (pageSetting) {
            case 0:
            case 2:
                exportRange = 0;
                break;
            case 1:
            case 3:
                exportRange = 1;
                break;
            default:
                break;
        }
        return exportRange;
    }

    private void addExcelExportOptionAttributes(XMLBuilder xb) {
        // getExcelVersion may load and cache the preference here, which then changes the flat
        // state.
        xb.addAttribute("vr", EnumExcelVersion.formalizeVersion(getExcelVersion()));
        // oc is always written, unlike the three optional flags below.
        xb.addAttribute("oc", getAddOfficeCommentBlock() ? "1" : "0");

        if (embedImages != null) {
            xb.addAttribute("ei", embedImages.booleanValue() ? "1" : "0");
        }
        if (embedGraphs != null) {
            xb.addAttribute("eg", embedGraphs.booleanValue() ? "1" : "0");
        }
        if (autoSize != null) {
            xb.addAttribute("as", autoSize.booleanValue() ? "1" : "0");
        }
        boolean trimReportCellFeatureEnabled = ((WebIServerSessionImpl) session).getTrimReportCellPreference();
        xb.addAttribute("trmv", trimReportCellFeatureEnabled ? "1" : "0");
    }

    private Preferences getPreferences() {
        // Returns null when no session is bound, so getExcelVersion then keeps null.
        return session != null ? session.getFactory().getPreferences() : null;
    }

    public void handleExtendableParameters(SAXSupport sax, AttributesXt attrs) {
        // attrs is not used; the handler reads the parameters itself.
        getExtParamHandler(sax);
    }

    void getExtParamHandler(SAXSupport sax) {
        // The new handler is not kept by this class; it writes straight into this object's fields.
        new ExtParamsHandler(sax);
    }

    void configureSources(WebIServerSession session, RWInstance rwi) {
        // session and rwi are not part of the flat state, so a restored object gets them only
        // through this method or its constructor.
        this.session = session;
        this.rwi = rwi;
    }

    String getFlatState(boolean fullExport) {
        // fullExport appends lastRebuildState after the current fields; false omits it, which is
        // the form stored in lastRebuildState itself.
        FlatStateSerializer fss = new FlatStateSerializer(flatStateBuffer);
        if (fullExport) {
            saveFlatState(fss);
        } else {
            saveCurrentFlatStateOnly(fss);
        }
        String result = fss.getState();
        // The result is taken first, then the buffer is emptied so the next call starts blank.
        flatStateBuffer.setLength(0);
        return result;
    }

    protected void doFlatState(FlatStateSerializer fss, int flags, FlatStateTokenizer fst) {
        // A tokenizer means restore; otherwise fss is written.
        if (fst != null) {
            restoreFlatState(fst);
        } else {
            saveFlatState(fss);
        }
    }

    void saveFlatState(FlatStateSerializer fss) {
        saveCurrentFlatStateOnly(fss);
        // Appended last, so restoreFlatState reads it after all current fields.
        fss.addStr(lastRebuildState);
    }

    void saveCurrentFlatStateOnly(FlatStateSerializer fss) {
        // This field order is the serialized format: restoreCurrentFlatStateOnly must read in the
        // same order, and getLastExecutionMode relies on executionMode being third.
        fss.addInt(exportMode);
        fss.addInt(exportRange);
        fss.addInt(executionMode);
        fss.addStr(exportPaperHeight);
        fss.addStr(exportPaperWidth);
        fss.addInt(exportOrientation);
        fss.addInt(exportPDFHeader);
        fss.addInt(exportPDFFooter);
        fss.addInt(exportOverview);
        fss.addInt(exportViz);
        fss.addInt(htmlDelayTime);
        fss.addStr(password);

        fss.addStr(excelVersion);
        fss.addBoolean(addOfficeComment);
        fss.addBooleanObj(embedGraphs);
        fss.addBooleanObj(embedImages);
        fss.addBooleanObj(autoSize);
        fss.addInt(onetierVersion);
    }

    static RWExportSettingsImpl newInstance(String flatState, WebIServerSession session,
                                            RWInstance rwi) {
        RWExportSettingsImpl settings = new RWExportSettingsImpl(session, rwi);
        // Fields start at their defaults and are then overwritten from flatState.
        settings.restoreState(flatState);
        return settings;
    }

    void restoreFlatState(FlatStateTokenizer fst) {
        try {
            restoreCurrentFlatStateOnly(fst);
            // Only a full state carries this final string.
            lastRebuildState = fst.nextStr();
        } catch (Exception e) {
            // A failure is only logged; fields read before it keep their new values and the rest
            // keep their old ones.
            Log.logger.logp(Level.SEVERE, CLASSNAME, "restoreFlatState", "EXCEPTION", e);
        }
    }

    private void restoreCurrentFlatStateOnly(FlatStateTokenizer fst) {
        exportMode = fst.nextInt();
        exportRange = fst.nextInt();
        executionMode = fst.nextInt();
        exportPaperHeight = fst.nextStr();
        exportPaperWidth = fst.nextStr();
        exportOrientation = fst.nextInt();
        exportPDFHeader = fst.nextInt();
        exportPDFFooter = fst.nextInt();
        exportOverview = fst.nextInt();
        exportViz = fst.nextInt();
        htmlDelayTime = fst.nextInt();
        // Restored as stored, still encrypted.
        password = fst.nextStr();

        excelVersion = fst.nextStr();
        addOfficeComment = fst.nextBoolean();
        embedGraphs = fst.nextBooleanObj();
        embedImages = fst.nextBooleanObj();
        autoSize = fst.nextBooleanObj();
        onetierVersion = fst.nextInt();
    }

    protected void saveXMLState(WebXMLBuilder xb, int flag) {
        // The full flat state, including lastRebuildState, becomes the element text.
        xb.addChild("exportSettings");
        xb.addText(getFlatState(true));
        xb.closeElement();
    }

    protected AbstractHandler getStateHandler() {
        return new StateHandler();
    }

    public String getExcelVersion() {
        if (excelVersion == null) {
            Preferences preferences = getPreferences();
            if (preferences != null) {
                // The loaded value is cached in the field, so later preference changes are not
                // seen and the value becomes part of the flat state.
                excelVersion = preferences.getValue("exportExcelVersion");
            }
        }
        return excelVersion;
    }

    public void setExcelVersion(String version) {
        this.excelVersion = version;
    }

    public void setAddOfficeCommentBlock(boolean addComment) {
        this.addOfficeComment = addComment;
    }

    public void setAutoSize(boolean autoSize) {
        // Once set through a setter, the flag can no longer return to null.
        this.autoSize = autoSize;
    }

    public boolean getAddOfficeCommentBlock() {
        return addOfficeComment;
    }

    public void setEmbedGraphs(boolean embedGraphs) {
        this.embedGraphs = embedGraphs;
    }

    public void setEmbedImages(boolean embedImages) {
        this.embedImages = embedImages;
    }

    public String getGridKey() {
        return gridKey;
    }

    public void setGridKey(String gridKey) {
        this.gridKey = gridKey;
    }

    public int getSliceId() {
        return sliceId;
    }

    public void setSliceId(int selectorSliceId) {
        this.sliceId = selectorSliceId;
    }

    public void setOnetierVersion(int onetierVersion) {
        this.onetierVersion = onetierVersion;
    }

    public int getOnetierVersion() {
        return onetierVersion;
    }

    // used when there is no RWInstance to tell whether the Vi is html5 or not
    public void setHtml5Vi(boolean isHtml5Vi) {
        this.isHtml5Vi = isHtml5Vi;
    }

    public boolean getHtml5Vi() {
        return this.isHtml5Vi;
    }

    /**
     * Reads export request parameters back into this object's fields.
     */
    private class ExtParamsHandler extends AbstractHandler {
        ExtParamsHandler(SAXSupport sax) {
            super(sax);
        }

        protected void doStartElement(String namespaceURI, String localName, String qName,
                                      AttributesXt attrs) throws SAXException {
            if ("ept_nee".equals(localName)) {
                // eph through viz have no defaults here, unlike pwd and cdt.
                exportPaperHeight = attrs.getStrValue("eph");
                exportPaperWidth = attrs.getStrValue("epw");
                exportOrientation = attrs.getIntValue("ori");
                exportPDFHeader = attrs.getIntValue("enh");
                exportPDFFooter = attrs.getIntValue("enf");
                exportOverview = attrs.getIntValue("ovw");
                exportViz = attrs.getIntValue("viz");
                // Taken as addPDFExportToExtParams wrote it, still encrypted.
                password = attrs.getStrValue("pwd", null);
                htmlDelayTime = attrs.getIntValue("cdt", -1);
            }
        }

        protected void doEndElement(String namespaceURI, String localName, String qName)
                throws Exception {
            if ("export_mode".equals(localName)) {
                // The text is the combined value from resolveMode; it is stored in exportMode and
                // the range is derived from it, so text 2 sets exportMode 2 and exportRange 0.
                exportMode = Integer.parseInt(getText());
                exportRange = getRangeFromExportMode(exportMode);
            }
        }
    }

    /**
     * Restores state saved by saveXMLState.
     */
    private class StateHandler extends AbstractHandler {
        protected void doStartElement(String namespaceURI, String localName, String qName,
                                      AttributesXt attrs) throws SAXException {
        }

        protected void doEndElement(String namespaceURI, String localName, String qName)
                throws SAXException {
            // Only a top-level exportSettings element is read, and empty text leaves the fields
            // unchanged.
            if (depth == 1 && "exportSettings".equals(localName)) {
                String data = getText();
                if (StringUtils.isNotEmpty(data)) {
                    FlatStateTokenizer fst = new FlatStateTokenizer(data);
                    // Passing no serializer sends doFlatState down the restore path.
                    doFlatState(null, 0, fst);
                }
            }
        }
    }
}
