/*
 * Returns map coordinates parsed from an HTML coordinates file named in the request. The requested
 * name must end in .html and must match a shape file from the page manager's shape file maps
 * before VisualizationsHelper reads it. The resulting block is set as the 'coords' property of the
 * 'BaseBlock' root block in the primary output.
 */
package com.ralrerix.web.app.tasks;

import com.ralrerix.web.app.ShapeFileMap;
import com.ralrerix.web.app.ShapeFileMaps;
import com.ralrerix.web.app.transforms.VisualizationsHelper;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.tasks.TaskException;
import com.ralrerix.web.tasks.TaskOutput;
import com.ralrerix.web.tasks.TaskParameterMetadata;
import com.ralrerix.web.tasks.TaskRequestContext;
import com.ralrerix.web.tasks.TaskRequestMalformedException;

/**
 * This class is responsible for fetching the co-ordinates for the blocks inside a HTML file
 * 
 */
public class GetMapCoordinates extends AbstractAppTask
{
    public static final String MAP_FILE_NAME = "coordinatesFile";

    /**
     * Optional parameter whose metadata default is the USA map coordinates file.
     */
    protected TaskParameterMetadata fileNameParam = addParameterMetadata(GetMapCoordinates.MAP_FILE_NAME, "Relative path of the map file that need to be parsed", false, "VisFramework/map/USAMapCoords.html");

    /**
     * Constructor, uses the super
     */
    public GetMapCoordinates()
    {
        super("This task will read the map co-ordinates from a html file");
    }

    /**
     * This method checks whether the given file name matches with one of the valid shape files
     */
    @SuppressWarnings("unchecked")
    public boolean isValidShapeFile(TaskRequestContext reqCtx, String fileName)
    {
        // Remains false when no shape file maps are configured, so every name is then rejected.
        boolean isFilePathValid = false;
        ShapeFileMaps shapefileMaps = ((AppTaskRequestContext) reqCtx).getAppContext().getPageManager().getShapeFileMaps();

        for (int i = 0; i < shapefileMaps.size(); i++)
        {
            ShapeFileMap fileMap = ((ShapeFileMap) shapefileMaps.get(i));
            String validFileName = fileMap.getShapeFile();
            // A configured name matches with or without a leading slash, e.g. a configured
            // 'map/a.html' accepts both 'map/a.html' and '/map/a.html'.
            if (fileName.equals(validFileName) || fileName.equals("/" + validFileName))
            {
                isFilePathValid = true;
                break;
            }
        }

        return isFilePathValid;
    }

    @Override
    public void processRequest(TaskRequestContext reqCtx, TaskOutput output) throws TaskException
    {
        try
        {
            RequestKeys req = reqCtx.getRequestKeys();

            checkForRequiredParameters(req);

            String fileName = fileNameParam.getValue(req);
            
            // The extension check runs before the shape-file lookup, so a name without .html is
            // rejected without reading the configuration.
            if (!fileName.endsWith(".html"))
            {
                throw new TaskRequestMalformedException("Invalid file name");
            }
            
            if (!isValidShapeFile(reqCtx, fileName))
            {
                throw new TaskRequestMalformedException("Invalid file path");
            }
            // get the shapes as a block
            Block objShapes = VisualizationsHelper.getMapCoordsFromFile(fileName, reqCtx.getContainerServices());

            reqCtx.getRootBlock("BaseBlock", output.getPrimaryContent(true)).setOrCreateProperty("coords", "Block", objShapes);
        }
        catch (Exception e)
        {
            // Every failure, including the malformed-request cases above, is rethrown as a
            // TaskException that carries only the original message.
            throw new TaskException(e.getMessage());
        }
    }
}
