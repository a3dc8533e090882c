package com.ralrerix.web.tags;

/**
 *
 * HTML tag names, attribute names and attribute values shared by different classes of tag.
 * 
 *
 */
public interface EnumHTMLTags {

	/** Div tag */
	String TAG_NAME_DIV = "div";

	/** Input tag */
	String TAG_NAME_INPUT = "input";

	/** Span tag */
	String TAG_NAME_SPAN = "span";

	/** Script tag */
	String TAG_NAME_SCRIPT = "script";

	/** Cell tag */
	String TAG_NAME_CELL = "td";

	/** Image tag */
	String TAG_NAME_IMAGE = "img";

	/** Row tag */
	String TAG_NAME_ROW = "tr";

	/** Header tag */
	String TAG_NAME_HEADER = "th";

	/** Select tag */
	String TAG_NAME_SELECT = "select";

	/** Option tag */
	String TAG_NAME_OPTION = "option";

	/** Table tag name */
	String TAG_NAME_TABLE = "table";

	/** Thead tag name */
	String TAG_NAME_THEAD = "thead";

	/** Tbody tag name */
	String TAG_NAME_TBODY = "tbody";

	/** Label tag name */
	String TAG_NAME_LABEL = "label";

	/** Text area tag name */
	String TAG_NAME_TEXTAREA = "textarea";

	/** Anchor tag */
	String TAG_NAME_ANCHOR = "a";

	/** Style tag */
	String TAG_NAME_STYLE = "style";

	/** IFrame tag */
	String TAG_NAME_IFRAME = "iframe";

	/** Map tag */
	String TAG_NAME_MAP = "map"; 

	/*
	 * attributes' name
	 */
	/** Action Attribute */
	String ATT_ACTION = "action";

	/** Align Attribute */
	String ATT_ALIGN = "align";

	/** Alt Attribute */
	String ATT_ALT = "alt";

	/** Border Attribute */
	String ATT_BORDER = "border";

	/** Cell Padding Attribute */
	String ATT_CELLPADDING = "cellpadding";

	/** Cell Spacing Attribute */
	String ATT_CELLSPACING = "cellspacing";

	/** Checked Attribute */
	String ATT_CHECKED = "checked";

	/** Class Attribute */
	String ATT_CLASS = "class";

	/** CMD ID Attribute */
	String ATT_CMDID = "cmdid";

	/** CMD Format Type Attribute */
	String ATT_CMD_FORMAT_TYPE = "cmdft";

	/** CMD Level Attribute */
	String ATT_CMDLVL = "cmdlvl";

	/** Cols Attribute */
	String ATT_COLS = "cols";

	/** Col Span Attribute */
	String ATT_COLSPAN = "colspan";

	/** DG Attribute */
	String ATT_DG = "dg";

	/** Dialog Attribute */
	String ATT_DIALOG = "dialog";

	/** Disabled Attribute */
	String ATT_DISABLED = "disabled";

	/** For Attribute */
	String ATT_FOR = "for";

	/** Height Attribute */
	String ATT_HEIGHT = "height";

	/** HRef Attribute */
	String ATT_HREF = "href";

	/** HSpace Attribute */
	String ATT_HSPACE = "hspace";

	/** ID Attribute */
	String ATT_ID = "id";

	/** IFrame Attribute */
	String ATT_IFRAME = "iframe";

	/** Language Attribute */
	String ATT_LANGUAGE = "language";

	/** Max Length Attribute */
	String ATT_MAXLENGTH = "maxlength";

	/** Method Attribute */
	String ATT_METHOD = "method";

	/** Modal Attribute */
	String ATT_MODAL = "modal";
	
	/** Param Attribute */
	String ATT_PARAM = "param";

	/** Name Attribute */
	String ATT_NAME = "name";

	/** NoWrap Attribute */
	String ATT_NOWRAP = "nowrap";

	/** onFocus Attribute */
	String ATT_ONFOCUS = "onfocus";

	/** onClick Attribute */
	String ATT_ONCLICK = "onclick";

