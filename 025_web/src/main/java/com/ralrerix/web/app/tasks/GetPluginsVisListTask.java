/*
 * Lists the Mojo visualizations in the "ajax" list that pass the filter, keyed by style name. Each
 * entry holds the class names from its catalog style, a description, optional short fields and,
 * for customized ones, the style names of same-id visualizations in four mobile lists. Entries are
 * skipped if they fail isPluginsValidMojoVis, use the ESRI map style, or lack a non-empty
 * mojoClassName in the style catalog. Any exception inside the loop is logged, and then no root
 * block is set.
 */
package com.ralrerix.web.app.tasks;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.beans.AppContext;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.blocks.BlockFactory;
import com.ralrerix.web.config.Visualization;
import com.ralrerix.web.config.VisualizationList;
import com.ralrerix.web.config.Visualizations;
import com.ralrerix.web.tasks.TaskException;
import com.ralrerix.web.tasks.TaskRequestContext;
import com.ralrerix.web.transform.ActualParameter;
import com.ralrerix.web.transform.Style;
import com.ralrerix.web.transform.StyleCatalog;

/**
 * <p>
 * Title: com.ralrerix.web.app.tasks
 * </p>
 * <p>
 * Description: Implements the{@link AbstractAppTask}. Get OOTB and custom visualizations in
 * plugin folder
 * </p>
 */
public class GetPluginsVisListTask extends AbstractAppTask
{
    private static final String CLASSNAME = "GetPluginsVisListTask";

    public GetPluginsVisListTask()
    {
        super("Get the OOTB and custom visualizations in plugin folder");
    }

    @Override
    public void processRequest(TaskRequestContext context, MarkupOutput output) throws TaskException
    {
        // This check sits outside the try, so a missing required parameter reaches the caller as a
        // TaskException instead of being logged and swallowed.
        checkForRequiredParameters(context.getRequestKeys());

        try
        {
            Block rootBlock = BlockFactory.getInstance().newBlock();

            AppContext appContext = ((AppTaskRequestContext)context).getAppContext();
            StyleCatalog styleCatalog = appContext.getStyleCatalog();
            Visualizations visualizations = appContext.getPageManager().getVisualizations();
            final VisualizationList vList = visualizations.getVisualizationList("ajax");
            for (int i = 0; i < vList.size(); i++)
            {
                Visualization visualization = vList.getVisualization(i);

                //Check if the visualization is enabled
                if (!isPluginsValidMojoVis(appContext, visualization, 16))
                {
                    continue;
                }
                
                //Skip ESRI visualizations
                String styleName = visualization.getStyleName();
                // The name comparison ignores case; a null style name passes this check and goes
                // on to the catalog lookup.
                if (styleName != null && styleName.equalsIgnoreCase("ESRIMapVisualizationStyle"))
                {
                    continue;
                }

                // A style missing from the catalog, with no mojoClassName parameter, or with an
                // empty value produces no entry at all.
                Style style = styleCatalog.getStyles().getStyle(styleName);
                if (style != null)
                {
                    ActualParameter actualParameter = style.getActualParams().getActualParameter("mojoClassName");
                    if (actualParameter != null)
                    {
                        String mojoClassName = actualParameter.getValue().toString();
                        if (StringUtils.isNotEmpty(mojoClassName))
                        {
                            Block visBlock = BlockFactory.getInstance().newBlock();
                            // Entries are keyed by style name, so two visualizations sharing one
                            // style write to the same key of rootBlock.
                            String key = styleName;

                            visBlock.setOrCreateProperty("c", "String", mojoClassName);
                            visBlock.setOrCreateProperty("s", "String", key);
                            String d = visualization.getDescriptor();
                            String did = visualization.getDescriptorId();
                            // A non-empty descriptor id wins: the localized message replaces the
                            // plain descriptor text.
                            if (StringUtils.isNotEmpty(did))
                            {
                                d = appContext.getMessages().getString(did);
                            }
                            visBlock.setOrCreateProperty("d", "String", d);

                            // Each of these short keys is written only when its value is
                            // non-empty.
                            setNonEmptyBlockProperty(visBlock, "dz", visualization.getDropZones());
                            setNonEmptyBlockProperty(visBlock, "em", visualization.getEditorModel());
                            setNonEmptyBlockProperty(visBlock, "ma", visualization.getAttributeMinimum());
                            setNonEmptyBlockProperty(visBlock, "mm", visualization.getMetricMinimum());
                            
                            setBlockPropertyFromStyle(visBlock, "m", style, "mojoModelClassName");
                            setBlockPropertyFromStyle(visBlock, "dc", style, "mojoDocClassName");

                            setNonEmptyBlockProperty(visBlock, "wtp", visualization.getWidgetType());
                                                        
                            // Set subtype json string, for example: ["TEXTAREA","TEXTINPUT","INVENTORYLIST"]
                            String subtype = visualization.getSubtypes();
                            if(StringUtils.isNotEmpty(subtype))
                            {
                                // Append double quote for each subtype value
                                subtype = subtype.replaceAll(",", "\",\"");
                                subtype = "\"" + subtype + "\"";
                                // Mark the list as a json expression
                                visBlock.setOrCreateProperty("st", "String", "[" + subtype + "]").getAnnotationGroups(true).getGroup("json", true)
                                    .getAnnotation("expression", true).setValue("true");
                            }
                            
                            // Only customized visualizations get mobileVIStyles; OOTB ones never
                            // carry it.
                            if(visualization.isCustomized())
                            {
                                Block mobileVisBlock = BlockFactory.getInstance().newBlock();
                                String viName = visualization.getId();
                                // A mobile list with no visualization of the same id leaves that
                                // property out of mobileVisBlock.
                                setBlockPropertyFromVisList(mobileVisBlock, visualizations.getVisualizationList("iphone"), viName, "IPhoneVisualization");
                                setBlockPropertyFromVisList(mobileVisBlock, visualizations.getVisualizationList("ipad"), viName, "IPadVisualization");
                                setBlockPropertyFromVisList(mobileVisBlock, visualizations.getVisualizationList("android"), viName, "APhoneVisualization");
                                setBlockPropertyFromVisList(mobileVisBlock, visualizations.getVisualizationList("androidTablet"), viName, "ATabletVisualization");

                                visBlock.setOrCreateProperty("mobileVIStyles", "Block", mobileVisBlock);
                            }

                            rootBlock.setOrCreateProperty(key, "Block", visBlock);
                        }
                    }
                }
            }
            // The root block is set only after every visualization is processed; an exception
            // partway through loses the whole list.
            context.setRootBlock(rootBlock, output);
        }
        catch (Exception e)
        {
            Log.logger.logp(Level.WARNING, GetPluginsVisListTask.CLASSNAME, "processRequest", "EXCEPTION", e);
        }
    }

