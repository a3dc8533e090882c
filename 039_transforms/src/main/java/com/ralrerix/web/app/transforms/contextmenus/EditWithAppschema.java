/*
 * Folder item that opens a cube in the app-schema editor through a client-side command. The enable
 * check and createItem both resolve a type-18 object to the target of its WebShortcut, so a
 * shortcut acts like the object it points to. The item is enabled only for an editable object that
 * passes isEmmaDICube and has an event from the transform, and only while the "enable-app-schema"
 * feature is on.
 */
package com.ralrerix.web.app.transforms.contextmenus;

import com.ralrerix.utils.JsonEncoder;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.web.app.Shortcut;
import com.ralrerix.web.app.gui.ContextMenuItem;
import com.ralrerix.web.app.transforms.FolderViewTransform;
import com.ralrerix.web.app.transforms.TransformContext;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebShortcut;

public class EditWithAppschema extends FolderSimpleAction {

	public EditWithAppschema(final Shortcut shortcut) {
		super(shortcut);
	}

	@Override
	protected boolean isActionEnabled(final TransformContext ctx) {
		final FolderViewTransform t = getTransform(ctx);
		final WebObjectInfo obj = getTargetObject(getObjectInfo(ctx));
		if (obj == null) {
			return false;
		}
		if (!t.canEdit(obj)) {
			return false;
		}
		if (!this.isEmmaDICube(obj)) {
			return false;
		}
		return t.getEvent(obj) != null && getTransform(ctx).isFeatureAvailable("enable-app-schema");
	}
	
	// Resolves a shortcut to the object it points to
	private WebObjectInfo getTargetObject(WebObjectInfo objectInfo) {
		if (objectInfo != null) {
			if (objectInfo.getType() == 18) {
				objectInfo = (((WebShortcut)objectInfo).getTarget());
				return objectInfo;
			}
		}
		// Null and non-shortcut objects are returned unchanged.
		return objectInfo;
	}

	@Override
	public ContextMenuItem createItem(TransformContext ctx) {
		ContextMenuItem item = super.createItem(ctx);
		WebObjectInfo obj = getTargetObject(getObjectInfo(ctx));
		JsonEncoder jEncoder = new JsonEncoder();
		String baseBone = getDefinition().getBaseBone();
		String jsCodeTemplate = "{cubeID: '%s', CubeName: '%s', isSparkCube: %s}";
		String jsCode = null; 
		if (obj != null) {
			// The name is HTML-encoded and then JSON-encoded, and each "&#39;" becomes
			// "&#92;&#39;" before it is placed inside the single quotes of the template.
			String name = jEncoder.encode(HTMLHelper.encode(obj.getName())).toString().replace("&#39;", "&#92;&#39;");
			// With ID X and isSparkCube false, param becomes {cubeID: 'X', CubeName: '<encoded
			// name>', isSparkCube: false}.
			String param = String.format(jsCodeTemplate, obj.getID(), name, isSparkCube(obj));
			// With an empty base bone no JavaScript is attached, and the item stays as
			// super.createItem built it.
			if (StringUtils.isNotEmpty(baseBone)) {
				jsCode = "ralrerix.bone('" + baseBone + "').commands.exec('editWithAppschema', " + param + ")";
				item.setJSCode(jsCode);
			}
		}
		return item;
	}

}
