package com.ralrerix.web.app.utils;

import com.ralrerix.web.objects.WebFormat;

/**
 * The format properties of documents and their units: each constant names a property of a property
 * set of a {@link WebFormat}, with the type its value is read as. Boolean values are stored as "-1"
 * (true) and "0", colors as decimal numbers with red in the low byte.
 * <p>
 * Some properties map their value to the matching CSS value (see {@link #getMappedValue(WebFormat)}):
 * the font and decoration flags, the alignments, text wrapping and the border and line styles.
 */
public enum WFProperty {
    Top(WFPropertySet.FormattingPosition, Type.STRING, null),
    Left(WFPropertySet.FormattingPosition, Type.STRING, null),
    Height(WFPropertySet.FormattingSize, Type.STRING, null),
    Width(WFPropertySet.FormattingSize, Type.STRING, null),
    HeightMode(WFPropertySet.FormattingSize, Type.INT, null),
    WidthMode(WFPropertySet.FormattingSize, Type.INT, null),
    CanGrow(WFPropertySet.FormattingSize, Type.BOOL, null),
    CanShrink(WFPropertySet.FormattingSize, Type.BOOL, null),
    CanGrowHorizontal(WFPropertySet.FormattingSize, Type.BOOL, null),
    CanShrinkHorizontal(WFPropertySet.FormattingSize, Type.BOOL, null),
    OldHeight(WFPropertySet.FormattingSize, Type.STRING, null),
    OldWidth(WFPropertySet.FormattingSize, Type.STRING, null),
    MaxHeight(WFPropertySet.FormattingSize, Type.STRING, null),
    MaxWidth(WFPropertySet.FormattingSize, Type.STRING, null),
    ZIndex(WFPropertySet.FormattingOrder, Type.INT, null),
    Name(WFPropertySet.FormattingFont, Type.STRING, null),
    Size(WFPropertySet.FormattingFont, Type.INT, null),
    Bold(WFPropertySet.FormattingFont, Type.BOOL, new String[] { "normal", "bold" }),
    Italic(WFPropertySet.FormattingFont, Type.BOOL, new String[] { "normal", "italic" }),
    Underline(WFPropertySet.FormattingFont, Type.BOOL, new String[] { "", "underline" }),
    Strikeout(WFPropertySet.FormattingFont, Type.BOOL, new String[] { "", "line-through" }),
    Color(WFPropertySet.FormattingFont, Type.COLOR, null),
    Horizontal(WFPropertySet.FormattingAlignment, Type.INT, CSSValues.HORIZONTAL_ALIGNMENTS),
    Vertical(WFPropertySet.FormattingAlignment, Type.INT, CSSValues.VERTICAL_ALIGNMENTS),
    TextWrap(WFPropertySet.FormattingAlignment, Type.BOOL, new String[] { "nowrap", "normal" }),
    TextDirection(WFPropertySet.FormattingAlignment, Type.INT, null),
    TextOverflow(WFPropertySet.FormattingAlignment, Type.BOOL, null),
    TopPadding(WFPropertySet.FormattingPadding, Type.FLOAT, null),
    RightPadding(WFPropertySet.FormattingPadding, Type.FLOAT, null),
    BottomPadding(WFPropertySet.FormattingPadding, Type.FLOAT, null),
    LeftPadding(WFPropertySet.FormattingPadding, Type.FLOAT, null),
    TopStyle(WFPropertySet.FormattingBorder, Type.INT, CSSValues.BORDER_STYLES),
    RightStyle(WFPropertySet.FormattingBorder, Type.INT, CSSValues.BORDER_STYLES),
    BottomStyle(WFPropertySet.FormattingBorder, Type.INT, CSSValues.BORDER_STYLES),
    LeftStyle(WFPropertySet.FormattingBorder, Type.INT, CSSValues.BORDER_STYLES),
    TopColor(WFPropertySet.FormattingBorder, Type.COLOR, null),
    RightColor(WFPropertySet.FormattingBorder, Type.COLOR, null),
    BottomColor(WFPropertySet.FormattingBorder, Type.COLOR, null),
    LeftColor(WFPropertySet.FormattingBorder, Type.COLOR, null),
    Border3DStyle(WFPropertySet.FormattingBorder, Type.INT, null),
    Border3DWeight(WFPropertySet.FormattingBorder, Type.INT, null),
    Border3DTopColor(WFPropertySet.FormattingBorder, Type.COLOR, null),
    Border3DRightColor(WFPropertySet.FormattingBorder, Type.COLOR, null),
    Border3DBottomColor(WFPropertySet.FormattingBorder, Type.COLOR, null),
    Border3DLeftColor(WFPropertySet.FormattingBorder, Type.COLOR, null),
    LineColor(WFPropertySet.FormattingLine, Type.COLOR, null),
    LineStyle(WFPropertySet.FormattingLine, Type.INT, CSSValues.LINE_STYLES),
    LineWeight(WFPropertySet.FormattingLine, Type.FLOAT, null),
    LineOrientation(WFPropertySet.FormattingLine, Type.INT, null),
    FillColor(WFPropertySet.FormattingPatterns, Type.COLOR, null),
    FillStyle(WFPropertySet.FormattingPatterns, Type.INT, null),
    FillOpacity(WFPropertySet.FormattingPatterns, Type.INT, null),
    GradientAngle(WFPropertySet.FormattingPatterns, Type.INT, null),
    GradientColor(WFPropertySet.FormattingPatterns, Type.COLOR, null),
    GradientXOffset(WFPropertySet.FormattingPatterns, Type.INT, null),
    GradientYOffset(WFPropertySet.FormattingPatterns, Type.INT, null),
    DropShadowEffect(WFPropertySet.FormattingAppearance, Type.BOOL, null),
    DropShadowDepth(WFPropertySet.FormattingAppearance, Type.INT, null),
    HasRoundedCorners(WFPropertySet.FormattingAppearance, Type.BOOL, null),
    TopLeftCornerRadius(WFPropertySet.FormattingAppearance, Type.INT, null),
    BottomLeftCornerRadius(WFPropertySet.FormattingAppearance, Type.INT, null),
    TooltipText(WFPropertySet.FormattingAppearance, Type.STRING, null),
    Category(WFPropertySet.FormattingNumber, Type.INT, null),
    CurrencyPosition(WFPropertySet.FormattingNumber, Type.INT, null),
    CurrencySymbol(WFPropertySet.FormattingNumber, Type.STRING, null),
    DecimalPlaces(WFPropertySet.FormattingNumber, Type.INT, null),
    Format(WFPropertySet.FormattingNumber, Type.STRING, null),
    NegativeNumbers(WFPropertySet.FormattingNumber, Type.INT, null),
    ThousandSeparator(WFPropertySet.FormattingNumber, Type.INT, null),
    Hyperlink(WFPropertySet.FormattingNavigation, Type.STRING, null),
    IsHyperlink(WFPropertySet.FormattingNavigation, Type.BOOL, null),
    OpenInNewWindow(WFPropertySet.FormattingNavigation, Type.BOOL, null),
    Title(WFPropertySet.FormattingView, Type.STRING, null),
    ShowTitleBar(WFPropertySet.FormattingView, Type.BOOL, null),
    ShowWidgetTitleBar(WFPropertySet.FormattingView, Type.BOOL, null),
    TitleBarDisplay(WFPropertySet.FormattingView, Type.INT, null),
    WindowState(WFPropertySet.FormattingView, Type.INT, null),
    UseAsFilterPanel(WFPropertySet.FormattingView, Type.BOOL, null),
    UseAsFilterSummaryPanel(WFPropertySet.FormattingView, Type.BOOL, null),
    UseAsTableControl(WFPropertySet.FormattingView, Type.BOOL, null),
    UseAsInformationWindow(WFPropertySet.FormattingView, Type.BOOL, null),
    InformationWindowPlacement(WFPropertySet.FormattingView, Type.INT, null),
    InformationWindowTarget(WFPropertySet.FormattingView, Type.STRING, null),
    EnableHorizontalSwipeToChange(WFPropertySet.FormattingView, Type.INT, null),
    ShowExportOptions(WFPropertySet.FormattingView, Type.INT, null),
    Orientation(WFPropertySet.FormattingSelector, Type.INT, null),
    Include(WFPropertySet.FormattingSelector, Type.BOOL, null),
    DisplaySelectorDocked(WFPropertySet.FormattingSelector, Type.BOOL, null),
    CtlAutoSubmit(WFPropertySet.FormattingSelector, Type.BOOL, null),
    MaxSelectionCount(WFPropertySet.FormattingSelector, Type.INT, null),
    MinSelectionCount(WFPropertySet.FormattingSelector, Type.INT, null),
    NoSelectionBehavior(WFPropertySet.FormattingSelector, Type.INT, null),
    SearchOnServer(WFPropertySet.FormattingSelector, Type.BOOL, null),
    ShowElementCount(WFPropertySet.FormattingSelector, Type.BOOL, null),
    SelectorSelectionColor(WFPropertySet.FormattingSelector, Type.INT, null),
    SelectorSelectionFillStyle(WFPropertySet.FormattingSelector, Type.INT, null),
    IndependentNodeSelector(WFPropertySet.FormattingSelector, Type.INT, null),
    UseSegments(WFPropertySet.FormattingSelector, Type.BOOL, null),
    GridAreaPercent(WFPropertySet.FormattingCrosstab, Type.INT, null),
    GridPosition(WFPropertySet.FormattingCrosstab, Type.INT, null),
    Prefetch(WFPropertySet.FormattingCrosstab, Type.BOOL, null),
    HTMLType(WFPropertySet.FormattingHTML, Type.INT, null),
    HideIfEmpty(WFPropertySet.FormattingSection, Type.BOOL, null),
    LayoutXML(WFPropertySet.FormattingLayout, Type.STRING, null),
    FitPDFContentHeight(WFPropertySet.FormattingLayout, Type.BOOL, null),
    SupportedOrientations(WFPropertySet.FormattingLayout, Type.INT, null),
    APhoneVisualization(WFPropertySet.FormattingLayout, Type.STRING, null),
    VisProps(WFPropertySet.FormattingLayout, Type.STRING, null),
    Enable(WFPropertySet.FormattingTransitions, Type.BOOL, null),
    AnalysisSection(WFPropertySet.FormattingAnalysis, Type.INT, null),
    NonFlashRender(WFPropertySet.FormattingWidget, Type.INT, null),
    MarginLeft(WFPropertySet.FormattingPage, Type.STRING, null),
    MarginRight(WFPropertySet.FormattingPage, Type.STRING, null),
    PageWidth(WFPropertySet.FormattingPage, Type.STRING, null),
    ShowTabsForSingleLayout(WFPropertySet.RWDocumentProperties, Type.BOOL, null),
    ZoomFactor(WFPropertySet.RWDocumentProperties, Type.FLOAT, null),
    ZoomType(WFPropertySet.RWDocumentProperties, Type.INT, null),
    layoutBarPosition(WFPropertySet.RWDocumentProperties, Type.INT, null),
    layoutBarStyle(WFPropertySet.RWDocumentProperties, Type.INT, null),
    ExecutionFullScreenMode(WFPropertySet.RWDocumentProperties, Type.BOOL, null),
    CalculateDocWidth(WFPropertySet.RWDocumentProperties, Type.BOOL, null),
    UsePageWidthAsLayoutWidth(WFPropertySet.RWDocumentProperties, Type.BOOL, null),
    TOCVisible(WFPropertySet.RWDocumentProperties, Type.BOOL, null),
    TOCWidth(WFPropertySet.RWDocumentProperties, Type.FLOAT, null),
    DatasetObjectsVisible(WFPropertySet.RWDocumentProperties, Type.BOOL, null),
    DatasetObjectsWidth(WFPropertySet.RWDocumentProperties, Type.FLOAT, null),
    DropZonesVisible(WFPropertySet.RWDocumentProperties, Type.BOOL, null),
    DropZonesWidth(WFPropertySet.RWDocumentProperties, Type.FLOAT, null),
    DatasetsSettings(WFPropertySet.RWDocumentProperties, Type.STRING, null);

