/*
 * Serves layouts whose source location string is the layout text itself. retrieveLayoutDefinition
 * wraps that text and the parser in a LayoutCacheHint for the inherited getLayout, and
 * getLayoutString hands the same text back unchanged.
 */
package com.ralrerix.web.transform;

import com.ralrerix.utils.cache.CacheException;
import com.ralrerix.web.tags.LayoutTag;

public class LayoutSourceString
    extends AbstractLayoutSource
{
    public String getDescription() {
        return "This layout source object saves a layout definition directly inside " +
            "the Style Catalog. The source location is assumed to be the layout " +
            "definition itself.";
    }

    public LayoutTag retrieveLayoutDefinition(String cacheHint,
                                        LayoutParser parser)
        throws WebTransformException {
        //Retrieve layout.
        checkNullObject(cacheHint, "Null layout source location.");
        // Both checks run before the hint is built and before getLayout is called.
        checkNullObject(parser, "Null layout parser.");

        //pass layout location and parser to the layout cache
        LayoutCacheHint hint =
            new LayoutCacheHint(cacheHint, parser, this);

        LayoutTag returnLayout;
        try {
            returnLayout = getLayout(hint);
        }catch (CacheException ex) {
            // Cache failures reach callers only as WebTransformException.
            throw new WebTransformException(ex);
        }

        return returnLayout;
    }

    public void saveLayoutDefinition(String cacheHint,
                                LayoutTag layout)
        throws WebTransformException {
    }

    protected String getLayoutString(String location) {
        // The location is returned as the content, with no file or stream read.
        return location;
    }
}
