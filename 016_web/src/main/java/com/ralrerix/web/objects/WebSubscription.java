package com.ralrerix.web.objects;

import com.ralrerix.utils.serialization.Persistable;
import com.ralrerix.web.objects.admin.users.WebUserEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * <p>WebSubscription provides a programmatic interface for a single subscription.
 *  A subscription is represented by a saved report document stored in an Intelligence Server.
 *  This interface provides access to all of the information contained in the document.</p>
 *
 *  <p>To create a subscription:</p>
 *  <ol>
 *      <li>Create a WebSubscriptionManager object.</li>
 *      <li>Create one or more WebSubscription objects.</li>
 *      <li>Assign them to the manager by calling WebSubscriptionManager.addSubscription().</li>
 *      <li>Call WebSubscriptionManager.save() to persist the changes to the Intelligence Server.</li>
 * </ol>
 * <p>To update a subscription:</p>
 * <ol>
 *      <li>Create a WebSubscriptionManager object.</li>
 *      <li>Create or query for the correct WebSubscription objects.</li>
 *      <li>Assign them to the manager by calling WebSubscriptionManager.addSubscription(). If you added the objects to the manager by calling
 *          WebSubscriptionManager.getSubscriptions(), you can skip this step. Also, you can keep any objects returned by WebSubscriptionManager.getSubscriptions()
 *          and just execute them, because they have already been assigned to the manager.</li>
 *      <li>Modify the WebSubscription objects.</li>
 *      <li>Call WebSubscriptionManager.save() to persist the changes to the Intelligence Server.</li>
 *  </ol>
 * <h5 id="WebSubscription_lastI11960-H3">Required properties</h5>
 * <p>The folowing property must be set before saving the subscription:</p>
 * <ul>
 *      <li>name</li>
 * </ul>
 * <p>In addition, there must be valid values for:</p>
 * <ul>
 *      <li>At least one WebSubscriptionDevice object on the WebSubscriptionAddress object associated with a WebSubscription object.
 *          The WebSubscription object is retrieved as part of WebSubscriptionRecipient object.</li>
 *      <li>At least one WebSubscriptionRecipient object on the WebSubscription object.
 *          The WebSubscription object is retrieved from the WebSubscriptionManager object.</li>
 *      <li>At least one WebSubscriptionContent object on the WebSubscription  object. The WebSubscription object is retrieved
 *          from the WebSubscriptionManager object.</li>
 *      <li>WebSubscriptionLocation.setLocation() method on the WebSubscription.</li>
 * </ul>
 * <p>You must call WebSubscriptionManager.addSubscription() on the WebSubscriptionManager object to associate a WebSubscription object with it
 *    before saving it.</p>
 *
 * @see WebSubscriptionContent
 * @see WebSubscriptionLocation
 * @see WebSubscriptionRecipient
 * @see WebSubscriptionTrigger
 * @see WebSubscriptionManager
 * @see WebSubscriptionAssociatedUser
 */
public interface WebSubscription extends WebSubscriptionProperties, WebSubscriptionComponent, EditableObject, Persistable
{
    /**
     * Reports whether this subscription is new. The rest of the interface makes no further promise
     * about it.
     */
    public boolean isNew();

    //
    // trigger
    //
    /**
     * <p>Returns the trigger in the subscription object, if one has been retrieved previously.</p>
     *
     * <p>In a subscription, the trigger refers to schedules and events that run the subscription.
     * WebSubscriptionTrigger has moved to the interface of WebSubscriptionEmailTrigger.</p>
     *
     *  @return A WebSubscriptionTrigger object representing a Narrowcast Server trigger, or null if one does not exist.
     * @throws WebFeatureUnsupportedException if this feature is not supported. Use access control
     * list (ACL) to set feature support.
     * @deprecated This method is now deprecated, as similar trigger information can be obtained
     * from a single entry point using the
     * <code>{@link WebSubscription#getSubscriptionTrigger()}</code> method
     *
     * @see WebSubscriptionTrigger
     * @see WebSubscriptionEmailTrigger
     */
    @Deprecated
    public WebSubscriptionTrigger getTrigger() throws WebObjectsException;

