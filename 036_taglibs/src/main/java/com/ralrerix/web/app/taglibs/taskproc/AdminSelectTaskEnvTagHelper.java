package com.ralrerix.web.app.taglibs.taskproc;

import com.ralrerix.web.controller.TaskViewerController;
import com.ralrerix.web.tags.Tag;

import java.util.Iterator;

/**
 * AdminSelectTaskEnvTagHelper renders an HTML select element representing a list of
 * task environment parameter value sets that may be invoked via the parameter values selection form.
 * Each task environment parameter value set is a completely independent set of values for
 * environment indicator, environment parameters, and task content type which is sent along with
 * all task processor requests.
 * When the user selects one of the options, the page will be submitted if an onchange event handler
 * function has been defined to invoke the submit method on the current form.
 */
public class AdminSelectTaskEnvTagHelper extends AdminSelectTagHelper {

	/**
	 * Gets an Iterator over the list of task environment indicator values.
	 */
	public Iterator<String> getIterator()
	{
		// This is typed as an Iterator of String, while addOptionTag below takes an OptionInfo;
		// the two are reached by different paths.
		return tpaContext.getEnvelopeNameIterator();
	}

	/**
	 * Override addOptionTag to initialize the data-types and data-default attributes from the OptionInfo value.
	 */
	protected boolean addOptionTag(Tag selectTag, TaskViewerController.OptionInfo optionInfo, String selectName, String valueKey, boolean selectedOptionExists)
	{
		// An option value packs up to three delimited parts: envelope name, content types, default
		// content type. For example, with delimiter "|", "envA|html,pdf|html" gives value "envA",
		// data-types "html,pdf" and data-default "html".
		String envelopeNameDelimiter = TaskViewerController.OptionInfo.ENVELOPE_CONTENTTYPES_DELIMITER;
		// The delimiter is passed to String.split as a regular expression, so regex metacharacters
		// in it are not matched literally.
		String[] parts = optionInfo.getValue().split(envelopeNameDelimiter);
		Tag optionTag = getTagsFactory().newTag("option");
		selectTag.addChild(optionTag);
		// Only the first delimited part of the display text is shown, so the packed content types
		// never reach the visible label.
		String optionText = optionInfo.getText().split(envelopeNameDelimiter)[0];
		optionTag.addTextChild(optionText);
		optionTag.setAttribute("value", parts[0]);
		// A value with no delimiter yields a single part, and the data-types and data-default
		// attributes are then omitted.
		if(parts.length >= 2)
		{
			optionTag.setAttribute("data-types", parts[1]);
			if(optionInfo.getValue().split(envelopeNameDelimiter).length >= 3)
			{
				optionTag.setAttribute("data-default", parts[2]);
			}
		}
			
		// A submitted value takes precedence: it is matched case-insensitively against the
		// envelope name, and the default flag is then ignored.
		if((valueKey != null) && (!valueKey.equals("")))
		{
			if(valueKey.equalsIgnoreCase(parts[0]))
			{
				optionTag.setAttribute("selected", "true");
				selectedOptionExists = true;
			}
		}
		else if(optionInfo.isDefault())
		{
			optionTag.setAttribute("selected", "true");
			selectedOptionExists = true;
			// With nothing submitted, the default option is written back into the request keys so
			// later tags, such as the task URL, see this environment as selected.
			tpaContext.getRequestKeys().setValue(selectName, parts[0], 0);
		}
		return selectedOptionExists;
	}

}
