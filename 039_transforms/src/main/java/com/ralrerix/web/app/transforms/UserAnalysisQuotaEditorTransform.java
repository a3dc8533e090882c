/*
 * Renders an editor for a user entity's analysis quota in each project: a project drop-down, a
 * pair of radio buttons with labels, and a quota text field, followed by a dynamic script and the
 * registered client bone. The project list is fetched once and cached in _projects. Both the
 * drop-down and the quota map handed to the bone read it, so they list projects in the same order.
 * The user entity is read lazily from the bean and cached in _userEntity. setBoneProperties adds
 * the per-project quotas, keyed by project DSSID, to the bone's JSON.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.SimpleListObj;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.WebAppException;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.app.utils.JsonGenerator;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.UserEntityBean;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.objects.SimpleList;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebObjectsFactory;
import com.ralrerix.web.objects.WebProjectInstance;
import com.ralrerix.web.objects.WebProjectInstances;
import com.ralrerix.web.objects.WebProjectSource;
import com.ralrerix.web.objects.admin.users.WebUser;
import com.ralrerix.web.objects.admin.users.WebUserEntity;
import com.ralrerix.web.tags.Tag;
import com.ralrerix.web.transform.LayoutTransform;

public class UserAnalysisQuotaEditorTransform extends AbstractAppTransform implements LayoutTransform
{

	private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.UserAnalysisQuotaEditorTransform";

	/**
	 * Cache for getUserEntityObject; stays null if the bean throws, so the next call tries again.
	 */
	private WebUserEntity _userEntity = null;
	/**
	 * Set on the first getProjects call, before the fetch runs, so later calls reuse it even if
	 * that fetch failed or found nothing.
	 */
	private SimpleListObj _projects = null;

	public void transformForRequestSuccessful(MarkupOutput output)
	{
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "transformForRequestSuccessful", output);

		// Layout goes first; the script include and the bone registration are written after it.
		renderLayout(output);
		HTMLHelper.generateDynamicScript(output, getAppContext(), "mstrUserAnalysisQuotaImpl.js", "mstrUserAnalysisQuotaImplScript");
		renderRegisterBone(output);

		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "transformForRequestSuccessful", output);
	}

	/**
	 * Writes a span holding descriptor text and a non-breaking space, then a select with id
	 * projectsList that has one option per cached project. No option is marked selected. If the
	 * project fetch fails, a warning is logged and the empty select is still written.
	 */
	public void renderProjectsSelector(MarkupOutput output)
	{
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "transformForRequestSuccessful", output);

		Tag span = getTagsFactory().newSpanTag();
		span.addTextChild(getDescriptor(4446) + "&nbsp;");
		Tag select = getTagsFactory().newSelectTag();
		select.setId("projectsList");
		try
		{
			SimpleList projects = getProjects();
			if (projects != null)
			{
				for (int i = 0; i < projects.size(); ++i)
				{
					WebProjectInstance project = (WebProjectInstance) projects.item(i);
					// Options are rendered straight into the select's content buffer, so they
					// appear inside the select when the span renders.
					renderProjectOption(select.getContent(), project, false);
				}
			}
		}
		catch (WebAppException e)
		{
			Log.logger.logp(Level.WARNING, CLASS_NAME, "renderProjectsSelector", "EXCEPTION", e);
		}

		span.addChild(select);
		span.render(output);

		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "transformForRequestSuccessful", output);
	}

	/**
	 * The option value is the project DSSID and its text is the HTML-encoded project name; the
	 * selected attribute is added only when the flag is true.
	 */
	private void renderProjectOption(MarkupOutput output, WebProjectInstance project, boolean selected)
	{
		Tag option = getTagsFactory().newTag("option");

		String name = project.getProjectName();
		String encodedName = HTMLHelper.encode(name);

		option.setAttribute("value", project.getProjectDSSID());
		if (selected)
		{
			option.setAttribute("selected", "1");
		}
		option.addTextChild(encodedName);

		option.render(output);
	}

	public void renderDefaultQuotaRadio(MarkupOutput output)
	{
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "renderDefaultQuotaRadio", output);

		Tag input = HTMLHelper.newInputRadio("useDefaultQuota", "1", true, newNamespaceEncoder());
		// The id is the rendered name attribute with the radio's value appended, so this radio and
		// the "0" radio share a name but get different ids.
		input.setAttribute("id", input.getAttribute("name") + "1");

		input.render(output);

		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "renderDefaultQuotaRadio", output);
	}

	public void renderDefaultQuotaLabel(MarkupOutput output)
	{
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "renderDefaultQuotaLabel", output);

		String label = "*Use default*";
		// The label's for attribute is the plain input name, not either radio's generated id.
		Tag labelTag = generateLabel("useDefaultQuota", label);

		labelTag.render(output);

		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "renderDefaultQuotaLabel", output);
	}

	public void renderUserDefinedQuotaRadio(MarkupOutput output)
	{
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "renderUserDefinedQuotaRadio", output);

		Tag input = HTMLHelper.newInputRadio("useDefaultQuota", "0", false, newNamespaceEncoder());
		input.setAttribute("id", input.getAttribute("name") + "0");

		input.render(output);

		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "renderUserDefinedQuotaRadio", output);
	}

	public void renderUserDefinedQuotaLabel(MarkupOutput output)
	{
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "renderUserDefinedQuotaLabel", output);

		String label = "*Use the following value*";
		Tag labelTag = generateLabel("useDefaultQuota", label);

		labelTag.render(output);

		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "renderUserDefinedQuotaLabel", output);
	}

	public void renderQuotaInputField(MarkupOutput output)
	{
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "renderQuotaInputField", output);

		String size = "10";
		String maxlength = "20";
		// Empty initial value, display width 10, at most 20 characters; FLD, DTY and MIN are
		// custom attributes written onto the element as given.
		Tag input = HTMLHelper.newInputText("quotaInput", "", size, maxlength, newNamespaceEncoder());

		input.setAttribute("FLD", "*Analysis Quota*");
		input.setAttribute("DTY", "1");
		input.setAttribute("MIN", "0");

		input.render(output);

		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "renderQuotaInputField", output);
	}

	private Tag generateLabel(String inputName, String labelText)
	{
		// For inputName "useDefaultQuota" this yields for="useDefaultQuota" and
		// id="useDefaultQuota_label".
		Tag label = getTagsFactory().newTag("label");
		label.setAttribute("for", inputName);
		label.setAttribute("id", inputName + "_label");
		label.addTextChild(labelText);
		return label;
	}

	protected void setBoneProperties(JsonGenerator json)
	{
		// The quota map is built at this point, which also triggers the project fetch if nothing
		// has been cached yet.
		json.setProperty("quotas", getQuotasInfo());
		json.setProperty("dfnDivider", "\u001b");
		super.setBoneProperties(json);
	}

	public String getDescription()
	{
		return "";
	}

	protected UserEntityBean getUserEntityBean()
	{
		return (UserEntityBean) _bean;
	}

	public boolean isUser()
	{
		// False when the entity could not be loaded, since null is never an instance of WebUser.
		return getUserEntityObject() instanceof WebUser;
	}

	protected WebUserEntity getUserEntityObject()
	{
		if (_userEntity == null)
		{
			try
			{
				_userEntity = getUserEntityBean().getUserEntityObject();
			}
			catch (WebBeanException e)
			{
			}
		}
		return _userEntity;
	}

	/**
	 * Builds one entry per cached project, reading the quota from the entity the bean returns
	 * rather than from _userEntity. For example, quota "2300" gives {"isD":false,"v":"2300"},
	 * while a null or empty quota gives isD true. If any of the three caught exceptions occurs,
	 * the loop stops and the map is returned with only the entries built so far.
	 */
	private JsonGenerator getQuotasInfo()
	{
		JsonGenerator projectToQuotaMap = new JsonGenerator();		// "projectDssid": {"v":"2300", "isD":true}
		try
		{
			SimpleList projects = getProjects();
			if (projects != null)
			{
				for (int i = 0; i < projects.size(); ++i)
				{
					WebProjectInstance project = (WebProjectInstance) projects.item(i);
					String quota = getUserEntityBean().getUserEntityObject().getAnalysisQuota(project.getProjectInfo());

					JsonGenerator projectAnalysisQuota = new JsonGenerator();
					projectAnalysisQuota.setProperty("isD", StringUtils.isEmpty(quota));
					projectAnalysisQuota.setProperty("v", quota);
					projectToQuotaMap.setProperty(project.getProjectDSSID(), projectAnalysisQuota);
				}
			}
		}
		catch (WebObjectsException e)
		{
			// do nothing
		}
		catch (WebAppException e)
		{
			// do nothing
		}
		catch (WebBeanException e)
		{
			// do nothing
		}

		return projectToQuotaMap;
	}

	/**
	 * Loads the projects in the cluster, keeps those matching STATUS_ACTIVE_EXECIDLE, and copies
	 * them into the cache in the order they are found. A WebObjectsException is rethrown wrapped
	 * in WebAppException.
	 */
	private SimpleList getProjects() throws WebAppException
	{
		if (_projects == null)
		{
			_projects = new SimpleListObj();

			WebObjectsFactory f = getUserEntityBean().getSessionInfo().getFactory();
			WebProjectSource ps = f.getProjectSource();
			WebProjectInstances prjs = null;
			try
			{
				prjs = ps.getProjectsInCluster();
				if (prjs != null)
				{
					prjs = prjs.find(WebProjectInstances.STATUS_ACTIVE_EXECIDLE);

					for (int i = 0; i < prjs.size(); ++i)
					{
						WebProjectInstance pi = prjs.get(i);
						_projects.add(pi);
					}
				}
			}
			catch (WebObjectsException e)
			{
				throw new WebAppException(e);
			}
		}
		// Runs on every call, so whatever list is returned refuses additions from callers.
		_projects.setReadOnly(true);
		return _projects;
	}
}
