package com.ralrerix.web.tasks;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.blocks.BlockFactory;
import com.ralrerix.web.blocks.BlockList;
import com.ralrerix.web.objects.WebFolder;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebObjectSource;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebObjectsFactory;
import com.ralrerix.web.objects.WebSearch;
import com.ralrerix.web.objects.admin.users.WebUserEntity;

/**
 * This task provides users/user groups related information services.
 */
public class UserServicesTask extends AbstractBaseTask {
	protected static final String TASK_DESC = "This task provides users/user groups related information services.";
	
	protected static final String PARAM_NAME_SEARCH_PATTERN = "searchPattern";	
	protected static final String PARAM_NAME_NAME_WILDCARDS = "nameWildcards";	

	protected static final String PARAM_NAME_BLOCK_COUNT = "blockCount";
	protected static final String PARAM_NAME_BLOCK_BEGIN = "blockBegin";
	
	/*Only returns the top level user groups*/
	protected static final String PARAM_NAME_TOPGROUPS_ONLY = "topGroupsOnly";

	/*The following constants are Block Names*/

	/**
	 * The block type used for returning user search results or top level user groups. <p>
	 * It has "{@link #BLP_SEARCH_RESULT_SEARCH_PATTERN}",
	 * "{@link #BLP_SEARCH_RESULT_NAME_WILDCARDS}",
	 * "{@link #BLP_SEARCH_RESULT_BLOCK_BEGIN}", "{@link #BLP_SEARCH_RESULT_BLOCK_COUNT}",
	 * "{@link #BLP_SEARCH_RESULT_TOTAL_SIZE}", and "{@link #BLP_SEARCH_RESULT_ITEMS}"
	 * in it.
	 */
	protected static final String BLK_SEARCH_RESULT = "SearchResult";
	
	/**
	 * The block type used for returning a user entity info .
	 * <p> It has "{@link #BLP_WEBOBJECTINFO_DSSID}",
	 * "{@link #BLP_WEBOBJECTINFO_TYPE}", "{@link #BLP_WEBOBJECTINFO_SUBTYPE}",
	 * "{@link #BLP_WEBOBJECTINFO_NAME}", "{@link #BLP_WEBOBJECTINFO_DESC}",
	 * "{@link #BLP_WEBOBJECTINFO_ABBREVIATION}", etc, in it.
	 */
	protected static final String BLK_USER_ENTITY = "UserEntity";
	
	/**
	 * This property specifies the search text that the name follows, applicable for
	 * the Block: {@link #BLK_SEARCH_RESULT}
	 */
	protected static String BLP_SEARCH_RESULT_SEARCH_PATTERN = PARAM_NAME_SEARCH_PATTERN;	
	
	/**
	 * This property specifies how the search text is used in searches, applicable for
	 * the Block: {@link #BLK_SEARCH_RESULT}
	 */
	protected static String BLP_SEARCH_RESULT_NAME_WILDCARDS = PARAM_NAME_NAME_WILDCARDS;	
	
	/**
	 * This property specifies what is the position of the first item in this
	 * block within the result whole set, applicable for the Block: {@link #BLK_SEARCH_RESULT}
	 */
	protected static String BLP_SEARCH_RESULT_BLOCK_BEGIN = "bb";
	
	/**
	 * This property specifies the number of returned items in the current block,
	 * applicable for the Block: {@link #BLK_SEARCH_RESULT}
	 */
	protected static String BLP_SEARCH_RESULT_BLOCK_COUNT = "bc";
	
	/**
	 * This property specifies the size of the whole result set,
	 * applicable for the Block: {@link #BLK_SEARCH_RESULT}
	 */
	protected static String BLP_SEARCH_RESULT_TOTAL_SIZE = "sz";
	
	/**
	 * This is a Block array property, for each of its sub items, it should be some
	 * Block of type {@link #BLK_USER_ENTITY}, applicable for
	 * the Block: {@link #BLK_SEARCH_RESULT}
	 */
	protected static String BLP_SEARCH_RESULT_ITEMS = "items";
	
	/**
	 * This property specifies whether the entity is a user group, applicable for
	 * the Block: {@link #BLK_USER_ENTITY}
	 */
	protected static String BLP_ENTITY_IS_GROUP = "isGroup";
	
	/**
	 *
	 * This property specifies the abbreviation of the entity, applicable for
	 * the Block: {@link #BLK_USER_ENTITY}
	 *
	 */
	protected static final String BLP_WEBOBJECTINFO_ABBREVIATION = "ab";
	
