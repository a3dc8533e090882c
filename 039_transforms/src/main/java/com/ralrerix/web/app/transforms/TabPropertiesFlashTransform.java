/*
 * Renders a properties tab that edits the widget and transition settings of one selected unit, as
 * HTML select controls whose current choices are read from the unit's format properties.
 * initializeTransform must run first: it caches the FlashTabBean, the selected unit definition and
 * that unit's type, and both section renderers return without output while the definition is null.
 * renderContentsBody builds the widget section and then the transition section, but only when
 * renderLayout reports it rendered nothing. Transition options are filtered by the cached type
 * through isTransitionAppliedToRWUnit. Every control carries a cmdid and an onchange calling
 * updateList on the client object keyed by the tab id, whose scripts renderJavascriptLinks loads.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.Transition;
import com.ralrerix.web.app.Transitions;
import com.ralrerix.web.app.beans.AppContext;
import com.ralrerix.web.app.beans.FlashTabBean;
import com.ralrerix.web.app.beans.TabBean;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.Transformable;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.objects.WebFormat;
import com.ralrerix.web.objects.rw.RWGridGraphDef;
import com.ralrerix.web.objects.rw.RWUnitDef;
import com.ralrerix.web.tags.CellTag;
import com.ralrerix.web.tags.RowTag;
import com.ralrerix.web.tags.SelectTag;
import com.ralrerix.web.tags.TableTag;
import com.ralrerix.web.tags.Tag;
import com.ralrerix.web.tags.TagsFactory;
import com.ralrerix.web.transform.LayoutTransform;

import java.util.List;
import java.util.Locale;

/**
 * This transform will be responsible for the main render of the Transition and Widget sections.
 * It also stores the reference to the selected rwdef.
 */
public class TabPropertiesFlashTransform extends AbstractTabTransform implements LayoutTransform
{
    /**
     * Selected unit definition; stays null when the bean is not a FlashTabBean or the lookup
     * fails, which silences both sections.
     */
    private RWUnitDef _objDef = null;
    /**
     * Type of the selected unit, or -1 when none was found; it is the key for scope matching.
     */
    private int _selectedType = -1;
    private String _scope = String.valueOf(52);

    private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.TabPropertiesFlashTransform";
    /**
     * Substituted as the widget path when the format has no RSL path but its class name equals
     * HEATMAP_FQCN, ignoring case.
     */
    private static final String HEATMAP_RSLPATH = "../swf/HeatMapWidget.swf";
    private static final String HEATMAP_FQCN = "com.ralrerix.flex.viewer.HeatMapViewer";
    
    // the bean rendered by this transform
    private FlashTabBean flashBean;

    /**
     * The superclass is initialised before the bean is cast, so its state is ready before the unit
     * definition is read.
     */
    public void initializeTransform(Transformable bean)
    {
        super.initializeTransform(bean);

        if (bean instanceof FlashTabBean)
        {
            flashBean = (FlashTabBean)bean;
            try
            {
                _objDef = flashBean.getSelectedRWUnitDef();
            }
            catch (WebBeanException e)
            {
                // A failed lookup is only logged; _objDef stays null and _selectedType stays -1,
                // so rendering later produces empty sections instead of failing.
                Log.logger
                    .logp(Level.WARNING, CLASS_NAME, "initializeTransform", e.getLocalizedMessage());
            }
            
            if (_objDef != null)
            {
                _selectedType = _objDef.getType();
            }
        }
    }

    public void renderContentsBody(MarkupOutput output)
    {
        // The two sections are written only when no layout is rendered; the line break between
        // them is appended even when both sections return early for a missing definition.
        if (renderLayout(output) == false)
        {
            renderWidgetSection(output);
            output.append("<br/>");
            renderTransitionSection(output);
        }
    }

    /**
     * Renders the transition section.
     * 
     * @param output The buffer for storing the new html.
     */
    public void renderTransitionSection(MarkupOutput output)
    {
        // Without a selected definition there are no format values to read, so the whole section,
        // title included, is omitted.
        if (_objDef == null)
        {
            return;
        }

        renderTabSectionTitle(output, getDescriptor(4903));
        getTagsFactory().newTag("br").render(output);

        // creates a new "ul" tag which wraps the section content
        Tag ulTag = getTagsFactory().newTag("ul");

        // The table is written into the ul tag's own content buffer first, so it ends up inside
        // the ul when the tag is rendered.
        renderTransitionSectionContent(ulTag.getContent());
        ulTag.render(output);
    }

