/*
 * Returns the widgets marked for IVE as a block tree set as the root of the primary output. An
 * optional localeID chooses which cached messages supply the widget titles; without it, the
 * context's current messages are used. Each widget whose IVE flag equals "true", ignoring case,
 * becomes a "widget" element with id, RSL path, class name, toolbar image and localized title
 * inside a "widgets" list. A version string "v" is added next to the list.
 */
package com.ralrerix.web.app.tasks;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.web.app.PageManager;
import com.ralrerix.web.app.Widget;
import com.ralrerix.web.app.Widgets;
import com.ralrerix.web.app.beans.AppContext;
import com.ralrerix.web.app.transforms.ReportFlashTransform;
import com.ralrerix.web.beans.Messages;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.blocks.BlockFactory;
import com.ralrerix.web.blocks.BlockList;
import com.ralrerix.web.tasks.TaskException;
import com.ralrerix.web.tasks.TaskOutput;
import com.ralrerix.web.tasks.TaskParameterMetadata;
import com.ralrerix.web.tasks.TaskRequestContext;

/**
 * Information provider task returning the list of widgets available for IVE.
 */
public class GetIVEWidgetsTask extends AbstractAppTask {

	private static final String TASK_DESC = "This provides the ability to get the widgets list avaliable for IVE.";

	private static final String PARAM_NAME_LOCALEID = "localeID";
	
	private static final String NODE_WIDGETS = "widgets";
	private static final String NODE_WIDGET = "widget";
	private static final String NODE_ID = "id";
	private static final String NODE_RSL_PATH = "rslPath";
	private static final String NODE_JAVA_CLASS = "fqcn";
	private static final String NODE_TB_IMAGE = "tbImage";
	private static final String NODE_TITLE = "title";
	private static final String NODE_VERSION = "v";
	
	/**
	 * Optional parameter; when its value is empty, the titles fall back to the app context's
	 * current messages.
	 */
	private TaskParameterMetadata localeIDParam = addParameterMetadata(PARAM_NAME_LOCALEID, "A string that specifies the id of the locale that will be used to fetch title name.", false, null);
	
	public GetIVEWidgetsTask() {
		super(TASK_DESC);
	}

	public void processRequest(TaskRequestContext context, TaskOutput output) throws TaskException {

		RequestKeys keys = context.getRequestKeys();
		// Required parameters are validated before any value is read from the keys.
		checkForRequiredParameters(keys);
		
		String localeID = localeIDParam.getValue(keys);
		
		AppContext appContext = ((AppTaskRequestContext)context).getAppContext();
		
		// use localeID to get messages from cache, so we can fetch widget title name for specific locale.
		Messages messages = null;
		// A non-empty localeID fetches that locale's messages from the messages manager, so every
		// title below is resolved in the requested locale.
		if (StringUtils.isNotEmpty(localeID)) {
			messages = appContext.getMessagesManager().getMessages(localeID);
		} else {
			// use current messages instance in AppContext
			messages = appContext.getMessages();
		}

		BlockFactory blockFactory = BlockFactory.getInstance();
		Block rBlock = blockFactory.newBlock();
		BlockList widgetsList = blockFactory.newBlockList();
		rBlock.setOrCreateProperty(NODE_WIDGETS, "List", widgetsList);
		
		PageManager pm = appContext.getPageManager();
		Widgets ws = pm.getWidgets();
		for (int i=0; i<ws.size(); i++) {
			Block wBlock = blockFactory.newBlock();
			Widget w = (Widget) ws.get(i);
			// The flag is compared ignoring case, so "TRUE" also qualifies; other widgets add
			// nothing to the list.
			if ("true".equalsIgnoreCase(w.getIsIVE())) {
				// This annotation sets the XML element name of each list entry to "widget".
				wBlock.getAnnotationGroups(true).getGroup("xml", true).addAnnotation("elementName").setValue(NODE_WIDGET);
				wBlock.setOrCreateProperty(NODE_ID, "String", w.getId());
				wBlock.setOrCreateProperty(NODE_RSL_PATH, "String", w.getRslPath());
				wBlock.setOrCreateProperty(NODE_JAVA_CLASS, "String", w.getJavaClass());
				wBlock.setOrCreateProperty(NODE_TB_IMAGE, "String", w.getToolbarImage());
				// The title is the message looked up under the widget's title id in the chosen
				// locale's messages.
				wBlock.setOrCreateProperty(NODE_TITLE, "String", messages.getString(w.getTitleId()));
				widgetsList.add(wBlock);
			}
		}
		// The version comes from ReportFlashTransform and is added after the list is filled.
		rBlock.setOrCreateProperty(NODE_VERSION, "String", ReportFlashTransform.getVersion(appContext));
		context.setRootBlock(rBlock, output.getPrimaryContent(true));
	}

}
