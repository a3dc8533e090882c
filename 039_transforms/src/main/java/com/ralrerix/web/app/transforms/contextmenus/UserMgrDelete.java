/*
 * Context menu item that deletes a user-manager user or group behind a confirmation message box.
 * isActionEnabled needs a selected object, permission from UserEntitiesTransform to delete it, and
 * a delete event from getEvent. getJSCode picks a descriptor and a help page by the object's
 * subtype and puts the quoted effective name in place of "##". It then serializes a JSON config
 * into a showMessage(...) call, whose okEval holds the inherited command.
 */
package com.ralrerix.web.app.transforms.contextmenus;

import com.ralrerix.utils.GenericJsonGenerator;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.web.app.Shortcut;
import com.ralrerix.web.app.beans.AppContext;
import com.ralrerix.web.app.transforms.TransformContext;
import com.ralrerix.web.app.transforms.UserEntitiesTransform;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.app.utils.HelpHelper;
import com.ralrerix.web.app.utils.ShortcutHelper;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.objects.WebObjectInfo;

public class UserMgrDelete extends AbstractUserMgrContextMenuItemBuilder
{

	public UserMgrDelete(Shortcut action)
	{
		super(action);
	}

	protected WebEvent getEvent(TransformContext tcx)
	{
		WebObjectInfo info = getObjectInfo(tcx);
		UserEntitiesTransform uet = getTransform(tcx);

		return uet.getDeleteEvent(info);
	}

	protected boolean isActionEnabled(TransformContext tcx)
	{
		UserEntitiesTransform uet = getTransform(tcx);
		WebObjectInfo info = getObjectInfo(tcx);

		// Because of short-circuit evaluation, getEvent is only asked once info is non-null and
		// canDelete has passed.
		return ((info != null) && uet.canDelete(info) && getEvent(tcx) != null);
	}

	protected String getJSCode(TransformContext tcx)
	{
		UserEntitiesTransform uet = getTransform(tcx);
		String cmd = super.getJSCode(tcx);
		String descriptor = null;
		String helpLink = null;

		WebObjectInfo info = getObjectInfo(tcx);
		// The name is wrapped in double quotes before substitution, so an object named Sales
		// appears as "Sales" in the message text.
		String nm = "\""+ShortcutHelper.getEffectiveName(tcx.getAppContext(), info)+"\"";

		// the usermanager descriptor has a '##' to be replaced by the object name (user or group)
		String contents = null;
		String elements = null;
		String okEval = null;
		String type = null;
		// Precondition: info must be non-null here. Subtype 8705 takes descriptor 4460 and the
		// group help page; every other subtype takes descriptor 4461 and the user help page.
		if (info.getSubType() == 8705)
		{
			descriptor = uet.getDescriptor(4460);
			helpLink = HelpHelper.getHelpLink("admin",tcx.getAppContext(),"Delete_a_group.htm");
		}
		else
		{
			descriptor = uet.getDescriptor(4461);
			helpLink = HelpHelper.getHelpLink("admin",tcx.getAppContext(),"Deleting_a_user.htm");
		}
		contents = StringUtils.replaceString(descriptor,"##",nm);


		GenericJsonGenerator config = new GenericJsonGenerator();
		config.setProperty("contents", HTMLHelper.encodeEscapeApostrophe(contents));
		elements="ralrerix.OK_BUTTON + ralrerix.CANCEL_BUTTON";
		config.setJSObjectProperty("elements", elements);
		// The inherited command goes into the box's okEval, so it becomes part of the message box
		// config rather than the code this method returns.
		config.setProperty("okEval", cmd);
		config.setJSObjectProperty("type","mstrMsgBoxImpl.MSG_WARNING");
		config.setProperty("href", helpLink);

		// The result has the form showMessage({...}); and replaces the inherited command as the
		// item's script.
		StringBuilder sb = new StringBuilder();
		sb.append("showMessage(");
		config.serializeInto(sb);
		sb.append(");");

		cmd = sb.toString();

		return cmd;
	}

	private String getEncodedObjectName(WebObjectInfo info, AppContext context)
	{
		String nm = ShortcutHelper.getEffectiveName(context, info);
		String name = HTMLHelper.encode(HTMLHelper.encode(nm));
		return name;
	}
}
