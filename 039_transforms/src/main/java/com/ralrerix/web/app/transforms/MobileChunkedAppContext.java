package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.HashList;
import com.ralrerix.utils.xml.XMLBuilder;
import com.ralrerix.web.app.BrowserSettings;
import com.ralrerix.web.app.ExternalSecurity;
import com.ralrerix.web.app.PageManager;
import com.ralrerix.web.app.SessionManager;
import com.ralrerix.web.app.WebAppSessionManager;
import com.ralrerix.web.app.beans.AppContext;
import com.ralrerix.web.app.beans.PageComponent;
import com.ralrerix.web.app.gui.ContextMenuManager;
import com.ralrerix.web.beans.BeanContext;
import com.ralrerix.web.beans.EventHandlersCatalog;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.Messages;
import com.ralrerix.web.beans.MessagesManager;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.beans.WebBeanFactory;
import com.ralrerix.web.beans.WebSessionManager;
import com.ralrerix.web.objects.WebAttributeHeader;
import com.ralrerix.web.objects.WebDimensionHeader;
import com.ralrerix.web.objects.WebElementHelper;
import com.ralrerix.web.objects.WebFeatures;
import com.ralrerix.web.objects.WebFormat;
import com.ralrerix.web.objects.WebFormatIterator;
import com.ralrerix.web.objects.WebHeader;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.platform.ContainerServices;
import com.ralrerix.web.preferences.Preferences;
import com.ralrerix.web.tags.Tag;
import com.ralrerix.web.tags.TagsFactory;
import com.ralrerix.web.transform.StyleCatalog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.w3c.dom.Document;

/**
 * The MobileChunkedAppContext is an object containing global state associated with transform execution.
 */
public class MobileChunkedAppContext implements AppContext {
    // data fields that are only for chunking
    // map of elementIDs obtained from grouping headers
    private MobileElementIDMap elementIDMap;
    private MobilePageIndexMap pageIndexMap;
    // map of object IDs
    private MobileObjectRefIDMap objectRefIDMap;
    // style information obtained during the transform
    private MobileStyleManager styleManager;
    // the app context that is used to handle all the requests
    private AppContext delegate;
    // the exception that happened when the AppContext is passed to the transform
    private Exception transformException;
    // the maximum result size
    private int maxResultSize = 0;
    // whether the maximum result size was exceeded
    private boolean maxResultSizeExceeded = false;

    /*
     * The following are value variables for the encodeXMLAttribute method
     * which returns the index of next character which needs to be encoded.
     */
    private static final int LT_LEAST = 0;
    private static final int GT_LEAST = 1;
    private static final int QUOT_LEAST = 2;
    private static final int AMP_LEAST = 3;

    /**
     * Requires that esContext is also an AppContext, or the cast throws ClassCastException. Every
     * AppContext method of this class forwards to that delegate.
     */
    public MobileChunkedAppContext(BeanContext esContext) {
        super();
        delegate = (AppContext) esContext;
        elementIDMap = new MobileElementIDMap();
        // The page map shares this element map, so shouldRenderNameInMap deduplicates element
        // names across every page rendered through this context.
        pageIndexMap = new MobilePageIndexMap(elementIDMap);
        objectRefIDMap = new MobileObjectRefIDMap();
        styleManager = new MobileStyleManager();
        transformException = null;
    }

    /*
     * Constructor which only accepts a delegate.
     */
    MobileChunkedAppContext(AppContext delegate) {
        // Only the delegate is set here. The element, page, object and style maps stay null, so
        // the chunking getters return null for instances built this way.
        super();
        this.delegate = delegate;
    }

    @Override
    public void dispenseFile(String folder, String filename) {
        delegate.dispenseFile(folder, filename);

    }

    @Override
    public WebAppSessionManager getAppSessionManager() {
        return delegate.getAppSessionManager();
    }

    @Override
    public String getBrowserHeaderLocaleId() {
        return delegate.getBrowserHeaderLocaleId();
    }

    @Override
    public String getBrowserLocaleId() {
        return delegate.getBrowserLocaleId();
    }

    @Override
    public String getBrowserServerLocaleId() {
        return delegate.getBrowserServerLocaleId();
    }

    @Override
    public BrowserSettings getBrowserSettings() {
        return delegate.getBrowserSettings();
    }

    @Override
    public String getConfigParameter(String name) {
        return delegate.getConfigParameter(name);
    }

    @Override
    public String getConfigServletPath() {
        return delegate.getConfigServletPath();
    }

    @Override
    public ContainerServices getContainerServices() {
        return delegate.getContainerServices();
    }

    @Override
    public ContextMenuManager getContextMenuManager(String name) {
        return delegate.getContextMenuManager(name);
    }

    @Override
    public Document getDocumentFromFileResource(String folder) {
        return delegate.getDocumentFromFileResource(folder);
    }