	/**
	 * This property specifies the description of the entity, applicable for
	 * the Block: {@link #BLK_USER_ENTITY}
	 *
	 */
	protected static final String BLP_WEBOBJECTINFO_DESC = "desc";
	
	/**
	 * This property specifies the DSS ID of the entity, applicable for
	 * the Block: {@link #BLK_USER_ENTITY}
	 *
	 */
	protected static final String BLP_WEBOBJECTINFO_DSSID = "did";
	
	/**
	 * This property specifies the name of the entity, applicable for
	 * the Block: {@link #BLK_USER_ENTITY}
	 *
	 */
	protected static final String BLP_WEBOBJECTINFO_NAME = "n";
	
	/**
	 * This property specifies the subtype of the entity, applicable for
	 * the Block: {@link #BLK_USER_ENTITY}
	 *
	 */
	protected static final String BLP_WEBOBJECTINFO_SUBTYPE = "st";
	
	/**
	 * This property specifies the type of the entity, applicable for
	 * the Block: {@link #BLK_USER_ENTITY}
	 *
	 */
	protected static final String BLP_WEBOBJECTINFO_TYPE = "t";
	
	/**
	 * The uuid of the system folder that contains user groups.
	 */
	protected static final String USER_GROUP_SYSTEM_FOLDER_ID = "73F7482511D3596C60001B8F67019608";

	/**
	 * Field initializers run before this body, so blockBegin and blockCount are registered before
	 * topGroupsOnly, searchPattern and nameWildcards.
	 */
	public UserServicesTask() {
		super(TASK_DESC);
		
		//add parameters for the users and user groups list
		topGroupsOnly = addParameterMetadata(PARAM_NAME_TOPGROUPS_ONLY, "This is a parameter specifing whether we shall only return the top level " +
				"user groups. ", false, Boolean.FALSE, "boolean", null);
		
		searchPattern = addParameterMetadata(PARAM_NAME_SEARCH_PATTERN, "Specifies the text that the name should include in the search.", false, "");
		
		// The default of 2 matches none of the switch cases in processRequest, so by default a
		// non-empty pattern is searched exactly as given, without the wildcard flag.
		nameWildcards = addParameterMetadata(PARAM_NAME_NAME_WILDCARDS, "Specifies whether the search will include wildcards.", false, 
			    Integer.valueOf(2), "int", null);
		
		// Registers the session state parameter whose name processRequest uses to look up the
		// IServer session.
		addSessionStateParam (false, null);
	}
	
