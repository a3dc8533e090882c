package com.ralrerix.web.objects.rw;

/**
 * Levels of the group-bys of a document, as returned by {@link RWGroupBy#getLevel()} and taken by
 * {@link RWGroupBys#getByLevel(int)}.
 */
public interface EnumRWGroupByLevels {
}
