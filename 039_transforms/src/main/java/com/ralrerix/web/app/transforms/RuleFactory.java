/*
 * Turns the properties of a web format into CSS values through a registry of rule objects. A
 * single RuleFactory holds a static map from each Rules constant to one shared Rule instance.
 * Callers either look a rule up or call fire with a ConverterContext, a target CSSProperty and
 * arguments specific to that rule. Each rule reads WFProperty values from the context's WebFormat
 * and writes its results back through the context: CSS properties, pseudo properties, bounding-box
 * sizes, border widths and effects. Rules often call other rules through the factory, and all
 * per-call state lives in the context.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.web.app.transforms.FormatPropertyConverterFactory.ConverterContext;
import com.ralrerix.web.app.utils.WFProperty;
import com.ralrerix.web.objects.WebFormat;
import com.ralrerix.web.objects.rw.RWGridGraphDef;
import com.ralrerix.web.objects.rw.RWSubsectionDef;
import com.ralrerix.web.objects.rw.RWUnitDef;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.owasp.encoder.Encode;

/**
 * Transform Rules that work to combine or configure multiple WF
 * properties into CSS.
 * <br/><br/>
 *
 * Rule instances should be accessed through a callable Rules enum:
 * <p><blockquote>
 * Rule myRule = RuleFactory.getInstance().rule(Rules.SomeEnumRule);
 * </blockquote></p>
 * <p>
 * or fired directly in the context of a <code>ConverterContext</code>
 * instance:
 * </p>
 * <p><blockquote>
 * RuleFactory.getInstance().fire(Rules.SomeEnumRule, ctx);
 * </blockquote></p>
 */
class RuleFactory {

    // Instance, to singleton-ize RuleFactory
    private static RuleFactory singleton = new RuleFactory();


    // Set of all Rules.
    enum Rules {
        /**
         * Every constant currently has an entry in the static block at the end. A constant added
         * without one makes rule() return null, and fire() then logs the ID and returns false.
         */
        CustomBorders,
        DropShadow,
        FillStyleColor,
        Font,
        GradientFill,
        HeightWidthMode,
    	Identity,
    	ImageDimension,
    	LineDimension,
        Padding,
    	PageWidth,
    	PanelDimension,
    	ImageDimensionWithFixedOuter,
        RotatedText,
        ShapeDimension,
        SimpleBorder,
    	SimpleDimension,
    	SubsectionDimension,
    	TemplateDimension,
        TemplateHeightWidthMode,
        TextAlignment,
        TextDecoration,
    	TextDimension,
        TextOverflow,
        ThreeDBorder,
    	WidgetHeightWidthMode,
    	ScrollerHeightWidthMode
    }

    /**
     * Immutable result of parsePointSizeStyle. It holds the numeric point size and the single word
     * that follows it in a border style string; for example "2.5pt dashed" gives 2.5 and "dashed".
     */
    static class PointSizeStylePair {
        private double pointSize;
        private String style;

        PointSizeStylePair(double pointSize, String style) {
            this.pointSize = pointSize;
            this.style = style;
        }

        public double getPointSize() {
            return pointSize;
        }

        public String getStyle() {
            return style;
        }
    }
    
    
    /**
     * Base class for all transformation rules, each of which typically involves
     * several WF properties processed in some combined way, or conditionally
     * based on other WF property values, etc.
     */
    static abstract class Rule {

        /**
         * Matches digits, an optional dot and further digits, then "pt", one space and one word
         * character run, across the whole string. "1pt solid" and "1.5pt double" match; ".5pt
         * solid", "1pt" and "1pt solid red" do not. Rule subclasses have no instance fields, so
         * one registered instance can serve every call.
         */
        private static final Pattern POINT_SIZE_STYLE = Pattern.compile("^(\\d+[\\.]?\\d*)pt (\\w+)$");
        
        /**
         * Returns whether the rule produced or applied its CSS. The meaning and type of args
         * differ per subclass, and subclasses cast args[0] or args[1] without checking, so a wrong
         * type throws ClassCastException and a missing element throws
         * ArrayIndexOutOfBoundsException.
         */
        public abstract boolean fire(ConverterContext ctx,
                                     CSSProperty css,
                                     Object... args);

        /**
         * Returns null rather than throwing when the string does not match, and logs it to
         * standard error. The callers in this file skip a null pair, so that side then contributes
         * no width.
         */
        protected PointSizeStylePair parsePointSizeStyle(String str) {
            Matcher m = POINT_SIZE_STYLE.matcher(str);
            PointSizeStylePair ret = null;

            // matches() needs the entire string to fit the pattern, so trailing text such as a
            // colour makes the whole value fail.
            if(m.matches())
                ret = new PointSizeStylePair(Double.parseDouble(m.group(1)),
                                             m.group(2));
            else
                System.err.println("Unexpected value for CSS Border Style: "+str);

            return ret;
        }

        protected boolean isTextRotated(ConverterContext ctx) {
            // A format without TextDirection falls back to 0 and counts as not rotated.
            return isTextRotated(WFProperty.TextDirection.getIntValue(ctx.getWebFormat(), 0));
        }

        protected boolean isTextRotated(int textDirection) {
            // Only exactly -90 and 90 count as rotated; values such as 180 or 45 leave everything
            // unrotated.
            return textDirection == -90 || textDirection == 90;
        }

        /**
         * Each inner array is a top/right/bottom/left quadruple and is changed in place; it needs
         * at least four elements. For -90, [T,R,B,L] becomes [R,B,L,T]; for 90, it becomes
         * [L,T,R,B]. Any other direction leaves the arrays unchanged.
         */
        protected void rotateProperties(String[][] values, int textDirection) {
            for(String[] pRot : values)
                if(textDirection == -90) {
                    // rotate counterclockwise
                    String tmp = pRot[0];

                    // Shifts elements 1..3 down one slot, then puts the saved top value last.
                    for(int i=0; i<3; ++i)
                        pRot[i] = pRot[i + 1];

                    pRot[3] = tmp;
                } else if(textDirection == 90) {
                    // rotate clockwise
                    String tmp = pRot[3];

                    // Walks from index 3 down so that no element is overwritten before it is
                    // copied, then puts the saved left value first.
                    for(int i=3; i>0; --i)
                        pRot[i] = pRot[i - 1];

                    pRot[0] = tmp;
                }
        }
    }

    //  **************************************************
    //
    //  Rule Factory internal map
    //
    //  **************************************************

    // Rules map, initialized in static{} below
    private static Map<Rules, Rule> ruleMap = new HashMap<Rules, Rule>();


    //  **************************************************
    //
    //  Private Constructor
    //
    //  **************************************************

    /**
     * Private CTOR.  Use RuleFactory.getInstance().rule(Rules) to access Rules.
     */
    private RuleFactory() { }



    //  **************************************************
    //
    //  Rule Implementations
    //
    //  **************************************************

    /**
     * Identity transformation, which simply uses the <code>value</code>
     * argument to set the <code>ctx</code> value for the <code>css</code>
     * <code>CSSProperty</code> to which it refers.
     */
    private static class IdentityRule extends Rule {
        public boolean fire(ConverterContext ctx, CSSProperty css, Object... args) {
            // Only args[0] is used and any further arguments are ignored. Because the call passes
            // a single Object, Java's first overload-resolution phase picks the private
            // non-varargs fire below, so this does not recurse.
            return fire(ctx, css, args[0]);
        }

        private boolean fire(ConverterContext ctx, CSSProperty css, Object value) {
            boolean ret = false;

            // With no target property, nothing is written and the rule reports false. Callers such
            // as dimension rules then return that false.
            if(css == null)
                System.err.println("No CSS Property was specified for value: "+value);
            else {
                ctx.setCSSProperty(css, value);

                ret = true;
            }

            return ret;
        }
    }


