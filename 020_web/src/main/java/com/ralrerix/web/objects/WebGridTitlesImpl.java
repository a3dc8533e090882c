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
 * The titles of one grid axis, parsed from its "t" elements. Each title also fills the title
 * information cache of its axis, which the header parsers read to give each header its title.
 */
class WebGridTitlesImpl extends WebCssFormatContainerImpl implements WebGridTitles {

    private static final String CLASSNAME = "com.ralrerix.web.objects.WebGridTitlesImpl";

    /** the axis: 1 rows, 2 columns, 3 pages */
    private final int axisType;

    private final List<WebTitle> titles = new ArrayList<WebTitle>();

    /** true once titles were read from the layout of the grid rather than from the headers */
    private boolean titleByLayout;

    /** the running end position of the spans of the titles read so far */
    private int spanIndex;

    private GridTitlesHandler handler;

    WebGridTitlesImpl(WebReportGridFactory factory, int axisType) {
        super(factory);
        this.axisType = axisType;
    }

    public int size() {
        return titles.size();
    }

    public WebTitle get(int index) {
        return titles.get(index);
    }

    public Enumeration elements() {
        return Collections.enumeration(titles);
    }

    public boolean isEmpty() {
        return titles.isEmpty();
    }

    /**
     * The metrics title is the one of type 3 (sent as tp="1").
     */
    public boolean hasMetrics() {
        for (WebTitle title : titles) {
            if (title.getType() == 3) {
                return true;
            }
        }
        return false;
    }

    public List<? extends WebTitleUnit> getResolvedTitleUnits() throws WebObjectsException {
        return getResolvedTitleUnits(false);
    }

    public List<? extends WebTitleUnit> getResolvedTitleUnits(boolean forceShowForm) throws WebObjectsException {
        boolean showForms = forceShowForm || gridFactory.showAttributeForms();
        List<WebTitleUnitImpl> resolved = new ArrayList<WebTitleUnitImpl>();
        for (WebTitle title : titles) {
            List forms = ((WebSubTitlesImpl) title.getGridSubTitles()).flatten();
            if (showForms && !forms.isEmpty()) {
                for (Object form : forms) {
                    ((WebTitleUnitImpl) form).setResolvedTitleUnitsIndex(resolved.size());
                    resolved.add((WebTitleUnitImpl) form);
                }
            } else {
                ((WebTitleUnitImpl) title).setResolvedTitleUnitsIndex(resolved.size());
                resolved.add((WebTitleUnitImpl) title);
            }
        }
        return resolved;
    }

    int getAxisType() {
        return axisType;
    }

    boolean isTitleByLayout() {
        return titleByLayout;
    }

    void setTitleByLayout(boolean byLayout) {
        titleByLayout = byLayout;
    }

    void setCssClass(String cssClass) {
        setCssClassInternal(cssClass);
    }

    /**
     * Gives each title of this axis the drill map of the title at the same index of 'source'.
     */
    void copyDrillMapsFrom(WebGridTitles source) {
        if (source == null) {
            return;
        }
        int count = Math.min(size(), source.size());
        for (int i = 0; i < count; i++) {
            ((WebTitleImpl) titles.get(i)).setDrillMap(source.get(i).getDrillMap());
        }
    }

    /**
     * Marks the first and the last title, once every title of the axis has been read.
     */
    void markFirstAndLast() {
        if (!titles.isEmpty()) {
            ((WebTitleImpl) titles.get(0)).setIsFirst();
            ((WebTitleImpl) titles.get(titles.size() - 1)).setIsLast();
        }
    }

    private TitleInfoCache getTitleCache() {
        switch (axisType) {
            case 1:
                return gridFactory.getRowTitleCache();
            case 2:
                return gridFactory.getColumnTitleCache();
            default:
                return gridFactory.getPageTitleCache();
        }
    }

    void add(WebTitleImpl title) {
        titles.add(title);
        title.setContainer(this);
    }

    private void activateHandler(SAXSupport parser) {
        if (handler == null) {
            handler = new GridTitlesHandler(parser);
        } else {
            parser.pushContentHandler(handler);
        }
    }

    /**
     * Reads one "t" element, whose start tag the caller has already received.
     */
    void doStart(SAXSupport parser, String localName, AttributesXt attributes) throws SAXException {
        activateHandler(parser);
        handler.doStartElement(null, localName, null, attributes);
    }

    /**
     * Handler of a "t" element: its attributes make the title, its "stl" children the
     * subtitles (attribute forms) and its own text the title's value.
     */
    private class GridTitlesHandler extends AbstractHandler {

        private WebTitleImpl title;

        private final StringBuilder value = new StringBuilder();

        GridTitlesHandler(SAXSupport parser) {
            super(parser);
        }

        @Override
        protected void doStartElement(String uri, String localName, String qName, AttributesXt attrs) throws SAXException {
            if (depth == 0 && "t".equals(localName)) {
                value.setLength(0);
                title = gridFactory.createGridTitle(axisType);
                add(title);
                title.setType(attrs.getIntValue("tp", 0));
                int span = attrs.getIntValue("spn", 1);
                title.setSpan(span);
                spanIndex += span;
                title.setSpanIndex(spanIndex);
                title.setDepth(attrs.getIntValue("dpt", 0));
                title.setHeaderCount(attrs.getIntValue("hc", 0));
                title.setUnitIndex(attrs.getIntValue("ui", 0));
                title.setColumnWidth(attrs.getIntValue("cwd", -1));
                title.setCssClassInternal(attrs.getStrValue("class", null));
                try {
                    title.setRefId(attrs.getStrValue("rfd", null));
                } catch (WebObjectsException e) {
                    throw new SAXException(e);
                }
            } else if (depth == 1 && "stl".equals(localName) && title != null) {
                title.doStartGridSubTitles(parser, localName, attrs);
            }
        }

        @Override
        public void characters(char[] ch, int start, int length) throws SAXException {
            if (depth == 0) {
                value.append(ch, start, length);
            }
        }

        @Override
        protected void doEndElement(String uri, String localName, String qName) {
            if (depth == 0 && "t".equals(localName) && title != null) {
                title.setValue(value.toString().trim());
                getTitleCache().addTitle(title);
                if (Log.logger.isLoggable(Level.FINE)) {
                    Log.logger.logp(Level.FINE, CLASSNAME, "doEndElement", "title", title);
                }
            }
        }
    }
}
