/*
 * Turns the XML body of a quick search into results stored on the owning WebSyncSearchFolder.
 * handleStandalone passes the XML string to a SAX handler that branches on its depth counter.
 * Start tags at depth 2 ("objects") and depth 3 open fresh holders, and end tags at depth 3 and 4
 * fill them. At the end of each depth-2 "objects" element, the real object is fetched from the
 * factory's object source, the parsed fields are copied onto it, and it is added to the folder.
 * When the outer element closes, the hit and result counts taken from "cc" and "cn" are pushed to
 * the folder's object collection.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;

import org.xml.sax.SAXException;

/**
 * The folder being filled is held in the inherited object field, and the inner handler writes to
 * it through that field.
 */
public class WebSyncSearchFolderParser extends WebOISAXParser {

    /**
     * The folder passed here is what getWebFolderImpl later casts back, so the cast holds as long
     * as object is not replaced.
     */
    WebSyncSearchFolderParser(WebSyncSearchFolder folder) {
        super(folder);

    }

    /**
     * Cast to WebSyncSearchFolder
     * 
     * @return the WebSyncSearchFolder representation
     */
    WebSyncSearchFolder getWebFolderImpl() {
        // This cast succeeds for parsers built through the constructor, which only accepts a
        // WebSyncSearchFolder.
        return (WebSyncSearchFolder)object;
    }

    /**
     * The SAX body path is left empty, so results reach this parser only as a standalone string
     * through handleStandalone.
     */
    @Override
    void handleBody(SAXSupport support, String uri, AttributesXt attributes)
            throws SAXException {
        // do nothing
    }

    /**
     * 
     * @param xmlbody
     *            the body returned from the quick search
     * @throws SAXException
     */
    @Override
    void handleStandalone(String xmlbody) throws SAXException {
        // A new handler is built for each call, so the counters, flags and per-object holders
        // begin at their defaults on every parse.
        WebUtils.parseXML(xmlbody, new searchResultXMLHandler());
    }

    /**
     * This class is used to handle xml body returned by quick search send.
     *
     */
    private class searchResultXMLHandler extends AbstractHandler {

        /**
         * Result wrapper for the current "objects" element, holding its highlighted name and
         * description and its version; it is added to searchResultObjs along with the resolved
         * object.
         */
        private WebSyncSearchResultObj singleSearchObject;
        /**
         * The instance returned by the object source for the current result, or tempObject when
         * that lookup throws.
         */
        private WebObjectInfoImpl singleObject;
        /**
         * Collects the depth-3 fields of the current result. If the type is 34 and an "ea" element
         * follows, it is replaced by a WebUserImpl copy.
         */
        private WebObjectInfoImpl tempObject;
        /**
         * Ancestor list for the current result, created again at each "objects" start and attached
         * to the resolved object at its end.
         */
        private SimpleListImpl aList = null;
        /**
         * These flags record which depth-3 container is open, and the depth-4 branch checks them
         * in a fixed order to decide which holder a child element fills.
         */
        private boolean isInParseAncestor = false;
        private boolean isInParseShortcut = false;
        private boolean isInParseCertifiedStatus = false;
        private boolean isInParseCardStatus = false;
        private boolean isInParseDossierTemplate = false;
        private WebObjectInfoImpl ancestorObject;
        private WebObjectInfoImpl shortcutTarget;
        /**
         * Holds the shortcut target fields parsed under "target" before the target is looked up in
         * the object source.
         */
        private WebObjectInfoImpl scTargetTempObj;
        private WebTemplateInfoImpl templateInfo;
        private WebCertifiedInfoImpl certifiedInfo;
        /**
         * Both counters stay 0 when "cc" or "cn" is missing or empty, and that 0 is what reaches
         * setOutsideBlockChildCount.
         */
        private int hitCount = 0;
        private int resultCount = 0;

        /**
         * SearchResultXMLHandler constructor
         */
        searchResultXMLHandler() {
            super();
        }

