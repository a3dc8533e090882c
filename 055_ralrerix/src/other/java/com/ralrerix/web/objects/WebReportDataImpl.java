/*
 * Answers read-only questions about one report result held as a DOM document, such as names, IDs,
 * filters, graph and grid sizes, SQL text, and prompt and drill state. Public getters reach the
 * elements they need through private lookups that cache child elements level by level: the root mi
 * gives rit, in, fd and im; rit gives rdt, ord, rsl, rd, sqls, vw and others; vw gives vws, prs
 * and gr; vws gives gpp and gdp. Each level is scanned at most once, guarded by a populated flag,
 * so later calls and absent elements cost no new walk. The oi children of in are indexed once into
 * a list and an id map shared by metric, folder and template lookups. Properties, graph properties
 * and the result window are built on first request and then marked read-only.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.xml.DOMSupport;

import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Package-private implementation of WebReportData over a parsed report document. Every answer is
 * derived from objDomReport on demand and then cached in fields, so the document must not change
 * after construction or cached nodes go stale.
 */
class WebReportDataImpl implements WebReportData
{

    /**
     * Used when the caller already holds the report's XML text, which getXML then returns as-is
     * instead of serializing the document again. The delegated constructor clears xmlStr, so the
     * assignment here must come after the this(...) call.
     */
    public WebReportDataImpl(WebObjectsFactory factory, String reportDataXML, Document objDomReport, WebReportInstanceImpl reportInstance)
    {
        this(factory, objDomReport, reportInstance);
        xmlStr = reportDataXML;
        ownerInstance = reportInstance;
    }

    /**
     * Stores the document, the factory and the owning instance, and leaves every derived object
     * null so it is built lazily. The owning instance is later asked only for is72Version by
     * isPromptedReport.
     */
    public WebReportDataImpl(WebObjectsFactory factory, Document objDomReport, WebReportInstanceImpl reportInstance)
    {
        xmlStr = null;
        // One DOMSupport per instance, used to serialize the whole document in getXML and the path
        // element in getReportPath.
        domSupport = DOMSupport.newInstance();
        resultWindow = null;
        wgp = null;
        wrp = null;
        this.factory = factory;
        cssHelper = null;
        this.objDomReport = objDomReport;
        ownerInstance = reportInstance;
        // Puts every node cache into its unscanned state, so the first getter call triggers the
        // scans.
        initNodeCaches();
    }

    /**
     * Clears all cached nodes, lists and populated flags together. A node field and its level's
     * flag must be reset as a pair: a stale true flag with a null field would make the getter
     * report that element as absent without scanning.
     */
    private void initNodeCaches()
    {
        inNode = null;
        fdNode = null;
        imNode = null;
        ritNode = null;
        miChildrenPopulated = false;
        rdtNode = null;
        viewReportNode = null;
        workingSetNode = null;
        ordNode = null;
        rslNode = null;
        rdNode = null;
        ritFdNode = null;
        sqlsNode = null;
        defaultFormatProp = null;
        vwNode = null;
        ritChildrenPopulated = false;
        grNode = null;
        prsNode = null;
        vwsNode = null;
        vwChildrenPopulated = false;
        gppNode = null;
        gdpNode = null;
        vwsChildrenPopulated = false;
        oiNodeList = null;
        oiNodeIDMap = null;
        ordOINode = null;
        folderOINode = null;
        isUsedPrompt = false;
        usedPromptPopulated = false;
        viewFilterMiNode = null;
        workingSetFilterMiNode = null;
        tuChildrenList = null;
    }

    public String getViewMode()
    {
        // Reads the vm attribute of the vws element. DOM getAttribute gives an empty string for a
        // missing attribute, so the result is never null.
        vwsNode = getVwsNode();
        if (vwsNode != null)
            return ((Element)vwsNode).getAttribute("vm");
        else
            return "";
    }

    /**
     * Parses tc on the gpp element as an int, so gpp tc="12" gives 12. If gpp is absent,
     * graphTotalColumns stays null and the method returns 0. If the attribute is missing, DOM
     * getAttribute gives an empty string, which also returns 0. A non-numeric value makes
     * Integer.parseInt throw NumberFormatException to the caller.
     */
    public int getGraphTotalColumns()
    {
        String graphTotalColumns = null;
        gppNode = getGppNode();
        if (gppNode != null)
            graphTotalColumns = ((Element)gppNode).getAttribute("tc");
        if (graphTotalColumns == null || graphTotalColumns.length() == 0)
            return 0;
        else
            return Integer.parseInt(graphTotalColumns);
    }

    /**
     * Same shape as getGraphTotalColumns but reads tr: a missing node or missing attribute gives
     * 0, and a non-numeric value throws NumberFormatException.
     */
    public int getGraphTotalRows()
    {
        String graphTotalRows = null;
        gppNode = getGppNode();
        if (gppNode != null)
            graphTotalRows = ((Element)gppNode).getAttribute("tr");
        if (graphTotalRows == null || graphTotalRows.length() == 0)
            return 0;
        else
            return Integer.parseInt(graphTotalRows);
    }

    /**
     * Parses gta on gpp as an int, with 0 when the node or the attribute is missing.
     */
    public int getGraphTypesAvailable()
    {
        String typesAvailable = null;
        gppNode = getGppNode();
        if (gppNode != null)
            typesAvailable = ((Element)gppNode).getAttribute("gta");
        if (typesAvailable == null || typesAvailable.length() == 0)
            return 0;
        else
            return Integer.parseInt(typesAvailable);
    }

    /**
     * Returns the en attribute of gpp as text, or an empty string when there is no gpp element.
     */
    public String getErrorInGraph()
    {
        gppNode = getGppNode();
        if (gppNode != null)
            return ((Element)gppNode).getAttribute("en");
        else
            return "";
    }

    /**
     * Returns the gds attribute of the gdp element, or an empty string when gdp is absent.
     */
    public String getGridStyle()
    {
        gdpNode = getGdpNode();
        if (gdpNode != null)
            return ((Element)gdpNode).getAttribute("gds");
        else
            return "";
    }

    /**
     * Grid counterpart of getGraphTotalColumns: tc on gdp, giving 0 when the node or attribute is
     * missing, so gdp tc="5" gives 5.
     */
    public int getGridTotalColumns()
    {
        String gridTotalColumns = null;
        gdpNode = getGdpNode();
        if (gdpNode != null)
            gridTotalColumns = ((Element)gdpNode).getAttribute("tc");
        if (gridTotalColumns == null || gridTotalColumns.length() == 0)
            return 0;
        else
            return Integer.parseInt(gridTotalColumns);
    }

