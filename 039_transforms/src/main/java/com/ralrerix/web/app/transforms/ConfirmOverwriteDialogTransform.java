/*
 * Renders a confirm-overwrite dialog shown during a save-as flow, using a sibling save-as bean for
 * the object's name, type and follow-up action. initializeTransform stores the dialog bean that
 * the other methods read. The message is either a confirmation or a rejection, depending on
 * whether overwrite is allowed, and its placeholders are filled with the type name and the
 * HTML-encoded object name. After a successful request, a non-empty close-after-save event makes
 * the response a script redirect; otherwise the superclass response is rendered. The apply event
 * is looked up once and cached.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.beans.ConfirmOverwriteDialogBean;
import com.ralrerix.web.app.beans.SaveObjectAsDialogBean;
import com.ralrerix.web.app.gui.Editor;
import com.ralrerix.web.app.utils.BeanHelper;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.Transformable;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.tags.Tag;
import com.ralrerix.web.tags.TagsFactory;
import com.ralrerix.web.transform.FormalParameterAnnotation;
import com.ralrerix.web.transform.LayoutTransform;

/**
 * 
 * <code>ConfirmOverwriteDialogTransform</code> 
 */
public class ConfirmOverwriteDialogTransform extends AbstractEditorTransform  implements LayoutTransform {

	private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.ConfirmOverwriteDialogTransform";
	private ConfirmOverwriteDialogBean _myBean;
	private WebEvent _applyEvent;
	
	public ConfirmOverwriteDialogTransform() {
		// Marks the OK and cancel label parameters as ignored for this transform.
		setAnnotation(okLabelID, FormalParameterAnnotation.IGNORED);
        setAnnotation(cancelLabelID, FormalParameterAnnotation.IGNORED);
	}
	
