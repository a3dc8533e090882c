/*
 * Fills in missing folder arguments before the default handler runs. For event 2001 with no folder
 * ID and folder type 7, it adds the sharedReportsFolderID preference to the request as the folder
 * ID argument. For event 2003 with no object ID, it returns false without default handling. When
 * the folder bean has a search defined, it first sets the object ID to the request's rootFolderID
 * or the search root. Every other case goes to the default handler, and event -1 returns false.
 */
package com.ralrerix.web.app.beans;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.web.beans.AggregatedEventHandler;
import com.ralrerix.web.beans.BeanContext;
import com.ralrerix.web.beans.EnumFolderBeanEvents;
import com.ralrerix.web.beans.FolderBean;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.beans.WebException;
import com.ralrerix.web.preferences.Preferences;

public class AggregatedFolderEventHandler extends AggregatedEventHandler implements EnumFolderBeanEvents
{

	/**
	* Processes the request, filling in missing folder arguments before the default handling.
	*/
	public boolean processRequest(RequestKeys keys) throws WebException
	{
		boolean bRet = false;

		int event = getEventID( keys );
		WebEvent webEvent = getWebEvent(keys);

		if( event != -1 )
		{
			switch ( event )
			{
				case 2001:
				{
					String folderID = getArgumentValue(webEvent, 1001);

					if(StringUtils.isEmpty(folderID))
					{
						String folderType = getArgumentValue(webEvent, 2023);

						if(StringUtils.isNotEmpty(folderType))
						{
							try
							{
								int folderTypeInt = Integer.parseInt(folderType);

								// get the proper shared reports folder.
								if (folderTypeInt == 7 && getWebComponent() != null)
								{
									BeanContext bc = getWebComponent().getBeanContext();
									if (bc instanceof AppContext)
									{
										Preferences pr = ((AppContext)bc).getPreferences();
										if (pr != null)
										{
											String id = pr.getValue("sharedReportsFolderID");
											// The keys are changed in place, so the default
											// handler sees the folder ID as if the request had
											// sent it. Example: folder type "7" with a non-empty
											// preference adds that ID under the name of argument
											// 1001.
											if (StringUtils.isNotEmpty(id) && keys != null && webEvent != null)
											{
												keys.add(webEvent.getArgumentName(1001), id);
											}
										}
									}
								}
							}
							catch(NumberFormatException e)
							{
								// not a numeric folder type: leave the request as it is
							}
						}
					}
				}
				break;
				
				case 2003:
					{
						String objectID = getArgumentValue(webEvent, 2008);
						if(StringUtils.isEmpty(objectID))
						{
							FolderBean fb = (FolderBean)getWebComponent();
							if(fb.isSearchDefined())
							{
								String rootFolderID=keys.getValue("rootFolderID");
								// An empty rootFolderID is replaced by the search root only when
								// that is non-empty, so the object ID can still be set to an empty
								// value.
								if(StringUtils.isEmpty(rootFolderID))
								{
									if(StringUtils.isNotEmpty(fb.getSearchObject().getSearchRoot()))
										rootFolderID=fb.getSearchObject().getSearchRoot();
								}
								fb.setObjectID(rootFolderID);
							}
							// Returning here skips handleDefaultRequest, so the call yields false
							// even when no search is defined.
							return bRet;
						}
					}
					break;
			}

			bRet = handleDefaultRequest(keys);
		}

		return bRet;
	}

	/**
	 * Returns null when no web event was found, instead of looking the key up.
	 */
	private String getArgumentValue(WebEvent webEvent, int key)
	{
		String result = null;

		if(webEvent != null)
		{
			result = webEvent.getArgumentValue(key);
		}

		return result;
	}

}
