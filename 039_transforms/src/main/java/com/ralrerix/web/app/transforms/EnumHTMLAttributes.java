/*
 * Holds attribute names for generated markup as string constants, so code that writes an attribute
 * and code that reads it use the same spelling. The groups cover dialog state, field-validation
 * settings, command id and value, regular-expression checks, scroll type and per-item permission
 * flags. As interface fields, all are implicitly public, static and final.
 */
package com.ralrerix.web.app.transforms;

public interface EnumHTMLAttributes
{
    // Dialog attributes
    String ATTR_DIALOG = "dialog";
    String ATTR_HIDDEN = "hidden";
    String ATTR_MODAL = "modal";
    
    // validator bean attributes
    String ATTR_FLDID = "FLDID";
    String ATTR_FLD = "FLD";
    String ATTR_ZERO = "ZERO";
    String ATTR_DPN = "DPN";
    String ATTR_DPNND = "DPNND";
    String ATTR_DTY = "DTY";
    String ATTR_DF = "DF";
    String ATTR_MIN = "MIN";
    String ATTR_ERR = "ERR";
    String ATTR_MAX = "MAX";
    String ATTR_LT = "LT";
    String ATTR_LE = "LE";
    String ATTR_GT = "GT";
    String ATTR_GE = "GE";
    /**
     * The value is "NONZERO", not the constant's own name, so that string is what appears in
     * markup.
     */
    String ATTR_NOZEROSTR = "NONZERO";

    String ATTR_CMDID = "cmdid";
    String ATTR_CMDVL = "cmdvl";
    
    String ATTR_REGEX = "REGEX";
    String ATTR_REGEX_MSG = "REGEX_MSG";
    
    // NOTE: if u add any new attributes, pls document it in mstrSimpleJsonValidator.dtd

    String ATTR_SCROLL_TYPE = "st";
    
    String ATTR_SHOW_ITEM = "showItem";
    String ATTR_CAN_DELETE = "canDel";
    String ATTR_CAN_MOVE = "canMv";
    String ATTR_CAN_RENAME = "canRn";
    String ATTR_CAN_CREATE_SHORTCUT = "canCrSh";
    String ATTR_CAN_REMOVE_CHILD = "canRvCh";
    String TITLE_SHOW_VALUE = "titleshowvl";
    String ATTR_CAN_COPY = "canCopy";
}
