/*
 * Adds and removes tags on one object given by ID and numeric type. Tags are objects kept in a
 * fixed folder, and a link is the pair {tag, object} stored in the link items of a fixed links
 * object and then saved. processRequest reads the comma-separated add and remove lists and loads
 * the folder's current tags once per list with getObjectTags. It resolves each name to an ID with
 * findTagObjectID. Adding creates a missing tag in that folder through addTag before linking,
 * while removing only acts on tags that already exist. The whole add list is handled before the
 * remove list.
 */
package com.ralrerix.web.app.tasks;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.web.beans.BeanFactory;
import com.ralrerix.web.beans.FolderBean;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.objects.WebDisplayUnit;
import com.ralrerix.web.objects.WebDisplayUnits;
import com.ralrerix.web.objects.WebFolder;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebLink;
import com.ralrerix.web.objects.WebLinkItems;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebObjectSource;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebObjectsFactory;
import com.ralrerix.web.tasks.TaskException;
import com.ralrerix.web.tasks.TaskParameterMetadata;
import com.ralrerix.web.tasks.TaskRequestContext;

import java.util.StringTokenizer;

public class EditObjectTagTask extends AbstractAppTask {
	
	public static final String WEB_LINKS_ID			= "814B78BB47E6EE0C371A438FF4CECECF"			; //Hard coded internal Web Links ID
	/**
	 * addTag saves new tags in this folder and getObjectTags lists its children, so adding and
	 * removing look for tags in the same place.
	 */
	public static final String OBJECT_TAGS_FOLDER_ID = "67FB3A504748414B28A26FAE73B23726"			; //Hard coded internal Web Folder that will contain Tag objects

	protected static final String PARAM_NAME_OBJECT_ID 			= "objectID"				; //GUID of Object (report, doc etc) which tag will be linked to
	protected static final String PARAM_NAME_OBJECT_TYPE 			= "objectType"				; //Type of object  which tag will be linked to
	protected static final String PARAM_TAG_ADD_NAME_LIST 			= "addTagList"				; //List of tags to be added and linked to object
	protected static final String PARAM_TAG_REMOVE_NAME_LIST 		= "removeTagList"			; //List of tags to be removed and unlinked from object

	/**
	 * Parameter handles filled by the constructor; processRequest reads each one from the request
	 * keys.
	 */
	protected TaskParameterMetadata objectIDTaskParam;
	protected TaskParameterMetadata objectTypeTaskParam;
	protected TaskParameterMetadata addTagListTaskParam;
	protected TaskParameterMetadata removeTagListTaskParam;

	public EditObjectTagTask() {
		super("This task adds or removes tags to a report or document");
		addSessionStateParam(false, null);
		objectIDTaskParam = addParameterMetadata(PARAM_NAME_OBJECT_ID, "The Object(report doc etc) which is to be linked to a Tag", true, null );
		objectTypeTaskParam = addParameterMetadata(PARAM_NAME_OBJECT_TYPE, "The Object Type of the Object(report doc etc) which is to be linked to a Tag", true, null );
		addTagListTaskParam = addParameterMetadata(PARAM_TAG_ADD_NAME_LIST, "List of Tags to add separated by comma", true, null );
		removeTagListTaskParam = addParameterMetadata(PARAM_TAG_REMOVE_NAME_LIST, "List of Tags to remove separated by comma", true, null );

	}

	@Override
	public void processRequest(TaskRequestContext context, MarkupOutput markupOutput) throws TaskException {
		String addTagList = addTagListTaskParam.getValue(context.getRequestKeys());
		String removeTagList = removeTagListTaskParam.getValue(context.getRequestKeys());
		String objectID = objectIDTaskParam.getValue(context.getRequestKeys());
		String objectType = objectTypeTaskParam.getValue(context.getRequestKeys());

		// The session found under "sessionState" supplies the factory and object source used by
		// every later lookup.
		WebIServerSession s = context.getWebIServerSession("sessionState", null);
		WebObjectsFactory factory = s.getFactory();
		WebObjectSource source = factory.getObjectSource();

		if (addTagList != null) {

			// Tokens are split on commas only, so "a, b" yields "a" and " b" with its leading
			// space, and an empty entry as in "a,,b" is skipped. A name must equal a tag's display
			// name exactly.
			StringTokenizer tkn = new StringTokenizer(addTagList, ",");
			WebDisplayUnits tags = getObjectTags(s);

			while(tkn.hasMoreTokens()){

				// addTag consumes the next token itself, so each pass of this loop handles exactly
				// one name.
				WebObjectInfo tag = addTag(factory, source, tkn, tags);

				linkTagAndObject(objectID, objectType, factory, tag);
			}

		}

		if (removeTagList != null) {

			StringTokenizer tkn = new StringTokenizer(removeTagList, ",");
			WebDisplayUnits tags = getObjectTags(s);

			while(tkn.hasMoreTokens()){
				String tagName = tkn.nextToken();

				String tagID = "";

				// getObjectTags returns null when the folder can't be read; tagID then stays empty
				// and the name is skipped.
				if (tags != null) {
					tagID = findTagObjectID(tags, tagName);
				}

				//For now, we will assume tag already exists so that we will not implicitly add a tag.
				if (StringUtils.isNotEmpty(tagID)) {
					// A non-numeric objectType makes parseInt throw NumberFormatException, which
					// is an IllegalArgumentException, so this name is passed over and the loop
					// moves on to the next one.
					try {
						WebLink automatedLinksObject = (WebLink)factory.getObjectSource().getObject(WEB_LINKS_ID, 52, true);
						WebLinkItems linkItems = automatedLinksObject.getLinkItems();
						WebObjectInfo tagObj = factory.getObjectSource().getObject(tagID, 65, true);
						WebObjectInfo obj = (WebObjectInfo)factory.getObjectSource().getObject(objectID, Integer.parseInt(objectType), true);
						// Same tag-then-object order as the pair built in linkTagAndObject.
						WebObjectInfo[] links = new WebObjectInfo[] {tagObj, obj};
						
						linkItems.remove(links);
						// Each name is saved on its own, so a failure on a later name leaves
						// earlier removals in place.
						linkItems.save();
					} catch (WebObjectsException e) {
					
					} catch(IllegalArgumentException ex){
						// do nothing
					}
				}
			}
 		}
	}

