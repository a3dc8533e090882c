package com.ralrerix.web.app.taglibs;

import com.ralrerix.web.beans.MarkupOutput;

import java.io.IOException;

/**
 * Superclass of the helpers of tags without a body. The tag hands the page component to the helper,
 * writes the helper's content in place of the tag, then cleans the helper's state.
 */
public abstract class AbstractNoBodyTagHelper extends MstrPageTagHelper {

    /**
     * Generates the markup that replaces the tag in the page.
     * @return the markup of this tag; null writes nothing.
     * @throws IOException when the content cannot be generated.
     */
    public abstract MarkupOutput getContent() throws IOException;
}