    /**
     * Parses tr on gdp, with 0 for a missing node or attribute.
     */
    public int getGridTotalRows()
    {
        String gridTotalRows = null;
        gdpNode = getGdpNode();
        if (gdpNode != null)
            gridTotalRows = ((Element)gdpNode).getAttribute("tr");
        if (gridTotalRows == null || gridTotalRows.length() == 0)
            return 0;
        else
            return Integer.parseInt(gridTotalRows);
    }

    /**
     * Looks up the DrillingOptions report property by name and parses it. FindWebProperty never
     * returns null, so the empty-string check is what maps a missing property to 0.
     */
    public int getDrillOptions()
    {
        String drillingOptions = FindWebProperty("DrillingOptions");
        if (drillingOptions == null || drillingOptions.length() == 0)
            return 0;
        else
            return Integer.parseInt(drillingOptions);
    }

    /**
     * The property value "-1" means enabled. Any other value, including an empty string for a
     * missing property, gives false. Calling equals directly is possible because FindWebProperty
     * never returns null.
     */
    public boolean getEnableReportDrilling()
    {
        if (FindWebProperty("DrillingEnableReportDrilling").equals("-1"))
            return true;
        else
            return false;
    }

    /**
     * Name-only lookup: the ID -1 is never used, because a non-empty name takes the name branch.
     */
    private String FindWebProperty(String propertyName)
    {
        return FindWebProperty(propertyName, -1);
    }

    /**
     * Resolves one report property to its string value, with an empty string for every failure.
     * Failures include properties that cannot be built, a null or empty name together with a
     * negative ID, an unknown ID (IllegalArgumentException from getByID), an unknown name, and a
     * null value. A non-empty name always wins over the ID.
     */
    private String FindWebProperty(String propertyName, int propertyID)
    {
        String value = null;
        WebProperty webprop = null;
        try
        {
            // Builds and caches the property set on first use, so later lookups reuse the same
            // wrp.
            wrp = getReportProperties();
        }
        catch (WebObjectsException wex)
        {
            return "";
        }
        if (wrp != null)
            if (propertyName == null || propertyName.equals(""))
            {
                if (propertyID < 0)
                    return "";
                try
                {
                    webprop = wrp.getByID(propertyID);
                }
                catch (IllegalArgumentException ile)
                {
                    webprop = null;
                }
            } else
            {
                webprop = wrp.findPropertyByName(propertyName);
            }
        if (webprop != null)
            value = webprop.getValue();
        if (value == null)
            return "";
        else
            return value;
    }

    /**
     * Checks the ica flag on gpp. A missing node or an empty attribute gives false, "0" gives
     * false, and any other value, such as "1" or "-1", gives true.
     */
    public boolean isChartAvailable()
    {
        String ica = null;
        gppNode = getGppNode();
        if (gppNode != null)
            ica = ((Element)gppNode).getAttribute("ica");
        if (ica == null || ica.length() == 0)
            return false;
        if ("0".equals(ica))
            return false;
        else
            return true;
    }

    /**
     * A report counts as drilled only when the ord element holds an oi under its first mi/in path
     * and there is no rsl element. If both ord oi and rsl exist, the result is false.
     */
    public boolean isDrilledReport()
    {
        Node globalObjectsNode = null;
        // getOrdOINode walks ord > mi > in > oi and caches the first oi found.
        globalObjectsNode = getOrdOINode();
        if (globalObjectsNode == null)
            return false;
        globalObjectsNode = getRslNode();
        if (globalObjectsNode != null)
            return false;
        else
            return true;
    }

    /**
     * Computes once, then caches, whether the rsl element marks a prompt as used. The walk goes to
     * the first mi under rsl, then its first in, then each oi with tp 10. Under each such oi it
     * checks the pif children of the first mi. A pif with usd="1" gives true. Both outcomes set
     * usedPromptPopulated, so the document is walked at most once per instance.
     */
    private boolean checkUsedPrompt()
    {
        if (usedPromptPopulated)
            return isUsedPrompt;
        rslNode = getRslNode();
        if (rslNode != null)
        {
            NodeList mis = rslNode.getChildNodes();
            for (int i = 0; i < mis.getLength(); i++)
            {
                Node mi = mis.item(i);
                if (!"mi".equals(mi.getNodeName()))
                    continue;
                NodeList ins = mi.getChildNodes();
                for (int j = 0; j < ins.getLength(); j++)
                {
                    Node nIn = ins.item(j);
                    if (!"in".equals(nIn.getNodeName()))
                        continue;
                    NodeList ois = nIn.getChildNodes();
                    for (int k = 0; k < ois.getLength(); k++)
                    {
                        Node nOi = ois.item(k);
                        if (!"oi".equals(nOi.getNodeName()))
                            continue;
                        if (!"10".equals(((Element)nOi).getAttribute("tp")))
                            continue;
                        NodeList nifs = nOi.getChildNodes();
                        for (int l = 0; l < nifs.getLength(); l++)
                        {
                            Node efNode = nifs.item(l);
                            if (!"mi".equals(efNode.getNodeName()))
                                continue;
                            NodeList pifs = efNode.getChildNodes();
                            for (int m = 0; m < pifs.getLength(); m++)
                            {
                                Node xpaf = pifs.item(m);
                                if (!"pif".equals(xpaf.getNodeName()))
                                    continue;
                                if ("1".equals(((Element)xpaf).getAttribute("usd")))
                                {
                                    isUsedPrompt = true;
                                    usedPromptPopulated = true;
                                    return isUsedPrompt;
                                }
                            }

                            // Only the first mi under each qualifying oi is inspected before
                            // moving to the next oi.
                            break;
                        }

                    }

                    // Only the first in child of the rsl mi is searched.
                    break;
                }

                // Only the first mi child of rsl is searched.
                break;
            }

        }
        // Caches the negative result too, so a report without rsl or without a used pif is not
        // rescanned.
        isUsedPrompt = false;
        usedPromptPopulated = true;
        return false;
    }

    /**
     * Same "-1" means true convention as getEnableReportDrilling, applied to DrillingKeepParent.
     * The constant-first equals also tolerates a null value.
     */
    public boolean isDrillKeepParent()
    {
        String keepParent = FindWebProperty("DrillingKeepParent");
        if ("-1".equals(keepParent))
            return true;
        else
            return false;
    }

    /**
     * When the owning instance reports is72Version false, an ord element is also required. In
     * either case the answer then rests on checkUsedPrompt finding a pif with usd="1".
     */
    public boolean isPromptedReport()
    {
        if (!ownerInstance.is72Version())
        {
            ordNode = getOrdNode();
            if (ordNode == null)
                return false;
        }
        if (!checkUsedPrompt())
            return false;
        else
            return true;
    }

