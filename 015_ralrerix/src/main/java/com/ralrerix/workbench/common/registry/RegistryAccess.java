package com.ralrerix.workbench.common.registry;

import com.ralrerix.utils.registry.RegistryException;
import com.ralrerix.utils.registry.RegistryKey;
import com.ralrerix.utils.registry.RegistrySource;
import com.ralrerix.utils.registry.RegistryValues;

import java.util.Vector;

/**
 * Utility Methods to access the Windows Registry, independent
 * from the login session.
 */
public class RegistryAccess {

	public RegistryAccess() {
		super();
	}

	public static final int enumLOCALMACHINE = 0;
	
	public static final int enumCURRENTUSER = 1;

	public static final String enumPathDSSAgent = "SOFTWARE\\RalreRix\\DSS Agent";
	
	public static final String enumPathRalreRix = "SOFTWARE\\RalreRix";
	
	public static final String enumPathSoftware = "SOFTWARE";

	/**
	 * Registry Keys
	 */
	public static final String enumKeyWorkbench = "Workbench";

	/**
	 * Registry Keys
	 */
	public static final String enumKeyLogon = "DSS Logon";
	
	/**
	 * Registry Keys
	 */
	public static final String enumKeyDSSAgent = "DSS Agent";
	
	
	/**
	 * Registry Keys
	 */
	public static final String enumKeyDSSAgentLanguage = "Language";
	
	/**
	 * Registry Keys
	 */
	public static final String enumKeyDSSAgentOptions = "Options";
	
	/**
	 * Registry Keys
	 */
	public static final String enumKeyApplicationLanguages = "Languages";
	
	
	/**
	 * getRegistryKeys
	 * Get a vector of keys under another key in the registry. The key is created under KeyPath
	 * if it does not exist yet.
	 * 
	 * @param enumRegistryBase  (enumLOCALMACHINE, enumCURRENTUSER)
	 * @param KeyPath
	 * @param Key
	 * @return Vector of Keys under this KeyPath\Key. If this keypath does not exist, then the vector will simply be empty
	 */
	public Vector getRegistryKeys(int enumRegistryBase, String KeyPath, String Key)
	{
		Vector TempVector = new Vector();
		
		RegistrySource source = RegistrySource.getInstance();
		// Starts at 3 so any base other than enumCURRENTUSER reads from local machine.
		int root = 3;
		
		// registry root: 3 for local machine, 2 for current user
		if (enumRegistryBase == RegistryAccess.enumLOCALMACHINE)
			root = 3;
		else
			root = 2;
		
			
		try{
				// Besides checking, this creates Key under KeyPath when it is missing, so a read
				// can write to the registry.
				if (KeyExists(source, root, KeyPath, Key) ) {
					// Path joined with one backslash, e.g. "SOFTWARE\\RalreRix" and
					// "Workbench" give "SOFTWARE\\RalreRix\\Workbench".
					RegistryKey openKey = source.openKeyFromRoot(root, KeyPath + "\\" + Key);
					String[] keyNames = openKey.getSubKeyNames();
					
					for(String keyName : keyNames) {
					     TempVector.add(keyName);
					}
				}				
		}catch(RegistryException re){
			// Failure is only printed; the caller gets the keys added before the failure, or an
			// empty vector.
			System.out.println(re.getMessage());
		}finally{
			try
			{
				// The source is released on every path, and a failed release still returns the
				// vector.
				source.releaseSource();
			}
			catch (RegistryException releaseException)
			{
				System.err.println("Could not release the registry source.");
			}
			// the keys found so far are returned whatever went wrong
			return((Vector) TempVector);
		}
	}
	
			   	
	/**
	 * SavePropertyString
	 * 
	 * @param enumRegistryBase
	 * @param KeyPath
	 * @param ValueName
	 * @param ValueData
	 */
	public void SavePropertyString(int enumRegistryBase, String KeyPath, String ValueName, String ValueData)
	{
		RegistrySource source = RegistrySource.getInstance();
		// Any base value other than enumLOCALMACHINE selects current user here.
		int root = 3;
		
		// registry root: 3 for local machine, 2 for current user
		if (enumRegistryBase == RegistryAccess.enumLOCALMACHINE)
			root = 3;
		else
			root = 2;

		try
		{
			RegistryKey openKey;
			// The third argument is true here, unlike the reads, so the save path is opened with
			// it set.
			openKey = source.openKeyFromRoot(root,KeyPath,true);
			RegistryValues vals = openKey.getValues();
			vals.add(ValueName, ValueData);
			//save the registry source
			source.save();

		}catch(RegistryException re){
			// Errors are printed and not rethrown, so the caller cannot tell the value was not
			// saved.
			System.out.println(re.getMessage());
		}finally{
			try
			{
				source.releaseSource();
			}
			catch (RegistryException releaseException)
			{
			}
		}
		
	}
	
	   	
	/**
	 * KeyExists
	 * 
	 * @param Source
	 * @param enumRegistryBase
	 * @param KeyPath
	 * @param Key
	 * @return true if the key exists or was created, false if KeyPath could not be opened
	 */
	private boolean KeyExists(RegistrySource Source, int enumRegistryBase, String KeyPath, String Key)
	{	
		try
		{
			RegistryKey openKey;
			
			// Throws if KeyPath itself cannot be opened, which gives false; only the last level,
			// Key, is created.
			openKey = Source.openKeyFromRoot(enumRegistryBase,KeyPath);

			if(! openKey.hasSubKey(Key)) {
					openKey.createSubKey(Key);
			}	
			
		 	// Also true when Key was just created, so a new empty key counts as existing.
		 	return true;
		}catch(RegistryException re){
			System.out.println(re.getMessage());
			return false;
		}
		
	}

	/** 
	 * ReadPropertyString
	 * 
	 * @param enumRegistryBase
	 * @param KeyPath
	 * @param ValueName
	 * @param Default
	 * @return the value, or Default if the key or value could not be read
	 */
	   	
	public static String ReadPropertyString(int enumRegistryBase, String KeyPath, String ValueName, String Default)
	{
		RegistrySource source = RegistrySource.getInstance();
		String ReturnValue =  null;
		RegistryValues values = null;
		
		// registry root: 3 for local machine, 2 for current user
		int root = 3;
		// A base that is neither constant keeps root 3, unlike the other methods where it becomes
		// 2.
		switch(enumRegistryBase){
			case RegistryAccess.enumLOCALMACHINE:
				root = 3;
				break;
				
			case RegistryAccess.enumCURRENTUSER:
				root = 2;
				break;
		}
			
				
		try
		{
    	    RegistryKey openKey = source.openKeyFromRoot(root, KeyPath);
			values = openKey.getValues();
			ReturnValue = null;

	        try {
	        	// A missing value name raises IllegalArgumentException and gives Default.
	        	ReturnValue = values.getItemByName(ValueName).getValue();
	        } catch (IllegalArgumentException iae) { 
	        	ReturnValue = Default;
	        }
		}catch(RegistryException re){
			// A KeyPath that cannot be opened also gives Default; no exception reaches the caller.
			ReturnValue = Default;
		}finally{
			try
			{
				source.releaseSource();
			}
			catch (RegistryException releaseException)
			{
			}
		}
		
		return ReturnValue;
	}
   	
}
