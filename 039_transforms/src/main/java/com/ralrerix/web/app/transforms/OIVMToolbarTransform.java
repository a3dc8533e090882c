/*
 * Filters and fills a toolbar once its task has loaded. After the superclass handling, the item
 * list is scanned from the end. Items whose visibility features are unavailable are removed, and
 * so are separators that would sit next to another kept separator. The feature names of the kept
 * items are gathered into a block of Boolean flags that is stored on the event block. The export
 * picker then gets export entries for the features the target bean has, and the zoom item gets a
 * fixed list of zoom levels.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.blocks.BlockFactory;
import com.ralrerix.web.blocks.BlockList;
import com.ralrerix.web.blocks.BlockProperty;

import java.text.NumberFormat;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.StringTokenizer;

/**
 * Toolbar transform that filters toolbar items by feature and fills the export and zoom menus.
 * 
 */
public class OIVMToolbarTransform extends RibbonToolbarTransform {
    /**
     * An item counts as a separator when its block name matches this value, ignoring case.
     */
    private static final String B_SEPARATOR = "BaseBlock";

    private static final String BP_ID = "id";

    private static final String BP_FEATURES = "features";

    private static final String BP_ZOOM_TYPE = "tp";

    private static final String BP_ZOOM_FACTOR = "f";

    private static final String ID_EXPORT_PICKER = "tbExportPicker";

    private static final String CMDID_ZOOM = "zoom";

    private static final String DSSID_FIT_PAGE = "2:Page";

    private static final String DSSID_FIT_WIDTH = "1:Width";

    /**
     * Each export feature value is a semicolon-separated list passed whole to the target bean's
     * isFeatureAvailable to decide whether its export entry is added.
     */
    private static final String FEATURES_EXPORT_HTML = "web-export-to-html;enable-html-export;document-html-view-mode";

    private static final String FEATURES_EXPORT_PDF = "web-export-to-pdf;enable-pdf;document-html-view-mode";

    private static final String FEATURES_EXPORT_EXCEL = "web-export-to-excel;enable-export";

    /*
     * (non-Javadoc)
     * 
     * @see com.ralrerix.web.app.transforms.RibbonToolbarTransform#toolbarTaskLoad(com.ralrerix.web.blocks.Block)
     * 
     * Modifies export menu icons based on execution features enabled
     */

    public void toolbarTaskLoad(Block eventBlock) throws Exception {
        super.toolbarTaskLoad(eventBlock);
        // Returns early if the event has no toolbar block or the toolbar has no items. Both
        // getProperty calls are dereferenced directly, so the "n" and "items" properties must
        // exist.
        Block toolbarBlock = (Block) eventBlock.getProperty("n").getValue();
        if (toolbarBlock == null) {
            return;
        }
        BlockList itemsList = (BlockList) toolbarBlock.getProperty("items").getValue();
        if (itemsList == null || itemsList.size() == 0) {
            return;
        }
        // Raw Set of feature-name strings gathered from every kept item that is not a separator;
        // being a set, it drops duplicate names.
        Set enabledFeatures = new HashSet();
        // True when the kept item just after the current index, the one seen last in this backward
        // scan, is a separator.
        boolean prevSeparator = false;
        Block exportPickerBlock = null;
        Block zoomBlock = null;
        // The scan runs backwards so that removing index i never shifts an item that has not been
        // visited yet.
        for (int i = itemsList.size() - 1; i >= 0; i--) {
            Block tbItem = (Block) itemsList.get(i);

            // A hidden item is removed without resetting prevSeparator, so separators on both
            // sides of it collapse. For [A, Sep, Hidden, Sep, B], B and the second Sep are kept,
            // Hidden is removed, the first Sep is removed, and A is kept, which leaves [A, Sep,
            // B].
            if (!isVisible(tbItem)) {
                itemsList.remove(i);
                continue;
            }

            // If several items match, the one nearest the start of the list is kept, because it is
            // found last.
            if (isExportPickerBlock(tbItem)) {
                exportPickerBlock = tbItem;
            } else if (isZoomBlock(tbItem)) {
                zoomBlock = tbItem;
            }

            if (isSeparatorBlock(tbItem)) {
                if (prevSeparator) {
                    itemsList.remove(i);
                    continue;
                }
                prevSeparator = true;
            } else {
                addEnabledFeatures(tbItem, enabledFeatures);
                prevSeparator = false;
            }
        }
        // For example, gathered names {x, y} produce a features block whose x and y are each set
        // to Boolean true or false, as reported by isFeatureAvailable.
        if (enabledFeatures.size() > 0) {
            Block featuresBlock = BlockFactory.getInstance().newBlock();
            for (Iterator iterator = enabledFeatures.iterator(); iterator.hasNext();) {
                String feature = (String) iterator.next();
                featuresBlock.setOrCreateProperty(feature, "Boolean", 
                        isFeatureAvailable(feature));
            }
            eventBlock.setOrCreateProperty(BP_FEATURES, "Block", featuresBlock);
        }
        if (exportPickerBlock != null) {
            addExportOptionBlocks(exportPickerBlock);
        }
        if (zoomBlock != null) {
            addZoomOptionBlocks(zoomBlock);
        }
    }

