/*
 * Fills a WebSearchImpl's search fields straight from its XML body. handleBody first clears the
 * search fields, then hands an "sct" element to SctHandler, whose constructor copies the element's
 * attributes into the impl's fields. SctHandler's element callbacks then read the search root,
 * owner, object types, exclusion folders and the uses/usedBy lists, passing exclusion folders and
 * list members on to smaller nested handlers. State is shared through the impl: SctHandler sets
 * activeParseCollection before creating UserCollectionHandler, so that handler adds each entry to
 * whichever list was just opened.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.utils.xml.SAXSupportException;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * This class provides the XML parsing functionality that is necessary
 * for initializing a WebSearchImpl.
 */
class WebSearchParser extends WebOISAXParser {

    /**
     * Constructs a WebSearchParser object.
     * 
     * @param impl
     *            WebSearchImpl
     */
    WebSearchParser(WebSearchImpl impl) {
        // The superclass keeps impl in the field object, which getWebSearchImpl casts back to
        // WebSearchImpl.
        super(impl);
    }

    /**
     * Returns the WebSearchImpl being parsed.
     * 
     * @return WebSearchImpl
     */
    WebSearchImpl getWebSearchImpl() {
        return (WebSearchImpl) object;
    }

    @Override
    void handleBody(SAXSupport handler, String name, AttributesXt attrs)
            throws SAXException {

        // reset search fields...
        getWebSearchImpl().clearSearchFields();

        // The clear above runs for every body element passed in, whatever its name, before this
        // name check.
        if ("sct".equals(name)) {
            // search specification
            new SctHandler(handler, attrs);
        }
    }

    /**
     * Parses the search specification.
     */
    private class SctHandler extends AbstractHandler {

