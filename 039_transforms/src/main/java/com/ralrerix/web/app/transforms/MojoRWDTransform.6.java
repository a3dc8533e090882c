package com.ralrerix.web.app.transforms;
import com.ralrerix.utils.MSTRCheckedException;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.tasks.architect.json.JSONObject;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.app.utils.WFProperty;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.RWBean;
import com.ralrerix.web.beans.RWBeanVisitor2;
import com.ralrerix.web.beans.ViewBean;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.blocks.BlockFactory;
import com.ralrerix.web.blocks.BlockList;
import com.ralrerix.web.blocks.BlockProperty;
import com.ralrerix.web.objects.WebExpression;
import com.ralrerix.web.objects.WebFormat;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebTransactableUnit;
import com.ralrerix.web.objects.rw.RWControl;
import com.ralrerix.web.objects.rw.RWControlDef;
import com.ralrerix.web.objects.rw.RWDefinition;
import com.ralrerix.web.objects.rw.RWGridGraphDef;
import com.ralrerix.web.objects.rw.RWGridGraphObject;
import com.ralrerix.web.objects.rw.RWGroupByElement;
import com.ralrerix.web.objects.rw.RWGroupByElements;
import com.ralrerix.web.objects.rw.RWLayoutSectionDef;
import com.ralrerix.web.objects.rw.RWMultiUnitSelector;
import com.ralrerix.web.objects.rw.RWObject;
import com.ralrerix.web.objects.rw.RWPanelStackDef;
import com.ralrerix.web.objects.rw.RWSection;
import com.ralrerix.web.objects.rw.RWSectionDef;
import com.ralrerix.web.objects.rw.RWSelectorControlObject;
import com.ralrerix.web.objects.rw.RWSubsectionDef;
import com.ralrerix.web.objects.rw.RWTransactionSelector;
import com.ralrerix.web.objects.rw.RWUnitDef;
import com.ralrerix.web.transform.FormalParameter;
import com.ralrerix.web.transform.TransformDoesNotExistException;
import com.ralrerix.web.transform.WebTransformException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

/**
 * A {@link com.ralrerix.web.transform.Transform} for generating a Block tree from a
 * ViewBean for an RWDocument.
 */
public class MojoRWDTransform extends AbstractMojoRWTransform {

  /**
   * Shared by every RWLayoutContext this transform creates, along with the flags and style map
   * below.
   */
  private BlockFactory blockFactory;

  private FormalParameter templateStyleParam;
  private boolean buildDefnTree;
  private boolean buildDataTree;

  /**
   * Keyed by grid/graph key. onObject(ViewBean...) appends highlight CSS to these entries, and
   * onEnd writes them out once and then clears the map.
   */
  private Map<String, Block> xtabStyles;

  /**
   * True if the next section that isn't ignored should be marked as horizontal because it comes after horizontal sections
   */
  private boolean markNextAsHorizontal = false;

  /**
   * True if the previous section that isn't ignored was horizontal.  This is so this section can be marked if it is immediately after
   * a horizontal section
   */
  private boolean prevHorizontal = false;

  /**
   * Returns null when the unit or its input control is null, or when there are no available
   * elements. Otherwise it returns one block per element, in element order, holding "v" and "eid",
   * plus "m" and "wbfv" only when they are non-null. The input control must be an
   * RWTransactionSelector, or the cast throws.
   */
  static BlockList getDataDrivenValuesList(WebTransactableUnit unit) {

    if(unit != null && unit.getInputControl()!=null) {

      BlockFactory blkFactory = BlockFactory.getInstance();
      BlockList list = blkFactory.newBlockList();
    
      RWGroupByElements elems = ((RWTransactionSelector)unit.getInputControl()).getAvailableElements();
      
      if(elems.size()>0) {
        for (int idx = 0; idx < elems.size(); idx++) {
          RWGroupByElement elem = elems.get(idx);
    
          Block entryBlock = blkFactory.newBlock();
          entryBlock.setOrCreateProperty("v", "String", elem.getDisplayName());
          entryBlock.setOrCreateProperty("eid", "String", elem.getID());
          if(elem.getMatchName()!=null)entryBlock.setOrCreateProperty("m", "String", elem.getMatchName());
          if(elem.getWbFormValue()!=null) entryBlock.setOrCreateProperty("wbfv", "String", elem.getWbFormValue());
    
          list.add(entryBlock);
    
        }
        return list;
      }
    }
    return null;
  }

