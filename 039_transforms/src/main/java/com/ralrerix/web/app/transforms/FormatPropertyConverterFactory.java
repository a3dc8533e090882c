/*
 * Converts the format properties of a document unit into a block of CSS and layout properties.
 * getFormatter picks a converter by the unit's int type, and each converter walks a fixed list of
 * format properties, handing each value that is set to a named RuleFactory rule. All per-call
 * state lives in a ConverterContext: the current WebFormat, the CSS block built on demand, the
 * zoom and DPI used for unit conversion, and an optional bounding box. Subsection and panel
 * converters first install a SubsectionBoundingBox on the context; add grows it to cover child
 * boxes, and updateCSS and updateBlock then write its size, config values and fit-to-contents
 * child map into a target block. The layout converter writes the layout width before
 * processAutoZoomingProperties, which reads that width back from the CSS block.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.localization.LocaleInfo;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.beans.AppContext;
import com.ralrerix.web.app.transforms.RuleFactory.Rule;
import com.ralrerix.web.app.transforms.RuleFactory.Rules;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.app.utils.HTTPHelper;
import com.ralrerix.web.app.utils.WFProperty;
import com.ralrerix.web.beans.RWBean;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.blocks.BlockFactory;
import com.ralrerix.web.blocks.BlockProperty;
import com.ralrerix.web.objects.WebFormat;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebPropertyGroup;
import com.ralrerix.web.objects.rw.RWControlDef;
import com.ralrerix.web.objects.rw.RWDefinition;
import com.ralrerix.web.objects.rw.RWInstance;
import com.ralrerix.web.objects.rw.RWLayoutSectionDef;
import com.ralrerix.web.objects.rw.RWSectionDef;
import com.ralrerix.web.objects.rw.RWUnit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Singleton registry of converters; the static block fills the map once when the class loads, and
 * lookups afterwards only read it.
 */
class FormatPropertyConverterFactory {

    /**
     * Implemented by every converter; convert reads from the context's current WebFormat and
     * writes its results through the context. The title flag lets the selector, panel stack,
     * template and widget converters emit title-bar properties instead of the body's.
     */
    static interface FormatPropertyConverter {
        void convert(ConverterContext converterContext, boolean title);
    };

    /**
     * Created during class initialization; the private constructor keeps this the only instance.
     */
    private static FormatPropertyConverterFactory singleton = new FormatPropertyConverterFactory();

    /**
     * Keys are the int passed to getFormatter; a type without an entry makes getFormatter return
     * null, so callers have to check the result.
     */
    private static Map<Integer, FormatPropertyConverter> converterMap = new HashMap<Integer, FormatPropertyConverter>();

    /**
     * Kept outside the map because the layout converter is fetched with getLayoutFormatter rather
     * than by type.
     */
    private static FormatPropertyConverter layoutConverter;

    private FormatPropertyConverterFactory() {
    };

    static {

        // Each converter holds no fields, so one shared instance per type serves every call; all
        // mutable state travels in the ConverterContext given to convert.
        converterMap.put(111, new FPCSelectorControl());
        converterMap.put(52, new FPCTemplate());
        converterMap.put(102, new FPCImage());
        converterMap.put(105, new FPCLine());
        converterMap.put(9, new FPCPanel());
        converterMap.put(8, new FPCPanelStack());
        converterMap.put(101, new FPCShape());
        converterMap.put(112, new FPCRoundedRectangle());
        converterMap.put(4, new FPCSubsection());
        converterMap.put(106, new FPCText());
        converterMap.put(107, new FPCHTMLContainer());
        converterMap.put(113, new FPCFlashWidget());

        layoutConverter = new FPCLayout();

    }

    public static FormatPropertyConverterFactory getInstance() {
        return singleton;
    }

    /**
     * Starts from the document-level value and lets the current layout's own format override it,
     * but only when the layout yields a non-null value. With a document zoom of "1" and a layout
     * zoom of "1.5" the result is "1.5"; with no layout, no layout format or no layout value, "1"
     * is kept. Returns null when neither level defines the property.
     */
    public static String getLayoutProperty(RWBean rwBean, WFProperty wfProperty) throws WebBeanException,
            WebObjectsException {
        RWInstance rwInst = rwBean.getRWInstance();
        RWDefinition rwDef = rwInst.getDefinition();
        RWLayoutSectionDef currentLayout = rwDef.getCurrentLayout();
        WebPropertyGroup docProps = rwInst.getDocumentProperties();

        // The document properties are a WebPropertyGroup, so they are wrapped to be read through
        // the same WFProperty accessor that takes a WebFormat.
        WebPropertyGroupFormatAdapter format = new WebPropertyGroupFormatAdapter(docProps);
        String retValue = wfProperty.getStringValue(format, null);

        // The layout check comes second so its value wins over the document value.
        if (currentLayout != null) {
            WebFormat layoutFormat = currentLayout.getFormat();

            if (layoutFormat != null) {
                String value = wfProperty.getStringValue(layoutFormat, null);
                if (value != null)
                    retValue = value;
            }
        }

        return retValue;
    }

    /**
     * Returns null for any type absent from the static map.
     */
    public FormatPropertyConverter getFormatter(int type) {
        return converterMap.get(type);
    }

    public FormatPropertyConverter getLayoutFormatter() {
        return layoutConverter;
    }

    /**
     * Integer pixel rectangle (x, y, width, height) plus the unit ID it belongs to and bit flags
     * telling which dimensions size to their contents. Right and bottom are derived from position
     * and size and never stored, so moving x or y moves them too.
     */
    static class BoundingBox {
        /**
         * Bit flags OR-ed into fitToContentsDim; FTC_BOTH equals FTC_HEIGHT | FTC_WIDTH, that is 1
         * | 2 = 3.
         */
        static final int FTC_NONE = 0;
        static final int FTC_HEIGHT = 1;
        static final int FTC_WIDTH = 1 << 1;
        static final int FTC_BOTH = 3;

        /**
         * All start at 0 on a new box, so a fresh box sits at the origin with no size.
         */
        private int x, y, w, h;
        private String unitID;
        /**
         * Combination of FTC_HEIGHT and FTC_WIDTH; 0 means neither dimension fits its contents,
         * and SubsectionBoundingBox.add records a child only when this is above 0.
         */
        private int fitToContentsDim;

        public BoundingBox() {
        }

        /**
         * Copies all six fields, so later changes to either box leave the other unchanged.
         */
        public BoundingBox(BoundingBox rhs) {
            this.x = rhs.x;
            this.y = rhs.y;
            this.w = rhs.w;
            this.h = rhs.h;
            this.unitID = rhs.unitID;
            this.fitToContentsDim = rhs.fitToContentsDim;
        }

        public int getX() {
            return x;
        }

        public void setX(int x) {
            this.x = x;
        }

        public int getY() {
            return y;
        }

        public void setY(int y) {
            this.y = y;
        }

        public int getHeight() {
            return h;
        }

        public void setHeight(int h) {
            this.h = h;
        }

        /**
         * Adds to the height instead of replacing it; ConverterContext.updateBoundingBox relies on
         * this, so repeated height values on one box accumulate.
         */
        public void incrHeight(int delta) {
            this.h += delta;
        }

        public int getWidth() {
            return w;
        }

        public void setWidth(int w) {
            this.w = w;
        }

        /**
         * Adds to the width like incrHeight; on a fresh box the first call amounts to setting the
         * width.
         */
        public void incrWidth(int delta) {
            this.w += delta;
        }

        public int getBottom() {
            return y + h;
        }

        /**
         * Moves the bottom edge by changing the height while y stays put: with y 10, setBottom(50)
         * leaves a height of 40. A bottom above y gives a negative height.
         */
        public void setBottom(int bottom) {
            h = bottom - y;
        }

        public int getRight() {
            return x + w;
        }

        /**
         * Same as setBottom on the horizontal axis: with x 20, setRight(120) leaves a width of
         * 100.
         */
        public void setRight(int right) {
            w = right - x;
        }

        /**
         * Fixed-width fields for log output; the unit ID and fit-to-contents flags are left out.
         */
        public String toString() {
            return String.format("[x: %4d, y: %4d, w: %4d, h: %4d]", x, y, w, h);
        }

        public String getUnitID() {
            return unitID;
        }

        public void setUnitID(String unitID) {
            this.unitID = unitID;
        }

        /**
         * Any property other than height, including width and null, sets the width flag. Flags
         * only accumulate here: a height call followed by a width call leaves FTC_BOTH.
         */
        public void indicateFitToContents(CSSProperty cp) {
            if (cp == CSSProperty.height) {
                fitToContentsDim |= FTC_HEIGHT;
            } else {
                fitToContentsDim |= FTC_WIDTH;
            }
        }

        /**
         * Read by SubsectionBoundingBox.add to decide whether to record a child, and stored as the
         * child's value in the fit-to-contents map.
         */
        public int getFitToContents() {
            return fitToContentsDim;
        }

        /**
         * Split this bounding box into two vertically. This box keeps the top
         * part, sized to the given percentage of its height; the returned box
         * covers the remaining part below it.
         * 
         * @param percentage
         * @return a new BoundingBox for the lower part.
         */
        public BoundingBox splitVertically(int percentage) {
            // The lower box keeps this box's x and width and gets no unit ID or flags; only the
            // vertical extent is divided.
            BoundingBox retBox = new BoundingBox();
            retBox.x = this.x;
            retBox.w = this.w;

            // With height 200 and 30 percent this box keeps 60 and the new box gets 140 starting
            // at y + 60; with height 101 and 50 percent the split is 50 and 51, because the lower
            // part is the old height minus the truncated upper part, so the two heights always sum
            // to the old one.
            int oldHeight = h;
            // integer division; the truncation is OK & kinda expected
            h = h * percentage / 100;
            retBox.h = oldHeight - h;
            retBox.y = this.y + h;
            return retBox;
        }

        /**
         * Split this bounding box into two horizontally. This box keeps the
         * left part, sized to the given percentage of its width; the returned
         * box covers the remaining part to its right.
         * 
         * @param percentage
         * @return a new BoundingBox for the right part.
         */
        public BoundingBox splitHorizontally(int percentage) {
            // The right-hand box keeps this box's y and height and gets no unit ID or flags.
            BoundingBox retBox = new BoundingBox();
            retBox.y = this.y;
            retBox.h = this.h;

            // With width 300 and 25 percent this box keeps 75 and the new box gets 225 starting at
            // x + 75; as in splitVertically the remainder takes whatever the truncation drops.
            int oldWidth = w;

            // integer division; the truncation is OK & kinda expected
            w = w * percentage / 100;
            retBox.w = oldWidth - w;

            retBox.x = this.x + w;
            return retBox;
        }

        /**
         * Swaps the width and the height of this box.
         */
        public void swapWidthHeight() {
            // Position stays the same; only the two sizes trade places, so the right and bottom
            // edges move.
            int temp = getHeight();
            setHeight(getWidth());
            setWidth(temp);
        }

    }