    /**
     * With fastMode and is72Version false, the answer is just whether both ord and rsl elements
     * exist, with no scan for used prompts. In every other case it falls through to the full
     * check.
     */
    public boolean isPromptedReport(boolean fastMode)
    {
        // fast mode only checks that the ord and rsl nodes are present
        if (fastMode && !ownerInstance.is72Version()){
            ordNode = getOrdNode();
            rslNode = getRslNode();
            if (ordNode != null && rslNode != null)
                return true;
            return false;
        }
        return isPromptedReport();
    }

    /**
     * The report is treated as truncated whenever the gr element carries an xmn attribute at all;
     * its value is not examined.
     */
    public boolean isReportTruncated()
    {
        grNode = getGrNode();
        if (grNode != null && ((Element)grNode).hasAttribute("xmn"))
            return true;
        else
            return false;
    }

    /**
     * True only when gr has sr="1". The null branch is reached only when gr itself is absent,
     * because getAttribute returns an empty string rather than null for a missing attribute.
     */
    public boolean isTotalAvailable()
    {
        String sumRows = null;
        grNode = getGrNode();
        if (grNode != null)
            sumRows = ((Element)grNode).getAttribute("sr");
        if (sumRows != null)
        {
            if ("1".equals(sumRows))
                return true;
            else
                return false;
        } else
        {
            return false;
        }
    }

    /**
     * Returns the rut attribute of rit verbatim, with no parsing or formatting.
     */
    public String getLastUpdate()
    {
        String lastUpdate = null;
        ritNode = getRitNode();
        if (ritNode != null)
            lastUpdate = ((Element)ritNode).getAttribute("rut");
        if (lastUpdate == null)
            return "";
        else
            return lastUpdate;
    }

    /**
     * Finds the oi describing the report's folder by matching an rfd reference against oi id
     * values. The fd child of the root mi is tried first, then the fd child of rit. The result is
     * cached, but when nothing is found the field stays null and the lookup reruns on the next
     * call.
     */
    private Node getFolderOINode()
    {
        if (folderOINode == null)
        {
            // Called for its side effect of building oiNodeIDMap; the returned list is not needed
            // here.
            getOINodeList();
            String refID = null;
            // Also called for its side effect: it fills the fdNode field that the next lines read.
            getFdNode();
            if (oiNodeIDMap != null && fdNode != null)
            {
                refID = ((Element)fdNode).getAttribute("rfd");
                folderOINode = (Node)oiNodeIDMap.get(refID);
            }
            if (folderOINode == null)
            {
                // Fills ritFdNode as a side effect for the fallback lookup.
                getRitFdNode();
                if (oiNodeIDMap != null && ritFdNode != null)
                {
                    refID = ((Element)ritFdNode).getAttribute("rfd");
                    folderOINode = (Node)oiNodeIDMap.get(refID);
                }
            }
        }
        return folderOINode;
    }

    /**
     * Returns did of the folder oi, or an empty string if no folder oi resolves.
     */
    public String getFolderID()
    {
        folderOINode = getFolderOINode();
        if (folderOINode != null)
            return ((Element)folderOINode).getAttribute("did");
        else
            return "";
    }

    /**
     * Returns n of the folder oi, or an empty string if none resolves.
     */
    public String getFolderName()
    {
        folderOINode = getFolderOINode();
        if (folderOINode != null)
            return ((Element)folderOINode).getAttribute("n");
        else
            return "";
    }

    /**
     * The template is the first oi under in whose tp is "2"; its n attribute is the name. If there
     * are no oi elements, or none with tp "2", the result is an empty string.
     */
    public String getTemplateName()
    {
        Node templateOI = null;
        oiNodeList = getOINodeList();
        if (oiNodeList != null)
        {
            for (int i = 0; i < oiNodeList.size(); i++)
            {
                Node tmpNode = (Node)oiNodeList.get(i);
                String type = ((Element)tmpNode).getAttribute("tp");
                if ("2".equals(type))
                {
                    templateOI = tmpNode;
                    break;
                }
            }

        }
        if (templateOI == null)
            return "";
        else
            return ((Element)templateOI).getAttribute("n");
    }

    /**
     * Builds once a flat list of every child node, text nodes included, of each tu under each ax
     * of the first axe in rdt. The list is cached even when empty, so a report without rdt is not
     * rescanned.
     */
    private ArrayList getTuChildrenList()
    {
        if (tuChildrenList != null)
            return tuChildrenList;
        tuChildrenList = new ArrayList();
        if (getRdtNode() != null)
        {
            // rdtNode was filled by the getRdtNode call in the condition above.
            NodeList axes = rdtNode.getChildNodes();
            for (int i = 0; i < axes.getLength(); i++)
            {
                Node axe = axes.item(i);
                if (!"axe".equals(axe.getNodeName()))
                    continue;
                // collect the children of every tu under each ax of the first axe
                NodeList axs = axe.getChildNodes();
                for (int j = 0; j < axs.getLength(); j++)
                {
                    Node ax = axs.item(j);
                    if (!"ax".equals(ax.getNodeName()))
                        continue;
                    NodeList tus = ax.getChildNodes();
                    for (int k = 0; k < tus.getLength(); k++)
                    {
                        Node tu = tus.item(k);
                        if ("tu".equals(tu.getNodeName()))
                        {
                            NodeList childList = tu.getChildNodes();
                            for (int m = 0; m < childList.getLength(); m++)
                                tuChildrenList.add(childList.item(m));

                        }
                    }

                }

                // Stops after the first axe element, whether or not it contained any tu.
                break;
            }

        }
        return tuChildrenList;
    }

    /**
     * Collects the template's metric objects into a new read-only-agnostic folder. Every mt inside
     * an mts child of a tu is gathered first, and every other tu child goes into a second list, so
     * the mts-held metrics are added to the folder before the rest. Each node becomes an object
     * only if its rfd matches an oi id.
     */
    public WebFolder getTemplateObjects()
        throws WebObjectsException
    {
        WebFolderImpl objs = new WebFolderImpl(factory);
        ArrayList mtsNodes = new ArrayList();
        ArrayList mtNodes = new ArrayList();
        tuChildrenList = getTuChildrenList();
        if (tuChildrenList != null)
        {
            for (int i = 0; i < tuChildrenList.size(); i++)
            {
                Node tmp = (Node)tuChildrenList.get(i);
                if ("mts".equals(tmp.getNodeName()))
                {
                    NodeList childList = tmp.getChildNodes();
                    for (int j = 0; j < childList.getLength(); j++)
                    {
                        Node mt = childList.item(j);
                        if ("mt".equals(mt.getNodeName()))
                            mtsNodes.add(mt);
                    }

                } else
                {
                    // Non-mts children, including whitespace text nodes, land here.
                    // ProcessTemplateObjectNodes casts each entry to Element, so a text node in
                    // this list raises ClassCastException.
                    mtNodes.add(tmp);
                }
            }

        }
        ProcessTemplateObjectNodes(objs, mtsNodes);
        ProcessTemplateObjectNodes(objs, mtNodes);
        return objs;
    }

