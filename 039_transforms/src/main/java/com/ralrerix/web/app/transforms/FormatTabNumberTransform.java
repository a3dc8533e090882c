/*
 * Renders the number-formatting tab of a format editor as HTML: a column of category radio buttons
 * beside a set of per-category setting panels. Each panel is a div whose id joins "div", the tab
 * id, "Category" and the category number. initializeTransform must run before any rendering. It
 * first works out from the bean's target whether the tab is in cross-tab mode, user-metric mode or
 * neither. It then calls initializeSettings, which fills the shared n*Value fields from grid
 * formats, from the user metric's format or from defaults. The render methods only read those
 * fields. Every control carries a cmdid attribute and a handler that calls the client-side object
 * for the tab id, whose script renderJavascriptLinks adds.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.ShortcutList;
import com.ralrerix.web.app.beans.AppContext;
import com.ralrerix.web.app.beans.FormatNumberTabBean;
import com.ralrerix.web.app.beans.GridFormatHelper;
import com.ralrerix.web.app.beans.TabBean;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.app.utils.HTTPHelper;
import com.ralrerix.web.app.utils.JsonGenerator;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.ReportBean;
import com.ralrerix.web.beans.Transformable;
import com.ralrerix.web.objects.WebFormat;
import com.ralrerix.web.tags.CellTag;
import com.ralrerix.web.tags.InputTag;
import com.ralrerix.web.tags.RowTag;
import com.ralrerix.web.tags.TableTag;
import com.ralrerix.web.tags.Tag;
import com.ralrerix.web.transform.FormalParameter;
import com.ralrerix.web.transform.FormalParameterAnnotation;
import com.ralrerix.web.transform.LayoutTransform;

import java.util.ArrayList;

/**
 * This transform renders the content of the FormatNumberTab bean, as a series of properties the
 * user can update for a given target.
 */
public class FormatTabNumberTransform extends AbstractFormatTabTransform implements LayoutTransform {
    /**
     * Passed as the source class to every entering, exiting and logp call in this class.
     */
    private static final String CLASS_NAME = FormatTabNumberTransform.class.getName();
    /**
     * Property group name passed with every property lookup in initializeSettings, so all values
     * are read from this one group of a format.
     */
    private static final String PROP_GROUP = "FormattingNumber";

    /**
     * These names do two jobs: they are suffixes of element ids placed after "Category" plus a
     * number, and they are cmdid values naming the property a control edits. For example, the
     * decimal places input of the fixed panel gets the id tabId + "Category0DecimalPlaces" and the
     * cmdid "DecimalPlaces".
     */
    protected static final String PROPERTY_NAME_DECIMAL_PLACES = "DecimalPlaces";
    protected static final String PROPERTY_NAME_NEGATIVE_NUMBERS = "NegativeNumbers";
    protected static final String PROPERTY_NAME_CATEGORY = "Category";
    protected static final String PROPERTY_NAME_CURRENCY_SYMBOL = "CurrencySymbol";
    protected static final String PROPERTY_NAME_CURRENCY_POSITION = "CurrencyPosition";
    protected static final String PROPERTY_NAME_FORMAT = "Format";
    protected static final String PROPERTY_NAME_THOUSAND_SEPARATOR = "ThousandSeparator";

    /**
     * Set only in initializeTransform, and read by initializeSettings to choose the grid-format
     * branch, which takes priority over the user-metric branch.
     */
    protected boolean _isCrossTab = false;
    /**
     * When true, renderContentsBody writes three hidden inputs, and initializeSettings reads
     * values from the bean's user metric format, but only if _isCrossTab is false.
     */
    protected boolean _isUserMetric = false;

    // global values
    protected String nDecPlValue;
    /**
     * Stored as text. renderNegativeNumbersSetting parses it with fallback 0, which matches none
     * of the option values 1 to 5, so then no option is preselected.
     */
    protected String nNegNumValue;
    /**
     * Shown in the currency symbol input, and also spliced into the sample labels of the currency
     * negative-number list.
     */
    protected String nCurrSymValue;
    /**
     * Compared as a string with the option values "0" to "3" of the currency position list, and
     * with "1", "2" and "3" when building the negative-number samples. The default "-2" matches
     * none of these.
     */
    protected String nCurrSymPosValue;
    /**
     * One value serves two purposes: it is the text of the custom format input, and it is the
     * preselected value handed to the date, time and fraction option lists.
     */
    protected String nCustomValue;
    /**
     * The thousand separator checkbox is checked only when this is exactly "1".
     */
    protected String nThSepValue;
    /**
     * Locale code obtained from GridFormatHelper; it chooses the default currency and is passed
     * back when looking up the default descriptors.
     */
    protected String numberDateLocale;
    protected String defaultCurrency;
    /**
     * Descriptor text used as the decimal places value whenever no format supplies one.
     */
    protected String defaultDecimalPlaces;
    /**
     * Selected category. The radio button whose value equals it is checked. -2 is the default, and
     * 8 is folded to 7 because no radio exists for 8.
     */
    protected int nCatValue;

    /**
     * Cached picker lists, filled lazily by the getters below or directly by the setters.
     */
    private ShortcutList _datePicker;
    private ShortcutList _timePicker;
    private ShortcutList _fractionPicker;

    /**
     * Created in the constructor; their configured values are read back through getStringValue.
     */
    public FormalParameter datePickerName;
    public FormalParameter timePickerName;
    public FormalParameter fractionPickerName;
    public FormalParameter filteredCategories;

    /**
     * These equal the names the constructor registers with addFormalParameter.
     */
    public static final String FP_DATE_PICKER_NAME = "datePickerName";
    public static final String FP_TIME_PICKER_NAME = "timePickerName";
    public static final String FP_FRACTION_PICKER_NAME = "fractionPickerName";
    public static final String FP_FILTERED_CATEGORIES = "filteredCategories";

    /**
     * Registers four formal parameters. The first three default to the picker names "datePicker",
     * "timePicker" and "fractionPicker". filteredCategories defaults to the empty string, which
     * isCategoryAvailable treats as no filter, so every category is offered.
     */
    public FormatTabNumberTransform()
    {
        // Formal Parameter : name of the picker for Number Date
        datePickerName = addFormalParameter("datePickerName", 1, "datePicker",
                "Indicates the name of the picker that contains the date format options that shall be displayed to the user for number formatting.");
        setAnnotation(datePickerName, FormalParameterAnnotation.USABLE);

        // Formal Parameter : name of the picker for Number Time
        timePickerName = addFormalParameter("timePickerName", 1, "timePicker",
                "Indicates the name of the picker that contains the date format options that shall be displayed to the user for number formatting.");
        setAnnotation(timePickerName, FormalParameterAnnotation.USABLE);

        // Formal Parameter : name of the picker for Number Fraction
        fractionPickerName = addFormalParameter("fractionPickerName", 1,
                "fractionPicker",
                "Indicates the name of the picker that contains the date format options that shall be displayed to the user for number formatting.");
        setAnnotation(fractionPickerName, FormalParameterAnnotation.USABLE);

        // Formal Parameter : list of categories to display
        filteredCategories = addFormalParameter("filteredCategories", 1, "",
                "Indicates the list of categories to include as options in the editor.");
        // The value is a comma-separated list of category numbers matched against the radio
        // values, for example "0,1,9".
        setAnnotation(filteredCategories, FormalParameterAnnotation.USABLE);
    }

