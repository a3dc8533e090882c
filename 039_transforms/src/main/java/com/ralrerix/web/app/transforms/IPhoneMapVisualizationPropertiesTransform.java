/*
 * Renders the HTML controls of a map visualization properties editor and serializes its state to
 * JSON for a client-side script. Controls read their value through getVisPropValue(name,
 * templateKey). The primary grid's values come from the superclass via transformPropValue. Other
 * grids' values come from the grids map, which parseVisProps fills once from the "sgProps" XML.
 * addSpecialExtraAttributes tags each control with visprop and groupKey so the script knows which
 * grid it edits. Grid definitions, tab keys and secondary provider keys are cached lazily per
 * instance, and parseSdpKeys must run before parseVisProps for secondary grids' own settings to be
 * loaded.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.FileLoader;
import com.ralrerix.utils.HashList;
import com.ralrerix.utils.MSTRCheckedException;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.cache.ResourceBundleCache;
import com.ralrerix.utils.config.ConfigException;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.DOMSupport;
import com.ralrerix.web.app.WebAppRuntimeException;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.app.utils.JsonGenerator;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.Transformable;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.config.AreaLayerInfo;
import com.ralrerix.web.config.AreaLayersInfoList;
import com.ralrerix.web.config.MapDecorations;
import com.ralrerix.web.config.MapStyle;
import com.ralrerix.web.config.MapStyleList;
import com.ralrerix.web.config.esri.ESRIGeoShapeInfo;
import com.ralrerix.web.config.esri.ESRIGeoShapesInfoList;
import com.ralrerix.web.objects.WebAttributeForms;
import com.ralrerix.web.objects.WebAxis;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebTemplate;
import com.ralrerix.web.objects.WebTemplateAttribute;
import com.ralrerix.web.objects.WebTemplateUnit;
import com.ralrerix.web.objects.rw.RWGridGraphDef;
import com.ralrerix.web.objects.rw.RWLayoutSectionDef;
import com.ralrerix.web.objects.rw.RWUnitDef;
import com.ralrerix.web.tags.InputTag;
import com.ralrerix.web.tags.SelectTag;
import com.ralrerix.web.tags.Tag;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import javax.annotation.CheckForNull;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/*MapVisualizationPropertiesTransform. Used to display
 *  UI for map visualization specific properties.
 */
public class IPhoneMapVisualizationPropertiesTransform extends VisualizationPropertiesTransform
{
    /**
     * Source class name passed to the logger calls in this class.
     */
    private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.IPhoneMapVisualizationPropertiesTransform";

    /**
     * Property keys read through getVisPropValue; the first three are also keys of
     * ESRI_GOOGLE_PROP_MAP, so an empty value for them falls back to another stored property.
     */
    public static final String GEO_ATTRIBUTE_ID = "ga";                          //Geo Attribute ID
    public static final String ATTRIBUTE_FORM_FOR_LATITUDE_FROM_GA = "flat";   //Attribute form for latitude from Geo Attribute
    public static final String ATTRIBUTE_FORM_FOR_LONGITUDE_FROM_GA = "flong"; //Attribute form for longitude from Geo Attribute
    public static final String MARKER_STYLE_ON_THE_MAP = "mstyl";       //Marker Style on the Map: absolute path to png or key
    public static final String AREA_FUSION_TABLE = "aft";                        //Area Fusion Table
    public static final String APPLY_THRESHOLDS_ON_MAP = "at";                   //Apply Threshold to show Markers
    public static final String USE_DOCUMENT_LAYOUT_FOR_INFO_WINDOW = "dl";       //Use Document Layout for info window
    public static final String LAYOUT_KEY_INDEX = "lyt";                         //Pulldown to select on of the document layouts
    /**
     * Option keys submitted by radio controls; keys from different groups may share a value such
     * as "1", so they are only meaningful within the control that offers them.
     */
    public static final String RADIO_OPTION_POINT = "1";
    public static final String RADIO_OPTION_LAT_LONG = "2";
    public static final String RADIO_OPTION_MARKER_STYLE = "1";
    public static final String RADIO_OPTION_DYNAMIC_BUBBLES = "2";
    public static final String RADIO_OPTION_DENSITY =  "4";
    public static final String RADIO_OPTION_PATH = "5";
    public static final String SHOW_MARKER_OR_AREA = "sma";                      //Shows markers or areas on the map
    /**
     * Base map type values stored under "bmt"; BASE_MAP_MAPBOX is compared with an area layer's
     * scope in isMapboxShape rather than offered in the pulldown.
     */
    public static final String BASE_MAP_ESRI = "1";
    public static final String BASE_MAP_GOOGLE = "2";
    public static final String BASE_MAP_MAPBOX = "4";
    /**
     * getVisPropValue resolves this key specially, checking that the stored unit still exists;
     * setBoneProperties also sends it to the script.
     */
    public static final String PRIMARY_GRID_KEY = "pgk";


    /**
     * Fallback table used by transformPropValue: when the property named by a key here is empty,
     * the property named by its value is read instead, e.g. an empty "ga" returns the stored "ma".
     */
    public static final HashList<String, String> ESRI_GOOGLE_PROP_MAP = new HashList<String, String>();
    /**
     * Static, so shared by every instance; initBaseMapList fills it once with BASE_MAP_ESRI and
     * BASE_MAP_GOOGLE, and its labels are the descriptors of whichever instance filled it first.
     */
    public static final HashList<String, String> BASE_MAP_LIST = new HashList<String, String>();

    // List of grid keys whose properties should be displayed
    private List<String> showTabKey = new ArrayList<String>();

    // HashMap of the form grid key -> visualization properties
    private HashList<String, HashList<String, String>> grids = new HashList<String, HashList<String, String>>();
    /**
     * Set before parsing starts, so parseVisProps runs at most once per instance even if parsing
     * fails part way.
     */
    private boolean parseGrids = false;
    /**
     * Same run-once guard for parseSdpKeys, which appends to showTabKey and would add duplicates
     * if repeated.
     */
    private boolean parseSdps = false;

    /**
     * Cache for getGridDef(): null means not yet computed; after the first call it holds the found
     * units or an empty array and is never null again.
     */
    private RWUnitDef[] _gridDefinitions = null;

    /**
     * Relative path resolved against the container's real path in getGoogleMapStyle each time that
     * method runs.
     */
    private String mapStylesFilePath = "/WEB-INF/xml/config/mapStyles.xml";

    static {
        // Only these three geo keys get fallbacks; the map is static, so the entries are
        // registered once when the class loads.
        ESRI_GOOGLE_PROP_MAP.add(GEO_ATTRIBUTE_ID, "ma");
        ESRI_GOOGLE_PROP_MAP.add(ATTRIBUTE_FORM_FOR_LATITUDE_FROM_GA, "lat");
        ESRI_GOOGLE_PROP_MAP.add(ATTRIBUTE_FORM_FOR_LONGITUDE_FROM_GA, "lng");
    }

    /**
     * Runs the superclass initialization, then makes sure the shared base map list is filled,
     * since renderBaseMapPulldown and renderDefaultViewPulldown read it.
     */
    @Override
    public void initializeTransform(Transformable model)
    {
        super.initializeTransform(model);
        initBaseMapList();
    }

    private void initBaseMapList()
    {
        // The size check keeps later instances from appending duplicate entries to the static
        // list.
        if (BASE_MAP_LIST.size() <= 0) {
        BASE_MAP_LIST.add(BASE_MAP_ESRI,getDescriptor(14745));
        BASE_MAP_LIST.add(BASE_MAP_GOOGLE,getDescriptor(14744));
        }
    }

    /**
     * Bundle of marker style options; each key is an option value and each value is either a
     * descriptor reference or literal text, resolved in renderMarkerStylePulldown.
     */
    private ResourceBundle getMarkerStyleProperties()
    {
        return ResourceBundleCache.getBundle("resources.markerStyle");
    }

    /**
     * Source of the density options for renderDensityPulldown; it is protected, so a subclass can
     * return a different bundle.
     */
    protected ResourceBundle getDensityMapsProperties()
    {
        return ResourceBundleCache.getBundle("resources.densityMaps");
    }

    /**
     * Name returned to the superclass as this editor's client-side script class.
     */
    @Override
    protected String getScriptClass()
    {
        return "mstrIPhoneMapVisPropsEditorImpl";
    }

    /*Renders the show marker radio buttons depending on the current selected value*/
    public void renderShowMarkerRadioButton(MarkupOutput output, String name, String value, String template)
    {
        // Offers a single option "1" that is checked only when "sa" resolves to "0", that is when
        // areas are not shown. Example: "sa" = "0" gives val "1", which matches the option; "sa" =
        // "1" gives "0", which matches nothing, so the radio stays unchecked.
        HashList<String, String> options = new HashList<String, String>();

        options.add("1", getDescriptor(8017));
        //value is not used since it would hardcode the value rather than
        //use what is set in the templateunit/visprops
        String val = "0".equals(getVisPropValue("sa", template)) ? "1" : "0";

        rednerShowMarkerAreaRadioButtom(output, name, val, template, options);
    }

    /*Renders the show area radio buttons depending on the current selected value*/
    public void renderShowAreaRadioButton(MarkupOutput output, String name, String value, String template) {

        HashList<String, String> options = new HashList<String, String>();

        // Single option "1", checked when "sa" resolves to "1"; transformPropValue reduces "sa" to
        // "0" or "1", so this radio and the show-marker radio are checked in opposite cases.
        options.add("1", getDescriptor(8018));
        String val = getVisPropValue("sa", template);

        rednerShowMarkerAreaRadioButtom(output, name, val, template, options);
    }

