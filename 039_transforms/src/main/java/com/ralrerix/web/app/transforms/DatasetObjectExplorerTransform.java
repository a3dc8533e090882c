package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.beans.DatasetObjectExplorerBean;
import com.ralrerix.web.app.gui.Editor;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.beans.FolderBean;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.Transformable;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.objects.WebDisplayUnit;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebShortcut;
import com.ralrerix.web.tags.InputTag;
import com.ralrerix.web.tags.SelectTag;
import com.ralrerix.web.tags.Tag;

import java.util.ArrayList;

/**
 * DatasetObjectExplorerTransform is used for rendering the DatasetObjectExplorerBeans. It ultimately renders out the
 * OBJECT EXPLORER HTML.
 * 
 * @deprecated
 */
@Deprecated
public class DatasetObjectExplorerTransform extends FolderObjectExplorerTransform
{

	/**
	 * A string containing the class name. This is used by <code>Log.logp()</code> method to label all logged messages
	 * from this class.
	 */
	private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.DatasetObjectExplorerTransform";

	/** ********************************************************************
	 * Overriden Methods
	 * ********************************************************************
	 */

	/**
	 * Renders the target of a shortcut (object type 18) in place of the shortcut itself.
	 * 
	 * @param output
	 *            The output stream.
	 * @param unit
	 *            The unit to render.
	 *            
	 */
	public void renderUnit(MarkupOutput output, WebDisplayUnit unit)
	{
		if (unit instanceof WebObjectInfo)
		{
			WebObjectInfo wo = (WebObjectInfo) unit;
			// Type 18 is a shortcut; its target is rendered so the user sees and picks the real
			// object.
			if (wo.getType() == 18)
			{
				unit = ((WebShortcut) wo).getTarget();
			}
		}
		super.renderUnit(output, unit);
	}

	private DatasetObjectExplorerBean _dsExplorer = null;

	/**
	 * Initialize the Transform.
	 * 
	 * @param paramTransformable
	 *            The associated component.
	 */
	public void initializeTransform(Transformable paramTransformable)
	{
		super.initializeTransform(paramTransformable);

		// The transformable must be a DatasetObjectExplorerBean; otherwise this cast throws.
		this._dsExplorer = (DatasetObjectExplorerBean) paramTransformable;

		// Force the script for explorer rendering.
		if (isDhtml())
		{
			// Add in the extra scripts needed for the Editor
			getExplorerClientSideHelper().addScriptDependency("mstrObjectBrowserImpl.js", "mstrObjectBrowserImplScript");

			// Add in the scripts needed for explorer rendering
			getExplorerClientSideHelper().addScriptDependency("mstrObjectExplorerImpl.js", "mstrObjectExplorerImplScript");
		}

		// Set up the template key property to be used for rendering the explorer
		getClientSideHelper().getBonePropertiesGenerator().setProperty("templateKey", this._dsExplorer.getTargetTemplateKey());

		// The search and OK properties are only added when the bean supplies those events, so the
		// client must tolerate their absence.
		WebEvent evnt = getSearchEvent();
		if (evnt != null)
		{
			getClientSideHelper().getBonePropertiesGenerator().setProperty("searchEventID", String.valueOf(evnt.getID()));
			getClientSideHelper().getBonePropertiesGenerator().setProperty("searchText",
					evnt.getArgumentName(98003));
		}

		evnt = getOKEvent();
		if (evnt != null)
		{
			getClientSideHelper().getBonePropertiesGenerator().setProperty("okEventID", String.valueOf(evnt.getID()));
			getClientSideHelper().getBonePropertiesGenerator().setProperty("dsObjectIdArg",
					String.valueOf(evnt.getArgumentName(117001)));
			getClientSideHelper().getBonePropertiesGenerator().setProperty("dsTypeArg",
					String.valueOf(evnt.getArgumentName(117002)));
			getClientSideHelper().getBonePropertiesGenerator().setProperty("objectKeyArg",
					String.valueOf(evnt.getArgumentName(117003)));
			getClientSideHelper().getBonePropertiesGenerator().setProperty("populateArg",
					String.valueOf(evnt.getArgumentName(117004)));
		}

	}

	/**
	 * Initializes the editor with button 2 disabled.
	 * 
	 * @param editor
	 *            The editor component.
	 */
	protected void initEditor(Editor editor)
	{
		super.initEditor(editor);
		// Button 2 is always disabled for this explorer.
		editor.setButtonDisabled(2, true);
	}

