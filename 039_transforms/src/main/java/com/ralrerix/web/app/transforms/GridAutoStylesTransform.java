package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.beans.GridAutoStylesBean;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.ReportBean;
import com.ralrerix.web.beans.Transformable;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.objects.WebFolder;
import com.ralrerix.web.tags.InputTag;
import com.ralrerix.web.tags.SelectTag;
import com.ralrerix.web.tags.Tag;
import com.ralrerix.web.transform.FormalParameter;
import com.ralrerix.web.transform.FormalParameterAnnotation;
import com.ralrerix.web.transform.LayoutTransform;

/**
 * Renders the list of grid auto styles, with a label, and in non-DHTML mode a Go image button,
 * optionally wrapped in its own HTML form.
 */
public class GridAutoStylesTransform extends AbstractAppTransform implements LayoutTransform {
	/*
	 * Class Constants
	 */
	private static final String CLASS_NAME = GridAutoStylesTransform.class.getName();

	/*
	 * Class Member Variables
	 */
	/** This is flag determines whether or not transform should generate HTML form tag around this transform. */
	public FormalParameter renderForm;

	private GridAutoStylesBean _gridAutostylesBean;
	protected FormalParameter imgGo;
	private String _imgGo;

	private boolean _renderForm;
	
	private String _cssLabel;
	private String _cssLabelDisabled;
	
	public GridAutoStylesTransform() {
		super();
		initializeFormalParameters();
		
	}//general constructor

	/**
	 * @see com.ralrerix.web.beans.BeanTransform#initializeTransform(Transformable)
	 */
	public void initializeTransform(Transformable pBean) {
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME,"initializeTransform",new Object[]{pBean});
			
		super.initializeTransform(pBean);
		
