package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.beans.ObjectManipulationDialogBean;
import com.ralrerix.web.app.beans.PathBean;
import com.ralrerix.web.app.gui.Editor;
import com.ralrerix.web.app.utils.BeanHelper;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.app.utils.ShortcutHelper;
import com.ralrerix.web.beans.FolderBean;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.Transformable;
import com.ralrerix.web.beans.WebBeanFactory;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.objects.WebFolder;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebPropertySet;
import com.ralrerix.web.objects.WebShortcut;
import com.ralrerix.web.platform.CSRFHelper;
import com.ralrerix.web.platform.ParameterBuilder;
import com.ralrerix.web.preferences.PreferencesException;
import com.ralrerix.web.preferences.PreferencesMgr;
import com.ralrerix.web.tags.AnchorTag;
import com.ralrerix.web.tags.InputTag;
import com.ralrerix.web.tags.RowTag;
import com.ralrerix.web.tags.TableTag;
import com.ralrerix.web.tags.Tag;
import com.ralrerix.web.tags.TagsFactory;
import com.ralrerix.web.transform.FormalParameter;
import com.ralrerix.web.transform.FormalParameterAnnotation;

import java.util.List;

/**
 This transform renders the object manipulation dialogs (rename, copy, move, create shortcut, properties, export link
 and error), depending on the action of the ObjectManipulationDialogBean it is used with.
 */
public class ObjectManipulationDialogTransform extends RestrictedFolderObjectExplorerTransform {
    private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.ObjectManipulationDialogTransform";
    public static final String FP_DISPLAY_ICON_OPTION = "displayIconOption";
    private static final String CERTIFY_STATUS_PROPERTY_SET = "CertifyStatusPropertySet";
    private static final String IS_CERTIFIED = "IsCertified";
    /**
     * <b>Display Icon Formal Parameter</b><br>
     * Indicates whether to display the icon option on the dialog
     */
    public FormalParameter displayIconOption;
    {
        displayIconOption = addFormalParameter(FP_DISPLAY_ICON_OPTION, 4, Boolean.FALSE,
                "Indicates whether to display the icon option on the dialog");
    }
    
    private ObjectManipulationDialogBean _myBean;
    private WebEvent _applyEvent;
    private WebEvent _linkEvent;
    
    /**
     * Create a new transform instance.
     */
    public ObjectManipulationDialogTransform() {
        setAnnotation(displayIconOption, FormalParameterAnnotation.USABLE);
        setAnnotation(okLabelID, FormalParameterAnnotation.IGNORED);
        setAnnotation(cancelLabelID, FormalParameterAnnotation.IGNORED);
    }

    public void initializeTransform(Transformable bean) {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME, "initializeTransform");
        