    /**
     * <p>Returns the to-be-saved WebSubscriptionTrigger object in the subscription.
     * The return can be WebSubscriptionEmailTrigger or WebSubscriptionEmailSchedule.</p>
     *
     */
    public WebIServerSubscriptionTrigger getSubscriptionTrigger() throws WebObjectsException;

    /**
     * <p>Returns the to-be-saved WebSubscriptionTrigger object in the subscription.</p>
     *
     * <p>In a subscription, the trigger refers to schedules and events that run the subscription.
     * For email and file subscriptions, you must use the following interface depending on the delivery type:
     * WebSubscriptionEmailTrigger.</p>
     *
     * <p><b>Warning:</b> Updating the value of a shared trigger will unlink it from the existing
     * subscription triggers that used to share this trigger.</p>
     * <p>Note that <code>setTrigger()</code> is ignored for mobile device subscriptions.</p>
     *
     *  @param trigger A WebSubscriptionTrigger object representing a Narrowcast Server trigger.
     * @throws WebFeatureUnsupportedException if this feature is not supported. Use access control
     * list (ACL) to set feature support.
     * @see WebSubscriptionTrigger
     * @see WebSubscriptionEmailTrigger
     */
    public void setTrigger(WebSubscriptionTrigger trigger);

    //
    // address
    //
    /**
      * <p>Returns the WebSubscriptionAddress object in the subscription.</p>
      *
     * @return A WebSubscriptionAddress object.
     * @throws WebFeatureUnsupportedException if this feature is not supported. Use access control
     * list (ACL) to set feature support.
     * @see WebSubscriptionAddress
      */
    public WebSubscriptionAddress getAddress() throws WebObjectsException;

    /**
     * <p>Sets the address for the recipient of the subscription (a WebSubscriptionAddress object).</p>
     *
     * <p><b>Warning:</b>Updating the address of a recipient might also change the address of the base report.</p>
     * <p>If no address is specified when the method is called,
     * the address is the base report's address or the default if the report does not have one.</p>
     * <p>The address type depends on the destination type of the subscription.</p>
     *
     * @param address A WebSubscriptionAddress object.
     * @see WebSubscriptionAddress
     */
    public void setAddress(WebSubscriptionAddress address);

    //
    // contents
    //
    /**
     * <p>Returns the content for this subscription.</p>
     *
     *  @return A WebSubscriptionContent object, or null if one does not exist.
     * @throws WebFeatureUnsupportedException if this feature is not supported. Use access control
     * list (ACL) to set feature support.
     * @see WebSubscriptionContent
     */
    public WebSubscriptionContent getContent() throws WebObjectsException;

    /**
     * <p>Resets the lazy-loading contents and personalization properties of the subscription.</p>
     *
     * <p>Doing this will cause getContent(), getPromptAnswerXML(), and getContentPersonalization()
     * to be reloaded so that the states of the subscription are updated.</p>
     *
     * @throws WebObjectsException
     */
    public void restContentAndPersonalization() throws WebObjectsException;

    /**
     * <p>Reset the <code>WebObjectInfo</code> map in the subscription.</p>
     *
     * <p>Doing this will cause <code>getContentForAlert()</code> to reload the <code>WebObjectInfo</code> map.</p>
     */
    public void resetRdfMap();

    /**
     * <p>Returns the list of content objects for this subscription.</p>
     *
     * <p><b>Warning:</b> Use getContentList() if you are getting prompted reports, report services documents, and
     * MHT documents.</p>
     *
     *  @return A List of WebSubscriptionContent objects.
     * @throws WebFeatureUnsupportedException if this feature is not supported. Use access control
     * list (ACL) to set feature support.
     * @see WebSubscriptionContent
     * @see WebPromptedReport
     * @see WebPromptedReportDefinition
     * @see WebReportService
     * @see WebMHT
     */
    public List<WebSubscriptionContent> getContents() throws WebObjectsException;

