/* Stand-in for the Simba ODBC SDK (not available): only the members the Norrirex ODBC layer calls. */
package com.simba.dsi.dataengine.impl;

import com.simba.dsi.dataengine.interfaces.IMetadataSource;
import com.simba.dsi.dataengine.utilities.DataWrapper;
import com.simba.dsi.dataengine.utilities.MetadataSourceColumnTag;
import com.simba.support.ILogger;

/**
 * A catalog function result with no rows.
 */
public class DSIEmptyMetadataSource implements IMetadataSource {

	public DSIEmptyMetadataSource(ILogger log) {
	}

	@Override
	public void close() {
	}

	@Override
	public void closeCursor() {
	}

	@Override
	public boolean getMetadata(MetadataSourceColumnTag columnTag, long offset, long maxSize, DataWrapper data) {
		data.setNull(java.sql.Types.VARCHAR);
		return false;
	}

	@Override
	public boolean hasMoreRows() {
		return false;
	}

	@Override
	public boolean moveToNextRow() {
		return false;
	}
}