    /**
     * An internal enum type used to distinguish the relevant 
     * <code>WFProperty</code> value in calculating an outer dimension.
     *
     */
    enum DimType {
        /**
         * Only these four values are valid; fromCSS rejects every other CSSProperty.
         */
        top, left, width, height;

        /**
         * Static construction from a <code>css</code>
         * <code>CSSProperty</code>.  <code>CSSProperty</code> values other
         * than <em>top</em>, <em>left</em>, <em>width</em>, and
         * <em>height</em> should force <code>IllegalArgumentException</code>
         * because they are not to be used in the <code>*Dimension</code>
         * <code>Rule</code> instances.
         *
         */
        public static DimType fromCSS(CSSProperty css) {
            // Switching on a null enum throws NullPointerException. Any constant not listed falls
            // through to the IllegalArgumentException below.
            switch(css) {
                case top : return top;
                case left : return left;
                case width : return width;
                case height : return height;
            }

            throw new IllegalArgumentException("Unexpected CSS Property: "+css);
        }
    }

    /**
     * Simple size <code>Rule</code>, which then acts as a
     * <code>Rule</code> base class for such things as
     * <code>TextDimension</code> or <code>ImageDimension</code>
     * <code>Rule</code> instances.
     *
     */
    private static class SimpleDimensionRule extends Rule {

        /**
         * The DimType is resolved first, so a css other than top, left, width or height throws
         * before anything is computed. args[0] must be a String.
         */
        public boolean fire(ConverterContext ctx, CSSProperty css, Object... args) {
            return fire(ctx,
                        DimType.fromCSS(css),
                        css,
                        (String) args[0]);
        }

        /**
         * Subclasses override this to change the value or target property before delegating here.
         * "auto" goes straight to Identity without touching the bounding box. Any other value goes
         * through getInnerDimension. A NumberFormatException raised while converting the value
         * turns into a false result with nothing set.
         */
        protected boolean fire(ConverterContext ctx,
                               DimType dimType,
                               CSSProperty css,
                               String sWFVal) {
            boolean ret = false;
            Object value = null;

            try {
                // Comparing with the literal first means a null value does not throw here; it is
                // passed on to getInnerDimension.
                if("auto".equals(sWFVal)) {
                    value = sWFVal;
                } else {
                    value = getInnerDimension(ctx, dimType, css, sWFVal);
                }

                // The result is whatever Identity reports, which is false only when css is null.
                ret = RuleFactory.getInstance().fire(Rules.Identity, ctx, css, value);
            } catch(NumberFormatException ex) {
                ret = false;
            }

            return ret;
        }
        
        /**
         * Computes the outer size in pixels, records it in the bounding box, subtracts the
         * subclass's pixel offset and formats the rest. For example, an outer 120 with an offset
         * of 4 gives "116px", while an outer 3 with an offset of 4 gives the Integer 0. That is
         * why the return type is Object: a String or an Integer.
         */
        public Object getInnerDimension(ConverterContext ctx,
                               DimType dimType,
                               CSSProperty css,
                               String sWFVal) {
            
            Object value = null;
            
            // Get outer dimension in px
            int px = getOuterDimension(ctx, sWFVal, dimType);
            // The bounding box gets the size before the subclass offset is removed, so it keeps
            // the full outer extent.
            ctx.updateBoundingBox(css, px);

            px -= getPixelOffset(ctx, dimType);

            // Zero or negative results become the Integer 0 without a unit, never a negative
            // length.
            value = px > 0 ? px+"px" : 0;
            
            return value;
        }

        /**
         * Get a <code>pixel</code> integer value representing the outer
         * dimension for this <code>Rule</code>.  This is dependent on the
         * <code>DimType</code>.
         *
         */
        protected int getOuterDimension(ConverterContext ctx, String sWFVal, DimType dimType) {
            // The value goes through the context's locale-aware conversion to whole pixels.
            int ret = ctx.convertLocaleSpecificDimensionToPixels(sWFVal);

            // Only positions are affected: top is paired with HeightMode and left with WidthMode.
            // Width and height keep their converted value.
            if(dimType == DimType.top || dimType == DimType.left) {
                WebFormat wf = ctx.getWebFormat();
                WFProperty sizeMode = dimType == DimType.top ? WFProperty.HeightMode
                                                             : WFProperty.WidthMode;

                if(sizeMode.getIntValue(wf, 0) == 1)
                    // Position is zero when the size mode is 1
                    ret = 0;
            }

            return ret;
        }

        /**
         * Get <code>pixel</code> integer value to deduct from outer dimension
         * for this <code>Rule</code> in order to get <em>inner</em> dimension.
         * Default always returns 0.
         * 
         */
        protected int getPixelOffset(ConverterContext ctx, DimType dimType) {
            // With a zero offset, the inner and outer dimensions are equal for plain
            // SimpleDimension.
            return 0;
        }
    }

    /**
     * Dimension of a line.  The thickness dimension is rendered as zero,
     * while the bounding box uses the line weight.
     *
     */
    private static class LineDimensionRule extends Rule {
        public boolean fire(ConverterContext ctx, CSSProperty css, Object... args) {
            // args[0] must be the String size for the requested property.
            return fire(ctx, css, (String) args[0]);
        }

        private boolean fire(ConverterContext ctx, CSSProperty css, String sWFVal) {
            boolean ret = false;

            WebFormat wf = ctx.getWebFormat();
            Integer nOr = (Integer) WFProperty.LineOrientation.getObjectValue(wf);

            // Any non-zero orientation counts as not horizontal, so width becomes the thickness
            // axis.
            boolean bHorizLine =  nOr == 0;  // 0 = horiz
            boolean bIsThickness =
                    (bHorizLine && css == CSSProperty.height)
                    || (!bHorizLine && css == CSSProperty.width);

            // The CSS thickness is always written as zero, whatever the stored value is.
            if(bIsThickness)
                sWFVal = "0";

            int snapPx = ctx.convertLocaleSpecificDimensionToPixels(sWFVal);

            // A zero result is written as the Integer 0 and anything else as "Npx".
            Object value = snapPx == 0 ? 0 : snapPx+"px";

            ret = RuleFactory.getInstance().fire(Rules.Identity, ctx, css, value);

            // the bounding box uses the line weight for the thickness
            if (bIsThickness) {
                // For the thickness axis, the box size comes from the line weight instead of the
                // zero that was written to CSS.
                snapPx = getPixels(ctx);
            }

            // The bounding box is updated even when Identity returned false.
            ctx.updateBoundingBox(css, snapPx);

            return ret;
        }

        private int getPixels(ConverterContext ctx) {
            // LineWeight defaults to 0 and goes through the same pipeline used elsewhere: browser
            // fix with DPI and zoom, then the zoom fix, then conversion to pixels.
            WebFormat wf = ctx.getWebFormat();
            double pointSnap = ctx.fixPointsForBrowsers(WFProperty.LineWeight.getFloatValue(wf, 0),
                                                        ctx.getDpiConversion(),
                                                        ctx.getZoomFactor());
            pointSnap = ctx.fixPointsForZoom(pointSnap);
            return ctx.pointsToPixels(pointSnap);
        }
    }

    /**
     * Absolute <code>Rule</code> to get the dimension for any region that will
     * have a 3D border, plain border, or no border.  Not appropriate for
     * regions with custom borders.
     *
     */
    private static class ShapeDimensionRule extends SimpleDimensionRule {

        protected int getPixelOffset(ConverterContext ctx, DimType type) {
            // The two-sided point offset is summed first and rounded to pixels once.
            return ctx.pointsToPixels(getPointsOffset(ctx, type));
        }

