package com.ralrerix.web.app.gui.shortcuts;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.Shortcut;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.ReportBean;
import com.ralrerix.web.beans.WebComponent;
import com.ralrerix.web.objects.WebTemplate;
import com.ralrerix.web.tags.Tag;

/**
 * This class implements a shortcut for grid levels type.
 * 
 *
 */
public class ShortcutGridLevels extends AbstractShortcut
{
	// Class name used for logging
	private static final String CLASS_NAME = "com.ralrerix.web.app.gui.shortcuts.ShortcutGridLevels";

	/**
	 * Renders the HTML representation of a shortcut. This will be a
	 * drop-down list of grid levels.
	 * 
	 * @param out
	 *            current rendering context
	 * @return true if the element was rendered, false if it was not rendered
	 * @see com.ralrerix.web.beans.MarkupRenderer#renderElement(MarkupOutput)
	 */
	public boolean renderElement(MarkupOutput out)
	{
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "renderElement", out);

		WebComponent features = getFeaturesRoot();

		boolean bIsEnabled = _config.isShortcutEnabled(getFeatures(), features);

		// Like the grid info shortcut, nothing is rendered unless enabled on a report bean, and
		// true is still returned.
		if (bIsEnabled && features instanceof ReportBean)
		{
			Shortcut _shortcut = getShortcut();

			// get the grid
			ReportBean grid = (ReportBean) features;

			// get the template
			WebTemplate template = null;
			try
			{
				template = grid.getReportInstance().getTemplate();
			}
			catch (Exception e)
			{
				Log.logger.logp(Level.SEVERE, CLASS_NAME, "renderElement", "Grid template not found.");
			}

			// create a div tag
			Tag divTag = getTagsFactory().newDivTag();
			divTag.setId(_shortcut.getName());
			addAttributesToTag(divTag, _shortcut.getAttributeList());

			if (template != null)
			{

				// create a <SELECT>
				Tag selectTag = getTagsFactory().newTag("select");
				selectTag.setAttribute("size", "1");

				// create <OPTION>s
				
				// All grid levels
				Tag optionTag = selectTag.addChild("option");
				optionTag.setAttribute("value", String.valueOf(5));
				String sDescriptor = getDescriptor(2461);
				optionTag.addTextChild(sDescriptor);
				
				optionTag = selectTag.addChild("option");
				optionTag.setAttribute("value", String.valueOf(1));
				sDescriptor = getDescriptor(2033);
				optionTag.addTextChild(sDescriptor);

				optionTag = selectTag.addChild("option");
				optionTag.setAttribute("value", String.valueOf(2));
				sDescriptor = getDescriptor(2175);
				optionTag.addTextChild(sDescriptor);

				optionTag = selectTag.addChild("option");
				optionTag.setAttribute("value", String.valueOf(3));
				sDescriptor = getDescriptor(2034);
				optionTag.addTextChild(sDescriptor);

				optionTag = selectTag.addChild("option");
				optionTag.setAttribute("value", String.valueOf(4));
				sDescriptor = getDescriptor(2035);
				optionTag.addTextChild(sDescriptor);		
				

				// assign <SELECT> to div
				divTag.addChild(selectTag);
			}

			divTag.render(out);
		}

		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "renderElement");

		return true;
	}
}