    /*
     * Renders the transition animation and duration selectors.
     */
    public void renderTransitionSectionContent(MarkupOutput output)
    {
        TagsFactory factory = getTagsFactory();

        TableTag cTag = factory.newTableTag();
        cTag.setAttribute("cellpadding", "4px");

        // The col tag is written straight into the table content before any row, fixing the label
        // column at 130px.
        Tag colTag = factory.newTag("col");
        colTag.setStyle("width:130px;");
        colTag.render(cTag.getContent());

        RowTag rTag = cTag.addRow();
        rTag.addCell().addTextChild(getDescriptor(4940));

        SelectTag sTag = factory.newSelectTag();
        // Ids are the tab id plus a fixed suffix, and cmdid names the command the client script
        // sends when the value changes.
        sTag.setId(((TabBean) _bean).getTabId() + "obFlashTrans");
        sTag.setAttribute("cmdid", "setTransition");
        sTag.setAttribute("onchange", "ralrerix.bone('" + ((TabBean) _bean).getTabId() + "').updateList(this);");

        WebFormat wf = _objDef.getFormat();

        // Transitions count as disabled when the Enable property is "0" or missing, because the
        // default passed is "0".
        boolean isNone = (wf.getValue("FormattingTransitions",
                "Enable", "0")
                .equalsIgnoreCase("0"));

        String transID = wf.getValue("FormattingTransitions",
                "Transition", "Auto");
        // An empty stored transition is treated like a missing one and falls back to "Auto".
        transID = StringUtils.isEmpty(transID) ? "Auto" : transID;

        Transitions objTransitions = getAppContext().getPageManager().getTransitions();
        // The transitions list from the page manager is sorted in place using the app messages, so
        // option order follows that sort.
        objTransitions.sort(getAppContext().getMessages());

        // The "None" option always comes first and is the one marked selected when transitions are
        // disabled.
        Tag opTag = sTag.addOption();
        opTag.addTextChild(getDescriptor(2057));
        opTag.setAttribute("value", "None");
        if (isNone)
        {
            opTag.setAttribute("selected", "1");
        }

        int tsize = objTransitions.size();
        for (int i = 0; i < tsize; i++)
        {
            Transition trans = objTransitions.getTransition(i);
            // Transitions whose scope string does not fit the selected unit are left out of the
            // list.
            if (!(isTransitionAppliedToRWUnit(trans.getScope()))) continue;

            opTag = sTag.addOption();
            // A non-empty title id is resolved through the descriptor table; otherwise the literal
            // title is shown.
            if (trans.getTitleId() != null && !trans.getTitleId().equals(""))
                opTag.addTextChild(getDescriptor(trans.getTitleId()));
            else
                opTag.addTextChild(trans.getTitle());
            opTag.setAttribute("value", trans.getId());

            // A transition is selected only when transitions are enabled; for example Enable "1"
            // with an empty Transition selects the option whose id equals "Auto" ignoring case.
            if (!isNone && trans.getId().equalsIgnoreCase(transID))
            {
                opTag.setAttribute("selected", "1");
            }
        }

        rTag.addCell().addChild(sTag);

        // duration

        rTag = cTag.addRow();
        rTag.addCell().addTextChild(getDescriptor(4941));

        sTag = factory.newSelectTag();
        sTag.setId(((TabBean) _bean).getTabId() + "obTransDuration");
        sTag.setAttribute("cmdid", "setTransDuration");
        sTag.setAttribute("onchange", "ralrerix.bone('" + ((TabBean) _bean).getTabId() + "').updateList(this);");

        // With transitions disabled the duration list is still rendered, but disabled.
        if (isNone)
        {
            sTag.setAttribute("disabled", "true");
        }

        // A missing Duration defaults to "-1", which selects the first option in the list below.
        String duration = wf.getValue("FormattingTransitions",
                "Duration", "-1");

        // descs and vals are parallel arrays: entry i of one labels entry i of the other, so both
        // must keep the same length and order.
        String[] descs =
        {
                getDescriptor(4946),
                getDescriptor(4898),
                getDescriptor(4899),
                getDescriptor(4900),
                getDescriptor(4901),
                getDescriptor(4902)
        };
        String[] vals =
        {
                "-1", "2000", "1500", "1000", "700", "400"
        };
        for (int i = 0; i < descs.length; i++)
        {
            opTag = sTag.addOption();
            opTag.addTextChild(descs[i]);
            opTag.setAttribute("value", vals[i]);
            // A stored duration that matches none of the values leaves no option marked selected.
            if (duration.equalsIgnoreCase(vals[i]))
            {
                opTag.setAttribute("selected", "1");
            }
        }
        rTag.addCell().addChild(sTag);

        cTag.render(output);
    }

