/*
 * Runs metadata update commands on the configuration server, using the factory session's ID and
 * the current log path. The public methods turn a command number and flags into a cmd element via
 * buildCommandXML and send it through update(String). needUpdate, getCurrentVersion and
 * needMDXUpdate parse the reply with a lazily created handler. That handler copies the attributes
 * of an mdupdt_result element into needsUpdate and currentVersion, so both fields hold whatever
 * the last parsed reply contained. updateMD and updateProject send the same command and differ
 * only in which session state they accept.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.utils.xml.XMLBuilder;
import com.ralrerix.webapi.DSSXMLClassFactory;
import com.ralrerix.webapi.EnumDSSXMLMDUpdateCommands;
import com.ralrerix.webapi.IDSSXMLConfigServer;
import com.ralrerix.webapi.MSTRWebAPIException;

import org.xml.sax.SAXException;

/**
 * Implementation of {@link WebMDUpdateSource} that sends metadata update commands to the
 * configuration server for the factory's session.
 * 
 * @see WebObjectsFactory
 */
class WebMDUpdateSourceImpl implements com.ralrerix.web.objects.WebMDUpdateSource,
    EnumDSSXMLMDUpdateCommands {

  /**
   * Obtained once from the server-session singleton at construction and reused for every command.
   */
  IDSSXMLConfigServer config;
  WebObjectsFactory factory;
  /**
   * Never null, because setLogPath maps null to an empty string; it is passed with every command.
   */
  String logPath = "";
  /**
   * Written only when a parsed reply contains mdupdt_result; otherwise the previous value stays.
   * currentVersion is null before the first such reply.
   */
  private boolean needsUpdate = false;
  private String currentVersion;
  /**
   * Created on the first parse and reused afterwards, so it always writes into this instance's
   * fields.
   */
  private MDUpdateResultHandler handler = null;

  WebMDUpdateSourceImpl(WebObjectsFactory factory) {
    this.config = DSSXMLClassFactory.getServerSessionInstance().getConfigServer();
    this.factory = factory;
  }

  void parseXMLResult(String xmlResult) throws WebObjectsException {
    if (handler == null) {
      handler = new MDUpdateResultHandler();
    }
    try {
      WebUtils.parseXML(xmlResult, handler);
    } catch (SAXException e) {
      throw new WebObjectsException(e);
    }
  }

  /**
   * Uses flags 0 for both overloads.
   */
  public String update(int command) throws WebObjectsException {
    return update(buildCommandXML(command, 0));
  }

  public String update(int command, int flags) throws WebObjectsException {
    return update(buildCommandXML(command, flags));
  }

  public void setLogPath(String logPath) {
    if (logPath == null) logPath = "";
    this.logPath = logPath;
  }

  public String getLogPath() {
    return logPath;
  }

  /**
   * Sends command 2 and reads need_update from the reply before returning the refreshed field.
   */
  public boolean needUpdate() throws WebObjectsException {
    parseXMLResult(update(2));
    return needsUpdate;
  }

  public void updateMD() throws WebObjectsException {
    // An empty project name means a configuration-only session, which is the only case allowed to
    // update the whole metadata.
    if (("").equals(factory.getIServerSession().getProjectName())) {
      update(3);
    } else {
      throw new WebObjectsException(
          "Session must be with configuration in order to update entire MD");
    }
  }

  public void updateProject() throws WebObjectsException {
    // Requires a project-bound session. Apart from that check it sends the same command 3 as
    // updateMD.
    if (!("").equals(factory.getIServerSession().getProjectName())) {
      update(3);
    } else {
      throw new WebObjectsException(
          "Session must be with a project in order to update a single project");
    }
  }

  public String getCurrentVersion() throws WebObjectsException {
    // we call this for updating the internal variables
    parseXMLResult(update(2));
    return currentVersion;
  }

  public void updateDocDefns() throws WebObjectsException {
    // Publish the MD updates.
    update(5);
  }

  public void updateHistoryListSchedules() throws WebObjectsException {
    // Publish the MD updates.
    update(6);
  }

  public void updateSecurityModel() throws WebObjectsException {
    // Publish the security updates
    update(4);
  }

  public void updateTranslations() throws WebObjectsException {
    update(7);
  }

  public boolean needMDXUpdate(boolean allProjects) throws WebObjectsException {
    int flags;

    // Flag value 65537 is sent for all projects and 1 for the current project only, both with
    // command 8.
    if (allProjects) {
      // Check all projects.
      flags = 65537;
    } else {
      // Check only the current project.
      flags = 1;
    }

    parseXMLResult(update(buildCommandXML(8, flags)));
    return needsUpdate;
  }

  /**
   * Produces a cmd element whose fg attribute holds the flags and whose text is the command
   * number.
   */
  String buildCommandXML(int command, int flags) {
    XMLBuilder xml = new XMLBuilder();
    xml.addChild("cmd");
    xml.addAttribute("fg", flags);
    xml.addRawText(String.valueOf(command));
    xml.closeAll();
    return xml.toString();
  }

  /**
   * Wraps the API exception, so callers only see WebObjectsException; the raw reply XML is
   * returned unparsed.
   */
  String update(String xml) throws WebObjectsException {
    try {
      return (config.ExecMDUpdateCmd(factory.getIServerSession().getSessionID(), xml, logPath));
    } catch (MSTRWebAPIException e) {
      throw new WebObjectsException(e);
    }
  }

  public void updateIncrementalPrivileges(int privilegeID) throws WebObjectsException {
    XMLBuilder xml = new XMLBuilder();

    xml.addChild("puv");
    xml.addRawText(String.valueOf(privilegeID));
    xml.closeAll();
    // The puv element holding the privilege ID is appended after the command 13 element as a
    // sibling, not nested inside it. The reply is discarded.
    String commXML = buildCommandXML(13, 0);
    commXML += xml.toString();
    this.update(commXML);
  }

  private void handle(SAXSupport reader, AttributesXt atts) throws SAXException,
      IllegalArgumentException {
    if (reader == null) {
      throw new IllegalArgumentException("Null SAXSupport argument");
    }
    // Both fields are overwritten even when an attribute is absent from the reply element.
    currentVersion = atts.getValue("current_version");
    needsUpdate = atts.getBoolValue("need_update");
  }

  private class MDUpdateResultHandler extends AbstractHandler {
    @Override
    protected void doEndElement(String uri, String localName, String qName) throws Exception {
    }

    @Override
    protected void doStartElement(String uri, String localName, String name, AttributesXt atts)
        throws Exception {

      // Only mdupdt_result elements are read; every other element in the reply is ignored.
      if ("mdupdt_result".equals(localName)) {
        handle(parser, atts);
      }

    }

  }
}
