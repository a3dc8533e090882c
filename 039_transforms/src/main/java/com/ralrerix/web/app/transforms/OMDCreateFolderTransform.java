/*
 * Renders the create-folder dialog as an editor. initializeTransform stores the bean as an
 * OMDCreateFolderBean and sends the client script class, form id, bone path and OK event id
 * through the bone properties. Rendering writes nested divs that hold the error hook, then a label
 * and text input for the name, then a label and textarea for the description. Field names come
 * from the bean's apply event. initializeTransform must run before any render or event getter,
 * because they all read the stored bean.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.beans.OMDCreateFolderBean;
import com.ralrerix.web.app.gui.Editor;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.Transformable;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.tags.InputTag;
import com.ralrerix.web.tags.Tag;
import com.ralrerix.web.tags.TagsFactory;
import com.ralrerix.web.transform.LayoutTransform;

/**
 * The OMDCreateFolderTransform renders the dialog for creating a folder.
 * 
 */
public class OMDCreateFolderTransform extends AbstractEditorTransform implements LayoutTransform {

    /**
     * Source class name passed to every logger call in this class.
     */
    private static final String CLASS_NAME = "com.ralrerix.web.app.transforms."
            + "OMDCreateFolderTransform";

    /**
     * Set only in initializeTransform; a ClassCastException there means the transform was given
     * some other bean type.
     */
    private OMDCreateFolderBean _myBean;