    /**
     * The property sets holding the format properties.
     */
    public enum WFPropertySet {
        FormattingPosition,
        FormattingSize,
        FormattingOrder,
        FormattingFont,
        FormattingAlignment,
        FormattingPadding,
        FormattingBorder,
        FormattingLine,
        FormattingPatterns,
        FormattingAppearance,
        FormattingNumber,
        FormattingNavigation,
        FormattingView,
        FormattingSelector,
        FormattingCrosstab,
        FormattingHTML,
        FormattingSection,
        FormattingLayout,
        FormattingTransitions,
        FormattingAnalysis,
        FormattingWidget,
        FormattingPage,
        RWDocumentProperties
    }

    /**
     * The types the values of the properties are read as.
     */
    public enum Type {
        BOOL, INT, FLOAT, STRING, COLOR
    }

    /**
     * The CSS values of the codes of the mapped properties.
     */
    private static class CSSValues {
        /** CSS text alignment of the horizontal alignment codes; 1 is the general alignment. */
        static final String[] HORIZONTAL_ALIGNMENTS = { null, null, "left", "center", "right", "center", "justify", "center" };

        /** CSS vertical alignment of the vertical alignment codes. */
        static final String[] VERTICAL_ALIGNMENTS = { null, "top", "middle", "bottom" };

