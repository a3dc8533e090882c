/*
 * Gives the Simba data engine a forward-only cursor over metadata rows that a subclass builds in
 * its constructor. moveToNextRow advances an index, hasMoreRows compares that index with the row
 * count, and getMetadata passes each column request to the row under the index. close and
 * closeCursor only set a flag, and only getMetadata checks it. Runtime exceptions in the three
 * cursor methods are logged through log4j and then rethrown unchanged.
 */
package com.norrirex.odbc.simba.metadata;

import com.norrirex.odbc.simba.UltraLight;
import com.norrirex.odbc.simba.dataengine.ULDataEngine;
import com.simba.dsi.dataengine.interfaces.IMetadataSource;
import com.simba.dsi.dataengine.utilities.DataWrapper;
import com.simba.dsi.dataengine.utilities.MetadataSourceColumnTag;
import com.simba.support.ILogger;
import com.simba.support.LogLevel;
import com.simba.support.LogUtilities;
import com.simba.support.exceptions.ErrorException;

import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * @see com.simba.dsi.dataengine.interfaces.IMetadataSource
 */
public class AULMetadataSource<R extends IMetadataRow> implements IMetadataSource {

    /**
     * Records runtime exceptions before they are rethrown; debug and trace output goes to the
     * Simba logger held in log instead.
     */
    private static final Logger LOGGER = Logger.getLogger(AULMetadataSource.class);

    protected ULDataEngine ulDateEngine;
    protected ILogger log;
    protected Map<MetadataSourceColumnTag, String> filterMap;
    protected String escapeChar;
    protected String identifierQuoteChar;
    protected boolean filterAsIdentifier;

    /**
     * Null until a subclass constructor assigns it; every cursor method reads it.
     */
    protected List<R> metadataRowList;
    /**
     * A value of -1 means no row has been reached yet; the row count means moveToNextRow has run
     * past the end.
     */
    private int cursor = -1;
    private boolean isClosed = false;

    protected AULMetadataSource(ULDataEngine ulDataEngine, Map<MetadataSourceColumnTag, String> filterMap,
                              String escapeChar, String identifierQuoteChar, boolean filterAsIdentifier) {
        if (LogUtilities.shouldLogLevel(LogLevel.DEBUG, ulDataEngine.getLog())) {
            LogUtilities.logFunctionEntrance(ulDataEngine.getLog(),
                    ulDataEngine,
                    filterMap,
                    escapeChar,
                    identifierQuoteChar,
                    filterAsIdentifier);
        }

        this.ulDateEngine = ulDataEngine;
        this.log = ulDataEngine.getLog();
        this.filterMap = filterMap;
        this.escapeChar = escapeChar;
        this.identifierQuoteChar = identifierQuoteChar;
        this.filterAsIdentifier = filterAsIdentifier;
    }

    @Override
    public final void close() {
        isClosed = true;
    }

    @Override
    public final void closeCursor() throws ErrorException {
        isClosed = true;
    }

    @Override
    public final boolean getMetadata(MetadataSourceColumnTag metadataSourceColumnTag, long offset, long maxSize, DataWrapper data) throws ErrorException {
        try {
            if (isClosed) {
                throw UltraLight.createErrorException(UltraLight.ERROR_RETRIEVE_METADATA, "Cursor is already closed.");
            }
            // moveToNextRow must have returned true first; with cursor at -1 or at the row count,
            // get throws IndexOutOfBoundsException, which the catch logs and rethrows.
            return metadataRowList.get(cursor).getMetadata(metadataSourceColumnTag, offset, maxSize, data);
        } catch (RuntimeException e) {
            LOGGER.error(String.format("%s.getMetadata() error, caused by exception '%s'.",
                                        this,
                                        e.getClass().getName()),
                         e);
            throw e;
        }
    }

    @Override
    public final boolean hasMoreRows() throws ErrorException {
        try {
            // True before the first move even for an empty list, since -1 < 0, and false only
            // after moveToNextRow has set cursor to the row count.
            return cursor < metadataRowList.size();
        } catch (RuntimeException e) {
            LOGGER.error(String.format("%s.hasMoreRows() error, caused by exception '%s'.",
                                        this,
                                        e.getClass().getName()),
                         e);
            throw e;
        }
    }

    @Override
    public final boolean moveToNextRow() {
        try {
            // With two rows, calls move cursor from -1 to 0 and from 0 to 1, each returning true;
            // the third call sets it to 2 and returns false. An empty list goes from -1 straight
            // to 0.
            if (cursor < metadataRowList.size() - 1) {
                ++cursor;
                return true;
            } else {
                cursor = metadataRowList.size();
                return false;
            }
        } catch (RuntimeException e) {
            LOGGER.error(String.format("%s.moveToNextRow() error, caused by exception '%s'.",
                                        this,
                                        e.getClass().getName()),
                         e);
            throw e;
        }
    }

}