    /**
     * Shared by the show-marker and show-area radios: each click calls the script's
     * updateShowMarkerArea for the template, both are rendered under the group name
     * SHOW_MARKER_OR_AREA, and the caller's name becomes their id attribute.
     */
    private void rednerShowMarkerAreaRadioButtom (MarkupOutput output, String name, String value, String template, HashList<String, String> options)
    {
        HashList<String, String> specialAtt = new HashList<String, String>();
        specialAtt.add("onclick", "ralrerix.bone('" + this.getBoneId() + "').updateShowMarkerArea('" + template + "')");
        specialAtt.add("id", name);

        addSpecialExtraAttributes(template, specialAtt);

        renderRadio(output, SHOW_MARKER_OR_AREA, options, specialAtt, value, template);
    }

    /*
    * Renders Lat/Long pulldown according to options depending on the selected data
    * (a geo attribute or just latitude and longitude)
     */
    public void renderAttributeFormsPulldown(MarkupOutput output, String name, String template)
    {
        // Options are the attribute units on the template's rows; getAttributes throws
        // WebAppRuntimeException when no template is found for the key.
        HashList<String, String> attributes = getAttributes(template);
        renderAttributeFormsPulldown(output, name, template, new HashList<String, String>(), attributes);
    }

    public void renderAttributeFormsPulldown(MarkupOutput output, String name, String template, HashList<String, String> specialAtt, HashList<String, String> options)
    {
        // The caller's specialAtt list is modified in place: visprop and, for secondary grids,
        // groupKey are appended to it.
        addSpecialExtraAttributes(template, specialAtt);

        String value = getVisPropValue(name, template);
        renderSelectBox(output, name, options, specialAtt, value, template);
    }

    public void renderDrawingPulldown(MarkupOutput output, String name, String template)
    {
        // Keys and labels are the same unlocalized words, so the stored value is "Arcs" or
        // "Lines".
        HashList<String, String> options = new HashList<String, String>();
        options.add("Arcs", "Arcs");
        options.add("Lines", "Lines");

        HashList<String, String> specialAtt = new HashList<String, String>();
        addSpecialExtraAttributes(template, specialAtt);

        String defaultSelection = getVisPropValue(name, template);
        renderSelectBox(output, name, options, specialAtt, defaultSelection, template);
    }

    public void renderMaxLineThicknessPulldown(MarkupOutput output, String name, String template)
    {
        HashList<String, String> options = new HashList<String, String>();
        // Produces the eight options "1" through "8"; the bound 9 is exclusive.
        for (Integer i = 1; i < 9; i++)
        {
            //Apparently the ID and descriptor will be the same in all cases
            String id = i.toString();
            options.add(id, id);
        }

        HashList<String, String> specialAtt = new HashList<String, String>();
        addSpecialExtraAttributes(template, specialAtt);

        String defaultSelection = getVisPropValue(name, template);
        // An unset thickness preselects "5"; a stored value outside 1-8 leaves no option selected.
        if(StringUtils.isEmpty(defaultSelection))
            defaultSelection = "5";
        renderSelectBox(output, name, options, specialAtt, defaultSelection, template);
    }

    /*
    * Renders attributes or forms selector depending on the selected data
    * (a geo attribute or an attribute defined explicitly by the user)
    */
    public void renderAttributeOrFormPulldown(MarkupOutput output, String name, String template)
    {

        //Selection of the data type. Possible values:
        //   0: Latitude / Longitude
        //   1: Geo attribute containing lat / long info
        HashList<String, String> options = new HashList<String, String>();

        // An empty stored value defaults to "1"; a non-empty one is kept as read.
        String value = getVisPropValue(name, template);
        if ( !StringUtils.isEmpty(value))
            value = getVisPropValue(name, template);
        else
            value = "1";

        options.add("0", getDescriptor(8208));
        options.add("1", getDescriptor(8209));

        HashList<String, String> specialAtt = new HashList<String, String>();
        // A change triggers four script updates in order: attribute forms, the attribute list,
        // lookup attribute forms and the display-marker checkbox, each scoped to this property and
        // template.
        specialAtt.add("onchange","ralrerix.bone('" + this.getBoneId() + "').updateAttrForms('" + name + "', '" + template + "'); ralrerix.bone('" + this.getBoneId() +
                "').updateAttribute('" + name + "', '" + template + "'); ralrerix.bone('" + this.getBoneId() +
                "').updateLookupAttForms('" + name + "', '" + template + "'); ralrerix.bone('" + this.getBoneId() + "').updateDisplayMarkCheckbox('" + name + "', '" + template + "')");

        this.addSpecialExtraAttributes(template, specialAtt);

        this.renderSelectBox(output, name, options, specialAtt, value, template);
      }

    @Deprecated
    public void renderMapSizingStylePulldown(MarkupOutput output, String name, String template){
        // Passes allowEmpty false, so no default is substituted and no blank option is offered.
        this.renderMapSizingStylePulldown(output, name, template, false);
        }

    public void renderMapSizingStylePulldown(MarkupOutput output, String name, String template, boolean allowEmpty){

        HashList<String, String> options = new HashList<String, String>();

        String value = getVisPropValue(name, template);

        HashList<String, String> specialAtt = new HashList<String, String>();

        // With allowEmpty, an unset value becomes "" for documents carrying "af" and "0"
        // otherwise. Example: new document, no value, gives "0" and preselects the first option;
        // old document, no value, gives "" and a blank option is added so the blank stays
        // selected.
        if (allowEmpty) {
            if (StringUtils.isEmpty(value)) {
                if (isOldDoc()) // honor old document's default
                    value = "";
                else // default to Fixed Size for new doc
                    value = "0";
            }

            if (isOldDoc() && "".equals(value)) {
                options.add("", "");
            }

            // Rendered as an attribute on the select, and added only in the allowEmpty path.
            specialAtt.add("allowEmpty", "false");
        }

        options.add("0", getDescriptor(9041));
        options.add("1", getDescriptor(9042));

        addSpecialExtraAttributes(template, specialAtt);

        this.renderSelectBox(output, name, options, specialAtt, value, template);
     }



    /**
     * If "af" has value(from old document), we will honor the user's choice in old document
     */
    private boolean isOldDoc() {
        // A document counts as old when the primary grid has any non-empty "af" value; the
        // template-scoped read is not used, so secondary grids follow the primary grid's answer.
        if (StringUtils.isNotEmpty(getVisPropValue("af"))) {
            return true;
        } else {
            return false;
        }
    }


    public void renderLayoutPulldown(MarkupOutput output, String name, String template) {
        // Without a document bean nothing is rendered, not even an empty select.
        if (this._rwb == null)
            return;

        HashList<String, String> options = new HashList<String, String>();
        try {
            RWLayoutSectionDef layout;
            int layoutsCount = (_rwb.getRWInstance()).getDefinition().getLayoutCount();
            for (int i = 0; i < layoutsCount; i++) {
                layout = _rwb.getRWInstance().getDefinition().getLayout(i);
                // Only layouts whose format sets UseAsInfoWindow are offered, keyed by layout ID
                // with the layout name as label; an unset flag counts as false.
                if (layout.getFormat().getBoolValue("FormattingLayout", "UseAsInfoWindow",false )== true) {
                    options.add(layout.getID(), layout.getName());
                }
            }
        } catch (WebBeanException webBeanException) {
            // On failure the error is logged and the pulldown is still rendered with whatever
            // layouts were collected before the exception.
            Log.logger.logp(Level.SEVERE, CLASS_NAME, "renderLayoutPulldown", "(" + webBeanException.getErrorCode() + ") Error while trying to find Layouts: " + webBeanException.getMessage());
        } catch (WebObjectsException webObjException) {
            Log.logger.logp(Level.SEVERE, CLASS_NAME, "renderLayoutPulldown", "(" + webObjException.getErrorCode() + ") Error while trying to find Layouts: " + webObjException.getMessage());
        }

        HashList<String, String> specialAtt = new HashList<String, String>();

        this.addSpecialExtraAttributes(template, specialAtt);

        String value = getVisPropValue(name, template);
        this.renderSelectBox(output, name, options, specialAtt, value, template);
    }


    public boolean isIE()
    {
        // True only for browser type 0x100 as reported by the application context's browser
        // settings; any other type gives false.
        int browserType = (this.getAppContext()).getBrowserSettings().getBrowserType();
        if (browserType == 0x100) {
            return true;
        } else {
            return false;
        }
    }



    /*
     * Renders Lat/Long pulldown according to options depending on the
     *  selected data (a geo attribute or just latitude and longitude)
     */
    public void renderPointLatLongPulldown(MarkupOutput output, String name, String template)
    {
        // Two choices, "0" and "1"; the stored value is not defaulted, so an unset value leaves no
        // option selected.
        HashList<String, String> options = new HashList<String, String>();

        options.add("0", getDescriptor(7651));
        options.add("1", getDescriptor(7652));

        HashList<String, String> specialAtt = new HashList<String, String>();
        specialAtt.add("onchange","ralrerix.bone('" + this.getBoneId() + "').updateForms('" + name + "', '" + template
                + "'); ralrerix.bone('" + this.getBoneId() + "').updateAttrForms('" + name + "', '" + template + "')");
        // The isValid hook passes the "gr" property and the latitude and longitude form keys to
        // the script's data type check.
        specialAtt.add("isValid","ralrerix.bone('" + this.getBoneId() + "').validateDataType('gr' , '" + template + "', 'flat', 'flong' )");
        addSpecialExtraAttributes(template, specialAtt);

        String value = getVisPropValue(name, template);

        this.renderSelectBox(output, name, options, specialAtt, value, template);
     }

    public void renderAttributePulldown(MarkupOutput output, String name, String template)
    {
        // Same attribute options as renderAttributeFormsPulldown; a change asks the script to
        // refresh the forms for the chosen attribute.
        HashList<String, String> options = this.getAttributes(template);
        HashList<String, String> specialAtt = new HashList<String, String>();

        specialAtt.add("onchange","ralrerix.bone('" + this.getBoneId() + "').updateAttrForms('" + name + "', '" + template + "')");
        addSpecialExtraAttributes(template, specialAtt);
        String value = getVisPropValue(name, template);
        renderSelectBox(output, name, options, specialAtt, value, template);
     }