    public void initializeTransform(Transformable transformable) {
        // The isLoggable guards keep the logging calls from running when FINE is disabled.
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "initializeTransform");
        }

        super.initializeTransform(transformable);

        _myBean = (OMDCreateFolderBean) transformable;
        // The script dependency is added only in DHTML mode, but the script class is always set.
        scriptClass.setValue("mstrCreateFolderImpl");

        if (isDhtml()) {
            getClientSideHelper().addScriptDependency("mstrCreateFolderImpl");
        }

		// The client is given the form id (this transform's ID plus "_form") and a script
		// expression that locates its bone by the same ID.
		getClientSideHelper().getBonePropertiesGenerator()
				.setProperty("createFolderFormId", getID() + "_form");
        getClientSideHelper().getBonePropertiesGenerator().setProperty("path",
                "ralrerix.bone('" + getID() + "')");

        WebEvent okEvent = getOKEvent();
        // The OK id is sent only when the bean returns an OK event.
        if (okEvent != null) {
            getClientSideHelper().getBonePropertiesGenerator().setProperty("okId",
                    okEvent.getID());
        }

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "initializeTransform");
        }
    }

	/**
	 * Initializes the editor.
	 * 
	 * @param editor
	 *            The editor
	 */
	protected void initEditor(Editor editor) {
		super.initEditor(editor);

		editor.setTitle(getEditorTitle());
	}

    /**
     * Renders the input fields for name and description of the new folder.
     * 
     * @param output This is the place where the HTML is written out to
     */
    public void renderEditorContents(MarkupOutput output) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "renderEditorContents", output);
        }

        // Builds outer div > mstrFields div > group div, and the whole tree is written to output
        // by the single render call below.
        Tag divTag = getDivTagAroundContents();

        Tag mstrFieldsTag = getTagsFactory().newDivTag();
        divTag.addChild(mstrFieldsTag);

        mstrFieldsTag.setCssClass(_cssPrefix + "mstrFields");

        Tag groupTag = mstrFieldsTag.addChild("div");
        groupTag.setCssClass(_cssPrefix + "group");

        // The error message adds no markup; it only sets a bone property, so its position in this
        // sequence affects no HTML.
        renderErrorMessage(groupTag.getContent());
        renderNameProperty(groupTag.getContent());
        renderDescriptionProperty(groupTag.getContent());

        divTag.render(output);

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "renderEditorContents");
        }
    }

    public void renderNameProperty(MarkupOutput output) {
        Tag divTag = getTagsFactory().newDivTag();

        renderNameLabel(divTag.getContent());
        renderNameField(divTag.getContent());

        divTag.render(output);
    }

    public void renderNameLabel(MarkupOutput output) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "renderNameLabel", output);
        }

        Tag tag = TagsFactory.getInstance().newTag("label");
        // The label's "for" value is an argument name taken from the bean's apply event.
        tag.setAttribute("for", getApplyEvent().getArgumentName(80004));
        tag.addTextChild(getDescriptor(2211));
        tag.render(output);

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "renderNameLabel");
        }
    }

    public void renderNameField(MarkupOutput output) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "renderNameField", output);
        }

        // The same argument name becomes the input's name and the dialog's focus target.
        String fldName = getApplyEvent().getArgumentName(2005);

        // The input is prefilled with the bean's current name value.
        InputTag nameTag = HTMLHelper.newInputText(fldName, 
        		_myBean.getNameField(), "", "244", newNamespaceEncoder());
        nameTag.setAttribute("class", "mstrInputText");

        nameTag.render(output);

        setFocusFieldId(fldName);

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "renderNameField");
        }
    }

    public void renderDescriptionProperty(MarkupOutput output) {
        Tag divTag = getTagsFactory().newDivTag();

        renderDescriptionLabel(divTag.getContent());
        renderDescriptionField(divTag.getContent());

        divTag.render(output);
    }

    public void renderDescriptionLabel(MarkupOutput output) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "renderDescriptionLabel", output);
        }

        Tag tag = TagsFactory.getInstance().newTag("label");
        tag.setAttribute("for", getApplyEvent().getArgumentName(
                80005));
        tag.addTextChild(getDescriptor(1154));
        tag.render(output);

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "renderDescriptionLabel");
        }
    }

    public void renderDescriptionField(MarkupOutput output) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "renderDescriptionField", output);
        }

        // The textarea uses the apply-event argument name as both its id and its form name.
        String fldName = getApplyEvent().getArgumentName(2006);

        Tag tag = TagsFactory.getInstance().newTag("textarea");
        tag.setId(fldName);
        tag.setAttribute("name", fldName);
        tag.setAttribute("rows", "5");
		// In DHTML mode the key handlers pass 250 to the client-side length-check functions; other
		// modes get no limit handlers.
		if (isDhtml()) {
			tag.setAttribute("onkeypress", "return CheckTextAreaMaxLength(this,250);");
			tag.setAttribute("onkeyup", "return LimitTextAreaMaxLength(this,250);");
		}

        // Prefills the textarea with the bean's current description.
        tag.addTextChild(_myBean.getDescriptionField(), true);
        tag.render(output);

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "renderDescriptionField");
        }
    }

	public String getEditorTitle() throws IllegalArgumentException {
		return getDescriptor(663);
	}

    /**
     * This method renders the error message, if any.
     * 
     * @param output This is the place where the HTML is written out to
     */
    public void renderErrorMessage(MarkupOutput output) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "renderErrorMessage", output);
        }

        // The error message is sent to the client only when it is non-empty.
        if (StringUtils.isNotEmpty(_myBean.getErrorMessage())) {
            getClientSideHelper().getBonePropertiesGenerator().setProperty("errorMessage",
                    _myBean.getErrorMessage());
        }

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "renderErrorMessage");
        }
    }

    /**
     * Returns the Class object for the Java bean this transform will operate on.
     * 
     * @return this method returns OMDCreateFolderBean.class
     */
    public Class getSupportedBeanType() {
        Class ret = OMDCreateFolderBean.class;

        if (Log.logger.isLoggable(Level.FINER)) {
            Log.logger.logp(Level.FINE, CLASS_NAME, "getSupportedBeanType", "Property value", ret);
        }

        return ret;
    }

    /**
     * Returns a short description of this transform.
     * 
     * @return text describing this transform
     */
    public String getDescription() {
        String retVal = "This transform used with the OMDCreateFolderBean to render create folder dialog.";

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASS_NAME, "getDescription", "Property value", retVal);
        }

        return retVal;
    }

    public WebEvent getApplyEvent() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "getApplyEvent");
        }

        // Delegates to the bean; every field name and label target in this dialog comes from this
        // event.
        WebEvent applyEvent = _myBean.getApplyEvent();

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "getApplyEvent", applyEvent);
        }

        return applyEvent;
    }

    public WebEvent getOKEvent() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "getOKEvent");
        }

        // May return null, which initializeTransform checks before sending the OK id.
        WebEvent okEvent = _myBean.getWebEvent(17004);

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "getOKEvent", okEvent);
        }

        return okEvent;
    }
}
