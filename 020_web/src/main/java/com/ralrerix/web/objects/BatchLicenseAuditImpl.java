/*
 * Wraps one server-side license audit, identified by audit ID and auditor type, and fetches its
 * results one block at a time from the config server using the factory's server session.
 * getResults keeps the most recently fetched block, so asking again for the same start position at
 * the current block count returns that same object without another server call. handleAuditResults
 * lets a caller fill that cached block from XML it already holds. isEndOfAudit reads completion
 * only from the cached block, so it stays false until a block has been fetched or filled in.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.objects.admin.licensing.BatchAuditResults;
import com.ralrerix.web.objects.admin.licensing.BatchLicenseAudit;
import com.ralrerix.webapi.DSSXMLClassFactory;
import com.ralrerix.webapi.MSTRWebAPIException;

/**
 * <code>BatchLicenseAuditImpl</code> retrieves the results of a license audit block by block.
 */
class BatchLicenseAuditImpl implements BatchLicenseAudit {

    /** class name for logging */
    private static final String CLASSNAME = "com.ralrerix.web.objects.BatchLicenseAuditImpl";

    /**
     * creator factory
     */
    private WebObjectsFactory factory = null;

    /**
     * Number of entries asked for per server call; changing it makes the cached block fail the
     * size check in isResultCached, so the next getResults goes back to the server even for the
     * same start.
     */
    private int blockCount;

    private int auditID;

    private int auditorType;

    /** results of the most recently retrieved block */
    private BatchAuditResultsImpl lastAuditResult;

    BatchLicenseAuditImpl(WebObjectsFactory factoryObject, int auditID, int blockCount, int auditorType) {
        this.factory = factoryObject;
        this.auditID = auditID;
        this.blockCount = blockCount;
        this.auditorType = auditorType;
    }

    public void setBlockCount(int blockCount) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "setBlockCount", "Property value", String.valueOf(blockCount));
        }

        this.blockCount = blockCount;
    }

    public int getBlockCount() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "getBlockCount", "Property value", String.valueOf(blockCount));
        }
        return blockCount;
    }

    public int getAuditID() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "getAuditID", "Property value", String.valueOf(auditID));
        }

        return auditID;
    }

    /**
     * Example: getResults(0) fetches the block starting at 0, and a second getResults(0) returns
     * the same object; after setBlockCount(50) with a different old count, getResults(0) fetches
     * again.
     */
    public BatchAuditResults getResults(int blockBegin) throws WebObjectsException {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "getResults", "ENTRY", String.valueOf(blockBegin));
        }

        BatchAuditResultsImpl batchAudit = null;
        try {
            if (isResultCached(blockBegin)) {
                batchAudit = lastAuditResult;
            } else {
                // get the data here
                String auditResults = DSSXMLClassFactory.getServerSessionInstance().getConfigServer()
                        .GetUserLicenses(factory.getIServerSession().getSessionID(), -1, null, auditID, blockBegin, blockCount,
                        auditorType, null, null);

                batchAudit = new BatchAuditResultsImpl(factory, blockBegin, blockCount);
                batchAudit.handleBatchAuditResult(auditResults);
                // The cache is replaced only after the XML has been handled, so if handling
                // throws, the previously cached block stays in place.
                lastAuditResult = batchAudit;
            }
        } catch (MSTRWebAPIException e) {
            // Server API failures are wrapped so callers only ever see WebObjectsException from
            // this method.
            throw new WebObjectsException(e);
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.exiting(CLASSNAME, "getResults", batchAudit);
            }
        }

        return batchAudit;
    }

    /**
     * Never contacts the server; it reports only on the last block fetched or filled in.
     */
    public boolean isEndOfAudit() {
        boolean isComplete = (lastAuditResult != null) ? lastAuditResult.isComplete() : false;

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "isEndOfAudit", "Property value", String.valueOf(isComplete));
        }

        return isComplete;
    }

    /**
     * Null or empty XML leaves the cache as it was; the count given here is stored in the block,
     * and a count that differs from blockCount makes the next getResults refetch.
     */
    void handleAuditResults(String auditResultsXML, int blockBegin, int count) throws WebObjectsException {
        if (StringUtils.isNotEmpty(auditResultsXML)) {
            lastAuditResult = new BatchAuditResultsImpl(factory, blockBegin, count);
            lastAuditResult.handleBatchAuditResult(auditResultsXML);
        }
    }

    /**
     * Both the start position and the block size must match for the cached block to be reused.
     */
    private boolean isResultCached(int blockBegin) {
        return lastAuditResult != null && lastAuditResult.getBlockBegin() == blockBegin
                && lastAuditResult.getBlockCount() == blockCount;
    }

}
