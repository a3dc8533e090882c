/*
 * Caches the results of mobile requests as MobileResults entries keyed by request key, and drops
 * them on the cache timer. Entries go in with add, are read with get and are removed with delete;
 * load supplies nothing, so only entries put in explicitly exist. store and unLoad keep liveKeys
 * in step with the stored keys, and onTimer walks that list to remove entries whose canDelete is
 * true. A MobileResults entry moves one way, from initializing to either loaded chunks or an
 * error. Its synchronized methods let the code that fills it and the requester that reads it share
 * one instance.
 */
package com.ralrerix.web.controller;

import com.ralrerix.utils.cache.CacheBase;
import com.ralrerix.utils.cache.CacheException;
import com.ralrerix.utils.cache.CacheHint;

import java.util.ArrayList;

/**
 * Cache of mobile request results, keyed by request key. Results are kept as
 * chunks; entries are removed on the timer once they expire or all their
 * chunks have been cleared.
 */
class MobileContentCache extends CacheBase
{
	/**
	 * Keys added by store and removed by unLoad. A key stored twice appears twice, and
	 * remove(Object) drops only its first copy.
	 */
	private ArrayList            liveKeys = new ArrayList ();
    
	/**
	 * Hints carry only the request key; every key reports ZERO_STATE_ID, and setting a state id
	 * has no effect.
	 */
	static class MobileContentHint implements CacheHint
	{
		/** The request key identifying the cache entry */
		private String key;
        
		MobileContentHint(String reqKey)
		{
			key = reqKey;
		}
        
		String getKey()
		{
			return key;
		}
        
		public Long getCacheStateId(String stateKey)
		{
			return ZERO_STATE_ID;
		}
        
		public void setCacheStateId(String stateKey, Long value)
		{
			// We don't need to do anything here.
		}
	}
    
	/**
	 * MobileResult entries start out with status 2 (initializing). They are
	 * set to 1 (loaded) when setChunks is called, and 3 (error) when
	 * setMobileControllerException is called. Once there, they're merely
	 * retrieved by the requester.
	 */
	static class MobileResults
	{
		private byte[][] chunks    = null;
		private final long expirationTime;
		private int chunksRemaining = 0;
		private int chunkSize;
		private int status;
		private MobileControllerException mce;
        private String contentType;
        
		/** Key of the request these results belong to */
		private final String requestKey;
		
		MobileResults(String reqKey, int timeoutSecs, int chunkSize)
		{
			// Expiry is fixed at construction. For example, timeoutSecs 60 created at time T ms
			// expires at T+60000. Multiplying by 1000L makes the product a long, so large timeouts
			// do not overflow int.
			expirationTime = System.currentTimeMillis() + (timeoutSecs * 1000L);
			this.chunkSize = chunkSize;
			status = 2;
			requestKey = reqKey;
		}
        
		synchronized void setChunks(byte[][] chunks)
		{
			if(status != 2)
			{
				throw new IllegalStateException("setChunks called when status is " + status);
			}
			this.chunks = chunks;
			// A chunkSize of 0 means the size is taken from the first chunk. For example,
			// 4096-byte chunks give a chunkSize of 4096. In that case the array must hold at least
			// one chunk.
			if(chunkSize == 0)
			{
				chunkSize = chunks[0].length;
			}
			chunksRemaining = this.chunks.length;
			status = 1;
		}
        
		synchronized byte[] getChunk(int aChunk)
		{
			if(status != 1)
			{
				throw new IllegalStateException("getChunk called when status is " + status);
			}
			return chunks[aChunk];
		}
        
		synchronized int chunkCount()
		{
			if(status != 1)
			{
				throw new IllegalStateException("chunkCount called when status is " + status);
			}
			return chunks.length;
		}
        
		/**
		 * @param aChunk
		 *            The zero-based number of the chunk to be erased
		 */
		synchronized void clearChunk(int aChunk)
		{
			if(status != 1)
			{
				throw new IllegalStateException("clearChunk called when status is " + status);
			}
			// Clearing an already cleared chunk does nothing, so the count cannot drop twice for
			// one chunk. With 3 chunks, clearing 0, 0, 1 and then 2 leaves 0 remaining.
			if(chunks[aChunk] != null)
			{
				chunks[aChunk] = null;
				chunksRemaining--;
			}
		}
        
		synchronized boolean canDelete()
		{
			// Expiry applies in every status. Initializing and error entries therefore leave only
			// by time, while loaded entries also leave as soon as every chunk has been cleared.
			if(System.currentTimeMillis() >= expirationTime)
			{
				return true;
			}
			if(status == 1 && chunksRemaining == 0)
			{
				return true;
			}
			return false;
		}
        
		synchronized void setMobileControllerException(MobileControllerException e)
		{
			if(status != 2)
			{
				throw new IllegalStateException("setError called when status is " + status);
			}
			mce = e;
			status = 3;
		}
        
		synchronized MobileControllerException getMobileControllerException()
		{
			if(status != 3)
			{
				throw new IllegalStateException("getError called when status is " + status);
			}
			return mce;
		}
        
		synchronized int getChunkSize()
		{
			return chunkSize;
		}
        
		synchronized int getStatus()
		{
			return status;
		}
        
		String getRequestKey()
		{
			return requestKey;
		}
        
        synchronized void setContentType(String contentType)
        {
            this.contentType = contentType;
        }
        
        synchronized String getContentType()
        {
            return this.contentType;
        }        
	}
    
	MobileContentCache()
	{
		super("mobcc", false, -1, -1);
	}
    
	protected Object getKey(CacheHint aHint) throws CacheException
	{
		if(aHint instanceof MobileContentHint)
			return ((MobileContentHint)aHint).getKey();
		else
			return null;
	}
    
	protected Object load(CacheHint aHint) throws CacheException
	{
		return null;
	}
    
	Object get(String key) throws CacheException
	{
		return get(new MobileContentHint(key));
	}
    
	protected void onTimer()
	{
		super.onTimer();
		synchronized(this)
		{
			// Walks backward so that removing index i from liveKeys does not shift the indices
			// still to be visited.
			for(int i = liveKeys.size() - 1; i >= 0; i--)
			{
				String aKey = (String)liveKeys.get(i);
				MobileContentHint aHint = new MobileContentHint(aKey);
				try
				{
					MobileResults mobRes = (MobileResults)get(aHint);
					if(mobRes != null && mobRes.canDelete())
					{
						remove(aHint);
					}
				} catch(CacheException e)
				{
					// On a lookup failure only the key's liveKeys record is dropped; the cache
					// itself is not touched.
					liveKeys.remove(i);
				}
			}
		}
	}
    
	protected void store(CacheHint aHint, Object aMobileResults) throws CacheException
	{
		liveKeys.add(getKey(aHint));
	}
    
	protected void unLoad(CacheHint aHint) throws CacheException
	{
		liveKeys.remove(getKey(aHint));
	}
    
	protected boolean canUpdate(CacheHint aHint) throws CacheException
	{
		return false;
	}
    
	void add(String reqKey, MobileResults mr) throws CacheException
	{
		put(new MobileContentHint(reqKey), mr);
	}
    
	/**
	 * Wrapping the key in a hint calls the base class delete(CacheHint) rather than recursing into
	 * this String overload.
	 */
	void delete(String reqKey) throws CacheException
	{
		delete(new MobileContentHint(reqKey));
	}
    
}