        protected double getPointsOffset(ConverterContext ctx, DimType type) {
            // The DimType is ignored, so top, left, width and height all get the same offset.
            WFProperty prop;
            WebFormat wf = ctx.getWebFormat();
            double pointOffset = 0;

            // Any Border3DStyle above 0 selects the 3D weight; otherwise the plain line weight is
            // used.
            int threeDBorder = WFProperty.Border3DStyle.getIntValue(wf, 0);

            boolean has3DBorder = (threeDBorder > 0);

            prop = has3DBorder ? WFProperty.Border3DWeight : WFProperty.LineWeight;
            int lineStyle = WFProperty.LineStyle.getIntValue(wf, 0);

            // With no 3D border and LineStyle 0, the offset is 0 even if a LineWeight is set.
            if( !has3DBorder && lineStyle == 0 )
                pointOffset = 0;
            else
                pointOffset = prop.getFloatValue(wf, 0);

            // The browser and zoom fixes apply to the one-side weight before it is doubled.
            pointOffset = ctx.fixPointsForBrowsers(pointOffset,
                                                   ctx.getDpiConversion(),
                                                   ctx.getZoomFactor());
            pointOffset = ctx.fixPointsForZoom(pointOffset);

            // The width is doubled because the border sits on both opposite sides. For example, a
            // fixed weight of 1.5 gives 3 points.
            return pointOffset * 2;
        }
    }

    /**
     * Dimension <code>Rule</code> for images, deducting either the 3D border
     * or the per-side custom border widths.
     *
     */
    private static class ImageDimensionRule extends ShapeDimensionRule {

        /**
         * The 3D case uses twice the integer Border3DWeight with only the zoom fix. The
         * custom-border case sums the two relevant sides, each with the browser fix, and then
         * applies the zoom fix once to the total.
         */
        protected double getPointsOffset(ConverterContext ctx, DimType type) {
            WebFormat wf = ctx.getWebFormat();

            double pointOffset = 0;
            
            int threeDBorder = WFProperty.Border3DStyle.getIntValue(wf, 0);
            
            boolean has3DBorder = (threeDBorder > 0);

            if(has3DBorder) {
                // Total offset, even for asymmetric
                pointOffset = 2 * WFProperty.Border3DWeight.getIntValue(wf, 0);
            } else {
                // Only DimType.height selects the top and bottom pair; width, top and left all use
                // the left and right styles.
                pointOffset = getBorderPoints(ctx,
                                              type == DimType.height,
                                              wf);
            }

            pointOffset = ctx.fixPointsForZoom(pointOffset);

            return pointOffset;
        }

        /**
         * Adds the point sizes parsed from the two sides' mapped style strings, each given the
         * browser fix. For example, "1pt solid" and "2pt dashed" add the fixed values of 1 and 2.
         * A side whose style does not parse adds nothing. Callers apply the zoom fix to the total.
         */
        protected double getBorderPoints(ConverterContext ctx,
                                         boolean bVertical,
                                         WebFormat wf) {
            WFProperty prop[] = new WFProperty[2];

            // bVertical selects top and bottom; otherwise left and right are used.
            if(bVertical) {
                prop[0] = WFProperty.TopStyle;
                prop[1] = WFProperty.BottomStyle;
            } else {
                prop[0] = WFProperty.LeftStyle;
                prop[1] = WFProperty.RightStyle;
            }

            double pointOffset = 0;

            for(WFProperty p : prop) {
                // The mapped value is expected in the "<size>pt <word>" form that
                // parsePointSizeStyle accepts.
                String sStyle = p.getMappedValue(wf);
                PointSizeStylePair pvp = parsePointSizeStyle(sStyle);

                if(pvp != null)
                    pointOffset += ctx.fixPointsForBrowsers(pvp.getPointSize(),
                            ctx.getDpiConversion(),
                            ctx.getZoomFactor());
            }

            return pointOffset;
        }
    }

    /**
     * Image dimension <code>Rule</code> whose outer dimension is the value
     * itself, read as a whole number of pixels.
     *
     */
    private static class ImageDimensionWithFixedOuterRule extends ImageDimensionRule {
        @Override
        protected int getOuterDimension(ConverterContext ctx, String sWFVal, DimType dimType) {
            // Input such as "12px", "12.5" or null throws NumberFormatException, which
            // SimpleDimensionRule.fire catches and turns into a false result.
            int iOuterDim = Integer.valueOf(sWFVal, 10).intValue();
            return iOuterDim;
        }
    }

    /**
     * Height/width <code>Rule</code> for panels; the height excludes the
     * title bar when one is shown.
     *
     */
    static class PanelDimensionRule extends ImageDimensionRule {
        @Override
        public Object getInnerDimension(ConverterContext ctx,
                               DimType dimType,
                               CSSProperty css,
                               String sWFVal) {
            Object value = null;
            int px = getOuterDimension(ctx, sWFVal, dimType);

            // The border offset is the ImageDimensionRule offset for this DimType.
            int pxBorderOffset = getPixelOffset(ctx, dimType);
            px -= pxBorderOffset;

            // Adjust for titlebar
            if( (css == CSSProperty.height)
                    && WFProperty.ShowTitleBar.getBoolValue(ctx.getWebFormat(), false) ) {
                // height is reported with the title bar removed
                int pxTitleBar = 0;
                // The title bar height is the Height property of format 2 of the parent unit's
                // definition. A null default means that nothing is deducted when the property is
                // absent.
                String skey = WFProperty.Height.getStringValue(ctx.getRWUnit()
                                                               .getParent()
                                                               .getDefinition()
                                                               .getFormat(2),
                                                               null);
                if(skey != null)
                    pxTitleBar = ctx.convertLocaleSpecificDimensionToPixels(skey);

                px -= pxTitleBar;
            }

            // Sizes of zero or below become "0", so the title bar deduction can never produce a
            // negative length.
            value = (px > 0) ? px+"px" : "0";
            return value;
        }
    }

    /**
     * Width <code>Rule</code> for the page, deducting the left/right margins
     * and borders.
     *
     */
    private static class PageWidthRule extends ImageDimensionRule {

        /**
         * The DimType is ignored, so the offset is always the left and right borders plus the left
         * and right margins, with the zoom fix applied once to the sum.
         */
        protected double getPointsOffset(ConverterContext ctx, DimType type) {
            WebFormat wf = ctx.getWebFormat();

            double pointOffset = getBorderPoints(ctx, false, wf);

            pointOffset += getMarginPoints(ctx);
            pointOffset = ctx.fixPointsForZoom(pointOffset);

            return pointOffset;
        }

        /**
         * Each margin string goes through locale number conversion and is treated as inches, which
         * inchesToPoints turns into points. The margins get no browser fix here, only the zoom fix
         * the caller applies to the total.
         */
        private double getMarginPoints(ConverterContext ctx) {
            WebFormat wf = ctx.getWebFormat();

            double marginOffset = 0;

            WFProperty[] prop = { WFProperty.MarginLeft, WFProperty.MarginRight };
            for(WFProperty p : prop) {
                String sSizeMargin = p.getStringValue(wf, null);
                double dSize = ctx.convertLocaleSpecificNumberToDouble(sSizeMargin);
                marginOffset += ctx.inchesToPoints(dSize);
            }

            return marginOffset;

        }
    }

    /**
     * Height/width <code>Rule</code> to get the dimension for
     * <code>text</code> elements, accounting for borders, padding and
     * rotation.
     *
     */
    private static class TextDimensionRule extends ImageDimensionRule {
        @Override
        protected boolean fire(ConverterContext ctx,
                DimType dimType,
                CSSProperty css,
                String sWFVal) {
            if(isTextRotated(ctx)) {
                // When a rotated element fits its height to contents, the width dimension, which
                // feeds CSS height after the swap, is forced to "auto".
                if(((Integer) WFProperty.HeightMode.getObjectValue(ctx.getWebFormat())).intValue()
                        == 2
                    && dimType == DimType.width)
                    sWFVal = "auto";

                css = dimType == DimType.width ? CSSProperty.height
                                               : CSSProperty.width;
            }

            // Goes through SimpleDimensionRule.fire, so "auto" skips the offsets and the bounding
            // box.
            return super.fire(ctx, dimType, css, sWFVal);
        }

