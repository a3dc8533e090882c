package com.ralrerix.web.app.transforms;

/**
 * Style levels are bits, so BOTH is FIXED|AUTO = 3 and a level can be tested per bit.
 */
public class EnumRWPullDownStyleLevel
{
    // No pulldown menu style.
    public static final int NONE = 0;
    // Fixed pulldown menu style.
    public static final int FIXED = 1;
    // The pulldown menu updates its position to follow the source cell.
    public static final int AUTO = 2;
    // Both the fixed and the auto style.
    public static final int BOTH = FIXED + AUTO;
}
