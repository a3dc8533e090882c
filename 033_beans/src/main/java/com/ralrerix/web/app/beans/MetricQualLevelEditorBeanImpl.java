/*
 * Editor bean that stores an output level, a prompt position and attribute elements parsed from
 * one string split on the unit separator character. getDimtyAttributesAsString joins the element
 * values back with the same separator. This class writes only the prompt position to flat state,
 * after the parent's state, and reads it back in the same order. The prompts bean comes from the
 * target bean by reflection, with typed casts as a fallback, and the project browser is looked up
 * as the child of type FolderBean.
 */
package com.ralrerix.web.app.beans;

import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.serialization.FlatStateSerializer;
import com.ralrerix.utils.serialization.FlatStateTokenizer;
import com.ralrerix.web.app.gui.CartElementAttribute;
import com.ralrerix.web.app.gui.CartElements;
import com.ralrerix.web.beans.DocumentBean;
import com.ralrerix.web.beans.FolderBean;
import com.ralrerix.web.beans.PromptsBean;
import com.ralrerix.web.beans.RWBean;
import com.ralrerix.web.beans.ReportBean;
import com.ralrerix.web.beans.ScheduleBean;
import com.ralrerix.web.beans.SubscriptionBean;
import com.ralrerix.web.beans.WebComponent;
import com.ralrerix.web.beans.WebEventHandler;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.StringTokenizer;

/**
 * Implements the interface class for MetricQualLevelEditorBeanImpl bean. MetricQualLevelEditorBeanImpl wraps a model
 * that encapsulates the basic functionality of the MetricQualLevelEditorBeanImpl.
 */
class MetricQualLevelEditorBeanImpl extends AbstractViewBeanParserBean implements MetricQualLevelEditorBean {
	private static final String CLASS_NAME = "com.ralrerix.web.app.beans.MetricQualLevelEditorBeanImpl";

	/**
	 * Plain stored value; this class's doFlatState does not write it.
	 */
	private int _outputLevel;

	/**
	 * Null until setDimtyAttributes gets a non-empty string, so getDimtyAttributes can return
	 * null.
	 */
	private CartElements _dimtyAttributes;

	/**
	 * Holds the result of the last lookup; each getProjectBrowserBean call overwrites it.
	 */
	private WebComponent projBrowBean;

