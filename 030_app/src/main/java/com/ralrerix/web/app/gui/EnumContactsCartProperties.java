package com.ralrerix.web.app.gui;

/**
 * Interface EnumContactsCartProperties defines a set of static some properties
 * that are exposed to user via the ContactsCartAction and its subclasses.
 * 
 * User can change these properties in JSPs through a scenario like
 * <contactscart:property name="showCc" value="true">.
 * 
 */
public interface EnumContactsCartProperties {
	
	/**
	 * TO_SECTION represent for To section of a subscription.
	 */
	public static final int TO_SECTION = 0;

	/**
	 * CC_SECTION represent for CC section of a subscription.
	 */
	public static final int CC_SECTION = 1;

	/**
	 * BCC_SECTION represent for Bcc section of a subscription.
	 */
	public static final int BCC_SECTION = 2;

	// Variables used in cartTags.
	/**
	 * PERSONAL_AVAILABLE_ARGUMENT defines the argument name of personal available Contacts 
	 * list box, which will be posted to server when user click button/select an item in 
	 * personal available Contacts list box.
	 * 
	 * This argument will be interpreted by the ContactsCartAction using the value that attached
	 * to it after it is posted to the server.
	 */
	public static final String PERSONAL_AVAILABLE_ARGUMENT = "personalAvailableArgumentName";

	/**
	 * SHARED_AVAILABLE_ARGUMENT defines the argument name of shared available Contacts list 
	 * box,which will be posted to server when user click button/select an item in 
	 * shared available Contacts list box.
	 * 
	 * This argument will be interpreted by the ContactsCartAction using the value that attached
	 * to it after it is posted to the server.
	 */
	public static final String SHARED_AVAILABLE_ARGUMENT = "sharedAvailableArgumentName";

	/**
	 * SELECTED_SECTION_ARGUMENT is an array of length 3. These argument name will be 
	 * posted to server when user click button/select an item in Personal Selected list 
	 * box. These argument will be interpreted by the ContactsCartAction using the value 
	 * that attached to them after they are posted to the server.
	 */
	public static final String[] SELECTED_SECTION_ARGUMENT = { "selectedToArgumentName",
			"selectedCcArgumentName", "selectedBccArgumentName" };
	
	/**
	  * REMOVE_BUTTONS_ARGUMENT is an array of length 3. These argument name will be 
	  * posted to server when user click button/select an item in the arrays. These argument 
	  * will be interpreted by the ContactsCartAction using the value that attached to them 
	  * after they are posted to the server.
	  */
	public static final String[] REMOVE_BUTTONS_ARGUMENT = { "removeToArgumentName",
			"removeCcArgumentName", "removeBccArgumentName" };
	
	/**
	 * SELECTED_SECTION_ARGUMENT_BASE defines the argument base for firing the contacts selected events.
	 * Each argument base passed to the server will be followed by "To", "Cc" or "Bcc".
	 * 
	 * This argument base will be interpreted by the ContactsCartAction using the value that attached
	 * to it after it is posted to the server.
	 */
	public static final String SELECTED_SECTION_ARGUMENT_BASE = "selectedSectionsArgumentBase";
	
	/**
	 * ADDRESS_DEVICE_ARGUMENT defines the argument name of the address device combo box (creation frame), 
	 * which will be posted to server when user creates a new contact address.
	 */
	public static final String ADDRESS_DEVICE_ARGUMENT = "deviceArg";
	
	/**
	 * ADDRESS_NAME_ARGUMENT defines the argument name of the address creation frame,
	 * which will be posted to server when user creates a new contact address.
	 */
	public static final String ADDRESS_NAME_ARGUMENT = "addNameArg";
	
	/**
	 * ADDRESS_VALUE_ARGUMENT defines the argument value of the address creation frame,
	 * which will be posted to server when user creates a new contact address.
	 */
	public static final String ADDRESS_VALUE_ARGUMENT = "addValueArg";
	
	/**
	 * ADDRESS_NAME_DEFAULT_VALUE defines the default string used to prompt the user to 
	 * insert the new contact address name.
	 */
	public static final String ADDRESS_NAME_DEFAULT_VALUE = "addNameVal";

	/**
	 * ADDRESS_VALUE_DEFAULT_VALUE defines the default string used to prompt the user to 
	 * insert the new contact address value.
	 */
	public static final String ADDRESS_VALUE_DEFAULT_VALUE = "addValueVal";
	