    private void addZoomOptionBlocks(Block zoomBlock) {
        BlockList optionList = getList(zoomBlock, "items");
        if (optionList == null) {
            return;
        }
        // Fractional factors are formatted with the locale's number format, so 1.5 gives the dssid
        // "0:1.5" or "0:1,5" depending on the locale.
        NumberFormat nf = NumberFormat.getInstance(getLocale());
        addZoomOptionBlock(optionList, 4);
        addZoomOptionBlock(optionList, 3);
        addZoomOptionBlock(optionList, 2);
        addZoomOptionBlock(optionList, 1.5, nf);
        addZoomOptionBlock(optionList, 1.25, nf);
        addZoomOptionBlock(optionList, 1);
        addZoomOptionBlock(optionList, 0.75, nf);
        addZoomOptionBlock(optionList, 0.5, nf);
        addZoomOptionBlock(optionList, 0.25, nf);
        // The two fit options use zoom types 1 and 2, and they get no zoom factor property.
        addZoomOptionBlock(optionList, getDescriptor(4809), DSSID_FIT_WIDTH, 1);
        addZoomOptionBlock(optionList, getDescriptor(4808), DSSID_FIT_PAGE, 2);
    }

    protected void addExportOptionBlocks(Block exportPickerBlock) {
        BlockList itemList = getList(exportPickerBlock, "items");
        if (itemList == null) {
            return;
        }

        // An entry is added only when its feature list is available, in this order: excel, pdf,
        // html.
        addExportOptionBlock(itemList, 4, 3958, FEATURES_EXPORT_EXCEL);
        addExportOptionBlock(itemList, 3, 1877, FEATURES_EXPORT_PDF);
        addExportOptionBlock(itemList, -1, 3957, FEATURES_EXPORT_HTML);
    }

    private void addZoomOptionBlock(BlockList optionList, double d, NumberFormat nf) {
        String str = nf.format(d);
        // The name is the factor times 100, truncated, plus "%". For 1.25 the name is "125%", the
        // dssid is "0:" followed by the formatted 1.25, and the factor is stored as a Double.
        addZoomOptionBlock(optionList, (int) (d * 100) + "%", "0:" + str, 0).setOrCreateProperty
        		(BP_ZOOM_FACTOR, "Double", d);
    }

    private void addZoomOptionBlock(BlockList optionList, int i) {
        // For 4 the name is "400%" and the dssid is "0:4" with no locale formatting; the factor is
        // stored as a Double.
        addZoomOptionBlock(optionList, i * 100 + "%", "0:" + i, 0).setOrCreateProperty
        		(BP_ZOOM_FACTOR, "Double", i);
    }

    /**
     * Appends the option after any existing items and returns the new block so that callers can
     * add the zoom factor.
     */
    private Block addZoomOptionBlock(BlockList optionList, String name, String dssid, int zoomType) {
        Block optionBlock = BlockFactory.getInstance().newBlock();
        optionBlock.setOrCreateProperty("n", "String", name);
        optionBlock.setOrCreateProperty("dssid", "String", dssid);
        optionBlock.setOrCreateProperty(BP_ZOOM_TYPE, "Integer", zoomType);
        optionList.add(optionBlock);
        return optionBlock;
    }

    private void addExportOptionBlock(BlockList itemList, int dssid, int nameDescId, String feature) {
        if (_bean.getTargetBean().isFeatureAvailable(feature)) {
            Block block = BlockFactory.getInstance().newBlock();
            block.setOrCreateProperty("dssid", "Integer", new Integer(dssid));
            block.setOrCreateProperty("n", "String", getDescriptor(nameDescId));
            // The CSS class is "lb" followed by the same descriptor text that is used as the name.
            block.setOrCreateProperty("cssClass", "String", "lb" + getDescriptor(nameDescId));
            itemList.add(block);
        }
    }

    private boolean isZoomBlock(Block block) {
        BlockProperty idProp = block.getProperty("cmdid");
        if (idProp == null) {
            return false;
        }
        return CMDID_ZOOM.equals(idProp.getValue());
    }

    private boolean isExportPickerBlock(Block block) {
        BlockProperty idProp = block.getProperty(BP_ID);
        if (idProp == null) {
            return false;
        }
        return ID_EXPORT_PICKER.equals(idProp.getValue());
    }

    private boolean isSeparatorBlock(Block block) {
        return block.getName().equalsIgnoreCase(B_SEPARATOR);
    }

    private void addEnabledFeatures(Block block, Set enabledFeatures) {
        BlockProperty prop = block.getProperty("enabledFeatures");
        if (prop == null) {
            return;
        }
        String features = (String) prop.getValue();
        if (features == null || features.equals("")) {
            return;
        }

        StringTokenizer st = new StringTokenizer(features, ";");

        while (st.hasMoreTokens()) {
            String feature = st.nextToken();
            // A leading "!" is stripped so that a negated feature is recorded under its plain
            // name. For example, "!a;b" adds "a" and "b".
            if (feature.startsWith("!")) {
                feature = feature.substring(1);
            }
            enabledFeatures.add(feature);
        }

    }

    /**
     * An item with no visibleFeatures property, or an empty one, is always kept.
     */
    private boolean isVisible(Block block) {
        BlockProperty prop = block.getProperty("visibleFeatures");
        if (prop == null) {
            return true;
        }

        String features = (String) prop.getValue();
        if (features == null || features.equals("")) {
            return true;
        }

        return _bean.getTargetBean().isFeatureAvailable(features);
    }

    /**
     * Returns null only when the property is absent, in which case callers add nothing. When the
     * property exists with a null value, a new empty list is attached to it so that options can be
     * appended.
     */
    private BlockList getList(Block block, String listProperty) {
        BlockProperty prop = block.getProperty(listProperty);
        if (prop == null) {
            return null;
        }
        BlockList list = (BlockList) prop.getValue();
        if (list == null) {
            list = BlockFactory.getInstance().newBlockList();
            prop.setValue(list);
        }
        return list;
    }
}
