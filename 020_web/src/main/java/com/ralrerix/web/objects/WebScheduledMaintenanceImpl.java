/*
 * Holds one scheduled maintenance task, either built on the client from a trigger, a project, an
 * object ID and parameters, or read from a server answer. getXML writes the fields as one XML
 * element, while readAttributes and ParameterHandler fill them from a parse. save joins the two:
 * it posts the XML, then reads the server's answer back into the same object, so a new task has
 * its ID after saving.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.webapi.MSTRWebAPIException;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.SAXException;

/**
 * A scheduled maintenance task. It is written and read as one "sch_mtn" element: the task ID
 * ("id"), trigger ID ("trg"), project ID ("pid") and object ID ("oid") as attributes, and a "prm"
 * child (name "n", value "v") per parameter.
 */
class WebScheduledMaintenanceImpl implements WebScheduledMaintenance {

    static final String TAG = "sch_mtn";
    static final String PARAMETER_TAG = "prm";

    private final WebObjectsFactory factory;
    /**
     * Empty means not saved yet; getXML then leaves out the id attribute, so the server creates a
     * task instead of updating one.
     */
    private String id = "";
    private String triggerID;
    private String projectID;
    private int objectID;
    private final List<ScheduledMaintenanceParameter> parameters = new ArrayList<ScheduledMaintenanceParameter>();

    /**
     * A null trigger or project becomes an empty ID, and the given parameters are copied into this
     * task's own list, so later changes to the caller's list do not reach it.
     */
    WebScheduledMaintenanceImpl(WebObjectsFactory factory, WebScheduleTrigger trigger, WebProject project, int objectID,
            List<ScheduledMaintenanceParameter> parameters) {
        this.factory = factory;
        this.triggerID = trigger == null ? "" : trigger.getID();
        this.projectID = project == null ? "" : project.getID();
        this.objectID = objectID;
        if (parameters != null) {
            this.parameters.addAll(parameters);
        }
    }

    /**
     * A task read from the server; its fields come from the "sch_mtn" element being parsed.
     */
    WebScheduledMaintenanceImpl(WebObjectsFactory factory) {
        this.factory = factory;
    }

    public String getID() {
        return id;
    }

    public String getTriggerID() {
        return triggerID;
    }

    public String getProjectID() {
        return projectID;
    }

    public int getObjectID() {
        return objectID;
    }

    public List<ScheduledMaintenanceParameter> getParameters() {
        // Returns the live list, so adding or removing here changes what getXML and save send.
        return parameters;
    }

    public void save() throws WebObjectsException {
        String answer;
        try {
            answer = WebUtils.getScheduleServer().saveScheduledMaintenance(factory.getIServerSession().getSessionID(),
                    getXML());
        } catch (MSTRWebAPIException e) {
            throw new WebObjectsException(e);
        }
        // the answer is the saved task, which carries the ID of a new one
        if (answer != null && answer.length() > 0) {
            try {
                WebUtils.parseXML(answer, new AbstractHandler() {
                    protected void doStartElement(String uri, String localName, String qName, AttributesXt atts)
                            throws SAXException {
                        if (TAG.equals(localName)) {
                            readAttributes(atts);
                            parameters.clear();
                            // A ParameterHandler built on the running parser collects this
                            // element's prm children into the just-cleared list.
                            new ParameterHandler(parser);
                        }
                    }
                });
            } catch (SAXException e) {
                throw new WebObjectsException(e);
            }
        }
    }

    /**
     * With no ID, trigger T, project P, object 5 and one parameter a=b, this gives <sch_mtn
     * trg="T" pid="P" oid="5"><prm n="a" v="b"/></sch_mtn>; strings go through
     * WebUtils.encodeXMLString, and the object ID is written as a plain number.
     */
    String getXML() {
        StringBuffer xml = new StringBuffer();
        xml.append('<').append(TAG);
        if (id.length() > 0) {
            xml.append(" id=\"").append(WebUtils.encodeXMLString(id)).append('"');
        }
        xml.append(" trg=\"").append(WebUtils.encodeXMLString(triggerID)).append('"');
        xml.append(" pid=\"").append(WebUtils.encodeXMLString(projectID)).append('"');
        xml.append(" oid=\"").append(objectID).append("\">");
        for (int i = 0; i < parameters.size(); i++) {
            ScheduledMaintenanceParameter parameter = parameters.get(i);
            xml.append('<').append(PARAMETER_TAG).append(" n=\"").append(WebUtils.encodeXMLString(parameter.getName()))
                    .append("\" v=\"").append(WebUtils.encodeXMLString(parameter.getValue())).append("\"/>");
        }
        xml.append("</").append(TAG).append('>');
        return xml.toString();
    }

    void readAttributes(AttributesXt atts) {
        // A missing id, trg or pid attribute is read as an empty string, never null.
        String value = atts.getValue("id");
        id = value == null ? "" : value;
        value = atts.getValue("trg");
        triggerID = value == null ? "" : value;
        value = atts.getValue("pid");
        projectID = value == null ? "" : value;
        value = atts.getValue("oid");
        // A missing or empty oid is read as 0; any other value goes through Integer.parseInt.
        objectID = value == null || value.length() == 0 ? 0 : Integer.parseInt(value);
    }

    /**
     * Reads the "prm" children of the "sch_mtn" element being parsed.
     */
    class ParameterHandler extends AbstractHandler {
        ParameterHandler(SAXSupport parser) {
            super(parser);
        }

        protected void doStartElement(String uri, String localName, String qName, AttributesXt atts) {
            // Only prm elements at depth 1, the direct children in this handler's count, become
            // parameters.
            if (depth == 1 && PARAMETER_TAG.equals(localName)) {
                parameters.add(new ScheduledMaintenanceParameter(atts.getValue("n"), atts.getValue("v")));
            }
        }
    }
}