    @Override
    public ExternalSecurity getExternalSecurity() {
        return delegate.getExternalSecurity();
    }

    @Override
    public String getFileContentsAsString(String folder) {
        return delegate.getFileContentsAsString(folder);
    }

    @Override
    public String getFileContentsAsString(String folder, String encoding) {
        return delegate.getFileContentsAsString(folder, encoding);
    }

    @Override
    public String getFontName() {
        return delegate.getFontName();
    }

    @Override
    public String getFontSize() {
        return delegate.getFontSize();
    }

    @Override
    public PageManager getPageManager() {
        return delegate.getPageManager();
    }

    @Override
    public Preferences getPreferences() {
        return delegate.getPreferences();
    }

    @Override
    public String getRealPath(String filename) {
        return delegate.getRealPath(filename);
    }

    @Override
    public RequestKeys getRequestKeys() {
        return delegate.getRequestKeys();
    }

    @Override
    public String getResourceFileAsString(String path, String locale) {
        return delegate.getResourceFileAsString(path, locale);
    }

    @Override
    public String getResourcesFolder(String relativeFolder) {
        return delegate.getResourcesFolder(relativeFolder);
    }

    @Override
    public String getServletPath() {
        return delegate.getServletPath();
    }

    @Override
    public SessionManager getSessionManager() {
        return delegate.getSessionManager();
    }

    @Override
    public boolean isDoubleByte() {
        return delegate.isDoubleByte();
    }

    @Override
    public void putConfigParameter(String key, String value) {
        delegate.putConfigParameter(key, value);
    }

    @Override
    public void setBrowserSettings(BrowserSettings browserSettings) {
        delegate.setBrowserSettings(browserSettings);
    }

    @Override
    public void setConfigServletPath(String path) {
        delegate.setConfigServletPath(path);
    }

    @Override
    public void setContainerServices(ContainerServices svcs) {
        delegate.setContainerServices(svcs);
    }

    @Override
    public void setDefaultEvent(int defaultEvent) {
        delegate.setDefaultEvent(defaultEvent);
    }

    @Override
    public void setExternalSecurity(ExternalSecurity external) {
        delegate.setExternalSecurity(external);
    }

    @Override
    public void setPageManager(PageManager pageManager) {
        delegate.setPageManager(pageManager);
    }

    @Override
    public void setPreferences(Preferences preferences) {
        delegate.setPreferences(preferences);
    }

    @Override
    public void setRequestKeys(RequestKeys keys) {
        delegate.setRequestKeys(keys);
    }

    @Override
    public void setServletPath(String path) {
        delegate.setServletPath(path);
    }

    @Override
    public void setSessionManager(SessionManager sessionMgr) {
        delegate.setSessionManager(sessionMgr);
    }

    @Override
    public WebFeatures getFeatures() {
        return delegate.getFeatures();
    }

    @Override
    public Messages getMessages() {
        return delegate.getMessages();
    }

    @Override
    public MessagesManager getMessagesManager() {
        return delegate.getMessagesManager();
    }

    @Override
    public StyleCatalog getStyleCatalog() {
        return delegate.getStyleCatalog();
    }

    @Override
    public void setFeatures(WebFeatures val) {
        delegate.setFeatures(val);
    }

    @Override
    public void setMessages(Messages val) {
        delegate.setMessages(val);
    }

    @Override
    public void setMessagesManager(MessagesManager val) {
        delegate.setMessagesManager(val);
    }

    @Override
    public void setStyleCatalog(StyleCatalog val) {
        delegate.setStyleCatalog(val);
    }

    // methods for chunking

    public MobileElementIDMap getElementIDMap() {
        return elementIDMap;
    }

    public MobilePageIndexMap getPageMap() {
        return pageIndexMap;
    }

    public MobileObjectRefIDMap getObjectMap() {
        return objectRefIDMap;
    }

    public MobileStyleManager getMobileStyleManager() {
        return styleManager;
    }

    public int getMaxResultSize() {
        return maxResultSize;
    }

    public void setMaxResultSize(int size) {
        maxResultSize = size;
    }

    public boolean maxResultSizeExceeded() {
        return maxResultSizeExceeded;
    }

    public void setMaxResultSizeExceeded(boolean value) {
        maxResultSizeExceeded = value;
    }

