package com.ralrerix.web.app.utils;

import com.ralrerix.web.objects.EnumBrowserType;

/**
 * The quick symbols a threshold can show instead of a value: each has its number, its image, its
 * Wingdings character and its Unicode character.
 */
public enum EnumQuickSymbol {
    iUnknown(0, "", 0, 0, ""),
    iBlackCircle(1, "blackCircle.gif", 108, 9679, "Black circle"),
    iBlackSquare(2, "blackSquare.gif", 110, 9632, "Black square"),
    iLozenge(3, "lozenge.gif", 116, 9830, "Lozenge"),
    iBlackDiamond(4, "blackDiamond.gif", 117, 9670, "Black diamond"),
    iInkBlot(5, "inkBlot.gif", 83, 10070, "Ink blot"),
    iWheelOfDharma(6, "wheelOfDharma.gif", 93, 9784, "Wheel of Dharma"),
    iBlackFlorette(7, "blackFlorette.gif", 124, 10047, "Black florette"),
    iPlaceInterestSign(8, "placeInterestSign.gif", 122, 8984, "Place of interest sign"),
    iHeavyCheck(9, "heavyCheck.gif", 9, 10003, "Heavy check mark"),
    iHeavyBallot(10, "heavyBallot.gif", 10, 10007, "Heavy ballot X"),
    iRightArrow(29, "RightArrow.gif", 232, 8680, "Right arrow"),
    iUpArrow(30, "UpArrow.gif", 233, 8679, "Up arrow"),
    iDownArrow(31, "DownArrow.gif", 234, 8681, "Down arrow");

    /** The descriptor ID of symbols without a translated name. */
    private static final int NO_DESCRIPTOR = -1;

    private final int type;

    private final String imageSource;

    private final char wingdingsChar;

    private final int unicode;

    private final String name;

    private EnumQuickSymbol(int type, String imageSource, int wingdingsCode, int unicode, String name) {
        this.type = type;
        this.imageSource = imageSource;
        this.wingdingsChar = (char) wingdingsCode;
        this.unicode = unicode;
        this.name = name;
    }

    /**
     * @return The symbol of the number, or iUnknown
     */
    public static EnumQuickSymbol get(int type) {
        for (EnumQuickSymbol symbol : values()) {
            if (symbol.type == type) {
                return symbol;
            }
        }
        return iUnknown;
    }

    /**
     * @return The symbol of the Wingdings character, or iUnknown
     */
    public static EnumQuickSymbol get(char wingdingsChar) {
        for (EnumQuickSymbol symbol : values()) {
            if (symbol != iUnknown && symbol.wingdingsChar == wingdingsChar) {
                return symbol;
            }
        }
        return iUnknown;
    }

    /**
     * @return The symbol of the number held by the text, or iUnknown
     */
    public static EnumQuickSymbol get(String type) {
        return get(type, true);
    }

    /**
     * @param value The number of the symbol, or the name of its image
     * @param isNumber true when the value is the number of the symbol
     * @return The symbol, or iUnknown
     */
    public static EnumQuickSymbol get(String value, boolean isNumber) {
        if (value == null) {
            return iUnknown;
        }
        if (isNumber) {
            try {
                return get(Integer.parseInt(value.trim()));
            } catch (NumberFormatException nfe) {
                return iUnknown;
            }
        }
        for (EnumQuickSymbol symbol : values()) {
            if (symbol != iUnknown && symbol.imageSource.equalsIgnoreCase(value)) {
                return symbol;
            }
        }
        return iUnknown;
    }

    /**
     * @return The markup of the symbol: its Wingdings character for browsers having the font, else its
     *         Unicode character reference
     */
    public static String getHTML(int type, boolean useWingdings) {
        EnumQuickSymbol symbol = get(type);
        return useWingdings ? symbol.getWingdingsHTML() : symbol.getUnicodeHTML();
    }

    /**
     * @return The markup of the symbol whose number is the text, for the browser type
     */
    public static String getHTML(String type, int browserType) {
        EnumQuickSymbol symbol = get(type);
        boolean isIE = (browserType & 0xFF00) == EnumBrowserType.BROWSER_TYPE_IE;
        return isIE ? symbol.getWingdingsHTML() : symbol.getUnicodeHTML();
    }

    public int getType() {
        return type;
    }

    /**
     * @return The file name of the image of the symbol
     */
    public String getImageSource() {
        return imageSource;
    }

    /**
     * @return The symbol as a Wingdings character
     */
    public String getWingdingsString() {
        return String.valueOf(wingdingsChar);
    }

    /**
     * @return The Unicode code point of the symbol, in decimal
     */
    public String getUnicodeString() {
        return String.valueOf(unicode);
    }

    /**
     * @return The symbol as a character reference, for example "&#9679;"
     */
    public String getUnicodeHTML() {
        return "&#" + unicode + ";";
    }

    private String getWingdingsHTML() {
        return "<font face=\"Wingdings\">" + getWingdingsString() + "</font>";
    }

    /**
     * @return The English name of the symbol
     */
    public String getName() {
        return name;
    }

    /**
     * @return The descriptor of the name of the symbol
     */
    public int getDescriptorID() {
        return NO_DESCRIPTOR;
    }
}
