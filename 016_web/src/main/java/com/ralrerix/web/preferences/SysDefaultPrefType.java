package com.ralrerix.web.preferences;

import com.ralrerix.utils.FileFinder;
import com.ralrerix.utils.FileUtil;
import com.ralrerix.utils.MSTRAccessDeniedException;
import com.ralrerix.utils.MSTRUncheckedException;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebProjectLookup;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashSet;
import java.util.Set;

/**
 * SysDefaultPrefType identifies a system default preferences file, optionally
 * specific to a server and project.
 */
public class SysDefaultPrefType extends SysPrefType {

	protected static final String ADMIN_SYSTEM_DEFAULTS_FILE="sys_defaults.xml";
	private WebIServerSession session;

	private boolean updated75x;
	
	/**
	 * Holds server names already scanned by upgradeProjectNames2IDs, so each server's directory is
	 * scanned at most once per instance.
	 */
	private Set updatedServersForOldProjectNameFiles = new HashSet();	
	
	private final FileName75xFilter old75XFilter = new FileName75xFilter() ;
	private final OldProjectNameFilter oldProjectNameFilter = new OldProjectNameFilter();
	
	
	/*
	 * Create an SysDefaultPrefType object with a label and session parameter. This is package-private 
	 * so that instances are created through the factory methods getDefault.
	 */
	SysDefaultPrefType(String label) {
		super(label);
	}

	/**
	 * With an extra-params session, the superclass leaves _label null and bases both file names on
	 * the extra params.
	 */
	SysDefaultPrefType(String label,WebIServerSession session) {
		super(label,session);
		if (session != null) {
			// A copy is kept so later changes to the caller's session do not alter the server,
			// project or file name this instance resolves to.
			this.session = session.createCopy();	
		}
	}

    /** 
	 * Returns the path to the system preferences file, resolving it on first use.
	 * @return a string equivalent to the path to the system preferences file
	 * @see SysPrefType.getFilePath()
     */
    public synchronized String getFilePath()
    {
		// The path is resolved lazily and only once; a non-empty _filepath is never recomputed, so
		// the upgrade renames run at most on first resolution.
		autoSetFilePath();
    	return _filepath;
    }

	/**
	 * Returns a hint for this object which can be any unique String/Object to identify this object
	 * in a cache.  In this case it's the file name.
	 * @see com.ralrerix.utils.cache.CacheHint
	 * 
	 * @return the name of the system preferences file
	 * @see SysPrefType.getHint()
	 */
	public String getHint() {
		// The hint is the file name, not the full path, so instances for the same server and
		// project share one cache entry whatever the working directory.
		String filepath = getFileName();

		//CacheHint.getHint() needs to strip potential session-specific information
		return filepath;
	}
	
	public String getServerName()	{
		if (session != null)
			return session.getServerName();
		return null;
	}

	public String getProjectName()	{
		if (session != null)
			return session.getProjectName();
		return null;
	}

	public String getProjectDSSID() {
		try {
			// A failed project ID lookup is rethrown unchecked, so getFileName and the cache key
			// can propagate it from methods that declare no checked exception.
			return (this.session != null) ? this.session.getProjectID() : null;
		} catch (WebObjectsException e) {
			throw new MSTRUncheckedException(e);
		}
	}

	/**
	 * Returns the WebIServerSession object associated with this object.
	 */
	WebIServerSession getSession()	{
		return session;
	}
		
	public boolean equals(Object query) {
		
	  // Equality and hashCode come from the superclass, which compares getHint(), and here that is
	  // the resolved file name.
	  return super.equals(query);
	}
	
	public int hashCode() {
		return super.hashCode();
	}
		
	private void autoSetFilePath() throws IllegalArgumentException {

		// getFilePath() calls into upgrade75xFileNames, which calls getFilePath() again; by then
		// _filepath is set, so this check stops the recursion.
		if (StringUtils.isEmpty(super._filepath)) {

			if (session == null) {
				super._filepath = getFileName();

			} else {
				try {
					// Without a session the bare file name is used and left for FileFinder to
					// resolve; with one, the file goes in the directory holding the definitions
					// file.
					File confDir = FileUtil.newFile(getWorkingDir());
					if (confDir.exists()) {
						super._filepath = FileUtil.newFile(confDir,getFileName()).getAbsolutePath();
						// Renames run only after _filepath is set, because both upgrades find the
						// directory through getFilePath().
						upgrade75xFileNames();
						upgradeProjectNames2IDs();
						// notifyObservers only notifies if setChanged was called, and nothing here
						// calls it.
						notifyObservers();
					} else {
						// A missing configuration directory falls back to the bare name, so no
						// upgrade runs and nothing is created.
						super._filepath = getFileName();
					}
				} catch (MSTRAccessDeniedException e) {
					throw new MSTRUncheckedException(e);
				}
			}
		}

	}	

	/* (non-Javadoc)
	 * @see com.ralrerix.web.preferences.SysPrefType#getFilePrefix()
	 */
	String getServerProjectFilePrefix() {
		return getFilePrefix()+ "_"; 
	}

	
	/**
	 * Order matters: a null server name uses the .xml name, an empty one the .properties name, and
	 * a known project ID takes precedence over extra params.
	 */
	private String getFileName() {
		String xmlFileName = null;
		if (session == null) {
			xmlFileName = super.getXmlFileName();
		} else if (session.getServerName() == null) {
			xmlFileName = super.getXmlFileName();
		} else if ("".equals(session.getServerName())) {
			xmlFileName = super.getPropertiesFileName();
		} else if (StringUtils.isNotEmpty(this.getProjectDSSID())) {
			xmlFileName = ServerProjectCoupler.getName(getServerProjectFilePrefix(),
					getServerName(),this.getProjectDSSID(),PROPERTIES_SUFFIX);		
		} else if (this.session.getExtraParams() != null) {
			xmlFileName = this.session.getExtraParams();
		} else {
			xmlFileName = ServerProjectCoupler.getName(getServerProjectFilePrefix(),
					ServerProjectCoupler.getName(getServerName()),null,PROPERTIES_SUFFIX);
		}
		
		return xmlFileName;
	}
	
