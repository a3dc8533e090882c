/*
 * Contract for a component that owns a set of tab children, tracks the current tab and switch
 * mode, and carries per-request selection, action and partial update state.
 */
package com.ralrerix.web.app.beans;

import com.ralrerix.utils.HashList;
import com.ralrerix.web.beans.RequestPersistable;

public interface TabManagerBean extends AppComponent, RequestPersistable {
    /**
     * This constant and the DHTML switch mode share the value 1, so a bare int cannot tell which
     * of the two was meant.
     */
    int TAB_MANAGER_CURRENT_TAB_NOT_SPECIFIED = 1;

    int TAB_MANAGER_TAB_SWITCH_MODE_DHTML = 1;
    int TAB_MANAGER_TAB_SWITCH_MODE_HTML = 2;

    int getCurrentTab();

    HashList getVisibleChildren(boolean paramBoolean);

    HashList getAllChildren();

    void setCurrentTab(int paramInt);

    void setCurrentTabName(String paramString);

    String getSelectedTabOptions();

    void setSelectedTabOptions(String paramString);

    void setSelectedTypes(String paramString);

    String getSelectedTypes();

    void setTabSwitchMode(int paramInt);

    int getTabSwitchMode();

    boolean isTabAvailable(TabBean paramTabBean);

    void setActionId(int paramInt);

    int getActionId();

    void setAppliesToID(String paramString);

    String getAppliesToID();

    void setTabProperties(String paramString, Object paramObject);

    HashList getTabProperties();

    void setPartialUpdate(boolean paramBoolean);

    boolean isPartialUpdate();
}