    /**
     * For each node, looks up the oi whose id equals the node's rfd. It then asks the factory's
     * object source for the object by that oi's did and numeric tp, and loads the oi's attributes
     * into it. Nodes with no matching oi are skipped silently. A non-numeric tp throws
     * NumberFormatException.
     */
    private void ProcessTemplateObjectNodes(WebFolder objs, ArrayList mtNodes)
        throws WebObjectsException
    {
        Element oiNode = null;
        Element mtNode = null;
        WebObjectSource objSource = factory.getObjectSource();
        for (int i = 0; i < mtNodes.size(); i++)
        {
            mtNode = (Element)mtNodes.get(i);
            oiNode = null;
            String refOIID = mtNode.getAttribute("rfd");
            // getOINodeList must run before oiNodeIDMap is read, because the map is built only
            // there.
            if (getOINodeList() != null)
                oiNode = (Element)oiNodeIDMap.get(refOIID);
            if (oiNode != null)
            {
                WebObjectInfo woi = objSource.getObject(oiNode.getAttribute("did"), Integer.parseInt(oiNode.getAttribute("tp")));
                ((WebObjectInfoImpl)woi).loadFromOI(oiNode);
                objs.add(woi);
            }
        }

    }

    /**
     * Returns the tml attribute of rdt, or an empty string when rdt is absent.
     */
    public String getTemplateLimit()
    {
        rdtNode = getRdtNode();
        if (rdtNode != null)
            return ((Element)rdtNode).getAttribute("tml");
        else
            return "";
    }

    /**
     * View counterpart of getTemplateLimit, reading tmlv on rdt.
     */
    public String getViewTemplateLimit()
    {
        rdtNode = getRdtNode();
        if (rdtNode != null)
            return ((Element)rdtNode).getAttribute("tmlv");
        else
            return "";
    }

    /**
     * Finds and caches the mi at view_report > view_filter > f > mi. Only the first view_filter
     * and its first f are searched. A failed search leaves the field null, so the walk repeats on
     * later calls.
     */
    private Node getViewFilterMiNode()
    {
        if (viewFilterMiNode != null)
            return viewFilterMiNode;
        viewReportNode = getViewReportNode();
        if (viewReportNode != null)
        {
            NodeList viewFilterNodes = viewReportNode.getChildNodes();
            for (int i = 0; i < viewFilterNodes.getLength(); i++)
            {
                Node viewFilterNode = viewFilterNodes.item(i);
                if (!"view_filter".equals(viewFilterNode.getNodeName()))
                    continue;
                NodeList fNodes = viewFilterNode.getChildNodes();
                for (int j = 0; j < fNodes.getLength(); j++)
                {
                    Node fNode = fNodes.item(j);
                    if (!"f".equals(fNode.getNodeName()))
                        continue;
                    NodeList mis = fNode.getChildNodes();
                    for (int k = 0; k < mis.getLength(); k++)
                    {
                        Node miNode = mis.item(k);
                        if ("mi".equals(miNode.getNodeName()))
                        {
                            viewFilterMiNode = miNode;
                            return miNode;
                        }
                    }

                    break;
                }

                break;
            }

        }
        return viewFilterMiNode;
    }

    /**
     * The view filter's name is n of the first oi with tp "1" among the children of the first in
     * under the cached filter mi. Otherwise the result is an empty string.
     */
    public String getViewFilterName()
    {
        Node foi = null;
        viewFilterMiNode = getViewFilterMiNode();
        if (viewFilterMiNode != null)
        {
            NodeList miNodes = viewFilterMiNode.getChildNodes();
            label0:
            for (int i = 0; i < miNodes.getLength(); i++)
            {
                Node miNode = miNodes.item(i);
                if (!"in".equals(miNode.getNodeName()))
                    continue;
                NodeList ois = miNode.getChildNodes();
                for (int j = 0; j < ois.getLength(); j++)
                {
                    Node oiNode = ois.item(j);
                    if (!"oi".equals(oiNode.getNodeName()))
                        continue;
                    String type = ((Element)oiNode).getAttribute("tp");
                    if ("1".equals(type))
                    {
                        foi = oiNode;
                        // Leaves both loops at once; without the label, the outer break would not
                        // be reached from the inner match.
                        break label0;
                    }
                }

                // Only the first in child is examined.
                break;
            }

        }
        if (foi == null)
            return "";
        else
            return ((Element)foi).getAttribute("n");
    }

    /**
     * Same lookup as getViewFilterMiNode but directly under working_set, which holds f elements
     * without a view_filter wrapper. Only the first f is searched.
     */
    private Node getWorkingSetFilterMiNode()
    {
        if (workingSetFilterMiNode != null)
            return workingSetFilterMiNode;
        workingSetNode = getWorkingSetNode();
        if (workingSetNode != null)
        {
            NodeList fNodes = workingSetNode.getChildNodes();
            for (int i = 0; i < fNodes.getLength(); i++)
            {
                Node fNode = fNodes.item(i);
                if (!"f".equals(fNode.getNodeName()))
                    continue;
                NodeList mis = fNode.getChildNodes();
                for (int j = 0; j < mis.getLength(); j++)
                {
                    Node miNode = mis.item(j);
                    if ("mi".equals(miNode.getNodeName()))
                    {
                        workingSetFilterMiNode = miNode;
                        return workingSetFilterMiNode;
                    }
                }

                break;
            }

        }
        return workingSetFilterMiNode;
    }

    /**
     * Mirror of getViewFilterName over the working set filter mi: n of the first tp "1" oi under
     * its first in.
     */
    public String getBaseFilterName()
    {
        Node foi = null;
        workingSetFilterMiNode = getWorkingSetFilterMiNode();
        if (workingSetFilterMiNode != null)
        {
            NodeList miNodes = workingSetFilterMiNode.getChildNodes();
            label0:
            for (int i = 0; i < miNodes.getLength(); i++)
            {
                Node miNode = miNodes.item(i);
                if (!"in".equals(miNode.getNodeName()))
                    continue;
                NodeList ois = miNode.getChildNodes();
                for (int j = 0; j < ois.getLength(); j++)
                {
                    Node oiNode = ois.item(j);
                    if (!"oi".equals(oiNode.getNodeName()))
                        continue;
                    String type = ((Element)oiNode).getAttribute("tp");
                    if ("1".equals(type))
                    {
                        foi = oiNode;
                        break label0;
                    }
                }

                break;
            }

        }
        if (foi == null)
            return "";
        else
            return ((Element)foi).getAttribute("n");
    }

