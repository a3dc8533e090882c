/*
 * Adds switches to the generic details formatter for document details and for datasets' basic
 * details and SQL.
 */
package com.ralrerix.web.objects.rw;

import com.ralrerix.web.objects.WebDetailsFormatter;

public interface RWDetailsFormatter extends WebDetailsFormatter {

    public void setIncludeBasicDetailsForDataSets(boolean basicDataSetDetails);

    public void setIncludeDocumentDetails(boolean documentDetails);

    public void setIncludeSQLsforDataSets(boolean dataSetSQL);
}