        /**
         * Start tags only create holders and set routing flags; every value is read later in
         * doEndElement, once the element's text is complete.
         */
        protected void doStartElement(String uri, String localName,
                                      String qName, AttributesXt attributes) throws SAXException {
            if (depth == 1) {
                // Makes sure the folder has an ancestor list before any result is handled; an
                // existing list is kept.
                if (getWebFolderImpl().getAncestors() == null) {
                    getWebFolderImpl().setAncestorListInternally(
                        new SimpleListImpl());
                }

            } else if (depth == 2) {
                if ("objects".equals(localName)) {
                    // The wrapper, the temporary object and the ancestor list are all replaced
                    // here, so each result begins with empty holders.
                    singleSearchObject = new WebSyncSearchResultObj();
                    tempObject = new WebObjectInfoImpl(object.getFactory(), 0);
                    aList = new SimpleListImpl();
                }

            } else if (depth == 3) {
                if ("a".equals(localName)) {
                    this.isInParseAncestor = true;
                    // Every ancestor is built as a WebFolderImpl, and its fields are filled from
                    // depth-4 children of "a".
                    ancestorObject = new WebFolderImpl(object.getFactory());
                } else if ("target".equals(localName)) {
                    this.isInParseShortcut = true;
                    scTargetTempObj =
                        new WebObjectInfoImpl(object.getFactory(), 0);
                } else if ("ci".equals(localName)) {
                    this.isInParseCertifiedStatus = true;
                    certifiedInfo = new WebCertifiedInfoImpl();
                } else if ("oti".equals(localName)) {
                    this.isInParseDossierTemplate = true;
                    templateInfo = new WebTemplateInfoImpl();
                } else if ("grinfo".equals(localName)) {
                    // No holder is created for "grinfo", because its "cardStatus" child is written
                    // straight onto tempObject.
                    this.isInParseCardStatus = true;
                }
            } // end if depth

        }// end start element handler