    /**
     * @param output The buffer for storing the new html.
     */
    public void renderWidgetSection(MarkupOutput output)
    {
        // As with transitions, no definition means no widget section at all.
        if (_objDef == null)
        {
            return;
        }

        renderTabSectionTitle(output, getDescriptor(4921));
        getTagsFactory().newTag("br").render(output);

        // creates a new "ul" tag which wraps the section content
        Tag ulTag = getTagsFactory().newTag("ul");

        renderWidgetSectionContent(ulTag.getContent());
        ulTag.render(output);
    }

    /*
     * Renders the widget name and non widget render selectors.
     */
    public void renderWidgetSectionContent(MarkupOutput output)
    {
        TagsFactory factory = getTagsFactory();
        TableTag cTag = factory.newTableTag();

        cTag.setAttribute("cellpadding", "4px");

        Tag colTag = factory.newTag("col");
        // Unlike the transition table, the label column here takes automatic width.
        colTag.setStyle("width:auto;");
        colTag.render(cTag.getContent());

        // name
        RowTag rTag = cTag.addRow();
        rTag.addCell().addTextChild(getDescriptor(4942));

        SelectTag sTag = factory.newSelectTag();
        sTag.setId(((TabBean) _bean).getTabId() + "obWidgetName");
        sTag.setAttribute("cmdid", "setWidget");
        sTag.setAttribute("onchange", "ralrerix.bone('" + ((TabBean) _bean).getTabId() + "').updateList(this);");

        WebFormat wf = _objDef.getFormat();

        boolean isNone = wf.getValue("FormattingWidget",
                "Enable", "0")
                .equalsIgnoreCase("0");

        // Lowercasing with Locale.ENGLISH keeps the result independent of the default locale,
        // which could otherwise change letters such as "I".
        String widgetRSLPath = wf.getValue("FormattingWidget",
                "RSLPath", "")
                .toLowerCase(Locale.ENGLISH);

        // If no RSL path is set, fall back to the class name, mapping the heat map class to its RSL path.
        if (StringUtils.isEmpty(widgetRSLPath))
        {
            String className = wf.getValue("FormattingWidget",
                    "ClassName", "")
                    .toLowerCase(Locale.ENGLISH);

            // The class name is already lowercased, so the comparison must ignore case to match
            // HEATMAP_FQCN.
            if (StringUtils.isEqualIgnoreCase(className, HEATMAP_FQCN))
            {
                widgetRSLPath = HEATMAP_RSLPATH;
            }
            else
            {
                // Any other class name is used lowercased in place of a path; an empty class name
                // leaves the value empty.
                widgetRSLPath = className;
            }
        }
        // oldvalue holds the resolved path; for example an empty RSLPath with the heat map class
        // name yields "../swf/HeatMapWidget.swf".
        sTag.setAttribute("oldvalue", widgetRSLPath);
        
        // option none.
        Tag opTag = sTag.addOption();
        // The None option carries the same rslPath, fqcn and provider-count attributes as other
        // options, with None or zero values.
        opTag.addTextChild(getDescriptor(2057));
        opTag.setAttribute("value", "None");
        opTag.setAttribute("rslPath", "None");
        opTag.setAttribute("fqcn", "None");
        opTag.setAttribute("minSecondaryProviders", "0");
        opTag.setAttribute("maxSecondaryProviders", "0");
        if (isNone)
        {
            opTag.setAttribute("selected", "1");
        }

        // create hidden fields to store additional text for widget
        CellTag cellTag = rTag.addCell();
        cellTag.addChild(sTag);
        
        Tag hiddenTag = factory.newInputHiddenTag();
        hiddenTag.setAttribute("cmdid", "setWidgetRslPath");
        hiddenTag.setId(((TabBean)_bean).getTabId() + "obRslPath");
        cellTag.addChild(hiddenTag);
        
        hiddenTag = factory.newInputHiddenTag();
        hiddenTag.setAttribute("cmdid", "setWidgetIsApp");
        hiddenTag.setId(((TabBean)_bean).getTabId() + "obIsApp");
        cellTag.addChild(hiddenTag);
        
        hiddenTag = factory.newInputHiddenTag();
        hiddenTag.setAttribute("cmdid", "setWidgetClassName");
        hiddenTag.setId(((TabBean)_bean).getTabId() + "obClassName");
        cellTag.addChild(hiddenTag);

        // Non Widget Render

        rTag = cTag.addRow();
        rTag.addCell().addTextChild(getDescriptor(4922));

        sTag = factory.newSelectTag();
        sTag.setId(((TabBean) _bean).getTabId() + "obWidgetRender");
        sTag.setAttribute("cmdid", "setWidgetRender");
        sTag.setAttribute("onchange", "ralrerix.bone('" + ((TabBean) _bean).getTabId() + "').updateList(this);");

        // The fallback render list is disabled whenever widgets are disabled, matching the
        // duration list above.
        if (isNone)
        {
            sTag.setAttribute("disabled", "true");
        }

        // Only the values "0", "1" and "2" mark an option selected; any other stored value leaves
        // the list with none selected.
        String nonWidget = wf.getValue("FormattingWidget",
                "NonFlashRender", "0");

        opTag = sTag.addOption();
        opTag.addTextChild(getDescriptor(4943));
        opTag.setAttribute("value", "0");
        if (nonWidget.equalsIgnoreCase("0"))
        {
            opTag.setAttribute("selected", "1");
        }

        opTag = sTag.addOption();
        opTag.addTextChild(getDescriptor(4923));
        opTag.setAttribute("value", "1");

        if (nonWidget.equalsIgnoreCase("1"))
        {
            opTag.setAttribute("selected", "1");
        }

        opTag = sTag.addOption();
        opTag.addTextChild(getDescriptor(4944));
        opTag.setAttribute("value", "2");
        if (nonWidget.equalsIgnoreCase("2"))
        {
            opTag.setAttribute("selected", "1");
        }

        rTag.addCell().addChild(sTag);

        cTag.render(output);
    }