    /**
     * The encodeXMLAttribute() method encodes all attributes in an XML-compatible manner. In other words, <, >, ", and & are
     * all replaced with &lt, &gt, &quot and &amp respectively.
     *
     * @param text
     *            the text to be encoded
     *
     * @return encoded values in an XML-compatible format
     */
    static String encodeXMLAttribute(String text) {
        // Scans once for each of the four special characters and always replaces the one that
        // occurs earliest. Runs of plain text in between are copied unchanged. For example,
        // "a<b&c" becomes "a&lt;b&amp;c". An empty string returns an empty string, and a null text
        // throws NullPointerException.
        StringBuffer result;
        int nextIndex;
        int currentIndex;
        int lastCopyPos;
        String replacement = "";

        // nextIndex holds the position of the last replaced character. Starting it at -1 makes the
        // first copied slice begin at 0.
        nextIndex = -1;
        currentIndex = 0;

        // The extra 256 characters leave headroom for the replacements, which are longer than the
        // characters they replace.
        result = new StringBuffer(text.length() + 256);

        int indexLT = text.indexOf('<');
        int indexGT = text.indexOf('>');
        int indexQUOT = text.indexOf('"');
        int indexAMP = text.indexOf('&');

        // The loop ends only when all four scans have returned -1. So getLeastValue is always
        // called with at least one real index.
        while ((indexLT != -1) || (indexGT != -1) || (indexQUOT != -1) || (indexAMP != -1)) {
            int least = MobileChunkedAppContext.getLeastValue(indexLT, indexGT, indexQUOT, indexAMP);

            switch (least) {
            case LT_LEAST:
                currentIndex = indexLT;
                // Each scan moves on from just past its own match. The other three indexes stay
                // valid because they point at characters not yet consumed.
                indexLT = text.indexOf('<', indexLT + 1);
                replacement = "&lt;";
                break;
            case GT_LEAST:
                currentIndex = indexGT;
                indexGT = text.indexOf('>', indexGT + 1);
                replacement = "&gt;";
                break;
            case QUOT_LEAST:
                currentIndex = indexQUOT;
                indexQUOT = text.indexOf('"', indexQUOT + 1);
                replacement = "&quot;";
                break;
            case AMP_LEAST:
                currentIndex = indexAMP;
                indexAMP = text.indexOf('&', indexAMP + 1);
                replacement = "&amp;";
                break;
            }

            // Copies the text between the previous replacement and this one, then appends the
            // entity. Because the entities are appended and never rescanned, an "&" that a
            // replacement adds is not encoded again.
            result.append(text.substring(nextIndex + 1, currentIndex)).append(replacement);
            nextIndex = currentIndex;
        }

        // Copies whatever follows the last special character. If the text contained none of them,
        // this copies the whole text.
        lastCopyPos = nextIndex + 1;
        if (lastCopyPos < text.length()) {
            result.append(text.substring(lastCopyPos));
        }

        return result.toString();
    }

    /**
     * Determines the first encountered invalid character within the string (the smallest location in the string). It determines
     * which of the signed values is least (where -1 is actually the greatest signed value, since we will never use an index of
     * -1). Once the loop is done, we return the index the variable is containing (i.e. LT_LEAST, GT_LEAST, QUOT_LEAST, or
     * AMP_LEAST).
     *
     * @param indexLT
     *            index for '&lt;'
     * @param indexGT
     *            index for '&gt;'
     * @param indexQUOT
     *            index for '&quot;'
     * @param indexAMP
     *            index for '&amp;'
     *
     * @return least index value
     */
    private static int getLeastValue(int indexLT, int indexGT, int indexQUOT, int indexAMP) {
        // Picks the case constant of the smallest non-negative index, with -1 treated as "not
        // found" and ranked above every real index. Ties cannot happen because the four characters
        // are distinct, so no two indexes are equal unless both are -1.
        int leastIndexValue = LT_LEAST;
        int leastIndex = indexLT;

        if ((isLessThan(indexGT, leastIndex))) {
            leastIndexValue = GT_LEAST;
            leastIndex = indexGT;
        }

        if ((isLessThan(indexQUOT, leastIndex))) {
            leastIndexValue = QUOT_LEAST;
            leastIndex = indexQUOT;
        }

        // leastIndex is not updated here because this is the last comparison.
        if ((isLessThan(indexAMP, leastIndex))) {
            leastIndexValue = AMP_LEAST;
        }

        return leastIndexValue;
    }

    /**
     * convenience method which does the heavy lifting for the above logic.
     */
    private static boolean isLessThan(int newVal, int prevVal) {
        // Is true only when newVal was found and either prevVal was not found or newVal comes
        // earlier. For example, (3, -1) gives true, (-1, 2) gives false, and (1, 4) gives true.
        return (newVal != -1) && ((prevVal == -1) || (newVal < prevVal));
    }

    public static class MobileObjectRefIDMap {
        private HashList list;

        public MobileObjectRefIDMap() {
            super();
        }

        public void setList(HashList list) {
            this.list = list;
        }

        public String get(String key) {
            // Throws NullPointerException until setList has been called.
            return (String) list.get(key);
        }
    }