    /**
     * Valid Mojo Vis are all customized Mojo Vis and, for mode 16,
     * all OOTB Mojo Vis; each must also be valid for the given mode.
     * 
     * @param context application context
     * @param mode request mode
     */
    private boolean isPluginsValidMojoVis(AppContext context, Visualization vis, int mode)
    {
        // The && chain short-circuits, so isValid is called only for Mojo visualizations that are
        // customized or requested with mode 16.
        return vis.isMojo()
            && (vis.isCustomized() || (mode == 16))
            && vis.isValid(-1, mode, context.getAppSessionManager().getActiveSession());
    }

    /**
     * Set the given property in the specified block to the style name identified by finding the
     * visualization with the specified id in the given visulization list.
     */
    private void setBlockPropertyFromVisList(Block block, VisualizationList vList, String viName, String propName)
    {
        // Stops at the first visualization whose id matches, so a later duplicate id is never
        // used.
        for (int i = 0; i < vList.size(); i++)
        {
            Visualization vi = vList.getVisualization(i);
            if (vi.getId().equals(viName))
            {
                block.setOrCreateProperty(propName, "String", vi.getStyleName());
                break;
            }
        }
    }

    /**
     * Set the given property in the specified block to the value of the named style parameter,
     * if that value is not empty.
     */
    private void setBlockPropertyFromStyle(Block visBlock, String propName, Style style, String paramName)
    {
        ActualParameter aBind = style.getActualParams().getActualParameter(paramName);
        if (aBind != null)
        {
            // An empty parameter value is skipped, so the property stays absent rather than being
            // written as an empty string.
            String value = aBind.getValue().toString();
            if (StringUtils.isNotEmpty(value))
            {
                visBlock.setOrCreateProperty(propName, "String", value);
            }
        }
    }

    private void setNonEmptyBlockProperty(Block block, String nodeName, String value)
    {
        if (StringUtils.isNotEmpty(value))
        {
            block.setOrCreateProperty(nodeName, "String", value);
        }
    }
}
