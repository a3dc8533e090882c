package com.ralrerix.web.controller;

import com.ralrerix.utils.cache.CacheBase;
import com.ralrerix.utils.cache.CacheException;
import com.ralrerix.utils.cache.CacheHint;

import java.util.ArrayList;

/**
 * Caches the data retrieved by parsing the Mobile Content Services response.
*/
class MobileContentCache extends CacheBase
{
    /** Cache hint identified by a string key. */
    static class MobileContentHint implements CacheHint
    {
        private String key;

        /**
        * Registers key
        * 
        * @param key
        */
        MobileContentHint(String key)
        {
            this.key = key;
        }

        /**
        *
        * @return key
        */
        String getKey()
        {
            return key;
        }

        public Long getCacheStateId(String dependentId)
        {
            // Every hint reports the same zero state, so entries are never invalidated by a state
            // change.
            return ZERO_STATE_ID;
        }

        public void setCacheStateId(String dependentId, Long stateId)
        {
        }

    }

    private ArrayList<Object> liveKeys = new ArrayList<Object>();

    /**
    * Class constructor
    */
    MobileContentCache()
    {
        // The "mobcc" cache is built with false, -1, -1; entries leave it through onTimer when
        // canDelete() is true, or through delete.
        super("mobcc", false, -1, -1);
    }

    /** {@inheritDoc} */
    protected Object getKey(CacheHint hint) throws CacheException
    {
        // A hint of any other type maps to a null key.
        Object key = null;

        if (hint instanceof MobileContentHint)
        {
            key = ((MobileContentHint) hint).getKey();
        }

        return key;
    }

    /** {@inheritDoc} */
    @Override
    protected Object load(CacheHint hint) throws CacheException
    {
        // Nothing is loaded on a miss; a key not put with add returns null from get.
        return null;
    }

    /**
    * Gets the MobileResults associated with a key.
    * 
    * @param key
    * @return MobileResults previously associated with key
    * @throws CacheException
    */
    Object get(String key) throws CacheException
    {
        return get(new MobileContentHint(key));
    }

    /**
    * {@inheritDoc}
    * 
    * Removes from the cache any MobileResults whose canDelete() is true,
    * including expired ones, and drops keys whose lookup throws a
    * CacheException.
    */
    @Override
    protected void onTimer()
    {
        // Base expiry runs first, then the keys recorded by store are checked.
        super.onTimer();
        synchronized (this)
        {
            // The loop walks backwards so that removing index i does not shift the entries not yet
            // visited.
            for (int i = liveKeys.size() - 1; i >= 0; i--)
            {
                String currentKey = (String) liveKeys.get(i);
                MobileContentHint mch = new MobileContentHint(currentKey);

                try
                {
                    MobileResults mr = (MobileResults) get(mch);

                    if (mr != null && mr.canDelete())
                    {
                        // remove goes through unLoad, which also drops the key from liveKeys
                        // inside this same lock.
                        remove(mch);
                    }
                }
                catch (CacheException e)
                {
                    liveKeys.remove(i);
                }
            }
        }
    }

    /**
     * {@inheritDoc}
     * 
     * Records the key so onTimer can examine it.
     */
    protected void store(CacheHint hint, Object value)
            throws CacheException
    {
        // Every stored key is recorded; storing the same key twice records it twice, and unLoad
        // removes one copy per call.
        liveKeys.add(getKey(hint));
    }

    /**
     * {@inheritDoc}
     * 
     * Forgets the key recorded by store.
     */
    protected void unLoad(CacheHint hint) throws CacheException
    {
        liveKeys.remove(getKey(hint));
    }

    /** {@inheritDoc} */
    protected boolean canUpdate(CacheHint hint) throws CacheException
    {
        // Returning false means an existing entry is not updated in place.
        return false;
    }

    /**
    * Associates a MobileResults with a key.
    * 
    * @param key
    * @param mcr
    * @throws CacheException
    */
    void add(String key, MobileResults mcr) throws CacheException
    {
        put(new MobileContentHint(key), mcr);
    }

    /**
    * Disassociates a MobileResults from a key.
    * 
    * @param key
    * @throws CacheException
    */
    void delete(String key) throws CacheException
    {
        delete(new MobileContentHint(key));
    }

    /**
    * Stores chunks of the content and presents the content via the chunks.
    * 
    * <p>
    * A new instance starts in the processing status (2).
    */
    static class MobileResults
    {
        private byte[][] chunks = null;
        private final long expirationTime;
        private int chunksRemaining = 0;
        private int chunkSize;
        private int status;
        private MobileControllerException mce;
        private String contentType;
        private final String requestKey;

