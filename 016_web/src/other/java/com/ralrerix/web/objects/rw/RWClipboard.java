/*
 * Indexed view of copied document units, with accessors per index, paste counts keyed by String, a
 * cross-section flag and the source subsection.
 */
package com.ralrerix.web.objects.rw;

public interface RWClipboard
{
	public int size();

        public RWUnitDef get(int index);

        @Deprecated
        public RWObject getAsObject(int index);

        public RWUnit getAsUnit(int index);

        public String getOriginalParentKey(int index);

        public boolean isCrossSection();

        /**
         * Paste counts have their own size and index range, separate from size().
         */
        public int getPasteCountsSize();

        public String getPasteCountKey(int index);

        public int getPasteCount(int index);

        public RWSubsectionDef getSubsection();
}
