package com.ralrerix.web.objects.rw;

/**
 * The definition of an HTML container of a document.
 */
public interface RWHTMLDef extends RWFieldDef {
}