    /**
     * The MobilePageIndexMap is used to build the page_info map for Mobile Reporter Services.
     */
    public static class MobilePageIndexMap {
        private MobileElementIDMap elementMap;
        private StringBuffer currentMap; // A temporary buffer for page_info
        private int nextIndex; // Next index
        /**
         * This constant is not read anywhere in this class. nextIndex starts at 0.
         */
        private static final int INITIAL_INDEX = 2;
        private String[] currentElementIDs; // RFDs of elements on current page
        private String[] currentElementNames; // Names of elements on current page
        private int pageStartIndex; // Starting index of current page
        /**
         * -1 means no page is selected. pageCount never becomes negative, so saveCurrentPage never
         * splices a fragment while this is -1.
         */
        private int selectedPageIndex = -1; // Selected page from the prompt
        private String selectedPageXMLFragment = null; // Rendered XML of the selected page
        private boolean isSelectedPage = false; // True if the current page is the selected page
        private int pageCount = 0; // Current page number

        /**
         * Constructor, using the provided MobileElementIDMap.
         *
         * @param pElementMap
         */
        MobilePageIndexMap(MobileElementIDMap pElementMap) {
            elementMap = pElementMap;
            nextIndex = 0;
            // pageStartIndex -1 means no page is open. The methods that save a page check this so
            // that a page is written once and only when one was started.
            pageStartIndex = -1;
        }

        /**
         * Prepare page map for rwd output
         */
        public void startRWD() {
            // Each of these counters reserves chunk indexes. An RWD reserves one, a grid two, a
            // graph one and a chunked graph two. Page ids and cn values are computed from them, so
            // changing an increment shifts every later index.
            nextIndex++;
        }

        /**
         * Clear the page map buffer
         */
        public void clearPageMap() {
            // Throws NullPointerException if nothing has yet allocated the buffer through getXML
            // or saveCurrentPage.
            currentMap.setLength(0);
        }

        /**
         * Update page map for another grid
         */
        public void newGrid() {
            nextIndex += 2;
        }

        /**
         * Update page map for a graph
         */
        public void newGraph() {
            nextIndex++;
        }

        /**
         * Update page map for a chunked graph
         */
        public void newChunkedGraph() {
            nextIndex += 2;
        }

        /**
         * Set the selected page number and indicate that the current page is the selected page.
         */
        public void markSelectedPage(int pPageNumber) {
            selectedPageIndex = pPageNumber;
            // Only the next saveCurrentPage reads this flag. So this must be called while the
            // selected page is the open page, after its startPage.
            isSelectedPage = true;
        }

        /**
         * Starts a new page, saving the previous page if one was started.
         *
         * @param pElementIDs
         *            List of element ids on current page
         * @param pElementNames
         *            Names corresponding to element ids above
         */
        public void startPage(String[] pElementIDs, String[] pElementNames) {
            // if this isn't the first page called, set the previous page's number of chunks.
            if (pageStartIndex != -1) {
                // Closing the previous page here fixes its chunk count at the current nextIndex,
                // before the new page's start is recorded.
                saveCurrentPage();
            }
            pageStartIndex = nextIndex;
            currentElementIDs = pElementIDs;
            currentElementNames = pElementNames;
        }

        /**
         * Add a chunk to the current page. This involves incrementing nextIndex.
         */
        public void addChunkToCurrentPage() {
            nextIndex++;
        }

        /**
         * Get final representation of page_info, with rpc node and page map appended.
         *
         * @param pElementMap
         * @param pPageMap
         * @param pRpcNumber
         * @return the page_info XML
         */
        public String getXML(MobileElementIDMap pElementMap, String pPageMap, int pRpcNumber) {
            if (currentMap == null) {
                currentMap = new StringBuffer();
            }

            // Save current page if startPage has been called.
            if (pageStartIndex != -1) {
                // Saves the open page first, so the last page is included before the wrapper is
                // added.
                saveCurrentPage();
            }

            // Add the PAGE_INFO element and the rpc attribute.
            currentMap.insert(0, "<page_info rpc=\"" + pRpcNumber + "\">");

            // Add the page map
            currentMap.append(pPageMap);
            currentMap.append("</page_info>");

            return currentMap.toString();
        }

        /**
         * Add a new element map chunk and return the index of the appended element map.
         */
        public int addElementMapChunk() {
            // Save current page if startPage has been called.
            if (pageStartIndex != -1) {
                // The open page is closed before the index is taken, so element-map chunks never
                // count toward a page's cn.
                saveCurrentPage();
            }

            // Returns the current index and then advances it. For example, with nextIndex 7 this
            // returns 7 and leaves 8.
            return nextIndex++;
        }

