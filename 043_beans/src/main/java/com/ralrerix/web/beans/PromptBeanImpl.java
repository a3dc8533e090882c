/*
 * Base prompt bean that reports, once per instance, whether the wrapped prompt has an MDX-typed
 * XDA entry, and gives each instance persist mode 1.
 */
package com.ralrerix.web.beans;

import com.ralrerix.web.objects.WebDisplayUnits;
import com.ralrerix.web.objects.WebPrompt;

class PromptBeanImpl extends PromptObjectImpl implements PromptBean {

	PromptBeanImpl(int idx, WebPrompt prompt, PromptsSource promptSrc, PromptsBeanImpl promptsBean) {
		super(idx, prompt, promptSrc, promptsBean);
	}

	protected interface PromptDefPromptBean {
		public void cancel();
		public void accept();
	}

	public WebDisplayUnits getAvailableItems() {
		return null;
	}

	private Boolean _isXDAMDXPrompt;

	/**
	 * Lazily determines whether any of the prompt's XDA types is 2 (MDX).
	 */
	public boolean isXDAMDXPrompt() {
		// The result is cached, so later changes to the prompt are not seen. A null prompt or type
		// array gives false. For example, types {1, 2} become TRUE at index 1.
		if (_isXDAMDXPrompt == null) {
			_isXDAMDXPrompt = Boolean.FALSE;

			if (getWebPrompt() != null && getWebPrompt().getXDATypes() != null) {
				int[] ptTypes = getWebPrompt().getXDATypes();
				for (int i = 0; i < ptTypes.length; i++) {
					if (ptTypes[i] == 2) {
						_isXDAMDXPrompt = Boolean.TRUE;
						break;
					}
				}
			}
		}
		return _isXDAMDXPrompt;
	}

	public WebDisplayUnits getSelectedItems() {
		return null;
	}

	{
		// Instance initializers run after the superclass constructor and before the constructor
		// body.
		setPersistMode(1);
	}
}
