/*
 * Records one highlighted object by id and type, plus an optional block window (begin and count)
 * and an optional WebFilter, and writes them as XML state. The id and type are fixed at
 * construction, while the block values and filter are set later through setters. saveState emits
 * an "ho" element with short attribute names, leaving out zero block values and a null filter, and
 * nests the filter under a "wf" child at the same stage.
 */
package com.ralrerix.web.beans;

import com.ralrerix.utils.serialization.XMLStateSerializer;
import com.ralrerix.web.objects.WebFilter;

class HighlightedObjectImpl implements HighlightedObject {
    private String _objectId; 
    private int _objectType; 
    /**
     * Block begin and count start at 0, and saveState treats 0 as "not set" by leaving the
     * attribute out.
     */
    private int _blockBegin;  
    private int _blockCount;  
    private WebFilter _filter;

    static final String HIGHLIGHTED_OBJECT = "ho";
    static final String OBJECT_ID = "id";
    static final String OBJECT_TYPE = "tp";
    static final String BLOCK_BEGIN = "bb";
    static final String BLOCK_COUNT = "bc";
    static final String WEB_FILTER = "wf";

    HighlightedObjectImpl(String objectId, int objectType) {
        _objectId = objectId;
        _objectType = objectType;
        _blockBegin = 0;
        _blockCount = 0;
        _filter = null;
    }

    public String getObjectId() {
        return _objectId;
    }

    public int getObjectType() {
        return _objectType;
    }

    public int getBlockBegin() {
        return _blockBegin;
    }

    public int getBlockCount() {
        return _blockCount;
    }

    public WebFilter getFilter() {
        return _filter;
    }

    public void setBlockBegin(int begin) {
        _blockBegin = begin;
    }

    public void setBlockCount(int count) {
        _blockCount = count;
    }

    public void setFilter(WebFilter filter) {
        _filter = filter;
    }

    /**
     * Stage 0 writes nothing; any other stage writes the whole element, so only non-default block
     * values and a present filter reach the output.
     */
    void saveState(XMLStateSerializer out, int stage) {
        if (stage != 0) {
            out.addChild(HighlightedObjectImpl.HIGHLIGHTED_OBJECT);
            out.addAttribute(HighlightedObjectImpl.OBJECT_ID, _objectId);
            out.addAttribute(HighlightedObjectImpl.OBJECT_TYPE, _objectType);
            if (_blockBegin != 0) {
                out.addAttribute(HighlightedObjectImpl.BLOCK_BEGIN,
                                 _blockBegin);
            }
            if (_blockCount != 0) {
                out.addAttribute(HighlightedObjectImpl.BLOCK_COUNT,
                                 _blockCount);
            }
            if (_filter != null) {
                out.addChild(HighlightedObjectImpl.WEB_FILTER);
                out.addChildStage(_filter, stage); 
                // The filter's own element is closed before the outer "ho" element so the nesting
                // stays balanced.
                out.closeElements(HighlightedObjectImpl.WEB_FILTER, true); 
            }
            out.closeElements(HighlightedObjectImpl.HIGHLIGHTED_OBJECT, true);
        }
    }
}