        /**
        * Instantiates instance with the processing status (2).
        */
        MobileResults(String requestKey, int timeoutSeconds, int chunkSize)
        {
            // The timeout is multiplied as a long to avoid int overflow; for example 30 seconds
            // gives now + 30000 ms.
            this.expirationTime = System.currentTimeMillis() + 
                timeoutSeconds * 1000L;
            this.chunkSize = chunkSize;
            this.status = 2;
            this.requestKey = requestKey;
        }

        /**
        * Sets the bytes as the contents of this MobileResults and changes the
        * status to processing complete (1).
        * 
        * @param chunks
        */
        synchronized void setChunks(byte[][] chunks)
        {
            // Status runs 2 to 1 through setChunks, or 2 to 3 through
            // setMobileControllerException, and never moves again, so each of these can be called
            // only once.
            if (status != 2)
            {
                throw new IllegalStateException(
                    "setChunks called when status is " + status);
            }

            this.chunks = chunks;

            // Discover chunk size if unknown
            if (this.chunkSize == 0)
            {
                // A chunk size of 0 means it is unknown, and it is taken from the first chunk; an
                // empty array throws here.
                this.chunkSize = chunks[0].length;
            }

            chunksRemaining = this.chunks.length;
            this.status = 1;
        }

        /**
        * Gets the byte[] content at index location index.
        * 
        * @param index index of byte[] content provided by setChunks(byte[][])
        * @return the byte[] content at index position index
        */
        synchronized byte[] getChunk(int index)
        {
            if (status != 1)
            {
                throw new IllegalStateException(
                    "getChunk called when status is " + status);
            }

            return chunks[index];
        }

        /**
        * Gets the number of chunks in this MobileResult; this value is
        * provided via setChunks(byte[][]).
        * 
        * @return the number of chunks of byte[] data this MobileResults
        *         instance contains
        */
        synchronized int chunkCount()
        {
            if (status != 1)
            {
                throw new IllegalStateException(
                    "chunkCount called when status is " + status);
            }

            return chunks.length;
        }

        /**
        * Clears the chunk data stored at chunk index position index to make it
        * eligible for Garbage Collection.
        * 
        * @param index the index of the chunk eligible for clearing
        */
        synchronized void clearChunk(int index)
        {
            if (status != 1)
            {
                throw new IllegalStateException(
                    "clearChunk called when status is " + status);
            }

            // The null check keeps chunksRemaining from counting the same chunk twice when it is
            // cleared repeatedly.
            if (chunks[index] != null)
            {
                chunks[index] = null;
                chunksRemaining--;
            }
        }

        /**
        * Indicates whether or not it is safe for callers to remove() this from
        * the cache: either it has expired, or processing is complete and every
        * chunk has been cleared.
        * 
        * @return Whether or not it is safe to remove this MobileResults
        *         instance from the cache
        */
        synchronized boolean canDelete()
        {
            // Expiry wins over status, so a result still in processing or holding chunks can be
            // removed once its timeout passes.
            if (System.currentTimeMillis() >= expirationTime)
            {
                return true;
            }
            
            return (this.status == 1)
                && (chunksRemaining == 0);
        }

        /**
        * Associates an MobileControllerException with this MobileResults and
        * changes the status to processing error (3).
        * 
        * @param mce associated with this MobileResults
        */
        synchronized void setMobileControllerException(MobileControllerException mce)
        {
            if (status != 2)
            {
                throw new IllegalStateException(
                    "setError called when status is " + status);
            }
            this.mce = mce;
            status = 3;
        }

        /**
        * Gets the MobileControllerException associated with this
        * MobileResults.
        * 
        * @return MobileControllerException associated with this
        *         MobileResults
        */
        synchronized MobileControllerException getMobileControllerException()
        {
            if (status != 3)
            {
                throw new IllegalStateException(
                    "getError called when status is " + status);
            }
            return mce;
        }

        /**
        * Gets the Chunk size.
        * @return the Chunk size
        */
        synchronized int getChunkSize()
        {
            return chunkSize;
        }

        /**
        * Gets the Processing status.
        * @return the Processing status
        */
        synchronized int getStatus()
        {
            return status;
        }

        /**
         * Returns the unique request key associated. This field is final.
         * 
         * @return the associated, unique request key
         */
        String getRequestKey()
        {
            return requestKey;
        }

        /**
        * Sets the HTTP Content Type for this MobileResults.
        * 
        * @param contentType the HTTP Content Type that will be used for any
        *        chunks getChunk(int) is called on
        */
        synchronized void setContentType(String contentType)
        {
            this.contentType = contentType;
        }

        /**
         * Gets the HTTP Content Type for this MobileResults.
         * 
         * @return the HTTP Content Type set for this MobileResults
         */
        synchronized String getContentType()
        {
            return contentType;
        }
    }
}