        protected double getPointsOffset(ConverterContext ctx, DimType type) {
            // Adds padding to the border offset from ImageDimensionRule. Each part has already had
            // its own zoom fix, so neither is zoomed twice.
            WebFormat wf = ctx.getWebFormat();

            double pointOffset = super.getPointsOffset(ctx, type);
            pointOffset += getPaddingPoints(ctx,
                                             type == DimType.height,
                                             wf);

            return pointOffset;
        }

        /**
         * Pairs sides the same way as getBorderPoints: height uses top and bottom, everything else
         * uses left and right. Each padding value, defaulting to 0, gets the browser fix, and the
         * zoom fix is applied to the sum.
         */
        private double getPaddingPoints(ConverterContext ctx,
                                        boolean bVertical,
                                        WebFormat wf) {
            WFProperty[] prop = new WFProperty[2];

            if(bVertical) {
                prop[0] = WFProperty.TopPadding;
                prop[1] = WFProperty.BottomPadding;
            } else {
                prop[0] = WFProperty.LeftPadding;
                prop[1] = WFProperty.RightPadding;
            }

            double pointOffset = 0;

            for(WFProperty p : prop)
                pointOffset += ctx.fixPointsForBrowsers(p.getFloatValue(wf, 0),
                        ctx.getDpiConversion(),
                        ctx.getZoomFactor());

            return ctx.fixPointsForZoom(pointOffset);
        }
    }

    /**
     * Dimension <code>Rule</code> for templates.  When the window state is 2,
     * top/left are set to 0 and the real values are kept in the
     * <em>normTop</em>/<em>normLeft</em> pseudo properties.
     *
     */
    private static class TemplateDimensionRule extends SimpleDimensionRule {
        @Override
        protected boolean fire(ConverterContext ctx,
                DimType dimType,
                CSSProperty css,
                String sWFVal) {
            if(WFProperty.WindowState.getIntValue(ctx.getWebFormat(), 0) == 2
                && (dimType == DimType.top || dimType == DimType.left)) {
                // The CSS value is written first; if that fails, no pseudo property is stored and
                // false is returned.
                if(!super.fire(ctx, dimType, css, "0")) return false;

                // A fresh SimpleDimensionRule is used for a zero offset. It still zeroes the
                // position when the matching size mode is 1, and because it gets a null css it
                // records the bounding box with no property.
                SimpleDimensionRule rule = new SimpleDimensionRule();
                Object normalizedDim = rule.getInnerDimension(ctx,
                                                              dimType,
                                                              null,
                                                              sWFVal);
                String key = dimType == DimType.top
                             ? "normTop"
                             : "normLeft";

                // The value is written through the String-keyed setCSSProperty, so the key is a
                // pseudo property rather than a CSSProperty.
                ctx.setCSSProperty(key, normalizedDim);

                return true;
            }
                
            return super.fire(ctx, dimType, css, sWFVal);
        }
    }

    /**
     * Sets a subsection's height (for css height) or width (for anything else) from its grow and
     * shrink flags. If neither flag is set, the size itself is written. If it can only shrink, the
     * size becomes the maximum. If it can grow, the maximum is the configured limit, or "none"
     * when there is no limit.
     */
    private static class SubsectionDimensionRule extends Rule {

        public boolean fire(ConverterContext ctx, CSSProperty css, Object... args) {
            // args[0] must be the String size.
            return fire(ctx, css, (String)args[0]);
        }

        private boolean fire(ConverterContext ctx, CSSProperty css, String sWFVal) {
            WebFormat wf = ctx.getWebFormat();

            WFProperty propShrink;
            WFProperty propGrow;
            WFProperty propLimit;

            if(css == CSSProperty.height) {
                propShrink = WFProperty.CanShrink;
                propGrow = WFProperty.CanGrow;
                propLimit = WFProperty.MaxHeight;
            } else {
                propShrink = WFProperty.CanShrinkHorizontal;
                propGrow = WFProperty.CanGrowHorizontal;
                propLimit = WFProperty.MaxWidth;
            }

            boolean bCanShrink = false;
            boolean bCanGrow = false;

            // The flags are read only when the section height is auto; otherwise both stay false
            // and the size is fixed.
            if(ctx.isSectionHeightAuto()) {
                bCanShrink = propShrink.getBoolValue(wf, false);
                bCanGrow = propGrow.getBoolValue(wf, false);
            }

            // A missing limit, or one that converts to 0 or fewer pixels, leaves the maximum as
            // "none".
            String sLimit = propLimit.getStringValue(wf, null);
            String value = "none";
            CSSProperty cssLimit = CSSProperty.maxHeight;

            if(sLimit != null) {
                int pxLimit = ctx.convertLocaleSpecificDimensionToPixels(sLimit);
                if(pxLimit > 0)
                    value = pxLimit+"px";
            }

            // Any css other than height is treated as width from here on, and the matching max
            // property is chosen.
            if(css == CSSProperty.height) {
                css = CSSProperty.height;
                cssLimit = CSSProperty.maxHeight;
            } else {
                css = CSSProperty.width;
                cssLimit = CSSProperty.maxWidth;
            }

            // Unlike the dimension rules, a zero size still gets the unit and becomes "0px".
            Object sizeValue = ctx.convertLocaleSpecificDimensionToPixels(sWFVal)+"px";

            // Exactly one of the four flag combinations below applies, so each call writes a
            // single CSS property.
            if( !bCanShrink && ! bCanGrow )
                ctx.setCSSProperty(css, sizeValue);

            if(bCanShrink && !bCanGrow)
                ctx.setCSSProperty(cssLimit, sizeValue);

            if(bCanGrow && !bCanShrink)
                ctx.setCSSProperty(cssLimit, value);

            if(bCanShrink && bCanGrow)
                ctx.setCSSProperty(cssLimit, value);

            // The cast to RWSubsectionDef happens only when bCanShrink is true, because of
            // short-circuit evaluation. The full size is stored only when some child shows a title
            // bar.
            if(bCanShrink
                && hasPortal((RWSubsectionDef) ctx.getRWUnit().getDefinition())) {
                // keep the full size as a normalized pseudo property
                String key = css == CSSProperty.height
                         ? "normHeight"
                         : "normWidth";

                ctx.setCSSProperty(key, sizeValue);
            }

            // The result is always true, whichever branch wrote a value.
            return true;
        }

        /**
         * Looks only at the direct children and stops at the first grid or graph whose own format
         * has ShowTitleBar set to true.
         */
        private boolean hasPortal(RWSubsectionDef sectionDef) {
            // A portal is a grid/graph child that shows a title bar
            for(int i=0; i<sectionDef.getChildCount(); ++i) {
                RWUnitDef unit = sectionDef.getChild(i);

                if(unit instanceof RWGridGraphDef
                    && WFProperty.ShowTitleBar.getBoolValue(unit.getFormat(), false))
                    return true;
            }

            return false;
        }
    }

    private static class HeightWidthModeRule extends Rule {

        public boolean fire(ConverterContext ctx, CSSProperty cssFinal, Object... args) {
            // args[0] must be the Integer mode and args[1] the Rules constant of the size rule to
            // delegate to.
            return fire(ctx,
                        cssFinal,
                        ((Integer) args[0]).intValue(),
                        (Rules) args[1]);
        }

