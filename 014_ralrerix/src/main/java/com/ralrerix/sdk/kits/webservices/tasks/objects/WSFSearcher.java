package com.ralrerix.sdk.kits.webservices.tasks.objects;

import com.ralrerix.web.objects.SimpleList;
import com.ralrerix.web.objects.WebFolder;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebObjectSource;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebObjectsFactory;
import com.ralrerix.web.objects.WebSearch;
import com.ralrerix.web.objects.WebShortcut;

/*
 * This class searches for reports and returns the results.
 */

public class WSFSearcher {
	
	// Data for the class
	private String CLASSNAME = "com.ralrerix.sdk.kits.webservices.tasks.objects.WSFSearcher";

	// Members of the WSFSearcher class
	private WebObjectsFactory woFactory;

	// Methods of the WSFSearcher class
	public WSFSearcher() {
	}	
	
	/**
	 * This method is called to search for reports.
	 */
	public WSFObjectInfo[] ReportSearch(String sessionState, WSFSearchRestriction [] arrRestricts,
	          EnumWSFSearchFlags srchFlags) throws WSFException {
		// Outer try only rethrows; the checked types that escape are limited to WSFException by
		// the inner catch.
		try {   // funcOuter
			
			try {   // funcTry
				// Kept in a field because getFolderFromPath reads woFactory, so ReportSearch must
				// run before any folder path lookup.
				woFactory = WebObjectsFactory.getInstance();  // Get the WebObjectsFactory
				WebIServerSession serverSession = woFactory.getIServerSession();

				// A saved session state is passed in.
				serverSession.restoreState(sessionState);

				// The object source comes from the same factory whose session was just restored,
				// so the search runs as that session's user.
				WebObjectSource objectSource = woFactory.getObjectSource();			
				WebSearch webSearch = objectSource.getNewSearchObject();
				
				// Set restrictions. A folderID is now required.
				setSearchRestrictions(objectSource, arrRestricts, srchFlags, webSearch);

				// Add the extra search flags used for report searches.
				webSearch.setFlags(webSearch.getFlags()
						| 2
						| 0x200);
				
				// Set this to false because the synchronous search should always be performed.
				webSearch.setAsync(false);
								
				// Add the appropriate search object types into webSearch. This clears out anything added previously.
				// The types are the grid, graph and grid-and-graph report subtypes.
				SimpleList srchTypes = webSearch.types();
				// Clearing first ensures only the three report subtypes below are searched,
				// whatever types the new search object started with.
				srchTypes.clear();
				Integer types[] = new Integer[3];
				types[0] = new Integer(768);
				types[1] = new Integer(769);
				types[2] = new Integer(774);
				for (int i = 0; i < types.length; i++)
					srchTypes.add(types[i]);
				
				// Perform the search.
				return doSearch(webSearch);
			} // funcTry
			catch (WSFException mex) {
				// Rethrown as is so already-wrapped errors are not wrapped a second time by the
				// catch below.
				throw mex;
			}
			catch (Throwable e) {
				throw new WSFException(e);
			}
		}
		catch (Throwable e) {
			throw e;
		}
	}
	