  /**
   * Visitor that builds no blocks. It tracks the open sections so that the document height is
   * updated only for subsections nested in a layout section. Hence the null layout blocks and
   * bounding box map passed to super.
   */
  class RWLayoutContext4Height extends RWLayoutContext {
    private Stack<RWSection> rwSections = new Stack<RWSection>();

    public RWLayoutContext4Height() {
      super(null, null, null);
    }

    @Override
    public void onObject(RWObject rwObject, MarkupOutput output) {
      // Nothing to do here.
    }

    @Override
    public void onObject(RWBean rwBean, RWObject rwObject, MarkupOutput output) {
      // Nothing to do here.

    }

    @Override
    public void onObject(ViewBean viewBean, RWObject rwObject, MarkupOutput output) {
      // Nothing to do here.

    }

    @Override
    public void onStart(RWDefinition rwDefinition, MarkupOutput output) {
      // Nothing to do here.

    }

    @Override
    public void onStartSection(RWSection rwSection, MarkupOutput output) {
      rwSections.push(rwSection);
    }

    @Override
    public void onStartSubsection(RWSection rwSection, MarkupOutput output) {
      // Pushes a null placeholder so the pop in onEndSubsection has an entry to remove.
      subsectionBlockStack.push(null);

      rwSections.push(rwSection);
    }

    @Override
    public void onEnd(MarkupOutput output) {
      // Nothing to do here.

    }

    // Only updates the height when the subsection lies inside a layout section.
    protected void updateDocumentHeight(RWSection rwSection, RWSubsectionDef subsectionDef) {
      // The current subsection was already popped in onEndSubsection, so only enclosing sections
      // are scanned.
      boolean updateHeight = false;
      int sectionStackSize = rwSections.size();
      for (int index = 0; index < sectionStackSize; index++) {
        if (rwSections.get(index).getDefinition() instanceof RWLayoutSectionDef) {
          updateHeight = true;
          break;
        }
      }

      if (updateHeight) {
        MojoRWDTransform.this.updateDocumentHeight(rwSection, subsectionDef);
      }
    }

    @Override
    public void onEndSubsection(RWSection rwSection, MarkupOutput output, boolean layoutStarted) {
      // Popped before the skip check, so skipped subsections are removed from the stack too.
      rwSections.pop();

      RWSubsectionDef subsectionDef = (RWSubsectionDef) rwSection.getDefinition();
      if (skipSubsection(rwSection, subsectionDef)) {
        return;
      }

      if (buildDataTree) {
        if (!subsectionDef.isHorizontal()) {
          updateDocumentHeight(rwSection, subsectionDef);
        }

        subsectionBlockStack.pop();
      }
    }

    @Override
    public void onEndSection(RWSection rwSection, MarkupOutput output) {

      // Pops only when the top of the stack is this very section, so a mismatched end leaves the
      // stack untouched.
      if (rwSections.peek() == rwSection) {
        rwSections.pop();
      }
    }
  }

  /**
   * Visitor that builds the document's data tree. Open section and subsection blocks are kept on
   * stacks, and new blocks are added to the top one. Errors are stored rather than thrown so the
   * walk can continue.
   */
  protected class RWLayoutContext implements RWBeanVisitor2 {
    private class TargetKey {
      String gridKey;
      int axesMap;

      TargetKey(String gridKey, int axesMap) {
        this.gridKey = gridKey;
        this.axesMap = axesMap;
      }

      public boolean equals(Object obj) {
        boolean isEqual = false;
        if (obj instanceof TargetKey) {
          TargetKey target = (TargetKey) obj;
          isEqual = gridKey.equals(target.gridKey) && axesMap == target.axesMap;
        }
        return isEqual;
      }

