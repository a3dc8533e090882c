package com.ralrerix.web.objects;

import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.web.beans.ResultSetBean;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.webapi.MSTRWebAPIException;

import java.util.ArrayList;

import org.xml.sax.SAXException;

/**
 * The associated users are stored as the elements of this list itself. The count, the
 * allow-to-subscribe flag and the newly-created flag are kept in separate fields and are not
 * derived from the list size.
 */
class WebSubscriptionAssociatedUsersImpl extends ArrayList<WebSubscriptionAssociatedUser> implements WebSubscriptionAssociatedUsers
{
    private WebObjectsFactory factory;

    private String _objId = null;
    private int _objType = 0;
    private String _msgId = null;
    private boolean _allowUsersToSubscribe = false;

    private ResultSetBean _targetBean = null;

    /**
     * This holds the "cn" value read from the server or set through setDSUsersCount().
     * buildRequestXML() writes exactly this many entries, so it must never exceed size().
     * Otherwise get(i) throws IndexOutOfBoundsException.
     */
    private int count = 0;
    private boolean _newlyCreated = false;


    /**
     * Constructor with given object factory.
     *
     * @param factory0
     */
    public WebSubscriptionAssociatedUsersImpl(WebObjectsFactory factory0){
        factory = factory0;
    }

    /**
     * @see WebSubscriptionAssociatedUsers#populate()
     */
	@Override
    public void populate() throws WebObjectsException{
        // The session is read from the factory on every call, so populate() uses whatever session
        // the factory holds at that moment.
        final WebIServerSession session = factory.getIServerSession();
        try {
	        String data = WebUtils.getSubscriptionServer().getObjectAssociatedUsers (session.getSessionID(), _objId, _objType, _msgId);

	        // A null or empty server reply skips parsing entirely, leaving the list and the flag
	        // fields as they were.
	        if (data != null && data.length() > 0){
            	// Parsed users are appended to the existing elements. The list is not cleared
            	// first, so a second populate() adds the same users again.
            	WebUtils.parseXML(data, new AssociatedUsersHandler());
            }
		} catch (SAXException se) {
            // Parser and server errors are rethrown as WebObjectsException, so callers deal with a
            // single checked type.
            throw new WebObjectsException(se);
		} catch (MSTRWebAPIException we){
            throw new WebObjectsException(we);
        } catch(WebObjectsException e){
            throw new WebObjectsException(e);
        }
    }

    /**
     * Handler to handle XML document for associated users info
     *
     */
    class AssociatedUsersHandler extends AbstractHandler
    {
        AssociatedUsersHandler(SAXSupport support)
        {
            super(support);
        }

        AssociatedUsersHandler()
        {
            super();
        }

        /**
         * @see AbstractHandler#doStartElement(String, String, String, AttributesXt)
         */
        @Override
        protected void doStartElement(final String inNamespaceURI, final String inLocalName, final String inQName, final AttributesXt inAttributes) throws SAXException,WebObjectsException{
            // The attributes on "dsusers" overwrite the flag and count fields each time that
            // element is seen.
            if ("dsusers".equals(inLocalName)){
                // Subscribing is allowed only when the attribute equals exactly 1. For example, 2
                // gives false here, although 2 would count as true for newly_created.
                _allowUsersToSubscribe = inAttributes.getIntValue("allow_users_to_subscribe")==1;
                count = inAttributes.getIntValue("cn");
                // Any nonzero value counts as newly created.
                _newlyCreated = inAttributes.getIntValue("newly_created") != 0;
            }
            else if ("dsuser_info".equals(inLocalName)){
                // Each "dsuser_info" element becomes one user, built from the "did" and "n"
                // attributes and added in document order.
                WebSubscriptionAssociatedUser aUser = new WebSubscriptionAssociatedUserImpl(inAttributes.getValue("did"),inAttributes.getValue("n"));
                aUser.setACL(inAttributes.getIntValue("allow"));
                aUser.setUserSubType(inAttributes.getIntValue("stp"));
                add(aUser);
            }
        }

        /**
         * @see AbstractHandler#doEndElement(String, String, String)
         */
        protected void doEndElement(final String inNamespaceURI, final String inLocalName, final String inQName) throws SAXException{
            // nothing to do on closing elements
        }

    }//-- AssociatedUsersHandler