        /**
         * Mode 0 hands the stored Height or Width to the size rule. Mode 1 writes "100%". Mode 2
         * flags fit-to-contents and writes "auto", except for the vertical axis of rotated text.
         * Any other mode logs and returns false.
         */
        protected boolean fire(ConverterContext ctx,
                               CSSProperty cssFinal,
                               int nHWMode,
                               Rules ruleSize) {
            boolean ret = false;
            WebFormat wf = ctx.getWebFormat();

            RuleFactory ruleFactory = RuleFactory.getInstance();

            switch(nHWMode)  {
            case 0:

                // Fixed size
                WFProperty propDim = cssFinal == CSSProperty.height ? WFProperty.Height
                                                               : WFProperty.Width;

                // The size rules in this file cast args[0] to String, so the stored property value
                // must be a String.
                return ruleFactory.fire(ruleSize,
                                         ctx,
                                         cssFinal,
                                         propDim.getObjectValue(wf));
            case 1:

                // Full size
                ret = ruleFactory.fire(Rules.Identity, ctx, cssFinal, "100%");
                break;
            case 2:

                // Fit to Contents
                ctx.indicateFitToContents(cssFinal);

                // For rotated text, the vertical axis still gets a real size from Height instead
                // of "auto".
                if(isTextRotated(ctx)
                    && cssFinal == CSSProperty.height)  // vertical
                    ret = ruleFactory.fire(ruleSize,
                                            ctx,
                                            cssFinal,
                                            WFProperty.Height.getObjectValue(wf));
                else {
                    // If Identity fails, the size rule is skipped. Rules built on
                    // SimpleDimensionRule pass "auto" straight to Identity again, without updating
                    // the bounding box.
                    ret = ruleFactory.fire(Rules.Identity, ctx, cssFinal, "auto")
                          && ruleFactory.fire(ruleSize, ctx, cssFinal, "auto");
                }

                break;
            default:
                // Unknown modes write nothing, and the result stays false.
                System.err.println("Unexpected value for "
                        +cssFinal.name()+" mode: "+nHWMode);
            }

            return ret;
        }
    }

    private static class ScrollerHeightWidthModeRule extends HeightWidthModeRule {
        
        @Override
        protected boolean fire(ConverterContext ctx,
                               CSSProperty cssFinal,
                               int nHWMode,
                               Rules ruleSize) {            
            // Adjust final attr and applied mode
            if(nHWMode == 2) {
                // Fit to contents uses the fixed size when orientation is 0
                WebFormat wf = ctx.getRWUnit().getDefinition().getFormat();
                int iOrientation = WFProperty.Orientation.getIntValue(wf, 0);
                nHWMode = iOrientation == 0 ? 0 : 2;
            }
            return super.fire(ctx, cssFinal, nHWMode, ruleSize);
        }
      }

    private static class TemplateHeightWidthModeRule extends HeightWidthModeRule {

        /**
         * The keys are identical to those in WidgetHeightWidthModeRule and
         * SubsectionDimensionRule, so all of them write the same pseudo properties.
         */
        private static final String PSEUDO_PROP_NORMALIZED_HEIGHT = "normHeight";
        private static final String PSEUDO_PROP_NORMALIZED_WIDTH = "normWidth";

        @Override
        protected boolean fire(ConverterContext ctx,
                               CSSProperty cssFinal,
                               int nHWMode,
                               Rules ruleSize) {
            WebFormat wf = ctx.getWebFormat();
            int wStateMode = WFProperty.WindowState.getIntValue(wf, 0);
            boolean bIssuePreferencesFitContents =
                WFProperty.Prefetch.getBoolValue(wf, false)
                && wStateMode == 0
                && nHWMode == 2;

            // Adjust final attr and applied mode
            if(bIssuePreferencesFitContents) nHWMode = 0;

            // A failed base fire stops here, so neither the flag nor the pseudo property is set.
            if( !super.fire(ctx, cssFinal, nHWMode, ruleSize))
                return false;

            // Flagging after the fixed-size fire differs from base mode 2, which flags before
            // firing anything.
            if(bIssuePreferencesFitContents)
                ctx.indicateFitToContents(cssFinal);

            if(wStateMode != 0) {
                // keep the old dimension as a normalized pseudo property
                String normalizedDim;
                WFProperty propOld;
                String key;

                if(cssFinal == CSSProperty.height) {
                    propOld = WFProperty.OldHeight;
                    key = TemplateHeightWidthModeRule.PSEUDO_PROP_NORMALIZED_HEIGHT;
                } else {
                    propOld = WFProperty.OldWidth;
                    key = TemplateHeightWidthModeRule.PSEUDO_PROP_NORMALIZED_WIDTH;
                }

                // The old dimension must be stored as a String for this cast and for
                // getInnerDimension.
                normalizedDim = (String) propOld.getObjectValue(wf);

                DimType dimType = DimType.fromCSS(cssFinal);
                // A new ImageDimensionRule is used, whatever ruleSize was. The saved value
                // therefore always has image-style border offsets removed, and it is computed with
                // a null css.
                ImageDimensionRule idr = new ImageDimensionRule();
                Object normalizedInnerValue = idr.getInnerDimension(ctx,
                                                                    dimType,
                                                                    null,
                                                                    normalizedDim);
                ctx.setCSSProperty(key, normalizedInnerValue);
            }

            return true;
        }
    }

    private static class WidgetHeightWidthModeRule extends HeightWidthModeRule {

        private static final String PSEUDO_PROP_NORMALIZED_HEIGHT = "normHeight";
        private static final String PSEUDO_PROP_NORMALIZED_WIDTH = "normWidth";

        @Override
        protected boolean fire(ConverterContext ctx,
                               CSSProperty cssFinal,
                               int nHWMode,
                               Rules ruleSize) {
            WebFormat wf = ctx.getWebFormat();
            int wStateMode = WFProperty.WindowState.getIntValue(wf, 0);
            
            // Adjust final attr and applied mode
            int nAppliedMode = nHWMode;
            // nHWMode keeps the requested mode so that the flag check below still sees 2.
            if(nHWMode == 2) nAppliedMode = 0;

            if( !super.fire(ctx, cssFinal, nAppliedMode, ruleSize))
                return false;

            if(nHWMode == 2)
                ctx.indicateFitToContents(cssFinal);
            
            // Any non-zero window state stores the old dimension. This is the same procedure as in
            // TemplateHeightWidthModeRule.
            if(wStateMode != 0) {
                // keep the old dimension as a normalized pseudo property
                String normalizedDim;
                WFProperty propOld;
                String key;

                if(cssFinal == CSSProperty.height) {
                    propOld = WFProperty.OldHeight;
                    key = WidgetHeightWidthModeRule.PSEUDO_PROP_NORMALIZED_HEIGHT;
                } else {
                    propOld = WFProperty.OldWidth;
                    key = WidgetHeightWidthModeRule.PSEUDO_PROP_NORMALIZED_WIDTH;
                }

                // The old dimension must be a String value here.
                normalizedDim = (String) propOld.getObjectValue(wf);

                DimType dimType = DimType.fromCSS(cssFinal);
                // As in the template rule, the offsets are image border offsets and do not depend
                // on ruleSize.
                ImageDimensionRule idr = new ImageDimensionRule();
                Object normalizedInnerValue = idr.getInnerDimension(ctx,
                                                                    dimType,
                                                                    null,
                                                                    normalizedDim);
                ctx.setCSSProperty(key, normalizedInnerValue);
            }

            return true;
        }
    }

    private static class ColorStyleRule extends Rule {

        public boolean fire(ConverterContext ctx, CSSProperty css, Object... args) {
            // args[0] must be the Integer FillStyle. Style 0 writes FillColor, style 1 writes
            // "transparent", style 2 delegates to the gradient rule, and any other style logs and
            // returns false.
            return fire(ctx, css, ((Integer) args[0]).intValue());
        }

        private boolean fire(ConverterContext ctx, CSSProperty css, int fillStyle) {
            boolean ret = false;

            WebFormat wf = ctx.getWebFormat();

            switch(fillStyle) {
            case 0:
                // Only a FillColor set on this format itself is written; otherwise the rule
                // reports false and writes nothing.
                if(!WFProperty.FillColor.hasOwnProperty(wf))
                    break;

                ret = RuleFactory.getInstance()
                      .fire(Rules.Identity,
                            ctx,
                            css,
                            WFProperty.FillColor.getRGBColor(wf));

                break;
            case 1:
                ret = RuleFactory.getInstance()
                      .fire(Rules.Identity, ctx, css, "transparent");

                break;
            case 2:
                // The gradient rule gets an empty args array, which it ignores.
                ret = RuleFactory.getInstance()
                      .fire(Rules.GradientFill, ctx, css);

                break;
            default:
                System.err.println("Unexpected value for FillStyle: "+fillStyle);
            }

            return ret;
        }
    }