      public int hashCode() {
        // Hashes on gridKey alone, which stays consistent with equals. Keys that differ only in
        // axesMap share a bucket.
        return gridKey.hashCode();
      }
    }

    private class TargetKeysWithPartialDisplay {
      private Set<String> targetKeys;
      private boolean usePartialDisplay;
      private String targetKeyString;
      private ViewBean vb;

      private TargetKeysWithPartialDisplay(ViewBean vb, Set<String> targetKeys, boolean usePartialDisplay) {
        this.vb = vb;
        this.targetKeys = targetKeys;
        this.usePartialDisplay = usePartialDisplay;
        // Computed once here, so later changes to targetKeys are not reflected in targetKeyString.
        this.targetKeyString = this.getTargetsAsString(targetKeys);

      }

      private String getTargetsAsString(Set<String> targetKeys) {
        StringBuilder targetKeyString = new StringBuilder();
        Iterator iter = targetKeys.iterator();
        while (iter.hasNext()) {
          targetKeyString.append((String) iter.next());
          if (iter.hasNext()) {
            // Char 30 separates keys, with none after the last. For example, keys A and B give "A"
            // + (char) 30 + "B".
            targetKeyString.append((char) 30);
          }
        }
        // The bean name is appended only in view mode 3, and only when at least one key was
        // written.
        if (this.vb.getViewMode() == 3 && targetKeyString.length() > 0) {
          targetKeyString.append((char) 30);
          targetKeyString.append(vb.getName());
        }
        return targetKeyString.toString();
      }
    }

    private String iterationLayoutKey;

    protected Block bRWLayoutDef;

    private Block bRWLayout;

    private List<Exception> exceptions;

    private Stack<Block> sectionBlockStack;

    protected Stack<Block> subsectionBlockStack;
    private int minimumDocHeight;

    /**
     * Maps all the groupby targets uses to RWGridGraph definitions
     */
    private Map<TargetKey, TargetKeysWithPartialDisplay> targetKeyMap;

    /**
     * Maps a widget key to its ID.
     */
    private Map<String, Integer> widgetIDMap;

    protected Map<String, FormatPropertyConverterFactory.SubsectionBoundingBox> subsectionBoundingBoxMap;

    /**
     * Constructor.
     * 
     * @param layoutDef
     *            Block for the layout definition.
     * @param layout
     *            Block for the layout data.
     */
    public RWLayoutContext(Block layoutDef, Block layout,
        Map<String, FormatPropertyConverterFactory.SubsectionBoundingBox> boundingBoxMap) {
      this.bRWLayoutDef = layoutDef;
      this.bRWLayout = layout;

      sectionBlockStack = new Stack<Block>();
      subsectionBlockStack = new Stack<Block>();
      targetKeyMap = new HashMap<TargetKey, TargetKeysWithPartialDisplay>();
      this.subsectionBoundingBoxMap = boundingBoxMap;
    }

    /**
     * Call only after hasExceptions() returns true. With no stored exception this throws.
     */
    public Exception firstException() {
      return exceptions.get(0);
    }

    public boolean hasExceptions() {
      return exceptions != null && exceptions.size() > 0;
    }

    int getMinimumDocHeight() {
      return minimumDocHeight;
    }

    public void onStart(RWDefinition rwDefinition, MarkupOutput output) {
      // Fresh widget ID map for each document pass.
      widgetIDMap = new HashMap<String, Integer>();
    }

