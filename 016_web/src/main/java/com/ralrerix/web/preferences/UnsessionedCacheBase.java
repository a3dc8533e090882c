package com.ralrerix.web.preferences;

import com.ralrerix.utils.FileLoader;
import com.ralrerix.utils.FileUtil;
import com.ralrerix.utils.MSTRAccessDeniedException;
import com.ralrerix.utils.MSTRCheckedException;
import com.ralrerix.utils.cache.CacheBase;
import com.ralrerix.utils.cache.CacheException;
import com.ralrerix.utils.cache.CacheHint;
import com.ralrerix.utils.log.Level;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * An abstract CacheBase implementation of a PreferencesMap.
 * Used both for user default preferences caches, and for system-level default preferences.
 *
 */

abstract class UnsessionedCacheBase extends CacheBase
{

    private static final String CLASSNAME = "com.ralrerix.web.preferences.UnsessionedCacheBase" ;

   /**
	* This is the constructor. 
	* 
	* @param name
	*            user's assigned cache name
	*/
	UnsessionedCacheBase(String name)
	{
		// The meaning of the -3 and -2 arguments lies with CacheBase; both constructors pass the
		// same pair.
		super(name, false, -3, -2);
	}

   /**
	* This is the constructor. 
	* 
	* @param name   user's assigned cache name
	* @param description  cache's description
	*/
   UnsessionedCacheBase(String name, String description)
   {
   	super (name, false, -3, -2, description);
   }

	/**
	 * Since there are details about the session encoded in the SysPrefType and UserPrefType objects 
	 * which are not actually used (the file is entirely agnostic about the session), we
	 * will override this method to strip those out, leaving only level and file path info.
	 * 
	 * @see com.ralrerix.utils.cache.CacheBase#getKey(com.ralrerix.utils.cache.CacheHint)
	 */
	protected Object getKey(CacheHint hint)
	{
		// Any hint that is not a SysDefaultPrefType makes this cast throw; load instead returns
		// null for such hints.
		SysDefaultPrefType sessionedPrefType = (SysDefaultPrefType)hint;
		sessionedPrefType = correctLevel(sessionedPrefType);
		// The key is the hint after level correction, so hints for different sessions that correct
		// to the same file share one entry.
		return (sessionedPrefType != null) ? sessionedPrefType.getHint() : null;
	}
    
	/**
	 * load up the contents of the requested file
	 * 
	 * @param hint
	 *            to the file to load
	 * @return PreferencesMap
	 * @throws CacheException
	 * @throws ClassCastException
	 */
	protected Object load(CacheHint hint) 
		throws CacheException, ClassCastException
	{
		PreferencesMap prefs = null;
		
		// Foreign hints load as null instead of throwing.
		if ( !(hint instanceof SysDefaultPrefType)) {
			return null;
		}
		
		SysDefaultPrefType sysPrefTypeObj = (SysDefaultPrefType) hint;
		sysPrefTypeObj = correctLevel (sysPrefTypeObj );
		if (sysPrefTypeObj != null) {
			prefs = create(sysPrefTypeObj);
			// When correctLevel returns null, null is returned and nothing is created or read.
			load(prefs, sysPrefTypeObj);
		}
		
		return prefs;
	}

	/**
	* implemented for completeness: unload
	* @param hint
	*/
	protected void unLoad(CacheHint hint)
	{
        //noop since we always reuse the PreferencesMap
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ralrerix.utils.cache.CacheBase#reLoad(com.ralrerix.utils.cache.CacheHint,
	 *      java.lang.Object)
	 */
	protected Object reLoad(CacheHint hint, Object value) throws CacheException
	{
       //just reload.
       return load(hint); 
	}
	
	/**
	 * write the contents of the PreferencesMap down
	 * 
	 * @param hint
	 *            to the file path
	 * @param value
	 *            the PreferencesMap object
	 * @throws ClassCastException
	 */
	protected void store(CacheHint hint, Object value)
		throws CacheException, ClassCastException 
	{
		PreferencesMap prefs = (PreferencesMap) value;
		// correctLevel may return null; store then returns without writing.
		store (prefs, correctLevel((SysDefaultPrefType)hint));
	}
	
	//abstract methods which will be implemented by subclasses:	

	/**
	 * create an object of type PreferencesMap: This lets child classes override this
	 * method, ie, to create a systems preferences map, or a user preferences map
	 */
	abstract PreferencesMap create(SysDefaultPrefType hint);
	
	/** 
	 * Correct the level before loading.
	 */
	abstract SysDefaultPrefType correctLevel(SysDefaultPrefType hint);
	
	/**
	* load up the contens of the requested file into a PreferencesMap
	* @param prefs PreferencesMap to load to
	* @param file to load preferences from
	* @throws CacheException
	*/
	private final void load(PreferencesMap prefs, SysDefaultPrefType file)
		throws CacheException
	{
		InputStream iStream = null;
		try {
			iStream = file.getInputStream();
			if(iStream!=null) {
			prefs.load(iStream);
			// Customizations are applied only after a stream was read; a missing file gives the
			// map from create with neither step run.
			prefs.applyCustomizations(FileLoader.getInstance().getRelativePath(file.getFilePath()));
			}
		} catch (MSTRCheckedException e) {
			throw new CacheException(e);
		} catch (IOException ioe) {
			CacheException ce = new CacheException(ioe);
			Log.logger.logp(Level.SEVERE, CLASSNAME, "load",
					"EXCEPTION", ce);
			throw ce;
		} finally {
			if(iStream!=null) {
				try {
					iStream.close();
				} catch (Exception e) {
					Log.logger.logp(Level.SEVERE, CLASSNAME, "load",
						"EXCEPTION", e);
				}
			}
		}
	}

	/**
	* store the contents of a PreferencesMap to a file; an empty map deletes the file
	* @param map PreferencesMap to store
	* @param file where to store the PreferencesMap
	* @throws CacheException
	*/
	private final void store(PreferencesMap map, SysDefaultPrefType file)
		throws CacheException
	{

        // only store if dirty and map+file set
		if (map == null || file == null || !map.isDirty()) 
		{
			return;
		} else if( map.isEmpty() == true ){
			File f = null;
            try {
                f = FileUtil.newFile(file.getFilePath());
            } catch (MSTRAccessDeniedException e) {
                throw new CacheException(e);
            }
			if (f.exists()) {
				boolean deleted = f.delete();
				if (!deleted) {
					Log.logger.log(Level.INFO,"Delete File " + f.getName() + " Failed");
				}
			}
			return;
		}
		OutputStream stream = null;
		try 
		{
			stream = file.getOutputStream();
			// The project name goes to save; a null session makes it null.
			map.save(stream, file.getProjectName());
		}
		catch (MSTRCheckedException e) 
		{
			throw new CacheException(e);
		}
		catch (IOException e) 
		{
			CacheException ce = new CacheException(e);
			Log.logger.logp(Level.SEVERE, CLASSNAME, "store", 
					"EXCEPTION", ce);
			throw ce;
		}
		finally
		{
			try {
				// Close errors are logged, not rethrown, so they never hide an exception from
				// save.
				if(stream!=null)
					stream.close();
			} catch (Exception e) {
				Log.logger.logp(Level.SEVERE, CLASSNAME, "store", 
					"EXCEPTION", e);
			}
		}
	}
}
