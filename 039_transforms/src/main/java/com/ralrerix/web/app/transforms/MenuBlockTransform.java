/*
 * Builds a menu block whose model name and layouts come from request parameters. When those
 * parameters are empty, it falls back to a context menu named in the page configuration.
 * loadMenuModel fills the block's target path, ribbon id and style, appends it to the view block's
 * models list, and then includes its layouts. getMenuId derives an id from the same model name and
 * layouts.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.web.app.ContextMenuInfo;
import com.ralrerix.web.app.ContextMenuList;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.blocks.BlockFactory;
import com.ralrerix.web.blocks.BlockList;

public class MenuBlockTransform extends RibbonToolbarTransform
{

    public MenuBlockTransform()
    {
    }

    /**
     * The model name and layouts are each resolved separately here and again inside getMenuId,
     * each time from the request.
     */
    public void loadMenuModel(Block viewBlock)
        throws Exception
    {
        String modelName = getMenuModelName();
        String modelId = getMenuLayouts();
        BlockFactory blockFactory = BlockFactory.getInstance();
        Block menuBlock = blockFactory.newBlock(modelName);
        // Extra configuration is applied before any request-driven property is set.
        addExtraConfigInfo(menuBlock, modelName);
        String targetPath = getRequestParameterValueEncoded("viewer", "");
        // Target path and ribbon id are set only when present, but styleName is always written,
        // even as an empty string.
        if(StringUtils.isNotEmpty(targetPath))
            menuBlock.getProperty("targetPath").setValue(targetPath);
        String ribbonId = getRequestParameterValueEncoded("ribbonId", "");
        if(StringUtils.isNotEmpty(ribbonId))
            menuBlock.getProperty("ribbonId").setValue(ribbonId);
        String styleName = getRequestParameterValue("styleName", "");
        menuBlock.getProperty("styleName").setValue(styleName);
        BlockList models = (BlockList)viewBlock.getProperty("models").getValue();
        // The models list is created on first use and stored back on the view block, so later
        // menus append to the same list.
        if(models == null)
        {
            models = blockFactory.newBlockList();
            viewBlock.getProperty("models").setValue(models);
        }
        models.add(menuBlock);
        // Layouts are included only after the block has joined the models list.
        includeLayout(modelId, menuBlock);
    }

    public String getMenuId()
    {
        // Dots, commas and forward slashes are removed from the layouts: model "m" with layouts
        // "a/b.xml,c" gives "m_abxmlc".
        String menuId = getMenuModelName() + "_" + getMenuLayouts().replaceAll("[.,\\/]", "");
        return menuId;
    }

    private String getMenuLayouts()
    {
        // The explicit layouts parameter wins and is HTML-encoded; layouts taken from a context
        // menu are used as returned.
        String menuModelId = HTMLHelper.encode(getRequestParameterValue("layouts", ""));
        String menuName = getRequestParameterValue("contextMenuName", "");
        if(StringUtils.isEmpty(menuModelId) && !StringUtils.isEmpty(menuName))
        {
            ContextMenuInfo menuInfo = getContextMenuFromPageConfig(menuName);
            if(menuInfo != null)
                menuModelId = menuInfo.getMenuLayouts();
        }
        // A context menu with no layouts still yields "" here, so callers never get null.
        if(menuModelId == null)
            menuModelId = "";
        return menuModelId;
    }

    private String getMenuModelName()
    {
        // The fallback mirrors getMenuLayouts, but here the model name is encoded after the
        // fallback, so a configured model name is encoded too.
        String modelName = getRequestParameterValue("modelName", "");
        String menuName = getRequestParameterValue("contextMenuName", "");
        if(StringUtils.isEmpty(modelName) && !StringUtils.isEmpty(menuName))
        {
            ContextMenuInfo menuInfo = getContextMenuFromPageConfig(menuName);
            if(menuInfo != null)
                modelName = menuInfo.getMenuModel();
        }
        modelName = HTMLHelper.encode(modelName);
        return modelName;
    }

    private ContextMenuInfo getContextMenuFromPageConfig(String menuName)
    {
        // Looks up the page configuration's context-menu list by name and returns the entry for
        // menuName, which callers check for null.
        ContextMenuList menuList = (ContextMenuList)getAppContext().getPageManager().getElement("context-menu-list");
        return menuList.getContextMenu(menuName);
    }

    private static final String BP_MODELS = "models";
    private static final String BP_STYLE_NAME = "styleName";
    private static final String BP_TARGET_PATH = "targetPath";
    private static final String BP_RIBBON_ID = "ribbonId";
    private static final String PARAM_LAYOUTS = "layouts";
    private static final String PARAM_MODEL_NAME = "modelName";
    private static final String PARAM_STYLE_NAME = "styleName";
    private static final String PARAM_CONTEXT_MENU_NAME = "contextMenuName";
    private static final String PARAM_TARGET_PATH = "viewer";
    private static final String PARAM_RIBBON_ID = "ribbonId";
}
