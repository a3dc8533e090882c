/*
 * Represents a stored user answer to a prompt and turns it to and from XML. The answer is linked
 * to one prompt, whose type must match the type fixed at construction. On write, the prompt
 * reference goes out as a "p" element and subclasses fill the "pa" element. On read, populate asks
 * the object server for the answer and parses the reply back through handleBody. Changing the
 * prompt, the reuse value or the answer marks the body dirty.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.webapi.IDSSXMLObjectServer;
import com.ralrerix.webapi.MSTRWebAPIException;

import org.xml.sax.SAXException;

abstract class WebPromptAnswerImpl extends WebObjectInfoImpl implements
    WebPromptAnswer {
	
	private static final String CLASSNAME = "com.ralrerix.web.objects.WebPromptAnswerImpl";

	/**
	 * Prompt this answer belongs to; setPrompt and handleBody are the places in this class that
	 * assign it.
	 */
	WebPromptImpl prompt;

	/**
	 * Starts at 1; setReuseInternal stores 2 whenever it is given 3.
	 */
	private int reuse;

	/**
	 * Answer value for the subclass; it is written only when non-null and is reset to null
	 * whenever the prompt changes.
	 */
	Object answer;
	
	/**
	 * Type that every prompt passed to setPrompt must report; the two-argument constructor fixes
	 * it at 0.
	 */
	private int promptType;

    WebPromptAnswerImpl(WebObjectsFactory factory, String rdsId) {
        this(factory, rdsId, 0);
    }

    WebPromptAnswerImpl(WebObjectsFactory factory, String rdsId, int promptType) {
        super(factory, rdsId, 59);
        this.promptType = promptType;
        this.reuse = 1;
    }

    public WebPrompt getPrompt() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "getPrompt", "Property value",
					this.prompt); //$NON-NLS-1$
		}
        return prompt;
    }

    /**
     * Rejects a prompt of the wrong type before changing anything, so a failed call leaves both
     * prompt and answer as they were.
     */
    public void setPrompt(WebPrompt prompt) throws IllegalArgumentException {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "setPrompt", "ENTRY", prompt); //$NON-NLS-1$ //$NON-NLS-2$
		}
        try{
	        validatePrompt(prompt);
	        this.prompt = (WebPromptImpl)prompt;
	        // Drops the old answer so no "pa" element is written for the new prompt until a new
	        // answer is set.
	        this.answer = null;
			setBodyDirty(true);
        }
        finally{
        	   if (Log.logger.isLoggable(Level.FINE)) {
       			Log.logger.exiting(CLASSNAME, "setPrompt"); //$NON-NLS-1$
       		}
        }
    }
    
    /**
     * A null prompt passes, so setPrompt(null) detaches the prompt.
     */
    private void validatePrompt(WebPrompt prompt) throws IllegalArgumentException {
    	if(prompt != null && prompt.getPromptType() != this.promptType) {
    		throw new IllegalArgumentException("Invalid prompt type, expected " + this.promptType); //$NON-NLS-1$
    	}
    }

    public int getReuse() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "getReuse", "Property value",
					String.valueOf(this.reuse));
		}
        return reuse;
    }

    /**
     * Always marks the body dirty, even when setReuseInternal has not.
     */
    public void setReuse(int reuse) {
        setReuseInternal(reuse);
        setBodyDirty(true);
    }

    /**
     * Maps 3 to 2 and marks the body dirty; other values are stored unchanged. For example, 3
     * stores 2, while 1 stores 1 and leaves the dirty flag alone.
     */
    void setReuseInternal(int reuse) {
        if(reuse == 3) {
            this.reuse = 2;
            setBodyDirty(true);
        } else {
            this.reuse = reuse;
        }
    }

    /**
     * Delegates the check to the prompt and throws when no prompt is set, so a prompt is needed
     * before any answer can be checked.
     */
    void validateAnswer(Object answer) throws WebObjectsException {
        if(prompt != null) {
            prompt.validateAnswer(answer);
        } else {
        	throw new WebObjectsException("No prompt question object."); //$NON-NLS-1$
        }
    }

    /**
     * The DSS id is left out of the XML while the object is still new.
     */
    @Override
    boolean excludeDssId() {
        return isNew();
    }
    
    @Override
    void buildOis(WebXMLBuilder builder) {
        super.buildOis(builder);
        if (prompt != null) {
            prompt.addOi(builder, false);
        }
    }

    /**
     * Writes the prompt's rfd and pt attributes with its name as text, then a "pa" element filled
     * by buildPa; each part is skipped when its value is null.
     */
    @Override
    void buildXMLBody(WebXMLBuilder builder) {
        if(prompt != null) {
            builder.addChild("p").addAttribute("rfd", prompt.idAttr).addAttribute("pt", prompt.pt); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
            builder.addText(prompt.getName());
            builder.closeElement();
        }
        if (answer != null) {
        	builder.addChild("pa"); //$NON-NLS-1$
            buildPa(builder);
            builder.closeElement();
        }
    }

    abstract void buildPa(WebXMLBuilder builder);

    @Override
    public void populate() throws WebObjectsException {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "populate", "ENTRY"); //$NON-NLS-1$ //$NON-NLS-2$
		}
       try{ 
	        // Does nothing when the object cannot be populated. The server load runs first, so if
	        // it throws, the populated flags, property sets, prompt instances and cache keep their
	        // old state.
	        if(isPopulatable()) {
	            resetState();
	            loadPromptAnswer();
	            // Set status.
	            setPopulated(true);
	            setFullyPopulated(true);
	            // Reset prop sets.
	            resetPropertySets();
	            //Reset prompt instances.
	            clearPromptInstances();
	            unCache();
	        } 
       }
       finally{
    	    if (Log.logger.isLoggable(Level.FINE)) {
   			Log.logger.exiting(CLASSNAME, "populate"); //$NON-NLS-1$
   		}
       }
       
    }

    /**
     * Sends a command of 1 with the answer's DSS id in a user_answer element, using the current
     * session id. The returned XML goes to the SAX parser, which calls back into handleBody.
     */
    private void loadPromptAnswer() throws WebObjectsException {
        StringBuffer buffer = new StringBuffer();
        buffer.append("<cmd>").append(1).append("</cmd>"); //$NON-NLS-1$ //$NON-NLS-2$
        buffer.append("<").append("user_answer").append(" did=\"").append(getDssIDInternally()).append("\">"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        buffer.append("</").append("user_answer").append(">"); //$NON-NLS-1$ //$NON-NLS-2$
		IDSSXMLObjectServer server = WebUtils.getObjectServer();
		try {
			getSAXParser().setObjectXMLInternally(server.ManipulateUserAnswer(factory.getIServerSession().getSessionID(), buffer.toString()));
		} catch (MSTRWebAPIException ae) {
			throw new WebObjectsException(ae);
		}
    }

    abstract String getFileName();
    
    /**
     * Reads the prompt back from the parser's dependents, using the rfd value that buildXMLBody
     * writes. Elements other than "p" and "pa" are ignored.
     */
    @Override
    void handleBody(SAXSupport parser, String elementName, AttributesXt atts) throws SAXException {
        if("p".equals(elementName)) { //$NON-NLS-1$
            prompt = (WebPromptImpl)getSAXParser().getDependent(atts.getStrValue("rfd")); //$NON-NLS-1$
        } else if("pa".equals(elementName)) { //$NON-NLS-1$
            handlePa(parser, elementName, atts);
        }
    }
    
    /**
     * Read-side counterpart of buildPa; it receives the "pa" element's attributes.
     */
    abstract void handlePa(SAXSupport parser, String elementName, AttributesXt atts) throws SAXException;
}
