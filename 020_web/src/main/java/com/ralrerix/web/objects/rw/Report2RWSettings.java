/*
 * Report-to-document settings: report, template and message IDs, state ID, display mode and
 * creation flags, each with a setter; the ID type has only a getter.
 */
package com.ralrerix.web.objects.rw;

public interface Report2RWSettings {

    public String getReportID();

    public void setReportID(String id);

    public int getDisplayMode();

    public void setDisplayMode(int mode);

    public String getMessageID();

    public void setMessageID(String id);

    public int getStateID();

    public void setStateID(int id);

    public int getIDType ();

    public Integer getCreationFlags();

    public void setCreationFlags(int flags);

    public void setTemplateID(String id);

    public String getTemplateID();
}