    /**
     * <p>Returns all the contents of the current subscription as a List of Web Subscription Content objects.
     * The elements in the content list are a set of reports or documents inside a collective subscription.</p>
     *
     * <p><b>Note</b> that a subscription that sends more than one Web Subscription Content element to a subscriber is not
     * essentially a subscription bursting different Web Subscription Content elements to different recipients or addresses.</p>
     *
     * <p>To get the one and only Web Subscription Content for regular or bursting single subscriptions, use <code>WebSubscription.getContent()</code>
     * instead.</p>
     *
     *  @return A List of WebSubscriptionContent objects.
     * @throws WebFeatureUnsupportedException if this feature is not supported. Use access control
     * list (ACL) to set feature support.
     * @see WebSubscriptionContent
     */
    public List<WebSubscriptionContent> getContentList() throws WebObjectsException;

    /**
     * <p>Returns a map of content personalizations for this subscription.
     * The return is a map of WebContentPersonalization objects with <code>MS_CONTENT_KEY</code> as the key.</p>
     *
     *  @return A map <String, Object> of WebContentPersonalization objects.
     * @throws WebFeatureUnsupportedException if this feature is not supported. Use access control
     * list (ACL) to set feature support.
     * @see WebContentPersonalization
     */
    public Map<String, WebContentPersonalization> getContentPls();

    /**
     * <p>Returns the WebContentPersonalization object for the report identified by the index.</p>
     *
     * <p>Content personalization information applies only to report content and can include information such as
     * display name, calculation definition, prompt answer attribute, filter definition, and formatting
     * such as row and column visibility.</p>
     *
     * <p>The content must be an instance of WebReportInstance, WebDocumentInstance, or WebDocumentJobInstance.</p>
     *
     * @param contentIndex  The position of the report in the contents.
     *
     * @return The content personalization object for the report or null if no report exists.
     *
     * @throws WebFeatureUnsupportedException if this feature is not supported. Use access control
     * list (ACL) to set feature support.
     * @see WebContentPersonalization
     * @see WebInstancePersonalization
     */
    public WebContentPersonalization getContentPersonalizationByContentIndex(int contentIndex) throws WebObjectsException;

    /**
     * <p>Returns the indicated report object in the list of reports for this subscription.
     * The report index must be between 0 and n-1, where n is the number of contents in the subscription.</p>
     *
     * <p>The reports are in the order they were added to the subscription.</p>
     *
     *  @param index The position of the report in the contents. The valid values range
     * from 1 to the total number of contents.
     *
     * @return A WebSubscriptionContent object representing the report, or null if no report exists.
     * @see WebSubscriptionContent
     */
    public WebSubscriptionContent getContent(int index) throws WebObjectsException;

    /**
     * <p>Sets the report content for this subscription.</p>
     *
     * <p>If the report object is not null, the report is added to the subscription as new content.
     * This method does not have any effect if the report is already in the subscription.</p>
     *
     * <p><b>Note:</b>If a report is already added to the subscription, its content personalization information
     * can be replaced by adding the report object again.</p>
     *
     * <p>To modify the WebReportInstance object, set the new information in the WebSubscriptionContent object that
     * is associated with the report.</p>
     *
     * <p><b>Note:</b> This method replaces the entire content list with one Web Subscription Content object.
     * You can use <code>setContents(WebObjectInfo content, int Index)</code> to add multiple Web Subscription Content objects instead.</p>
     *
     * @param content A WebObjectInfo object for the report.
     *
     * @return A WebSubscriptionContent object representing the report, or null if the report is already included in the subscription.
     *
     * @see WebSubscriptionContent
     * @see WebObjectInfo
     */
    public WebSubscriptionContent setContent(WebObjectInfo content) throws WebObjectsException;