	/**
	 * Sets the OutputLevel.
	 * 
	 * @param level OutputLevel
	 */
	public void setOutputLevel(int level) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASS_NAME, "setOutputLevel", "Property value", String.valueOf(level));
		}

		_outputLevel = level;
	}

	/**
	 * Retrieves the OutputLevel.
	 * 
	 * @return OutputLevel
	 */
	public int getOutputLevel() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASS_NAME, "getOutputLevel", "Property value", String.valueOf(_outputLevel));
		}

		return _outputLevel;
	}

	/**
	 * Sets the attributes that are used to determine the qualification set
	 * 
	 * @param dimty Attributes used to create the qualification, separated by the unit separator character
	 */
	public void setDimtyAttributes(String dimty) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "setDimtyAttributes", dimty);
		}
		// A null or empty input leaves the previous list untouched, while any non-empty input
		// replaces the whole list.
		if (dimty != null && dimty.length() > 0) {
			_dimtyAttributes = new CartElements();

			StringTokenizer token = new StringTokenizer(dimty, "\u001f");
			while (token.hasMoreTokens()) {
				CartElementAttribute cea = new CartElementAttribute(token.nextToken());
				_dimtyAttributes.add(cea);
			}
		}
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "setDimtyAttributes");
		}
	}

	/**
	 * Retrieves the attributes that are used to create the qualification.
	 * 
	 * @return Collection of attributes that is used as the dimty of the qualification
	 */
	public CartElements getDimtyAttributes() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASS_NAME, "getDimtyAttributes", "Property value",
					_dimtyAttributes);
		}
		return _dimtyAttributes;
	}

	public String getDimtyAttributesAsString() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "getDimtyAttributesAsString");
		}
		StringBuffer retVal = new StringBuffer();
		if (_dimtyAttributes != null) {
			for (int i = 0; i < _dimtyAttributes.size(); i++) {
				CartElementAttribute cea = (CartElementAttribute) _dimtyAttributes.get(i);
				// Only the last element is written without a separator, so n elements give n-1
				// separators.
				if (i == _dimtyAttributes.size() - 1) {
					retVal.append(cea.getValue());
				} else {
					retVal.append(cea.getValue() + "\u001f");
				}
			}
		}
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "getDimtyAttributesAsString", retVal.toString());
		}
		return retVal.toString();
	}

	/** Value that contains the prompt position. **/
	private int _promptPosition = 0;

	/**
	 * Sets the PromptPosition.
	 * 
	 * @param level PromptPosition
	 */
	public void setPromptPosition(int level) {
		// Unlike the other accessors, this log call has no isLoggable guard, so String.valueOf
		// runs on every call.
		Log.logger.logp(Level.FINE, CLASS_NAME, "setPromptPosition", "Property value", String.valueOf(level));
		_promptPosition = level;
	}

	/**
	 * Retrieves the PromptPosition.
	 * 
	 * @return PromptPosition
	 */
	public int getPromptPosition() {
		Log.logger.logp(Level.FINE, CLASS_NAME, "getPromptPosition", "Property value", String.valueOf(_promptPosition));
		return _promptPosition;
	}

	/**
	 * Reference to the ProjectBrowser bean.
	 * 
	 * @supplierRole Association
	 * @label Association
	 * @supplierCardinality 1
	 * @clientCardinality 1
	 */
	public WebComponent getProjectBrowserBean() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "getProjectBrowserBean");
		}
		// Looked up again on every call, so a FolderBean child added or replaced later is picked
		// up.
		projBrowBean = getChildByClass(FolderBean.class);

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "getProjectBrowserBean", projBrowBean);
		}

		return projBrowBean;
	}

	protected void doFlatState(FlatStateSerializer fs, int iScopeFlags, FlatStateTokenizer fast) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "doFlatState", new Object[] { fs, String.valueOf(iScopeFlags), fast });
		}
		// The parent's state comes first, and the tokenizer must be read in the order it was
		// written, so the prompt position has to stay after this call in both directions.
		super.doFlatState(fs, iScopeFlags, fast);

		// One method serves both directions: a non-null serializer means write, otherwise the
		// tokenizer is read.
		boolean bSerialize = fs != null;

		if (bSerialize) {
			fs.addStr(String.valueOf(getPromptPosition()));

		} else {
			// Integer.parseInt throws NumberFormatException if the token is not a decimal integer;
			// for example the token "2" restores prompt position 2.
			setPromptPosition(Integer.parseInt(fast.nextStr()));

		}

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "doFlatState");
		}
	}

	public PromptsBean getPromptsBean() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "getPromptsBean");
		}

		PromptsBean pb = null;
		// getTargetBean must return a non-null bean here, or getClass throws NullPointerException.
		Class targetClass = getTargetBean().getClass();

		try {
			// getMethod finds only public methods; here it looks for getPromptsBean with no
			// parameters. A target without one lands in the NoSuchMethodException branch, which
			// logs a warning and returns null.
			Method m = targetClass.getMethod("getPromptsBean");
			pb = (PromptsBean)m.invoke(getTargetBean());
		}

		catch (IllegalAccessException e) {
			if (getTargetBean() instanceof ReportBean) {
				pb = ((ReportBean)getTargetBean()).getPromptsBean();
			} else if (getTargetBean() instanceof RWBean) {
				pb = ((RWBean)getTargetBean()).getPromptsBean();
			} else if (getTargetBean() instanceof DocumentBean) {
				pb = ((DocumentBean)getTargetBean()).getPromptsBean();
			} else if (getTargetBean() instanceof SubscriptionBean) {
				pb = ((SubscriptionBean)getTargetBean()).getPromptsBean();
			} else if (getTargetBean() instanceof ScheduleBean) {
				pb = ((ScheduleBean)getTargetBean()).getPromptsBean();
			}
		} catch (NoSuchMethodException nse) {
			Log.logger.logp(Level.WARNING, CLASS_NAME, "getPromptsBean", "Could not retrieve the prompts bean from the target", nse);
		} catch (InvocationTargetException ie) {
			Log.logger.logp(Level.WARNING, CLASS_NAME, "getPromptsBean", "Could not retrieve the prompts bean from the target", ie);
		}

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "getPromptsBean", pb);
		}
		return pb;
	}

	/**
	 * While the editor is not open the fixed status 3 is returned, and only an open editor defers
	 * to the parent's status.
	 */
	public int getXMLStatus() {
		int retVal = 3;
		if (isOpen()) {
			retVal = super.getXMLStatus();
		}
		return retVal;
	}

	/**
	 * Always true, marking this bean as an editor.
	 */
	public boolean isEditor() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASS_NAME, "isEditor", "Property value", Boolean.TRUE);
		}
		return true;
	}

	/**
	 * Supplies EditorEventHandler as this bean's default handler.
	 */
	protected WebEventHandler newDefaultEventHandler() {
		return new EditorEventHandler();
	}
}