	/*Please see {@link Task#processRequest(TaskRequestContext, TaskOutput)}*/
	public void processRequest(TaskRequestContext context, TaskOutput out) throws TaskException {

		try {
			RequestKeys requestKeys = context.getRequestKeys();
			
			checkForRequiredParameters(requestKeys);
			
			WebIServerSession currentSession = context.getWebIServerSession(sessionStateParam.getName(), null);
			
			// The privilege check runs before any block or search work, so an unprivileged user
			// gets a TaskException and no partial result.
			checkUserPrivilege(currentSession);
			
			WebObjectsFactory factory = currentSession.getFactory();
			WebObjectSource objSrc = factory.getObjectSource();
			
			BlockFactory blockFactory = BlockFactory.getInstance();
			Block searchResult = blockFactory.newBlock(BLK_SEARCH_RESULT);
			
			boolean isTopGroupsOnly = topGroupsOnly.getBooleanValue(requestKeys);
			
			WebFolder foundItems = null;
			
			if (isTopGroupsOnly) {
				foundItems = getTopUserGroups(currentSession, objSrc);
				
				includeItemsInfo(searchResult, foundItems);
				
				// Total size is the folder's child count, which can exceed the number of items
				// emitted because includeItemsInfo drops entries without the first access bit.
				searchResult.getProperty(BLP_SEARCH_RESULT_TOTAL_SIZE).setValue(foundItems.getChildCount());
				
			}else {
				String searchPatternValue = searchPattern.getValue(requestKeys);
				int nameWildcardsValue = nameWildcards.getIntValue(requestKeys);
				int blockBeginValue = blockBegin.getIntValue(requestKeys);
				int blockCountValue = blockCount.getIntValue(requestKeys);
				
				searchResult.getProperty(BLP_SEARCH_RESULT_SEARCH_PATTERN).setValue(searchPatternValue);
				searchResult.getProperty(BLP_SEARCH_RESULT_NAME_WILDCARDS).setValue(nameWildcardsValue);
				
				boolean doWildcardSearch = false;
				
				// An empty pattern turns into a wildcard-only search, so it lists every matching
				// user and group whatever nameWildcards says.
				if (StringUtils.isEmpty(searchPatternValue)) {
					doWildcardSearch = true;
					searchPatternValue = "*";
				}else {
					// 4: starts with, 8: ends with, 1: contains; anything else is searched as given
					switch (nameWildcardsValue) {
					case 4:
						doWildcardSearch = true; 
						searchPatternValue = searchPatternValue + "*";
						break;
					case 8:
						doWildcardSearch = true; 
						searchPatternValue = "*" + searchPatternValue;
						break;
					case 1:
						doWildcardSearch = true; 
						searchPatternValue = "*" + searchPatternValue + "*";
						break;
					}
				}
				
				// A blockCount of -1 (the default) is passed through unchanged to
				// WebSearch.setBlockCount.
				foundItems = searchForUsers(currentSession, searchPatternValue, blockBeginValue, blockCountValue, doWildcardSearch);
				
				// The undecorated pattern is passed here, not the one with added asterisks.
				int foundItemsCount = includeItemsInfoNoTgOnly(searchResult, foundItems, currentSession, searchPattern.getValue(requestKeys));
				searchResult.getProperty(BLP_SEARCH_RESULT_TOTAL_SIZE).setValue(foundItemsCount);
			}
			
			// foundItems is non-null on both branches at this point, so the paging values always
			// come from the returned folder rather than from the request.
			searchResult.getProperty(BLP_SEARCH_RESULT_BLOCK_BEGIN).setValue(foundItems.getBlockBegin());
			searchResult.getProperty(BLP_SEARCH_RESULT_BLOCK_COUNT).setValue(foundItems.getBlockCount());

			context.setRootBlock(searchResult, out.getPrimaryContent(true));

		}catch (TaskException e) {
			// Only the message is kept; the original exception and its cause are not chained.
			throw new TaskException(e.getMessage());
		}catch (Throwable e) {
			// Every other failure, including runtime exceptions, surfaces as this fixed message
			// with code -1.
			throw new TaskInternalException(-1, "Some unexpected web server error happened!");
		}
	}
	
	protected void buildEntityInfo (WebObjectInfo objectInfo, Block block) {
		
		block.getProperty(BLP_WEBOBJECTINFO_DSSID).setValue(objectInfo.getID());
		block.getProperty(BLP_WEBOBJECTINFO_TYPE).setValue(objectInfo.getType());
		block.getProperty(BLP_WEBOBJECTINFO_SUBTYPE).setValue(objectInfo.getSubType());
		block.getProperty(BLP_WEBOBJECTINFO_NAME).setValue(objectInfo.getName());
		block.getProperty(BLP_WEBOBJECTINFO_DESC).setValue(objectInfo.getDescription());
		// Only WebUserEntity instances get the isGroup property; other WebObjectInfo entries leave
		// it unset in the block.
		block.getProperty(BLP_WEBOBJECTINFO_ABBREVIATION).setValue(objectInfo.getAbbreviation());
		
		if (objectInfo instanceof WebUserEntity) {
			WebUserEntity userEntity = (WebUserEntity)objectInfo;
			block.getProperty(BLP_ENTITY_IS_GROUP).setValue(userEntity.isGroup());
		}
	}
	
	protected void checkUserPrivilege (WebIServerSession currentSession) throws TaskException {
		WebObjectsFactory factory;
		try {
			factory = currentSession.getFactory();
			//the user must have at least one of the following privileges to use this task:
			if (!(factory.checkUserPrivilege(232)
					|| factory.checkUserPrivilege(17)
					|| factory.checkUserPrivilege(198)
					|| factory.checkUserPrivilege(50))) {
				// The user needs only one of the four privileges checked above.
				throw new TaskException("Please make sure that the user has been granted at least one of the following " +
				   "privileges to use this task: " +
				   "Web use object sharing editor, " +
				   "Web administration, " +
				   "Enable Intelligence Server administration from Web or " +
				   "Create and edit users and groups");
			}
		} catch (WebObjectsException e) {
			throw new TaskException(e.getMessage());
		}
	}
	