    private static class GradientFillRule extends Rule {

        public boolean fire(ConverterContext ctx, CSSProperty css, Object... args) {
            // The args are ignored, so an empty or null array is accepted.
            return fire(ctx, css);
        }

        /**
         * Writes FillColor as a plain colour on css, then adds a two-colour gradient effect
         * through the context. The result reflects only the plain colour write.
         */
        private boolean fire(ConverterContext ctx, CSSProperty css) {

            // Get the fill color values for the gradient
            boolean ret = false;

            WebFormat wf = ctx.getWebFormat();

            String gradientColor1 = WFProperty.FillColor.getRGBColor(wf, false);

            ret = RuleFactory.getInstance()
                  .fire(Rules.Identity,
                        ctx,
                        css,
                        WFProperty.FillColor.getRGBColor(wf));

            String gradientColor2 = WFProperty.GradientColor.getRGBColor(wf,
                                                                         false);

            // Get the angle and offsets and determine gradient direction
            int angle = WFProperty.GradientAngle.getIntValue(wf, 0);
            int xprop = WFProperty.GradientXOffset.getIntValue(wf, 0);
            int yprop = WFProperty.GradientYOffset.getIntValue(wf, 0);

            // The colours are swapped when the angle is 0 with an X offset of 100, or the angle is
            // 90 with a Y offset of 100. For example, angle 90 with Y offset 100 starts from
            // GradientColor.
            if ((angle==0 && xprop==100) || (angle==90 && yprop==100)) {
                String tmpColor = gradientColor1;
                gradientColor1 = gradientColor2;
                gradientColor2 = tmpColor;
            }

            // The first argument is 1 only for angle 0; every other angle passes 0.
            ctx.addGradientEffect(angle == 0 ? 1 : 0, gradientColor1, gradientColor2);

            return ret;
        }
    }

    private static class DropShadowRule extends Rule {

        public boolean fire(ConverterContext ctx, CSSProperty css, Object... args) {
            // css is ignored, and args[0] must be a Boolean.
            return fire(ctx, ((Boolean) args[0]).booleanValue());
        }

        private boolean fire(ConverterContext ctx, boolean bDropShadow) {
            boolean ret = false;

            WebFormat wf = ctx.getWebFormat();

            if (bDropShadow) {

                // DropShadowDepth defaults to -1 when absent and is zoom-fixed before the check.
                double dDepth = ctx.
                    fixPointsForZoom(WFProperty.DropShadowDepth.getIntValue(wf, -1));

                // The check applies after zoom scaling, so a depth that scales below 1 point adds
                // no shadow and returns false.
                if(dDepth >= 1) {

                    int nPxDepth = ctx.pointsToPixels(dDepth);

                    // Both sizes grow by the same pixel depth before the effect is added.
                    ctx.incrHeight(nPxDepth);
                    ctx.incrWidth(nPxDepth);

                    ctx.addDropShadowEffect(nPxDepth);

                    ret = true;
                }
            }

            return ret;
        }
    }

    private static class SimpleBorderRule extends Rule {

        public boolean fire(ConverterContext ctx, CSSProperty css, Object... args) {
            // Both css and args are ignored.
            return fire(ctx);
        }

        private boolean fire(ConverterContext ctx) {
            boolean ret = false;

            WebFormat wf = ctx.getWebFormat();

            // Runs only when at least one line property is set on this format itself; otherwise
            // the result is false.
            if( WFProperty.LineWeight.hasOwnProperty(wf)
                || WFProperty.LineStyle.hasOwnProperty(wf)
                || WFProperty.LineColor.hasOwnProperty(wf)) {

                StringBuilder border = new StringBuilder();
                CSSProperty css;
                Integer nOr = (Integer) WFProperty.LineOrientation.getObjectValue(wf);

                // Without LineOrientation, all four sides get the border. Orientation 1 uses the
                // left border, and any other value uses the top border.
                if (nOr != null) {
                    // Consider rotation
                    int lineProp = nOr.intValue();
                    switch(lineProp) {
                        case 1 : css = CSSProperty.borderLeft;
                                 break;
                        default : css = CSSProperty.borderTop;
                                 break;
                    }
                } else css = CSSProperty.border;

                // Same order as elsewhere: the browser fix first, then the zoom fix.
                double pointWeight = ctx.fixPointsForZoom(
                                        ctx.fixPointsForBrowsers(
                                            WFProperty.LineWeight.getFloatValue(wf, 0),
                                            ctx.getDpiConversion(),
                                            ctx.getZoomFactor()));

                // Java prints whole doubles with ".0", so a weight of 1 becomes "1.0pt".
                border.append(pointWeight+"pt");

                // A null mapped style or colour is left out together with its separating space.
                String s = WFProperty.LineStyle.getMappedValue(wf);

                if(s != null) {
                    border.append(" ");
                    border.append(s);
                }

                s = WFProperty.LineColor.getRGBColor(wf);

                if(s != null) {
                    border.append(" ");
                    border.append(s);
                }

                ctx.setCSSProperty(css, border.toString());

                // The weight is doubled in points and rounded to pixels once. Both the horizontal
                // and vertical totals get this value, even for a single-side line.
                int pixelWeight = ctx.pointsToPixels(pointWeight * 2);
                ctx.setBorderWidthLeftRight(pixelWeight);
                ctx.setBorderWidthTopBottom(pixelWeight);

                ret = true;
            }

            return ret;
        }
    }

    private static class ThreeDBorderRule extends Rule {

        // CSS border style used for 3D borders
        private static final String CSS_BORDER_STYLE_VALUE_THREE_D = "solid";

        public boolean fire(ConverterContext ctx, CSSProperty css, Object... args) {
            // css is ignored, and args[0] must be the Integer Border3DStyle; only values above 0
            // produce a border.
            return fire(ctx, ((Integer) args[0]).intValue());
        }

        private boolean fire(ConverterContext ctx, int nBorder3d) {

            boolean ret = false;

            if (nBorder3d > 0) {

                WebFormat wf = ctx.getWebFormat();

                // The 3D weight is read as an integer and gets only the zoom fix here, not the
                // browser fix.
                double dWeight3D = ctx.fixPointsForZoom(
                        WFProperty.Border3DWeight.getIntValue(wf, 0));

                if(dWeight3D < 1) ret = true;  // vacuous
                else {

                    // Colours are listed top, right, bottom, left, the order that rotateProperties
                    // and setCSSPropertyTRBL use.
                    String[] sBorderColor = new String[]{
                        WFProperty.Border3DTopColor.getRGBColor(wf),
                        WFProperty.Border3DRightColor.getRGBColor(wf),
                        WFProperty.Border3DBottomColor.getRGBColor(wf),
                        WFProperty.Border3DLeftColor.getRGBColor(wf)
                        };

                    // For rotated text, the colour array is turned so that each colour follows its
                    // side.
                    if(isTextRotated(ctx)) {
                        int textDirection = WFProperty.TextDirection.getIntValue(wf, 0);
                        rotateProperties(new String[][] { sBorderColor },
                                         textDirection);
                    }

                    ctx.setCSSPropertyTRBL(CSSProperty.borderColor,
                                          sBorderColor);
                    ctx.setCSSProperty(CSSProperty.borderWidth,
                                      dWeight3D+"pt");
                    ctx.setCSSProperty(CSSProperty.borderStyle,
                                      CSS_BORDER_STYLE_VALUE_THREE_D);

                    // As with the simple border, the doubled weight in points is rounded to pixels
                    // once and set for both axes.
                    int pixelWeight = ctx.pointsToPixels(dWeight3D * 2);
                    ctx.setBorderWidthLeftRight(pixelWeight);
                    ctx.setBorderWidthTopBottom(pixelWeight);

                    ret = true;
                }
            }

            return ret;
        }
    }

