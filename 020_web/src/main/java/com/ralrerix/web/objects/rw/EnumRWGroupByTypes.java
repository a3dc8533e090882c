package com.ralrerix.web.objects.rw;

/**
 * Types of the group-bys of a document.
 */
public interface EnumRWGroupByTypes {
}
