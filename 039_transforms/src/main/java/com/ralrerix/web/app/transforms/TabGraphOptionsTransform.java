/*
 * Renders a graph options tab section as an HTML table of three style dropdowns and four sliders,
 * each bound to one graph property. initializeTransform casts the bean to TabBean and caches the
 * graph properties of its view's graph. renderContentsBody then adds rows in a fixed order through
 * the render methods, unless renderLayout has already written the output. Each dropdown takes its
 * options from a system picker, looked up lazily by a formal-parameter name. Each slider takes
 * fixed limits plus a current value read from the cached properties, and constants are used when a
 * property is absent.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.ShortcutList;
import com.ralrerix.web.app.beans.GraphFormatHelper;
import com.ralrerix.web.app.beans.TabBean;
import com.ralrerix.web.app.gui.GuiElementFactory;
import com.ralrerix.web.app.gui.Scroller;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.Transformable;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.objects.WebGraphProperties;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.tags.CellTag;
import com.ralrerix.web.tags.InputTag;
import com.ralrerix.web.tags.RowTag;
import com.ralrerix.web.tags.TableTag;
import com.ralrerix.web.tags.Tag;
import com.ralrerix.web.transform.FormalParameter;
import com.ralrerix.web.transform.FormalParameterAnnotation;
import com.ralrerix.web.transform.LayoutTransform;

public class TabGraphOptionsTransform extends AbstractTabTransform implements LayoutTransform {

    private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.TabGraphOptionsTransform";
    // Define values for slider limits
    private static final int btLL = 0;
    /**
     * These are the lower and upper slider limits, and the getters return them unchanged.
     * renderSlider turns each pair into upper - lower + 1 units, so 0..100 gives 101 units and
     * 0..359 gives 360.
     */
    private static final int btHL = 100;
    private static final int rtLL = 0;
    private static final int rtHL = 100;
    private static final int saLL = 0;
    private static final int saHL = 359;
    private static final int oaLL = 0;
    private static final int oaHL = 359;
    /**
     * This is passed as the step for all four sliders, the two thickness sliders included.
     */
    private static final int angleInterval = 1;

    // ids and command ids
    private static final String gsId = "gaugeStyle";
    /**
     * These are suffixes appended to the tab id to form element ids, and they are also used alone
     * as cmdid values. For tab id t1, the border style select gets id t1gaugeBorderStyle and cmdid
     * gaugeBorderStyle.
     */
    private static final String bsId = "gaugeBorderStyle";
    private static final String nsId = "gaugeNeedleStyle";
    private static final String btId = "gaugeBorderThick";
    private static final String rtId = "gaugeRangeThick";
    private static final String aaId = "gaugeStartAngle";
    private static final String oaId = "gaugeStopAngle";

    // default values if gauge styles are not explicitly specified
    private static final String gaugeStyleDefault = "6";
    /**
     * The getCurrent methods fall back to these when the property lookup returns null. The style
     * defaults are strings, compared exactly against the picker option values. The numeric
     * defaults become slider values.
     */
    private static final String borderStyleDefault = "2";
    private static final String needleStyleDefault = "2";
    private static final int borderThicknessDefault = 25;
    private static final int rangeThicknessDefault = 25;
    private static final int startAngleDefault = 65;
    private static final int stopAngleDefault = 43;

    /**
     * Filled by initializeGraphProperties. It stays null when the lookup throws, and is then
     * passed as null to every property read.
     */
    private WebGraphProperties _graphProperties;

    private TabBean _tab;

    /**
     * These are per-instance caches, filled on the first getter call or replaced by the matching
     * setter. A set value stops the system-picker lookup.
     */
    private ShortcutList _gaugeStylePicker;
    private ShortcutList _needleStylePicker;
    private ShortcutList _borderStylePicker;

    /**
     * Each formal parameter holds the system picker name that the matching getter passes to
     * getStringValue. The FP_ constants repeat the parameter names as strings.
     */
    public FormalParameter gaugeStylePickerName = addFormalParameter("gaugeStylePickerName", 1, "gaugeStylePicker", "Indicates the name of the system picker (defined in the page-config) that contains the list gauge styles that shall be displayed to the user.");
    public static final String FP_GAUGE_STYLE_PICKER_NAME = "gaugeStylePickerName";
    public FormalParameter needleStylePickerName = addFormalParameter("needleStylePickerName", 1, "needleStylePicker", "Indicates the name of the system picker (defined in the page-config) that contains the list needle styles that shall be displayed to the user.");
    public static final String FP_NEEDLE_STYLE_PICKER_NAME = "needleStylePickerName";
    public FormalParameter borderStylePickerName = addFormalParameter("borderStylePickerName", 1, "borderStylePicker", "Indicates the name of the system picker (defined in the page-config) that contains the list border styles that shall be displayed to the user.");
    public static final String FP_BORDER_STYLE_PICKER_NAME = "borderStylePickerName";

    public TabGraphOptionsTransform()
    {
        super();

        setAnnotation(gaugeStylePickerName, FormalParameterAnnotation.USABLE);
        setAnnotation(needleStylePickerName, FormalParameterAnnotation.USABLE);
        setAnnotation(borderStylePickerName, FormalParameterAnnotation.USABLE);
    }

    @Override
    public void initializeTransform(Transformable bean)
    {
        if (Log.logger.isLoggable (Level.FINE))
        {
            Log.logger.entering (CLASS_NAME, "initializeTransform", bean);
        }

        super.initializeTransform(bean);
        // The cast reads _bean only after the superclass call, and it throws ClassCastException if
        // the bean is not a TabBean. Graph properties are then fetched once per initialization, so
        // every later render reads the same object.
        _tab = (TabBean)_bean;

        initializeGraphProperties();

        if (Log.logger.isLoggable (Level.FINE))
        {
            Log.logger.exiting (CLASS_NAME, "initializeTransform");
        }
    }

    public void initializeCss()
    {
        if (Log.logger.isLoggable (Level.FINE))
        {
            Log.logger.entering (CLASS_NAME, "initializeCss");
        }

        super.initializeCss();

        // Runs after the superclass, so this frame class replaces the inherited one, and the body
        // class is cleared.
        cssFrame = _cssPrefix + "mstrTabSection";
        cssBody = null;

        if (Log.logger.isLoggable (Level.FINE))
        {
            Log.logger.exiting (CLASS_NAME, "initializeCss");
        }
    }

    public void initializeJavaScriptAttributes()
    {
        if (Log.logger.isLoggable (Level.FINE))
        {
            Log.logger.entering (CLASS_NAME, "initializeJavaScriptAttributes");
        }

        super.initializeJavaScriptAttributes();

        // These are assigned after the superclass call, so they replace the inherited frame
        // attributes. tyFrame is cleared.
        styFrame = "tabSection";
        tyFrame = null;
        scriptClassFrame = "mstrGraphOptionTabImpl";

        if (Log.logger.isLoggable (Level.FINE))
        {
            Log.logger.exiting (CLASS_NAME, "initializeJavaScriptAttributes");
        }
    }

    public void renderJavascriptLinks(MarkupOutput out)
    {
        if (Log.logger.isLoggable (Level.FINE))
        {
            Log.logger.entering (CLASS_NAME, "renderJavascriptLinks", out);
        }

        super.renderJavascriptLinks(out);
        // The tab script is linked only when an application context exists; otherwise only the
        // superclass links are written.
        if (getAppContext() != null) {
            HTMLHelper.generateDynamicScript(out,getAppContext(),"graphOptionsTab.js","mstrGraphOptionTabImplScript");
        }

        if (Log.logger.isLoggable (Level.FINE))
        {
            Log.logger.exiting (CLASS_NAME, "renderJavascriptLinks");
        }
    }

    private void initializeGraphProperties()
    {
        if (Log.logger.isLoggable (Level.FINE))
        {
            Log.logger.entering (CLASS_NAME, "initializeGraphProperties");
        }

        // Reset first so that a failed lookup leaves null rather than properties from an earlier
        // initialization.
        _graphProperties = null;

        try
        {
            // A failure anywhere in this chain is logged at WARNING and swallowed, so rendering
            // continues with a null property set.
            _graphProperties = _tab.getViewBean().getGraphBean().getGraphObject().getGraphProperties();
        } catch (WebObjectsException wobExc) {
            Log.logger.logp(Level.WARNING, CLASS_NAME, "initializeGraphProperties", "EXCEPTION", wobExc);
        } catch (WebBeanException wbExc) {
            Log.logger.logp(Level.WARNING, CLASS_NAME, "initializeGraphProperties", "EXCEPTION", wbExc);
        }

        if (Log.logger.isLoggable (Level.FINE))
        {
            Log.logger.exiting (CLASS_NAME, "initializeGraphProperties");
        }
    }

    public void renderContentsBody(MarkupOutput out)
    {
        if(Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.entering(CLASS_NAME, "renderContentsBody", out);
        }

        // When renderLayout reports it has written the output, the whole default table below is
        // skipped.
        if (!renderLayout (out))
        {
            Tag fieldSet = getFieldSetTag(getDescriptor(0x1301));

            TableTag tableTag = getTagsFactory().newTableTag();
            tableTag.setCssClass(_cssPrefix + "mstrFormatGraphTabOptionsTable");

            // Rows appear in call order: three dropdown rows, a spacer row of height 10, then two
            // rows per slider (label, then slider).
            renderGaugeStyle(tableTag);
            renderNeedleStyle(tableTag);
            renderBorderStyle(tableTag);

            // vertical spacing
            RowTag row10 = tableTag.addRow();
            row10.setAttribute("height", "10");

            renderBorderThickness(tableTag);
            renderRangeThickness(tableTag);
            renderStartAngle(tableTag);
            renderStopAngle(tableTag);

            fieldSet.addChild(tableTag);
            fieldSet.render(out);
        }

        if(Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.exiting(CLASS_NAME, "renderContentsBody");
        }
    }

    // render gauge style dropdown and its label in a row
    public void renderGaugeStyle(TableTag table)
    {
        // Uses the tab id plus a suffix as the element id and the bare suffix as the cmdid. The
        // current value is either the stored property or gaugeStyleDefault, and it preselects the
        // matching option.
        renderDropDownWithLabel(table, getDescriptor(0x1302), getGaugeStylePicker(), getCurrentGaugeStyleValue(), _tab.getTabId() + gsId, gsId, "fonts");
    }

    public void setGaugeStylePicker(ShortcutList listIn)
    {
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.logp(Level.FINE, CLASS_NAME, "setGaugeStylePicker", "Property value", listIn);
        }
        _gaugeStylePicker = listIn;
    }

    public ShortcutList getGaugeStylePicker()
    {

        // Looks the picker up only while none is cached and an app context exists. With no context
        // it returns whatever is cached, possibly null, and tries again on the next call.
        if (_gaugeStylePicker == null && getAppContext() != null)
        {
            _gaugeStylePicker = getAppContext().getPageManager().getSystemPickerList().getPicker(getStringValue(gaugeStylePickerName));
        }

        return _gaugeStylePicker;
    }

    // render needle style dropdown and its label in a row
    public void renderNeedleStyle(TableTag table)
    {
        renderDropDownWithLabel(table, getDescriptor(0x1303), getNeedleStylePicker(), getCurrentNeedleStyleValue(), _tab.getTabId() + nsId, nsId, "fonts");
    }

    public void setNeedleStylePicker(ShortcutList listIn)
    {
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.logp(Level.FINE, CLASS_NAME, "setNeedleStylePicker", "Property value", listIn);
        }
        _needleStylePicker = listIn;
    }

    public ShortcutList getNeedleStylePicker()
    {

        if (_needleStylePicker == null && getAppContext() != null)
        {
            _needleStylePicker = getAppContext().getPageManager().getSystemPickerList().getPicker(getStringValue(needleStylePickerName));
        }

        return _needleStylePicker;
    }

    // render border style dropdown and its label in a row
    public void renderBorderStyle(TableTag table)
    {
        renderDropDownWithLabel(table, getDescriptor(0x1304), getBorderStylePicker(), getCurrentBorderStyleValue(), _tab.getTabId() + bsId, bsId, "fonts");
    }

    public void setBorderStylePicker(ShortcutList listIn)
    {
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.logp(Level.FINE, CLASS_NAME, "setBorderStylePicker", "Property value", listIn);
        }
        _borderStylePicker = listIn;
    }

    public ShortcutList getBorderStylePicker()
    {

        if (_borderStylePicker == null && getAppContext() != null)
        {
            _borderStylePicker = getAppContext().getPageManager().getSystemPickerList().getPicker(getStringValue(borderStylePickerName));
        }

        return _borderStylePicker;
    }

    // render border thickness slider and its label in a row
    public void renderBorderThickness(TableTag table)
    {
        // The thickness sliders use style 2 with angleInterval as their step. The upper limit is
        // passed before the lower, matching the parameter order of renderSliderWithLabel.
        renderSliderWithLabel(table, getDescriptor(0x1305), getBorderThicknessUpperLimit(), getBorderThicknessLowerLimit(), getCurrentBorderThicknessValue(), _tab.getTabId() + btId, btId, angleInterval, 2);
    }

    // render range thickness slider and its label in a row
    public void renderRangeThickness(TableTag table)
    {
        renderSliderWithLabel(table, getDescriptor(0x1306), getRangeThicknessUpperLimit(), getRangeThicknessLowerLimit(), getCurrentRangeThicknessValue(), _tab.getTabId() + rtId, rtId, angleInterval, 2);
    }

    // render start angle slider and its label in a row
    public void renderStartAngle(TableTag table)
    {
        // The angle sliders use style 1, which also makes renderSlider set the start base to the
        // lower limit.
        renderSliderWithLabel(table, getDescriptor(0x1307), getStartAngleUpperLimit(), getStartAngleLowerLimit(), getCurrentStartAngleValue(), _tab.getTabId() + aaId, aaId, angleInterval, 1);
    }

    // render stop angle slider and its label in a row
    public void renderStopAngle(TableTag table)
    {
        renderSliderWithLabel(table, getDescriptor(0x1308), getStopAngleUpperLimit(), getStopAngleLowerLimit(), getCurrentStopAngleValue(), _tab.getTabId() + oaId, oaId, angleInterval, 1);
    }

    /**
     * Adds one row of two cells, the label text and then the select. The slider rows use a colspan
     * of 2 to line up with these two columns.
     */
    public void renderDropDownWithLabel(TableTag table, String label, ShortcutList picker, String currentValue, String name, String cmdid, String s)
    {

        // name, label, and drop down in a row
        RowTag row1 = table.addRow();

        // name
        row1.addCell().addTextChild(label);

        // drop down
        MarkupOutput out = row1.addCell().getContent();
        renderDropDown(out, picker, currentValue, name, cmdid, s);

        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.exiting(CLASS_NAME, "renderDropDownWithLabel");
        }

    }

    /**
     * The select's onchange passes the control to the tab's script object, looked up by tab id.
     * Options are built by HTMLHelper from the picker, and a null array leaves the select empty.
     */
    public void renderDropDown(MarkupOutput out, ShortcutList picker, String currentValue, String name, String cmdid, String s)
    {
        // drop down
        Tag select = getTagsFactory().newTag("select");
        select.setAttribute("id", name);
        select.setAttribute("size", "1");
        select.setAttribute("cmdid", cmdid);
        select.setAttribute("onchange", "ralrerix.bone('" + _tab.getTabId() + "').updateList(this);");
        select.setCssClass(_cssPrefix + s);
        Tag[] options = HTMLHelper.generateComboOptions(_tab, _tab.getAppContext(), picker, null);

        if (options != null)
        {
            for (int i = 0; i < options.length; i++)
            {
                // Every option whose value equals currentValue exactly is marked selected. A value
                // missing from the picker leaves no option selected, and 6 and 06 count as
                // different values.
                if (options[i].getAttribute("value").equals(currentValue))
                {
                    options[i].setAttribute("selected", "true");
                }
                select.addChild(options[i]);
            }
        }
        select.render(out);

    }

    /**
     * The label sits alone in its own row. The slider's single cell spans two columns so it covers
     * the width of the two-cell dropdown rows.
     */
    public void renderSliderWithLabel(TableTag table, String label, int upperLimit, int lowerLimit, int currentValue, String name, String cmdid, int increment, int style)
    {

        // name in the first row
        table.addRow().addCell().addTextChild(label);

        // slider in the 2nd row
        CellTag sliderCell = table.addRow().addCell();
        sliderCell.setColSpan("2");

        renderSlider(sliderCell.getContent(), upperLimit, lowerLimit, currentValue, name, cmdid, increment, style);

    }

    public void renderSlider(MarkupOutput out, int upperT, int lowerT, int currentValue, String name, String cmdid, int increment, int style)
    {

        // create slider
        Scroller scroller = GuiElementFactory.getInstance().newScroller(getAppContext());
        scroller.setName(name);
        // The scroller spans upper - lower + 1 units starting at the lower limit; for example,
        // 0..359 gives 360 units from 0. Start and end unit are both the lower limit, so
        // currentValue is never set on the scroller itself.
        scroller.setMaxUnits(upperT - lowerT + 1);
        scroller.setStartUnit(lowerT);
        scroller.setEndUnit(lowerT);
        scroller.setType(0);
        scroller.setStyle(style);
        scroller.setSize(360);
        scroller.setMaxWindowSize(1);
        scroller.setIncrement(increment);
        scroller.setIsResizable(false);
        // style 1 is the circular slider used for angles
        if (style == 1)
        {
            scroller.setStartBase(lowerT);
        }
        scroller.renderElement(out);

        // hidden input tag
        InputTag input = HTMLHelper.newInputHidden(name + "0", String.valueOf(currentValue), newNamespaceEncoder());
        input.setAttribute("cmdid", cmdid);
        input.render(out);
    }

    public int getBorderThicknessLowerLimit()
    {
        return btLL;
    }

    public int getBorderThicknessUpperLimit()
    {
        return btHL;
    }

    public int getRangeThicknessLowerLimit()
    {
        return rtLL;
    }

    public int getRangeThicknessUpperLimit()
    {
        return rtHL;
    }

    public int getStartAngleLowerLimit()
    {
        return saLL;
    }

    public int getStartAngleUpperLimit()
    {
        return saHL;
    }

    public int getStopAngleLowerLimit()
    {
        return oaLL;
    }

    public int getStopAngleUpperLimit()
    {
        return oaHL;
    }

    public String getCurrentGaugeStyleValue()
    {
        // Reads one property by fixed numeric keys from the cached properties. A null result
        // counts as unset and is replaced by the default string.
        String gs = GraphFormatHelper.getGraphProperty(_graphProperties, 9999, 795);
        if (gs == null)
        {
            gs = gaugeStyleDefault;
        }

        return gs;
    }

    public String getCurrentBorderStyleValue()
    {
        String bs = GraphFormatHelper.getGraphProperty(_graphProperties, 9999, 796);
        if (bs == null)
        {
            bs = borderStyleDefault;
        }
        return bs;
    }

    public String getCurrentNeedleStyleValue()
    {
        // Same pattern as the other style reads; only the property key and the default differ.
        String ns = GraphFormatHelper.getGraphProperty(_graphProperties, 9999, 801);

        if (ns == null)
        {
            ns = needleStyleDefault;
        }

        return ns;
    }

    public int getCurrentBorderThicknessValue()
    {
        String bt = GraphFormatHelper.getGraphProperty(_graphProperties, 9999, 797);

        if (bt == null)
        {
            return borderThicknessDefault;
        }

        // The default of 25 is returned only when the property is null. Non-numeric stored text
        // makes Integer.parseInt throw NumberFormatException.
        return Integer.parseInt(bt);
    }

    public int getCurrentRangeThicknessValue()
    {
        String rt = GraphFormatHelper.getGraphProperty(_graphProperties, 9999, 798);

        if (rt == null)
        {
            return rangeThicknessDefault;
        }

        // Same parsing as border thickness: null gives rangeThicknessDefault, and any other text
        // must parse as an int.
        return Integer.parseInt(rt);
    }

    public int getCurrentStartAngleValue()
    {
        String sa = GraphFormatHelper.getGraphProperty(_graphProperties, 9999, 799);

        if (sa == null)
        {
            return startAngleDefault;
        }

        // Returns startAngleDefault (65) when the property is unset. A stored value is parsed as
        // it is, not clamped to the 0..359 slider range.
        return Integer.parseInt(sa);
    }

    public int getCurrentStopAngleValue()
    {
        String oa = GraphFormatHelper.getGraphProperty(_graphProperties, 9999, 800);

        if (oa == null)
        {
            return stopAngleDefault;
        }

        // Returns stopAngleDefault (43) when the property is unset, and otherwise the parsed
        // stored value, unclamped.
        return Integer.parseInt(oa);
    }

}
