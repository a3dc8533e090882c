/*
 * Builds a FormatModel block that mirrors the formatting of one WebFormat: its font, fill,
 * alignment, border, line and padding settings. The constructor creates the block and sends each
 * setting through one of three readers. These fetch the value as a plain object, an RGB color or a
 * boolean and hand it to a single writer. The writer stores the value under its short key only
 * when the format has a value for that property. Unless resolved formats were requested, it also
 * requires that the format holds the property itself. Callers read the result through
 * getFormatBlock.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.utils.WFProperty;
import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.blocks.BlockFactory;
import com.ralrerix.web.objects.WebFormat;

class MojoFormatHelper
{
    private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.MojoFormatHelper";

    /**
     * Block type created once per helper by the BlockFactory.
     */
    static final String BLK_FORMAT = "FormatModel";

    /**
     * Short keys for the values stored in the block; the constructor pairs each of the 31 keys
     * with exactly one WFProperty.
     */
    static final String BLP_FONT_FAMILY = "ff";
    static final String BLP_FONT_SIZE = "fsz";
    static final String BLP_FONT_BOLD = "fw";
    static final String BLP_FONT_ITALIC = "fit";
    static final String BLP_FONT_UNDERLINE = "fun";
    static final String BLP_FONT_STRIKEOUT = "fst";
    static final String BLP_FONT_COLOR = "fc";

    static final String BLP_FILL_COLOR = "bc";
    static final String BLP_FILL_STYLE = "bgs";
    static final String BLP_FILL_OPACITY = "bo";
    static final String BLP_GRADIENT_COLOR = "gdc";
    static final String BLP_GRADIENT_ANGLE = "gda";

    static final String BLP_ALIGN_HORIZONTAL = "alh";
    static final String BLP_ALIGN_VERTICAL = "alv";
    static final String BLP_TEXT_WRAP = "atw";
    static final String BLP_TEXT_DIRECTION = "atd";

    static final String BLP_BORDER_TOP_COLOR = "btc";
    static final String BLP_BORDER_RIGHT_COLOR = "brc";
    static final String BLP_BORDER_BOTTOM_COLOR = "bbc";
    static final String BLP_BORDER_LEFT_COLOR = "blc";

    static final String BLP_BORDER_TOP_STYLE = "bts";
    static final String BLP_BORDER_RIGHT_STYLE = "brs";
    static final String BLP_BORDER_BOTTOM_STYLE = "bbs";
    static final String BLP_BORDER_LEFT_STYLE = "bls";

    static final String BLP_LINE_COLOR = "lc";
    static final String BLP_LINE_STYLE = "ls";
    static final String BLP_LINE_WEIGHT = "lw";

    static final String BLP_TOP_PADDING = "tp";
    static final String BLP_RIGHT_PADDING = "rp";
    static final String BLP_BOTTOM_PADDING = "bp";
    static final String BLP_LEFT_PADDING = "lp";

    WebFormat webFormat;
    Block block;
    /**
     * When true, a value the format has is copied even if hasOwnProperty reports it is not the
     * format's own; when false, only own properties are written.
     */
    boolean resolveFormats = false;

    MojoFormatHelper(WebFormat webFormat)
    {
        // Defaults to writing only the format's own properties.
        this(webFormat, false);
    }

    MojoFormatHelper(WebFormat webFormat, boolean resolveFormats)
    {
        this.webFormat = webFormat;
        this.resolveFormats = resolveFormats;

        // With a null format no block is made, so getFormatBlock returns null.
        if (webFormat == null)
            return;

        try
        {
            block = BlockFactory.getInstance().newBlock(BLK_FORMAT);

            addProperty(WFProperty.Name, BLP_FONT_FAMILY);
            addProperty(WFProperty.Size, BLP_FONT_SIZE);
            addBooleanProperty(WFProperty.Bold, BLP_FONT_BOLD);
            addBooleanProperty(WFProperty.Italic, BLP_FONT_ITALIC);
            addBooleanProperty(WFProperty.Underline, BLP_FONT_UNDERLINE);
            addBooleanProperty(WFProperty.Strikeout, BLP_FONT_STRIKEOUT);
            addColorProperty(WFProperty.Color, BLP_FONT_COLOR);

            addColorProperty(WFProperty.FillColor, BLP_FILL_COLOR);
            addProperty(WFProperty.FillStyle, BLP_FILL_STYLE);
            addProperty(WFProperty.FillOpacity, BLP_FILL_OPACITY);
            addColorProperty(WFProperty.GradientColor, BLP_GRADIENT_COLOR);
            addProperty(WFProperty.GradientAngle, BLP_GRADIENT_ANGLE);

            addProperty(WFProperty.Horizontal, BLP_ALIGN_HORIZONTAL);
            addProperty(WFProperty.Vertical, BLP_ALIGN_VERTICAL);
            addBooleanProperty(WFProperty.TextWrap, BLP_TEXT_WRAP);
            addProperty(WFProperty.TextDirection, BLP_TEXT_DIRECTION);

            addColorProperty(WFProperty.TopColor, BLP_BORDER_TOP_COLOR);
            addColorProperty(WFProperty.RightColor, BLP_BORDER_RIGHT_COLOR);
            addColorProperty(WFProperty.BottomColor, BLP_BORDER_BOTTOM_COLOR);
            addColorProperty(WFProperty.LeftColor, BLP_BORDER_LEFT_COLOR);

            addProperty(WFProperty.TopStyle, BLP_BORDER_TOP_STYLE);
            addProperty(WFProperty.RightStyle, BLP_BORDER_RIGHT_STYLE);
            addProperty(WFProperty.BottomStyle, BLP_BORDER_BOTTOM_STYLE);
            addProperty(WFProperty.LeftStyle, BLP_BORDER_LEFT_STYLE);

            addColorProperty(WFProperty.LineColor, BLP_LINE_COLOR);
            addProperty(WFProperty.LineStyle, BLP_LINE_STYLE);
            addProperty(WFProperty.LineWeight, BLP_LINE_WEIGHT);

            addProperty(WFProperty.TopPadding, BLP_TOP_PADDING);
            addProperty(WFProperty.RightPadding, BLP_RIGHT_PADDING);
            addProperty(WFProperty.BottomPadding, BLP_BOTTOM_PADDING);
            addProperty(WFProperty.LeftPadding, BLP_LEFT_PADDING);
        }
        catch (Exception e)
        {
            // Any failure while filling is only logged. The block then holds whatever was set
            // before the failure, or stays null if newBlock itself failed.
            Log.logger.logp(Level.WARNING, CLASS_NAME, "MojoFormatHelper",
                    e.getMessage());
        }
    }

    /**
     * Returns null when the format was null or block creation failed; otherwise returns the same
     * block on every call.
     */
    Block getFormatBlock()
    {
        return block;
    }

    void addProperty(WFProperty wfProperty, String mojoPropName)
    {
        Object value = wfProperty.getObjectValue(webFormat);

        addBlockProperty(wfProperty, mojoPropName, value);
    }

    void addColorProperty(WFProperty wfProperty, String mojoPropName)
    {
        Object value = wfProperty.getRGBColor(webFormat);

        addBlockProperty(wfProperty, mojoPropName, value);
    }

    void addBooleanProperty(WFProperty wfProperty, String mojoPropName)
    {
        // Reads with false as the default, so a missing value is treated as false.
        boolean value = wfProperty.getBoolValue(webFormat, false);

        // Only true is written. A format with Bold explicitly false leaves fw unset, exactly like
        // a format with no Bold at all.
        if (value)
            addBlockProperty(wfProperty, mojoPropName, value);
    }

    private void addBlockProperty(WFProperty wfProperty, String mojoPropName,
            Object value)
    {
        // Both checks look at the format, not at the value already read. A value fetched by a
        // reader is discarded when hasValue is false.
        if (wfProperty.hasValue(webFormat))
        {
            if (resolveFormats || wfProperty.hasOwnProperty(webFormat))
            {
                block.getProperty(mojoPropName).setValue(value);
            }
        }
    }

}
