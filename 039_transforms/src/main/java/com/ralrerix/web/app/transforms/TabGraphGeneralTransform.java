/*
 * Renders a settings tab for a graph: two pull-downs for graph type and sub-type, two numeric
 * boxes for categories and series, and up to three check boxes for curved lines, font
 * anti-aliasing and rounded effect. renderContentsBody drives the output, calling each render
 * method in a fixed order into the same MarkupOutput. The render methods read current values from
 * a WebGraphProperties object that getGraphProperties fetches once through the TabBean's view and
 * graph beans and then caches. The pull-down lists come from system pickers whose names are set by
 * two formal parameters and looked up lazily. Every control carries a client script call keyed by
 * the tab id.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.ShortcutList;
import com.ralrerix.web.app.beans.GraphFormatHelper;
import com.ralrerix.web.app.beans.TabBean;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.ViewBean;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.objects.WebGraph;
import com.ralrerix.web.objects.WebGraphProperties;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.tags.CellTag;
import com.ralrerix.web.tags.InputTag;
import com.ralrerix.web.tags.RowTag;
import com.ralrerix.web.tags.TableTag;
import com.ralrerix.web.tags.Tag;
import com.ralrerix.web.transform.FormalParameter;
import com.ralrerix.web.transform.FormalParameterAnnotation;
import com.ralrerix.web.transform.LayoutTransform;

import java.util.ArrayList;
import java.util.Collections;

/**
 * The <c>TabGraphGeneralTransform</c> will render a HTML page allowing the
 * user to specify seven graph properties: graph type, graph sub-type,
 * categories, series, show rounded effect, draw curved lines, and use font
 * anti-aliasing.
 */
public class TabGraphGeneralTransform extends AbstractTabTransform implements LayoutTransform {
    /**
     * Passed as the source class to every log call in this transform.
     */
    private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.TabGraphGeneralTransform";

    /**
     * <b>typesPickerName</b> specifies the picker name defined in the system picker list
     */

    public FormalParameter typesPickerName = addFormalParameter("typesPickerName", 1, "majorGraphPicker",
            "Indicates the name of the system picker (defined in the page-config)"
                    + " that contains the list graph types that shall be displayed to the user.");

    /**
     * <b>subTypesPickerName</b> specifies the picker name defined in the system picker list
     */

    public FormalParameter subTypesPickerName = addFormalParameter("subTypesPickerName", 1,
            "minorGraphPicker",
            "Indicates the name of the system picker (defined in the page-config)"
                    + " that contains the list graph sub-types that shall be displayed to the user.");

    /**
     * These constants hold the same names given to addFormalParameter for typesPickerName and
     * subTypesPickerName.
     */
    public static final String FP_TYPES_PICKER_NAME = "typesPickerName";
    public static final String FP_SUB_TYPES_PICKER_NAME = "subTypesPickerName";
    /******************************************************************************
     * Object Members
     ******************************************************************************/

    private ShortcutList _typesPicker;
    /**
     * Holds the picker found by getSubTypesPicker or set through setSubTypesPicker; it stays null
     * until one of these succeeds.
     */
    private ShortcutList _subTypesPicker;
    /**
     * Cached graph properties shared by every render method; it is null until getGraphProperties
     * succeeds, and it stays null if the lookup fails.
     */
    private WebGraphProperties _graphProperties;

    /******************************************************************************
     * Constructors
     ******************************************************************************/

    /**
     * Constructs a <c>TabGraphGeneralTransform</c> instance.
     */
    public TabGraphGeneralTransform() {
        super();

        //mark the transform parameters as "usable"
        setAnnotation(typesPickerName, FormalParameterAnnotation.USABLE);
        // Both picker-name parameters are marked USABLE here, right after the base class has been
        // built, so the page configuration can override their defaults ("majorGraphPicker" and
        // "minorGraphPicker").
        setAnnotation(subTypesPickerName, FormalParameterAnnotation.USABLE);
    }

    /******************************************************************************
     * Overridden Methods
     ******************************************************************************/

