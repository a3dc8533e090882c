package com.ralrerix.web.blocks.macros;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.web.blocks.BlockContext;

/**
 * This macro class obtains the value for the given controller parameter. The parameter is identified by this macro's arguments, which are composed of either just the controller parameter name or the name followed by a separator character (the pipe character "|")
 * and a default value, which is passed on to the container services. The separator character, for obvious reasons, cannot be part of the controller parameter names. If no context, no container services or no name is available, an empty string is returned.
 * 
 */
public class BPMControllerParameter implements BlockPropertyMacro {

	/**
	 * This is the implementation for interface BlockPropertyMacro.
	 */
	public String expand(String args, BlockContext blockContext) {
		String parmName;
		String parmDefaultValue;

		// Only the first pipe splits; later pipes stay in the default value, e.g. "a|b|c" gives
		// name "a" and default "b|c".
		int pos = args.indexOf('|');
		if (pos >= 0) {
			parmName = args.substring(0, pos);
			parmDefaultValue = args.substring(pos + 1);
		} else {
			parmName = args;
			parmDefaultValue = null;
		}

		// A leading pipe yields an empty name and so an empty result, whatever the default.
		if ((blockContext == null) || (blockContext.getContainerServices() == null) || StringUtils.isEmpty(parmName)) {
			return ""; //$NON-NLS-1$
		}

		return blockContext.getContainerServices().getControllerParameter(parmName, parmDefaultValue);
	}

}
