/* Stand-in for the Simba ODBC SDK (not available): only the members the Norrirex ODBC layer calls. */
package com.simba.dsi.dataengine.interfaces;

import com.simba.dsi.dataengine.utilities.DataWrapper;
import com.simba.dsi.dataengine.utilities.MetadataSourceColumnTag;
import com.simba.support.exceptions.ErrorException;

/**
 * Rows of a catalog function, read by column tag.
 */
public interface IMetadataSource {
	void close();

	void closeCursor() throws ErrorException;

	boolean getMetadata(MetadataSourceColumnTag columnTag, long offset, long maxSize, DataWrapper data) throws ErrorException;

	boolean hasMoreRows() throws ErrorException;

	boolean moveToNextRow() throws ErrorException;
}