    public void renderShapePulldown(MarkupOutput output, String name, String template) {

        // Renders an empty select tagged for its grid; no options and no selection are added here.
        HashList<String, String> options = new HashList<String, String>();

        HashList<String, String> specialAtt = new HashList<String, String>();
        addSpecialExtraAttributes(template, specialAtt);

        renderSelectBox(output, name, options, specialAtt, null, template);
     }



    /*
     * Renders secondary data providers list. It searches for all
     * grids available in the document
     */
    public void renderSecondaryDataProvidersSelectbox(MarkupOutput output, String name, String template)
    {
        // additional properties
        SelectTag select = this.getTagsFactory().newSelectTag();
        // Built directly with a SelectTag instead of renderSelectBox because it needs a leading
        // empty option that is selected when no stored key matches.
        String defaultSelection = getVisPropValue(name, template);
        select.setId(name);
        select.setAttribute("sdp", "2");

        // Sets the same visprop and groupKey attributes that addSpecialExtraAttributes would,
        // directly on the tag.
        if (isPrimaryGrid(template))
            select.setAttribute("visprop", "1");
        else
        {
            select.setAttribute("visprop", "0");
            select.setAttribute("groupKey", template);
        }

        Tag optionWithEmptyValue = select.addOption();
        optionWithEmptyValue.addTextChild(getDescriptor(181));
        optionWithEmptyValue.setAttribute("value","");
        boolean isAnySelected = false; // check if it has selected value

        RWUnitDef[] gridDefs = getGridDef();

        // Treats every unit from getGridDef() as an RWGridGraphDef; the primary grid is left out
        // by comparing its ID with the active view key.
        for (int  i = 0; i<gridDefs.length; i++)
         {
            RWGridGraphDef gridDef = (RWGridGraphDef)gridDefs[i];
            String key = gridDef.getID();
            if (!isPrimaryGrid(key)) //exclude primary
            {
                // validate template
                try
                {
                    // A grid whose template fails validation throws MSTRCheckedException and is
                    // left out of the list instead of stopping the render.
                    WebTemplate template2 = gridDef.getViewInstance ().getTemplate ();
                    IPhoneReportMapXMLTransform.validateTemplate(template2, getAppContext());
                }
                catch( MSTRCheckedException exp )
                {
                    // do not show DataSets that are invalid
                    continue;
                }
                String title = getTemplateName(gridDef);
                Tag option = select.addOption();
                option.addTextChild(title);
                option.setAttribute("value", key);
                // Example: stored "K2" with grids "K1" and "K2" marks only K2 selected; a null or
                // unmatched value leaves isAnySelected false, so the empty option is selected
                // below.
                if (defaultSelection != null && defaultSelection.equals(key))
                {
                    option.setAttribute("selected", "1");
                    isAnySelected = true;
                }
            }
        }
        if (!isAnySelected)
            optionWithEmptyValue.setAttribute("selected", "1");

        select.setAttribute("isValid", "ralrerix.bone('" + this.getBoneId() + "').validateSecondaryDataProvider('" + name + "', '" + template + "')");
        select.render(output);
    }

    public void renderLookupAttributePulldown(MarkupOutput output, String name, String template) {

        // Offers the template's row attributes like renderAttributePulldown, but with no change
        // handler.
        HashList<String, String> options = this.getAttributes(template);
        HashList<String, String> specialAtt = new HashList<String, String>();
        addSpecialExtraAttributes(template, specialAtt);

        String defaultSelection = getVisPropValue(name, template);
        renderSelectBox(output, name, options, specialAtt, defaultSelection, template);
    }

    /*
    * Renders markers images selection radio buttons depending on the selected data
    * Note: Names and descriptions of these attributes used by the engine. Setter maps to getter
    * using names (not the descriptions) as keys. So it should be internationalized with care.
    */
    public void renderImageRadio(MarkupOutput output, String name, String template) {

        // Keys come from the RADIO_OPTION constants; an unset value checks RADIO_OPTION_POINT
        // through renderRadio's first-option default.
        HashList<String, String> options = new HashList<String, String>();
        options.add(RADIO_OPTION_POINT, getDescriptor(7644));
        options.add(RADIO_OPTION_DYNAMIC_BUBBLES, getDescriptor(8023));
        options.add(RADIO_OPTION_DENSITY, getDescriptor(9072));
        options.add(RADIO_OPTION_PATH, getDescriptor(11057));

        HashList<String, String> specialAtt = new HashList<String, String>();
        specialAtt.add("onclick","ralrerix.bone('" + this.getBoneId() + "').updateMarkers('" + name + "', '" + template + "')");
        specialAtt.add("id", name);
        addSpecialExtraAttributes(template, specialAtt);

        String value = getVisPropValue(name, template);
        renderRadio(output, name, options, specialAtt, value, template);
     }

     @Override
     public void renderCheckbox(MarkupOutput output, String name, String defaultValue, String template)
     {
         // Delegates with no extra attributes; the overload creates an empty list.
         renderCheckbox(output,name,null,defaultValue,template);
     }

     public void renderCheckbox(MarkupOutput output, String name, HashList<String, String> list, String defaultValue, String template)
     {
        InputTag checkbox = this.getTagsFactory().newInputCheckTag();
        // A null list is replaced before visprop attributes are appended, since
        // addSpecialExtraAttributes writes into it.
        if(list==null){
            list = new HashList<String, String>();
        }
        addSpecialExtraAttributes(template, list);
        String value = getVisPropValue(name, template);

        // Only an empty or null stored value takes the default, and the box is checked only for
        // "1". Example: stored "" with default "1" checks it; stored "0" with default "1" leaves
        // it unchecked.
        if(StringUtils.isEmpty(value)){
            value = defaultValue;
        }

        checkbox.setId(name);
        // The submitted value is fixed at "1"; the stored setting is shown through the checked
        // state only.
        checkbox.setValue("1");
        checkbox.setChecked("1".equals(value));
        
        setExtraAttributesOnInput(list, checkbox);

        checkbox.render(output);
     }

	 // we delegate the functionality to the caller to pass in a keyed hashList
     //(with correct key and values) to this method
     public void renderRadio(MarkupOutput output, String name, HashList<String, String> options, HashList<String, String> specialAttributes, String value, String templateKey)
     {
         // An empty value falls back to the first option's key, so with at least one option some
         // radio is checked when the value is unset.
         if (StringUtils.isEmpty(value) && options.size()>0)
             value = options.getKey(0);

         Tag radioParentContainer;
         for (int i = 0; i < options.size(); i++)
         {
             // Each option gets its own nowrap div holding the radio and its label.
             radioParentContainer = this.getTagsFactory().newDivTag();
             radioParentContainer.setStyle("white-space:nowrap;");
             InputTag radio = this.getTagsFactory().newInputRadioTag();
             // Every radio in the group gets the same id, name plus template key, which differs
             // per grid but not per option.
             radio.setId(name+templateKey);
             radio.setValue(options.getKey(i));
             setExtraAttributesOnInput(specialAttributes, radio);
             // Keys are compared exactly; a value that is none of the keys leaves all radios
             // unchecked.
             if (value.equals(options.getKey(i)))
                 radio.setAttribute("checked", "true");
             radioParentContainer.addChild(radio);
             radioParentContainer.addTextChild(options.get(i));
             radioParentContainer.render(output);
         }
     }

    public void renderHiddenInput(MarkupOutput output, String name, String template, String value)
    {
         // Converts the value string into a key/value list with getHashListFromString before
         // rendering through the list-based overload.
         this.renderHiddenInput(output, name, template, this.getHashListFromString(value));
    }

    /*
    * Renders markers style pulldown
    */
    public void renderMarkerStylePulldown(MarkupOutput output, String name, String templateKey)
    {
        // Builds options from the marker style bundle after a leading empty-key option; option
        // order follows the bundle's key enumeration, which is not sorted.
        HashList<String, String> options = new HashList<String, String>();
        ResourceBundle markerStyleProperties = getMarkerStyleProperties();

        String defaultSelection = getVisPropValue(name, templateKey);
        Enumeration<String> aEnum = markerStyleProperties.getKeys();

        options.put("", getDescriptor(14746));
        while (aEnum.hasMoreElements())
        {
            String key = aEnum.nextElement();
            String value = markerStyleProperties.getString(key);
            // A bundle value that is a descriptor reference is shown localized; any other value is
            // shown as written.
            String descriptor = getDescriptor(value);
            if(!isDescriptor(value))
            {
                options.add(key, value);
            }
            else
            {
                options.add(key, descriptor);
            }
        }

        HashList<String, String> specialAtt = new HashList<String, String>();
        specialAtt.add("onchange","ralrerix.bone('" + this.getBoneId() + "').updateIcon('" + MARKER_STYLE_ON_THE_MAP + "', '" + templateKey + "')");
        addSpecialExtraAttributes(templateKey, specialAtt);

        renderSelectBox(output, name, options, specialAtt, defaultSelection, templateKey);

        // The preview image uses the HTML-encoded selected value as its source.
        String imageSrc = defaultSelection == null ? null : HTMLHelper.encode(defaultSelection);

        output.append("<img id=\"style-icon\" src=\"" + imageSrc + "\" style=\"padding-left:4px; \" alt=\"\" />");
     }

     public void renderSelectBox(MarkupOutput output, String name, HashList<String, String> options, HashList<String, String> specialAttributes, String defaultSelection, String templateKey)
     {
        // Option labels are HTML-encoded but keys are set as given; the select's id is the
        // property name.
        SelectTag select = this.getTagsFactory().newSelectTag();
        select.setId(name);

        for (int i = 0; i < options.size(); i++)
        {
            Tag option = select.addOption();
            String key = options.getKey(i);
            String text = options.get(i);
            text = HTMLHelper.encode(text);

            option.addTextChild(text);
            option.setAttribute("value", key);
            // Keys are compared exactly; a null selection leaves every option unselected.
            if (defaultSelection != null && defaultSelection.equals(key))
                option.setAttribute("selected", "1");
        }

        // Extra attributes are applied after the options, so visprop, groupKey and event hooks end
        // up on the select tag itself.
        setExtraAttributesOnInput(specialAttributes, select);
        select.render(output);
    }

