package com.ralrerix.web.objects.rw;

import com.ralrerix.web.objects.WebAttributeForm;
import com.ralrerix.web.objects.WebObjectInfo;

/**
 * An RWElementSelector for transaction controls. It exposes the write-back
 * form, the match form, the data set and the available elements. <p>
 * 
 * @exclude
 */

public interface RWTransactionSelector extends RWElementSelector {

    /**
     * Form whose values are written back by the transaction.
     */
    WebAttributeForm getWriteBackForm();

    /**
     * Form used to match selected elements to records.
     */
    WebAttributeForm getMatchForm();

    WebObjectInfo getDataSet();

    /**
     * Elements the user can choose from, as opposed to the current selection.
     */
    RWGroupByElements getAvailableElements();
}