        super.initializeTransform(bean);
        _myBean = (ObjectManipulationDialogBean) bean;
        if (isDhtml()) {
            getClientSideHelper().addScriptDependency("mstrUnselectableObjectExplorerImpl.js", "mstrUnselectableObjectExplorerImplScript");
        }
        
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME, "initializeTransform");
    }

    /**
     * Initialize Editor
     */
    protected void initEditor(Editor editor) {
    	// Disable OK button if there is no valid folder
    	if(isCurrentObjectUnAvailable()){
            // The OK button is disabled before super.initEditor runs. This happens whenever the
            // bean has no current unit.
            editor.setButtonDisabled(2, true);
    	}
    	//call super init
        super.initEditor(editor);

        //In error mode, clear display flag 4
        if (_myBean.getAction() == 9) {
            int flags = editor.getDisplayFlags();
            // This clears only bit 4 in error mode and leaves every other display flag as it was.
            // For example, flags 0x15 become 0x11.
            flags &= ~4;
            editor.setDisplayFlags(flags);
        }

        //  if in export mode, then change the cancel label and clear display flags 1 and 0x10
        if (_myBean.getAction() == 7) {
            editor.setCancelLabel(getDescriptor(2102));
            int flags = editor.getDisplayFlags();
            // In export mode, bits 1 and 0x10 are both cleared. For example, flags 0x15 become
            // 0x04.
            flags &= ~1;
            flags &= ~0x10;
            editor.setDisplayFlags(flags);
        }
    }

    /**
     * Sets help type and page. To be overridden by derived classes.
     * 
     * @param editor
     */
    protected void initHelp(Editor editor) {
        editor.setHelpType("user");
        // This default covers actions with no case of their own, such as error (9). Export (7) and
        // rename (1) get an empty topic.
        String helpPageName = "Copy_an_object.htm";
        
        switch (_myBean.getAction()) {
        case 3:
            helpPageName = "Copy_an_object.htm";
            break;

        case 8:
            helpPageName = "Create_shortcuts.htm";
            break;

        case 6:
            helpPageName = "View_object_info.htm";
            break;

        case 2:
            helpPageName = "Move_an_object.htm";
            break;

        case 7:
            helpPageName = "";
            break;

        case 1:
            helpPageName = "";
            break;
        }
        
        editor.setHelpTopic(helpPageName);
    }

    /**
     * This method renders the body of the Copy/Move/Create Shortcut/Rename Object/View Info dialog.
     * 
     * @param output -
     *            the markup output to which the HTML for the dialog box is written
     */
    public void renderEditorContents(MarkupOutput output) {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME, "renderEditorContents", output);

        Tag dialogTag = getDivTagAroundContents();
        
        Tag contentsTag = getTagsFactory().newDivTag();
        dialogTag.addChild(contentsTag);
        contentsTag.setCssClass(_cssPrefix + "mstrFields");
        Tag groupTag = contentsTag.addChild("div");
        groupTag.setCssClass(_cssPrefix + "group");
        
        // In error mode the message is already the dialog body, so it is not also passed to the
        // client as a bone property.
        if (errorMessageExists() && _myBean.getAction() != 9) {
            renderErrorMessage(groupTag.getContent());
        }
        
        // render different editors based on the action
        switch (_myBean.getAction()) {
        case 1:
            renderRenameBody(groupTag.getContent());
            break;

        case 3:
        case 8:
        case 2:
            renderCopyMoveBody(groupTag.getContent());
            break;

        case 6:
            renderPropertiesBody(groupTag.getContent());
            break;

        case 7:
            renderExportLinkBody(groupTag.getContent());
            break;

        case 9:
            renderErrorBody(groupTag.getContent());
            break;
        }
        
        dialogTag.render(output);
        
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME, "renderEditorContents");
    }

    public void renderCopyMoveBody(MarkupOutput output) {
        renderCopyMoveHeader(output);
        renderProjectBrowser(output);
        // Creating a shortcut (action 8) shows no name or description fields, because those fields
        // cannot change for a shortcut.
        if (_myBean.getAction() != 8) {
            Tag nameAndDescTag = getTagsFactory().newDivTag();
            nameAndDescTag.setCssClass("nameAndDescriptionSection");
            renderNameProperty(nameAndDescTag.getContent());
            renderDescriptionProperty(nameAndDescTag.getContent());
            nameAndDescTag.render(output);
        }

        // The advanced section, which holds the translation copy option, appears only for copy
        // (action 3) when the object has other name translations.
        if (_myBean.getAction() == 3 && hasOtherNameTranslations()) {
            renderAdvancedOptions(output);
        }
    }
    public void renderAdvancedOptions(MarkupOutput output) {
        //show advanced link
        Tag showAdvancedTag = getTagsFactory().newDivTag();
        showAdvancedTag.setId("divAdvancedLink");
        
        showAdvancedTag.addTextChild(getDescriptor(3677));

        
        
        //create a link to click to display advanced options
        Tag showAdvancedLinkTag = TagsFactory.getInstance().newAnchorTag();
        showAdvancedLinkTag.setAttribute("href", "javascript:ralrerix.bone('" + getBoneId() + "').toggleAdvanced(true);");
        showAdvancedLinkTag.setCssClass("mstrLink");
        showAdvancedLinkTag.addChild(showAdvancedTag);
        showAdvancedLinkTag.render(output);
        
        // render advanced options
        Tag divTag = getTagsFactory().newDivTag();
        divTag.setId("advanced_" + _myBean.getName());
        divTag.setCssClass("mstrAdvancedOptions");
        
        Tag fieldSet = getTagsFactory().newTag("fieldset");
        fieldSet.addChild("legend").addTextChild(getDescriptor(9763));
        
        renderCopyNameTranslationsProperty(fieldSet.getContent());
        fieldSet.render(divTag.getContent());
        
        
		// If preference to show is not "1" - the advanced options section is 
		// hidden even though present in html code
		if (isDhtml()) {
			// In DHTML mode the section is always written to the HTML but hidden unless the
			// preference is "1". The client is told which state it is in.
			if (!"1".equals(getPreferenceValue("showAdvancedSaveOptions"))) {
				divTag.setStyle("display:none");
				getClientSideHelper().getBonePropertiesGenerator().setProperty("showAdvanced", false);
			} else {
				// let the client side know that the advanced section is shown
				getClientSideHelper().getBonePropertiesGenerator().setProperty("showAdvanced", true);
			}
		}
        divTag.render(output);
    }
    
    /**
     * This method renders a checkbox for whether or not to copy the name translations of the original version.
     * 
     * @param output -
     *            the markup output to which the HTML is written
     */
    public void renderCopyNameTranslationsProperty(MarkupOutput output) {

        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME, "renderCopyNameTranslationsProperty", output);

        if (hasOtherNameTranslations()) {
            Tag copyTranslationsTag = getTagsFactory().newDivTag();
            copyTranslationsTag.setCssClass(_cssPrefix + "chk");
            String copyTranslationsArgumentName = getApplyEvent().getArgumentName(80007);
            copyTranslationsTag.addChild(HTMLHelper.newInputCheck(copyTranslationsArgumentName, "1",
                "1".equals(getPreferenceValue("copyNameTranslations")), newNamespaceEncoder()));
            //then render the label 
            Tag pLabel = TagsFactory.getInstance().newTag("label");
            pLabel.setAttribute("for", copyTranslationsArgumentName);
            pLabel.addTextChild(getDescriptor(9762));
            copyTranslationsTag.addChild(pLabel);
            copyTranslationsTag.render(output);
        }
        
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME, "renderCopyNameTranslationsProperty");
    }

    protected boolean hasOtherNameTranslations() {
        // True when the target object has at least one name translation besides the current one.
        return _myBean.getTargetObject().getOtherNameTransCount() > 0;
    }

    /**
     * Renders the Error Message
     * 
     * @param output -
     *            the markup output to which the HTML is written
     */
    public void renderErrorBody(MarkupOutput output) {
        Tag spanTag = getTagsFactory().newSpanTag();
        spanTag.addTextChild(_myBean.getErrorMessage(), true);
        spanTag.render(output);
    }

    /**
     * Gets the effective name of the target object, passed through a markup output, for display in the dialog.
     * 
     * @return the object name to be displayed in the dialog
     */
    private String getEncodedObjectName() {
        MarkupOutput encodedNameOutput = WebBeanFactory.getInstance().newMarkupOutput();
        encodedNameOutput.appendHtml(ShortcutHelper.getEffectiveName(getAppContext(), _myBean.getTargetObject()));
        return encodedNameOutput.getCopyAsString();
    }

    /**
     * This method renders the body of the Rename dialog. It consists of a one-liner HTML element with a label (responsible for translation) and an input text box.
     * 
     * @param output -
     *            the markup output to which the HTML for the rename dialog box is written
     */
    public void renderRenameBody(MarkupOutput output) {
        renderNameProperty(output);
    }

    /**
     * This method renders the body of the Properties dialog.
     * 
     * @param output -
     *            the markup output to which the HTML is written
     */
    public void renderPropertiesBody(MarkupOutput output) {
        TableTag table = getTagsFactory().newTableTag();
        table.setCssClass("mstrTwoColumnPropertyTable");
        // add a column group to be able to set column classes
        Tag colGroup = table.addChild("colgroup");
        colGroup.addChild("col").setCssClass("mstrLeftColumn");
        colGroup.addChild("col").setCssClass("mstrRightColumn");
        
        // Name
        RowTag nameTag = table.addRow();
        renderNameLabel(nameTag.addCell().getContent());
        renderNameField(nameTag.addCell().getContent());

        // Type
        RowTag typeTag = table.addRow();
        renderTypeLabel(typeTag.addCell().getContent());
        renderTypeField(typeTag.addCell().getContent());
        
        // Location
        RowTag locationTag = table.addRow();
        renderLocationLabel(locationTag.addCell().getContent());
        renderLocationField(locationTag.addCell().getContent());
        
        // GUID
        RowTag guidTag = table.addRow();
        renderGuidLabel(guidTag.addCell().getContent());
        renderGuidField(guidTag.addCell().getContent());
        
        // Description
        RowTag descriptionTag = table.addRow();
        renderDescriptionLabel(descriptionTag.addCell().getContent());
        renderDescriptionField(descriptionTag.addCell().getContent());
        
        // Date Created
        RowTag createdTag = table.addRow();
        renderCreatedLabel(createdTag.addCell().getContent());
        renderCreatedField(createdTag.addCell().getContent());
        
        // Date Modified
        RowTag modifiedTag = table.addRow();
        renderModifiedLabel(modifiedTag.addCell().getContent());
        renderModifiedField(modifiedTag.addCell().getContent());
        
        // Owner
        RowTag ownerTag = table.addRow();
        renderOwnerLabel(ownerTag.addCell().getContent());
        renderOwnerField(ownerTag.addCell().getContent());
        
        boolean isCSRFEnabled = CSRFHelper.isCSRFEnabled();
        // Link
        if (isLinkInformationAvailable() && !isCSRFEnabled) {
            RowTag linkTag = table.addRow();
            renderLinkLabel(linkTag.addCell().getContent());
            renderLinkField(linkTag.addCell().getContent());
        }

        // icon
        if ( isTrue(displayIconOption) ) {
                RowTag iconTag = table.addRow();
                renderIconLabel(iconTag.addCell().getContent());
                renderIconField(iconTag.addCell().getContent());
       }
        
        int objectType = _myBean.getTargetObject().getType();

        // render certification option only for objects of type 55 when feature 'can-certify' is available
        if (isFeatureAvailable("can-certify") && objectType == 55) {
            RowTag certifiedTag = table.addRow();
            renderCertifiedLabel(certifiedTag.addCell().getContent());
            renderCertifiedField(certifiedTag.addCell().getContent());
        }
        
        table.render(output);

        // This checks the bean's object, not the target object, so the button appears only when
        // the dialog itself was opened on a shortcut.
        if (_myBean.getObject() instanceof WebShortcut)
            renderShowTargetButton(output);


    }

    public void renderExportLinkBody(MarkupOutput output) {

        TableTag table = getTagsFactory().newTableTag();
        table.setCssClass("mstrLinkExportDialog");
        // add a column group to be able to set column classes
        Tag colGroup = table.addChild("colgroup");
        colGroup.addChild("col").setCssClass("mstrLeftColumn");
        colGroup.addChild("col").setCssClass("mstrRightColumn");
        
        // Link
        if (isLinkInformationAvailable()) {

            RowTag linkTag = table.addRow();
            renderLinkLabel(linkTag.addCell().getContent());
            renderLinkFieldForExport(linkTag.addCell().getContent());
        }
        
        table.render(output);
    }

    /**
     * This method renders the Name property of any object. It consists of a one-liner HTML element with a label (responsible for translation)
     * and an input text box.
     * 
     * @param output -
     *            the markup output to which the HTML is written
     */
    public void renderNameProperty(MarkupOutput output) {
    	
        Tag nameTag = getTagsFactory().newDivTag();
        nameTag.setCssClass("mstrRenameDialogBody");
        renderNameLabel(nameTag.getContent());
        renderNameField(nameTag.getContent());
        nameTag.render(output);
    }

    /**
     * This method renders the label for the Name property.
     * 
     * @param output -
     *            the markup output to which the HTML is written
     */
    public void renderNameLabel(MarkupOutput output) {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME, "renderNameLabel", output);
        Tag labelTag = TagsFactory.getInstance().newTag("label");
        if (isNameUpdatable())
        	labelTag.setAttribute("for", getApplyEvent().getArgumentName(80004));
        labelTag.addTextChild(getDescriptor(2211) + " " );
        labelTag.render(output);
        
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME, "renderNameLabel");
    }

    /**
     * This method renders the Name edit box for the object.
     * 
     * @param output -
     *            the markup output to which the HTML is written
     */
    public void renderNameField(MarkupOutput output) {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME, "renderNameField", output);
            if (isNameUpdatable()) { // Update enabled
                String rid = getApplyEvent().getArgumentName(80004);
                // The input has a visible size of 28 and accepts at most 244 characters.
                InputTag nameText = HTMLHelper.newInputText(rid, _myBean.getNameField(), "28", "244", newNamespaceEncoder());
                nameText.setCssClass("mstrInputText");
                nameText.render(output);
                
                if (_myBean.getAction() == 1) {
                    // Focus goes to the name box only in the rename dialog (action 1).
                    setFocusFieldId(rid);
                }
            } else {
                // if we cannot change the name, then render it as a span
                Tag spanTag = TagsFactory.getInstance().newSpanTag();
                spanTag.addTextChild(getEncodedObjectName());
                spanTag.render(output);
            }
            
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME, "renderNameField");
    }

    /**
     * This method generates HTML for the Description property of an object It has a one-liner
     * with a label (for translation purposes) and a text input box.
     * 
     * @param output -
     *            the markup output to which the HTML is written
     */
    public void renderDescriptionProperty(MarkupOutput output) {

        Tag desctag = getTagsFactory().newDivTag();
        
        renderDescriptionLabel(desctag.getContent());
        
        renderDescriptionField(desctag.getContent());
        desctag.render(output);
    }

    /**
     * This method renders the label for the Description property.
     * 
     * @param output -
     *            the markup output to which the HTML is written
     */
    public void renderDescriptionLabel(MarkupOutput output) {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME, "renderDescriptionLabel", output);

        Tag labelTag = TagsFactory.getInstance().newTag("label");
        if (isDescriptionUpdatable())
        	labelTag.setAttribute("for", getApplyEvent().getArgumentName(80005));
        labelTag.addTextChild(getDescriptor(1154));
        labelTag.render(output);

        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME, "renderDescriptionLabel");
    }

    public void renderIconLabel(MarkupOutput output) {
    	Tag labelTag = TagsFactory.getInstance().newTag("label");
        if (isDescriptionUpdatable())
        	labelTag.setAttribute("for", getApplyEvent().getArgumentName(80006));
        labelTag.addTextChild(getDescriptor(7809) + ":");
        labelTag.render(output);
    }
    
    /**
     * This method renders the Description edit box for the object.
     * 
     * @param output -
     *            the markup output to which the HTML is written
     */
    public void renderDescriptionField(MarkupOutput output) {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME, "renderDescriptionField", output);

        if (isDescriptionUpdatable()) {
            String rid = getApplyEvent().getArgumentName(80005);
            Tag descriptionTextarea = TagsFactory.getInstance().newTag("textarea");
            descriptionTextarea.setId(rid);
            descriptionTextarea.setAttribute("name", rid);
            descriptionTextarea.setAttribute("cols", "26");
            descriptionTextarea.setAttribute("rows", "5");
            if (isDhtml()) {
                // limit the description length to 250 characters
                descriptionTextarea.setAttribute("onkeypress", "return CheckTextAreaMaxLength(this,250);");
                descriptionTextarea.setAttribute("onkeyup", "return LimitTextAreaMaxLength(this,250);");
            }

            descriptionTextarea.addTextChild(_myBean.getDescriptionField(), true);

        	descriptionTextarea.render(output);
        } else {
            // if we cannot change the description, then render it as a span
            Tag spanTag = TagsFactory.getInstance().newSpanTag();
            spanTag.addTextChild(ShortcutHelper.getEffectiveDescription(getAppContext(), _myBean.getTargetObject()), true);
            spanTag.render(output);
        }
        
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME, "renderDescriptionField");
    }
    public void renderIconField(MarkupOutput output) {
    	// Shortcuts (target type 18) always show the icon as read-only text, even when the name is
    	// updatable.
    	if (isNameUpdatable() && _myBean.getTargetObject().getType()!=18) { // Update enabled
            String rid = getApplyEvent().getArgumentName(80006);
            InputTag iconText = HTMLHelper.newInputText(rid, _myBean.getIconField(), "28", "244", newNamespaceEncoder());
            iconText.setCssClass("mstrInputText");
            iconText.setStyle("margin-top: 3px;");
            iconText.render(output);
        } else {
            // if we cannot change the icon, then render it as a span
            Tag spanTag = TagsFactory.getInstance().newSpanTag();
            spanTag.addTextChild(_myBean.getIconField(), true);
            spanTag.render(output);
        }
    }

    /**
     * This method renders the "Show Target" button in a Shortcut Properties dialog. It is responsible for translation.
     * Note that the button is rendered only if the target is accessible, otherwise nothing will be rendered.
     * 
     * @param output -
     *            the markup output to which the HTML is written
     */
    public void renderShowTargetButton(MarkupOutput output) {
//	 If the target of the shortcut is accessible,
//	 then we feed html to display the show target button	
        if (!ShortcutHelper.isTargetAccessible(_myBean.getObject()))
            return;
        
        Tag targetTag = getTagsFactory().newDivTag();
        
        // render an empty label here so that the button goes underneath the value column
        renderDummyLabel(targetTag.getContent());
        
        WebEvent showTargetEvent = _myBean.getWebEvent(80002);
        // If the bean has no show-target event, only the empty spacer label is rendered.
        if (showTargetEvent != null) {
            String buttonLabel = null;
            if (_myBean.getShowTarget())
                buttonLabel = getDescriptor(3784);
            else
                buttonLabel = getDescriptor(3785);
            
            InputTag showButton = HTMLHelper.newInputSubmit(String.valueOf(showTargetEvent.getID()), buttonLabel, newNamespaceEncoder());
            showButton.setCssClass("mstrButton");
            showButton.render(targetTag.getContent()); 
            //make sure this event is submitted.
            HTMLHelper.generateHiddenInputsForEvent(targetTag.getContent(), newHiddenInputBuilder(), 0, showTargetEvent, true);

        }
        
        targetTag.render(output);
    }

    /**
     * This method renders a dummy label, solely for spacing purposes. It doesn't do anything else.
     * 
     * @param output -
     *            the markup output to which the HTML is written
     */
    private void renderDummyLabel(MarkupOutput output) {
        Tag labelTag = TagsFactory.getInstance().newTag("label");
        labelTag.addTextChild(""); 
        labelTag.render(output);
    }
    
    /**
     * This method generates the Type property of an object. It has a one-liner with a label (for translation purposes).
     * 
     * @param output -
     *            the markup output to which the HTML is written
     */
    public void renderTypeProperty(MarkupOutput output) {

        Tag typeTag = getTagsFactory().newDivTag();
        renderTypeLabel(typeTag.getContent());
        renderTypeField(typeTag.getContent());
        typeTag.render(output);
    }

    /**
     * This method renders the label for the Type property.
     * 
     * @param output -
     *            the markup output to which the HTML is written
     */
    public void renderTypeLabel(MarkupOutput output) {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME, "renderTypeLabel", output);

        Tag labelTag = TagsFactory.getInstance().newTag("label");
        labelTag.addTextChild(getDescriptor(3361));
        labelTag.render(output);
        
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME, "renderTypeLabel");
    }

    /**
     * This method renders the Type text for the object.
     * 
     * @param output -
     *            the markup output to which the HTML is written
     */
    public void renderTypeField(MarkupOutput output) {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME, "renderTypeField", output);
        
        Tag spanTag = TagsFactory.getInstance().newSpanTag();
        spanTag.addTextChild(getObjectTypeName());
        spanTag.render(output);
        
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME, "renderTypeField");
    }

    /**
     * This method generates the Location property of an object. It has a one-liner with a label (for translation purposes).
     * 
     * @param output -
     *            the markup output to which the HTML will be written
     */
    public void renderLocationProperty(MarkupOutput output) {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME, "renderLocationProperty", output);

        Tag locationTag = getTagsFactory().newDivTag();
        renderLocationLabel(locationTag.getContent());
        renderLocationField(locationTag.getContent());
        locationTag.render(output);
        
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME, "renderLocationProperty");
    }

    /**
     * This method renders the label for the Location property.
     * 
     * @param output -
     *            the markup output to which the HTML is written
     */
    public void renderLocationLabel(MarkupOutput output) {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME, "renderLocationLabel", output);

        Tag labelTag = TagsFactory.getInstance().newTag("label");
        labelTag.addTextChild(getDescriptor(3363));
        labelTag.render(output);
        
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME, "renderLocationLabel");
    }

    /**
     * This method renders the Location path for the object.
     * 
     * @param output -
     *            the markup output to which the HTML is written
     */
    public void renderLocationField(MarkupOutput output) {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME, "renderLocationField", output);
        
        Tag spanTag = TagsFactory.getInstance().newSpanTag();
        spanTag.setCssClass("location");
        renderObjectPath(spanTag.getContent());
        spanTag.render(output);
        
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME, "renderLocationField");
    }

    /**
     * This method generates the GUID property of an object. It has a one-liner with a label (for translation purposes).
     * 
     * @param output -
     *            the markup output to which the HTML is written
     */
    public void renderGuidProperty(MarkupOutput output) {

        Tag guidTag = getTagsFactory().newDivTag();
        renderGuidLabel(guidTag.getContent());
        renderGuidField(guidTag.getContent());
        guidTag.render(output);
    }

    /**
     * This method renders the label for the GUID property. It is used in the Properties dialog.
     * 
     * @param output -
     *            the markup output to which the HTML is written
     */
    public void renderGuidLabel(MarkupOutput output) {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME, "renderGuidLabel", output);

        Tag labelTag = TagsFactory.getInstance().newTag("label");
        labelTag.addTextChild(getDescriptor(3362));
        labelTag.render(output);
        
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME, "renderGuidLabel");
    }

    /**
     * This method renders the GUID textbox for the object. It is used in the Properties dialog.
     * 
     * @param output -
     *            the markup output to which the HTML is written
     */
    public void renderGuidField(MarkupOutput output) {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME, "renderGuidField", output);

        Tag inputTag = TagsFactory.getInstance().newInputTextTag();
        inputTag.setAttribute("value", _myBean.getTargetObject().getID());
        //Render the textbox as readonly
        inputTag.setAttribute("readOnly", "readonly");
        inputTag.setStyle("border:none; width:100%");
        inputTag.render(output);
        
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME, "renderGuidField");
    }

    /**
     * This method generates the Owner property of an object. It has a one-liner with a label (for translation purposes).
     * 
     * @param output -
     *            the markup output to which the HTML is written
     */
    public void renderOwnerProperty(MarkupOutput output) {
        Tag ownerTag = getTagsFactory().newDivTag();
        renderOwnerLabel(ownerTag.getContent());
        renderOwnerField(ownerTag.getContent());
        ownerTag.render(output);
    }

    /**
     * This method generates the Link property of an object. It has a one-liner with a label (for translation purposes).
     * 
     * @param output -
     *            the markup output to which the HTML is written
     */
    public void renderLinkProperty(MarkupOutput output) {
        Tag linkTag = getTagsFactory().newDivTag();
        renderLinkLabel(linkTag.getContent());
        renderLinkField(linkTag.getContent());
        linkTag.render(output);
    }

    /**
     * This method renders the label for the Link property.
     * 
     * @param output -
     *            the markup output to which the HTML is written
     */
    public void renderLinkLabel(MarkupOutput output) {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME, "renderLinkLabel", output);
        
        Tag labelTag = TagsFactory.getInstance().newTag("label");
        labelTag.addTextChild(getDescriptor(3680));
        labelTag.render(output);
        
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME, "renderLinkLabel");
    }

    /**
     * Check if "includeSessionUrl" preference exists and is set to true.
     * 
     * @return true if the System preference includeSessionUrl has a value of "1" and false otherwise.
     */
    private boolean isIncludeSessionEnabled()  
    {
        boolean isEnabled = false;
        
        try
        {
            String value = PreferencesMgr.getInstance().getSysDefaultPreferences().getValue("includeSessionUrl");
            // Only the exact string "1" enables this. A missing value, or a failure to read the
            // preferences, counts as false.
            isEnabled = (value != null && value.equals("1"));
        }
        catch (PreferencesException pe)
        {
            Log.logger.logp(Level.WARNING, CLASS_NAME, "isIncludeSessionEnabled",
                    "Could not obtain system preferences, link information will not be available.", pe); 
        }

        return isEnabled;
    }

    /**
     * returns true if the link info will be displayed otherwise false.
     */
    public boolean isLinkInformationAvailable() {
        boolean available = false;

        available = isIncludeSessionEnabled();
        if (available){
        	// This sets the cached _linkEvent, which renderLinkField and renderLinkFieldForExport
        	// read later. This check must run before either of them; otherwise they see a null
        	// event and render nothing.
        	_linkEvent = getExecuteEvent(_myBean.getTargetObject());
        	// The event must be non-null and have a nonzero ID. A zero ID is treated the same as
        	// no event, so no link row is shown.
        	available = _linkEvent != null && _linkEvent.getID() != 0;
        }
        return(available);
    }

    /**
     * checks if there is an item
     */
    public boolean isEmptyList() {
        List items = _oeBean.getContents();
        // A null contents list is treated the same as an empty one.
        if ((items == null) || (items.size() == 0)) {
            return (true);
        }
        return (false);
    }

	public boolean isCurrentObjectUnAvailable(){
		return _myBean.getCurrentUnit() == null;
	}
    /**
     * Generate anchor for Link property by the event passed 
     * @param event
     * @return anchor Tag
     */
    protected AnchorTag generateAnchorForLinkProperty(WebEvent event){
        // Link
        AnchorTag linkTag = super.generateAnchor(event);
                
		linkTag.setAttribute("onclick", "ralrerix.bone('" + getID() + "').closeEditor(); return true");

        //if Include Session information preference is set then add connection information
        if (isIncludeSessionEnabled() && getAppContext() != null){
            WebIServerSession activeSession = getAppContext().getAppSessionManager().getActiveSession();
            String serverName = activeSession.getServerName();
            String project = activeSession.getProjectName();
            int appPort = activeSession.getServerPort();
            
            ParameterBuilder parameterBuilder = linkTag.getParameterBuilder();
            parameterBuilder.addParameter("Server", serverName);
            parameterBuilder.addParameter("Project", project);
            parameterBuilder.addParameter("Port", String.valueOf(appPort));
        }
        return linkTag;
    }
    public void renderLinkField(MarkupOutput output) {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME, "renderLinkField", output);

        if (_linkEvent != null){
            Tag spanTag = TagsFactory.getInstance().newSpanTag();
            spanTag.setCssClass("txtReadOnly");

            AnchorTag linkTag = generateAnchorForLinkProperty(_linkEvent);
            // The anchor is rendered into a throwaway output before its href is read. This call is
            // what fills in the href attribute that the next line copies into the visible text.
            linkTag.render(WebBeanFactory.getInstance().newMarkupOutput());
            linkTag.addTextChild(linkTag.getAttribute("href"));
            spanTag.addChild(linkTag);
            spanTag.render(output);
        }
        
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME, "renderLinkField");
    }

    /**
     * This method renders the contents of the link for exporting. It is used in the Export Link dialog.
     * 
     * @param output -
     *            the markup output to which the HTML is written
     */
    public void renderLinkFieldForExport(MarkupOutput output) {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME, "renderLinkFieldForExport", output);
        if (_linkEvent != null) {
            Tag inputTag = TagsFactory.getInstance().newInputTextTag();

            AnchorTag linkTag = generateAnchorForLinkProperty(_linkEvent);
            // As in renderLinkField, rendering into a discarded output comes before reading href.
            // Here the href is then prefixed with the application path to form the full exported
            // link.
            linkTag.render(WebBeanFactory.getInstance().newMarkupOutput());
            inputTag.setAttribute("value", getAppContext().getContainerServices().getApplicationPath() 
            		+ linkTag.getAttribute("href"));
            // render the textbox as read-only
            inputTag.setAttribute("readOnly", "readonly");
            inputTag.render(output);
        }
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME, "renderLinkFieldForExport");
    }

    /**
     * This method renders the label for the Owner property. It is used in the Properties dialog.
     * 
     * @param output -
     *            the markup output to which the HTML is written
     */
    public void renderOwnerLabel(MarkupOutput output) {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME, "renderOwnerLabel", output);

        Tag labelTag = TagsFactory.getInstance().newTag("label");
        labelTag.addTextChild(getDescriptor(3364));
        labelTag.render(output);

        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME, "renderOwnerLabel");
    }

    /**
     * This method renders the Owner name for the object. It is used in the Properties dialog.
     * 
     * @param output -
     *            the markup output to which the HTML is written
     */
    public void renderOwnerField(MarkupOutput output) {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME, "renderOwnerField", output);

        String owner = null;
        try {
            // If getOwner fails, the failure is logged as a warning and descriptor 4444 is shown
            // instead. No exception reaches the caller.
            owner = _myBean.getTargetObject().getOwner().getName();
        } catch (WebObjectsException e) {
            Log.logger.logp(Level.WARNING, CLASS_NAME, "renderOwnerField", e.getMessage());
            owner = getDescriptor(4444);
        }
        
        Tag spanTag = TagsFactory.getInstance().newSpanTag();
        spanTag.addTextChild(owner, true);
        spanTag.render(output);
        
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME, "renderOwnerField");
    }

    /**
     * This method renders the create date and time property.
     * 
     * @param output -
     *            the markup output to which the HTML is written
     */
    public void renderCreatedProperty(MarkupOutput output) {
        Tag createdTag = getTagsFactory().newDivTag();
        renderCreatedLabel(createdTag.getContent());
        renderCreatedField(createdTag.getContent());
        createdTag.render(output);
    }

    /**
     * This method renders the label for the Created property.
     * 
     * @param output -
     *            the markup output to which the HTML is written
     */
    public void renderCreatedLabel(MarkupOutput output) {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME, "renderCreatedLabel", output);

        Tag spanTag = TagsFactory.getInstance().newTag("label");
        spanTag.addTextChild(getDescriptor(3365));
        spanTag.render(output);
        
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME, "renderCreatedLabel");
    }

    /**
     * This method renders the create date and time for the object. It is used in the Properties dialog.
     * 
     * @param output -
     *            the markup output to which the HTML is written
     */
    public void renderCreatedField(MarkupOutput output) {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME, "renderCreatedField", output);

        Tag spanTag = TagsFactory.getInstance().newSpanTag();
        spanTag.addTextChild(_myBean.getTargetObject().getCreationTime(), true);
        spanTag.render(output);

        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME, "renderCreatedField");
    }

    /**
     * This method generates the Modified property of an object. It has a one-liner with a label (for translation purposes).
     * 
     * @param output -
     *            the markup output to which the HTML is written
     */
    public void renderModifiedProperty(MarkupOutput output) {
        Tag modifiedTag = getTagsFactory().newDivTag();
        renderModifiedLabel(modifiedTag.getContent());
        renderModifiedField(modifiedTag.getContent());
        modifiedTag.render(output);
    }

    /**
     * This method renders the label for the Modified property.
     * 
     * @param output -
     *            the markup output to which the HTML is written
     */
    public void renderModifiedLabel(MarkupOutput output) {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME, "renderModifiedLabel", output);

        Tag spanTag = TagsFactory.getInstance().newTag("label");
        spanTag.addTextChild(getDescriptor(3366));
        spanTag.render(output);
        
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME, "renderModifiedLabel");
    }

    /**
     * This method renders the modified date and time for the object. It is used in the Properties dialog.
     * 
     * @param output -
     *            the markup output to which the HTML is written
     */
    public void renderModifiedField(MarkupOutput output) {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME, "renderModifiedField", output);
        
        Tag spanTag = TagsFactory.getInstance().newSpanTag();
        spanTag.addTextChild(_myBean.getTargetObject().getModificationTime(), true);
        spanTag.render(output);
        
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME, "renderModifiedField");
    }

    /**
     * This method renders the whole contents of the Project Explorer for Copy, Move, etc. dialog boxes.
     * 
     * @param output -
     *            the markup output to which the HTML is written
     */
    public void renderProjectBrowser(MarkupOutput output) {

        // Define a new CssClass for the explorer div and then draw it.
        Tag browserTag = getTagsFactory().newDivTag();
        browserTag.setCssClass(_cssPrefix + "list");
        renderLayout(browserTag.getContent());
        renderHiddenInputs(browserTag.getContent());
        browserTag.render(output);
    }

    /*
     *  This method renders the label for the Certified property.
     */
    public void renderCertifiedLabel(MarkupOutput output) {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME, "renderCertifiedLabel", output);

        Tag labelTag = TagsFactory.getInstance().newTag("label");
        labelTag.addTextChild(getDescriptor(15285));
        labelTag.render(output);

        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME, "renderCertifiedLabel");
    }

    /**
     *  This method renders the checkbox for the Certified property.
     */
    public void renderCertifiedField(MarkupOutput output) {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME, "renderCertifiedLabel", output);

        WebPropertySet propertySet = null;
        Boolean isCertified = false;
        try {
            propertySet = _myBean.getTargetObject().getPropertySets().getItemByName(CERTIFY_STATUS_PROPERTY_SET);
        } catch ( WebObjectsException | IllegalArgumentException e ) {
            Log.logger.logp(Level.SEVERE, CLASS_NAME, "renderCertifiedLabel", e.getMessage(), e);
        }
        if (propertySet != null) {
            // This assumes the property set has an "IsCertified" item with a non-null value. A
            // value of "1" means certified, and any other value leaves the box unchecked.
            isCertified = propertySet.getItemByName(IS_CERTIFIED).getValue().equals("1");
        }

        Tag checkTag = TagsFactory.getInstance().newInputCheckTag();
        checkTag.setAttribute("name", "certified");
        if (isCertified) {
            checkTag.setAttribute("checked", "1");
        }

        // disable the checkbox unless access right flag 8 is granted
        if ( ( _myBean.getTargetObject().getAccessGranted() & 8) == 0 ) {
            checkTag.setAttribute("disabled", "true");
        }
        checkTag.render(output);

        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME, "renderCertifiedLabel");
    }

    /**
     * Gets the title for the editor, to be displayed at the top of the dialog. It is responsible for translation.
     * 
     * @return The title for the editor.
     * @throws IllegalArgumentException
     */
    public String getEditorTitle() throws IllegalArgumentException {
        String editorTitle = "";
        switch (_myBean.getAction()) {
        case 3:
            editorTitle = getDescriptor(3368);
            break;

        case 8:
            editorTitle = getDescriptor(3367);
            break;

        case 6:
            editorTitle = getDescriptor(3372);
            break;

        case 2:
            editorTitle = getDescriptor(3370);
            break;

        case 1:
            editorTitle = getDescriptor(3371);
            break;
        case 7:
            editorTitle = getDescriptor(8044);
            break;
        case 9:
            editorTitle = getDescriptor(3610);
            break;
        }
        
        //replace "##" in descriptors with object type
        if (_myBean.getAction() != 9) {
            // Every "##" in the title descriptor is replaced with the type name, and the encoded
            // object name is appended after a space. The error title (action 9) is used unchanged.
            editorTitle = StringUtils.replaceString(editorTitle, "##", getObjectTypeName()) + " " + getEncodedObjectName();
        }
        
        return editorTitle;
    }
    
    public String getObjectTypeName() {
        String objectTypeName = "";
        WebObjectInfo targetObject = _myBean.getTargetObject();
        
        switch (targetObject.getType()) {
        case 3:
            // Folders (type 3) with these subtypes get dedicated descriptors. Any other subtype
            // falls back to the generic type name.
            switch (targetObject.getSubType()) {
            case 772:
            case 4096:
            case 10496:
                objectTypeName = getDescriptor(6183);
                break;
            case 775:
                objectTypeName = getDescriptor(6182);
                break;
            case 776:
            case 779:
                objectTypeName = getDescriptor(6184);
                break;
            case 777:
                objectTypeName = getDescriptor(8225);
                break;
                default:
                    objectTypeName = BeanHelper.getObjectTypeName(getAppContext(), targetObject);
            }
            break;
        default:
            objectTypeName = BeanHelper.getObjectTypeName(getAppContext(), targetObject);
        }
        
        return objectTypeName;
    }

    /**
     * This method renders the error messages for the dialog, if any. If there is no error, nothing will be displayed.
     * 
     * @param output -
     *            the markup output to which the HTML is written
     */
    public void renderErrorMessage(MarkupOutput output) {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME, "renderErrorMessage", output);

        if (StringUtils.isNotEmpty(_myBean.getErrorMessage())) {
            MarkupOutput markupOutput = WebBeanFactory.getInstance().newMarkupOutput();
            markupOutput.appendHtml(_myBean.getErrorMessage());
            
            // pass the message to the client side
            getClientSideHelper().getBonePropertiesGenerator().setProperty("errorMessage", markupOutput.getCopyAsString());
        }
        
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME, "renderErrorMessage");
    }
    
    /**
     * Returns whether or not _myBean.getErrorMessage() contains error message.
     * 
     * @return true if _myBean.getErrorMessage() contains error message, false otherwise
     */
    private boolean errorMessageExists() {
        return StringUtils.isNotEmpty(_myBean.getErrorMessage());
    }

    /**
     * This method renders the header of the Copy/Move/Create Shortcut dialog.
     * It contains a localized message indicating the kind of action and the object name, the object's
     * location, and the text before the destination folder.
     * 
     * @param output -
     *            the markup output to which the HTML is written
     */
    public void renderCopyMoveHeader(MarkupOutput output) {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME, "renderCopyMoveHeader", output);
        
        Tag divTag = getTagsFactory().newDivTag();
        
        Tag tableTag = getTagsFactory().newTableTag();
        Tag trActionTag = getTagsFactory().newRowTag();
        renderCopyMoveAction(trActionTag.getContent());
        tableTag.addChild(trActionTag);
        Tag trPathTag = getTagsFactory().newRowTag();
        renderCopyMovePath(trPathTag.getContent());
        tableTag.addChild(trPathTag);
        divTag.addChild(tableTag);
        renderCopyMoveToFolderText(divTag.getContent());
        
        divTag.render(output);
        
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME, "renderCopyMoveHeader");
    }

    /**
     * This method renders the localized action text and the object name for the Copy/Move/Create Shortcut dialog header.
     * 
     * @param output -
     *            the markup output to which the HTML is written
     */
    public void renderCopyMoveAction(MarkupOutput output) {
        String actionText = "";
        switch (_myBean.getAction()) {
        case 3:
            actionText = getDescriptor(3368);
            break;

        case 2:
            actionText = getDescriptor(3370);
            break;

        case 8:
            actionText = getDescriptor(3367);
            break;
        }
        
        //replace ## with object type name
        actionText = StringUtils.replaceString(actionText, "##", getObjectTypeName()); 
        actionText += " ";

        //Action text
        Tag cellTag = getTagsFactory().newCellTag();
        cellTag.setCssClass("label");
        Tag labelTag = TagsFactory.getInstance().newTag("label");
        labelTag.addTextChild(actionText);
        cellTag.addChild(labelTag);
        cellTag.render(output);

        //Object Name
        cellTag = getTagsFactory().newCellTag();
        cellTag.setCssClass("value");
        Tag spanTag = getTagsFactory().newSpanTag();
        spanTag.addTextChild(getEncodedObjectName());
        cellTag.addChild(spanTag);
        cellTag.render(output);
    }

    /**
     * This method renders a one-liner with the source location for the Move/Copy/Create Shortcut dialog.
     * 
     * @param output -
     *            the markup output to which the HTML is written
     */
    public void renderCopyMovePath(MarkupOutput output) {
        //source label
        Tag cellTag = getTagsFactory().newCellTag();
        Tag labelTag = TagsFactory.getInstance().newTag("label");
        // The shortcut action uses its own source label descriptor, and all other actions share
        // 3378.
        int resourceID = (_myBean.getAction() == 8) ? 3629 : 3378;
        labelTag.addTextChild(getDescriptor(resourceID) + " ", true);
        cellTag.addChild(labelTag);
        cellTag.render(output);

        //path
        cellTag = getTagsFactory().newCellTag();
        cellTag.setCssClass("value");
        Tag spanTag = getTagsFactory().newSpanTag();
        renderObjectPath(spanTag.getContent());
        cellTag.addChild(spanTag);
        cellTag.render(output);
    }

    /**
     * This method generates the HTML for the current object's path in the repository.
     * The names are separated by " &gt; " string.
     * @param output the markup output to which the HTML is written
     * @throws IllegalArgumentException
     * @throws IndexOutOfBoundsException
     * @throws UnsupportedOperationException
     */
    private void renderObjectPath(MarkupOutput output) throws IndexOutOfBoundsException, IllegalArgumentException, UnsupportedOperationException {
        WebObjectInfo object = _myBean.getTargetObject();
    	final int count = object.getAncestors().size();
        PathTransform pathTransform = new PathTransform();
        // '>' HTML character entity surrounded by spaces
        pathTransform.dividerCharacters.setValue(" &gt; ");
        pathTransform.initializeTransform(getPathBean());
        pathTransform.isSelfContained.setValue(Boolean.FALSE); 
        // The folder handed to the path transform is the last ancestor, at index count - 1, and
        // the same count - 1 is passed as the depth. An object with no ancestors gives count 0 and
        // an index of -1, so this assumes at least one ancestor exists.
        pathTransform.renderFolder(output, (WebFolder) object.getAncestors().item(count-1), object
                .getAncestors(), count - 1, false, true);
    }
    
	private Transformable getPathBean() {
		return (Transformable) _bean.getRoot().getChildByClass(PathBean.class);
	}

    /**
     * This method renders the last non-editable static text before the destination folder
     * for the Move/Copy/Create Shortcut dialog (localized).
     * @param output -
     *            the markup output to which the HTML is written
     */
    public void renderCopyMoveToFolderText(MarkupOutput output) {
        //destination label
        Tag divTag = getTagsFactory().newDivTag();
        Tag labelTag = TagsFactory.getInstance().newTag("label");
        // The shortcut action uses its own destination label descriptor, and all other actions
        // share 3379.
        int resourceID = (_myBean.getAction() == 8) ? 3630 : 3379;

        labelTag.addTextChild(getDescriptor(resourceID) + " ", true);
        divTag.addChild(labelTag);
        divTag.render(output);
    }

    /**
     * Returns the bean type supported by this transform.
     * 
     * @return the ObjectManipulationDialogBean class
     */
    public Class getSupportedBeanType() {
        Class beanType = ObjectManipulationDialogBean.class;
        if (Log.logger.isLoggable(Level.FINER))
            Log.logger.logp(Level.FINE, CLASS_NAME, "getSupportedBeanType", "Property value", beanType);
        return beanType;
    }

    /**
     * Returns the description of this transform.
     * 
     * @return the transform description
     */
    public String getDescription() {
        String description = "This transform used with the ObjectManipulationDialogBean to render Add Subfolder and Rename Object dialogs.";
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.logp(Level.FINE, CLASS_NAME, "getDescription", "Property value", description);
        return description;
    }

    /**
     * Renders the button that opens the create folder dialog, if a current folder exists and the feature is available.
     * 
     * @param output -
     *            the markup output to which the HTML is written
     */
    public void renderCreateFolderButton(MarkupOutput output) {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME, "renderCreateFolderButton", output);

        if (_myBean.getCurrentUnit() != null && _myBean.isFeatureAvailable("create-folder")) {
            WebEvent createFolderEvent = _myBean.getOpenCreateFolderDialogEvent();
            if (createFolderEvent != null) {
                InputTag createFolderButton = HTMLHelper.newInputImage(String.valueOf(createFolderEvent.getID()), _imgBlank,
                        "", "", getDescriptor(3245), newNamespaceEncoder());
                createFolderButton.setCssClass("mstrIcon-btn mstrIcon-btnCreateFolder");
                createFolderButton.render(output);
                HTMLHelper.generateHiddenInputsForEvent(output, newHiddenInputBuilder(), 0, createFolderEvent, true);
            }
        }

        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME, "renderCreateFolderButton");
    }

    /**
     * Gets the event to be triggered when OK button is pressed in the dialog box
     * 
     * @return the event to be triggered when OK button is pressed
     */
    protected WebEvent getApplyEvent() {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME, "getApplyEvent");
        
        // The event is looked up once and then reused, so every argument name (80004, 80005,
        // 80006, 80007) comes from the same event instance.
        if (_applyEvent == null) {
            _applyEvent = _myBean.getWebEvent(17003);
        }
        
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME, "getApplyEvent", _applyEvent);

        return _applyEvent;
    }

    /**
     * Get the underlying object type. If a shortcut, get target's type.
     */
    private int getObjectType(WebObjectInfo objectInfo) {
        int objectType = objectInfo.getType();
        if (objectType == 18) {
            // Shortcut targets are resolved recursively, so a shortcut that points to another
            // shortcut reports the type of the final target.
            objectType = getObjectType(((WebShortcut) objectInfo).getTarget());
        }
        return objectType;
    }

    /**
     * Gets the event to be used for the link to an object.
     * 
     * @return The event to be used for the link to an object.
     */
    protected WebEvent getExecuteEvent(WebObjectInfo object) {
        // reuse the event once it has been computed
        if (_linkEvent == null) {
            int objectType = getObjectType(object);
            switch (objectType) {
                // no link event for object types 1, 2 and 4
                case 1:
                case 2:
                case 4:
                    break;
                default:
                    FolderViewTransform objectExplorerTransform = new FolderViewTransform();
                    objectExplorerTransform.initializeTransform((FolderBean) _myBean.getTargetBean());
                    _linkEvent = objectExplorerTransform.getEvent(object);
            }
        }
        return _linkEvent;
    }

    /**
     * Returns the JavaScript run on submit, which closes the dialog.
     * 
     * @return the JavaScript for the submit
     */
    protected String getOnSubmitJS() {
        return "ralrerix.bone('" + getBoneId() + "').close();";
    }
    /**
     * it returns whether the name can be updatable
     */
    private boolean isNameUpdatable(){
    	boolean isUpdatable = true;
    	
        // Without an apply event, none of the name fields can be submitted. The branches below can
        // set this back to true only for action 6, and only when "object-update" is available.
        if (getApplyEvent() == null) {
        	isUpdatable = false;
        }
        // name cannot be changed when creating a shortcut
        if (_myBean.getAction() == 8) {
        	isUpdatable = false;
        } else if (_myBean.getAction() == 6){
        	isUpdatable = _myBean.getTargetObject().isFeatureAvailable("object-update");
        } else if (_myBean.getObject().getType() == 18) {
        	isUpdatable = false;
        } else if (_myBean.getAction() == 7) {
            isUpdatable = false;
        }
        return isUpdatable;
    }
 
    /**
     * it returns whether the description can be updatable
     */
    private boolean isDescriptionUpdatable(){
    	// The description is editable under exactly the same rules as the name. Changing
    	// isNameUpdatable also changes whether the description textarea, its label "for" attribute
    	// and the icon label are rendered.
    	return isNameUpdatable();
    }
}
