/*
 * Builds the per-grid hyperlink map that is sent to the client as a "linkMap" JavaScript array.
 * buildLinkMapJson reads the view's template and sizes a 4-row string table by the largest of its
 * row, column, page and metric counts. It then walks the rows, columns and pages axes and fills
 * one cell with a JSON string for each template unit or metric that has hyperlinks. While each
 * link is processed, the shared ElementsMapJsonHelper is updated with the element and form indices
 * that the link's dynamic prompt answers refer to. addHyperLinkJson must be called after
 * buildLinkMapJson; it writes the table and then clears it and the two flags, so the accessors
 * only report links between these two calls.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.utils.JsonGenerator;
import com.ralrerix.web.beans.ResultSetBean;
import com.ralrerix.web.beans.ViewBean;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.objects.WebAttribute;
import com.ralrerix.web.objects.WebAttributeForm;
import com.ralrerix.web.objects.WebAxis;
import com.ralrerix.web.objects.WebElement;
import com.ralrerix.web.objects.WebElements;
import com.ralrerix.web.objects.WebHyperLink;
import com.ralrerix.web.objects.WebHyperLinkAnswer;
import com.ralrerix.web.objects.WebHyperLinkAnswers;
import com.ralrerix.web.objects.WebHyperLinkContainer;
import com.ralrerix.web.objects.WebHyperLinks;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebReportGrid;
import com.ralrerix.web.objects.WebTemplate;
import com.ralrerix.web.objects.WebTemplateMetric;
import com.ralrerix.web.objects.WebTemplateMetrics;
import com.ralrerix.web.objects.WebTemplateUnit;
import com.ralrerix.web.objects.WebTitle;
import com.ralrerix.web.objects.WebTitleUnit;
import com.ralrerix.web.objects.rw.RWGroupByElement;
import com.ralrerix.web.objects.rw.RWGroupByElements;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

class GridTransformJsonHelpers
{
    ViewBean _viewBean;
    /**
     * Rows are indexed by a unit's axis index, and metrics always use row 0; columns are indexed
     * by position. Each cell holds the finished JSON string for that container's links, and stays
     * null when the container has none.
     */
    private String[][] _linkMap;
    ElementsMapJsonHelper _elemsMap;

    /**
     * Set when any template unit or metric, respectively, has at least one hyperlink; these flags
     * decide whether addHyperLinkJson writes anything.
     */
    boolean hyperlinksExistOnUnits=false;
    boolean hyperlinksExistOnMetrics = false;

    private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.GridTransformJsonHelpers";

    GridTransformJsonHelpers(ViewBean viewBean, ElementsMapJsonHelper elemsMap)
    {
        this._viewBean = viewBean;
        this._elemsMap = elemsMap;
    }

    /**
     * @param jsonGen JSON generator in which to write the link map built by {@link GridTransformJsonHelpers#buildLinkMapJson() }
     */
    void addHyperLinkJson(JsonGenerator jsonGen)
    {
        // create linkMap object property only if hyperlinks exist on the grid
        if(this.hyperlinksExistOnUnits || this.hyperlinksExistOnMetrics)
        {
            // The nested overload is chosen because String[][] matches Object[][] more
            // specifically. A 4x2 table whose only filled cell is [1][0] renders as
            // [[[null],[null]],[[{...}],[null]],[[null],[null]],[[null],[null]]], since
            // StringBuilder writes null cells as the text null.
            jsonGen.setJSObjectProperty("linkMap", GridTransformJsonHelpers.this.generateArrayString(_linkMap));
        }
        // The table and both flags are reset even when nothing was written, so the next grid
        // starts from an empty state.
        this._linkMap=null;
        this.hyperlinksExistOnMetrics=false;
        this.hyperlinksExistOnUnits=false;
    }

    /**
     * Generate a JSON map of hyperlinks for all the components of the grid.
     */
    void buildLinkMapJson() {
        WebTemplate template = null;
        try {
            template = _viewBean.getViewInstance().getTemplate();
        }catch(WebBeanException e)
        {
            Log.logger.logp(Level.WARNING, CLASS_NAME, "buildLinkMapJson", "EXCEPTION", e);
        }catch(WebObjectsException e)
        {
            Log.logger.logp(Level.WARNING, CLASS_NAME, "buildLinkMapJson", "EXCEPTION", e);
        }
        // Either exception above leaves the template null, so the method returns without creating
        // a table; the flags stay false and addHyperLinkJson then writes nothing.
        if(template == null) return;

        int maxNumElems;
        WebAxis rows = template.getRows();
        WebAxis cols = template.getColumns();
        WebAxis pages = template.getPages();
        WebTemplateMetrics metrics = template.getTemplateMetrics();

        //get Max number of elements
        maxNumElems = Math.max(Math.max(Math.max(rows.size(), cols.size()),pages.size()),metrics.size() );

        initializeMap(maxNumElems);

        // Metrics are not walked here; they are reached through the metrics unit on whichever axis
        // holds it.
        buildLinkMapsJson(rows);
        buildLinkMapsJson(cols);
        buildLinkMapsJson(pages);
    }

    void initializeMap(int maxSize)
    {
        _linkMap = new String[4][maxSize];
    }

    /**
     * Goes through each element of the WebAxis and calls {@link GridTransformJsonHelpers#buildLinkMapsJson(WebTemplateUnit)}
     * @param wta Axis to process
     */
    void buildLinkMapsJson(WebAxis wta)
    {
        try
        {
          // The template is fetched again for each axis. An exception thrown while handling one
          // unit skips the remaining units of this axis, but the caller still goes on to the next
          // axis.
          WebTemplate template = _viewBean.getViewInstance().getTemplate();

            for (int i = 0; i < wta.size(); i++)
            {
                WebTemplateUnit wtu = wta.get(i);
                buildLinkMapsJson(wtu);
                // the metrics unit
                if (wtu.getUnitType() == 3)
                {
                    WebTemplateMetrics metrics = template.getTemplateMetrics();
                    for (int j = 0; j < metrics.size(); j++)
                    {
                        buildLinkMapsJson(metrics.get(j), j);
                    }
                }
            }
        }catch(WebBeanException e)
        {
            Log.logger.logp(Level.WARNING, CLASS_NAME, "buildLinkMapsJson", "EXCEPTION", e);
        }
        catch(WebObjectsException e)
        {
            Log.logger.logp(Level.WARNING, CLASS_NAME, "buildLinkMapsJson", "EXCEPTION", e);
        }
    }

    /**
     * Updates the _linkMap when given a WebTemplateUnit
     */
    private void buildLinkMapsJson(WebTemplateUnit unit) throws WebBeanException, WebObjectsException
    {
        WebHyperLinks links = unit.getHyperLinks();
        if (links != null && links.size() > 0)
        {
            this.hyperlinksExistOnUnits=true;
            // The cell is chosen from the unit's own axis index and its position minus one; for
            // example, a unit at position 2 on axis 1 fills _linkMap[1][1].
            buildLinkMapsJson(unit, links, unit.getAxisIndex(), unit.getPosition()-1);
        }
    }

    /**
     * Updates the _linkMap when given a WebTemplateMetric
     */
    private void buildLinkMapsJson(WebTemplateMetric metric, int pos) throws WebBeanException, WebObjectsException
    {
        WebHyperLinks links = metric.getHyperLinks();
        if (links != null && links.size() > 0)
        {
            this.hyperlinksExistOnMetrics=true;
            // Metric entries always go in row 0 of the table, at the metric's index j in the
            // template metrics.
            buildLinkMapsJson(metric, links, 0, pos);
        }
    }

    /**
     * Updates _linkMap for a given WebHyperLinkContainer.
     * @param links Hyperlinks table.
     * @param axisIndex The WebAxis index; first index into the link map.
     * @param pos The column or row the WebHyperLinkContainer is on; second index into the link map.
     * @throws WebBeanException
     * @throws WebObjectsException
     */
    void buildLinkMapsJson(WebHyperLinkContainer container, WebHyperLinks links, int axisIndex, int pos) throws WebBeanException, WebObjectsException
    {
        // Collects one JSON object per non-null link in iteration order; defIndex records which
        // iteration step held the default link.
        List<JsonGenerator> linksDictList = new ArrayList<JsonGenerator>();
        Iterator<?> it = links.elements();
        int cnt=0;
        int defIndex=0;

        while (it.hasNext())
        {
            WebHyperLink link = (WebHyperLink) it.next();

            // The element and form maps are updated before the link JSON is built, so that index
            // lookups made in buildAnswerJson against the same helper can see entries registered
            // for this link.
            updateElementMap(container, link);
            updateFormMap(link);

            buildLinkJson(container, linksDictList, link);

            // When more than one link is marked default, the last one wins; for links A,
            // B(default), C the result is def=1.
            if (link != null && link.isDefault())
            {
                defIndex=cnt;
            }
            cnt++;

        }
        // A cell is written only when at least one link produced JSON; otherwise it keeps the null
        // it had.
        if(!linksDictList.isEmpty())
        {
            JsonGenerator linksDictBuilder = new JsonGenerator();
            linksDictBuilder.setProperty("nw", links.getOpenInNewWindow());
            linksDictBuilder.setProperty("def", defIndex );

            linksDictBuilder.setProperty("links", linksDictList.toArray(new JsonGenerator[linksDictList.size()]));

            //store the JSON of this container's hyperlinks
            _linkMap[axisIndex][pos] = linksDictBuilder.toString();
        }
    }

    /**
     * Builds one link object. URL-type links (types 0 and 2) carry only msg, lt and url; all other
     * types carry target object, answer mode, display text and an array of answer objects.
     */
    private void buildLinkJson(WebHyperLinkContainer container, List<JsonGenerator> linksDictList, WebHyperLink link) throws WebBeanException, WebObjectsException {
        if(link == null) return;
        JsonGenerator linkDict = new JsonGenerator();
        // The parent bean is cast directly to ResultSetBean; every link in the grid gets the same
        // message ID.
        String msgID = ((ResultSetBean) _viewBean.getParent()).getMessageID();
        linkDict.setProperty("msg", msgID );
        int lt = link.getLinkType();
        linkDict.setProperty("lt", lt);
        if(lt == 0 || lt == 2)
        {
            String URL = link.getURL();
            if(URL != null)
            {
                linkDict.setProperty("url", URL);
            }
        }else {
            WebObjectInfo targetObj = link.getTargetObject();
            if(targetObj != null)
            {
                linkDict.setProperty("tid", targetObj.getID());
                linkDict.setProperty("tty", targetObj.getType());
                linkDict.setProperty("tstp", targetObj.getSubType());
                linkDict.setProperty("tvmd", targetObj.getViewMediaSettings().getDefaultMode());
                // Target ID, type, subtype, view mode and selector options are written only when
                // the link has a target object; daMode, n and ans are written in either case.
                linkDict.setProperty("so", link.getSelectorOptions());
            }
            linkDict.setProperty("daMode", link.getDefaultAnswerMode());
            linkDict.setProperty("n", link.getDisplayText());

            WebHyperLinkAnswers answers = link.getAnswers();
            // The answer array has the same length and order as the link's answers, with one
            // buildAnswerJson result per entry.
            JsonGenerator [] ansDicts = new JsonGenerator[answers.size()];
            for(int counter=0; counter < answers.size(); counter++)
            {
                ansDicts[counter] = buildAnswerJson(answers.get(counter));
            }

            linkDict.setProperty("ans", ansDicts);
        }
        linksDictList.add(linkDict);
    }


    /**
     * Builds one answer object with prompt ID, answer mode and prompt type, plus extra data chosen
     * by the answer mode: an index list for modes 4, 6, 7 and 9, and static element IDs and names
     * for mode 5.
     */
    private JsonGenerator buildAnswerJson(WebHyperLinkAnswer answer ) throws WebObjectsException, WebBeanException {
        JsonGenerator ansDict = new JsonGenerator();
        String promptId = answer.getPromptId();

        ansDict.setProperty("pid", promptId);
        ansDict.setProperty("aty", answer.getAnswerMode());
        ansDict.setProperty("pty", answer.getPromptType());
        String OriginId =answer.getPromptOriginId();
        // Origin data is written only when an origin ID is present. The block form ID is added
        // only for origin type 12 and when it is non-empty.
        if (StringUtils.isNotEmpty(OriginId))
        {
            ansDict.setProperty("orId", OriginId);
            ansDict.setProperty("orTp", answer.getPromptOriginType());
            String blockFormId = answer.getFormID();
            if (StringUtils.isNotEmpty(blockFormId) && answer.getPromptOriginType() == 12) {
                ansDict.setProperty("bfi", blockFormId);
            }
        }

        List<?> titleUnitsList;
        WebTitleUnit dynamicUnit;
        Iterator<?> units;
        StringBuffer units_index;
        switch(answer.getAnswerMode())
        {
            //we save the indices of the dynamic units
            case 4:
            case 6:
            case 7:
            case 9:
                titleUnitsList = answer.getDynamicUnits(getGrid());
                units = titleUnitsList.iterator();
                units_index = new StringBuffer("[");
                // The separator starts as a space and becomes a comma after the first index is
                // appended, so indices 2 and 5 give "[ 2,5]" and no indices give "[]".
                char temp = ' ';
                while(units.hasNext()){
                    Object curObj = units.next();
                    if (curObj instanceof WebTitleUnit) {
                        dynamicUnit = (WebTitleUnit) curObj;
                    } else continue;
                    int idx = -1;
                    // For prompt type 1, the index comes from the child title unit whose attribute
                    // form ID matches the answer's form ID; the lookup runs only when the unit
                    // targets an attribute. In all other cases the attribute index is read
                    // straight from the elements map.
                    if (answer.getPromptType() == 1) {
                        // Find the display form index for the given display form Id
                        Enumeration it = dynamicUnit.getChildEnum();
                        WebObjectInfo f = dynamicUnit.getTarget();
                        if ( f != null && f instanceof WebAttribute) {
                            while (it.hasMoreElements()) {
                                WebObjectInfo currentForm = null;
                                WebTitleUnit wt = (WebTitleUnit) it.nextElement();
                                if (wt != null)
                                {
                                    WebObjectInfo curObj2 = wt.getTarget();
                                    if (curObj2 instanceof WebAttributeForm)
                                    {
                                        currentForm = (WebAttributeForm) curObj2;

                                        // The first matching form ends the search; if none
                                        // matches, idx stays -1 and this unit is left out of the
                                        // list.
                                        if (currentForm != null && currentForm.getID().equals(answer.getFormID())) {
                                            // Get the position using the attribute id and any display form under it
                                            idx = _elemsMap.getFormIndex((WebAttribute) f, (WebAttributeForm) currentForm);
                                            break;
                                        }
                                    }
                                }
                            }// while loop end
                        }// if f!=null end

                    } else {
                        // Reading the position for the given dynamic attribute from the cache
                        idx = _elemsMap.getAttIndex( dynamicUnit);
                    }
                    // Units without a cached index (idx below 0) are skipped, so the list can hold
                    // fewer entries than there are dynamic units.
                    if(idx>=0){
                        units_index.append(temp); //appends space at first
                        temp =',';
                        units_index.append(idx);//get index for particular dynamicUnit
                    }
                }
                units_index.append(']');
                // Only mode 4 with an empty dynamic unit list falls back to the selector's current
                // selections, sending ID, display name and type for each one.
                if(titleUnitsList.size()==0&&answer.getAnswerMode() == 4)
                {   // with no dynamic units, send the selected elements of the selector as dsUnits
                    RWGroupByElements docElementSelections = answer.getDynamicSelectorValue(OriginId);
                    if(docElementSelections.size() > 0)
                    {
                        JsonGenerator dsUnits[] = new JsonGenerator[docElementSelections.size()];
                        boolean isFolder = false;
                        for(int i = 0; i < docElementSelections.size(); i++)
                        {
                            RWGroupByElement curDSUnit1 = docElementSelections.get(i);
                            // A selection of type 14 stops the loop and suppresses dsUnits
                            // entirely, so the partly filled array is never sent.
                            if(curDSUnit1.getType() == 14)
                            {
                                isFolder = true;
                                break;
                            }
                            JsonGenerator curDSUnit1Data = new JsonGenerator();
                            curDSUnit1Data.setProperty("ei", curDSUnit1.getID());
                            curDSUnit1Data.setProperty("disp_n", curDSUnit1.getDisplayName());
                            curDSUnit1Data.setProperty("emt", curDSUnit1.getType());
                            dsUnits[i] = curDSUnit1Data;
                        }
                        // if a folder is selected, the dsUnits information is not sent
                        if(!isFolder)
                            ansDict.setProperty("dsUnits", dsUnits);
                    }

                }
                // The index list is passed through setJSObjectProperty, the same call used for
                // linkMap, rather than setProperty.
                ansDict.setJSObjectProperty("attrs", units_index.toString());
                break;
            case 5:
                // Mode 5 sends two parallel arrays, element IDs and display names, at matching
                // indices; a static answer that is not WebElements adds nothing.
                Object attrs= answer.getStaticAnswer();
                if (attrs instanceof WebElements) {
                    WebElements wes = (WebElements) attrs;
                    String[] values = new String[wes.size()];
                    String[] names =new String[wes.size()];
                    for (int j=0; j<wes.size(); j++) {
                        WebElement we = (WebElement) wes.get(j);
                        values[j] = we.getID();
                        names[j] = we.getDisplayName();
                    }
                    ansDict.setProperty("values", values);
                    ansDict.setProperty("dispNames", names);
                }
                break;
            default:
                break;
        }
        return ansDict;
    }

    /**
     * Fills in the form info of element prompt answers that come from block prompts,
     * using the dynamic units of the answer.
     * @param link
     */
    void updateFormMap(WebHyperLink link)
    {
        // Only link type 1 answers with prompt type 1, origin type 12 and answer mode 4 or 9 are
        // handled here. For each one, the helper's FormInfo for the prompt origin and form is
        // completed from the answer's dynamic units.
        if (link != null && link.getLinkType() == 1)
        {
            Iterator<?> iter = link.getAnswers().elements();
            WebHyperLinkAnswer curAns;
            while (iter.hasNext())
            {
                curAns = (WebHyperLinkAnswer) iter.next();
                if (curAns.getPromptType() == 1 && curAns.getPromptOriginType() == 12)
                {
                    if (curAns.getAnswerMode() == 4 || curAns.getAnswerMode() == 9)
                    {
                        // The try sits inside the answer loop, so a failure on one answer is
                        // dropped silently and the remaining answers are still processed.
                        try
                        {
                            ElementsMapJsonHelper.FormInfo fi = _elemsMap.getFormInfo(curAns.getPromptOriginId(), curAns.getFormID());//get unique key to access formIndexmap stored in JsonHelper and find the formIndex corresponding to the attribute
                            List<?> titleUnitsList =curAns.getDynamicUnits(getGrid());
                            Iterator<?> units;
                            units =titleUnitsList.iterator();
                            WebTitleUnit dynamicUnit;
                            while(units.hasNext()){
                                Object curObj=units.next();
                                if(curObj instanceof WebTitleUnit)
                                    dynamicUnit =(WebTitleUnit)curObj;
                                else continue;
                                // Work stops once FormInfo is missing or its element map is
                                // already set; the first unit that supplies the map settles it for
                                // all later units.
                                if (fi == null || fi.formElementMap != null)
                                    continue;
                                Enumeration it = dynamicUnit.getChildEnum();
                                WebObjectInfo f = dynamicUnit.getTarget();
                                while (it.hasMoreElements())
                                {
                                    // Find the display form index for the given display form Id
                                    WebObjectInfo currentform = null;
                                    WebTitleUnit wt = (WebTitleUnit) it.nextElement();

                                    WebObjectInfo curObj_1 = wt.getTarget();
                                    if (curObj_1 instanceof WebAttributeForm) {
                                        // Only children of the attribute named in FormInfo are
                                        // considered; any other attribute's forms are ignored.
                                        if (f instanceof WebAttribute && f.getID().equals(fi.attID)) {
                                            currentform = (WebAttributeForm) curObj_1;
                                            // A child with the prompt's own form supplies the
                                            // element map. Any other form of the same attribute
                                            // reuses the index stored for the prompt's form, and
                                            // this is skipped when that index is -1.
                                            if (currentform.getID().equals(fi.formID)) {
                                                // The dynamic value being set has the display form we are looking for
                                                // Set the attribute Element map
                                                fi.formElementMap = wt.getWebElements();
                                            } else {
                                                // Set the index for this attribute and form using
                                                // the index of the prompt's display form
                                                int formIdx =_elemsMap.getFormIndex(fi.attID, fi.formID);
                                                if(formIdx!=-1)
                                                    _elemsMap.setFormIndex(f.getID(), currentform.getID(), formIdx);
                                            }
                                        }
                                    }
                                }
                            }// end while
                        }catch(WebObjectsException e)
                        {
                            //ignore
                        } catch (WebBeanException e) {
                            //ignore
                        }
                    }
                }
            }
        }
    }

    /**
     * updates the element cache by adding the necessary values
     * needed for msg processing of a hyperlink e.g: pass through axis elements, dynamic answers
     * @param container
     * @param link
     * @throws WebBeanException
     * @throws WebObjectsException
     */
    void updateElementMap(WebHyperLinkContainer container, WebHyperLink link) throws WebBeanException, WebObjectsException
    {

        // Registers in the elements map whatever the link's answers or URL will later need
        // resolved: dynamic units for link type 1, and the clicked unit's title for URL links
        // (types 0 and 2).
        switch (link.getLinkType())
        {
            case 1:
                Iterator<?> iter = link.getAnswers().elements();
                WebHyperLinkAnswer curAns;
                while (iter.hasNext())
                {
                    curAns = (WebHyperLinkAnswer) iter.next();
                    boolean processed=false;
                    switch(curAns.getAnswerMode())
                    {
                        case 4:
                        case 9:
                            if(curAns.getPromptType() == 1
                                    && curAns.getPromptOriginType() == 12)
                            {
                                // Modes 4 and 9 from block prompts (prompt type 1, origin type 12)
                                // only call enablePFVIX on each unit. processed then stops the
                                // fall-through below from repeating the work.
                                processed=true;
                                List <?> dynamicUnits =curAns.getDynamicUnits(getGrid(), true);
                                Iterator<?> units =dynamicUnits.iterator();
                                WebTitleUnit dynamicUnit;
                                while(units.hasNext())
                                {
                                    Object curObj= units.next();
                                    if (curObj instanceof WebTitleUnit)
                                        dynamicUnit =(WebTitleUnit)curObj;
                                    else continue;
                                    _elemsMap.enablePFVIX(dynamicUnit);
                                }
                            }
                        // Cases 4 and 9 fall through into this block. Non-block 4 and 9 answers,
                        // and all 6 and 7 answers, call updateElementMap on each dynamic unit and
                        // then enablePEIX on the units from the two-argument getDynamicUnits call.
                        case 6:
                        case 7:
                            if(!processed)
                            {
                                List<?>titleUnitsList = curAns.getDynamicUnits(getGrid());
                                Iterator<?> units =titleUnitsList.iterator();
                                WebTitleUnit dynamicUnit;
                                while(units.hasNext())
                                {
                                    Object curObj= units.next();
                                    if (curObj instanceof WebTitleUnit)
                                        dynamicUnit =(WebTitleUnit)curObj;
                                    else continue;
                                    _elemsMap.updateElementMap(dynamicUnit);
                                }

                                List<?> dynamicUnits = curAns.getDynamicUnits(getGrid(), true);
                                units = dynamicUnits.iterator();
                                while(units.hasNext()){
                                    Object curObj= units.next();
                                    if (curObj instanceof WebTitleUnit)
                                        dynamicUnit =(WebTitleUnit)curObj;
                                    else continue;
                                    //get the WebElementIndex for the attribute
                                    _elemsMap.enablePEIX(dynamicUnit);
                                }
                            }
                            break;
                        default:
                            break;
                    }
                }
                break;
            case 0:
            case 2:

                    String url =link.getURL();
                    // Only URLs containing the CurrentElement token as written in the literal, on
                    // a container that is a template unit, need the unit's title registered; all
                    // other URLs leave the map unchanged.
                    if(url == null||url.indexOf("{&#38;CurrentElement}")<0||!(container instanceof WebTemplateUnit)) //to skip the unnecessary check for the links without currentElement.
                        break;
                    WebTemplateUnit wtu = (WebTemplateUnit)container;
                    // The title comes from the current report grid; when the unit has no title
                    // there, nothing is registered.
                    WebTitleUnit wtt = getTitle(wtu);
                    if(wtt == null)
                        break;
                    _elemsMap.updateElementMap(wtt, wtu);
                    break;
            default:
                break;
        }
    }

    /**
     * Like the other two accessors, this reports the last build and reads false once
     * addHyperLinkJson has reset the flags.
     */
    boolean hyperlinksExistOnMetrics()
    {
        return this.hyperlinksExistOnMetrics;
    }
    boolean hyperlinksExistOnUnits()
    {
        return this.hyperlinksExistOnUnits;
    }
    /**
     * True when either a template unit or a metric gave at least one link.
     */
    boolean hyperlinkExistsOnHeader()
    {
        return this.hyperlinksExistOnMetrics || this.hyperlinksExistOnUnits;
    }

    private WebTitleUnit getTitle(WebTemplateUnit wtu) throws WebObjectsException, WebBeanException
    {
        return getGrid().getTitle(wtu);
    }

    private WebReportGrid getGrid() throws WebObjectsException, WebBeanException {
        // Resolved again on every call from the view instance's grid data, so the view bean's
        // current state is used.
        return _viewBean.getViewInstance().getGridData().getWebReportGrid();
    }

    /**
     * Climbs getParent() recursively from a title unit until it reaches a WebTitle, then returns
     * that title's template unit.
     */
    private WebTemplateUnit getTemplateUnit(WebTitleUnit wotu) throws WebObjectsException
    {
        if(wotu instanceof WebTitle)
        {
            WebTitle wt = (WebTitle) wotu;
            return wt.getWebTemplateUnit();
        }
        WebTitleUnit parent = wotu.getParent();
        return getTemplateUnit(parent);
    }

    /** helper to return a JS like String representation of an array
     * @param a An array.
     * @return String representation of the array, JS-style (e.g., "[[object],[object]]")
     */
    private String generateArrayString(Object[] a)
    {
        StringBuilder js = new StringBuilder();
        js.append("[");
        for(int i=0; i<a.length; i++)
        {
            if(i>0){
                js.append(',');
            }

            js.append("[").append(a[i]).append("]");
        }
        js.append("]");
        return js.toString();
    }
    /** helper to return a JS like String representation of a multi-dimensional array
     * @param a An array.
     * @return String representation of the array, JS-style (e.g., "[[[object]],[[object]]]")
     */
    private String generateArrayString(Object [][] a)
    {
        StringBuilder js = new StringBuilder();
        js.append( "[");

        for(int i=0; i<a.length; i++)
        {
            // Each row becomes its own bracketed list of bracketed cells, and rows are separated
            // by commas with none after the last row.
            js.append(generateArrayString(a[i]));
            if(i<a.length-1){
                js.append(",");
            }
        }

        js.append( "]");
        return js.toString();
    }

}
