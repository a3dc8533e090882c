package com.ralrerix.web.objects.rw;

import com.ralrerix.web.objects.WebAttributeForm;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebTransactableUnit;

public interface RWTextDef extends RWFieldDef {

    /**
     * Get the text value of this object
     * 
     * @return the DisplayText string
     */
    public String getText();

    /**
     * Set the text value of this object to be added back to the server
     * 
     * @param text
     */
    public void setText(String text);

    public WebAttributeForm getAttributeFormInfo();

    public WebObjectInfo getObjectInfo();

    public WebTransactableUnit getTransactableUnit();
}
