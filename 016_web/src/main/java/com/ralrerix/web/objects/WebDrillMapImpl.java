package com.ralrerix.web.objects;

import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.xml.sax.SAXException;

/**
 * The drill paths of a grid title, a graph area or the whole grid. The paths are read from the
 * "dp" children of a "dru" element; each keeps the axis and position of its title, so its key
 * leads the server back to the same unit.
 */
class WebDrillMapImpl implements WebDrillMap {

    private static final String CLASSNAME = "com.ralrerix.web.objects.WebDrillMapImpl";

    private final WebReportGridFactory gridFactory;

    private List<WebDrillPath> paths = new ArrayList<WebDrillPath>();

    private boolean hasDrillPaths;

    /** axis (1 rows, 2 columns, 3 pages) and unit position of the title; 0 for the grid's map */
    private int axis;

    private int position;

    private String nodeKey;

    private int treeType;

    private WebObjectInfo target;

    /** the drill flags the paths were requested with; 0 until paths are read */
    private int drillFlags;

    private DrillPathsHandler handler;

    WebDrillMapImpl(WebReportGridFactory gridFactory) {
        this.gridFactory = gridFactory;
    }

    public int size() {
        return paths.size();
    }

    public WebDrillPath get(int index) {
        return paths.get(index);
    }

    public Enumeration elements() {
        return Collections.enumeration(paths);
    }

    public boolean isEmpty() {
        return paths.isEmpty();
    }

    public boolean hasDrillPaths() {
        return hasDrillPaths;
    }

    void setHasDrillPaths(boolean hasDrillPaths) {
        this.hasDrillPaths = hasDrillPaths;
    }

    public WebDrillMap getDrillPathsWithHighImportance() {
        int highest = Integer.MAX_VALUE;
        for (WebDrillPath path : paths) {
            highest = Math.min(highest, path.getImportance());
        }
        WebDrillMapImpl result = copyWithoutPaths();
        for (WebDrillPath path : paths) {
            if (path.getImportance() == highest) {
                result.paths.add(path);
            }
        }
        return result;
    }

    public WebDrillMap getUniqueDrillPaths() {
        WebDrillMapImpl result = copyWithoutPaths();
        Set<String> seen = new HashSet<String>();
        for (WebDrillPath path : paths) {
            if (seen.add(path.getDrillType() + ":" + path.getName())) {
                result.paths.add(path);
            }
        }
        return result;
    }

    public WebDrillMap filterBySetName(String setName) {
        WebDrillMapImpl result = copyWithoutPaths();
        for (WebDrillPath path : paths) {
            if (setName == null ? path.getSetName() == null : setName.equals(path.getSetName())) {
                result.paths.add(path);
            }
        }
        return result;
    }

    public void sort(Comparator<? super WebDrillPath> comparator) {
        Collections.sort(paths, comparator);
    }

    private WebDrillMapImpl copyWithoutPaths() {
        WebDrillMapImpl copy = new WebDrillMapImpl(gridFactory);
        copy.hasDrillPaths = hasDrillPaths;
        copy.axis = axis;
        copy.position = position;
        copy.nodeKey = nodeKey;
        copy.treeType = treeType;
        copy.target = target;
        copy.drillFlags = drillFlags;
        return copy;
    }

    public int getAxis() {
        return axis;
    }

    public int getPosition() {
        return position;
    }

    void setAxisAndPosition(int axis, int position) {
        this.axis = axis;
        this.position = position;
        for (WebDrillPath path : paths) {
            ((WebDrillPathImpl) path).setLocation(axis, position);
        }
    }

    void setNodeKeyAndTreeType(String nodeKey, int treeType) {
        this.nodeKey = nodeKey;
        this.treeType = treeType;
        for (WebDrillPath path : paths) {
            ((WebDrillPathImpl) path).setNodeKeyAndTreetype(nodeKey, treeType);
        }
    }

    void setTarget(WebObjectInfo target) {
        this.target = target;
    }

    WebObjectInfo getTarget() {
        return target;
    }

    /**
     * Returns the drill flags the paths of this map were requested with (1 to 3, the higher the
     * more paths); 0 when none were read.
     */
    int getLeastImportantDrillFlagUsed() {
        return drillFlags;
    }

    /**
     * Returns the one-based indices of the graph areas this map applies to. The drill paths read
     * here name no graph area, so the list is empty.
     */
    ArrayList getGraphAreaIndices() {
        return new ArrayList();
    }

    /**
     * Returns the one-based indices of the graph areas of one slice this map applies to; empty,
     * as for getGraphAreaIndices().
     */
    ArrayList getGraphAreaIndicesPerSlice(int sliceID) {
        return new ArrayList();
    }

    void doStart(SAXSupport parser, String name, AttributesXt attrs) throws SAXException {
        doStart(parser, name, attrs, drillFlags);
    }

    /**
     * Reads the drill paths of the "dru" element whose start tag the caller has received; they
     * replace the paths read before.
     */
    void doStart(SAXSupport parser, String name, AttributesXt attrs, int drillFlags) throws SAXException {
        this.drillFlags = drillFlags;
        paths = new ArrayList<WebDrillPath>();
        if (handler == null) {
            handler = new DrillPathsHandler(parser);
        } else {
            parser.pushContentHandler(handler);
        }
    }

    /**
     * Reads the "dp" children of "dru", one drill path each.
     */
    private class DrillPathsHandler extends AbstractHandler {

        DrillPathsHandler(SAXSupport parser) {
            super(parser);
        }

        @Override
        protected void doStartElement(String uri, String localName, String qName, AttributesXt attrs) throws SAXException {
            if (depth == 1 && "dp".equals(localName)) {
                WebDrillPathImpl path = gridFactory.createDrillPath();
                path.setIndex(attrs.getIntValue("dpi", paths.size()));
                path.setDrillFlags(drillFlags);
                path.setName(attrs.getStrValue("n", ""));
                path.setDescription(attrs.getStrValue("desc", ""));
                path.setImportance(attrs.getIntValue("imp", 1));
                path.setIsDrillWithin(attrs.getBoolValue("dw", false));
                path.setSetName(attrs.getStrValue("sn", ""));
                path.setID(attrs.getStrValue("id", null));
                path.setType(attrs.getIntValue("tp", 0));
                path.updateDisplayMode(attrs.getIntValue("dm", -1));
                path.setLocation(axis, position);
                path.setNodeKeyAndTreetype(nodeKey, treeType);
                String metricIndex = attrs.getStrValue("mix", null);
                if (metricIndex != null) {
                    path.setMetricIndex(metricIndex);
                }
                try {
                    path.setRefId(attrs.getStrValue("rfd", null));
                } catch (WebObjectsException e) {
                    Log.logger.logp(Level.WARNING, CLASSNAME, "doStartElement", "Could not resolve the object of drill path " + path.getName(), e);
                }
                paths.add(path);
            }
        }
    }
}