    private static class CustomBordersRule extends Rule {

        public boolean fire(ConverterContext ctx, CSSProperty css, Object... args) {
            // Both css and args are ignored. The result is always true, even when nothing is
            // written.
            return fire(ctx);
        }

        private boolean fire(ConverterContext ctx) {
            WebFormat wf = ctx.getWebFormat();

            // Arrays are indexed top, right, bottom, left throughout this method.
            String[] borderColor = new String[]{
                WFProperty.TopColor.getRGBColor(wf),
                WFProperty.RightColor.getRGBColor(wf),
                WFProperty.BottomColor.getRGBColor(wf),
                WFProperty.LeftColor.getRGBColor(wf)
                };

            WFProperty [] borderStyle = {
                WFProperty.TopStyle,
                WFProperty.RightStyle,
                WFProperty.BottomStyle,
                WFProperty.LeftStyle
            };

            // This stays true if every side parses to zero width, and also if no side parses at
            // all.
            boolean bAllZeroWidth = true;
            String[] borderWidth = new String[4];
            String[] brdStyle = new String[4];
            double[] pointOffsetTRBL = new double[4];

            // A side whose style does not parse keeps null style and width entries and a zero
            // offset.
            for(int i=0; i<4; ++i) {
                String sStyle = borderStyle[i].getMappedValue(wf);
                PointSizeStylePair pvp = parsePointSizeStyle(sStyle);

                if(pvp != null) {
                    brdStyle[i] = pvp.getStyle();
                    double pointOffset = ctx.fixPointsForBrowsers(pvp.getPointSize(),
                            ctx.getDpiConversion(),
                            ctx.getZoomFactor());

                    // A single non-zero side is enough to force output below.
                    bAllZeroWidth = bAllZeroWidth && (pointOffset == 0);
                    pointOffsetTRBL[i] = pointOffset;

                    borderWidth[i] = pointOffset+"pt";
                }
            }

            // Output is skipped only when every width is zero and the context omits CSS for
            // initial values.
            if(!bAllZeroWidth || !ctx.getOmitCSSForInitialValue()) {
                // Colour, style and width arrays are rotated together, so each side keeps its own
                // set.
                if(isTextRotated(ctx)) {
                    int textDirection = WFProperty.TextDirection.getIntValue(wf, 0);
                    rotateProperties(new String[][] {
                                  borderColor, brdStyle, borderWidth
                                     },
                                     textDirection);
                }

                ctx.setCSSPropertyTRBL(CSSProperty.borderColor,
                                      borderColor);
                ctx.setCSSPropertyTRBL(CSSProperty.borderStyle,
                                      brdStyle);
                ctx.setCSSPropertyTRBL(CSSProperty.borderWidth,
                                      borderWidth);

                // Left (index 3) plus right (index 1), and top (0) plus bottom (2), are summed in
                // points before a single rounding to pixels.
                ctx.setBorderWidthLeftRight(ctx.pointsToPixels(pointOffsetTRBL[3] + pointOffsetTRBL[1]));
                ctx.setBorderWidthTopBottom(ctx.pointsToPixels(pointOffsetTRBL[0] + pointOffsetTRBL[2]));
            }

            return true;
        }
    }

    private static class PaddingRule extends Rule {

        public boolean fire(ConverterContext ctx, CSSProperty css, Object... args) {
            // Both css and args are ignored.
            return fire(ctx);
        }

        private boolean fire(ConverterContext ctx) {
            boolean ret = false;

            WebFormat wf = ctx.getWebFormat();

            // Runs only when at least one padding side is set on this format itself; otherwise the
            // result is false.
            if( WFProperty.TopPadding.hasOwnProperty(wf)
                || WFProperty.RightPadding.hasOwnProperty(wf)
                || WFProperty.BottomPadding.hasOwnProperty(wf)
                || WFProperty.LeftPadding.hasOwnProperty(wf)) {

                String [] padding = new String[4];
                WFProperty [] wfp = {
                    WFProperty.TopPadding,
                    WFProperty.RightPadding,
                    WFProperty.BottomPadding,
                    WFProperty.LeftPadding
                };

                for (int i = 0; i < 4; ++i) {
                    float ems = wfp[i].getFloatValue(wf, 0);

                    // An exact zero is written as "0" without a unit. Other values are zoom-fixed
                    // and printed as Java floats, for example "3.0pt" when the zoom fix leaves 3
                    // unchanged.
                    if (ems == 0)
                        padding[i] = "0";
                    else {
                        ems = (float) ctx.fixPointsForZoom(ems);
                        padding[i] = ems + "pt";
                    }
                }

                // For rotated text, the padding quadruple is turned with the same rules as
                // borders.
                if(isTextRotated(ctx)) {
                    int textDirection = WFProperty.TextDirection.getIntValue(wf, 0);
                    rotateProperties(new String[][] { padding }, textDirection);
                }

                ctx.setCSSPropertyTRBL(CSSProperty.padding, padding);

                ret = true;
            }

            return ret;
        }
    }

    private static class TextDecorationRule extends Rule {

        public boolean fire(ConverterContext ctx, CSSProperty css, Object... args) {
            // Both css and args are ignored.
            return fire(ctx);
        }

        private boolean fire(ConverterContext ctx) {
            boolean ret = false;

            WebFormat wf = ctx.getWebFormat();

            // Runs only when Underline or Strikeout is set on this format itself.
            if( WFProperty.Underline.hasOwnProperty(wf)
                || WFProperty.Strikeout.hasOwnProperty(wf)) {

                String sDeco = WFProperty.Underline.getMappedValue(wf),
                       sStrike = WFProperty.Strikeout.getMappedValue(wf);

                // When both mapped values are empty, the property is written as "none" so that
                // inherited decoration is cleared.
                if(StringUtils.isEmpty(sDeco) && StringUtils.isEmpty(sStrike))
                    sDeco = "none";

                StringBuilder deco = new StringBuilder();
                // nVals only decides whether a space separates the two values. For example,
                // "underline" and "line-through" give "underline line-through".
                int nVals = 0;

                if(!StringUtils.isEmpty(sDeco)) {
                    deco.append(sDeco);
                    ++nVals;
                }

                if(!StringUtils.isEmpty(sStrike)) {
                    if(nVals>0) deco.append(" ");
                    deco.append(sStrike);
                    ++nVals;
                }

                Object value = deco.toString();
                ctx.setCSSProperty(CSSProperty.textDecoration, value);

                ret = true;
            }

            return ret;
        }
    }

    private static class RotatedTextRule extends Rule {

        public boolean fire(ConverterContext ctx, CSSProperty css, Object... args) {
            // args[0] must be the Integer text direction; css is ignored.
            return fire(ctx, ((Integer) args[0]).intValue());
        }

        private boolean fire(ConverterContext ctx, int nTextDirection) {
            // The result is always true, whether or not anything changed.
            boolean ret = true;

            // Swap width and height of the bounding box for rotated text
            if(isTextRotated(nTextDirection))
                ctx.getBoundingBox(true).swapWidthHeight();

            // Add the rotation effect for rotated text or threshold formats
            int nRotationEffect = -1;
            // -90 maps to effect 1, 90 to 3, and every other direction to 2.
            if(nTextDirection == -90)
				nRotationEffect = 1;
			else if(nTextDirection == 90)
				nRotationEffect = 3;
            else
                nRotationEffect = 2;


            // Effect 2 is added only for threshold formats; the rotated effects are always added.
            if( (nRotationEffect == 1)
                || (nRotationEffect == 3)
                || ctx.isThresholdFormat())
                ctx.addRotatedTextEffect(nRotationEffect);

            return ret;
        }
    }

    private static class FontRule extends Rule {

        public boolean fire(ConverterContext ctx, CSSProperty css, Object... args) {
            // Both css and args are ignored, and the result is always true.
            return fire(ctx);
        }

