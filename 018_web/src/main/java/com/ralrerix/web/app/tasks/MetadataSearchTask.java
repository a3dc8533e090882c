/*
 * Runs a folder-bean search as a task, with prepareBean, handleEvent and collectData each doing
 * part of the work. prepareBean either loads an earlier search XML into the bean's search object
 * or, when there is none, attaches an object-manipulation dialog bean and may rename the servlet
 * component. handleEvent adjusts the objectType and rootFolderType request keys before the
 * superclass handles the event, and then sets quick search, the search ID and a type flag on the
 * search. collectData, after the superclass collects the data, filters the folder's shortcuts,
 * dossiers and invisible objects and rewrites the newest search page history entry. The static
 * validTypeMap is filled once from a registered validObjectTypes value and is shared by all
 * instances to drop invalid types from request values.
 */
package com.ralrerix.web.app.tasks;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.web.app.FolderLink;
import com.ralrerix.web.app.beans.AppContextImpl;
import com.ralrerix.web.app.beans.ObjectManipulationDialogBean;
import com.ralrerix.web.app.beans.PageHistoryItem;
import com.ralrerix.web.app.beans.PageHistoryList;
import com.ralrerix.web.app.beans.SearchPageComponentImpl;
import com.ralrerix.web.app.beans.ServletWebComponent;
import com.ralrerix.web.beans.BeanFactory;
import com.ralrerix.web.beans.FolderBean;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.beans.Transformable;
import com.ralrerix.web.beans.WebBeanError;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.objects.SimpleList;
import com.ralrerix.web.objects.WebFolder;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.tasks.TaskConfigurationException;
import com.ralrerix.web.tasks.TaskException;
import com.ralrerix.web.tasks.TaskInternalException;
import com.ralrerix.web.tasks.TaskParameterMetadata;

import java.util.HashMap;
import java.util.StringTokenizer;

public class MetadataSearchTask extends BeanTask
{
    public static final String PARAM_NAME_SEARCH_XML = "searchXML";

    public static final String PARAM_NAME_QUICKSEARCH = "quickSearch";

    public static final String PARAM_NAME_SEARCHFIELDS = "fields";

    /**
     * parameter to specify search object ID
     */

    private TaskParameterMetadata searchIdParam;

    /**
     * Optional; when non-empty, prepareBean populates the search object from it instead of doing
     * the first-request setup.
     */
    private TaskParameterMetadata searchXMLParam = addParameterMetadata(
            PARAM_NAME_SEARCH_XML,
            "This is the search xml from previous search. "
                    + "The task will be performed on top of the pre-existing search.",
            false, null, "xml", null);

    /**
     * Read as a boolean in handleEvent; only when it is true is searchFieldsParam applied.
     */
    private TaskParameterMetadata quickSearchParam = addParameterMetadata(
            PARAM_NAME_QUICKSEARCH,
            "Whether to use quick search engine. False by default.", false,
            "false", "boolean", null);

    private TaskParameterMetadata searchFieldsParam = addParameterMetadata(
            PARAM_NAME_SEARCHFIELDS,
            "What fields to search on objects. 'name' by default.", false,
            "name");

    /**
     * Set only when a parameter named validObjectTypes is registered; while it is null, getTypes
     * has no fallback for a missing objectType.
     */
    private TaskParameterMetadata validTypesParam;

    private TaskParameterMetadata excludeDossiersParam;

    private static final String PARAM_NAME_SEARCH_ID = "searchId";

    private static final String PARAM_NAME_CONTEXT_ID = "folderLinksContextId";

    private static final String PARAM_NAME_FOLDER_ID = "rootFolderID";

    private static final String PARAM_NAME_FOLDER_TYPE = "rootFolderType";

    private static final String PARAM_NAME_STYLE_NAME = "styleName";

    private static final String PARAM_NAME_SUPPORT_OMD = "supportOMD";

    private static final String PARAM_NAME_SERVLET_NAME = "servletName";

    private static final String PARAM_NAME_SEARCH_DOMAIN = "searchDomain";

