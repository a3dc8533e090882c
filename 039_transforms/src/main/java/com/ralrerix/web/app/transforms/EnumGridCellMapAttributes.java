/*
 * Short string codes for grid cell map entries. ATTR_COL_TITLE_MISSING_VAL holds the value "1",
 * while the other fields are key names.
 */
package com.ralrerix.web.app.transforms;

public interface EnumGridCellMapAttributes {	
   /**
    * Codes are one to four letters long and must stay distinct, because each one names a separate
    * entry in the map.
    */
   public static final String DRILL_KEY_ARGUMENT         = "dk";
   public static final String TOOLTIP                    = "tp";
   public static final String CONTEXT_MENU_INDICES       = "cx";
   public static final String CONTEXT_MENU_MANAGER_NAME  = "cxid";
   public static final String NEAREST_NON_METRIC_HEADERS = "nh";
   public static final String ORDINAL                    = "o";
   public static final String JSON_MAP_INDEX             = "i";
   public static final String TEMPLATE_UNIT_POSITION     = "tup";
   public static final String ATTR_COL_TITLE_MISSING     = "ctm";
   public static final String ATTR_COL_TITLE_MISSING_VAL = "1";
   public static final String TITLE_POSITION             = "p";
   public static final String SEPARATOR                  = "A";
   public static final String DISPLAY_MODE               = "dm";
}