    /**
     * <p>Sets the report content for this subscription.</p>
     *
     * <p>If the report object is not null, the report is added to the subscription as new content.
     * This method does not have any effect if the report is already in the subscription.
     * If there is an entry for the index not only at the indexed position but subsequent entries replace
     * check and replace the entry if it is needed.</p>
     *
     * <p><b>Note:</b> If a report is already added to the subscription, its content personalization information
     * can be replaced by adding the report object again.</p>
     *
     * <p>To modify the WebReportInstance object, set the new information in the WebSubscriptionContent object that
     * is associated with the report.</p>
     *
     * <p><b>Note:</b> The index must be between 0 and n-1, where n is the number of contents in the subscription.</p>
     *
     * <p>Examples of where this method can be used:</p>
     * <ul>
     * <li>Email subscriptions:
     *    <ul>
     *    <li> A subscription bursting single bookmark saved the contents specifics as a bookmark.
     *     The bookmark allows contents and content personalization to be set at 1st position.
     *    </li>
     *    <li> A subscription M-to-M saved the contents specifics as a bookmark.
     *    The bookmark allows M contents and all of their personalization to be accumulated to N recipients.
     *    </li>
     *  </ul>
     * </li>
     *
     * <li>File subscriptions:
     * In the case of a single bookmark subscription bursting a file to many recipients, the bookmark and
     * the subscription have allocated all the necessary contents.
     *</li>
     *
     * <li>Printer subscriptions:
     * In common printer subscriptions, all the contents go to the same printing target.</li>
     * </ul>
     *
     * @param content An instance of WebReportInstance
     * @param index  The position of the report in the contents.
     * Valid values range from 1 to the total number of contents.
     *
     * @return A WebSubscriptionContent object representing the report, or null if the report is
     *  already included in the subscription.
     *  @see WebSubscriptionContent
     */
    public WebSubscriptionContent setContents(WebObjectInfo content, int index) throws WebObjectsException;

    /**
     * <p>This method is reserved for future use.</p>
     */
    public boolean isPersonalized() throws WebObjectsException; // Reserved for future use.

    /**
     * <p>Specifies the delivery mode of a subscription.</p>
     *
     * <p>The activities below have an impact on setDeliveryMode().</p>
     * <ul>
     *  <li>Converting the subscription type to email.</li>
     *  <li>Loading the subscription again.</li>
     *  <li>Using Delivery.Mobile('M') to determine if the subscription is a mobile device subscription.</li>
     *  </ul>
     *
     * <p>The delivery mode can be one of the following:</p>
     * <ul>
     *   <li>DELIVERY_TO_EMAIL (default)</li>
     *   <li>DELIVERY_TO_FILE</li>
     *   <li>DELIVERY_TO_PRINTER</li>
     *   <li>DELIVERY_TO_HISTORYLIST</li>
     *   <li>DELIVERY_TO_CACHE</li>
     *   <li>DELIVERY_TO_HDFS</li>
     *   <li>DELIVERY_TO_S3</li>
     *   <li>DELIVERY_TO_CONTENT_ADMIN</li>
     *   <li>DELIVERY_TO_MOBILE</li>
     *   <li>DELIVERY_TO_FTP</li>
     * </ul>
     *
     * @param deliveryMode An integer representing the delivery mode.
     * @throws WebFeatureUnsupportedException if this feature is not supported. Use access control
     * list (ACL) to set feature support.
     */
    public void setDeliveryMode(int deliveryMode);

    /**
     * <p>Sets the location for the subscription (a WebSubscriptionLocation object).</p>
     *
     * <p><b>Note:</b>If the subscription type is <code>DELIVERY_TO_HISTORYLIST</code>,
     * the location can be source, project, folder, or personal history list.</p>
     *
     * <p>If the subscription type is <code>DELIVERY_TO_EMAIL</code>,
     * the location relative to the current session user can be source,
     * project, My Subscriptions, or My History.</p>
     *
     * <p>The default location in the Intelligence Server Repository is the base report's location.</p>
     *
     * @param location A WebSubscriptionLocation object.
     * @see WebSubscriptionLocation
     * @throws WebFeatureUnsupportedException if this feature is not supported. Use access control
     * list (ACL) to set feature support.
     */
    public void setLocation(WebSubscriptionLocation location);

