/*
 * Unpacks one fixed sequence of values from a CDSSMsg into fields: twelve integers, a
 * wide-character string, the swap policy and the life time. Load must get a message; each UnPack
 * call takes the next value in turn. Only the swap policy and the life time are public.
 */
package com.ralrerix.webapi;

class CDSSGeneralCacheInfo
{
    public CDSSGeneralCacheInfo()
    {
    }

    public void Load(CDSSMsg msg)
        throws MSTRWebAPIException
    {
        // A null message is rejected before any field is touched, so the fields keep their earlier
        // values.
        if(msg == null)
        {
            throw new MSTRWebAPIException("Empty message buffer passed to function");
        } else
        {
            // The order of these calls is the order of the message, so moving one line shifts
            // every value after it into the wrong field.
            mMaxCacheCount = msg.UnPackInt();
            mMaxMemoryCacheSize = msg.UnPackInt();
            mCacheCount = msg.UnPackInt();
            mMemoryCacheSize = msg.UnPackInt();
            mBucketCount = msg.UnPackInt();
            mBucketPerLock = msg.UnPackInt();
            mHistoricHit = msg.UnPackInt();
            mLoadHit = msg.UnPackInt();
            mHistoricCheck = msg.UnPackInt();
            mLoadCheck = msg.UnPackInt();
            mHistoricUpdate = msg.UnPackInt();
            mLoadUpdate = msg.UnPackInt();
            mFileCachePath = msg.UnPackWChar();
            mSwapPolicy = msg.UnPackInt();
            // the life time arrives in hours and is kept in 100-nanosecond units
            mCacheLifeTime = (long)msg.UnPackInt() * 36000000000L;
            return;
        }
    }

    // one millisecond and one hour in 100-nanosecond units
    static final long MILLI_SIZE = 10000L;
    /**
     * 3600 seconds times 10,000,000 units per second; Load widens to long before multiplying by
     * the same figure, so 2 hours becomes 72,000,000,000 without int overflow.
     */
    static final long HOUR_SIZE = 36000000000L;
    int mMaxCacheCount;
    int mMaxMemoryCacheSize;
    int mCacheCount;
    int mMemoryCacheSize;
    int mBucketCount;
    int mBucketPerLock;
    int mHistoricHit;
    int mLoadHit;
    int mHistoricCheck;
    int mLoadCheck;
    int mHistoricUpdate;
    int mLoadUpdate;
    String mFileCachePath;
    public int mSwapPolicy;
    public long mCacheLifeTime;
}
