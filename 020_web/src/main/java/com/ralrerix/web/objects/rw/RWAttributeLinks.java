package com.ralrerix.web.objects.rw;

import com.ralrerix.web.objects.WebObjectInfo;

/**
 * The links between attributes of the datasets of a document.
 */
public interface RWAttributeLinks {

    /**
     * A link of a source attribute to a target attribute.
     */
    public interface RWAttributeLink {

        public String getSourceId();

        public String getTargetId();
    }

    public int size();

    public RWAttributeLink get(int index);

    /** Whether the given attribute is linked to another. */
    public boolean hasAttributeLinks(WebObjectInfo object);
}