	/**
	 * This handles a find by path search and returns the DSSID of the folder
	 * with this pathname.
	 */
	private String getFolderFromPath (String sFolderPath) throws WSFException
	{
		// Declared outside the try so the finally block can purge the search after any failure.
		WebSearch webSearch = null;
		boolean bSearchSubmitted = false;	// Did we submit this search?
		try {	// funcOuter
			
			try {	// funcTry
				
				WebObjectSource objectSource = woFactory.getObjectSource();			

				// Check the path manually if it is public/Reports.
				if (sFolderPath.replace('\\', '/').equalsIgnoreCase("Public Objects/Reports")) {
					return objectSource.getFolderID(7);
				}
				
				webSearch = objectSource.getNewSearchObject();

				String folderSearchBaseDSSID = null;
				try {
					folderSearchBaseDSSID = objectSource.getFolderID(39); 
				}
				catch (WebObjectsException wex) {
					throw new WSFException(wex);
				}
				
				//  Split the path at back slashes into components for searching.
				
				int iLength = 0;
				// A null path returns the default root without searching, but the equalsIgnoreCase
				// call above has already dereferenced the path, so this branch only guards the
				// length.
				if (sFolderPath != null) {
					iLength = sFolderPath.length();
				}
				
				// Now, process each element in the string.
				int icurFolder = 0;
				WebObjectInfo folderObjectInfo = null;
				WebFolder resultsFolder = null;
				SimpleList srchTypes = webSearch.types();
				boolean bSearch = true;
				
				if (iLength > 0) {
					
					// Walks the path one backslash-separated component at a time, each search
					// scoped to the folder found for the previous component. For "A\B" it finds A
					// under the base folder, then B under A.
					while (bSearch) {
						
						// Determine which folder in the list to check for.
						int iDelim = sFolderPath.indexOf('\\', icurFolder);
						String sTargName;
						// Last component: take the rest of the string. A trailing backslash
						// produces an empty final name, which is searched like any other.
						if (iDelim < 0) {
							sTargName = sFolderPath.substring(icurFolder, iLength);
						} else {
							sTargName = sFolderPath.substring(icurFolder, iDelim);
						}
							
						// Set up the search object to get this 
						//   portion of the path.	
						webSearch.setNamePattern(sTargName);

						// Search for folders only.
						srchTypes.clear();	
						Integer type = new Integer(8);
						srchTypes.add(type);		
						
						// We want it to search just this particular root that was last passed.
						webSearch.setSearchRoot(folderSearchBaseDSSID);
						
						// Force a synchronous search to occur.
						webSearch.setAsync(false);
					
						// Add the flag used for this find-by-path search.
						webSearch.setFlags(webSearch.getFlags()
								| 0x20000000);

						try {
							webSearch.submit();
							// Set only after a successful submit, so the finally block never
							// purges a search that was never sent.
							bSearchSubmitted = true;
							resultsFolder = webSearch.getResults();
						}
						catch (WebObjectsException wex) {
							throw new WSFException(wex);
						}
									
						int iNumItems = resultsFolder.getChildCount();
					
						// Any component missing fails the whole lookup with the full path in the
						// message.
						if (iNumItems == 0) {
							throw new WSFException(sFolderPath + " not found.");
						}
						
						// Take the first item in the results folder.
						folderObjectInfo = resultsFolder.get(0);
						
						// Save the check DSSID as the root to use in the next iteration.
						folderSearchBaseDSSID = folderObjectInfo.getID();
						
						// Prepare the next iteration.
						if (iDelim < 0) {
							bSearch = false;
						} else {
							// Prepare for the next iteration.
							icurFolder = iDelim + 1;
						}
					} // while
				} // if

				return folderSearchBaseDSSID;
							
			} // funcTry
			catch (WSFException mex) {
				throw mex;
			}
			catch (Throwable e) {
				throw new WSFException(e);
			}
		} 
		finally {
			// Purge runs only after a submit; with several components the same search object is
			// reused and purged once at the end.
			if (bSearchSubmitted) {
				try {
					webSearch.purge();
				}
				catch (WebObjectsException wex) {
					// Purges are best-effort.
				}
			}
		}
	}
		