        SctHandler(SAXSupport p, Attributes attrs) throws SAXSupportException {

            super(p);

            // Each block below follows one rule: a missing or empty attribute leaves the field as
            // it was, and so does a numeric attribute that fails Integer.parseInt, because the
            // NumberFormatException is swallowed.
            String tmp = null;

            // For example, np="Sales*" sets namePattern to "Sales*", while np="" keeps the earlier
            // pattern.
            if ((tmp = attrs.getValue("np")) != null && tmp.length() != 0) {
                getWebSearchImpl().namePattern = tmp;
            }

            if ((tmp = attrs.getValue("abp")) != null && tmp.length() != 0) {
                getWebSearchImpl().abbreviationPattern = tmp;
            }

            if ((tmp = attrs.getValue("dsp")) != null && tmp.length() != 0) {
                getWebSearchImpl().descriptionPattern = tmp;
            }

            if ((tmp = attrs.getValue("fg")) != null && tmp.length() != 0) {
                try {
                    getWebSearchImpl().searchFlags = Integer.parseInt(tmp);
                } catch (NumberFormatException ignored) {
                }
            }

            if ((tmp = attrs.getValue("dmn")) != null && tmp.length() != 0) {
                try {
                    getWebSearchImpl().domain = Integer.parseInt(tmp);
                } catch (NumberFormatException ignored) {
                }
            }

            if ((tmp = attrs.getValue("acg")) != null && tmp.length() != 0) {
                try {
                    getWebSearchImpl().accessRights = Integer.parseInt(tmp);
                } catch (NumberFormatException ignored) {
                }
            }

            if ((tmp = attrs.getValue("sc")) != null && tmp.length() != 0) {
                try {
                    getWebSearchImpl().stateClear = Integer.parseInt(tmp);
                } catch (NumberFormatException ignored) {
                }
            }

            if ((tmp = attrs.getValue("ss")) != null && tmp.length() != 0) {
                try {
                    getWebSearchImpl().stateSet = Integer.parseInt(tmp);
                } catch (NumberFormatException ignored) {
                }
            }

            if ((tmp = attrs.getValue("mo")) != null && tmp.length() != 0) {
                try {
                    getWebSearchImpl().maxObjects = Integer.parseInt(tmp);
                } catch (NumberFormatException ignored) {
                }
            }

            // get the search begin/end time info
            String beginAttr = attrs.getValue("bt");
            // When bt or edt is absent or empty, the time is stored as the string "0" rather than
            // null.
            if (beginAttr != null && beginAttr.length() != 0) {
                getWebSearchImpl().beginTime = beginAttr;
            } else {
                getWebSearchImpl().beginTime = "0";
            }

            String endAttr = attrs.getValue("edt");
            if (endAttr != null && endAttr.length() != 0) {
                getWebSearchImpl().endTime = endAttr;
            } else {
                getWebSearchImpl().endTime = "0";
            }

            // test against the given attributes, not the "0" defaults
            if (StringUtils.isNotEmpty(beginAttr)
                    || StringUtils.isNotEmpty(endAttr)) {
                // This test uses the raw attributes, so a time that defaulted to "0" above does
                // not count as given.
                getWebSearchImpl().timeFormat = 1; // format 1, actual begin/end
                // times
            } else {
                getWebSearchImpl().timeFormat = 0; // default, no begin or end
                // time
            }

            // try interval
            if ((tmp = attrs.getValue("ti")) != null && tmp.length() > 0) {
                // The interval overrides the format chosen above. For example, ti="5" with no iu
                // gives timeFormat 3, timeInterval 5 and intervalUnit 2; ti="x" makes the parse
                // fail, which resets all three to 0 even if bt or edt was given.
                try {
                    getWebSearchImpl().timeFormat = 3;
                    getWebSearchImpl().timeInterval = Integer.parseInt(tmp);
                    tmp = attrs.getValue("iu");
                    if (tmp != null && tmp.length() > 0) {
                        getWebSearchImpl().intervalUnit = Integer
                                .parseInt(tmp);
                    } else {
                        getWebSearchImpl().intervalUnit = 2;
                    }
                } catch (NumberFormatException ignored) {
                    // set to 0 on fail
                    getWebSearchImpl().timeFormat = 0;
                    getWebSearchImpl().timeInterval = 0;
                    getWebSearchImpl().intervalUnit = 0;
                }
            }

            if ((tmp = attrs.getValue("bbn")) != null && tmp.length() != 0) {
                try {
                    getWebSearchImpl().blockBegin = Integer.parseInt(tmp);
                } catch (NumberFormatException ignored) {
                }
            }

            if ((tmp = attrs.getValue("bct")) != null && tmp.length() != 0) {
                try {
                    getWebSearchImpl().blockCount = Integer.parseInt(tmp);
                } catch (NumberFormatException ignored) {
                }
            }

            if ((tmp = attrs.getValue("scp")) != null && tmp.length() != 0) {
                try {
                    getWebSearchImpl().scope = Integer.parseInt(tmp);
                } catch (NumberFormatException ignored) {
                }
            }

            if ((tmp = attrs.getValue("scp")) != null && tmp.length() != 0) {
                try {
                    getWebSearchImpl().scope = Integer.parseInt(tmp);
                } catch (NumberFormatException ignored) {
                }
            }

            // When bftr is absent, tree info is off.
            getWebSearchImpl().gettingTreeInfo = SAXSupport.getBoolAttribute(
                    attrs, "bftr", false);

            // The fields were just loaded from the server, so the body is marked clean; only the
            // web-state dirty flag is taken from the XML, and it is false when the "dirty"
            // attribute is absent.
            getWebSearchImpl().setBodyDirty(false);
            getWebSearchImpl().setWebStateDirty(
                    SAXSupport.getBoolAttribute(attrs, "dirty", false));
        }

