package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.localization.LocaleInfo;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.beans.ResizeEditorBean;
import com.ralrerix.web.app.gui.Editor;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.app.utils.HTTPHelper;
import com.ralrerix.web.app.utils.OptionsHelper;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.Transformable;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.objects.WebColumn;
import com.ralrerix.web.objects.WebColumns;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.tags.CellTag;
import com.ralrerix.web.tags.InputTag;
import com.ralrerix.web.tags.RowTag;
import com.ralrerix.web.tags.SelectTag;
import com.ralrerix.web.tags.TableTag;
import com.ralrerix.web.tags.Tag;
import com.ralrerix.web.transform.LayoutTransform;

import java.util.Locale;

/**
 * The default transform for the Resize Editor. Allows the user to change the
 * column widths and row heights for the normal grid or the grid within RW
 * document.
 */
public class ResizeEditorTransform extends AbstractEditorTransform
		implements LayoutTransform
{
	/**
	 * Only the resize editor bean is handled; the cast in initializeTransform fails for any other
	 * bean type.
	 */
	private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.ResizeEditorTransform";
	private ResizeEditorBean _resizeEditorBean;

	/**
	 * Unit preference as stored, before locale resolution; used for converting the MAX validation
	 * limits.
	 */
	private String           _prefUnits    = "";
	/**
	 * Pixels per unit used by unit conversion; 96 stays in effect when the preference is missing
	 * or not an integer.
	 */
	private int              _dpi          = 96;
	/**
	 * Units resolved for the current locale from the stored preference; only used to pick the
	 * label shown next to the text boxes.
	 */
	private String           _units        = "";

	public ResizeEditorTransform()
	{
		super();
		// Names the client-side class; the dynamic script file registered in initializeTransform
		// is keyed on it plus "Script".
		scriptClass.setValue("mstrResizeEditorImpl");
	}

	/**
	 * @see com.ralrerix.web.transform.WebTransform#initializeTransform(com.ralrerix.web.transform.Transformable)
	 */
	public void initializeTransform(Transformable o)
	{
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.entering(CLASS_NAME, "initializeTransform");
		}

		// The base class must run first, since getPreferenceValue and _bean depend on it being set
		// up.
		super.initializeTransform(o);
		// get the Resize Editor Bean
		_resizeEditorBean = (ResizeEditorBean) o;

		_prefUnits = getPreferenceValue("units");
		// The preference may be locale-dependent, so it is resolved against the messages locale
		// before being used for labels.
		_units = LocaleInfo.getInstance(_bean.getBeanContext().getMessages().getLocale()).resolveMeasurementUnits(_prefUnits);
        // A missing or non-numeric preference falls back to 96, so later conversions never see an
        // unset DPI.
        _dpi = HTTPHelper.fixInt(this.getPreferenceValue("dpiConversion"), 96);
		addDynamicScriptFile( "resizeEditor.js", getScriptClass() + "Script" );
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.exiting(CLASS_NAME, "initializeTransform");
		}
	}

	/**
	 * @see com.ralrerix.web.transform.WebTransform#getSupportedBeanType()
	 */
	public Class getSupportedBeanType()
	{
		Class retVal = ResizeEditorBean.class;
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.logp(Level.FINE, CLASS_NAME, "getSupportedBeanType",
					"Property value", retVal);
		}
		return retVal;
	}

	/**
	 * @see com.ralrerix.web.transform.WebTransform#getDescription()
	 */
	public String getDescription()
	{
		String retVal = "This transform used by the resize editor bean, will allow the user to change the column widths and row heights for the normal grid or the grid within RW document.";
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.logp(Level.FINE, CLASS_NAME, "getDescription",
					"Property value", retVal);
		}
		return retVal;
	}

	/**
	 * @see com.ralrerix.web.app.transforms.AbstractEditorTransform#renderEditorContents(com.ralrerix.web.beans.MarkupOutput)
	 */
	public void renderEditorContents(MarkupOutput output)
	{
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.entering(CLASS_NAME, "renderEditorContents", output);
		}

		// get the <div> tag wrapping contents
		Tag container = getDivTagAroundContents();

		// check for layout XSLT and apply it if necessary
		if (!renderLayout(container.getContent()))
		{
			// if no XSLT then generate a simple table layout
			TableTag table = getTagsFactory().newTableTag();
			table.setId("edtColumnWidths");
			table.setCellSpacing("1");
			table.setWidth("100%");

			// first row
			RowTag row = table.addRow();

			// -- left cell

			CellTag cell = row.addCell();
			cell.setAttribute("valign", "top");

			Tag span = cell.addChild("span");
			span.setCssClass("mstrHighlighted");
			// Builds the default layout only when renderLayout reports no layout was applied;
			// otherwise the container already holds the contents.
			span.addTextChild(getDescriptor(2592));
			cell.addChild("br");

			// Column modes 1, 2 and 3 match the column scenario values, so exactly one of these
			// three radios is checked.
			this.renderFitToColumnRadioButton(cell.getContent(), 1);
			cell.addTextChild(getDescriptor(2588));
			cell.addChild("br");
			this.renderFitToColumnRadioButton(cell.getContent(), 2);
			cell.addTextChild(getDescriptor(2589));
			cell.addChild("br");
			this.renderFitToColumnRadioButton(cell.getContent(), 3);
			cell.addTextChild(getDescriptor(2050));

			// -- right cell

			cell = row.addCell();
			span = cell.addChild("span");
			span.setCssClass("mstrHighlighted");
			span.addTextChild(getDescriptor(2593));
			cell.addChild("br");
			// Row mode has only two choices here; 3 means a fixed height, so the height box
			// follows this radio.
			this.renderFitToRowRadioButton(cell.getContent(), 2);
			cell.addTextChild(getDescriptor(2589));
			cell.addChild("br");
			this.renderFitToRowRadioButton(cell.getContent(), 3);
			cell.addTextChild(getDescriptor(2597));
			this.renderHeightTextBox(cell.getContent());
			cell.addTextChild(" ");
			this.renderUnitsLabel(cell.getContent());

			// second row
			row = table.addRow();
			cell = row.addCell();
			cell.setColSpan("2");
			cell.setStyle("padding-left: 20px;");

			// The column list spans both cells because it drives the width box below it for a
			// single column or all of them.
			this.renderColumnList(cell.getContent());
			cell.addChild("br");
			span = cell.addChild("span");
			span.addTextChild(getDescriptor(2595));
			this.renderWidthTextBox(cell.getContent());
			cell.addTextChild(" ");
			this.renderUnitsLabel(cell.getContent());

			// generate the table
			table.render(container.getContent());
		}

		// render the container with all contents
		container.render(output);

		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.exiting(CLASS_NAME, "renderEditorContents");
		}
	}

	/**
	 * renders units label
	 * 
	 * @param output
	 */
	public void renderUnitsLabel(MarkupOutput output)
	{

		String units = getUnitsLabel(_units);

		output.append(units);

	}

	/**
	 * Renders the columns list for width selection, in DHTML mode causes the
	 * width text box to be synchronized on selection changes.
	 * 
	 * @param output
	 */
	public void renderColumnList(MarkupOutput output)
	{
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.entering(CLASS_NAME, "renderColumnList", output);
		}

		SelectTag select = getTagsFactory().newSelectTag();
		select.setId("colSelector");

		if (isDhtml())
		{
			select.setAttribute("at", "colSelect");
			select.setAttribute("onchange", "ralrerix.bone('" + getID()
					+ "').getColWidth();");
		}

		Tag option = select.addOption();
		option.setAttribute("value", "*");
		option.addTextChild(getDescriptor(2594));

		WebColumns columns = null;
		try
		{
			columns = _resizeEditorBean.getGridWidths().getColumns(true);
		} catch (WebObjectsException e)
		{
			Log.logger.logp(Level.SEVERE, CLASS_NAME, "renderColumnList",
					e.getMessage(), e);
		}

		if (columns != null)
		{
			// Indexes stay those of the full column list, so a skipped first column leaves no
			// option marked selected and the browser shows the "*" entry.
			for (int index = 0; index < columns.size(); index++)
			{
				WebColumn column = columns.get(index);

				// the column with key 2 is left out when the grid titles overlap check is available
				if (column.getKey().equalsIgnoreCase(String.valueOf(2)))
				{
					if (_resizeEditorBean.getViewBean().isFeatureAvailable(
							"check-grid-titles-overlap"))
						continue;
				}

				option = select.addOption();
				option.setAttribute("value", column.getKey());
				if (index == 0)
				{
					option.setAttribute("selected", "1");
				}
				// The column name is passed with the extra flag so it is encoded as text rather
				// than written as markup.
				option.addTextChild(column.getName(), true);
				option.setAttribute("title", column.getName());
			}
		}
		select.render(output);
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.exiting(CLASS_NAME, "renderColumnList");
		}
	}

	/**
	 * Renders one of the RadioButtons, checks the correct one according to the
	 * saved column mode, in DHTML mode causes the correct width changes when
	 * clicking the radios.
	 * 
	 * @param output
	 * @param mode
	 */
	public void renderFitToColumnRadioButton(MarkupOutput output, int mode)
	{
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.entering(CLASS_NAME, "renderFitToColumnRadioButton",
					new Object[] { output, String.valueOf(mode) });
		}
		// If the scenario cannot be read, mode 3 (fixed) is assumed so the fixed radio ends up
		// checked.
		int colMode = 3;
		try
		{
			colMode = _resizeEditorBean.getGridWidths().getColumnScenario();
		} catch (WebObjectsException e)
		{
			Log.logger.logp(Level.SEVERE, CLASS_NAME,
					"renderFitToColumnRadioButton", e.getMessage(), e);
		}

		InputTag radio = HTMLHelper.newInputRadio("colMode_" + String.valueOf(mode), "colMode",
				String.valueOf(mode), colMode == mode, newNamespaceEncoder());
		if (isDhtml())
		{
			switch (mode)
			{
				case 1:
					radio.setAttribute("at", "colWindow");
					break;
				case 2:
					radio.setAttribute("at", "colAuto");
					break;
				case 3:
					radio.setAttribute("at", "colFixed");
					break;
			}

			// Fixed mode calls a separate client handler because it needs the width box; other
			// modes pass their number to setColMode.
			if (mode == 3)
				radio.setAttribute("onclick", "ralrerix.bone('"
					+ getID() + "').setFixedColMode();");
			else
				radio.setAttribute("onclick", "ralrerix.bone('"
					+ getID() + "').setColMode(" + String.valueOf(mode) + ");");
		}
		radio.render(output);
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.exiting(CLASS_NAME, "renderFitToColumnRadioButton");
		}
	}

	/**
	 * Renders one of the RadioButtons, checks the correct one according to the
	 * saved row mode, in DHTML mode causes the correct width changes when
	 * clicking the radios.
	 * 
	 * @param output
	 * @param mode
	 */
	public void renderFitToRowRadioButton(MarkupOutput output, int mode)
	{
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.entering(CLASS_NAME, "renderFitToRowRadioButton",
					new Object[] { output, String.valueOf(mode) });
		}
		boolean isChecked = false;
		try
		{
			// Only scenario 3 counts as fixed; any other value, or a failed read, leaves the auto
			// radio checked.
			isChecked = _resizeEditorBean.getGridWidths().getRowScenario() == 3;
		} catch (WebObjectsException e)
		{
			Log.logger.logp(Level.SEVERE, CLASS_NAME,
					"renderFitToRowRadioButton", e.getMessage(), e);
		}

		// Created unchecked; the switch below sets "checked" so exactly one of modes 2 and 3 is
		// selected.
		InputTag radio = HTMLHelper.newInputRadio("rowMode_" + String.valueOf(mode), "rowMode",
				String.valueOf(mode), false, newNamespaceEncoder());
		switch (mode)
		{
			case 2:
				radio.setAttribute("at", "rowAuto");
				if (!isChecked)
				{
					radio.setAttribute("checked", "1");
				}
				break;
			case 3:
				radio.setAttribute("at", "rowFixed");
				if (isChecked)
				{
					radio.setAttribute("checked", "1");
				}
				break;
		}

		if (isDhtml())
			radio.setAttribute("onclick", "ralrerix.bone('" + getID()
					+ "').setRowMode(" + String.valueOf(mode) + ");");
		radio.render(output);
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.exiting(CLASS_NAME, "renderFitToRowRadioButton");
		}
	}

	/**
	 * Renders the Width Text Box, in DHTML mode the box causes a refresh of the
	 * selected column width the moment a change occurs.
	 * 
	 * @param output
	 */
	public void renderWidthTextBox(MarkupOutput output)
	{
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.entering(CLASS_NAME, "renderWidthTextBox", output);
		}
		// Starts empty; the client fills it from the selected column through getColWidth when the
		// selection changes.
		InputTag input = HTMLHelper.newInputText("colWidth", "", "5", "5", newNamespaceEncoder());
		input.setAttribute("at", "widthBox");
		// validation fields
		input.setAttribute("FLDID", "2985");
		input.setAttribute("DTY", "2");
		input.setAttribute("MIN", "0");
		// Validation depends on the fixed-column radio being chosen.
		input.setAttribute("DPN", "colMode_3");
		input.setAttribute("DPNND", "2");
		// 56 is given in stored units and converted with the same DPI as the displayed values, so
		// the limit and the input share one unit.
		input.setAttribute("MAX", OptionsHelper.convertUnits("56" /* max size */, _bean
				.getBeanContext().getMessages().getLocale(), _prefUnits, _dpi));

		if (isDhtml())
		{
			input.setAttribute("onblur", "ralrerix.bone('" + getID()
					+ "').setColWidth();");
			input.setAttribute("onkeyup", "ralrerix.bone('"
					+ getID() + "').setColWidth();");
		}
		input.render(output);
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.exiting(CLASS_NAME, "renderWidthTextBox");
		}
	}

	/**
	 * Renders the Height Text Box, in DHTML an onkeypress event is set in place
	 * to refresh the RadioButtons. In DHTML also causes suggest change of the
	 * selected height for all columns in a row.
	 * 
	 * @param output
	 */
	public void renderHeightTextBox(MarkupOutput output)
	{
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.entering(CLASS_NAME, "renderHeightTextBox", output);
		}
		boolean isChecked = false;
		String rowHeight = "0.00";
		try
		{
			if (_resizeEditorBean.getGridWidths().getRowScenario() == 3)
			{
				// Stored height is divided by 96 regardless of the DPI preference; e.g. 144
				// becomes "1.5" before the unit conversion below.
				rowHeight = String.valueOf(_resizeEditorBean.getGridWidths()
						.getRowHeight()
						/ 96.0);
				isChecked = true;
			}
		} catch (WebObjectsException e)
		{
			Log.logger.logp(Level.SEVERE, CLASS_NAME, "renderHeightTextBox",
					e.getMessage(), e);
		}
		InputTag input = HTMLHelper.newInputText("rowHeight", "", "5", "5", newNamespaceEncoder());

		input.setAttribute("at", "heightBox");

		// validation fields
		input.setAttribute("FLDID", "2983");
		input.setAttribute("DTY", "2");
		input.setAttribute("MIN", "0");
		// Validation of this box depends on the fixed-row radio.
		input.setAttribute("DPN", "rowMode_3");
		input.setAttribute("DPNND", "1");
		input.setAttribute("MAX", OptionsHelper.convertUnits("56" /* max size */, _bean
				.getBeanContext().getMessages().getLocale(), _prefUnits, _dpi));

		if (isDhtml())
		{
			// Typing into the height box switches the row radios to fixed (mode 3).
			input.setAttribute("onkeypress", "ralrerix.bone('" + getID()
					+ "').changeRowButtons(3);");
			input.setAttribute("onblur", "ralrerix.bone('" + getID()
					+ "').setRowHeight();");
			input.setAttribute("onkeyup", "ralrerix.bone('" + getID()
					+ "').setRowHeight();");
		}

		if (isChecked) // fill in the current fixed row height
		{
			Locale locale = _resizeEditorBean.getBeanContext().getMessages().getLocale();
			String units = getPreferenceValue("units");

			rowHeight = OptionsHelper.convertUnits(String.valueOf(rowHeight), locale, units, _dpi);

			// The value is localized only when a browser/server locale id is known; otherwise the
			// converted text is used as is, e.g. "1.5" rather than "1,5".
			String localeID = _resizeEditorBean.getAppContext().getBrowserServerLocaleId();
			if (localeID != null && localeID.length() > 0)
			{
				rowHeight = OptionsHelper.localizeDouble(rowHeight, localeID);
			}

			input.setValue(rowHeight);
		}
		input.render(output);

		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.exiting(CLASS_NAME, "renderHeightTextBox");
		}
	}

	/**
	 * Help comes from event 3046 only when the bean supplies it; otherwise the editor gets no help
	 * link.
	 */
	@Deprecated
	protected void setHelpEventInformation(Editor editor)
	{
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.entering(CLASS_NAME, "setHelpEventInformation", editor);
		}
		WebEvent helpEvent = _resizeEditorBean.getWebEvent(3046);
		if (helpEvent != null)
		{
			helpEvent.setArgumentValue(3037, "GridFormatting.htm");
			editor.setHelpEvent(helpEvent);
			editor.setHelpTopic("#GridFormatting10");
		}
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.exiting(CLASS_NAME, "setHelpEventInformation");
		}
	}
}