    /**
     * Stateless singleton that builds the SubsectionBoundingBox matching a subsection's or panel's
     * format and orientation.
     */
    static class SubsectionBoundingBoxFactory {
        private static final SubsectionBoundingBoxFactory singleton = new SubsectionBoundingBoxFactory();

        private SubsectionBoundingBoxFactory() {
        }

        public static SubsectionBoundingBoxFactory getInstance() {
            return singleton;
        }

        /**
         * Reads the vertical sizing properties for every subsection and the horizontal ones only
         * when the section definition is horizontal, then builds the matching box. Each size
         * defaults to 0 when its property is absent, and a maximum of 0 is read by the box classes
         * as no limit.
         */
        public SubsectionBoundingBox getBoundingBox(ConverterContext converterContext) {
            boolean sectionHeightAuto = converterContext.isSectionHeightAuto();

            // vertical...
            boolean canShrinkVert = false;
            boolean canGrowVert = false;
            int specifiedHeight = 0;
            int maxHeight = 0;

            WebFormat subsectionFormat = converterContext.getWebFormat();
            // Shrink and grow are honoured only when the documentSectionHeightMode preference is
            // "0"; otherwise both stay false and the box keeps a fixed size even if the format
            // sets them.
            if (sectionHeightAuto) {
                canShrinkVert = WFProperty.CanShrink.getBoolValue(subsectionFormat, false);
                canGrowVert = WFProperty.CanGrow.getBoolValue(subsectionFormat, false);
            }

            String strSectionHeight = WFProperty.Height.getStringValue(subsectionFormat, null);

            if (strSectionHeight != null) {
                // Dimension strings go through the locale, DPI and zoom conversion, so "2" at 96
                // DPI and zoom 100 becomes 192 pixels.
                specifiedHeight = converterContext.convertLocaleSpecificDimensionToPixels(strSectionHeight);
            }

            // The same string variable is reused for MaxHeight; an absent MaxHeight leaves
            // maxHeight at 0.
            strSectionHeight = WFProperty.MaxHeight.getStringValue(subsectionFormat, null);
            if (strSectionHeight != null) {
                maxHeight = converterContext.convertLocaleSpecificDimensionToPixels(strSectionHeight);
            }

            // The unit's definition is cast to RWSectionDef, so this method may only be called for
            // section units; any other definition type throws ClassCastException.
            RWSectionDef definition = (RWSectionDef) converterContext.getRWUnit().getDefinition();

            // Horizontal sections get a box that also tracks width limits; vertical ones only
            // track height.
            if (definition.isHorizontal()) {
                // horizontal...
                boolean canShrinkHoriz = false;
                boolean canGrowHoriz = false;
                int specifiedWidth = 0;
                int maxWidth = 0;
                if (sectionHeightAuto) {
                    canShrinkHoriz = WFProperty.CanShrinkHorizontal.getBoolValue(subsectionFormat, false);
                    canGrowHoriz = WFProperty.CanGrowHorizontal.getBoolValue(subsectionFormat, false);
                }

                String strSectionWidth = WFProperty.Width.getStringValue(subsectionFormat, null);

                if (strSectionWidth != null) {
                    specifiedWidth = converterContext.convertLocaleSpecificDimensionToPixels(strSectionWidth);
                }

                strSectionWidth = WFProperty.MaxWidth.getStringValue(subsectionFormat, null);
                if (strSectionWidth != null) {
                    maxWidth = converterContext.convertLocaleSpecificDimensionToPixels(strSectionWidth);
                }

                // The horizontal box extends the vertical one, so it receives both axes' settings
                // and applies both acceptance tests.
                return new GenericHorizontalRepeatingSubsectionBB(canShrinkHoriz, canGrowHoriz, specifiedWidth, maxWidth,
                        canShrinkVert, canGrowVert, specifiedHeight, maxHeight);
            } else {
                return new GenericVerticalRepeatingSubsectionBB(canShrinkVert, canGrowVert, specifiedHeight, maxHeight);
            }
        }

        /**
         * Panel size comes from the containing panel stack: the context's format is switched to
         * the parent's format for the two PanelDimension rule calls and then put back, so the
         * caller sees its own format again on a normal return.
         */
        public SubsectionBoundingBox getPanelBoundingBox(ConverterContext converterContext) {
            WebFormat originalFormat = converterContext.getWebFormat();
            // format of the containing panel stack
            WebFormat newFormat = converterContext.getRWUnit().getParent().getDefinition().getFormat();
            // The rule reads its inputs from the context, so the swap has to happen before the
            // rule calls.
            converterContext.setWebFormat(newFormat);
            RuleFactory.PanelDimensionRule rule = (RuleFactory.PanelDimensionRule) RuleFactory.getInstance().rule(
                    RuleFactory.Rules.PanelDimension);
            // getInnerDimension receives the stack's raw Height and Width strings and its results
            // are cast to String and expected in a form such as "300px".
            String height = (String) rule.getInnerDimension(converterContext, RuleFactory.DimType.height,
                    CSSProperty.height, WFProperty.Height.getStringValue(newFormat, null));
            String width = (String) rule.getInnerDimension(converterContext, RuleFactory.DimType.width,
                    CSSProperty.width, WFProperty.Width.getStringValue(newFormat, null));
            // Restored before the box is built; TextOverflow below is read from newFormat
            // directly, not through the context.
            converterContext.setWebFormat(originalFormat);
            // Strips "px" and parses the rest as an int, so "300px" becomes 300; a non-integer
            // result such as "300.5px" throws NumberFormatException. TextOverflow on the stack's
            // format becomes the panel's canGrow flag, defaulting to false.
            SubsectionBoundingBox retVal = new GenericPanelSubsectionBB(Integer.parseInt(height.replace("px", "")),
                    Integer.parseInt(width.replace("px", "")), WFProperty.TextOverflow.getBoolValue(newFormat, false));
            return retVal;
        }
    }

    /**
     * Bounding box of a container that decides, through the abstract hooks, whether it accepts a
     * child box, whether it grows to cover it and whether to remember children that fit their
     * contents. After children are added, updateCSS writes the final size into a CSS block and
     * updateBlock writes the sizing config and the child map into a target block.
     */
    static abstract class SubsectionBoundingBox extends BoundingBox {
        protected static final boolean DIAGNOSTICS = false;
        /**
         * Caches the result of computeType(); filled on the first getType call.
         */
        private String type;

        /**
         * Decides from the child's position alone whether the child lies inside the area this box
         * may cover; a rejected child leaves the box and its map untouched.
         */
        protected abstract boolean canAccept(BoundingBox childBB);

        protected abstract boolean recordFitToContentChildren();

        protected abstract boolean canGrow();

        /**
         * Each growth hook extends only one edge; grow calls growRight and then growBottom, and
         * neither depends on the other's result because width and height are separate fields.
         */
        protected abstract void growRight(BoundingBox childBB);

        protected abstract void growBottom(BoundingBox childBB);

        /**
         * @param rhsChildBB
         *            ; cannot be null
         * @return true if this box accepted the child.
         */
        public boolean add(BoundingBox rhsChildBB) {
            // A child is first tested with canAccept; only an accepted child can grow the box, and
            // only an accepted child with non-zero fit-to-contents flags is recorded, keyed by its
            // unit ID, when the subclass wants such children recorded.
            boolean retVal = canAccept(rhsChildBB);

            if (retVal) {
                grow(rhsChildBB);

                if (rhsChildBB.getFitToContents() > 0) {
                    if (recordFitToContentChildren()) {
                        addFitToContentChild(rhsChildBB);
                    }
                }

            }

            return retVal;
        }

        /**
         * @param rhsChildBB
         *            ; cannot be null
         * @param growOverride
         *            ; grow this bounding box even if it cannot grow by
         *            itself.
         * @return true if this box accepted the child.
         */
        public boolean add(BoundingBox rhsChildBB, boolean growOverride) {
            // Same as add(BoundingBox) except that growOverride lets the box grow even when
            // canGrow is false; acceptance and recording follow the same rules.
            boolean retVal = canAccept(rhsChildBB);

            if (retVal) {
                grow(rhsChildBB, growOverride);

                if (rhsChildBB.getFitToContents() > 0) {
                    if (recordFitToContentChildren()) {
                        addFitToContentChild(rhsChildBB);
                    }
                }

            }

            return retVal;
        }

        protected abstract String computeType();

        /**
         * Stores the recorded fit-to-contents children matching the given
         * vertical/horizontal config values into the "ck" property of the
         * target block.
         * 
         * @param baseConfigVal
         *            ; vertical config value
         * @param baseHorizVal
         *            ; horizontal config value
         * @param targetBlock
         */
        protected void addChildFitToContentsMap(final int baseConfigVal, int baseHorizVal, Block targetBlock) {
            // Builds a mask from the two config values: any vertical config sets FTC_HEIGHT (1)
            // and any horizontal config sets FTC_WIDTH (2). With a vertical value of 2 and a
            // horizontal value of 0 the mask is 1, so only children flagged for height are copied.
            int joinedVal = 0;
            if (baseConfigVal > 0) {
                joinedVal += 1; // set the bottom/lsb
            }
            if (baseHorizVal > 0) {
                joinedVal += (1 << 1); // set the second lsb
            }

            // No "ck" property is written when no recorded child matches the mask, so the target
            // block keeps whatever it had. The target is expected to have a "ck" property already,
            // since getProperty's result is used directly.
            Block propBlock = createChildFitToContentsMap(joinedVal);
            if (propBlock != null) {
                targetBlock.getProperty("ck").setValue(propBlock);
            }
        }

        /**
         * Writes the value as a pixel string under the enum constant's name, defining it as a
         * String property first when the block lacks it. If defining fails the value is not
         * written at all.
         */
        protected void setCSSDimensionProperty(CSSProperty cssProp, int dimensionValue, Block targetBlock) {

            BlockProperty bProp = targetBlock.getProperty(cssProp.name());
            String oldValue = "<<UNDEFINED>>";
            if (bProp == null) {
                try {
                    bProp = targetBlock.defineProperty(cssProp.name(), "String");
                } catch (Exception e) {
                    // this should never happen!
                    oldValue = "This should never happen!";
                }
            } else {
                oldValue = (String) bProp.getValue();
            }
            // 240 becomes "240px"; negative sizes are written as they are, e.g. "-5px".
            String newValue = dimensionValue + "px";
            if (bProp != null) {
                bProp.setValue(newValue);
            }
        }

        /**
         * @param canShrink
         *            ; whether content can shrink.
         * @param canGrow
         *            ; whether content can grow.
         * @return the config value [0, 3]
         */
        protected int computeConfigValue(boolean canShrink, boolean canGrow) {
            // Two-bit code: shrink only gives 1, grow only gives 2, both give 3 and neither gives
            // 0.
            int retVal = 0;
            if (canShrink) {
                retVal += 1; // set the bottom/lsb
            }
            if (canGrow) {
                retVal += (1 << 1); // set the second lsb
            }
            return retVal;
        }