	/**
	 * gets the supported bean type
	 * 
	 * @return the supported bean type use when looking up the associated bean in the descriptor dictionary. This is only
	 *         needed for the transform case to render it's descriptors.
	 */
	public Class getSupportedBeanType()
	{
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASS_NAME, "getSupportedBeanType", "Property value", DatasetObjectExplorerBean.class);
		return DatasetObjectExplorerBean.class;
	}

	/**
	 * Render the editors content. Overidden to provide a DIV at the bottom for displaying the data set add objects
	 * parameters.
	 * 
	 * @param output
	 *            The output stream.
	 */
	public void renderEditorContents(MarkupOutput output)
	{
		super.renderEditorContents(output);

		Tag extraDiv = getTagsFactory().newDivTag();
		extraDiv.setCssClass("keepFormat");

		InputTag inputTag = HTMLHelper.newInputCheck("dsAddKeepFormat", "4", false,
				newNamespaceEncoder());
		inputTag.setAttribute("cmdid", "keepFormat");
		inputTag.setAttribute("cmdtp", "1");
		inputTag.setAttribute("onclick", "ralrerix.bone('" + getID() + "').updateCheck(this);");
		extraDiv.addChild(inputTag);

		extraDiv.addTextChild(getDescriptor(4939));

		extraDiv.render(output);
	}

	/**
	 * Renders out the "Open Parent" button. Overriden to not render if there are no ancestors (this disambiguates the
	 * case for restricted ancestors).
	 * 
	 * @param output
	 *            The output stream.
	 */
	public void renderOpenParent(MarkupOutput output)
	{
		// With browsing restricted to a base folder, an empty ancestor list means the user is at
		// the top of the allowed branch, so no parent button is shown.
		if (this.getRestrictedAncestors().size() > 0)
		{
			super.renderOpenParent(output);
		}
	}

	/**
	 * Used to account for the restricted root folder, which restricts the set of displayed folders to a given branch in
	 * the folder hierarchy (such that the top of the branch is the root).
	 * 
	 * @return The visible ancestors.
	 */
	private ArrayList getRestrictedAncestors()
	{
		String baseFolderId = this._dsExplorer.getBaseFolderId();

		ArrayList ancestors = _oeBean.getAncestors();

		// Without a restriction, or with no base folder id, the full ancestor list is returned as
		// is, which may be null.
		if (!this._dsExplorer.isRestrictBrowse() || baseFolderId == null || baseFolderId.length() == 0)
		{
			return ancestors;
		}
		ArrayList tmpVec = new ArrayList();

		// We've got to restrict this list
		boolean foundBaseId = false;
		if (ancestors != null)
		{
			// Ancestors before the base folder are dropped and the base and all after it kept.
			// Example: ancestors [A, B, C] with base B gives [B, C]; if the base is not found the
			// result is empty.
			for (int i = 0; i < ancestors.size(); i++)
			{
				if (!foundBaseId && baseFolderId.equals(((WebDisplayUnit) ancestors.get(i)).getID()))
				{
					foundBaseId = true;
				}
				if (foundBaseId == true)
				{
					tmpVec.add(ancestors.get(i));
				}
			}
		}
		return tmpVec;
	}

	/**
	 * Returns a list of option tags for each ancestor folder. This list is used to create
	 * the back links for each folder. Overriden to take into account if the root folder is restricted.
	 * 
	 * @param id
	 *            The indentation prefix, extended for each ancestor.
	 * @return The list of options tags.
	 */
	protected ArrayList getAncestorsOptionTags(StringBuffer id)
	{
		ArrayList tagList = new ArrayList();
		// Each option gets the indent built so far; the caller's buffer grows by two non-breaking
		// spaces per ancestor, so it is changed by this call.
		ArrayList ancestors = this.getRestrictedAncestors();
		if (ancestors != null)
		{
			for (int i = 0; i < ancestors.size(); i++)
			{
				// Add an option for each ancestor
				tagList.add(getOption((WebDisplayUnit) ancestors.get(i), id.toString()));
				// add space to the ancestor
				id.append("&nbsp;&nbsp;");
			}
		}
		return tagList;
	}

	/**
	 * Returns true if the folder links should be rendered.
	 * 
	 * @return True if the folder links should be rendered.
	 */
	public boolean shouldRenderFolderLinks()
	{
		return this._dsExplorer.isRootFolder();
	}

	private String getCurrentFolder()
	{
		FolderBean fb = this._dsExplorer.getFolderBean();

		// During a search the search root stands for the current folder rather than the folder
		// object.
		if (fb != null && fb.isSearchDefined())
		{
			return fb.getSearchObject().getSearchRoot();
		}

		try
		{
			if (fb != null && fb.getFolderObject() != null)
			{
				return fb.getFolderObject().getID();
			}
		}
		catch (WebBeanException e)
		{
			// no current folder is known
		}
		return null;
	}

	/**
	 * Add the links to the ancestors tag
	 * 
	 * @param tag
	 *            The <code>SelectTag</code> to which to add links.
	 */
	protected void addLinksToAncestorsTag(SelectTag tag)
	{
		ArrayList links = this._oeBean.getLinks();
		if (links != null)
		{
			// the current folder is left out of the links
			String currentFolderId = getCurrentFolder();

			for (int i = 0; i < links.size(); i++)
			{
				WebObjectInfo objInfo = (WebObjectInfo) links.get(i);

				// this link is not the current folder
				if (currentFolderId == null || !objInfo.getID().equals(currentFolderId))
					tag.addChild(this.getOption((WebDisplayUnit) links.get(i), ""));
			}
		}
	}
}
