package com.ralrerix.web.app.mobile.config;

import com.ralrerix.utils.FileLoader;
import com.ralrerix.utils.FileUtil;
import com.ralrerix.utils.MSTRAccessDeniedException;
import com.ralrerix.utils.MSTRMessage;
import com.ralrerix.utils.MSTRUncheckedException;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.cache.CacheBase;
import com.ralrerix.utils.cache.CacheException;
import com.ralrerix.utils.cache.CacheHint;
import com.ralrerix.utils.cache.SimpleHint;
import com.ralrerix.utils.concurrent.ReadWriteLock;
import com.ralrerix.utils.concurrent.ReadWriteLockFactory;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.beans.AppContext;
import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.blocks.BlockContext;
import com.ralrerix.web.blocks.renderers.XmlRendererANF;
import com.ralrerix.web.controller.ControllerHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.util.UUID;

import org.xml.sax.SAXException;

/**
 * A single instance that controls all access to the mobile configurations. It provides thread-safe access
 * to the configuration objects, and a single place for managing persistence of the configurations.
 */
public class MobileConfigurationManager
{
	public static final String CLASSNAME = "com.ralrerix.web.app.mobile.config.MobileConfigurationManager";

	/** Prefix for configuration file names. */
	private static final String CONFIG_FILE_PREFIX = "mobileConfig-";

	/** The hint string used by the {@link IndexHint}. */
	private static final String INDEX_KEY = "mobileConfigurationIndex";

	/** The character set to use for decoding and encoding the persisted XML. */
	private static final String CHARSET = "UTF-8";

	/** The singleton instance. */
	private static final MobileConfigurationManager _instance = new MobileConfigurationManager();

	/** The hint used to save and retrieve the configuration index. */
	private final IndexHint INDEX_HINT = new IndexHint(INDEX_KEY);

	/** Flag that indicates whether the manager has been initialized. */
	private boolean _initialized = false;

	/**
	 * The real path to the mobile configuration folder.
	 * If the folder does not exist, it will be created on initialization.
	 */
	private String _realConfigPath;

	/** Accesses mobile configuration files. */
	private final MobileConfigurationCache _cache = new MobileConfigurationCache();

	/**
	 * Controls access to the configuration directory. In order to ensure that the directory's state
	 * is consistent within itself and with the index, all operations must be atomic.
	 */
	private final ReadWriteLock _lock = ReadWriteLockFactory.getInstance().createLock();

	// Singleton implementation - always use getInstance() method to get the single instance.
	private MobileConfigurationManager()
	{
	}

	/** Indicates whether the manager has been initialized. */
	public boolean isInitialized()
	{
		return _initialized;
	}