    /*
     * Renders density pulldown
     */
	    public void renderDensityPulldown(MarkupOutput output, String name, String templateKey)
    {
        // Unlike the marker style pulldown there is no empty option: an unset value selects the
        // first key the bundle enumerates. Example: with keys enumerated "2" then "1" and nothing
        // stored, the default becomes "2".
        HashList<String, String> options = new HashList<String, String>();
        ResourceBundle densityProperties = this.getDensityMapsProperties();
        String defaultSelection = getVisPropValue(name, templateKey);
        Enumeration<String> aEnum = densityProperties.getKeys();
        while (aEnum.hasMoreElements()){
            String key = aEnum.nextElement();
            if(StringUtils.isEmpty(defaultSelection)){
                defaultSelection = key;
            }
            String value = densityProperties.getString(key);
            String descriptor = getDescriptor(value);
            // if map key does not have descriptor, add map key already
            if(!this.isDescriptor(value))
            {
                options.add(key, value);
            }
            else
            {
                options.add(key, descriptor);
            }
        }

        HashList<String, String> specialAtt = new HashList<String, String>();
        // The icon hook always names "dms", whatever property name was passed in.
        specialAtt.add("onchange","ralrerix.bone('" + this.getBoneId() + "').updateIcon('dms', '" + templateKey + "')");
        addSpecialExtraAttributes(templateKey, specialAtt);

        renderSelectBox(output,name,options,specialAtt,defaultSelection,templateKey);

        // The preview image source is the HTML-encoded selected key.
        String imageSrc = defaultSelection == null ? null : HTMLHelper.encode(defaultSelection);
        output.append("<img id=\"density-icon\" src=\"" + imageSrc + "\" style=\"padding-left:4px;  width: 61px; height:15px; \" alt=\"\" />");
    }

        public void renderBaseMapPulldown(MarkupOutput output, String name)
        {
            //Base map type -- possible values:
            //   1: ESRI
            //   2: Google
            String baseMapType = this.getVisPropValue("bmt");


            // Reads "bmt" from the primary grid only, as this control is not tied to a template.
            HashList<String, String> specialAtt = new HashList<String, String>();
            specialAtt.add("onchange","ralrerix.bone('" + this.getBoneId() + "').updateBaseMap()");
            // Unset "bmt" starts as BASE_MAP_ESRI and becomes BASE_MAP_GOOGLE only when the editor
            // already holds properties and the view's selected visualization is
            // "GoogleMapVisualizationStyle"; any failure reading that setting is logged and the
            // default kept.
            if(StringUtils.isEmpty(baseMapType)){
                baseMapType = BASE_MAP_ESRI;
                if( _editorBean.getVisProps().size() > 0 ){
                    try{
                        String selectedVisualization = this._editorBean.getViewBean().getViewInstance().getVisualizationSettings().getSelectedVisualization();
                        if(StringUtils.isNotEmpty(selectedVisualization) && selectedVisualization.equals("GoogleMapVisualizationStyle")){
                            baseMapType = BASE_MAP_GOOGLE;
                        }
                    } catch (Exception e) {
                        Log.logger.logp( Level.WARNING , CLASS_NAME , "renderBaseMapPulldown", "EXCEPTION", e);
                    }
                }
            }

            // BASE_MAP_LIST supplies the options, so only the types it holds can be chosen; no
            // visprop attributes are added.
            renderSelectBox(output, name, BASE_MAP_LIST, specialAtt, baseMapType);

        }

        /**
         * Keys are English style names stored as the property value; only the labels are
         * localized.
         */
        private HashList<String, String> getESRIMapStyle(){
            HashList<String, String> options = new HashList<String, String>();

            // Add default map style options in ESRI
            options.add("World Street Map", getDescriptor(13821));
            options.add("Light Gray Map", getDescriptor(13822));
            options.add("Relief Map", getDescriptor(13823));
            options.add("Topographic Map", getDescriptor(11852));
            options.add("Physical Map", getDescriptor(13824));
            options.add("Terrain Map", getDescriptor(8102));
            options.add("Satellite View Map", getDescriptor(8068));

            return options;
        }

        /**
         * Four numbered built-in styles come first, then the styles listed under "ajax" in the map
         * styles file.
         */
        private HashList<String, String> getGoogleMapStyle(){
            HashList<String, String> options = new HashList<String, String>();

            // Add default map style options in Google
            options.add("0", getDescriptor(7736));
            options.add("1", getDescriptor(8068));
            options.add("2", getDescriptor(8069));
            options.add("3", getDescriptor(8102));

            MapDecorations mapDecorations = new MapDecorations();
            try {
                // The file is read on every call; on a ConfigException the error is logged and
                // only the four built-in options are returned.
                mapDecorations.initFromResource(FileLoader.getRealPath(mapStylesFilePath, getAppContext().getContainerServices()));
                MapStyleList avaliableStyles = (MapStyleList)mapDecorations.get("ajax");
                for(int i = 0; i < avaliableStyles.size(); i++){
                    MapStyle style = (MapStyle)avaliableStyles.get(i);
                    // Each configured style adds its key and its localized descriptor.
                    options.add(style.getKey().toString(), getDescriptor(style.getDescriptorID()));
                }
            }catch (ConfigException e){
                // get empty option list
                Log.logger.logp(Level.SEVERE , CLASS_NAME , "renderDefaultViewPulldown", e.getMessage());
            }

            return options;
        }

        public void renderDefaultViewPulldown(MarkupOutput output, String name)
        {
            // Renders one select per base map type, all with the same id and each with a baseMap
            // attribute naming its type; BASE_MAP_ESRI gets getESRIMapStyle() options and
            // BASE_MAP_GOOGLE gets getGoogleMapStyle() options, and a type matching neither would
            // reuse the previous options.
            HashList<String, String> options = new HashList<String, String>();
            Iterator<String> itr = BASE_MAP_LIST.keys().iterator();
            //load all map styles for each base map type
            while(itr.hasNext()){
                String mapType = itr.next();

                HashList<String, String> specialAtt = new HashList<String, String>();
                specialAtt.add("baseMap",mapType);

                if (mapType.equals(BASE_MAP_ESRI)) {
                    options = this.getESRIMapStyle();
                } else if (mapType.equals(BASE_MAP_GOOGLE)) {
                    options = this.getGoogleMapStyle();
                }

                renderSelectBox(output, name, options, specialAtt);
            }
        }

    public void renderShowCurrLocCheckbox(MarkupOutput output, String name)
    {
        HashList<String, String> specialAtt = new HashList<String, String>();
        // Primary-grid setting shown unchecked when unset through default "0"; a click calls the
        // script's updateShowCurrLoc.
        specialAtt.add("onclick", "ralrerix.bone('" + this.getBoneId() + "').updateShowCurrLoc()");

        String value = getVisPropValue(name);
        if(StringUtils.isEmpty(value))
        {
            value = "0";
        }

        renderCheckbox(output, name, specialAtt, value);
    }

    public void renderShowCurrLocLevelPulldown(MarkupOutput output, String name)
    {
        // Six level choices keyed "1" to "6"; unset defaults to "2". No extra attributes are
        // passed, so the select carries no visprop tag.
        HashList<String, String> options = new HashList<String, String>();

        options.add("1", getDescriptor(17512));
        options.add("2", getDescriptor(13821));
        options.add("3", getDescriptor(17510));
        options.add("4", getDescriptor(7675));
        options.add("5", getDescriptor(7676));
        options.add("6", getDescriptor(8173));

        String value = getVisPropValue(name);
        if(StringUtils.isEmpty(value))
        {
            value = "2";
        }

        renderSelectBox(output, name, options, null, value);
    }

    public void renderAutoShowCurrLocCheckbox(MarkupOutput output, String name)
    {
        // Unset defaults to "0", unchecked; the empty attribute list means no script hook.
        HashList<String, String> specialAtt = new HashList<String, String>();

        String value = getVisPropValue(name);
        if (StringUtils.isEmpty(value))
        {
            value = "0";
        }
        renderCheckbox(output, name, specialAtt, value);
    }

    /*
     * The document uses additional DataSets as Secondary Data Providers?
     */
    private boolean isASecondaryDataProvider()
    {
        // Returns true when any non-primary grid lists the primary key among its
        // SecondaryDataProviders. Example: primary "A" and grid "B" with "A,C" gives true; "C, A"
        // gives false, because splitting on commas without trimming yields " A".
        RWUnitDef[] gridDefs = getGridDef();
        String primaryKey = this.getPrimaryGridKey();
        for( int i = 0; i < gridDefs.length; i++ )
        {
            RWUnitDef gridDef = gridDefs[i];
            String key = gridDef.getKey();
            // A grid with a null key is treated as non-primary and checked.
            if( key == null || !key.equals(primaryKey) ) {
                try {
                    String sdpValue = gridDef.getFormat( 1 ).getValue("FormattingWidget", "SecondaryDataProviders");
                    if( StringUtils.isNotEmpty( sdpValue ) )
                        {
                        List< String > keyArray = Arrays.asList( sdpValue.split ( "," ) );
                        if( keyArray.contains( primaryKey ) )
                            { return true; }
                        }
                    } catch( Exception ex )
                        {
                        // A failure on one grid is logged and the loop moves to the next grid.
                        Log.logger.logp(Level.WARNING , CLASS_NAME , "parseSdpKeys",
                         "Error while reading Secondary Data Providers: " + ex.getMessage() );
                        }
            }
        }
        return false;
    }

    /**
     * Set by isValidGrid and shown by renderValidationError, so the message appears only if
     * isValidGrid ran first, as it does in setBoneProperties.
     */
    protected String _errorMessage;

    public boolean isValidGrid()
    {
        // The grid is invalid for map editing when another grid uses it as a secondary data
        // provider; the message is then stored for renderValidationError.
        boolean isSecondaryDataProvider = isASecondaryDataProvider();
        if (isSecondaryDataProvider) {
            _errorMessage = getDescriptor(14814);
        }
        return !isSecondaryDataProvider;
    }

