package com.ralrerix.web.objects;

import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.XMLBuilder;
import com.ralrerix.web.beans.ResultSetBean;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.webapi.IDSSXMLSubscriptionServer;
import com.ralrerix.webapi.MSTRWebAPIException;

import java.util.ArrayList;

import org.xml.sax.SAXException;

/**
 * This class keeps schedules which are to be associated with
 * the object or the project.
 */
class WebAssociatedSchedulesImpl extends ArrayList<WebIServerSubscriptionTrigger> implements WebAssociatedSchedules {
 /**
  * An ArrayList of subscription triggers that also carries the target object id, type and message
  * id used by the save, clear and populate calls.
  */
 private static final long serialVersionUID = 1L;
 // web objects factory
  private WebObjectsFactory factory;
  private boolean _nonSchedulabeFlag = false;
  private boolean _newlyCreated = false;
  private ResultSetBean _targetBean = null;
  private WebObjectInfo _targetObject = null;
  private String _objId = null;
  private int _objType = 0;
  private String _msgId = null;

  /**
   * Construct an empty WebAssociatedSchedulesImpl object.
   *
   * @param factory WebObjectsFactory
   */
  public WebAssociatedSchedulesImpl(WebObjectsFactory factory) {
    super();
    this.factory = factory;
  }

  /**
   * Save all schedules associated with the project in the current environment.
   *
   * @throws WebObjectsException
   */
  public void saveProjectAssociatedSchedules() throws WebObjectsException {
    // An empty list saves nothing; clearProjectAssociatedSchedules is the way to remove all
    // associations.
    if (this == null || this.isEmpty()) {
      return;
    }

    String xmlStr = constructScheduleXML(false);

    try {
      IDSSXMLSubscriptionServer ss1 = WebUtils.getSubscriptionServer();
      ss1.SaveProjectsAssociatedSchedules(factory.getIServerSession().getSessionID(), xmlStr);
    }
    catch (MSTRWebAPIException ex) {
      throw new WebObjectsException(ex);
    }

  }

  /**
   * Save all schedules associated with the object in the current environment.
   *
   * @throws WebObjectsException
   */
  public void saveObjectAssociatedSchedules() throws WebObjectsException {
    if (this == null || this.isEmpty()) {
      return;
    }

    String xmlStr = constructScheduleXML(false);

    try {
      IDSSXMLSubscriptionServer ss1 = WebUtils.getSubscriptionServer();
          // The object id, type and message id must be set through setObject or the setters before
          // this call; the flag is sent as "1" or "0".
          ss1.SaveObjectAssociatedSchedules(factory.getIServerSession().getSessionID(), xmlStr, this._objId,
                                                this._objType, this._msgId, _nonSchedulabeFlag?"1":"0");
    }
    catch (MSTRWebAPIException ex) {
      throw new WebObjectsException(ex);
    }
  }

  /**
   * Construct the XML needed to save the schedules.
   *
   * @param clear boolean: indicate if the XML is used to clear schedules
   * @return String: the XML construted
   */
  private String constructScheduleXML(boolean clear) {
    String xmlStr = "";

    XMLBuilder scds = new XMLBuilder();
    // For clear the count is 0 and no "schtr" children are written; otherwise each trigger ID
    // becomes a "did" attribute.
    scds.addChild("scds").addAttribute("cn", clear?0:this.size());

    if (!clear) {
      for (int i = 0; i < this.size(); ++i) {
        WebIServerSubscriptionTrigger schedule = (WebIServerSubscriptionTrigger) this.get(i);
        scds.addChild("schtr").addAttribute("did", schedule.getID());
        scds.closeElement();
      }
    }

    scds.closeElements("scds", true);
    return scds.getBuffer().toString();
  }