    /**
     * @deprecated Use the FlashTabBean's getSelectedRWUnitDef() instead.
     */
    @Deprecated
    public RWUnitDef getSelectedRWUnitDef()
    {
        // Reads the definition from the bean again on every call instead of returning the cached
        // _objDef, and returns null after logging a lookup failure.
        try
        {
            return flashBean.getSelectedRWUnitDef();
        }
        catch (WebBeanException e)
        {
            Log.logger.logp(Level.WARNING, CLASS_NAME, "getSelectedRWUnitDef",
                    e.getLocalizedMessage());
        }
        return null;
    }

    public void initializeCss()
    {
        // The superclass styles are set first, then the frame class is replaced with the prefixed
        // tab-section class and the body class is cleared.
        super.initializeCss();

        // setup CSS classes
        cssFrame = _cssPrefix + "mstrTabSection";
        cssBody = null;

    }

    public void initializeJavaScriptAttributes()
    {
        super.initializeJavaScriptAttributes();

        // setup JS attributes of the frame.
        styFrame = "tabSection";
        tyFrame = null;

        // set the script class name.
        scriptClassFrame = "mstrFlashPropTabImpl";

    }

    public void renderJavascriptLinks(MarkupOutput out)
    {
        super.renderJavascriptLinks(out);

        // get appcontext.
        AppContext context = getAppContext();

        // With no app context no scripts are emitted; otherwise the cart scripts come before
        // flashProp.js, in that order.
        if (context != null)
        {
            HTMLHelper.generateDynamicScript(out, context, "Cart.js", "cartScript");
            HTMLHelper.generateDynamicScript(out, context, "mstrCartImpl.js", "mstrCartImplScript");
            HTMLHelper.generateDynamicScript(out, context, "flashProp.js", "mstrFlashPropTabImplScript");
        }
    }