        /**
         * Appends the current page to the end of the currentMap StringBuffer.
         */
        private void saveCurrentPage() {

            // Save the selected page XML
            if (isSelectedPage) {
                // Render the selected page XML into a temporary buffer
                StringBuffer tempBuffer = new StringBuffer();
                // The selected page is rendered aside with every element name, because names first
                // rendered on other pages would otherwise be missing from it. It is not counted in
                // pageCount yet.
                renderPageXML(tempBuffer, true); // Include all element names for selected page
                selectedPageXMLFragment = tempBuffer.toString();
                // The flag is cleared so that later pages are appended in the normal way.
                isSelectedPage = false;
            } else {
                // Make sure the buffer is allocated.
                if (currentMap == null) {
                    currentMap = new StringBuffer();
                }

                // Now append new string
                renderPageXML(currentMap, false);
                ++pageCount;
            }

            // Append the selected page XML once its position in the page order is reached
            if (pageCount == selectedPageIndex) {
                // Make sure the buffer is allocated.
                if (currentMap == null) {
                    currentMap = new StringBuffer();
                }

                // Append the selected page
                currentMap.append(selectedPageXMLFragment);
                // Reset so the fragment is appended only once.
                selectedPageIndex = -1;

                ++pageCount;
            }

            // Marks the page as closed, so later saves do nothing until startPage opens another
            // page.
            pageStartIndex = -1;
        }

        private void renderPageXML(StringBuffer buf, boolean renderAllNames) {
            // cn is the number of chunk indexes used since the page started. For example, a page
            // started at 5 with nextIndex now 8 gives id="5" cn="3".
            buf.append("<pg id=\"" + pageStartIndex + "\" cn=\"" + (nextIndex - pageStartIndex) + "\">");

            // Add the names of all elements on the current page
            if (currentElementIDs != null) {
                for (int i = 0; i < currentElementIDs.length; i++) {
                    String elementID = currentElementIDs[i];
                    // Element ids are written without encoding; only names go through
                    // encodeXMLAttribute.
                    buf.append("<e id=\"" + elementID + "\" ");

                    // An element's name is emitted only the first time its id appears in any page,
                    // unless renderAllNames is set. renderAllNames also marks nothing as seen.
                    if (renderAllNames || elementMap.shouldRenderNameInMap(elementID)) {
                        // Expects the names array to be at least as long as the ids array, index
                        // for index.
                        buf.append("en=\"" + MobileChunkedAppContext.encodeXMLAttribute(currentElementNames[i]) + "\" ");
                    }

                    buf.append("/>");
                }
            }

            buf.append("</pg>");
        }

        /**
         * Return the index for the next chunk.
         */
        public int getNextChunkIndex() {
            return nextIndex;
        }
    }

    /**
     * The MobileElementIDMap class is a Mobile-specific element ID mapping system. The IDs are handed out simplistically from a
     * single incrementing number.
     */
    public static class MobileElementIDMap {
        /**
         * Keeps a mapping between the unit and an elmInfo.
         *
         */
        private static class ElementInfo {
            private final String _rfd;
            private final String _reducedEltID;

            public ElementInfo(String rfd, String reducedEltID) {
                super();
                _rfd = rfd;
                _reducedEltID = reducedEltID;
            }

            /**
             * @return Returns the rfd.
             */
            private String getRfd() {
                return _rfd;
            }

            /**
             * @return the reduced element ID
             */
            private String getReducedElementID() {
                return _reducedEltID;
            }
        }

        /**
         * A private class representing data associated with a template unit. This data includes the elements on the unit, the
         * object ID of the unit, etc.
         *
         */
        private class TemplateUnitInfo {
            protected String _objectID;
            protected int _objectType = -1;

            protected Map _eltIDMap = new HashMap();

            protected TemplateUnitInfo() {
                super();
            }

            public TemplateUnitInfo(String objID, int objType) {
                super();
                _objectID = objID;
                _objectType = objType;
            }

            /**
             * @return Returns the object ID.
             */
            public String getObjectID() {
                return _objectID;
            }

            /**
             * Gets the rfd (as a string) for a given elementID.
             *
             * @param elementID
             * @return the rfd for the element ID, if it exists, or it creates a new rfd for a new element ID.
             */
            public String getRfd(String elementID) {
                ElementInfo elmInfo = (ElementInfo) _eltIDMap.get(elementID);
                if (elmInfo == null) {
                    // Rfds come from the counter of the enclosing map, so they are unique across
                    // all units, not just within this one. An element already present keeps its
                    // first rfd.
                    elmInfo = new ElementInfo(String.valueOf(nextRfd()), elementID);
                    _eltIDMap.put(elementID, elmInfo);
                }

                return elmInfo.getRfd();
            }

            /**
             * @return a Tag representation of this template unit map info
             */
            public Tag render() {

                Tag emTag = _tagsFactory.newTag("em");
                Tag objectTag = emTag.addChild("object");
                addObjectAttributes(objectTag);

                renderElements(objectTag);
                return emTag;
            }

            /**
             * Sets the attributes describing the unit on the object tag.
             */
            protected void addObjectAttributes(Tag objectTag) {
                objectTag.setAttribute("id", _objectID);
                objectTag.setAttribute("tp", String.valueOf(_objectType));
            }