    private static final String PARAM_NAME_VALID_OBJECT_TYPE = "validObjectTypes";

    private static final String PARAM_NAME_EXCLUDE_DOSSIERS = "excludeDossiers";

    private static final String PARAM_NAME_OBJECT_TYPE = "objectType";

    private static final String PARAM_NAME_TARGET_OBJECT_TYPE = "targetObjectType";

    /**
     * Shared by every instance; it is filled under its own lock in registerParameterMetadata,
     * while getTypes and getTargetTypes read it without locking.
     */
    private static HashMap<String, Boolean> validTypeMap = new HashMap<String, Boolean>();

    public MetadataSearchTask()
    {
        this.searchIdParam = addParameterMetadata(PARAM_NAME_SEARCH_ID,
                "existing search object id", false, "");
        this.excludeDossiersParam = addParameterMetadata(
                PARAM_NAME_EXCLUDE_DOSSIERS,
                "whether to exclude Dossiers from result", false, "false");

    }

    @Override
    protected void registerParameterMetadata(TaskParameterMetadata paramMd)
    {
        super.registerParameterMetadata(paramMd);
        if (paramMd.getName().equals(PARAM_NAME_VALID_OBJECT_TYPE))
        {
            this.validTypesParam = paramMd;

            // init valid object type map
            synchronized (validTypeMap)
            {
                // Only a registration that finds the map empty fills it, so later instances reuse
                // the first value; if initTypeFilter adds nothing, the next registration tries
                // again.
                if (validTypeMap.size() == 0)
                {
                    BrowseTaskHelper.initTypeFilter(
                            this.validTypesParam.getValue(null), validTypeMap);
                }
            }

        }
    }

    @Override
    protected void collectData(BeanTaskRequestContext context)
            throws TaskException
    {
        // Cast before super.collectData, so a bean that is not a FolderBean fails here with
        // ClassCastException.
        FolderBean bean = (FolderBean) context.getWebBean();

        super.collectData(context);

        // XML status 4: the bean failed to collect its data
        if (bean.getXMLStatus() == 4)
        {
            WebBeanError error = context.getWebBean().getErrorInfo();

            // For a few known error codes, replaceErrorDesc swaps the bean's message for a
            // localized one; the original cause is kept.
            throw new TaskException(replaceErrorDesc(context,
                    error.getErrorCode(), error.getErrorMessage()),
                    error.getCause());
        }

        // synchronize the supported object types
        try
        {
            // add target types to proof node
            String targetTypes = getTargetTypes(context.getRequestKeys());

            // May be null, in which case every folder filtering step below is skipped.
            WebFolder folder = bean.getFolderObject();
            if (StringUtils.isNotEmpty(targetTypes))
            {
                StringTokenizer st = new StringTokenizer(targetTypes, ",");

                // Each comma-separated token must be an integer, e.g. "8,3" gives {8, 3}; a
                // non-numeric token makes parseInt throw NumberFormatException, which passes out
                // of this method.
                int[] types = new int[st.countTokens()];

                int ndx = 0;
                while (st.hasMoreElements())
                {
                    types[ndx++] = Integer.parseInt(st.nextToken());
                }

                if (folder != null && types.length > 0)
                {
                    folder.filterShortcuts(types);
                }
            }

            // Dossiers are excluded only when the allow-dossier-to-rsd-conversion feature is
            // unavailable and the parameter reads "true" in any letter case; every other value
            // counts as false.
            Boolean excludeDossiers = !context.getWebBean().isFeatureAvailable(
                    "allow-dossier-to-rsd-conversion")
                    && Boolean.valueOf(excludeDossiersParam
                            .getValue(context.getRequestKeys()));

            // filter out the dossier objects
            if (folder != null && Boolean.TRUE.equals(excludeDossiers))
            {

                folder.filterDossierObjects();
            }

            // only browse the objects that are visible
            if (folder != null)
                folder.checkObjectVisibility(bean,
                        true);

        }
        catch (WebBeanException e)
        {
            // When this is thrown, the page history update below does not run.
            throw new TaskException(e);
        }

        // update search string in history list
        updatePageHistoryForSearch(context);

    }

