/*
 * Layout transform for a PromptDefinitionAppBean that renders the prompt editor tab layout and
 * exposes predicates the layout can query. These report whether the prompt type is 1, 2, 3 or 4,
 * the expression type, and which tab the currentTab parameter names. initializeTransform must run
 * before any prompt-type predicate, since each one reads the bean it stores. When no layout
 * renders, a fixed problem text is written instead.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.beans.PromptDefinitionAppBean;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.Transformable;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.objects.WebExpressionPrompt;
import com.ralrerix.web.objects.WebPrompt;
import com.ralrerix.web.transform.FormalParameter;
import com.ralrerix.web.transform.LayoutTransform;

public class PromptEditorTabTransform extends AbstractAppTransform implements LayoutTransform{
	
	private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.PromptEditorTabTransform"; 
	
	private PromptDefinitionAppBean promptApp;
	/**
	 * Defaults to "questions". The tab predicates compare it with exact, case-sensitive equality,
	 * so "Questions" or any unlisted value makes every one of them false.
	 */
	private FormalParameter currentTab = addFormalParameter("currentTab", 1, "questions", "The current tab name. (questions, properties, default)");

	
	public PromptEditorTabTransform(){
		super();
	}
	
	public void initializeTransform(Transformable transformableBean){
		super.initializeTransform(transformableBean);
		// The cast throws ClassCastException for any bean that is not a PromptDefinitionAppBean,
		// the type getSupportedBeanType reports.
		promptApp = (PromptDefinitionAppBean)transformableBean;
	}

	public Class getSupportedBeanType() {
		if(Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASS_NAME, "getSupportedBeanType", "Property value", PromptDefinitionAppBean.class);
		return PromptDefinitionAppBean.class;
	}
	
	
	public void transformForRequestSuccessful(MarkupOutput out) {
		if(Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "transformForRequestSuccessful", new Object[] {out});			
		try {
			// The finally block logs the exit on both paths, including the early return.
			if (! renderLayout(out) ) {			
				out.append("problem: can not using layout");									
			}
			return;
		}
		finally {
			if(Log.logger.isLoggable(Level.FINE))
				Log.logger.exiting(CLASS_NAME, "transformForRequestSuccessful", new Object[] {out});			
		}
	}
	
	public String getDescription(){
		return "This transform is the transform that is aware of the tab layout of prompt editor. It will be"+ 
		       " used to direct the correct style to be used for a certain prompt type and tab"; 
	}
	
	public boolean isConstantPrompt(){
		if(Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "isConstantPrompt");
		boolean result = false;
		// The result is assigned before the return so the finally block can log the computed
		// value. The three other prompt-type predicates use the same pattern and differ only in
		// the type number they compare.
		try {
			if( promptApp.getPromptDefinitionBean().getPromptType() ==1 )
				result = true;
			return result;
		}
		finally { 
			if(Log.logger.isLoggable(Level.FINE))
				Log.logger.exiting(CLASS_NAME, "isConstantPrompt", new Object[] { (result ? Boolean.TRUE : Boolean.FALSE) });			
		}
	}

	public boolean isObjectsPrompt(){
		if(Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "isObjectsPrompt");
		boolean result = false;
		try {
			if( promptApp.getPromptDefinitionBean().getPromptType() ==4 )
				result = true;
			return result;
		}
		finally { 
			if(Log.logger.isLoggable(Level.FINE))
				Log.logger.exiting(CLASS_NAME, "isObjectsPrompt", new Object[] { (result ? Boolean.TRUE : Boolean.FALSE) });			
		}
	}
	
	public boolean isElementsPrompt(){
		if(Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "isElementsPrompt");
		boolean result = false;
		try {
			if( promptApp.getPromptDefinitionBean().getPromptType() ==2 )
				result = true;
			return result;
		}
		finally { 
			if(Log.logger.isLoggable(Level.FINE))
				Log.logger.exiting(CLASS_NAME, "isElementsPrompt", new Object[] { (result ? Boolean.TRUE : Boolean.FALSE) });			
		}
	}
	
	public boolean isExpressionPrompt(){
		if(Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "isExpressionPrompt");
		boolean result = false;
		try {
			if( promptApp.getPromptDefinitionBean().getPromptType() ==3 )
				result = true;
			return result;
		}
		finally { 
			if(Log.logger.isLoggable(Level.FINE))
				Log.logger.exiting(CLASS_NAME, "isExpressionPrompt", result ? Boolean.TRUE : Boolean.FALSE );			
		}
	}
	
	public int getExpressionType(){
		if(Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "getExpressionType");

		// Returns 0 unless the prompt type is 3 and a web prompt exists; a caught WebBeanException
		// is logged and also yields 0.
		int ret = 0;
		try{
			if( promptApp.getPromptDefinitionBean().getPromptType() ==3 ){
				WebPrompt prompt = promptApp.getPromptDefinitionBean().getWebPrompt();
				// The cast relies on type 3 prompts being WebExpressionPrompt instances; any other
				// class throws ClassCastException, which is not caught here.
				if(prompt != null)
					ret = ((WebExpressionPrompt)prompt).getExpressionType();
			}
		}catch(WebBeanException e){
			Log.logger.logp(Level.WARNING, CLASS_NAME, "getExpressionType", "Could not get prompt type", e);
		}finally { 
			if(Log.logger.isLoggable(Level.FINE))
				Log.logger.exiting(CLASS_NAME, "getExpressionType", String.valueOf(ret));			
		}
		return ret;
	}
	
	public boolean isQuestionsTab(){
		return currentTab.getValue().equals("questions");
	}
	
	public boolean isDispPropertiesTab(){
		return currentTab.getValue().equals("properties");
	}
	
	public boolean isDefaultAnswerTab(){
		return currentTab.getValue().equals("defaultAns");
	}
	
	public boolean isStylePropertiesTab(){
		return currentTab.getValue().equals("style");
	}
	
	public boolean isQualificationTab(){
		return currentTab.getValue().equals("qualification");
	}
}
