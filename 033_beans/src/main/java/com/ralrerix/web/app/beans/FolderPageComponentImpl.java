package com.ralrerix.web.app.beans;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.beans.FolderBean;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.beans.WebComponent;
import com.ralrerix.web.objects.WebFolder;

/**
 * This class is a <i>component</i> within a page that shows a folder.
 */
public class FolderPageComponentImpl extends PageComponentImpl
{
	/**
	 * The name of this class.
	 */
	private static final String CLASS_NAME = "com.ralrerix.web.app.beans.FolderPageComponentImpl";

	/**
	 * {@inheritDoc}
	 * 
	 * @see com.ralrerix.web.app.beans.PageComponentImpl#getPageHistoryKey()
	 */
	@Override
	public String getPageHistoryKey()
	{
		// An empty key is returned when there is no folder bean or its object ID cannot be read.
		String folderKey = "";

		// The title bean name is not checked for emptiness here, unlike in getTitle; the cast
		// assumes the named child is a FolderBean.
		FolderBean folderbean = (FolderBean) searchChild(_page.getTitleBean());
		if (folderbean != null)
			try
			{
				folderKey = "fb," + folderbean.getObjectID();
			}
			catch (WebBeanException skip)
			{
			}

		return folderKey;
	}

	/**
	 * {@inheritDoc}
	 *
	 * @see com.ralrerix.web.app.beans.PageComponentImpl#getTitle()
	 */
	@Override
	public String getTitle()
	{
		if (Log.logger.isLoggable(Level.FINE)) Log.logger.entering(CLASS_NAME, "getTitle");

		// The title is computed once and cached; later calls return the stored value without
		// searching the child again.
		if (_title == null)
		{
			WebComponent bean = null;
			// An empty title bean name skips the search and leaves the bean null, so only the
			// inherited title applies.
			if (StringUtils.isNotEmpty(_page.getTitleBean())) bean = searchChild(_page.getTitleBean());
			if (bean != null) setFolderPageTitle((FolderBean) bean);
			// If the folder gives no title, the inherited title is used instead.
			if (StringUtils.isEmpty(_title)) _title = super.getTitle();
		}

		if (Log.logger.isLoggable(Level.FINE)) Log.logger.exiting(CLASS_NAME, "getTitle", _title);
		return _title;
	}

	/**
	 * Set a descriptor for the title and tooltip that represents a folders page.
	 *
	 * @param folderBean the FolderBean object to retrieve the path from.
	 */
	private void setFolderPageTitle(FolderBean folderBean)
	{
		if (Log.logger.isLoggable(Level.FINE)) Log.logger.entering(CLASS_NAME, "setFolderPageTitle", folderBean);

		if (folderBean != null)
		{
			try
			{
				WebFolder folder = folderBean.getFolderObject();
				int sysFolder = folderBean.getSysFolder();
				String descriptorID = _page.getDescriptorID();
				// for each of the given Title descriptors we will determine if the folder matches the
				// named folder.  Upon finding a match we will break out of the lookup and set
				// _titleId equal to the descriptor ID so we can create the title and a tool tip
				switch (sysFolder)
				{
					case 7:
						_titleId = "mstrWeb.2";
						break;
					case 16:
						// A descriptor ID set on the page takes precedence over the default
						// descriptor for this folder.
						_titleId = descriptorID != null ? descriptorID : "mstrWeb.5";
						break;
					case 20:
						_titleId = "mstrWeb.3";
						break;
					case 60:
						_titleId = descriptorID != null ? descriptorID : "mstrWeb.2918";
						break;
					default:
						// fall back to checking the folder itself against the named folders
						if (folder.isNamedFolder(7))
						{
							_titleId = "mstrWeb.2";
						}
						else if (folder.isNamedFolder(16))
						{
							_titleId = descriptorID != null ? descriptorID : "mstrWeb.5";
						}
						else if (folder.isNamedFolder(20))
						{
							_titleId = "mstrWeb.3";
						}
						else
						{
							// Folders that match none of the named folders take their title from
							// the object bean.
							setObjectBeanPageTitle(folderBean);
						}
						break;
				}
			}
			catch (Exception e)
			{
				// Any failure while reading the folder is logged and swallowed; whatever _titleId
				// holds at that point is still used below.
				Log.logger.logp(Level.WARNING, CLASS_NAME, "setFolderPageTitle", "Error trying to read the folder from bean \"" + folderBean.getName() + "\". ", e);
			}

			// The title is looked up from the descriptor only when a descriptor ID was chosen.
			if (StringUtils.isNotEmpty(_titleId)) _title = getDescriptor(_titleId);
		}

		if (Log.logger.isLoggable(Level.FINE)) Log.logger.exiting(CLASS_NAME, "setFolderPageTitle");
	}
}