	/**
	 * Initialize the manager. Uses the application context to retrieve the path to the mobile configuration files,
	 * and creates the folder in the file system.
	 * Should be called once only.
	 * Callers should check {@link #isInitialized()} to ensure that initialize is not called twice.
	 *
	 * @param appCtx Application context. Its parameter "serverConfigFilesDefaultLocation" is used
	 * as the root location for configuration files.
	 */
	public void initialize(AppContext appCtx)
	{
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.logp(Level.FINE, CLASSNAME, "initialize", "ENTRY", appCtx);
		}
		try
		{
			// Not synchronized: two threads calling initialize at the same time can both pass this
			// check. Callers serialize it and check isInitialized() first.
			if (_initialized)
			{
				throw new IllegalStateException("MobileConfigurationManager already initialized.");
			}

			/**
			 * Default location to search for configuration file. */
			String embeddedConfigLocation =
				ControllerHelper.getRequiredParameter(appCtx, "serverConfigFilesDefaultLocation");

			// Resolve the real path of the mobile configuration folder under the default location.
			_realConfigPath = FileLoader.getInstance().getRealPath(embeddedConfigLocation + "mobile/");

			// Slash to the end, if not there already
			if (!_realConfigPath.endsWith(File.separator))
			{
				_realConfigPath += File.separator;
			}

			// Test the configuration path and create the folder if it does not exist
			File configFolder = null;
			try
			{
				configFolder = FileUtil.newFile(_realConfigPath);
			}
			catch (MSTRAccessDeniedException e)
			{
				String msg = "Access denied to create mobile configuration folder at \"" + _realConfigPath + "\".";
				if (Log.logger.isLoggable(Level.SEVERE))
				{
					Log.logger.logp(Level.SEVERE, CLASSNAME, "initialize", msg);
				}
				throw new IllegalArgumentException(msg);
			}

			if (!configFolder.exists())
			{
				// mkdir creates only the last folder; if the parent folder is missing the call
				// fails and initialization throws.
				if (!configFolder.mkdir())
				{
					String msg = "Unable to create mobile configuration folder \"" + _realConfigPath + "\".";
					if (Log.logger.isLoggable(Level.SEVERE))
					{
						Log.logger.logp(Level.SEVERE, CLASSNAME, "initialize", msg);
					}
					throw new IllegalArgumentException(msg);
				}
			}

			if (Log.logger.isLoggable(Level.INFO))
			{
				Log.logger.logp(Level.INFO, CLASSNAME, "initialize",
								"MobileConfigurationManager initialized with configuration path \"" + _realConfigPath + "\".");
			}

			// Set only after the folder exists, so a failure above leaves the manager
			// uninitialized and initialize can be retried.
			_initialized = true;
		}
		finally
		{
			if (Log.logger.isLoggable(Level.FINE))
			{
				Log.logger.logp(Level.FINE, CLASSNAME, "initialize", "RETURN");
			}
		}
	}

	/**
	 * Returns the singleton instance. {@link #initialize(AppContext)} must
	 * have been called before the configurations are accessed.
	 */
	public static MobileConfigurationManager getInstance()
	{
		return _instance;
	}

	/** Returns the real path to the mobile configuration folder, or throws {@link IllegalStateException} if not initialized. */
	private String getRealConfigPath()
	{
		// Every file operation goes through here, so any read or write before initialize fails
		// with IllegalStateException.
		if (!_initialized)
		{
			throw new IllegalStateException("Attempt to access configuration path before initialization.");
		}

		return _realConfigPath;
	}

	/** Convenience method to create a {@link File} for a given file name. */
	private File getConfigFile(String fileName) throws FileNotFoundException
	{
		File file = null;
		String configPath = getRealConfigPath();
		try
		{
			file = FileUtil.newFile(configPath + fileName);
		}
		catch (MSTRAccessDeniedException e)
		{
			// Access denial is reported as FileNotFoundException so the cache's load and store
			// treat it like any other I/O failure and unLoad treats it as a missing file.
			throw new FileNotFoundException(e.getMessage());
		}
		// Every file the cache reads, writes or deletes comes through here, so this containment
		// check bounds all file access to the configuration folder even when the configuration ID
		// in the file name comes from the caller.
		if (!isInConfigFolder(configPath, file))
		{
			throw new FileNotFoundException("File \"" + fileName + "\" is not in the mobile configuration folder.");
		}
		return file;
	}

	/** Indicates whether the given file resolves to a location inside the configuration folder. */
	private static boolean isInConfigFolder(String configPath, File file) throws FileNotFoundException
	{
		try
		{
			String basePath = new File(configPath).getCanonicalPath();
			if (!basePath.endsWith(File.separator))
			{
				basePath += File.separator;
			}
			// Compares canonical paths, so "..", "." and symbolic links are resolved before the
			// check; a name such as "../x.xml" resolves outside the folder and is rejected. The
			// separator appended to the base keeps a sibling folder whose name merely starts with
			// the same text, e.g. "mobileX/", from passing as inside "mobile/".
			return file.getCanonicalPath().startsWith(basePath);
		}
		catch (IOException e)
		{
			throw new FileNotFoundException(e.getMessage());
		}
	}

	/**
	 * Reconstitutes the configuration index and returns it as a Block.
	 * Use this method to get a configration index.
	 *
	 * @return  The mobile configuration index, as a Block.
	 *          If the index file does not exist, a new index will be returned.
	 * 
	 * @throws  MobileConfigurationException the mobile configuration exception
	 * 
	 */
	public Block getConfigurationIndex() throws MobileConfigurationException
	{
		Block ret = null;
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.logp(Level.FINE, CLASSNAME, "getConfigurationIndex", "ENTRY");
		}
		try
		{
			// A read lock lets many readers run together while excluding writers, so the index and
			// files seen here are not half updated.
			_lock.readLock().acquire();
			try
			{
				ret = getIndex().getBlockRepresentation(new BlockGenerationContext());
			}
			finally
			{
				_lock.readLock().release();
			}
		}
		catch (InterruptedException e)
		{
			// Restores the interrupt flag before wrapping in an unchecked exception so callers up
			// the stack can still see the interrupt.
			Thread.currentThread().interrupt();
			Log.logger.logp(Level.SEVERE, CLASSNAME, "getConfigurationIndex", "EXCEPTION", e);
			throw new MSTRUncheckedException(e);
		}
		finally
		{
			if (Log.logger.isLoggable(Level.FINE))
			{
				Log.logger.logp(Level.FINE, CLASSNAME, "getConfigurationIndex", "RETURN", ret);
			}
		}
		return ret;
	}

	/**
	 * Returns a block representing a new mobile configuration object. 
	 * Use this method to obtain a default new configuration.
	 * @param  deviceType one of the device types detailed in {@link com.ralrerix.web.app.mobile.config.MobileConfiguration}.
	 * @param mode Equivalent to context XML_MODE(Users/Consumers) XML_MODE get more deatils on class {@link BlockGenerationContext BlockGenerationContext}. 
	 * @return The mobile configuration object, as a Block. 
	 * @throws MobileConfigurationException the mobile configuration exception
	 */
	public Block getNewConfiguration(int deviceType, int mode) throws MobileConfigurationException
	{
		MobileConfigurationImpl config;
		Block ret = null;
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.logp(Level.FINE, CLASSNAME, "getNewConfiguration", "ENTRY");
		}
		try
		{
			config = null;
			// Device types 1 and 3 get phone defaults, 2 and 4 tablet defaults, 5 the BlackBerry
			// default; any other value throws IllegalArgumentException.
			switch (deviceType)
			{
			case 1:
			case 3:
				config = getPhoneDefaultConfiguration(deviceType);
				break;
			case 2:
			case 4:
				config = getTabletDefaultConfiguration(deviceType);
				break;
			case 5:
				config = getBlackBerryDefaultConfiguration();
				break;
			default:
				throw new IllegalArgumentException("Unsupported device type: " + deviceType);
			}

			// Every new configuration gets the same localized placeholder name, so creating two of
			// them unchanged fails the duplicate name check in createConfiguration.
			config.setName("{desc:mstrWeb.7838|New Configuration}");

			ret = config.getBlockRepresentation(new BlockGenerationContext(mode));
		}
		finally
		{
			if (Log.logger.isLoggable(Level.FINE))
			{
				Log.logger.logp(Level.FINE, CLASSNAME, "getNewConfiguration", "RETURN", ret);
			}
		}
		return ret;
	}

	/**
	 * Returns a block representing the mobile configuration object's counter.
	 * @param configID Mobile configuration identity. 
	 * @return The counter of the mobile configuration object, as a Block.
	 * @throws MobileConfigurationException the mobile configuration exception
	 */
	public Block getConfigurationCounter(String configID) throws MobileConfigurationException
	{
		Block ret = null;
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.logp(Level.FINE, CLASSNAME, "getConfigurationCounter", "ENTRY", configID);
		}
		try
		{
			if (configID == null)
			{
				throw new IllegalArgumentException("Null configuration ID.");
			}

			try
			{
				MobileConfigurationIndexImpl index;

				// Get the index and see if the configuration ID's there.
				// This can be checked much faster than reading through the list of files.
				_lock.readLock().acquire();
				try
				{
					index = getIndex();
					// The index is checked first so an unknown ID fails with the not-found message
					// instead of reaching the file system.
					if (!index.getConfigurationList().containsID(configID))
					{
						throw new MobileConfigurationException(new MSTRMessage(-2147204982, null, null));
					}
					// Build a "cnf" block holding the existing configuration's counter
					Block block = new BlockGenerationContext(1).getBlockFactory().newBlock();
					block.getAnnotationGroups(true)
						.getGroup("xml", true)
						.addAnnotation("elementName")
						.setValue("cnf");
					// Read under the same read lock as the index check, so the file cannot be
					// deleted between the check and the read.
					int cnt = getConfiguration(new UserConfigurationHint(configID)).getCounter();
					// The block holds only the counter, under element name "cnf", for callers that
					// compare versions without fetching the whole configuration.
					block.setOrCreateProperty("cntr", "Integer", cnt);
					ret = block;
				}
				finally
				{
					_lock.readLock().release();
				}
			}
			catch (InterruptedException e)
			{
				Thread.currentThread().interrupt();
				Log.logger.logp(Level.SEVERE, CLASSNAME, "getConfigurationCounter", "EXCEPTION", e);
				throw new MSTRUncheckedException(e);
			}
		}
		finally
		{
			if (Log.logger.isLoggable(Level.FINE))
			{
				Log.logger.logp(Level.FINE, CLASSNAME, "getConfigurationCounter", "RETURN", ret);
			}
		}

		return ret;
	}

	/**
	 * Returns a block representing the mobile configuration object
	 * @param configID Mobile configuration ID.
	 * @param renderType For now can be only XML
	 * @return The mobile configuration object, as a Block.
	 * @throws MobileConfigurationException the mobile configuration exception
	 * @see com.ralrerix.web.blocks.renderers.BlockRendererType#BlockRendererType
	 */
	public Block getConfiguration(String configID, int renderType) throws MobileConfigurationException
	{
		// Defaults the mode to 2.
		return getConfiguration(configID, renderType, 2);
	}

	/**
	 * Returns a block representing the mobile configuration object
	 * @param configID Mobile configuration ID.
	 * @param renderType For now can be only XML
	 * @param mode Can be one of those 2 options customers or consumers         
	 * @return The mobile configuration object, as a Block.
	 * @throws MobileConfigurationException the mobile configuration exception
	 * @see com.ralrerix.web.blocks.renderers.BlockRendererType#BlockRendererType
	 */
	public Block getConfiguration(String configID, int renderType, int mode) throws MobileConfigurationException
	{
		Block ret = null;
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.logp(Level.FINE, CLASSNAME, "getConfiguration", "ENTRY", configID);
		}
		try
		{
			if (configID == null)
			{
				throw new IllegalArgumentException("Null configuration ID.");
			}

			try
			{
				MobileConfigurationIndexImpl index;

				// Get the index and see if the configuration ID's there.
				// This can be checked much faster than reading through the list of files.
				_lock.readLock().acquire();
				try
				{
					index = getIndex();
					if (!index.getConfigurationList().containsID(configID))
					{
						throw new MobileConfigurationException(new MSTRMessage(-2147204982, null, null));
					}

					// Read existing configuration and convert to Block
					ret =
						getConfiguration(new UserConfigurationHint(configID)).getBlockRepresentation(new BlockGenerationContext(renderType, mode));
				}
				finally
				{
					_lock.readLock().release();
				}
			}
			catch (InterruptedException e)
			{
				Thread.currentThread().interrupt();
				Log.logger.logp(Level.SEVERE, CLASSNAME, "getConfiguration", "EXCEPTION", e);
				throw new MSTRUncheckedException(e);
			}
		}
		finally
		{
			if (Log.logger.isLoggable(Level.FINE))
			{
				Log.logger.logp(Level.FINE, CLASSNAME, "getConfiguration", "RETURN", ret);
			}
		}

		return ret;
	}

	/**
	 * Persists a new mobile configuration object, assigning a new configuration ID.
	 *
	 * @param configurationValues The mobile configuration settings, as an XML document.
	 * @return						The ID assigned to the new object.
	 * @throws MobileConfigurationException the mobile configuration exception
	 */
	public String createConfiguration(String configurationValues) throws MobileConfigurationException
	{
		String ret = null;
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.logp(Level.FINE, CLASSNAME, "createConfiguration", "ENTRY", configurationValues);
		}
		try
		{
			if (configurationValues == null)
			{
				throw new IllegalArgumentException("Null configuration XML.");
			}

			try
			{
				_lock.writeLock().acquire();
				try
				{
					// Parsed inside the write lock; a parse failure releases the lock and leaves
					// the index untouched.
					MobileConfigurationImpl configuration = getConfigurationInternal(configurationValues);
					MobileConfigurationIndexImpl index = getIndex();
					MobileConfigurationListImpl cl = index.getConfigurationList();

					// Check the configuration name.
					if (StringUtils.isEmpty(configuration.getName()))
					{
						throw new IllegalArgumentException("Empty configuration name.");
					}

					// Names are unique within the index; the check and the add happen under one
					// write lock, so two creators cannot both claim a name.
					if (cl.containsName(configuration.getName()))
					{
						throw new MobileConfigurationException(new MSTRMessage(-2147204981, new String[] { configuration.getName() }, null));
					}

					// Generate a new configuration ID.
					String newId = newGUID();

					// Any ID present in the submitted XML is replaced by a fresh random UUID, so a
					// caller cannot choose or reuse an ID.
					configuration.setID(newId);
					cl.add(configuration);

					// Persist the updated configuration index and the new configuration.
					saveIndex(index);
					// Order: the index is saved first, then the configuration file. If the file
					// save fails, the index lists an ID with no file, and later reads of that ID
					// fail with "not found".
					saveConfiguration(new UserConfigurationHint(newId), configuration);

					ret = newId;
				}
				finally
				{
					_lock.writeLock().release();
				}
			}
			catch (InterruptedException e)
			{
				Thread.currentThread().interrupt();
				Log.logger.logp(Level.SEVERE, CLASSNAME, "createConfiguration", "EXCEPTION", e);
				throw new MSTRUncheckedException(e);
			}
		}
		finally
		{
			if (Log.logger.isLoggable(Level.FINE))
			{
				Log.logger.logp(Level.FINE, CLASSNAME, "createConfiguration", "RETURN", ret);
			}
		}

		return ret;
	}

	/**
	 * Persists the specified configuration attributes.
	 * @param configID					The mobile configuration ID.
	 * @param configurationValues		The mobile configuration properties, as an XML document.
	 * @throws MobileConfigurationException the mobile configuration exception
	 */
	public void updateConfiguration(String configID, String configurationValues) throws MobileConfigurationException
	{
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.logp(Level.FINE, CLASSNAME, "updateConfiguration", "ENTRY", new Object[] { configID, configurationValues });
		}
		try
		{
			if (configID == null)
			{
				throw new IllegalArgumentException("Null configuration ID.");
			}
			if (configurationValues == null)
			{
				throw new IllegalArgumentException("Null configuration XML.");
			}
			try
			{
				_lock.writeLock().acquire();
				try
				{
					MobileConfigurationIndexImpl index = getIndex();
					MobileConfigurationListImpl cl = index.getConfigurationList();

					MobileConfigurationInfoImpl oldInfo = cl.getByID(configID);
					if (oldInfo == null)
					{
						throw new MobileConfigurationException(new MSTRMessage(-2147204982, null, null));
					}

					MobileConfigurationImpl newConfiguration = getConfigurationInternal(configurationValues);
					// The ID from the path wins over any ID inside the XML.
					newConfiguration.setID(configID);

					// The device type is fixed when a configuration is created and cannot change
					// through an update.
					if (newConfiguration.getDeviceType() != oldInfo.getDeviceType())
					{
						throw new IllegalArgumentException("Attempting to change device type from " + oldInfo.getDeviceType() + " to " +
														   newConfiguration.getDeviceType() + ".");
					}

					// Check the configuration name.
					if (StringUtils.isEmpty(newConfiguration.getName()))
					{
						throw new IllegalArgumentException("Empty configuration name.");
					}

					String idOfName = cl.idOfName(newConfiguration.getName());
					// A name already used by the same configuration is allowed, so saving without
					// renaming passes.
					if ((idOfName != null) && !idOfName.equals(configID))
					{
						throw new MobileConfigurationException(new MSTRMessage(-2147204981, new String[] { newConfiguration.getName() }, null));
					}

					// The existing counter is increased by one and stored with the new
					// configuration.
					updateCounterSaveConfiguration(configID, index, cl, newConfiguration);
				}
				finally
				{
					_lock.writeLock().release();
				}
			}
			catch (InterruptedException e)
			{
				Thread.currentThread().interrupt();
				Log.logger.logp(Level.SEVERE, CLASSNAME, "updateConfiguration", "EXCEPTION", e);
				throw new MSTRUncheckedException(e);
			}
		}
		finally
		{
			if (Log.logger.isLoggable(Level.FINE))
			{
				Log.logger.logp(Level.FINE, CLASSNAME, "updateConfiguration", "RETURN");
			}
		}
	}

	/**
	 * Persists the specified configuration attributes.
	 * This is different from updateConfiguration in that only the top-level properties are updated, not the
	 * full configuration object.
	 *
	 * @param configID					The mobile configuration ID.
	 * @param configurationProperties		The mobile configuration properties, as an XML document.
	 * @throws MobileConfigurationException the mobile configuration exception
	 */
	public void updateConfigurationProperties(String configID, String configurationProperties) throws MobileConfigurationException
	{
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.logp(Level.FINE, CLASSNAME, "updateConfigurationProperties", "ENTRY", new Object[] { configID, configurationProperties });
		}
		try
		{
			if (configID == null)
			{
				throw new IllegalArgumentException("Null configuration ID.");
			}
			if (configurationProperties == null)
			{
				throw new IllegalArgumentException("Null configuration properties XML.");
			}
			try
			{
				_lock.writeLock().acquire();
				try
				{
					MobileConfigurationIndexImpl index = getIndex();
					MobileConfigurationListImpl cl = index.getConfigurationList();

					MobileConfigurationInfoImpl oldInfo = cl.getByID(configID);
					if (oldInfo == null)
					{
						throw new MobileConfigurationException(new MSTRMessage(-2147204982, null, null));
					}

					MobileConfigurationInfoImpl newInfo = getConfigurationInfoInternal(configurationProperties);
					newInfo.setID(configID);

					if (newInfo.getDeviceType() != oldInfo.getDeviceType())
					{
						throw new IllegalArgumentException("Attempting to change device type from " + oldInfo.getDeviceType() + " to " +
														   newInfo.getDeviceType() + ".");
					}

					// Check the configuration name.
					if (StringUtils.isEmpty(newInfo.getName()))
					{
						throw new IllegalArgumentException("Empty configuration name.");
					}

					String idOfName = cl.idOfName(newInfo.getName());
					if ((idOfName != null) && !idOfName.equals(configID))
					{
						throw new MobileConfigurationException(new MSTRMessage(-2147204981, new String[] { newInfo.getName() }, null));
					}

					UserConfigurationHint hint = new UserConfigurationHint(configID);

					// Only the top-level properties change: the stored configuration is loaded and
					// overwritten with the new info, while the rest of its settings are kept. The
					// counter is not increased here.
					MobileConfigurationImpl configuration = getConfiguration(hint);
					newInfo.initializeConfiguration(configuration);
					// Replacing the entry in place updates the same index object that is saved
					// next.
					cl.replace(configID, newInfo);

					// Persist the updated configuration
					saveIndex(index);
					saveConfiguration(hint, configuration);
				}
				finally
				{
					_lock.writeLock().release();
				}
			}
			catch (InterruptedException e)
			{
				Thread.currentThread().interrupt();
				Log.logger.logp(Level.SEVERE, CLASSNAME, "updateConfigurationProperties", "EXCEPTION", e);
				throw new MSTRUncheckedException(e);
			}
		}
		finally
		{
			if (Log.logger.isLoggable(Level.FINE))
			{
				Log.logger.logp(Level.FINE, CLASSNAME, "updateConfigurationProperties", "RETURN");
			}
		}
	}

	/**
	 * Duplicate a mobile configuration object, assigning a new configuration ID.
	 *
	 * @param configID					The mobile configuration ID of the configuration to duplicate.
	 * @param configurationName		Name to assign to the duplicate.
	 * @return							The ID assigned to the duplicate.
	 * @throws MobileConfigurationException the mobile configuration exception
	 */
	public String duplicateConfiguration(String configID, String configurationName) throws MobileConfigurationException
	{
		String ret = null;
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.logp(Level.FINE, CLASSNAME, "duplicateConfiguration", "ENTRY", new Object[] { configID, configurationName });
		}
		try
		{
			if (configID == null)
			{
				throw new IllegalArgumentException("Null configuration ID.");
			}
			// The name is checked before taking the lock because it does not depend on the index.
			if (StringUtils.isEmpty(configurationName))
			{
				throw new IllegalArgumentException("Empty configuration name.");
			}
			try
			{
				_lock.writeLock().acquire();
				try
				{
					MobileConfigurationIndexImpl index = getIndex();
					MobileConfigurationListImpl cl = index.getConfigurationList();

					// Check to be sure the configuration being utilized exists.
					if (!cl.containsID(configID))
					{
						throw new MobileConfigurationException(new MSTRMessage(-2147204982, null, null));
					}

					// Check to be sure there is no existing configuration with the specified name.
					// If there is, throw exception.
					if (cl.getByName(configurationName) != null)
					{
						throw new MobileConfigurationException(new MSTRMessage(-2147204981, new String[] { configurationName }, null));
					}

					// Generate a new configuration ID.
					String newId = newGUID();

					// Make copies of the configuration info and configuration.
					MobileConfigurationInfoImpl newInfo = cl.getByID(configID).getCopy();

					// Update the duplicated configuration with the new name and ID.
					newInfo.setID(newId);
					newInfo.setName(configurationName);

					MobileConfigurationImpl newConfiguration = getConfiguration(new UserConfigurationHint(configID)).getCopy();

					// Update the duplicated configuration with the new name and ID.
					newConfiguration.setID(newId);
					newConfiguration.setName(configurationName);

					// Add the new duplicated configuration information to the Configuration List
					cl.add(newInfo);

					// Persist the updated configuration index and the new configuration.
					saveIndex(index);
					saveConfiguration(new UserConfigurationHint(newId), newConfiguration);

					ret = newId;
				}
				finally
				{
					_lock.writeLock().release();
				}
			}
			catch (InterruptedException e)
			{
				Thread.currentThread().interrupt();
				Log.logger.logp(Level.SEVERE, CLASSNAME, "duplicateConfiguration", "EXCEPTION", e);
				throw new MSTRUncheckedException(e);
			}
		}
		finally
		{
			if (Log.logger.isLoggable(Level.FINE))
			{
				Log.logger.logp(Level.FINE, CLASSNAME, "duplicateConfiguration", "RETURN", ret);
			}
		}

		return ret;
	}

	/**
	 * Deletes the given mobile configuration object.
	 * @param configID Mobile configuration ID.
	 * @throws MobileConfigurationException the mobile configuration exception
	 */
	public void deleteConfiguration(String configID) throws MobileConfigurationException
	{
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.logp(Level.FINE, CLASSNAME, "deleteConfiguration", "ENTRY", configID);
		}
		try
		{
			if (configID == null)
			{
				throw new IllegalArgumentException("Null configuration ID.");
			}
			try
			{
				_lock.writeLock().acquire();
				try
				{
					// Remove the configuration file, then remove the configuration from the index.
					deleteCachedConfigObject(new UserConfigurationHint(configID));
					MobileConfigurationIndexImpl index = getIndex();
					index.getConfigurationList().removeByID(configID);
					saveIndex(index);
				}
				finally
				{
					_lock.writeLock().release();
				}
			}
			catch (InterruptedException e)
			{
				Thread.currentThread().interrupt();
				Log.logger.logp(Level.SEVERE, CLASSNAME, "deleteConfiguration", "EXCEPTION", e);
				throw new MSTRUncheckedException(e);
			}
		}
		finally
		{
			if (Log.logger.isLoggable(Level.FINE))
			{
				Log.logger.logp(Level.FINE, CLASSNAME, "deleteConfiguration", "RETURN");
			}
		}
	}

	/**
	 * Gets a new block representing the specified block type.
	 * Use this method to obtain a default new block for the corresponding block type.
	 *
	 * @param blockType The block type to obtain.
	 * 
	 * @param mode Equivalent to context mode(Users/Consumers) XML_MODE get more deatils on class {@link BlockGenerationContext BlockGenerationContext}. 
	 * @return The new Block for the specified Block type.
	 * @throws MobileConfigurationException the mobile configuration exception
	 */
	public Block getConfigurationBlock(int blockType, int mode) throws MobileConfigurationException
	{
		Block ret = null;
		// Created before the ENTRY log, so an invalid mode fails before anything is logged.
		BlockGenerationContext bgContext = new BlockGenerationContext(mode);

		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.logp(Level.FINE, CLASSNAME, "getConfigurationBlock", "ENTRY", String.valueOf(blockType));
		}
		try
		{
			switch (blockType)
			{
			case 3:
			{
				HomeScreenButtonImpl configBlock = getiPhoneDefaultSharedLibraryButton();
				ret = configBlock.getBlockRepresentation(bgContext);
			}
				break;
			case 4:
			{
				// Block type 4 uses phone device type 1 and type 7 uses device type 3; they differ
				// only in the first button.
				HomeScreenCustomSettingsImpl configBlock = getPhoneDefaultCustomHomeScreenSettings(1);
				ret = configBlock.getBlockRepresentation(bgContext);
			}
				break;
			case 5:
			{
				HomeScreenButtonImpl configBlock = getiPadDefaultSharedLibraryButton();
				ret = configBlock.getBlockRepresentation(bgContext);
			}
				break;
			case 6:
			// Block types 6 and 8 both return the iPad home-screen settings.
			case 8:
			{
				HomeScreenCustomSettingsImpl configBlock = getiPadDefaultCustomHomeScreenSettings();
				ret = configBlock.getBlockRepresentation(bgContext);
			}
				break;
			case 7:
			{
				HomeScreenCustomSettingsImpl configBlock = getPhoneDefaultCustomHomeScreenSettings(3);
				ret = configBlock.getBlockRepresentation(bgContext);
			}
				break;
			case 2:
			{
				ProjectConfigurationImpl configBlock = new ProjectConfigurationImpl();
				ret = configBlock.getBlockRepresentation(bgContext);
			}
				break;
			case 1:
			{
				WebServerConfigurationImpl configBlock = new WebServerConfigurationImpl();
				ret = configBlock.getBlockRepresentation(bgContext);
			}
				break;
			default:
				throw new IllegalArgumentException("Unsupported block type: " + blockType);
			}
		}
		finally
		{
			if (Log.logger.isLoggable(Level.FINE))
			{
				Log.logger.logp(Level.FINE, CLASSNAME, "getConfigurationBlock", "RETURN", ret);
			}
		}

		return ret;
	}

	/**
	 * Reconstitutes a mobile configuration object from its XML.
	 *
	 * @param configurationValues An XML document describing the configuration values.
	 * @return The mobile configuration object.
	 * @throws MobileConfigurationException the mobile configuration exception
	 */
	private MobileConfigurationImpl getConfigurationInternal(String configurationValues) throws MobileConfigurationException
	{
		return MobileConfigurationFactory.getInstance().newMobileConfiguration(configurationValues);
	}

	/**
	 * Reconstitutes a mobile configuration information object from its XML.
	 *
	 * @param configurationValues An XML document describing the configuration info values.
	 * @return The mobile configuration information object.
	 * @throws MobileConfigurationException the mobile configuration exception
	 */
	private MobileConfigurationInfoImpl getConfigurationInfoInternal(String configurationValues) throws MobileConfigurationException
	{
		try
		{
			return new MobileConfigurationInfoImpl(configurationValues);
		}
		catch (IOException e)
		{
			// The message opens a quote that is not closed; it is kept as is to match the log
			// text.
			String msg = "Error parsing configuration properties XML: \"" + e.getMessage();
			MobileConfigurationException ex = new MobileConfigurationException(msg, e);
			Log.logger.logp(Level.SEVERE, CLASSNAME, "getConfigurationInfoInternal", ex.getMessage(), ex);
			throw ex;
		}
		catch (SAXException e)
		{
			String msg = "Error parsing configuration properties XML: \"" + e.getMessage();
			MobileConfigurationException ex = new MobileConfigurationException(msg, e);
			Log.logger.logp(Level.SEVERE, CLASSNAME, "getConfigurationInfoInternal", ex.getMessage(), ex);
			throw ex;
		}
	}

	/** Deserialize the configuration corresponding to the {@link MobileConfigHint}. */
	private MobileConfigurationImpl getConfiguration(MobileConfigHint hint) throws MobileConfigurationException
	{
		return (MobileConfigurationImpl) getCachedConfigObject(hint);
	}

	/** Deserialize the index. */
	private MobileConfigurationIndexImpl getIndex() throws MobileConfigurationException
	{
		return (MobileConfigurationIndexImpl) getCachedConfigObject(INDEX_HINT);
	}

	/** Serialize the configuration corresponding to the {@link MobileConfigHint}. */
	private void saveConfiguration(MobileConfigHint hint, MobileConfigurationImpl configuration) throws MobileConfigurationException
	{
		saveCachedConfigObject(hint, configuration);
	}

	/** Serialize the index using the {@link #INDEX_HINT}. */
	private void saveIndex(MobileConfigurationIndexImpl index) throws MobileConfigurationException
	{
		saveCachedConfigObject(INDEX_HINT, index);
	}

	/**
	 * Called by internal methods for getting configurations and the index.
	 * Converts {@link CacheException} into {@link MobileConfigurationException}, and throws the latter.
	 */
	private Object getCachedConfigObject(MobileConfigHint hint) throws MobileConfigurationException
	{
		Object ret = null;
		try
		{
			// The cache is keyed by the hint string, so the index and each configuration ID share
			// one cache; the index key must not collide with a configuration ID. Configuration
			// files carry the "mobileConfig-" prefix on disk, keeping them apart from the index
			// file.
			ret = _cache.get(hint);
			// A null from the cache means the hint produced no object, which for configurations
			// means the file does not exist.
			if (ret == null)
			{
				String msg = "File \"" + hint.getFileName() + "\" not found.";
				MobileConfigurationException ex = new MobileConfigurationException(msg);
				Log.logger.logp(Level.SEVERE, CLASSNAME, "getCachedConfigObject", msg, ex);
				throw ex;
			}
		}
		catch (CacheException ex)
		{
			throw new MobileConfigurationException(ex);
		}

		return ret;
	}

	/**
	 * Called by internal methods for saving configurations and the index.
	 * Converts {@link CacheException} into {@link MobileConfigurationException}, and throws the latter.
	 */
	private void saveCachedConfigObject(MobileConfigHint hint, Object bo) throws MobileConfigurationException
	{
		try
		{
			_cache.save(hint, bo);
		}
		catch (CacheException ex)
		{
			throw new MobileConfigurationException(ex);
		}
	}

	/**
	 * Called to delete configurations.
	 * Converts {@link CacheException} into {@link MobileConfigurationException}, and throws the latter.
	 */
	private void deleteCachedConfigObject(MobileConfigHint hint) throws MobileConfigurationException
	{
		try
		{
			_cache.delete(hint);
		}
		catch (CacheException ex)
		{
			throw new MobileConfigurationException(ex);
		}
	}

	/** Generate a new globally unique identifier for a mobile configuration object. */
	private static String newGUID()
	{
		// A random (version 4) UUID, so IDs are unique without checking the index.
		return UUID.randomUUID().toString();
	}

	/** Get a default Shared Library Button for iPhone. */
	private HomeScreenButtonImpl getiPhoneDefaultSharedLibraryButton()
	{
		HomeScreenButtonImpl retval = new HomeScreenButtonImpl();

		// Button as follows:
		//     Shared Library Button
		//
		retval.getActionSettings().setActionType(5);
		retval.getCaption().setText("{desc:mstrWeb.7832|Shared Library}");
		retval.getDescription().setText("{desc:mstrWeb.7859|Navigates to the default folder of the project(s) in the deployment.}");

		return retval;
	}

	/** Get a default Shared Library Button for iPad. */
	private HomeScreenButtonImpl getiPadDefaultSharedLibraryButton()
	{
		HomeScreenButtonImpl retval = new HomeScreenButtonImpl();

		// Button as follows:
		//     Shared Library Button
		//
		retval.getActionSettings().setActionType(5);
		retval.getCaption().setText("{desc:mstrWeb.7832|Shared Library}");

		return retval;
	}

	/** Get the reports button for iPhone. */
	private HomeScreenButtonImpl getiPhoneDefaultReportsButton()
	{
		HomeScreenButtonImpl retval = new HomeScreenButtonImpl();
		retval.getActionSettings().setActionType(3);
		retval.getCaption().setText("{desc:mstrWeb.7830|Reports}");
		retval.getDescription().setText("{desc:mstrWeb.7860|Navigates to the list of subscribed reports and documents.}");
		return retval;
	}

	/** Get the subscriptions button for phones. */
	private HomeScreenButtonImpl getiPhoneDefaultSubscriptionsButton()
	{
		HomeScreenButtonImpl retval = new HomeScreenButtonImpl();
		retval.getActionSettings().setActionType(3);
		retval.getCaption().setText("{desc:mstrWeb.1089|Subscriptions}");
		retval.getDescription().setText("{desc:mstrWeb.7860|Navigates to the list of subscribed reports and documents.}");
		return retval;
	}

	/** Get the setting button for iPhone. */
	private HomeScreenButtonImpl getiPhoneDefaultSettingsButton()
	{
		HomeScreenButtonImpl retval = new HomeScreenButtonImpl();
		retval.getActionSettings().setActionType(4);
		retval.getCaption().setText("{desc:mstrWeb.7831|Settings}");
		retval.getDescription().setText("{desc:mstrWeb.7861|Opens the application settings dialog.}");
		return retval;
	}

	/** Get the help button for iPhone. */
	private HomeScreenButtonImpl getiPhoneDefaultHelpButton()
	{
		HomeScreenButtonImpl retval = new HomeScreenButtonImpl();
		retval.getActionSettings().setActionType(6);
		retval.getCaption().setText("{desc:mstrWeb.1143|Help}");
		retval.getDescription().setText("{desc:mstrWeb.7862|Displays the application Help document.}");
		return retval;
	}

	/**
	 * Gets the custom home-screen settings for device type.
	 *
	 * @param deviceType the device type.
	 * @return the custom home-screen settings for device type.
	 */
	private HomeScreenCustomSettingsImpl getPhoneDefaultCustomHomeScreenSettings(int deviceType)
	{
		HomeScreenCustomSettingsImpl retval = new HomeScreenCustomSettingsImpl();

		// Title bar caption
		retval.getFormatSettings().getTitleBarSettings().getCaption().setText("{desc:mstrWeb.5088|RalreRix Mobile.}");

		HomeScreenButtonListImpl buttons = retval.getButtonList();
		// Device type 1 starts with a Reports button, device type 3 with a Subscriptions button;
		// any other type gets no first button, leaving three buttons in the four-row layout.
		if (deviceType == 1)
		{
			buttons.add(getiPhoneDefaultReportsButton());
		}
		else if (deviceType == 3)
		{
			buttons.add(getiPhoneDefaultSubscriptionsButton());
		}
		buttons.add(getiPhoneDefaultSharedLibraryButton());
		buttons.add(getiPhoneDefaultSettingsButton());
		buttons.add(getiPhoneDefaultHelpButton());

		// Force to 4 rows and 1 columns for phones
		HomeScreenButtonLayoutSettingsImpl bls = retval.getFormatSettings().getButtonLayoutSettings();
		// Four rows by one column fits the four buttons added for device types 1 and 3.
		bls.setRowCount(4);
		bls.setColCount(1);

		return retval;
	}

	/** Returns custom home-screen settings with a single shared library button. */
	private HomeScreenCustomSettingsImpl getiPadDefaultCustomHomeScreenSettings()
	{
		HomeScreenCustomSettingsImpl retval = new HomeScreenCustomSettingsImpl();

		// Just add the library button...
		HomeScreenButtonListImpl buttons = retval.getButtonList();
		buttons.add(getiPadDefaultSharedLibraryButton());

		// No need for header info

		// Force to 1 row and 1 column
		HomeScreenButtonLayoutSettingsImpl bls = retval.getFormatSettings().getButtonLayoutSettings();
		bls.setRowCount(1);
		bls.setColCount(1);

		return retval;
	}

	/**
	 * Creates and populates a new configuration for a given platform using reasonable defaults.
	 *
	 * @param deviceType the device type.
	 * @return the default configuration for a given platform
	 */
	private MobileConfigurationImpl getPhoneDefaultConfiguration(int deviceType)
	{
		NonBlackBerryConfigurationImpl config = new NonBlackBerryConfigurationImpl(deviceType);

		config.getGeneralSettings().getMaxColsInGrid().setValue(10);
		return config;
	}

	/**
	 * Gets the tablet default configuration for device type.
	 *
	 * @param deviceType the device type.
	 * @return the tablet default configuration for device type.
	 */
	private MobileConfigurationImpl getTabletDefaultConfiguration(int deviceType)
	{
		NonBlackBerryConfigurationImpl config = new NonBlackBerryConfigurationImpl(deviceType);

		config.getGeneralSettings().getMaxColsInGrid().setValue(50);

		return config;
	}

	/**
	 * Gets the black berry default configuration.
	 *
	 * @return the black berry default configuration
	 */
	private MobileConfigurationImpl getBlackBerryDefaultConfiguration()
	{
		return new BlackBerryConfigurationImpl();
	}

	/**
	 * Must be called while holding the write lock, with index and cl taken from the same
	 * getIndex() call, because the list is modified in place and then the whole index is saved.
	 * The counter is read from the stored configuration, not from the incoming XML, so a caller
	 * cannot set it.
	 */
	private void updateCounterSaveConfiguration(String configID, MobileConfigurationIndexImpl index, MobileConfigurationListImpl cl,
												MobileConfigurationImpl newConfiguration) throws MobileConfigurationException
	{
		// Get the next counter value, by incrementing the existing counter.
		// Handle wraparound.
		int newCounter = getConfiguration(new UserConfigurationHint(configID)).getCounter() + 1;
		// Wraparound: a stored counter of Integer.MAX_VALUE - 2 becomes Integer.MAX_VALUE - 1, and
		// the next update, which would yield Integer.MAX_VALUE, restarts at 0. The counter
		// therefore never reaches Integer.MAX_VALUE and never overflows to a negative value.
		if (newCounter == Integer.MAX_VALUE)
		{
			newCounter = 0;
		}
		newConfiguration.setCounter(newCounter);

		// Update the list.
		cl.replace(configID, newConfiguration);

		// Persist the updated configuration index and the configuration.
		saveIndex(index);
		// The index is saved before the configuration file; if this second save fails, the index
		// already holds the new entry while the file keeps its old contents.
		saveConfiguration(new UserConfigurationHint(configID), newConfiguration);
	}

	/** Container for key values that uniquely identify a mobile configuration object or the index. */
	private abstract class MobileConfigHint extends SimpleHint
	{
		/** Inject the key value for hints used to retrieve or persist configurations or the configuration index. */
		MobileConfigHint(String hint)
		{
			super(hint);
		}

		/** Get the key for hints used to retrieve or persist configurations or the configuration index. */
		String getKey()
		{
			return getHint();
		}

		/** Get the file that the subclass object is stored in. */
		String getFileName()
		{
			// Default file name is the key plus ".xml"; for the index this gives
			// "mobileConfigurationIndex.xml".
			return getKey() + ".xml"; //$NON-NLS-1$
		}

		/** Create an unbacked object of the subclass type represented by this hint. */
		protected Object getUnbackedObject()
		{
			// Null by default, so a missing configuration file reads as not found rather than as
			// an empty configuration.
			return null;
		}

		/**
		 * Create an object of the subclass type represented by this hint.
		 * @throws MobileConfigurationException
		 */
		protected abstract Object getObject(Reader in) throws IOException, SAXException, MobileConfigurationException;

		/** Get a block representation of an object. */
		protected abstract Block getBlockRepresentation(Object o);
	}

	/** Access to the configuration index. */
	private class IndexHint extends MobileConfigHint
	{
		IndexHint(String indexKey)
		{
			super(indexKey);
		}

		@Override
		protected Object getUnbackedObject()
		{
			return new MobileConfigurationIndexImpl();
		}

		@Override
		protected Object getObject(Reader in) throws IOException, SAXException
		{
			return new MobileConfigurationIndexImpl(in);
		}

		@Override
		protected Block getBlockRepresentation(Object indexObject)
		{
			MobileConfigurationIndexImpl index = (MobileConfigurationIndexImpl) indexObject;
			BlockGenerationContext bc = new BlockGenerationContext();
			return index.getBlockRepresentation(bc);
		}
	}

	/** Access to a configuration file. */
	private class ConfigurationHint extends MobileConfigHint
	{
		ConfigurationHint(String configurationKey)
		{
			super(configurationKey);
		}

		@Override
		protected Object getObject(Reader in) throws MobileConfigurationException
		{
			MobileConfigurationFactory f = MobileConfigurationFactory.getInstance();
			return f.newMobileConfiguration(in);
		}

		@Override
		protected Block getBlockRepresentation(Object o)
		{
			Block ret = null;
			BlockGenerationContext bc = new BlockGenerationContext();
			ret = ((MobileConfigurationImpl) o).getBlockRepresentation(bc);
			return ret;
		}
	}

	/** Access to a user's configuration file. */
	@SuppressWarnings("nls")
	private class UserConfigurationHint extends ConfigurationHint
	{
		UserConfigurationHint(String configurationKey)
		{
			super(configurationKey);
		}

		@Override
		String getFileName()
		{
			// For example ID "abc" is stored in "mobileConfig-abc.xml".
			return CONFIG_FILE_PREFIX + getKey() + ".xml";
		}
	}

	/**
	 * An internal cache that loads, stores and deletes the configuration files.
	 * The cache key is the hint string of the {@link MobileConfigHint}.
	 */
	private class MobileConfigurationCache extends CacheBase
	{
		private static final String CLASSNAME = "com.ralrerix.web.app.mobile.config.MobileConfigurationManager$MobileConfigurationCache";

		/** Constructor with full configuration. */
		public MobileConfigurationCache()
		{
			// Cache settings are passed to CacheBase as they stand; their meaning lies in that
			// class.
			super("mobileConfig", false, -3, -1);
		}

		/**
		 * The key is the plain hint string, so two hint objects with the same string map to the
		 * same cached entry.
		 */
		protected Object getKey(CacheHint hint) throws CacheException
		{
			return ((SimpleHint) hint).getHint();
		}

		@Override
		protected Object load(CacheHint hint) throws CacheException
		{
			MobileConfigHint mch = (MobileConfigHint) hint;
			Object ret = null;

			// Read and parse the file; a missing file yields the hint's unbacked object.
			InputStreamReader in = null;
			try
			{
				File file = getConfigFile(mch.getFileName());
				// The existence check and the open are separate steps; concurrent writers inside
				// this manager are excluded by the write lock held by every public mutating
				// method.
				if (file.exists())
				{
					in = new InputStreamReader(new FileInputStream(file), CHARSET);

					try
					{
						ret = mch.getObject(in);
					}
					catch (MobileConfigurationException e)
					{
						String msg = "Error reading file \"" + mch.getFileName() + "\": " + e.getMessage();
						CacheException ex = new CacheException(msg, e);
						Log.logger.logp(Level.SEVERE, CLASSNAME, "load", ex.getMessage(), ex);
						throw ex;
					}
					catch (SAXException e)
					{
						String msg = "Error parsing file \"" + mch.getFileName() + "\": " + e.getMessage();
						CacheException ex = new CacheException(msg, e);
						Log.logger.logp(Level.SEVERE, CLASSNAME, "load", ex.getMessage(), ex);
						throw ex;
					}
				}
				else
				{
					// A missing file is not an error at this level: the index hint returns an
					// empty index, which is how a fresh folder starts. Configuration hints inherit
					// a null unbacked object, which getCachedConfigObject reports as "not found".
					ret = mch.getUnbackedObject();
				}
			}
			catch (IOException e)
			{
				String msg = "Error opening or reading from file \"" + mch.getFileName() + "\": " + e.getMessage();
				CacheException ex = new CacheException(msg, e);
				Log.logger.logp(Level.SEVERE, CLASSNAME, "load", ex.getMessage(), ex);
				throw ex;
			}
			finally
			{
				if (in != null)
				{
					try
					{
						// Close failures are ignored because the object has already been parsed or
						// the error already reported.
						in.close();
					}
					catch (IOException e)
					{
						// ignore
					}
				}
			}
			return ret;
		}

		/**
		 * Writes over the existing file in place; a failure during rendering can leave a partly
		 * written file. Both I/O and rendering failures are rethrown as CacheException.
		 */
		protected void store(CacheHint hint, Object o) throws CacheException
		{
			MobileConfigHint mch = (MobileConfigHint) hint;
			Block b = mch.getBlockRepresentation(o);
			BlockContext bc = new BlockContext();
			// The same UTF-8 charset is used here and in load, so saved files read back unchanged.
			bc.setRenderer(new XmlRendererANF());

			// Render the block as XML into the file.
			OutputStreamWriter out = null;
			try
			{
				File file = getConfigFile(mch.getFileName());
				out = new OutputStreamWriter(new FileOutputStream(file), CHARSET);
				b.generateMarkup(bc).send(out);
			}
			catch (final IOException e)
			{
				String msg = "Error opening or writing to file \"" + mch.getFileName() + "\": " + e.getMessage();
				CacheException ex = new CacheException(msg, e);
				Log.logger.logp(Level.SEVERE, CLASSNAME, "store", ex.getMessage(), ex);
				throw ex;
			}
			catch (final Exception e)
			{
				String msg = "Error generating output for file \"" + mch.getFileName() + "\": " + e.getMessage();
				CacheException ex = new CacheException(msg, e);
				Log.logger.logp(Level.SEVERE, CLASSNAME, "store", ex.getMessage(), ex);
				throw ex;
			}
			finally
			{
				if (out != null)
				{
					try
					{
						// Closing flushes the writer; a close failure here is ignored, so bytes
						// still buffered at that point can be lost without an error being raised.
						out.close();
					}
					catch (IOException e)
					{
						// ignore
					}
				}
			}
		}

		/**
		 * Only removes the file on disk. A failed delete or a missing file is logged as a warning
		 * rather than thrown, so delete never fails because of the file.
		 */
		protected void unLoad(CacheHint hint) throws CacheException
		{
			MobileConfigHint mch = (MobileConfigHint) hint;
			// Deleting the config file is all that unLoad should do
			File file = null;
			try
			{
				file = getConfigFile(mch.getFileName());
				if (!file.delete())
				{
					String msg = "WARNING: failed to delete file " + file.toString();
					Log.logger.logp(Level.WARNING, CLASSNAME, "unLoad", msg);
				}
			}
			catch (FileNotFoundException e)
			{
				String msg = "WARNING: config file not found";
				Log.logger.logp(Level.WARNING, CLASSNAME, "unLoad", msg);
			}
		}
	}
}
