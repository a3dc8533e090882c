/*
 * Bit flags for editor elements. EDITOR_ELEMENT_ALL sets the low twelve bits, so it covers every
 * flag defined here.
 */
package com.ralrerix.web.app.transforms;

@Deprecated
public interface EnumEditorElements {

	int EDITOR_ELEMENT_TITLE = 0x1;
	int EDITOR_ELEMENT_CONTENT = 0x2;
	int EDITOR_ELEMENT_HELP = 0x4;
	int EDITOR_ELEMENT_CLOSE = 0x8;

	int EDITOR_ELEMENT_APPLY = 0x10;
	int EDITOR_ELEMENT_OK = 0x20;
	int EDITOR_ELEMENT_CANCEL = 0x40;

	int EDITOR_ELEMENT_ALL = 0xfff;

}
