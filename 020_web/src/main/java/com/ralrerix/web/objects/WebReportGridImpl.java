package com.ralrerix.web.objects;

import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;

import java.util.HashMap;
import java.util.Map;

import org.xml.sax.SAXException;

/**
 * The grid of a report result, parsed from the "gr" element: the layout "ly" holds the titles of
 * each axis ("ax" children, ix 1 rows, 2 columns, 3 pages, each with its "t" titles), "rh" the
 * data rows with their row headers, "chs" the column header rows, "phs" the page-by headers and
 * "fmts" the format classes.
 * The titles come first, as the headers take their titles from them.
 */
class WebReportGridImpl extends WebCssFormatContainerImpl implements WebReportGrid {

    private static final String CLASSNAME = "com.ralrerix.web.objects.WebReportGridImpl";

    WebGridTitlesImpl rowTitles;

    WebGridTitlesImpl columnTitles;

    WebGridTitlesImpl pageTitles;

    WebGridRowHeadersImpl rowHeaders;

    WebGridColumnHeadersImpl columnHeaders;

    WebGridPageHeadersImpl pageHeaders;

    private WebDrillMapImpl drillMap;

    /** the metric of each metric index ("mix") met in the headers, for the drill paths */
    private final Map<String, WebMetric> metricsByIndex = new HashMap<String, WebMetric>();

    private GridHandler handler;

    WebReportGridImpl(WebReportGridFactory factory) {
        super(factory);
        rowTitles = factory.createGridTitles(1);
        columnTitles = factory.createGridTitles(2);
        pageTitles = factory.createGridTitles(3);
        rowHeaders = factory.createGridRowHeaders();
        columnHeaders = factory.createGridColumnHeaders();
        pageHeaders = factory.createGridPageHeaders();
        drillMap = factory.createWebDrillMap();
    }

    public WebGridTitles getRowTitles() {
        return rowTitles;
    }

    public WebGridTitles getColumnTitles() {
        return columnTitles;
    }

    public WebGridTitles getPageTitles() {
        return pageTitles;
    }

    public WebGridTitles getTitles(int axis) {
        switch (axis) {
            case 1:
                return rowTitles;
            case 2:
                return columnTitles;
            case 3:
                return pageTitles;
            default:
                return null;
        }
    }

    /**
     * Finds the title on the unit's axis whose unit index is the unit's position.
     */
    public WebTitle getTitle(WebTemplateUnit templateUnit) throws WebObjectsException {
        if (templateUnit == null) {
            return null;
        }
        WebGridTitles titles = getTitles(templateUnit.getAxisIndex());
        if (titles == null) {
            return null;
        }
        int position = templateUnit.getPosition();
        for (int i = 0; i < titles.size(); i++) {
            WebTitle title = titles.get(i);
            if (title.getPosition() == position) {
                return title;
            }
        }
        return null;
    }

    public WebGridHeaders getRowHeaders() {
        return rowHeaders;
    }

    public WebGridHeaders getColumnHeaders() {
        return columnHeaders;
    }

    public WebGridHeaders getPageHeaders() {
        return pageHeaders;
    }

    public WebGridRows getGridRows() {
        return rowHeaders.getGridRows();
    }

    public WebDrillMap getDrillMap() {
        return drillMap;
    }

    WebDrillMapImpl getDrillMapImpl() {
        return drillMap;
    }

    void setDrillMap(WebDrillMap map) {
        drillMap = (WebDrillMapImpl) map;
    }

    boolean hasMetrics() {
        return rowTitles.hasMetrics() || columnTitles.hasMetrics() || pageTitles.hasMetrics();
    }

    void setCssClass(String cssClass) {
        setCssClassInternal(cssClass);
    }

    /**
     * Keeps the metric of a metric index, so drill paths naming the index find their metric.
     */
    void saveMetricIndexMapping(String metricIndex, WebMetric metric) {
        if (metricIndex != null && metric != null) {
            metricsByIndex.put(metricIndex, metric);
        }
    }

    WebObjectInfo getMetricFromIndex(String metricIndex) {
        return metricsByIndex.get(metricIndex);
    }

    /**
     * The default format of the project, used by grid parts that have no CSS class.
     */
    WebFormat getDefaultFormat() throws WebObjectsException {
        return WebFormatFactory.getFormatDefinition(gridFactory.getWebObjectsFactory().getIServerSession());
    }

    WebPropertyGroup getDefaultPropertySets() throws WebObjectsException {
        return getDefaultFormat().getPropertySets();
    }

    /**
     * Reads the "gr" element whose start tag the caller has received.
     */
    void doStart(SAXSupport parser, String localName, AttributesXt attributes) throws SAXException {
        if (handler == null) {
            handler = new GridHandler(parser);
        } else {
            parser.pushContentHandler(handler);
        }
    }

    private class GridHandler extends AbstractHandler {

        /** the titles of the layout axis being read */
        private WebGridTitlesImpl layoutTitles;

        GridHandler(SAXSupport parser) {
            super(parser);
        }

        @Override
        protected void doStartElement(String uri, String localName, String qName, AttributesXt attrs) throws Exception {
            switch (depth) {
                case 1:
                    if ("ly".equals(localName)) {
                        setCssClassInternal(attrs.getStrValue("class", null));
                    } else if ("rh".equals(localName)) {
                        rowHeaders.doStart(parser, localName, attrs);
                    } else if ("chs".equals(localName)) {
                        columnHeaders.doStart(parser, localName, attrs);
                    } else if ("phs".equals(localName)) {
                        pageHeaders.doStart(parser, localName, attrs);
                    } else if ("fmts".equals(localName) && gridFactory.getGridInstance() != null) {
                        gridFactory.getCSSHandler().doStart(parser);
                    }
                    break;
                case 2:
                    if ("ax".equals(localName)) {
                        layoutTitles = (WebGridTitlesImpl) getTitles(attrs.getIntValue("ix", 0));
                        if (layoutTitles != null) {
                            layoutTitles.setTitleByLayout(true);
                            layoutTitles.setCssClass(attrs.getStrValue("class", null));
                        }
                    }
                    break;
                case 3:
                    if ("t".equals(localName) && layoutTitles != null) {
                        layoutTitles.doStart(parser, localName, attrs);
                    }
                    break;
                default:
                    break;
            }
        }

        @Override
        protected void doEndElement(String uri, String localName, String qName) {
            if (depth == 2 && "ax".equals(localName)) {
                layoutTitles = null;
            } else if (depth == 0 && "gr".equals(localName)) {
                rowTitles.markFirstAndLast();
                columnTitles.markFirstAndLast();
                pageTitles.markFirstAndLast();
                if (Log.logger.isLoggable(Level.FINE)) {
                    Log.logger.logp(Level.FINE, CLASSNAME, "doEndElement", "rows", String.valueOf(getGridRows().size()));
                }
            }
        }
    }
}
