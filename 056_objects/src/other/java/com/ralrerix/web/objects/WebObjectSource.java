/*
 * Declares the operations a client uses to work with stored objects: fetching them by ID or path,
 * deleting them, creating folders, saving and copying, making new object instances, and reaching
 * related sources such as user services, MDX cubes, connection maps and the source manipulator. An
 * implementation also keeps int settings read and written through paired accessors for block
 * begin, block count, flags, level and property flags. Interface members are implicitly public and
 * abstract, so those modifiers change nothing here.
 */
package com.ralrerix.web.objects;

import com.ralrerix.web.objects.admin.users.WebUserServicesSource;

import java.util.List;
import java.util.Map;

public abstract interface WebObjectSource
{
    /**
     * The getObject overloads differ by an extra int or a boolean. Each may throw
     * IllegalArgumentException as well as WebObjectsException, but only the latter is checked and
     * must be caught or declared by callers.
     */
    public abstract WebObjectInfo getObject(String paramString, int paramInt, boolean paramBoolean)
            throws WebObjectsException, IllegalArgumentException;

    public abstract WebObjectInfo getObject(String paramString, int paramInt)
            throws WebObjectsException, IllegalArgumentException;

    public abstract WebObjectInfo getObject(String paramString, int paramInt1, int paramInt2)
            throws WebObjectsException, IllegalArgumentException;

    public abstract WebObjectInfo getObject(String paramString, int paramInt1, int paramInt2, boolean paramBoolean)
            throws WebObjectsException, IllegalArgumentException;

    /**
     * The path lookups declare only WebObjectsException, unlike the getObject overloads.
     */
    public abstract WebObjectInfo getObjectByPath(String paramString, int paramInt1, int paramInt2)
            throws WebObjectsException;

    public abstract WebObjectInfo getObjectByPath(String paramString, int paramInt)
            throws WebObjectsException;

    /**
     * An object can be deleted either by a string and int pair or by passing its WebObjectInfo.
     */
    public abstract void deleteObject(String paramString, int paramInt)
            throws WebObjectsException;

    public abstract void deleteObject(WebObjectInfo paramWebObjectInfo)
            throws WebObjectsException;

    public abstract WebFolder getRoot()
            throws WebObjectsException;

    public abstract String getFolderID(int paramInt)
            throws WebObjectsException;

    /**
     * Both forms return a String; the three-argument form takes one extra string.
     */
    public abstract String createFolder(String paramString1, String paramString2)
            throws WebObjectsException;

    public abstract String createFolder(String paramString1, String paramString2, String paramString3)
            throws WebObjectsException;

    /**
     * These factories declare no checked exception, so implementations cannot throw
     * WebObjectsException from them.
     */
    public abstract WebSearch getNewSearchObject();

    public abstract WebFilter getNewFilter();

    /**
     * Each setter in this group pairs with a getter over the same int value held by the
     * implementation.
     */
    public abstract int getBlockBegin();

    public abstract void setBlockBegin(int paramInt);

    public abstract int getBlockCount();

    public abstract void setBlockCount(int paramInt);

    public abstract int getFlags();

    public abstract void setFlags(int paramInt);

    public abstract int getLevel();

    public abstract void setLevel(int paramInt);

    public abstract WebFolder getSystemStyles()
            throws WebObjectsException;

    public abstract WebFolder getUserStyles()
            throws WebObjectsException;

    public abstract WebFolder getAllStyles()
            throws WebObjectsException;

    /**
     * The save overloads combine an optional string and an optional target folder, and each
     * returns a WebObjectInfo.
     */
    public abstract WebObjectInfo save(WebObjectInfo paramWebObjectInfo)
            throws WebObjectsException;

    public abstract WebObjectInfo save(WebObjectInfo paramWebObjectInfo, String paramString)
            throws WebObjectsException;

    public abstract WebObjectInfo save(WebObjectInfo paramWebObjectInfo, String paramString, WebFolder paramWebFolder)
            throws WebObjectsException;