    /**
     * Returns the fexv attribute of rdt, using an empty string when the element or the attribute
     * is missing.
     */
    public String getViewFilterDetails()
    {
        rdtNode = getRdtNode();
        if (rdtNode != null)
            if (((Element)rdtNode).hasAttribute("fexv"))
                return ((Element)rdtNode).getAttribute("fexv");
            else
                return "";
        else
            return "";
    }

    /**
     * Returns the fex attribute of rdt, using an empty string when the element or the attribute is
     * missing.
     */
    public String getBaseFilterDetails()
    {
        rdtNode = getRdtNode();
        if (rdtNode != null)
            if (((Element)rdtNode).hasAttribute("fex"))
                return ((Element)rdtNode).getAttribute("fex");
            else
                return "";
        else
            return "";
    }

    /**
     * Reads fex on rdt like getBaseFilterDetails; getAttribute already yields an empty string for
     * a missing attribute.
     */
    public String getFilterExprDetails()
    {
        rdtNode = getRdtNode();
        if (rdtNode != null)
            return ((Element)rdtNode).getAttribute("fex");
        else
            return "";
    }

    /**
     * Returns cnd from the mt that FindMetric matches for this metric ID, or an empty string when
     * no mt matches.
     */
    public String getMetricConditionality(String sMetricID)
    {
        Element mtsMetric = FindMetric(sMetricID);
        if (mtsMetric == null)
            return "";
        else
            return mtsMetric.getAttribute("cnd");
    }

    /**
     * Maps an object ID to its mt element in two steps. First it finds the first oi whose did
     * equals sMetricID. Then it finds the mt in the first mts tu child whose rfd equals that oi's
     * id. For example, with sMetricID "A" on oi id="3", it returns the mt with rfd="3". Otherwise
     * it returns null, because mtsMetric is never assigned.
     */
    private Element FindMetric(String sMetricID)
    {
        Element tempOI = null;
        Element mtsMetric = null;
        oiNodeList = getOINodeList();
        if (oiNodeList != null)
        {
            for (int i = 0; i < oiNodeList.size(); i++)
            {
                Element tempOI2 = (Element)oiNodeList.get(i);
                // A null sMetricID never matches, because equals is called on the attribute value.
                if (tempOI2.getAttribute("did").equals(sMetricID))
                {
                    tempOI = tempOI2;
                    break;
                }
            }

        }
        if (tempOI != null)
        {
            tuChildrenList = getTuChildrenList();
            if (tuChildrenList != null)
            {
                for (int i = 0; i < tuChildrenList.size(); i++)
                {
                    Node tmp = (Node)tuChildrenList.get(i);
                    if ("mts".equals(tmp.getNodeName()))
                    {
                        NodeList childList = tmp.getChildNodes();
                        for (int j = 0; j < childList.getLength(); j++)
                        {
                            Node mt = childList.item(j);
                            if (!"mt".equals(mt.getNodeName()))
                                continue;
                            String refFormulaID = ((Element)mt).getAttribute("rfd");
                            if (refFormulaID.equals(tempOI.getAttribute("id")))
                                return (Element)mt;
                        }

                        // Only the first mts child in the list is searched for the metric.
                        break;
                    }
                }

            }
        }
        return mtsMetric;
    }

    /**
     * Returns the fmu formula text of the matched mt, or an empty string when no mt matches.
     */
    public String getMetricFormula(String sMetricID)
    {
        Element mtsMetric = FindMetric(sMetricID);
        if (mtsMetric == null)
            return "";
        else
            return mtsMetric.getAttribute("fmu");
    }

    /**
     * Returns the did of the oi under ord > mi > in, the same node isDrilledReport tests, or an
     * empty string without one.
     */
    public String getOriginalReportID()
    {
        Node globalObjectsNode = null;
        globalObjectsNode = getOrdOINode();
        if (globalObjectsNode == null)
            return "";
        else
            return ((Element)globalObjectsNode).getAttribute("did");
    }

    /**
     * Prefers des on the first oi under in. If that is empty, it scans oi elements with tp "3" and
     * keeps the first non-empty des. When every candidate is empty, descr holds the last empty
     * value read, so the result is still an empty string.
     */
    public String getReportDescription()
    {
        String descr = null;
        Element tempOI = null;
        oiNodeList = getOINodeList();
        if (oiNodeList != null)
        {
            if (oiNodeList.size() > 0)
                descr = ((Element)oiNodeList.get(0)).getAttribute("des");
            if (descr == null || descr.length() == 0)
            {
                for (int i = 0; i < oiNodeList.size(); i++)
                {
                    tempOI = (Element)oiNodeList.get(i);
                    String type = tempOI.getAttribute("tp");
                    if ("3".equals(type))
                    {
                        descr = tempOI.getAttribute("des");
                        if (descr != null && descr.length() > 0)
                            break;
                    }
                }

            }
        }
        if (descr == null)
            return "";
        else
            return descr;
    }

    /**
     * Reads did from the first oi under rd > mi > in, searching only the first mi and its first
     * in. Without rd or a matching path, it returns an empty string.
     */
    public String getReportID()
    {
        String id = null;
        rdNode = getRdNode();
        if (rdNode != null)
        {
            NodeList children = rdNode.getChildNodes();
            label0:
            for (int i = 0; i < children.getLength(); i++)
            {
                Node child = children.item(i);
                if (!"mi".equals(child.getNodeName()))
                    continue;
                NodeList mis = child.getChildNodes();
                for (int j = 0; j < mis.getLength(); j++)
                {
                    Node mi = mis.item(j);
                    if (!"in".equals(mi.getNodeName()))
                        continue;
                    NodeList ins = mi.getChildNodes();
                    for (int k = 0; k < ins.getLength(); k++)
                    {
                        Node nIn = ins.item(k);
                        if ("oi".equals(nIn.getNodeName()))
                        {
                            id = ((Element)nIn).getAttribute("did");
                            break label0;
                        }
                    }

                    break;
                }

                break;
            }

        }
        if (id == null)
            return "";
        else
            return id;
    }

    /**
     * The report name is n of the first oi under in, so the first oi is taken to describe the
     * report itself.
     */
    public String getReportName()
    {
        String name = null;
        oiNodeList = getOINodeList();
        if (oiNodeList != null)
            if (oiNodeList.size() > 0)
                name = ((Element)oiNodeList.get(0)).getAttribute("n");
        if (name == null)
            return "";
        else
            return name;
    }