	/** onSubmit Attribute */
	String ATT_ONSUBMIT = "onsubmit";

	/** onChange Attribute */
	String ATT_ONCHANGE = "onchange";

	/** onKeyUp Attribute */
	String ATT_ONKEYUP = "onkeyup";

	/** onKeyDown Attribute */
	String ATT_ONKEYDOWN = "onkeydown";

	/** onMouseOver Attribute */
	String ATT_ONMOUSEOVER = "onmouseover";

	/** onMouseOut Attribute */
	String ATT_ONMOUSEOUT = "onmouseout";

	/** Rows Attribute */
	String ATT_ROWS = "rows";

	/** Row Span Attribute */
	String ATT_ROWSPAN = "rowspan";

	/** Script Class Attribute */
	String ATT_SCRIPT_CLASS = "scriptclass";

	/** Selected Attribute */
	String ATT_SELECTED = "selected";

	/** Size Attribute */
	String ATT_SIZE = "size";

	/** SRC Attribute */
	String ATT_SRC = "src";

	/** Style Attribute */
	String ATT_STYLE = "style";

	/** Summary Attribute */
	String ATT_SUMMARY = "summary";

	/** Target Attribute */
	String ATT_TARGET = "target";

	/** Rel Attribute */
	String ATT_REL = "rel";

	/** Title Attribute */
	String ATT_TITLE = "title";

	/** TY Attribute */
	String ATT_TY = "ty";

	/** Type Attribute */
	String ATT_TYPE = "type";

	/** Valign Attribute */
	String ATT_VALIGN = "valign";

	/** Value Attribute */
	String ATT_VALUE = "value";

	/** VSpace Attribute */
	String ATT_VSPACE = "vspace";

	/** Width Attribute */
	String ATT_WIDTH = "width";

	/** Read Only Attribute */
	String ATT_READONLY = "readOnly";

	/** Auto Complete Attribute */
	String ATT_AUTOCOMPLETE="autocomplete";

	/** Placeholder Attribute */
	String ATT_PLACEHOLDER="placeholder";
	
	/** Absmiddle Attribute value */
    String ATT_VALUE_ABSMIDDLE = "absmiddle";

	/** Absbottom Attribute value */
	String ATT_VALUE_ABSBOTTOM = "absbottom";

	/** Bottom Attribute value */
	String ATT_VALUE_BOTTOM = "bottom";

	/** Button Attribute value */
	String ATT_VALUE_BUTTON = "button";

	/** Checkbox Attribute value */
	String ATT_VALUE_CHECKBOX = "checkbox";

	/** Default Attribute value */
	String ATT_VALUE_DEFAULT = "1";

	/** Embed Attribute value */
	String ATT_VALUE_EMBED = "embed";

	/** False Attribute value */
	String ATT_VALUE_FALSE = "false";

	/** Hidden Attribute value */
	String ATT_VALUE_HIDDEN = "hidden";

	/** Image Attribute value */
	String ATT_VALUE_IMAGE = "image";

	/** JavaScript Attribute value */
	String ATT_VALUE_JAVASCRIPT = "javascript";

	/** Left Attribute value */
	String ATT_VALUE_LEFT = "left";

	/** Middle Attribute value */
	String ATT_VALUE_MIDDLE = "middle";

	/** Post Attribute value */
	String ATT_VALUE_POST = "post";

	/** Radio Attribute value */
	String ATT_VALUE_RADIO = "radio";

	/** Submit Attribute value */
	String ATT_VALUE_SUBMIT = "submit";

	/** Text Attribute value */
	String ATT_VALUE_TEXT = "text";

	/** Number Attribute value */
	String ATT_VALUE_NUMBER = "number";
	
	/** Min Attribute value */
	String ATT_VALUE_MIN = "min";
	
	/** Max Attribute value */
	String ATT_VALUE_MAX = "max";
	
	/** Top Attribute value */
	String ATT_VALUE_TOP = "top";

	/** True Attribute value */
	String ATT_VALUE_TRUE = "true";

}