  /**
   * Clear all schedules associated with the project in the current environment.
   *
   * @throws WebObjectsException
   */
  public void clearProjectAssociatedSchedules() throws WebObjectsException {
    String xmlStr = constructScheduleXML(true);

    try {
      IDSSXMLSubscriptionServer ss1 = WebUtils.getSubscriptionServer();
      ss1.SaveProjectsAssociatedSchedules(factory.getIServerSession().getSessionID(), xmlStr);
    }
    catch (MSTRWebAPIException ex) {
      throw new WebObjectsException(ex);
    }
  }

  /**
   * Clear all schedules associated with the object in the current environment.
   *
   * @throws WebObjectsException
   */
  public void clearObjectAssociatedSchedules() throws WebObjectsException {
    String xmlStr = constructScheduleXML(true);

    try {
      IDSSXMLSubscriptionServer ss1 = WebUtils.getSubscriptionServer();
          // A null flag is passed here, unlike the "1" or "0" sent when saving.
          ss1.SaveObjectAssociatedSchedules(factory.getIServerSession().getSessionID(), xmlStr, this._objId,
                                                this._objType, this._msgId, null);
    }
    catch (MSTRWebAPIException ex) {
      throw new WebObjectsException(ex);
    }
  }

  /**
   * Disable Subscription List for an object.
   *
   * @throws WebObjectsException
   */
  public void disableList() throws WebObjectsException {
    try {
      IDSSXMLSubscriptionServer ss1 = WebUtils.getSubscriptionServer();
      // An empty XML string with flag "1" marks the object as not schedulable.
      ss1.SaveObjectAssociatedSchedules(factory.getIServerSession().getSessionID(), "", this._objId,
                this._objType, this._msgId, "1");
    }
    catch (MSTRWebAPIException ex) {
      throw new WebObjectsException(ex);
    }
  }

  public void populate() throws WebObjectsException {
    populate(false);    
  }
  
  /*
   * Get all project associated schedules.
   * this the entry method called to populate all project associated schedules.
   * @param fromTriggers boolean : true to populate from the schedule triggers of the project.
   * @throws WebObjectsException
   */
  public void populate(boolean fromTriggers) throws WebObjectsException {
    WebIServerSession ses = factory.getIServerSession();
    try {
      
      // False reads the project's associated schedules from the subscription server; true fills
      // the list from all of the project's schedule triggers.
      if(!fromTriggers) {
        WebUtils.parseXML(
            WebUtils.getSubscriptionServer().GetProjectsAssociatedSchedules(ses.getSessionID()),
            new AssociatingScheduleHandler(this, ses));
      }
      else {
        String xml = WebUtils.getScheduleServer().GetTriggers(ses.getSessionID(), 1, true, null, 0, ses.getProjectID());
        
        WebFolderImpl schtriggers = new WebFolderImpl(factory);
        // Empty or null trigger XML leaves the folder empty, so nothing is added.
        if (xml != null && xml.length()>0)
          schtriggers.populate(xml);
        if(schtriggers != null) {
          // Triggers are appended without clearing the list first, so calling this twice
          // duplicates entries.
          for (int i=0 ; i < schtriggers.size() ; i++) 
            this.add((WebIServerSubscriptionTrigger)schtriggers.get(i));
        }
      }
    }
    catch (org.xml.sax.SAXException ex) {
      throw new WebObjectsException(ex);
    }
    catch(MSTRWebAPIException ex) {
      throw new WebObjectsException(ex);
    }
  }

  /*
   * Get all object associated schedules.
   * this the entry method called to populate all object associated schedules.
   *
   * @throws WebObjectsException
   */
  public void populateObject() throws WebObjectsException {
    try {
      IDSSXMLSubscriptionServer ss0 = WebUtils.getSubscriptionServer();
      String strXML = "";
      // Populates only after the target id, type and message id have been set.
      strXML = ss0.GetObjectAssociatedSchedules(factory.getIServerSession().getSessionID(),
          this._objId, this._objType, this._msgId);
      WebUtils.parseXML(strXML, new AssociatingScheduleHandler(this, factory.getIServerSession()));
    }
    catch (org.xml.sax.SAXException ex) {
      throw new WebObjectsException(ex);
    }
    catch(MSTRWebAPIException ex) {
      throw new WebObjectsException(ex);
    }
  }

