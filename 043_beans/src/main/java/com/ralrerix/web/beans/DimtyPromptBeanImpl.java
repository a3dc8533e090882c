/*
 * Exposes a prompt's answer, search restriction and suggested answers to the bean layer through
 * the WebDimtyPrompt view of the prompt passed to the constructor. Each method reads the answer
 * from the prompt at call time. The add, remove and clear methods do nothing when the prompt has
 * no answer object. Suggested answers take precedence over the display helper or search
 * restriction whenever they exist.
 */
package com.ralrerix.web.beans;

import com.ralrerix.web.objects.WebDimty;
import com.ralrerix.web.objects.WebDimtyPrompt;
import com.ralrerix.web.objects.WebDimtyUnit;
import com.ralrerix.web.objects.WebDisplayUnits;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebPrompt;
import com.ralrerix.web.objects.WebSearch;

class DimtyPromptBeanImpl extends PromptBeanImpl implements DimtyPromptBean {
	private WebDimtyPrompt _webDimtyPrompt;

	public DimtyPromptBeanImpl(int index, WebPrompt prompt, PromptsSource source, PromptsBeanImpl parent) {
		super(index, prompt, source, parent);
		setWebEventHandler(new DimtyPromptEventHandlerImpl());
		// The cast comes after the super constructor and handler setup, so a prompt that is not a
		// WebDimtyPrompt fails here with a ClassCastException.
		_webDimtyPrompt = (WebDimtyPrompt) prompt;
	}

	public WebDimty getAnswer() {
		return _webDimtyPrompt.getAnswer();
	}
	
	public void clearAnswer() {
		WebDimty ans = _webDimtyPrompt.getAnswer();
		if (ans != null)
		{
			ans.clear();
		}
	}

	/**
	 * Returns null when the prompt has no answer object, so callers must check the result before
	 * using the unit.
	 */
	public WebDimtyUnit addDimtyUnit(int key) {
		WebDimtyUnit unit = null;
		WebDimty ans = _webDimtyPrompt.getAnswer();
		if (ans != null) {
			unit = ans.add(key);
		}
		return unit;
	}

	public WebDimtyUnit addDimtyUnit(WebObjectInfo log_object) {
		WebDimtyUnit unit = null;
		WebDimty ans = _webDimtyPrompt.getAnswer();
		if (ans != null) {
			unit = ans.add(log_object);
		}
		return unit;
	}

	public WebSearch getSearchObject() {
		return _webDimtyPrompt.getSearchRestriction();
	}

	public void removeDimtyUnit(int key) {
		WebDimty ans = _webDimtyPrompt.getAnswer();
		if (ans != null) {
			ans.removeItemByKey(key);
		}
	}

	/**
	 * A WebObjectsException from either source is stored as validation info and null is returned
	 * instead of the exception being thrown.
	 */
	@Override
	public WebDisplayUnits getAvailableItems() {
		try {
			if (_webDimtyPrompt.getSuggestedAnswers() != null) {
				return _webDimtyPrompt.getSuggestedAnswers().getChildUnits();
			} else {
				return _webDimtyPrompt.getDisplayHelper().getAvailableDisplayUnits();
			}
		} catch (WebObjectsException e) {
			setValidationInfo(new WebBeanErrorImpl(e));
		}
		return null;
	}

	@Override
	public WebDisplayUnits getSelectedItems() {
		// Checking hasAnswer first means an unanswered prompt yields null rather than the child
		// units of an empty answer.
		if (_webDimtyPrompt.hasAnswer()) {
			return _webDimtyPrompt.getAnswer().getChildUnits();
		}
		return null;
	}

	/**
	 * Order of choice is suggested answers, then search restriction. When neither exists, a new
	 * folder replaces the one set up above.
	 */
	public FolderBean getAvailableItemsAsFolder() {
		FolderBeanImpl folder = new FolderBeanImpl();
		folder.setSessionInfo(getSessionInfo());
		if (_webDimtyPrompt.getSuggestedAnswers() != null) {
			folder.setFolderContent(_webDimtyPrompt.getSuggestedAnswers());
		} else if (_webDimtyPrompt.getSearchRestriction() != null){
			folder.setSearch(_webDimtyPrompt.getSearchRestriction());
		} 
		else {
			folder = new FolderBeanImpl();
		}
		return folder;
	}

	/**
	 * Requires the prompt to already have an answer, since getAnswer is used without a null check.
	 */
	public WebDimtyUnit getReportLevelDimtyUnit() {
		return _webDimtyPrompt.getAnswer().getAvailableUnit(-4);
	}

}
