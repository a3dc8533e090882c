package com.ralrerix.web.objects;

import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.utils.xml.XMLBuilder;
import com.ralrerix.webapi.IDSSXMLReportServer;
import com.ralrerix.webapi.IntWrapper;
import com.ralrerix.webapi.MSTRWebAPIException;
import com.ralrerix.webapi.StringWrapper;

import java.util.Enumeration;

import org.xml.sax.SAXException;

/**
 * A drill on a report instance: the template unit drilled from, the selected elements and the
 * drill actions. Its drill XML ("drt", as WebDrillPathImpl writes it) is sent to the server,
 * which answers with the message of the drilled report, and is kept in the instance's state.
 */
class WebDrillInstanceImpl implements WebDrillInstance {

    private static final String CLASSNAME = "com.ralrerix.web.objects.WebDrillInstanceImpl";

    private final WebObjectsFactory factory;

    private WebReportInstanceImpl baseInstance;

    private final WebDrillElementsImpl drillElements;

    private WebDrillActions drillActions;

    /** axis and position of the template unit drilled from; 0 when none is set */
    private int templateUnitAxis;

    private int templateUnitPosition;

    private boolean filterOnPageBy;

    WebDrillInstanceImpl(WebObjectsFactory factory, WebReportInstanceImpl baseInstance) {
        this.factory = factory;
        this.baseInstance = baseInstance;
        this.drillElements = new WebDrillElementsImpl(factory);
        this.drillActions = new WebDrillActionsImpl(factory, baseInstance);
    }

    /**
     * Sends the drill to the server; the drilled report is the message it answers with.
     */
    public WebReportInstance drill() throws WebObjectsException {
        String drillXML = getDrillXML();
        StringWrapper newMessageID = new StringWrapper();
        IDSSXMLReportServer reportServer = WebUtils.getReportServer();
        try {
            reportServer.Drill(factory.getIServerSession().getSessionID(), baseInstance.getMessageID(), drillXML, 0,
                    baseInstance.getStateID(), newMessageID);
        } catch (MSTRWebAPIException e) {
            throw new WebObjectsException(e);
        }
        return baseInstance.setupNewReportInstance(newMessageID.getString(), 1, false,
                (WebResultWindowImpl) baseInstance.getResultWindow(), baseInstance.getResultFlags());
    }

    /**
     * Drills along the path of the report's drill map that has the given key.
     */
    public WebReportInstance drill(String key) throws WebObjectsException, IllegalArgumentException {
        WebDrillMap map = getDrillMap();
        if (map != null) {
            for (int i = 0; i < map.size(); i++) {
                WebDrillPath path = map.get(i);
                if (path.getKey().equals(key)) {
                    loadActionsFromDrillPath(path);
                    return drill();
                }
            }
        }
        throw new IllegalArgumentException("No drill path has the key " + key);
    }

    public WebTemplateUnit getDrillTemplateUnit() throws WebObjectsException {
        if (templateUnitAxis > 0) {
            return baseInstance.getTemplate(true).getTemplateUnit(templateUnitAxis, templateUnitPosition);
        }
        return null;
    }

    public void setDrillTemplateUnit(WebTemplateUnit templateUnit) {
        if (templateUnit == null) {
            setDrillTemplateUnit(0, 0);
        } else {
            setDrillTemplateUnit(templateUnit.getAxisIndex(), templateUnit.getPosition());
        }
    }

