package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.GenericJsonGenerator;
import com.ralrerix.utils.HashList;
import com.ralrerix.utils.KeyedList;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.app.utils.WFProperty;
import com.ralrerix.web.beans.RWBean;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.blocks.BlockFactory;
import com.ralrerix.web.blocks.BlockList;
import com.ralrerix.web.objects.PersonalViewExecutionInfo;
import com.ralrerix.web.objects.RWUnitInfo;
import com.ralrerix.web.objects.RWWorkingSetUnit;
import com.ralrerix.web.objects.WebAttribute;
import com.ralrerix.web.objects.WebAttributeForms;
import com.ralrerix.web.objects.WebExpression;
import com.ralrerix.web.objects.WebFolder;
import com.ralrerix.web.objects.WebFormat;
import com.ralrerix.web.objects.WebMetric;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebProperty;
import com.ralrerix.web.objects.WebPropertySet;
import com.ralrerix.web.objects.WebWorkingSet;
import com.ralrerix.web.objects.rw.RWDataSet;
import com.ralrerix.web.objects.rw.RWDataSetItem;
import com.ralrerix.web.objects.rw.RWDataSets;
import com.ralrerix.web.objects.rw.RWDefinition;
import com.ralrerix.web.objects.rw.RWIncrementalFetchSettings;
import com.ralrerix.web.objects.rw.RWInstance;
import com.ralrerix.web.objects.rw.RWSectionDef;
import com.ralrerix.web.objects.rw.RWUnitDef;
import com.ralrerix.web.objects.rw.RWUserAttribute;
import com.ralrerix.web.objects.rw.RWUserDEObject;
import com.ralrerix.web.objects.rw.RWUserMetric;
import com.ralrerix.web.preferences.PreferencesMgr;
import com.ralrerix.web.transform.FormalParameter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class MojoRWDTransform extends AbstractMojoRWTransform
{
    private BlockFactory blockFactory;
    private FormalParameter availableWidthParam;
    private FormalParameter availableHeightParam;
    private FormalParameter clientZoomFactorParam;
    // The parameter to pass down the desired zoom factor.
    private FormalParameter clientDesiredZoomFactorParam;

    private boolean buildDefnTree;
    private boolean buildDataTree;

    private HashList<String, Integer> elementList;

    private Block bRWData;

    protected int zoomFactor;
    private int zoomType;
    protected int dpiConversion;

    private Set<String> sourceTargetSet;
    private Map<String, Block> transactableDefBlockList;
    private boolean hasUC = false;

    /**
     * Builds the RWInstance block sent to the client: identity, folder, save and preference flags,
     * definition and data trees, resize and zoom parameters, HTML encoding flags and dataset
     * descriptions.
     */
    protected Block createRWInstanceBlock() throws Exception
    {
        blockFactory = BlockFactory.getInstance();
        Block b = blockFactory.newBlock("RWInstance");
        addCacheInfo(b, getRWBean());

        String mid = getRWBean().getMessageID();
        b.getProperty("mid").setValue(mid);

        PersonalViewExecutionInfo info = this.getRWBean().getRWInstance().getPersonalViewExecutionInfo();
        // Sent as false when there is no personal view execution info.
        b.put("partialManipulations", info != null && info.getIsPartialExecution());

        b.getProperty("oid").setValue(getRWBean().getObjectID());
        b.getProperty("stid").setValue(getRWBean().getRWInstance().getMessage().getStateID());

        String bp = getRWBean().getPath();
        b.getProperty("bp").setValue(bp);

        String n = getRWBean().getRWInstance().getMessage().getDisplayName();
        b.getProperty("n").setValue(n);

        String dsc = getRWBean().getRWInstance().getMessage().getObjectDescription();
        b.getProperty("dsc").setValue(dsc);

        String pfid = getRWBean().getParentID();
        b.getProperty("pfid").setValue(pfid);

        // The emptiness check runs first so equalsIgnoreCase is never called on null;
        // "hasPrompted" is sent only when the request asks for it.
        if (StringUtils.isNotEmpty(getRequestKeys().getValue("checkPrompted"))
                && getRequestKeys().getValue("checkPrompted").equalsIgnoreCase("true"))
        {
            boolean isReportPrompted = getRWBean().getRWInstance().isPrompted();
            b.getProperty("hasPrompted").setValue(isReportPrompted ? "1" : "0");
        }
        
        b.getProperty("isPVPartialExecution").setValue(getRWBean().getIsPVPartialExecution());

        b.getProperty("phIndex").setValue(getRWBean().getRWInstance().getDefinition().getPlaceHolderIndexSeed());

        b.setOrCreateProperty("prompt_option", "Integer", getRWBean().getObjectInfo().getPreSaveAsFlags());

        b.setOrCreateProperty("clientAuto", "Boolean", getRWBean().getRWInstance().getIsClientAuto());

        if (isBlankRW(getRWBean())) {
            b.getOrCreateProperty("isBlankDocument", "Boolean").setValue(true);
        }

        try
        {
            // Determine if our report is a hidden report or a system folder report.
            WebFolder f = getRWBean().getParentFolderBean("bean_name").getFolderObject();
            if (f != null)
            {
                b.getProperty("pfh").setValue(f.isHidden());
                
                // First match wins: 60 is tested on the folder only, while 20 and 7 also match
                // through any ancestor folder.
                if (f.isNamedFolder(60))
                {
                    b.getProperty("sysFolder").setValue(60);
                }
                else if (f.isNamedFolder(20) || isAncestorNamedFolder(f, 20))
                {
                    b.getOrCreateProperty("sysFolder", "Integer").setValue(20);
                }
                else if (f.isNamedFolder(7) || isAncestorNamedFolder(f, 7))
                {
                    b.getOrCreateProperty("sysFolder", "Integer").setValue(7);
                }
            }
        }
        catch (WebBeanException e)
        {
            Log.logger.logp(Level.WARNING, "com.ralrerix.web.app.transforms.MojoRWDTransform", "createRWInstanceBlock", "EXCEPTION", e);
        }

        String sfid = getRWBean().getSaveFolderId();
        // The session value is used only when the bean has no save folder and the app context and
        // its browser settings both exist.
        if (StringUtils.isEmpty(sfid) && getAppContext()!=null && getAppContext().getBrowserSettings()!=null)
        {
            // Get previous save location from the browser settings
            sfid = getAppContext().getBrowserSettings().getHttpSessionValue("sFldr");
        }
        if (StringUtils.isNotEmpty(sfid))
        {
            b.getProperty("sfid").setValue(sfid);
        }

        FormatPropertyConverterFactory.ConverterContext cc = new FormatPropertyConverterFactory.ConverterContext(null, this.getRWBean(), this.getAppContext());
        // Kept on the transform as well as on the block.
        this.dpiConversion = cc.getDpiConversion();
        b.getProperty("dpi").setValue(this.dpiConversion);
        this.zoomFactor = cc.getZoomFactor();

        // Get export options
        Block exportOptions = getExportOptions();
        b.getProperty("exopt").setValue(exportOptions);

        if ( isHTML5VI() )
        {
            b.getOrCreateProperty("isHTML5VI", "Boolean").setValue(true);
        }

        if (needToSave())
        {
            b.getProperty("dty").setValue(true);
        }
        if (isNew())
        {
            b.getProperty("isnew").setValue(true);
        }
        
        if ( getRWBean().isRWReadonly() ) {
            b.getProperty("isRWReadonly").setValue(true);
        }

        // Whether to show a dialog when the user navigates away from a modified report
        if ("1".equals(getPreferenceValue("askBeforeSaveChanges")))
        {
            b.getProperty("showDialogBeforeSave").setValue(true);
        }

        Block preferences = blockFactory.newBlock("Preferences");
        // setup the drill related preferences
        String drillRetainParent = getPreferenceValue("drillRetainParent");
        // "1" maps to 1 and "2" maps to 0; any other value leaves "rtprnt" unset.
        if ("1".equals(drillRetainParent))
        {
            preferences.getProperty("rtprnt").setValue(1);
        }
        else if ("2".equals(drillRetainParent))
        {
            preferences.getProperty("rtprnt").setValue(0);
        }

        String drillRetainThresholds = getPreferenceValue("drillRetainThresholds");
        if ("1".equals(drillRetainThresholds))
        {
            preferences.getProperty("rtthld").setValue(1);
        }
        else if ("2".equals(drillRetainThresholds))
        {
            preferences.getProperty("rtthld").setValue(0);
        }

        String drillOpenInNewWindow = getPreferenceValue("drillOpenInNewWindow");
        // Always set: false unless the preference is exactly "1".
        preferences.getProperty("drillnw").setValue("1".equals(drillOpenInNewWindow));

        b.getProperty("prefs").setValue(preferences);

        // Definition fields
        Block defTree = null;

        // A fresh element list on every call, so element keys from an earlier render never reach
        // "elems".
        elementList = new HashList<String, Integer>();

        // Only build the definition tree when requested.
        if (buildDefnTree)
        {
            defTree = blockFactory.newBlock("RWDefinition");
            b.getProperty("defn").setValue(defTree);
        }

        if (buildDataTree)
        {
            bRWData = blockFactory.newBlock("RWData");
            b.getProperty("data").setValue(bRWData);
        }

        RWInstance ins = getRWBean().getRWInstance();

        // Send the updated keys to the client.
        Set allKeys = prepareUpdatedKeys(ins.getUpdatedUnits());
        // "pukeys" is sent only when at least one updated key exists.
        if (allKeys != null && !allKeys.isEmpty())
        {
            StringBuilder allKeysStr = new StringBuilder();
            Iterator iter = allKeys.iterator();
            while (iter.hasNext())
            {
                allKeysStr.append((String) iter.next());
                if (iter.hasNext())
                     allKeysStr.append("\u001e");
            }
            b.getProperty("pukeys").setValue(allKeysStr.toString());
        }

        // A fresh map on every call; it is read and cleared by
        // setTransactableUnitConditionTargets.
        transactableDefBlockList = new HashMap<String, Block>();

        // Watermark
        Block watermark = blockFactory.newBlock("WaterMark");
        b.getProperty("wm").setValue(watermark);
        // A missing property set or property throws and is logged, leaving the watermark block
        // empty.
        try
        {
            WebPropertySet docProperties = ins.getDocumentProperties();
            WebPropertySet waterMarkProperties = (WebPropertySet) docProperties.getItemByName("WatermarkProperties");
            String watermarkType = (String) waterMarkProperties.getItemByName("WatermarkType").getValue();
            // Only watermark type "3" fills the block, so "tp" is always 3 here; for any other
            // type the empty watermark block is still sent.
            if ("3".equals(watermarkType))
            {
                watermark.getProperty("tp").setValue(Integer.parseInt((String) waterMarkProperties.getItemByName("WatermarkType").getValue()));
                watermark.getProperty("imgSrc").setValue((String) waterMarkProperties.getItemByName("ImageSource").getValue());
                watermark.getProperty("imgScale").setValue((String) waterMarkProperties.getItemByName("ImageScale").getValue());
            }

        }
        catch (Exception e)
        {
            Log.logger.logp(Level.WARNING, "com.ralrerix.web.app.transforms.MojoRWDTransform", "createRWInstanceBlock", e.getMessage(), e);
        }

        // refresh frequency
        try
        {
            int refreshFrequency = -1;
            WebPropertySet docProperties = ins.getDocumentProperties();
            WebPropertySet mobilePorperties = (WebPropertySet) docProperties.getItemByName("Mobile");

            String refreshFrequencyStr = (String) mobilePorperties.getItemByName("RefreshFrequency").getValue();
            // A missing or non-numeric refresh frequency throws before "rf" is set, so the client
            // gets no value rather than -1.
            refreshFrequency = Integer.valueOf(refreshFrequencyStr);
            b.getProperty("rf").setValue(refreshFrequency);
        }
        catch (Exception e)
        {
            Log.logger.logp(Level.WARNING, "com.ralrerix.web.app.transforms.MojoRWDTransform", "createRWInstanceBlock", e.getMessage(), e);
        }

        RWDefinition rwdef = getRWBean().getRWInstance().getDefinition();
        if (hasGroupBy(rwdef.getGroupBys()))
        {
            b.setOrCreateProperty("hasGroupby", "Boolean", true);
        }

        // Resize value is passed through requestKeys
        String innerWidth = getAppContext().getRequestKeys().getValue("innerWidth");
        String innerHeight = getAppContext().getRequestKeys().getValue("innerHeight");
        String clientZoomFactor = getAppContext().getRequestKeys().getValue("clientZoomFactor");
        // Now get the clientDesiredZoomFactor
        String clientDesiredZoomFactor = getAppContext().getRequestKeys().getValue("clientDesiredZoomFactor");

        boolean needResize = false;
        // Both request values must be present; if only one is sent, the size stored on the bean is
        // used instead.
        if (innerWidth != null && innerHeight != null)
        {
            needResize = true;
        }

        RWBean rwBean = this.getRWBean();
        if (needResize)
        {
            // Float parsing accepts a fractional width such as "1024.5", which the cast truncates
            // to 1024; a non-numeric value throws out of this method.
            float width = Float.valueOf(innerWidth);
            this.availableWidthParam.setValue((int) width);

            // Truncate details height and header height
            int docHeight = getActualHeight(innerHeight, rwdef, b);
            this.availableHeightParam.setValue(docHeight);
        }
        else if (rwBean.getInnerWidth()>0 && rwBean.getInnerHeight()>0)
        {
            // Fall back to the size stored on the bean
            this.availableWidthParam.setValue(rwBean.getInnerWidth());
            this.availableHeightParam.setValue(getActualHeight(Integer.toString(rwBean.getInnerHeight()), rwdef, b));
        }

        // The stored size is cleared after it is read, so a size saved on the bean applies to one
        // render only.
        rwBean.setInnerWidth(0);
        rwBean.setInnerHeight(0);

        // Report zoom.
        if(clientZoomFactor!=null)
        {
            // Parsed as a float, so a non-numeric value throws here, while the desired zoom below
            // is passed on as the raw string.
            this.clientZoomFactorParam.setValue(Float.valueOf(clientZoomFactor));
        }

        if(clientDesiredZoomFactor!=null)
        {
            this.clientDesiredZoomFactorParam.setValue(clientDesiredZoomFactor);
        }

        if (buildDefnTree)
        {
            RWSectionDef rwsdef = ((RWSectionDef) rwdef.getContentNode());
            Block transforamlBlock = getRootDefn(rwsdef);

            // The root is set only when a root block was produced; defTree is non-null here
            // because buildDefnTree is true.
            if (transforamlBlock != null)
            {
                defTree.getProperty("root").setValue(transforamlBlock);
            }
        }
        // calculate the document height.
        calculateDocHeight(this.getRWBean());

        // add other data items
        RWLayoutContext lc = processAllLayouts(rwdef, b, defTree, bRWData);

        b.getProperty("zt").setValue(this.zoomType);

        if (buildDefnTree)
        {
            // Mark the targets of the transactable units
            setTransactableUnitConditionTargets();
        }
        if (buildDataTree)
        {
            Block g = processGroupBy(rwdef);
            lc.bRWLayout.getProperty("gbys").setValue(g);

            RWIncrementalFetchSettings ifs = getRWBean().getRWInstance().getIncrementalFetchSettings();
            if (ifs.isFetchAvailable())
            {
                Block ifb = blockFactory.newBlock("IncFetch");
                // Multiplying by 1.0 forces floating-point division so Math.ceil rounds a partial
                // last page up, for example 95 elements with a block count of 20 gives ceil(4.75)
                // = 5 pages; a zero block count gives Infinity or NaN rather than an exception.
                ifb.getProperty("np").setValue(Math.ceil(ifs.getTotalElements() * 1.0 / ifs.getBlockCount()));
                ifb.getProperty("ps").setValue(ifs.getBlockCount());
                // Current page is the block start divided by the block size and rounded up, for
                // example a block begin of 41 with a block count of 20 gives ceil(2.05) = 3.
                ifb.getProperty("cp").setValue(Math.ceil(ifs.getBlockBegin() * 1.0 / ifs.getBlockCount()));
                lc.bRWLayout.getProperty("ifs").setValue(ifb);
            }
        }

        Block theme = blockFactory.newBlock();
        b.getOrCreateProperty("thm", "Block").setValue(theme);
        theme.getOrCreateProperty("id", "String").setValue(rwdef.getTheme());

        walkLayout(lc);
        
        // "huc" is sent only when true.
        if (hasUC)
            b.getProperty("huc").setValue(hasUC);

        if (bRWData != null)
        {
            // Use JSON compliant encoding when the system preference asks for it
            StringBuilder values = new StringBuilder();

            // Defaults to generic encoding; if the preference cannot be read, the failure is
            // logged and generic encoding is used.
            boolean supportJSONCompliantResponse = false;
            try
            {
                supportJSONCompliantResponse = PreferencesMgr.getInstance().getSysDefaultPreferences()
                        .getBooleanValue("supportJSONCompliantResponse", false);
            }
            catch (Exception e)
            {
                Log.logger.logp(Level.SEVERE, "com.ralrerix.web.app.transforms.MojoRWDTransform", "createRWInstanceBlock", "can not read system preference", e);
            }

            // Builds a JSON array literal by hand: each key is JSON- or generically encoded, then
            // HTML-encoded, and comma-separated; an empty element list yields "[]".
            values.append("[");
            List<String> keys = elementList.keys();
            int size = keys.size();
            for (int index = 0; index < size; index++)
            {
                values.append("\"");
                if (supportJSONCompliantResponse)
                {
                    values.append(HTMLHelper.encode(GenericJsonGenerator.applyJsonEncoding(keys.get(index)), false));
                }
                else
                {
                    values.append(HTMLHelper.encode(GenericJsonGenerator.applyGenericEncoding(keys.get(index)), false));
                }
                values.append("\"");
                if (index != (size - 1))
                    values.append(",");
            }
            values.append("]");

            bRWData.getProperty("elems").setValue(values.toString());
        }

        // apply group by to all layouts
        try
        {
            WebProperty applyGBProperty = ins.getDocumentProperties().getItemByName("RWDocumentProperties").getItemByName("ApplyGBToAllLayouts");
            String applyGB = applyGBProperty.getValue();
            b.getProperty("agb").setValue(applyGB);
        }
        catch (Exception e)
        {
            // Property not available; do not send it to the client.
        }

        String bs = getRWBean().saveState(0);
        b.getProperty("bs").setValue(bs);

        b.getOrCreateProperty("keySeed", "Integer").setValue(getNextId());

        // allow html manipulations
        if (isFeatureAvailable("server-can-restrict-html-content")) {
            // The property may be missing, so check for null value
            WebProperty allowhtmlExecutionProperty = getRWBean().getRWProperty("GeneralReportProperties", "AllowHtmlExecution");
            
            boolean encode_html_content = isFeatureAvailable("encode-html-content");
            
            if (allowhtmlExecutionProperty != null) {
                String allowHtmlExecution = allowhtmlExecutionProperty.getValue();
                b.getOrCreateProperty("allowHtmlExecution", "Integer").setValue(allowHtmlExecution);
                
                String ownerId = (getRWBean().getObjectInfo().getOwner()).getID();
                String userId = this.getRWBean().getSessionInfo().getUserInfo().getID();
                
                // && binds tighter than ||, so this reads feature || (not "1" && viewer is not the
                // owner); the owner, or a document with AllowHtmlExecution "1", keeps whatever the
                // feature flag gave.
                encode_html_content = encode_html_content || !"1".equals(allowHtmlExecution) && !ownerId.equals(userId);
                                            
            }
            
            b.getOrCreateProperty("encodeHtmlContent", "Boolean").setValue(encode_html_content);
            
            
            // Encode HTML in metric values unless the default preference allows it
            boolean encode_metric_html = !HTMLHelper.isDefaultPreferenceValue("allowHTMLOnMetricValues", "1");
            b.getOrCreateProperty("encodeMetricContent", "Boolean").setValue(encode_metric_html);
        }

        // Dataset information
        try
        {
            // The whole dataset section shares one try block, so a failure on any dataset drops
            // "datasets" entirely, although "datasetsSettings" may already have been put.
            Block data = BlockFactory.getInstance().newBlock();

            // instance data set
            RWDataSets ids = getRWBean().getRWInstance().getDefinition().getDataSets();

            // definition
            RWUnitDef uDef = getRWBean().getRWInstance().getDefinition().getContentNode();

            // datasets settings
            String mapInfo = WFProperty.DatasetsSettings.getStringValue(uDef.getFormat(), "");
            b.put("datasetsSettings", mapInfo);

            for (int i = 0; i < ids.size(); i++)
            {
                RWDataSet ds = ids.get(i);
                WebWorkingSet set = ds.getWorkingSet();

                set.getWorkingSetObjects();
                Block ca = BlockFactory.getInstance().newBlock();

                data.put(ds.getSourceObject().getID(), ca);

                BlockList attributes = BlockFactory.getInstance().newBlockList();
                ca.put("att", attributes);

                BlockList metrics = BlockFactory.getInstance().newBlockList();
                ca.put("mx", metrics);

                ca.put("isDefault", ds.isDefault());

                ca.put("name", HTMLHelper.encode(ds.getSourceObject().getName()));
                ca.put("mngd", ds.isManaged());
                ca.put("rt", ds.getReportType());
                ca.put("dsc", ds.getSourceObject().getDescription());
                ca.put("type", ds.getSourceObject().getType());

                WebObjectInfo sourceObjectInfo = ds.getSourceObject();

                // Both the extended-type bit and the subtype must match.
                if ((sourceObjectInfo.getExtendedType() & 0x100) > 0 &&
                    sourceObjectInfo.getSubType() == 779 )
                {
                    ca.put("isEmmaDI", true);
                }

                WebExpression fe = set.getFilter().getExpression();

                ca.put("filter", new ExpressionBlockBuilder(fe, this.getAppContext(), this.getLocale(false, Locale.US)).build());

                addDataSetUnits(ds, attributes, metrics);

                // add DI columns
                List dataSetTables = ds.getTables();
                if(dataSetTables != null )
                {
                    ca.put("tables", getDatasetTablesBlock(dataSetTables));
                }

            }
            b.put("datasets", data);

        }
        catch (Exception e)
        {
            Log.logger.logp(Level.WARNING, "com.ralrerix.web.app.transforms.MojoRWDTransform", "createRWInstanceBlock", e.getMessage());
        }

        return b;
    }

    // Mark the transactable unit definitions that are targets in the source target set
    @SuppressWarnings("unchecked")
    private void setTransactableUnitConditionTargets()
    {
        // Nothing is cleared when no transactable blocks were collected; otherwise both the block
        // map and the source/target set are emptied after marking.
        if (transactableDefBlockList.size() > 0)
        {
            for (Map.Entry<String, Block> entry : transactableDefBlockList.entrySet())
            {
                String key = entry.getKey();
                Block value = entry.getValue();

                // only those target items are in the sourceTargetSet
                if (sourceTargetSet != null && sourceTargetSet.contains(key))
                {
                    value.setOrCreateProperty("txar", "Boolean", true);
                }
            }

            if (this.sourceTargetSet != null)
                this.sourceTargetSet.clear();
            this.transactableDefBlockList.clear();
        }
    }

    /**
     * Sorts each dataset unit into the attribute or metric list by its kind; units of any other
     * kind are skipped.
     */
    private void addDataSetUnits(RWDataSet ds, BlockList att, BlockList metric) throws Exception
    {
        KeyedList prs = ds.getAllUnits();

        int size = prs.size();
        for (int j = 0; j < size; j++)
        {
            RWDataSetItem item = (RWDataSetItem) prs.get(j);

            WebObjectInfo wi = item.getObject();

            WebWorkingSet set = item.getDataSet().getWorkingSet();

            KeyedList unitInfos = ds.getUnitInfos();

            Block mapAtt = BlockFactory.getInstance().newBlock("WebObjectInfo");
            mapAtt.put("did", wi.getID());
            mapAtt.put("n", item.getAlias());
            mapAtt.put("t", wi.getDisplayUnitType());
            mapAtt.put("st", wi.getSubType());
            mapAtt.put("dsc", wi.getDescription());

            // Looked up by object ID; with no unit info, neither "hide" nor "nf" is sent.
            RWUnitInfo unitInfo = (RWUnitInfo) unitInfos.get(wi.getID());
            if (unitInfo != null)
            {
                if (unitInfo.isHidden())
                    mapAtt.setOrCreateProperty("hide", "Boolean", true);

                WebFormat wf = unitInfo.getFormat();
                if (wf != null)
                    mapAtt.put("nf", createNumberFormatBlock(wf));
            }

            if (item instanceof RWWorkingSetUnit)
            {
                // Display unit type 4 goes to the metric list; every other working-set unit goes
                // to the attribute list, with form details only for WebAttribute objects.
                if (wi.getDisplayUnitType() == 4)
                {
                    mapAtt.put("um", false);
                    int dt = set.getObjectDataType(wi);
                    // The data type is sent only when positive.
                    if (dt > 0)
                        mapAtt.put("dt", dt);

                    // Set HtmlTag Allowed
                    WebMetric m = (WebMetric) wi;
                    boolean htmlTagAllowed = (m != null && m.getIsAllowedHtmlExecution());
                    // "mft" is sent only when true, so the client treats a missing key as false.
                    if (htmlTagAllowed)
                        mapAtt.put("mft", htmlTagAllowed);

                    metric.add(mapAtt);
                }
                else
                {
                    // handling for attribute
                    if( wi instanceof WebAttribute )
                    {
                        WebAttributeForms templateForms = set.getTemplateForms((WebAttribute) wi);
                        // show the selected form when a single form is selected
                        int formType = templateForms.size() == 1 ? templateForms.get(0).getBaseAttributeFormType() :
                                    3;
                        mapAtt.put("formType", formType);
                        if (set.isLockedAttribute((WebAttribute) wi))
                        {
                            mapAtt.put("lock", true);
                        }

                        mapAtt.put("fs", getAttributeFormsBlock(set.getAllForms((WebAttribute) wi), set.getForms(wi)));

                        if (set.hasDerivedElements(wi))
                        {
                            mapAtt.put("de", true);
                        }

                        mapAtt.put("art", set.getArity((WebAttribute)wi));
                    }
                    att.add(mapAtt);
                }
            }
            else if (item instanceof RWUserAttribute)
            {
                RWUserAttribute ua = (RWUserAttribute) item;

                WebAttribute a = ua.getAttribute();
                WebAttributeForms forms = a.getForms();

                int formType = 3;
                // Unlike working-set attributes, a single form must also have a positive base
                // type, or 3 is kept.
                if ( (forms.size() == 1) && (forms.get(0).getBaseAttributeFormType() > 0))
                {
                    formType = forms.get(0).getBaseAttributeFormType();
                }
                mapAtt.put("formType", formType);

                mapAtt.put("da", true);
                mapAtt.put("fs", getAttributeFormsBlock(a.getForms(), null));
                mapAtt.put("dsc", a.getDescription());
                mapAtt.put("art", ua.getArity());

                att.add(mapAtt);

            }
            else if (item instanceof RWUserMetric)
            {
                RWUserMetric rwMetirc = (RWUserMetric) item;

                WebMetric m = rwMetirc.getMetric();
                String formula = rwMetirc.getFormula();
                mapAtt.put("f", formula);

                WebFormat format = rwMetirc.getFormat();
                if (format != null)
                    mapAtt.put("nf", createNumberFormatBlock(format));

                // Set HtmlTag Allowed
                boolean htmlTagAllowed = m.getIsAllowedHtmlExecution();
                if (htmlTagAllowed)
                    mapAtt.put("mft", htmlTagAllowed);

                mapAtt.put("um", true);
                int dt = rwMetirc.getDataType();
                if (dt > 0)
                    mapAtt.put("dt", dt);

                metric.add(mapAtt);
            }
            else if (item instanceof RWUserDEObject)
            {
                // Derived element objects are added to the attribute list as built by the helper,
                // not through mapAtt.
                att.add(MojoDEHelper.generateDEBlock((RWUserDEObject)item));
            }
        }
    }

    /**
     * Create a block for the number format of the vi item
     */
    private Block createNumberFormatBlock(WebFormat fmt) throws Exception
    {
        Block nf = BlockFactory.getInstance().newBlock();

        nf.put("nct", fmt.getIntValue("FormattingNumber", "Category"));
        nf.put("ndp", fmt.getIntValue("FormattingNumber", "DecimalPlaces"));
        nf.put("nth", fmt.getBoolValue("FormattingNumber", "ThousandSeparator"));
        nf.put("ncs", fmt.getValue("FormattingNumber", "CurrencySymbol"));
        nf.put("ncp", fmt.getIntValue("FormattingNumber", "CurrencyPosition"));
        nf.put("nnn", fmt.getIntValue("FormattingNumber", "NegativeNumbers"));
        nf.put("nfs", fmt.getValue("FormattingNumber", "Format"));

        return nf;
    }

}