    /**
     * Acts only when the newest history entry is the search page: it keeps that entry's state up
     * to any earlier &srchStr=, appends the current searchPattern, rootFolderID and rootFolderType
     * values, stores the result in a clone, adds the clone and flushes the browser settings.
     */
    private void updatePageHistoryForSearch(BeanTaskRequestContext context)
    {
        ServletWebComponent cp = context.getWebServletComponent();
        if (cp != null)
        {
            PageHistoryList hl = cp.getPageHistoryList();
            if (hl != null)
            {
                PageHistoryItem item = hl.peekPage(0);
                if (item != null
                        && SearchPageComponentImpl.PAGE_KEY.equals(item.getKey()))
                {

                    RequestKeys kl = context.getRequestKeys();

                    // clone the item
                    PageHistoryItem item2 = (PageHistoryItem) item.clone();
                    String state = item.getState();

                    // remove previous search str, folderId and folderType
                    int ndx = state.indexOf("&srchStr=");
                    // E.g. the state "a=1&srchStr=x&folderId=5" is cut to "a=1" before the three
                    // new parameters are appended; a state without &srchStr= keeps all of its
                    // text.
                    if (ndx > 0)
                    {
                        state = state.substring(0, ndx);
                    }
                    state += "&srchStr="
                            + kl.getValue("searchPattern")
                            + "&folderId="
                            + kl.getValue(PARAM_NAME_FOLDER_ID)
                            + "&folderType="
                            + kl.getValue(PARAM_NAME_FOLDER_TYPE);
                    item2.setState(state);

                    hl.addPage(item2, true); // remove the same item in
                                             // history

                    context.getAppContext().getBrowserSettings().flush();

                }
            }
        }
    }

    @Override
    protected void handleEvent(BeanTaskRequestContext context)
            throws TaskException
    {
        RequestKeys kl = context.getRequestKeys();

        // set objectType to the valid object types
        boolean setParam = true;

        // When objectType is already present, it is overwritten at index 0 instead of being added
        // a second time.
        if (!StringUtils.isEmpty(kl.getValue(PARAM_NAME_OBJECT_TYPE)))
        {
            setParam = false;
        }

        // getTypes throws TaskException when no type remains, so an empty value never reaches the
        // request keys.
        String targetTypes = getTypes(kl);

        if (!StringUtils.isEmpty(targetTypes))
        {
            if (setParam)
            {
                kl.add(PARAM_NAME_OBJECT_TYPE, targetTypes);
            }
            else
            {
                kl.setValue(PARAM_NAME_OBJECT_TYPE, targetTypes, 0);
            }
        }

        String contextID = kl.getValue(PARAM_NAME_CONTEXT_ID);
        String folderID = kl.getValue(PARAM_NAME_FOLDER_ID);
        String folderType = kl.getValue(PARAM_NAME_FOLDER_TYPE);
        // The root folder is derived from the folder-links context only when neither rootFolderID
        // nor rootFolderType is given; contextID must parse as an integer.
        if (StringUtils.isNotEmpty(contextID)
                && StringUtils.isEmpty(folderID)
                && StringUtils.isEmpty(folderType))
        {
            this.replaceRootFolderInfo(context, kl, Integer.parseInt(contextID));
        }

        // The keys are adjusted first so that the superclass sees the filtered objectType and any
        // added rootFolderType.
        super.handleEvent(context);

        // set search method for search
        try
        {
            FolderBean bean = (FolderBean) context.getWebBean();

            // Search settings are applied only after the superclass has handled the event, and
            // only when a search is defined.
            if (bean != null && bean.isSearchDefined())
            {
                boolean quickSearch = this.quickSearchParam
                        .getBooleanValue(context.getRequestKeys());
                bean.getSearchObject().setQuickSearch(quickSearch);
                // Reads the raw searchId key rather than searchIdParam, so that parameter's
                // default is not consulted.
                String searchId = kl.getValue("searchId");
                if (StringUtils.isNotEmpty(searchId))
                {
                    bean.getSearchObject().setSearchID(searchId);
                }

                if (quickSearch)
                {
                    // specify quick search fields
                    String val = this.searchFieldsParam.getValue(context
                            .getRequestKeys());

                    bean.getSearchObject().setSearchFields(val);
                }

                // to make sure type specified doesn't carry-over to last search
                SimpleList types = bean.getSearchObject().types();

                // Only a search limited to exactly the single type 3072 adds bit 0x100 to the
                // bean's flags; this code never clears that bit.
                if (types.size() == 1)
                {
                    if (types.contains(3072))
                    {
                        bean.setFlags(bean.getFlags() | 0x100);
                    }
                }

            }
        }
        catch (ClassCastException e)
        {
            // A web bean that is not a FolderBean is reported as a configuration error.
            throw new TaskConfigurationException(e);
        }

    }