	/**
	 * Initializes the ConfirmOverwriteDialogTransform
	 * 
	 * @param objectBean The bean.
	 */
	public void initializeTransform(Transformable objectBean) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "initializeTransform");
		}

		super.initializeTransform(objectBean);
		_myBean = (ConfirmOverwriteDialogBean) objectBean;

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "initializeTransform");
		}
	}
	
	/**
	 * Sets the help topic according to the type of the object being saved
	 * @param editor The current editor
	 */
	protected void initHelp(Editor editor) {
		// The topic is reset on each call, so any object type other than 1 or 10, or a missing
		// save-as bean, leaves it empty.
		_helpType = "user";
		_helpTopic = "";
		// only filters and prompts have a specific help topic
		if (_myBean.getSaveAsBean()!= null) {
            switch (_myBean.getSaveAsBean().getObjectType()) {
                case 1:		//filter
                	_helpTopic = "Saving_a_filter.htm";
                	break;
                case 10:		//prompt
                	_helpTopic = "Saving_a_prompt.htm";
                	break;
                default:
            }
		}
		editor.setHelpType(_helpType);
		editor.setHelpTopic(_helpTopic);
	}
	
	/**
	 * If a close-after-save event is set, redirects to it; otherwise renders the default response.
	 * @param responseData The response data to render.		 */
	public void transformForRequestSuccessful(MarkupOutput responseData) {
		// The empty div gives the response visible content, and the script that follows sends the
		// browser to the close-after-save event.
		if (StringUtils.isNotEmpty(_myBean.getSaveAsBean().getCloseAfterSaveEvent())){
			Tag divTag = TagsFactory.getInstance().newDivTag();
			divTag.addTextChild("&nbsp;");
			divTag.render(responseData);

			Tag scriptTag = TagsFactory.getInstance().newScriptTag();
			// The event is escaped before it goes inside the single-quoted script string.
			scriptTag.addTextChild("window.location.href = '" + escapeScriptString(_myBean.getSaveAsBean().getCloseAfterSaveEvent()) + "'");
			scriptTag.render(responseData);
		} else {
			super.transformForRequestSuccessful(responseData);
		}
	}

	private static String escapeScriptString(String value) {
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if (c < 0x20 || c == '\\' || c == '\'' || c == '"' || c == '<' || c == '>'
					|| c == '&' || c == '\u2028' || c == '\u2029') {
				sb.append(String.format("\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Render the editor's contents. 
	 * @param output The MarkupOutput object to append content to
	 */
	public void renderEditorContents(MarkupOutput output) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "renderEditorContents", output);
		}
		
		Tag divTag = getDivTagAroundContents();

		if (!_myBean.getCanOverwrite()) {
			// A dialog that may not overwrite gets the error style, and in that case getMessage
			// picks the rejection text.
			divTag.setAttribute("class", "errContent");
		}
		divTag.getContent().append(getMessage());
		
		divTag.render(output);

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "renderEditorContents");
		}
	}

	/**
	 * The type name and the object name both come from the sibling save-as bean that getSaveAsBean
	 * finds under the same parent.
	 */
	private String getMessage(){
		String messageId;
		if(_myBean.getCanOverwrite()){
			messageId = _myBean.getConfirmMessageId();
		} else {
			messageId = _myBean.getRejectMessageId();
		}

		String objTypeName = BeanHelper.getObjectTypeName(getAppContext(),
				getSaveAsBean().getObjectType(),
				getSaveAsBean().getObjectSubType());

		String message = getDescriptor(messageId);
		String objectName = "<span class=\"mstrHighlighted\">" +
					HTMLHelper.encode(getSaveAsBean().getObjectName()) +
					"</span>";
		// "###" must be replaced before "##", or the shorter pattern would consume part of the
		// longer one. For example, "Replace ### ##?" becomes "Replace Filter <span>…</span>?".
		// Only the object name is HTML-encoded.
		message = StringUtils.replaceString(message, "###", objTypeName);
		message = StringUtils.replaceString(message, "##", objectName);

		return message;
	}

	protected SaveObjectAsDialogBean getSaveAsBean(){
		// Finds the save-as bean among the parent's children by class, which is a different lookup
		// from the bean's own getSaveAsBean used in initHelp and transformForRequestSuccessful.
		return (SaveObjectAsDialogBean)_myBean.getParent().
			getChildByClass(SaveObjectAsDialogBean.class);
	}

	public String getObjectTypeName() {
		SaveObjectAsDialogBean saveAsBean = getSaveAsBean();
		return BeanHelper.getObjectTypeName(getAppContext(),
				saveAsBean.getObjectType(),
				saveAsBean.getObjectSubType());
	}

	/**
	 * Retrieve the bean type that this transform class works with.
	 * @return the type of the ConfirmOverwriteDialogTransform class
	 */
	public Class getSupportedBeanType () {
		Class beanType = ConfirmOverwriteDialogBean.class;
		
		if (Log.logger.isLoggable(Level.FINER))
		{
			Log.logger.logp(Level.FINE, CLASS_NAME,
				"getSupportedBeanType", "Property value", beanType); 
		}
		return beanType; 
	}
	
	/**
	 * Get the description of this transform.
	 * @return the description of this transform
	 */
	public String getDescription() {
		String description = "This transform used to render Confirm Override dialog.";
			
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASS_NAME,
				"getDescription", "Property value",  description); 
		}
		return description;
	}

	protected WebEvent getApplyEvent(){
		if ( Log.logger.isLoggable( Level.FINE ) ){
			Log.logger.entering( CLASS_NAME,"getApplyEvent" );
		}
		
		// The event with ID 17003 is fetched on first use and then returned from the field on
		// every later call.
		if(_applyEvent == null){
			_applyEvent = _myBean.getWebEvent(17003);
		}
		
		if ( Log.logger.isLoggable( Level.FINE ) ){
			Log.logger.exiting( CLASS_NAME,"getApplyEvent", _applyEvent );
		}
		
		return _applyEvent;
	}
}
