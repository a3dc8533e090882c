package com.ralrerix.web.objects;

import com.ralrerix.web.objects.rw.RWDataSetItem;

/**
 * A dataset item that stands in the dataset's working set, as opposed to the objects a user
 * derived inside the dataset.
 */
public interface RWWorkingSetUnit extends RWDataSetItem {
}