    /**
     * Returns the request's objectType with the types missing from validTypeMap removed, or, when
     * the request has none, the unfiltered validObjectTypes value; an empty result, or a null
     * validTypesParam with no objectType, throws TaskException.
     */
    private String getTypes(RequestKeys kl) throws TaskException
    {
        String targetTypes = kl.getValue(PARAM_NAME_OBJECT_TYPE);
        if (StringUtils.isEmpty(targetTypes))
        {
            if (this.validTypesParam != null)
            {
                targetTypes = this.validTypesParam.getValue(kl);
            }
        }
        else
        {
            targetTypes = BrowseTaskHelper.filterOutInvalidType(targetTypes,
                    validTypeMap);
        }

        if (StringUtils.isEmpty(targetTypes))
        {
            throw new TaskException("No valid object types specified");
        }

        return targetTypes;
    }

    // This is to filter out the restricted shortcut types defined on server
    // side.This not not for invalid types defined in http request
    private String getTargetTypes(RequestKeys kl) throws TaskException
    {
        // Unlike getTypes, a missing or empty value is returned as it is, and collectData then
        // skips shortcut filtering.
        String targetTypes = kl.getValue(PARAM_NAME_TARGET_OBJECT_TYPE);
        if (StringUtils.isNotEmpty(targetTypes))
        {
            targetTypes = BrowseTaskHelper.filterOutInvalidType(targetTypes,
                    validTypeMap);
        }

        return targetTypes;
    }

    private void replaceRootFolderInfo(BeanTaskRequestContext context,
            RequestKeys kl, int contextID) throws TaskConfigurationException
    {
        // These casts run outside the try, so a ClassCastException here is not wrapped.
        AppContextImpl appContext = (AppContextImpl) ((Transformable) context
                .getWebComponent()).getBeanContext();

        try
        {
            String projectID = appContext.getAppSessionManager()
                    .getActiveSession().getProjectID();
            FolderLink root = appContext.getPageManager().getFolderLinkList()
                    .getRootFolder(contextID, projectID);

            // The root link is used directly when it has no feature id or its feature is available
            // for the bean.
            if (root != null
                    && (StringUtils.isEmpty(root.getFeatureId())
                    || context.getWebBean().isFeatureAvailable(
                            root.getFeatureId())))
            {
                kl.add(PARAM_NAME_FOLDER_TYPE, root.getSysFolderID() + "");
                return;
            }

            // replace the root folder with the first displayable folder
            SimpleList folderLinks = appContext.getPageManager()
                    .getFolderLinkList().getFolderLinks(contextID, projectID);
            for (int i = 0; i < folderLinks.size(); i++)
            {
                FolderLink folderLink = (FolderLink) folderLinks.item(i);
                if (StringUtils.isEmpty(folderLink.getFeatureId())
                        || context.getWebBean().isFeatureAvailable(
                                folderLink.getFeatureId()))
                {
                    root = folderLink;
                    break;
                }
            }

            // root is now either the first qualifying link or, if no link qualified, the root
            // found above, which may be null; only a null root falls back to 20.
            if (root != null)
            {
                kl.add(PARAM_NAME_FOLDER_TYPE, root.getSysFolderID() + "");
            }
            else
            {
                kl.add(PARAM_NAME_FOLDER_TYPE, "20");
            }

        }
        catch (Exception e)
        {
            // Any failure while looking up the session, the project or the folder links becomes a
            // configuration error.
            throw new TaskConfigurationException(e);
        }

    }