    //
    // location
    //
    /**
     * <p>Returns the WebSubscriptionLocation object that describes the location of this subscription.</p>
     *
     * <p>Use the <code>WebSubscriptionLocation.getLocation()</code> method to return the location represented by this object.
     * A location can be source, project, folder, or personal history list.</p>
     *
     *  @return A WebSubscriptionLocation object that represents the location of the subscription.
     * @throws WebFeatureUnsupportedException if this feature is not supported. Use access control
     * list (ACL) to set feature support.
     * @see WebSubscriptionLocation
     */
    public WebSubscriptionLocation getLocation();

    //
    // notification
    //
    /**
     * <p>Returns the WebSubscriptionNotification object in this subscription.</p>
     *
     *  @return A WebSubscriptionNotification object.
     * @throws WebFeatureUnsupportedException if this feature is not supported. Use access control
     * list (ACL) to set feature support.
     * @see WebSubscriptionNotification
     */
    public WebSubscriptionNotification getNotification();

    //
    // owner
    //
    /**
     * <p>Returns the User object that represents the owner of this subscription.</p>
     *
     *  @return A WebUser object representing the user who owns this subscription.
     * @throws WebFeatureUnsupportedException if this feature is not supported. Use access control
     * list (ACL) to set feature support.
      * @see WebUser
     */
    public WebUserEntity getOwner() throws WebObjectsException;

    //
    // recipients
    //
    /**
     * <p>Returns the WebSubscriptionRecipientList object for this subscription.</p>
     *
     *  @return A WebSubscriptionRecipientList object.
     * @throws WebFeatureUnsupportedException if this feature is not supported. Use access control
     * list (ACL) to set feature support.
     * @see WebSubscriptionRecipientList
     */
    public WebSubscriptionRecipientList getRecipients();

    /**
     * <p>If a subscription delivers to Cache or History List, getSubscriptionType()
     * returns the subscription type of Cache or History List (DELIVERY_TO_CACHE or DELIVERY_TO_HISTORYLIST).</p>
     *
     * <p>If a subscription delivers to other destinations,
     * getSubscriptionType() returns the corresponding triggering mode. For example:</p>
     *
     * <ul>
     *     <li>If the subscription is triggered by time, it returns DELIVERY_BY_TIME.</li>
     *     <li>If the subscription is triggered by an event, it returns DELIVERY_BY_EVENT.</li>
     * </ul>
     *
     *  @return The delivery mode for this subscription.
     *  @see WebSubscriptionManager
     *  @see WebSubscriptionTrigger
     *  @see WebEvent
     */
    public int getSubscriptionType();

    /**
     * <p>Checks if the subscription is an alerting subscription or not.</p>
     *
     *  @return True, if this is an alerting subscription, or false if it is not.
     * @throws WebFeatureUnsupportedException if this feature is not supported. Use access control
     * list (ACL) to set feature support.
     * @see WebSubscriptionManager
     * @see WebSubscriptionTrigger
     * @see WebEvent
     */
    public boolean isAlertingSubscription();

    /**
     * <p>Sets whether or not this is an alerting subscription.</p>
     *
     * @param alerting  If true, this is an alerting subscription.
     * @throws WebFeatureUnsupportedException if this feature is not supported. Use access control
     * list (ACL) to set feature support.
     */
    public void setAlertingSubscription(boolean alerting) throws WebObjectsException;

    /**
     * <p>Returns the rule instance list for this alerting subscription.</p>
     *
     *  @return A WebObjectInfo object containing the rule instance list for this alerting subscription.
     *
     * @throws WebFeatureUnsupportedException if this feature is not supported. Use access control
     * list (ACL) to set feature support.
     */
    public WebObjectInfo getContentForAlert();