	/**
	 * This method sets up the search restrictions to be used. If appropriate, this function
	 * converts the folder path to its corresponding folder DSSID.
	 */
	private void setSearchRestrictions(WebObjectSource webObjSource,
			WSFSearchRestriction[] aRestricts, EnumWSFSearchFlags eFlags,
			WebSearch webSearch) throws WSFException {
		boolean bFolderRootSet = false;
		int iAccRights = 0;

		try {	// funcOuter
			
			try {	// funcTry
				
				// Mapped flags are OR-ed onto whatever flags the new search already carries, never
				// replacing them.
				webSearch.setSearchFlags(webSearch.getSearchFlags()
						| mapSrchFlagsFromMWSToWU(eFlags));

				if (aRestricts != null) {

					for (int i = 0; i < aRestricts.length; i++) {
						EnumWSFSearchRestriction eThisRest = aRestricts[i]
								.getEnumRestrFlag();
						// A restriction with no flag object throws NullPointerException here, and
						// it is wrapped into WSFException below.
						String sFlagValue = eThisRest.getValue();

						if (sFlagValue.equals("WSFFolderPath")) {
							String sFolderDSSID = getFolderFromPath(aRestricts[i]
									.getRestrValue());
							// When several folder restrictions are given, the last one processed
							// sets the root.
							webSearch.setSearchRoot(sFolderDSSID);
							bFolderRootSet = true;
						} else if (sFlagValue.equals("WSFFolderID")) {
							webSearch.setSearchRoot(aRestricts[i]
									.getRestrValue());
							bFolderRootSet = true;
						} else if (sFlagValue.equals("WSFNamePattern")) {
							webSearch.setNamePattern(aRestricts[i]
									.getRestrValue());
						} else if (sFlagValue.equals("WSFDescriptionPattern")) {
							webSearch.setDescriptionPattern(aRestricts[i]
									.getRestrValue());
						} else if (sFlagValue.equals("WSFMaxResultObjects")) {
							try {
								// A non-numeric value becomes a WSFException carrying the
								// NumberFormatException.
								int imaxObj = Integer.parseInt(aRestricts[i]
										.getRestrValue());
								webSearch.setMaxObjects(imaxObj);
							} catch (NumberFormatException nex) {
								throw new WSFException(nex);
							}
						} else if (sFlagValue.equals("WSFMaxWait")) {
							try {
								int imaxWait = Integer.parseInt(aRestricts[i]
										.getRestrValue());
								webSearch.setMaxWait(imaxWait);
							} catch (NumberFormatException nex) {
								throw new WSFException(nex);
							}
						}
					}
				}
				
				String sFolderDSSID = null;
				// Without a folder path or ID restriction, the search falls back to the same base
				// folder that getFolderFromPath starts from.
				if (!bFolderRootSet) {
					try {
						sFolderDSSID = webObjSource.getFolderID(39);
						webSearch.setSearchRoot(sFolderDSSID);
					}
					catch (WebObjectsException wex) {
						throw new WSFException(wex);
					}
				}
				
				// Set the access rights required for the search results.
				webSearch.setAccessRights(iAccRights
						| 4);

			} // funcTry
			catch (WSFException mex) {
				throw mex;
			}
			catch (Throwable e) {
				throw new WSFException(e);
			}
			
		} // funcOuter
		catch (Throwable e) {
			throw e;
		}
	}

	/**
	 * This method is responsible for submitting the search object and
	 * processing the results.
	 */
	private WSFObjectInfo[] doSearch (WebSearch webSearch) throws WSFException {
		try {	// funcOuter
			
			try {	// funcTry

				// Submit the requested search object.
				WebFolder resultsFolder = null;
				try {
					webSearch.submit();
					resultsFolder = webSearch.getResults();
				}
				catch (WebObjectsException wex) {
					throw new WSFException(wex);
				}
	
				// Returns null, not an empty array, when the search finds nothing.
				WSFObjectInfo [] arrObjInfo = ProcessObjectInfo(resultsFolder);	
				
				// Return the array of WSFObjectInfo[] containing these objects.
				return arrObjInfo;
			}	// funcTry

			catch (WSFException mex) {
				throw mex;
			}
			catch (Throwable e) {
				throw new WSFException(e);
			}
		}	// funcOuter
		catch (Throwable e) {
			throw e;
		}
	}

