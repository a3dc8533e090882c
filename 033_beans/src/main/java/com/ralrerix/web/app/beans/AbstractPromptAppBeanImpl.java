/*
 * Adapts a PromptBean into an app component whose display behaviour is set by a style controller
 * that a subclass supplies. Event lookups try the component first and then fall back to the prompt
 * bean. Data collection runs the controller's pre hook, the subclass's collectPromptAppData and
 * the post hook in that order. Any WebBeanException is turned into validation info on the prompt
 * bean and logged rather than rethrown.
 */
package com.ralrerix.web.app.beans;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.ErrorInfo;
import com.ralrerix.web.beans.PromptBean;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.objects.WebProperty;

abstract class AbstractPromptAppBeanImpl extends AbstractPersistableAppComponent implements PromptAppBean {
	private static final String CLASS_NAME = "com.ralrerix.web.app.beans.AbstractPromptAppBeanImpl"; //$NON-NLS-1$
	/**
	 * Set once in the constructor; canSupportSearch, canSupportIncrementalFetch and
	 * isAnswerComplex all delegate to it, so it must be non-null.
	 */
	protected PromptAppBean.StyleController _styleController;
	private boolean _visible;
	protected String _displayStyleName;

	protected PromptBean _promptBean;

	/**
	 * Calls overridable methods before a subclass's constructor body runs, so getStyleController
	 * implementations must not rely on subclass fields.
	 */
	public AbstractPromptAppBeanImpl(PromptBean promptBean) {
		this._promptBean = promptBean;
		this._visible = true;
		setPersistMode(1);
		// The field is still null here, so this call performs the lookup in the prompt's display
		// properties.
		this._displayStyleName = getPromptDisplayStyle();
		initializeStyleController();
	}

	protected abstract void collectPromptAppData() throws WebBeanException;

	protected void initializeStyleController() {
		this._styleController = getStyleController();
	}

	protected abstract PromptAppBean.StyleController getStyleController();

	public PromptBean getPromptBean() {
		return this._promptBean;
	}

	/**
	 * Events on this component take priority; the prompt bean is asked only when none is found.
	 */
	public WebEvent getWebEvent(int type) {
		WebEvent event = null;
		event = super.getWebEvent(type);
		if (event == null) {
			event = this._promptBean.getWebEvent(type);
		}
		return event;
	}

	public WebEvent getWebEvent(int type, boolean createIfNeeded) {
		WebEvent event = null;
		event = super.getWebEvent(type, createIfNeeded);
		if (event == null) {
			event = this._promptBean.getWebEvent(type, createIfNeeded);
		}

		return event;
	}

	public String getPromptDisplayStyle() {
		// The value is cached once found; if the DisplayStyle property is absent it stays null and
		// the lookup repeats on each call.
		if (this._displayStyleName == null) {
			WebProperty promptDisplayProperty = this._promptBean.getWebPrompt().getDisplayProperties()
					.getByName("DisplayStyle");

			if (promptDisplayProperty != null) {
				this._displayStyleName = promptDisplayProperty.getValue();
			}
		}
		return this._displayStyleName;
	}

	public boolean isVisible() {
		return this._visible;
	}

	public void setVisible(boolean visible) {
		this._visible = visible;
	}

	public void doCollectData() {
		super.doCollectData();
		// If collectPromptAppData throws, postCollectData is skipped.
		try {
			this._styleController.preCollectData();
			collectPromptAppData();
			this._styleController.postCollectData();
		} catch (WebBeanException e) {
			AppContext context = getAppContext();
			if (context != null) {
				// Prefers the localized message registered for the error code; without a
				// registered entry, the exception's own message is used.
				ErrorInfo info = context.getPageManager().getErrorInfoList()
						.getErrorInfo(e.getErrorCode());
				String errMsg = null;
				if (info != null)
					errMsg = info.getMessage(context.getMessages());
				else
					errMsg = e.getMessage();
				this._promptBean.setValidationInfo(new WebAppBeanErrorImpl(e
						.getErrorCode(), errMsg));
			} else {
				this._promptBean.setValidationInfo(new WebAppBeanErrorImpl(e));
			}
			Log.logger.logp(Level.WARNING, CLASS_NAME, "doCollectData",
					e.getMessage(), e);
		}
	}

	public boolean canSupportSearch() {
		return this._styleController.canSupportSearch();
	}

	public boolean canSupportIncrementalFetch() {
		return this._styleController.canSupportIncrementalFetch();
	}

	public boolean isAnswerComplex() {
		return this._styleController.isAnswerComplex();
	}

	protected boolean isUseFolderStructure() {
		boolean ret = false;
		try {
			WebProperty prop = this._promptBean.getWebPrompt()
					.getDisplayProperties().getByName("UseFolderStructure");
			// Only the value "-1", in any case, counts as true.
			ret = "-1".equalsIgnoreCase(prop.getValue());
		} catch (IllegalArgumentException e) {
		}

		return ret;
	}

	protected boolean isDonotShowEmptyFolders() {
		boolean ret = false;
		try {
			WebProperty prop = this._promptBean.getWebPrompt()
					.getDisplayProperties().getByName(
							"DonotShowEmptyFolders");
			// Any exception, not only IllegalArgumentException, leaves the result false.
			ret = "-1".equalsIgnoreCase(prop.getValue());
		} catch (IllegalArgumentException e) {
		} catch (Exception e) {
		}

		return ret;
	}
}