    public void renderDisplayInfoWinCheckbox(MarkupOutput output, String name, String template)
    {
        HashList<String, String> specialAtt = new HashList<String, String>();

        // The property name picks the hook: "dl" in any letter case refreshes the layout pulldown,
        // other names the info window pulldown.
        if (name.equalsIgnoreCase(USE_DOCUMENT_LAYOUT_FOR_INFO_WINDOW)) {
            specialAtt.add("onchange", "ralrerix.bone('" + this.getBoneId() + "').updateDisplayPulldown()");
        } else {
            specialAtt.add("onchange", "ralrerix.bone('" + this.getBoneId() + "').updateDisplayInfoPulldown()");
        }

        // With no layout flagged as info window the box is rendered unchecked and disabled through
        // extra attributes; the "checked" entry is added with a null value.
        if (!this.hasInfoWindow()) {
            specialAtt.add("checked", null);
            specialAtt.add("disabled", "true");
        }
        // A null default leaves the box unchecked unless "1" is stored.
        renderCheckbox(output, name, specialAtt, null, template );
    }

    public void renderDisplayAffinityCheckbox(MarkupOutput output, String name, String template)
    {
        // Without a document bean nothing is rendered.
        if(this._rwb == null)
                return;

        HashList<String, String> specialAtt = new HashList<String, String>();
        specialAtt.add("onclick", "ralrerix.bone('" + this.getBoneId() + "').updateDisplayAffinityPulldown('"+ template + "')");

        // Affinity needs a second grid: with one grid or none the box is disabled.
        if (getGridDef().length <= 1)
        {
            specialAtt.add("checked", null);
            specialAtt.add("disabled", "true");
        }
        renderCheckbox(output, name, specialAtt, null, template);
    }
    public void renderColorPicker(MarkupOutput output, String name, String templateKey, String defaultValue)
    {
            // Stored colors lack the leading "#", which is added here, while the default is used
            // as given. Example: stored "FF0000" becomes "#FF0000".
            String value = getVisPropValue(name, templateKey);
            if (StringUtils.isEmpty(value) )
            {
                value = defaultValue;
            }else{
                value = "#"+value;
            }

            HashList<String, String> specialAtt = new HashList<String, String>();
            specialAtt.add("getvalue", "ralrerix.bone('" + this.getBoneId() + "').getPCPValue('" + isPrimaryGrid(templateKey) + "', '" + templateKey + "')");
            addSpecialExtraAttributes(templateKey, specialAtt);
            // Secondary grids append the template key to the id so their picker and hidden input
            // do not share the primary grid's id.
            String pName = isPrimaryGrid(templateKey)? name:name+templateKey;
            renderColorDropdown(output, pName, value, getColorPicker());

            // The hidden input repeats the color and carries the getvalue hook plus visprop
            // attributes for the script to read.
            InputTag hidden = this.getTagsFactory().newInputHiddenTag();
            this.setExtraAttributesOnInput(specialAtt, hidden);
            hidden.setId(pName);
            hidden.setValue(value);
            hidden.render(output);
    }

         public void renderElemsVisibilityOptionsLink(MarkupOutput output)
    {
        // Both images and the button open the same popup; the contract image starts hidden through
        // the no-display class.
        Tag container = this.getTagsFactory().newSpanTag();
        String resourceFolder = this.getAppContext().getResourcesFolder("Image");
        Tag expandImg = HTMLHelper.newImageTag(resourceFolder + "expand.gif", "9", "16", getDescriptor(3296));
        Tag contractImg = HTMLHelper.newImageTag(resourceFolder + "contract.gif", "9", "16", getDescriptor(2772));
        expandImg.setId("expand");
        contractImg.setId("contract");
        expandImg.setCssClass("top-padding");
        contractImg.setCssClass("top-padding no-display");
        InputTag hiddenButton = this.getTagsFactory().newInputButtonTag();
        hiddenButton.setCssClass("mapLink");
        hiddenButton.setValue(getDescriptor(11058));
        expandImg.setAttribute("onclick", "ralrerix.bone('" + this.getBoneId() + "').showMEVOPopup()");
        contractImg.setAttribute("onclick", "ralrerix.bone('" + this.getBoneId() + "').showMEVOPopup()");
        hiddenButton.setAttribute("onclick", "ralrerix.bone('" + this.getBoneId() + "').showMEVOPopup()");
        hiddenButton.setId("hiddenButton");
        container.addChild(contractImg);
        container.addChild(expandImg);
        container.addChild(hiddenButton);
        container.render(output);
    }

     public void renderMapElemsVisibilityOptionsMenu(MarkupOutput output)
    {
        // Only the header row is inside the table; the four checkboxes are rendered to the output
        // after the table, each preceded by an empty div.
        Tag table = this.getTagsFactory().newTableTag();
        table.setId("evopopup");
        table.setCssClass("evot");
        Tag tbody = this.getTagsFactory().newTag("tbody");

        Tag tr = this.getTagsFactory().newTag("tr");
        Tag td = this.getTagsFactory().newTag("td");
        tr.addChild(td);
        td.addTextChild(getDescriptor(11059));
        td.setCssClass("padding-bottom-top");

        tbody.addChild(tr);
        table.addChild(tbody);
        // The three lists are read by index in parallel: label i, property i, default i; every
        // default is "1", so each box starts checked when unset.
        ArrayList<Integer> labels = new ArrayList<Integer>(Arrays.asList(11060, 11061, 11062, 11063));
        ArrayList<String> listProps = new ArrayList<String>(Arrays.asList("mt", "mvo", "zb", "slb"));
        ArrayList<String> listDefaultValues = new ArrayList<String>(Arrays.asList("1", "1", "1", "1"));

        table.render(output);

        // One attribute list is reused for all four checkboxes.
        HashList<String, String> specialAtt = new HashList<String, String>();
        for (int i = 0; i < labels.size(); i++)
        {
            Tag divTag = this.getTagsFactory().newDivTag();
            divTag.render(output);
            renderCheckbox(output, listProps.get(i), specialAtt, listDefaultValues.get(i));
            output.append(getDescriptor(labels.get(i)));
            td.addChild(divTag);
        }

    }

     public void renderValidationError(MarkupOutput output)
    {
        // Renders nothing unless isValidGrid stored a message.
        if (StringUtils.isNotEmpty(_errorMessage))
            {
            displayError( output, CLASS_NAME, "renderValidationError", null, getDescriptor(96), _errorMessage);
            }
    }



     /*
     * Return Primary Grid Key
     */
    private String getPrimaryGridKey()
    {
               // Returns "-1" without a document bean, the same sentinel that isPrimaryGrid and
               // getKeyList use.
               if (this._rwb == null)
                         return "-1";
        return this._editorBean.getActiveViewKey();
    }

   public boolean isDisplay(){
        // True only when the primary grid's "dl" is "1".
        String value = getVisPropValue("dl");
        return "1".equals(value);
   }

    /**
     * Returns true if the document have a layout defined as an InfoWindow
     * @return
     */
    private boolean hasInfoWindow() {
         // True at the first layout flagged UseAsInfoWindow; false when none is flagged or, after
         // logging, when reading layouts fails.
         try{
            int layoutsCount = (_rwb.getRWInstance()).getDefinition().getLayoutCount();
            for (int i = 0; i < layoutsCount; i++) {
                 if( _rwb.getRWInstance().getDefinition().getLayout(i).getFormat().getBoolValue("FormattingLayout", "UseAsInfoWindow",false) == true ) {
                    return true;
                }
            }
            return false;
        } catch (WebBeanException webBeanException) {
            Log.logger.logp(Level.SEVERE,CLASS_NAME, "hasInfoWindow", "(" + webBeanException.getErrorCode() + ") Error while trying to find Layouts: " + webBeanException.getMessage());
            return false;
        } catch (WebObjectsException webObjException) {
            Log.logger.logp(Level.SEVERE,CLASS_NAME, "hasInfoWindow", "(" + webObjException.getErrorCode() + ") Error while trying to find Layouts: " + webObjException.getMessage());
            return false;
        }
    }

    @Override
    protected void setBoneProperties(JsonGenerator jsonGenerator)
    {
        // Builds "visProps" from every stored property except "sgProps" (matched ignoring case),
        // HTML-decoded, then adds "sgProps" rebuilt from the grids map and the primary grid key.
        super.setBoneProperties(jsonGenerator);
        HashList<String, String> visProps = this._editorBean.getVisProps();

        JsonGenerator visPropsJson = new JsonGenerator();
        for (int i = 0; i < visProps.size(); i++)
        {
            String key = visProps.getKey(i);
            String value = visProps.get(i).toString();
            if(!StringUtils.isEqualIgnoreCase(key, "sgProps"))
            {
                visPropsJson.setProperty(key, HTMLHelper.decode(value));
            }
        }

        // The sgProps JSON comes from grids, which holds only what parseVisProps has parsed by
        // now; grid-scoped reads made while rendering controls trigger that parse.
        visPropsJson.setProperty("sgProps", generateVisPropsMap());
        visPropsJson.setProperty(PRIMARY_GRID_KEY, getPrimaryGridKey());

       jsonGenerator.setProperty("visProps", visPropsJson);

        // For each tab key, "attForms" maps key to attribute ID to form ID to form name, "att"
        // maps key to attribute ID to attribute name, and "keys" maps each key to itself.
        List<String> keyList = this.getKeyList();
        JsonGenerator attForAllTemplatesJson = new JsonGenerator();
        JsonGenerator attForIdTemplatesJson = new JsonGenerator();
        JsonGenerator keysJson = new JsonGenerator();
        for (int i = 0; i < keyList.size(); i++)
        {
            String key = keyList.get(i).toString();
            setAttJson(attForAllTemplatesJson, attForIdTemplatesJson, key);
            keysJson.setProperty(key, key);
        }

        jsonGenerator.setProperty("attForms", attForAllTemplatesJson);
        jsonGenerator.setProperty("keys", keysJson);
        jsonGenerator.setProperty("att", attForIdTemplatesJson);
        jsonGenerator.setProperty("densityMap", this.generateDensityMapPropertiesJson());
        // isValidGrid also stores the error message that renderValidationError shows.
        jsonGenerator.setProperty("isValidGrid", isValidGrid());
        jsonGenerator.setProperty("isOnPremise", isFeatureAvailable("is-esri-on-premise"));

        jsonGenerator.setProperty("areaShapes", getAreaShapes());

    }