    /**
     * Returns the serialized XML of a folder path mi, with an empty string when none exists. The
     * first mi under the root fd is preferred. The fallback under rit's fd keeps overwriting
     * pathNode, so it serializes the last mi child rather than the first.
     */
    public String getReportPath()
    {
        Node pathNode = null;
        fdNode = getFdNode();
        NodeList mis;
        int i;
        if (fdNode != null)
        {
            mis = fdNode.getChildNodes();
            for (i = 0; i < mis.getLength(); i++)
            {
                Node mi = mis.item(i);
                if ("mi".equals(mi.getNodeName()))
                {
                    pathNode = mi;
                    break;
                }
            }

        }
        if (pathNode == null)
        {
            ritFdNode = getRitFdNode();
            if (ritFdNode != null)
            {
                mis = ritFdNode.getChildNodes();
                for (i = 0; i < mis.getLength(); i++)
                {
                    Node mi = mis.item(i);
                    if ("mi".equals(mi.getNodeName()))
                        pathNode = mi;
                }

            }
            if (pathNode == null)
                return "";
            else
                return domSupport.serialize(pathNode);
        } else
        {
            return domSupport.serialize(pathNode);
        }
    }

    /**
     * Returns rtp from the im child of the root, or an empty string when im is absent.
     */
    public String getReportType()
    {
        String type = null;
        imNode = getImNode();
        if (imNode != null)
            type = ((Element)imNode).getAttribute("rtp");
        if (type == null)
            return "";
        else
            return type;
    }

    /**
     * Returns des from rdt, or an empty string when rdt is absent.
     */
    public String getReportDetails()
    {
        String details = null;
        rdtNode = getRdtNode();
        if (rdtNode != null)
            details = ((Element)rdtNode).getAttribute("des");
        if (details == null)
            return "";
        else
            return details;
    }

    /**
     * Returns the first direct text child of a node, where node type 3 is the DOM TEXT_NODE
     * constant. It returns null for a null node or when there is no text child. Text split across
     * several text nodes or a CDATA section is not joined.
     */
    private Node getTextChild(Node node)
    {
        if (node != null)
        {
            NodeList children = node.getChildNodes();
            for (int i = 0; i < children.getLength(); i++)
            {
                Node child = children.item(i);
                if (child.getNodeType() == 3)
                    return child;
            }

            return null;
        } else
        {
            return null;
        }
    }

    /**
     * Concatenates the first text child of each sql element under sqls, in document order and with
     * no separator. It yields an empty string when there is no sqls element.
     */
    public String getSQL()
    {
        StringBuffer sql = new StringBuffer();
        Node temp = null;
        sqlsNode = getSqlsNode();
        if (sqlsNode != null)
        {
            NodeList sqls = sqlsNode.getChildNodes();
            if (sqls != null)
            {
                for (int i = 0; i < sqls.getLength(); i++)
                {
                    Node sqlNode = sqls.item(i);
                    if ("sql".equals(sqlNode.getNodeName()))
                    {
                        Node textChild = getTextChild(sqlNode);
                        if (textChild != null)
                            sql.append(textChild.getNodeValue());
                    }
                }

            }
        }
        return sql.toString();
    }

    /**
     * Returns the XML text given to the four-argument constructor unchanged. Otherwise it
     * serializes the document on every call, because that result is not cached.
     */
    public String getXML()
    {
        if (xmlStr != null)
            return xmlStr;
        else
            return domSupport.serialize(objDomReport);
    }

    /**
     * Built on first call and reused; the helper receives this instance so it can query the report
     * data.
     */
    public WebCSSHelper getCSSHelper()
    {
        if (cssHelper == null)
            cssHelper = new WebCSSHelperImpl(factory, this);
        return cssHelper;
    }

    /**
     * Builds a read-only result window once from the start and max attributes on gpp (graph) and
     * gdp (grid). Each attribute is parsed on its own. A missing attribute reaches parseInt as an
     * empty string, which throws NumberFormatException and is caught, so that setter is skipped
     * and the window keeps its own default for that value.
     */
    public WebResultWindow getResultWindow()
    {
        if (resultWindow == null)
        {
            resultWindow = new WebResultWindowImpl(factory);
            // Called for its side effect of filling gppNode, which the next line reads directly.
            getGppNode();
            Element test = (Element)gppNode;
            if (test != null)
            {
                try
                {
                    int grsr = Integer.parseInt(test.getAttribute("grsr"));
                    resultWindow.setGraphStartRowInternal(grsr);
                }
                catch (NumberFormatException e) { }
                try
                {
                    int grsc = Integer.parseInt(test.getAttribute("grsc"));
                    resultWindow.setGraphStartColInternal(grsc);
                }
                catch (NumberFormatException e) { }
                try
                {
                    int grmr = Integer.parseInt(test.getAttribute("grmr"));
                    resultWindow.setGraphMaxRowsInternal(grmr);
                }
                catch (NumberFormatException e) { }
                try
                {
                    int grmc = Integer.parseInt(test.getAttribute("grmc"));
                    resultWindow.setGraphMaxColsInternal(grmc);
                }
                catch (NumberFormatException e) { }
            }
            // Fills gdpNode as a side effect before it is read.
            getGdpNode();
            test = (Element)gdpNode;
            if (test != null)
            {
                try
                {
                    int wsr = Integer.parseInt(test.getAttribute("wsr"));
                    resultWindow.setGridStartRowInternal(wsr);
                }
                catch (NumberFormatException e) { }
                try
                {
                    int wsc = Integer.parseInt(test.getAttribute("wsc"));
                    resultWindow.setGridStartColInternal(wsc);
                }
                catch (NumberFormatException e) { }
                try
                {
                    int wmr = Integer.parseInt(test.getAttribute("wmr"));
                    resultWindow.setGridMaxRowsInternal(wmr);
                }
                catch (NumberFormatException e) { }
                try
                {
                    int wmc = Integer.parseInt(test.getAttribute("wmc"));
                    resultWindow.setGridMaxColsInternal(wmc);
                }
                catch (NumberFormatException e) { }
            }
            // Locked only after all internal setters have run, so callers cannot alter the window
            // derived from the report.
            resultWindow.setReadOnly(true);
        }
        return resultWindow;
    }

    /**
     * Built once from the gpp element, or left unloaded when gpp is absent, and then locked
     * read-only. A WebObjectsException from loading propagates and leaves wgp set to the unlocked
     * object, so the next call returns it without reloading.
     */
    public WebGraphProperties getGraphProperties()
        throws WebObjectsException
    {
        if (wgp == null)
        {
            wgp = new WebGraphPropertiesImpl(factory);
            gppNode = getGppNode();
            if (gppNode != null)
                ((WebGraphPropertiesImpl)wgp).loadFromXMLNode(gppNode);
            ((WebGraphPropertiesImpl)wgp).setReadOnly(true);
        }
        return wgp;
    }

