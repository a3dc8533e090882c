package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.beans.PromptAppBean;
import com.ralrerix.web.app.beans.PromptDimtyAppBean;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.beans.DimtyPromptBean;
import com.ralrerix.web.beans.FolderBean;
import com.ralrerix.web.beans.Transformable;
import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.objects.WebDimty;
import com.ralrerix.web.objects.WebDimtyPrompt;
import com.ralrerix.web.objects.WebDisplayUnit;
import com.ralrerix.web.objects.WebSearch;
import com.ralrerix.web.transform.LayoutTransform;

import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

/**
 * Transform for rendering Dimty prompt based on Web Blocks UI
 */
public class PromptDimtyWidgetTransform extends AbstractPromptWidgetTransform implements
		LayoutTransform {

	/** Prompt App Bean associated with the transform. **/
	private PromptAppBean _psb;

	/** Dimty prompt associated with the transform. **/
	private WebDimtyPrompt _dp;

	/** Class name of this class, used in logging. **/
	private static final String CLASSNAME = PromptDimtyWidgetTransform.class.getName();

	/**
	 * @see com.ralrerix.web.transform.Transform#getDescription()
	 */
	@Override
	public String getDescription() {
		return "Transform for rendering Dimty prompt using widgets.";
	}

	/**
	 * This method is called to initialize the component before any tranforms
	 * are called. The main reason for this to get around multiple casts each
	 * time a transform accesses the component, instead, the cast is done only
	 * once.
	 *
	 * @param component
	 *            The component being transformed.
	 * @see com.ralrerix.web.transform.Transform#initializeWebComponent(com.ralrerix.web.beans.Transformable)
	 */
	@Override
	public void initializeWebComponent(Transformable component) {
		super.initializeWebComponent(component);
		this._psb = (PromptAppBean) component;
		// The prompt is cast once here and cached, so every later method assumes a dimty prompt.
		this._dp = (WebDimtyPrompt) this._prompt.getWebPrompt();
	}

	/**
	 * This method returns the units currently selected for the prompt.
	 *
	 * @return List of the answer's elements
	 */
	@SuppressWarnings("unchecked")
    public List getAnswer() {
		// Unlike getSuggestedAnswers, this does not check for null, so the prompt must always have
		// an answer object.
		if (this._dp.getAnswer().size() > 0) {
			return Collections.list(this._dp.getAnswer().elements());
		} else {
			return Collections.EMPTY_LIST;
		}
	}

	/**
	 * This method returns the suggested answers of the prompt.
	 *
	 * @return List of the suggested answers' elements
	 */
	@SuppressWarnings("unchecked")
	public List getSuggestedAnswers() {
		// Both null and empty suggestions give the shared immutable empty list; callers must not
		// modify it.
		if (this._dp.getSuggestedAnswers() != null && this._dp.getSuggestedAnswers().size() > 0) {
			return Collections.list(this._dp.getSuggestedAnswers().elements());
		} else {
			return Collections.EMPTY_LIST;
		}
	}

	/**
	 * This method is used to access the folder portion of the Dimty prompt
	 * when a request is made for the folder widget.
	 *
	 * @param id
	 *            The ID to set the folder widget to
	 * @return The folder block
	 */
	public Block getAvailableFolderWidget(String id) {
	    FolderBean folder = ((DimtyPromptBean) this._psb.getPromptBean()).getAvailableItemsAsFolder();
		folder.setBeanContext(this._bean.getBeanContext());
		folder.setOutputFormat(this._bean.getOutputFormat());
		return getChildWidget(folder, id);
	}

	/**
	 * Returns search object as WebSearch from Prompt.
	 *
	 * @return WebSearch
	 */
	@Override
	public WebSearch getSearchObject() {
		return this._dp.getSearchRestriction();
	}

	/**
	 * This method returns whether the answer of the associated prompt is complex.
	 *
	 * @return boolean
	 */
	public boolean isAnswerComplex() {
		return this._psb.isAnswerComplex();
	}

	/**
	 * This method returns the current answer, else the previous answer, else
	 * the default answer, as a string.
	 *
	 * @return String
	 */
	public String getDefaultAnswerAsString() {
	    // Answer sources are tried in this order: current, then previous, then default. Descriptor
	    // 1068 is used when none exists.
	    StringBuffer result = new StringBuffer();
		WebDimty dimty;
        if (this._dp.hasAnswer()) {
			dimty = this._dp.getAnswer();
		} else if (this._dp.hasPreviousAnswer()) {
			dimty = this._dp.getPreviousAnswer();
		} else {
			dimty = this._dp.getDefaultAnswer();
		}

		if (dimty == null) {
			result.append(getDescriptor(1068));
		} else {
			for (Enumeration e = dimty.elements(); e.hasMoreElements();) {
				WebDisplayUnit displayUnit = (WebDisplayUnit) e.nextElement();
				if (displayUnit != null) {
					// Display names are HTML-encoded. The separator check uses the enumeration, so
					// a trailing null unit can leave a dangling ", ".
					result.append(HTMLHelper.encode(displayUnit.getDisplayName()));
					if (e.hasMoreElements()) {
						result.append(", ");
					}
				}
			}
		}
		return result.toString();
	}

	/**
	 * DimtyPrompt shows the link for Incremental Fetch when there are no
	 * suggested answers.
	 *
	 * @return boolean
	 */
	public boolean showIncrementalFetch() {
		// Only a null suggestion list enables incremental fetch; an empty list does not.
		return this._dp.getSuggestedAnswers() == null;

	}

	/**
	 * Returns the class that this transform supports.
	 *
	 * @return The supported bean class
	 * @see com.ralrerix.web.transform.Transform#getSupportedBeanType()
	 */
	@Override
	public Class getSupportedBeanType() {
	    if (Log.logger.isLoggable(Level.FINE)) {
	        Log.logger.logp(Level.FINE, CLASSNAME, "getSupportedBeanType",
	                "Property value", PromptDimtyAppBean.class);
	    }
	    return PromptDimtyAppBean.class;
	}
}