        @Override
        protected void doStartElement(String namespaceURI, String localName,
                String qName, AttributesXt atts) throws SAXException {
            // Only elements at depth 1 are handled here; deeper elements are left to the nested
            // handlers created below.
            if (depth == 1) {
                if ("fd".equals(localName)) { // search root
                    // The root and the owner both store the ID of the dependent object named by
                    // the rfd attribute.
                    getWebSearchImpl().searchRoot = getDependent(
                            atts.getValue("rfd")).getID();
                } else if ("ser".equals(localName)) { // exclude search roots
                    // Each "ser" element starts a new list, so only the last exclusion block in
                    // the XML is kept; ExcludeRootsHanler then fills the list.
                    getWebSearchImpl().excludeFolders = new ArrayList<WebFolder>();
                    new ExcludeRootsHanler(parser);
                } else if ("u".equals(localName)) { // search owner
                    getWebSearchImpl().searchOwner = getDependent(
                            atts.getValue("rfd")).getID();
                } else if ("us".equals(localName)) { // uses
                    // A new list is created and made the active parse target before
                    // UserCollectionHandler starts, so its entries land in usesCollection; ntp and
                    // dst default to 0 when missing.
                    getWebSearchImpl().usesCollection = getWebSearchImpl()
                            .createSearchSimpleList();
                    getWebSearchImpl().activeParseCollection = getWebSearchImpl().usesCollection;
                    getWebSearchImpl().notUses = atts
                            .getIntValue("ntp", 0);
                    getWebSearchImpl().uses = atts.getIntValue("dst", 0);
                    new UserCollectionHandler(parser);
                } else if ("ub".equals(localName)) { // usedBy
                    // Same steps as the uses branch, but aimed at usedByCollection and its own
                    // ntp/dst fields.
                    getWebSearchImpl().usedByCollection = getWebSearchImpl()
                            .createSearchSimpleList();
                    getWebSearchImpl().activeParseCollection = getWebSearchImpl().usedByCollection;
                    getWebSearchImpl().notUsedBy = atts
                            .getIntValue("ntp", 0);
                    getWebSearchImpl().usedBy = atts.getIntValue("dst", 0);
                    new UserCollectionHandler(parser);
                }
            }
        }

        @Override
        protected void doEndElement(String uri, String localName, String qName) {
            if (depth == 1) {
                if ("dss".equals(localName)) { // search type
                    // The type code is read from the element's text at its end tag. Unlike the
                    // attribute parsing, there is no catch here, so non-numeric text throws a
                    // NumberFormatException out of the handler.
                    int typeVal = Integer.parseInt(getText());
                    // if the types has not been created yet, create it now
                    if (getWebSearchImpl().typeCollection == null) {
                        getWebSearchImpl().typeCollection = getWebSearchImpl()
                                .createSearchSimpleList();
                    }
                    getWebSearchImpl().typeCollection.addImpl(typeVal);

                }
            }
        } // doEndElement

    } // class SctHandler

    /**
     * Sets searchRoot from an "fd" child in the same way as the "fd" branch of SctHandler.
     */
    private class SearchRootHandler extends AbstractHandler {
        SearchRootHandler(SAXSupport p) {
            super(p);
        }

        @Override
		protected void doStartElement(String uri, String localName, String qName, AttributesXt atts) throws SAXException {
            if (depth == 1) {
                if ("fd".equals(localName)) {
                    getWebSearchImpl().searchRoot = getDependent(
                            atts.getValue("rfd")).getID();
                }
            }
        }
        @Override
		protected void doEndElement(String uri, String localName, String qName) {
        } // doEndElement
    } // class SearchRootHandler

    private class ExcludeRootsHanler extends AbstractHandler {

        ExcludeRootsHanler(SAXSupport p) {
            super(p);
        }

        @Override
		protected void doStartElement(String uri, String localName, String qName, AttributesXt atts) throws SAXException {
            if (depth == 1) {
                if ("fd".equals(localName)) {
                    // The dependent is cast to WebFolder, so a dependent of any other kind throws
                    // a ClassCastException here.
                    getWebSearchImpl().excludeFolders
                            .add((WebFolder) getDependent(atts.getValue("rfd")));
                }
            }
        }

        @Override
		protected void doEndElement(String uri, String localName, String qName) {
        } // doEndElement
    } // ExcludeRootsHanler

    private class UserCollectionHandler extends AbstractHandler {

        UserCollectionHandler(SAXSupport p) {
            super(p);
        }

        @Override
		protected void doStartElement(String uri, String localName, String qName, AttributesXt atts) throws SAXException {
            // Every element at depth 1 is added whatever its name. activeParseCollection must
            // already have been set by SctHandler, otherwise this call fails.
            if (depth == 1) {
                // add to the active collection
                getWebSearchImpl().activeParseCollection
                        .addImpl(getDependent(atts.getValue("rfd")));
            }
        }

        @Override
		protected void doEndElement(String uri, String localName, String qName) {
        } // doEndElement
    } // class UserCollectionHandler

} // class WebSearchParser