    /**
     * Loads the report properties from the prs element under vw on first use and locks them
     * read-only. FindWebProperty and isShowBanding depend on this cache.
     */
    public WebProperties getReportProperties()
        throws WebObjectsException
    {
        if (wrp == null)
        {
            wrp = new WebPropertiesImpl(factory);
            prsNode = getPrsNode();
            if (prsNode != null)
                ((WebPropertiesImpl)wrp).loadFromXMLNode(prsNode);
            ((WebPropertiesImpl)wrp).setReadOnly(true);
        }
        return wrp;
    }

    /**
     * Banding counts as shown only when BandingOptions equals "2". Failure to build the properties
     * or a missing property gives false.
     */
    public boolean isShowBanding()
    {
        String value = null;
        try
        {
            wrp = getReportProperties();
        }
        catch (WebObjectsException wex)
        {
            return false;
        }
        if (wrp != null)
        {
            WebProperty webProp = wrp.findPropertyByName("BandingOptions");
            if (webProp != null)
                value = webProp.getValue();
        }
        if (value != null && "2".equals(value))
            return true;
        else
            return false;
    }

    /**
     * Looks under the first ly child of gr, at the children of each of its children, for a t with
     * tp "1". If one exists, it returns true. The labelled break ends only the innermost scan, so
     * the remaining ly children are still visited, but the answer cannot change once tNode is set.
     */
    public boolean hasMetrics()
    {
        Node tNode = null;
        grNode = getGrNode();
        if (grNode != null)
        {
            NodeList children = grNode.getChildNodes();
            for (int i = 0; i < children.getLength(); i++)
            {
                Node child = children.item(i);
                if ("ly".equals(child.getNodeName()))
                {
                    NodeList temp = child.getChildNodes();
                    for (int j = 0; j < temp.getLength(); j++)
                    {
                        NodeList temp2 = temp.item(j).getChildNodes();
                        label0:
                        for (int k = 0; k < temp2.getLength(); k++)
                        {
                            Node tree = temp2.item(k);
                            if (!"t".equals(tree.getNodeName()))
                                continue;
                            String treeType = ((Element)tree).getAttribute("tp");
                            if ("1".equals(treeType))
                            {
                                tNode = tree;
                                break label0;
                            }
                        }

                    }

                    break;
                }
            }

        }
        if (tNode != null)
            return true;
        else
            return false;
    }

    /**
     * Returns dmtn from the first dmt child of rit, or an empty string when there is no rit or
     * dmt.
     */
    public String getDatamartTableName()
    {
        String result = "";
        ritNode = getRitNode();
        if (ritNode != null)
        {
            NodeList list = ritNode.getChildNodes();
            Element node = null;
            for (int i = 0; i < list.getLength(); i++)
            {
                Node current = list.item(i);
                if ("dmt".equals(current.getNodeName()))
                {
                    node = (Element)current;
                    break;
                }
            }

            if (node != null)
                result = node.getAttribute("dmtn");
            return result;
        } else
        {
            return result;
        }
    }

    /**
     * Scans the root element's children once and caches rit, in, fd and im. It returns before
     * setting the flag if the root is not mi, so that check repeats on each call. When a name
     * occurs more than once, the last occurrence wins.
     */
    private void populateMiChildren()
    {
        if (miChildrenPopulated)
            return;
        Node root = objDomReport.getDocumentElement();
        if (!"mi".equals(root.getNodeName()))
            return;
        NodeList nl = root.getChildNodes();
        for (int i = 0; i < nl.getLength(); i++)
        {
            Node nd = nl.item(i);
            if ("rit".equals(nd.getNodeName()))
                ritNode = nd;
            else
            if ("in".equals(nd.getNodeName()))
                inNode = nd;
            else
            if ("fd".equals(nd.getNodeName()))
                fdNode = nd;
            else
            if ("im".equals(nd.getNodeName()))
                imNode = nd;
        }

        miChildrenPopulated = true;
    }

    /**
     * Each of these getters triggers the shared scan only while its field is null. After one scan
     * the flag makes later calls return immediately, so an absent element stays null without
     * rescanning.
     */
    private Node getRitNode()
    {
        if (ritNode == null)
            populateMiChildren();
        return ritNode;
    }

    private Node getInNode()
    {
        if (inNode == null)
            populateMiChildren();
        return inNode;
    }

    private Node getFdNode()
    {
        if (fdNode == null)
            populateMiChildren();
        return fdNode;
    }

    private Node getImNode()
    {
        if (imNode == null)
            populateMiChildren();
        return imNode;
    }

    /**
     * Caches the known children of rit in one pass. A duplicate name keeps the last occurrence.
     * The flag is set even when rit is absent, so the scan never repeats.
     */
    private void populateRitChildren()
    {
        if (ritChildrenPopulated)
            return;
        ritNode = getRitNode();
        if (ritNode != null)
        {
            NodeList list = ritNode.getChildNodes();
            for (int i = 0; i < list.getLength(); i++)
            {
                Node nd = list.item(i);
                String name = nd.getNodeName();
                if ("vw".equals(name))
                    vwNode = nd;
                else
                if ("rdt".equals(name))
                    rdtNode = nd;
                else
                if ("view_report".equals(name))
                    viewReportNode = nd;
                else
                if ("working_set".equals(name))
                    workingSetNode = nd;
                else
                if ("ord".equals(name))
                    ordNode = nd;
                else
                if ("rsl".equals(name))
                    rslNode = nd;
                else
                if ("rd".equals(name))
                    rdNode = nd;
                else
                if ("fd".equals(name))
                    ritFdNode = nd;
                else
                if ("sqls".equals(name))
                    sqlsNode = nd;
                else
                if ("default_format_properties".equals(name))
                    defaultFormatProp = nd;
            }

        }
        ritChildrenPopulated = true;
    }

    private Node getVwNode()
    {
        if (vwNode == null)
            populateRitChildren();
        return vwNode;
    }

    private Node getRdtNode()
    {
        if (rdtNode == null)
            populateRitChildren();
        return rdtNode;
    }

    private Node getViewReportNode()
    {
        if (viewReportNode == null)
            populateRitChildren();
        return viewReportNode;
    }

    private Node getWorkingSetNode()
    {
        if (workingSetNode == null)
            populateRitChildren();
        return workingSetNode;
    }

    private Node getOrdNode()
    {
        if (ordNode == null)
            populateRitChildren();
        return ordNode;
    }

    private Node getRslNode()
    {
        if (rslNode == null)
            populateRitChildren();
        return rslNode;
    }

    private Node getRdNode()
    {
        if (rdNode == null)
            populateRitChildren();
        return rdNode;
    }

    private Node getRitFdNode()
    {
        if (ritFdNode == null)
            populateRitChildren();
        return ritFdNode;
    }

    private Node getSqlsNode()
    {
        if (sqlsNode == null)
            populateRitChildren();
        return sqlsNode;
    }