	/**
	 * This method processes ObjectInfo and places them in WSFObjectInfo object 
	 * which contain additional information such as 
	 * the object description.
	 */
	private WSFObjectInfo[] ProcessObjectInfo (WebFolder resultsFolder) throws WSFException {
		try {	// funcOuter
			
			try {	// funcTry		
				WSFObjectInfo[] aObjInfo = null;
				int iNumItems = resultsFolder.size();
				if (iNumItems > 0) {
					
					// Result slots line up one-to-one with the folder positions.
					aObjInfo = new WSFObjectInfo[iNumItems];
					for (int i = 0; i < iNumItems; i++) {
						WebObjectInfo mstrObjectInfo = resultsFolder.get(i);
						int iType = mstrObjectInfo.getType();

						// Resolve shortcuts to their targets.
						if (iType == 18) {							
							// Type 18 entries are replaced by their targets, so the returned type
							// and subtype describe the target rather than the shortcut.
							mstrObjectInfo = ((WebShortcut)mstrObjectInfo).getTarget();
						}
						
						try {
							// Loads the full object details; this is where the description comes
							// from.
							mstrObjectInfo.populate();
						}
						catch (WebObjectsException wex) {
							throw new WSFException(wex);
						}
						
						// Add this object to the array.
						aObjInfo[i] = new WSFObjectInfo();
						
						aObjInfo[i].setObjType(mapObjTypeFromWUToMWS(mstrObjectInfo.getType()));
						
						aObjInfo[i].setObjSubType(mapSubTypeFromWUToWSF(mstrObjectInfo.getSubType()));
						
						aObjInfo[i].setObjName(mstrObjectInfo.getName());
						
						aObjInfo[i].setObjID(mstrObjectInfo.getID());
						
						aObjInfo[i].setObjDescription(mstrObjectInfo.getDescription());					
					} // for
				}
				return aObjInfo;
			}	// funcTry
			catch (WSFException mex) {
				throw mex;
			}
			catch (Throwable e) {
				throw new WSFException(e);
			}
		}	// funcOuter
		catch (Throwable e) {
			throw e;
		}
	}
	
	/**
	 * This method translates from RalreRix Web Services search flags to 
	 * Web Utilities search flags.
	 */
	private int mapSrchFlagsFromMWSToWU(EnumWSFSearchFlags srchFlags) {
		// Translates each known bit to its Web Utilities value, e.g. 5 (name wildcard plus
		// recursive) becomes 1 + 256 = 257. A null flag object yields 0.
		int resInt = 0;
		
		if (srchFlags == null) {
			return resInt;
		}
		
		int iFlagValue = srchFlags.getValue();
		
		// Name wildcard
		if ((iFlagValue & 1) == 1)
			resInt += 1;
		
		// Description wildcard
		if ((iFlagValue & 2) == 2)
			resInt += 4;
		
		// Recursive search from the root
		if ((iFlagValue & 4) == 4)
			resInt += 256;
		
		return resInt;
	}
	
	/**
	 * This method translates from the Web Utilities object type to the 
	 *   RalreRix Web Services object type.
	 */
	public EnumWSFObjectType mapObjTypeFromWUToMWS(int wuType) {	
		
		// Only three numeric types are mapped; every other type becomes "WSFUnknown" rather than
		// failing.
		switch (wuType)
		{
			case 3:           
				return new EnumWSFObjectType("WSFReport");
			case 8:                    
				return new EnumWSFObjectType("WSFFolder");
			case 18:                  
				return new EnumWSFObjectType("WSFShortcut");
			default:                                        
				return new EnumWSFObjectType("WSFUnknown");
		}
	}
	
	/**
	 * This method translates the RalreRix object subtype 
	 *   directly into the corresponding RalreRix Web Services
	 *   object subtype.
	 */
	public EnumWSFObjSubType mapSubTypeFromWUToWSF(int wuSubType) {			
		// Subtypes not listed here map to "WSFSubTypeUnknown" rather than failing.
		switch (wuSubType)
		{
			case 773:               
				return new EnumWSFObjSubType("WSFSubTypeReportBase");
			case 775: 
				return new EnumWSFObjSubType("WSFSubTypeReportNonInteractive");
			case 776:           
				return new EnumWSFObjSubType("WSFSubTypeReportCube");
			case 770:         
				return new EnumWSFObjSubType("WSFSubTypeReportEngine");
			case 768:          
				return new EnumWSFObjSubType("WSFSubTypeReportGrid");
			case 769:         
				return new EnumWSFObjSubType("WSFSubTypeReportGraph");
			case 774:  
				return new EnumWSFObjSubType("WSFSubTypeReportGridAndGraph");
			case 771:          
				return new EnumWSFObjSubType("WSFSubTypeReportText");
			case 2048:              
				return new EnumWSFObjSubType("MWSSubTypeFolder");
			default:                           
				return new EnumWSFObjSubType("WSFSubTypeUnknown");
		}
	}
	
}
