/*
 * Ties one prompt definition to an instance number, with a second number and a dormant flag,
 * inside a parent collection. Assigning a definition also makes the prompt point back at this
 * instance. Two XML forms are written: a main form with pin, the dormant flag and the full prompt
 * object, and a short form with just plin and pin.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.log.Level;

class WebPromptInstanceImpl implements WebPromptInstance {

	private static final String CLASS_NAME = "com.ralrerix.web.objects.WebPromptInstanceImpl";

	WebPrompt promptDef;
	private boolean isDormant;
	private int pin;
	private int plin;
	private WebPromptInstancesImpl parent;

	boolean isAddedToMain;
	
	WebPromptInstanceImpl(WebPromptInstancesImpl parent) {
		this(parent, null);
	}

	/**
	 * Sets the prompt's back-link, but unlike setPromptDef skips the parent's type check; pin and
	 * plin start at 0.
	 */
	WebPromptInstanceImpl(WebPromptInstancesImpl parent, WebPrompt promptDef) {
		this.parent = parent;
		this.promptDef = promptDef;
		if(promptDef != null) {
			((WebPromptImpl)promptDef).setPromptInstance(this);
		}
		this.isDormant = false;
		this.pin = 0;
		this.plin = 0;
		this.isAddedToMain = false;
	}

	public WebPrompt getPromptDef() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASS_NAME, "getPromptDef", "Property value",
				String.valueOf(this.promptDef)); //$NON-NLS-1$
		}
		return promptDef;
	}

	public boolean isDormant() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASS_NAME, "isDormant", "Property value",
				String.valueOf(this.isDormant));
		}
		return isDormant;
	}

	public int getPin() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASS_NAME, "getPin", "Property value",
				String.valueOf(this.pin));
		}
		return pin;
	}

	/**
	 * The parent's type check runs first, so if it throws, neither the field nor the back-link
	 * changes. A null definition is accepted without a back-link.
	 */
	public void setPromptDef(WebPrompt promptDef) throws WebObjectsException {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASS_NAME, "setPromptDef", "Property value",
				String.valueOf(promptDef));
		}
		parent.checkPromptType(promptDef);
		this.promptDef = promptDef;
		if(promptDef != null) {
			((WebPromptImpl)promptDef).setPromptInstance(this);
		}
	}

	void setPin(int pin) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASS_NAME, "setPin", "Property value",
				String.valueOf(pin));
		}
		this.pin = pin;
	}

	void setDormant(boolean isDormant) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASS_NAME, "setDormant", "Property value",
				String.valueOf(isDormant));
		}
		this.isDormant = isDormant;
	}

	/**
	 * Main form: it includes the full prompt object node when a definition is set, and leaves out
	 * plin.
	 */
	void buildXMLBodyMain(WebXMLBuilder builder) {
		builder.addChild("prompt_instance");
		builder.addAttribute("pin", this.pin);
		builder.addBoolAttribute("ido", this.isDormant);
        if(promptDef != null) {
            ((WebPromptImpl)promptDef).buildObjectNode(builder);
        }
		builder.closeElements("prompt_instance", true);
	}

	/**
	 * Short form: plin and pin only, with no prompt definition or dormant flag.
	 */
	void buildXMLBody(WebXMLBuilder builder) {
		builder.addChild("prompt_instance");
		builder.addAttribute("plin", this.plin);
		builder.addAttribute("pin", this.pin);
		builder.closeElements("prompt_instance", true);
	}

	/**
	 * Sets the value that only the short form writes; unlike the other setters, it does not log.
	 */
	void setPlin(int plin) {
		this.plin = plin;
	}
}
