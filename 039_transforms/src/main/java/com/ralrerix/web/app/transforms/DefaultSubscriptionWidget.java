/*
 * Declares the setters that configure a subscription widget GUI element. They cover custom
 * message, page-by expansion, layout expansion, format mode, send-now, dataset cache, context map,
 * contacts bean and context menu settings.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.web.app.beans.ContactsBrowserBean;
import com.ralrerix.web.app.gui.ContextMenuManager;
import com.ralrerix.web.app.gui.GuiElement;

import java.util.Map;

/**
 * Declares only setters and inherits the rest from GuiElement.
 */
interface DefaultSubscriptionWidget extends GuiElement {
    void setIsCustomMessageAvailable(boolean isCustomMessageAvailable);
    void setSubscriptionObjectViewType(int viewType);
    void setIsExpandPageByAvailable(boolean isExpandPageByAvailable);
    void setExpandPageBy(int expandPageBy);
    void setIsDefaultFormatMode(boolean isDefaultFormatMode);
    void setExpandUseSeparateSheets(int expandUseSeparateSheets);
    void setTransformContextMap(Map transformContextMap);
    void setContactsBrowserbean(ContactsBrowserBean contactsBrowserBean);
    void setContextMenuManager(ContextMenuManager contextMenuManager);
    void setIsExpandLayoutsAvailable(boolean isExpandLayoutsAvailable);
    void setExpandLayouts(boolean expandLayouts);
    void setSendNow(boolean sendNow);
    void setPageByChanged(boolean pageByChanged);
    void setDatasetCacheAailable(boolean datasetCacheAvailable);
}
