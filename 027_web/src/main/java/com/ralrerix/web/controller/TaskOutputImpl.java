package com.ralrerix.web.controller;

import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.WebBeanFactory;
import com.ralrerix.web.tasks.TaskOutput;

import java.util.HashMap;
import java.util.Map;

/**
 * The implementation class for the task output.
 */
class TaskOutputImpl implements TaskOutput {

    /** The primary content (maybe null). */
    private MarkupOutput primaryContent;

    /** The other contents (may be null). */
    private Map<String, MarkupOutput> otherContentMap;

    /** Internal flag. */
    private boolean responseIsComplete = false;

    /**
     * Default constructor.
     */
    public TaskOutputImpl() {
        super();
    }

    /**
     * Obtain the primary content.
     * @param createContent Create a primary content for this task if one has not been created.
     * @return The primary content for this task. May return null if no primary content has been created
     *   and createContent is false.
     */
    public MarkupOutput getPrimaryContent(boolean createContent) {
        // Lazily creates the primary content on first request with createContent true; later calls
        // return that same instance whether or not createContent is set.
        if (primaryContent == null && createContent) {
            primaryContent = WebBeanFactory.getInstance().newMarkupOutput();
        }
        return primaryContent;
    }

    /**
     * Obtain the secondary content. If the content has not been created yet, it will be created when
     * createContent is true.
     * @param contentType The secondary content whose html output will be retrieved.
     * @param createContent True if always creating the markup output, false if not.
     * @return the markup output
     */
    public MarkupOutput getOtherContent(String contentType, boolean createContent) {
        // A lookup-only call must not allocate the map or an entry, so an unknown content type
        // yields null rather than a new output.
        if (!createContent) {
            if (otherContentMap == null || !otherContentMap.containsKey(contentType)) {
                return null;
            }
        }

        MarkupOutput markupOutput = null;
        // Is there an entry?
        if (otherContentMap != null && otherContentMap.containsKey(contentType)) {
            // An existing entry wins even when createContent is true, so each content type maps to
            // at most one markup output for the life of this object.
            markupOutput = otherContentMap.get(contentType);
        }
        else {
            if (otherContentMap == null) {
                // The map is allocated only when the first secondary content is actually created.
                otherContentMap = new HashMap<String, MarkupOutput>();
            }
            markupOutput = WebBeanFactory.getInstance().newMarkupOutput();
            otherContentMap.put(contentType, markupOutput);
        }
        return markupOutput;
    }

    /**
     * Used to note if the generated content will completly override the processRequest call. When
     * true, the following is performed:
     * <ul>
     * <li>If the <code>upRequestHanlderScreen</code> has not been assigned to the request then the
     * {@link #getPrimaryContent(boolean)} content is assigned to it (content types and all)
     * <li>All subsequent groups that had been registered for post processing are skipped.
     * </ul>
     * @return true when {@link #getPrimaryContent(boolean)} is set and the primary content will override.
     */
    public boolean getResponseIsComplete() {
        return responseIsComplete;
    }

    /**
     * Set to true when generated content should be assigned as the request handler screen during the
     * processRequest call. This type of assignment will short-circuit the mandatory processing step
     * required in this call.
     * @param outputIsComplete true when generated content should be assigned as the screen, false if
     * not.
     */
    public void setResponseIsComplete(boolean outputIsComplete) {
        // Read by TaskProcessor after the task runs: true makes it keep any handler screen already
        // set and mark the request complete.
        responseIsComplete = outputIsComplete;
    }
}
