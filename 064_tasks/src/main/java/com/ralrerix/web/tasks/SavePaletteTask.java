/*
 * Saves a list of colors as a palette in a fixed system folder and returns the palette ID as
 * "pltid" on the root block. Without an object ID it creates a new palette under the requested
 * name. With an ID it loads that palette, replaces its colors and saves it over itself under its
 * current name. If the requested name differs, it then renames the palette with moveObject.
 */
package com.ralrerix.web.tasks;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.objects.WebFolder;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebObjectSource;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebObjectsFactory;
import com.ralrerix.web.objects.WebPalette;

/**
 * This task saves a Palette
 */
public class SavePaletteTask extends AbstractBaseTask {
	private static final String PARAM_NAME_COLORS = "colors";
	private static final String PARAM_NAME_LABEL = "objectname";

	private TaskParameterMetadata colorsParam;
	private TaskParameterMetadata nameParam;

	/**
	 * Subclasses can pass their own description here; the no-argument constructor supplies the
	 * default one.
	 */
	public SavePaletteTask(String description) {
		super(description);

		addSessionStateParam(false, null);
		addObjectIDParam(false, "");

		colorsParam = addParameterMetadata(PARAM_NAME_COLORS, "comma separated integer colors.", true, "");
		nameParam = addParameterMetadata(PARAM_NAME_LABEL, "name", true, "");
	}

	public SavePaletteTask() {
		this("This task saves a Palette.");
	}

	@Override
	public void processRequest(TaskRequestContext context, MarkupOutput output) throws TaskException {
		RequestKeys requestKeys = context.getRequestKeys();
		checkForRequiredParameters(requestKeys);

		WebIServerSession webIServerSession = context.getWebIServerSession("sessionState",
				"mstrSessionID");
		WebObjectsFactory factory = webIServerSession.getFactory();
		WebObjectSource os = factory.getObjectSource();

		String paletteID = objectIDParam.getValue(requestKeys);
		// Colors are split on commas without trimming. For example, "255,65280" gives two entries,
		// "1, 2" keeps " 2" with its leading space, and an empty value gives one empty entry.
		String[] colors = colorsParam.getValue(requestKeys).split(",");
		String paletteName = nameParam.getValue(requestKeys);

		WebObjectInfo objectInfo = null;

		try {
			WebFolder f = (WebFolder) os.getObject(os.getFolderID(94),
					8);

			// A null or empty ID, which is also the registered default, selects the create path.
			if (com.ralrerix.utils.StringUtils.isEmpty(paletteID)) {
				// saveAs
				WebPalette palette = (WebPalette) os.getNewObject(71,
						17921);

				palette.setColors(colors);

				objectInfo = os.saveAs(palette, paletteName, f, false);
			} else {
				WebPalette palette = (WebPalette) os.getObject(paletteID, 71, true);
				palette.setColors(colors);

				objectInfo = os.saveAs(palette, palette.getName(), f, true);

				// Names are compared ignoring case. For example, "Blues" against "blues" leaves
				// the name unchanged.
				if(!paletteName.equalsIgnoreCase(palette.getName())) {
					//Rename palette
					os.moveObject(objectInfo.getID(), objectInfo.getType(), paletteName);
				}
			}

			// objectInfo comes from whichever saveAs ran, so both paths report the saved object's
			// ID.
			context.getRootBlock("BaseBlock", output).put("pltid", objectInfo.getID());
			
		} catch (WebObjectsException e) {
			throw new TaskInternalException(e);
		}
	}
}
