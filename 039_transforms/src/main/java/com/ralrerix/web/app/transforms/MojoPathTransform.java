/*
 * Builds one JSON path-bar block made of a starburst menu, navigation buttons, the object path,
 * extra links and a delimiter string. transformForRequestSuccessful forces JSON output, fetches
 * the block factory into bf once, and then calls each builder. Every builder reads bf directly, so
 * none of them may run before that call. Both shortcut menus read the shortcut list set of the
 * first template of the login page, whose name is kept in the HTTP session under "lpn". The
 * starburst menu takes every list except a few named zones, while the extra links take only the
 * "account" list.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.Shortcut;
import com.ralrerix.web.app.ShortcutList;
import com.ralrerix.web.app.ShortcutListSet;
import com.ralrerix.web.app.TemplateInfo;
import com.ralrerix.web.app.beans.AppContext;
import com.ralrerix.web.app.beans.PageHistoryList;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.app.utils.HelpHelper;
import com.ralrerix.web.app.utils.ShortcutHelper;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.Messages;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.blocks.BlockContext;
import com.ralrerix.web.blocks.BlockFactory;
import com.ralrerix.web.blocks.BlockList;
import com.ralrerix.web.objects.WebFolder;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.platform.ParameterBuilder;
import com.ralrerix.web.preferences.PreferencesException;
import com.ralrerix.web.preferences.PreferencesMgr;
import com.ralrerix.web.transform.FormalParameter;
import com.ralrerix.web.transform.FormalParameterAnnotation;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class MojoPathTransform extends PathTransform {
	/**
	 * When true, getPath shows the ancestor folders and then the current object. When false, it
	 * shows only a unit labelled with the page title after the desktop link.
	 */
	public FormalParameter  useAncestors        = addFormalParameter( FP_USE_ANCESTORS, 4, Boolean.TRUE,        "Indicates if the object ancestors will be rendered with the object path" );

    public static final String FP_USE_ANCESTORS = "useAncestors";

    private static final String CLASS_NAME                  = "com.ralrerix.web.app.transforms.MojoPathTransform";
	private static final String PARAM_PATHBAR_LAYOUT		= "PathBarLayout";
	private static final String PARAM_PATHBAR_UNIT_DEF      = "PathBarUnitDef";
	private static final String PARAM_STARBURST				= "sb";
	private static final String PARAM_NAVIGATION_BUTTONS	= "nb";
	private static final String PARAM_PATH					= "pt";
	private static final String PARAM_EXTRA_LINKS			= "el";
	private static final String PARAM_NAME					= "n";
	private static final String PARAM_HREF					= "href";
	private static final String PARAM_DESCPTION				= "desc";
	private static final String PARAM_USERNAME				= "user";
	private static final String PARAM_ENABLED				= "en";
	private static final String PARAM_VISIBLE				= "visible";
	private static final String PARAM_ITEMS					= "items";
    private static final String PARAM_APPEND_STATE          = "appendState";
	private static final String PARAM_DELIMITER				= "dlmt";
    private static final String PARAM_GROUP                 = "grp";
    /**
     * Filled lazily in transformForRequestSuccessful and reused afterwards; every get* builder
     * dereferences it without a null check.
     */
    private BlockFactory bf;

	public MojoPathTransform()
	{
		super();


		setAnnotation( useAncestors,    FormalParameterAnnotation.USABLE );
	}

	/**
	 * Only checks status and emits no blocks; all content comes from
	 * transformForRequestSuccessful.
	 */
	public void renderShell( MarkupOutput mo ) {
		checkStatus( mo );
	}

	public void transformForRequestSuccessful( MarkupOutput mo )
	{
		// Set JSON content type
		prepareMarkupOutput( mo );

		// The factory is fetched once per instance, and later requests reuse it.
		if ( bf == null ) {
			bf = BlockFactory.getInstance();
		}

		Block top = null;
		try {
			top = bf.newBlock( PARAM_PATHBAR_LAYOUT );

			// The four parts are filled in this order; an exception in any builder skips the parts
			// after it.
			top.getProperty( PARAM_STARBURST ).setValue( getStarburstMenu() );
			top.getProperty( PARAM_NAVIGATION_BUTTONS ).setValue( getNavigationButtons() );
			top.getProperty( PARAM_PATH ).setValue( getPath() );
			top.getProperty( PARAM_EXTRA_LINKS ).setValue( getExtraLinks() );
			
			top.setOrCreateProperty( PARAM_DELIMITER, "String", getStringValue( dividerCharacters ) );
		} catch( Exception e ) {
			Log.logger.logp( Level.WARNING, CLASS_NAME, "transformForRequestSuccessful", "EXCEPTION", e );
		}
		
		mo.addBlock( top );
    }

	protected BlockList getExtraLinks()
		throws Exception
	{
		// The help link is always the first extra link, ahead of any account shortcuts.
		BlockList blockList = bf.newBlockList();
		blockList.add( getHelpLink() );

		Messages messages = null;
		String name = null;
		// name is null here, so the isNotEmpty test is false and messages always come from
		// getAppContext().getMessages().
		if ( StringUtils.isNotEmpty( name )) {
			messages = getAppContext().getMessagesManager().getMessages( name );
		} else {
			messages = getAppContext().getMessages();
		}

		try {
			String loginPageName = getAppContext().getBrowserSettings().getHttpSessionValue("lpn");
			// Only the first template of the login page supplies shortcuts.
			TemplateInfo templateInfo = (TemplateInfo)getAppContext().getPageManager().getPage(loginPageName).getTemplateInfoList().get(0);
			ShortcutListSet shortcutListSet = templateInfo.getShortcutListSet();
			for(int i = 0; i < shortcutListSet.size(); i++) {
				ShortcutList shortcutList = (ShortcutList)shortcutListSet.get(i);
				// Only the list named "account" is loaded, and it is given group index 0, so none
				// of its items gets the grp marker.
				if (shortcutList.getName().equals("account")) {
					loadShortcutList(
							shortcutList, blockList, messages, 0);
				}
			}
		}
		catch(IllegalArgumentException e) {
			// Only an IllegalArgumentException whose message is exactly "Invalid object ID " is
			// swallowed, which leaves the list with just what was added before it. Any other such
			// exception propagates to the caller's catch.
			if (!e.getMessage().equals("Invalid object ID ")) {
				throw e;
			}
		}
		return blockList;
	}

	/**
	 * Turns each shortcut that has a name, and that has no feature id or whose feature is
	 * available, into a block with n, href, appendState and the shortcut's other attributes as
	 * strings. i is the list's position in its set and only decides grouping. For example, with
	 * i=2 the block built at j=0 gets grp=true, while with i=0 no block does. If the j=0 shortcut
	 * is filtered out, that list gets no group marker at all.
	 */
	private void loadShortcutList(ShortcutList shortcutList, BlockList bl, Messages m, int i) {
		for (int j = 0; j< shortcutList.size(); j++) {
			Shortcut shortcut = (Shortcut)shortcutList.get(j);
			if ( shortcut.getName() != null) {
				String sf = shortcut.getFeatureId();
				if ( sf == null || getObjectBean().isFeatureAvailable(sf) ) {
					Block g = BlockFactory.getInstance().newBlock();
                    // the first item of every list but the first one starts a new group
                    if ( j == 0 && i != 0 )
                    {
                        g.setOrCreateProperty("grp","Boolean",true);
                    }
					g.setOrCreateProperty("n", "String", HTMLHelper.encode(shortcut.getString(m)));
					String nameAttribute = shortcut.getAttribute("name").toString();
					if ( "help".equalsIgnoreCase(nameAttribute) ) {
						// Shortcuts whose name attribute is "help" (in any case) link to the user
						// help page instead of their own target.
						g.setOrCreateProperty("href", "String", HelpHelper.getHelpLink("user", this.getAppContext(),""));
					} else if ("dossierLibrary".equalsIgnoreCase(nameAttribute)) {
                		String url = "";
						try {
							WebIServerSession session = this.getAppContext().getAppSessionManager().getActiveSession();
							// The "dossierLibrary" shortcut links to the system default preference
							// consumerWebBaseURL. A PreferencesException leaves url as "", so the
							// href is an empty string.
							url = PreferencesMgr.getInstance().getSysDefaultPreferences(session).getValue("consumerWebBaseURL");
						} catch (PreferencesException e) {
						}
						g.setOrCreateProperty("href", "String", url);
					} else {
						// Every other shortcut uses its target URL resolved against the servlet
						// component's root and the app's features.
						g.setOrCreateProperty("href", "String", shortcut.getTargetUrl(getServletWebComponent().getRoot(), false, false, this.getAppContext().getFeatures()));
					}
					g.setOrCreateProperty("appendState", "Boolean", shortcut.appendState());
					// Attributes are copied after n and appendState, so an attribute with the key
					// "n" would replace the encoded name.
					for (int x = 0; x < shortcut.getAttributes().size(); x++) {
						String key = (String)shortcut.getAttributes().getKey(x);
						String value = shortcut.getAttributes().get(x).toString();
						// "href" is skipped so that the link computed above is kept.
						// "append-state" is skipped because its value is already carried as
						// appendState.
						if (!"href".equals(key) && !"append-state".equals(key)) {
							g.setOrCreateProperty(key, "String", value);
						}
					}
					bl.add(g);
				}
			}
		}
	}
	
	protected Block getHelpLink()
			throws Exception
	{
		// Unlike the shortcut blocks, this block comes from the PathBarUnitDef definition, so its
		// properties are read with getProperty.
		Block block = bf.newBlock( PARAM_PATHBAR_UNIT_DEF );

		block.getProperty( PARAM_NAME ).setValue( "Help" );
		block.getProperty( PARAM_HREF ).setValue( getHelpPath() );
		block.getProperty( PARAM_DESCPTION ).setValue( getDescriptor( 1143 ) );
		block.getProperty( PARAM_ENABLED ).setValue( true );

		// add the current user if we have any login details
		String userName = getAppContext().getAppSessionManager().getUserName();
		// The user property is set only when the session manager reports a user name.
		if ( userName != null ) {
			// the user name is echoed back to the client, so it is encoded
			block.getProperty( PARAM_USERNAME ).setValue( HTMLHelper.encode( userName ) );
		}
		return block;
	}

	/**
	 * Builds a bare unit with only a name and enabled=true, and no href or description.
	 */
	protected Block getSearchInfo()
		throws Exception
	{
		Block block = bf.newBlock( PARAM_PATHBAR_UNIT_DEF );
		block.setOrCreateProperty( PARAM_NAME, "String", "Search" );
		block.setOrCreateProperty( PARAM_ENABLED, "Boolean", true );

		return block;
	}

	protected BlockList getPath()
		throws Exception
	{
		BlockList blockList = bf.newBlockList();

		// The desktop link always comes first in the path, whatever useAncestors says.
		blockList.add( getLinkForDesktop() );

		if ( isTrue(useAncestors) ) {
            addLinkForAncestors( blockList );

            blockList.add( getCurrentObject() );
		} else {
			// Without ancestors, the page title unit gets only a name, so it has no href and no
			// enabled value.
			Block unit = bf.newBlock( PARAM_PATHBAR_UNIT_DEF );

			unit.getProperty( PARAM_NAME ).setValue( HTMLHelper.encode(getServletWebComponent().getPage().getTitle()) );

			blockList.add( unit );
		}

		return blockList;
	}

	protected Block getCurrentObject()
		throws Exception
    {
		Block block = bf.newBlock( PARAM_PATHBAR_UNIT_DEF );

		// The map must supply "name" (the label) and "event" (the link target).
		Map map = getObjectNameAndEvent( false, true );

		ParameterBuilder pb = getAppContext().getContainerServices().newURIParameterBuilder();
        // Every link in this class uses these same event arguments, 880 and 0.
        pb.addEventInfo((WebEvent) map.get( "event" ), 880, 0 );

		block.getProperty( PARAM_NAME ).setValue( HTMLHelper.encode((String)map.get( "name" )) );

		block.getProperty( PARAM_HREF ).setValue( pb.toString() );

		block.getProperty( PARAM_ENABLED ).setValue( true );
		
		return block;
    }

	protected void addLinkForAncestors( BlockList blockList )
		throws Exception
	{
        // Ancestors are requested from position 0. A null or empty list adds no units, which
        // leaves the desktop link and then the current object.
        List            ancestors = getObjectPathFolderAncestors(0);

        if ( ancestors != null && ancestors.size() > 0 ) {
            for ( int i = 0 ; i < ancestors.size(); i++ ) {
                WebFolder   folder = (WebFolder)ancestors.get(i);

                final String specialFolderName = getSpecialFolderName(folder);

                // A special folder name, when there is one, takes precedence over the
                // shortcut-effective name.
                final String folderName = specialFolderName != null ? specialFolderName : ShortcutHelper.getEffectiveName(getAppContext(), folder);

                ParameterBuilder pb = getAppContext().getContainerServices().newURIParameterBuilder();
                pb.addEventInfo( getBrowseFolderEvent(folder), 880, 0 );

                Block block = bf.newBlock( PARAM_PATHBAR_UNIT_DEF );

                // The href is set for hidden folders too; only their name and enabled flag differ.
                block.getProperty( PARAM_HREF ).setValue( pb.toString() );
                
                // A visible folder is enabled only when links are shown globally (_showLink) and
                // this folder's link is shown. Otherwise the folder is rendered as the
                // hidden-folder placeholder characters.
                if (!FolderPathRenderHelper.isHiddenFolder(folder, specialFolderName) && FolderPathRenderHelper.isShowFolderName(folder)) {
                    // respect show option settings for folder paths
                    block.getProperty( PARAM_ENABLED ).setValue(_showLink && FolderPathRenderHelper.isShowFolderLink(folder));
                    
                    block.getProperty( PARAM_NAME ).setValue( HTMLHelper.encode(folderName) );
                } else {
                    block.getProperty(PARAM_NAME).setValue(HTMLHelper.encode(_hiddenFolderCharacters));
                    // hidden folders are never enabled
                    block.getProperty(PARAM_ENABLED).setValue(false);
                }

                blockList.add( block );
            }
        }
	}

	protected Block getLinkForDesktop()
		throws Exception
    {
		Block block = bf.newBlock( PARAM_PATHBAR_UNIT_DEF );

		ParameterBuilder pb = getAppContext().getContainerServices().newURIParameterBuilder();
		pb.addEventInfo(getOpenDesktopEvent(), 880, 0 );

		// The desktop unit is labelled with the project name and opens the same desktop event as
		// the Home button.
		block.getProperty( PARAM_NAME ).setValue( HTMLHelper.encode(_pathBean.getProjectName()) );

		block.getProperty( PARAM_HREF ).setValue( pb.toString() );

		block.getProperty( PARAM_ENABLED ).setValue( true );

		return block;
    }

	protected BlockList getNavigationButtons()
		throws Exception
	{
		BlockList blocks = bf.newBlockList();

		// Home is optional, but Back, Forward and Up are always present, in that order.
		if ( canRenderHomeButtton() ) {
			blocks.add( getHomeButton() );
		}
		blocks.add( getBackPickerButton() );
		blocks.add( getForwardPickerButton() );
		blocks.add( getUpButton() );

		return blocks;
	}

	protected Block getUpButton()
		throws Exception
	{
		WebFolder	ancestor = getAncestorFolder();

		boolean     enabled = true;

		// A null ancestor leaves the button enabled. Only an ancestor that matches
		// isNamedFolder(93) disables it.
		if ( ancestor != null && ancestor.isNamedFolder( 93 )) {
			enabled = false;
		}

		Block block = bf.newBlock( PARAM_PATHBAR_UNIT_DEF );

		block.getProperty( PARAM_NAME ).setValue( "Return" );

		block.getProperty( PARAM_ENABLED ).setValue( enabled );

		// Visibility is set independently of enabled, so a disabled button can still be shown.
		block.getProperty( PARAM_VISIBLE ).setValue( canRenderParentUpButton() );
		
		if ( enabled ) {
			// The map must supply "upEvent" for the link and "desc" for the tooltip.
			Map map = getParentEventAndDesc();

			ParameterBuilder pb = getAppContext().getContainerServices().newURIParameterBuilder();
			pb.addEventInfo(( WebEvent )map.get( "upEvent" ), 880, 0 );

			block.getProperty( PARAM_DESCPTION ).setValue( (String )map.get( "desc" ));

			block.getProperty( PARAM_HREF ).setValue( pb.toString() );
		} else {
			block.getProperty( PARAM_DESCPTION ).setValue( getDescriptor( 152 ) );
			// A disabled button gets a fixed descriptor and the inert "#" href.
			block.getProperty( PARAM_HREF ).setValue( "#" );
		}

		return block;
    }

	protected Block getForwardPickerButton()
		throws Exception
	{
		// Starts as true, so with no servlet component or no history list the button stays enabled
		// and links to the forward event.
		boolean		forwardEnabled = true;

		Block block = bf.newBlock( PARAM_PATHBAR_UNIT_DEF );

		BlockList blocks = bf.newBlockList();

		if ( getServletWebComponent() != null ) {
			PageHistoryList pageHistoryList = getServletWebComponent().getPageHistoryList();
			if ( pageHistoryList != null ) {
				forwardEnabled = pageHistoryList.isNextAvailable();			

				List forwardNamesList = pageHistoryList.getForwardHistoryPages();

				if (forwardNamesList!=null && forwardNamesList.size() >0) {
					for ( int i = 0; i < forwardNamesList.size(); i++ ) {
						ParameterBuilder bb = getAppContext().getContainerServices().newURIParameterBuilder();

						// Forward entries are addressed by positive offsets: the first listed page
						// is "1", the second is "2", and so on.
						bb.addEventInfo( getOpenHistoryPage( String.valueOf( i + 1 )), 880, 0 );

						// Create a block with the item's name and the URI
						Block item = bf.newBlock();
						// Forward names are HTML-encoded, while the back picker encodes only
						// script end tags.
						item.setOrCreateProperty( PARAM_NAME, "String", HTMLHelper.encode(( String )forwardNamesList.get( i )) );
						item.setOrCreateProperty( PARAM_HREF, "String", bb.toString() );

						// Add to forward picklist
						blocks.add( item );
					}
				}
			}
		}

		if ( forwardEnabled ) {
			ParameterBuilder pb = getAppContext().getContainerServices().newURIParameterBuilder();
			pb.addEventInfo( getForwardButtonEvent(), 880, 0 );

			block.getProperty( PARAM_HREF ).setValue( pb.toString() );
		} else {
			// A disabled forward button still carries its picker items; only its href becomes "#".
			block.getProperty( PARAM_HREF ).setValue( "#" );
		}

		block.getProperty( PARAM_NAME ).setValue( "Forward" );

		block.getProperty( PARAM_DESCPTION ).setValue( getDescriptor( 4489 ) );

		block.getProperty( PARAM_ENABLED ).setValue( forwardEnabled );

		block.getProperty( PARAM_ITEMS ).setValue( blocks );

		return block;
    }

	protected Block getBackPickerButton()
		throws Exception
	{
		// Defaults to true for the same reason as forwardEnabled, when no history is available.
		boolean		backEnabled = true;

		Block block = bf.newBlock( PARAM_PATHBAR_UNIT_DEF );

		BlockList blocks = bf.newBlockList();

		if ( getServletWebComponent() != null ) {
			PageHistoryList pageHistoryList = getServletWebComponent().getPageHistoryList();

			if ( pageHistoryList != null ) {
				backEnabled = pageHistoryList.isPreviousAvailable();	
				
				List backNamesList = pageHistoryList.getBackHistoryPages();
				if ( backNamesList != null && backNamesList.size() > 0) {
					for ( int i = 0; i < backNamesList.size(); i++ ) {
						// For example, i=0 gives offset "-1" and i=2 gives "-3".
						ParameterBuilder bb = getAppContext().getContainerServices().newURIParameterBuilder();

						// back history pages are addressed with negative offsets
						bb.addEventInfo(getOpenHistoryPage( String.valueOf( (i + 1) * -1 )), 880, 0 );

						// Create a block with the item's name and the URI
						Block item = bf.newBlock();						
						String str = ( String )backNamesList.get( i );
						// Back names pass through scriptEndTagEncoder rather than
						// HTMLHelper.encode, so they are encoded differently from forward entries.
						item.setOrCreateProperty( PARAM_NAME, "String", scriptEndTagEncoder.encode(str).toString());
						item.setOrCreateProperty( PARAM_HREF, "String", bb.toString() );

						// Add to backward picklist
						blocks.add( item );
					}
				}
			}
		}

		if ( backEnabled ) {
			ParameterBuilder pb = getAppContext().getContainerServices().newURIParameterBuilder();
			pb.addEventInfo(getBackButtonEvent(), 880, 0 );

			block.getProperty( PARAM_HREF ).setValue( pb.toString() );
		} else {
			// A disabled back button still lists its history items in PARAM_ITEMS.
			block.getProperty( PARAM_HREF ).setValue( "#" );
		}

		block.getProperty( PARAM_NAME ).setValue( "Back" );

		block.getProperty( PARAM_DESCPTION ).setValue( getDescriptor( 373 ));

		block.getProperty( PARAM_ENABLED ).setValue( backEnabled );

		block.getProperty( PARAM_ITEMS ).setValue( blocks );

		return block;
    }

	protected Block getHomeButton()
		throws Exception
	{
		Block block = bf.newBlock( PARAM_PATHBAR_UNIT_DEF );

		ParameterBuilder pb = getAppContext().getContainerServices().newURIParameterBuilder();
		pb.addEventInfo( getOpenDesktopEvent(), 880, 0 );

		block.getProperty( PARAM_NAME ).setValue( "Home" );

		block.getProperty( PARAM_HREF ).setValue( pb.toString() );

		// Uses descriptor 1 as the tooltip; the name "Home" is fixed text.
		block.getProperty( PARAM_DESCPTION ).setValue( getDescriptor( 1 ) );

		block.getProperty( PARAM_ENABLED ).setValue( true );

		return block;
    }

	protected BlockList getStarburstMenu()
    {
		// As in getExtraLinks, name is null, so the messages always come from
		// getAppContext().getMessages().
		BlockList blocks = bf.newBlockList();

		Messages messages = null;
		String name = null;
		if ( StringUtils.isNotEmpty( name )) {
			messages = getAppContext().getMessagesManager().getMessages( name );
		} else {
			messages = getAppContext().getMessages();
		}

		try {
			String loginPageName = getAppContext().getBrowserSettings().getHttpSessionValue("lpn");
			TemplateInfo templateInfo = (TemplateInfo)getAppContext().getPageManager().getPage(loginPageName).getTemplateInfoList().get(0);
			ShortcutListSet shortcutListSet = templateInfo.getShortcutListSet();
			// Lists are matched on their "name" attribute here, whereas getExtraLinks matches on
			// getName().
			List ignoreZones = Arrays.asList(new String[] { "help", "account", "addFolder" });
			for(int i = 0; i < shortcutListSet.size(); i++) {
				ShortcutList shortcutList = (ShortcutList)shortcutListSet.get(i);
				// Each list keeps its position in the set as its group index, skipped lists
				// included. For example, with [main, help, tools], main (index 0) gets no marker,
				// help is skipped, and the first item of tools (index 2) gets grp=true.
				if (!ignoreZones.contains(shortcutList.getAttribute("name").toString())) {
					loadShortcutList(
							shortcutList, blocks, messages, i);
				}
			}
		}
		catch(IllegalArgumentException e) {
			// The same narrow "Invalid object ID " case is tolerated here, which leaves the menu
			// with the lists loaded so far.
			if (!e.getMessage().equals("Invalid object ID ")) {
				throw e;
			}
		}
		return blocks;
    }

	private void prepareMarkupOutput(  MarkupOutput mo ) {
		AppContext appCtx = getAppContext();
		BlockContext blkCtx = new BlockContext( appCtx );
		// Forces the JSON content type on the block context before any block is added to the
		// output.
		blkCtx.setUnconditionalContentType("json");
		mo.setBlockContext( blkCtx );
	}
}