	/**
	 * Include the information of a folder into the represented Block.
	 * @param mainBlock the Block that the the found information will be based on
	 * @param theTargetFolder the folder whose children information is to be included into the Block
	 * @throws TaskConfigurationException if this task is not properly configured
	 */
	protected void includeItemsInfo (Block mainBlock, WebFolder theTargetFolder) throws TaskConfigurationException {
		Block blockTemp;
		int size, i;
		try {
			BlockFactory blockFactory = BlockFactory.getInstance();
			BlockList itemsList = blockFactory.newBlockList();
			
			// The list is attached before it is filled, so if the loop fails partway, mainBlock
			// already holds a partly filled list.
			mainBlock.getProperty(BLP_SEARCH_RESULT_ITEMS).setValue(itemsList);
			
			size = theTargetFolder.size();

			for (i = 0; i < size; i++) {
				
				// A block is created for every child, even one that the access check then skips.
				blockTemp = blockFactory.newBlock(BLK_USER_ENTITY);
				
				//only objects whose granted access includes the first access bit are included,
				//all others are ignored
				if ((theTargetFolder.get(i).getAccessGranted() & 1) != 0) {
					buildEntityInfo(theTargetFolder.get(i), blockTemp);

					itemsList.add(blockTemp);
				}
			}
		}catch (Exception e) {
			// Any failure in the loop, not only a missing block type, is reported with this
			// message.
			throw new TaskConfigurationException("Unable to find a required Block: " + BLK_USER_ENTITY);
		}
	}
	
	/**
	 * The session and the search text are not used; the method returns the folder's child count,
	 * not the number of items added to the block.
	 */
	protected int includeItemsInfoNoTgOnly (Block mainBlock, WebFolder theTargetFolder, WebIServerSession currentSession, 
																			String searchText) throws TaskConfigurationException {
		includeItemsInfo(mainBlock, theTargetFolder);
		return theTargetFolder.getChildCount();
	}
	
	protected WebFolder searchForUsers (WebIServerSession webIServerSession, String text, int blockBegin, int blockCount, boolean doWildcardSearch) throws WebObjectsException {

		WebObjectsFactory factory = webIServerSession.getFactory();
		WebObjectSource objSrc = factory.getObjectSource();
		
		WebSearch searchObj = objSrc.getNewSearchObject();
		searchObj.setDomain(3);
		// This is an empty hook that subclasses can override to narrow the search scope; it runs
		// before the paging and name settings.
		setSearchFolder(webIServerSession, searchObj);
		
		searchObj.setBlockBegin(blockBegin);
		searchObj.setBlockCount(blockCount);
		
		searchObj.setNamePattern(text);
		searchObj.types().add(8705);
		searchObj.types().add(8704);
		
		searchObj.setAsync(false);
		
		if (doWildcardSearch) {
			// OR keeps any search flags the object already carries and adds only this one.
			searchObj.setSearchFlags(searchObj.getSearchFlags()
		                             | 1);
		}
		
		searchObj.setFlags(536887297);
		
		// setAsync(false) is set above so that getResults can be read right after submit.
		searchObj.submit();
		
		WebFolder searchResultsFolder = searchObj.getResults();
		
		return searchResultsFolder;
	}
	
	protected void setSearchFolder (WebIServerSession webIServerSession, WebSearch searchObj) throws WebObjectsException {
	}
	
	protected WebFolder getTopUserGroups (WebIServerSession webIServerSession, WebObjectSource objSrc) throws WebObjectsException {
		WebSearch searchObj = objSrc.getNewSearchObject();
			searchObj.setDomain(3);
		
		// Unlike searchForUsers, this search starts from a fixed system folder and applies no
		// paging, so the caller reports the full result.
		searchObj.setSearchRoot(USER_GROUP_SYSTEM_FOLDER_ID);
		
		searchObj.types().add(8705);
		
		searchObj.setAsync(false);
		
		searchObj.notUses(8705);
		
		searchObj.submit();
		
		WebFolder userGroupsFolder = searchObj.getResults();
		
		return userGroupsFolder;
	}
	
	protected TaskParameterMetadata searchPattern;
	
	protected TaskParameterMetadata nameWildcards;
	
	protected TaskParameterMetadata blockBegin = addParameterMetadata(PARAM_NAME_BLOCK_BEGIN, "This is a parameter specifing the start " +
				"position of the new block of children objects.", false, Integer.valueOf(0), "int", null);

	protected TaskParameterMetadata blockCount = addParameterMetadata(PARAM_NAME_BLOCK_COUNT, "This is a parameter specifing the size " +
				"of the returned block of children objects.", false, Integer.valueOf(-1), "int", null);
	
	protected TaskParameterMetadata topGroupsOnly;
}
