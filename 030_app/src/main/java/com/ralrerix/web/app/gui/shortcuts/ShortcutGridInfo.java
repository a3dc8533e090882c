/*
 * Renders a shortcut as a one-line select list of the objects in a report's template. The list
 * starts with four fixed options and then adds one option per row, column and page unit, and one
 * per template metric. Each option value is a comma-joined code of axis, position and unit type,
 * built by generateAxisPositionUnitCode. Output appears only when the shortcut is enabled and the
 * features root is a ReportBean. If the template cannot be read, a div holding only the id and
 * attributes is written.
 */
package com.ralrerix.web.app.gui.shortcuts;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.Shortcut;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.ReportBean;
import com.ralrerix.web.beans.WebComponent;
import com.ralrerix.web.objects.WebAxis;
import com.ralrerix.web.objects.WebTemplate;
import com.ralrerix.web.objects.WebTemplateMetrics;
import com.ralrerix.web.objects.WebTemplateUnit;
import com.ralrerix.web.tags.Tag;

/**
 * This class implements a shortcut for grid object information type.
 *
 */
public class ShortcutGridInfo extends AbstractShortcut
{
	
	// Class name used for logging
	private static final String CLASS_NAME = "com.ralrerix.web.app.gui.shortcuts.ShortcutGridInfo";
	
