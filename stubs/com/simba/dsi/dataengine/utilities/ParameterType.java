/* Stand-in for the Simba ODBC SDK (not available): only the members the Norrirex ODBC layer calls. */
package com.simba.dsi.dataengine.utilities;

public enum ParameterType {
	INPUT, INPUT_OUTPUT, OUTPUT, RETURN_VALUE, UNKNOWN
}
