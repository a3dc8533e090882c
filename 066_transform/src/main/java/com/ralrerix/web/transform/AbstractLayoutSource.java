/*
 * Turns layout definitions into LayoutTag objects and keeps them in one static, file-based cache
 * that every subclass and instance shares. Subclasses only supply the raw layout text through
 * getLayoutString. getLayout hands a LayoutCacheHint to the shared cache, and on a miss
 * LayoutCache.doLoad reads the text through the hint's source and parses it with the hint's
 * parser. Source and parsing failures both come back to the caller as CacheException.
 */
package com.ralrerix.web.transform;

import com.ralrerix.utils.cache.CacheException;
import com.ralrerix.utils.cache.CacheHint;
import com.ralrerix.utils.cache.FileCacheBase;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.tags.LayoutTag;

public abstract class AbstractLayoutSource implements LayoutSource {
	private static final String CLASS_NAME = AbstractLayoutSource.class
			.getName();
	/**
	 * Static, so entries outlive any single source; a hit returns the object loaded by whichever
	 * source first asked for that key.
	 */
	private static LayoutCache layoutCache = new LayoutCache();

	protected abstract String getLayoutString(String location)
			throws WebTransformException;

	protected LayoutTag getLayout(LayoutCacheHint layoutHint)
			throws CacheException {
		// The cast holds as long as the parser returns a LayoutTag, since the cached object is
		// whatever doLoad produced.
		return (LayoutTag) layoutCache.get(layoutHint);
	}

	protected static class LayoutCacheHint implements CacheHint {
		private String location;
		private LayoutParser parser;
		private String parserClassName;
		private LayoutSource layoutSource;
		private int hash = 0;
		public LayoutCacheHint(String location, LayoutParser parser, LayoutSource source) {
			this.location = location;
			this.parser = parser;
			// Only the parser's class name takes part in the key, so two parser instances of the
			// same class map to the same entry.
			this.parserClassName = parser.getClass().getName();
			this.layoutSource = source;
		}
		/*
		 * @see CacheHint#getCacheStateId(String)
		 */
		public Long getCacheStateId(String id) {
			// Every hint reports the same fixed state id, and setCacheStateId discards what it is
			// given.
			return ZERO_STATE_ID;
		}

		/*
		 * @see CacheHint#setCacheStateId(String, Long)
		 */
		public void setCacheStateId(String id, Long stateId) {
			// Do nothing
		}

		public boolean equals(Object obj) {
			if (this == obj) {
				return true;
			} else if (obj instanceof LayoutCacheHint) {
				LayoutCacheHint hint = (LayoutCacheHint)obj;
				// The source and parser instances are left out of equality, so a hint from another
				// source with the same location and parser class matches an existing entry.
				return location.equals(hint.location)  && parserClassName.equals(hint.parserClassName);
			}
			return false;
		}

		public int hashCode() {
			if (hash == 0) {
				// Computed lazily from the same two fields that equals compares, which keeps equal
				// hints at equal hashes; a result of 0 is simply recomputed on each call.
				hash = location.hashCode() ^ parserClassName.hashCode();
			}
			return hash;
		}
	}

	private static class LayoutCache extends FileCacheBase {

		public LayoutCache() {
			super("globalLayoutCache");
		}

		protected String getPath(CacheHint hint) {
			LayoutCacheHint layoutHint = (LayoutCacheHint) hint;
			// The layout location is what the file cache receives as the entry's path.
			return layoutHint.location;
		}

		protected Object doLoad(CacheHint hint) throws CacheException {
			LayoutCacheHint layoutHint = (LayoutCacheHint) hint;
			// Requires the hint's source to be an AbstractLayoutSource, since getLayoutString is
			// only reachable through it; any other LayoutSource fails here with
			// ClassCastException.
			AbstractLayoutSource source = (AbstractLayoutSource)layoutHint.layoutSource;
			// A fresh listener per load, so parser warnings and errors from this parse go to the
			// log.
			LayoutParser.MessageListener listeners = new SimpleMessageListener();
			try {
				String layoutDef = source.getLayoutString(layoutHint.location);
				return layoutHint.parser.parseLayout(layoutDef, layoutHint.location, layoutHint.layoutSource, listeners);
			} catch (WebTransformException e) {
				// Both failure types are wrapped so that callers of getLayout only handle
				// CacheException.
				throw new CacheException(e);
			} catch (LayoutParsingException e) {
				throw new CacheException(e);
			}

		}

	}
	
	/**
	 * Default message listener that writes all messages to the log.
	 */
	static class SimpleMessageListener implements LayoutParser.MessageListener {
		private static final String CLASS_NAME = SimpleMessageListener.class.getName();

		public SimpleMessageListener() {
			super();
		}

		/*
		 * @see com.ralrerix.web.transform.LayoutParser.MessageListener#warning(java.lang.String)
		 */
		public void warning(String message) {
			Log.logger.logp(Level.WARNING, CLASS_NAME, "warning", message);

		}

		/*
		 * @see com.ralrerix.web.transform.LayoutParser.MessageListener#error(java.lang.String)
		 */
		public void error(String message) {
			Log.logger.logp(Level.SEVERE, CLASS_NAME, "error", message);
		}

	}

	/**
	 * Null check helper method.
	 * @param arg the object to check.
	 * @param message exception message in case the arg is null.
	 * @throws IllegalArgumentException if arg is a null reference
	 */
	protected void checkNullObject(Object arg,String message) {
		// On null the exception is logged at SEVERE first and then thrown to the caller.
		if(null == arg){
			IllegalArgumentException ex = new IllegalArgumentException(message);
	        Log.logger.logp(Level.SEVERE, CLASS_NAME, "checkNullObject", "EXCEPTION", ex);
	        throw ex;
		}
	}
	
}
