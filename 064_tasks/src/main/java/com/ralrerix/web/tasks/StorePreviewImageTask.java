package com.ralrerix.web.tasks;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.objects.WebBlob;
import com.ralrerix.web.objects.WebFolder;
import com.ralrerix.web.objects.WebObjectSource;
import com.ralrerix.web.objects.WebObjectsException;

/**
 * 
 * This Task stores the passed preview image
 */
public class StorePreviewImageTask extends AbstractBaseTask
{

    /**
     * Parameter for the request, which stores the document or report ID which corresponds to the preview image
     */
    private static final String PARAM_PARENT_ID = "parentID";

    /**
     * Parameter for request, which stores the image data from preview image
     */
    private static final String PARAM_IMAGE_DATA = "imageData";

    /**
     * Parameter Meta Data for the request
     */
    private TaskParameterMetadata parentIDParam;

    /**
     * Optional in its metadata, but checkForRequiredParameters rejects an empty value before any
     * work is done.
     */
    protected TaskParameterMetadata imageDataParam;

    public StorePreviewImageTask()
    {
        super("This task uploads preview image of a report or document from last execution.");
        addSessionStateParam(false, null);
        addMessageIDParam(true, null);
        addResultFlagsParam(false, null);
        addMaxWaitParam(false);
        addPollingFrequencyParam(false);
        parentIDParam = addParameterMetadata(PARAM_PARENT_ID, "The ID of the report or document corresponding to the preview image", false, null, "guid", null);
        imageDataParam = addParameterMetadata(PARAM_IMAGE_DATA, "The image preview to be stored", false, "", "string", null);
    }

    @Override
    public void processRequest(TaskRequestContext requestCtx, MarkupOutput out) throws TaskException
    {
        RequestKeys k = requestCtx.getRequestKeys();

        // Runs before any server call, so a request with a missing ID or image data never creates
        // objects.
        checkForRequiredParameters(k);

        try
        {
            // store the preview image
            WebObjectSource objectSource = requestCtx.getWebIServerSession("sessionState", "mstrSessionID").getFactory().getObjectSource();
            // The blob is created before the folder lookup, but it is only saved if a preview
            // folder is found or created.
            WebBlob webBlob = (WebBlob) objectSource.getNewObject(63, 16130);

            // get the user's personal objects folder
            WebFolder personalObjectsFolder = null;
            WebFolder previewFolder = null;
            try
            {
                // Collects the path from the root down to the personal folder, one segment at a
                // time, each segment ending in a backslash.
                String relationName = "";

                // get the user folder
                WebFolder rootFolder = objectSource.getRoot();
                WebFolder currentFolder = (WebFolder) objectSource.getObject(objectSource.getFolderID(19), 8, true);
                personalObjectsFolder = currentFolder;
                // Walks up through the parents, prepending each name, until the root folder is
                // reached. The root's own name is not added.
                while (!rootFolder.equals(currentFolder))
                {
                    relationName = currentFolder.getName() + "\\" + relationName;
                    currentFolder = currentFolder.getParent();
                }
                // Example: if the personal folder is B inside A under the root, relationName is
                // "A\B\" and the path is "\A\B\My Previews".
                String folderName = "\\" + relationName + "My Previews";

                // Throws WebObjectsException when the path does not exist, which sends control to
                // the create branch below.
                previewFolder = (WebFolder) objectSource.getObjectByPath(folderName, 8);
            }
            catch (WebObjectsException e)
            {
                // the My Previews folder for the user does not exist, so create it
                if (personalObjectsFolder != null)
                {
                    String personalPreviewFolderID = objectSource.createFolder("My Previews", personalObjectsFolder.getID());
                    previewFolder = (WebFolder) objectSource.getObject(personalPreviewFolderID, 8, true);
                }
            }

            // One blob per report or document ID. saveAs is called with true, so a later preview
            // for the same ID reuses this name.
            String blobName = parentIDParam.getValue(k) + "-preview";

            // fill the WebBlob object with the image data
            webBlob.setBlob(imageDataParam.getValue(k).getBytes());

            // store the image in My Previews folder for the user
            if (previewFolder != null)
            {
                objectSource.saveAs(webBlob, blobName, previewFolder, true);
            }
        }
        catch (WebObjectsException e)
        {
            // Logged here because the task layer only sees the wrapped TaskException.
            Log.logger.logp(Level.WARNING, "StorePreviewImageTask", "processRequest", e.getMessage());
            throw new TaskException(e);
        }
    }

    // This method checks if all the required parameters has been supplied
    @Override
    protected void checkForRequiredParameters(RequestKeys requestKeys) throws TaskRequestMalformedException
    {
        // The parent ID is checked first, so a request missing both values reports only the
        // missing ID.
        String parentID = "";

        if (parentIDParam != null)
        {
            parentID = parentIDParam.getValue(requestKeys);
        }

        // Covers both an uninitialised parameter field and an empty request value.
        if (parentIDParam == null || StringUtils.isEmpty(parentID))
        {
            throw new TaskRequestMalformedException(String.format("The report or document ID is missing when trying to store preview image."));
        }
        else
        {
            String imageData = "";

            if (imageDataParam != null)
            {
                imageData = imageDataParam.getValue(requestKeys);
            }

            if (imageDataParam == null || StringUtils.isEmpty(imageData))
            {
                throw new TaskRequestMalformedException(String.format("The preview image data is missing."));
            }
        }
    }
}
