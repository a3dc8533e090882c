package com.ralrerix.web.app.taglibs.taskproc;

import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.WebBeanFactory;
import com.ralrerix.web.controller.TaskViewerController;
import com.ralrerix.web.tags.Tag;

import java.io.IOException;
import java.util.Iterator;

/**
 * <p>Provides an abstract class of the TaskProcessorAdmin tag helpers.</p>
 * 
 */
public abstract class AdminSelectTagHelper extends AdminContextTagHelper {

	private String emptyMessage;
	private String selectName;
	private String onChange;
	
	@Override
	public MarkupOutput getContent() throws IOException {
		
		// Options may be Strings, used as both text and value, or OptionInfo objects. Any other
		// type is skipped.
		Iterator<? extends Object> iterator = getIterator();
		
		MarkupOutput retval = WebBeanFactory.getInstance().newMarkupOutput();
		
		// A null iterator renders nothing. An empty iterator renders only the empty message, if
		// one is set.
		if (iterator == null) {
			return retval;
		}
		
		if (!iterator.hasNext()) {
			if (emptyMessage != null)
				retval.appendHtml(emptyMessage);
			return retval;
		}
		
		Tag selectEl = getTagsFactory().newTag("select");
		// selectName serves as the element's name, its id, and the request key holding the current
		// selection.
		selectEl.setAttribute("name", selectName);
		selectEl.setAttribute("id", selectName);
		
		if (onChange != null && !onChange.equals("")) {
			selectEl.setAttribute("onchange", onChange);
		}

		// The request value, if any, decides which options are marked selected.
		String selectedOption = tpaContext.getRequestKeys().getValue(selectName);
		boolean isOptionExists = false;
		
		while(iterator.hasNext())
		{
			Object obj = iterator.next();
			TaskViewerController.OptionInfo optionInfo = null;
			
			if (obj instanceof String) {
				String simpleOption = ((String)obj);
				optionInfo = new TaskViewerController.OptionInfo();
				optionInfo.setText(simpleOption);
				optionInfo.setValue(simpleOption);
			}
			else if (obj instanceof TaskViewerController.OptionInfo) {
				optionInfo = (TaskViewerController.OptionInfo)obj;
			}
			
			if (optionInfo != null) {
				// The flag is passed through each call, so it stays true once any option has been
				// selected.
				isOptionExists = addOptionTag(selectEl, optionInfo, selectName, selectedOption, isOptionExists);
			}			
		}

		/*
		 * if no option got selected,
		 * we set the first option as current value
		 */
		if (!isOptionExists && selectEl.getChildren().hasMoreElements()) {
			// When no option ended up selected, the first option's value is written into the
			// request keys. Code that later reads this key then gets the option the browser shows
			// first.
			String value = ((Tag)selectEl.getChildren().nextElement()).getAttribute("value");
			tpaContext.getRequestKeys().setValue(selectName, value, 0);
		}
		
		selectEl.render(retval);
       
		return retval;
	}
	
	/**
	 * get the options for the select tag, either as String or as OptionInfo objects
	 * @return iterator over the options
	 */
	protected abstract Iterator<? extends Object> getIterator();
	
	/**
	 * add an option to the select tag
	 * @param selectTag select tag which the options attach to
	 * @param optionInfo information object which stored the text and value of the option
	 * @param selectName the name in the select tag
	 * @param selectedOption default selected value of the options
	 * @param isOptionExists indicator for whether there is an assigned selected value in previous option
	 * @return new indicator for whether we can locate the selected option in previous options
	 */
	protected boolean addOptionTag(Tag selectTag, TaskViewerController.OptionInfo optionInfo, String selectName, String selectedOption, boolean isOptionExists) {

		Tag optionEl = getTagsFactory().newTag("option");
		selectTag.addChild(optionEl);
		
		optionEl.addTextChild(optionInfo.getText());

		optionEl.setAttribute("value", optionInfo.getValue());
		
		// With a non-empty request value, options match it ignoring case, and every match is
		// marked selected. Otherwise options flagged as default are selected and written to the
		// request keys; with several defaults, the last one's value stays there.
		if (selectedOption != null && !selectedOption.equals("")) {
			if (selectedOption.equalsIgnoreCase(optionInfo.getValue())) {
				optionEl.setAttribute("selected", "true");
				isOptionExists = true;
			}
		}
		else {
			if (optionInfo.isDefault()) {
				optionEl.setAttribute("selected", "true");
				isOptionExists = true;
				tpaContext.getRequestKeys().setValue(selectName, optionInfo.getValue(), 0);
			}
		}

		return isOptionExists;
	}

	/**
	 * set the message which should be displayed when the SELECT Tag has no options
	 * @param emptyMsg_ message
	 */
	public void setEmptyMsg(String emptyMsg_) {
		emptyMessage = emptyMsg_;
	}

	/**
	 * set the name of SELECT Tag
	 * @param selectName_ name of SELECT Tag
	 */
	public void setSelectName(String selectName_) {
		selectName = selectName_;
	}

	/**
	 * set the function which will be called when the SELECT Tag items has been changed
	 * @param onChange_ the function which will be called when the SELECT Tag items has been changed
	 */
	public void setOnchange(String onChange_) {
		onChange = onChange_;
	}

}
