/*
 * Exposes one lock on an object: its state, time, comment and machine name, plus the governing and
 * owning objects.
 */
package com.ralrerix.web.objects.admin;

import com.ralrerix.web.objects.WebObjectInfo;
import java.util.Date;

public interface ObjectLock {

    public int getState();

    public Date getTime();

    public String getComment();

    public String getMachineName();

    public WebObjectInfo getGovernor();

    public WebObjectInfo getOwner();
}