    public void onStartSection(RWSection rwSection, MarkupOutput output) {
      RWSectionDef rwSectionDef = (RWSectionDef) rwSection.getDefinition();
      // The flag is consumed here. It is re-set below if this section is ignored, so a
      // begin-of-horizontal mark passes over any run of ignored sections to the next section that
      // is shown. Because the flags live on the transform, they also carry across contexts.
      boolean fBH = markNextAsHorizontal || rwSection.isBeginOfHorizontalSections();
      markNextAsHorizontal = false;
      boolean fHorizontal = ((RWSectionDef) rwSection.getDefinition()).isHorizontal();
      boolean fBV = false;
      if (ignoreSection(rwSection, rwSectionDef)) {
        /*
         * Two possibilities 1. If fBH is true then the next section needs to be marked as fBH and so fBH is
         * carried over to the next iteration. 2. If fBH is false the next section would get set to
         * markNextAsHorizontal=false which it already is.
         */
        if (fBH)
          markNextAsHorizontal = true;
        // Ignored sections return before prevHorizontal is updated and before anything is pushed.
        // onEndSection ignores the same sections, so the stack stays balanced.
        return;
      }
      // Only need to set fBV if the current one is not horizontal
      fBV = (!fHorizontal && prevHorizontal);
      prevHorizontal = fHorizontal;
      try {

        boolean fLayout = rwSectionDef.getType() == 8;

        // Add a reference to this section.
        if (buildDataTree) {
          Block bSection;

          if (fLayout) {
            bSection = createRWPanelStackBlock((RWPanelStackDef) rwSectionDef, rwSection);
            // A panel stack goes into the "objects" of the enclosing subsection, not into the
            // layout's "sections". If no subsection is open, peek throws and the exception is
            // stored.
            MojoRWDTransform.getList(subsectionBlockStack.peek(), "objects").add(bSection);
          } else {
            bSection = createRWSectionBlock(rwSectionDef, rwSection);
            if (fBH)
              bSection.getProperty("bh").setValue(fBH);
            if (fBV)
              bSection.getProperty("bv").setValue(fBV);
            MojoRWDTransform.getList(bRWLayout, "sections").add(bSection);
          }

          sectionBlockStack.push(bSection);
        }
      } catch (Exception e) {
        storeException(e);
      }
    }

    public void onStartSubsection(RWSection rwSection, MarkupOutput output) {
      try {
        RWSubsectionDef subsectionDef = (RWSubsectionDef) rwSection.getDefinition();
        if (skipSubsection(rwSection, subsectionDef)) {
          return;
        }

        // Panel?
        boolean isPanel = subsectionDef.getType() == 9;

        if (buildDataTree) {

          Block subsectionBlock = createRWSubsectionBlock(subsectionDef, rwSection);
          addRWThresholdIdProperty(subsectionBlock, rwSection);
          String listName = isPanel ? "panels" : "subsections";
          // The list name keeps panels and ordinary subsections apart within the parent section
          // block.
          addBlockToList(subsectionBlock, sectionBlockStack, listName);
          subsectionBlockStack.push(subsectionBlock);
        }
      } catch (Exception e) {
        storeException(e);
      }
    }

    public void onEndSubsection(RWSection rwSection, MarkupOutput output, boolean layoutStarted) {
      RWSubsectionDef subsectionDef = (RWSubsectionDef) rwSection.getDefinition();
      if (skipSubsection(rwSection, subsectionDef)) {
        return;
      }

      if (buildDataTree) {
        // Horizontal subsections do not add to the minimum document height.
        if (!subsectionDef.isHorizontal()) {
          updateDocumentHeight(rwSection, subsectionDef);
        }

        this.subsectionBlockStack.pop();
      }
    }

    public void onEndSection(RWSection rwSection, MarkupOutput output) {
      // Close this section.

      RWSectionDef rwSectionDef = (RWSectionDef) rwSection.getDefinition();
      if (ignoreSection(rwSection, rwSectionDef)) {
        return;
      }
      if (buildDataTree) {
        sectionBlockStack.pop();
      }
    }

    public void onEnd(MarkupOutput output) {
      // Checked only when assertions are enabled. The end events must pop exactly what the start
      // events pushed.
      assert (sectionBlockStack.isEmpty());
      assert (subsectionBlockStack.isEmpty());

      if (buildDataTree) {
        if (minimumDocHeight > 0) {
          // For example, a minimum height of 600 is written as "600px".
          bRWLayout.getProperty("mh").setValue(minimumDocHeight + "px");
        }

        if (null != xtabStyles && xtabStyles.size() > 0) {
          Block xtabs = blockFactory.newBlock();
          bRWLayout.getProperty("xtabStyles").setValue(xtabs);

          Iterator<Map.Entry<String, Block>> iter = xtabStyles.entrySet().iterator();
          while (iter.hasNext()) {
            try {
              Map.Entry<String, Block> current = iter.next();
              xtabs.setOrCreateProperty(current.getKey(), "Block", current.getValue());
            } catch (Exception e) {
              // A failing entry is stored and the rest are still written.
              storeException(e);
            }
          }
          // Cleared so the styles are written only once.
          xtabStyles = null;
        }
      }
    }

