/*
 * Holds a prompts source's type code and its loaded and read-only flags, all set through
 * package-level methods; getWebPrompts always throws UnsupportedOperationException instead of
 * returning prompts.
 */
package com.ralrerix.web.beans;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebPrompts;

class PromptsSourceImpl implements PromptsSource {
	int promptType;
	boolean loaded;
	WebPrompts webPrompts;
	boolean readOnly;

	private static final String CLASSNAME = "com.ralrerix.web.beans.PromptsSourceImpl";

	/**
	 * A new source starts unloaded and writable, with no prompts attached.
	 */
	PromptsSourceImpl(int aType) {
		this.promptType = aType;
		this.loaded = false;
		this.webPrompts = null;
		this.readOnly = false;
	}

    public int getType() {
		int _result = promptType;

		if (Log.logger.isLoggable(Level.FINE)) Log.logger.logp(Level.FINE, CLASSNAME, "getType", "Property value", String.valueOf(_result));
		return _result;
	}

    public WebPrompts getWebPrompts() throws WebObjectsException {
		throw new UnsupportedOperationException("Method getWebPrompts not implemented");
	}

	void setLoaded(boolean isLoaded) {
		this.loaded = isLoaded;
	}

	boolean isLoaded() {
		return loaded;
	}

	void setReadOnly(boolean isReadOnly) {
		this.readOnly = isReadOnly;
	}
}
