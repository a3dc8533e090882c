/*
 * Reads and sets a project's status text and two display flags: whether the status is shown, and
 * whether it is shown at the top.
 */
package com.ralrerix.web.objects;

public interface WebProjectStatus {

    public String getStatus();

    public boolean isStatusShown();

    public boolean isStatusShownAtTop();

    public void setStatus(String strStatus) throws WebObjectsException;

    public void setStatusVisibility(boolean boolShown) throws WebObjectsException;

    public void setShowStatusAtTop(boolean boolAtTop) throws WebObjectsException;
}