    @Override
    protected void prepareBean(BeanTaskRequestContext context)
            throws TaskException
    {
        super.prepareBean(context);

        // check whether to accept exiting search xml
        String searchXML = this.searchXMLParam
                .getValue(context.getRequestKeys());

        // A non-empty searchXML rebuilds the search from it and skips the OMD, search domain and
        // servlet name setup.
        if (StringUtils.isNotEmpty(searchXML))
        {
            FolderBean bean = null;

            try
            {
                bean = (FolderBean) context.getWebBean();
            }
            catch (ClassCastException e)
            {
                throw new TaskConfigurationException(e);
            }

            try
            {
                bean.getSearchObject().populate(searchXML);
            }
            catch (WebObjectsException e)
            {
                throw new TaskInternalException(e);
            }

        }
        else
        // add OMD and other info for the first time
        {
            RequestKeys kl = context.getRequestKeys();

            String strSupportOMD = kl.getValue(PARAM_NAME_SUPPORT_OMD);

            // True only when supportOMD equals "true" ignoring case; a missing key or any other
            // value gives false.
            boolean supportOMD = (!StringUtils.isNotEmpty(strSupportOMD) || !strSupportOMD
                    .equalsIgnoreCase("true")) ? false : true;

            String strSearchDomain = kl
                    .getValue(PARAM_NAME_SEARCH_DOMAIN);

            // Defaults to 2 when the key is absent; a non-integer value throws
            // NumberFormatException.
            int searchDomain = 2;

            if (StringUtils.isNotEmpty(strSearchDomain))
            {
                searchDomain = Integer.valueOf(strSearchDomain);
            }

            if (supportOMD)
            {
                ObjectManipulationDialogBean omd = (ObjectManipulationDialogBean) BeanFactory
                        .getInstance().newBean("ObjectManipulationDialogBean");

                omd.setName("search.OMD");
                // The dialog bean is attached under the key OMD on the root of the bean tree, and
                // the folder bean is renamed to match.
                context.getWebBean().getRoot().addChild("OMD", omd);

                context.getWebBean().setName("search.fb");
            }

            // Only search domain 3 renames the servlet component, and only when servletName is
            // non-empty.
            if (searchDomain == 3)
            {
                // change ServletWebComponent name for custom search page
                String servletName = kl.getValue(PARAM_NAME_SERVLET_NAME);

                if (StringUtils.isNotEmpty(servletName))
                    context.getWebServletComponent().setName(servletName);
            }

        }
    }

    /**
     * Maps five error codes to three message keys, looks up the prefixed key in the messages for
     * the browser locale, and replaces each # with " (adminInfo)", or with nothing when that
     * preference is empty; any other code keeps desc. E.g. code -2147212159 with adminInfo "x"
     * turns "...#" into "... (x)".
     */
    private String replaceErrorDesc(BeanTaskRequestContext context,
            int errorCode, String desc)
    {
        String key = "";

        switch (errorCode)
        {
        case -2147212163:
        case -2147212157:
            key = "9243";
            break;
        case -2147212161:
        case -2147212156:
            key = "9245";
            break;
        case -2147212159:
            key = "9244";
            break;
        }

        if (StringUtils.isNotEmpty(key))
        {
            String info = context.getAppContext().getPreferences()
                    .getValue("adminInfo");
            desc = context
                    .getAppContext()
                    .getMessagesManager()
                    .getMessages(context.getAppContext().getBrowserLocaleId())
                    .getString("mstrWeb." + key)
                    .replace(
                            "#",
                            (StringUtils.isNotEmpty(info)) ? (" (" + info + ")")
                                    : "");
        }

        return desc;
    }
}