    public void onObject(RWObject rwObject, MarkupOutput output) {
      try {
        // Which unit is this object?
        RWUnitDef rwUnitDef = rwObject.getDefinition();
        String key = rwUnitDef.getKey();
        // Get the layout defined for this unit.
        Block bUnitLayoutDef = null;
        if (buildDefnTree) {
          // Find our defined attributes for this unit based on its key.
          Block bUnits = (Block) bRWLayoutDef.getProperty("units").getValue();
          BlockProperty unitProperty = bUnits.getProperty(key);
          // When the layout definition has no entry for this key, the unit definition stays null
          // and rwDataMap is not copied below.
          if (unitProperty != null) {
            bUnitLayoutDef = (Block) unitProperty.getValue();
          }
        }
        // Initialize Layout data.
        Block bUnitLayoutData = null;

        /*
         * Values that the layout definition of this unit will receive
         */
        Map<String, String> rwDataMap = new HashMap<String, String>();

        if (buildDataTree) {
          switch (rwUnitDef.getType()) {
            case 106: {
              bUnitLayoutData = createRWEditableTextBlock(rwUnitDef, rwObject, rwDataMap);
              if (isFeatureAvailable("web-drill-and-link")) {
                addHyperlinkProperties(bUnitLayoutDef, bUnitLayoutData, rwUnitDef, rwObject);
                addDrillLinks(bUnitLayoutDef, bUnitLayoutData, rwUnitDef, rwObject);
              }
              break;
            }
            case 107: {
              bUnitLayoutData = createRWHTMLContainerBlock(rwUnitDef, rwObject, rwDataMap);
              break;
            }
            case 102: {
              bUnitLayoutData = createRWLinkObjectBlock(rwUnitDef, rwObject, rwDataMap);
              if (isFeatureAvailable("web-drill-and-link")) {
                addHyperlinkProperties(bUnitLayoutDef, bUnitLayoutData, rwUnitDef, rwObject);
                addDrillLinks(bUnitLayoutDef, bUnitLayoutData, rwUnitDef, rwObject);
              }
              break;
            }
            case 111: {
              RWControlDef rwControlDef = (RWControlDef) rwUnitDef;
              RWControl rwControl = rwControlDef.getControl();
              int controlType = rwControl.getType();
              // determines if the RWControl has a transaction different from default transaction
              int transactionAction = rwControl.getTransactionAction();
              int style = rwControlDef.getStyle();
              if (style == 7 || style == 8 || style == 11) {
                bUnitLayoutData = createRWConditionSelectorBlock(rwControlDef, (RWSelectorControlObject) rwObject,
                    rwDataMap);
              } else {
                // Returns before any block is added. The layout definition then gets none of this
                // control's values.
                if (controlType == 4
                    && !getRWBean().isFeatureAvailable("execute-transactions")) {
                  // Executing transactions is not available
                  return;
                }
                if (controlType == 5) {
                  bUnitLayoutData = createRWTextSelectorBlock(rwControlDef, (RWSelectorControlObject) rwObject,
                      rwDataMap);
                } else {
                  bUnitLayoutData = createRWSelectorBlock(rwControlDef, (RWSelectorControlObject) rwObject, rwDataMap);
                }
              }
              // Set only for non-default transaction actions.
              if (transactionAction != 0 && bUnitLayoutData != null) {
                bUnitLayoutData.setOrCreateProperty("tta", "Integer", transactionAction);
              }
              break;
            }
            default: {
              bUnitLayoutData = createRWObjectBlock(rwUnitDef, rwObject, rwDataMap);
              break;
            }
          }// end switch

          // Hidden objects stay in the block tree, marked with "hidden=true"
          addRWThresholdIdProperty(bUnitLayoutData, rwObject);
          // bUnitLayoutData may be null
          if (rwObject.isHidden() && bUnitLayoutData != null) {
            bUnitLayoutData.getProperty("hidden").setValue(Boolean.TRUE);
          }
          addBlockToList(bUnitLayoutData, subsectionBlockStack, "objects");

          // Populate the layout defn+data with the values from rwDataMap
          // if there are anything to add to the layout defn
          if (bUnitLayoutDef != null) {
            Iterator<Map.Entry<String, String>> iter = rwDataMap.entrySet().iterator();
            while (iter.hasNext()) {
              Map.Entry<String, String> current = iter.next();
              // Every key in rwDataMap must already exist as a property of the definition block. A
              // missing one throws, is stored below, and stops the remaining copies.
              bUnitLayoutDef.getProperty(current.getKey()).setValue(current.getValue());
            }
          }
        }
      } catch (Exception e) {
        storeException(e);
      }

    }