    public void setDrillTemplateUnit(int templateUnitAxis, int templateUnitPosition) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "setDrillTemplateUnit", "Property value",
                    new Object[] {String.valueOf(templateUnitAxis), String.valueOf(templateUnitPosition)});
        }
        this.templateUnitAxis = templateUnitAxis;
        this.templateUnitPosition = templateUnitPosition;
    }

    boolean isTemplateUnitSet() {
        return templateUnitAxis > 0 && templateUnitPosition > 0;
    }

    public WebDrillElements getDrillElements() {
        return drillElements;
    }

    public WebReportInstance getBaseInstance() {
        return baseInstance;
    }

    void setBaseInstance(WebReportInstanceImpl baseInstance) {
        this.baseInstance = baseInstance;
    }

    public WebDrillActions getDrillActions() {
        return drillActions;
    }

    public void setFilterOnPageBy(boolean onPageBy) {
        this.filterOnPageBy = onPageBy;
    }

    public boolean getFilterOnPageBy() {
        return filterOnPageBy;
    }

    /**
     * The drill XML: the template unit ("dru"), the elements ("dres") and the actions, each
     * action's "da" nesting the next one in its "da2".
     */
    public String getDrillXML() throws WebObjectsException {
        XMLBuilder builder = new XMLBuilder();
        builder.addChild("drt");
        if (isTemplateUnitSet()) {
            builder.addChild("dru");
            builder.addAttribute("fa", templateUnitAxis).addAttribute("fps", templateUnitPosition);
            builder.closeElement();
        }
        builder.addChild("dres");
        if (filterOnPageBy) {
            builder.addAttribute("fpb", "1");
        }
        drillElements.addDres(builder);
        builder.closeElements("dres", true);
        for (Enumeration e = drillActions.elements(); e.hasMoreElements();) {
            ((WebDrillActionImpl) e.nextElement()).buildHeader(builder);
        }
        builder.closeAll();
        return builder.getBuffer().toString();
    }

    /**
     * Reads the children of a "drt" element whose start tag the caller has received.
     */
    void handleDrillXML(SAXSupport parser) {
        new DrillHandler(parser);
    }

    public void loadActionsFromDrillPath(int drillPathIndex) throws IllegalArgumentException, WebObjectsException {
        WebDrillMap map = getDrillMap();
        if (map == null || drillPathIndex < 0 || drillPathIndex >= map.size()) {
            throw new IllegalArgumentException("No drill path has the index " + drillPathIndex);
        }
        loadActionsFromDrillPath(map.get(drillPathIndex));
    }

    /**
     * The drill takes the actions of the path.
     */
    public void loadActionsFromDrillPath(WebDrillPath drillPath) {
        this.drillActions = drillPath.getDrillActions();
    }

    public WebDrillMap getDrillMap() throws WebObjectsException {
        return getReportDrillMap();
    }

    /**
     * The drill paths of the whole grid, read with the drill information of the report's results.
     */
    WebDrillMap getReportDrillMap() throws WebObjectsException {
        WebReportDataImpl data = baseInstance.ensureDrillMapGeneration(new IntWrapper());
        return (data == null || data.grid == null) ? null : data.grid.getDrillMap();
    }

    /**
     * The drill paths of the title at the given axis and position of the grid (the template unit
     * there), read with the drill information of the report's results.
     */
    WebDrillMap getTemplateDrillMap(int axis, int position) throws WebObjectsException {
        WebReportDataImpl data = baseInstance.ensureDrillMapGeneration(new IntWrapper());
        WebGridTitles titles = (data == null || data.grid == null) ? null : data.grid.getTitles(axis);
        if (titles != null) {
            for (int i = 0; i < titles.size(); i++) {
                if (titles.get(i).getPosition() == position) {
                    return titles.get(i).getDrillMap();
                }
            }
        }
        return null;
    }

    private class DrillHandler extends AbstractHandler {

        DrillHandler(SAXSupport parser) {
            super(parser);
        }

        @Override
        protected void doStartElement(String uri, String localName, String qName, AttributesXt attrs) throws SAXException {
            if (depth != 1) {
                return;
            }
            if ("dru".equals(localName)) {
                setDrillTemplateUnit(attrs.getIntValue("fa", 0), attrs.getIntValue("fps", 0));
            } else if ("dres".equals(localName)) {
                filterOnPageBy = attrs.getBoolValue("fpb", false);
                drillElements.handleDres(parser);
            } else if ("da".equals(localName)) {
                ((WebDrillActionImpl) drillActions.add(attrs.getIntValue("dtp"))).handleDa(parser, attrs);
            }
        }

        @Override
        protected void doEndElement(String uri, String localName, String qName) {
        }
    }
}
