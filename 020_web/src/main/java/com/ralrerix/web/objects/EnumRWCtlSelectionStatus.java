package com.ralrerix.web.objects;

/**
 * Marks the classes that keep the selection status of a document control: the group-by controls
 * and the control group-bys that tie a control to each of its targets. The classes hold no
 * status values of their own through this type.
 */
interface EnumRWCtlSelectionStatus {
}
