/*
 * Renders a Save As dialog as an editor: a project browser followed by name and description fields
 * for the object being saved. initializeTransform stores the bean and, in DHTML mode, registers
 * client scripts, so it must run before any render method. renderEditorContents then builds one
 * nested div tree holding an optional error property, a header, the browser output, the name and
 * description fields and a hidden shouldReturn input, and renders it once at the end. The field
 * names come from argument names of one cached apply event, and both fields show the submitted
 * request value when there is one, else the bean's value. After a successful request it either
 * writes a redirect script or falls back to the superclass rendering.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.beans.SaveObjectAsDialogBean;
import com.ralrerix.web.app.gui.Editor;
import com.ralrerix.web.app.utils.BeanHelper;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.beans.Transformable;
import com.ralrerix.web.beans.WebBeanFactory;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebShortcut;
import com.ralrerix.web.tags.InputTag;
import com.ralrerix.web.tags.Tag;
import com.ralrerix.web.tags.TagsFactory;
import com.ralrerix.web.transform.FormalParameterAnnotation;
import com.ralrerix.web.transform.LayoutTransform;

public class SaveObjectAsDialogTransform extends AbstractEditorTransform implements LayoutTransform
{
	private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.SaveObjectAsDialogTransform";
	/**
	 * Set only by initializeTransform, which casts the incoming bean; every render and getter
	 * below reads it, so none of them can run before that call.
	 */
	private SaveObjectAsDialogBean _myBean;
	/**
	 * Filled on first use by getApplyEvent and reused for every later argument-name lookup.
	 */
	private WebEvent _applyEvent;

	public SaveObjectAsDialogTransform()
	{
		// The ok and cancel label parameters are annotated IGNORED.
		setAnnotation(okLabelID, FormalParameterAnnotation.IGNORED);
		setAnnotation(cancelLabelID, FormalParameterAnnotation.IGNORED);
	}

	public void initializeTransform(Transformable bean)
	{
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "initializeTransform");
		
		super.initializeTransform(bean);
		// Throws ClassCastException if the bean is not a SaveObjectAsDialogBean.
		this._myBean = (SaveObjectAsDialogBean) bean;
		
		if (isDhtml())
		{
			getClientSideHelper().addScriptDependency("mstrObjectExplorerImpl.js", "mstrObjectExplorerImplScript");
			getClientSideHelper().addScriptDependency("mstrSaveAsEditorImpl.js", "mstrSaveAsEditorImplScript");
			getClientSideHelper().addScriptDependency("mstrSaveAsObjectImpl.js", "mstrSaveAsObjectImplScript");			
			// The same shouldReturn value is also written as a hidden input in
			// renderEditorContents, so it reaches the client both as a bone property and as a form
			// field.
			getClientSideHelper().getBonePropertiesGenerator().setProperty("shouldReturn", this._myBean.getShouldReturn());
		}
		
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "initializeTransform");
	}
	
	protected void initEditor(Editor editor)
	{
		super.initEditor(editor);
	    // Cancel is handled on the client by calling onCancel on the bone registered under this
	    // transform's ID.
	    editor.setCancelJS("ralrerix.bone('" + getID() + "').onCancel();");
		// Clears only the bit with value 2 and keeps the others; for example, flags 7 become 5,
		// and flags 5 stay 5.
		editor.setDisplayFlags(editor.getDisplayFlags() & ~2);
	}
	
	public void transformForRequestSuccessful(MarkupOutput output)
	{
		// A null or empty close-after-save event takes the else branch and renders the default
		// success output.
		if (StringUtils.isNotEmpty(this._myBean.getCloseAfterSaveEvent()))
		{
			// Render non-empty content ahead of the redirect script.
			Tag aDiv1 = TagsFactory.getInstance().newDivTag();
			aDiv1.addTextChild("&nbsp;");
			aDiv1.render(output);
			Tag aScript = TagsFactory.getInstance().newScriptTag();
            // The URL is escaped so that quotes, backslashes, line breaks or angle brackets in it
            // cannot end the string literal or the script element; for example, a'b is written as
            // a\'b.
            aScript.addTextChild("window.location.href = '" + escapeJavaScriptString(this._myBean.getCloseAfterSaveEvent()) + "'");
			aScript.render(output);
		}
		else
		{
			super.transformForRequestSuccessful(output);
		}
	}

	public void renderEditorContents(MarkupOutput output)
	{
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "renderEditorContents", output);
		
		Tag divTagAroundContents = getDivTagAroundContents();

		// The outer div holds the fields div, which holds the group div; all content goes into the
		// group div except the hidden input.
		Tag dvs3 = getTagsFactory().newDivTag();
		divTagAroundContents.addChild(dvs3);
		dvs3.setCssClass(this._cssPrefix + "mstrFields");

		Tag dvfields = dvs3.addChild("div");
		dvfields.setCssClass(this._cssPrefix + "group");

		// renderErrorMessage writes no markup here; it only sets an errorMessage bone property for
		// the client.
		if (errorMessageExists())
			renderErrorMessage(dvfields.getContent());
		
		// Order on the page: header, project browser, then the name and description section.
		renderHeader(dvfields.getContent());
		renderProjectBrowser(dvfields.getContent());
		
		Tag nameAndDescriptionSectionDiv = getTagsFactory().newDivTag();
		nameAndDescriptionSectionDiv.setCssClass("nameAndDescriptionSection");
		
		renderNameProperty(nameAndDescriptionSectionDiv.getContent());
		renderDescriptionProperty(nameAndDescriptionSectionDiv.getContent());
		
		// The section div is rendered into the group div only after both the name and description
		// have been added to it.
		nameAndDescriptionSectionDiv.render(dvfields.getContent());
		
		InputTag inputTag = HTMLHelper.newInputHidden("shouldReturn", this._myBean.getShouldReturn(), newNamespaceEncoder());
		// The hidden field is a direct child of the outer div, placed after the fields div.
		divTagAroundContents.addChild(inputTag);
		// Nothing reaches the output until this call, so every child must be added before it.
		divTagAroundContents.render(output);	
		
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "renderEditorContents");

	}
	
	public void renderNameProperty(MarkupOutput output)	
	{
	    Tag divTag = getTagsFactory().newDivTag();
	    divTag.setCssClass("mstrRenameDialogBody");
	    renderNameLabel(divTag.getContent());
	    renderNameField(divTag.getContent());
	    divTag.render(output);
	}

	public void renderNameLabel(MarkupOutput output)
	{
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "renderNameLabel", output);
	    
		Tag label = TagsFactory.getInstance().newTag("label");
		// Uses the same argument name that renderNameField passes as the input's name, so the
		// label and the field match.
		label.setAttribute("for", getApplyEvent().getArgumentName(88004));
	    label.addTextChild(getDescriptor(2211) + " ");
	    label.render(output);
	    
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "renderNameLabel");

	}

	public void renderNameField(MarkupOutput output)	
	{
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "renderNameField", output);
	    
	    String nameID = getApplyEvent().getArgumentName(88004);
	    MarkupOutput name = WebBeanFactory.getInstance().newMarkupOutput();
	    // The name is passed through a MarkupOutput with appendHtml, and its string copy becomes
	    // the field's value.
	    name.appendHtml(getObjectName());
	    InputTag input = HTMLHelper.newInputText(nameID, name.getCopyAsString(), "28", "244",
	        newNamespaceEncoder());

	    input.setCssClass("mstrInputText");
	    input.render(output);
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "renderNameField");
	}

	public void renderDescriptionProperty(MarkupOutput output)
	{
	    Tag divTag = getTagsFactory().newDivTag();
	    renderDescriptionLabel(divTag.getContent());
	    renderDescriptionField(divTag.getContent());
	    
	    divTag.render(output);
	}

	public void renderDescriptionLabel(MarkupOutput output)
	{
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "renderDescriptionLabel", output);
	    
		Tag label = TagsFactory.getInstance().newTag("label");
		label.setAttribute("for", getApplyEvent().getArgumentName(88005));
	    label.addTextChild(getDescriptor(1154));
	    label.render(output);	    
	    
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "renderDescriptionLabel");

	}

	public void renderDescriptionField(MarkupOutput output)
	{
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "renderDescriptionField", output);
	    
        String descriptionID = getApplyEvent().getArgumentName(88005);
        Tag textAreaTag = TagsFactory.getInstance().newTag("textarea");
        // The id matches the label's for attribute, and the name is the request key that
        // getObjectDescription reads back on the next render.
        textAreaTag.setId(descriptionID);
        textAreaTag.setAttribute("name", descriptionID);
        textAreaTag.setAttribute("cols", "26");
        textAreaTag.setAttribute("rows", "5");
		if (isDhtml())
		{
		    // Limit the description to 250 characters on key press and key up
	        textAreaTag.setAttribute("onkeypress", "return CheckTextAreaMaxLength(this,250);");
	        textAreaTag.setAttribute("onkeyup", "return LimitTextAreaMaxLength(this,250);");

		}

		// The text is the submitted description if the request has one, else the bean's
		// description.
		textAreaTag.addTextChild(this.getObjectDescription(), true);
        
		textAreaTag.render(output);
	    
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "renderDescriptionField");
	}
	
	public void renderProjectBrowser(MarkupOutput output)
	{
	    Tag divTag = getTagsFactory().newDivTag();
	    divTag.setCssClass(this._cssPrefix + "list");
	    // The browser bean generates its own markup, which is appended into this div unchanged.
	    divTag.getContent().append(this._myBean.getBrowserBean().generateOutput());
	    divTag.render(output);
	}
	
	public String getEditorTitle() throws IllegalArgumentException
	{
		return getDescriptor(3167);
	}

	public String getObjectTypeName()
	{
        return BeanHelper.getObjectTypeName(getAppContext(), this._myBean.getObjectType(), this._myBean.getObjectSubType());
	}

	public void renderErrorMessage(MarkupOutput output)
	{
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "renderErrorMessage", output);

		if (StringUtils.isNotEmpty(this._myBean.getErrorMessage()))
		{
			// The message is HTML-encoded before it is handed to the client as a property.
			getClientSideHelper().getBonePropertiesGenerator().setProperty("errorMessage", HTMLHelper.encode(this._myBean.getErrorMessage()));		
		}
	    
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "renderErrorMessage");

	}
	
	private boolean errorMessageExists()
	{
		return StringUtils.isNotEmpty(this._myBean.getErrorMessage());
	}

	public void renderHeader(MarkupOutput output)
	{
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "renderHeader", output);
	    
	    Tag div = getTagsFactory().newDivTag();
	    
		Tag label = TagsFactory.getInstance().newTag("label");
	    label.addTextChild(getDescriptor(3379) + " ", true);
	    div.addChild(label);
	    
	    div.render(output);
	    
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "renderHeader");

	}

    public Class getSupportedBeanType()
	{
		Class result = SaveObjectAsDialogBean.class;
		if (Log.logger.isLoggable(Level.FINER)) 
		{
			String methodName = "getSupportedBeanType";
			String messageId = "Property value";
		    Log.logger.logp(Level.FINE,CLASS_NAME,methodName, messageId, result);
		}        
		return result;
	}
	
	public String getDescription()
	{
		String result = "This transform used to render Save Asdialog.";
		if (Log.logger.isLoggable(Level.FINE)) 
		{
			String methodName = "getDescription";
			String messageId = "Property value";
		    Log.logger.logp(Level.FINE,CLASS_NAME,methodName, messageId, result);
		}
		
		return result;
	}
	
	protected WebEvent getApplyEvent()
	{
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "getApplyEvent");
	    
	    if (this._applyEvent == null)
	    {
	        // The event is looked up once per transform; if the lookup returns null, the field
	        // stays null and the lookup is repeated on each call.
	        this._applyEvent = this._myBean.getWebEvent(17003);
	    }
	    
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "getApplyEvent", this._applyEvent);

	    return this._applyEvent;
	}
	
	protected String getObjectName()
	{
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "getObjectName");

		RequestKeys keys = null;
        String result = null;
		// Without an app context or request keys, the bean's name is used directly.
		if (this._myBean.getAppContext() != null && this._myBean.getAppContext().getRequestKeys() != null)
		{
			keys = this._myBean.getAppContext().getRequestKeys();
			String key = getApplyEvent().getArgumentName(88004);
			// Any non-null request value, even an empty string, wins over the bean's name, so a
			// name the user submitted is shown again rather than the stored one.
			if (keys.getValue(key) != null)
			{
                result = keys.getValue(key);
			}
			else
			{
	            result = this._myBean.getObjectName();
			}
		}
		else 
		{
            result = this._myBean.getObjectName();
		}
        
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "getObjectName");

        return result;
	}
	
    protected String getObjectDescription()
	{
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "getObjectDescription");
    	
		RequestKeys keys = null;
        String result = null;
		// Same precedence as getObjectName, keyed by argument 88005: a non-null request value
		// first, else the bean's description.
		if (this._myBean.getAppContext() != null && this._myBean.getAppContext().getRequestKeys() != null)
		{
			keys = this._myBean.getAppContext().getRequestKeys();
			String key = getApplyEvent().getArgumentName(88005);
			if (keys.getValue(key) != null)
			{
                result = keys.getValue(key);
			}
			else
			{
	            result = this._myBean.getObjectDescription();
			}
		}
		else 
		{
            result = this._myBean.getObjectDescription();
		}

		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "getObjectDescription");

        return result;
	}
	
	// Escapes a value for use inside a single- or double-quoted JavaScript string literal
	private static String escapeJavaScriptString(String value)
	{
		// The initial capacity equals the input length, and the buffer grows as escapes add
		// characters; a null value throws NullPointerException here.
		StringBuffer sb = new StringBuffer(value.length());
		for (int i = 0; i < value.length(); i++)
		{
			char c = value.charAt(i);
			switch (c)
			{
				case '\\': sb.append("\\\\"); break;
				case '\'': sb.append("\\'"); break;
				case '"': sb.append("\\\""); break;
				case '\n': sb.append("\\n"); break;
				case '\r': sb.append("\\r"); break;
				case '<': sb.append("\\u003C"); break;
				case '>': sb.append("\\u003E"); break;
				// U+2028 and U+2029 are escaped because older JavaScript engines treat them as
				// line terminators inside string literals.
				case '\u2028': sb.append("\\u2028"); break;
				case '\u2029': sb.append("\\u2029"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}
	
	// Resolves shortcuts (type 18) to the type of their target
	private int getObjectType(WebObjectInfo info)
	{
		int type = info.getType();
		if (type == 18)
		{
			// Recurses until it reaches a type other than 18, so a chain of shortcuts resolves to
			// the type of its final target; the cast assumes every type-18 info is a WebShortcut.
			return this.getObjectType(((WebShortcut)info).getTarget()); 
		}
		else
		{
			return type;
		}
	}
	
}
