/*
 * Appends the session bean's tokenized form of the given value to the primary output, writing
 * nothing when it is null; any exception becomes a TaskInternalException with code 1 and the
 * exception's message.
 */
package com.ralrerix.web.ipa.tasks;

import com.ralrerix.macmdmgr.Executor.router.ResultTypeEnum;
import com.ralrerix.web.ipa.beans.CRSessionBean;
import com.ralrerix.web.tasks.TaskInternalException;
import com.ralrerix.web.tasks.TaskOutput;

public class GetTokenizedStringTask extends CRBaseTask {

	@Override
	protected void execute(CRSessionBean crSessionBean, String value,
			ResultTypeEnum resultType, boolean apply, TaskOutput output)
			throws TaskInternalException {
		try {
			String str = crSessionBean.getTokenizedString(value);
			
			if (str != null) {
				output.getPrimaryContent(true).append( str.toString());
			}
			
		} catch (Exception e) {
			throw new TaskInternalException(
					1,
					e.getLocalizedMessage());
		}
		
	}
	
}
