/*
 * Builds an editor dialog for picking a single object. It pairs a folder browser with a name text
 * box and a type drop-down, all driven by an ObjectSelectionBean. initializeTransform has to run
 * before anything else, because it binds the bean and copies the first current selection into
 * _object, and every render method and the apply-event lookup read those fields.
 * renderEditorContents assembles the layout. The browser's click script is wired so that clicking
 * an object calls select on the client object keyed by this transform's id.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.WebAppException;
import com.ralrerix.web.app.beans.ObjectSelectionBean;
import com.ralrerix.web.app.gui.Editor;
import com.ralrerix.web.app.utils.BeanHelper;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.TransformInstance;
import com.ralrerix.web.beans.Transformable;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebShortcut;
import com.ralrerix.web.tags.InputTag;
import com.ralrerix.web.tags.SelectTag;
import com.ralrerix.web.tags.Tag;
import com.ralrerix.web.tags.TagsFactory;
import com.ralrerix.web.tags.UnmodifiableException;
import com.ralrerix.web.transform.FormalParameterAnnotation;
import com.ralrerix.web.transform.LayoutTransform;

public class SingleObjectSelectorTransform extends AbstractEditorTransform
		implements LayoutTransform {
	private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.SingleObjectSelectorTransform";

	private ObjectSelectionBean _myBean;

	private WebObjectInfo _object;

	private WebEvent _applyEvent;

	/**
	 * Marks the OK and Cancel label parameters as ignored, so they are not treated as settings of
	 * this transform.
	 */
	public SingleObjectSelectorTransform() {
		this.setAnnotation(this.okLabelID, FormalParameterAnnotation.IGNORED);
		this.setAnnotation(this.cancelLabelID, FormalParameterAnnotation.IGNORED);
	}

	@Override
	public void initializeTransform(Transformable transformable) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "initializeTransform");
		}
		super.initializeTransform(transformable);
		// The cast assumes supports() accepted this transformable; any other type throws
		// ClassCastException here.
		_myBean =((ObjectSelectionBean)transformable);
		// _object stays null when there are no current selections, when the list is empty, or when
		// either exception below is caught and logged. The name field then renders empty and
		// without the oid/oty/ds attributes.
		try {
			if(_myBean.getCurrentSelections() != null
					&& _myBean.getCurrentSelections().size() > 0)
				_object = (_myBean.getCurrentSelections()).get(0);
		}
		catch (WebAppException e) {
			if (Log.logger.isLoggable(Level.WARNING)) {
				Log.logger.logp(Level.WARNING, CLASS_NAME,
						"initializeTransform", e.getMessage(), e);
			}
		}
		catch(IndexOutOfBoundsException ie){
			if (Log.logger.isLoggable(Level.WARNING)) {
				Log.logger.logp(Level.WARNING, CLASS_NAME,
						"initializeTransform", ie.getMessage(), ie);
			}
		}

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "initializeTransform");
		}
	}

	/**
	 * Always returns ObjectSelectionBean.class; the result is only logged when FINE logging is on.
	 */
	public Class getSupportedBeanType() {
		if (Log.logger.isLoggable(Level.FINE)) {
			String code = "Property value";
			Class result = ObjectSelectionBean.class;
			Log.logger.logp(Level.FINE, CLASS_NAME, "getSupportedBeanType",
					code, result);
		}

		return ObjectSelectionBean.class;
	}

	protected void initEditor(Editor anEditor) {
		super.initEditor(anEditor);
		// The help event, its argument and the help topic are attached only if the bean supplies
		// the event; otherwise the editor keeps whatever help super.initEditor set.
		WebEvent helpEvent = _myBean.getWebEvent(3046);
		if (helpEvent != null) {
			helpEvent.setArgumentValue(3037, "Browse.htm");
			anEditor.setHelpEvent(helpEvent);
			anEditor.setHelpTopic("#Browse13");
		}
	}

	public void renderEditorContents(MarkupOutput output) {
		if (Log.logger.isLoggable(Level.FINE)) {
			String code = "renderEditorContents";
			Log.logger.entering(CLASS_NAME, code, output);
		}

		// The project browser is rendered into leftDiv first. The name and type controls are then
		// rendered into leftDiv's content after it, rather than into a sibling div, so everything
		// ends up in one column under the mstrFields wrapper.
		Tag rootDiv = getDivTagAroundContents();
		Tag leftRight = this.getTagsFactory().newDivTag();
		rootDiv.addChild(leftRight);
		leftRight.setCssClass(_cssPrefix + "mstrFields");
		Tag leftDiv = leftRight.addChild("div");
		this.renderProjectBrowser(leftDiv.getContent());
		Tag rightSideDiv = this.getTagsFactory().newDivTag();
		this.renderNameProperty(rightSideDiv.getContent());
		this.renderTypeLabel(rightSideDiv.getContent());
		this.renderTypeField(rightSideDiv.getContent());
		// rightSideDiv is never added as a child; its markup is written straight into leftDiv's
		// content, so this must happen after the browser output to keep the fields below it.
		rightSideDiv.render(leftDiv.getContent());
		rootDiv.render(output);
		if (Log.logger.isLoggable(Level.FINE)) {
			String code = "renderEditorContents";
			Log.logger.exiting(CLASS_NAME, code);
		}

	}

	public void renderNameProperty(final MarkupOutput output) {
		Tag nameProp = this.getTagsFactory().newDivTag();
		nameProp.setCssClass("mstrRenameDialogBody");
		renderNameLabel(nameProp.getContent());
		renderNameField(nameProp.getContent());
		nameProp.render(output);
	}
	/**
	 * Prefixing with the bean path keeps ids distinct per bean; for example, path "p1" gives
	 * "p1_objName". The label and the input both use this id, so the label's for attribute points
	 * at the field.
	 */
	private String getObjNameID(){
		return (_myBean.getPath()+"_objName");
	}
	/**
	 * Shared by the type label's for attribute and the drop-down's id and name, linking them the
	 * same way as getObjNameID.
	 */
	private String getObjTypeID(){
		return (_myBean.getPath()+"_objType");
	}
	public void renderNameLabel(MarkupOutput output) {
		if (Log.logger.isLoggable(Level.FINE)) {
			String code = "renderNameLabel";
			Log.logger.entering(CLASS_NAME, code, output);
		}

		Tag label = TagsFactory.getInstance().newTag("label");
		label.setAttribute("for", getObjNameID());
		// Appends a space after the descriptor text so it does not run into the field that
		// follows.
		label.addTextChild(getDescriptor(2211) + " ");
		label.render(output);
		if (Log.logger.isLoggable(Level.FINE)) {
			String code = "renderNameLabel";
			Log.logger.exiting(CLASS_NAME, code);
		}
	}

	public void renderNameField(MarkupOutput output) {
		if (Log.logger.isLoggable(Level.FINE)) {
			String code = "renderNameField";
			Log.logger.entering(CLASS_NAME, code, output);
		}

		// The field shows the selected object's display name, or an empty string when nothing is
		// selected.
		InputTag nameField = HTMLHelper.newInputText(getObjNameID(), (_object==null)? "" : _object.getDisplayName(),
				"28", "244", this.newNamespaceEncoder());
		if(_object != null){
			// oid, oty and ds carry the selected object's id, numeric type and display name on the
			// input, alongside its visible value.
			nameField.setAttribute("oid", _object.getID());
			nameField.setAttribute("oty", String.valueOf(_object.getType()));
			nameField.setAttribute("ds", _object.getDisplayName());
		}
		nameField.setCssClass("mstrInputText");
		nameField.render(output);

		if (Log.logger.isLoggable(Level.FINE)) {
			String code = "renderNameField";
			Log.logger.exiting(CLASS_NAME, code);
		}
	}

	/**
	 * Wraps the type label and drop-down in their own unstyled div; renderEditorContents does not
	 * call this and renders the two parts directly instead.
	 */
	public void renderTypeProperty(MarkupOutput output) {
		Tag typeProp = this.getTagsFactory().newDivTag();

		this.renderTypeLabel(typeProp.getContent());
		this.renderTypeField(typeProp.getContent());
		typeProp.render(output);

	}

	public void renderTypeLabel(MarkupOutput output) {
		if (Log.logger.isLoggable(Level.FINE)) {
			String code = "renderTypeLabel";
			Log.logger.entering(CLASS_NAME, code, output);
		}

		Tag label = TagsFactory.getInstance().newTag("label");
		label.setAttribute("for", getObjTypeID());
		label.addTextChild(getDescriptor(1154));
		label.render(output);
		if (Log.logger.isLoggable(Level.FINE)) {
			String code = "renderTypeLabel";
			Log.logger.exiting(CLASS_NAME, code);
		}

	}

	public void renderTypeField(MarkupOutput output) {
		if (Log.logger.isLoggable(Level.FINE)) {
			String code = "renderTypeField";
			Log.logger.entering(CLASS_NAME, code, output);
		}

		String id = getObjTypeID();

		SelectTag dropDown = TagsFactory.getInstance().newDropDownBoxTag();
		dropDown.setId(id);
		dropDown.setAttribute("name", id);

		// One option per allowed type code, in the bean's order: each option's value is the
		// numeric code and its text comes from getTypeString.
		int[] types = _myBean.getTypeRestriction();

		for (int i = 0; i < types.length; ++i) {
			final Tag optionTag = dropDown.addOption();
			optionTag.setAttribute("value", String.valueOf(types[i]));
			optionTag.addTextChild(getTypeString(types[i]));
		}
		dropDown.render(output);

		if (Log.logger.isLoggable(Level.FINE)) {
			String code = "renderTypeField";
			Log.logger.exiting(CLASS_NAME, code);
		}

	}

	public void renderProjectBrowser(MarkupOutput output) {

		// render the project browser
		Tag browserDiv = this.getTagsFactory().newDivTag();

		try {
			TransformInstance ti = _myBean.getFolderBean()
					.getTransformInstance();
			// The click script is set only when the folder bean's transform declares an
			// objectClickJS formal parameter; otherwise the browser renders with its default click
			// behaviour.
			if (ti != null) {
				if (ti.getTransform().getFormalParams()
						.containsFormalParameter("objectClickJS"))
					ti.setFormalParameter("objectClickJS",
							"ralrerix.bone('" + this.getID()
									+ "').select(this)");
			}
			// The folder bean's markup is appended after the parameter is set, so the generated
			// output includes the click script.
			browserDiv.getContent().append(
					_myBean.getFolderBean().generateOutput());
		} catch (UnmodifiableException e) {
			// Every caught exception is only logged. browserDiv is still rendered below, possibly
			// empty, so the rest of the dialog still appears.
			if(Log.logger.isLoggable(Level.WARNING)){
				Log.logger.logp(Level.WARNING, CLASS_NAME, "renderProjectBrowser", e.getMessage(), e);
			}
		} catch (WebAppException e) {
			if(Log.logger.isLoggable(Level.WARNING)){
				Log.logger.logp(Level.WARNING, CLASS_NAME, "renderProjectBrowser", e.getMessage(), e);
			}
		}
		catch(IllegalArgumentException ie){
			if(Log.logger.isLoggable(Level.WARNING)){
				Log.logger.logp(Level.WARNING, CLASS_NAME, "renderProjectBrowser", ie.getMessage(), ie);
			}
		}
		catch(IllegalStateException ie){
			if(Log.logger.isLoggable(Level.WARNING)){
				Log.logger.logp(Level.WARNING, CLASS_NAME, "renderProjectBrowser", ie.getMessage(), ie);
			}
		}
		browserDiv.render(output);

	}

	public String getEditorTitle() throws IllegalArgumentException {
		// Uses the same descriptor as renderHeader, so the title and the header show the same
		// text.
		return getDescriptor(2309);
	}

	public String getObjectTypeName() {
		return BeanHelper.getObjectTypeName(this.getAppContext(),
				_object.getType(), _object.getSubType());
	}

	public void renderHeader(MarkupOutput output) {
		if (Log.logger.isLoggable(Level.FINE)) {
			String code = "renderHeader";
			Log.logger.entering(CLASS_NAME, code, output);
		}

		Tag header = this.getTagsFactory().newDivTag();
		Tag nameTag=TagsFactory.getInstance().newTag("label");
		nameTag.addTextChild(getDescriptor(2309)+" ",true);

		header.addChild(nameTag);
		header.render(output);
		if (Log.logger.isLoggable(Level.FINE)) {
			String code = "renderHeader";
			Log.logger.exiting(CLASS_NAME, code);
		}
	}

	public boolean supports(Transformable anObject) {
		boolean result = false;
		try {
			// True for ObjectSelectionBean and any subclass of it.
			if (ObjectSelectionBean.class.isAssignableFrom(anObject.getClass())) {
				result = true;
			}

		} finally {
			// The finally block logs the result even when the check throws, in which case the
			// logged value is false.
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.exiting(CLASS_NAME, "supports", new Object[] { result ? Boolean.TRUE
						: Boolean.FALSE });
			}
		}
		return result;
	}

	public String getDescription() {
		final String result = "This transform used to render open selection window for a single object.";

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASS_NAME, "getDescription",
					"Property value", result);
		}

		return result;
	}

	protected WebEvent getApplyEvent() {
		if (Log.logger.isLoggable(Level.FINE)) {
			String code = "getApplyEvent";
			Log.logger.entering(CLASS_NAME, code);
		}

		// The event is fetched from the bean once and cached. If the bean returns null, the next
		// call asks again, because the null check repeats.
		if (_applyEvent == null) {
			_applyEvent = _myBean.getWebEvent(94001);
		}
		if (Log.logger.isLoggable(Level.FINE)) {
			String code = "getApplyEvent";
			Object result = _applyEvent;
			Log.logger.exiting(CLASS_NAME, code, result);
		}

		return _applyEvent;
	}

	private int getObjectType(WebObjectInfo object) {
		int type = object.getType();
		// shortcuts resolve to the type of their target
		if (type == 18) {
			type = getObjectType(((WebShortcut) object).getTarget());
		}

		return type;
	}

	public int[] getTypeRestriction() {
		// Returns an empty array before initializeTransform has bound a bean, so callers can loop
		// without a null check.
		if (_myBean != null)
			return _myBean.getTypeRestriction();
		else
			return new int[] {};
	}

	public String getTypeString(int type) {
		String description = null;
		// Several codes share one descriptor; for example, 14 and 3585 both yield descriptor 2528,
		// and 1 and 256 both yield 2151. Any code not listed returns null.
		switch (type) {
		case 14:
		case 3584:
		case 3585:
		case 3586:
		case 3587:
			description = getDescriptor(2528);
			break;
		case 12:
		case 3072:
			description = getDescriptor(2148);
			break;
		case 39:
			description = getDescriptor(10);
			break;
		case 4:
		case 1024:
			description = getDescriptor(2153);
			break;
		case 1:
		case 256:
			description = getDescriptor(2151);
			break;
		case 47:
		case 12032:
			description = getDescriptor(2106);
			break;
		case 257:
			description = getDescriptor(2105);
			break;
		}
		return description;
	}
}
