package com.ralrerix.web.portlets;

import java.util.HashSet;
import java.util.Iterator;
import java.util.ResourceBundle;
import java.util.Set;

/**
 * Portlet helper for portals where an administrator sets the portlet's defaults (connection,
 * URLs of the web application, content) in an edit-defaults mode, apart from each user's own
 * settings. The admin form posts form_action "adminsetting".
 */
public class MSTRExternalPortletHelper extends MSTRPortletHelper implements IExternalPortletHelper
{
	private static final Set AdminSettingParameters = new HashSet();

	static
	{
		String[] names = {
			EnumPortletParameterNames.ISERVER, EnumPortletParameterNames.PORT, EnumPortletParameterNames.PROJECT,
			EnumPortletParameterNames.AUTHMODE, EnumPortletParameterNames.REGULAR_WORKING_SET_SIZE,
			EnumPortletParameterNames.CANCEL_PENDING_REQUESTS, EnumPortletParameterNames.REMOVE_JOBS_IN_HISTORY_LIST,
			EnumPortletParameterNames.SHOW_LOCALES, EnumPortletParameterNames.CREDENTIAL_MAPPER,
			EnumPortletParameterNames.URL_PARAMETER_MAPPER, EnumPortletParameterNames.BASEURL,
			EnumPortletParameterNames.TASK_URL, EnumPortletParameterNames.REPORT_URL, EnumPortletParameterNames.FOLDER_URL,
			EnumPortletParameterNames.HISTORY_URL, EnumPortletParameterNames.SEARCH_URL, EnumPortletParameterNames.PROJECT_URL,
			EnumPortletParameterNames.HTML_DOCUMENT_URL, EnumPortletParameterNames.DOCUMENT_URL,
			EnumPortletParameterNames.PROMPT_URL, EnumPortletParameterNames.SHARED_USER_PARAMETER,
			EnumPortletParameterNames.PERSONAL_USER_PARAMETER_TEMPLATE };
		for (int i = 0; i < names.length; i++)
		{
			AdminSettingParameters.add(names[i]);
		}
	}

	public MSTRExternalPortletHelper(IPortlet portlet)
	{
		super(portlet);
	}

	/**
	 * Adds the admin form ("adminsetting") to the forms MSTRPortletHelper handles.
	 */
	public void processAction(Object request) throws MSTRPortletException
	{
		String formAction = getPortlet().getPortletRequestParameter(request, EnumPortletParameterNames.HIDDEN_ACTION);
		if (EnumPortletParameterNames.HIDDEN_ACTION_ADMINSETTING.equals(formAction))
		{
			setNamespace(request);
			saveAdminSettings(request);
		}
		else
		{
			super.processAction(request);
		}
	}

	/**
	 * Puts the admin settings in the request for the edit-defaults page, as setUpForEdit does with
	 * the user's settings.
	 */
	public void setUpForEditDefaults(Object request, Object response) throws MSTRPortletException
	{
		IExternalPortlet portlet = (IExternalPortlet) getPortlet();
		SettingBean settingBean = portlet.getPortletAdminSettingBean(request);
		portlet.setPortletRequestAttribute(request, EnumPortletParameterNames.PORTLET_SETTING_BEAN, settingBean);

		ResourceBundle resource = ResourceBundle.getBundle(MSTRPortletHelper.MESSAGE_BASE, portlet.getLocale(request));
		portlet.setPortletRequestAttribute(request, EnumPortletParameterNames.RESOURCE_BUNDLE, resource);

		settingBean.set("RETURN_URI", portlet.getReturnURI(request, response));
		saveMessageInPortletSettingBean(request, settingBean);
	}

	/**
	 * Saves the settings of the admin form, those of the user settings page included, in the
	 * portlet's admin instance; settings missing from the request keep their value.
	 */
	protected void saveAdminSettings(Object request) throws MSTRPortletException
	{
		IExternalPortlet portlet = (IExternalPortlet) getPortlet();
		Set names = new HashSet(AdminSettingParameters);
		names.addAll(getUserSettingParameters());
		for (Iterator it = names.iterator(); it.hasNext();)
		{
			String name = (String) it.next();
			String value = portlet.getPortletRequestParameter(request, name);
			if (value != null)
			{
				portlet.setPortletAdminInstanceAttribute(request, name, value);
			}
		}
		portlet.storePortletAdminInstance(request);
	}
}