        /** Width and CSS style of the border style codes. */
        static final String[] BORDER_STYLES = { "0pt none", "1pt solid", "1pt solid", "1pt dashed", "1pt dotted", "1.5pt solid",
                "2pt double", "0.5pt solid" };

        /** CSS style of the line style codes. */
        static final String[] LINE_STYLES = { "none", "solid", "solid", "dashed", "dotted", "solid", "double", "solid" };
    }

    private final WFPropertySet propertySet;

    private final Type type;

    /** The CSS values by value: by code for numbers, false then true for flags; null when not mapped. */
    private final String[] mappedValues;

    private WFProperty(WFPropertySet propertySet, Type type, String[] mappedValues) {
        this.propertySet = propertySet;
        this.type = type;
        this.mappedValues = mappedValues;
    }

    /**
     * @return The property set holding this property
     */
    public WFPropertySet getWFPropertySet() {
        return propertySet;
    }

    /**
     * @return The type the value of this property is read as
     */
    public Type getType() {
        return type;
    }

    /**
     * @return The value of this property in the format, null when the format doesn't give one
     */
    private String getRawValue(WebFormat format) {
        if (format == null) {
            return null;
        }
        String value = format.getValue(propertySet.name(), name(), null);
        return (value == null || value.length() == 0) ? null : value;
    }