	/**
	 * ADDRESS_DEVICE_DEFAULT_ID defines the default device id to be selected along with 
	 * the prompt to insert a new contact address.
	 */
	public static final String ADDRESS_DEVICE_DEFAULT_ID = "addDeviceVal";
	
	/**
	 * SHOW_TO_SECTION is a variable to indicate if the To section of 
	 * a subscription will be shown on the Subscription Manager page.
	 */
	public static final String SHOW_TO_SECTION = "showTo";
	
	/**
	 * TO_LABEL defines the string value of the To label. It's possbile to replace
	 * the default To string 'To:' to anything you want.
	 */
	public static final String TO_LABEL = "toLabel";
	
	/**
	 * SHOW_CC_SECTION is a variable to indicate if the CC section of 
	 * a subscription will be shown on the Subscription Manager page.
	 */
	public static final String SHOW_CC_SECTION = "showCc";
	
	/**
	 * CC_LABEL defines the string value of the CC label. It's possbile to replace
	 * the default Cc string 'Cc:' to anything you want.
	 */
	public static final String CC_LABEL = "ccLabel";
	
	/**
	 * SHOW_BCC_SECTION is a variable to indicate if the BCC section of 
	 * a subscription will be shown on the Subscription Manager page.
	 */
	public static final String SHOW_BCC_SECTION = "showBcc";
	
	/**
	 * BCC_LABEL defines the string value of the BCC label. It's possbile to replace
	 * the default Bcc string 'Bcc:' to anything you want.
	 */
	public static final String BCC_LABEL = "bccLabel";
	
	/**
	 * SHOW_DIRECTORY_SELECTOR is a variable to indicate if the drop down box to select the 
	 * personal or shared directory will be available on each section of a subscription 
	 * will appeared on the Subscription Manager page.
	 */
	public static final String SHOW_DIRECTORY_SELECTOR = "showDirectorySelector";
	
	/**
	 * SHOW_SHARED_DIRECTORY is a variable to indicate if the shared directory will 
	 * show up on the Subscription Manager page or not.
	 */
	public static final String SHOW_SHARED_DIRECTORY = "showSharedDirectory";
	
	/**
	 * SHOW_ADDRESS_CREATION is a variable to indicate if the Add widget (device selection, name 
	 * and value fields and add button) will be present on the Subscription Manager page or not.
	 */
	public static final String SHOW_ADDRESS_CREATION = "showAddressCreation";
	
	/**
	 * SUBSCRIPTION_ADDRESS_DATA_TYPE is a variable to indicate which data type is to be shown on 
	 * the Subscription Manager page. The variable can take multiple types (strings) as a value, 
	 * if the types added are separated by a comma, for instance:
	 * 		"contact,all,default8"
	 * This page variable may be taken into account when branching to other pages only if the 'dataType'
	 * parameter is not included on the URL that branches to this page.
	 */	
	public static final String SUBSCRIPTION_ADDRESS_DATA_TYPE = "subscriptionAddressDataType";
	
	/**
	 * ALLOW_MULTIPLE_ADD is a variable to indicate if the subscription Managet Page allow user to 
	 * add Multiple Contact Address at the same time (subscribe a group).
	 */	
	public static final String ALLOW_MULTIPLE_ADD = "allowMultipleAdd";

	/**
	 * ENABLE_CLEAR_SEARCH is a variable to indicate if display 'clear search' label or not.
	 */	
	public static final String ENABLE_CLEAR_SEARCH = "enableClearSearch";
	
	
	/**
	 * This property is used to check the minimum items or a section needs to the selection list.
	 * 
	 * e.g. "0,0,1" will throw an error if there are no items in the first two sections and no error
	 * if atleast one is selected. "0,0,0" will not throw an error when any section is empty. Finally
	 * "5,5,5" will throw an error if atleast one of the sections does not have 5 items.
	 */
	public static final String ATLEAST_ONE_SELECTION_REQUIRED = "atLeastOneSelectionRequired";
	
	/**
	 * Property for Incremental fetch help text for Contacts cart.
	 */	
	public final static String INCREMENTAL_FETCH_ID = "incrementalFetchId";
	

	/**
	 * Property for address creation error text for Contacts cart.
	 */	
	public final static String ADDRESS_CREATION_ID = "addressCreationId";

}
