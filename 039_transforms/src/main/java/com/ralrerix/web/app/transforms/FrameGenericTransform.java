/*
 * Renders a FrameBean according to the state of its request. A successful request goes through
 * renderLayout, and if that returns false it falls back to stacked divs for the current editor,
 * the editor message and the target bean's data. Error, not-inited, canceled and processing
 * requests write each child in turn through generateSimpleMode. A request waiting for input on a
 * DocumentFrameBean writes its prompts container instead. initializeTransform must run first,
 * because it stores the frame in _frame and most methods read it. displayComponent is the shared
 * path for named sections: it chooses between an iframe wrapper, a component block and an empty
 * placeholder div.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.localization.LocaleInfo;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.ErrorInfo;
import com.ralrerix.web.app.beans.AppBeanError;
import com.ralrerix.web.app.beans.AppComponent;
import com.ralrerix.web.app.beans.AppContext;
import com.ralrerix.web.app.beans.DocumentFrameBean;
import com.ralrerix.web.app.beans.FrameBean;
import com.ralrerix.web.app.beans.PageComponent;
import com.ralrerix.web.app.beans.PromptsContainerBean;
import com.ralrerix.web.app.gui.GuiComponent;
import com.ralrerix.web.app.gui.GuiElementFactory;
import com.ralrerix.web.app.utils.ClientSideHelper;
import com.ralrerix.web.app.utils.HTTPHelper;
import com.ralrerix.web.app.utils.JsonGenerator;
import com.ralrerix.web.beans.ComponentBlock;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.beans.TransformInstance;
import com.ralrerix.web.beans.Transformable;
import com.ralrerix.web.beans.WebBeanFactory;
import com.ralrerix.web.beans.WebComponent;
import com.ralrerix.web.tags.Tag;
import com.ralrerix.web.transform.FormalParameter;
import com.ralrerix.web.transform.FormalParameterAnnotation;
import com.ralrerix.web.transform.LayoutTransform;
import com.ralrerix.web.transform.TransformDoesNotExistException;

import java.util.ArrayList;
import java.util.StringTokenizer;

import org.w3c.dom.Document;

public class FrameGenericTransform extends AbstractAppTransform implements LayoutTransform
{
    private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.FrameGenericTransform";
    /**
     * Built lazily by getUserPalette and then reused for the life of this transform; null means it
     * has not been built yet.
     */
    private ArrayList<String>   _userPalette = null;

    public static final String FP_CUSTOM_JS_FEATURES = "customJavaScriptFeatures";
    /**
     * Comma-separated feature names that appendCustomFeatures sends to the client as flags. The
     * default is an empty string, so no extra features are added unless this parameter is set.
     */
    protected FormalParameter customJavaScriptFeatures = addFormalParameter(FP_CUSTOM_JS_FEATURES, 1, "", "Indicates a comma separated list of the extra features that will be send down to the client. ");
   
    /**
     * The bean passed to initializeTransform, cast to FrameBean; it stays null until that call.
     */
    FrameBean _frame;

    /**
     * The default layout associated with this transform
     */
    protected Document _defaultLayout;

    public FrameGenericTransform()
    {
      setAnnotation(customJavaScriptFeatures, FormalParameterAnnotation.USABLE);      
    }

    public void initializeTransform(Transformable frameBean)
    {
      if (Log.logger.isLoggable(Level.FINE)) 
      {Log.logger.entering(CLASS_NAME, "initializeTransform", new Object[]{frameBean});}
      
		// super runs first, then the bean is kept as a FrameBean. A bean of any other type makes
		// the cast throw ClassCastException.
		super.initializeTransform(frameBean);
		_frame = (FrameBean) frameBean;
		
		if (Log.logger.isLoggable(Level.FINE)) 
		{Log.logger.exiting(CLASS_NAME, "initializeTransform");}
    }
    
    public void transformForRequestInError(MarkupOutput output)
    {
        generateSimpleMode(output);
    }

    public void transformForRequestNotInited(MarkupOutput output)
    {
        generateSimpleMode(output);
    }

    public void transformForRequestCanceled(MarkupOutput output)
    {
        generateSimpleMode(output);
    }

    public void transformForRequestProcessing(MarkupOutput output)
    {
        generateSimpleMode(output);
    }

    public void transformForRequestWaitingForUserInput(MarkupOutput output)
    {
        // Only a DocumentFrameBean has a prompts container. Any other frame falls back to simple
        // mode, and a document frame without a container writes nothing and only logs a warning.
        if (_frame instanceof DocumentFrameBean)
        {
            PromptsContainerBean pcBean = ((DocumentFrameBean)_frame).getPromptsContainerBean();
            if (pcBean != null)
            {
                try
                {
                    // If the prompts bean has no transform, nothing is appended and the exception
                    // is logged as a warning, not rethrown.
                    output.append(pcBean.transform());
                }
                catch(TransformDoesNotExistException e)
                {
                    Log.logger.logp(Level.WARNING, "com.ralrerix.web.app.transforms.FrameGenericTransform", "transformForRequestWaitingForUserInput", "Transform does not exist", e);
                }
            }
            else
                Log.logger.logp(Level.WARNING, "com.ralrerix.web.app.transforms.FrameGenericTransform", "transformForRequestWaitingForUserInput", "Null PromptsContainerBean in DocumentFrameBean");
        }
        else
            generateSimpleMode(output);

    }

    protected void generateSimpleMode(MarkupOutput output)
    {
        if (Log.logger.isLoggable(Level.FINE)) 
        {Log.logger.entering(CLASS_NAME, "generateSimpleMode", new Object[]{output});}

        // Children are written in index order, and the child count is read again on each pass.
        for (int i = 0; i < _frame.getChildCount(); i++)
        {
            WebComponent comp = _frame.getChild(i);
            // A child whose XML status is 3 is skipped entirely and produces no output.
            if (comp.getXMLStatus() == 3)
                continue;
            // Both branches append the child's output. In block mode with sub-block rendering, a
            // transformable child whose transform is an AbstractAppTransform first receives this
            // frame's display mode, so a mode such as json reaches the children too.
            if (isBlockMode() && renderSubBlock() && (comp instanceof Transformable))
            {
                TransformInstance ti = ((Transformable)comp).getTransformInstance();
                if (ti != null && ti.getTransform() instanceof AbstractAppTransform)
                {
                 	AbstractAppTransform ttr = (AbstractAppTransform )ti.getTransform();
                 	// We need to keep the display mode wholesaled down to target child bones
                 	ttr.setDisplayMode(this.getDisplayMode());
                }
                output.append(comp.generateOutput());
            }
            else
                output.append(comp.generateOutput());
        }
        if (Log.logger.isLoggable(Level.FINE)) 
        {Log.logger.exiting(CLASS_NAME, "generateSimpleMode");}
    }
    
    
    protected void appendCustomFeatures(JsonGenerator featuresJson) {
      
      // Each comma-separated token becomes a JSON key whose value is
      // _bean.isFeatureAvailable(token). For example, "a,b" yields keys a and b. Tokens are not
      // trimmed, so "a, b" yields key " b". StringTokenizer skips empty tokens, so "a,,b" still
      // gives two keys.
      String customFeaturesStr = getStringValue(customJavaScriptFeatures);
      
      if(StringUtils.isNotEmpty(customFeaturesStr)) {
        
        StringTokenizer tok = new StringTokenizer(customFeaturesStr,",");
        
        String name = null;
        
        while(tok.hasMoreTokens()) {
          
          name = tok.nextToken();
          
          featuresJson.setProperty(name, _bean.isFeatureAvailable(name));
        }
      }
    }


    //in here generate the layout
    public void transformForRequestSuccessful(MarkupOutput output)
    {

      if (Log.logger.isLoggable(Level.FINE)) 
    	{Log.logger.entering(CLASS_NAME, "transformForRequestSuccessful", new Object[]{output});}
      	
      	// When renderLayout returns false, a fallback is built: one outer div holding, in order,
      	// the current editor div, the editor message div and the data div.
      	if (!renderLayout(output)) {
      	 Tag tabsPane = getTagsFactory().newDivTag();
      	 Tag editorsDiv = getTagsFactory().newDivTag();
      	 renderCurrentEditor(editorsDiv.getContent());
      	 tabsPane.addChild(editorsDiv);
      	 
      	 Tag editorMessageDiv = getTagsFactory().newDivTag();
      	 renderEditorMessage(editorMessageDiv.getContent());
      	 tabsPane.addChild(editorMessageDiv);
      	 
      	 Tag dataDiv = getTagsFactory().newDivTag();
      	 this.renderData(dataDiv.getContent());
      	 tabsPane.addChild(dataDiv);
      	 
      	 tabsPane.render(output);
      	}


      // Only in DHTML mode, an inline script sets the client variable javascriptPath to the app's
      // JavaScript resources folder, and then the bone is registered.
      if (isDhtml()) {
      //Javascript
      String javascriptPath = _frame.getAppContext().getResourcesFolder("JavaScript");

      StringBuilder script = new StringBuilder();
      script.append("javascriptPath = '").append(javascriptPath).append("';\n");
      
      ClientSideHelper.addInlineScript(output, this.getAppContext(), script);
      renderRegisterBone(output);
      }

		if (Log.logger.isLoggable(Level.FINE)) 
        {Log.logger.exiting(CLASS_NAME, "transformForRequestSuccessful");}
    }
    
    public void renderData(MarkupOutput output){
        // Renders the frame's target bean, looked up by its name.
        renderBean(output, _frame.getTargetBean().getName());
    }
        
    public void renderCurrentEditor(MarkupOutput output){
      
      if (Log.logger.isLoggable(Level.FINE)) 
  		{Log.logger.entering(CLASS_NAME, "renderCurrentEditor", new Object[]{output});}
      
        // Writes nothing when the frame has no current editor.
        if(_frame.getCurrentEditor() != null)
        	renderBean(output, _frame.getCurrentEditor().getName());
        
        if (Log.logger.isLoggable(Level.FINE)) 
  		{Log.logger.exiting(CLASS_NAME, "renderCurrentEditor");}
    }
    
    public void renderEditorMessage(MarkupOutput output) {
      if (Log.logger.isLoggable(Level.FINE)) 
  		{Log.logger.entering(CLASS_NAME, "renderEditorMessage", new Object[]{output});}
        // The editor message is shown as the section rw_editor_message, using the three-argument
        // overload and so with iframe mode on.
        displayComponent(output,"rw_editor_message", _frame.getEditorMessage());
        if (Log.logger.isLoggable(Level.FINE)) 
  		{Log.logger.exiting(CLASS_NAME, "renderEditorMessage");}
    }
    
    public void renderIFrameComponent(MarkupOutput output, String name)
    {
        if (Log.logger.isLoggable(Level.FINE)) 
        {Log.logger.entering(CLASS_NAME, "renderIFrameComponent", new Object[]{output, name});}

    	MarkupOutput retVal = output;
        
        // A missing component is shown as an empty string, so the section's div is still produced;
        // otherwise the component's toString output is used.
        Object component = _frame.getIFrameComponent(name);
        
        if(component == null)
          displayComponent(retVal, name, "");
        else
          displayComponent(retVal, name, component.toString());
        
        if (Log.logger.isLoggable(Level.FINE)) 
        {Log.logger.exiting(CLASS_NAME, "renderIFrameComponent");}
    }
    
    /**
     * The result is true only when this is an iframe request, the caller asked for iframe mode,
     * and the root's first child is a PageComponent. That page can then veto it: if it carries an
     * error whose ErrorInfo entry disallows iframes, the result becomes false. A page with no
     * error, or an error code with no ErrorInfo entry, keeps the result true.
     */
    private boolean isComponentIFrameDisplayMode(boolean isIframeMode){
      
      ErrorInfo errInfo = null;
      boolean result = isIFrameRequest() && isIframeMode && _frame.getRoot().getChild(0) instanceof PageComponent;
      
      if(result) {
        AppBeanError abe = ((PageComponent)_frame.getRoot().getChild(0)).getErrorInfo();
        if(abe != null){
          errInfo = _frame.getAppContext().getPageManager().getErrorInfoList().getErrorInfo(abe.getErrorCode());
          if(errInfo != null){
            boolean allowIframe = errInfo.allowIframe();
            if(!allowIframe){
              result = false;
            }
          }
        }
      }
      
      return result;
    }
    
    protected void displayComponent(MarkupOutput output, String componentName, MarkupOutput component, boolean isIframeMode)
    {
        // Converts the markup to a string copy and delegates to the string overload.
        displayComponent(output, componentName, component.getCopyAsString(), isIframeMode);
    }

    protected void displayComponent(MarkupOutput output, String componentName, String component)
    {
        // This overload always uses iframe mode true.
        displayComponent(output, componentName, component, true);
    }

    protected void displayComponent(MarkupOutput output, String componentName, String component, boolean isIframeMode)
    {
        if (Log.logger.isLoggable(Level.FINE)) 
        {Log.logger.entering(CLASS_NAME, "displayComponent", new Object[]{output, componentName, component, String.valueOf(isIframeMode)});}
    	
    	
    	MarkupOutput retVal = output;
        
        // Check whether this content should be displayed
        boolean shouldDisplayContent = _frame.shouldDisplayContent(componentName);
        
        // Check whether we should display in the tab as iframe or as inline content.
       boolean componentIFrameDisplayMode = isComponentIFrameDisplayMode(isIframeMode);
       
      // a div tag.
      Tag divTagForContent = null; //<div id="<componentName>" iframe="true">
      
        // Check whether we should wrap the form with an iframe or not?
      Tag iFrameTag = null; 
        // The iframe wrapper is created only when iframe display applies, the content is to be
        // shown, and the display mode is not "json". The content then goes into the iframe tag
        // rather than straight into the output.
        if (componentIFrameDisplayMode && shouldDisplayContent && StringUtils.isNotEqual("json", getDisplayMode()))
        {
          iFrameTag = generateIFrameTag(componentName);
          retVal = iFrameTag.getContent();
        }
        // A hidden section writes nothing at all during an iframe request. In a normal request it
        // still writes an empty placeholder div.
        if (shouldDisplayContent || !isIFrameRequest())
        {
            // In block mode, retVal is replaced by a fresh MarkupOutput that is wrapped in a
            // ComponentBlock named after the section and appended right away. The div therefore
            // goes into that block and not into any iframe tag created above.
            if (isBlockMode() && renderSubBlock())
            {
                //create a new Markup output so we will be able to have this chunk of html inside a component block.
                MarkupOutput blockOutput = WebBeanFactory.getInstance().newMarkupOutput();
                retVal = blockOutput;
                output.append(new ComponentBlock(componentName, blockOutput));
            }
            
             divTagForContent = getTagsFactory().newDivTag();
            divTagForContent.setId(componentName);
            // Every section div carries iframe="true". isempty="true" is added when iframe mode is
            // off or the content is hidden, and the content itself is appended only when it is
            // shown.
            divTagForContent.setAttribute("iframe", "true");
            
            // Mark the section as empty when it is not in iframe mode or its content is not displayed.
            if(!isIframeMode || !shouldDisplayContent)
              divTagForContent.setAttribute("isempty", "true");

            if(shouldDisplayContent){
            MarkupOutput appender = divTagForContent.getContent();
            appender.append(component);}
            
            divTagForContent.render(retVal);
        }
        // The iframe tag is rendered into the original output after the div has been rendered into
        // its content.
        if(iFrameTag !=null){
          iFrameTag.render(output);
        }
        if (Log.logger.isLoggable(Level.FINE)) 
        {Log.logger.exiting(CLASS_NAME, "displayComponent");}
    }

    public String getDescription()
    {
        return "This is the generic Transform for a FrameBean. It uses the LayoutBuilder to generate its layout";
    }

    public Class getSupportedBeanType()
    {
        return FrameBean.class;
    }

    
	public void renderObjectBrowser(MarkupOutput output, String beanName, String style)
	{
	    if (Log.logger.isLoggable(Level.FINE)) 
        {Log.logger.entering(CLASS_NAME, "renderObjectBrowser", new Object[]{output, beanName, style});}
    	
	    GuiComponent guiElement = null;
		
		// The browser is rendered only when the named component exists and either this is not an
		// iframe request or the component has changed, so iframe refreshes skip unchanged
		// browsers.
		WebComponent targetComp = _bean.getRoot().searchChild(beanName);
		if (targetComp != null && (!isIFrameRequest() || (targetComp.hasChanged())))
		{
			// When the bean context is an AppContext, the GUI component is built from it and given
			// its preferences; otherwise the factory's default is used.
			if(this._bean.getBeanContext() != null && this._bean.getBeanContext() instanceof AppContext){
	      		 guiElement = GuiElementFactory.getInstance().newGuiComponent((AppContext)this._bean.getBeanContext());
	      		 guiElement.setPreferences(((AppContext)this._bean.getBeanContext()).getPreferences());
			}
			else
      		 guiElement = GuiElementFactory.getInstance().newGuiComponent();
			guiElement.setWebComponent(_bean.getRoot().searchChild(beanName));
			guiElement.setRootWebComponent(_bean.getRoot());
			
			// For an AppComponent bean, these preferences replace any set above.
			if(_bean instanceof AppComponent)
				guiElement.setPreferences(((AppComponent) _bean).getAppContext().getPreferences());
			
			// The container flag comes from isTreeNodeRequest, so it is set only for non-link tree
			// requests inside an iframe.
			guiElement.setIsContainer(isTreeNodeRequest());
			guiElement.setStyle(style);
			guiElement.setIsIframeRequest(isIFrameRequest());
			guiElement.setDisplayMode(this.getDisplayMode());
			output.append(guiElement.renderElement());
		}
		if (Log.logger.isLoggable(Level.FINE)) 
        {Log.logger.exiting(CLASS_NAME, "renderObjectBrowser");}
	}
	
	private boolean isTreeNodeRequest()
	{
    boolean result = false;
    RequestKeys rk = this.getAppContext().getRequestKeys();
    if (rk != null)
    {
      // The result is true only when request keys exist, isTreeRequest is "true" in any case,
      // isLink is not "true", and this is an iframe request.
      if ("true".equalsIgnoreCase(rk.getValue("isTreeRequest")) && ! "true".equalsIgnoreCase(rk.getValue("isLink")) && isIFrameRequest()) 
        result = true;
    }
	    return result;
	}
	
    public ArrayList<String> getUserPalette()
    {
        if (Log.logger.isLoggable(Level.FINER)) 
        {Log.logger.entering(CLASS_NAME, "getUserPalette");}

        // Built once from the comma-separated userPalette preference, then padded with
        // "transparent" up to 8 entries. For example, "red,blue" gives red, blue and six
        // transparent entries. A longer list is kept whole. The same list is returned on every
        // call, so changes made by callers change the cache.
        if (_userPalette == null) {
            _userPalette = new ArrayList<String>();
            String preferenceVal = getPreferenceValue("userPalette");

            if (preferenceVal != null)
            {
                String[] users = StringUtils.split(preferenceVal, ",");
                for(int i=0, len=users.length; i<len; i++)
                    _userPalette.add(users[i]);
            }

            for (int i= _userPalette.size(); i<8; i++)
                _userPalette.add("transparent");
        }

        if (Log.logger.isLoggable(Level.FINER)) 
        {Log.logger.exiting(CLASS_NAME, "getUserPalette", _userPalette);}

        return _userPalette;
    }

    public String getCustomColorDescriptor(String color)
    {
        // Using getDescriptor so it can be translated.  Also not
        // returning anything for transparent
         if (color.equals("transparent"))
             return "";

        return getDescriptor(2133) + " " + color;
    }

    public int getUserDpi(){
      // Reads the dpiConversion preference through HTTPHelper.fixInt, with 96 passed as the
      // fallback.
      return HTTPHelper.fixInt(getPreferenceValue("dpiConversion"), 96);
    }
    
    public String getDecimalSeparator() {
      
      // Uses the separator for this transform's locale, not a fixed character.
      return LocaleInfo.getInstance(this.getLocale()).getDecimalSeparatorString();
    }
}