    /**
     * Renders the body of the tab: the categories and the settings of each category.
     * 
     * @param output
     */
    public void renderContentsBody(MarkupOutput output) {
        // Each log call is guarded by isLoggable, so the entering arguments are only built when
        // FINE logging is enabled.
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "renderContentsBody", output);
        }
        // The cast relies on the bean being the type getSupportedBeanType reports; any other bean
        // type throws ClassCastException here.
        FormatNumberTabBean tabBean = (FormatNumberTabBean) _bean;

        // add the user metric values as hidden inputs
        if (_isUserMetric) {
            // A single hidden input tag is rendered three times, with its id and value replaced
            // before each render. This writes three hidden elements whose ids end in
            // _isUserMetric, _userMetricId and _dataSetId.
            InputTag input = this.getTagsFactory().newInputHiddenTag();
            input.setAttribute("id", tabBean.getTabId() + "_isUserMetric");
            input.setAttribute("value", "true");
            input.render(output);
            input.setAttribute("id", tabBean.getTabId() + "_userMetricId");
            input.setAttribute("value", tabBean.getUserMetricID());
            input.render(output);
            input.setAttribute("id", tabBean.getTabId() + "_dataSetId");
            input.setAttribute("value", tabBean.getDataSetId());
            input.render(output);
        }

        // default markup when no layout was rendered
        if (!renderLayout(output)) {
            // the details
            Tag mainFieldSet = this.getTagsFactory().newDivTag();
            // The default markup is written only when renderLayout reports that it rendered
            // nothing; otherwise the layout replaces this whole block.
            mainFieldSet.setCssClass(_cssPrefix + "comboSection");
            // The hook writes into the div's content before the table is added as a child, so
            // anything it produces precedes the table.
            renderComboBoxes(mainFieldSet.getContent());
            TableTag mainTable = this.getTagsFactory().newTableTag();
            mainTable.setCssClass(_cssPrefix + "mstrFormatGraphTabNumTable");
            // Border, cell padding and cell spacing are set to null here and on every settings
            // table below.
            mainTable.setBorder(null);
            mainTable.setCellPadding(null);
            mainTable.setCellSpacing(null);
            mainTable.addChild("col").setCssClass(_cssPrefix + "firstCol"); // required for
            // appropriate
            // spacing
            mainTable.addChild("col");

            // A single row holds the categories column in its first cell and the settings panels
            // in its second. All eight panels are written on every render, whatever nCatValue
            // holds.
            RowTag mainRow = mainTable.addRow();
            renderCategoriesSection(mainRow.addCell().getContent());
            renderNumberSettingsSection(mainRow.addCell().getContent());

            // The table is attached to the div only after both cells are filled, and the div is
            // rendered last.
            mainFieldSet.addChild(mainTable);
            mainFieldSet.render(output);
        }
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "renderContentsBody");
        }
    }

    /**
     * Hook for rendering combo boxes above the settings; renders nothing by default.
     * 
     * @param output
     */
    protected void renderComboBoxes(MarkupOutput output) 
    {
    }

    /**
     * @param categoryId
     * @return descriptor.
     */
    protected String getCategoryDescriptor(int categoryId) {
        // Maps a category number to its localized label through getDescriptor. Both -2 and any
        // number not listed, such as 8, use the same descriptor, so every int produces a label.
        // Numbers 0 to 7 and 9 each have their own descriptor.
        switch (categoryId) {
        case -2:
            return getDescriptor(2171);
        case 0:
            return getDescriptor(2050);
        case 1:
            return getDescriptor(2051);
        case 2:
            return getDescriptor(2052);
        case 3:
            return getDescriptor(2170);
        case 4:
            return getDescriptor(2053);
        case 5:
            return getDescriptor(2054);
        case 6:
            return getDescriptor(2055);
        case 7:
            return getDescriptor(2056);
        case 9:
            return getDescriptor(2378);
        default:
            return getDescriptor(2171);
        }
    }

    /**
     * Renders the categories section of the tab.
     * 
     * @param output
     */
    public void renderCategoriesSection(MarkupOutput output) {
        // Writes a heading, a line break, then one radio button per category in the order -2, 9,
        // 0, 1, 2, 3, 4, 5, 6, 7. A radio is checked only when nCatValue equals its value. If
        // nCatValue matches none of these values, no radio starts checked.
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "renderCategoriesSection", output);
        }

        // Despite its name, this tag is only the line break that separates the heading from the
        // first radio.
        Tag categoriesSectionBody = this.getTagsFactory().newTag("br");
        output.append(getDescriptor(2045));
        categoriesSectionBody.render(output);

        // Each of these calls writes nothing when filteredCategories excludes that category's
        // value.
        renderSingleNumberCategory(output, PROPERTY_NAME_CATEGORY, getCategoryDescriptor(-2), String.valueOf(-2), nCatValue == -2);
        renderSingleNumberCategory(output, PROPERTY_NAME_CATEGORY, getCategoryDescriptor(9), String.valueOf(9), nCatValue == 9);
        renderSingleNumberCategory(output, PROPERTY_NAME_CATEGORY, getCategoryDescriptor(0), String.valueOf(0), nCatValue == 0);
        renderSingleNumberCategory(output, PROPERTY_NAME_CATEGORY, getCategoryDescriptor(1), String.valueOf(1), nCatValue == 1);
        renderSingleNumberCategory(output, PROPERTY_NAME_CATEGORY, getCategoryDescriptor(2), String.valueOf(2), nCatValue == 2);
        renderSingleNumberCategory(output, PROPERTY_NAME_CATEGORY, getCategoryDescriptor(3), String.valueOf(3), nCatValue == 3);
        renderSingleNumberCategory(output, PROPERTY_NAME_CATEGORY, getCategoryDescriptor(4), String.valueOf(4), nCatValue == 4);
        renderSingleNumberCategory(output, PROPERTY_NAME_CATEGORY, getCategoryDescriptor(5), String.valueOf(5), nCatValue == 5);
        renderSingleNumberCategory(output, PROPERTY_NAME_CATEGORY, getCategoryDescriptor(6), String.valueOf(6), nCatValue == 6);
        renderSingleNumberCategory(output, PROPERTY_NAME_CATEGORY, getCategoryDescriptor(7), String.valueOf(7), nCatValue == 7);

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "renderCategoriesSection");
        }
    }

    /**
     * Writes the eight panels in category order, from 0 to 7. Categories -2 and 9 have no panel of
     * their own.
     */
    public void renderNumberSettingsSection(MarkupOutput output) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "renderNumberSettingsSection", output);
        }
        renderFixedSettingsSection(output);
        renderCurrencySettingsSection(output);
        renderDateSettingsSection(output);
        renderTimeSettingsSection(output);
        renderPercentageSettingsSection(output);
        renderFractionSettingsSection(output);
        renderScientificSettingsSection(output);
        renderCustomSettingsSection(output);

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "renderNumberSettingsSection");
        }
    }

    /**
     * The fixed category panel contains three rows: decimal places, negative-number style using
     * the category 0 samples, and the thousand separator checkbox.
     */
    public void renderFixedSettingsSection(MarkupOutput output) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "renderFixedSettingsSection", output);
        }
        // "Category0" prefixes the ids of the panel and of every control inside it, which keeps
        // the fixed panel's ids distinct from the currency panel's ids.
        String categoryId = PROPERTY_NAME_CATEGORY + "0";
        Tag fixedSettingsSection = this.getTagsFactory().newDivTag();
        // <div> to hold the group radio button.
        fixedSettingsSection.setAttribute("id", "div" + ((TabBean) _bean).getTabId() + categoryId);
        fixedSettingsSection.setCssClass(_cssPrefix + "radio");

        TableTag fixedSettingsSectionTable = this.getTagsFactory().newTableTag();
        fixedSettingsSectionTable.setBorder(null);
        fixedSettingsSectionTable.setCellPadding(null);
        fixedSettingsSectionTable.setCellSpacing(null);
        // Each helper writes its row straight into the table's content, so the rows appear in call
        // order.
        renderDecimalPlacesSetting(fixedSettingsSectionTable.getContent(), categoryId + PROPERTY_NAME_DECIMAL_PLACES);
        renderNegativeNumbersSetting(fixedSettingsSectionTable.getContent(), categoryId + PROPERTY_NAME_NEGATIVE_NUMBERS, 0);
        renderThousandSeparatorSetting(fixedSettingsSectionTable.getContent(), categoryId + PROPERTY_NAME_THOUSAND_SEPARATOR);
        fixedSettingsSection.addChild(fixedSettingsSectionTable);
        fixedSettingsSection.render(output);
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "renderFixedSettingsSection");
        }
    }

    /**
     * The currency panel contains decimal places, currency symbol, symbol position, and
     * negative-number samples built with the symbol and its position.
     */
    public void renderCurrencySettingsSection(MarkupOutput output) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "renderCurrencySettingsSection", output);
        }
        String categoryId = PROPERTY_NAME_CATEGORY + "1";
        Tag currencySettingsSection = this.getTagsFactory().newDivTag();
        // <div> to hold the group radio button.

        currencySettingsSection.setAttribute("id", "div" + ((TabBean) _bean).getTabId() + categoryId);
        currencySettingsSection.setCssClass(_cssPrefix + "radio");

        TableTag currencySettingsSectionTable = this.getTagsFactory().newTableTag();
        currencySettingsSectionTable.setBorder(null);
        currencySettingsSectionTable.setCellPadding(null);
        currencySettingsSectionTable.setCellSpacing(null);
        // Decimal places and negative numbers also appear in other panels; the "Category1" prefix
        // keeps these element ids unique.
        renderDecimalPlacesSetting(currencySettingsSectionTable.getContent(), categoryId + PROPERTY_NAME_DECIMAL_PLACES);
        renderCurrencySymbolSetting(currencySettingsSectionTable.getContent(), categoryId + PROPERTY_NAME_CURRENCY_SYMBOL);
        renderCurrencyPositionSetting(currencySettingsSectionTable.getContent(), categoryId + PROPERTY_NAME_CURRENCY_POSITION);
        renderNegativeNumbersSetting(currencySettingsSectionTable.getContent(), categoryId + PROPERTY_NAME_NEGATIVE_NUMBERS, 1);
        currencySettingsSection.addChild(currencySettingsSectionTable);
        currencySettingsSection.render(output);
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "renderCurrencySettingsSection");
        }
    }

    /**
     * The date panel holds only a labelled list filled from the date picker, written directly into
     * the div with no table.
     */
    public void renderDateSettingsSection(MarkupOutput output) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "renderDateSettingsSection", output);
        }
        String categoryId = PROPERTY_NAME_CATEGORY + "2";
        Tag dateSettingsSection = this.getTagsFactory().newDivTag();
        // <div> to hold the group radio button.

        dateSettingsSection.setAttribute("id", "div" + ((TabBean) _bean).getTabId() + categoryId);
        dateSettingsSection.setCssClass(_cssPrefix + "radio");
        renderTypeSetting(dateSettingsSection.getContent(), categoryId + PROPERTY_NAME_FORMAT, 2);
        dateSettingsSection.render(output);
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "renderDateSettingsSection");
        }
    }

    /**
     * The time panel has the same shape as the date panel, but its list comes from the time
     * picker.
     */
    public void renderTimeSettingsSection(MarkupOutput output) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "renderTimeSettingsSection", output);
        }
        String categoryId = PROPERTY_NAME_CATEGORY + "3";
        Tag timeSettingsSection = this.getTagsFactory().newDivTag();
        // <div> to hold the group radio button.

        timeSettingsSection.setAttribute("id", "div" + ((TabBean) _bean).getTabId() + categoryId);
        timeSettingsSection.setCssClass(_cssPrefix + "radio");
        renderTypeSetting(timeSettingsSection.getContent(), categoryId + PROPERTY_NAME_FORMAT, 3);
        timeSettingsSection.render(output);
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "renderTimeSettingsSection");
        }
    }

    /**
     * The percentage panel contains decimal places and negative-number style using the percent
     * samples.
     */
    public void renderPercentageSettingsSection(MarkupOutput output) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "renderPercentageSettingsSection", output);
        }
        String categoryId = PROPERTY_NAME_CATEGORY + "4";
        Tag percentageSettingsSection = this.getTagsFactory().newDivTag();
        // <div> to hold the group radio button.

        percentageSettingsSection.setAttribute("id", "div" + ((TabBean) _bean).getTabId() + categoryId);
        percentageSettingsSection.setCssClass(_cssPrefix + "radio");

        TableTag percentageSettingsSectionTable = this.getTagsFactory().newTableTag();
        percentageSettingsSectionTable.setBorder(null);
        percentageSettingsSectionTable.setCellPadding(null);
        percentageSettingsSectionTable.setCellSpacing(null);
        renderDecimalPlacesSetting(percentageSettingsSectionTable.getContent(), categoryId + PROPERTY_NAME_DECIMAL_PLACES);
        renderNegativeNumbersSetting(percentageSettingsSectionTable.getContent(), categoryId + PROPERTY_NAME_NEGATIVE_NUMBERS, 4);
        percentageSettingsSection.addChild(percentageSettingsSectionTable);
        percentageSettingsSection.render(output);
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "renderPercentageSettingsSection");
        }
    }

    /**
     * The fraction panel holds a labelled list filled from the fraction picker.
     */
    public void renderFractionSettingsSection(MarkupOutput output) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "renderFractionSettingsSection", output);
        }
        String categoryId = PROPERTY_NAME_CATEGORY + "5";
        Tag fractionSettingsSection = this.getTagsFactory().newDivTag();
        // <div> to hold the group radio button.

        fractionSettingsSection.setAttribute("id", "div" + ((TabBean) _bean).getTabId() + categoryId);
        fractionSettingsSection.setCssClass(_cssPrefix + "radio");
        renderTypeSetting(fractionSettingsSection.getContent(), categoryId + PROPERTY_NAME_FORMAT, 5);
        fractionSettingsSection.render(output);
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "renderFractionSettingsSection");
        }
    }

    /**
     * The scientific panel contains only the decimal places row.
     */
    public void renderScientificSettingsSection(MarkupOutput output) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "renderScientificSettingsSection", output);
        }
        String categoryId = PROPERTY_NAME_CATEGORY + "6";
        Tag scientificSettingsSection = this.getTagsFactory().newDivTag();
        // <div> to hold the group radio button.

        scientificSettingsSection.setAttribute("id", "div" + ((TabBean) _bean).getTabId() + categoryId);
        scientificSettingsSection.setCssClass(_cssPrefix + "radio");

        TableTag scientificSettingsSectionTable = this.getTagsFactory().newTableTag();
        scientificSettingsSectionTable.setBorder(null);
        scientificSettingsSectionTable.setCellPadding(null);
        scientificSettingsSectionTable.setCellSpacing(null);
        renderDecimalPlacesSetting(scientificSettingsSectionTable.getContent(), categoryId + PROPERTY_NAME_DECIMAL_PLACES);
        scientificSettingsSection.addChild(scientificSettingsSectionTable);
        scientificSettingsSection.render(output);
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "renderScientificSettingsSection");
        }
    }

    /**
     * The custom panel holds a single labelled text input that shows nCustomValue. Its cmdid
     * "Format" matches PROPERTY_NAME_FORMAT.
     */
    public void renderCustomSettingsSection(MarkupOutput output) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "renderCustomSettingsSection", output);
        }
        String categoryId = PROPERTY_NAME_CATEGORY + "7";
        Tag customSettingsSection = this.getTagsFactory().newDivTag();
        // <div> to hold the group radio button.

        customSettingsSection.setAttribute("id", "div" + ((TabBean) _bean).getTabId() + categoryId);
        customSettingsSection.setCssClass(_cssPrefix + "radio");

        TableTag customSettingsSectionTable = this.getTagsFactory().newTableTag();
        customSettingsSectionTable.setBorder(null);
        customSettingsSectionTable.setCellPadding(null);
        customSettingsSectionTable.setCellSpacing(null);

        RowTag mainRow = customSettingsSectionTable.addRow();
        CellTag cell = mainRow.addCell();
        // This label uses the same descriptor as the lists in the date, time and fraction panels.
        String labelContent = getDescriptor(2043);
        cell.addTextChild(labelContent);
        cell.addTextChild(":");
        cell = mainRow.addCell();

        // The input id is tabId + "Category7Format". Its value comes from nCustomValue, which
        // initializeSettings always sets, to "" when there is no format.
        Tag customSettingInput = HTMLHelper.newInputText(((TabBean) _bean).getTabId() + categoryId + PROPERTY_NAME_FORMAT,
                nCustomValue, "20", "255", newNamespaceEncoder());
        cell.addChild(customSettingInput);
        customSettingInput.setAttribute("cmdid", "Format");
        customSettingInput.setAttribute("onchange", "ralrerix.bone('" + ((TabBean) _bean).getTabId()
                + "').updateValue(this);");
        customSettingsSection.addChild(customSettingsSectionTable);
        customSettingsSection.render(output);
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "renderCustomSettingsSection");
        }
    }

    /**
     * Add JavaScript
     * 
     * @param output The markup output.
     */
    public void renderJavascriptLinks(MarkupOutput output) {
        // Adds the parent's script links first, then the number tab script. That script is only
        // added when an application context exists, because generateDynamicScript needs one.
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "renderJavascriptLinks", output);
        }
        super.renderJavascriptLinks(output);

        // number formatting scripts
        if (getAppContext() != null)
            HTMLHelper.generateDynamicScript(output, getAppContext(), "numberTab.js", "mstrNumberTabImplScript");

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "renderJavascriptLinks");
        }
    }

    /**
     * Returns the client-side bone properties generator with numberTabForGrid set to true. When
     * the helper supplies no generator, null is returned unchanged and passed on to
     * setTabProperties.
     */
    protected JsonGenerator getTabJSONProperties() {
        // add an indication that this is for a grid
        JsonGenerator cspg = getClientSideHelper().getBonePropertiesGenerator();
        if (cspg != null)
            cspg.setProperty("numberTabForGrid", true);
        return cspg;
    }

    /**
     * Get the bean class supported by this transform.
     * 
     * @return The bean class supported by the transform.
     */
    public Class getSupportedBeanType() 
    {
        // Reports FormatNumberTabBean, the type that every cast of _bean in this class expects.
        if(Log.logger.isLoggable(Level.FINE))
            Log.logger.logp(Level.FINE,CLASS_NAME,"getSupportedBeanType","Property value");
        return FormatNumberTabBean.class;
    }

    /**
     * Return a description of this transform.
     * 
     * @return short description of this transform
     */
    public String getDescription() 
    {

        // Returns a fixed English description and logs it at FINE level.
        String ret =
                "This transform renders the content of the FormatNumberTab bean, as a series of properties the user can update for a given target.";
        if(Log.logger.isLoggable(Level.FINE))
            Log.logger.logp(Level.FINE,CLASS_NAME,"getDescription","Property value",ret);
        return ret;
    }

    /**
     * Initializes the transform and its settings for the given bean.
     */
    public void initializeTransform(Transformable bean) {
        // Order matters here. The parent initialization runs first, and _bean is read only after
        // it. Next the mode flags are set. Then initializeSettings runs, because it branches on
        // those flags. Finally the tab properties are registered.
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "initializeTransform", bean);
        }
        super.initializeTransform(bean);
        // in the case that this format tab is displayed... not for threshold
        FormatNumberTabBean fnBean = (FormatNumberTabBean) _bean;
        // When the format target is "thresholds", mode detection is skipped. Both flags keep their
        // values, which are false on a new instance, so the default-values branch is used.
        if(!getStringValue(formatTarget).equals("thresholds")){
        // if this is a cross tab, then cell format and we show the numbers and options are
        // different
            if (fnBean.getTargetBean() instanceof ReportBean)
                _isCrossTab = true;
            else if (fnBean.getSelectedTypes()!= null && fnBean.getSelectedTypes().equalsIgnoreCase("obj." + String.valueOf(52)))
                _isCrossTab = true;
            else if(fnBean.getSelectedTypes() != null && fnBean.getSelectedTypes().equalsIgnoreCase("obj." + String.valueOf(100)))
                _isUserMetric = true;
        }

        // Settings are loaded only after the flags are set; for example, a ReportBean target makes
        // this read from the grid formats.
        initializeSettings();

        // set tab properties
        if (fnBean.getTabManager() != null)
            fnBean.getTabManager().setTabProperties(((TabBean) _bean).getTabId(), getTabJSONProperties());

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "initializeTransform");
        }
    }

    /**
     * Initializes the setting values from the target's format, or from the defaults.
     */
    protected void initializeSettings() 
    {
        // Fills every shared value field, so all of them are non-null afterwards provided the
        // GridFormatHelper lookups return non-null values. The branch taken depends on _isCrossTab
        // and then _isUserMetric; if neither is set, fixed defaults are used. The locale is looked
        // up first because both default values depend on it.
        FormatNumberTabBean fnBean = (FormatNumberTabBean) _bean;

        // check the locale
        numberDateLocale = GridFormatHelper.getNumberDateLocale(getAppContext());

        // set the default currencies
        if (numberDateLocale.equals("2064") || numberDateLocale.equals("4108") || numberDateLocale.equals("2055"))
            defaultCurrency = "SFr.";
        else
            defaultCurrency = GridFormatHelper.getDefaultNumberDateDescriptor(getAppContext(), numberDateLocale,
                    "mstrWeb.2369");

        // set default decimals
        defaultDecimalPlaces = GridFormatHelper.getDefaultNumberDateDescriptor(getAppContext(), numberDateLocale,
                "mstrWeb.2472");

        // In cross-tab mode, the format objects come from the view bean for the target axis,
        // position and level, and together they supply the current values.
        if (_isCrossTab) {
            // get these values in case we load the pane from inside the cross tab
            ArrayList formatArray = GridFormatHelper.getGridFormatObjectsArray(fnBean.getViewBean(), fnBean
                    .getTargetAxis(), fnBean.getTargetPosition(), fnBean.getTargetLevel());

            // set the initial values
            nCatValue = HTTPHelper.fixInt(GridFormatHelper.getComparedPropertyValue(fnBean.getViewBean(), formatArray, PROP_GROUP,
                    PROPERTY_NAME_CATEGORY, "", fnBean.getTargetAxis(), fnBean.getTargetPosition(), fnBean.getTargetLevel()), -2);
            // Category 8 is shown as category 7, because no radio or panel exists for 8.
            if (nCatValue == 8)
                nCatValue = 7;

            // use the default values when there are no grid formats
            boolean noGridFormats = formatArray.size() == 0;

            // Only the first format object is read for the remaining values. When the array is
            // empty, every value falls back to its default, so get(0) is never called on an empty
            // list.
            nDecPlValue = noGridFormats ? defaultDecimalPlaces : GridFormatHelper.getPropertyValue((WebFormat) formatArray
                    .get(0), PROP_GROUP, PROPERTY_NAME_DECIMAL_PLACES, defaultDecimalPlaces);

            nNegNumValue = noGridFormats ? String.valueOf(1) : GridFormatHelper.getPropertyValue((WebFormat) formatArray.get(0),
                    PROP_GROUP, PROPERTY_NAME_NEGATIVE_NUMBERS, String.valueOf(1));
            // The stored currency symbol is read only when the category is 1 or 7. Every other
            // category shows defaultCurrency in the currency input.
            switch (nCatValue) {
            case 1:
            case 7:
                nCurrSymValue = noGridFormats ? defaultCurrency : GridFormatHelper.getPropertyValue((WebFormat) formatArray.get(0),
                        PROP_GROUP, PROPERTY_NAME_CURRENCY_SYMBOL, defaultCurrency);
                break;
            default:
                nCurrSymValue = defaultCurrency;
            }

            nCurrSymPosValue = noGridFormats ? String.valueOf(-2) : GridFormatHelper.getPropertyValue((WebFormat) formatArray.get(0),
                    PROP_GROUP, PROPERTY_NAME_CURRENCY_POSITION, String.valueOf(-2));

            nThSepValue = noGridFormats ? "0" : GridFormatHelper.getPropertyValue((WebFormat) formatArray.get(0), PROP_GROUP,
                    PROPERTY_NAME_THOUSAND_SEPARATOR, "0");
            // A value longer than one character loses its first character: "01" becomes "1", which
            // checks the box, while a single "1" or "0" is kept as it is.
            if (nThSepValue.length() > 1)
                nThSepValue = nThSepValue.substring(1);

            // An empty string is used when there are no grid formats, so the custom input and the
            // list preselection see "".
            nCustomValue = noGridFormats ? "" : GridFormatHelper.getPropertyValue((WebFormat) formatArray.get(0), PROP_GROUP,
                    PROPERTY_NAME_FORMAT, "");
        }

        else if (_isUserMetric) {
            // In user-metric mode, the same properties are read from the user metric's format.
            // Unlike the cross-tab branch, the currency symbol is read whatever the category is.
            WebFormat userMetricFormat = fnBean.getUserMetricFormat();
            // An unparseable category falls back to -2, the same default used in the other
            // branches.
            nCatValue = HTTPHelper.fixInt(GridFormatHelper.getPropertyValue(userMetricFormat, PROP_GROUP, PROPERTY_NAME_CATEGORY),
                    -2);
            // The same fold of 8 to 7 as in the cross-tab branch.
            if (nCatValue == 8)
                nCatValue = 7;

            nDecPlValue = GridFormatHelper.getPropertyValue(userMetricFormat, PROP_GROUP, PROPERTY_NAME_DECIMAL_PLACES,
                    defaultDecimalPlaces);

            nNegNumValue = GridFormatHelper.getPropertyValue(userMetricFormat, PROP_GROUP, PROPERTY_NAME_NEGATIVE_NUMBERS,
                    String.valueOf(1));

            nCurrSymValue = GridFormatHelper.getPropertyValue(userMetricFormat, PROP_GROUP, PROPERTY_NAME_CURRENCY_SYMBOL,
                    defaultCurrency);

            nCurrSymPosValue = GridFormatHelper.getPropertyValue(userMetricFormat, PROP_GROUP, PROPERTY_NAME_CURRENCY_POSITION,
                    String.valueOf(-2));

            // The thousand separator gets the same trimming rule as in the cross-tab branch.
            nThSepValue = GridFormatHelper.getPropertyValue(userMetricFormat, PROP_GROUP, PROPERTY_NAME_THOUSAND_SEPARATOR, "0");
            if (nThSepValue.length() > 1)
                nThSepValue = nThSepValue.substring(1);

            nCustomValue = GridFormatHelper.getPropertyValue(userMetricFormat, PROP_GROUP, PROPERTY_NAME_FORMAT, "");

        } else {
            // set the initial values
            nCatValue = -2;

            // These defaults select category -2. Negative style "1" matches the first option of
            // every sample list. Position "-2" preselects no currency position, and "0" leaves the
            // thousand separator unchecked.
            nDecPlValue = defaultDecimalPlaces;

            nNegNumValue = String.valueOf(1);

            nCurrSymValue = defaultCurrency;

            nCurrSymPosValue = String.valueOf(-2);

            nThSepValue = "0";

            nCustomValue = "";

        }
    }

    /**
     * initCSS - provide the names of style sheets that will be applied to this transform's markup
     */
    public void initializeCss() {
        // The parent sets its classes first; this method then overrides the frame class and clears
        // the body class.
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "initializeCss");
        }
        super.initializeCss();
        cssFrame = _cssPrefix + "mstrTabSection";
        cssBody = null;
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "initializeCss");
        }
    }

    /**
     * Sets the frame type and script class attributes for the number tab.
     */
    public void initializeJavaScriptAttributes() {
        // Calls the parent, then sets the frame style, clears the frame type and names the client
        // script class used for the frame.
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "initializeJavaScriptAttributes");
        }
        super.initializeJavaScriptAttributes();
        styFrame = "tabSection";
        tyFrame = null;
        scriptClassFrame = "mstrNumberTabImpl";
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "initializeJavaScriptAttributes");
        }
    }

    // getters and setters for date, time, and fraction picker
    public void setDatePicker(ShortcutList datePicker) {
        if(Log.logger.isLoggable(Level.FINE))
            Log.logger.logp(Level.FINE,CLASS_NAME,"setDatePicker","Property value",datePicker);
        // Setting a picker replaces the cached list. Setting null lets the getter look it up again
        // on its next call.
        _datePicker = datePicker;
    }

    public ShortcutList getDatePicker() {
        if(Log.logger.isLoggable(Level.FINE))
            Log.logger.logp(Level.FINE,CLASS_NAME,"getDatePicker","Property value");
        // Looked up lazily on first use by the name held in datePickerName. The result stays null
        // when there is no application context, or when the system list has no picker by that
        // name.
        if (_datePicker == null && getAppContext() != null)
            _datePicker = getAppContext().getPageManager().getSystemPickerList().getPicker(
                    getStringValue(this.datePickerName));
        return _datePicker;
    }

    public void setFractionPicker(ShortcutList fractionPicker) {
        if(Log.logger.isLoggable(Level.FINE))
            Log.logger.logp(Level.FINE,CLASS_NAME,"setFractionPicker","Property value",fractionPicker);
        _fractionPicker = fractionPicker;
    }

    public ShortcutList getFractionPicker() {
        if(Log.logger.isLoggable(Level.FINE))
            Log.logger.logp(Level.FINE,CLASS_NAME,"getFractionPicker","Property value");
        // Looked up in the same lazy way as the date picker, using the fractionPickerName value.
        if (_fractionPicker == null && getAppContext() != null)
            _fractionPicker = getAppContext().getPageManager().getSystemPickerList().getPicker(
                    getStringValue(this.fractionPickerName));
        return _fractionPicker;
    }

    public void setTimePicker(ShortcutList timePicker) {
        if(Log.logger.isLoggable(Level.FINE))
            Log.logger.logp(Level.FINE,CLASS_NAME,"setTimePicker","Property value",timePicker);
        _timePicker = timePicker;
    }

    public ShortcutList getTimePicker() {
        if(Log.logger.isLoggable(Level.FINE))
            Log.logger.logp(Level.FINE,CLASS_NAME,"getTimePicker","Property value");
        // Looked up in the same lazy way as the date picker, using the timePickerName value.
        if (_timePicker == null && getAppContext() != null)
            _timePicker = getAppContext().getPageManager().getSystemPickerList().getPicker(
                    getStringValue(this.timePickerName));
        return _timePicker;
    }

    /**
     * Writes a row with a label cell and a text input whose id is the tab id followed by
     * paramPosForValue. The fixed, currency, percentage and scientific panels all call this
     * method, so all four start with the same nDecPlValue.
     */
    private void renderDecimalPlacesSetting(MarkupOutput output, String paramPosForValue) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Object[] params = { output, paramPosForValue };
            Log.logger.entering(CLASS_NAME, "renderDecimalPlacesSetting", params);
        }
        RowTag row = this.getTagsFactory().newRowTag();
        String labelContent = getDescriptor(2046);
        CellTag cell = row.addCell();
        cell.getContent().append(labelContent);
        cell.getContent().append(":");

        cell = row.addCell();
        // note: the decimal places come from the values already stored (in the global variables)
        Tag customSettingInput = HTMLHelper.newInputText(((TabBean) _bean).getTabId() + paramPosForValue, nDecPlValue, "3", "2",
                newNamespaceEncoder());
        cell.addChild(customSettingInput);
        customSettingInput.setAttribute("cmdid", PROPERTY_NAME_DECIMAL_PLACES);
        // The attributes give the client the range 0 to 9, the field label and the tab element id
        // ("_tab" appended to the tab id).
        customSettingInput.setAttribute("DTY", "1");
        customSettingInput.setAttribute("MIN", "0");
        customSettingInput.setAttribute("MAX", "9");
        customSettingInput.setAttribute("FLD", getDescriptor(2046));
        customSettingInput.setAttribute("TABID", ((TabBean) _bean).getTabId() + "_tab");
        customSettingInput.setAttribute("onchange", "ralrerix.bone('" + ((TabBean) _bean).getTabId() + "').updateValue(this);");
        // The row is rendered into the output the caller passed in, which is the content of that
        // panel's table.
        row.render(output);
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "renderDecimalPlacesSetting");
        }
    }

    /**
     * Builds a list of five negative-number samples with option values 1, 5, 2, 3 and 4, in that
     * display order. An option is preselected when its value equals the parsed nNegNumValue. Only
     * categories 0, 1 and 4 produce options; for any other category renderMe stays false and
     * nothing is written.
     */
    private void renderNegativeNumbersSetting(MarkupOutput output, String negNumberId, int categoryId) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Object[] params = { output, negNumberId, String.valueOf(categoryId) };
            Log.logger.entering(CLASS_NAME, "renderNegativeNumbersSetting", params);
        }
        boolean renderMe = false;

        // An unparseable value becomes 0, which matches no option.
        int nEditorValue = HTTPHelper.fixInt(nNegNumValue, 0);

        // fill out the combobox
        String nCurrSymVal = nCurrSymValue;

        RowTag row = this.getTagsFactory().newRowTag();

        CellTag cell = row.addCell();
        cell.setColSpan("2");

        String labelContent = null;
        labelContent = getDescriptor(2044);
        cell.addTextChild(labelContent);
        cell.addTextChild(":");
        cell.addChild("br");
        Tag combo = cell.addChild("select");
        combo.setAttribute("size", "5");
        combo.setAttribute("id", ((TabBean) _bean).getTabId() + negNumberId);
        combo.setAttribute("cmdid", PROPERTY_NAME_NEGATIVE_NUMBERS);
        combo.setAttribute("onchange", "ralrerix.bone('" + ((TabBean) _bean).getTabId() + "').updateValue(this);");
        // In a double-byte context, the list gets an inline font-family style.
        if (getAppContext().isDoubleByte()) {
            combo.setAttribute("style", "font-family: Microsoft Sans Serif;");
        }

        // Options labelled with this text also carry an inline red colour style.
        String redText = getDescriptor(2519);
        switch (categoryId) {
        case 0:
            renderMe = true;
            HTMLHelper.generateOPTION(combo.getContent(), 0, String.valueOf(1), "-1234", nEditorValue == 1, "");
            HTMLHelper.generateOPTION(combo.getContent(), 0, String.valueOf(5), "-1234 [" + redText + "]", nEditorValue == 5,
                    "STYLE=\"color: #FF0000\"");
            HTMLHelper.generateOPTION(combo.getContent(), 0, String.valueOf(2), "1234 [" + redText + "]", nEditorValue == 2,
                    "STYLE=\"color: #FF0000\"");
            HTMLHelper.generateOPTION(combo.getContent(), 0, String.valueOf(3), "(1234)", nEditorValue == 3, "");
            HTMLHelper.generateOPTION(combo.getContent(), 0, String.valueOf(4), "(1234) [" + redText + "]", nEditorValue == 4,
                    "STYLE=\"color: #FF0000\"");
            break;
        case 1:
            renderMe = true;

            // positions 2 and 3 put a space between the symbol and the number
            if (nCurrSymVal == null)
                nCurrSymVal = "";

            // Worked example with the symbol "SFr.": position "2" gives "SFr. " and position "3"
            // gives " SFr.". Positions "0", "1" and anything else leave the symbol unchanged.
            if (String.valueOf(2).equals(nCurrSymPosValue))
                nCurrSymVal = nCurrSymVal + " ";
            else if (String.valueOf(3).equals(nCurrSymPosValue))
                nCurrSymVal = " " + nCurrSymVal;

            // Positions "1" and "3" put the symbol after the number, as in "-1234 SFr." for
            // position 3. Any other position puts it before the number, as in "-SFr. 1234" for
            // position 2 or "-SFr.1234" for position 0.
            if (String.valueOf(1).equals(nCurrSymPosValue) || String.valueOf(3).equals(nCurrSymPosValue)) {
                HTMLHelper.generateOPTION(combo.getContent(), 0, String.valueOf(1), "-1234" + nCurrSymVal, nEditorValue == 1, "");
                HTMLHelper.generateOPTION(combo.getContent(), 0, String.valueOf(5), "-1234" + nCurrSymVal + "[" + redText + "]",
                        nEditorValue == 5, "STYLE=\"color: #FF0000\"");
                HTMLHelper.generateOPTION(combo.getContent(), 0, String.valueOf(2), "1234" + nCurrSymVal + "[" + redText + "]",
                        nEditorValue == 2, "STYLE=\"color: #FF0000\"");
                HTMLHelper.generateOPTION(combo.getContent(), 0, String.valueOf(3), "(1234" + nCurrSymVal + ")", 
                		nEditorValue == 3, "");
                HTMLHelper.generateOPTION(combo.getContent(), 0, String.valueOf(4), "(1234" + 
                		nCurrSymVal + ")[" + redText + "]", nEditorValue == 4, "STYLE=\"color: #FF0000\"");
            } else // any other positions
            {
                HTMLHelper.generateOPTION(combo.getContent(), 0, String.valueOf(1), "-" + nCurrSymVal + "1234",
                                nEditorValue == 1, "");
                HTMLHelper.generateOPTION(combo.getContent(), 0, String.valueOf(5), "-"+nCurrSymVal+
                		"1234 [" + redText + "]", nEditorValue == 5, "STYLE=\"color: #FF0000\"");
                HTMLHelper.generateOPTION(combo.getContent(), 0, String.valueOf(2), nCurrSymVal + "1234 [" 
                		+ redText + "]", nEditorValue == 2, "STYLE=\"color: #FF0000\"");
                HTMLHelper.generateOPTION(combo.getContent(), 0, String.valueOf(3), "(" + nCurrSymVal + "1234)",
                                nEditorValue == 3, "");
                HTMLHelper.generateOPTION(combo.getContent(), 0, String.valueOf(4), "(" + nCurrSymVal + "1234) [" + redText
                        + "]", nEditorValue == 4, "STYLE=\"color: #FF0000\"");
            }
            break;
        case 4:
            renderMe = true;
            HTMLHelper.generateOPTION(combo.getContent(), 0, String.valueOf(1), "-123%", nEditorValue == 1, "");
            HTMLHelper.generateOPTION(combo.getContent(), 0, String.valueOf(5), "-123% [" + redText + "]", nEditorValue == 5,
                    "STYLE=\"color: #FF0000\"");
            HTMLHelper.generateOPTION(combo.getContent(), 0, String.valueOf(2), "123% [" + redText + "]", nEditorValue == 2,
                    "STYLE=\"color: #FF0000\"");
            HTMLHelper.generateOPTION(combo.getContent(), 0, String.valueOf(3), "(123%)", nEditorValue == 3, "");
            HTMLHelper.generateOPTION(combo.getContent(), 0, String.valueOf(4), "(123%) [" + redText + "]", nEditorValue == 4,
                    "STYLE=\"color: #FF0000\"");
            break;
        default:
            break;
        }

        // The row is written only for categories that added options, so the time, date and other
        // panels get no empty list.
        if (renderMe) {
            row.render(output);
        }
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "renderNegativeNumbersSetting");
        }

    }

    /**
     * Writes a checkbox with value "1", checked when nThSepValue equals "1", followed by a label.
     * The label's "for" attribute names the checkbox id, so by HTML rules clicking the label
     * toggles the box. Clicks on the box are reported through updateCheck rather than updateValue.
     */
    private void renderThousandSeparatorSetting(MarkupOutput output, String param) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Object[] params = { output, param };
            Log.logger.entering(CLASS_NAME, "renderThousandSeparatorSetting", params);
        }
        String labelContent = getDescriptor(2049);

        RowTag row = this.getTagsFactory().newRowTag();
        CellTag cell = row.addCell();
        cell.setColSpan("2");

        // The checkbox id is the tab id followed by the param, for example tabId +
        // "Category0ThousandSeparator". The label refers to that same id.
        InputTag input = HTMLHelper.newInputCheck((((TabBean) _bean).getTabId() + param), "1", nThSepValue.equals("1"),
                newNamespaceEncoder());
        input.setAttribute("cmdid", PROPERTY_NAME_THOUSAND_SEPARATOR);
        input.setAttribute("onclick", "ralrerix.bone('" + ((TabBean) _bean).getTabId() + "').updateCheck(this);");
        input.render(cell.getContent());
        cell.getContent().append("&nbsp;");
        Tag tempLabel = this.getTagsFactory().newTag("label");
        tempLabel.setAttribute("for", ((TabBean) _bean).getTabId() + param);
        tempLabel.setAttribute("id", ((TabBean) _bean).getTabId() + param + "_label");
        tempLabel.addTextChild(labelContent);
        tempLabel.render(cell.getContent());

        this.getTagsFactory().newTag("br").render(cell.getContent());
        row.render(output);
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "renderThousandSeparatorSetting");
        }

    }

    /**
     * Writes a label and a text input filled with nCurrSymValue. Along with onchange, each key
     * release calls rebuildNegativeNumberField, so the client can rebuild the sample list while
     * the user types.
     */
    private void renderCurrencySymbolSetting(MarkupOutput output, String paramPosForValue) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Object[] params = { output, paramPosForValue };
            Log.logger.entering(CLASS_NAME, "renderCurrencySymbolSetting", params);
        }
        RowTag row = this.getTagsFactory().newRowTag();
        String labelContent = getDescriptor(2047);
        CellTag cell = row.addCell();
        cell.getContent().append(labelContent);
        cell.getContent().append(":");

        cell = row.addCell();
        // note: the currency symbol comes from the values already stored (in the global variables)

        Tag customSettingInput = HTMLHelper.newInputText(((TabBean) _bean).getTabId() + paramPosForValue, nCurrSymValue, "3", "5",
                newNamespaceEncoder());

        cell.addChild(customSettingInput);
        customSettingInput.setAttribute("cmdid", PROPERTY_NAME_CURRENCY_SYMBOL);
        customSettingInput.setAttribute("onchange", "ralrerix.bone('" + ((TabBean) _bean).getTabId()
                + "').updateValue(this);");
        customSettingInput.setAttribute("onkeyup", "ralrerix.bone('" + ((TabBean) _bean).getTabId()
                + "').rebuildNegativeNumberField();");
        if (getAppContext().isDoubleByte()) {
            customSettingInput.setAttribute("style", "font-family: Microsoft Sans Serif;");
        }
        // A pattern and its message are attached as attributes for the client script to read.
        customSettingInput.setAttribute("REGEX_MSG",getDescriptor(6097));
        customSettingInput.setAttribute("REGEX",".*?['&#34].*");

        row.render(output);
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "renderCurrencySymbolSetting");
        }

    }

    /**
     * Writes a list of four positions, with values 0 to 3 and localized labels. The option
     * matching nCurrSymPosValue is preselected; the default "-2" preselects none. A change updates
     * the value and then rebuilds the negative-number samples, because their labels depend on the
     * position.
     */
    private void renderCurrencyPositionSetting(MarkupOutput output, String currencyPositionId) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Object[] params = { output, currencyPositionId };
            Log.logger.entering(CLASS_NAME, "renderCurrencyPositionSetting", params);
        }

        RowTag row = this.getTagsFactory().newRowTag();
        String labelContent = getDescriptor(2048);
        CellTag cell = row.addCell();
        cell.getContent().append(labelContent);
        cell.getContent().append(":");

        cell = row.addCell();

        String[][] options = new String[4][2];
        options[0][0] = String.valueOf(0);
        options[0][1] = getDescriptor(2167);

        options[1][0] = String.valueOf(1);
        options[1][1] = getDescriptor(2166);

        options[2][0] = String.valueOf(2);
        options[2][1] = getDescriptor(2183);

        options[3][0] = String.valueOf(3);
        options[3][1] = getDescriptor(2182);

        // This raw attribute text is passed to generateComboBox together with the options and the
        // element id.
        String attrVals = " cmdid=\"" + PROPERTY_NAME_CURRENCY_POSITION + "\" onchange=\"var b = ralrerix.bone('"
                + ((TabBean) _bean).getTabId() + "'); b.updateValue(this); b.rebuildNegativeNumberField();\" ";
        HTMLHelper.generateComboBox(cell.getContent(), 0, ((TabBean) _bean).getTabId() + currencyPositionId, options,
                nCurrSymPosValue, attrVals);

        row.render(output);
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "renderCurrencyPositionSetting");
        }

    }

    /**
     * Only categories 2, 3 and 5 write anything. Each writes a label, a break, and a four-row list
     * whose cmdid and options come from the date, time or fraction picker, with nCustomValue
     * passed for preselection. If the helper returns null, the list is written with no options.
     */
    private void renderTypeSetting(MarkupOutput output, String fieldSelectListId, int categoryId) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Object[] params = { output, fieldSelectListId, String.valueOf(categoryId) };
            Log.logger.entering(CLASS_NAME, "renderTypeSetting", params);
        }
        Tag[] selectableOptions = null;

        // fill out the listbox

        String nCustomVal = nCustomValue;
        AppContext ctx = getAppContext();

        if (categoryId == 2 || categoryId == 3 || categoryId == 5) {
            String labelContent = getDescriptor(2043);

            output.append(labelContent);
            output.append(":");
            this.getTagsFactory().newTag("br").render(output);
            Tag input = this.getTagsFactory().newTag("select");
            input.setAttribute("size", "4");
            input.setAttribute("id", ((TabBean) _bean).getTabId() + fieldSelectListId);
            input.setAttribute("onchange", "ralrerix.bone('" + ((TabBean) _bean).getTabId() + "').updateValue(this);");

            switch (categoryId) {
            case 2:
                input.setAttribute("cmdid", "Date");
                // getDatePicker may look the picker up at this point. A missing picker reaches
                // generateComboOptions as null.
                selectableOptions = HTMLHelper.generateComboOptions(_bean, ctx, getDatePicker(), nCustomVal);
                break;
            case 3:
                input.setAttribute("cmdid", "Time");
                selectableOptions = HTMLHelper.generateComboOptions(_bean, ctx, getTimePicker(), nCustomVal);
                break;
            case 5:
                input.setAttribute("cmdid", "Fraction");
                selectableOptions = HTMLHelper.generateComboOptions(_bean, ctx, getFractionPicker(), nCustomVal);
                break;
            }

            if (selectableOptions != null) {
                for (int i = 0; i < selectableOptions.length; i++) {
                    input.addChild(selectableOptions[i]);
                }
            }
            input.render(output);
        }
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "renderTypeSetting");
        }

    }

	private boolean isCategoryAvailable(String category) {
		// With no filter set, every category is available. Otherwise the list and the value are
		// both wrapped in commas so that only whole entries match. With "0,1,9", the value "1"
		// matches because ",0,1,9," contains ",1,", while "-2" does not match. Spaces count, so
		// with "0, 1" the value "1" does not match.
		if (StringUtils.isEmpty(this.getStringValue(this.filteredCategories))) {
			return true;
		} else {
			return ("," + this.getStringValue(this.filteredCategories) + ",")
					.indexOf("," + category + ",") > -1;
		}
	}

	/**
	 * Writes one radio button and its label for a category. The radio's name is tabId + groupName,
	 * so every category radio belongs to one group and only one can be checked. The id adds the
	 * value, for example tabId + "Category9".
	 */
	private void renderSingleNumberCategory(MarkupOutput output,
			String groupName, String categoryTitle, String value,
			boolean isSelected) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Object[] params = { output, groupName, categoryTitle, value,
					String.valueOf(isSelected) };
			Log.logger.entering(CLASS_NAME, "renderSingleNumberCategory", params);
		}

		// A filtered-out category writes no markup at all, not even its line break.
		if (!this.isCategoryAvailable(value)) {
			return;
		}

		Tag breakTag = this.getTagsFactory().newTag("br");

		String tabId = ((TabBean) this._bean).getTabId();

		InputTag rBtn = HTMLHelper.newInputRadio(tabId + groupName, value,
				isSelected, this.newNamespaceEncoder());
		rBtn.setAttribute("cmdid", "Category");
		rBtn.setAttribute("id", tabId + groupName + value);
		// JavaScript's && evaluates its second operand only when the first is truthy, so
		// updateCategory runs only when showCategoryOptions returns a truthy value. A false result
		// returned from onclick cancels the click.
		rBtn.setAttribute("onclick", "return (ralrerix.bone('"
				+ ((TabBean) this._bean).getTabId()
				+ "').showCategoryOptions(this) && ralrerix.bone('"
				+ ((TabBean) this._bean).getTabId() + "').updateCategory(this));");

		rBtn.render(output);

		Tag label = this.getTagsFactory().newTag("label");

		// The label points at the radio's id, so by HTML rules clicking the title selects the
		// radio.
		label.setAttribute("for", tabId + groupName + value);
		label.setAttribute("id", tabId + groupName + value + "_label");
		label.addTextChild("&nbsp;");
		label.addTextChild(categoryTitle);
		label.render(output);
		breakTag.render(output);

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "renderSingleNumberCategory");
		}
	}

}
