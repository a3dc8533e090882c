/*
 * Turns a WebExpressionPrompt into prompt-bean terms. It maps the prompt's expression type to a
 * bean expression type, using one table when isXDAMDXPrompt is true and another otherwise. It
 * offers the prompt's suggested answers or origin as a FolderBean. It reports whether the origin
 * is a search. The constructor installs an ExpressionPromptEventHandlerImpl.
 */
package com.ralrerix.web.beans;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.objects.WebExpressionPrompt;
import com.ralrerix.web.objects.WebFolder;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebObjectsFactory;
import com.ralrerix.web.objects.WebPrompt;
import com.ralrerix.web.objects.WebSearch;

class ExpressionPromptBeanImpl extends PromptBeanImpl implements
		ExpressionPromptBean {
	private static final String CLASS_NAME = "com.ralrerix.web.beans.ExpressionPromptBeanImpl";
    /**
     * The constructor's prompt cast to WebExpressionPrompt; the cast throws ClassCastException for
     * any other prompt type.
     */
    WebExpressionPrompt _expPrompt;

	public ExpressionPromptBeanImpl(int index, WebPrompt prompt,
			PromptsSource parent, PromptsBeanImpl promptsBean) {
		super(index, prompt, parent, promptsBean);
		this.setWebEventHandler(new ExpressionPromptEventHandlerImpl());
        _expPrompt = (WebExpressionPrompt)prompt;
	}

	/**
	 * Example: type 16 gives 7 when isXDAMDXPrompt is true and 6 otherwise. Type 22 is mapped only
	 * in the first table: it gives 3 when the origin's type is 12, and 8 otherwise, including when
	 * reading the origin fails. Types that are not mapped are logged as severe and thrown as
	 * WebBeanException.
	 */
	public int getBeanExpressionType() throws WebBeanException {
		int promptExpType = _expPrompt.getExpressionType();
		if (isXDAMDXPrompt()) {
			switch (promptExpType) {
			case 10:
				return 5;
			case 16:
				return 7;

			case 17:
			case 18:
				return 2;
			case 22:
				try {
					if (this._expPrompt.getOrigin() != null
							&& this._expPrompt.getOrigin().getType() == 12)
						return 3;
					else
						return 8;
				} catch (WebObjectsException e) {
					return 8;
				}
			default:
				String message = "Prompt expression Type: " + promptExpType
						+ " is not supported for MDX report.";
				Log.logger.logp(Level.SEVERE,CLASS_NAME, "getBeanExpressionType", message);
				throw new WebBeanException(message);
			}
		} else {
			switch (promptExpType) {
			case 10:
			case 12:
				return 4;
			case 16:
				return 6;
			case 17:
			case 18:
				return 1;
			default:
				String message = "Prompt expression Type: " + promptExpType
						+ " is not supported for normal report.";
				Log.logger.logp(Level.SEVERE,CLASS_NAME, "getBeanExpressionType", message);
				throw new WebBeanException(message);
			}
		}
	}

	/**
	 * Suggested answers take priority over the origin. A search origin becomes the bean's search,
	 * and a folder origin becomes its content. Any other origin is added alone to a new object of
	 * type 8 from the session factory, used as a folder.
	 */
	public com.ralrerix.web.beans.FolderBean getAvailablesAsFolder()
			throws WebBeanException {
		FolderBeanImpl fb = null;
		try {
			fb = new FolderBeanImpl();
			fb.setSessionInfo(this.getSessionInfo());
			if (_expPrompt.getSuggestedAnswers() != null) {
				fb.setFolderContent(_expPrompt.getSuggestedAnswers());
			} else {
                WebObjectInfo obj = _expPrompt.getOrigin();
                if (obj instanceof WebSearch)
                {
                    fb.setSearch((WebSearch)obj);
                }
                else if (obj instanceof WebFolder)
                {
                    fb.setFolderContent((WebFolder)obj);
                }
                else
                {
                    WebObjectsFactory factory = this.getSessionInfo().getFactory();
                    WebFolder folder = (WebFolder)factory.getObjectSource().getNewObject(8);
                    folder.add(obj);
                    fb.setFolderContent(folder);
                }
			}
		} catch (WebObjectsException e) {
			throw new WebBeanException(e);
		}
		return fb;
	}

	/**
	 * True only when the origin is a WebSearch; a failure to read the origin is rethrown wrapped
	 * rather than answered false.
	 */
	public boolean isSearchDefined() throws WebBeanException {
		try {
			return this._expPrompt.getOrigin() instanceof WebSearch;
		} catch (WebObjectsException e) {
			throw new WebBeanException(e);
		}
	}

}
