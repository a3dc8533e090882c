/*
 * Turns the folder held by a FolderBean into a "Folder" block and adds it to the markup output,
 * shaped by the formal parameters registered in the constructor. initializeTransform must run
 * first so _folderBean is set. transformForRequestSuccessful then loads _folder, and
 * createFolderBlock fills the block with folder info, the sorted child items (each built by
 * createObjectInfoBlock and buildObjInfoProp), shortcut folders under "sc" and an ancestor chain
 * under "anc". buildFolderObjectLinks fills the shared folderLinkItems field before items are
 * built, and getTagStringList reads it for each item's "tgs" tags. Any exception becomes an empty
 * block, with an "mstrerr" error block in most cases.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.WebTools;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.FolderLink;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.app.utils.HTTPHelper;
import com.ralrerix.web.app.utils.ShortcutHelper;
import com.ralrerix.web.beans.FolderBean;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.Transformable;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.blocks.BlockFactory;
import com.ralrerix.web.blocks.BlockList;
import com.ralrerix.web.blocks.BlockProperty;
import com.ralrerix.web.objects.SimpleList;
import com.ralrerix.web.objects.WebAttribute;
import com.ralrerix.web.objects.WebDisplayUnitEntry;
import com.ralrerix.web.objects.WebDisplayUnits;
import com.ralrerix.web.objects.WebFolder;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebLink;
import com.ralrerix.web.objects.WebLinkItem;
import com.ralrerix.web.objects.WebLinkItems;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebObjectSource;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebPrompt;
import com.ralrerix.web.objects.WebShortcut;
import com.ralrerix.web.objects.WebViewMediaSettings;
import com.ralrerix.web.transform.FormalParameter;
import com.ralrerix.web.transform.FormalParameterAnnotation;
import com.ralrerix.webapi.EnumDSSXMLObjectTypes;

import java.util.Comparator;
import java.util.List;

public class MojoFolderTransform extends AbstractMojoTransform {

	private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.MojoFolderTransform";

	/**
	 * Registers every parameter with a type code, a default and a description. The code 4 goes
	 * with Boolean defaults, 2 with integer defaults and 1 with the string default. The defaults
	 * are ascending sort on field 6, context id -1, hidden ancestors included, an empty search
	 * pattern, and every other flag false.
	 */
	public MojoFolderTransform() {
		sortAscending = addFormalParameter(FP_SORT_ASCENDING, 4, 
				Boolean.TRUE, "Indicates the order to use while sorting the folder contents.");
		setAnnotation(sortAscending, FormalParameterAnnotation.USABLE);
		sortField = addFormalParameter(FP_SORT_FIELD, 2, 6, 
				"Indicates the field to use while sorting the folder contents.");
		setAnnotation(sortField, FormalParameterAnnotation.USABLE);
		includeObjectDesc = addFormalParameter(FP_INCLUDE_OBJECT_DESC, 4, 
				Boolean.FALSE, "Indicates whether it is need to output object description.");
		setAnnotation(includeObjectDesc, FormalParameterAnnotation.USABLE);
		includeModificationTime = addFormalParameter(FP_INCLUDE_MODIFICATION_TIME, 4, 
				Boolean.FALSE, "Indicates whether it is need to output modification time.");
		setAnnotation(includeModificationTime, FormalParameterAnnotation.USABLE);
		includeAncestorInfo = addFormalParameter(FP_INCLUDE_ANCESTOR_INFO,
				4,  
				Boolean.FALSE, "Indicates whether we will include the ancestor information");
		setAnnotation(includeAncestorInfo, FormalParameterAnnotation.USABLE);
		folderLinksContextId = addFormalParameter(FP_OB_CONTEXT_ID, 2, 
				-1, "Indicates the context id of the object");
		setAnnotation(folderLinksContextId, FormalParameterAnnotation.USABLE);
		useEncoding = addFormalParameter(FP_USE_ENCODING, 4,
				Boolean.FALSE, "Indicates whether it is need to encode object name and description");
		setAnnotation(useEncoding, FormalParameterAnnotation.USABLE);
		showObjectTags = addFormalParameter(FP_SHOW_OBJECT_TAGS, 4,
				Boolean.FALSE, "Indicates whether it needs to provide object tags");
		setAnnotation(showObjectTags, FormalParameterAnnotation.USABLE);
		searchPattern = addFormalParameter(FP_SEARCH_PATTERN, 1, "", 
				"Specifies the text that the name should include in the search.");
		setAnnotation(searchPattern, FormalParameterAnnotation.USABLE);
		includeAvailableViewMedia = addFormalParameter(FP_INCLUDE_AVAILABLE_VIEW_MEDIA, 4,
				Boolean.FALSE, "Indicates whether to include the available view media");
		setAnnotation(includeAvailableViewMedia, FormalParameterAnnotation.USABLE);
		includeHiddenAncestors = addFormalParameter(FP_INCLUDE_HIDDEN_ANCESTORS, 4,
				Boolean.TRUE, "Indicates whether to include hidden ancestor folder");
		setAnnotation(includeHiddenAncestors, FormalParameterAnnotation.USABLE);
	}

    public String getDescription() {
        return "A Transform used with the Mojo project to output Folder into a block.";
    }

	@Override
	public void initializeTransform(Transformable tranformableBean) {
		super.initializeTransform(tranformableBean);
		// The cast throws ClassCastException if the bean is not a FolderBean, and every later
		// method depends on _folderBean being set here.
		_folderBean = (FolderBean) _bean;
	}

	@Override
	public void transformForRequestSuccessful(MarkupOutput markupOutput) {
		Block block = null;
		try {
			// _folder is read by createFolderBlock and its helpers, so it must be assigned before
			// that call.
			_folder = _folderBean.getFolderObject();
			block = createFolderBlock();
		} catch (WebBeanException e) {
			// this error code yields an empty block without error details
			if (e.getErrorCode() == -2147214568) {
				// Unlike the other failure paths, this one logs nothing and attaches no "mstrerr"
				// property.
				block = BlockFactory.getInstance().newBlock();
			}
			else {
				block = BlockFactory.getInstance().newBlock();
				block.setOrCreateProperty("mstrerr", "Block", createErrorBlock(e, markupOutput));
				Log.logger.logp(Level.WARNING, CLASS_NAME,
						"transformForRequestSuccessful", "EXCEPTION", e);
			}
		} catch (Exception e) {
			block = BlockFactory.getInstance().newBlock();
			block.setOrCreateProperty("mstrerr", "Block", createErrorBlock(e, markupOutput));
			Log.logger.logp(Level.WARNING, CLASS_NAME,
					"transformForRequestSuccessful", "EXCEPTION", e);
		}
		// Every branch above assigns block, so each call adds one block to the output.
		markupOutput.addBlock(block);
	}

	/**
	 * Create Block for rendering the Folder Page.
	 * 
	 * @return A block of type Folder that contains data that can be used to render the
	 * folder page. The following properties are added to this block. 
	 * <li> n  - The display name of the folder.
	 * <li> bb - The block begin for this folder.
	 * <li> bc - The block count for this folder.
	 * <li> sz - The number of items contained in this folder.
	 * <li> pf - The id of the parent folder for the folder.
	 * <li> items - The block list of folder items.
	 */
	public Block createFolderBlock() throws Exception {
		Block block = BlockFactory.getInstance().newBlock("Folder");
		// A bean with no folder gives a bare "Folder" block with none of the documented
		// properties.
		if (_folder == null) {
			return block;
		}
		// This must run before any item is built, because buildObjInfoProp reads folderLinkItems
		// when showObjectTags is set.
		buildFolderObjectLinks();
		// Passing null ancestors makes the nested ancestor step fetch the folder's own ancestors
		// if includeAncestorInfo is set. The "anc" value written here is replaced later by
		// includeAncestorInfo(block).
		buildObjInfoProp(_folder, block, null);
		// This replaces the "n" written by buildObjInfoProp with the folder-specific name, or with
		// the project alias for the root.
		fixFolderName(_folder, block);
		// add block begin, block count, size, and parent folder info to the block
		block.getProperty("bb").setValue(_folderBean.getBlockBegin());
		block.getProperty("bc").setValue(_folderBean.getBlockCount());
		block.getProperty("sz").setValue(_folder.getChildCount());
		// A root folder, or one without a parent, gets no "pf" property.
		if (!_folder.isRoot() && _folder.getParent() != null) {
			block.getProperty("pf").setValue(_folder.getParent().getID());
		}

		WebDisplayUnits folderItems = _folder.getChildUnits();
		// add folder items, i.e. the folder contents, to the block of type list
		if (folderItems != null && !folderItems.isEmpty()) {
			Comparator<WebDisplayUnitEntry> comp = getListComparator();
			// The sort works in place, so the loop below emits items in comparator order.
			folderItems.sort(comp);
			BlockFactory bFact = BlockFactory.getInstance();
			BlockList items = bFact.newBlockList();
			block.getProperty("items").setValue(items);
			SimpleList ancestors = null;
			for (int inx = 0; inx < folderItems.size(); inx++) {
				WebObjectInfo item = (WebObjectInfo) folderItems.get(inx);
				//ancestors are fetched once, from the first item, and reused for the others
				if (isTrue(includeAncestorInfo) && StringUtils.isEmpty((Object) searchPattern.getValue()) && ancestors==null) {
					ancestors=item.getAncestors();
				}
				Block innerblock = createObjectInfoBlock(item, ancestors);
				// This only has an effect when the item itself is a folder. A shortcut to a folder
				// returns early and keeps the shortcut's display name.
				this.fixFolderName(item, innerblock);
				items.add(innerblock);
			}
		}
		includeShortcutInfo(block);
		includeAncestorInfo(block);
		return block;
	}
	
	 /**
	  * Sets "n" only for folders. The name comes from FolderNameHelper, a root folder takes the
	  * session's project alias when that alias is non-empty, and encoding runs last, so an alias
	  * is encoded as well.
	  */
	 private void fixFolderName(WebObjectInfo obj, Block block) throws WebObjectsException {
	    	if (obj.getType() != EnumDSSXMLObjectTypes.DssXmlTypeFolder)
	    		return;
	    	
	    	WebFolder folder = (WebFolder)obj;
	    	String folderName = FolderNameHelper.getFolderName(folder, _folderBean);
	    	if (folder.isRoot()) {
				WebIServerSession serverSess = getAppContext().getAppSessionManager().getActiveSession();
				if(serverSess != null && !HTTPHelper.getProjectAlias(serverSess).equals("")){
					folderName = HTTPHelper.getProjectAlias(serverSess);
				}
			}
	    	if (isTrue(useEncoding)) {
            	folderName = HTMLHelper.encode(folderName);
            }
	    	block.getProperty("n").setValue(folderName);
	    	
	    } 
	 private boolean isPublicThemesFolder(WebFolder folder) {
			// A hidden folder with this fixed ID is still shown in the nested ancestor chain.
			return "13B0366C4DCB090324BDD98D74435C8E".equals(folder.getID());
	 }

    /**
     * Builds a nested chain under "anc": a BaseBlock whose "items" list holds one Folder block,
     * whose own "items" list holds the next, ending with _folder itself. The loop runs
     * ancestors.size()+1 times, taking ancestors in getAncestors order. parentBlock advances only
     * for folders that are kept, so skipped hidden levels collapse. For example, ancestors [A,
     * B(hidden), C] with current F give A, then C, then F.
     */
    private void includeAncestorInfo(Block block) throws Exception {
		if (isTrue(includeAncestorInfo)) {
			BlockFactory bFact = BlockFactory.getInstance();
			BlockProperty anc = block.getProperty("anc");
			Block parentBlock = bFact.newBlock("BaseBlock");
			anc.setValue(parentBlock);
			SimpleList ancestors = _folder.getAncestors();
			// get all ancestors for this folder, in addition, add the currentfolder itself
			int ancNumTotal = ancestors.size();
			for (int inx = 0; inx <= ancNumTotal; inx++) {
				WebFolder folder = (inx < ancNumTotal) ? (WebFolder) ancestors.item(inx) : _folder;
				if (folder.isHidden() && !isPublicThemesFolder(folder))
					continue;
				BlockProperty items = parentBlock.getOrCreateProperty("items", "List");
				BlockList subfolderBlockList = bFact.newBlockList();
				items.setValue(subfolderBlockList);
				Block innerblock = bFact.newBlock("Folder");
				subfolderBlockList.add(innerblock);
				this.buildObjInfoProp(folder, innerblock, null);
				fixFolderName(folder, innerblock);
				parentBlock = innerblock;
			}
		}
    }
	
    /**
     * Builds a flat "anc" for one item: a BaseBlock with a single "items" list holding one Folder
     * block per kept ancestor. Only folder types 1 and 4 are kept. Hidden ones are dropped unless
     * includeHiddenAncestors is set, and those that stay get hid=true. With ancestors [P(type 1),
     * Q(hidden, type 1), R(type 2)] and includeHiddenAncestors false, the list is [P]. Any
     * exception is logged as a warning, leaving the block partly filled.
     */
    private void includeAncestorInfo(Block block, WebObjectInfo item, SimpleList ancestors) {
		if (isTrue(includeAncestorInfo)) {
			if (ancestors == null) {
				// When the caller has no shared ancestors (search mode, or the folder itself),
				// they are fetched from the item that was passed in.
				ancestors = item.getAncestors();
			}
			int ancNumTotal = ancestors.size();
			BlockFactory bFact = BlockFactory.getInstance();
			try {
                Block tempBlock = bFact.newBlock("Folder");
               BlockProperty anc = tempBlock.getProperty("anc");
               Block parentBlock = bFact.newBlock("BaseBlock");
               anc.setValue(parentBlock);
               // anc property
               BlockProperty prop = block.getOrCreateProperty("anc", "Block");
               prop.setValue(parentBlock);
               // fill in items property
               BlockProperty items = parentBlock.getOrCreateProperty("items", "List");
               BlockList subfolderBlockList = bFact.newBlockList();
               items.setValue(subfolderBlockList);

                for (int inx = 0; inx < ancNumTotal; inx++) {
                        WebFolder folder = (inx < ancNumTotal) ? (WebFolder) ancestors.item(inx) : _folder;
                        if (folder.isHidden() && !isTrue(includeHiddenAncestors))
                                continue;
                        if ((folder.getFolderType() == 1) || 
                        		folder.getFolderType() == 4) {
                            Block innerblock = bFact.newBlock("Folder");
                            subfolderBlockList.add(innerblock);
                            innerblock.getProperty("did").setValue(folder.getID());
                            innerblock.getProperty("t").setValue(folder.getType());
                            if (folder.isHidden()) {
                            	innerblock.getOrCreateProperty("hid", "Boolean").setValue(folder.isHidden());
                            }
                            fixFolderName(folder, innerblock);
                    }
                }
			} catch (Exception e) {
				Log.logger.logp(Level.WARNING, CLASS_NAME,
						"includeAncestorInfo", e.getMessage());
			}
		}
    }
	
	/**
	 * Fills "sc" with one Folder block per folder link for the context id and current project. The
	 * root folder link is placed first when it has no feature id or its feature is available. A
	 * non-numeric folderLinksContextId makes getIntValue throw before anything is set, and that
	 * error is logged as SEVERE.
	 */
	private void includeShortcutInfo(Block block) throws Exception {
		try {
			int sContextId = this.getIntValue(folderLinksContextId);
			BlockFactory bFact = BlockFactory.getInstance();
			BlockProperty anc = block.getProperty("sc");
			BlockList scBlockList = bFact.newBlockList();
			anc.setValue(scBlockList);
			List<WebFolder> FolderObjList = getAppContext().getPageManager()
					.getFolderLinkList().getFolderObjects(sContextId,getProjectID(), getAppContext(),_bean);
			FolderLink rootLink = getAppContext().getPageManager()
					.getFolderLinkList().getRootFolder(sContextId, getProjectID());
			if (rootLink != null) {
            	  if (StringUtils.isEmpty(rootLink.getFeatureId())
  				|| _bean.isFeatureAvailable(rootLink.getFeatureId())) {
            		  FolderObjList.add(0, (WebFolder) rootLink
            				.getWebFolderObject(getAppContext()));
  				}
            }
			for (WebFolder folder: FolderObjList) {
					Block item1 = bFact.newBlock("Folder");
					buildObjInfoProp(folder, item1, null);
					scBlockList.add(item1);
			}
		} catch (NumberFormatException e) {
			Log.logger.logp(Level.SEVERE, CLASS_NAME, "includeAncestorInfo",
					"folderLinksContextId argument number format exception", e);
		}
	}

	/**
	 * The block is typed "Attribute" when the item, or the target of a shortcut item, is an
	 * attribute, and "WebObjectInfo" otherwise. The original item, not the target, goes to
	 * buildObjInfoProp, so shortcut handling and "isc" still apply there.
	 */
	public Block createObjectInfoBlock(WebObjectInfo item, SimpleList ancestors) throws Exception {
		WebObjectInfo baseItem = item;
		String itemTypeName = "WebObjectInfo";
		if (baseItem.getType() == EnumDSSXMLObjectTypes.DssXmlTypeShortcut) {
			baseItem = ((WebShortcut) baseItem).getTarget();
		}
		if (baseItem.getType() == EnumDSSXMLObjectTypes.DssXmlTypeAttribute) {
			itemTypeName = "Attribute";
		}

		BlockFactory bFact = BlockFactory.getInstance();
		Block block = bFact.newBlock(itemTypeName);

		this.buildObjInfoProp(item, block, ancestors);
		String ccss = addCustomCSSClass(item);
		block.setOrCreateProperty("ccss", "String", ccss);
		return block;
	}

	/**
	 * Returns an empty string here, so "ccss" is always empty unless a subclass overrides this
	 * public method.
	 */
	public String addCustomCSSClass(WebObjectInfo item) {
    	String cssClass = "";
    	return cssClass;
    }
    
	/**
	 * For a shortcut, the name and description come from the shortcut and every other property
	 * comes from its target. baseItem keeps the shortcut itself for the ancestor lookup at the
	 * end. Optional properties ("mdt", "desc", "tgs", "ab", "icp", "avm") are set only when their
	 * flag is on or their value is non-empty.
	 */
	private void buildObjInfoProp(WebObjectInfo item, Block block, SimpleList ancestors) {
		String itemName;

		WebObjectInfo baseItem = item;
		String itemDesc;
		if (item.getType() == EnumDSSXMLObjectTypes.DssXmlTypeShortcut) {
			WebShortcut wsc = (WebShortcut) item;
			item = wsc.getTarget();
			itemName = wsc.getDisplayName();
			itemDesc = ShortcutHelper.getEffectiveDescription(getAppContext(), wsc);
			block.getProperty("isc").setValue(true);
		} else {
			itemName = item.getDisplayName();
			itemDesc = item.getDescription();
		}
		if (isTrue(useEncoding)) {
			itemName = HTMLHelper.encode(itemName);
		}
		block.getProperty("n").setValue(itemName);
		if (isTrue(includeModificationTime)) {
			String modDate = item.getModificationTime();
			if (StringUtils.isNotEmpty(modDate)) {
				block.getProperty("mdt").setValue(modDate);
			}
		}
		// The description is encoded only after the emptiness check, so an empty description never
		// produces "desc".
		if (isTrue(includeObjectDesc) && !StringUtils.isEmpty(itemDesc)){
			if(isTrue(useEncoding)) {
				itemDesc = HTMLHelper.encode(itemDesc);
			}
			block.getProperty("desc").setValue(itemDesc);

		}
		if (isTrue(showObjectTags)) {
			block.setOrCreateProperty("tgs", "String", getTagStringList(item, this.folderLinkItems));
		}
		block.getProperty("did").setValue(item.getID());
		block.getProperty("t").setValue(item.getType());
		block.getProperty("st").setValue(item.getSubType());
        block.setOrCreateProperty("et", "Integer", item.getExtendedType());
		//mark locked attributes
		if (item.getType() == EnumDSSXMLObjectTypes.DssXmlTypeAttribute) {
			try {
				// "ilk" is written only for lock type 2. If the dimension attribute lookup fails,
				// the exception is ignored and "ilk" stays absent.
				boolean isLocked = ((WebAttribute)item).getDimensionAttribute().getLockType() == 2;
				if (isLocked)
					block.getOrCreateProperty("ilk", "Boolean").setValue(isLocked);
			}catch (WebObjectsException e) {
			}
		}
        if (item.getType() == EnumDSSXMLObjectTypes.DssXmlTypePrompt) {
        	block.getOrCreateProperty("pt", "Integer").setValue(((WebPrompt)item).getPromptType());
        }	
		String abbreviation = item.getAbbreviation();
		if (StringUtils.isNotEmpty(abbreviation)) {
			block.getProperty("ab").setValue(abbreviation);
		}
		String iconPath = item.getIconPath();
		if (StringUtils.isNotEmpty(iconPath)) {
			block.getProperty("icp").setValue(iconPath);
		}
		WebViewMediaSettings vms = item.getViewMediaSettings();
		// "dvm" appears only when the settings are not default. A default mode of 2048 is written
		// as 8192 when the "flashvi" feature is unavailable: for example, mode 2048 with the
		// feature off gives dvm=8192.
		if (!vms.isDefault()) {
			block.getProperty("dvm").setValue(vms.getDefaultMode());
			if (vms.getDefaultMode()==2048 
					&& !this._folderBean.isFeatureAvailable("flashvi")) {
				block.getProperty("dvm").setValue(8192);
			}
		}
		if (isTrue(includeAvailableViewMedia)) {
			block.getProperty("avm").setValue(vms.getAvailableModes());
		}
		block.getProperty("acg").setValue(item.getAccessGranted());
		block.getOrCreateProperty("mdt","String").setValue(item.getModificationTime());	
		try {
			// If the owner cannot be read, the exception is ignored and "owner" is left unset.
			block.getOrCreateProperty("owner","String").setValue(item.getOwner().getDisplayName());
		} catch (WebObjectsException e) {
		}
		// For a shortcut, baseItem is the shortcut, so its ancestors are the shortcut's location
		// and not the target's.
		includeAncestorInfo(block, baseItem, ancestors);
	}
	
    /**
     * For each link item whose key of the item's type has the item's ID, this appends the display
     * name of that link's key of type 65, separated by commas. Two matching links tagged "x" and
     * "y" give "x,y". No match, or null links, gives "".
     */
    public static String getTagStringList(WebObjectInfo item, WebLinkItems links) {
        if (links != null) {
            StringBuilder tagString = new StringBuilder();
            int tagPosition = 0;
            for (int inx = 0; inx < links.size(); inx++) {
                WebLinkItem linkItem = links.get(inx);
                WebObjectInfo tempItem = linkItem.getKeyByType(item.getType());
                if (tempItem != null && tempItem.getID().equals(item.getID())) { 
                    WebObjectInfo tagObject = linkItem.getKeyByType(65);
                    String tagObjectName = tagObject.getDisplayName();
                    if (tagPosition > 0) {
                        tagString.append(",");
                    }
                    tagString.append(tagObjectName);
                    tagPosition++;
                }
            }
            return tagString.toString();
        } else {
            return "";
        }
    }
    
	/*
	 * Builds the comparator from the sortField and sortAscending parameters.
	 */
	@SuppressWarnings("unchecked")
	private Comparator<WebDisplayUnitEntry> getListComparator() {
		// sortField defaults to 6 and sortAscending to true, and both are passed with the session
		// to WebTools to build the comparator.
		int sortOrder = getIntValue(sortField);
		WebIServerSession sess = (WebIServerSession) _folderBean
				.getSessionInfo();
		return WebTools.getObjectComparator(sortOrder, sess,
				isTrue(sortAscending));
	}

	// get the links for the folder objects contained in the _folder if tags need to show on page
	private void buildFolderObjectLinks() throws WebObjectsException, IllegalArgumentException {
		// When tags are off, folderLinkItems is not touched, and buildObjInfoProp then never reads
		// it.
		if (isTrue(this.showObjectTags)) {
			WebDisplayUnits folderItems = _folder.getChildUnits();
			if (folderItems != null) {
				WebObjectInfo[] objArray = new WebObjectInfo[folderItems.size()];
				for (int inx = 0; inx < folderItems.size(); inx++) {
					WebObjectInfo item = (WebObjectInfo) folderItems.get(inx);
					objArray[inx] = item;
				}
				WebIServerSession serverSess = getAppContext().getAppSessionManager().getActiveSession();
				WebObjectSource webObSource = serverSess.getFactory().getObjectSource();
				// The link object is loaded by a fixed ID and type 52 from the active session's
				// object source. Its link items for all child objects are stored for
				// getTagStringList.
				WebLink webLinks = (WebLink) webObSource.getObject("814B78BB47E6EE0C371A438FF4CECECF", 52, true);
				this.folderLinkItems = webLinks.getLinkItems(objArray);
			}
		}
	}

	/**
	 * Parameter names under which the constructor registers each formal parameter.
	 */
	public static final String FP_SORT_ASCENDING = "sortAscending";

	public static final String FP_SORT_FIELD = "sortField";
	
	public static final String FP_INCLUDE_OBJECT_DESC = "includeObjectDesc";

	public static final String FP_OB_CONTEXT_ID = "folderLinksContextId";
	
	public static final String FP_INCLUDE_ANCESTOR_INFO = "includeAncestorInfo";
		
	public static final String FP_USE_ENCODING = "useEncoding";
	
	public static final String FP_INCLUDE_MODIFICATION_TIME = "includeModificationTime";

	/**
	 * Written by buildFolderObjectLinks and read by buildObjInfoProp. It stays null until tags are
	 * requested.
	 */
	WebLinkItems folderLinkItems;

	public static final String FP_SHOW_OBJECT_TAGS = "showObjectTags";
	
	public static final String FP_SEARCH_PATTERN = "searchPattern";
	
	public static final String FP_INCLUDE_AVAILABLE_VIEW_MEDIA = "includeAvailableViewMedia";
	
	public static final String FP_INCLUDE_HIDDEN_ANCESTORS = "includeHiddenAncestors";
	
	/**
	 * Set once in initializeTransform and read by every builder and feature check.
	 */
	private FolderBean _folderBean;
	
	/**
	 * Set on each transformForRequestSuccessful call. A null value makes createFolderBlock return
	 * an empty Folder block.
	 */
	private WebFolder _folder;
	
	private FormalParameter sortAscending;

	private FormalParameter sortField;
	
	private FormalParameter includeObjectDesc;
	
	private FormalParameter folderLinksContextId;
	
	private FormalParameter includeAncestorInfo;
		
	private FormalParameter useEncoding;

	private FormalParameter showObjectTags;

	private FormalParameter includeModificationTime;
	
	private FormalParameter searchPattern;
	
	private FormalParameter includeAvailableViewMedia;
	
	private FormalParameter includeHiddenAncestors;
}
