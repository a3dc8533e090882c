/*
 * Builds the shortcut menu data for a page as a block tree, in which the root block carries the
 * page name and a list with one block per shortcut. processRequest picks localized messages and
 * obtains the page's web component. For the welcome page it creates and restores that component;
 * for other pages it prepares the one held by the context. It then walks the shortcut lists of the
 * page's first template. Lists and shortcuts are filtered by the listName parameter, missing names
 * and unavailable features, and each kept shortcut gets a label, a target URL and its remaining
 * attributes as properties.
 */
package com.ralrerix.web.app.tasks;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.web.app.Shortcut;
import com.ralrerix.web.app.ShortcutList;
import com.ralrerix.web.app.ShortcutListSet;
import com.ralrerix.web.app.TemplateInfo;
import com.ralrerix.web.app.beans.AppContext;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.app.utils.HelpHelper;
import com.ralrerix.web.beans.Messages;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.beans.WebComponent;
import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.blocks.BlockFactory;
import com.ralrerix.web.blocks.BlockList;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.preferences.PreferencesException;
import com.ralrerix.web.preferences.PreferencesMgr;
import com.ralrerix.web.tasks.TaskException;
import com.ralrerix.web.tasks.TaskOutput;
import com.ralrerix.web.tasks.TaskParameterMetadata;
import com.ralrerix.web.tasks.TaskRequestContext;

/**
 * This task returns the list of shortcuts available on a page. 
 * 
 */
public class GetShortcutsList extends WebComponentTask {

    private static final String TASK_DESC = "This provides the ability to get the list of shortcuts available on the page.";

    private static final String PARAM_NAME_LOCALEID = "localeID";
    private static final String PARAM_NAME_PAGE_NAME = "pageName";
    private static final String PARAM_NAME_LIST_NAME = "listName";

    private TaskParameterMetadata pageNameParam = addParameterMetadata(PARAM_NAME_PAGE_NAME, "A string that specifies the page name for which we need the shortcuts list.", false, null, "simplestring", null);

    private TaskParameterMetadata localeIDParam = addParameterMetadata(PARAM_NAME_LOCALEID, "A string that specifies the id of the locale that will be used to fetch title name.", false, null, "int", null);

    private TaskParameterMetadata listNameParam = addParameterMetadata(PARAM_NAME_LIST_NAME, "A string that specifies the name of the shortcut list to load.", false, null, "simplestring", null);