            /**
             * @param objectTag
             */
            private void renderElements(Tag objectTag) {
                // Create each element within the unit.
                Iterator elements = _eltIDMap.values().iterator();
                while (elements.hasNext()) {
                    Tag eTag = objectTag.addChild("e");
                    ElementInfo elmInfo = (ElementInfo) elements.next();

                    eTag.setAttribute("eid", elmInfo.getReducedElementID());
                    eTag.setAttribute("id", elmInfo.getRfd());
                }
            }
        }

        /**
         * A TemplateUnitInfo object specifically for Attributes.
         *
         */
        private class TemplateAttributeInfo extends TemplateUnitInfo {
            private String _commonPart;

            public TemplateAttributeInfo(String objID) {
                // 12 is the object type these attribute units are created for in getRfdForElement.
                super(objID, 12);
            }

            @Override
            public String getRfd(String elementID) {
                ElementInfo elmInfo = (ElementInfo) _eltIDMap.get(elementID);
                if (elmInfo == null) {
                    // Extract the "common part" from the attribute if it is found.
                    if (_commonPart == null && elementID.startsWith("BB:")) {
                        int colonIndex = elementID.indexOf(':', 3);
                        if (colonIndex != -1) {
                            _commonPart = elementID.substring(0, colonIndex);
                        }
                    }
                    // Stores the reduced form of the id as the eid to render, while the map stays
                    // keyed by the full element id.
                    elmInfo = new ElementInfo(String.valueOf(nextRfd()), WebElementHelper.reduceElementID(elementID, true));
                    _eltIDMap.put(elementID, elmInfo);
                }
                return elmInfo.getRfd();
            }

            @Override
            protected void addObjectAttributes(Tag objectTag) {
                super.addObjectAttributes(objectTag);
                if (_commonPart != null) {
                    objectTag.setAttribute("common", _commonPart);
                }
            }
        }

        /**
         * A private class representing data associated with the metrics template unit map info.
         *
         */
        private class TemplateMetricsInfo extends TemplateUnitInfo {
            /**
             * Private constructs used to create a template metrics map info.
             */
            private TemplateMetricsInfo() {
                super();
            }

            @Override
            protected void addObjectAttributes(Tag objectTag) {
                // Does not call the superclass, so metric units carry only ism and no id or tp.
                objectTag.setAttribute("ism", "1");
            }
        }

        private TagsFactory _tagsFactory = TagsFactory.getInstance();
        private int _currentRfd = 0;
        private Map _unitMap = new HashMap();
        private Map _namedUnits = new HashMap(); // A map of unique element names.

        /**
         * Creates a new MobileElementIDMap object.
         */
        public MobileElementIDMap() {
            super();
        }

        /**
         * Gets the RFD of the header passed in as a parameter.
         *
         * @param header
         * @return the RFD of the passed in header object.
         * @throws com.ralrerix.web.objects.WebObjectsException
         */
        public String getRfd(WebHeader header) throws WebObjectsException {
            // header type 4: metrics
            if (header.getHeaderType() == 4) {
                // Metrics, header type 4, all share the single metrics unit whatever their target.
                return getRfdForMetric(header.getWebElement().getElementID());
            }

            WebObjectInfo webObject = MobileElementIDMap.getTarget(header);
            String rfd;

            if (webObject != null) {
                rfd = getRfdForElement(webObject.getID(), webObject.getType(), header.getWebElement().getElementID());
            } else {
                // Headers without a target all share the unit stored under the empty-string key,
                // with type -1.
                rfd = getRfdForElement("", -1, header.getWebElement().getElementID());
            }

            return rfd;
        }

        /**
         * Retrieves a RFD for an element.
         *
         * @param objID
         * @param objType
         * @param elementID
         * @return The RFD.
         */
        public String getRfdForElement(String objID, int objType, String elementID) {
            // One unit is created per object id and reused after that. The type passed in is used
            // only when the unit is first created.
            TemplateUnitInfo tuInfo = (TemplateUnitInfo) _unitMap.get(objID);
            if (tuInfo == null) {
                // For attributes (type 12), use a TemplateAttributeInfo, which takes advantage of an optimization
                // implemented for attributes.
                if (objType == 12) {
                    tuInfo = new TemplateAttributeInfo(objID);
                } else {
                    tuInfo = new TemplateUnitInfo(objID, objType);
                }
                _unitMap.put(objID, tuInfo);
            }
            return tuInfo.getRfd(elementID);
        }

        /**
         * Retrieves a RFD for a metric.
         *
         * @param elementID
         * @return The RFD.
         */
        public String getRfdForMetric(String elementID) {
            // For metrics, use null as the key as there is no obj id for metrics.
            TemplateMetricsInfo tmInfo = (TemplateMetricsInfo) _unitMap.get(null);
            if (tmInfo == null) {
                tmInfo = new TemplateMetricsInfo();
                _unitMap.put(null, tmInfo);
            }
            return tmInfo.getRfd(elementID);
        }

        /**
         * @return Returns the number of template units in the element mapping.
         */
        public int size() {
            // Counts units, including the metrics unit once it exists.
            return _unitMap.size();
        }

