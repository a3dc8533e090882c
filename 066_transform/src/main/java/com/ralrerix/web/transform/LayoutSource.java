package com.ralrerix.web.transform;

import com.ralrerix.web.tags.LayoutTag;

/**
 * Where layout definitions are read from and saved to.
 */
public interface LayoutSource {

    public String getDescription();

    /**
     * @param cacheHint the location of the layout in this source
     * @param parser the parser turning the layout text into tags
     */
    public LayoutTag retrieveLayoutDefinition(String cacheHint, LayoutParser parser)
        throws WebTransformException;

    public void saveLayoutDefinition(String cacheHint, LayoutTag layout)
        throws WebTransformException;
}
