/*
 * Holds per-header string properties on three axes, numbered 0 for metrics, 1 for rows and 2 for
 * columns. Each axis is a list of property maps filled to a fixed size at construction. put, get
 * and containsKey address one map by axis and header index, and silently ignore a null property
 * name or any position that isValid rejects, so the constructor's counts bound every later write.
 * getJson and addToJsonGenerator emit the whole structure as one JSON property named by
 * jsonObjName, whose value is an array of three arrays with one object per header.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.GenericJsonGenerator;
import com.ralrerix.utils.MSTRUncheckedException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class HeaderMetricValueJsonMap {

    private List<Map<String,String>> listOfMetricsMaps;
    private List<Map<String,String>> listOfRowMaps;
    private List<Map<String,String>> listOfColMaps;

    // metrics, rows, columns
    private static final int[] AXES = {0, 1, 2};
    /**
     * Property name used when the three-argument constructor supplies no name.
     */
    private static final String JSON_ROOT_OBJ_NAME = "hdrMvMap";

    private String jsonObjName = JSON_ROOT_OBJ_NAME;

    HeaderMetricValueJsonMap(int numMetrics, int numRows, int numCols, String jsonObjName) {
        listOfMetricsMaps = new ArrayList<Map<String,String>>(numMetrics);
        listOfRowMaps = new ArrayList<Map<String,String>>(numRows);
        listOfColMaps = new ArrayList<Map<String,String>>(numCols);

        // init puts one empty map at every header position, so each valid index has a map from the
        // start. A zero or negative count leaves that axis empty, and every index on it is then
        // rejected.
        init(numMetrics, numRows, numCols);
        this.jsonObjName = jsonObjName;
    }

    HeaderMetricValueJsonMap(int numMetrics, int numRows, int numCols) {
        this(numMetrics, numRows, numCols, JSON_ROOT_OBJ_NAME);
    }

    public boolean containsKey(int fmtConverterAxis, int headerIdx, String propName) {
        boolean result = false;
        // For example, with counts (2, 1, 0), a lookup on axis 0, index 1 reads the second metric
        // map, while axis 2, index 0 returns false here and null from get because the column axis
        // holds no maps.
        if (propName != null && isValid(fmtConverterAxis, headerIdx)) {

            Map<String,String> map = getMapAt(fmtConverterAxis, headerIdx);
            if (map != null) {
                result = map.containsKey(propName);
            }
        }
        return result;
    }

    public String get(int fmtConverterAxis, int headerIdx, String propName) {
        String result = null;
        if (propName != null && isValid(fmtConverterAxis, headerIdx)) {
            Map<String,String> map = getMapAt(fmtConverterAxis, headerIdx);
            if (map != null) {
                result = map.get(propName);
            }
        }
        return result;
    }

    public void put(int fmtConverterAxis, int headerIdx, String propName, String mvVal) {
        if (propName == null || !isValid(fmtConverterAxis, headerIdx)) {
            return;
        }

        Map<String, String> map = getMapAt(fmtConverterAxis, headerIdx);
        if (map == null) {
            map = new HashMap<String, String>();
            getMapsAt(fmtConverterAxis).add(headerIdx, map);
        }
        // A later put with the same property name overwrites the earlier value; a null mvVal is
        // stored as given.
        map.put(propName, mvVal);

    }

    /**
     * Unlike the other accessors, this skips isValid. An axis outside 0..2 throws
     * MSTRUncheckedException from getMapsAt, and an index at or past the axis size counts as
     * empty.
     */
    boolean isEmpty(int fmtConverterAxis, int headerIdx) {
        Map<String, String> map = getMapAt(fmtConverterAxis, headerIdx);
        if (map == null) {
            return true;
        } else {
            return map.isEmpty();
        }
    }


    /**
     * Adds the data of this map to the given JsonGenerator under the JSON object name.
     */
    void addToJsonGenerator(GenericJsonGenerator gen) {
        gen.setProperty(jsonObjName, getJsonGenerator());
    }

    private boolean isValid(int fmtConverterAxis, int headerIdx) {
        // The axis must be 0..2 and headerIdx must fall within the current size of that axis's
        // list.
        if (fmtConverterAxis < 0 || fmtConverterAxis > AXES.length-1) {
            return false;
        }
        if (headerIdx < 0) {
            return false;
        }
        if (headerIdx > getMapsAt(fmtConverterAxis).size()-1) {
            return false;
        }
        return true;
    }

    String getJson() {
        // A fresh generator is used, so the resulting string holds only this map's single named
        // property.
        GenericJsonGenerator mvGen = new GenericJsonGenerator();
        addToJsonGenerator(mvGen);

        StringBuilder sb = new StringBuilder();
        mvGen.serializeInto(sb);
        return sb.toString();
    }

    /**
     * Builds a jagged array indexed by axis number, with one generator per map and one property
     * per map entry. Counts (2, 1, 0) give inner arrays of lengths 2, 1 and 0, and an empty map
     * still gets a generator with no properties.
     */
    private GenericJsonGenerator[][] getJsonGenerator() {
        GenericJsonGenerator[][] genArr =
            new GenericJsonGenerator[AXES.length][];
        for (int i = 0; i < AXES.length; i++) {
            int axis = AXES[i];
            List<Map<String, String>> list = getMapsAt(axis);

            if (list != null) {
                genArr[axis] = new GenericJsonGenerator[list.size()];
                for (int j = 0; j < list.size(); j++) {
                    Map<String, String> map = list.get(j);
                    GenericJsonGenerator propsGen = new GenericJsonGenerator();
                    for (Map.Entry<String, String> e : map.entrySet()) {
                        propsGen.setProperty(e.getKey(), e.getValue());
                    }
                    genArr[axis][j] = propsGen;
                }
            }
        }

        return genArr;
    }

    private void init(int numMetrics, int numRows, int numCols) {
        for (; numMetrics > 0; numMetrics--) {
            listOfMetricsMaps.add(new HashMap<String, String>());
        }
        for (; numRows > 0; numRows--) {
            listOfRowMaps.add(new HashMap<String, String>());
        }
        for (; numCols > 0; numCols--) {
            listOfColMaps.add(new HashMap<String, String>());
        }
    }

    private List<Map<String, String>> getMapsAt(int fmtConverterAxis) {
        switch(fmtConverterAxis) {
        case 0:
            return listOfMetricsMaps;
        case 1:
            return listOfRowMaps;
        case 2:
            return listOfColMaps;
        default:
            throw new MSTRUncheckedException("Invalid axis " + fmtConverterAxis);
        }
    }

    private Map<String,String> getMapAt(int fmtConverterAxis, int headerIdx) {
        List<Map<String, String>> list = getMapsAt(fmtConverterAxis);
        if (list != null && headerIdx < list.size()) {
            return list.get(headerIdx);
        }
        return null;
    }
}
