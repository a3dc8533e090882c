package com.ralrerix.web.objects;

import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import org.xml.sax.SAXException;

/**
 * The headers of one column header row of the grid, parsed from a "ch" element: its "h"
 * children, each with an "fv" child holding the display value. The header row above is the
 * parent container; each header's parent is the header of that row over its first column.
 */
class WebColumnHeadersImpl implements WebHeaders {

    private static final String CLASSNAME = "com.ralrerix.web.objects.WebColumnHeadersImpl";

    WebReportGridFactory gridFactory;

    private final List<WebHeader> headerElements = new ArrayList<WebHeader>();

    /** the column header row above this one; null for the first row */
    private WebColumnHeadersImpl parentContainer;

    private int _positionInContainer;

    /** the first grid column after the headers read so far */
    private int nextColumn;

    private ColumnHeadersHandler handler;

    WebColumnHeadersImpl(WebReportGridFactory gridFactory) {
        this.gridFactory = gridFactory;
    }

    public int getPositionInContainer() {
        return _positionInContainer;
    }

    void setPositionInContainer(int position) {
        _positionInContainer = position;
    }

    void setParentContainer(WebColumnHeadersImpl parent) {
        parentContainer = parent;
    }

    WebColumnHeadersImpl getParentContainer() {
        return parentContainer;
    }

    public int size() {
        return headerElements.size();
    }

    public WebHeader get(int index) {
        return headerElements.get(index);
    }

    public Enumeration elements() {
        return Collections.enumeration(headerElements);
    }

    public boolean isEmpty() {
        return headerElements.isEmpty();
    }

    /**
     * Column headers belong to no data row.
     */
    public WebRow getGridRow() {
        return null;
    }

    public WebHeader getCurrentElement() {
        throw new UnsupportedOperationException("Operation is not supported in column headers");
    }

    /**
     * Returns the index of the header of this row that spans the given grid column, or the
     * column itself when no header spans it.
     */
    int getHeaderPosition(int columnIndex) {
        for (int i = 0; i < headerElements.size(); i++) {
            WebHeaderImpl header = (WebHeaderImpl) headerElements.get(i);
            int first = header.getColumnSpanIndex();
            if (columnIndex >= first && columnIndex < first + Math.max(header.getColSpan(), 1)) {
                return i;
            }
        }
        return columnIndex;
    }

    /**
     * Returns the header of this row spanning the given grid column, or null.
     */
    WebHeaderImpl getHeaderAtColumn(int columnIndex) {
        for (WebHeader h : headerElements) {
            WebHeaderImpl header = (WebHeaderImpl) h;
            int first = header.getColumnSpanIndex();
            if (columnIndex >= first && columnIndex < first + Math.max(header.getColSpan(), 1)) {
                return header;
            }
        }
        return null;
    }

    void add(WebHeaderImpl header) {
        int position = headerElements.size();
        headerElements.add(header);
        header.setPositionInContainer(position);
    }

    /**
     * Puts a header among the others in the order of the columns they start at.
     */
    void insert(WebHeaderImpl header) {
        int position = 0;
        while (position < headerElements.size()
                && ((WebHeaderImpl) headerElements.get(position)).getColumnSpanIndex() < header.getColumnSpanIndex()) {
            position++;
        }
        headerElements.add(position, header);
        for (int i = position; i < headerElements.size(); i++) {
            ((WebHeaderImpl) headerElements.get(i)).setPositionInContainer(i);
        }
    }

    private void activateHandler(SAXSupport parser) {
        if (handler == null) {
            handler = new ColumnHeadersHandler(parser);
        } else {
            parser.pushContentHandler(handler);
        }
    }

    /**
     * Reads the "ch" element whose start tag the caller has already received.
     */
    void doStart(SAXSupport parser, String name, AttributesXt attribs) throws SAXException {
        activateHandler(parser);
        handler.doStartElement(null, name, null, attribs);
    }

    private class ColumnHeadersHandler extends AbstractHandler {

        private final StringBuilder buffer = new StringBuilder();

        private boolean parseChars;

        private WebHeaderImpl he;

        ColumnHeadersHandler(SAXSupport parser) {
            super(parser);
        }

        @Override
        protected void doStartElement(String uri, String localName, String qName, AttributesXt attrs) throws SAXException {
            if (depth == 1 && "h".equals(localName)) {
                he = createHeader(localName, attrs);
                add(he);
            } else if (depth == 2 && "fv".equals(localName) && he != null) {
                he.setCssClassInternal(attrs.getStrValue("class", ""));
                he.setSemantics(attrs.getIntValue("sm", 0));
                he.setRawValue(attrs.getStrValue("rdv", ""));
                he.setIsEditDisable(attrs.getBoolValue("ed", false));
                buffer.setLength(0);
                // a header merged with the one before it keeps no display name of its own
                parseChars = !he.isSameAsParent();
            }
        }

        @Override
        public void characters(char[] ch, int start, int length) {
            if (parseChars) {
                buffer.append(ch, start, length);
            }
        }

        @Override
        protected void doEndElement(String uri, String localName, String qName) {
            if (depth == 2 && "fv".equals(localName) && parseChars) {
                he.setDisplayName(buffer.toString());
                buffer.setLength(0);
                parseChars = false;
            } else if (depth == 0 && "ch".equals(localName) && !headerElements.isEmpty()) {
                ((WebHeaderImpl) headerElements.get(0)).setIsFirst();
                ((WebHeaderImpl) headerElements.get(headerElements.size() - 1)).setIsLast();
            }
        }

        private WebHeaderImpl createHeader(String localName, AttributesXt attrs) throws SAXException {
            WebHeaderImpl header;
            try {
                TitleInfo titleInfo = gridFactory.getColumnTitleCache().get(getPositionInContainer());
                header = gridFactory.createHeaderElement(localName, attrs, titleInfo, 2);
            } catch (WebObjectsException e) {
                throw new SAXException(e);
            } catch (IndexOutOfBoundsException e) {
                throw new SAXException("No column title for column header row " + getPositionInContainer(), e);
            }
            int colSpan = attrs.getIntValue("csp", 1);
            header.setColSpan(colSpan);
            header.setRowSpan(attrs.getIntValue("rs", 1));
            header.setCspIndex(nextColumn);
            header.setOrdinal(attrs.getIntValue("o", 0));
            header.setMix(attrs.getIntValue("mix", 1));
            header.setSameAsParent("1".equals(attrs.getValue("mh")));
            header.setIsTotal("1".equals(attrs.getValue("tl")));
            if (header.isTotal()) {
                header.setTotalType(attrs.getIntValue("sttp", 0));
            }
            header.setIsDerivedElement(attrs.getBoolValue("idet", false));
            header.setContainer(WebColumnHeadersImpl.this);
            if (parentContainer != null) {
                header.setParent(parentContainer.getHeaderAtColumn(nextColumn));
            }
            nextColumn += Math.max(colSpan, 1);

            // store the metric index mapping for drill paths
            if (header.getHeaderType() == 4) {
                try {
                    gridFactory.getWebReportGrid().saveMetricIndexMapping(attrs.getStrValue("mix", null),
                            ((WebMetricHeader) header).getWebMetric());
                } catch (Exception e) {
                    Log.logger.logp(Level.WARNING, CLASSNAME, "createHeader", "Could not store metric index mapping for drill paths", e);
                }
            }
            return header;
        }
    }
}
