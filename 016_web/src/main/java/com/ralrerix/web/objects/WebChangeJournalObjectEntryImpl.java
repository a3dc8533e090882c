package com.ralrerix.web.objects;

import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;

import org.apache.commons.lang3.StringUtils;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * The implementation of com.ralrerix.web.objects.WebChangeJournalObjectEntry.
 * 
 * @exclude
 */
public class WebChangeJournalObjectEntryImpl implements WebChangeJournalObjectEntry {

	int changeType;
	String objectID;
	String name;
	String projectID;
	int type;
	int subtype;
	String userComments;
	String systemComments;
	
	  /**
	   * Constructor For WebChangeJournalObjectEntryImpl (Default)
	   */
	public WebChangeJournalObjectEntryImpl() {
	}
	
    /**
     * Returns the change type of a ChangeJournalObjectEntry
     * 
     * @return Returns the change type of a ChangeJournalObjectEntry
     */
    @Override
    public int getChangeType() {
     return changeType;
    }

	/**
	 * Returns the object id of a ChangeJournalObjectEntry
	 * <p>
	 * @return Returns the object id of a ChangeJournalObjectEntry
	 */
	@Override
	public String getObjectID() {
	 return objectID;
	}

	/**
	 * Returns the name of a ChangeJournalObjectEntry
	 * <p>
	 * @return Returns the name of a ChangeJournalObjectEntry
	 */
	@Override
	public String getName(){
	 return name;
	}

	/**
	 * Returns the project id of a ChangeJournalObjectEntry
	 * <p>
	 * @return Returns the project id of a ChangeJournalObjectEntry
	 */
	@Override
	public String getProjectID(){
	 return projectID;
	}

	/**
	 * Returns the type of a ChangeJournalObjectEntry
	 * <p>
	 * @return Returns the type of a ChangeJournalObjectEntry
	 */
	@Override
	public int getType(){
	 return type;
	}

	/**
	 * Returns the subtype of a ChangeJournalObjectEntry
	 * <p>
	 * @return Returns the subtype of a ChangeJournalObjectEntry
	 */
	@Override
	public int getSubtype() {
	 return subtype;
	}

	/**
	 * Returns the user comments of a ChangeJournalObjectEntry
	 * <p>
	 * @return Returns the user comments of a ChangeJournalObjectEntry
	 */
	@Override
	public String getUserComments() {
	 return userComments;
	}

	/**
	 * Returns the system comments of a ChangeJournalObjectEntry
	 * <p>
	 * @return Returns the system comments of a ChangeJournalObjectEntry
	 */
	@Override
	public String getSystemComments() {
	 return systemComments;
	}
	
	  /**
	   * Starts processing SAX parsing events related to this class.
	   * 
	   * @param parser A SAX parser.
	   * @param localName
	   * @param attributes
	   * @throws SAXException
	   */
	void handle(SAXSupport parser, String localName, Attributes attributes) throws SAXException {
		// The change type is read from the "chtp" attribute of the entry's opening element before
		// child handling starts.
		changeType = SAXSupport.getIntAttribute("cjoe", attributes, "chtp");
		new ChangeJournalObjectEntryHandler(parser, null);
	}
	
	private class ChangeJournalObjectEntryHandler extends WebAbstractHandler {
		
		String currentCommentTag = "";
		
		public ChangeJournalObjectEntryHandler(SAXSupport parser, WebObjectInfoImpl obj) 
		{
			super(parser, obj);

		}

		@Override
		protected void doStartElement(String namespaceURI, String localName,
				String name, AttributesXt atts) throws SAXException {

			// Depth 1 covers direct children: the two comment wrappers, and any other element,
			// which carries the object's attributes.
			if (depth == 1) {
				switch(localName)
				{
				case "usrcmnts":
					currentCommentTag = "usrcmnts";
					break;
				case "syscmnts":
					currentCommentTag = "syscmnts";
					break;
				default:
					// Any child not named as a comment wrapper is treated as the object
					// descriptor, so an unexpected element overwrites these fields.
					objectID = atts.getStrValue("did");
					projectID = atts.getStrValue("pgd");
					type = atts.getIntValue("tp");
					subtype = atts.getIntValue("stp");
					break;
				}
			}
		}
		

		protected void doEndElement(String namespaceURI, String localName,
				String name) throws SAXException {

			if (depth == 1) {
				// The text of the closing descriptor element becomes the object name; comment
				// wrappers are excluded so their text cannot replace it.
				if (!StringUtils.equalsAny(localName, new CharSequence[]{"syscmnts", "usrcmnts"}))
					WebChangeJournalObjectEntryImpl.this.name = getText();
			}
			else if (depth == 2 && localName.equals("comment")) {
				handleComments();
			}
		}

		private void handleComments() {
			if(currentCommentTag.equals("syscmnts"))
				systemComments = getText();
			else if(currentCommentTag.equals("usrcmnts"))
				userComments = getText();
			
			// Reset so a later "comment" outside a wrapper is not filed under the previous one.
			currentCommentTag = "";
		}
	}

}