	/**
	 * Consumes one token from tkn, so callers must check hasMoreTokens first. A tag that already
	 * has that exact name is fetched by ID; otherwise a new tag object is created and saved in the
	 * tags folder. Returns null when the fetch or the save fails with WebObjectsException or
	 * IllegalArgumentException. A missing folder throws TaskException instead.
	 */
	public static WebObjectInfo addTag(WebObjectsFactory factory, WebObjectSource source,
			StringTokenizer tkn, WebDisplayUnits tags)
			throws TaskException {
		WebObjectInfo tag = null;
		String tagName = tkn.nextToken();
		String tagID = findTagObjectID(tags, tagName);

		if(StringUtils.isEmpty(tagID)){
			WebObjectInfo newTag = factory.getObjectSource().getNewObject(65, tagName);
			try {
				WebFolder folder = (WebFolder)source.getObject(OBJECT_TAGS_FOLDER_ID, 8);

				//If this folder doesn't exist in this metadata, throw TaskException
				if(folder == null){
					throw new TaskException("Tags folder with id ='" + OBJECT_TAGS_FOLDER_ID + "' cannot be found in metadata");
				}

				tag = source.saveAs(newTag, tagName, folder, false);

				tag.getID();//if save is successful, tag now exists

			} catch (WebObjectsException e) {
				System.out.println(e);
			}catch(IllegalArgumentException ex){
				// do nothing
			}
		}else{
			try {
				tag = factory.getObjectSource().getObject(tagID, 65, true);
			} catch (WebObjectsException e) {
			} catch(IllegalArgumentException ex){
				// do nothing
			}

		}
		return tag;
	}

	/**
	 * Fetches the object by ID and parsed type, adds the pair {tag, obj} to the links object's
	 * items and saves them. A WebObjectsException or IllegalArgumentException, including one from
	 * a non-numeric objectType, ends the method without rethrowing.
	 */
	private void linkTagAndObject(String objectID, String objectType,
			WebObjectsFactory factory, WebObjectInfo tag) {
		try {
			WebObjectInfo obj = (WebObjectInfo)factory.getObjectSource().getObject(objectID, Integer.parseInt(objectType), true);

			WebObjectInfo[] links = new WebObjectInfo[] {tag, obj};

			WebLink automatedLinksObject = (WebLink)factory.getObjectSource().getObject(WEB_LINKS_ID, 52, true);
			WebLinkItems linkItems = automatedLinksObject.getLinkItems();
			linkItems.add(links);
			linkItems.save();

		} catch (WebObjectsException e) {
		}catch(IllegalArgumentException ex){
			// do nothing
		}
	}

	/**
	 * Linear search by exact, case-sensitive display name in which the first match wins. Returns
	 * "" when nothing matches, and callers test for that with StringUtils emptiness checks. tags
	 * must not be null.
	 */
	public static String findTagObjectID(WebDisplayUnits tags, String tagName) {
		String tagID = "";

		for(int i=0; i < tags.size(); i++){
			WebDisplayUnit tag = tags.get(i);

			if (tagName.equals(tag.getDisplayName())){
				tagID = tag.getID();
				break;
			}
		}
		return tagID;
	}

	/**
	 * Lists the tags folder through a FolderBean that uses the active session and is restricted to
	 * the tag type, and returns the folder's child units. Returns null if the bean can't be
	 * created or the folder read fails.
	 */
	public static WebDisplayUnits getObjectTags(WebIServerSession s) {

		WebDisplayUnits tags = null;

		//Return list of objects inside of folder OBJECT_TAGS_FOLDER_ID
		try {
			FolderBean fb = (FolderBean)BeanFactory.getInstance().newBean("FolderBean");
			fb.setObjectID(OBJECT_TAGS_FOLDER_ID);
			fb.setSessionInfo(s.getSessionList().getActiveSession());
			fb.getTypeRestrictions().add(new Integer(65));
			tags = fb.getObjectInfo().getChildUnits();
			fb.collectData();

		} catch (WebObjectsException e) {

		} catch (WebBeanException e) {

		}

		return tags;

	}

}
