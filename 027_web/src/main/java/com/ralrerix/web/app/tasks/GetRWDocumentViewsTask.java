/*
 * Lists the layout views defined for a report document instance, found by message ID in the server
 * session, as a block tree rendered into the primary content. The root block carries cvi, the
 * current view index, only when views exist. It carries sho, the ShowHiddenObjects setting, only
 * when that property can be read. It always carries a views list with one RWDocumentView block per
 * view. A failure to obtain the instance becomes an internal error, and a failure on any single
 * view aborts the whole request.
 */
package com.ralrerix.web.app.tasks;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.blocks.BlockFactory;
import com.ralrerix.web.blocks.BlockList;
import com.ralrerix.web.objects.RWDocumentView;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebProperty;
import com.ralrerix.web.objects.WebPropertyGroup;
import com.ralrerix.web.objects.WebPropertySet;
import com.ralrerix.web.objects.rw.RWInstance;
import com.ralrerix.web.tasks.AnswerPromptsTask;
import com.ralrerix.web.tasks.TaskConfigurationException;
import com.ralrerix.web.tasks.TaskException;
import com.ralrerix.web.tasks.TaskInternalException;
import com.ralrerix.web.tasks.TaskOutput;
import com.ralrerix.web.tasks.TaskRequestContext;
import com.ralrerix.web.tasks.TaskRequestMalformedException;

import java.util.Iterator;

/**
 * A class representing the GetRWDocumentViewsTask.
 * 
 */
public class GetRWDocumentViewsTask extends AbstractAppTask {

    // Fully-qualified class name, for purposes of logging.
    private static final String CLASS_NAME = "com.ralrerix.web.app.tasks.GetRWDocumentViewsTask";

    /**
     * Block type name for each view entry; the short names below are the property keys set on such
     * a block.
     */
    private static final String BLK_RWDOCUMENTVIEW = "RWDocumentView";
    private static final String BLP_RWDOCUMENTVIEW_NAME = "n";
    private static final String BLP_RWDOCUMENTVIEW_RESOLUTION_X = "srx";
    private static final String BLP_RWDOCUMENTVIEW_RESOLUTION_Y = "sry";
    private static final String BLP_RWDOCUMENTVIEW_DENSITY = "sd";
    private static final String BLP_RWDOCUMENTVIEW_ORIENTATION = "ori";

    /**
     * Constructor.
     */
    public GetRWDocumentViewsTask() {
        super("This task gets the document views for a RW document.");

        // The session parameter is registered as optional, while the message ID that identifies
        // the document instance is required.
        addSessionStateParam(false, null);
        addMessageIDParam(true, null);

    }

    /**
     * Looks up one property by section and key in the instance's document properties. It returns
     * null when the group, section or key is absent, or when any exception is thrown; the
     * exception is logged as a warning rather than propagated. Callers must treat null as a
     * missing value, not as an error.
     */
    private WebProperty getRWProperty(RWInstance instance, String section, String key) {
        WebProperty prop = null;
        try {
            WebPropertyGroup docProps = instance.getDocumentProperties();
            if (docProps != null) {
                WebPropertySet sec = null;
                if (docProps.hasItemByName(section)) {
                    sec = docProps.findItemByName(section);
                }
                if (sec != null && sec.hasItemByName(key)) {
                    prop = sec.getItemByName(key);
                }
            }
        } catch (Exception e) {
            Log.logger.logp(Level.WARNING, "GetDocumentViewsTask", "getRWProperty", "Property not found (" + key + "):" + e.getMessage()); //$NON-NLS-1$
        }
        return prop;
    }

    /**
     * Processes the GetRWDocumentViewsTask request.
     * 
     * @param context
     *            This task request context.
     * @param output
     *            This output of this task.
     * 
     * @throws TaskRequestMalformedException
     * @throws TaskInternalException
     */
    @Override
    public void processRequest(TaskRequestContext context, TaskOutput output)
            throws TaskException {
        try {
            RequestKeys keys = context.getRequestKeys();
            checkForRequiredParameters(keys);

            WebIServerSession session = context.getWebIServerSession("sessionState", null);

            if (session == null) {
                throw new TaskRequestMalformedException("Unable to obtain I-Server session for task.");
            }
            // The result is cast to RWInstance, so the message ID must lead to an instance of that
            // type or the cast fails with ClassCastException.
            RWInstance rwInstance = (RWInstance) AnswerPromptsTask.getResultSetInstance(session.getFactory(), msgIDParam.getValue(keys),
                    -1, 55, false);

            // create new block for views parameters
            Block viewsBlock = BlockFactory.getInstance().newBlock();

            boolean hasViews = false;
            Iterator iter = null;
            // A null views collection leaves hasViews false and iter null; the root block then has
            // no cvi property but still gets a views list.
            if (rwInstance.getDefinition().getDocumentViews() != null) {
                hasViews = true;
                iter = rwInstance.getDefinition().getDocumentViews().iterator();
                viewsBlock.setOrCreateProperty("cvi", "Integer", rwInstance.getDefinition().getDocumentViews().getCurrentIndex());
            }

            // save info related to show hidden objects
            WebProperty showHiddenProp = getRWProperty(rwInstance, "RWDocumentProperties", "ShowHiddenObjects");
            if (showHiddenProp != null) {
                viewsBlock.setOrCreateProperty("sho", "Integer", showHiddenProp.getValue());
            }

            // fill in views list
            BlockList viewsList = BlockFactory.getInstance().newBlockList();
            viewsBlock.setOrCreateProperty("views", "List", viewsList);

            // The views list was set on the root whether or not views exist, so clients always
            // find a views property, possibly empty.
            if (hasViews)
            {
                while (iter.hasNext())
                {
                    try
                    {
                        RWDocumentView view = (RWDocumentView) iter.next();
                        Block blkView = BlockFactory.getInstance().newBlock(BLK_RWDOCUMENTVIEW);
                        buildRWDocumentViewBlock(blkView, view.getName(), view.getResolutionX(), view.getResolutionY(), view.getDensity(),
                                view.getOrientation());
                        viewsList.add(blkView);
                    } catch (Exception e) {
                        Log.logger.logp(Level.WARNING, CLASS_NAME, "processRequest", "Generate RWDocumentView block failed.", e); //$NON-NLS-1$
                        // A failure on one view ends the loop by throwing, so no partial list is
                        // returned; the outer catch handles only WebObjectsException, so this
                        // exception is not caught there.
                        throw new TaskConfigurationException(e);
                    }
                }
            }
            context.setRootBlock(viewsBlock, output.getPrimaryContent(true));

        } catch (WebObjectsException e) {
            Log.logger.logp(Level.WARNING, CLASS_NAME, "processRequest", "Get RW instance failed.", e); //$NON-NLS-1$
            throw new TaskInternalException(e);
        }

    }

    /**
     * Sets the five view attributes on a block made with the RWDocumentView type, reading each
     * property with getProperty by its short name.
     */
    private void buildRWDocumentViewBlock(Block block, String name, int rx, int ry, int density, int orientation) {
        block.getProperty(BLP_RWDOCUMENTVIEW_NAME).setValue(name);
        block.getProperty(BLP_RWDOCUMENTVIEW_RESOLUTION_X).setValue(rx);
        block.getProperty(BLP_RWDOCUMENTVIEW_RESOLUTION_Y).setValue(ry);
        block.getProperty(BLP_RWDOCUMENTVIEW_DENSITY).setValue(density);
        block.getProperty(BLP_RWDOCUMENTVIEW_ORIENTATION).setValue(orientation);
    }
}
