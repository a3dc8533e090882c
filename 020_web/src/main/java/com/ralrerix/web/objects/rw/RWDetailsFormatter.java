package com.ralrerix.web.objects.rw;

public interface RWDetailsFormatter {

    public void setIncludeBasicDetailsForDataSets(boolean basicDataSetDetails);

    public void setIncludeDocumentDetails(boolean documentDetails);

    public void setIncludeSQLsforDataSets(boolean dataSetSQL);
}