    /**
     * @see WebSubscriptionAssociatedUsers#saveObjectAssociatedUsers()
     */
    @Override
    public void saveObjectAssociatedUsers() throws WebObjectsException{
        if (this!=null){
            String requestXML = buildRequestXML();
            try {
                // The allow flag is sent as the string "1" or "0". The request XML is an empty
                // string when that flag is false.
                WebUtils.getSubscriptionServer().SaveObjectAssociatedUsers(factory.getIServerSession().getSessionID(), requestXML, _objId, _objType, _msgId, (_allowUsersToSubscribe? "1" : "0"));
            } catch (MSTRWebAPIException e) {
                throw new WebObjectsException(e);
            }
        }
    }


    /**
     * Build the request XML for saveObjectAssociatedUsers
     *
     * @return Request XML
     */
    private String buildRequestXML(){
        String xmlData = "";
        // When subscribing is not allowed, no user data is built and the method returns "".
        if (_allowUsersToSubscribe) // to make sure if we create the XML data for save
        {
            //<dsusers cn=”3”> <dsuser_info did=”uid1” allow=”4” /> <dsuser_info did=”uid2” allow=”4” /> … </dsusers>
            WebXMLBuilder xmlBuilder = new WebXMLBuilder();
            xmlBuilder.addChild("dsusers"); //open
            // "cn" is written from the count field rather than from size(), so the declared count
            // and the number of child elements always match.
            xmlBuilder.addAttribute("cn",count);
            // Entries are written in list order, indices 0 to count-1. For example, with count 2
            // only get(0) and get(1) are sent, even if the list holds more users.
            for (int i=0;i<count;i++){
                xmlBuilder.addChild("dsuser_info");//open
                xmlBuilder.addAttribute("did",get(i).getUserId());
                xmlBuilder.addAttribute("allow",get(i).getACL());
                xmlBuilder.closeElement();//close
            }
            // closeAll() closes the remaining open "dsusers" element before the buffer is read.
            xmlBuilder.closeAll();
            xmlData = xmlBuilder.getBuffer().toString();
        }

        return xmlData;
    }

    /**
     * Set the bean targeted to get associated users
     * @param targetBean
     */
    @Override
    public void setObject(final ResultSetBean targetBean){
        // The bean reference is stored before the reads, so it stays set even if a read below
        // fails.
        _targetBean = targetBean;
        try {
            // The three setters run in order. If a read throws partway through, the earlier fields
            // keep their new values and the later ones keep their old values. Only a warning is
            // logged.
            setObjectId(_targetBean.getObjectID());
            setObjectType(_targetBean.getObjectType());
            setMessageId(_targetBean.getMessageID());
        } catch (WebBeanException e) {
            Log.logger.logp(Level.WARNING, WebSubscriptionAssociatedUsersImpl.class.getSimpleName(), "setObject", "EXCEPTION", "Set object id, type and message id failed");
        }

    }

    /**
     * Set target object id
     * @param objectid
     */
    @Override
    public void setObjectId(final String objectid){
        _objId = objectid;
    }

    /**
     * Set target object type
     * @param objectType
     */
    @Override
    public void setObjectType(int objectType){
        _objType = objectType;
    }

    /**
     * Set target message ID for user informatio retrieval
     * @param messageId
     */
    @Override
    public void setMessageId(final String messageId){
        _msgId = messageId;
    }


    /**
     * Get newly_create flag for all existing subscriptions
     */
    @Override
    public boolean isObjectNewlyCreate(){
        return _newlyCreated;
    }

    /**
     * Get user count.
     */
    @Override
    public int getDSUsersCount(){
        return count;
    }

    /**
     * Get user subscribe flag for all existing subscriptions
     */
    @Override
    public boolean isAllowUsersSubscribe(){
        return _allowUsersToSubscribe;
    }

    /**
     * Set the user count for newly created subscriptions
     */
    @Override
    public void setDSUsersCount(int cn){
        // This only changes the count written to the request. It does not add or remove users from
        // the list.
        count = cn;
    }

    /**
     * Set the user subscribe flag
     * @param allow
     */
    @Override
    public void setAllowUsersToSubscribe(boolean allow){
        _allowUsersToSubscribe = allow;
    }
}
