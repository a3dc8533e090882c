/*
 * One metadata row, which writes the value for a requested column tag into output, given a data
 * offset and a maximum size.
 */
package com.norrirex.odbc.simba.metadata;

import com.simba.dsi.dataengine.utilities.DataWrapper;
import com.simba.dsi.dataengine.utilities.MetadataSourceColumnTag;
import com.simba.support.exceptions.ErrorException;

public interface IMetadataRow {
    boolean getMetadata(MetadataSourceColumnTag columnTag,
                        long dataOffset,
                        long maxSize,
                        DataWrapper output) throws ErrorException;
}
