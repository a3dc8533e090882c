/*
 * Reads map coordinates from a file named by a relative path parameter and attaches the resulting
 * block as the coords property of the BaseBlock root in the primary content. The path is screened
 * first, so absolute paths and paths climbing above their base are refused. Every failure,
 * including that refusal, is rethrown as a TaskException carrying only the message.
 */
package com.ralrerix.web.app.tasks;

import com.ralrerix.web.app.transforms.VisualizationsHelper;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.tasks.AbstractBaseTask;
import com.ralrerix.web.tasks.TaskException;
import com.ralrerix.web.tasks.TaskOutput;
import com.ralrerix.web.tasks.TaskParameterMetadata;
import com.ralrerix.web.tasks.TaskRequestContext;

import java.nio.file.Path;
import java.nio.file.Paths;

public class GetMapCoordinates extends AbstractBaseTask {

	public static final String MAP_FILE_NAME = "coordinatesFile";
	
	public GetMapCoordinates() {
		super("This task will read the map co-ordinates from a html file");
	}

	/**
	 * This field initializer runs after the superclass constructor returns, so the parameter is
	 * registered on an already initialized base task.
	 */
	protected TaskParameterMetadata fileNameParam = addParameterMetadata("coordinatesFile",
			"Relative path of the map file that need to be parsed", false,
			"VisFramework/map/USAMapCoords.html");
	
	
	
	@Override
	public void processRequest(TaskRequestContext context, TaskOutput output) throws TaskException {

		try {

			RequestKeys keys = context.getRequestKeys();

			// check what paremeters are needed
			checkForRequiredParameters(keys);

			// get the relative path of the map file to be parsed
			String file = this.fileNameParam.getValue(keys);
			if (!isRelativeInsideBase(file)) {
				throw new TaskException("Invalid map file path: " + file);
			}

			Block block = VisualizationsHelper.getMapCoordsFromFile(file, context.getContainerServices());
			Block root = context.getRootBlock("BaseBlock", output.getPrimaryContent(true));
			root.setOrCreateProperty("coords", "Block", block);

		} catch (Exception xc) {
			throw new TaskException(xc.getMessage());
		}
	}

	private static boolean isRelativeInsideBase(String path) {
		if (path == null) {
			return true;
		}
		// Backslashes become slashes before normalizing, so a\..\..\x becomes ../x, whose first
		// name is .. and is refused; a null path is accepted without checks.
		Path normalized = Paths.get(path.replace('\\', '/')).normalize();
		if (normalized.isAbsolute() || normalized.getRoot() != null) {
			return false;
		}
		return normalized.getNameCount() == 0 || !"..".equals(normalized.getName(0).toString());
	}
}
