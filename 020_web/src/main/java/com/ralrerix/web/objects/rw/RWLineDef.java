package com.ralrerix.web.objects.rw;

/**
 * The definition of a line of a document.
 */
public interface RWLineDef extends RWFieldDef {
}
