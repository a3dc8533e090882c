/*
 * Turns folder web events into changes on the attached FolderBean and into calls on the object
 * source. processRequest stores the request keys, resolves the event, validates its required
 * arguments, checks that the attached component is a FolderBean and then dispatches on the event
 * ID to a private handler; IDs it does not match go to the inherited processRequest. Every handler
 * reads its inputs through getArgumentValue from the stored event, so _event and _fb must be set
 * by processRequest before any handler runs. Browse, parent and search handlers reposition the
 * bean, create, delete and rename go through the object source, and cancel defers to the bean.
 */
package com.ralrerix.web.beans;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.localization.ErrorMsgLib;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.objects.SimpleList;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebObjectsException;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

class FolderEventHandlerImpl extends ObjectEventHandlerImpl implements EnumFolderBeanEvents {
    /**
     * Event resolved from the current request keys; set in processRequest and read by all handlers
     * through getArgumentValue, so it holds per-request state on this instance.
     */
    private WebEvent _event;

    /**
     * Keys of the request being processed, stored before the event is resolved from them.
     */
    private RequestKeys _keys;

    /**
     * The attached web component as a FolderBean, set on each processRequest call and used by
     * every handler to read and change folder state.
     */
    private FolderBean _fb;

    private static final String CLASS_NAME = "com.ralrerix.web.beans.FolderEventHandlerImpl";

    FolderEventHandlerImpl() {
        // Passes handler type 2 to the inherited setter as soon as the handler is built, before
        // any request reaches it.
        setHandlerType(2);
    }

