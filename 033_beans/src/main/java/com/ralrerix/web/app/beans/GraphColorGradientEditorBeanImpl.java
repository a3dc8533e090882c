/*
 * Adds a graph object ID and series ID to the shared color gradient editor, and carries both, with
 * the transition type, in the bean's flat state.
 */
package com.ralrerix.web.app.beans;

import com.ralrerix.utils.serialization.FlatStateSerializer;
import com.ralrerix.utils.serialization.FlatStateTokenizer;

public class GraphColorGradientEditorBeanImpl extends
        AbstractColorGradientEditorBeanImpl implements GraphColorGradientEditorBean {
    
    private final static String CLASS_NAME = GraphColorGradientEditorBeanImpl.class.getName();
    
    /**
     * These defaults stay until a setter or a restored flat state replaces them.
     */
    private int _objectID = 9999;
    private int _seriesID = -1;
    
    public void setGraphObjectID(int objID) {
        _objectID = objID;
    }
    
    public int getGraphObjectID() {
        return _objectID;
    }
    
    public void setGraphSeriesID(int seriesID) {
        _seriesID = seriesID;
    }
    
    public int getGraphSeriesID() {
        return _seriesID;
    }

    /* (non-Javadoc)
     * @see com.ralrerix.web.app.beans.AbstractColorGradientEditorBeanImpl#doFlatState(com.ralrerix.utils.serialization.FlatStateSerializer, int, com.ralrerix.utils.serialization.FlatStateTokenizer)
     */
    protected void doFlatState (FlatStateSerializer cfss, int i,
                                FlatStateTokenizer cfst) {
        // The superclass state is written or read first, so these three ints always follow it in
        // the stream.
        super.doFlatState(cfss, i, cfst);
        // A non-null serializer means saving; otherwise the read branch needs a non-null
        // tokenizer.
        boolean serialize = (cfss != null);
        if (serialize) {
            cfss.addInt(_objectID);
            cfss.addInt(_seriesID);
            cfss.addInt(getTransitionType());
        } else {
            // Reads must follow the write order of object ID, series ID, then transition type, or
            // values would land in the wrong fields on restore.
            setGraphObjectID(cfst.nextInt());
            setGraphSeriesID(cfst.nextInt());
            setTransitionType(cfst.nextInt());
        }
    }
}
