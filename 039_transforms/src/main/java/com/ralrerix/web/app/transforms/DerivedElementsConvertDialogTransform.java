/*
 * Renders a confirmation dialog for converting derived elements. The constructor marks the OK and
 * Cancel label parameters as ignored, and initializeTransform stores the dialog bean that the
 * other methods read. renderEditorContents builds the message, a labelled check box named after an
 * argument of event 17004, and a hidden input added only when the editor's event is that same
 * event. The message comes from a descriptor whose "##" placeholder is filled with one of two
 * descriptors, depending on whether the bean is for a report.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.beans.DerivedElementsConvertDialogBean;
import com.ralrerix.web.app.beans.DerivedElementsEditorBean;
import com.ralrerix.web.app.gui.Editor;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.Transformable;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.tags.InputTag;
import com.ralrerix.web.tags.Tag;
import com.ralrerix.web.tags.TagsFactory;
import com.ralrerix.web.transform.FormalParameterAnnotation;
import com.ralrerix.web.transform.LayoutTransform;

/**
 * <code>DerivedElementsConvertDialogTransform</code> is the provided style
 * transform for rendering conversion confirmation dialog to ask if the user
 * want to do conversions for derived elements.
 * 
 *
 * @see AbstractEditorTransform
 * @see LayoutTransform
 */
public class DerivedElementsConvertDialogTransform extends AbstractEditorTransform implements LayoutTransform {
	/**
	 * Used as the source class name in every logging call of this transform.
	 */
	private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.DerivedElementsConvertDialogTransform";
	/**
	 * Set in initializeTransform and dereferenced by renderEditorContents, getMessage and
	 * getDerivedElementsEditorBean, so it must be initialized before rendering.
	 */
	private DerivedElementsConvertDialogBean _myBean;

	public DerivedElementsConvertDialogTransform() {

		// The OK and Cancel label parameters are annotated as ignored.
		setAnnotation(okLabelID, FormalParameterAnnotation.IGNORED);
		setAnnotation(cancelLabelID, FormalParameterAnnotation.IGNORED);
	}
	
	/**
	 * implementation of {@link com.ralrerix.web.transform.Transform#initializeTransform(com.ralrerix.web.beans.Transformable)}
	 *
	 * @param aBean The viewModel passed in.
	 */
	
	public void initializeTransform(Transformable aBean) {
		final String METHOD_NAME = "initializeTransform";
		if (Log.logger.isLoggable(Level.FINE)) Log.logger.entering(CLASS_NAME, METHOD_NAME);
		super.initializeTransform(aBean);

		_myBean = (DerivedElementsConvertDialogBean) aBean;
		if (Log.logger.isLoggable(Level.FINE)) Log.logger.exiting(CLASS_NAME, METHOD_NAME);
	}

	protected void initHelp(Editor anEditor){
		// The help type "user" and an empty topic are kept in the inherited fields and also pushed
		// onto the editor.
		_helpType= "user";
		_helpTopic= "";
	    anEditor.setHelpType(_helpType);
	    anEditor.setHelpTopic(_helpTopic);
	}
	
	/**
	 * Render the contents of the editor.
	 *
	 * @param aMarkupOutput
	 *            The MarkupOutput used to write the HTML.
	 */
	public void renderEditorContents(MarkupOutput aMarkupOutput) {
		final String METHOD_NAME = "renderEditorContents";
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, METHOD_NAME, aMarkupOutput);

		// The message and warning divs are added to the container supplied by the base class, and
		// everything is rendered once at the end.
		Tag container = getDivTagAroundContents();

		Tag message = getTagsFactory().newDivTag();
		message.setStyle("margin: 0 3px;");
		message.addTextChild(getMessage());
		container.addChild(message);

		Tag warning = getTagsFactory().newDivTag();
		warning.setStyle("margin: 30px 0 0;");
		WebEvent toggleEvent = _myBean.getWebEvent(17004); 
		// The check box name comes from argument 109016 of event 17004 and is reused as the
		// label's "for" target. The box starts unchecked, with value "1".
		String name = toggleEvent.getArgumentName(109016);
		InputTag cb = HTMLHelper.newInputCheck(name, "1", false, this.newNamespaceEncoder());
		Tag lb = TagsFactory.getInstance().newTag("label");
		lb.setAttribute("for", name);
		lb.addChild(cb);
		lb.addTextChild(getDescriptor(9787));
		warning.addChild(lb);
		container.addChild(warning);
		
		// The hidden input for argument 109015 is emitted only when the bean's editor event ID
		// equals the toggle event's ID.
		if (_myBean.getEditorEventId()==toggleEvent.getID()) {
            container.addChild(HTMLHelper.newInputHidden(toggleEvent.getArgumentName(109015),"1",this.newNamespaceEncoder()));
		}
		
		container.render(aMarkupOutput);

		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, METHOD_NAME);
	}
			
	
	private String getMessage(){
		// String.replace substitutes every "##" occurrence, so a message containing the
		// placeholder twice gets both filled with the same descriptor.
		String r = getDescriptor(_myBean.getConfirmMessageId());
		
		if(_myBean.isReport()){
			return r.replace("##", getDescriptor("mstrWeb.1875"));
		}
		else {
			return r.replace("##", getDescriptor("mstrWeb.1876"));
		}
	}
	
	protected DerivedElementsEditorBean getDerivedElementsEditorBean(){
		// Delegates to the dialog bean, so it works only after initializeTransform.
		return _myBean.getDerivedElementsEditorBean();
	}

	/**
	 * implementation of {@link com.ralrerix.web.transform.Transform#getSupportedBeanType()}
	 *
	 * @return	{@link com.ralrerix.web.app.beans.DerivedElementsConvertDialogBean}
	 */
	public Class getSupportedBeanType()
	{
		// Always returns the convert dialog bean class.
		Class rClass = DerivedElementsConvertDialogBean.class;
		if (Log.logger.isLoggable(Level.FINER)) Log.logger.logp(Level.FINE, CLASS_NAME, "getSupportedBeanType", "Property value", rClass);
		return rClass;
	}


	/**
	 * implementation of {@link com.ralrerix.web.transform.Transform#getDescription()}
	 * @return The description of this <code>Transform</code>.
	 */
	public String getDescription()
	{
		// A fixed text, identical on every call.
		String description = "This transform used to render Derived Elements Convert dialog.";
		if (Log.logger.isLoggable(Level.FINE)) Log.logger.logp(Level.FINE, CLASS_NAME, "getDescription", "Property value", description);
		return description;
	}
	
	
}