        /**
         * Sets the "vc" property when the config value is not zero.
         * 
         * @param targetBlock
         * @param canShrink
         * @param canGrow
         * @return the computed value for the config property.
         */
        protected int setVerticalConfigProperty(Block targetBlock, boolean canShrink, boolean canGrow) {
            // Nothing is written for a fixed box (value 0), so an absent "vc" property stands for
            // neither shrink nor grow.
            int configValue = computeConfigValue(canShrink, canGrow);
            if (configValue > 0) {
                targetBlock.setOrCreateProperty("vc", "Integer", configValue);
            }
            return configValue;
        }

        /**
         * Sets the "hc" property when the config value is not zero.
         * 
         * @param targetBlock
         * @param canShrink
         * @param canGrow
         * @return the config value [0, 3]
         */
        protected int setHorizontalConfigProperty(Block targetBlock, boolean canShrink, boolean canGrow) {
            // Same encoding as the vertical value, written under "hc"; the returned value feeds
            // the child-map mask in addChildFitToContentsMap.
            int configValue = computeConfigValue(canShrink, canGrow);

            if (configValue > 0) {
                targetBlock.setOrCreateProperty("hc", "Integer", configValue);
            }
            return configValue;
        }

        /**
         * Both are called after the children are added, so the size they write reflects the grown
         * box.
         */
        abstract void updateCSS(Block targetBlock);

        abstract void updateBlock(Block targetBlock);

        /**
         * Compute a short type code for one axis.
         */
        protected String computeType(boolean canShrink, boolean canGrow) {
            // The four-letter codes are joined by computeType() into strings such as
            // "V:Shri,H:Grow".
            if (!canShrink && !canGrow) {
                return "Fixd"; // fixed
            } else if (canShrink && !canGrow) {
                return "Shri"; // shrinks
            } else if (!canShrink && canGrow) {
                return "Grow"; // grows
            } else {
                return "ShGr"; // shrinks/grows
            }
        }

