package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.beans.ReportFrameBean;

/**
 * Prompts container transform used when creating or viewing a report.
 */
public class PromptsCreateReportContainerTransform  extends PromptsContainerTransform
{
	private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.PromptsCreateReportContainerTransform";
	private Boolean _isViewMode;

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getExecuteButtonLabel()
	{
		if (Log.logger.isLoggable(Level.FINER))
			Log.logger.entering(CLASS_NAME, "getExecuteButtonLabel");

		// An explicit label parameter always wins. Only when it is empty do create mode and view
		// mode differ: create mode supplies a descriptor key, while view mode defers to the
		// superclass label.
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
	 * Checks whether the report is being rendered in view mode.
	 *
	 * @return true if the report is being rendered in view mode,
	 * 	false otherwise.
	 */
	protected boolean isViewMode()
	{
		if (Log.logger.isLoggable(Level.FINER))
			Log.logger.entering(CLASS_NAME, "isViewMode");

		// The mode is computed once and then cached for the life of this transform, so later
		// changes to the bean tree are not seen.
		if (_isViewMode == null)
		{
			_isViewMode = Boolean.FALSE;
			// View mode means the grandparent of the prompts bean is a ReportFrameBean with design
			// mode 0. Any other ancestry counts as create mode.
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
