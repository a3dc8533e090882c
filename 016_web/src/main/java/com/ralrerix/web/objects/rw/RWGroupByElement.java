package com.ralrerix.web.objects.rw;


public interface RWGroupByElement {

    public String getID();

    public String getDisplayName();

    public String getMatchName();

    public boolean isCurrent();

    public String getWbFormValue();

    public void setWbFormValue(String wbFormValue);

    public RWGroupByElement getParent();

    public RWGroupByElements getChildren();

    public Object _getObKey();

    public int getType();
}