    /**
     * Returns true only when one of this class's own handlers returns true; a missing event, an
     * unmatched event ID and any thrown exception leave the result false.
     */
    public boolean processRequest(RequestKeys keys) throws WebException {
        boolean bReturn = false;
        try {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.entering(CLASS_NAME, "processRequest", new Object[]{keys});
            }

            // Null keys are rejected with a logged WebException instead of being passed on to
            // getWebEvent.
            if (keys != null) {
                _keys = keys;
                _event = getWebEvent(_keys);
            }
            else {
                WebException ex = new WebException("Null RequestKeys object.");
                Log.logger.logp(Level.SEVERE, CLASS_NAME, "processRequest", "EXCEPTION", ex);
                throw ex;
            }
            // No event for these keys means there is nothing to handle; this early false return
            // still runs the finally block, so the exit is logged.
            if (_event == null) {
                return false;
            }

            ((GenericWebEvent) _event).validateRequiredArguments();
            int iEventCode = _event.getID();

            // A component of another type fails this cast with ClassCastException; only a null
            // component is turned into the logged WebException below.
            _fb = (FolderBean) getWebComponent();
            if (_fb == null) {
                WebException ex = new WebException("Null FolderBean this event handler attached");
                Log.logger.logp(Level.SEVERE, CLASS_NAME, "processRequest", "EXCEPTION", ex);
                throw ex;
            }
            // Hands the bean to the inherited setter before dispatch, so it is already in place
            // when the default branch calls the parent handler.
            setObjectBean(_fb);

            // Dispatch is by exact event ID; the order of the cases does not matter, and each
            // branch runs exactly one handler.
            switch (iEventCode) {
                case 2001:
                    bReturn = handleBrowseEvent();
                break;

                case 2002:
                    bReturn = handleCreateChildFolder();
                break;

                case 2003:
                    bReturn = handleSearchEvent();
                break;

                case 2004:
                    bReturn = handleDeleteChildFolder();
                break;

                case 2007:
                    bReturn = handleRenameChild();
                break;

                case 2005:
                    bReturn = handleCancelRequest();
                break;

                case 2006:
                    bReturn = handleBrowseParentFolderEvent();
                break;
                default: //Pass the unhandled events to parent to handle.
                super.processRequest(keys);
            }
        }
        catch (com.ralrerix.web.objects.WebObjectsException e) {
            throw new WebException(e);
        }
        catch (com.ralrerix.web.beans.WebBeanException e) {
            throw new WebException(e);
        }
        finally {
            // Logs the exit with bReturn, which is still false when a handler threw.
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.exiting(CLASS_NAME, "processRequest", String.valueOf(bReturn));
            }
        }
        return bReturn;
    }

    /**
     * Fills the bean's search object when the request describes a search, or points the bean at a
     * folder otherwise; isSearching starts from the bean's isSearchDefined and most recognised
     * non-empty arguments switch it on, which then decides where block, type and root settings go.
     */
    private boolean handleSearchEvent() throws WebException, WebObjectsException {
        boolean bReturn = false;
        try {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.entering(CLASS_NAME, "handleSearchEvent");
            }

            // Fallback values used when an argument is missing or not a number; for example
            // iPattern 1 leads to a name wrapped in asterisks and iSearchRoot 39 is the named
            // folder used when no root argument is given.
            int iSearch = -2;
            int iSearchRoot = 39;
            int iPattern = 1;
            int iDate = 1;
            int iDateKind = 1;
            int iDateMatch = 1;
            int iBefore = 1;
            int iAfter = 0;
            int iOwner = 1;
            int iMaxObjects = -1;
            Date before = null;
            Date after = null;
            int defaultFlag = 2;
            boolean isSearching = _fb.isSearchDefined();

            String connectObjectID = getArgumentValue(2007);
            String connectObjectName = getArgumentValue(2008);
            String connectNameMatch = getArgumentValue(2009);

            String condCreationModification = getArgumentValue(2013);
            String connectDateMatchType = getArgumentValue(2013);
            String connectDateSpecificDate = getArgumentValue(2014);
            String connectDateMatchBoundary = getArgumentValue(2015);

            String connectDateBeforeDate = getArgumentValue(2018);
            String connectDateAfterDate = getArgumentValue(2019);
            String connectBefore = getArgumentValue(2016);
            String connectAfter = getArgumentValue(2017);

            String connectSearchRoot = getArgumentValue(2010);
            String connectSearchRootName = getArgumentValue(2011);
            String connectOwnerType = getArgumentValue(2020);
            String connectDescription = getArgumentValue(2021);
            String connectTypeRestriction = getArgumentValue(2027);
            // The type-restriction argument may carry several values; this count drives the loop
            // that reads each of them.
            int typeRestrictionCount = this._event.getArgumentValueCount(2012);

            String connectMaxObjects = getArgumentValue(2022);

            String connectDomain = getArgumentValue(2026);
            String definedSearch = getArgumentValue(2024);
            String rootFlagStr = getArgumentValue(2028);
            boolean isRootFlag = false;
            // Only the exact string "1" turns on the root flag; any other value, including null,
            // leaves it false.
            if ("1".equals(rootFlagStr)) {
                isRootFlag = true;
            }

            String dataSources = getArgumentValue(2029);
            // Each non-empty search argument copies its value to the search object and marks the
            // request as a search.
            if (StringUtils.isNotEmpty(connectObjectID)) {
                this._fb.getSearchObject().setSearchID(connectObjectID);
                isSearching = true;
            }

            if (StringUtils.isNotEmpty(connectObjectName)) {
                // Trimming comes first so surrounding spaces cannot hide the quotes checked next,
                // and the trimmed text is what becomes the display name.
                connectObjectName = connectObjectName.trim();
                this._fb.getSearchObject().setDisplayName(connectObjectName);
                isSearching = true;
                try {
                    // A name wrapped in matching double or single quotes loses the quotes and gets
                    // match type 2, which adds no wildcards; otherwise the match type comes from
                    // the name-match argument, and a missing or non-numeric value falls back to 1
                    // through the NumberFormatException.
                    if ((connectObjectName.length() > 1)
                            && (((connectObjectName.startsWith("\"")) && (connectObjectName.endsWith("\"")))
                            || ((connectObjectName.startsWith("'")) && (connectObjectName.endsWith("'"))))) {
                        connectObjectName = connectObjectName.substring(1, connectObjectName.length() - 1);
                        iPattern = 2;
                    }
                    else
                        iPattern = Integer.parseInt(connectNameMatch);
                } catch (NumberFormatException nfe) {
                    iPattern = 1;
                }

                // A name that already holds * or ? is kept as typed and only turns on wildcard
                // flag 0x1, e.g. "a*b" stays "a*b"; quoted names skip this branch even when they
                // contain wildcards.
                if ((iPattern != 2)
                        && ((connectObjectName.indexOf("*") >= 0) || (connectObjectName.indexOf("?") >= 0))) {
                    this._fb.getSearchObject().setSearchFlags(this._fb.getSearchObject().getSearchFlags() | 0x1);
                }
                else {
                    // Builds the wildcard pattern from the match type: for "abc", 1 gives "*abc*",
                    // 4 gives "abc*" and 8 gives "*abc", each also setting flag 0x1; 2 and any
                    // other value keep "abc" unchanged with no flag.
                    switch (iPattern) {
                        case 1:
                            connectObjectName = "*" + connectObjectName + "*";
                            this._fb.getSearchObject().setSearchFlags(
                                    this._fb.getSearchObject().getSearchFlags() | 0x1);
                        break;
                        case 4:
                            connectObjectName = connectObjectName + "*";
                            this._fb.getSearchObject().setSearchFlags(
                                    this._fb.getSearchObject().getSearchFlags() | 0x1);
                        break;
                        case 8:
                            connectObjectName = "*" + connectObjectName;
                            this._fb.getSearchObject().setSearchFlags(
                                    this._fb.getSearchObject().getSearchFlags() | 0x1);
                        break;
                        case 2:
                        default:
                        break;
                    }

                }

                this._fb.getSearchObject().setNamePattern(connectObjectName);
            }
            // A non-numeric maximum keeps the search object's current value, so e.g. "abc"
            // rewrites the existing limit unchanged while "50" sets 50.
            if (StringUtils.isNotEmpty(connectMaxObjects)) {
                try {
                    iMaxObjects = Integer.parseInt(connectMaxObjects);
                } catch (NumberFormatException nfe) {
                    iMaxObjects = this._fb.getSearchObject().getMaxObjects();
                }

                this._fb.getSearchObject().setMaxObjects(iMaxObjects);
                isSearching = true;
            }

            // The domain falls back to 2 when its argument is not a number.
            if (StringUtils.isNotEmpty(connectDomain)) {
                int iDomain = 2;
                try {
                    iDomain = Integer.parseInt(connectDomain);
                } catch (NumberFormatException nfe) {
                    iDomain = 2;
                }

                this._fb.getSearchObject().setDomain(iDomain);
                isSearching = true;
            }

            if (StringUtils.isNotEmpty(dataSources)) {
                this._fb.getSearchObject().setDataSources(dataSources);
                isSearching = true;
            }

            // A date condition is applied only when this argument is present; within it, only
            // match type 2 sets dates, and any other value leaves the search's date settings
            // untouched.
            if (StringUtils.isNotEmpty(condCreationModification)) {
                try {
                    iDate = Integer.parseInt(connectDateMatchType);
                } catch (NumberFormatException nfe) {
                    iDate = 1;
                }

                if (iDate == 2) {
                    try {
                        iDateKind = Integer.parseInt(connectDateSpecificDate);
                    } catch (NumberFormatException nfe) {
                        iDateKind = 1;
                    }

                    try {
                        iDateMatch = Integer.parseInt(connectDateMatchBoundary);
                    } catch (NumberFormatException nfe) {
                        iDateMatch = 1;
                    }

                    // Date kind 2 reads two explicit dates; any other kind uses the numeric before
                    // and after interval arguments instead.
                    if (iDateKind == 2) {
                        try {
                            // Dates are parsed with the SHORT date style (DateFormat constant 3)
                            // of the Java locale converted from the session's locale ID, so the
                            // expected text follows the user's locale.
                            Locale locale = ErrorMsgLib.convertLCIDToJavaLocale(this._fb.getSessionInfo()
                                    .getLocaleID());
                            before = DateFormat.getDateInstance(3, locale)
                                    .parse(connectDateBeforeDate);
                            after = DateFormat.getDateInstance(3, locale).parse(connectDateAfterDate);

                            // An after-date with no time of day is moved forward one day via
                            // Calendar.DATE (field 5), so a day d entered by the user is passed on
                            // as midnight of d+1.
                            if ((after.getHours() == 0) && (after.getMinutes() == 0)
                                    && (after.getSeconds() == 0)) {
                                Calendar afterCal = Calendar.getInstance();
                                afterCal.setTime(after);
                                afterCal.add(5, 1);
                                after = afterCal.getTime();
                            }
                        }
                        catch (ParseException pe) {
                            WebException ex = new WebException("Invalid Dates.");
                            Log.logger.logp(Level.SEVERE, CLASS_NAME, "handleSearchEvent", "EXCEPTION", ex);
                            throw ex;
                        }
                    }
                    else {
                        // Interval fallbacks when the arguments are not numbers: after becomes 0
                        // and before becomes 1.
                        try {
                            iAfter = Integer.parseInt(connectAfter);
                        } catch (NumberFormatException nfe) {
                            iAfter = 0;
                        }

                        try {
                            iBefore = Integer.parseInt(connectBefore);
                        } catch (NumberFormatException nfe) {
                            iBefore = 1;
                        }

                    }

                }

                if (iDate == 2) {
                    if (iDateKind == 2) {
                        this._fb.getSearchObject().setCreatedModifiedByDate(before, after);
                    }
                    else {
                        this._fb.getSearchObject().setCreatedModifiedByInterval(iAfter, iBefore);
                    }

                    // Boundary match type 2 adds flag 0x200 on top of the date condition; other
                    // values leave the flags as they were.
                    if (iDateMatch == 2) {
                        this._fb.getSearchObject().setSearchFlags(
                                this._fb.getSearchObject().getSearchFlags() | 0x200);
                    }
                }

                // isSearching is re-read from the bean here, so this value replaces any true set
                // by the name, maximum, domain or data-source arguments above.
                isSearching = this._fb.isSearchDefined();
            }

            if (StringUtils.isNotEmpty(connectOwnerType)) {
                try {
                    iOwner = Integer.parseInt(connectOwnerType);
                } catch (NumberFormatException nfe) {
                    iOwner = 1;
                }

                // Owner type 2 restricts the search to the session user's ID, type 1 sets an empty
                // owner, and any other number leaves the owner unchanged.
                if (iOwner == 2) {
                    try {
                        String me = this._fb.getSessionInfo().getUserInfo().getID();
                        this._fb.getSearchObject().setSearchOwner(me);
                        isSearching = true;
                    } catch (WebObjectsException e) {
                    }
                }
                else if (iOwner == 1) {
                    this._fb.getSearchObject().setSearchOwner("");
                    isSearching = true;
                }

            }

            if (StringUtils.isNotEmpty(connectDescription)) {
                // The description always becomes a contains pattern, e.g. "plan" becomes "*plan*",
                // and flag 0x4 is set along with it.
                String description = "*" + connectDescription + "*";

                this._fb.getSearchObject().setSearchFlags(this._fb.getSearchObject().getSearchFlags() | 0x4);

                this._fb.getSearchObject().setDescriptionPattern(description);
                isSearching = true;
            }

            // Any value other than "0" sets flag 0x100 and forces search mode; "0" clears that
            // flag only when a search is already in progress.
            if (StringUtils.isNotEmpty(definedSearch)) {
                if (!"0".equals(definedSearch)) {
                    this._fb.getSearchObject().setSearchFlags(this._fb.getSearchObject().getSearchFlags() | 0x100);
                    isSearching = true;
                }
                else if (isSearching) {
                    // The mask 0xFFFFFEFF keeps every bit except 0x100, so other search flags
                    // survive.
                    this._fb.getSearchObject().setSearchFlags(this._fb.getSearchObject().getSearchFlags() & 0xFFFFFEFF);
                }

            }

            String connectBlockBegin = getArgumentValue(2002);
            String connectBlockCount = getArgumentValue(2003);
            // Block begin goes to the search object only in search mode but always to the bean; a
            // missing value resets both to 1, and non-numeric text fails the request.
            if (StringUtils.isNotEmpty(connectBlockBegin)) {
                try {
                    if (isSearching) {
                        this._fb.getSearchObject().setBlockBegin(Integer.parseInt(connectBlockBegin));
                    }
                    this._fb.setBlockBegin(Integer.parseInt(connectBlockBegin));
                } catch (NumberFormatException ne) {
                    WebException ex = new WebException("Illegal argument for block begin " + connectBlockBegin, ne);
                    Log.logger.logp(Level.SEVERE, CLASS_NAME, "handleSearchEvent", "EXCEPTION", ex);
                    throw ex;
                }
            }
            else {
                if (isSearching) {
                    this._fb.getSearchObject().setBlockBegin(1);
                }
                this._fb.setBlockBegin(1);
            }

            // Block count is changed only when given, so without it the bean and search object
            // keep their current counts.
            if (StringUtils.isNotEmpty(connectBlockCount)) {
                try {
                    if (isSearching) {
                        this._fb.getSearchObject().setBlockCount(Integer.parseInt(connectBlockCount));
                    }
                    this._fb.setBlockCount(Integer.parseInt(connectBlockCount));
                } catch (NumberFormatException ne) {
                    WebException ex = new WebException("Illegal argument for block count " + connectBlockCount, ne);
                    Log.logger.logp(Level.SEVERE, CLASS_NAME, "handleSearchEvent", "EXCEPTION", ex);
                    throw ex;
                }
            }

            // Restrictions go to the search object's types in search mode, else to the bean's own
            // list; the list is cleared first, so the new values replace the old ones rather than
            // add to them.
            if (typeRestrictionCount > 0) {
                SimpleList typeRestrictions = isSearching ? this._fb.getSearchObject().types() : this._fb
                        .getTypeRestrictions();
                if (typeRestrictions.size() > 0) {
                    typeRestrictions.clear();
                }
                // Each value may hold a comma-separated list and non-numeric pieces are skipped,
                // so values "1,2" and "x,3" leave the list holding 1, 2 and 3.
                for (int i = 0; i < typeRestrictionCount; i++) {
                    String typeRestrictionArray = this._event.getArgumentValue(2012, i);

                    String[] types = StringUtils.split(typeRestrictionArray, ",");
                    for (int j = 0; j < types.length; j++) {
                        try {
                            typeRestrictions.add(Integer.parseInt(types[j]));
                        } catch (NumberFormatException e) {
                        }
                    }
                }
            }

            // In search mode "1" sets flag 0x400 and any other value clears it with mask
            // 0xFFFFFBFF; outside search mode the same choice adds or removes type 8 in the bean's
            // restrictions.
            if (StringUtils.isNotEmpty(connectTypeRestriction)) {
                if (isSearching) {
                    if ("1".equals(connectTypeRestriction)) {
                        this._fb.getSearchObject().setSearchFlags(this._fb.getSearchObject().getSearchFlags() | 0x400);
                    }
                    else {
                        this._fb.getSearchObject().setSearchFlags(
                                this._fb.getSearchObject().getSearchFlags() & 0xFFFFFBFF);
                    }
                }
                else if ("1".equals(connectTypeRestriction)) {
                    // Type 8 is added only to a list that already has entries, so an empty list
                    // stays empty.
                    if (this._fb.getTypeRestrictions().size() > 0) {
                        this._fb.getTypeRestrictions().add(Integer.valueOf(8));
                    }

                }
                else if (this._fb.getTypeRestrictions().contains(Integer.valueOf(8))) {
                    this._fb.getTypeRestrictions().remove(Integer.valueOf(8));
                }

            }

            // When both root arguments are given, the named-folder argument wins; the root ID
            // alone selects iSearchRoot 0, meaning the ID is used directly.
            if (StringUtils.isNotEmpty(connectSearchRoot) || StringUtils.isNotEmpty(connectSearchRootName)) {
                try {
                    if ((connectSearchRootName == null) || (connectSearchRootName.length() == 0)) {
                        if ((connectSearchRoot != null) && (connectSearchRoot.length() > 0)) {
                            iSearchRoot = 0;
                        }
                    }
                    else {
                        iSearchRoot = Integer.parseInt(connectSearchRootName);
                    }

                } catch (NumberFormatException ne) {
                    // A named-folder value that is not a number falls back to folder 39.
                    iSearchRoot = 39;
                }

                // With iSearchRoot 0 the root ID goes to the search object in search mode or
                // becomes the bean's folder otherwise; if that ID is empty, nothing is set.
                if (iSearchRoot == 0) {
                    if ((connectSearchRoot != null) && (connectSearchRoot.length() > 0)) {
                        if (isSearching) {
                            this._fb.getSearchObject().setSearchRoot(connectSearchRoot);
                        }
                        else
                            this._fb.setObjectID(connectSearchRoot);
                    }
                }
                else if (isSearching) {
                    // Named folders go through getSearchRootNamedFolderId for a search, which
                    // turns 39 into an empty root, but through getFolderID directly when browsing.
                    this._fb.getSearchObject().setSearchRoot(getSearchRootNamedFolderId(iSearchRoot));
                }
                else {
                    this._fb.setObjectID(getObjectSource().getFolderID(iSearchRoot));
                }
            }
            else if (!isRootFlag) {
                if (isSearching) {
                    this._fb.getSearchObject().setSearchRoot(getSearchRootNamedFolderId(iSearchRoot));
                }
                else {
                    this._fb.setObjectID(getObjectSource().getFolderID(iSearchRoot));
                }
            }
            else if (!isSearching) {
                // The root flag without any root arguments is accepted only in search mode, where
                // the existing root is kept; outside search mode it fails the request.
                WebException ex = new WebException("The root folder information is invalid.");
                Log.logger.logp(Level.SEVERE, CLASS_NAME, "handleSearchEvent", "EXCEPTION", ex);
                throw ex;
            }

            bReturn = true;
            return bReturn;
        }
        finally {
            if (Log.logger.isLoggable(Level.FINE))
                Log.logger.exiting(CLASS_NAME, "handleSearchEvent", String.valueOf(bReturn));
        }
    }

    // Named folder type 39 maps to an empty search root.
    private String getSearchRootNamedFolderId(int namedFolderType) throws WebObjectsException {
        if (namedFolderType == 39) return "";
        // Any other named folder type is resolved to its folder ID by the object source.
        return getObjectSource().getFolderID(namedFolderType);
    }

    /**
     * Chooses the folder to show and the paging and flags for it; returns true whenever no
     * argument fails to parse.
     */
    private boolean handleBrowseEvent()
            throws WebException, WebBeanException {
        boolean bReturn = false;
        try {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.entering(CLASS_NAME, "handleBrowseEvent");
            }

            // Folder choice in order of priority: an explicit object ID, then a system folder
            // number, then an object name, and only when none is given and the bean has no folder
            // yet does it fall back to 39.
            String connectObjectID = getArgumentValue(1001);
            if (StringUtils.isNotEmpty(connectObjectID))
                this._fb.setObjectID(connectObjectID);
            else {
                String connectSysFolder = getArgumentValue(2023);
                if (StringUtils.isNotEmpty(connectSysFolder)) {
                    try {
                        this._fb.setSysFolder(Integer.parseInt(connectSysFolder));
                    } catch (NumberFormatException ne) {
                        WebException ex = new WebException("Illegal system folder id " + connectSysFolder, ne);
                        Log.logger.logp(Level.SEVERE, CLASS_NAME, "handleBrowseEvent", "EXCEPTION", ex);
                        throw ex;
                    }
                }
                else {
                    String connectObjectName = getArgumentValue(1004);
                    if (StringUtils.isNotEmpty(connectObjectName)) {
                        this._fb.setObjectName(connectObjectName);
                    }
                    else if (StringUtils.isEmpty(this._fb.getObjectID())) {
                        // no folder named and none shown yet: the root folder (39), as the search's root
                        this._fb.setSysFolder(39);
                    }
                }
            }

            // Block begin resets to 1 when absent, while block count and flags change only when
            // given; any non-numeric value fails the event with a logged WebException.
            String connectBlockBegin = getArgumentValue(2002);
            String connectBlockCount = getArgumentValue(2003);
            if ((connectBlockBegin != null) && (connectBlockBegin.length() > 0)) {
                try {
                    this._fb.setBlockBegin(Integer.parseInt(connectBlockBegin));
                } catch (NumberFormatException ne) {
                    WebException ex = new WebException("Illegal argument for block begin: " + connectBlockBegin, ne);
                    Log.logger.logp(Level.SEVERE, CLASS_NAME, "handleBrowseEvent", "EXCEPTION", ex);
                    throw ex;
                }
            }
            else {
                this._fb.setBlockBegin(1);
            }

            if ((connectBlockCount != null) && (connectBlockCount.length() > 0)) {
                try {
                    this._fb.setBlockCount(Integer.parseInt(connectBlockCount));
                } catch (NumberFormatException ne) {
                    WebException ex = new WebException("Illegal argument for block count: " + connectBlockCount, ne);
                    Log.logger.logp(Level.SEVERE, CLASS_NAME, "handleBrowseEvent", "EXCEPTION", ex);
                    throw ex;
                }
            }

            String objectFlags = getArgumentValue(1003);
            if ((objectFlags != null) && (objectFlags.length() > 0)) {
                try {
                    this._fb.setFlags(Integer.parseInt(objectFlags));
                } catch (NumberFormatException ne) {
                    WebException ex = new WebException("Illegal argument for object flags: " + objectFlags, ne);
                    Log.logger.logp(Level.SEVERE, CLASS_NAME, "handleBrowseEvent", "EXCEPTION", ex);
                    throw ex;
                }
            }

            bReturn = true;
            return bReturn;
        }
        finally {
            if (Log.logger.isLoggable(Level.FINE))
                Log.logger.exiting(CLASS_NAME, "handleBrowseEvent", String.valueOf(bReturn));
        }
    }

    /**
     * Moves the bean to its current folder's parent, then applies the same paging and flag
     * arguments as a browse.
     */
    private boolean handleBrowseParentFolderEvent()
            throws WebException {
        boolean bReturn = false;
        try {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.entering(CLASS_NAME, "handleBrowseParentFolderEvent");
            }

            String folderID = null;
            try {
                // Both a WebBeanException and a null parent ID end the event with a WebException,
                // so the bean's folder is never set to null here.
                folderID = this._fb.getParentID();
            } catch (WebBeanException e) {
                WebException ex = new WebException("Unable to retrieve the parent folder ID ", e);
                Log.logger.logp(Level.SEVERE, CLASS_NAME, "handleBrowseParentFolderEvent", "EXCEPTION", ex);
                throw ex;
            }
            if (folderID == null) {
                WebException ex = new WebException("Unable to retrieve the parent folder ID ");

                Log.logger.logp(Level.SEVERE, CLASS_NAME, "handleBrowseParentFolderEvent", "EXCEPTION", ex);
                throw ex;
            }

            this._fb.setObjectID(folderID);

            // Block begin resets to 1 when absent; block count and flags change only when given,
            // and non-numeric values fail the event.
            String connectBlockBegin = getArgumentValue(2002);
            String connectBlockCount = getArgumentValue(2003);
            if ((connectBlockBegin != null) && (connectBlockBegin.length() > 0)) {
                try {
                    this._fb.setBlockBegin(Integer.parseInt(connectBlockBegin));
                } catch (NumberFormatException ne) {
                    WebException ex = new WebException("Illegal argument for block begin: " + connectBlockBegin, ne);
                    Log.logger.logp(Level.SEVERE, CLASS_NAME, "handleBrowseParentFolderEvent", "EXCEPTION", ex);
                    throw ex;
                }
            }
            else {
                this._fb.setBlockBegin(1);
            }

            if ((connectBlockCount != null) && (connectBlockCount.length() > 0)) {
                try {
                    this._fb.setBlockCount(Integer.parseInt(connectBlockCount));
                } catch (NumberFormatException ne) {
                    WebException ex = new WebException("Illegal argument for block count: " + connectBlockCount, ne);

                    Log.logger.logp(Level.SEVERE, CLASS_NAME, "handleBrowseParentFolderEvent", "EXCEPTION", ex);
                    throw ex;
                }
            }
            String objectFlags = getArgumentValue(1003);
            if ((objectFlags != null) && (objectFlags.length() > 0)) {
                try {
                    this._fb.setFlags(Integer.parseInt(objectFlags));
                } catch (NumberFormatException ne) {
                    WebException ex = new WebException("Illegal argument for object flags: " + objectFlags, ne);

                    Log.logger.logp(Level.SEVERE, CLASS_NAME, "handleBrowseParentFolderEvent", "EXCEPTION", ex);
                    throw ex;
                }
            }

            bReturn = true;
            return bReturn;
        }
        finally {
            if (Log.logger.isLoggable(Level.FINE))
                Log.logger.exiting(CLASS_NAME, "handleBrowseParentFolderEvent", String.valueOf(bReturn));
        }
    }

    /**
     * Creates a folder under the bean's current folder and, by default, moves the bean into it.
     */
    private boolean handleCreateChildFolder()
            throws com.ralrerix.web.beans.WebBeanException, com.ralrerix.web.objects.WebObjectsException,
            WebException {
        boolean bReturn = false;
        try {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.entering(CLASS_NAME, "handleCreateChildFolder");
            }

            // The name is passed on as given; only the description has a fallback, so a missing
            // description becomes an empty string.
            String name = getArgumentValue(2005);
            String description = getArgumentValue(2006);
            if (description == null) {
                description = "";
            }
            // The parent is whatever folder the bean shows now, so a browse must have set an
            // object ID before this event can succeed.
            String parentFolderID = this._fb.getObjectID();
            if (parentFolderID == null) {
                WebException ex = new WebException("No parent folder object id.");
                Log.logger.logp(Level.SEVERE, CLASS_NAME, "handleCreateChildFolder", "EXCEPTION", ex);
                throw ex;
            }
            String newFolderID = getObjectSource().createFolder(name, parentFolderID, description);
            String valueStr = getArgumentValue(2025);
            // Only the exact value "1" keeps the bean on the parent folder; any other value,
            // including none, switches it to the new folder's ID.
            if (!"1".equals(valueStr)) {
                this._fb.setObjectID(newFolderID);
            }
            // Marks the bean as changed in both cases, since the parent's contents now differ.
            this._fb.setChanged(true);
            bReturn = true;
        }
        finally {
            if (Log.logger.isLoggable(Level.FINE))
                Log.logger.exiting(CLASS_NAME, "handleCreateChildFolder", String.valueOf(bReturn));
        }
        return bReturn;
    }

    /**
     * Deletes the object named by the ID and type arguments; both are required and the type must
     * be an integer, else a logged WebException is thrown before anything is deleted.
     */
    private boolean handleDeleteChildFolder()
            throws WebException, WebObjectsException {
        boolean bReturn = false;
        try {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.entering(CLASS_NAME, "handleDeleteChildFolder");
            }

            String objectID = getArgumentValue(1001);
            if ((objectID == null) || (objectID.length() == 0)) {
                WebException ex = new WebException("No object id to delete.");
                Log.logger.logp(Level.SEVERE, CLASS_NAME, "handleDeleteChildFolder", "EXCEPTION", ex);
                throw ex;
            }
            String objectTypeStr = getArgumentValue(1002);
            if ((objectTypeStr == null) || (objectTypeStr.length() == 0)) {
                WebException ex = new WebException("No object type specified.");
                Log.logger.logp(Level.SEVERE, CLASS_NAME, "handleDeleteChildFolder", "EXCEPTION", ex);
                throw ex;
            }
            int objectType = -1;
            try {
                objectType = Integer.parseInt(objectTypeStr);
            } catch (NumberFormatException ne) {
                WebException ex = new WebException("Illegal object type " + objectTypeStr, ne);
                Log.logger.logp(Level.SEVERE, CLASS_NAME, "handleDeleteChildFolder", "EXCEPTION", ex);
                throw ex;
            }

            // Only the object source is called; the bean's own state is not touched by this
            // handler.
            getObjectSource().deleteObject(objectID, objectType);
            bReturn = true;
        }
        finally {
            if (Log.logger.isLoggable(Level.FINE))
                Log.logger.exiting(CLASS_NAME, "handleDeleteChildFolder", String.valueOf(bReturn));
        }
        return bReturn;
    }

    /**
     * Reads one argument of the current event; it depends on processRequest having set _event, and
     * returns whatever the event returns for absent keys.
     */
    private String getArgumentValue(int key) {
        return this._event.getArgumentValue(key);
    }

    /**
     * Returns the bean's own cancel result unchanged, so true or false here comes from the bean.
     */
    private boolean handleCancelRequest() {
        boolean bReturn = false;
        try {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.entering(CLASS_NAME, "handleCancelRequest");
            }
            bReturn = this._fb.cancelRequest();
        }
        finally {
            if (Log.logger.isLoggable(Level.FINE))
                Log.logger.exiting(CLASS_NAME, "handleCancelRequest", String.valueOf(bReturn));
        }
        return bReturn;
    }

    /**
     * Renames an object only when the new name differs from its current one, then marks the bean
     * stale so its list is rebuilt.
     */
    private boolean handleRenameChild()
            throws WebException, com.ralrerix.web.beans.WebBeanException,
            com.ralrerix.web.objects.WebObjectsException {
        boolean bReturn = false;
        try {
            String objectID = getArgumentValue(1001);

            if (StringUtils.isEmpty(objectID)) {
                WebException ex = new WebException("Empty object DSSID.");
                Log.logger.logp(Level.SEVERE, CLASS_NAME, "handleRenameChild", "EXCEPTION", ex);
                throw ex;
            }
            int objectType = -1;
            try {
                // A missing type argument also lands here, because Integer.parseInt(null) throws
                // NumberFormatException.
                objectType = Integer.parseInt(getArgumentValue(1002));
            } catch (NumberFormatException ne) {
                WebException ex = new WebException("Invalid object type", ne);
                Log.logger.logp(Level.SEVERE, CLASS_NAME, "handleRenameChild", "EXCEPTION", ex);
                throw ex;
            }
            String name = getArgumentValue(1004);
            // Only a null name is rejected; an empty string passes this check and goes on to the
            // comparison and save.
            if (name == null) {
                WebException ex = new WebException("No object name");
                Log.logger.logp(Level.SEVERE, CLASS_NAME, "handleRenameChild", "EXCEPTION", ex);
                throw ex;
            }
            WebObjectInfo objectInfo = getObjectSource().getObject(objectID, objectType, true);

            // An unchanged name skips the save, so the bean is not marked stale and true is still
            // returned.
            if (!name.equals(objectInfo.getName()))
                try {
                    getObjectSource().save(objectInfo, name);
                    this._fb.setStale(true);
                } catch (WebObjectsException ex) {
                    // This one error code is turned into a localized WebBeanException built from a
                    // message template; every other WebObjectsException is rethrown unchanged.
                    if (ex.getErrorCode() == -2147217373) {
                        String objectTypeDisplayName = WebBeanUtils.getObjectTypeName(this._fb.getBeanContext(),
                                objectType, objectInfo.getSubType());

                        String dispStr = this._fb.getBeanContext().getMessages().getString("mstrWeb.5637");
                        // "###" is replaced before "##", because replacing "##" first would also
                        // consume part of the "###" token and leave a stray "#".
                        dispStr = StringUtils.replaceString(dispStr, "###", objectTypeDisplayName);
                        dispStr = StringUtils.replaceString(dispStr, "##", name);

                        throw new WebBeanException(dispStr);
                    }
                    throw ex;
                }
            bReturn = true;
        }
        finally {
            if (Log.logger.isLoggable(Level.FINE))
                Log.logger.exiting(CLASS_NAME, "handleRenameChild", String.valueOf(bReturn));
        }
        return bReturn;
    }

    /**
     * The component type this handler accepts; processRequest casts the attached component to this
     * same class.
     */
    public Class getSupportedWebComponentType() {
        return FolderBean.class;
    }
}