        /**
         * Returns a List of rendered markup outputs representing the templateUnit portions of the element map.
         *
         * @param pageIndexMap
         *            reference for the page index map
         * @param map
         *            buffer receiving an element_map entry per template unit
         * @return a List of rendered markup outputs representing the templateUnit portions of the element map
         */
        public List getMapChunks(MobilePageIndexMap pageIndexMap, StringBuffer map) {
            TemplateUnitInfo unitInfo;
            List mapElements = new ArrayList();
            // The units come out in HashMap order. The returned list and the element_map entries
            // appended to map follow the same order, so their chunk numbers match the list
            // positions.
            Iterator it = _unitMap.values().iterator();
            while (it.hasNext()) {
                unitInfo = (TemplateUnitInfo) it.next();

                MarkupOutput output = WebBeanFactory.getInstance().newMarkupOutput();
                unitInfo.render().render(output);
                mapElements.add(output);

                map.append("<element_map ");
                // Each unit consumes one chunk index and closes any open page. It should therefore
                // run after the last page's chunks have been added.
                map.append("chunk=\"" + pageIndexMap.addElementMapChunk() + "\" ");

                if (unitInfo instanceof TemplateMetricsInfo) {
                    map.append("ism=\"1\" />");
                } else {
                    map.append("id=\"" + unitInfo.getObjectID() + "\" />");
                }
            }

            return mapElements;
        }

        private int nextRfd() {
            // Post-increment, so the first rfd handed out is 0.
            return _currentRfd++;
        }

        /**
         * Gets the target of the passed in WebHeader.
         *
         * @param header
         * @return webOjbectInfo
         * @throws WebObjectsException
         */
        private static WebObjectInfo getTarget(WebHeader header) throws WebObjectsException {
            WebObjectInfo target;
            switch (header.getHeaderType()) {
            case 2: // attribute header
                target = ((WebAttributeHeader) header).getWebAttribute();
                break;

            case 3: // dimension header
                target = ((WebDimensionHeader) header).getWebAttribute();
                break;

            case 4:
                target = null; // For Metrics there is no obj id; the caller (ie getRfd) can handle the null target.
                break;

            default:
                // For any other header type, the target of the header's title is used, which may
                // be null.
                target = header.getTitle().getTarget();
                break;
            }
            return target;
        }

        /**
         * Return true the first time a name is inserted, and false thereafter
         */
        boolean shouldRenderNameInMap(String name) {
            // The set is keyed by the value passed in, which callers in this class give as an
            // element id.
            if (_namedUnits.get(name) == null) {
                _namedUnits.put(name, Boolean.TRUE);
                return true;
            }

            return false;
        }
    }

    /**
     * The MobileStyleManager is a Mobile-specific style manager that keeps a list of formats and quickly determines if the
     * passed-in format is already in the list.
     */
    public static class MobileStyleManager {
        private ArrayList<WebFormat> styleList; /*
                                                 * this is a list of all the formats used in the report
                                                 */
        private HashMap translationMap; /*
                                         * this is a map between style IDs and the index of their format in the style list,
                                         * which allows the look-up and reuse of formats
                                         */
        static final private String[] mobileFormatPropertySetNames = {
                "FormattingPatterns", "FormattingBorder", "FormattingFont", "FormattingNumber",
                "FormattingAlignment" };

        /**
         * Creates a new MobileStyleManager and initializes its variables.
         */
        MobileStyleManager() {
            super();
            styleList = new ArrayList<WebFormat>();
            translationMap = new HashMap();

        }

        /**
         * Looks up the string styleID in the translation map, in order to retrieve the numerical, translated value of the string
         * styleID.
         *
         * @param styleID
         *            a string representation of the element ID whose style information we wish to retrieve.
         *
         * @return a string describing the ID of the style to be applied to the element with the passed-in styleID.
         */
        String fixStyleID(String styleID) {
            // translationMap maps the styleID to the index of its format in the styleList
            return (String) translationMap.get(styleID);
        }

        void resetTranslationMap() {
            // Only the styleID cache is cleared. styleList keeps its formats, so ids already
            // issued stay valid and reusable through the equality search.
            translationMap.clear();
        }

        /**
         * Adds a WebFormat to the current styleList, and returns a string value representing the new style in the style list.
         *
         * @param format
         * @param styleID
         * @return the style ID.
         */
        String addStyle(WebFormat format, String styleID) {
            // Determine whether the styleID -> format were cached
            String id = (String) translationMap.get(styleID);
            // On a cache miss the new format is compared with every stored format, which is linear
            // in the style count. Only the five mobile property sets count toward equality.
            if (id == null) {
                // search the styleList to determine if the format being added
                // is the same as an existing style
                for (int i = 0; i < styleList.size(); i++) {
                    if (formatsEqual(styleList.get(i), format)) {
                        id = String.valueOf(i);
                        break;
                    }
                }

                // if we currently do not have this style on our list
                if (id == null) {
                    // add it - the array index will function as the ID of the style
                    id = String.valueOf(styleList.size());
                    styleList.add(format);
                }

                // now add this to our translation map so that in future we can reference by the styleID
                translationMap.put(styleID, id);
            }

            return id;
        }