    public void onObject(RWBean rwBean, RWObject rwObject, MarkupOutput output) {
    }

    /**
     * Tests in one place whether a view bean, or else its definition view bean, is a visualization.
     * 
     * @param vb
     *            the ViewBean to be tested
     * @param androidOnly
     *            whether to test for Android visualizations only
     * @return true if the viewbean or its definition is a visualization
     **/
    private boolean isVisualization(ViewBean vb, boolean androidOnly) throws WebObjectsException, WebBeanException {

      // Falls back to the definition view bean when the bean itself is not recognised.
      boolean isVis = (androidOnly ? isAndroidVisualization(vb) : MojoRWDTransform.this.isVisualization(vb));

      if (!isVis) {
        ViewBean defViewBean = getDefinitionViewBean(vb);

        // Capture viewbeans that don't have a valid screen name, but have a valid view def..
        if (defViewBean != null) {
          isVis = (androidOnly ? isAndroidVisualization(defViewBean) : MojoRWDTransform.this.isVisualization(defViewBean));
        }
      }
      return isVis;
    }

    public void onObject(ViewBean viewBean, RWObject rwObject, MarkupOutput output) {
      RWGridGraphDef rwGridGraphDef = (RWGridGraphDef) rwObject.getDefinition();
      RWGridGraphObject rwGridGraphObject = (RWGridGraphObject) rwObject;

      try {
        // Quick switch forces mode 7, the combined grid/graph block.
        int displayMode = (isQuickSwitchEnabled(rwGridGraphDef) ? 7 : rwGridGraphDef
            .getDisplayMode());

        boolean visualizationVB = isVisualization(viewBean, false);

        // A grid/graph whose key appears in the "sdpKeys" JSON of the request is not treated as a
        // visualization here. It still can be when it is an Android visualization.
        String sdpKeysinRequest = viewBean.getBeanContext().getRequestKeys().getValue("sdpKeys");
        if (sdpKeysinRequest != null) {
          JSONObject json_sdpKeys = new JSONObject(sdpKeysinRequest);

          String gridGraphKey = rwGridGraphDef.getKey();
          if (json_sdpKeys.has(gridGraphKey)) visualizationVB = false;
        }

        boolean androidVis = isVisualization(viewBean, true);
        if (!androidVis) {
          ViewBean defViewBean = getDefinitionViewBean(viewBean);
          if (defViewBean != null) {
            androidVis = isAndroidVisualization(defViewBean);
          }
        }

        Map<String, String> rwDataMap = new HashMap<String, String>();
        Block layoutDefn = null;

        String gridKey = rwGridGraphDef.getKey();
        if (buildDefnTree) {
          // Find our defined attributes for this unit based on its key.
          Block bUnits = (Block) bRWLayoutDef.getProperty("units").getValue();
          BlockProperty unitProperty = bUnits.getProperty(gridKey);
          layoutDefn = (Block) unitProperty.getValue();
        }

        if (buildDataTree) {

          // An invalid visualization is rendered as a grid instead
          String configXML = VisualizationsHelper.getVisualizationSettings(viewBean).getSelectedVisualization();
          boolean isValidVis = VisualizationsHelper.isValidVisualization(viewBean.getVisualizationViewMode(),
              configXML, getAppContext(), -1);

          Block rwGridGraphLayoutData = null;
          if (visualizationVB || androidVis) {
            if (isValidVis) {
              rwGridGraphLayoutData = createRWVisualizationBlock(viewBean, rwGridGraphDef, rwGridGraphObject, rwDataMap);
            } else {
              // An invalid visualization falls back to a grid. "visName" keeps the selected
              // configuration so clients can tell.
              rwGridGraphLayoutData = createRWGridBlock(viewBean, rwGridGraphDef, rwGridGraphObject, rwDataMap);
              rwGridGraphLayoutData.setOrCreateProperty("visName", "String", configXML);
            }
          } else {
            switch (displayMode) {
              case 1: {
                rwGridGraphLayoutData = createRWGridBlock(viewBean, rwGridGraphDef, rwGridGraphObject, rwDataMap);
                break;
              }

              case 2: {
                rwGridGraphLayoutData = createRWGraphBlock(viewBean, rwGridGraphDef, rwGridGraphObject, rwDataMap);
                break;
              }
              case 7: {
                rwGridGraphLayoutData = createRWGridGraphBlock(viewBean, rwGridGraphDef, rwGridGraphObject, rwDataMap);
                break;
              }
              default: {
                // An unexpected mode adds no block, copies no data into the definition and adds no
                // highlight style.
                System.err.println("This display mode is unexpected! " + "mode=" + rwGridGraphDef.getDisplayMode());
                return;
              }
            }
          }

          addTemplateExtraInfo(rwGridGraphLayoutData, viewBean, rwGridGraphObject);

          // Added only while a subsection is open.
          if (rwGridGraphLayoutData != null && !subsectionBlockStack.isEmpty()) {
            addBlockToList(rwGridGraphLayoutData, subsectionBlockStack, "objects");
          }
        }

        // When buildDataTree is false, rwDataMap stays empty and nothing is copied.
        if (layoutDefn != null) {
          Iterator<Map.Entry<String, String>> iter = rwDataMap.entrySet().iterator();
          while (iter.hasNext()) {
            Map.Entry<String, String> current = iter.next();
            layoutDefn.getProperty(current.getKey()).setValue(current.getValue());
          }
        }

        WebFormat wf = rwGridGraphDef.getFormat();

        if (null != xtabStyles && xtabStyles.get(gridKey) != null) {
          Block style = xtabStyles.get(gridKey);

          // 16167264 is the value used when the format has no selector selection color. A result
          // of -1 adds no highlight.
          int selectorColor = WFProperty.SelectorSelectionColor.getIntValue(wf, 16167264);

          if (selectorColor != -1) {
            BlockProperty bp = style.getProperty("css");

            String highlightStyle = ".sc_" + gridKey + " { " + "background: none no-repeat scroll 0 0 #"
                + HTMLHelper.convertColorDecimalToRGB(selectorColor) + " !important; opacity: 0.5; filter: none !important"
                + "}";

            // Appends to the existing CSS, so each call for the same grid key adds another rule.
            bp.setValue(bp.getValue() + highlightStyle);
          }
        }
      } catch (WebTransformException exc) {
        storeException(exc);
        System.err.println("Unable to add a Transform to the ViewBean: " + templateStyleParam.getValue() + ": "
            + exc.getMessage());
      } catch (TransformDoesNotExistException exc) {
        storeException(exc);
        System.err.println("Unable to add a Transform to the ViewBean: " + templateStyleParam.getValue() + ": "
            + exc.getMessage());

      } catch (WebObjectsException exc) {
        storeException(exc);
        System.err.println("Unable to determine visibility of Unit: " + rwGridGraphDef.getKey() + ": " + exc.getMessage());
      } catch (Exception e) {
        storeException(e);
        System.err.println("Unable to create a Block for key: " + rwGridGraphDef.getKey() + ": " + e.getMessage());
      }
    }

