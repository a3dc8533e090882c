/*
 * Renders the "Table of contents" tab of a document properties dialog as form controls that show
 * and edit the report's TableOfContents property set. renderContentsBody stores the tab id and the
 * target RWBean in fields. When the inherited renderLayout returns false, it calls
 * renderTOCSection, which fills one fieldset table with rows in a fixed order: enable checkbox,
 * layout select, title field, font controls and tab-leader checkbox. Each control's id starts with
 * the tab id and carries a cmdid attribute. Each control also calls the client-side object
 * returned by ralrerix.bone(tabId), whose script renderJavascriptLinks links and whose class
 * initializeJavaScriptAttributes names.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.beans.AppContext;
import com.ralrerix.web.app.beans.TabBean;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.beans.BeanContext;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.RWBean;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.rw.RWDefinition;
import com.ralrerix.web.objects.rw.RWLayoutSectionDef;
import com.ralrerix.web.tags.CellTag;
import com.ralrerix.web.tags.InputTag;
import com.ralrerix.web.tags.RowTag;
import com.ralrerix.web.tags.SelectTag;
import com.ralrerix.web.tags.TableTag;
import com.ralrerix.web.tags.Tag;
import com.ralrerix.web.tags.TagsFactory;
import com.ralrerix.web.transform.LayoutTransform;

@Deprecated
public class TabDocumentTableOfContentsTransform extends AbstractTabTransform implements LayoutTransform {

    private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.TabDocumentTableOfContentsTransform";
    /**
     * Name of the property set that every RWTransformHelper.getRWPropertyValue call in this class
     * reads from; the constants below are property names inside it.
     */
    private static String PROPERTYSET_TABLE_OF_CONTENTS_PROPERTIES = "TableOfContents";

    private static String PROPERTY_ENABLE_TOC = "Enabled";

    private static String PROPERTY_BEFORE_LAYOUT = "BeforeLayout";

    private static String PROPERTY_TOC_TITLE = "Title";

    /**
     * Like Enabled, this property counts as on only when its stored value is exactly "-1".
     */
    private static String PROPERTY_TOC_TAB_LEADER = "ShowTabLeader";

    private static String PROPERTY_TOC_FONT_NAME = "FontName";

    private static String PROPERTY_TOC_FONT_SIZE = "FontSize";

    private static String PROPERTY_TOC_FONT_BOLD = "FontBold";

    private static String PROPERTY_TOC_FONT_ITALIC = "FontItalic";

    private static String PROPERTY_TOC_FONT_STRIKEOUT = "FontStrikeout";

    private static String PROPERTY_TOC_FONT_UNDELINE = "FontUnderline";

    private static String PROPERTY_TOC_FONT_COLOR = "FontColor";

    /**
     * Target bean of the tab; it is assigned only when that bean is an RWBean, and every property
     * read in the render methods goes through it.
     */
    private RWBean _rwb;

    /**
     * Prefix for every element id and the argument passed to ralrerix.bone(...) in event handlers,
     * so the client script finds the controls belonging to this tab.
     */
    private String _tabId;

    @Override
    public void renderContentsBody(MarkupOutput mo) {
        // The level check keeps the tracing call, and any argument arrays, from running when FINE
        // logging is off.
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "renderContentsBody", mo);
        }

        // The cast relies on getSupportedBeanType returning TabBean, so this transform is only
        // paired with tab beans.
        TabBean tb = (TabBean) this._bean;
        // Both fields must be set before any render* method runs, because those methods build ids
        // and read properties from them.
        this._tabId = tb.getTabId();
        // this bean under the fm always be TabBean
        if (tb.getTargetBean() instanceof RWBean) {
            this._rwb = (RWBean) tb.getTargetBean();
        }

        // The TOC controls are written only when the inherited renderLayout reports that it
        // produced no output.
        if (!this.renderLayout(mo)) {
            this.renderTOCSection(mo);
        }

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "renderContentsBody");
        }
    }

    /**
     * Builds the fieldset and adds the five control rows to its table content in call order, which
     * is the order they appear on screen. Nothing is written when the report instance or its
     * definition is missing. A WebObjectsException or WebBeanException is logged as a warning, and
     * whatever has not been rendered by then is dropped.
     */
    public void renderTOCSection(MarkupOutput output) {

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "renderTOCSection", new Object[] { output });
        }
        try {
            RWDefinition rwD = null;
            // getRWInstance is checked first so that getDefinition is only called on an existing
            // instance.
            if (this._rwb.getRWInstance() != null) {
                rwD = this._rwb.getRWInstance().getDefinition();
            }
            if (rwD != null) {
                Tag fs = getFieldSetTag(getDescriptor(295));

                TableTag table = (TableTag) fs.addChild("table");
                table.setCellPadding(null);
                table.setCellSpacing(null);
                table.setBorder(null);

                // The row methods write straight into the table's content output, so the table
                // must exist before them and fs.render must come after all of them.
                this.renderEnableTOC(table.getContent());

                this.renderTOCBeforeLayout(table.getContent(), rwD);

                this.renderTOCTitle(table.getContent());

                this.renderTOCFont(table.getContent());

                this.renderTOCTabLeader(table.getContent());

                fs.render(output);
            }

        } catch (WebObjectsException wobjExc) {
            Log.logger.logp(Level.WARNING, CLASS_NAME, "renderTOCSection", wobjExc.getMessage());
        } catch (WebBeanException wobjExc) {
            Log.logger.logp(Level.WARNING, CLASS_NAME, "renderTOCSection", wobjExc.getMessage());
        }

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "renderTOCSection");
        }
    }

    /**
     * Adds a row that spans both columns and holds the "show tab leader" checkbox and its label.
     * The checkbox starts checked only when ShowTabLeader equals "-1": a value of "0", "1" or no
     * value at all leaves it unchecked.
     */
    public void renderTOCTabLeader(MarkupOutput output) {
        Tag br = this.getTagsFactory().newTag("br");
        RowTag rt = this.getTagsFactory().newRowTag();
        CellTag rc = rt.addCell();
        rc.setStyle("padding-left:15pt;");
        rc.setColSpan("2");
        rc.addChild(br);

        InputTag it = HTMLHelper.newInputCheck(this._tabId + "obTabLeader",
                                               "1",
                                               "-1".equals(RWTransformHelper.getRWPropertyValue(this._rwb,
                                                                                                PROPERTYSET_TABLE_OF_CONTENTS_PROPERTIES,
                                                                                                PROPERTY_TOC_TAB_LEADER)),
                                               this.newNamespaceEncoder());
        it.setAttribute("cmdid", "TabLeader");
        // updateCheck receives the checkbox itself; the client code identifies the setting through
        // its cmdid "TabLeader".
        it.setAttribute("onclick", "ralrerix.bone('" + this._tabId + "').updateCheck(this);");

        rc.addChild(it);

        Tag tRL = this.getTagsFactory().newTag("label");
        // The label's for attribute points at the checkbox id, so clicking the text toggles the
        // box under standard HTML behaviour.
        tRL.setAttribute("for", this._tabId + "obTabLeader");
        tRL.setAttribute("id", this._tabId + "obTabLeader_label");
        tRL.addTextChild(getDescriptor(4574));

        rc.addTextChild("&nbsp;");
        rc.addChild(tRL);

        rt.render(output);
    }

    /**
     * Emits two rows. The first holds a label and a "..." button that calls openTOCEditor on the
     * tab's client object. The second has an empty label cell, then a value cell with seven hidden
     * inputs and a sample text block. The first row is rendered before the second is built, so
     * their output order follows the order of the code.
     */
    public void renderTOCFont(MarkupOutput output) {
        Tag br = this.getTagsFactory().newTag("br");
        RowTag rt = this.getTagsFactory().newRowTag();
        CellTag cell = rt.addCell();
        cell.setStyle("padding-left:15pt;");
        cell.addChild(br);

        Tag l = this.getTagsFactory().newTag("label");
        l.setAttribute("id", this._tabId + "obFontBtn_label");
        l.addTextChild(this.getDescriptor(3433));
        cell.addChild(l);

        cell.addTextChild("&nbsp;");
        CellTag vc = rt.addCell();

        InputTag ib = TagsFactory.getInstance().newInputButtonTag();
        ib.setAttribute("id", this._tabId + "obFontBtn");
        ib.setAttribute("onclick", "ralrerix.bone('" + this._tabId + "').openTOCEditor();");
        ib.setAttribute("cmdid", "FontBtn");
        ib.setValue("...");
        vc.addChild(ib);

        rt.render(output);

        RowTag rt2 = this.getTagsFactory().newRowTag();

        // The empty first cell keeps the value cell aligned under the button column of the row
        // above.
        rt2.addCell();// label
        vc = rt2.addCell();// value

        // Every font setting is read separately from the TableOfContents set; a missing property
        // is passed to the hidden input as returned.
        String fontName = RWTransformHelper.getRWPropertyValue(this._rwb,
                                                               PROPERTYSET_TABLE_OF_CONTENTS_PROPERTIES,
                                                               PROPERTY_TOC_FONT_NAME);
        String fontSize = RWTransformHelper.getRWPropertyValue(this._rwb,
                                                               PROPERTYSET_TABLE_OF_CONTENTS_PROPERTIES,
                                                               PROPERTY_TOC_FONT_SIZE);
        String fontColor = RWTransformHelper.getRWPropertyValue(this._rwb,
                                                                PROPERTYSET_TABLE_OF_CONTENTS_PROPERTIES,
                                                                PROPERTY_TOC_FONT_COLOR);
        String fontBold = RWTransformHelper.getRWPropertyValue(this._rwb,
                                                               PROPERTYSET_TABLE_OF_CONTENTS_PROPERTIES,
                                                               PROPERTY_TOC_FONT_BOLD);
        String fontItalic = RWTransformHelper.getRWPropertyValue(this._rwb,
                                                                 PROPERTYSET_TABLE_OF_CONTENTS_PROPERTIES,
                                                                 PROPERTY_TOC_FONT_ITALIC);
        String fontStrikeout = RWTransformHelper.getRWPropertyValue(this._rwb,
                                                                    PROPERTYSET_TABLE_OF_CONTENTS_PROPERTIES,
                                                                    PROPERTY_TOC_FONT_STRIKEOUT);
        String fontUnderline = RWTransformHelper.getRWPropertyValue(this._rwb,
                                                                    PROPERTYSET_TABLE_OF_CONTENTS_PROPERTIES,
                                                                    PROPERTY_TOC_FONT_UNDELINE);

        // Each hidden input is named tabId + "obfont" + setting and has a cmdid matching the
        // setting, e.g. tab "t1" gives id base "t1obfontBold" with cmdid "fontBold". The page
        // therefore carries the current values for the client script.
        InputTag fontNameInput = HTMLHelper.newInputHidden(this._tabId + "obfontName",
                                                           fontName,
                                                           this.newNamespaceEncoder());
        fontNameInput.setAttribute("cmdid", "fontName");
        InputTag fontSizeInput = HTMLHelper.newInputHidden(this._tabId + "obfontSize",
                                                           fontSize,
                                                           this.newNamespaceEncoder());
        fontSizeInput.setAttribute("cmdid", "fontSize");
        InputTag fontColorInput = HTMLHelper.newInputHidden(this._tabId + "obfontColor",
                                                            fontColor,
                                                            this.newNamespaceEncoder());
        fontColorInput.setAttribute("cmdid", "fontColor");
        InputTag fontBoldInput = HTMLHelper.newInputHidden(this._tabId + "obfontBold",
                                                           fontBold,
                                                           this.newNamespaceEncoder());
        fontBoldInput.setAttribute("cmdid", "fontBold");
        InputTag fontItalicInput = HTMLHelper.newInputHidden(this._tabId + "obfontItalic",
                                                             fontItalic,
                                                             this.newNamespaceEncoder());
        fontItalicInput.setAttribute("cmdid", "fontItalic");
        InputTag fontStrikeoutInput = HTMLHelper.newInputHidden(this._tabId + "obfontStrikeout",
                                                                fontStrikeout,
                                                                this.newNamespaceEncoder());
        fontStrikeoutInput.setAttribute("cmdid", "fontStrikeout");
        InputTag fontUnderlineInput = HTMLHelper.newInputHidden(this._tabId + "obfontUnderline",
                                                                fontUnderline,
                                                                this.newNamespaceEncoder());
        fontUnderlineInput.setAttribute("cmdid", "fontUnderline");

        vc.addChild(fontNameInput);
        vc.addChild(fontSizeInput);
        vc.addChild(fontColorInput);
        vc.addChild(fontBoldInput);
        vc.addChild(fontItalicInput);
        vc.addChild(fontStrikeoutInput);
        vc.addChild(fontUnderlineInput);

        Tag div = this.getTagsFactory().newDivTag();

        // The sample block takes its class from the transform's CSS prefix, and its span is tagged
        // sty="sample" so script can find it and restyle it.
        div.setCssClass(this._cssPrefix + "sample");
        Tag span = this.getTagsFactory().newSpanTag();
        div.addChild(span);
        span.setAttribute("sty", "sample");
        span.addTextChild(this.getDescriptor(2037));
        vc.addChild(div);

        rt2.render(output);
    }

    /**
     * Adds a row with a label and a text input that starts with the current Title property.
     * onchange passes the input to updateText, and cmdid "TOCTitle" identifies the setting.
     */
    public void renderTOCTitle(MarkupOutput output) {
        Tag br = this.getTagsFactory().newTag("br");

        RowTag rt = this.getTagsFactory().newRowTag();
        CellTag cell = rt.addCell();
        cell.setStyle("padding-left:15pt;");
        cell.addChild(br);

        Tag tRL = this.getTagsFactory().newTag("label");
        tRL.addTextChild(this.getDescriptor(3297));

        tRL.setAttribute("id", this._tabId + "obTOCTitle_label");

        cell.addChild(tRL);
        cell.addTextChild("&nbsp;");
        CellTag sc = rt.addCell();

        InputTag tt1 = HTMLHelper.newInputText(this._tabId + "obTOCTitle",
                                               RWTransformHelper.getRWPropertyValue(this._rwb,
                                                                                    PROPERTYSET_TABLE_OF_CONTENTS_PROPERTIES,
                                                                                    PROPERTY_TOC_TITLE),
                                               "15",
                                               "255",
                                               this.newNamespaceEncoder());

        tt1.setAttribute("cmdid", "TOCTitle");
        tt1.setAttribute("onchange", "ralrerix.bone('" + this._tabId + "').updateText(this);");

        sc.addTextChild("&nbsp;");
        sc.addChild(tt1);

        rt.render(output);
    }

    /**
     * Adds a row with a select listing the document's layouts, used for the BeforeLayout setting.
     * Nothing is emitted when rwD is null. The options are filled before the count check, so a
     * disabled select still shows its single layout, or none.
     */
    public void renderTOCBeforeLayout(MarkupOutput output, RWDefinition rwD) {
        Tag br = this.getTagsFactory().newTag("br");
        if (rwD != null) {
            RowTag rt = this.getTagsFactory().newRowTag();
            CellTag cell = rt.addCell();
            cell.setStyle("padding-left:15pt;");
            cell.addChild(br);

            Tag tRL = this.getTagsFactory().newTag("label");
            tRL.addTextChild(this.getDescriptor(4576));
            tRL.setAttribute("id", this._tabId + "obBeforeLayout_label");

            cell.addChild(tRL);
            cell.addTextChild("&nbsp;");

            CellTag sc = rt.addCell();

            SelectTag sl = this.getTagsFactory().newSelectTag();
            sl.setAttribute("id", this._tabId + "obBeforeLayout");
            sl.setAttribute("cmdid", "BeforeLayout");
            sl.setAttribute("onchange", "ralrerix.bone('" + this._tabId + "').updateList(this);");

            this.renderLayouts(sl.getContent(), rwD, sl);

            // With zero or one layout there is nothing to choose, so both the select and its label
            // are greyed out.
            if (rwD.getLayoutCount() <= 1) {
                tRL.setCssClass("disabledLabel");
                sl.setAttribute("disabled", "true");
            }
            sc.addTextChild("&nbsp;");
            sc.addChild(sl);

            rt.render(output);
        }
    }

    /**
     * Adds the first row, a full-width checkbox for turning the table of contents on. As with the
     * tab leader, it starts checked only when Enabled equals "-1".
     */
    public void renderEnableTOC(MarkupOutput output) {
        RowTag ltr = this.getTagsFactory().newRowTag();
        CellTag ltc = ltr.addCell();
        ltc.setColSpan("2");

        InputTag it = HTMLHelper.newInputCheck(this._tabId + "obEnableToc",
                                               "1",
                                               "-1".equals(RWTransformHelper
                                                       .getRWPropertyValue(this._rwb,
                                                                           PROPERTYSET_TABLE_OF_CONTENTS_PROPERTIES,
                                                                           PROPERTY_ENABLE_TOC)),
                                               this.newNamespaceEncoder());
        it.setAttribute("cmdid", "EnableToc");
        it.setAttribute("onclick", "ralrerix.bone('" + this._tabId + "').updateCheck(this);");
        ltc.addChild(it);

        Tag tRL = this.getTagsFactory().newTag("label");
        tRL.setAttribute("for", this._tabId + "obEnableToc");

        tRL.setAttribute("id", this._tabId + "obEnableToc_label");
        tRL.addTextChild(this.getDescriptor(4575));
        ltc.addTextChild("&nbsp;");

        ltc.addChild(tRL);

        ltr.render(output);
    }

    @Override
    public void renderJavascriptLinks(MarkupOutput mo) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "renderJavascriptLinks", mo);
        }

        // The superclass links its scripts first, and this tab's tocProp.js is added after them.
        super.renderJavascriptLinks(mo);

        BeanContext bc = this._bean.getBeanContext();
        // The dynamic script needs an AppContext; under any other bean context only the superclass
        // links are written.
        if (bc instanceof AppContext) {
            HTMLHelper.generateDynamicScript(mo, (AppContext) bc, "tocProp.js", "mstrTocPropTabImplScript");
        }

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "renderJavascriptLinks");
        }
    }

    /**
     * renderContentsBody casts the bean to TabBean on the strength of this value.
     */
    @Override
    public Class getSupportedBeanType() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASS_NAME, "getSupportedBeanType", "Property value");
        }

        return TabBean.class;
    }

    @Override
    public String getDescription() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASS_NAME, "getDescription", "Property value");
        }

        return "This transform renders the " + "Document properties \"Table of contents\" tab.";
    }

    @Override
    public void initializeCss() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "initializeCss");
        }

        // The superclass defaults are set first, then the frame class is replaced and the body
        // class removed, so this tab renders without a separate body class.
        super.initializeCss();
        // override the frame and body
        this.cssFrame = this._cssPrefix + "mstrTabSection";
        this.cssBody = null;

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "initializeCss");
        }
    }

    @Override
    public void initializeJavaScriptAttributes() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "initializeJavaScriptAttributes");
        }

        // As with the CSS, the superclass values are set first and then partly overridden. tyFrame
        // is cleared, and scriptClassFrame names the client class that the tab's
        // ralrerix.bone(tabId) calls depend on.
        super.initializeJavaScriptAttributes();
        this.styFrame = "tabSection";
        // add the attributes
        this.tyFrame = null;

        this.scriptClassFrame = "mstrTocPropTabImpl";

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "initializeJavaScriptAttributes");
        }
    }

    /**
     * Writes one option per layout index. The option value is the zero-based index, but the stored
     * BeforeLayout is compared against the one-based position. For example, with three layouts and
     * BeforeLayout "2", the option with value "1" (the second layout) is selected. A missing or
     * out-of-range value selects nothing, so the browser shows its default.
     */
    private void renderLayouts(MarkupOutput mo, RWDefinition rwD, Tag sl) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "renderLayouts", new Object[] { mo, rwD, sl });
        }
        if (rwD != null) {
            int layoutCount = rwD.getLayoutCount();
            for (int i = 0; i < layoutCount; i++) {
                RWLayoutSectionDef rwLayout = rwD.getLayout(i);
                Tag option = sl.addChild("option");
                option.setAttribute("value", String.valueOf(i));
                // An unnamed layout falls back to descriptor 1053 text, a space and its one-based
                // number, e.g. index 2 gets "... 3".
                String layoutName = RWTransformHelper.getLayoutName(rwLayout,
                                                                    getDescriptor(1053) + " " + String.valueOf(i + 1));
                // The property is re-read on every pass instead of once before the loop; the
                // result is the same for each option.
                if (String.valueOf(i + 1)
                        .equals(RWTransformHelper.getRWPropertyValue(this._rwb,
                                                                     PROPERTYSET_TABLE_OF_CONTENTS_PROPERTIES,
                                                                     PROPERTY_BEFORE_LAYOUT))) {
                    option.setAttribute("selected", "1");
                }
                option.addTextChild(layoutName);
            }
        }
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "renderLayouts");
        }
    }
}
