package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.beans.ReportFrameBean;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.transform.FormalParameter;
import com.ralrerix.web.transform.FormalParameterAnnotation;

/**
 * PromptsCreateReportTransform is used to render Prompt objects inside a
 * prompt container.
 */
public class PromptsCreateReportTransform extends PromptsClassicTransform {
	private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.PromptsCreateReportTransform";

	/**
	 * Formal parameter used to determine whether or not to display
	 * the 'Save' button.
	 */
	public FormalParameter showSaveReportButton =
			addFormalParameter("showSaveReportButton",
							   4, Boolean.TRUE,
							   "Indicates whether or not to display 'Save' button.");

	private Boolean _isViewMode;

	/**
	 * This constructor marks the showSaveReportButton formal parameter as usable.
	 */
	public PromptsCreateReportTransform ()
	{
		setAnnotation (showSaveReportButton, FormalParameterAnnotation.USABLE);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getExecuteButtonLabel()
	{
		if (Log.logger.isLoggable(Level.FINER))
			Log.logger.entering(CLASS_NAME, "getExecuteButtonLabel");

		// This follows the same rule as the container transform. An explicit label wins, create
		// mode defaults to a descriptor key, and view mode uses the superclass label.
		String tmp = getStringValue(executeButtonLabel);

		if (StringUtils.isEmpty(tmp) && !isViewMode())
			tmp = "mstrWeb.2390";

		String label;
		if (StringUtils.isNotEmpty(tmp))
			label = getDescriptor(tmp);
		else
			label = super.getExecuteButtonLabel();

		if (Log.logger.isLoggable(Level.FINER))
			Log.logger.exiting(CLASS_NAME, "getExecuteButtonLabel", label);
		
		return label;
	}

	/**
	 * Renders the warning header message.
	 *
	 * @param out The <code>MarkupOutput</code> object being used to render markup.
	*/
	@Override
	public void renderWarningHeaderMessage(MarkupOutput out)
	{
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "renderWarningHeaderMessage", out);

		// draw warning header message
		out.append("<BR>");
		out.append("<TABLE WIDTH=100% BORDER=0 CELLSPACING=0 CELLPADDING=0>\n");
		out.append("<TR><TD>\n");
		out.append("<SPAN CLASS=prompt-warning-header>");

		// The header text depends on the mode, so view mode and create mode show different warning
		// descriptors.
		if (isViewMode())
			out.append(getDescriptor (3391));
		else
			out.append(getDescriptor (2359));

		out.append("</SPAN></TD></TR></TABLE>\n");
		
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "renderWarningHeaderMessage");
	}

	/**
	 * Checks to see if the user has a particular permission for this container.
	 *
	 * @param level The permission level to check for.
	 * @return true if the user has the specified permission, false otherwise.
	 */
	protected boolean checkLevel(int level)
	{
		if (Log.logger.isLoggable(Level.FINER))
			Log.logger.entering(CLASS_NAME, "checkLevel", new Object[]{String.valueOf(level)});
		
		boolean canSee = false;
		switch (level)
		{
			// Level 512 is granted only outside view mode, and only when the user also holds level
			// 256 in the superclass. Every other level is left to the superclass.
			case 512:
				// Allowed in create mode only
				if (!isViewMode() && super.checkLevel(256))
					canSee = true;
				break;
			default:
				canSee = super.checkLevel(level);
				break;
		}
		if (Log.logger.isLoggable(Level.FINER))
			Log.logger.exiting(CLASS_NAME, "checkLevel", String.valueOf(canSee));
		
		return canSee;
	}

	/**
	 * This specialized method ensures that the 'Save' button is only
	 * shown when the showSaveReportButton paramter is set to true.
	 */
	protected boolean canSavePrompt()
	{
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "canSavePrompt");

		// The superclass check runs first, so the parameter value is cast only when saving is
		// otherwise allowed. The cast assumes that the parameter holds a Boolean; a null value
		// would throw NullPointerException.
		boolean canSavePrompt = super.canSavePrompt() &&
								((Boolean) showSaveReportButton.getValue()).booleanValue();
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "canSavePrompt", String.valueOf(canSavePrompt));
		
		return canSavePrompt;
	}

	/**
	 * Checks whether the report is being rendered in view mode.
	 *
	 * @return true if the report is being rendered in view mode,
	 * 	false otherwise.
	 */
	protected boolean isViewMode() 
	{
		if (Log.logger.isLoggable(Level.FINER))
			Log.logger.entering(CLASS_NAME, "isViewMode");

		// The mode is cached on first use, in the same way as in
		// PromptsCreateReportContainerTransform.
		if (_isViewMode == null)
		{
			_isViewMode = Boolean.FALSE;
			if ((getPromptsBean().getParent() != null) &&
				(getPromptsBean().getParent().getParent() instanceof ReportFrameBean) &&
				(((ReportFrameBean) getPromptsBean().getParent().getParent()).getDesignMode() == 0))
			{
				_isViewMode = Boolean.TRUE;
			}
		}
		
		if (Log.logger.isLoggable(Level.FINER))
			Log.logger.exiting(CLASS_NAME, "isViewMode", _isViewMode);
		
		return _isViewMode;
	}
}
