/*
 * Converts a report definition and instance into blocks for an interactive exploration view,
 * adding to what the inherited report transform produces. The outer class adds instance data
 * (state ID, clipboard key, attribute links), builds the root definition block, and turns the
 * layout XML stored in a format property into a tree of nested box blocks whose flexible lengths
 * add up to 100. The parent transform calls the factory methods here to get the two inner context
 * classes. The first context adds grid, number format, view filter and text data to layout blocks.
 * The second adds selector titles, panel stack analysis settings, filter panel flags and panel
 * layout trees to definition blocks.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.KeyedList;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.DOMSupport;
import com.ralrerix.utils.xml.XMLSupportException;
import com.ralrerix.web.app.beans.AppContext;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.app.utils.WFProperty;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.ViewBean;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.blocks.BlockFactory;
import com.ralrerix.web.blocks.BlockList;
import com.ralrerix.web.objects.RWIterateSettings;
import com.ralrerix.web.objects.SimpleList;
import com.ralrerix.web.objects.WebAttribute;
import com.ralrerix.web.objects.WebAttributeForms;
import com.ralrerix.web.objects.WebExpression;
import com.ralrerix.web.objects.WebFilter;
import com.ralrerix.web.objects.WebFormat;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebTemplate;
import com.ralrerix.web.objects.WebTemplateMetrics;
import com.ralrerix.web.objects.WebTemplateUnit;
import com.ralrerix.web.objects.rw.RWAttributeLinks;
import com.ralrerix.web.objects.rw.RWClipboard;
import com.ralrerix.web.objects.rw.RWControl;
import com.ralrerix.web.objects.rw.RWControlDef;
import com.ralrerix.web.objects.rw.RWDataSet;
import com.ralrerix.web.objects.rw.RWDataSetItem;
import com.ralrerix.web.objects.rw.RWElementSelector;
import com.ralrerix.web.objects.rw.RWGridGraphDef;
import com.ralrerix.web.objects.rw.RWGridGraphObject;
import com.ralrerix.web.objects.rw.RWLayoutSectionDef;
import com.ralrerix.web.objects.rw.RWObject;
import com.ralrerix.web.objects.rw.RWSection;
import com.ralrerix.web.objects.rw.RWSectionDef;
import com.ralrerix.web.objects.rw.RWSubsectionDef;
import com.ralrerix.web.objects.rw.RWTextDef;
import com.ralrerix.web.objects.rw.RWUnit;
import com.ralrerix.web.objects.rw.RWUnitDef;
import com.ralrerix.web.objects.rw.RWUserAttribute;
import com.ralrerix.web.objects.rw.RWUserAttributes;
import com.ralrerix.web.transform.FormalParameters;

import java.util.Locale;
import java.util.Map;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class MojoIVETransform extends MojoRWDTransform
{
    /**
     * Fully qualified class name passed as the source class to every log call in this file,
     * including those in the inner contexts.
     */
    private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.MojoIVETransform"; //$NON-NLS-1$

    /**
     * Short property keys written into the generated blocks; the client reads blocks by these
     * exact strings, so changing a value changes the output format.
     */
    final static String BLP_RWINSTANCE_ATTRIBUTE_LINKS = "als"; //$NON-NLS-1$
    final static String BLP_LAYOUT_XML = "layoutXML"; //$NON-NLS-1$
    final static String BLK_RWROOT_DEF = "RWRootNodeDefn"; //$NON-NLS-1$
    final static String BLP_RWROOT_DEF_DATASETS_VISIBLE = "dsv"; //$NON-NLS-1$
    final static String BLP_RWROOT_DEF_DATASETS_WIDTH = "dsw"; //$NON-NLS-1$
    final static String BLP_RWROOT_DEF_TOC_VISIBLE = "tocv"; //$NON-NLS-1$
    final static String BLP_RWROOT_DEF_TOC_WIDTH = "tocw"; //$NON-NLS-1$
    final static String BLP_PANELSTACKDEF_ANALYSIS_TYPE = "psType"; //$NON-NLS-1$
    final static String BLP_PANELSTACKDEF_DROPZONES_VISIBLE = "dzv"; //$NON-NLS-1$
    final static String BLP_PANELSTACKDEF_DROPZONES_WIDTH = "dzw"; //$NON-NLS-1$
    final static String BLP_PANELSTACKDEF_PAGEBY_ISEMPTY= "empty"; //$NON-NLS-1$
    final static String BLP_PANELDEF_IS_FILTER_PANEL = "isFilterPanel"; //$NON-NLS-1$
    final static String BLK_VISUALIZATION_HAS_TITLE = "httl"; //$NON-NLS-1$
    final static String BLP_RWTEMPLATE_VIEW_FILTER_EXPRESSION = "vfexpr"; //$NON-NLS-1$
    final static String BLP_RWTEMPLATE_VIEW_FILTER_TEXT= "vftext"; //$NON-NLS-1$
    final static String BLP_RWTEMPLATE_VIEW_LIMITS_EXPRESSION = "vlexpr"; //$NON-NLS-1$

    /**
     * Layout box tree vocabulary: the XML node names "b" (a box with children) and "c" (a leaf
     * holding a panel key), plus the attribute names and the two orientation values that
     * getBoxLayoutBlock reads and writes.
     */
    final static String BLK_BOX_CHILD = "VIPanelLayoutBox"; //$NON-NLS-1$
    final static String BLP_BOX_TYPE = "t"; //$NON-NLS-1$
    final static String BLP_BOX_ORIENTATION = "o"; //$NON-NLS-1$
    final static String BLP_BOX_LENGTH = "l"; //$NON-NLS-1$
    final static String BLP_BOX_ISFIXED = "f"; //$NON-NLS-1$
    final static String BLP_BOX_KEY = "k"; //$NON-NLS-1$
    final static String BLP_BOX_CHILDREN = "children"; //$NON-NLS-1$
    final static String BOX_TYPE_CHILD = "c"; //$NON-NLS-1$
    final static String BOX_TYPE_BOX = "b"; //$NON-NLS-1$
    final static String BOX_ORIENTATION_VERTICAL = "v"; //$NON-NLS-1$
    final static String BOX_ORIENTATION_HORIZONTAL = "h"; //$NON-NLS-1$

    final static String BLP_RWSELECTORDEF_SUPPORTS_TOTALS = "btot"; //$NON-NLS-1$
    final static String BLP_RWSELECTORDEF_HAS_TOTALS = "htot"; //$NON-NLS-1$
    final static String BLP_NUMBER_FORMAT_ID = "id"; //$NON-NLS-1$

    /**
     * Property names handed as one array to ViewBeanTransformHelper.getBlockProps for each number
     * format entry; their order is the order in which they are requested.
     */
    final static String[] numberFormatValueProperties = new String[] { "nct", //$NON-NLS-1$
        "ndp", "nth", "ncs", "ncp", "nnn", "nfs" }; //$NON-NLS-1$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-7$ //$NON-NLS-6$

    @Override
    protected Block createRWInstanceBlock() throws Exception
    {
        // Starts from the parent's instance block and adds the state ID, the clipboard section key
        // and the attribute links to it.
        Block rwInstBlock = super.createRWInstanceBlock();
        rwInstBlock.put("stid", getRWBean().getRWInstance().getStateID()); //$NON-NLS-1$
        RWClipboard rwClipboard = getRWBean().getRWInstance().getDefinition().getClipboard();

        if (rwClipboard != null)
        {
            // The clipboard holds a subsection, and its parent is the section whose key the client
            // needs, so the key is written only when both the clipboard and its subsection exist.
            RWUnitDef clipboardDef = rwClipboard.getSubsection();
            
            if (clipboardDef != null)
            {
                RWUnitDef clipboardSection = (RWUnitDef) clipboardDef.getParent();
                
                rwInstBlock.put("cbKey", clipboardSection.getKey()); //$NON-NLS-1$
            }
        }

        RWAttributeLinks rwAttributeLinks = getRWBean().getRWInstance().getDefinition().getAttributeLinks();

        if (rwAttributeLinks != null)
        {
            // Each link becomes its own block with a single String property, named by the source
            // ID and holding the target ID. For example, a link from source "A" to target "B"
            // gives a block with A = "B".
            BlockList rwAttributeLinksBlock = BlockFactory.getInstance().newBlockList();
            Block curLinkBlock = null;
            int size = rwAttributeLinks.size();

            for (int i = 0; i < size; i++)
            {
                curLinkBlock = BlockFactory.getInstance().newBlock();
                curLinkBlock.setOrCreateProperty(rwAttributeLinks.get(i).getSourceId(), "String", rwAttributeLinks.get(i).getTargetId()); //$NON-NLS-1$
                rwAttributeLinksBlock.add(curLinkBlock);
            }

            // The list is written even when it is empty, as long as the definition returned a
            // links object at all.
            rwInstBlock.put(BLP_RWINSTANCE_ATTRIBUTE_LINKS, rwAttributeLinksBlock);
        }

        return rwInstBlock;
    }

    /**
     * Adds user attributes information to the block list that is being filled 
     * up from a data set or a component of it.
     * 
     * @param rwDataSet the data set to get the user attributes from
     * @param blockList the block list to be filled up with the user attributes
     *            information
     * @throws Exception the exception
     */
    private void addUserAttributes(RWDataSet rwDataSet, BlockList blockList) throws Exception
    {
        // Produces one WebObjectInfo block per user attribute of the data set and appends it to
        // the caller's list in the data set's order. Nothing is added when the data set has no
        // user attributes object.
        RWUserAttributes rwUserAttributes = rwDataSet.getUserAttributes();
        if (rwUserAttributes != null)
        {
            int totalItems = rwUserAttributes.size();
            for (int i = 0; i < totalItems; ++i)
            {
                RWUserAttribute rwUserAttribute = (RWUserAttribute) rwUserAttributes.get(i);
                WebAttribute webAttribute = rwUserAttribute.getAttribute();

                Block block = BlockFactory.getInstance().newBlock("WebObjectInfo"); //$NON-NLS-1$
                WebAttributeForms forms = webAttribute.getForms();
                
                // The form type defaults to 3 and is replaced only when the attribute has exactly
                // one form whose base form type is positive. For example, a single form with base
                // type 1 gives 1, while two forms give 3 whatever their types.
                int formTypeIndex = 3;
                if (forms.size() == 1 && forms.get(0).getBaseAttributeFormType() > 0)
                {
                    formTypeIndex = forms.get(0).getBaseAttributeFormType();
                }

                block.put("did", rwUserAttribute.getID()); //$NON-NLS-1$
                block.put("n", rwUserAttribute.getName()); //$NON-NLS-1$
                block.put("t", webAttribute.getDisplayUnitType()); //$NON-NLS-1$
                block.put("formType", formTypeIndex); //$NON-NLS-1$
                // Every user attribute block is marked with "da" = true.
                block.put("da", true); //$NON-NLS-1$
                block.put("fs", getAttributeFormsBlock(webAttribute.getForms(), null)); //$NON-NLS-1$
                block.put("dsc", webAttribute.getDescription()); //$NON-NLS-1$

                blockList.add(block);
            }
        }
    }
    
    @Override
    protected Block getRootDefn(RWSectionDef sourceSectionDefn) throws Exception
    {
        // Builds the root definition block: the key, the visibility and width of the data set and
        // table of contents panels, the section type, and the layout tree when one is stored in
        // the format.
        Block rootDefn = BlockFactory.getInstance().newBlock(BLK_RWROOT_DEF);
        rootDefn.put("k", sourceSectionDefn.getKey()); //$NON-NLS-1$

        // Both panels are visible by default when the format does not set these properties.
        rootDefn.put(BLP_RWROOT_DEF_DATASETS_VISIBLE, WFProperty.DatasetObjectsVisible.getBoolValue(sourceSectionDefn.getFormat(), true));
        rootDefn.put(BLP_RWROOT_DEF_TOC_VISIBLE, WFProperty.TOCVisible.getBoolValue(sourceSectionDefn.getFormat(), true));
        
        // Widths default to 2.0 in the format's own unit and go through the converter context,
        // which turns the locale specific string into whole pixels; "px" is then appended, giving
        // for example "192px".
        String dataSetsWidth = String.valueOf(WFProperty.DatasetObjectsWidth.getFloatValue(sourceSectionDefn.getFormat(), 2.0f));
        String tocWidth = String.valueOf(WFProperty.TOCWidth.getFloatValue(sourceSectionDefn.getFormat(), 2.0f));
        
        FormatPropertyConverterFactory.ConverterContext context = createConverterContext(null, sourceSectionDefn.getFormat());
        
        int dsw = context.convertLocaleSpecificDimensionToPixels(dataSetsWidth);
        int tocw = context.convertLocaleSpecificDimensionToPixels(tocWidth);

        rootDefn.put(BLP_RWROOT_DEF_DATASETS_WIDTH, String.valueOf(dsw) + "px");//$NON-NLS-1$
        rootDefn.put(BLP_RWROOT_DEF_TOC_WIDTH, String.valueOf(tocw) + "px");//$NON-NLS-1$
        rootDefn.put("t", sourceSectionDefn.getType()); //$NON-NLS-1$
        String layoutXML = WFProperty.LayoutXML.getStringValue(sourceSectionDefn.getFormat(), ""); //$NON-NLS-1$
        // An empty layout string means no layout is stored, so BLP_LAYOUT_XML is left out of the
        // block.
        if (!layoutXML.isEmpty())
        {
            DOMSupport domSupport = DOMSupport.newInstance();
            try
            {
                Document xmlDoc = domSupport.parse(layoutXML);

                // Only the first descendant named "b" is used as the root of the tree. Passing a
                // null orientation marks it as the root, so its own "d" attribute supplies the
                // orientation.
                NodeList children = domSupport.getDescendents(xmlDoc, BOX_TYPE_BOX);
                if (children.item(0) != null)
                {       
                    rootDefn.put(BLP_LAYOUT_XML, getBoxLayoutBlock(children.item(0), null, null));
                }
            }
            catch (XMLSupportException e)
            {
                Log.logger.logp(Level.SEVERE, CLASS_NAME, "VI Layout XML", "(" + e.getErrorCode() + ") Error while reading the Visual Exploration's Layout XML: " + e.getMessage()); //$NON-NLS-1$
            }
            
        }
        return rootDefn;
    }

    @Override
    protected RWLayoutContext createLayoutContext(Block rwDefBlocks, Block section, Map<String, FormatPropertyConverterFactory.SubsectionBoundingBox> subsectionToBoxMap)
    {
        // The parent transform calls these factory methods, which lets the subclass contexts below
        // take part in layout and definition generation.
        return new IVELayoutContext(rwDefBlocks, section, subsectionToBoxMap);
    }
    
    @Override
    protected RWLayoutContextDefn createLayoutContextDefn(Block rwDefBlocks, Block section, boolean ignoreClipboard)
    {
        return new IVELayoutContextDefn(rwDefBlocks, section, ignoreClipboard);
    }
    
    @Override
    protected RWIterateSettings getDefnIterateSettings()
    {
        // Definition traversal runs in design mode, visits units whether visible or not, and keeps
        // empty sections, so every unit in the definition reaches the definition blocks.
        RWIterateSettings defSettings = getRWBean().getSessionInfo().getFactory().getRWSource().createIterateSettings();
        defSettings.setDesignMode(true);
        defSettings.setVisitVisibleOnly(RWIterateSettings.VISIBLE_ONLY_NONE);
        defSettings.setSuppressEmptySections(false);
        return defSettings;
    }

    @Override
    public void transformForRequestWaitingForUserInput(MarkupOutput mkup)
    {
        // When the request is waiting for prompt answers, the output holds a single block flagged
        // isPrompted instead of any layout content.
        prepareMarkupOutput(mkup);
        Block b = BlockFactory.getInstance().newBlock();
        b.setOrCreateProperty("isPrompted", "Boolean", true); //$NON-NLS-1$ //$NON-NLS-2$
        mkup.addBlock(b);
    }
    
    /**
     * Reads one attribute of one format from the unit's definition, returning defaultValue when it
     * is not set. Entry and exit are logged only when FINE logging is enabled.
     */
    private String getAttribute(RWUnit unit, String formatName, String attribute, String defaultValue)
    {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME, "getAttribute", new Object[] { unit //$NON-NLS-1$
                , formatName, attribute, defaultValue });

        String result = ""; //$NON-NLS-1$
        RWUnitDef unitDef = unit.getDefinition();
        WebFormat wf = unitDef.getFormat();
        result = wf.getValue(formatName, attribute, defaultValue);
               
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME, "getAttribute", result); //$NON-NLS-1$

        return result;

    }
    
    /**
     * Recursively turns one layout XML node into a box block. Root calls pass a null
     * parentOrientation; every nested call passes the orientation its parent worked out. The unit,
     * when it is an RWSection, lets a leaf with no explicit length take its height from the
     * matching child panel.
     */
    private Block getBoxLayoutBlock(Node boxNode, String parentOrientation, RWUnit unit) throws Exception
    {
        BlockFactory blockFactory = BlockFactory.getInstance();
        Block currentBoxBlock = blockFactory.newBlock(BLK_BOX_CHILD);
        
        String boxType = boxNode.getNodeName();
        final int defaultLength = 0;
        currentBoxBlock.put(BLP_BOX_TYPE, boxType);
        NamedNodeMap attributes = boxNode.getAttributes();
        // The optional "go" attribute is copied as a Boolean property, using the attribute's
        // string value.
        Node goneAttr = attributes.getNamedItem("go");
        if(goneAttr != null)
        {
            currentBoxBlock.setOrCreateProperty("go", "Boolean", ((Attr)goneAttr).getValue());
        }
        // Only the root has no parent orientation. It takes its orientation from its "d" attribute
        // and gets neither a length nor a fixed flag; length and fixed apply only to nested nodes.
        if (StringUtils.isEmpty(parentOrientation))
        {
            Attr rootNodeOrientationAttr = (Attr) attributes.getNamedItem("d");
            parentOrientation = rootNodeOrientationAttr.getValue();
        }
        else
        {
            // Nested nodes start with length 0 and flexible. An explicit "l" attribute wins;
            // otherwise a matching panel inside the given section supplies a fixed pixel height.
            int thisLength = defaultLength;
            boolean isFixed = false;

            if (attributes.getNamedItem(BLP_BOX_LENGTH) != null)
            {
                Attr orientationAttr = (Attr) attributes.getNamedItem(BLP_BOX_LENGTH);

                // replace decimal commas with dots so the length parses independently of the locale
                String lengthString = orientationAttr.getValue().replaceAll(",", "."); //$NON-NLS-1$ //$NON-NLS-2$
                // The length is parsed as a float and rounded to an int, so "33,4" becomes 33.4
                // and then 33.
                thisLength = Math.round(Float.parseFloat(lengthString));
            }
            else if (unit instanceof RWSection)
            {
                String panelKey = ((Attr)attributes.getNamedItem("k")).getValue();
                RWSection section = (RWSection)unit;

                for (int childIndex = 0, cnt = section.getChildCount(); childIndex < cnt; childIndex++)
                {
                    // The leaf's "k" attribute is matched against each child's definition ID. Only
                    // the first match is used: its FormattingSize Height is converted from inches
                    // to pixels with the current DPI, locale and zoom, and the box is marked
                    // fixed.
                    if (panelKey.equals(section.getChild(childIndex).getDefinition().getID()))
                    {
                        section.getChild(childIndex).getDefinition().getFormat();
                        String lengthString = getAttribute(section.getChild(childIndex), "FormattingSize", "Height", "");
                        String convertedValue = HTMLHelper.convertInchesToPixel(lengthString, dpiConversion,getLocale(), zoomFactor);
                        thisLength = Math.round(Float.parseFloat(convertedValue));
                        isFixed = true;
                        break;
                    }
                }
            }

            currentBoxBlock.put("l", thisLength); //$NON-NLS-1$
             
            // An explicit "f" attribute overrides the fixed flag in either direction, including
            // the one set from a matched panel height. Any value other than "true" (case ignored)
            // reads as false.
            if (attributes.getNamedItem(BLP_BOX_ISFIXED) != null)
            {
                Attr orientationAttr = (Attr) attributes.getNamedItem(BLP_BOX_ISFIXED);

                isFixed = Boolean.valueOf(orientationAttr.getValue());
            }
            // Every nested box gets a fixed flag. The parent loop below depends on this, because
            // it reads BLP_BOX_ISFIXED from each child block it builds.
            currentBoxBlock.put(BLP_BOX_ISFIXED, isFixed);
        }

        if (boxType.equals(BOX_TYPE_BOX))
        {
            // A box records the orientation it received and hands the opposite one to its
            // children: "h" becomes "v", and any other value becomes "h". This alternates
            // horizontal and vertical splits at each level.
            currentBoxBlock.put(BLP_BOX_ORIENTATION, parentOrientation);

            String thisOrientation = parentOrientation.equals(BOX_ORIENTATION_HORIZONTAL) ? BOX_ORIENTATION_VERTICAL : BOX_ORIENTATION_HORIZONTAL;

            NodeList children = boxNode.getChildNodes();
            BlockList subBoxes = blockFactory.newBlockList();
            Block calculatedBlock = null;
            int mayBeNegativePercentage = 0;
            int defaultLengthInPercentage = 0;
            // Each child node is built recursively with the flipped orientation, and the same unit
            // is passed down so leaves at any depth can look up panel heights.
            for (int childIndex = 0; childIndex < children.getLength(); childIndex++)
            {
                Block genBox = getBoxLayoutBlock(children.item(childIndex), thisOrientation, unit);
                subBoxes.add(genBox);
                
                boolean isFixed = (Boolean)genBox.getProperty(BLP_BOX_ISFIXED).getValue();
                
                // Only flexible children count toward the percentage total; fixed children keep
                // their pixel length and are left out of the sum.
                if(isFixed == false)
                {
                    // Save the last flexible position where we can put the possible overflow 
                    calculatedBlock = genBox;
                    defaultLengthInPercentage = (Integer)genBox.getProperty(BLP_BOX_LENGTH).getValue();
                    mayBeNegativePercentage = mayBeNegativePercentage + defaultLengthInPercentage;
                }
            }
            
            // The last flexible child takes up the difference so that the flexible lengths add up
            // to 100. For example, flexible lengths 30, 30, 30 sum to 90, so the last becomes 30 +
            // 10 = 40; lengths 60 and 50 sum to 110, so the last becomes 50 - 10 = 40. With no
            // flexible child, nothing is adjusted.
            if(calculatedBlock != null)
            {
                int possibleBottomPieceOffset = (100 - mayBeNegativePercentage);
                calculatedBlock.put(BLP_BOX_LENGTH, defaultLengthInPercentage + possibleBottomPieceOffset);
            }
            
            currentBoxBlock.put(BLP_BOX_CHILDREN, subBoxes);
        }
        else
        {
            // A leaf carries only its "k" attribute as the key of the panel it shows.
            Attr subBoxKeyAttr = (Attr) attributes.getNamedItem(BLP_BOX_KEY);
            currentBoxBlock.put(BLP_BOX_KEY, subBoxKeyAttr.getValue());
        }

        return currentBoxBlock;
    }

    /**
     * Gets the value determining if layout tab strip should be hidden.
     * 
     * @param sectionCount the section count
     * @param hasPanenlStacks the has panenl stacks
     * @return value determining if layout tab strip should be hidden
     */
    @Override
    protected boolean getHideLayoutTabStrip(int sectionCount, boolean hasPanenlStacks)
    {
    	// vi do not display a tab strip
        return false;
    }
    
    /**
     * Sets the panel properties found in the source subsection.
     * 
     * @param rwSourceSection the source panel.
     * @param newLayoutBlock the generated block that corresponds to the source
     *            panel.
     * @param tabKey the tab key that this panel belongs to.
     * @param tabPageLabel the tab page label of the tab page where this panel
     *            is found
     * @param tabPageIndex the tab page index For tab.
     * @param hasPanelStacks hasPanelStacks is true if the tab has panel
     *            stacks.
     * @param hasTabs true if the layout has tabs.
     * @throws WebBeanException the web bean exception
     * @throws WebObjectsException the web objects exception
     */
    @Override
    protected void setLayoutDefProperties(RWLayoutSectionDef rwSourceSection
                                        , Block newLayoutBlock
                                        , String tabKey
                                        , String tabPageLabel
                                        , int tabPageIndex
                                        , boolean hasPanelStacks
                                        , boolean hasTabs) throws WebObjectsException, WebBeanException
    {
        // The parent sets the common properties first, and this method then adds "btn" and "btsd".
        // A null source section stops here with only the parent's properties set.
        super.setLayoutDefProperties(rwSourceSection, newLayoutBlock, tabKey, tabPageLabel, tabPageIndex, hasPanelStacks, hasTabs);
        if(rwSourceSection == null)
        {
        	return;
        }

        // The footer found by findBodyFooter is expected to hold its body section as its first
        // child, and that body's children are the candidate panels.
        RWSectionDef bodyFooterSection = findBodyFooter(rwSourceSection);
        if (bodyFooterSection != null)
        {
            RWSectionDef bodySection = (RWSectionDef)bodyFooterSection.getChild(0);

            String lastChildKey = null;
            boolean initialStatePanelFound = false;            

            // Walks the body's children from last to first and considers only units of type 52.
            // Because of the backward walk, lastChildKey ends up holding the first type 52 child
            // in document order.
            for(int i = bodySection.getChildCount() - 1; i >= 0; --i)
            {
                RWUnitDef rwUnit = bodySection.getChild(i);

                if ( rwUnit.getType() != 52 )
                {
                    continue;
                }

                WebFormat wf =  rwUnit.getFormat();
                if(wf.hasProperty("FormattingAnalysis", "AnalysisSection"))
                {
                    int value = wf.getIntValue("FormattingAnalysis", "AnalysisSection");

                    // An AnalysisSection value of 5 sets "btn" and a value of 6 sets "btsd". When
                    // several children match, later put calls overwrite earlier ones, so the child
                    // nearest the start of the list wins.
                    if ( value == 5 )
                    {
                        newLayoutBlock.put("btn", rwUnit.getKey());
                        initialStatePanelFound = true;
                    }

                    if ( value == 6 )
                    {
                        newLayoutBlock.put("btsd", rwUnit.getKey());
                    }
                }

                lastChildKey = rwUnit.getKey();
            }
            
            // When no child has the value 5, "btn" falls back to the first type 52 child. For
            // example, with children A, B and C and none marked 5, "btn" is A. With no type 52
            // child at all, "btn" is not set here.
            if ( lastChildKey != null && !initialStatePanelFound )
            {
                newLayoutBlock.put("btn", lastChildKey);
            }
        }
    }
    
    /**
     * Returns the first child section of type 3 with group-by level 100,
     * descending into the first child of type 1 found on the way.
     */
    private RWSectionDef findBodyFooter(RWSectionDef defn)
    {
        // Children are checked in order. The first child of type 1 ends the search at this level:
        // its own result is returned even when it is null, and later siblings are not examined.
        for(int i = 0, cnt = defn.getChildCount(); i < cnt; ++i)
        {
            RWUnitDef rwUnit = defn.getChild(i);
            
            if ( rwUnit.getType() == 1 )
            {
                return findBodyFooter((RWSectionDef)rwUnit);
            }
            else if ( rwUnit.getType() == 3 )
            {
                RWSectionDef sectionDefn = (RWSectionDef)rwUnit;
                
                // A type 3 section is returned only when its group-by level is exactly 100; other
                // type 3 sections are skipped and the scan goes on.
                if ( sectionDefn.getGroupByLevel() == 100 )
                {
                    return sectionDefn;
                }
            }
        }
        
        return null;
    }
    
    protected class IVELayoutContext extends RWLayoutContext
    {
        public IVELayoutContext(Block rwDefBlocks, Block section, Map<String, FormatPropertyConverterFactory.SubsectionBoundingBox> subsectionToBoxMap)
        {
            super(rwDefBlocks, section, subsectionToBoxMap);
        }

        @Override
        protected Block createRWGridBlock(ViewBean viewBean, RWGridGraphDef rwDef, RWGridGraphObject rwGrid, Map<String, String> boxIds) throws Exception
        {
            // When the grid's template is empty, the crosstab transform is switched to CSS-only
            // output if it declares that parameter, and the view bean is transformed again. The
            // block built by the parent is returned unchanged.
            Block block = super.createRWGridBlock(viewBean, rwDef, rwGrid, boxIds);

            if(viewBean.isTemplateEmpty())
            {
                FormalParameters formalParams = getXtabTransformInstance(viewBean, rwDef).getTransform().getFormalParams();
                if(formalParams.containsFormalParameter("includeCSSOnly")) {
                    formalParams.getFormalParameter("includeCSSOnly").setValue(true);
                }
                viewBean.transform();
            }
            return block;
        }

        @Override
        protected BlockList createNumberFormatsBlock(WebTemplate template, AppContext appContext, boolean isAxis) throws Exception
        {
            // For an axis, one format entry is built per metric, using axis index i and position
            // -1. Otherwise, one entry is built per template unit except units of type 3, using
            // the unit's own axis index and position. Either way, each entry records the object ID
            // it belongs to.
            SimpleList units = template.getUnits();
            WebTemplateMetrics metrics = template.getTemplateMetrics();
            BlockList numberFormatsBlock = BlockFactory.getInstance().newBlockList();

            if (isAxis)
            {
                for (int i = 0; i < metrics.size(); i++)
                {
                    numberFormatsBlock.add(getUnitsFormat(template, appContext, i, -1, metrics.get(i).getMetric().getID()));
                }
            }
            else
            {
                for (int i = 0; i < units.size(); i++)
                {
                    WebTemplateUnit templateUnit = (WebTemplateUnit) units.item(i);

                    if (templateUnit.getUnitType() != 3)
                    {
                        numberFormatsBlock.add(getUnitsFormat(template, appContext, templateUnit.getAxisIndex(), templateUnit.getPosition(), templateUnit.getOI().getID()));
                    }
                }
            }

            return numberFormatsBlock;
        }

        private Block getUnitsFormat(WebTemplate template, AppContext appContext, int i, int p, String id) throws Exception
        {
            // Requests every property in numberFormatValueProperties for the given axis index and
            // position, then tags the result with the owning object's ID under "id".
            Block numberFormatValue = ViewBeanTransformHelper.getBlockProps(template,
                numberFormatValueProperties,
                i,
                p,
                2,
                appContext);

            numberFormatValue.put(BLP_NUMBER_FORMAT_ID, id);

            return numberFormatValue;
        }

        @Override
        protected void addTemplateExtraInfo(Block gridBlock, ViewBean viewBean, RWGridGraphObject gridObj)
        {
            super.addTemplateExtraInfo(gridBlock, viewBean, gridObj);
            if (isVisualization(viewBean) && isMojoVisualization(viewBean))
            {   
            }
            
            // Adds the view filter expression block, the view limits expression block and a
            // combined text form of both. An exception partway through is logged, not rethrown, so
            // the grid block may keep only the properties written before the failure.
            try
            {
                RWGridGraphDef gridDef = (RWGridGraphDef)gridObj.getDefinition();
                WebFilter viewFilter = gridDef.getViewFilter();
                StringBuilder vftext = new StringBuilder();
                // The filter's text starts vftext. The expression block is written only when the
                // filter, its expression and the expression's string form are all non-null.
                if(viewFilter != null && viewFilter.getExpression() != null && viewFilter.getExpression().toString() != null)
                {
                    gridBlock.put(BLP_RWTEMPLATE_VIEW_FILTER_EXPRESSION,
                        new ExpressionBlockBuilder(viewFilter.getExpression(), MojoIVETransform.this.getAppContext(), MojoIVETransform.this.getLocale(false, Locale.US)).build());
                    vftext.append(viewFilter.getExpression().toString());
                }

                WebExpression viewLimits = gridDef.getViewLimits();
                if(viewLimits != null)
                {
                    ExpressionBlockBuilder expressionBuilder = new LimitExpressionBlockBuilder(gridDef.getViewInstance(), viewLimits, MojoIVETransform.this.getAppContext(), MojoIVETransform.this.getLocale(false, Locale.US));
                    // Each top-level limit node is appended with a leading space. For example,
                    // filter "A" and limits L1 and L2 give "A L1 L2"; with no filter, the text is
                    // " L1 L2".
                    for(int i = 0; i < viewLimits.getRootNode().getChildCount(); ++i)
                    {
                        vftext.append(" " + viewLimits.getRootNode().getChild(i).toString());
                    }
                    // The limits expression block is written only when the limits root has at
                    // least one child, although the text above is gathered either way.
                    if(viewLimits.getRootNode().getChildCount() > 0)
                    {
                        gridBlock.put(BLP_RWTEMPLATE_VIEW_LIMITS_EXPRESSION, expressionBuilder.build());
                    }
                }
                // vftext is always written, and is an empty string when there is no filter and
                // there are no limits.
                gridBlock.put(BLP_RWTEMPLATE_VIEW_FILTER_TEXT, vftext.toString());
            }
            catch (Exception e)
            {
                Log.logger.logp(Level.SEVERE, CLASS_NAME, "addTemplateExtraInfo", "Unable to add extra template info: " + e.getMessage()); //$NON-NLS-1$
            }
        }
        
        @Override
        protected Block createRWEditableTextBlock(RWUnitDef rwUnit, RWObject rwObj, Map<String, String> margins) throws Exception
        {
            // Adds the raw text of the definition as "rv" next to the parent's editable text
            // block. The cast requires the unit to be an RWTextDef.
            Block result = super.createRWEditableTextBlock(rwUnit, rwObj, margins);
            result.setOrCreateProperty("rv", "String", ((RWTextDef)rwUnit).getText()); //$NON-NLS-1$ //$NON-NLS-2$
            return result;
        }
    }

    protected class IVELayoutContextDefn extends RWLayoutContextDefn
    {
        public IVELayoutContextDefn(Block rwDefBlocks, Block section, boolean ignoreClipboard)
        {
            super(rwDefBlocks, section, ignoreClipboard);
        }

        @Override
        protected boolean shuoldIncludeSelectorTitleProperties(RWControlDef rwControlDef)
        {
            // Returning true makes the parent include selector title properties for every control
            // definition.
            return true;
        }

        @Override
        protected void setSelectorTitleProperties(Block result, RWControlDef rwControlDef, WebFormat wf)
        {
            // For an element selector, the parent's "ttl" is replaced with the HTML-encoded alias
            // of the data set item whose object ID matches the selector's source. The first
            // matching item wins, and when no item matches, the parent's title stays.
            super.setSelectorTitleProperties(result, rwControlDef, wf);
            try
            {
                RWControl control = rwControlDef.getControl();
                if(control instanceof RWElementSelector)
                {
                    RWElementSelector selector = (RWElementSelector)control;
                    String id = selector.getSource().getID();
                    RWDataSet dataset = getDatasetForSearchBox(id);
                    if(dataset != null)
                    {
                        KeyedList unitDefs = dataset.getAllUnits();
                        int size = unitDefs.size();
                        for(int i = 0; i < size; ++i)
                        {
                            RWDataSetItem datasetItem = (RWDataSetItem)unitDefs.get(i);
                            if(datasetItem.getObject().getID().equals(id))
                            {
                                String title = datasetItem.getAlias();
                                result.getProperty("ttl").setValue(HTMLHelper.encode(title)); //$NON-NLS-1$
                                break;
                            }
                        }
                    }
                }
            }
            catch(WebObjectsException e)
            {
                Log.logger.logp(Level.WARNING, CLASS_NAME, "setSelectorTitleProperties", "Unable to get dataset for selector", e); //$NON-NLS-1$
            }
            catch(WebBeanException e)
            {
                Log.logger.logp(Level.WARNING, CLASS_NAME, "setSelectorTitleProperties", "Unable to get dataset for selector", e); //$NON-NLS-1$
            }
            final boolean defaultValue = false;
            // "httl" comes from ShowTitleBar in the control's format number 5 and is false when
            // that property is not set.
            result.put(BLK_VISUALIZATION_HAS_TITLE, WFProperty.ShowTitleBar.getBoolValue(rwControlDef.getFormat(5), defaultValue));
        }

        @Override
        protected boolean getViewBeanHasTitleProperty(ViewBean viewBean, RWGridGraphDef gridDef, Block gridBlock, WebFormat formatViewLayout)
        {
            // Writes "httl" only when the parent reports a title, and always returns true whatever
            // the parent says.
            if(super.getViewBeanHasTitleProperty(viewBean, gridDef, gridBlock, formatViewLayout))
            {
                gridBlock.put(BLK_VISUALIZATION_HAS_TITLE, true);
            }
            return true ;
        }

        @Override
        protected boolean isPSAsFilterPanel(RWUnitDef unitDef)
        {
            // A stack counts as a filter panel only when it is of type 8 and either
            // UseAsFilterPanel is true or AnalysisSection is 1. The flag computed first, from
            // UseAsFilterPanel alone, is the answer when reading AnalysisSection throws.
            boolean useAsFilterPanel = unitDef.getType() == 8 && WFProperty.UseAsFilterPanel.getBoolValue(unitDef.getFormat(), false) == true;
            try
            {
                return unitDef.getType() == 8 &&
                    (
                        WFProperty.UseAsFilterPanel.getBoolValue(unitDef.getFormat(), false) == true ||
                        WFProperty.AnalysisSection.getIntValue(unitDef.getFormat(), 0) == 1
                    );
            }
            catch (Exception e)
            {
                return useAsFilterPanel;
            }
        }

        @Override
        protected Block createRWPanelStackDefBlock(RWSectionDef psDef, RWSection rwSect) throws Exception
        {
            Block result = super.createRWPanelStackDefBlock(psDef, rwSect);
            
            // The analysis type is written only when it is positive. Type 4 adds drop zone
            // visibility (true by default) and the drop zone width converted to pixels (2.0 by
            // default), and type 3 marks the stack's page-by area as not empty.
            int psType = WFProperty.AnalysisSection.getIntValue(psDef.getFormat(), 0);
            
            if(psType > 0)
            {
                result.put(BLP_PANELSTACKDEF_ANALYSIS_TYPE, psType);
                
                if(psType == 4)
                {
                    result.put(BLP_PANELSTACKDEF_DROPZONES_VISIBLE, WFProperty.DropZonesVisible.getBoolValue(psDef.getFormat(), true));
                    
                    String dropzonesWidth = String.valueOf(WFProperty.DropZonesWidth.getFloatValue(psDef.getFormat(), 2.0f));
                    
                    // The converter is built for this section and this stack's format, so the
                    // pixel width can vary with the section as well as with the format values.
                    FormatPropertyConverterFactory.ConverterContext context = MojoIVETransform.this.createConverterContext(rwSect, psDef.getFormat());
                    result.put(BLP_PANELSTACKDEF_DROPZONES_WIDTH, String.valueOf(context.convertLocaleSpecificDimensionToPixels(dropzonesWidth)) + "px");//$NON-NLS-1$
                }
                
                if(psType == 3)
                {               
                    result.put(BLP_PANELSTACKDEF_PAGEBY_ISEMPTY, false);
                }
            }
            
            return result;
        }

        @Override
        protected Block createRWPanelDefBlock(RWSubsectionDef rwPanelDef, RWSection rwSect) throws Exception
        {
            Block result = super.createRWPanelDefBlock(rwPanelDef, rwSect);
            boolean isAsFilterPanel = false;
            // A panel is a filter panel when its parent stack passes isPSAsFilterPanel. The
            // property is written only when true, so clients must treat a missing value as false.
            if (rwPanelDef.getParent() != null)
                isAsFilterPanel = isPSAsFilterPanel(rwPanelDef.getParent());
            
            if (isAsFilterPanel)
            {
                result.put(BLP_PANELDEF_IS_FILTER_PANEL, isAsFilterPanel);
            }
            
            String layoutXML = WFProperty.LayoutXML.getStringValue(rwPanelDef.getFormat(), ""); //$NON-NLS-1$
            if (!layoutXML.isEmpty())
            {
                DOMSupport domSupport = DOMSupport.newInstance();
                try
                {
                    Document xmlDoc = domSupport.parse(layoutXML);

                    NodeList children = domSupport.getDescendents(xmlDoc, BOX_TYPE_BOX);
                    if (children.item(0) != null)
                    {
                        // Same parsing as the root layout, except that the section is passed along
                        // so leaves without an "l" attribute take a fixed height from the matching
                        // child panel.
                        result.put(BLP_LAYOUT_XML, MojoIVETransform.this.getBoxLayoutBlock(children.item(0), null, rwSect));
                    }
                }
                catch (XMLSupportException e)
                {
                    Log.logger.logp(Level.SEVERE, CLASS_NAME, "VI Layout XML", "(" + e.getErrorCode() + ") Error while reading the Visual Exploration's Layout XML: " + e.getMessage()); //$NON-NLS-1$
                }
            }
            
            return result;
        }
        
        @Override
        protected Block createRWControlDefBlock(RWControlDef rwControlDef, RWUnit rwSect) throws Exception
        {
            Block block = super.createRWControlDefBlock(rwControlDef, rwSect);
            // The cast requires the control to be an RWElementSelector. Source ID, type and
            // subtype are written only when the selector has a source object.
            RWElementSelector srcSel = (RWElementSelector)rwControlDef.getControl();
            WebObjectInfo wo = srcSel.getSource();
            if (null != wo)
            {
                block.put("srcid", wo.getID()); //$NON-NLS-1$
                block.put("srct",wo.getType()); //$NON-NLS-1$
                block.put("srcst", wo.getSubType()); //$NON-NLS-1$
            }
            // The totals flags are written only when the selector can use subtotals; "htot" then
            // mirrors the selector's show-total setting.
            if(srcSel.canUseSubtotals())
            {
                block.put(BLP_RWSELECTORDEF_SUPPORTS_TOTALS, true);
                block.put(BLP_RWSELECTORDEF_HAS_TOTALS, srcSel.getSubtotals().getShowTotal());
            }
            final boolean defaultValue = true;
            // "sos" follows SearchOnServer in the control's format and is true when that property
            // is not set.
            block.put("sos", WFProperty.SearchOnServer.getBoolValue(rwControlDef.getFormat(), defaultValue)); //$NON-NLS-1$
            
            return block;
        }
    }

}