    /*
     * Provides additional information for the Native Clients to know about the form. ie. It can be used to make
     * decisions about visuals of the UI for example.
     */
    protected void addTemplateExtraInfo(Block rwGridGraphLayoutData, ViewBean viewBean, RWGridGraphObject rwGridGraphObject) {

      // Errors here are logged, not stored, so missing selector info never fails the document.
      try {

        Block targetAttachInfo = null;
        RWGridGraphDef rwGridGraphDef = (RWGridGraphDef) rwGridGraphObject.getDefinition();

        // Only continue if the grid/graph has controls.
        if (!rwGridGraphDef.hasControls()) {
          return;
        }

        List<RWControl> controls = rwGridGraphDef.getControls();

        if (controls != null) {
          // Only type 6 controls are used. Each match replaces the previous block, so only the
          // last one is attached as "sc".
          for (RWControl nextControl : controls) {
            if (nextControl.getType() == 6) {
              targetAttachInfo = BlockFactory.getInstance().newBlock("TitleSelectorDef");

              if (nextControl.hasTargets() && targetAttachInfo != null) {
                targetAttachInfo.put("ck", nextControl.getKeyContext());
                targetAttachInfo.put("ckey", nextControl.getKey());
                StringBuilder builder = new StringBuilder();
                Enumeration<RWUnitDef> targets = nextControl.getTargets();
                if (targets.hasMoreElements()) {
                  builder.append(targets.nextElement().getKey());
                  while (targets.hasMoreElements()) {
                    RWUnitDef target = targets.nextElement();
                    // The keys are separated by char 30, the same separator getTargetsAsString
                    // uses.
                    builder.append((char) 30).append(target.getKey());
                  }
                }

                if (builder.length() > 0) {
                  targetAttachInfo.put("tks", builder.toString());

                }
                targetAttachInfo.put("ct", nextControl.getType());
                targetAttachInfo.put("all", nextControl.isShowAll());
              }

              // Every type 6 control is cast to RWMultiUnitSelector.
              WebExpression we = ((RWMultiUnitSelector) nextControl).getExpression();
              if (we != null && targetAttachInfo != null) {
                ExpressionBlockBuilder expBuilder = new ExpressionBlockBuilder(we, getAppContext(), getLocale(false,
                    Locale.US));
                Block expBlock = expBuilder.build();
                targetAttachInfo.put("exp", expBlock);
              }

              // add data so that the clients know what fields are on the selector
              String[] groupbyTargetKeys = nextControl.getGroupByTargetKeys();
              Block gbTargets = BlockFactory.getInstance().newBlock();
              if (groupbyTargetKeys != null) {
                for (int gbi = 0; gbi < groupbyTargetKeys.length; gbi++) {
                  // Keyed by position, "0", "1" and so on, in the order getGroupByTargetKeys
                  // returns them.
                  gbTargets.setOrCreateProperty(Integer.toString(gbi), "String", groupbyTargetKeys[gbi]);
                }
              }
              if (targetAttachInfo != null) {
                targetAttachInfo.put("cgb", gbTargets);
              }
            }
          }
        }
        // Attach the selector info to the grid/graph block.
        if (targetAttachInfo != null) {
          // The grid/graph block may be null when a display mode produced none. The resulting
          // exception is logged by the catch below.
          rwGridGraphLayoutData.put("sc", targetAttachInfo);
        }

      } catch (Exception e) {
        Log.logger.logp(Level.SEVERE, "com.ralrerix.web.app.transforms.MojoRWDTransform", "addTemplateExtraInfo",
            "Unable to add selector control template info: " + e.getMessage());
      }
    }

    /**
     * Whether the view bean uses an Android visualization style.
     * 
     * @param vb
     * @return true if the Android visualization of the view bean is an Android visualization style
     **/
    protected boolean isAndroidVisualization(ViewBean vb) throws WebObjectsException, WebBeanException {
      String fileName = getAndroidVisualization(vb);
      return isAndroidVisualizationStyle(fileName);
    }

  } // end RWLayoutContext
}