        /**
         * The depth tests mirror doStartElement, so one element name such as "did" or "n" fills a
         * different object depending on how deeply it is nested.
         */
        protected void doEndElement(String uri, String localName, String qName) {
            if (depth == 1) {
                // set the child count for the hit count in search
                getWebFolderImpl().objectCollection.setOutsideBlockChildCount(
                    hitCount, resultCount);
                // Marks the folder as filled by a quick search once parsing is finished.
                getWebFolderImpl().setQuickSearchFlag(1);

            } else if (depth == 2) {
                // Empty count elements are skipped, so the counters keep their earlier values, 0
                // if nothing was read.
                if (getText().length() > 0) {
                    if ("cc".equals(localName)) {
                        // Besides being stored on the folder, the value is kept in hitCount for
                        // the final call at depth 1.
                        hitCount = getIntValue();
                        ((WebSyncSearchFolder)object).setChildCount(hitCount);

                    } else if ("search_time".equals(localName)) {
                        ((WebSyncSearchFolder)object).setSearchTime(Long
                            .parseLong(getText()));

                    } else if ("cn".equals(localName)) {
                        // Kept in resultCount as well as stored as the folder's block count.
                        resultCount = getIntValue();
                        ((WebSyncSearchFolder)object)
                            .setBlockCount(resultCount);

                    }
                }
                // End of search object parsing.
                if ("objects".equals(localName) && tempObject != null) {
                    try {
                        // The lookup uses the ID, type and subtype parsed from "did", "tp" and
                        // "stp", so those elements must appear inside the result for it to
                        // resolve.
                        singleObject =
                            (WebObjectInfoImpl)object.getFactory()
                                .getObjectSource()
                                .getObject(tempObject.getID(),
                                           tempObject.getType(),
                                           tempObject.getSubType());
                        // The values parsed from the XML overwrite the fields of the instance
                        // returned by the object source.
                        copyInfo(tempObject, singleObject);
                        // 18 is the shortcut object type
                        if (singleObject.getType() == 18
                                && scTargetTempObj != null) {
                            // A failed target lookup does not drop the shortcut; the target falls
                            // back to the object built from the XML.
                            try {
                                shortcutTarget =
                                    (WebObjectInfoImpl)object.getFactory()
                                        .getObjectSource()
                                        .getObject(scTargetTempObj.getID(),
                                                   scTargetTempObj.getType(),
                                                   scTargetTempObj.getSubType());
                                copyInfo(scTargetTempObj, shortcutTarget);
                            } catch (Exception e) {
                                // The target could not be retrieved; keep the
                                // object parsed from the XML.
                                shortcutTarget = scTargetTempObj;
                            }

                            ((WebShortcutImpl)singleObject)
                                .setTarget(shortcutTarget);
                        }

                        // Ancestors, certified info and template info are attached only on this
                        // resolved path, never to the fallback tempObject.
                        singleObject.setAncestorListInternally(aList);
                        singleObject.setCertifiedInfo(certifiedInfo);
                        singleObject.setTemplateInfo(templateInfo);
                        singleSearchObject
                            .setWebObjectInfoRef((WebObjectInfo)singleObject);
                        // The object and its wrapper are added together under the same canAdd
                        // check, both at index -1, so the two collections gain entries in step.
                        if (getWebFolderImpl()
                            .canAdd((WebObjectInfo)singleObject)) {
                            ((WebSyncSearchFolder)object).objectCollection
                                .addInternal((WebObjectInfo)singleObject, -1);
                            ((WebSyncSearchFolder)object).searchResultObjs.add(
                                singleSearchObject, -1);
                        }

                    } catch (WebObjectsException e) {
                        // the getObject has thrown an exception
                        singleObject = tempObject;
                    } catch (IllegalArgumentException e) {
                        singleObject = tempObject;
                    }
                } // end if local name
            } else if (depth == 3) {
                // Empty elements and elements outside a result are ignored. The type-34 branch at
                // the end of the chain is reached only for names not matched before it, and it
                // needs "tp" to come before "ea": tp=34 followed by ea makes a WebUserImpl with
                // the email set, while ea before tp is ignored.
                if (getText().length() > 0 && tempObject != null) {
                    if ("did".equals(localName)) {
                        tempObject.setDssId(getText());
                    } else if ("n".equals(localName)) {
                        tempObject.setNameInternally(getText());
                    } else if ("namehl".equals(localName)) {
                        if (singleSearchObject != null) {
                            singleSearchObject.setHightlightedName(getText());
                        }
                    } else if ("des".equals(localName)) {
                        tempObject.setDescInternally(getText());
                    } else if ("deshl".equals(localName)) {
                        if (singleSearchObject != null) {
                            singleSearchObject.setHightlightedDesc(getText());
                        }
                    } else if ("tp".equals(localName)) {
                        // The type and subtype set here drive the object-source lookup, the
                        // shortcut test for 18 and the user test for 34.
                        tempObject.setTypeInternally(getIntValue());
                    } else if ("stp".equals(localName)) {
                        tempObject.setSubTypeInternally(getIntValue());
                    } else if ("ab".equals(localName)) {
                        tempObject.setAbbreviationInternally(getText());
                    } else if ("owid".equals(localName)) {
                        tempObject.setOwnerDIDInternally(getText());
                    } else if ("owname".equals(localName)) {
                        tempObject.setOwnerNameInternally(getText());
                    } else if ("hid".equals(localName)) {
                        // The element counts as hidden for "true" in any case or for "1". For
                        // example, "1" gives true and "yes" gives false.
                        tempObject.setHiddenInternally(Boolean
                            .parseBoolean(getText()) || getText().equals("1"));
                    } else if ("vr".equals(localName)) {
                        if (singleSearchObject != null) {
                            singleSearchObject.setObjectVersion(getText());
                        }
                    } else if ("ctm".equals(localName)) {
                        tempObject.setCreationTimeInternally(getText());
                    } else if ("mdt".equals(localName)) {
                        tempObject.setModificationTimeInternally(getText());
                    } else if ("vwm".equals(localName)) {
                        tempObject.setViewMediaInternally(getIntValue());
                    } else if ("ext_type".equals(localName)) {
                        tempObject.setExtendedType(getIntValue());
                    } else if ("acg".equals(localName)) {
                        tempObject.setAccessGrantedInternall(getIntValue());
                    } else if ("iconpath".equals(localName)) {
                        tempObject.setIconPathInternally(getText());
                    } else if ("pid".equals(localName)) {
                        tempObject.setProjectId(getText());
                    } else if ("pn".equals(localName)) {
                        tempObject.setProjectName(getText());
                    } else if ("score".equals(localName)) {
                        // Each "score" creates a new recommendation info holding the float value
                        // and replaces any earlier one on tempObject.
                        WebRecommendationInfoImpl rci =
                            new WebRecommendationInfoImpl();
                        float score = getFloatValue();
                        rci.setRecommendationScore(score);
                        tempObject.setRecommendationInfo(rci);

                    } else if (tempObject.getType() == 34) {
                        // 34 is the user object type
                        if ("ea".equals(localName)) {
                            // Back up.
                            WebObjectInfoImpl tempForCopy = tempObject;
                            // Create a WebUserImpl object.
                            tempObject =
                                new WebUserImpl(object.getFactory());
                            // Copy info from tempForCopy to tempObject.
                            tempObject.copyOi(tempForCopy);
                            // Set email address.
                            ((WebUserImpl)tempObject).setDefaultEmailAddress(getText());
                        }
                    }

                } // end if len > 0 and tempobject not null.
                // An ancestor is added when its "a" element closes, whether or not it had text, so
                // an "a" with no children still adds an empty WebFolderImpl.
                if ("a".equals(localName) && aList != null
                        && ancestorObject != null) {
                    this.isInParseAncestor = false;
                    aList.add(ancestorObject);

                } else if ("target".equals(localName)) {
                    // Clearing the flag when the container closes keeps later depth-4 elements
                    // from being sent to this holder.
                    isInParseShortcut = false;
                } else if ("ci".equals(localName)) {
                    isInParseCertifiedStatus = false;
                } else if ("oti".equals(localName)) {
                    isInParseDossierTemplate = false;
                } else if ("grinfo".equals(localName)) {
                    isInParseCardStatus = false;
                }
            } else if (depth == 4) {
                // Parsing ancestor's info.
                if (isInParseAncestor && ancestorObject != null
                        && getText().length() > 0) {
                    // Ancestor fields are read only when the text is non-empty, and the ancestor
                    // branch is checked first, so it wins if several flags are set at once.
                    if ("did".equals(localName)) {
                        ancestorObject.setDssIDInternally(getText());
                    } else if ("n".equals(localName)) {
                        ancestorObject.setNameInternally(getText());
                    } else if ("acg".equals(localName)) {
                        ancestorObject.setAccessGrantedInternall(getIntValue());
                    } else if ("hid".equals(localName)) {
                        ancestorObject.setHiddenInternally(Boolean
                            .parseBoolean(getText()) || getText().equals("1"));
                    }

                } else if (isInParseShortcut && scTargetTempObj != null) {
                    // Unlike the ancestor branch, this one runs even when the element text is
                    // empty.
                    if ("did".equals(localName)) {
                        scTargetTempObj.setDssIDInternally(getText());
                    } else if ("n".equals(localName)) {
                        scTargetTempObj.setNameInternally(getText());
                    } else if ("namehl".equals(localName)) {
                        // A "namehl" inside the target overwrites the highlighted name stored on
                        // the result wrapper.
                        if (singleSearchObject != null) {
                            singleSearchObject.setHightlightedName(getText());
                        }
                    } else if ("tp".equals(localName)) {
                        scTargetTempObj.setTypeInternally(getIntValue());
                    } else if ("stp".equals(localName)) {
                        scTargetTempObj.setSubTypeInternally(getIntValue());
                    } else if ("hid".equals(localName)) {
                        // Here only Boolean.parseBoolean is used, so "1" leaves the target not
                        // hidden.
                        scTargetTempObj.setHiddenInternally(Boolean
                            .parseBoolean(getText()));
                    } else if ("mdt".equals(localName)) {
                        scTargetTempObj.setModificationTimeInternally(getText());
                    } else if ("vwm".equals(localName)) {
                        scTargetTempObj.setViewMediaInternally(getIntValue());
                    } else if ("ext_type".equals(localName)) {
                        scTargetTempObj.setExtendedType(getIntValue());
                    } else if ("acg".equals(localName)) {
                        scTargetTempObj.setAccessGrantedInternall(getIntValue());
                    }

                } else if (isInParseCertifiedStatus && certifiedInfo != null) {
                    if ("certifiedState".equals(localName)) {
                        // The item counts as certified only when the value is exactly 1; any other
                        // number gives false.
                        certifiedInfo.setCertified(getIntValue() == 1);
                    } else if ("timeStamp".equals(localName)) {
                        certifiedInfo.setDateCertified(getText());
                    } else if ("certifierUserID".equals(localName)) {
                        ((WebCertifiedInfoImpl.WebCertifierInfoImpl)certifiedInfo
                            .getWebCertifierInfo()).setId(getText());
                    } else if ("certifierUserName"
                        .equals(localName)) {
                        ((WebCertifiedInfoImpl.WebCertifierInfoImpl)certifiedInfo
                            .getWebCertifierInfo()).setUsername(getText());
                    } else if ("certifierUserLogin"
                        .equals(localName)) {
                        ((WebCertifiedInfoImpl.WebCertifierInfoImpl)certifiedInfo
                            .getWebCertifierInfo()).setFullName(getText());
                    }
                }

                else if (isInParseDossierTemplate && templateInfo != null) {
                    // "iot" goes through Boolean.parseBoolean, so any text other than "true" in
                    // some case gives false.
                    if ("iot".equals(localName)) {
                        templateInfo.setTemplate(Boolean
                            .parseBoolean(getText()));
                    } else if ("otts".equals(localName)) {
                        ((WebTemplateInfoImpl.WebModifierInfoImpl)templateInfo
                            .getWebModifierInfo()).setModifiedDate(getText());
                    } else if ("otuid".equals(localName)) {
                        ((WebTemplateInfoImpl.WebModifierInfoImpl)templateInfo
                            .getWebModifierInfo()).setId(getText());
                    } else if ("otun".equals(localName)) {
                        ((WebTemplateInfoImpl.WebModifierInfoImpl)templateInfo
                            .getWebModifierInfo()).setFullName(getText());
                    } else if ("otul".equals(localName)) {
                        ((WebTemplateInfoImpl.WebModifierInfoImpl)templateInfo
                            .getWebModifierInfo()).setUsername(getText());
                    }

                } else if (isInParseCardStatus) {
                    // Card status is written onto the current tempObject, so it belongs to
                    // whichever object is being collected when "grinfo" closes.
                    if ("cardStatus".equals(localName)) {
                        tempObject.setCardStatus(getIntValue());
                    }
                }
            }
        }

