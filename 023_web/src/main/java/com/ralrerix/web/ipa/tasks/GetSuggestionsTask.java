/*
 * Returns suggestions for the input text: execute asks the CRSessionBean for them and appends the
 * resulting text to the primary markup output.
 */
package com.ralrerix.web.ipa.tasks;

import com.ralrerix.macmdmgr.Executor.router.ResultTypeEnum;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.ipa.beans.CRSessionBean;
import com.ralrerix.web.tasks.TaskInternalException;
import com.ralrerix.web.tasks.TaskOutput;

public class GetSuggestionsTask extends CRBaseTask {

	/* (non-Javadoc)
	 * @see com.ralrerix.web.ipa.tasks.CRBaseTask#execute(com.ralrerix.web.ipa.beans.CRSessionBean, java.lang.String, com.ralrerix.macmdmgr.Executor.router.ResultTypeEnum, boolean, com.ralrerix.web.tasks.TaskOutput)
	 */
    @Override
    protected void execute(CRSessionBean session, String inputText,
			ResultTypeEnum enumResultType, boolean cancelPrevious,
			TaskOutput to) throws TaskInternalException {
		try {
			String result = session.getSuggestions(inputText);
			// A null result writes nothing, which leaves the output empty.
			if (result != null) {
				MarkupOutput output = to.getPrimaryContent(true);
				output.append(result.toString());
			}
		} catch (Exception e) {
			// Any failure is rethrown as a TaskInternalException with code 1 and the original
			// message, without the original exception as its cause.
			throw new TaskInternalException(1, e.getLocalizedMessage());
		}
	}

}
