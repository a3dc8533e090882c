/*
 * Declares a component that reports the selected grid autostyle, lists the available styles,
 * tracks the active view key, exposes the change-style event, and offers string getter/setter
 * pairs for the names its settings are read under.
 */
package com.ralrerix.web.app.beans;

import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.objects.WebFolder;

public interface GridAutoStylesBean extends AppComponent {
    String getReportStyleID();

    String getReportStyleName();

    String getReportStyleLocalizedName();

    boolean ignoreOldStyle();

    WebFolder getAllStyles();

    void setActiveViewKey(String s);

    String getActiveViewKey();

    void setIgnoreOldStyle(String s);

    void setSelectedAutostyle(String s);

    void setSelectedAutostyleID(String s);

    void setWebGridAutoStyle(String s);

    void setWebProperties(String s);

    String getIgnoreOldStyle();

    String getSelectedAutostyle();

    String getSelectedAutostyleID();

    String getWebGridAutoStyle();

    String getWebProperties();

    WebEvent getChangeStyleEvent();
}
