/* Stand-in for the Simba ODBC SDK (not available): only the members the Norrirex ODBC layer calls. */
package com.simba.dsi.dataengine.impl;

import com.simba.dsi.dataengine.interfaces.IMetadataSource;
import com.simba.dsi.dataengine.utilities.DSITypeUtilities;
import com.simba.dsi.dataengine.utilities.DataWrapper;
import com.simba.dsi.dataengine.utilities.MetadataSourceColumnTag;
import com.simba.support.ILogger;
import com.simba.support.exceptions.ErrorException;

/**
 * The table types a data source has: TABLE, SYSTEM TABLE and VIEW, one row each.
 */
public class DSITableTypeOnlyMetadataSource implements IMetadataSource {
	private static final String[] TYPES = { "TABLE", "SYSTEM TABLE", "VIEW" };
	private int row = -1;

	public DSITableTypeOnlyMetadataSource(ILogger log) {
	}

	@Override
	public void close() {
		row = TYPES.length;
	}

	@Override
	public void closeCursor() {
		row = TYPES.length;
	}

	@Override
	public boolean getMetadata(MetadataSourceColumnTag columnTag, long offset, long maxSize, DataWrapper data) throws ErrorException {
		if (columnTag != MetadataSourceColumnTag.TABLE_TYPE)
			throw new ErrorException("METADATA_COLUMN_NOT_FOUND", String.format("No column %s in table types.", columnTag), 0);
		return DSITypeUtilities.outputVarCharStringData(TYPES[row], data, offset, maxSize);
	}

	@Override
	public boolean hasMoreRows() {
		return row + 1 < TYPES.length;
	}

	@Override
	public boolean moveToNextRow() {
		if (row + 1 >= TYPES.length)
			return false;
		row++;
		return true;
	}
}