        /**
         * Builds the CSS font shorthand in the order italic, bold, size, then name; for example
         * "italic 10.0pt 'Arial'" when bold is left out.
         */
        private boolean fire(ConverterContext ctx) {
            boolean ret = false;

            WebFormat wf = ctx.getWebFormat();

            StringBuilder sb = new StringBuilder();
            String delim;

            // Encode.forJavaScript escapes characters such as quotes and backslashes inside the
            // name before it is wrapped in single quotes.
            String fontName = "'" +
                Encode.forJavaScript(WFProperty.Name.getStringValue(wf, null)) + "'";
            // Size is read as an integer in points and then zoom-fixed.
            double pointSize = ctx.fixPointsForZoom(WFProperty.Size.getIntValue(wf, 0));
            String italic = WFProperty.Italic.getMappedValue(wf);
            String bold = WFProperty.Bold.getMappedValue(wf);

            // The delimiter stays empty until the first token is appended, so the string never
            // starts with a space.
            delim = "";

            // Italic is left out when it is null, or when the context omits initial values and it
            // equals the initial font-style.
            if (italic != null &&
                    !(ctx.getOmitCSSForInitialValue() &&
                        italic.equals(CSSProperty.fontStyle.getInitialValue()))) {
                sb = new StringBuilder();
                sb.append(italic);
                delim = " ";
            }

            // Bold follows the same rule, compared against the initial font-weight.
            if (bold != null &&
                    !(ctx.getOmitCSSForInitialValue() &&
                      bold.equals(CSSProperty.fontWeight.getInitialValue()))) {
                if (sb==null) sb = new StringBuilder();
                sb.append(delim).append(bold);
                delim = " ";
            }

            // A size of zero or below is left out, so the shorthand then has no size.
            if (pointSize > 0) {
                if (sb==null) sb = new StringBuilder();
                sb.append(delim).append(pointSize+"pt");
                delim = " ";
            }


            if (fontName != null) {
                if (sb==null) sb = new StringBuilder();
                sb.append(delim).append(fontName);
            }
            // The font property is written on every call.
            ctx.setCSSProperty(CSSProperty.font, sb.toString());

            ret = true;

            return ret;
        }
    }

    private static class TextAlignmentRule extends Rule {

        public boolean fire(ConverterContext ctx, CSSProperty css, Object... args) {
            // Both css and args are ignored.
            return fire(ctx);
        }

        private boolean fire(ConverterContext ctx) {
            boolean ret = false;

            WebFormat wf = ctx.getWebFormat();

            // Runs only when Horizontal is set on this format itself; otherwise the result is
            // false and neither alignment is written.
            if( WFProperty.Horizontal.hasOwnProperty(wf)) {

                String sAlign = WFProperty.Horizontal.getMappedValue(wf);

                // Vertical alignment is always top
                String sVAlign = "top";

                CSSProperty cssHorizontal = CSSProperty.textAlign;
                CSSProperty cssVertical = CSSProperty.verticalAlign;

                Object valueHAlign = sAlign;
                Object valueVAlign = sVAlign;

                ctx.setCSSProperty(cssHorizontal, valueHAlign);
                ctx.setCSSProperty(cssVertical, valueVAlign);

                ret = true;
            }

            return ret;
        }
    }

    private static class TextOverflowRule extends Rule {

        public boolean fire(ConverterContext ctx, CSSProperty css, Object... args) {
            // Both css and args are ignored.
            return fire(ctx);
        }

        private boolean fire(ConverterContext ctx) {
            boolean ret = false;

            WebFormat wf = ctx.getWebFormat();

            // The result is true whenever TextOverflow is set on this format, even when it is
            // false and nothing is written.
            if( WFProperty.TextOverflow.hasOwnProperty(wf)) {

                boolean bOverflow = WFProperty.TextOverflow.getBoolValue(wf, false);

                if (bOverflow) {
                    Object cssValue = "auto";
                    ctx.setCSSProperty(CSSProperty.overflow, cssValue);
                }

                ret = true;
            }

            return ret;
        }
    }

	//  **************************************************
    //
    //  Public Rules Methods
    //
    //  **************************************************

	/**
     * Singleton getter.
	 */
	public static RuleFactory getInstance() {
        // The instance is created eagerly by the static field initializer and has no state of its
        // own; the rules live in the static map.
        return singleton;
	}

    /**
     * Return the specified rule instance.
     *
     * @param rule A Rules ID, such as Rules.TextDimension
     * @return An instance of the Rule, else <code>null</code>.
     */
    public Rule rule(Rules rule) {
        // Returns the shared registered instance, or null for an unregistered or null ID.
        return ruleMap.get(rule);
    }

    /**
     * Looks up the rule and passes the args array through unchanged. An unknown ID is logged and
     * gives false without throwing.
     */
    public boolean fire(Rules ruleID,
                        ConverterContext ctx,
                        CSSProperty css,
                        Object... args ) {

        Rule rule = rule(ruleID);

        if (rule == null) {
            System.err.println("No Rule with ID="+ruleID);
            return false;
        }

        return rule.fire(ctx, css, args);
    }

    public boolean fire(Rules ruleID, ConverterContext ctx) {
        // Passes a null args array and a null css. Only rules that ignore both work here:
        // CustomBorders, SimpleBorder, Padding, TextDecoration, Font, TextAlignment and
        // TextOverflow. Rules that read args[0] would throw.
        return fire(ruleID, ctx, null, (Object[]) null);
    }

    static {
        // Static initializers run in textual order, so this block runs after the map field is
        // created. It registers one instance per constant, and all callers share it.
        ruleMap.put(Rules.CustomBorders,
                new CustomBordersRule());
        ruleMap.put(Rules.DropShadow,
                new DropShadowRule());
    	ruleMap.put(Rules.FillStyleColor,
    		    new ColorStyleRule());
    	ruleMap.put(Rules.Font,
    		    new FontRule());
        ruleMap.put(Rules.GradientFill,
                new GradientFillRule());
        ruleMap.put(Rules.HeightWidthMode,
                new HeightWidthModeRule());
    	ruleMap.put(Rules.Identity,
    		    new IdentityRule());
    	ruleMap.put(Rules.ImageDimension,
                new ImageDimensionRule());
        ruleMap.put(Rules.ImageDimensionWithFixedOuter,
                new ImageDimensionWithFixedOuterRule());
        ruleMap.put(Rules.LineDimension,
                new LineDimensionRule());
        ruleMap.put(Rules.Padding,
                new PaddingRule());
    	ruleMap.put(Rules.PageWidth,
    		    new PageWidthRule());
    	ruleMap.put(Rules.ShapeDimension,
    		    new ShapeDimensionRule());
        ruleMap.put(Rules.PanelDimension,
            new PanelDimensionRule());
        ruleMap.put(Rules.RotatedText,
                new RotatedTextRule());
        ruleMap.put(Rules.SimpleBorder,
                new SimpleBorderRule());
        ruleMap.put(Rules.SimpleDimension,
                new SimpleDimensionRule());
        ruleMap.put(Rules.SubsectionDimension,
                new SubsectionDimensionRule());
        ruleMap.put(Rules.TemplateDimension,
                new TemplateDimensionRule());
        ruleMap.put(Rules.TemplateHeightWidthMode,
                new TemplateHeightWidthModeRule());
        ruleMap.put(Rules.TextAlignment,
                new TextAlignmentRule());
        ruleMap.put(Rules.TextDecoration,
                new TextDecorationRule());
    	ruleMap.put(Rules.TextDimension,
    		    new TextDimensionRule());
        ruleMap.put(Rules.TextOverflow,
                new TextOverflowRule());
        ruleMap.put(Rules.ThreeDBorder,
                new ThreeDBorderRule());
    	ruleMap.put(Rules.WidgetHeightWidthMode,
    		    new WidgetHeightWidthModeRule());
        ruleMap.put(Rules.ScrollerHeightWidthMode,
                new ScrollerHeightWidthModeRule());
    }
}