    private boolean isMapboxShape(ESRIGeoShapeInfo shapeInfo, AreaLayersInfoList areaLayers)
    {
    	// True when any area layer with the shape's layer ID has scope BASE_MAP_MAPBOX; matching
    	// layers with other scopes do not stop the search.
    	boolean isMapboxShape = false;
    	for (int j = 0; j < areaLayers.size(); j++)
        {
            AreaLayerInfo areaLayer = areaLayers.getAreaLayer(j);

            if (shapeInfo.getLayerId().equals(areaLayer.getID()))
            {
            	if ( BASE_MAP_MAPBOX.equals(areaLayer.getScope())) {
	                isMapboxShape = true;
	                break;
            	}
            }
        }
    	return isMapboxShape;
    }

    private JsonGenerator getAreaShapes()
    {
        // Maps each shape ID to its description and custom flag, skipping shapes on Mapbox-scoped
        // layers.
        JsonGenerator areaShapesJson = new JsonGenerator();
        try
        {
            ESRIGeoShapesInfoList geoShapes = this.getAppContext().getPageManager().getMultiMapConfiguration().getESRIConfiguration().getGeoShapes();
        	AreaLayersInfoList esriAreaLayers = this.getAppContext().getPageManager().getMultiMapConfiguration().getESRIConfiguration().getESRIAreaLayers();

            // A missing shape list is turned into an exception so the catch below logs it and an
            // empty object is returned.
            if(geoShapes == null)
                throw new WebAppRuntimeException();

            for(int i=0; i<geoShapes.size();i++)
            {
                ESRIGeoShapeInfo shape = geoShapes.getGeoShape(i);
                if (isMapboxShape(shape, esriAreaLayers)) continue;

                JsonGenerator shapeJson = new JsonGenerator();
                shapeJson.setProperty("desc", shape.getDesc());
                shapeJson.setProperty("cust", shape.isCustomShape());

                areaShapesJson.setProperty(shape.getID(), shapeJson);
            }

        }

        catch (Exception e)
        {
            // Any failure is logged and the shapes collected so far are returned, possibly none.
            Log.logger.logp( Level.WARNING , CLASS_NAME, "getAreaShapes", "Error while retrieving shapes config: " + e.getMessage() );
        }

        return areaShapesJson;
    }

    private void setAttJson(JsonGenerator attForAllTemplatesJson, JsonGenerator attForIdTemplatesJson, String key)
    {
        JsonGenerator attJson = new JsonGenerator();
        // getRowsAxis throws WebAppRuntimeException when the key has no template, and that
        // propagates out of setBoneProperties.
        WebAxis wax = this.getRowsAxis(key);

        JsonGenerator tempAttForIdJson = new JsonGenerator();
        for (int i = 0; i < wax.size(); i++)
        {
            WebTemplateUnit tu = wax.get(i);
            // Only attribute units (type 1) contribute: each adds its ID and name to the "att"
            // entry and its forms to the "attForms" entry.
            if(tu.getUnitType() == 1) // attribute unit
            {
                WebTemplateAttribute wta = (WebTemplateAttribute) tu.getTarget();
                tempAttForIdJson.setProperty(wta.getAttributeInfo().getID(), wta.getAttributeInfo().getDisplayName());

                JsonGenerator tempAttFormJson = new JsonGenerator();
                WebAttributeForms waf = wta.getForms();

                for(int j = 0; j < waf.size(); j++)
                    tempAttFormJson.setProperty(waf.get(j).getID(), waf.get(j).getDisplayName());

                attJson.setProperty(wta.getAttributeInfo().getID(), tempAttFormJson);
            }
        }

        attForAllTemplatesJson.setProperty(key,attJson);
        attForIdTemplatesJson.setProperty(key, tempAttForIdJson);
    }

    private HashList<String, JsonGenerator> generateVisPropsList(String key)
    {
        // Parses the primary "sgProps" XML, groups under sgProps/g whose child elements carry a
        // value attribute, into group key to JSON of child name to value; returns null on any
        // parse or read error.
        HashList<String, JsonGenerator> props = null;
        DOMSupport domSupport = DOMSupport.newInstance();
        try
        {
            String vp = getVisPropValue("sgProps");

            props = new HashList<String, JsonGenerator>();
            Document domDocument = domSupport.safeParse(vp);
     		NodeList g = domSupport.getDescendents(domDocument, "/sgProps/g");

            for (int i = 0; i < g.getLength(); i++)
            {
                JsonGenerator prop = new JsonGenerator();
     			NodeList childNodeList = g.item(i).getChildNodes();
     			String k = ((Element)childNodeList).getAttribute("k");
                if(childNodeList != null && childNodeList.getLength() > 0)
                {
         			for (int j = 0; j < childNodeList.getLength(); j++)
         			{
         				Node n = childNodeList.item(j);
                        String nName = n.getNodeName();
                        String nValue = ((Element)n).getAttribute("value");
                        prop.setProperty(nName, nValue);
                    }
                }
                // put replaces an earlier group with the same key.
                props.put(k, prop);
            }
        }
        catch (Exception e)
        {
            Log.logger.logp( Level.WARNING , CLASS_NAME, "getVisProps", "Error while reading the Visualization Properties: " + e.getMessage() );
            props = null;
        }
        return props;
    }

    private JsonGenerator generateVisPropsMap(){
        // Turns the grids map into nested JSON, group key to property name to value, keeping the
        // map's order.
        JsonGenerator mapJson = new JsonGenerator();

        int size = grids.size();
        for(int i=0; i < size; i++) {

            HashList<String, String> myVisProp = grids.get(i);
            JsonGenerator mapPropJson = new JsonGenerator();

            int innerSize = myVisProp.size();
            for(int j=0; j<innerSize; j++) {
                mapPropJson.setProperty(myVisProp.getKey(j), myVisProp.get(j));
            }

            mapJson.setProperty(grids.getKey(i), mapPropJson);
        }

        return mapJson;
    }

    private JsonGenerator generateDensityMapPropertiesJson(){
        JsonGenerator densityMapJson = new JsonGenerator();

        // Fixed density keys "1" to "5" mapped to relative preview image paths.
        densityMapJson.setProperty("1", "../style/images/Rainbow.png");
        densityMapJson.setProperty("2", "../style/images/Fire.png");
        densityMapJson.setProperty("3", "../style/images/Sunrise.png");
        densityMapJson.setProperty("4", "../style/images/Desert.png");
        densityMapJson.setProperty("5", "../style/images/Brick.png");

        return densityMapJson;
    }

    /*
     * Helper method to retrieve the WebTemplate Rows
     */
    protected WebAxis getRowsAxis(String key)
    {
        // Like getAttributes, fails with WebAppRuntimeException when the key resolves to no
        // template.
        WebTemplate webTemplate = this.getWebTemplate(key);
        if(webTemplate == null)
            throw new WebAppRuntimeException("Web Template not found");
        return webTemplate.getRows();
    }

    /**
     * <code>getVisProps</code> will retrieve the selected Transform's Visualization UI Properties
     * @param key the name of the property to be retrieved
     */
    @Override
    protected String getVisPropValue(String key) {
        // Primary-grid read; unlike getVisPropValue(key, groupKey) it does not consult the grids
        // map.
        String value = super.getVisPropValue(key);

        // The primary grid key is checked: with no document bean it is "" and returned before the
        // transform, a stored key that names no unit or fails lookup is cleared, and an empty key
        // falls back to the view bean's name.
        if (PRIMARY_GRID_KEY.equals(key))
        {
            if (this._rwb == null)
            {
                return "";
            }
            else if (!StringUtils.isEmpty(value))
            {
                try
                {
                    RWUnitDef def = _rwb.getRWInstance().getDefinition().findUnit(value);
                    if (def == null)
                    {
                        value = "";
                    }
                }
                catch (WebObjectsException woe)
                {
                    value = "";
                }
                catch (WebBeanException wbe)
                {
                    value = "";
                }
            }
            if (StringUtils.isEmpty(value))
            {
                value = _editorBean.getViewBean().getName();
            }
        }

        // transformPropValue gets a null group, so any fallback it needs reads primary properties.
        return transformPropValue(key, value, null);
    }

    private String transformPropValue(String key, String value, String groupKey)
    {
        // Empty geo keys take their ESRI_GOOGLE_PROP_MAP fallback from the same layer, e.g. empty
        // "flat" reads "lat".
        if (StringUtils.isEmpty(value) && ESRI_GOOGLE_PROP_MAP.containsKey(key))
        {
            value = getLayerPropValue(ESRI_GOOGLE_PROP_MAP.get(key), groupKey);
        }

        // A non-empty "gtp" overrides "mtp".
        if ("mtp".equals(key))
        {
            String googlePrimaryProp = getLayerPropValue("gtp", groupKey);
            if (StringUtils.isNotEmpty(googlePrimaryProp))
                value = googlePrimaryProp;
        }
        else if ("sa".equals(key))
        {
            // "sa" ignores the value passed in and is rebuilt: with "gtp" set it is "1" only for
            // "3"; otherwise "1" only when the layer's "sa" is "1" and its "sm" is not. Example:
            // no gtp, sa "1", sm "0" gives "1"; sa "1", sm "1" gives "0".
            value = "0";
            String googleMapTypeProps = getLayerPropValue("gtp", groupKey);
            if (StringUtils.isNotEmpty(googleMapTypeProps))
            {
                value = "3".equals(googleMapTypeProps)?"1":"0";
            }
            else
            {
                String sa = getLayerPropValue("sa", groupKey);
                String sm = getLayerPropValue("sm", groupKey);
                if ("1".equals(sa) && !"1".equals(sm))
                    value = "1";
            }
        }
        else if ("mc".equals(key))
        {
            // Values "2" and "4" of "mc" are reported as "1"; other values pass through.
            if ("2".equals(value) || "4".equals(value))
            {
                value = "1";
            }
        }
        else if (MARKER_STYLE_ON_THE_MAP.equals(key) && StringUtils.isEmpty(value))
        {
            // An unset marker style becomes "images/balloonpp.png" when the layer's "mtp" is "4",
            // otherwise "".
            if ("4".equals(getLayerPropValue("mtp", groupKey)))
                value = "images/balloonpp.png";
            else
                value = "";
        }

        return value;
    }

