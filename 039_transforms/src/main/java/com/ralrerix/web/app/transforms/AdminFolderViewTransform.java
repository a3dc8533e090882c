/*
 * Renders the admin folder view's per-object actions, adding edit and delete behaviour for the
 * types marked below as users, groups and security roles. canEdit and getEditEvent defer to
 * FolderViewTransform for other types, but canDelete does not. renderDeleteInfo is the delete
 * entry point: canDelete decides whether an action appears at all. When checkLevel(512) and
 * isDhtml() both hold, the path shows a client-side confirmation dialog; otherwise it renders a
 * plain event anchor. Both paths finish in renderDeleteAnchor, and when no delete event exists
 * they render an empty action cell instead.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.GenericJsonGenerator;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.app.utils.HelpHelper;
import com.ralrerix.web.app.utils.ShortcutHelper;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.tags.AnchorTag;
import com.ralrerix.web.tags.Tag;

public class AdminFolderViewTransform extends FolderViewTransform {
	/**
	 * Passed as the source class to the FINE-level entering/exiting log calls.
	 */
	private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.AdminFolderViewTransform";

	/**
	 * Check whether the user can edit this folder/document/shortcut.
	 */
	@Override
	public boolean canEdit(WebObjectInfo objInfo) {
		if (objInfo == null) {
			return false;
		}

		// No type is editable unless bit 0x2 is set in the granted-access mask; for example, a
		// mask of 5 gives 5 & 2 = 0 and returns false.
		if ((objInfo.getAccessGranted() & 0x2) == 0) {
			return false;
		}

		switch (objInfo.getType()) {
		// user or group
		case 34:
			// A type-34 object is editable only for the two subtypes below; any other subtype
			// gives false even when the access bit is set.
			switch (objInfo.getSubType()) {
			// group
			case 8705:
				return isFeatureAvailable("view-group-properties");
			// user
			case 8704:
				return isFeatureAvailable("view-user-properties");
			default:
				return false;
			}
		// security role
		case 44:
			return isFeatureAvailable("view-security-role-properties");
		default:
			// Every other object type takes the parent's rule.
			return super.canEdit(objInfo);
		}
	}

	/**
	 * Unlike canEdit, this neither checks the access mask nor defers to the parent, so any type
	 * other than 34 or 44 gets false and renderDeleteInfo shows an empty cell for it.
	 */
	@Override
	public boolean canDelete(WebObjectInfo objectInfo) {
		if (objectInfo == null) {
			return false;
		}
		switch (objectInfo.getType()) {
		case 34:
			return isFeatureAvailable("delete-users-and-groups");
		case 44:
			return isFeatureAvailable("delete-security-roles");
		default:
			return false;
		}
	}

	/**
	 * objInfo must not be null, because getType is called on it directly. Under type 34, any
	 * subtype other than 8705 gets event 3114, whereas canEdit rejects such subtypes. The object
	 * ID is set as argument 3001 only when the bean supplies an event; otherwise null is returned.
	 */
	@Override
	public WebEvent getEditEvent(WebObjectInfo objInfo) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME,
					"getEditEvent", objInfo);
		}
		WebEvent toReturn = null;

		switch (objInfo.getType()) {
		case 34:
			if (objInfo.getSubType() == 8705) {
				toReturn = getFolderBean()
						.getWebEvent(3115);
			} else {
				toReturn = getFolderBean()
						.getWebEvent(3114);
			}

			if (toReturn != null) {
				toReturn.setArgumentValue(3001,
						objInfo.getID());
			}
			break;

		case 44:
			toReturn = getFolderBean().getWebEvent(
					3121);
			if (toReturn != null) {
				toReturn.setArgumentValue(3001,
						objInfo.getID());
			}
			break;

		default:
			toReturn = super.getEditEvent(objInfo);
		}

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME,
					"getEditEvent", toReturn);
		}

		return toReturn;
	}

	/**
	 * The result becomes the alt text of the delete icon in renderDeleteAnchor. As in
	 * getEditEvent, any type-34 subtype other than 8705 takes descriptor 4440.
	 */
	@Override
	protected String getDeleteTooltip(WebObjectInfo objInfo) {
		String toReturn = "";

		switch (objInfo.getType()) {
		case 34:
			if (objInfo.getSubType() == 8705) {
				toReturn = getDescriptor(4441);
			} else {
				toReturn = getDescriptor(4440);
			}
			break;
		case 44:
			toReturn = getDescriptor(4439);
			break;
		default:
			toReturn = super.getDeleteTooltip(objInfo);
		}

		return toReturn;
	}

	@Override
	public WebEvent getDeleteEvent(WebObjectInfo objectInfo) {
		// Always asks the two-argument overload with false.
		return getDeleteEvent(objectInfo, false);
	}

	/**
	 * renderJSDeleteInfo replaces every "##" in this text with the object's quoted display name.
	 */
	protected String getDeleteConfirmationMessage(WebObjectInfo objInfo) {
		String toReturn = "";

		switch (objInfo.getType()) {
		case 44:
			toReturn = getDescriptor(4438);
			break;
		default:
			toReturn = getDescriptor(4359);
		}

		return toReturn;
	}

	private void renderEventDeleteInfo(MarkupOutput out, WebObjectInfo info,
			boolean asText) {
		WebEvent deleteEvent = getDeleteEvent(info);
		if (deleteEvent != null) {
			renderDeleteAnchor(out, info, generateAnchor(deleteEvent), asText);
		} else {
			renderEmptyCellForActions(out, asText);
		}
	}

	/**
	 * Produces submitCM('<event link>', <isIFrameEnabled()>);. Because the link sits inside single
	 * quotes, renderJSDeleteInfo escapes apostrophes before placing this code in the dialog.
	 */
	private String getJSCode(WebEvent deleteEvent) {
		StringBuilder jsCode = new StringBuilder();
		jsCode.append("submitCM('").append(getEventManager().getEventLink(deleteEvent));
		jsCode.append("', ").append(isIFrameEnabled());
		jsCode.append(");");
		return jsCode.toString();
	}

	/**
	 * In text mode, descriptor 629 is added as the anchor's label and the anchor is wrapped in a
	 * span. Otherwise the anchor holds a blank image whose delete icon comes from its CSS classes.
	 */
	private void renderDeleteAnchor(MarkupOutput out, WebObjectInfo info,
			Tag a, boolean asText) {
		if (asText) {
			a.addTextChild(getDescriptor(629));
			Tag span = getTagsFactory().newSpanTag();
			span.addChild(a);
			span.render(out);
		} else {
			String sAlt = getDeleteTooltip(info);
			Tag v_ImgTag = HTMLHelper.newImageTag(_imgBlank, null, null, sAlt);
			v_ImgTag.setCssClass("mstrIcon-tb mstrIcon-tbDelete");

			a.addChild(v_ImgTag);
			a.render(out);
		}

	}

	/**
	 * The delete event is only turned into script here. The anchor itself is created from no
	 * event, with href "#" and an empty hash, so a click opens the warning dialog rather than
	 * navigating. The dialog's OK action runs the submitCM code.
	 */
	private void renderJSDeleteInfo(MarkupOutput out, WebObjectInfo info,
			boolean asText) {
		WebEvent deleteEvent = getDeleteEvent(info);
		if (deleteEvent != null) {
			String jsCode = HTMLHelper.encodeEscapeApostrophe(getJSCode(deleteEvent));
			String itemName = "\"" + ShortcutHelper.getEffectiveName(getAppContext(), info) + "\"";
			String confirmationMsg = getDeleteConfirmationMessage(info);
			confirmationMsg = StringUtils.replaceString(confirmationMsg, "##",
					itemName);
			// The same help page is linked for every deletable type, users and groups included.
			String href = HelpHelper.getHelpLink("admin", getAppContext(),"Delete_security_role.htm");

			GenericJsonGenerator generator = new GenericJsonGenerator();
			generator.setProperty("contents",
					HTMLHelper.encodeEscapeApostrophe(confirmationMsg));
			generator.setJSObjectProperty("elements",
					"ralrerix.OK_BUTTON + ralrerix.CANCEL_BUTTON");
			generator.setProperty("okEval", jsCode);
			generator.setJSObjectProperty("type",
					"mstrMsgBoxImpl.MSG_WARNING");
			generator.setProperty("href", href);
			StringBuilder jsonStringBuilder = new StringBuilder();
			jsonStringBuilder.append("showMessage(");
			generator.serializeInto(jsonStringBuilder);
			jsonStringBuilder.append(");");

			AnchorTag a = generateAnchor(null);
			a.setAttribute("onclick", jsonStringBuilder.toString());
			a.setAttribute("href", "#");
			a.setHash("");
			renderDeleteAnchor(out, info, a, asText);
		} else {
			renderEmptyCellForActions(out, asText);
		}
	}

	@Override
	public void renderDeleteInfo(MarkupOutput out, WebObjectInfo info,
			boolean asText) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Object[] args = new Object[] { out, info };
			Log.logger.entering(CLASS_NAME, "renderDeleteInfo", args);
		}

		// canDelete is checked before either render path, so neither path builds a delete event
		// for an object it cannot delete.
		if (canDelete(info)) {
			if (checkLevel(512) && isDhtml()) {
				renderJSDeleteInfo(out, info, asText);
			} else {
				renderEventDeleteInfo(out, info, asText);
			}
		} else {
			renderEmptyCellForActions(out, asText);
		}

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "renderDeleteInfo");
		}
	}
}