		_gridAutostylesBean = (GridAutoStylesBean) pBean;
		// renderForm is read once per initialization; changing the parameter later has no effect
		// until the next initializeTransform.
		_renderForm = ((Boolean)renderForm.getValue()).booleanValue(); 
		
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME,"initializeTransform");
	}
	
	/**
	 * @see com.ralrerix.web.beans.BeanTransform#initializeImages()
	 */
	public void initializeImages() {
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME,"initializeImages");
		
		super.initializeImages();
		// The image path is the resources "Image" folder followed by the imgGo value, so it is
		// built only after the formal parameters exist.
		_imgGo = getResourcesFolder("Image")+imgGo.getValue();
		
		if (Log.logger.isLoggable(Level.FINE)) 
			Log.logger.exiting(CLASS_NAME,"initializeImages");
	}
	
	/**
	 * @see com.ralrerix.web.beans.BeanTransform#initializeCss()
	 */
	public void initializeCss() {
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME,"initializeCss");
			
		super.initializeCss();
		
		// The label class is the bare CSS prefix, and the disabled class adds "disabled" to it.
		// Example: prefix "x" gives "x" and "xdisabled".
		_cssLabel = ""+_cssPrefix;
	    _cssLabelDisabled = _cssPrefix + "disabled";
			
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME,"initializeCss");
	}
	
	/**
	 * This is called from the constructor, so it runs before the superclass initializeTransform
	 * and the annotations are in place for every instance.
	 */
	public void initializeFormalParameters(){
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME,"initializeFormalParameters");
		renderForm = addFormalParameter("renderForm", 4, Boolean.TRUE, "Specifies whether or not to render HTML form.");
		imgGo = addFormalParameter("imgGo", 1, "IconCheck_colored.gif",  "This is the image name for go image used in the transform. Rendered only in HTML mode" ); 
		
		setAnnotation( renderForm, FormalParameterAnnotation.USABLE);
		setAnnotation( imgGo, FormalParameterAnnotation.USABLE);
		setAnnotation( cssPrefix, FormalParameterAnnotation.USABLE);
		setAnnotation( iframeEnabled, FormalParameterAnnotation.USABLE);

		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME,"initializeFormalParameters");
	}

	/**
	 * @see com.ralrerix.web.beans.BeanTransform#transformForRequestSuccessful(MarkupOutput)
	 */
	public void transformForRequestSuccessful(MarkupOutput pOutput) {
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME,"transformForRequestSuccessful",new Object[]{pOutput});

		WebEvent changeStyleEvent = getChangeStyleEvent();
		if (changeStyleEvent == null) {
			Log.logger.logp(Level.WARNING, CLASS_NAME, "transformForRequestSuccessful", "Event for selecint style was null. List will not be rendered.");
			if (Log.logger.isLoggable(Level.FINE))
				Log.logger.exiting(CLASS_NAME,"transformForRequestSuccessful");
			return;
		} //end checking that list event is available
		
		// The form id is the transform id plus "_form"; the DHTML onChange script in renderList
		// looks up the form by this same id, so the two must stay in step.
		if (_renderForm) {
				
			Tag tForm = null;

			//Generate and render tag for form
			tForm = getEventManager().generateForm( _gridAutostylesBean, isTrue(iframeEnabled));
			tForm.setId(getID()+"_form");
				
			// Content goes inside the form before the hidden inputs so that the event arguments
			// are submitted with the form.
			renderContent(tForm.getContent());
				
			renderHiddenInputs(tForm.getContent());
			tForm.render(pOutput);
		}
		else {
			renderContent(pOutput);
			renderHiddenInputs(pOutput);
		}
		
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME,"transformForRequestSuccessful");
	}
	
	/**
	 * @see com.ralrerix.web.beans.BeanTransform#getSupportedBeanType()
	 */
	public Class getSupportedBeanType() {
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME,"getSupportedBeanType");
			
		Class c = GridAutoStylesBean.class;
		
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASS_NAME, "getSupportedBeanType", "Property value", c);
			
		return c;
	}
	
	/** 
	 * @see com.ralrerix.web.beans.BeanTransform#getDescription()
	 */
	public String getDescription() {
		return "Grid Auto style transform. Designed for generarating auto style pull-down menu.";
	}

	/**
	 * Renders html code for whole transform visualization
	 *
	 * @param pOutput			output stream where html codes are written
	 */
	public void renderContent(MarkupOutput pOutput) {
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME,"renderContent",new Object[]{pOutput});
		
		// A configured layout replaces the default label, list and button rendering completely.
		if (!renderLayout(pOutput)) {
			
			renderLabel( pOutput);

			renderList( pOutput);
			
			renderSubmitButton( pOutput);
		
		}

		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME,"renderContent");
	}

	protected void renderHiddenInputs(MarkupOutput pOutput) {
		WebEvent changeStyleEvent = getChangeStyleEvent();
		if (changeStyleEvent != null) {
			// Pass the active grid view\grid devision key to the change style event
			changeStyleEvent.setArgumentValue( 13002, _gridAutostylesBean.getActiveViewKey());
			
			// The last argument is true only when the bean's output format is 2.
			HTMLHelper.generateHiddenInputsForEvent( pOutput, newHiddenInputBuilder(), 0, changeStyleEvent, _gridAutostylesBean.getOutputFormat() == 2);
		}
	}
	
	/**
	 * Renders label.
	 * 
	 * @param pOutput	output stream where html codes are written
	 */
	public void renderLabel( MarkupOutput pOutput) {
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME,"renderLabel",new Object[]{pOutput});

		
		WebEvent changeStyleEvent = getChangeStyleEvent();
		Tag label = getTagsFactory().newTag("label");
		if (isEnabled()) {
			label.setCssClass(_cssLabel);
		} else {
			label.setCssClass(_cssLabelDisabled);
		}
		// 13001 is the style argument of the change style event
		label.setId(changeStyleEvent.getArgumentName(13001) + "_label");
		label.setAttribute("for",changeStyleEvent.getArgumentName(13001));
		label.getContent().append(getDescriptor(2302));
		label.render(pOutput);
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME,"renderLabel");
	}
	
	/**
	 * Renders SUBMIT button for grid auto styles list.
	 * 
	 * @param pOutput	output stream where html codes are written
	 */
	public void renderSubmitButton(MarkupOutput pOutput) {
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME,"renderSubmitButton",new Object[]{pOutput});

		if (!isDHTML) {
			InputTag submitButton = HTMLHelper.newInputImage("Go", _imgGo, "22", "21", getDescriptor(2144), newNamespaceEncoder());
			submitButton.setAttribute("align", "absmiddle");
			submitButton.render(pOutput);
		}
	
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME,"renderSubmitButton");
	}
	
	/**
	 * Renders grid auto style list
	 * 
	 * @param pOutput	output stream where html codes are written
	 */
	public void renderList(MarkupOutput pOutput) {
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME,"renderList",new Object[]{pOutput});

		// Generate and render LIST tag
		WebEvent changeStyleEvent = getChangeStyleEvent();
		
		if (changeStyleEvent == null) {
			Log.logger.logp(Level.WARNING, CLASS_NAME, "renderList", "Cannot render autostyle-list. No change style event defined.");
			if (Log.logger.isLoggable(Level.FINE))
				Log.logger.exiting(CLASS_NAME,"renderList");
			return;
		}
		
		// Get auto styles folder 
		WebFolder autostyles = _gridAutostylesBean.getAllStyles();
		
		int s = 0;
		if (autostyles != null)
			s = s + autostyles.size();
			
		// Create list
		SelectTag slist = getTagsFactory().newSelectTag();
		
		// With no styles available, only the selected custom option is shown, and the select gets
		// no id, onChange or disabled setting.
		if (s==0) {
			addCustomOption(slist);
		}
		else {
		
			String currentStyleID = _gridAutostylesBean.getReportStyleID();
			String currentStyleName = _gridAutostylesBean.getReportStyleName();
			String currentStyleLocalizedName = _gridAutostylesBean.getReportStyleLocalizedName();
			
			boolean ignoreOldStyle = _gridAutostylesBean.ignoreOldStyle();
			slist.setId(changeStyleEvent.getArgumentName(13001));

			if (isDhtml())
				slist.setAttribute("onChange", "var oForm = getObj('"+getID()+"_form');" + "if (this.options[this.selectedIndex].value != -1) submitForm(oForm);");

			if (!isEnabled())
				slist.setAttribute("disabled","true");

			// Create custom option when the report has no style id and no style name
			if (isEnabled() && ignoreOldStyle && 
				(currentStyleID.length() == 0) && 
				(currentStyleName.length() == 0)) {
				addCustomOption(slist);
			}
				
			// Add avaiable preset styles	
			addStyles(slist, autostyles, currentStyleID, currentStyleLocalizedName);
			
		} // End-If len of renderable styles is not 0.
		
		slist.render(pOutput);
	
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME,"renderList");
	}
	
	/**
	 * Returns <b>true</b> if list must be rendered as active. Active element of list allows users
	 * to change values in list.
	 * 
	 * @return true if list must be rendered as active.
	 */
	protected boolean isEnabled() {
		
		// The list is enabled for a report target bean, or otherwise only when there is a
		// non-empty active view key.
		return (_gridAutostylesBean.getTargetBean() instanceof ReportBean) || 
				( (_gridAutostylesBean.getActiveViewKey() != null) && _gridAutostylesBean.getActiveViewKey().length() > 0);
	}

	/**
	 * Add styles to list.
	 * 
	 * @param slist			Select List Tag.
	 * @param autostyles		autostyles to render.
	 * @param currentStyleID			Current style id.
	 * @param currentStyleLocalizedName			current style name (display name).
	 */
	protected void addStyles(SelectTag slist, WebFolder autostyles, 
		String currentStyleID, String currentStyleLocalizedName) {
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME,"addStyles",new Object[]{slist, autostyles, currentStyleID, currentStyleLocalizedName});
		if ( autostyles != null) {
			String id, name;
			boolean selected;
			for (int i = 0; i < autostyles.size(); i++) {
				id = autostyles.get(i).getID();
				name = autostyles.get(i).getName();
				selected = (id.equals(currentStyleID)) || (name.equalsIgnoreCase(currentStyleLocalizedName));
				Tag option = slist.addOption();
				option.setAttribute("value", id);
				if (selected)
					option.setAttribute("selected", "1");
				option.getContent().append(name);
			}
		}
		
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME,"addStyles");
	}

	/**
	 * Add custom option ('-Custom- option).
	 * 
	 * @param slist			Select list Tag.
	 */
	protected void addCustomOption(SelectTag slist) {
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME,"addCustomOption",new Object[]{slist});
			
		Tag tCustom = slist.addOption();
		// "-custom-" is the value submitted for the custom option, which is always marked
		// selected.
		tCustom.setAttribute("value", "-custom-");
		tCustom.setAttribute("selected", "1");
		tCustom.getContent().append(getDescriptor(2553)); // custom

		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME,"addCustomOption");
	}

	/**
	 * Gets instance of grid change style event.
	 * 
	 * @return	Instance of grid change style event, or <b>null</b> if event is not always available.
	 */
	protected WebEvent getChangeStyleEvent() {
		return _gridAutostylesBean.getChangeStyleEvent();
	}

} //end class GridAutoStylesTransform