    /**
     * Renders the body of the graph design mode panel.
     */
    public void renderContentsBody(MarkupOutput out) {
        final String LN_METHOD_NAME = "renderContentsBody";

        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME, LN_METHOD_NAME, out);

        // The built-in layout below is written only when renderLayout returns false; otherwise
        // renderLayout's output is all the body gets.
        if (!renderLayout(out)) {

            renderGraphStyles(out);
            renderMaximumSettings(out);

            // One br tag instance is rendered three times as a separator, so the check boxes each
            // start on their own line. If the rounded-effect box is left out, the last br still
            // comes before the point where it would have been.
            Tag br = getTagsFactory().newTag("br");
            br.render(out);

            // The check boxes come after the two field sets in the order curved lines,
            // anti-aliasing, rounded effect; each method writes straight to out instead of
            // building a tag tree.
            renderCurvedLines(out);
            br.render(out);
            renderAntiAliasing(out);
            br.render(out);
            renderRoundedEffect(out);
        }

        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME, LN_METHOD_NAME);
    }

    /**
     * Lazily fetches the properties through TabBean, view bean, graph bean and graph object. A
     * WebBeanException or WebObjectsException is logged as a warning and null is returned, and
     * callers then fall back to their own defaults. The field is set only on success, so a failed
     * lookup is tried again on the next call.
     */
    protected WebGraphProperties getGraphProperties() {
        final String LN_METHOD_NAME = "getGraphProperties";
        if (_graphProperties == null) {
            try {
                _graphProperties = ((TabBean) _bean).getViewBean().getGraphBean().getGraphObject().getGraphProperties(true);
            } catch (WebBeanException e) {
                Log.logger.logp(Level.WARNING,
                        CLASS_NAME,
                        LN_METHOD_NAME,
                        "Cannot retrieve GraphObject from graphBean. " +
                                "Will use default values...",
                        e);
            } catch (WebObjectsException e) {
                Log.logger.logp(Level.WARNING,
                        CLASS_NAME,
                        LN_METHOD_NAME,
                        "Cannot retrieve GraphProperties from graphObject. " +
                                "Will use default values...",
                        e);
            }
        }

        return _graphProperties;
    }

    /**
     * Render the graph style settings. This function will render two drop down
     * menus: one for the major type, and one for the sub-type.
     */
    public void renderGraphStyles(MarkupOutput out) {
        final String LN_METHOD_NAME = "renderGraphStyles";

        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME, LN_METHOD_NAME, out);

        // When no graph properties are available, type 1 with sub-type 1 is shown, which resolves
        // to descriptors 338 and 358 below.
        int majorValue = 1;
        int minorValue = 1;
        String majorDescription = "";
        String minorDescription = "";

        // getGraphProperties is called several times here but does the lookup at most once after
        // it succeeds.
        if (getGraphProperties() != null) {
            majorValue = getGraphProperties().getMajorType();
            minorValue = getGraphProperties().getMinorType();

        }
        // The descriptions are worked out before any markup is built, because they are passed as
        // the visible text of each pull-down.
        majorDescription = getMajorTypeDescription(majorValue);
        minorDescription = getSubtypeDescription(majorValue, minorValue);

        // A titled field set holding a two-row table: each row has a label cell and a content cell
        // with the pull-down, and the CSS classes carry _cssPrefix so the tab's prefix applies.
        Tag fieldSetTag = getFieldSetTag(getDescriptor(3182));
        TableTag table = (TableTag) fieldSetTag.addChild("table");
        table.setCssClass(_cssPrefix + "mstrPulldownTable");

        RowTag row = table.addRow();
        CellTag cell = row.addCell();
        cell.setCssClass(_cssPrefix + "mstrPulldownLabelCell");
        Tag ul = cell.addChild("ul");
        ul.addTextChild(getDescriptor(2079));

        cell = row.addCell();

        cell.setCssClass(_cssPrefix + "mstrPulldownContentCell");
        ul = cell.addChild("ul");
        // The pull-down is written into the ul's content buffer, not straight to out, so it comes
        // out in place when the field set renders.
        renderDropdown(ul.getContent(),
                "major", String.valueOf(majorValue),
                getTypesPicker(), majorDescription);

        // The second row repeats the first for the sub-type, using the "minor" set name and the
        // sub-types picker.
        row = table.addRow();
        cell = row.addCell();
        cell.setCssClass(_cssPrefix + "mstrPulldownLabelCell");
        ul = cell.addChild("ul");
        ul.addTextChild(getDescriptor(3166));

        cell = row.addCell();
        cell.setCssClass(_cssPrefix + "mstrPulldownContentCell");
        ul = cell.addChild("ul");
        renderDropdown(ul.getContent(),
                "minor", String.valueOf(minorValue),
                getSubTypesPicker(), minorDescription);

        // The whole field set tree is written in one go only after both rows are built.
        fieldSetTag.render(out);

        if (Log.logger.isLoggable(Level.FINE)) {
            //Log the result of this method/operation.
            Log.logger.exiting(CLASS_NAME, LN_METHOD_NAME);
        }
    }

    /**
     * Render the maximum settings panel, including categories and series.
     */
    public void renderMaximumSettings(MarkupOutput out) {
        final String LN_METHOD_NAME = "renderMaximumSettings";

        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME, LN_METHOD_NAME, out);

        // _bean is cast to TabBean; getSupportedBeanType declares TabBean, which makes the cast
        // hold for beans this transform accepts.
        TabBean bean = (TabBean) _bean;
        ViewBean viewBean = bean.getViewBean();
        WebGraph webGraph = null;
        String max_Category = "";
        String max_Series = "";

        // If the graph object can't be reached, the warning is logged and both values stay empty
        // strings, so the text boxes render blank instead of the render failing.
        try {
            webGraph = viewBean.getGraphBean().getGraphObject();
            max_Category = String.valueOf(webGraph.getCategories());
            max_Series = String.valueOf(webGraph.getSeries());
        } catch (WebBeanException e) {
            Log.logger.logp(Level.WARNING,
                    CLASS_NAME,
                    LN_METHOD_NAME,
                    e.getMessage());
        }

        // A field set titled by descriptor 3295, with one table row per limit, each holding a
        // label cell and an input cell.
        Tag fieldSet = getFieldSetTag(getDescriptor(3295));
        TableTag table = (TableTag) fieldSet.addChild("table");

        RowTag row = table.addRow();
        row.addCell().addChild("ul").addTextChild(getDescriptor(2402));
        // The element id is the tab id followed by the cmdid, so tab "t1" gives "t1categories".
        // The change handler passes the tab id in single quotes to the client script, which sends
        // the edit to that tab's script object.
        renderGraphWindowSetting(row.addCell().getContent(),
                bean.getTabId() + "categories",
                getDescriptor(3631),
                "categories",
                max_Category,
                "ralrerix.bone('" + bean.getTabId() + "').updateText(this);");

        row = table.addRow();
        row.addCell().addChild("ul").addTextChild(getDescriptor(2401));
        renderGraphWindowSetting(row.addCell().getContent(),
                bean.getTabId() + "series",
                getDescriptor(3632),
                "series",
                max_Series,
                "ralrerix.bone('" + bean.getTabId() + "').updateText(this);");
        // Like renderGraphStyles, the field set is written only after both rows exist.
        fieldSet.render(out);


        if (Log.logger.isLoggable(Level.FINE)) {
            //Log the result of this method/operation.
            Log.logger.exiting(CLASS_NAME, LN_METHOD_NAME);
        }
    }

    /**
     * Writes the rounded-effect check box only when the "grid-graph-formatting" feature is
     * available; otherwise nothing at all is written, not even the label.
     */
    public void renderRoundedEffect(MarkupOutput out) {
        boolean useRoundEffect = false;
        if (getGraphProperties() != null) {
            // The value is read through GraphFormatHelper using the two numeric keys passed here.
            // The box starts unchecked when there are no graph properties.
            String roundEffect = GraphFormatHelper.getGraphProperty(getGraphProperties(), 9999, 10123);

            // Only the string "1" (case ignored) checks the box; null, "0" or any other text leave
            // it unchecked, since equalsIgnoreCase returns false for a null argument.
            useRoundEffect = "1".equalsIgnoreCase(roundEffect);
        }

        final boolean isGridGraph = isFeatureAvailable("grid-graph-formatting");
        if (isGridGraph) {
            renderCheckButtonSetting(out,
                    ((TabBean) _bean).getTabId() + "roundedEffect",
                    getDescriptor(4958),
                    "roundedEffect",
                    "",
                    useRoundEffect,
                    "ralrerix.bone('" + ((TabBean) _bean).getTabId() + "').updateCheck(this);");
        }
    }

    /**
     * Writes the curved-lines check box on every call, checked from the property read with the
     * keys passed here, and unchecked when there are no graph properties.
     */
    public void renderCurvedLines(MarkupOutput out) {
        boolean useCurvedLines = false;
        if (getGraphProperties() != null) {
            String lineStyle = GraphFormatHelper.getGraphProperty(getGraphProperties(), 9999, 804);

            // Any non-null value other than the exact string "false" counts as on, so "1", "0" or
            // "FALSE" would all check the box; only null or "false" leave it unchecked.
            if (lineStyle != null && !lineStyle.equals("false")) {
                useCurvedLines = true;
            }
        }

        renderCheckButtonSetting(out,
                ((TabBean) _bean).getTabId() + "useCurvedLines",
                getDescriptor(4714),
                "useCurvedLines",
                "",
                useCurvedLines,
                "ralrerix.bone('" + ((TabBean) _bean).getTabId() + "').updateCheck(this);");
    }

    /**
     * Writes the font anti-aliasing check box, which starts checked and is cleared only by a
     * stored value that parses to 0.
     */
    public void renderAntiAliasing(MarkupOutput out) {
        boolean useAlias = true;
        if (getGraphProperties() != null) {
            String antialiasing = GraphFormatHelper.getGraphProperty(getGraphProperties(), 9999, 881);
            // default is to use aliasing
            int intVal = 1;
            // A null or non-numeric value (for example "yes") keeps intVal at 1, because the
            // NumberFormatException is ignored, so the box stays checked.
            if (antialiasing != null) {
                try {
                    intVal = Integer.parseInt(antialiasing);
                } catch (NumberFormatException e) {
                }
            }
            // Only a parsed 0 turns the box off; values such as 2 or -1 leave it checked.
            if (intVal == 0)
                useAlias = false;
        }

        renderCheckButtonSetting(out,
                ((TabBean) _bean).getTabId() + "useFontAntiAliasing",
                getDescriptor(4873),
                "useFontAntiAliasing",
                "",
                useAlias,
                "ralrerix.bone('" + ((TabBean) _bean).getTabId() + "').updateCheck(this);");
    }


    /**
     * Render the script links in the tab.
     */
    public void renderJavascriptLinks(MarkupOutput out) {
        // The framework script links from the base class are written first, and the tab's own
        // script is added after them only when an application context is present, so a missing
        // context leaves only the framework links.
        final String LN_METHOD_NAME = "renderJavascriptLinks";
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME, LN_METHOD_NAME, out);

        // render the framework script links
        super.renderJavascriptLinks(out);

        // render the script for this tab.
        if (getAppContext() != null)
            HTMLHelper.generateDynamicScript(out, getAppContext(), "graphGeneralTab.js", "mstrGraphGeneralTabImplScript");

        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME, LN_METHOD_NAME);

    }

    /******************************************************************************
     * Overriden Methods - initialization
     ******************************************************************************/

    /**
     * Initializes the class member properties controlling the CSS classes
     * used by this tab.
     */
    public void initializeCss() {
        final String LN_METHOD_NAME = "initializeCss";
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME, LN_METHOD_NAME);

        // The base CSS setup runs first, and then the frame class is overridden with the prefixed
        // tab-section class; cssBody is cleared to null.
        super.initializeCss();

        cssFrame = _cssPrefix + "mstrTabSection";
        cssBody = null;

        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME, LN_METHOD_NAME);
    }

    /**
     * Initializes the class member properties controlling the JavaScript
     * attributes used by this tab.
     */
    public void initializeJavaScriptAttributes() {
        final String LN_METHOD_NAME = "initializeJavaScriptAttributes";
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME, LN_METHOD_NAME);

        // The base JavaScript attributes are set first and then overridden. The script class name
        // assigned here shares its prefix with the script id generated in renderJavascriptLinks.
        super.initializeJavaScriptAttributes();

        styFrame = "tabSection";
        tyFrame = null;
        scriptClassFrame = "mstrGraphGeneralTabImpl";    // Javascript class name for this tab.

        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME, LN_METHOD_NAME);
    }

    /******************************************************************************
     * Overriden Methods - property-getters
     ******************************************************************************/

    /********************************************************************/
    // See interface comments
    public Class getSupportedBeanType() {
        final String LN_METHOD_NAME = "getSupportedBeanType";
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.logp(Level.FINE, CLASS_NAME, LN_METHOD_NAME, "Property value");
        // The render methods cast _bean to the class returned here.
        return TabBean.class;
    }

    /********************************************************************/
    // See interface comments
    public String getDescription() {
        final String LN_METHOD_NAME = "getDescription";
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.logp(Level.FINE, CLASS_NAME, LN_METHOD_NAME, "Property value");
        return "This transform renders the Graph General Properties tab.";
    }

    /******************************************************************************
     * Property setter methods
     ******************************************************************************/

    /**
     * Sets the drop down menu representing the graph major type.
     *
     * @param picker A ShortCutList
     */
    public void setTypesPicker(ShortcutList picker) {
        final String LN_METHOD_NAME = "setTypesPicker";
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.logp(Level.FINE, CLASS_NAME, LN_METHOD_NAME, "Property value", picker);

        // A picker set here replaces the lazy lookup in getTypesPicker, since that lookup runs
        // only while the field is null.
        _typesPicker = picker;
    }

    /**
     * Getter to get the drop down menu representing the graph major type.
     *
     * @return A ShortCutList
     */
    public ShortcutList getTypesPicker() {
        // Looks up the picker by the current string value of typesPickerName. With no application
        // context the field stays null and the lookup is tried again on the next call, so
        // renderDropdown may get a null picker.
        if (_typesPicker == null) {
            // get the list of PicklineChoice from SystemPickerList.
            if (getAppContext() != null) {
                _typesPicker = getAppContext().getPageManager().getSystemPickerList().getPicker(getStringValue(typesPickerName));
            }

        }
        return _typesPicker;
    }

    /**
     * Sets the drop down menu representing the graph minor type.
     *
     * @param picker A ShortCutList
     */
    public void setSubTypesPicker(ShortcutList picker) {
        final String LN_METHOD_NAME = "setSubTypesPicker";
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.logp(Level.FINE, CLASS_NAME, LN_METHOD_NAME, "Property value", picker);

        // Same as setTypesPicker, but for the sub-type pull-down.
        _subTypesPicker = picker;
    }

    /**
     * Getter to get the drop down menu representing the graph minor type.
     *
     * @return A ShortCutList
     */
    public ShortcutList getSubTypesPicker() {
        // Mirrors getTypesPicker, using subTypesPickerName; a null application context leaves the
        // field null for a later retry.
        if (_subTypesPicker == null) {
            // get the list of PicklineChoice from SystemPickerList.
            if (getAppContext() != null) {
                _subTypesPicker = getAppContext().getPageManager().getSystemPickerList().getPicker(getStringValue(subTypesPickerName));
            }

        }
        return _subTypesPicker;
    }

    /*****************************************************************************
     * Object methods
     *****************************************************************************/

    /**
     * This method is used to render a check box that controls a boolean property.
     * The parameters are used to set the attributes for the check box element,
     * followed by a label for it.
     *
     * @param out        Cursor to WriteBuffer
     * @param id         Id of the check box element
     * @param label      The text of the label
     * @param cmdid      The cmdid attribute of the check box element
     * @param value      The value of the check box element
     * @param checked    If the check box is checked or not
     * @param onClickSrc The onclick event
     */
    private void renderCheckButtonSetting(MarkupOutput out,
                                          String id, String label,
                                          String cmdid, String value,
                                          boolean checked, String onClickSrc) {
        // The box is built through HTMLHelper with the component's namespace encoder; cmdid names
        // the setting for the client script, and onclick runs the given script.
        InputTag inputTag = HTMLHelper.newInputCheck(id, value, checked, newNamespaceEncoder());
        inputTag.setAttribute("cmdid", cmdid);
        inputTag.setAttribute("onclick", onClickSrc);
        inputTag.render(out);

        // The label's for attribute ties it to the box's id, and its own id adds "_label", so tab
        // "t1" gives "t1useCurvedLines" and "t1useCurvedLines_label".
        Tag labelTag = getTagsFactory().newTag("label");
        labelTag.setAttribute("for", id);
        labelTag.addTextChild(label);
        labelTag.setAttribute("id", id + "_label");
        labelTag.render(out);

    }

    /**
     * This method is used to render a numeric text box (between 1 and 999).
     *
     * @param out            Cursor to WriteBuffer
     * @param set_id         Id of the text box
     * @param set_descr      Field description used for validation
     * @param fld_id         The cmdid attribute of the text box
     * @param set            The current value
     * @param functionString Script run when the value changes
     */
    private void renderGraphWindowSetting(MarkupOutput out,
                                          String set_id, String set_descr, String fld_id,
                                          String set, String functionString) {
        final String LN_METHOD_NAME = "renderGraphWindowSetting";

        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME,
                    LN_METHOD_NAME,
                    new Object[]{out,
                            set_id,
                            set_descr,
                            fld_id,
                            set,
                            functionString});

        // The text box is built by HTMLHelper from the id, the current value and the "3" and ""
        // arguments, with the component's namespace encoder.
        InputTag inputTag = HTMLHelper.newInputText(set_id, set, "3", "", newNamespaceEncoder());

        inputTag.setAttribute("cmdid", fld_id);
        // DTY, FLD, MIN and MAX are carried as plain attributes: FLD holds the field description
        // and MIN/MAX mark the accepted range 1 to 999 for the client side; nothing on the server
        // checks the value.
        inputTag.setAttribute("DTY", "1");
        inputTag.setAttribute("FLD", set_descr);
        inputTag.setAttribute("MIN", "1");
        inputTag.setAttribute("MAX", "999");
        // The same script is attached to onchange, and also to onkeyup when the "IE" feature is
        // not available, so it can also run as keys are released.
        inputTag.setAttribute("onchange", functionString);

        // onkeyup is only attached outside IE
        if (!isFeatureAvailable("IE"))
            inputTag.setAttribute("onkeyup", functionString);

        inputTag.render(out);

        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME, LN_METHOD_NAME);
    }

    /**
     * Maps a major graph type, which the cases take as a single power of two from 1 to 262144 (19
     * cases), to descriptor 338 plus the bit position: 64 is 2^6 and gives 344. Any other value,
     * including 0 or a mix of bits such as 3, returns an empty string.
     */
    private String getMajorTypeDescription(int properValue) {
        final String LN_METHOD_NAME = "getMajorTypeDescription";
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME,
                    LN_METHOD_NAME,
                    new Object[]{String.valueOf(properValue)});

        String majorDescription = "";
        switch (properValue) {
            case 1:
                majorDescription = getDescriptor(338);
                break;
            case 2:
                majorDescription = getDescriptor(339);
                break;
            case 4:
                majorDescription = getDescriptor(340);
                break;
            case 8:
                majorDescription = getDescriptor(341);
                break;
            case 16:
                majorDescription = getDescriptor(342);
                break;
            case 32:
                majorDescription = getDescriptor(343);
                break;
            case 64:
                majorDescription = getDescriptor(344);
                break;
            case 128:
                majorDescription = getDescriptor(345);
                break;
            case 256:
                majorDescription = getDescriptor(346);
                break;
            case 512:
                majorDescription = getDescriptor(347);
                break;
            case 1024:
                majorDescription = getDescriptor(348);
                break;
            case 2048:
                majorDescription = getDescriptor(349);
                break;
            case 4096:
                majorDescription = getDescriptor(350);
                break;
            case 8192:
                majorDescription = getDescriptor(351);
                break;
            case 16384:
                majorDescription = getDescriptor(352);
                break;
            case 32768:
                majorDescription = getDescriptor(353);
                break;
            case 65536:
                majorDescription = getDescriptor(354);
                break;
            case 131072:
                majorDescription = getDescriptor(355);
                break;
            case 262144:
                majorDescription = getDescriptor(356);
                break;
        }

        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME, LN_METHOD_NAME, majorDescription);

        return majorDescription;
    }

    /**
     * Works on the sub-type first and then on the major type, using the values shown in the cases.
     * For example, sub-type 1 with type 4 gives descriptor 3305, and sub-type 2 with type 4 gives
     * 359. Pairs without a case, such as sub-type 8 with type 256 or any sub-type 128, leave the
     * result as an empty string.
     */
    private String getSubtypeDescription(int majorProperValue, int minorProperValue) {
        final String LN_METHOD_NAME = "getSubtypeDescription";
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME, LN_METHOD_NAME, new Object[]{String.valueOf(majorProperValue), String.valueOf(minorProperValue)});

        String minorDesc = "";
        // Sub-type 1 has an entry for each of the 19 major types; the higher sub-types cover fewer
        // types each, down to sub-type 64, which covers only types 1 to 32.
        switch (minorProperValue) {
            case 1:
                switch (majorProperValue) {
                    case 1:
                    case 2:
                    case 16:
                    case 32:
                        minorDesc = getDescriptor(358);
                        break;

                    case 4:
                    case 8:
                        minorDesc = getDescriptor(3305);
                        break;

                    case 64:
                        minorDesc = getDescriptor(344);
                        break;

                    case 128:
                        minorDesc = getDescriptor(407);
                        break;

                    case 256:
                        minorDesc = getDescriptor(379);
                        break;

                    case 512:
                        minorDesc = getDescriptor(382);
                        break;

                    case 1024:
                        minorDesc = getDescriptor(348);
                        break;

                    case 2048:
                        minorDesc = getDescriptor(408);
                        break;

                    case 4096:
                        minorDesc = getDescriptor(392);
                        break;

                    case 8192:
                        minorDesc = getDescriptor(394);
                        break;

                    case 16384:
                        minorDesc = getDescriptor(398);
                        break;

                    case 32768:
                    case 65536:
                        minorDesc = getDescriptor(400);
                        break;

                    case 131072:
                        minorDesc = getDescriptor(355);
                        break;

                    case 262144:
                        minorDesc = getDescriptor(405);
                        break;
                }
                break;

            case 2:
                switch (majorProperValue) {
                    case 1:
                    case 2:
                    case 4:
                    case 8:
                    case 16:
                    case 32:
                        minorDesc = getDescriptor(359);
                        break;

                    case 64:
                        minorDesc = getDescriptor(368);
                        break;

                    case 128:
                        minorDesc = getDescriptor(375);
                        break;

                    case 256:
                        minorDesc = getDescriptor(380);
                        break;

                    case 512:
                        minorDesc = getDescriptor(3849);
                        break;

                    case 1024:
                        minorDesc = getDescriptor(386);
                        break;

                    case 2048:
                        minorDesc = getDescriptor(387);
                        break;

                    case 4096:
                        minorDesc = getDescriptor(393);
                        break;

                    case 8192:
                        minorDesc = getDescriptor(395);
                        break;

                    case 16384:
                        minorDesc = getDescriptor(399);
                        break;

                    case 32768:
                    case 65536:
                        minorDesc = getDescriptor(401);
                        break;

                    case 131072:
                        minorDesc = getDescriptor(403);
                        break;

                    case 262144:
                        minorDesc = getDescriptor(406);
                        break;

                }
                break;

            case 4:
                switch (majorProperValue) {
                    case 1:
                    case 2:
                    case 16:
                    case 32:
                        minorDesc = getDescriptor(360);
                        break;

                    case 4:
                    case 8:
                        minorDesc = getDescriptor(3307);
                        break;

                    case 64:
                        minorDesc = getDescriptor(369);
                        break;

                    case 128:
                        minorDesc = getDescriptor(376);
                        break;

                    case 256:
                        minorDesc = getDescriptor(381);
                        break;

                    case 512:
                        minorDesc = getDescriptor(384);
                        break;

                    case 2048:
                        minorDesc = getDescriptor(388);
                        break;

                    case 8192:
                        minorDesc = getDescriptor(396);
                        break;

                    case 32768:
                    case 65536:
                        minorDesc = getDescriptor(402);
                        break;

                    case 131072:
                        minorDesc = getDescriptor(404);
                        break;

                }

                break;

            case 8:
                switch (majorProperValue) {
                    case 1:
                    case 2:
                    case 4:
                    case 8:
                    case 16:
                    case 32:
                        minorDesc = getDescriptor(361);
                        break;

                    case 64:
                        minorDesc = getDescriptor(370);
                        break;

                    case 128:
                        minorDesc = getDescriptor(377);
                        break;

                    case 512:
                        minorDesc = getDescriptor(3850);
                        break;

                    case 2048:
                        minorDesc = getDescriptor(389);
                        break;

                    case 8192:
                        minorDesc = getDescriptor(397);
                        break;
                }
                break;

            case 16:
                switch (majorProperValue) {
                    case 1:
                    case 2:
                    case 16:
                    case 32:
                        minorDesc = getDescriptor(362);
                        break;

                    case 4:
                    case 8:
                        minorDesc = getDescriptor(3306);
                        break;

                    case 64:
                        minorDesc = getDescriptor(371);
                        break;

                    case 512:
                        minorDesc = getDescriptor(3851);
                        break;

                    case 2048:
                        minorDesc = getDescriptor(390);
                        break;

                }
                break;

            case 32:
                switch (majorProperValue) {
                    case 1:
                    case 2:
                    case 4:
                    case 8:
                    case 16:
                    case 32:
                        minorDesc = getDescriptor(363);
                        break;

                    case 64:
                        minorDesc = getDescriptor(372);
                        break;

                    case 2048:
                        minorDesc = getDescriptor(391);
                        break;

                }

                break;

            case 64:
                switch (majorProperValue) {
                    case 1:
                    case 2:
                    case 4:
                    case 8:
                    case 16:
                    case 32:
                        minorDesc = getDescriptor(364);
                        break;

                }
                break;

            // Sub-type 512 ignores the major type entirely, so it returns descriptor 383 for any
            // type, including ones getMajorTypeDescription doesn't know.
            case 512:
                minorDesc = getDescriptor(383);
                break;

        }

        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME, LN_METHOD_NAME, minorDesc);

        // Returns an empty string for any pair with no case, which renderDropdown then shows as a
        // blank selection.
        return minorDesc;
    }

    /**
     * Render a drop down for a label and read only text-box for the selection.
     */
    public void renderDropdown(MarkupOutput out, String set, String set_id, ShortcutList picker, String sel_descr) {
        // get the control ID and options items
        Tag sel_tag = getDropDownTag(set, set_id, picker, "");
        // create a div surrounding the drop down
        Tag divTag = getTagsFactory().newDivTag();
        //move all the attributes of the select tag onto the div tag
        ArrayList attributeNames = Collections.list(sel_tag.getAttributeNames());
        // The names are first copied into an ArrayList by Collections.list, so setting attributes
        // on sel_tag inside the loop can't disturb the enumeration being read.
        for (int iAttr = 0; iAttr < attributeNames.size(); iAttr++) {
            String attributeName = (String) attributeNames.get(iAttr);
            divTag.setAttribute(attributeName, sel_tag.getAttribute(attributeName));
            // Each attribute is copied to the div and then set to null on the select tag, so the
            // id and other attributes from getDropDownTag end up on the wrapping div.
            sel_tag.setAttribute(attributeName, null);
        }

        //place the description of the selection inside the drop down
        sel_tag.getContent().append(sel_descr);

        // add the select tag into the div tag
        divTag.addChild(sel_tag);
        // Only the div is rendered; the select tag, holding the selection description appended
        // after whatever getDropDownTag put in it, comes out as its child.
        divTag.render(out);
    }


}