    public abstract WebObjectInfo save(WebObjectInfo paramWebObjectInfo, WebFolder paramWebFolder)
            throws WebObjectsException;

    /**
     * Only saveAs always takes the string, the folder and a boolean together.
     */
    public abstract WebObjectInfo saveAs(WebObjectInfo paramWebObjectInfo, String paramString, WebFolder paramWebFolder, boolean paramBoolean)
            throws WebObjectsException;

    public abstract WebObjectInfo copy(WebObjectInfo paramWebObjectInfo, String paramString)
            throws WebObjectsException;

    public abstract WebObjectInfo copy(WebObjectInfo paramWebObjectInfo, String paramString, WebFolder paramWebFolder)
            throws WebObjectsException;

    public abstract WebObjectInfo copy(WebObjectInfo paramWebObjectInfo, WebFolder paramWebFolder)
            throws WebObjectsException;

    /**
     * Like the other factories, the getNewObject overloads declare no checked exception. Beyond
     * the required int, they add a second int, a string, or both.
     */
    public abstract WebObjectInfo getNewObject(int paramInt);

    public abstract WebObjectInfo getNewObject(int paramInt1, int paramInt2);

    public abstract WebObjectInfo getNewObject(int paramInt, String paramString);

    public abstract WebObjectInfo getNewObject(int paramInt1, int paramInt2, String paramString);

    public abstract WebServerDef getActiveServerDef()
            throws WebObjectsException;

    public abstract WebUserServicesSource getUserServicesSource();

    /**
     * Takes a single string and, like getObject, may also throw IllegalArgumentException.
     */
    public abstract WebObjectInfo getObjectFromState(String paramString)
            throws IllegalArgumentException, WebObjectsException;

    public abstract WebFolder getTransformationRoles()
            throws WebObjectsException;

    public abstract void validateObjectName(String paramString)
            throws WebObjectsException;

    public abstract WebFolder getAvailableDBRoles()
            throws WebObjectsException;

    public abstract WebMDXCubeSource getMDXCubeSource();

    public abstract WebFunctionFolders getSystemFunctions(int paramInt)
            throws WebObjectsException;

    public abstract WebSourceManipulator getSourceManipulator();

    public abstract WebConnectionMapSource getConnectionMapSource();

    public abstract WebFolder getAllAvailableLocales()
            throws WebObjectsException;

    public abstract WebExpression newExpression();

    public abstract WebElements newElements(WebAttribute paramWebAttribute);

    public abstract WebPrompts newPrompts(String paramString, int paramInt);

    public abstract List<WebDSN> getConfiguredDSNs()
            throws WebObjectsException;

    public abstract TransactionElement getTransactionElement(String paramString)
            throws WebObjectsException;

    public abstract int getPropertyFlags();

    public abstract void setPropertyFlags(int paramInt);

    public abstract WebParsedMetric getParsedMetric(String paramString);

    public abstract List<WebSearchSuggestion> getSearchSuggestions(String paramString, int paramInt)
            throws WebObjectsException;

    public abstract String getQuickSearchStatus()
            throws WebObjectsException;

    public abstract void purgeChangeJournal(String paramString1, String paramString2, int paramInt)
            throws WebObjectsException;

    public abstract void setChangeJournalStatus(boolean paramBoolean, String paramString, int paramInt)
            throws WebObjectsException;

    public abstract boolean isChangeJournalEnabled()
            throws WebObjectsException;

    public abstract void propagateACLToChildren(WebObjectInfo paramWebObjectInfo, int paramInt)
            throws WebObjectsException;

    /**
     * Returns nothing, so anything it gathers can reach the caller only through the Map argument
     * or through state kept by the implementation.
     */
    public abstract void getAndSetExternalSourceSessionInfo(int paramInt1, String paramString1, int paramInt2, String paramString2, String paramString3, Map<String, String> paramMap)
            throws WebObjectsException;
}
