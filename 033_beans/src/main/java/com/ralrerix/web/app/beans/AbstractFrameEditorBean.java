package com.ralrerix.web.app.beans;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.gui.Editor;
import com.ralrerix.web.app.gui.GuiElementFactory;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.WebBeanFactory;
import com.ralrerix.web.beans.WebEvent;

public abstract class AbstractFrameEditorBean extends AbstractPersistableFrameElement {
	private static final String CLASS_NAME = "com.ralrerix.web.app.beans.AbstractFrameEditorBean";

	public boolean isEditor() {
		if(Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASS_NAME,
							"isEditor", "Property value", Boolean.TRUE);
		}		

		return true;
	}
	
	public MarkupOutput generateOutput() {
		if(Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "generateOutput");
		
		// The order matters: the editor is configured and filled with content before it is
		// rendered between the form start and end.
		MarkupOutput output = WebBeanFactory.getInstance().newMarkupOutput();
		Editor editor = GuiElementFactory.getInstance().newEditor(getAppContext());
		editor.setExtraUrl(this.getExtraUrl());
		editor.setExtraInput(this.getExtraInput());
		
		initEditor(editor);
		renderEditorContent(editor.getContents());

		renderFormStart(output);

		// Now render it all
		output.append(editor.renderElement());

		renderFormEnd(output);
		
		if(Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "generateOutput", output);
		
		return output;
	}

	protected void initEditor(Editor editor) {
		if(Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "initEditor", editor);
		
		String imgBase = "";
		
		if( getAppContext() != null )
			imgBase = getAppContext().getResourcesFolder("Image");
		
		editor.setWebComponent(this);
		editor.setName(getName());
		editor.setImageBasePath(imgBase);
		editor.setTitle(getTitle());
		editor.setUseIFrame(getUseIFrame());
		// all display flags
		editor.setDisplayFlags( 127 );
		setHelpEventInformation(editor);
		
		if(Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "initEditor");
	}
	
	/**
	 * Hook for subclasses to set help event information on the editor; does nothing by default.
	 */
	protected void setHelpEventInformation(Editor editor) {
		
	}
	
	/**
	 * Renders the content associated with the editor such ass tabs, dropdowns, etc.
	 * Usually this method is defined by the editor where it gets linked to a view bean parser
	 * or a view bean parser container.
	 * 
	 * @param markupOutput markup stream where the markup string is written into.
	 */
	public abstract void renderEditorContent(MarkupOutput markupOutput);
	
	/**
	 * Get the title of editor.
	 * @return the editor title
	 */
	public abstract String getTitle();

	/**
	 * Render the beginning <FORM> tag and the static hidden HTML fields
	 * needed by the event processing model
	 */
	protected void renderFormStart(MarkupOutput output) {
		if(Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "renderFormStart", output);
		
		// Open the form only if this is not part of the FrameBean elements
        if (getFrameBean() == null) {
            // output format 2
            if( getOutputFormat() == 2 ) {
            	// In output format 2 the page state is appended on submit. Without an iframe, the
            	// iframe and clearTarget attributes are added.
            	String s = "onsubmit=\"appendPageState(this); \"";
            	
                if( getUseIFrame() == false ) {
                    s += " iframe=true clearTarget=true ";
                }

                // The iframe form is used only when an iframe is requested and the "i-frame"
                // feature is available.
                if ( (getUseIFrame() == true) && this.isFeatureAvailable("i-frame") )
                	getEventManager().generateIframeOpenFormForEvent(output, 0, getRoot().getName(), getName(), "post", "", s, false);
                else
                	getEventManager().generateOpenFormForEvent(output, 0, getRoot().getName(), getName(), "post", "", s);
            }
            else {
            	getEventManager().generateOpenFormForEvent(output,0, getRoot().getName(), getName(), "post");   
            }
        	
        	// Hidden inputs for event 5005 are written into the form just opened.
        	WebEvent appEvent = getWebEvent(5005);
        	HTMLHelper.generateHiddenInputsForEvent(output,
        			this.newHiddenInputBuilder(), 0, appEvent, getOutputFormat() == 2);
        }
			
		if(Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "renderFormStart");
    }
    
    /*
     * Add the close form tag
     */
    protected void renderFormEnd(MarkupOutput output) {
    	if(Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "renderFormEnd", output);
    	
        // Close out the form if we're not part of a FrameBean, i.e top level
        if (getFrameBean() == null) {          
            output.append("</form>\n");
        }
        
        if(Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "renderFormEnd");
    }
}