    /**
     * <p>Sets the rule instance list for this alerting subscription.</p>
     *
     * @param content  A  WebObjectInfo object containing the rules attached to the alert instance list.
     *                       The method ignores the value if it is null.
     * @throws WebFeatureUnsupportedException if this feature is not supported. Use access control
     * list (ACL) to set feature support.
     */
    public void setContentForAlert(WebObjectInfo content);

    /**
     * <p>Sets a User object that represents the owner of this subscription.
     * The default subscription owner is the user who executes the Save As function.</p>
     *
     * @param owner  A Web User object.
     * @throws WebFeatureUnsupportedException if this feature is not supported. Use access control
     * list (ACL) to set feature support.
     */
    public void setOwner(WebUserEntity owner);

    /**
     * <p>Sets the name of this subscription.</p>
     *
     * <p>The default subscription name is the name of the base report.</p>
     *
     * <p>A subscription is unique by the name of the Web Subscription Device.
     * It may have multiple subscription Bookmarks, so the name of the subscription is not needed to
     * distinguish different subscriptions.</p>
     *
     * @param name  A String containing the name to assign to this subscription.
     *
     * @throws WebFeatureUnsupportedException if this feature is not supported. Use access control
     * list (ACL) to set feature support.
     */
    public void setName(String name);

    /**
     * <p>Sets the report content for this subscription.</p>
     *
     * <p>If the result set instance is not null, the report is added to the subscription
     * as new content. This method does not have any effect if the report is already in the subscription.</p>
     *
     * <p><b>Note:</b> Any modification to it is only made to the report definition in the object.
     * The report is not executed or visible to the user.</p>
     *
     * <p><b>Warning:</b>Updating the base report definition does not update the subscription information.</p>
     *
     * @param resultSetInstance A WebResultSetInstance object representing a viewable report.
     *
     * @see WebReportJobInstance
     */
    public void setContent(WebResultSetInstance resultSetInstance) throws WebObjectsException;

    /**
     * <p>Sets the report content for this subscription.</p>
     *
     * <p>If the report object is not null, the report is added to the subscription as new content.</p>
     *
     * <p>This method does not have any effect if the report is already in the subscription..
     * If there is an entry for the index not only at the indexed position but subsequent entries replace check
     * and replace the entry if it is needed.</p>
     *
     * <p><b>Note:</b> If a report is already added to the subscription, its content personalization information
     * can be replaced by adding the report object again.</p>
     *
     * <p>To modify the report content personalization, explicitly set up the new personalization for the report.</p>
     *
     * <p>Examples of the method usage:</p>
     *
     * <ul>
     *   <li>In user subscriptions, one content can be added at a time.</li>
     *   <li>In email group subscriptions, you can add multiple contents at one time.</li>
     *   <li>In a subscription bursting single bookmark subscription,
     *   the bookmark can allow contents to be set at 1st position.</li>
     * </ul>
     *
     * <p><b>Note:</b> The index must be between 0 and n-1, where n is the number of contents in the subscription.</p>
     *
     * <p><b>Note:</b> Any modification to the object is only made to the report definition in the object.
     * The report is not executed or visible to the user.</p>
     *
     * <p><b>Warning:</b>Updating the base report definition does not update the subscription information.</p>
     *
     * @param resultSetInstance A WebResultSetInstance object representing a viewable report.
     * @param index  The position of the report in the contents.
     * Valid values range from 1 to the total number of contents.
     *
     * @see WebReportJobInstance
     */
    public void setContentMCS(WebResultSetInstance resultSetInstance, int index) throws WebObjectsException;

    /**
     * <p>Set the isMCS flag of the subscription to true if the subscription contains multiple content.</p>
     *
     * @param isMCS true if the subscription contains multiple content.
     *              False if the subscription contains only one content, or if it has no contents.
     */
    public void setIsMCS(boolean isMCS);

    /**
     * <p>Return the isMCS flag of the subscription.</p>
     *
     * <p>The return value is true if the subscription contains multiple contents.
     * False if the subscription contains only one content, or has no content.
     *
     * @return true if the subscription contains multiple content, false otherwise.
     */
    public boolean getIsMCS();