    @Override
    public void processRequest(TaskRequestContext context, TaskOutput result) throws TaskException {
        RequestKeys rk = context.getRequestKeys();
        checkForRequiredParameters(rk);

        String sLocaleID = localeIDParam.getValue(rk);
        String pageName = pageNameParam.getValue(rk);
        String listName = listNameParam.getValue(rk);

        AppContext appContext = ((AppTaskRequestContext) context).getAppContext();

        Messages messages;
        // The locale id is passed as given to the messages manager; when it is empty or absent,
        // the app context's current messages are used.
        if (StringUtils.isNotEmpty(sLocaleID)) {
            // we selected a new locale, we need to use the messages associated with this locale
            messages = appContext.getMessagesManager().getMessages(sLocaleID);
        } else {
            messages = appContext.getMessages();
        }

        BlockFactory blockFactory = BlockFactory.getInstance();

        Block responseBlock = blockFactory.newBlock();
        BlockList shortcutList = blockFactory.newBlockList();

        // Get the WebComponent for the target page.
        WebComponent root = null;
        BeanTaskRequestContext btrc = (BeanTaskRequestContext) context;

        // For the welcome page a new bean is created, attached to the context, named, given its
        // context and restored from saved state; other pages use the bean that prepareBean sets
        // up.
        if ("welcome".equalsIgnoreCase(pageName)) {
            // create a bean and restore it
            root = createWebBean(btrc);
            btrc.setWebComponent(root);
            setBeanName(btrc);
            setBeanContext(btrc);
            restoreBeanState(btrc);
        } else {
            prepareBean(btrc);
            root = btrc.getWebComponent();
        }

        // Only the first template of the page is read, so the page must exist and have at least
        // one template.
        TemplateInfo ti = (TemplateInfo) appContext.getPageManager().getPage(pageName).getTemplateInfoList().get(0);
        ShortcutListSet lists = ti.getShortcutListSet();

        for (int i = 0; i < lists.size(); i++) {
            ShortcutList list = (ShortcutList) lists.get(i);
            // When false, the first shortcut of this list does not get the group flag.
            boolean trigger = true;
            // With no listName, every list except those named help or account is shown; with a
            // listName, only the matching list is shown, and for account the group flag is
            // suppressed.
            if (listName == null) {
                if ("help".equalsIgnoreCase(list.getAttribute("name").toString()) || "account".equalsIgnoreCase(list.getAttribute("name").toString())) {
                    continue;
                }
            } else if (listName.equals(list.getName())) {
                if (listName.equals("account")) {
                    trigger = false;
                }
            } else {
                continue;
            }

            for (int j = 0; j < list.size(); j++) {
                Shortcut shortcut = (Shortcut) list.get(j);
                // Shortcuts without a name, and those whose feature is not available on the
                // component, are left out.
                if (shortcut.getName() == null) {
                    continue;
                }
                String shortcutFid = shortcut.getFeatureId();
                if (shortcutFid != null && (!root.isFeatureAvailable(shortcutFid))) {
                    continue;
                }
                Block shortcutBlock = blockFactory.newBlock();
                // grp marks the start of a group, which is the first shortcut of each list after
                // the first. It goes by index, so if that first shortcut is skipped, no entry of
                // the list is marked.
                if (j == 0 && i != 0 && trigger) {
                    shortcutBlock.setOrCreateProperty("grp", "Boolean", true);// First shortcut of every group begins a new set.
                }
                // The localized label is HTML-encoded before it is stored in n.
                shortcutBlock.setOrCreateProperty("n", "String", HTMLHelper.encode(shortcut.getString(messages)));

                String name = shortcut.getAttribute("name").toString();
                if ("help".equalsIgnoreCase(name)) {
                    // The help shortcut points at the user help link, not at the shortcut's own
                    // target URL.
                    String href = HelpHelper.getHelpLink("user", appContext, "");
                    shortcutBlock.setOrCreateProperty("href", "String", href);
                } else if ("dossierLibrary".equalsIgnoreCase(name)) {
                    WebIServerSession session;
                    String libURL = "";
                    try {
                        session = appContext.getAppSessionManager().getActiveSession();
                        PreferencesMgr preMgr = PreferencesMgr.getInstance();
                        // The target comes from the consumerWebBaseURL system preference; if
                        // reading preferences fails, the href stays empty.
                        libURL = preMgr.getSysDefaultPreferences(session).getValue("consumerWebBaseURL");
                    } catch (PreferencesException pe) {

                    }

                    shortcutBlock.setOrCreateProperty("href", "String", libURL);
                } else if ("logout".equalsIgnoreCase(name)) {
                    // remove the validateRandNum parameter from the logout URL
                    String href = shortcut.getTargetUrl(root, false, false, appContext.getFeatures());
                    // Removes the validateRandNum pair only when it starts the query or follows an
                    // ampersand. For a?x=1&validateRandNum=5&y=2 the result is a?x=1&y=2, and for
                    // a?validateRandNum=5 it is a?. An empty value followed by & leaves the URL
                    // unchanged.
                    String param = "validateRandNum=";
                    int idx = href.indexOf(param);
                    if (idx > 1) {
                        char c = href.charAt(idx - 1);
                        if (c == '?' || c == '&') {
                            int nextAmp = href.indexOf("&", idx);
                            if (nextAmp < 0) {
                                href = href.substring(0, idx);
                            } else if (nextAmp > idx + param.length()) {
                                href = href.substring(0, idx) + href.substring(nextAmp + 1);
                            }
                        }
                    }
                    shortcutBlock.setOrCreateProperty("href", "String", href);
                } else {
                    shortcutBlock.setOrCreateProperty("href", "String", shortcut.getTargetUrl(root, false, false, appContext.getFeatures()));
                }
                shortcutBlock.setOrCreateProperty("appendState", "Boolean", shortcut.appendState());

                // Every other attribute, name included, is copied as a String property under its
                // own key, so the computed href and appendState are not overwritten.
                for (int k = 0; k < shortcut.getAttributes().size(); k++) {
                    String key = (String) shortcut.getAttributes().getKey(k);
                    String value = shortcut.getAttributes().get(k).toString();
                    //skip href and appendState as they are set already
                    if ("href".equals(key) || "append-state".equals(key)) {
                        continue;
                    }

                    shortcutBlock.setOrCreateProperty(key, "String", value);
                }

                shortcutList.add(shortcutBlock);
            }
        }
        // p holds the requested page name and sl the collected shortcut blocks; the block becomes
        // the primary content of the result.
        responseBlock.setOrCreateProperty("p", "String", pageName);
        responseBlock.setOrCreateProperty("sl", "List", shortcutList);
        context.setRootBlock(responseBlock, result.getPrimaryContent(true));
    }
}