        /**
         * Copies each XML-parsed field from source onto dest, so dest shows what the search
         * returned. If source is a WebUserImpl, dest is cast to WebUserImpl as well, and a
         * WebObjectsException while reading the email sets dest's email to null.
         */
        private void copyInfo(WebObjectInfoImpl source,
                              WebObjectInfoImpl dest) {

            dest.setDssId(source.getID());
            dest.setNameInternally(source.getNameInternally());
            dest.setDescInternally(source.getDescInternally());
            dest.setTypeInternally(source.getTypeInternally());
            dest.setSubTypeInternally(source.getSubTypeInternally());
            dest.setAbbreviationInternally(source.getAbbrevInternally());
            dest.setOwnerDIDInternally(source.getOwnerDIDInternally());
            dest.setOwnerNameInternally(source.getOwnerNameInternally());
            dest.setHiddenInternally(source.getHiddenInternally());
            dest.setCreationTimeInternally(source.getCreationTimeInternally());
            dest.setModificationTimeInternally(source
                .getModificationTimeInternally());
            // The view-media value is read through the settings object cast to
            // WebViewMediaSettingsImpl rather than from a plain getter.
            dest.setViewMediaInternally(((WebViewMediaSettingsImpl)source
                .getViewMediaSettings()).getViewMedia());
            dest.setExtendedType(source.getExtendedType());
            dest.setAccessGrantedInternall(source.getAccessGrantedInternally());
            dest.setIconPathInternally(source.getIconPath());
            dest.setRecommendationInfo(source.getRecommendationInfo());
            dest.setProjectId(source.getProjectId());
            dest.setProjectName(source.getProjectName());
            dest.setCardStatus(source.getCardStatus());
            if (source instanceof WebUserImpl) {
                try {

                    ((WebUserImpl)dest)
                        .setDefaultEmailAddress(((WebUserImpl)source)
                            .getDefaultEmailAddress(false));
                } catch (WebObjectsException e) {
                    ((WebUserImpl)dest).setDefaultEmailAddress(null);
                }
            }
        }
        // End of private class
    }
}