	//Renames old .xml files carrying the server/project prefix to .properties files.
	private void upgrade75xFileNames() throws MSTRAccessDeniedException {

		// Once a listing succeeds the flag is set, so later calls skip the scan even if new .xml
		// files appear.
		if (updated75x) return;
		
		File workSpace = FileUtil.newFile(getFilePath()).getParentFile();
		if (workSpace.exists()) {
			File[] oFiles = workSpace.listFiles(old75XFilter);
			if (oFiles != null) {
				for (int i = 0; i < oFiles.length; i++) {
					if (oFiles[i].isFile()) {
						String oFilePath = oFiles[i].getName();
						if (oFilePath != null) {
							// The name is cut at the last ".xml" and given the properties suffix;
							// an existing target is never overwritten.
							File nFile = FileUtil.newFile(workSpace,oFilePath.substring(0,oFilePath.lastIndexOf(XML_SUFFIX)) + PROPERTIES_SUFFIX);
							if (!nFile.exists()) {
								if (!oFiles[i].renameTo(nFile)) {
									Log.logger.log(Level.INFO,"Rename File " + oFiles[i].getName() + " to File " + nFile.getName() + " Failed");
								}
								// The console line is printed even when the rename failed.
								System.out.println(oFiles[i].getAbsolutePath() + " -> " + nFile.getAbsolutePath());
							}
						}
					}
				}
				//The upgrade runs only once after the directory could be listed.
				updated75x = true;
			}
		}
		
	}

	//Renames files that use a project name in their file name to use the project DSS ID instead.
	//A file is renamed only if no file with the project id exists yet. 
	private void upgradeProjectNames2IDs() throws MSTRAccessDeniedException {

		if (this.session == null || StringUtils.isEmpty(this.session.getServerName())) return;
		// The scan runs once per server name, whichever project triggered it.
		if (updatedServersForOldProjectNameFiles.contains(this.session.getServerName())) return;

		try {
			if (StringUtils.isNotEmpty(this.session.getProjectID())) {
				File workSpace = FileUtil.newFile(getFilePath()).getParentFile();
				if (workSpace.exists()) {
					// The listing result is discarded; the rename happens inside the filter's
					// accept method as a side effect.
					workSpace.listFiles(oldProjectNameFilter);
				}				
			}
		} catch (WebObjectsException e) {
			throw new MSTRUncheckedException(e);
		}
		
		// The server is marked done even if the project ID was empty and nothing was scanned.
		updatedServersForOldProjectNameFiles.add(this.session.getServerName());
	}
	

	private final class FileName75xFilter implements FilenameFilter {
				
		public boolean accept(File dir, String name) {
			return (name.startsWith(getServerProjectFilePrefix()) &&
					name.endsWith(XML_SUFFIX));
		}
	}

	private final class OldProjectNameFilter implements FilenameFilter {
		private OldProjectNameFilter() {
		}
		public boolean accept(File dir,String name) {
			boolean accepted = false;
			
			// Only prefixed .properties files whose name contains '$' are considered.
			if (name.startsWith(getServerProjectFilePrefix()) && name.endsWith(PROPERTIES_SUFFIX) && name.lastIndexOf("$") > -1) {
				String server = ServerProjectCoupler.getServer(getServerProjectFilePrefix(),name);
				//session can not be null
				if (session.getServerName().equals(server)) {
					String project = ServerProjectCoupler.getProject(PROPERTIES_SUFFIX,name);
					// A 32-character project part is taken as an ID already and skipped, so
					// renamed files are not processed twice.
					if (project != null && project.length() != 32) {
						try {							
							String projectID = WebProjectLookup.getInstance().getProjectID(session,project);
							if (projectID == null) return accepted;
							
							// An existing ID-named file takes precedence; the name-based file
							// stays untouched instead of overwriting it.
							File nFile = FileUtil.newFile(dir,ServerProjectCoupler.getName(getServerProjectFilePrefix(),server,projectID,PROPERTIES_SUFFIX));
							
							if (nFile.exists()) {
								return false;
							} 
							
							File f = FileUtil.newFile(dir,name); 
							if (!f.renameTo(nFile)) {
								Log.logger.log(Level.INFO,"Rename File " + f.getName() + " to File " + nFile.getName() + " Failed");
							}
							
							System.out.println(f.getAbsolutePath() + " -> " + nFile.getAbsolutePath());
							// Any exception during lookup or rename is swallowed, so one bad file
							// does not stop the scan of the rest.
							accepted = true;
							
						} catch (Exception e) {
						}
					}
				}
			}

			return accepted;
		}
	}

	OutputStream getOutputStream() throws IOException 
	{
		try {
			return FileUtil.newFileOutputStream(getFilePath());
		} catch (MSTRAccessDeniedException e) {
			throw new IOException(e);
		}
	}
	
	private String getWorkingDir() {
		try {
			return FileFinder.findDir(SysPrefType.getDefinition().getFilePath());
		} catch (IOException e) {
			// If the definitions directory cannot be found, the temp directory becomes the working
			// directory.
			return System.getProperty("java.io.tmpdir");
 		}
	}
	
}