    /**
     * This flag and getBookmarkId() are separate accessors, and the interface does not tie their
     * values to each other.
     */
    public boolean isSingleBookmarkSubscription();

    public String getBookmarkId();

    public WebInstancePersonalization getInstancePersonalization();

    public void setInstancePersonalization(WebInstancePersonalization personalization);

    /**
     * This is the only one of these five adjacent accessors that declares WebObjectsException, so
     * callers must handle that checked exception here. restContentAndPersonalization() is
     * documented as forcing this value to reload.
     */
    public String getPromptAnswerXML() throws WebObjectsException;

    //
    // getPromptedReport/-Definition
    //
    /**
     * <p>Returns a Boolean value that indicates whether the subscription contains prompts.</p>
     *
     * <p>Prompts can be output of promptable dossiers, promptable report services documents,
     * and already executed prompted reports.</p>
     *
     * <p>Both of the following examples provide prompts:</p>
     *
     * <ul>
     *     <li>A promptable dossier, promptable report service document, or saved report with default prompt answers.</li>
     *     <li>An unexecuted prompted report.</li>
     * </ul>
     *
     * <p>This method is used when you execute a subscription to determine whether it has prompts where
     * you must use WebInstancePersonalization.updatePrompts() to replace the prompt answers
     * from the existing answers.</p>
     *
     * @return True if the subscription includes prompts.
     *
     * @see WebObjectPrompted
     * @see WebInstancePersonalization#useDefaultPrompt
     */
    public boolean getIncludePrompts();

    /**
     * <p>Sets the includePrompts flag.</p>
     *
     * <p>This flag determines whether a dossier or report will be prompted or not upon execution.</p>
     *
     *  @param flag A Boolean value to set the includePrompts flag to.
     * @see WebObjectExecution#setPromptAnswers
     */
    public void setIncludePrompts(boolean flag);

    /**
     * <p>Sets the value of serialized burst parameters for bursting subscriptions.</p>
     *
     * <p>This is set by the NCS in the designer IDE, if you are the user in the iWeb Web client,
     * then you have to set this to the serialized burst parameters in the serialized format expected
     * by the NCS.</p>
     *
     * <p>Only event_id will be read by the method; all other parameters are ignored.</p>
     *
     * @param burstParams The serialized burst parameters (in URL encoded format) for the given subscription.
     * @throws WebFeatureUnsupportedException if this feature is not supported. Use access control
     * list (ACL) to set feature support.
     */
    public void setBurstList(ArrayList burstParams);

    /**
     * <p>Returns the burst list in bursting subscriptions from Web Subscription Manager retrieval.</p>
     *
     * <p>If the subscription is a bursting subscription to multiple recipients or addresses,
     * this method will retrieve the burst list of the recipients.</p>
     *
     * <p>Depending on the subscription delivery type and how the burst parameters were set,
     * the burst parameters can be:</p>
     *
     * <ul>List of the following types: String, Integer, or null.
     *     <li>A column index when burst by a column is defined for the subscription.</li>
     * <li>0, 1, 2 ... when a file is defined for a printer subscription burst by a file.</li>
     * <li>null when no bursting is defined for the subscription.</li>
     * </ul>
     *
     * @throws WebFeatureUnsupportedException if this feature is not supported. Use access control
     * list (ACL) to set feature support.
     */
    public ArrayList getBurstList();

    /**
     * <p>Determines whether the subscription has a valid schedule so the subscription can execute successfully.</p>
     *
     * <p>Warnings are saved during retrieval in the object.
     * These warnings will tell you why the subscription does not have a valid schedule
     * and help you set the subscription with a valid address.</p>
     *
     *  @return True if a valid address is not set for the subscription.
     */
    public boolean isInvalidSchedule();

    /**
     * <p>Returns the address attribute ID of the subscription for bursting destinations.</p>
     *
     * @return The address attribute ID. It can be the empty string (""), indicating that a personal
     * address book is used to burst the subscription.
     */
    public String getBurstAddressAttributeId();

