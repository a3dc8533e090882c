package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.objects.WebDisplayUnit;
import com.ralrerix.web.objects.WebFolder;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.tags.SelectTag;

import java.util.ArrayList;
import java.util.List;

/**
 * Extended OE transform to only allow changing to options that currently LOOK correct.
 */
public class RestrictedFolderObjectExplorerTransform extends	FolderObjectExplorerTransform
{

	private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.RestrictedFolderObjectExplorerTransform";
	
	/**
	 * Override this so if the current folder is a folder link and browsing its ancestors is not allowed we do nothing. See also getAncestorsOptionTags.
	 */
	public void renderOpenParent(MarkupOutput output)
	{
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.entering(CLASS_NAME, "renderOpenParent");
		}
		
		try
		{
			WebObjectInfo currentFolder = (WebObjectInfo) _oeBean.getCurrentUnit();
			if(currentFolder == null)
				return;
			// Folder links block the parent button unless the preference is exactly "1"; a missing
			// value counts as not allowed.
			if(isFolderLink(currentFolder) && ! "1".equals (getAppContext().getBrowserSettings().getPreferences().getValue("allowOMDLinksAncestorsBrowse")))
				return;
			
			super.renderOpenParent(output);
		}
		catch (Exception e)
		{
			// Any failure while checking falls back to the normal parent button instead of hiding
			// it.
			super.renderOpenParent(output);
		}
		
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.exiting(CLASS_NAME, "renderOpenParent");
		}
	}

	/**
	 * Override this so the options only start at the first break folder, unless browsing beyond folder links is allowed.
	 */
	protected ArrayList getAncestorsOptionTags(StringBuffer padding)
	{
		ArrayList results = new ArrayList();
		List tempAncestors = _oeBean.getAncestors();
		// Ancestors are read in list order; every entry after the first folder link is kept,
		// because the flag is never cleared.
		boolean hitBreakPoint = false;

		if (tempAncestors != null)
		{
			for (int i = 0; i < tempAncestors.size(); i++)
			{
				WebFolder ancestor = (WebFolder) tempAncestors.get(i);

				// if this is a folder link, then we have hit a break point.
				if(isFolderLink(ancestor))
					hitBreakPoint = true;

				// once the break point has been hit, or if we are allowed to navigate
				// beyond the breakpoint, include the option into the target folder list.
				if(hitBreakPoint || "1".equals (getAppContext().getBrowserSettings().getPreferences().getValue("allowOMDLinksAncestorsBrowse")))
				{
					// Setting the flag here means later entries are kept even if the preference
					// check changes during the loop.
					hitBreakPoint = true;
					
					// Hidden ancestors are skipped and get no extra indentation.
					if(ancestor.isHidden())
						continue;
					
					results.add(getOption((WebDisplayUnit) tempAncestors.get(i), padding.toString()));
					// Each shown level indents the next one by two non-breaking spaces; the
					// caller's buffer is changed in place.
					padding.append("&nbsp;&nbsp;");
				}
			}
		}
		return results;
	}

	/**
	 * Override this so the first folder link in the ancestors list and the current folder are not shown as links.
	 */
	protected void addLinksAsOption(SelectTag select)
	{
		List links = _oeBean.getLinks();
		WebObjectInfo currentFolder = (WebObjectInfo) _oeBean.getCurrentUnit();
		List tempAncestors = _oeBean.getAncestors();
		// Only the first folder link among the ancestors is left out of the link options.
		WebDisplayUnit folderLink = null;
		
		if(tempAncestors != null)
		{
			for (int i = 0; i < tempAncestors.size(); i++)
			{
				if(isFolderLink((WebFolder)tempAncestors.get(i)))
				{
					folderLink = (WebDisplayUnit)tempAncestors.get(i);
					break;
				}
			}
		}

		if (links != null)
		{
			for (int i = 0; i < links.size(); i++)
			{
				WebObjectInfo link = (WebObjectInfo)links.get(i);
				// Null links are skipped; a link equal to the first ancestor link or to the
				// current folder is not offered.
				if(link != null && (folderLink == null || ! folderLink.getID().equals(link.getID())) && (currentFolder == null || ! link.getID().equals(currentFolder.getID())))
					select.addChild(getOption((WebDisplayUnit) links.get(i), ""));
			}
		}
	}

	/**
	 * Don't check save privileges.
	 */
	protected boolean shouldCheckSavePrivileges()
	{
		// Save privileges are never checked by this explorer.
		return false;
	}

	/**
	 * Is the passed folder a folder link...
	 * @param tempAncestor
	 * @return true if one of the links has the same ID
	 */
	private boolean isFolderLink(WebObjectInfo tempAncestor)
	{
		boolean results = false;
		List links = _oeBean.getLinks();
		if (links != null)
		{
			for (int i = 0; i < links.size(); i++)
			{
				WebObjectInfo link = (WebObjectInfo)links.get(i);
				// Folders are matched by ID only; a null folder is never treated as a link.
				if(link != null && tempAncestor != null && link.getID().equals(tempAncestor.getID()))
				{
					results = true;
					break;
				}
			}
		}

		return results;
	}
}