    /**
     * @return true when the format gives a value for this property, its own or inherited
     */
    public boolean hasValue(WebFormat format) {
        return getRawValue(format) != null;
    }

    /**
     * @return true when the format itself sets this property
     */
    public boolean hasOwnProperty(WebFormat format) {
        return format != null && format.hasOwnProperty(propertySet.name(), name());
    }

    public String getStringValue(WebFormat format, String defaultValue) {
        String value = getRawValue(format);
        return value != null ? value : defaultValue;
    }

    public int getIntValue(WebFormat format, int defaultValue) {
        String value = getRawValue(format);
        if (value != null) {
            try {
                return Integer.parseInt(value.trim());
            } catch (NumberFormatException nfe) {
                try {
                    return (int) Double.parseDouble(OptionsHelper.localizeDoubleToEnglish(value));
                } catch (NumberFormatException nfe2) {
                    // not a number: the default applies
                }
            }
        }
        return defaultValue;
    }

    public float getFloatValue(WebFormat format, float defaultValue) {
        String value = getRawValue(format);
        if (value != null) {
            try {
                return Float.parseFloat(OptionsHelper.localizeDoubleToEnglish(value));
            } catch (NumberFormatException nfe) {
                // not a number: the default applies
            }
        }
        return defaultValue;
    }

    public boolean getBoolValue(WebFormat format, boolean defaultValue) {
        String value = getRawValue(format);
        if (value == null) {
            return defaultValue;
        }
        value = value.trim();
        if (value.equals("-1") || value.equals("1") || value.equalsIgnoreCase("true")) {
            return true;
        }
        if (value.equals("0") || value.equalsIgnoreCase("false")) {
            return false;
        }
        return defaultValue;
    }

    /**
     * @return The value of this property as its type: Boolean, Integer (also for colors), Float or
     *         String; when the format doesn't give a value, false, 0 or null
     */
    public Object getObjectValue(WebFormat format) {
        switch (type) {
        case BOOL:
            return Boolean.valueOf(getBoolValue(format, false));
        case INT:
        case COLOR:
            return Integer.valueOf(getIntValue(format, 0));
        case FLOAT:
            return Float.valueOf(getFloatValue(format, 0));
        default:
            return getStringValue(format, null);
        }
    }

    /**
     * @return The value of this property as its type, or the default when the format doesn't give one
     */
    public Object getObjectValue(WebFormat format, Object defaultValue) {
        return hasValue(format) ? getObjectValue(format) : defaultValue;
    }

    /**
     * @return The CSS value of this property, for example "bold" or "1pt solid"; null when the
     *         property has no CSS value or the value has none
     */
    public String getMappedValue(WebFormat format) {
        if (mappedValues == null) {
            return null;
        }
        int index = type == Type.BOOL ? (getBoolValue(format, false) ? 1 : 0) : getIntValue(format, 0);
        return (index >= 0 && index < mappedValues.length) ? mappedValues[index] : null;
    }

    /**
     * @return The color as "#rrggbb", or null when the format doesn't give a color
     */
    public String getRGBColor(WebFormat format) {
        return getRGBColor(format, true);
    }

    /**
     * @param format The format
     * @param withNumberSign true to start the color with "#"
     * @return The color as "rrggbb" or "#rrggbb", or null when the format doesn't give a color
     */
    public String getRGBColor(WebFormat format, boolean withNumberSign) {
        String value = getRawValue(format);
        if (value == null) {
            return null;
        }
        int color;
        try {
            color = Integer.parseInt(value.trim());
        } catch (NumberFormatException nfe) {
            return null;
        }
        // red is in the low byte
        int rgb = ((color & 0xFF) << 16) | (color & 0xFF00) | ((color >> 16) & 0xFF);
        String hex = Integer.toHexString(0x1000000 | rgb).substring(1);
        return withNumberSign ? "#" + hex : hex;
    }
}