    private String getLayerPropValue(String key, String groupKey)
    {
        // An empty group means the primary grid, read from the superclass directly so this class's
        // override and its transforms are not re-entered; other groups read from grids, or get
        // null when that group was never parsed.
        if (StringUtils.isEmpty(groupKey))
            return super.getVisPropValue(key);
        else
        {
            if (this.grids.containsKey(groupKey))
                return this.grids.get(groupKey).get(key);
            return null;
        }
    }

    protected String getVisPropValue(String key, String groupKey) {

        try {
            // Parsing is triggered lazily by the first grid-scoped read.
            this.parseVisProps();
            // A null groupKey makes isPrimaryGrid throw; that is caught below, so the read returns
            // null.
            if (!isPrimaryGrid(groupKey))
            {
             String value = getLayerPropValue(key, groupKey);

                return transformPropValue(key, value, groupKey);
                 //Primary Grid
            } else
                return getVisPropValue(key);
        }
        catch(Exception e)
        {
            // Any failure is logged and null is returned, which callers treat as unset.
            Log.logger.logp( Level.WARNING , CLASS_NAME, "getVisPropValue", "Error while reading the Visualization Properties: " + e.getMessage() );
        }
        return null;
    }

    private void parseVisProps()
    {
        // Run-once guard, set before parsing so a failure is not retried.
        if ( parseGrids )
             return;
        parseGrids = true;

        DOMSupport domSupport = DOMSupport.newInstance();
        // "sgProps" is read through this class's override from the primary grid;
        // transformPropValue leaves that key unchanged.
        String vp = getVisPropValue("sgProps");
        try
        {
            if ( StringUtils.isNotEmpty( vp ) )
            {
                Document domDocument = domSupport.safeParse( vp );
                NodeList g = domSupport.getDescendents( domDocument, "/sgProps/g" );

                for ( int i = 0; i < g.getLength(); i++ )
                {
                    HashList<String, String> prop = new HashList<String, String>();
                    NodeList childNodeList = g.item( i ).getChildNodes();
                    String k = ( ( Element ) childNodeList ).getAttribute( "k" );
                    if( childNodeList != null && childNodeList.getLength() > 0)
                    {
             			for ( int j = 0; j < childNodeList.getLength(); j++ )
                        {
                            Node n = childNodeList.item( j );
                            String nName = n.getNodeName();
                            String nValue = ( ( Element ) n ).getAttribute( "value" );
                            prop.put( nName, nValue );
                        }
                    }
                    // Each g element becomes a grids entry keyed by its k attribute; a repeated k
                    // replaces the earlier entry.
                    grids.put( k, prop );
                }
            }

            // Secondary grids listed by parseSdpKeys but absent from sgProps get their properties
            // from the grid's own visualization settings; if parseSdpKeys has not run yet,
            // showTabKey is empty and this step adds nothing.
            for ( String key : showTabKey ) {
                RWGridGraphDef gridDef = getGridDef( key );
                // check if map settings are set
                if ( !isPrimaryGrid( key ) &&grids.get( key ) == null && gridDef != null )
                    {
                    grids.put( key, VisualizationsHelper.generateVisPropsList( gridDef.getVisualizationSettings().getProps()));
                    }
            }
        }
        catch (Exception e)
        {
            Log.logger.logp( Level.WARNING , CLASS_NAME, "getVisProps", "Error while reading the Visualization Properties: " + e.getMessage() );
        }
    }

    private void parseSdpKeys()
    {
        if ( parseSdps )
             return;
        parseSdps = true;

        // The active view key goes in first, so the primary grid is listed even when no providers
        // are found.
        showTabKey.add(_editorBean.getActiveViewKey()); //we add the primary grid key
        try
        {
            // Get the secondary data providers from the view bean's format if no widgetPropsXml is available, else from the request
            String sdpValue;
            // Without a "widgetPropsXml" request value the keys come from the view bean's saved
            // format; with one, they come from the "secDataProv" request value.
            if(StringUtils.isEmpty(getAppContext().getRequestKeys().getValue("widgetPropsXml")))
                sdpValue = _editorBean.getViewBean().getFormat( 1 ).getValue("FormattingWidget", "SecondaryDataProviders");
            else
        	    sdpValue = getAppContext().getRequestKeys().getValue("secDataProv");

            if ( StringUtils.isNotEmpty( sdpValue ) )
            {
                // Keys are split on commas without trimming and added as they are, duplicates
                // included.
                List< String > keyArray = Arrays.asList( sdpValue.split ( "," ) );
                for ( String key : keyArray)
                {
                    showTabKey.add( key );
                } 
            }
        } catch ( Exception ex )
            {
                Log.logger.logp(Level.WARNING , CLASS_NAME , "parseSdpKeys",
                 "Error while reading Secondary Data Providers: " + ex.getMessage() );
            }
    }


    /** 
     * Returns the name of the specified template.  If the template does not
     * exist, this can be "".
     *
     */
    public Map getTemplateName(String key)
    {
        // Returns a map whose "name" is the grid's name, or "" when there is no document bean or
        // no grid matches the key.
        HashMap<String, String> specialAtt = new HashMap<String, String>();
        String name = "";
        RWGridGraphDef gridDef = getGridDef(key);

        if (this._rwb != null && gridDef != null )
            name = gridDef.getName();
        specialAtt.put("name", name);
        return specialAtt;
    }

    /** 
     * Helper method to get list of GridDefFinitions on the screen.
     *
     */
    protected RWUnitDef[] getGridDef()
    {
        // Document units of type 52 are fetched once; a missing document bean leaves an empty
        // array, a lookup failure is logged and does the same, and that empty array is cached so
        // the lookup is not retried.
        if (_gridDefinitions == null)
        {
            try
            {
                if( this._rwb != null)
        	 {
                     _gridDefinitions = _rwb.getRWInstance().getDefinition().findUnitsByType( 52 );
                 }
            }
            catch(WebBeanException webBeanException)
            {
                Log.logger.logp( Level.SEVERE , CLASS_NAME , "getGridDef", "(" + webBeanException.getErrorCode() + ") Error while trying to find Units: " + webBeanException.getMessage());
            }
            catch (WebObjectsException webObjectException)
            {
                Log.logger.logp( Level.SEVERE , CLASS_NAME , "getGridDef", "(" + webObjectException.getErrorCode() + ") Error while trying to find Units: " + webObjectException.getMessage());
            }
        }
        if (_gridDefinitions == null)
            _gridDefinitions = new RWUnitDef[0];
        return _gridDefinitions;
    }

    /** 
     * Returns a map holding the specified template key under "key".
     *
     */
    public Map getTemplateKey(String key)
    {
        HashMap<String, String> specialAtt = new HashMap<String, String>();
        specialAtt.put("key", key);
        return specialAtt;
    }

    /*
     * Helper method to get RWGridGraph on the Report/Document
    */
    private @CheckForNull RWGridGraphDef getGridDef( String key )
    {
        // Finds the first grid whose key equals the given key ignoring case, or null when none
        // does; the key must be non-null.
        RWGridGraphDef gridDef = null;
        RWUnitDef[] gridDefs = getGridDef();
        for( int  i = 0; i < gridDefs.length; i++ )
         {
             RWGridGraphDef grid = (RWGridGraphDef)gridDefs[i];
             String gridKey = grid.getKey();
             if( key.equalsIgnoreCase(gridKey) )
             {
                 gridDef = grid;
                 break;
             }
         }
        return gridDef;
    }

    /*
     * This is refactoring method for getting a pulldown of attributes
     * for the first grid
     */
    protected HashList<String, String> getAttributes(String templateKey)
    {
        // Returns attribute ID to display name for each attribute unit (type 1) on the template's
        // rows, in row order.
        WebTemplate webTemplate = this.getWebTemplate(templateKey);
        HashList<String, String> options = new HashList<String, String>();
        if(webTemplate == null)
            throw new WebAppRuntimeException("Web Template not found");

    //Load rows Units
        WebAxis wax = webTemplate.getRows();
        for( int i= 0; i < wax.size(); i++ )
            {
            if (webTemplate.getRows().get(i).getUnitType() == 1){ // attribute unit
                WebTemplateAttribute wta = (WebTemplateAttribute)webTemplate.getRows().get(i).getTarget();
                options.add(wta.getAttributeInfo().getID(),wta.getAttributeInfo().getDisplayName());
                }
            }
        return options;
    }

     /*
     * Helper method to retrieve the WebTemplate definition
     */
    protected WebTemplate getWebTemplate(String key)
    {
        // Matches grids by key ignoring case and returns the first match's view template; with no
        // document bean, no match or a lookup failure it falls back to the transform's own
        // _template.
        WebTemplate webTemplate = null;
        if(this._rwb != null)
        {
            try
            {
                RWGridGraphDef webgrid;
                RWUnitDef[] grids;
                grids = this.getGridDef();
                for(int i=0; i<grids.length;i++)
                {
                    RWGridGraphDef grid;
                    grid=(RWGridGraphDef)grids[i];
                    if (StringUtils.isEqualIgnoreCase( grid.getKey(), key))
                    {
                        webgrid= (RWGridGraphDef) grids[i];
                        return webgrid.getViewInstance().getTemplate();
                    }
                }
            }
            catch(WebObjectsException webException)
            {
                Log.logger.logp( Level.SEVERE , CLASS_NAME , "getWebTemplate", "(" + webException.getErrorCode() + ") Error while trying to find the first grid in document: " + webException.getMessage());
            }
        }

        if(webTemplate == null)
        {
            webTemplate = this._template;
        }

        return webTemplate;
    }

