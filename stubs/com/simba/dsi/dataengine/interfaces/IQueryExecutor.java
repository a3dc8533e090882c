/* Stand-in for the Simba ODBC SDK (not available): only the members the Norrirex ODBC layer calls. */
package com.simba.dsi.dataengine.interfaces;

import com.simba.dsi.dataengine.utilities.ExecutionContexts;
import com.simba.dsi.dataengine.utilities.ExecutionResults;
import com.simba.dsi.dataengine.utilities.ParameterInputValue;
import com.simba.dsi.dataengine.utilities.ParameterMetadata;
import com.simba.dsi.dataengine.utilities.TypeMetadata;
import com.simba.dsi.exceptions.BadDefaultParamException;
import com.simba.dsi.exceptions.ExecutingException;
import com.simba.dsi.exceptions.OperationCanceledException;
import com.simba.dsi.exceptions.ParsingException;
import com.simba.support.IWarningListener;
import com.simba.support.exceptions.ErrorException;

import java.util.ArrayList;
import java.util.Map;

/**
 * A prepared statement of a data engine.
 */
public interface IQueryExecutor {
	void cancelExecute() throws ErrorException;

	void clearCancel();

	void clearPushedParamData() throws ErrorException;

	void close();

	void execute(ExecutionContexts contexts, IWarningListener warningListener)
			throws BadDefaultParamException, ParsingException, ExecutingException, ErrorException, OperationCanceledException;

	void finalizePushedParamData() throws ErrorException;

	ArrayList<ParameterMetadata> getMetadataForParameters() throws ErrorException;

	int getNumParams() throws ErrorException;

	ExecutionResults getResults() throws ErrorException;

	void pushParamData(int parameterSet, ParameterInputValue value) throws BadDefaultParamException, ErrorException;

	void pushMappedParamTypes(Map<Integer, TypeMetadata> parameterMetadata) throws ErrorException;
}
