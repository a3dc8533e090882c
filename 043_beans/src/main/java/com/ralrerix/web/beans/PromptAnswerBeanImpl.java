/*
 * Wraps a prompt answer object that it fetches from the bean's object source by object id, type
 * and subtype, and caches it on first access. Data collection can populate that answer when
 * package code turns this on with loadPromptAnswerOnCollectData, and then sets the XML status. A
 * subtype passed to setSubtype only matters for lookups made before the answer is cached.
 */
package com.ralrerix.web.beans;

import com.ralrerix.utils.serialization.FlatStateSerializer;
import com.ralrerix.utils.serialization.FlatStateTokenizer;
import com.ralrerix.utils.serialization.XMLStateSerializer;
import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebPrompt;
import com.ralrerix.web.objects.WebPromptAnswer;

import org.w3c.dom.Document;

/**
 * Wraps an instance of WebPromptAnswer.
 * 
 */
class PromptAnswerBeanImpl extends AbstractEditableObjectBean implements
		PromptAnswerBean {

	private WebPromptAnswer _pAnswer;
	private int _objectSubType = 15235;
	private boolean _loadPromptAnswerOnCollectData = false;

	PromptAnswerBeanImpl() {
		_objectType = 59;
		setStale(true);
	}

	public WebPromptAnswer getAnswer() throws WebBeanException {
		// The first fetched answer is kept, so later changes to the id or subtype do not replace
		// it.
		if (_pAnswer == null) {
			_pAnswer = (WebPromptAnswer) getObjectInfo();
		}
		return _pAnswer;
	}

	public WebPrompt getWebPrompt() throws WebBeanException {
		return getAnswer().getPrompt();
	}

	public WebObjectInfo getObjectInfo() throws WebBeanException {
		// Each call asks the object source again without caching and rethrows WebObjectsException
		// as WebBeanException.
		try {
			return getObjectSource().getObject(_objectID, _objectType,
					_objectSubType);
		} catch (WebObjectsException ex) {
			throw new WebBeanException(ex);
		}
	}

	public int getType() {
		return -1;
	}

	protected void doCollectData() throws WebBeanException {
		try {
			// When the flag is off, the answer is not even fetched here.
			if (_loadPromptAnswerOnCollectData) {
				getAnswer().populate();
			}
		} catch (WebObjectsException ex) {
			throw new WebBeanException(ex);
		}
		// This is only reached if populate did not throw.
		setXMLStatus(3);
	}

	protected void doFlatState(FlatStateSerializer ser, int flags,
			FlatStateTokenizer tok) {
	}

	protected void saveXMLState(XMLStateSerializer ser, int flags) {
	}

	protected AbstractHandler getStateHandler() {
		return null;
	}

	public Document getDocument() throws WebBeanException {
		return null;
	}

	public void setSubtype(int subtype) {
		_objectSubType = subtype;
	}

	protected WebEventHandler newDefaultEventHandler() {
		return new PromptAnswerBeanEventHandler();
	}

	void loadPromptAnswerOnCollectData(boolean load) {
		_loadPromptAnswerOnCollectData = load;
	}
}