    /**
     * <p>Sets the attribute ID of the attribute element value
     * which will burst the report to different email addresses within a report.</p>
     *
     * <p>NCS will burst csd to web by the device ID, which needs to be set.</p>
     *
     * @param burstAddressAID The address attribute ID. It can be the empty string ("") to indicate
     * that a personal address book is used to burst the subscription.
     */
    public void setBurstAddressAttributeId(String burstAddressAID);

    /**
     * <p>Sets the Device ID to the bursting address attribute.</p>
     *
     * <p><b>Note:</b> If the algorithm of creating one address from one bookmark is defined,
     * calling this method will have no effect on the subscription.</p>
     *
     * @param deviceId A String containing an compatible device ID for bursting.
     */
    public void setBurstDeviceId(String deviceId);

    /**
     * <p>Returns the Device ID from the bursting address attribute when a subscription is bursting to file.</p>
     *
     * @return A Device ID from the bursting address attribute.
     */
    public String getBurstDeviceId();

    /**
     * <p>Returns the form ID of the subscription for bursting destinations.</p>
     *
     * <p><b>Note:</b> The method only applies to file subscriptions.</p>
     *
     * @return The form ID from the file address of the subscription.
     * @throws WebFeatureUnsupportedException if this feature is not supported. Use access control
     * list (ACL) to set feature support.
     */
    public String getBurstFormId();

    /**
     * <p>Sets the form ID of the subscription for bursting destinations.</p>
     *
     * <p><b>Note:</b> The method only applies to file subscriptions.</p>
     *
     * @param formId The form ID for the file address of the subscription.
     * @throws WebFeatureUnsupportedException if this feature is not supported. Use access control
     * list (ACL) to set feature support.
     */
    public void setBurstFormId(String formId);

    /**
     * <p>Returns a storage key that uniquely identifies a layout in a printing server.</p>
     *
     * <p>This method is only meaningful for printer subscriptions.</p>
     *
     * @return  A storage key for the layout.
     * @throws WebFeatureUnsupportedException if this feature is not supported. Use access control
     * list (ACL) to set feature support.
     */
    public String getBurstLayoutKey();

    /**
     * <p>Sets the layout key of the subscription for bursting destinations.</p>
     *
     * <p>With a key set for the layout of a printing server, the subscription will use the layout to print reports.
     * The method applies to file destinations.</p>
     *
     * @param layoutKey  A storage key for the layout.
     * @throws WebFeatureUnsupportedException if this feature is not supported. Use access control
     * list (ACL) to set feature support.
     */
    public void setBurstLayoutKey(String layoutKey);

    /**
     * Gets EMMA cube options for this subscription.
     */
    public WebSubscriptionEMMACubeOptions getEMMACubeOptions();


    /**
     * Gets or creates a new EMMA cube options if null; marks this
     * subscription as EMMA format
     */
    public WebSubscriptionEMMACubeOptions getOrCreateEMMACubeOptions();

    /**
     *     set this attribute in new manager schedule API, used by Guided Exploration
     * @param isReuse true: the underlying cube is reused; false: a new cube is created
     */
    public void setReuseDataSetCache(boolean isReuse);

    /**
     * set this attribute in new manager schedule API, used by Guided Exploration
     */
    public boolean isReuseDataSetCache();

    /**
     * <p>This method is used for IServer subscription. In IServer, personal view is implemented as personal subscription.
     * So if we are sending messages to personal view, we need to send messages to base object personal subscription.</p>
     *
     * @return base object personal subscription id
     */
    public String getRecipientSubscriptionIDForPersonalView();

    /**
     *
     * @param pmtKey KEY_AUTO_PROMPT
     * @param pl     AutoPrompt
     */
    public void addContentPls(String pmtKey, WebContentPersonalization pl);

    /**
     *
     * @param pmtKey KEY_AUTO_PROMPT or KEY_DIM_ELEMENT
     * @return pl
     */
    public WebContentPersonalization getContentPlsByKey(String pmtKey);

}