    /**
     * Renders the HTML representation of a shortcut.
     * This will be a drop-down list of the grid's objects.
     *
     *
     * @param out current rendering context
     * @return true if the element was rendered, false if it was not rendered
     * @see com.ralrerix.web.beans.MarkupRenderer#renderElement(MarkupOutput)
     */
	public boolean renderElement(MarkupOutput out) 
	{
		if(Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "renderElement", out);

		WebComponent features = getFeaturesRoot();

		boolean bIsEnabled = _config.isShortcutEnabled(getFeatures(), features);

		// When either test fails nothing is written, but the method still returns true, so callers
		// cannot tell an empty render from a full one.
		if (bIsEnabled && features instanceof ReportBean)
		{
			Shortcut _shortcut = getShortcut();
			
			// get the grid
			ReportBean grid = (ReportBean)features;

			// get the template
			WebTemplate template = null;
			// Any exception while getting the report instance or its template is logged at SEVERE
			// without the exception itself and then swallowed. The template stays null, so only
			// the bare div is rendered.
			try
			{
				template = grid.getReportInstance().getTemplate();
	        }
	        catch(Exception e)
			{
	        	Log.logger.logp(Level.SEVERE, CLASS_NAME, "renderElement", "Grid template not found.");
	        }
					
			{
				// create a div tag
				Tag divTag = getTagsFactory().newDivTag();
				// The div's id and attributes come from getShortcut(), not from _config, which
				// only decides the enabled state.
				divTag.setId(_shortcut.getName());
				addAttributesToTag(divTag, _shortcut.getAttributeList());
								
				if (template != null)
				{
					// create a <SELECT>
					Tag selectTag = getTagsFactory().newTag("select");
					selectTag.setAttribute("size", "1");

					// create <OPTION>s

					// All
					Tag optionTag = selectTag.addChild("option");
					// The fixed options use set triples passed straight through; for example (0,
					// -9999, 7) becomes the value "0,-9999,7".
					optionTag.setAttribute("value", generateAxisPositionUnitCode(0, -9999, 7));
					String sDescriptor = getDescriptor(2461);
					optionTag.addTextChild(sDescriptor);
					
					// Attributes
					optionTag = selectTag.addChild("option");
					optionTag.setAttribute("value", generateAxisPositionUnitCode(1, 0, 3));					
					sDescriptor = getDescriptor(2185);
					optionTag.addTextChild(sDescriptor); 
					
					// Group Of Attributes
					optionTag = selectTag.addChild("option");
					optionTag.setAttribute("value", generateAxisPositionUnitCode(2, 0, 4));
					sDescriptor = getDescriptor(2184);
					optionTag.addTextChild(sDescriptor); 

					// Metric
					optionTag = selectTag.addChild("option");
					optionTag.setAttribute("value", generateAxisPositionUnitCode(0, -999, 6));
					sDescriptor = getDescriptor(2460);
					optionTag.addTextChild(sDescriptor);
					optionTag.setAttribute("metric", "1");

					// add rows, skipping units of type 3
					WebAxis rows = template.getRows();
					// Positions are 1-based: row unit i gets position i + 1 on axis 1, so the
					// second row unit gives "1,2,1". Units of type 3 are skipped but still use up
					// their index, so a position always matches the unit's place on its axis, even
					// with gaps.
					for (int i = 0; i < rows.size(); i++)
					{
						WebTemplateUnit u = rows.get(i);
						if (u.getUnitType() != 3)
						{
							optionTag = selectTag.addChild("option");
							optionTag.setAttribute("value", generateAxisPositionUnitCode(1, i + 1, 1));
							optionTag.addTextChild(HTMLHelper.encode(u.getAlias()));
						}
					}

					// add columns
					WebAxis columns = template.getColumns();
					for (int i = 0; i < columns.size(); i++)
					{
						WebTemplateUnit u = columns.get(i);
						if (u.getUnitType() != 3)
						{
							optionTag = selectTag.addChild("option");
							// Columns use axis 2 and the same 1-based positions and skip rule as
							// rows.
							optionTag.setAttribute("value", generateAxisPositionUnitCode(2, i + 1, 1));
							optionTag.addTextChild(HTMLHelper.encode(u.getAlias()));
						}
					}

					// add pages
					WebAxis pages = template.getPages();
					for (int i = 0; i < pages.size(); i++)
					{
						WebTemplateUnit u = pages.get(i);
						if (u.getUnitType() != 3)
						{
							optionTag = selectTag.addChild("option");
							// Pages use axis 3; otherwise the coding is the same as for rows and
							// columns.
							optionTag.setAttribute("value", generateAxisPositionUnitCode(3, i + 1, 1));
							optionTag.addTextChild(HTMLHelper.encode(u.getAlias()));
						}
					}

					// add metrics
					if (template.hasMetrics())
					{
						WebTemplateMetrics metrics = template.getTemplateMetrics();
						// Metrics put their index in the axis slot and -1 in the position slot, so
						// the third metric gives "2,-1,2". They carry the same metric="1" marker
						// as the fixed Metric option.
						for (int i = 0; i < metrics.size(); i++)
						{
							optionTag = selectTag.addChild("option");
							optionTag.setAttribute("value", generateAxisPositionUnitCode(i, -1, 2));
							optionTag.addTextChild(HTMLHelper.encode(metrics.get(i).getAlias()));
							optionTag.setAttribute("metric", "1");
						}
					}

					// assign <SELECT> to div
					divTag.addChild(selectTag);
				}

				divTag.render(out);
			}			
		}

		if(Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "renderElement");

		return true;
	}
	  
	/**
	 * Turns each number into text with String.valueOf and hands the work to the String overload.
	 */
	private String generateAxisPositionUnitCode(int axisNum, int positionNum, int unitTypeNum)
	{
		if(Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "generateAxisPositionUnitCode", new Object[]{String.valueOf(axisNum), String.valueOf(positionNum), String.valueOf(unitTypeNum)});

		String result = generateAxisPositionUnitCode(String.valueOf(axisNum), String.valueOf(positionNum), String.valueOf(unitTypeNum));

		if(Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "generateAxisPositionUnitCode", result);

		return result;
	}

	private String generateAxisPositionUnitCode(String axisNum, String positionNum, String unitTypeNum)
	{
		if(Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "generateAxisPositionUnitCode", new Object[]{axisNum, positionNum, unitTypeNum});

		// The parameters are Strings, so each ',' is added as text; with int operands, + would add
		// the char's numeric value instead. For example ("1", "3", "1") gives "1,3,1".
		String result = axisNum + ',' + positionNum + ',' + unitTypeNum;

		if(Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "generateAxisPositionUnitCode", result);

		return result;
	}

}