        /**
         * @return true if any recorded fit-to-contents child has one of the
         *         given flag bits set.
         */
        boolean hasFitToContents(int flag) {
            // Returns false when no child was recorded. With a flag of FTC_BOTH any recorded child
            // matches, since add records a child only when its flags are above 0.
            if (dynamicSizeContentsMap == null) {
                return false;
            }
            Iterator<Map.Entry<String, Integer>> iter = dynamicSizeContentsMap.entrySet().iterator();

            while (iter != null && iter.hasNext()) {
                Map.Entry<String, Integer> anItem = iter.next();
                Integer anItemValue = anItem.getValue();
                int itemVal = anItemValue.intValue();
                if ((itemVal & flag) > 0) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Maps a child's unit ID to its fit-to-contents flags; it stays null until the first child
         * is recorded, and both readers test for that.
         */
        private Map<String, Integer> dynamicSizeContentsMap;

        // returns null if no contents are of interest...
        private Block createChildFitToContentsMap(final int flag) {
            // Copies every entry whose flags share a bit with the mask into a new block, one
            // Integer property per unit ID. The block is created on the first match, so a mask
            // matching nothing returns null. With mask 1, a child with flags 3 is copied and a
            // child with flags 2 is not.
            if (dynamicSizeContentsMap == null) {
                return null;
            }

            Iterator<Map.Entry<String, Integer>> iter = dynamicSizeContentsMap.entrySet().iterator();
            Block retBlock = null;

            while (iter != null) {
                if (!iter.hasNext()) {
                    break;
                }
                Map.Entry<String, Integer> anItem = iter.next();
                Integer anItemValue = anItem.getValue();
                int itemVal = anItemValue.intValue();
                if ((itemVal & flag) > 0) {
                    if (retBlock == null) {
                        retBlock = BlockFactory.getInstance().newBlock();
                    }
                    retBlock.setOrCreateProperty(anItem.getKey(), "Integer", anItem.getValue());
                }
            }
            return retBlock;
        }

        /**
         * Extend this box so that it also covers the given child box, if this
         * box can grow.
         * 
         * @param rhsChildBB
         *            ; Must not be null
         */
        private void grow(BoundingBox rhsChildBB) {

            // Only the box's own canGrow decides here; a fixed box keeps its size however far the
            // accepted child reaches.
            if (!canGrow()) {
                return;
            }

            growRight(rhsChildBB);
            growBottom(rhsChildBB);
        }

        /**
         * Like grow(BoundingBox), but growOverride forces the growth even if
         * this box cannot grow by itself.
         * 
         * @param rhsChildBB
         * @param growOverride
         */
        private void grow(BoundingBox rhsChildBB, boolean growOverride) {
            // The override only skips the canGrow check; the subclass hooks still apply their own
            // caps, such as maxHeight.
            if (!canGrow() && !growOverride) {
                return;
            }
            
            growRight(rhsChildBB);
            growBottom(rhsChildBB);
        }

        /**
         * Called only for accepted children with non-zero flags, so every stored value is at least
         * 1.
         */
        private void addFitToContentChild(BoundingBox rhsChildBB) {
            if (dynamicSizeContentsMap == null) {
                // Created on first use, so boxes without fit-to-contents children carry no map.
                dynamicSizeContentsMap = new HashMap<String, Integer>();
            }
            // note: will override if one exists...
            dynamicSizeContentsMap.put(rhsChildBB.getUnitID(), rhsChildBB.getFitToContents());
        }

        private String getType() {
            if (type == null) {
                type = computeType();
            }
            return type;
        }
    }

    /**
     * Bounding box of a panel; it only grows when canGrow is set.
     */
    private static class GenericPanelSubsectionBB extends SubsectionBoundingBox {
        /**
         * Taken from the panel stack's TextOverflow property; it alone decides acceptance, growth,
         * recording and whether updateCSS writes anything.
         */
        private boolean canGrow;

        /**
         * The box starts at 0,0 with the stack's inner size; incr on a fresh box amounts to
         * setting the size.
         */
        GenericPanelSubsectionBB(int height, int width, boolean canGrow) {
            this.canGrow = canGrow;
            this.incrHeight(height);
            this.incrWidth(width);
        }

        /**
         * A panel that cannot grow rejects every child whatever its position, so none of its
         * children are recorded either.
         */
        protected boolean canAccept(BoundingBox childBB) {
            return canGrow;
        }

        protected boolean recordFitToContentChildren() {
            return canGrow;
        }

        protected boolean canGrow() {
            return canGrow;
        }

        protected void growRight(BoundingBox childBB) {
            if (childBB.getRight() > this.getRight()) {
                this.setRight(childBB.getRight());
            }
        }

        protected void growBottom(BoundingBox childBB) {
            if (childBB.getBottom() > this.getBottom()) {
                this.setBottom(childBB.getBottom());
            }
        }

        protected String computeType() {
            // Panels never shrink and both axes share the flag, so the code is either
            // "V:Fixd,H:Fixd" or "V:Grow,H:Grow".
            String retVal = computeType(false, canGrow); // vert
            return "V:" + retVal + ",H:" + retVal; // horiz (is the same)
        }

        /**
         * A panel that cannot grow writes no size, leaving the CSS block as the dimension rules
         * left it.
         */
        void updateCSS(Block targetBlock) {
            if (!canGrow) {
                return; // early exit...
            }
            setCSSDimensionProperty(CSSProperty.height, this.getHeight(), targetBlock);
            setCSSDimensionProperty(CSSProperty.width, this.getWidth(), targetBlock);
        }

        void updateBlock(Block targetBlock) {
            assert (targetBlock != null);

            // Both config values are 0 or 2 here; with canGrow they are 2 and 2, giving a
            // child-map mask of 3, so every recorded child is copied.
            int vertConfigVal = setVerticalConfigProperty(targetBlock, false, canGrow);

            int horizConfigVal = setHorizontalConfigProperty(targetBlock, false, canGrow);

            addChildFitToContentsMap(vertConfigVal, horizConfigVal, targetBlock);

        }
    }

    /**
     * Box for a vertically repeating subsection; it limits only the vertical axis, while its width
     * follows any wider accepted child whenever the box can grow at all.
     */
    private static class GenericVerticalRepeatingSubsectionBB extends SubsectionBoundingBox {
        /**
         * Protected so the horizontal subclass can pass them to setVerticalConfigProperty in its
         * own updateBlock.
         */
        protected boolean canShrinkVert;
        protected boolean canGrowVert;
        private int specifiedHeight;
        private int maxHeight;

        /**
         * Sets the starting height from three cases: a box that cannot shrink starts at the
         * specified height; a box that shrinks but cannot grow starts at 0 and is capped at the
         * specified height; a box that does both starts at 0 and keeps the given maximum.
         * Shrink-only with a specified height of 150 gives height 0 and maxHeight 150.
         */
        GenericVerticalRepeatingSubsectionBB(boolean canShrink, boolean canGrow, int specifiedHeight, int maxHeight) {
            this.canShrinkVert = canShrink;
            this.canGrowVert = canGrow;
            this.maxHeight = maxHeight;
            this.specifiedHeight = specifiedHeight;

            if (!canShrinkVert) {
                this.incrHeight(specifiedHeight);
            } else if (!canGrowVert) {
                this.maxHeight = this.specifiedHeight;
            }
        }

        protected String computeType() {
            return "V:" + computeType(canShrinkVert, canGrowVert);
        }

        /**
         * A growing box accepts children whose top lies above maxHeight, or anywhere when
         * maxHeight is 0; a non-growing box accepts them only above the specified height. With
         * specifiedHeight 100, a child at y 80 is accepted and one at y 120 rejected. The test
         * uses the child's y as it is, not relative to this box's y.
         */
        protected boolean canAccept(BoundingBox childBB) {
            return (canGrowVert && (0 == maxHeight || childBB.getY() < maxHeight))
                    || (!canGrowVert && childBB.getY() < specifiedHeight);
        }

        protected boolean recordFitToContentChildren() {
            return canGrowVert || canShrinkVert;
        }

        /**
         * True for shrink-only boxes too, since they start at height 0 and must grow to cover
         * their children, up to maxHeight.
         */
        protected boolean canGrow() {
            return canGrowVert || canShrinkVert;
        }

        /**
         * With a maximum, the bottom is clamped to y + maxHeight: at y 0 and maxHeight 200, a
         * child ending at 350 sets the bottom to 200. Without a maximum only a growing box follows
         * the child, so a shrink-only box whose specified height was 0 keeps its height.
         */
        protected void growBottom(BoundingBox childBB) {
            if (childBB.getBottom() > this.getBottom()) {
                if (maxHeight > 0) {
                    this.setBottom(Math.min(childBB.getBottom(), this.getY() + maxHeight));
                } else if (canGrowVert) {
                    this.setBottom(childBB.getBottom());
                }
            }
        }

        protected void growRight(BoundingBox childBB) {
            if (childBB.getRight() > this.getRight()) {
                this.setRight(childBB.getRight());
            }
        }

        protected void setCSSWidth(Block targetBlock, int dimensionValue) {
            this.setCSSDimensionProperty(CSSProperty.width, dimensionValue, targetBlock);
        }

        /**
         * A fixed box writes no height, so the target block keeps any height it already has.
         */
        void updateCSS(Block targetBlock) {
            // vert...
            if (canShrinkVert || canGrowVert) {
                this.setCSSHeight(targetBlock, this.getHeight());
            }
        }

        void updateBlock(Block targetBlock) {
            assert (targetBlock != null);

            // Only FTC_HEIGHT is used as the mask below, so the copied children are those flagged
            // for their height; width-only children are left out.
            int configVal = setVerticalConfigProperty(targetBlock, canShrinkVert, canGrowVert);

            // horizontal config is handled by the horizontal subclass

            if (configVal > 0) {
                addChildFitToContentsMap(FTC_HEIGHT, 0, targetBlock);
            }
        }

        private void setCSSHeight(Block targetBlock, int dimensionValue) {
            this.setCSSDimensionProperty(CSSProperty.height, dimensionValue, targetBlock);
        }
    }

    /**
     * Adds horizontal limits on top of the vertical ones: a child must pass both axes' acceptance
     * tests, and the width is clamped by maxWidth the way the height is clamped by maxHeight.
     */
    private static class GenericHorizontalRepeatingSubsectionBB extends GenericVerticalRepeatingSubsectionBB {

        private boolean canShrinkHoriz;
        private boolean canGrowHoriz;
        private int maxWidth;
        private int specifiedWidth;

        /**
         * Applies the same three cases to the width as the parent applies to the height: a box
         * that cannot shrink starts at specifiedWidth, a shrink-only box starts at 0 capped at
         * specifiedWidth, and a box that does both keeps the given maxWidth.
         */
        GenericHorizontalRepeatingSubsectionBB(boolean canShrinkHoriz, boolean canGrowHoriz, int specifiedWidth,
                int maxWidth, boolean canShrinkVert, boolean canGrowVert, int specifiedHeight, int maxHeight) {
            super(canShrinkVert, canGrowVert, specifiedHeight, maxHeight);

            this.canShrinkHoriz = canShrinkHoriz;
            this.canGrowHoriz = canGrowHoriz;
            this.maxWidth = maxWidth;
            this.specifiedWidth = specifiedWidth;

            // super.incrWidth reaches the same field as this.incrWidth; the parent constructor
            // left the width at 0, so this sets it.
            if (!canShrinkHoriz) {
                super.incrWidth(specifiedWidth);
            } else if (!canGrowHoriz) {
                this.maxWidth = this.specifiedWidth;
            }
        }

        protected String computeType() {
            return super.computeType() + ("," + "H:" + super.computeType(canShrinkHoriz, canGrowHoriz));
        }

        protected boolean recordFitToContentChildren() {
            return super.recordFitToContentChildren() || canGrowHoriz || canShrinkHoriz;
        }

        protected boolean canGrow() {
            return super.canGrow() || canGrowHoriz || canShrinkHoriz;
        }

        /**
         * Overrides the parent's unbounded growRight. With a maximum, the right edge is clamped to
         * x + maxWidth: at x 0 and maxWidth 300, a child ending at 420 sets the right edge to 300;
         * with no maximum it follows the child whenever the box grows at all.
         */
        protected void growRight(BoundingBox childBB) {
            if (childBB.getRight() > this.getRight()) {
                if (maxWidth > 0) {
                    this.setRight(Math.min(childBB.getRight(), this.getX() + maxWidth));
                } else {
                    this.setRight(childBB.getRight());
                }
            }
        }

        /**
         * Both axes must accept: with a vertical test that passes and a fixed width of 400, a
         * child at x 450 is rejected. The horizontal test mirrors the vertical one, using x,
         * maxWidth and specifiedWidth.
         */
        protected boolean canAccept(BoundingBox childBB) {
            return super.canAccept(childBB)
                    && ((canGrowHoriz && (0 == maxWidth || childBB.getX() < maxWidth)) || (!canGrowHoriz && childBB
                            .getX() < specifiedWidth));
        }

        void updateCSS(Block targetBlock) {
            // invoke the superclass
            super.updateCSS(targetBlock);

            // horiz...
            if (canShrinkHoriz || canGrowHoriz) {
                this.setCSSWidth(targetBlock, this.getWidth());
            }
        }

        /**
         * Unlike the vertical parent, both axes' config values go into the mask: vertical 1 and
         * horizontal 2 give mask 3, so children flagged for either dimension are copied.
         */
        void updateBlock(Block targetBlock) {
            assert (targetBlock != null);

            int vertConfigVal = setVerticalConfigProperty(targetBlock, canShrinkVert, canGrowVert);

            int horizConfigVal = setHorizontalConfigProperty(targetBlock, canShrinkHoriz, canGrowHoriz);

            addChildFitToContentsMap(vertConfigVal, horizConfigVal, targetBlock);
        }
    }

    /**
     * Per-conversion state shared by a converter and the rules it fires: the unit and bean being
     * converted, the WebFormat currently read, the CSS block being built, browser flags, DPI and
     * zoom for unit conversion, border widths and an optional bounding box. The zoom factor and
     * the section height mode are computed on first use and then cached.
     */
    static class ConverterContext {
        /**
         * Keys inside the effects ("fx") block and inside the gradient block nested in it.
         */
        private static final String EFFECTS_PROPERTY_ROTATED_TEXT_TYPE = "rt";
        private static final String EFFECTS_PROPERTY_DROP_SHADOW_DEPTH = "ds";
        private static final String EFFECTS_PROPERTY_GRADIENT = "gd";
        private static final String GRADIENT_PROPERTY_END_COLOR = "ec";
        private static final String GRADIENT_PROPERTY_START_COLOR = "sc";
        private static final String GRADIENT_PROPERTY_TYPE = "t";

        /**
         * Used for points-to-pixels conversion: pixels = points / 72 * dpi.
         */
        private static final int POINTS_PER_INCH = 72;
        private static final int DEFAULT_DOTS_PER_INCH = 96;
        /**
         * Pixels taken off the screen width when fitting the width would make the zoomed document
         * taller than the screen.
         */
        private static final int SCROLLBAR_SIZE = 17;
        /**
         * Source class name passed to the logger for zoom warnings.
         */
        private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.FormatPropertyConverterFactory.ConverterContext";

        private RWBean rwBean;
        private RWUnit rwUnit;
        private AppContext appContext;
        private Block bCSSProperties;
        /**
         * Pixels per inch from the dpiConversion preference, 96 when fixInt falls back to its
         * default.
         */
        private int dpiConversion;
        private Locale locale;
        /**
         * Integer percentage, e.g. 125 for a factor of 1.25; null until getZoomFactor computes it
         * or processAutoZoomingProperties sets it.
         */
        private Integer zoomFactor;
        // Type values used by processAutoZoomingProperties:
        // 0=No automatic zoom
        // 1=Fit Width
        // 2=Fit width and height
        private Integer zoomType;
        /**
         * The format the rules read from; converters and the box factory swap it temporarily to
         * read a parent's format.
         */
        private WebFormat webFormat;
        private boolean isIE;
        private BoundingBox boundingBox;
        private boolean isSafari;
        private boolean isW3CIE;
        /**
         * Null until isSectionHeightAuto first reads the preference; the boxed type marks "not
         * read yet".
         */
        private Boolean sectionHeightAuto;
        /**
         * Set to true in the constructor, so values equal to a CSS property's initial value are
         * dropped unless a caller turns this off.
         */
        private boolean omitCssWhenInitialValue;
        /**
         * Border widths are only stored and returned here, for the rules that set and read them.
         */
        private int topBottomWidth;
        private int leftRightWidth;
        /**
         * When true, FPCBase.process fires rules for values the format only inherits as well as
         * those it sets itself.
         */
        private boolean isThresholdFormat;
        private int desiredScreenWidth;
        private int desiredScreenHeight;
        // Zoom factor computed on the client
        private float clientZoomFactor = 0.0f;

        // Desired zoom level computed on the client
        private double clientDesiredZoomFactor = 0.0;

        // Document height, used to scale to the visible height
        private int docHeight;

        // 0.0 means no desired zoom factor has been computed yet.
        private double desiredZoomFactor = 0.0;

        /**
         * Reads the session locale, the DPI preference and the browser flags once; later
         * preference or header changes during this conversion are not seen.
         */
        public ConverterContext(RWUnit rwUnit, RWBean rwBean, AppContext appContext) {
            this.rwUnit = rwUnit;
            this.rwBean = rwBean;
            this.appContext = appContext;

            locale = rwBean.getSessionInfo().getLocale();

            // fixInt is given 96 as its default, so a missing or unusable preference still yields
            // a DPI.
            String s = (String) appContext.getPreferences().getValue("dpiConversion");
            int defDPI = HTTPHelper.fixInt(s, DEFAULT_DOTS_PER_INCH);
            dpiConversion = defDPI;
            isIE = appContext.getFeatures().isFeatureAvailable("IE");

            // Safari is detected by the AppleWebKit token anywhere in the user-agent header; the
            // header is expected to be present, since indexOf is called on it directly.
            isSafari = appContext.getContainerServices().getHeaderValue("user-agent").indexOf("AppleWebKit") >= 0;

            // Compares the browser type-and-version code with one fixed value.
            isW3CIE = appContext.getBrowserSettings().getBrowserTypeAndVersion() == 432;

            omitCssWhenInitialValue = true;
            isThresholdFormat = false;
        }

        public void setWebFormat(WebFormat newFormat) {
            this.webFormat = newFormat;
        }

        public void setOmitCSSForInitialValue(boolean omitCSSForInitialValue) {
            this.omitCssWhenInitialValue = omitCSSForInitialValue;
        }

        public void setThresholdFormat(boolean isThreshold) {
            this.isThresholdFormat = isThreshold;
        }

        public void setDesiredScreenWidth(int screenWidth) {
            this.desiredScreenWidth = screenWidth;
        }

        public void setDesiredScreenHeight(int screenHeight) {
            this.desiredScreenHeight = screenHeight;
        }

        public void setClientZoomFactor(float zoomFactor) {
            this.clientZoomFactor = zoomFactor;
        }

        public void setClientDesiredZoomFactor(double zoomFactor) {
            this.clientDesiredZoomFactor = zoomFactor;
        }

        int getDocHeight() {
            return docHeight;
        }

        public void setDocHeight(int docHeight) {
            this.docHeight = docHeight;
        }

        /*
         * returns 1.0 when no desired zoom factor has been computed
         */
        public double getDesiredZoomFactor() {
            return desiredZoomFactor == 0.0 ? 1.0 : desiredZoomFactor;
        }

        /**
         * Caches the result, so a preference change after the first call is not seen. The
         * preference must be present, since equals is called on the returned value.
         */
        public boolean isSectionHeightAuto() {
            if (sectionHeightAuto != null)
                return sectionHeightAuto.booleanValue();

            sectionHeightAuto = Boolean.valueOf(appContext.getPreferences().getValue("documentSectionHeightMode")
                    .equals("0"));

            return sectionHeightAuto.booleanValue();
        }

        public int getDpiConversion() {
            return dpiConversion;
        }

        /**
         * 12 points at 96 DPI give 12 / 72 * 96 = 16 pixels; the result is rounded to the nearest
         * pixel and no zoom is applied.
         */
        public int pointsToPixels(double points) {
            int retVal = (int) Math.round((points / (double) POINTS_PER_INCH) * dpiConversion);
            return retVal;
        }

        /**
         * Formats with Double.toString and swaps the "." for the locale's separator: 1.5 becomes
         * "1,5" under a comma locale. Values of ten million or more come out in exponent form,
         * e.g. "1.0E7".
         */
        public String convertDoubleToLocaleSpecificNumber(double number) {
            String dblStr = Double.toString(number);
            LocaleInfo localeInfo = LocaleInfo.getInstance(locale);
            String decimalSeparatorString = localeInfo.getDecimalSeparatorString();

            if (decimalSeparatorString.equals(".")) {
                return dblStr;
            }

            // TODO:
            // this may need to be generalized to full translation rather than
            // resubstitution
            return StringUtils.replaceString(dblStr, ".", decimalSeparatorString);
        }

        /*
         * Takes the user-visible format for a number and converts it to a real
         * float.
         */
        public double convertLocaleSpecificNumberToDouble(String locSpecificNumber) {
            // A missing number counts as 0, which makes every dimension built from it 0 pixels.
            if (locSpecificNumber == null) {
                return 0;
            }

            LocaleInfo localeInfo = LocaleInfo.getInstance(locale);
            String decimalSeparatorString = localeInfo.getDecimalSeparatorString();

            String source;
            if (decimalSeparatorString.equals(".")) {
                source = locSpecificNumber;
            } else {
                // TODO:
                // this may need to be generalized to full translation rather
                // than resubstitution
                source = StringUtils.replaceString(locSpecificNumber, decimalSeparatorString, ".");
            }

            // Throws NumberFormatException for text that is not a plain number after the swap;
            // "1.000,5" under a comma locale becomes "1.000.5" and fails.
            double retVal = Double.parseDouble(source);

            return retVal;

        }

        /**
         * Reads the number as inches and scales it by DPI and the zoom percentage: "1,5" under a
         * comma locale at 96 DPI and zoom 125 gives 1.5 * 96 * 125 / 100 = 180 pixels. A null
         * input gives 0; the first call may compute the zoom factor.
         */
        public int convertLocaleSpecificDimensionToPixels(String locSpecificNumber) throws NumberFormatException {
            double asDbl = convertLocaleSpecificNumberToDouble(locSpecificNumber);
            int retVal = (int) Math.round((asDbl * (dpiConversion * getZoomFactor())) / 100);
            return retVal;
        }

        public double inchesToPoints(double inches) {
            return inches * POINTS_PER_INCH;
        }

        /**
         * @return the zoom factor as an integer percentage value
         */
        public int getZoomFactor() {
            // Computed once from the layout's ZoomFactor property and cached;
            // processAutoZoomingProperties may later replace it with the auto-zoom result.
            if (zoomFactor != null) {
                return zoomFactor.intValue();
            }

            computeZoomFactor();
            return zoomFactor.intValue();
        }

        /**
         * @return the zoom type
         */
        public int getZoomType() {
            if (zoomType != null) {
                return zoomType.intValue();
            }

            computeZoomFactor();
            return zoomType.intValue();
        }

        /**
         * zoomType must be set through here before processAutoZoomingProperties runs with a
         * desired screen width, since that method unboxes it directly.
         */
        void setZoomType(Integer zoomType) {
            this.zoomType = zoomType;
        }

        /**
         * 10 points at zoom 150 become 15; at zoom 100 the input is returned unchanged.
         */
        public double fixPointsForZoom(final double origPointSize) {
            int zoomFactor = getZoomFactor();
            if (zoomFactor == 100) {
                return origPointSize;
            }

            return (double) origPointSize * zoomFactor / 100.0;
        }

        /**
         * For the three flagged browsers, converts points to pixels and back so the result lands
         * on whole pixels at zoom 100 or below; above 100 the pixel value stays fractional. Any
         * positive size is raised to at least one pixel before converting back. Other browsers get
         * the points unchanged.
         */
        public double fixPointsForBrowsers(double points, final int location, final int zoomPercentage) {
            double retVal = points;

            if (isIE() || isSafari() || isW3CIE()) {
                double firstPixelVal = HTMLHelper.convertPtsToPixels(points, location, zoomPercentage);

                double secondPixelVal;
                // Rounding happens only at or below 100 percent; 13.4 pixels become 13 there,
                // while at 150 percent they stay 13.4.
                if (zoomPercentage <= 100) {
                    secondPixelVal = Math.round(firstPixelVal);
                } else {
                    secondPixelVal = firstPixelVal;
                }

                // A positive size that rounds below one pixel, such as 0.3 pixels, is sent back as
                // one pixel; a size of 0 stays 0.
                double secondPointVal = HTMLHelper.convertPixelsToPoints(
                        (points > 0 && secondPixelVal < 1) ? 1 : secondPixelVal, location, zoomPercentage);

                retVal = secondPointVal;
            }

            return retVal;
        }

        public RWBean getRWBean() {
            return rwBean;
        }

        public RWUnit getRWUnit() {
            return rwUnit;
        }

        public WebFormat getWebFormat() {
            return webFormat;
        }

        public boolean isIE() {
            return isIE;
        }

        public boolean isSafari() {
            return isSafari;
        }

        public boolean isW3CIE() {
            return isW3CIE;
        }

        public boolean getOmitCSSForInitialValue() {
            return omitCssWhenInitialValue;
        }

        public boolean isThresholdFormat() {
            return isThresholdFormat;
        }

        /**
         * Created on demand; with create false it returns null until some property has been
         * written, which optimizeBorder and processAutoZoomingProperties check for.
         */
        public Block getCSSPropertiesBlock(boolean create) {

            if (bCSSProperties != null) {
                return bCSSProperties;
            }

            if (create) {
                bCSSProperties = BlockFactory.getInstance().newBlock();
            }

            return bCSSProperties;
        }

        /**
         * When omission is on, a value whose string equals the property's initial value is not
         * written at all, so the block holds only non-default values; a null value skips the check
         * and is written as given, under the dashed name.
         */
        public void setCSSProperty(CSSProperty cssProperty, Object value) {
            // Skip values equal to the property's initial value when requested
            String initialValue = null;
            if (omitCssWhenInitialValue) {
                initialValue = cssProperty.getInitialValue();
            }
            if (initialValue != null) {
                if (value != null) {
                    if (initialValue.equals(value.toString())) {
                        return;
                    }
                }
            }

            setCSSProperty(cssProperty.getDashedName(), value);
        }

        /*
         Values are given as [top right bottom left]; the shortest CSS
         shorthand that represents them is written.
         */
        public void setCSSPropertyTRBL(CSSProperty prop, Object[] values) {
            // Values are compared with equals, so "1px" and "1.0px" count as different. [1px 1px
            // 1px 1px] gives "1px", [1px 2px 1px 2px] gives "1px 2px", [1px 2px 3px 2px] gives
            // "1px 2px 3px". When only top and bottom match, all four are written. The array needs
            // at least four non-null elements.
            boolean topBottomEq = values[0].equals(values[2]);
            boolean leftRightEq = values[1].equals(values[3]);
            // all 4 equal
            if (topBottomEq && leftRightEq && values[0].equals(values[1])) {
                setCSSProperty(prop, values[0]);
            }
            // top == bottom and left == right
            else if (topBottomEq && leftRightEq) {
                setCSSProperty(prop, values[0] + " " + values[1]);
            }
            // left == right
            else if (leftRightEq) {
                setCSSProperty(prop, values[0] + " " + values[1] + " " + values[2]);
            } else {
                setCSSProperty(prop, values[0] + " " + values[1] + " " + values[2] + " " + values[3]);
            }
        }

        public void setTopPosition(int pixelValue) {
            getBoundingBox(true).setY(pixelValue);
        }

        public void setLeftPosition(int pixelValue) {
            getBoundingBox(true).setX(pixelValue);
        }

        public void incrWidth(int pixelValue) {
            getBoundingBox(true).incrWidth(pixelValue);
        }

        public void incrHeight(int pixelValue) {
            getBoundingBox(true).incrHeight(pixelValue);
        }

        /**
         * With create false this returns null until a box exists; every setter below passes true,
         * so they create a plain BoundingBox on first use.
         */
        public BoundingBox getBoundingBox(boolean create) {
            if (boundingBox != null) {
                return boundingBox;
            }

            if (create) {
                boundingBox = new BoundingBox();
            }

            return boundingBox;
        }

        /**
         * Replaces any existing box, including positions and sizes gathered through the setters
         * above; FPCSubsection and FPCPanel install their SubsectionBoundingBox here.
         */
        public void setBoundingBox(BoundingBox rhsBB) {
            boundingBox = rhsBB;
        }

        /**
         * Only left, top, width and height change the box; right, bottom and every other property
         * are ignored. Width and height are added to the current size, so two width updates of 100
         * on a fresh box leave a width of 200.
         */
        public void updateBoundingBox(CSSProperty cp, int pixelValue) {
            if (cp == null) {
                return;
            }
            switch (cp) {
            case right:
                break;
            case bottom:
                break;
            case left:
                this.setLeftPosition(pixelValue);
                break;
            case width:
                this.incrWidth(pixelValue);
                break;
            case top:
                this.setTopPosition(pixelValue);
                break;
            case height:
                this.incrHeight(pixelValue);
                break;
            default:
                break;
            }
        }

        public void indicateFitToContents(CSSProperty cp) {
            getBoundingBox(true).indicateFitToContents(cp);
        }

        /**
         * Stores the gradient as a nested block under "gd" in the shared effects block; a second
         * call replaces the first gradient block.
         */
        public void addGradientEffect(int gradType, String start, String end) {
            Block fxBlock = getEffectsBlock();
            Block gdBlock = BlockFactory.getInstance().newBlock();

            gdBlock.setOrCreateProperty(GRADIENT_PROPERTY_TYPE, "Integer", gradType);
            gdBlock.setOrCreateProperty(GRADIENT_PROPERTY_START_COLOR, "String", start);
            gdBlock.setOrCreateProperty(GRADIENT_PROPERTY_END_COLOR, "String", end);

            fxBlock.setOrCreateProperty(EFFECTS_PROPERTY_GRADIENT, "Block", gdBlock);
        }

        /**
         * The drop shadow and the rotation are single Integer entries in the same effects block,
         * so each new call replaces the previous value.
         */
        public void addDropShadowEffect(int offset) {
            Block fxBlock = getEffectsBlock();
            fxBlock.setOrCreateProperty(EFFECTS_PROPERTY_DROP_SHADOW_DEPTH, "Integer", offset);
        }

        public void addRotatedTextEffect(int rotation) {
            Block fxBlock = getEffectsBlock();
            fxBlock.setOrCreateProperty(EFFECTS_PROPERTY_ROTATED_TEXT_TYPE, "Integer", rotation);
        }

        public int getBorderWidthTopBottom() {
            return topBottomWidth;
        }

        public void setBorderWidthTopBottom(int width) {
            this.topBottomWidth = width;
        }

        public int getBorderWidthLeftRight() {
            return leftRightWidth;
        }

        public void setBorderWidthLeftRight(int width) {
            this.leftRightWidth = width;
        }

        // Delegation support

        /* package */void setCSSProperty(String cssProp, Object value) {
            // Writes any value as a String-typed property with no initial-value check, unlike
            // setCSSProperty(CSSProperty, Object); callers pass the final property name.
            setCSSProperty(cssProp, "String", value);
        }

        /* package */void setCSSProperty(String cssProp, String propType, Object value) {
            getCSSPropertiesBlock(true).setOrCreateProperty(cssProp, propType, value);
        }

        /**
         * Computes the zoom factor from the zoom type, the desired screen
         * width and the (optional) desired screen height, stores it on the
         * format and scales the layout dimensions accordingly.
         */
        void processAutoZoomingProperties() {
            // Without a desired screen width only the zoom factor computed
            // on the client is taken over
            if (desiredScreenWidth <= 0) {
                // A client zoom of 1.2 becomes zoomFactor 120 and the client's desired factor is
                // taken over; a client zoom of 0 leaves both untouched.
                if (clientZoomFactor > 0.0f) {
                    zoomFactor = Integer.valueOf((int) Math.floor(clientZoomFactor * 100));
                    desiredZoomFactor = clientDesiredZoomFactor;
                }
                return;
            }

            // From here on zoomType and zoomFactor are unboxed directly, so both must be set
            // before this method runs with a desired screen width; getZoomFactor fills the latter.
            if (zoomType.intValue() == 0)
                return;

            // The layout width is read back from the CSS block, so the width rule must have run
            // first, as FPCLayout.convert arranges.
            Block cssProperties = getCSSPropertiesBlock(false);
            if (cssProperties == null)
                return;

            // Get the width of the layout from the content generator
            desiredZoomFactor = 1.0;
            BlockProperty prop = cssProperties.getProperty(CSSProperty.width.getDashedName());
            if (prop == null)
                return;

            // Only a trailing "px" is removed; what remains must parse as a decimal int or
            // Integer.valueOf throws.
            String sWidth = (String) prop.getValue();
            if (sWidth.endsWith("px")) {
                sWidth = sWidth.substring(0, sWidth.length() - 2);
            }

            int layoutWidth = Integer.valueOf(sWidth, 10).intValue();

            switch (zoomType.intValue()) {
            // Fit Width
            case 1:
                // Screen width 1000 and layout width 800 give 1.25. With a document height of 900
                // the zoomed height is 1125; with a screen height of 1000 that overflows, so the
                // factor becomes 1.25 * 983 / 1000 = 1.22875.
                desiredZoomFactor = desiredScreenWidth * 1.0 / layoutWidth;
                // If the zoomed document gets taller than the desired screen
                // height, leave room for the vertical scrollbar
                if (desiredScreenHeight > 0 && docHeight > 0
                        && (int) Math.floor(docHeight * desiredZoomFactor) > desiredScreenHeight) {
                    desiredZoomFactor = desiredZoomFactor * (desiredScreenWidth - SCROLLBAR_SIZE) / desiredScreenWidth;
                }
                break;
            // Fit width and height
            case 2:
                // Takes the smaller of the height and width ratios so the whole document fits:
                // screen 1000 by 600, layout width 800 and document height 1200 give min(0.5,
                // 1.25) = 0.5.
                if (desiredScreenHeight <= 0 || docHeight < 0)
                    return;

                desiredZoomFactor = Math.min(desiredScreenHeight * 1.0 / docHeight, desiredScreenWidth * 1.0
                        / layoutWidth);
                break;
            default:
                break;
            }

            // Set the new zoom factor value on the format
            String newZoomFactor = convertDoubleToLocaleSpecificNumber(desiredZoomFactor * zoomFactor.intValue() / 100);
            // Round the zoom factor down so we don't take up more screen
            // than the screen allots
            zoomFactor = Integer.valueOf((int) Math.floor(desiredZoomFactor * zoomFactor.intValue()));

            // Continuing the fit-width example at zoom 100, the format receives "1.22875" in the
            // locale's notation and zoomFactor becomes floor(122.875) = 122. A failure to write
            // the value is only logged; the zoomFactor field keeps its new value either way.
            try {
                webFormat.setValue(WFProperty.ZoomFactor.getWFPropertySet().name(), WFProperty.ZoomFactor.name(),
                        newZoomFactor);
            } catch (WebObjectsException woe) {
                Log.logger.logp(Level.WARNING, CLASS_NAME,
                        "processAutoZoomingProperties", "Unable to properly set the zoom factor on the layout.");
            } catch (IllegalStateException ise) {
                Log.logger.logp(Level.WARNING, CLASS_NAME,
                        "processAutoZoomingProperties",
                        "Unable to properly set the zoom factor on the layout. " + ise.getMessage());
            }

            // The outer image-dimension rule then gets the scaled width, and for fit width and
            // height also the scaled document height: layout width 800 at 0.5 gives "400",
            // document height 1200 gives "600".
            if (zoomType.intValue() == 1) {
                RuleFactory.getInstance().fire(RuleFactory.Rules.ImageDimensionWithFixedOuter, this,
                        CSSProperty.width, Integer.toString((int) Math.floor(layoutWidth * desiredZoomFactor)));
            } else if (zoomType.intValue() == 2) {
                RuleFactory.getInstance().fire(RuleFactory.Rules.ImageDimensionWithFixedOuter, this,
                        CSSProperty.width, Integer.toString((int) Math.floor(layoutWidth * desiredZoomFactor)));
                RuleFactory.getInstance().fire(RuleFactory.Rules.ImageDimensionWithFixedOuter, this,
                        CSSProperty.height, Integer.toString((int) Math.floor(docHeight * desiredZoomFactor)));
            }
        }

        private boolean optimizeForMicroApp() {
            return WFProperty.FitPDFContentHeight.getBoolValue(webFormat, false);
        }

        /**
         * Converts the layout's ZoomFactor string to a percentage by truncation: "1.25" gives 125,
         * "0.333" gives 33 and a missing value gives 0. If reading the bean or the format fails,
         * 100 is used.
         */
        private void computeZoomFactor() {
            try {
                zoomFactor = Integer.valueOf((int) (convertLocaleSpecificNumberToDouble(getLayoutProperty(rwBean,
                        WFProperty.ZoomFactor)) * 100));

            } catch (WebObjectsException e) {
                zoomFactor = Integer.valueOf(100);
            } catch (WebBeanException e) {
                zoomFactor = Integer.valueOf(100);
            }
        }

        /**
         * The "fx" entry is created in the CSS block if absent and given an empty block on first
         * use, so every effect writer shares one effects block.
         */
        private Block getEffectsBlock() {
            BlockProperty effectsProperty = getCSSPropertiesBlock(true).getOrCreateProperty("fx", "Block");

            Block retValue = (Block) effectsProperty.getValue();
            if (retValue == null) {
                retValue = BlockFactory.getInstance().newBlock();
                effectsProperty.setValue(retValue);
            }

            return retValue;
        }

    }

    /**
     * Shared helpers that fetch a property from the context's format and fire a RuleFactory rule
     * with it. They return false when the property was not applied and otherwise pass on the
     * rule's own result, which converters use to choose a fallback rule.
     */
    private static class FPCBase {
        /*
         * Process helper that extracts the value of the property and passes it
         * into the rule. The property must have a value and be set on the
         * format itself (or the format is a threshold format) for the rule to
         * fire.
         */
        protected boolean process(ConverterContext ctx, WFProperty property, CSSProperty cssProperty, Rules rule,
                Object... parms) {
            WebFormat format = ctx.getWebFormat();
            if (format != null && property.hasValue(format)
                    && (property.hasOwnProperty(format) || ctx.isThresholdFormat())) {
                // For FPCLine's width, the HeightWidthMode rule receives the WidthMode value
                // followed by Rules.LineDimension.
                return invokeRule(rule, ctx, cssProperty, property.getObjectValue(format), parms);
            }

            return false;
        }

        /**
         * Unlike process, this ignores threshold formats: the property must be set on the format
         * itself. It sends the property's mapped value, not its raw value, through the Identity
         * rule.
         */
        protected boolean processMapped(ConverterContext ctx, WFProperty property, CSSProperty cssProperty,
                Object... parms) {
            WebFormat format = ctx.getWebFormat();
            if (format != null && property.hasValue(format) && property.hasOwnProperty(format)) {
                return invokeRule(Rules.Identity, ctx, cssProperty, property.getMappedValue(format), parms);
            }

            return false;
        }

        /**
         * Passes no CSS property, for rules that derive their outputs from the value alone.
         */
        protected boolean process(ConverterContext ctx, WFProperty property, Rules rule) {
            return process(ctx, property, null, rule);
        }

        /**
         * Fires a rule that reads whatever it needs from the context itself, with no property
         * value.
         */
        protected boolean process(ConverterContext ctx, Rules rule) {
            return RuleFactory.getInstance().fire(rule, ctx);
        }

        /**
         * Returns false without firing when the format does not set the color itself or yields no
         * RGB string; inherited colors are not written, even for threshold formats.
         */
        protected boolean processColor(ConverterContext ctx, WFProperty property, CSSProperty cssProperty) {
            WebFormat format = ctx.getWebFormat();
            if (!property.hasOwnProperty(format)) {
                return false;
            }

            String rgb = property.getRGBColor(format);
            if (rgb == null)
                return false;

            return RuleFactory.getInstance().fire(Rules.Identity, ctx, cssProperty, rgb);
        }

        /**
         * Folds border-width, border-style and border-color into one border shorthand; a null
         * block, meaning no CSS was written, leaves nothing to do.
         */
        protected void optimizeBorder(Block cssBlock) {
            if (cssBlock == null) {
                return;
            }

            CSSProperty[] partsOfBorder = {CSSProperty.borderWidth, CSSProperty.borderStyle, CSSProperty.borderColor};
            reduceMultipleCSSProperties(partsOfBorder, CSSProperty.border, cssBlock);
        }

        // Grab the value of a CSS property if it exists
        private String getCSSPropertyValue(CSSProperty property, Block cssBlock) {
            BlockProperty cssProperty = cssBlock.getProperty(property.getDashedName());
            if (cssProperty == null)
                return null;

            return (String) cssProperty.getValue();
        }

        /**
         * Joins the values present, in array order, with single spaces: border-width "1px",
         * border-style "solid" and border-color "#000000" become border "1px solid #000000".
         * Absent parts are skipped, so a style alone gives border "solid".
         */
        private void reduceMultipleCSSProperties(CSSProperty properties[], CSSProperty target, Block cssBlock) {

            String value;
            // Collect all the properties into a singe string
            StringBuilder combinedValue = new StringBuilder();
            List<String> propertiesUsed = new ArrayList<String>();
            for (CSSProperty currentProperty : properties) {
                value = getCSSPropertyValue(currentProperty, cssBlock);
                // If any of the property's values have already been combined
                // into a 'kitchen sink' value we cant break it down to
                // recombine. We will return for now.
                if (value != null && value.contains(" ")) {
                    return;
                }
                if (value != null) {
                    if (propertiesUsed.size() > 0) {
                        combinedValue.append(" ");
                    }
                    combinedValue.append(value);
                    propertiesUsed.add(currentProperty.getDashedName());
                }
            }

            // The block doesn't have this property to optimize.
            if (propertiesUsed.size() == 0) {
                return;
            }
            // Add the new value to the target css property
            cssBlock.getOrCreateProperty(target.getDashedName(), "String").setValue(combinedValue);
            // Null out the old optimized css properties

            for (String unusedValue : propertiesUsed) {
                // Each source keeps its property with a null value; the target was written before
                // this loop runs.
                cssBlock.getProperty(unusedValue).setValue(null);
            }

        }

        protected boolean invokeRule(Rules rule, ConverterContext ctx, CSSProperty cssProperty, Object propertyValue,
                Object... parms) {
            // With extra parms the rule gets one argument array holding the property value first
            // and the parms after it; without them it gets the value alone.
            Rule ruleBean = RuleFactory.getInstance().rule(rule);

            if (parms.length > 0) {
                ArrayList<Object> parmsList = new ArrayList<Object>();
                parmsList.add(propertyValue);

                for (Object parm : parms) {
                    parmsList.add(parm);
                }

                return ruleBean.fire(ctx, cssProperty, parmsList.toArray());
            }

            return ruleBean.fire(ctx, cssProperty, propertyValue);
        }

        /**
         * Title bars take height, fill, font, color, decoration, alignment, padding, wrapping and
         * borders from the context's format; border optimization runs last so it sees the border
         * parts just written.
         */
        protected void processTitleProperties(ConverterContext ctx, WebFormat format) {
            process(ctx, WFProperty.Height, CSSProperty.height, Rules.TextDimension);
            process(ctx, WFProperty.FillStyle, CSSProperty.backgroundColor, Rules.FillStyleColor);
            process(ctx, Rules.Font);

            processColor(ctx, WFProperty.Color, CSSProperty.color);
            process(ctx, Rules.TextDecoration);
            processMapped(ctx, WFProperty.Horizontal, CSSProperty.textAlign);
            processMapped(ctx, WFProperty.Vertical, CSSProperty.verticalAlign);
            process(ctx, Rules.Padding);
            processMapped(ctx, WFProperty.TextWrap, CSSProperty.whiteSpace);
            process(ctx, Rules.CustomBorders);
            optimizeBorder(ctx.getCSSPropertiesBlock(false));
        }
    }

    /**
     * Lines use LineDimension as the follow-up rule for both size modes and always try the simple
     * border; no fill or border optimization is applied.
     */
    private static class FPCLine extends FPCBase implements FormatPropertyConverter {
        public void convert(ConverterContext ctx, boolean titleBar) {
            process(ctx, WFProperty.ZIndex, CSSProperty.zIndex, Rules.Identity);
            process(ctx, WFProperty.Top, CSSProperty.top, Rules.SimpleDimension);
            process(ctx, WFProperty.Left, CSSProperty.left, Rules.SimpleDimension);
            process(ctx, WFProperty.WidthMode, CSSProperty.width, Rules.HeightWidthMode, Rules.LineDimension);
            process(ctx, WFProperty.HeightMode, CSSProperty.height, Rules.HeightWidthMode, Rules.LineDimension);
            process(ctx, WFProperty.DropShadowEffect, Rules.DropShadow);
            process(ctx, Rules.SimpleBorder);
        }
    }

    /**
     * The size modes are followed by ShapeDimension, and border optimization runs last so it sees
     * whichever border rule fired.
     */
    private static class FPCShape extends FPCBase implements FormatPropertyConverter {
        public void convert(ConverterContext ctx, boolean titleBar) {
            process(ctx, WFProperty.Top, CSSProperty.top, Rules.SimpleDimension);
            process(ctx, WFProperty.Left, CSSProperty.left, Rules.SimpleDimension);
            process(ctx, WFProperty.WidthMode, CSSProperty.width, Rules.HeightWidthMode, Rules.ShapeDimension);
            process(ctx, WFProperty.HeightMode, CSSProperty.height, Rules.HeightWidthMode, Rules.ShapeDimension);
            process(ctx, WFProperty.ZIndex, CSSProperty.zIndex, Rules.Identity);
            process(ctx, WFProperty.DropShadowEffect, Rules.DropShadow);
            process(ctx, WFProperty.FillStyle, CSSProperty.backgroundColor, Rules.FillStyleColor);

            // The simple border is only the fallback for when the 3D border rule does not fire.
            if (!process(ctx, WFProperty.Border3DStyle, Rules.ThreeDBorder)) {
                process(ctx, Rules.SimpleBorder);
            }

            optimizeBorder(ctx.getCSSPropertiesBlock(false));
        }
    }

    /**
     * Writes no border, so there is no fallback border rule and no optimization step.
     */
    private static class FPCRoundedRectangle extends FPCBase implements FormatPropertyConverter {
        public void convert(ConverterContext ctx, boolean titleBar) {
            process(ctx, WFProperty.Top, CSSProperty.top, Rules.SimpleDimension);
            process(ctx, WFProperty.Left, CSSProperty.left, Rules.SimpleDimension);
            process(ctx, WFProperty.WidthMode, CSSProperty.width, Rules.HeightWidthMode, Rules.SimpleDimension);
            process(ctx, WFProperty.HeightMode, CSSProperty.height, Rules.HeightWidthMode, Rules.SimpleDimension);
            process(ctx, WFProperty.ZIndex, CSSProperty.zIndex, Rules.Identity);
            process(ctx, WFProperty.DropShadowEffect, Rules.DropShadow);
            process(ctx, WFProperty.FillStyle, CSSProperty.backgroundColor, Rules.FillStyleColor);
        }
    }

    /**
     * Width and height are read directly rather than through the size-mode properties, and custom
     * borders are the fallback for 3D borders.
     */
    private static class FPCImage extends FPCBase implements FormatPropertyConverter {
        public void convert(ConverterContext ctx, boolean titleBar) {
            process(ctx, WFProperty.Top, CSSProperty.top, Rules.SimpleDimension);
            process(ctx, WFProperty.Left, CSSProperty.left, Rules.SimpleDimension);
            process(ctx, WFProperty.Width, CSSProperty.width, Rules.ImageDimension);
            process(ctx, WFProperty.Height, CSSProperty.height, Rules.ImageDimension);

            process(ctx, WFProperty.ZIndex, CSSProperty.zIndex, Rules.Identity);
            process(ctx, WFProperty.DropShadowEffect, Rules.DropShadow);
            process(ctx, WFProperty.FillStyle, CSSProperty.backgroundColor, Rules.FillStyleColor);

            if (!process(ctx, WFProperty.Border3DStyle, Rules.ThreeDBorder)) {
                process(ctx, Rules.CustomBorders);
            }

            optimizeBorder(ctx.getCSSPropertiesBlock(false));
        }
    }

    /**
     * Text takes its height through the size mode but its width directly; text direction goes to
     * the RotatedText rule and borders are optimized last.
     */
    private static class FPCText extends FPCBase implements FormatPropertyConverter {
        public void convert(ConverterContext ctx, boolean titleBar) {
            process(ctx, WFProperty.Top, CSSProperty.top, Rules.SimpleDimension);
            process(ctx, WFProperty.Left, CSSProperty.left, Rules.SimpleDimension);
            process(ctx, WFProperty.HeightMode, CSSProperty.height, Rules.HeightWidthMode, Rules.TextDimension);
            process(ctx, WFProperty.Width, CSSProperty.width, Rules.TextDimension);

            process(ctx, WFProperty.ZIndex, CSSProperty.zIndex, Rules.Identity);
            process(ctx, WFProperty.DropShadowEffect, Rules.DropShadow);
            process(ctx, WFProperty.FillStyle, CSSProperty.backgroundColor, Rules.FillStyleColor);
            if (!process(ctx, WFProperty.Border3DStyle, Rules.ThreeDBorder)) {
                process(ctx, Rules.CustomBorders);
            }

            process(ctx, Rules.Font);
            processColor(ctx, WFProperty.Color, CSSProperty.color);
            process(ctx, Rules.TextAlignment);
            processMapped(ctx, WFProperty.TextWrap, CSSProperty.whiteSpace);
            process(ctx, Rules.Padding);
            process(ctx, Rules.TextDecoration);
            process(ctx, Rules.TextOverflow);
            process(ctx, WFProperty.TextDirection, Rules.RotatedText);

            optimizeBorder(ctx.getCSSPropertiesBlock(false));
        }
    }

    /**
     * Takes the layout width from the page width when UsePageWidthAsLayoutWidth is set, otherwise
     * from the Width of the current layout's format or of a fallback format. The width must reach
     * the CSS block before processAutoZoomingProperties, which reads it back.
     */
    static class FPCLayout extends FPCBase implements FormatPropertyConverter {
        public void convert(ConverterContext ctx, boolean titleBar) {

            // The flag is read from the format the context holds on entry, before any fallback
            // format is swapped in.
            if (WFProperty.UsePageWidthAsLayoutWidth.getBoolValue(ctx.getWebFormat(), false)) {
                process(ctx, WFProperty.PageWidth, CSSProperty.width, Rules.PageWidth);
            } else {
                try {
                    // Determine the width of the layout. Need to examine the
                    // WebFormat associated with it.

                    RWBean rwBean = ctx.getRWBean();
                    RWInstance rwInst = rwBean.getRWInstance();
                    RWDefinition rwDef = rwInst.getDefinition();

                    // Without a current layout the context format is replaced and not restored, so
                    // the zoom, fill and border steps below also read the substitute format.
                    RWLayoutSectionDef currentLayout = rwDef.getCurrentLayout();
                    if (currentLayout == null) {
                        // Without a current layout, use the format of the only
                        // child of the root section, or else of the content node
                        WebFormat targetWebFmt = null;

                        if (rwDef.getRootSection().getChildCount() == 1) {
                            targetWebFmt = rwDef.getRootSection().getChild(0).getFormat();
                        } else {
                            targetWebFmt = rwDef.getContentNode().getFormat();
                        }

                        ctx.setWebFormat(targetWebFmt);
                    }
                    // Failures to reach the bean or definition are only logged; zoom processing
                    // still runs and returns early if no width was written.
                    process(ctx, WFProperty.Width, CSSProperty.width, Rules.SimpleDimension);
                } catch (WebObjectsException e) {
                    Log.logger.logp(Level.WARNING, "FPCLayout", "convert", e.getMessage());
                } catch (WebBeanException e) {
                    Log.logger.logp(Level.WARNING, "FPCLayout", "convert", e.getMessage());
                }
            }

            // Runs after either width branch and before fill and borders, because it scales the
            // width already in the CSS block.
            ctx.processAutoZoomingProperties();

            process(ctx, WFProperty.FillStyle, CSSProperty.backgroundColor, Rules.FillStyleColor);
            process(ctx, Rules.CustomBorders);

            optimizeBorder(ctx.getCSSPropertiesBlock(false));
        }
    }


    /**
     * Title bars get the title property set; the body picks ScrollerHeightWidthMode for style 1
     * and HeightWidthMode otherwise, both followed by TextDimension.
     */
    private static class FPCSelectorControl extends FPCBase implements FormatPropertyConverter {
        public void convert(ConverterContext ctx, boolean titleBar) {
            if (titleBar) {
                processTitleProperties(ctx, ctx.getWebFormat());
            } else {
                process(ctx, WFProperty.Top, CSSProperty.top, Rules.SimpleDimension);
                process(ctx, WFProperty.Left, CSSProperty.left, Rules.SimpleDimension);
                process(ctx, WFProperty.Width, CSSProperty.width, Rules.TextDimension);

                // The cast requires the unit's definition to be a control definition; it is read
                // only in the body branch.
                RWControlDef rwControlDef = (RWControlDef) ctx.getRWUnit().getDefinition();

                // style 1 uses the scroller height/width rule
                process(ctx, WFProperty.HeightMode, CSSProperty.height,
                        rwControlDef.getStyle() == 1
                                ? Rules.ScrollerHeightWidthMode : Rules.HeightWidthMode, Rules.TextDimension);
                process(ctx, WFProperty.ZIndex, CSSProperty.zIndex, Rules.Identity);

                process(ctx, WFProperty.DropShadowEffect, Rules.DropShadow);
                process(ctx, WFProperty.FillStyle, CSSProperty.backgroundColor, Rules.FillStyleColor);
                if (!process(ctx, WFProperty.Border3DStyle, Rules.ThreeDBorder)) {
                    process(ctx, Rules.CustomBorders);
                }
                process(ctx, Rules.Font);
                processColor(ctx, WFProperty.Color, CSSProperty.color);
                processMapped(ctx, WFProperty.Horizontal, CSSProperty.textAlign);
                processMapped(ctx, WFProperty.Vertical, CSSProperty.verticalAlign);
                process(ctx, Rules.Padding);
                process(ctx, Rules.TextDecoration);

                optimizeBorder(ctx.getCSSPropertiesBlock(false));
            }
        }
    }

    /**
     * Installs the subsection bounding box on the context before any dimension rule fires,
     * replacing any earlier box.
     */
    private static class FPCSubsection extends FPCBase implements FormatPropertyConverter {
        public void convert(ConverterContext ctx, boolean titleBar) {
            SubsectionBoundingBoxFactory boxFactory = SubsectionBoundingBoxFactory.getInstance();
            ctx.setBoundingBox(boxFactory.getBoundingBox(ctx));

            process(ctx, WFProperty.FillStyle, CSSProperty.backgroundColor, Rules.FillStyleColor);

            process(ctx, WFProperty.Height, CSSProperty.height, Rules.SubsectionDimension);

            // the width only applies to horizontal subsections
            RWSectionDef definition = (RWSectionDef) ctx.getRWUnit().getDefinition();
            // Vertical subsections get no width rule, matching their box, which limits only the
            // height.
            if (definition.isHorizontal()) {
                process(ctx, WFProperty.Width, CSSProperty.width, Rules.SubsectionDimension);
            }

        }
    }

    /**
     * Padding is processed first, ahead of position and size; borders are optimized after custom
     * borders are written.
     */
    private static class FPCHTMLContainer extends FPCBase implements FormatPropertyConverter {
        public void convert(ConverterContext ctx, boolean titleBar) {

            process(ctx, Rules.Padding);
            process(ctx, WFProperty.Top, CSSProperty.top, Rules.SimpleDimension);
            process(ctx, WFProperty.Left, CSSProperty.left, Rules.SimpleDimension);
            process(ctx, WFProperty.Width, CSSProperty.width, Rules.TextDimension);
            process(ctx, WFProperty.Height, CSSProperty.height, Rules.TextDimension);

            process(ctx, WFProperty.ZIndex, CSSProperty.zIndex, Rules.Identity);
            process(ctx, WFProperty.DropShadowEffect, Rules.DropShadow);
            process(ctx, WFProperty.FillStyle, CSSProperty.backgroundColor, Rules.FillStyleColor);
            if (!process(ctx, WFProperty.Border3DStyle, Rules.ThreeDBorder)) {
                process(ctx, Rules.CustomBorders);
            }
            process(ctx, Rules.Font);
            processColor(ctx, WFProperty.Color, CSSProperty.color);
            processMapped(ctx, WFProperty.Horizontal, CSSProperty.textAlign);
            processMapped(ctx, WFProperty.TextWrap, CSSProperty.whiteSpace);
            process(ctx, Rules.TextDecoration);
            optimizeBorder(ctx.getCSSPropertiesBlock(false));
        }
    }

    /**
     * The body gets no fill here; TextOverflow is processed instead, and panels inside read their
     * growth flag from this stack's format.
     */
    private static class FPCPanelStack extends FPCBase implements FormatPropertyConverter {
        public void convert(ConverterContext ctx, boolean titleBar) {
            WebFormat format = ctx.getWebFormat();

            if (titleBar) {
                processTitleProperties(ctx, format);
            } else {
                process(ctx, WFProperty.Top, CSSProperty.top, Rules.SimpleDimension);
                process(ctx, WFProperty.Left, CSSProperty.left, Rules.SimpleDimension);
                process(ctx, WFProperty.Width, CSSProperty.width, Rules.TextDimension);
                process(ctx, WFProperty.Height, CSSProperty.height, Rules.TextDimension);

                process(ctx, WFProperty.ZIndex, CSSProperty.zIndex, Rules.Identity);
                process(ctx, WFProperty.DropShadowEffect, Rules.DropShadow);
                process(ctx, Rules.TextOverflow);

                if (!process(ctx, WFProperty.Border3DStyle, Rules.ThreeDBorder)) {
                    process(ctx, Rules.CustomBorders);
                }

                optimizeBorder(ctx.getCSSPropertiesBlock(false));
            }
        }
    }

    /**
     * Builds the panel's bounding box from its stack first, then fires the fill and dimension
     * rules through the overridden process.
     */
    private static class FPCPanel extends FPCBase implements FormatPropertyConverter {

        public void convert(ConverterContext ctx, boolean titleBar) {
            SubsectionBoundingBoxFactory boxFactory = SubsectionBoundingBoxFactory.getInstance();
            // getPanelBoundingBox swaps the context format itself and puts it back, so this
            // converter starts the rule calls with the panel's own format.
            ctx.setBoundingBox(boxFactory.getPanelBoundingBox(ctx));

            process(ctx, WFProperty.FillStyle, CSSProperty.backgroundColor, Rules.FillStyleColor);

            process(ctx, WFProperty.Height, CSSProperty.height, Rules.PanelDimension);
            process(ctx, WFProperty.Width, CSSProperty.width, Rules.PanelDimension);

        }

        /**
         * Swaps in the parent's format only for Height and Width and restores it afterwards, so
         * fill style is still read from the panel's own format.
         */
        protected boolean process(ConverterContext ctx, WFProperty property, CSSProperty cssProperty, Rules rule,
                Object... parms) {
            // Height and width are taken from the format of the parent unit
            // (the containing panel stack); everything else from the panel.
            boolean queryPanelStack = property == WFProperty.Height || property == WFProperty.Width;
            WebFormat originalFormat = ctx.getWebFormat();
            if (queryPanelStack) {
                WebFormat newFormat = ctx.getRWUnit().getParent().getDefinition().getFormat();
                ctx.setWebFormat(newFormat);
            }
            // The parent's result is not passed on; this override returns false.
            super.process(ctx, property, cssProperty, rule, parms);
            if (queryPanelStack)
                ctx.setWebFormat(originalFormat);

            return false;
        }
    }

    /**
     * Position uses TemplateDimension and size uses TemplateHeightWidthMode followed by
     * ImageDimension; title bars get the title property set instead.
     */
    private static class FPCTemplate extends FPCBase implements FormatPropertyConverter {
        public void convert(ConverterContext ctx, boolean titleBar) {

            WebFormat format = ctx.getWebFormat();
            if (titleBar) {
                processTitleProperties(ctx, format);
            } else {

                process(ctx, WFProperty.Top, CSSProperty.top, Rules.TemplateDimension);
                process(ctx, WFProperty.Left, CSSProperty.left, Rules.TemplateDimension);

                process(ctx, WFProperty.WidthMode, CSSProperty.width, Rules.TemplateHeightWidthMode,
                        Rules.ImageDimension);
                process(ctx, WFProperty.HeightMode, CSSProperty.height, Rules.TemplateHeightWidthMode,
                        Rules.ImageDimension);

                process(ctx, WFProperty.ZIndex, CSSProperty.zIndex, Rules.Identity);
                process(ctx, WFProperty.FillStyle, CSSProperty.backgroundColor, Rules.FillStyleColor);
                // Passing null for the CSS property selects the varargs process with an empty
                // parms list, which has the same effect as the three-argument form.
                process(ctx, WFProperty.DropShadowEffect, null, Rules.DropShadow);
                process(ctx, Rules.Font);

                if (!process(ctx, WFProperty.Border3DStyle, Rules.ThreeDBorder)) {
                    process(ctx, Rules.CustomBorders);
                }

                optimizeBorder(ctx.getCSSPropertiesBlock(false));
            }
        }
    }

    /**
     * Uses WidgetHeightWidthMode for size and, unlike the template, writes no fill, shadow or font
     * in the body.
     */
    private static class FPCFlashWidget extends FPCBase implements FormatPropertyConverter {
        public void convert(ConverterContext ctx, boolean titleBar) {
            WebFormat format = ctx.getWebFormat();
            if (titleBar) {
                processTitleProperties(ctx, format);
            } else {
                process(ctx, WFProperty.Top, CSSProperty.top, Rules.TemplateDimension);
                process(ctx, WFProperty.Left, CSSProperty.left, Rules.TemplateDimension);

                process(ctx, WFProperty.WidthMode, CSSProperty.width, Rules.WidgetHeightWidthMode,
                        Rules.ImageDimension);
                process(ctx, WFProperty.HeightMode, CSSProperty.height, Rules.WidgetHeightWidthMode,
                        Rules.ImageDimension);

                process(ctx, WFProperty.ZIndex, CSSProperty.zIndex, Rules.Identity);

                if (!process(ctx, WFProperty.Border3DStyle, Rules.ThreeDBorder)) {
                    process(ctx, Rules.CustomBorders);
                }

                optimizeBorder(ctx.getCSSPropertiesBlock(false));
            }
        }
    }
}