    public Class getSupportedBeanType()
    {
        // Declares FlashTabBean as the bean type this transform accepts.
        return (com.ralrerix.web.app.beans.FlashTabBean.class);
    }

    private void renderDataProviderCart(MarkupOutput output)
    {
        Tag divTag = getTagsFactory().newDivTag();
        divTag.setAttribute("cmdid", "dataProvider");
        divTag.setId(((TabBean) _bean).getTabId() + "obDataProvider");
        divTag.setCssClass("targetDiv");

        DataProviderCartRenderer cart = new DataProviderCartRenderer(this);
        // Each cart action pairs a client function, reached through the tab's cart object, with a
        // string argument that tells the function which direction or list it acts on.
        String prefix = "ralrerix.bone('" + ((TabBean) _bean).getTabId() + "').cart.";
        String aID = "AvailableDatasets";
        String sID = "SelectedDatasets";

        cart.setAddJS(new String[]
        {
                prefix + "updateCartSelections", "false"
        });
        cart.setRemoveJS(new String[]
        {
                prefix + "updateCartSelections", "true"
        });
        cart.setUpJS(new String[]
        {
                prefix + "moveCartSelections", "true"
        });
        cart.setDownJS(new String[]
        {
                prefix + "moveCartSelections", "false"
        });
        cart.setAvailableID(aID);
        cart.setSelectedID(sID);
        cart.render(divTag.getContent());
        // The correctSelection flag is added after the cart is written into the div content but
        // before the div itself is rendered.
        divTag.setAttribute("correctSelection", String.valueOf(flashBean.needToCorrectSelection()));
        divTag.render(output);
    }

    protected List getAllAvailableDataSources()
    {
        try
        {
            // Returns null after logging a failure, so callers must handle a null list.
            return flashBean.getAllSecondaryDataSources();
        }
        catch (WebBeanException e)
        {
            Log.logger.logp(Level.WARNING, CLASS_NAME, "getAllAvailableDataSources", e
                    .getLocalizedMessage());
            
        }
        
        return null;
    }

    protected List getSelectedDataSources(List allDataSources)
    {
        try
        {
            // The full list is passed on so the bean picks the selected entries from it; null is
            // returned after a logged failure.
            return flashBean.getSelectedDataSources(allDataSources);
        }
        catch (WebBeanException e)
        {
            Log.logger.logp(Level.WARNING, CLASS_NAME, "getSelectedDataSources",
                    e.getLocalizedMessage());            
        }
        
        return null;
    }

    private boolean isTransitionAppliedToRWUnit(String transScope)
    {
        // grid/graph units are matched on type and display mode
        if (_selectedType == 52)
        {
            int styleID = ((RWGridGraphDef) _objDef).getDisplayMode();
            if (styleID == 1
                    || styleID == 2)
            {
                // The key is type, a bar, then the display mode; for display mode 2 the scope must
                // contain "52|2".
                return transScope.indexOf(_selectedType + "|" + styleID) > -1;
            }
            else if (styleID == 7)
            {
                // Display mode 7 is matched with the key for mode 1, so it shares the transitions
                // of mode 1; any other mode gets no transitions.
                styleID = 1;
                return transScope.indexOf(_selectedType + "|" + styleID) > -1;
            }
            else
            {
                return false;
            }
        }
        else
        {
            // Other types match on plain substring containment, so a type of 14 matches a scope
            // such as "14|52".
            return transScope.indexOf(String.valueOf(_selectedType)) > -1;
        }
    }

    private boolean isWidgetAppliedToRWUnit(String widgetScope)
    {
        // Uses the same substring test as the non-grid branch above, on the widget scope string.
        return widgetScope.indexOf(String.valueOf(_selectedType)) > -1;
    }
}