        /**
         * Builds a Mobile XML string depicting all styles in the report.
         *
         * @return the styles XML
         */
        public String getStyleXML() {
            XMLBuilder replyXML = new XMLBuilder();
            replyXML.addChild("styles");

            for (int i = 0; i < styleList.size(); i++) {
                WebFormat curFormat = styleList.get(i);

                replyXML.addChild("style");
                // The style id matches the index returned by addStyle.
                replyXML.addAttribute("id", String.valueOf(i));

                WebFormatIterator formatIter = curFormat.getIterator();
                while (formatIter.nextPropertySet()) {
                    // determines property set ID for this format property set
                    boolean startedPropSet = false;
                    int propSetID = getPropSetId(formatIter.getPropertySetName());
                    // Property sets outside the mobile list are skipped entirely.
                    if (propSetID < 0) {
                        continue;
                    }

                    // iterates through each of the property properties in this property set
                    while (formatIter.nextProperty()) {
                        if (!formatIter.getUseDefault()) {
                            // The prs tag is opened lazily, so a property set whose properties all
                            // use defaults produces no tag.
                            if (!startedPropSet) {
                                startedPropSet = true;

                                // open the property set tag
                                replyXML.addChild("prs");
                                // The prs id is the position in mobileFormatPropertySetNames.
                                // Reordering that array changes the ids emitted.
                                replyXML.addAttribute("id", String.valueOf(propSetID));
                            }
                            replyXML.addChild("pr");
                            replyXML.addAttribute("id", String.valueOf(formatIter.getPropertyID()));
                            replyXML.addAttribute("v", formatIter.getValue());
                            replyXML.closeElement();
                        }
                    }

                    if (startedPropSet) {
                        // close the prop set tag
                        replyXML.closeElement();
                    }
                }

                replyXML.closeElements("style", true);
            }

            // close the styles tag
            replyXML.closeElements("styles", true);

            return replyXML.toString();
        }

        /**
         * Retrieves the index of the property set name in the mobileFormatPropertySetNames variable. This index works as the ID
         * of the property set name.
         *
         * @param propertySetName
         * @return the index of the property set name passed in as a parameter
         */
        private int getPropSetId(String propertySetName) {
            for (int i = 0; i < mobileFormatPropertySetNames.length; i++) {
                if (mobileFormatPropertySetNames[i].equals(propertySetName)) {
                    return i;
                }
            }

            // property set not found
            return -1;
        }

        /**
         * Determines whether the two supplied WebFormat objects are equal in all mobile property sets.
         *
         * @param first
         * @param second
         * @return true if the two supplied WebFormat objects are equal, false otherwise.
         */
        private boolean formatsEqual(WebFormat first, WebFormat second) {
            boolean equal = true;
            // The loop stops at the first property set that differs.
            for (int i = 0; i < mobileFormatPropertySetNames.length && equal; i++) {
                equal &= first.propertySetEqual(second, mobileFormatPropertySetNames[i]);
            }
            return equal;
        }
    }

    @Override
    public String getRootName() {
        return delegate.getRootName();
    }

    @Override
    public void setAppSessionManager(WebAppSessionManager sessionMgr) {
        delegate.setAppSessionManager(sessionMgr);

    }

    @Override
    public PageComponent getCurrentPage() {
        return delegate.getCurrentPage();
    }

    /**
     * Sets the current page in the context.
     *
     * @param obj
     *            the current page.
     */
    @Override
    public void setCurrentPage(PageComponent obj) {
        delegate.setCurrentPage(obj);
    }

    /**
     * Returns the EventHandlersCatalog object to the caller.
     *
     * @return EventHandlersCatalog object.
     */
    @Override
    public EventHandlersCatalog getEventHandlersCatalog() {
        return delegate.getEventHandlersCatalog();
    }

    /**
     * Sets the EventHandlersCatalog on this AppContext.
     *
     * @param catalog
     *            EventHandlersCatalog object.
     */
    @Override
    public void setEventHandlersCatalog(EventHandlersCatalog catalog) {
        delegate.setEventHandlersCatalog(catalog);
    }

    public Exception getTransformException() {
        return transformException;
    }

    public void setTransformException(Exception transformException) {
        this.transformException = transformException;
    }

    /**
     * Gets the browser's locale id for the page header.
     *
     * @return the locale id
     */
    @Override
    public String getBrowserHeaderLocaleId(Locale locale) {
        return delegate.getBrowserHeaderLocaleId(locale);
    }

    @Override
    public WebSessionManager getWebSessionManager() {
        return delegate.getWebSessionManager();
    }

}