    /**
     * Package-visible and not private, unlike its siblings, so other classes in this package can
     * read the default format properties element.
     */
    Node getDefaultFormatPropertiesNode()
    {
        if (defaultFormatProp == null)
            populateRitChildren();
        return defaultFormatProp;
    }

    /**
     * One pass over vw's children caching vws, prs and gr, with the flag set even when vw is
     * absent.
     */
    private void populateVwChildren()
    {
        if (vwChildrenPopulated)
            return;
        vwNode = getVwNode();
        if (vwNode != null)
        {
            NodeList list = vwNode.getChildNodes();
            for (int i = 0; i < list.getLength(); i++)
            {
                Node nd = list.item(i);
                String name = nd.getNodeName();
                if ("vws".equals(name))
                    vwsNode = nd;
                else
                if ("prs".equals(name))
                    prsNode = nd;
                else
                if ("gr".equals(name))
                    grNode = nd;
            }

        }
        vwChildrenPopulated = true;
    }

    private Node getVwsNode()
    {
        if (vwsNode == null)
            populateVwChildren();
        return vwsNode;
    }

    private Node getPrsNode()
    {
        if (prsNode == null)
            populateVwChildren();
        return prsNode;
    }

    /**
     * Package-visible lookup of the gr element, sharing the vw-level cache.
     */
    Node getGrNode()
    {
        if (grNode == null)
            populateVwChildren();
        return grNode;
    }

    /**
     * One pass over vws's children caching gpp and gdp, the sources for graph and grid attributes.
     */
    private void populateVwsChildren()
    {
        if (vwsChildrenPopulated)
            return;
        vwsNode = getVwsNode();
        if (vwsNode != null)
        {
            NodeList list = vwsNode.getChildNodes();
            for (int i = 0; i < list.getLength(); i++)
            {
                Node nd = list.item(i);
                String name = nd.getNodeName();
                if ("gpp".equals(name))
                    gppNode = nd;
                else
                if ("gdp".equals(name))
                    gdpNode = nd;
            }

        }
        vwsChildrenPopulated = true;
    }

    private Node getGppNode()
    {
        if (gppNode == null)
            populateVwsChildren();
        return gppNode;
    }

    private Node getGdpNode()
    {
        if (gdpNode == null)
            populateVwsChildren();
        return gdpNode;
    }

    /**
     * Builds the oi list and the id-to-oi map together in document order on first call, and
     * returns the cached list afterwards. Because both are created before the scan, an empty list
     * means no oi was found and is not rescanned. When two oi share an id, the map keeps the later
     * one while the list holds both.
     */
    private ArrayList getOINodeList()
    {
        if (oiNodeList != null)
        {
            return oiNodeList;
        } else
        {
            oiNodeList = new ArrayList();
            oiNodeIDMap = new HashMap();
            inNode = getInNode();
            if (inNode != null)
            {
                NodeList children = inNode.getChildNodes();
                for (int i = 0; i < children.getLength(); i++)
                {
                    Node child = children.item(i);
                    if ("oi".equals(child.getNodeName()))
                    {
                        oiNodeList.add(child);
                        oiNodeIDMap.put(((Element)child).getAttribute("id"), child);
                    }
                }

            }
            return oiNodeList;
        }
    }

    /**
     * Finds and caches the first oi under ord > mi > in, searching only the first mi and its first
     * in. When none is found the field stays null and the walk repeats on the next call.
     */
    private Node getOrdOINode()
    {
        if (ordOINode == null)
        {
            ordNode = getOrdNode();
            label0:
            if (ordNode != null)
            {
                NodeList children = ordNode.getChildNodes();
                for (int i = 0; i < children.getLength(); i++)
                {
                    Node child = children.item(i);
                    if (!"mi".equals(child.getNodeName()))
                        continue;
                    NodeList mis = child.getChildNodes();
                    for (int j = 0; j < mis.getLength(); j++)
                    {
                        Node mi = mis.item(j);
                        if (!"in".equals(mi.getNodeName()))
                            continue;
                        NodeList ins = mi.getChildNodes();
                        for (int k = 0; k < ins.getLength(); k++)
                        {
                            Node nIn = ins.item(k);
                            if ("oi".equals(nIn.getNodeName()))
                            {
                                ordOINode = nIn;
                                // The label sits on the if block, so this break leaves all three
                                // loops at once.
                                break label0;
                            }
                        }

                        break;
                    }

                    break;
                }

            }
        }
        return ordOINode;
    }

    /**
     * XML text supplied at construction; null means getXML must serialize objDomReport instead.
     */
    private String xmlStr;
    private Document objDomReport;
    private DOMSupport domSupport;
    /**
     * Lazily built and read-only after creation; see getResultWindow, getGraphProperties and
     * getReportProperties.
     */
    private WebResultWindowImpl resultWindow;
    private WebGraphProperties wgp;
    private WebProperties wrp;
    private WebObjectsFactory factory;
    private WebCSSHelper cssHelper;
    private WebReportInstanceImpl ownerInstance;
    /**
     * Children of the root mi, filled together by populateMiChildren and guarded by
     * miChildrenPopulated.
     */
    private Node inNode;
    private Node fdNode;
    private Node imNode;
    private Node ritNode;
    private boolean miChildrenPopulated;
    /**
     * Children of rit, filled by populateRitChildren; ritFdNode is rit's own fd, distinct from
     * fdNode.
     */
    private Node rdtNode;
    private Node viewReportNode;
    private Node workingSetNode;
    private Node ordNode;
    private Node rslNode;
    private Node rdNode;
    private Node ritFdNode;
    private Node sqlsNode;
    private Node defaultFormatProp;
    private Node vwNode;
    private boolean ritChildrenPopulated;
    /**
     * Children of vw, filled by populateVwChildren and guarded by vwChildrenPopulated.
     */
    private Node grNode;
    private Node prsNode;
    private Node vwsNode;
    private boolean vwChildrenPopulated;
    /**
     * Children of vws, filled by populateVwsChildren and guarded by vwsChildrenPopulated.
     */
    private Node gppNode;
    private Node gdpNode;
    private boolean vwsChildrenPopulated;
    /**
     * oi children of in, in document order; built together with oiNodeIDMap, which maps each oi's
     * id attribute to its node.
     */
    private ArrayList oiNodeList;
    private HashMap oiNodeIDMap;
    private Node ordOINode;
    private Node folderOINode;
    /**
     * Cached result of checkUsedPrompt; meaningful only once usedPromptPopulated is true.
     */
    private boolean isUsedPrompt;
    private boolean usedPromptPopulated;
    private Node viewFilterMiNode;
    private Node workingSetFilterMiNode;
    /**
     * Cached flat list of tu children from the first axe; empty, not null, once built.
     */
    private ArrayList tuChildrenList;
}
