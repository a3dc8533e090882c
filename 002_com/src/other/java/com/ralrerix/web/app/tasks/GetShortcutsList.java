/*
 * Returns the shortcuts of a page's first template as a list of blocks. It skips the list named
 * "help" and any shortcut whose feature the component does not offer. For the "welcome" page the
 * component is a freshly created and restored web bean; otherwise it comes from prepareBean. The
 * component drives the feature checks and supplies the root used for each target URL. Titles are
 * resolved with the messages for the requested locale, or the application's default messages, and
 * the result holds the page name and the shortcut list.
 */
package com.ralrerix.web.app.tasks;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.web.app.Shortcut;
import com.ralrerix.web.app.ShortcutList;
import com.ralrerix.web.app.ShortcutListSet;
import com.ralrerix.web.app.TemplateInfo;
import com.ralrerix.web.app.beans.AppContext;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.beans.Messages;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.beans.WebComponent;
import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.blocks.BlockFactory;
import com.ralrerix.web.blocks.BlockList;
import com.ralrerix.web.tasks.TaskException;
import com.ralrerix.web.tasks.TaskOutput;
import com.ralrerix.web.tasks.TaskParameterMetadata;
import com.ralrerix.web.tasks.TaskRequestContext;

public class GetShortcutsList extends WebComponentTask {
	private static final String TASK_DESC = "This provides the ability to get the list of shortcuts available on the page.";
	private static final String PARAM_NAME_LOCALEID = "localeID";
	private static final String PARAM_NAME_PAGE_NAME = "pageName";

	private TaskParameterMetadata pageNameParam;
	private TaskParameterMetadata localeIDParam;

	public GetShortcutsList() {
		pageNameParam = addParameterMetadata(PARAM_NAME_PAGE_NAME,
				"A string that specifies the page name for which we need the shortcuts list."
				, false, null, "simplestring", null);
		// Declared as an int but read as a string and passed directly to the messages manager.
		localeIDParam = addParameterMetadata(PARAM_NAME_LOCALEID,
				"A string that specifies the id of the locale that will be used to fetch title name."
				, false, null, "int", null);
	}

	public void processRequest(TaskRequestContext reqInfo,
			TaskOutput out) throws TaskException {

		RequestKeys reqKeys = reqInfo.getRequestKeys();
		checkForRequiredParameters(reqKeys);

		String localeIDParamValue = localeIDParam.getValue(reqKeys);
		String pageNameParamValue = pageNameParam.getValue(reqKeys);
		
		Messages messages = null;
		AppContext appCtx = ((AppTaskRequestContext) reqInfo).getAppContext();
		// An empty or missing locale falls back to the application context's messages.
		if (StringUtils.isNotEmpty(localeIDParamValue)) {
			messages = appCtx.getMessagesManager().getMessages(
					localeIDParamValue);
		} else {
			messages = appCtx.getMessages();
		}

		BlockFactory bf = BlockFactory.getInstance();
		Block rootBlock = bf.newBlock();
		BlockList spbl = bf.newBlockList();
		WebComponent component = null;
		BeanTaskRequestContext beanRequestInfo = (BeanTaskRequestContext) reqInfo;
		// The new bean is put into the context before naming, parenting and restoring, because
		// those calls receive only the context.
		if ("welcome".equalsIgnoreCase(pageNameParamValue)) {
			component = createWebBean(beanRequestInfo);
			beanRequestInfo.setWebComponent(component);
			// name the bean
			this.setBeanName(beanRequestInfo);
			// set the parent
			this.setBeanContext(beanRequestInfo);
			// restore the bean state from request
			this.restoreBeanState(beanRequestInfo);
		} else {
			this.prepareBean(beanRequestInfo);
			component = beanRequestInfo.getWebComponent();
		}
		// Only the first template's shortcut lists are read.
		ShortcutListSet shortcutSet = ((TemplateInfo) appCtx.getPageManager()
				.getPage(pageNameParamValue).getTemplateInfoList()
				.get(0)).getShortcutListSet();

		for (int i = 0; i < shortcutSet.size(); i++) {
			ShortcutList sl = (ShortcutList) shortcutSet.get(i);
			// Lists named "help", in any letter case, are left out.
			if ("help".equalsIgnoreCase(sl.getAttribute("name").toString())) {
				continue;
			}
			for (int j = 0; j < sl.size(); j++) {
				Shortcut s = (Shortcut) sl.get(j);
				// Unnamed shortcuts are skipped.
				if (s.getName() != null) {
					String shortcutfeature = s.getFeatureId();
					// A shortcut with no feature ID is always shown; otherwise the component must
					// report its feature as available.
					if (shortcutfeature == null
							|| component.isFeatureAvailable(shortcutfeature)) {

						Block block = bf.newBlock();
						// The first shortcut of every list after the first is flagged "grp" to
						// mark a group start. With lists [A,B] and [C,D], only C is flagged. If
						// that first shortcut is filtered out, its list gets no flag.
						if (j == 0 && i != 0) {
							block.setOrCreateProperty("grp", "Boolean", true);
						}

						// The title is resolved with the chosen messages and HTML-encoded.
						block.setOrCreateProperty(
								"n",
								"String",
								HTMLHelper.encode(s.getString(messages)));
						block.setOrCreateProperty("href", "String", s
								.getTargetUrl(component.getRoot(), false, false, appCtx.getFeatures()));
						block.setOrCreateProperty("appendState", "Boolean", s
								.appendState());
						// add attributes
						for (int k = 0; k < s.getAttributes().size(); k++) {
							String attrname = (String) s.getAttributes().getKey(
									k);
							String attrvalue = s.getAttributes().get(k)
									.toString();
							// ignore some attributes
							if ("href".equals(attrname)
									|| "append-state".equals(attrname)) {
								continue;
							}
							block.setOrCreateProperty(attrname, "String",
									attrvalue);
						}
						spbl.add(block);
					}
				}

			}
		}

		// The page name is echoed as "p" and the shortcut blocks are returned as "sl".
		rootBlock.setOrCreateProperty("p", "String", pageNameParamValue);
		rootBlock.setOrCreateProperty("sl", "List", spbl);

		reqInfo.setRootBlock(rootBlock,
				out.getPrimaryContent(true));

	}
}