    public void renderTabs(MarkupOutput output) {

        // Tab numbering starts at 1 and follows getKeyList order, so the primary grid is tab 1.
        List<String> keyList = this.getKeyList();

        Tag mainDiv = this.getTagsFactory().newDivTag();
        mainDiv.setCssClass("visTabsContainer");
        mainDiv.setStyle("position:relative;");

        Tag visTabStrip = mainDiv.addChild("div");
        visTabStrip.setId("visTabStrip");
        visTabStrip.setCssClass("visTabStrip");

        for ( int i=0; i < keyList.size(); i++ ) {
            String key = keyList.get(i).toString();
            this.renderTab(visTabStrip.getContent(), i + 1, key);
        }

        // The "+" span is absolutely positioned against the relative container and opens the data
        // set popup.
        Tag addTab = this.getTagsFactory().newSpanTag();
        addTab.setId("VisPropsTbAdd");
        addTab.setAttribute("nowrap", "1");
        addTab.setAttribute("onclick", "ralrerix.bone('" + this.getBoneId() + "').showDSPopup()");
        addTab.setAttribute("class", "mstrTabSetTab");
        addTab.addTextChild("+");
        addTab.setStyle("position:absolute;top:1px;right:-5px;border:1px solid #666;");
        addTab.render(mainDiv.getContent());

        Tag tabBorder = visTabStrip.addChild("div");
        tabBorder.setCssClass("visTabStripBorder");

        mainDiv.render(output);
    }

    private void renderTab(MarkupOutput output, int index, String key)
    {
        String name = "";
        RWGridGraphDef gridDef = this.getGridDef(key);

        // A tab whose grid is not found gets an empty label.
        if (gridDef != null)
            name = gridDef.getName();

        Tag tab = this.getTagsFactory().newSpanTag();
        tab.setId("VisPropsTb" + index);
        tab.setAttribute("curTab", String.valueOf(index));
        tab.setAttribute("nowrap", "1");
        tab.setAttribute("onclick", "ralrerix.bone('" + this.getBoneId() + "').setCurrentTab(this)");
        // Keys that showTab rejects are still rendered, hidden with display:none and the plain tab
        // class; shown keys get the selected class.
        if (this.showTab(key))
        {
            tab.setAttribute("class", "mstrTabSetTabSelected");
        }
        else
        {
            tab.setStyle("display:none");
            tab.setAttribute("class", "mstrTabSetTab");
        }
        tab.setAttribute("ty", "tab1");
        tab.setAttribute("key", key);
        tab.addTextChild(HTMLHelper.encode(name));

        // Only secondary tabs get a delete control; its click stops event bubbling so the tab's
        // own setCurrentTab handler does not also run.
        if (!isPrimaryGrid(key))
        {
            Tag span = tab.addChild("span");
            span.setCssClass("tabDel");
            span.setAttribute("onclick", "ralrerix.bone('" + this.getBoneId() + "').delCurrentTab(this);  stopEventBubbling(event); ");
        }
        tab.render(output);
    }

    private boolean showTab(String key)
    {
        // The primary grid always shows; others show only if parseSdpKeys listed them, compared
        // ignoring case.
        if (isPrimaryGrid(key))
            return true;

        this.parseSdpKeys();

        for( int i = 0; i < showTabKey.size(); i++)
        {
            if(key.equalsIgnoreCase(showTabKey.get(i))) {
                return true;
            }
        }
        return false;
    }

    public void renderDatasetRadio(MarkupOutput output) {

        List<String> keyList = this.getKeyList();

        Tag mainTable = this.getTagsFactory().newTableTag();
        mainTable.setId("dspopup");
        Tag body = this.getTagsFactory().newTag("tbody");

        Tag selectDataSetRow = body.addChild("tr");
        Tag selectDataSetCell = selectDataSetRow.addChild("th");
        selectDataSetCell.addTextChild(getDescriptor(9475));
        selectDataSetCell.setStyle("color: black; font-size: 15px; height: 25px;");

        Tag radioRow = this.getTagsFactory().newTag("tr");
        Tag radioCell = this.getTagsFactory().newTag("td");
        radioRow.addChild(radioCell);
        body.addChild(radioRow);
        mainTable.addChild(body);

        // Index 0 is skipped because getKeyList puts the active view key, or "-1", first, so the
        // popup lists only the other grids.
        for ( int i=1; i < keyList.size(); i++ ) { //we skip the first
            Tag radioParentContainer = this.getTagsFactory().newDivTag();
            radioParentContainer.setStyle("white-space:nowrap;");
            InputTag radio = this.getTagsFactory().newInputRadioTag();
            radio.setValue(keyList.get(i));
            // All radios share the name "dataSet", making them one choice group.
            radio.setAttribute("name", "dataSet");
            radioParentContainer.addChild(radio);
            RWGridGraphDef gridDef = this.getGridDef(keyList.get(i));
            if ( gridDef != null ) {
                radioParentContainer.addTextChild(HTMLHelper.encode(gridDef.getName()));
            }
            radioCell.addChild(radioParentContainer);
        }

        Tag buttonBarRow = this.getTagsFactory().newTag("tr");
        Tag buttonBarCell = buttonBarRow.addChild("td");
        buttonBarCell.setCssClass("buttonBar");

        InputTag okButton = this.getTagsFactory().newInputButtonTag();
        okButton.setAttribute("sty", "ok");
        okButton.setCssClass("mstrButton");
        okButton.setAttribute("onclick", "ralrerix.bone('" + this.getBoneId() + "').okDSChanges()");
        // Button labels are fixed English text, not descriptors.
        okButton.setValue("OK");
        okButton.setAttribute("name", "dataSetOk");
        okButton.setId("ok");
        buttonBarCell.addChild(okButton);

        InputTag cancelButton = this.getTagsFactory().newInputButtonTag();
        cancelButton.setAttribute("sty", "cancel");
        cancelButton.setAttribute("class", "mstrButton");
        cancelButton.setAttribute("onclick", "ralrerix.bone('" + this.getBoneId() + "').closeDSPopup()");
        cancelButton.setAttribute("value", "Cancel");
        cancelButton.setAttribute("name", "dataSetCancel");
        cancelButton.setId("cancel");
        buttonBarCell.addChild(cancelButton);

        body.addChild(buttonBarRow);

        mainTable.render(output);
    }

    /**
     * Cache for getKeyList, built on the first call and kept for the instance.
     */
    private List<String> _keyList = null;

    /*
     * Returns an array of keys
     */
    public List<String> getKeyList(){
        // parseSdpKeys runs first because the filter below accepts any grid already in showTabKey.
        this.parseSdpKeys();

        if(this._keyList == null)
        {
            _keyList = new ArrayList<String>();
            // Without a document bean the list holds only the sentinel "-1".
            if (_rwb == null)
            {
                _keyList.add("-1");
            }
            else
            {
                RWUnitDef[] gridDefs = getGridDef();
                _keyList.add(_editorBean.getActiveViewKey());
                for( int  i = 0; i < gridDefs.length; i++ )
                 {
                     String key = ((RWGridGraphDef)gridDefs[i]).getKey();
                     try
                     {
                         // A secondary grid is kept when it is a listed provider or its template
                         // passes validateTemplate; listed providers skip validation, and a grid
                         // whose validation throws is left out without logging.
                         if (!this.isPrimaryGrid(key) && ( showTabKey.contains(key) || IPhoneReportMapXMLTransform.validateTemplate(((RWGridGraphDef)gridDefs[i]).getViewInstance().getTemplate (), this.getAppContext ())))
                         {
                             _keyList.add(key);
                         }
                     }
                    catch( MSTRCheckedException exp )
                    {
                    }
                }
            }
        }
        return _keyList;
    }

    @Override
    public void renderTextbox(MarkupOutput output, String name, String defaultValue,
    		String templateKey)
    {
    	// Delegates with a fresh attribute list.
    	this.renderTextbox(output, name, defaultValue, templateKey, new HashList<String, String>());
    }

    public void renderTextbox(MarkupOutput output, String name, String defaultValue,
    		String templateKey, HashList<String, String> specialAttributes)
    {
        InputTag textbox = this.getTagsFactory().newInputTextTag();
        textbox.setId(name);
        String value = getVisPropValue(name, templateKey);
        // Only a null stored value takes the default; an empty stored string is kept, unlike
        // renderCheckbox, which also defaults on empty.
        if (value == null && StringUtils.isNotEmpty(defaultValue))
        {
            value = defaultValue;
        }
        textbox.setValue(value);
        this.addSpecialExtraAttributes(templateKey, specialAttributes);
        this.setExtraAttributesOnInput(specialAttributes, textbox);
        textbox.render(output);
    }

    protected void addSpecialExtraAttributes(String key, HashList<String, String> specialAtt)
    {
        // Appends visprop "1" for the primary grid, or visprop "0" plus groupKey for any other, to
        // the caller's list in place.
        if (isPrimaryGrid(key)) {
            specialAtt.add("visprop", "1");
        }
        else {
            specialAtt.add("visprop", "0");
            specialAtt.add("groupKey", key);
        }
    }

    /**
     * Primary when the key equals the active view key exactly or is the "-1" sentinel; the check
     * is case-sensitive while getGridDef(key) ignores case, and a null key throws
     * NullPointerException.
     */
    private boolean isPrimaryGrid(String key)
    {
      // testcase 0 --> template id = -1
      return key.equals(_editorBean.getActiveViewKey()) || key.equals("-1");
     }
}