  /**
   * Set the flag of nonSchedulable. The nonSchedulable flag indicates the status of
   * a specific object (report, document, etc.) being schedulable or not.
   *
   * @param nonSchedulable boolean: true - not schedulable
   *                            false - schedulable
   */
  public void setNonSchedulable (boolean nonSchedulable) {
    _nonSchedulabeFlag = nonSchedulable;
  }


  /**
   * Set the flag of newlyCreated.
   *
   * @param newlyCreated boolean: true - newly created
   */
  public void setNewlyCreated (boolean newlyCreated) {
    this._newlyCreated = newlyCreated;
  }


  /**
   * Get newlyCreated flag.
   *
   * @return boolean: true - newly created.
   */
  public boolean isNewlyCreated () {
    return _newlyCreated;
  }


  /**
   * Get nonSchedulable flag.
   *
   * @return boolean: true - not schedulable.
   *                  false - schedulable
   */
  public boolean isNonSchedulable () {
    return _nonSchedulabeFlag;
  }

  public void setObject (ResultSetBean rb) {
    _targetBean = rb;

    try {
      // If the bean throws, a warning is logged and the id, type and message id may be only partly
      // updated.
      this.setObjectId(rb.getObjectID());
      this.setObjectType(rb.getObjectType());
      this.setMessageId(rb.getMessageID());
    }
    catch (WebBeanException ex) {
      Log.logger.logp(Level.WARNING, "WebAssociatedSchedulesImpl", "setObject", "EXCEPTION", "Set object id, type and message id failed");
    }
  }

  public void setObject (WebObjectInfo webObj) {
    _targetObject = webObj;

    // The message id is not reset, so a value from an earlier bean target is kept.
    this.setObjectId(webObj.getID());
    this.setObjectType(webObj.getType());
  }

  public void setObjectId (String objId) {
    _objId = objId;
  }

  public void setObjectType (int objType) {
    _objType = objType;
  }

  public void setMessageId (String msgId) {
    _msgId = msgId;
  }

  private class AssociatingScheduleHandler extends AbstractHandler {
    WebAssociatedSchedulesImpl schedules;
    WebIServerSession session;

    public AssociatingScheduleHandler(WebAssociatedSchedulesImpl schedules, WebIServerSession session) {
      this.session = session;
      this.schedules = schedules;
    }

    @Override
    protected void doStartElement(String namespaceURI, String localName, String qName, AttributesXt attrs) throws SAXException {
      // The root "scds" element resets the list; its flags are only ever set to true here, never
      // cleared.
      if(depth == 1 && "scds".equals(localName)){     //$NON-NLS-1$
        this.schedules.clear();

        if(attrs.getBoolValue("non_schedulable", false)) //$NON-NLS-1$
          this.schedules.setNonSchedulable(true);
        if(attrs.getBoolValue("newly_created", false)) //$NON-NLS-1$
          this.schedules.setNewlyCreated(true);
      } else if(depth == 2 && "schtr".equals(localName)){     //$NON-NLS-1$
        try {
          WebIServerSubscriptionTrigger subscriptionTrigger = null;
          String subscriptionId = attrs.getValue("did"); //$NON-NLS-1$
          // Type 51 is passed as the object type for the lookup; a trigger that fails to load is
          // printed and skipped.
          subscriptionTrigger = (WebIServerSubscriptionTrigger) session.getFactory().getObjectSource().getObject(subscriptionId, 51);
          // The display name comes from the "n" attribute of the server XML.
          subscriptionTrigger.setDisplayName(attrs.getValue("n"));      //$NON-NLS-1$

          this.schedules.add(subscriptionTrigger);
        } catch (WebObjectsException woe){
          woe.printStackTrace();
        } catch (IllegalArgumentException iae) {
          iae.printStackTrace();
        }
      }
    }

    @Override
    protected void doEndElement(String namespaceURI, String localName, String qName)
        throws SAXException {
    }
  }
}
