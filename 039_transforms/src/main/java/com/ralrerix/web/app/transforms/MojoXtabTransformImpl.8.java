package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.blocks.BlockFactory;
import com.ralrerix.web.blocks.BlockList;
import com.ralrerix.web.objects.WebDrillMap;
import com.ralrerix.web.objects.WebDrillPath;
import com.ralrerix.web.objects.WebElement;
import com.ralrerix.web.objects.WebElements;
import com.ralrerix.web.objects.WebFormSort;
import com.ralrerix.web.objects.WebGridHeaders;
import com.ralrerix.web.objects.WebHeader;
import com.ralrerix.web.objects.WebMetric;
import com.ralrerix.web.objects.WebMetricHeader;
import com.ralrerix.web.objects.WebMetricSort;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebReportGrid;
import com.ralrerix.web.objects.WebRow;
import com.ralrerix.web.objects.WebSort;
import com.ralrerix.web.objects.WebSorts;
import com.ralrerix.web.objects.WebTemplate;
import com.ralrerix.web.objects.WebTemplateAttribute;
import com.ralrerix.web.objects.WebTemplateMetric;
import com.ralrerix.web.objects.WebTemplateMetrics;
import com.ralrerix.web.objects.WebTemplateUnit;
import com.ralrerix.web.objects.WebTitle;
import com.ralrerix.web.objects.WebTransactableUnit;
import com.ralrerix.web.objects.rw.RWGridGraphDef;
import com.ralrerix.web.transform.FormalParameter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MojoXtabTransformImpl extends MojoTemplateTransformImpl implements GridTransformHelper.ControlSelectionCheck {

   /**
    * Bit flags kept in the low 32 bits of a long that is shared with ActionTypeProperty. Each
    * instance adds, tests or clears its single bit.
    */
   static class ActionType {
      public static final ActionType STATIC            = new ActionType(0x00000000);
      public static final ActionType DRILLING          = new ActionType(0x00000001);
      public static final ActionType SELECTOR_CONTROL  = new ActionType(0x00000002);
      public static final ActionType HYPERLINK         = new ActionType(0x00000004);
      public static final ActionType SORT              = new ActionType(0x00000008);
      public static final ActionType PIVOT             = new ActionType(0x00000010);
      public static final ActionType EDIT              = new ActionType(0x00000020);
      public static final ActionType GROUP             = new ActionType(0x00000040);
      public static final ActionType CALCULATION       = new ActionType(0x00000080);
      public static final ActionType GROUP_EDIT        = new ActionType(0x00000100);
      public static final ActionType KEEP_ONLY         = new ActionType(0x00000200);
      public static final ActionType TOTAL_HEADER      = new ActionType(0x00000400);
      public static final ActionType HTML_TAG          = new ActionType(0x00000400);
      private int                    value;
      private static int             validation        = 0;

      private ActionType(int value) {
         if ((validation & value) > 0)
            throw new IllegalArgumentException("Cannot create new ActionType " + value + " - value already in use!");

         this.value = value;
      }

      public int value() {
         return value;
      }

      /**
       * The cast to int keeps property bits from making an action look present.
       */
      public boolean isPresent(long actions) {
         return ((int) actions & value) > 0;
      }

      public long add(long actions) {
         return actions | value;
      }

      public long clear(long actions) {
         return actions & ~value;
      }

      static public boolean hasActions(long actions) {
         // Only the low 32 bits count, so a value that carries only properties, such as TOTAL
         // alone, reports no actions.
         return (int) actions > 0;
      }

      /**
       * The cast drops the ActionTypeProperty bits above bit 31, so the client gets only the
       * action flags. For example, TOTAL combined with SORT (0x0000000200000008L) is sent as 8.
       */
      static public int convertForClient(long actions) {
         return (int) actions;
      }
   }

   static class ActionTypeProperty {
      public static final ActionTypeProperty NO_DEFAULT_HYPERLINK = new ActionTypeProperty(0x0000000100000000L);
      public static final ActionTypeProperty TOTAL                = new ActionTypeProperty(0x0000000200000000L);
      public static final ActionTypeProperty ON_TOTAL_ROW         = new ActionTypeProperty(0x0000000400000000L);
      public static final ActionTypeProperty REQUIRED_OBJECT      = new ActionTypeProperty(0x0000000800000000L);
      private long                           value;
      private static long                    validation           = 0;

      /**
       * Properties share one long with ActionType flags, so they must sit at bit 32 or above,
       * clear of the action bits.
       */
      private ActionTypeProperty(long value) {
         if (value < 0x0000000100000000L)
            throw new IllegalArgumentException("Value must be greater than 0x0000000100000000L");

         if ((validation & value) > 0)
            throw new IllegalArgumentException("Cannot create new ActionTypeProperty " + value + " - value already in use!");

         this.value = value;
      }

      public boolean isPresent(long properties) {
         return (properties & value) > 0;
      }

      public long add(long properties) {
         return properties | value;
      }

      public long clear(long properties) {
         return properties & ~value;
      }
   }

   private interface SubTotalTypes {
      public static final int SUBTOTAL          = 1;
      public static final int HEADER_ON_TOTAL_ROW = 2;

   }

   private enum DrillOptions {
      NO_DRILLING,
      DRILL_ANYWHERE,
      DRILL_WITHIN
   }

   Map<String, Boolean> appliedSorts;

   private FormalParameter nodeKeyParam;

   /**
    * Reads the report's drilling option setting.
    * 
    * @return the report drill option, NO_DRILLING when unset or unknown
    */
   private DrillOptions getDrillOption() {
      
      String reportDrillOption = ViewBeanTransformHelper.ReadReportSettings((getViewBean()), "GeneralTemplateProperties", "DrillingOptions");; 
     
      DrillOptions drillOptions = DrillOptions.NO_DRILLING;
      if ("0".equals(reportDrillOption)) {
         drillOptions = DrillOptions.NO_DRILLING; 
      }
      else if ("1".equals(reportDrillOption)) {
            drillOptions = DrillOptions.DRILL_ANYWHERE; 
         }
      else if ("2".equals(reportDrillOption)) {
            drillOptions = DrillOptions.DRILL_WITHIN; 
         }
      return drillOptions;
   }
   
   private boolean shouldIncludeDrillPath(WebDrillPath webDrillPath) {
      boolean result = false;
      String userPreferenceDrillOption = getAppContext().getPreferences().getValue("rwDrillOption");
      DrillOptions reportDrillOption = getDrillOption(); 
      // Preference "4" turns drilling off no matter what the report allows.
      if (reportDrillOption == DrillOptions.NO_DRILLING || "4".equals(userPreferenceDrillOption)) {
         return false; 
      } else if((reportDrillOption == DrillOptions.DRILL_WITHIN &&
                 ("6".equals(userPreferenceDrillOption) ||
                  "3".equals(userPreferenceDrillOption) ||
                  "5".equals(userPreferenceDrillOption))) ||
                (reportDrillOption == DrillOptions.DRILL_ANYWHERE && "6".equals(userPreferenceDrillOption))) {
         // In these report and preference combinations, only drill-within paths are offered.
         if (webDrillPath.isDrillWithin()) {
            result = true;
         }
      } else if(webDrillPath.getImportance() == 1 || 
                webDrillPath.getImportance() == 2 || webDrillPath.isDrillWithin()) {
         result = true;
      }
      return result;
   }
   
   private boolean isOnTotalRow(WebHeader header) throws WebObjectsException, WebBeanException {
      if (header == null)
         return false;
      // Only headers on axis 1 are checked, which matches the row headers read below.
      if (header.getTitle().getAxisType() != 1)
         return false;
      
      WebReportGrid grid = this.getGridData().getWebReportGrid();
      if (grid != null) {
         WebGridHeaders headers = grid.getRowHeaders();
         // Turns the header ordinal into an index within the current block of row headers. For
         // example, ordinal 5 with a block starting at 3 gives index 3. Anything outside the block
         // counts as not a total row.
         int index = header.getOrdinal() - headers.getBlockBegin() + 1;
         if (index < 0 || index >= headers.getBlockCount())
            return false;

         WebRow row = grid.getGridRows().get(index);
         if (row == null || row.isEmpty()) {
            return false;
         }

         // the row is a total row only if every cell in it is a total cell
         for (int i = 0, rowSize = row.size(); i < rowSize; i++) {
            int cellType = row.get(i).getType();
            // Type 2 is the cell type treated as a total here.
            if (cellType != 2)
               return false;
         }
         return true;
         
      }
      return false;
   }
   
   private boolean isTotalHeader(WebHeader header) {
      if (header == null)
         return false;
      // Checks the header itself and then each ancestor, so any total level above marks the whole
      // branch.
      return header.isTotal() || isTotalHeader(header.getParent());
   }

   private boolean isOnTotalColumn(WebHeader header) {
      if (header == null)
         return false;
      if (header.getTitle().getAxisType() != 2) 
         return false;
     
      // Unlike isTotalHeader, this starts at the parent, so a total header on its own does not
      // count as being on a total column.
      WebHeader parent =  header.getParent();
      while(parent!=null){
         if (parent.isTotal())
            return true;
         parent =  parent.getParent();   
      }
      return false;
   }
   
  
   
   /**
    * The map is built once on first use and then reused, so later sort changes are not reflected.
    * Form sorts are keyed as targetType!targetID!formID!formType. Metric sorts are keyed as
    * metricType!metricID! followed by each element ID and ';'. If two sorts produce the same key,
    * the later one wins, and axis 2 is read after axis 1.
    */
   private Map<String, Boolean> getAppliedSorts() {
      if (appliedSorts == null) {
         appliedSorts = new HashMap<String, Boolean>();
         StringBuilder sbSortKey;
         for (int axis = 1; axis <= 2; axis++) {
         // An exception stops reading only the current axis. Entries already added stay in the
         // map, and the other axis is still read.
         try {
            WebSorts sorts = getViewBean().getViewInstance().getTemplate().getAxis(axis).getSorts();
            for (int i = 0; i < sorts.size(); i++) {
               WebSort sort = sorts.get(i);
               sbSortKey = new StringBuilder();
               if (sort.getSortType() == 2) {
                  WebObjectInfo form = ((WebFormSort) sort).getTarget();
                  WebObjectInfo qual = ((WebFormSort) sort).getForm();
                  sbSortKey.append(String.valueOf(form.getType()));
                  sbSortKey.append("!");
                  sbSortKey.append(form.getID());
                  sbSortKey.append("!");
                  sbSortKey.append(qual.getID());
                  sbSortKey.append("!");
                  sbSortKey.append(String.valueOf(qual.getType()));
                  appliedSorts.put(sbSortKey.toString(), sort.isAscending());

               }
               if (sort.getSortType() == 4 || sort.getSortType() == 5) {
                  WebMetric metric = ((WebMetricSort) sort).getMetric();
                  sbSortKey.append(String.valueOf(metric.getType()));
                  sbSortKey.append("!");
                  sbSortKey.append(metric.getID());
                  sbSortKey.append("!");
                  WebElements elements = ((WebMetricSort) sort).getElements();
                  for (int k = 0; k < elements.size(); k++) {
                     WebElement element = elements.get(k);
                     sbSortKey.append(element.getID());
                     sbSortKey.append(";");
                  }
                  appliedSorts.put(sbSortKey.toString(), sort.isAscending());

               }
            }

         }
         catch (WebBeanException e) {
         }
         catch (WebObjectsException e) {
         }
         }

      }
      return appliedSorts;   
   }
   private Block createThresholdBlock(int threshodType, String imgName, String txtColor) throws Exception {
      Block threshold = BlockFactory.getInstance().newBlock("ThresholdModel");
      threshold.getProperty("ty").setValue(threshodType);
      // Type 2 stores imgName as the colour. Type 3 uses imgName as text and txtColor as the
      // colour. Any other type sets only "ty".
      switch (threshodType) {
      case 1:
         threshold.getProperty("img").setValue(imgName);
         break;
      case 2:
         threshold.getProperty("clr").setValue(imgName);
         break;
      case 3:
         threshold.getProperty("txt").setValue(imgName);
         threshold.getProperty("clr").setValue(txtColor);
         break;

      default:
         break;

      }
      return threshold;
   }
   /**
    * Bit 1 of the transaction flags marks the unit as editable, and bit 0x10000000 marks it as
    * required. A null unit is neither.
    */
   static boolean isEditable(WebTransactableUnit tu) { return tu != null && (tu.getTransactionFlags() & 1) > 0; }
   static boolean isRequired(WebTransactableUnit tu) { return tu != null && (tu.getTransactionFlags() & 0x10000000) > 0; }
   static WebTransactableUnit getTransactableUnit(WebTemplate template, WebTemplateUnit target, String unitID) throws WebObjectsException, WebBeanException {
      WebTransactableUnit tu = null;

      // Unit types other than 1 and 3 always return null.
      switch (target.getUnitType()) {
         case 1: {
            // Attribute units on a crosstab template never yield a transactable unit.
            if (isCrosstab(template))
               return null;
            
            WebTemplateAttribute w = (WebTemplateAttribute)target.getTarget();
            if (null != w)
               tu = w.findTransactableUnit(unitID);
         }
         break;

         case 3: {
            WebTemplateMetrics metrics = (WebTemplateMetrics)target.getTarget();
            WebTemplateMetric metric = metrics.getItemById(unitID);

            if (null != metric)
               tu = metric.getTransactableUnit();
            
         }
      }

      return tu;
   }
   
   @SuppressWarnings("unused")
   private RWGridGraphDef getRWGridGraphDef() throws WebBeanException, WebObjectsException {
      RWGridGraphDef currentNode = null;    
      if (isRWBean()) {
         // An empty node key yields null instead of a lookup.
         String objkey = nodeKeyParam.getValue().toString(); 
         if (StringUtils.isNotEmpty(objkey)) {
            currentNode = (RWGridGraphDef) rwBean().getRWInstance().getDefinition().findUnit(objkey);
         }
      }
      return currentNode;
   }
   
   @SuppressWarnings("unused")
   private BlockList getIntegerValueListBlock(List<Integer> data, String propertyName) {
      BlockFactory bf =  BlockFactory.getInstance();
      BlockList kl = bf.newBlockList();
      
      // Produces one block per integer, in list order, each holding the value under propertyName.
      for (Integer i:data) {
         Block k = bf.newBlock();
         k.setOrCreateProperty(propertyName, "Integer", i);
         kl.add(k);
         
      }
      return kl;
   }
   
   /**
    * Only template metric headers can be derived, and all other headers return false.
    */
   private boolean isDerivedMetric(WebHeader header) {
      boolean isDerivedMetric = false;
      if (isTemplateMetric(header)) {
         WebMetricHeader metricHeader = (WebMetricHeader) header;   
         // Any failure is logged, and the metric is then treated as not derived.
         try {
            if(getViewBean() != null && getViewBean().getViewInstance() != null)
            isDerivedMetric = getViewBean().getViewInstance().getWorkingSet().isDerivedMetric(metricHeader.getWebMetric());
         } catch (IllegalArgumentException | WebObjectsException | WebBeanException e) {
            Log.logger.logp(Level.WARNING, MojoXtabTransformImpl.class.getName(), "isDerivedMetric", e.getMessage());
         }          
      }
      return isDerivedMetric;
   }
   
   private void sortWebDrillMap(WebDrillMap drillMap) {
      // The map is sorted in place, and only when grouping by type or sorting names is turned on.
      int groupItem = getAppContext().getPreferences().getIntValue("groupContextMenuDrillPathsByType", 0);
      int sortSetsBy = getAppContext().getPreferences().getIntValue("sortSetNamesAndDrillPaths", 0);
      if(groupItem == 1 || sortSetsBy == 1){
          drillMap.sort(new DrillPathsComparator(groupItem == 1, sortSetsBy == 1));
      }
   }
   
   private boolean getDrillWithin(WebDrillPath drillPath, boolean isReattach) {
      // Mode "1" (the default) follows the path. Mode "3" never drills within. Mode "2" follows
      // the path except when reattaching. Any other mode gives false.
      String drillWithinMode = getAppContext().getPreferences().getValue("rwDrillWithinMode", "1");
      boolean drillWithin = false;
      if("1".equals(drillWithinMode)) {
         drillWithin = drillPath.isDrillWithin();
      }else if("3".equals(drillWithinMode)) {
         drillWithin = false;
      }else if("2".equals(drillWithinMode)) {
         if(drillPath.isDrillWithin()) {
            if(isReattach) {
               drillWithin = false;
            }
            else {
               drillWithin = true;
            }
         }
         else {
            drillWithin = false;
         }
      }
      return drillWithin;
   }
   
   private WebDrillMap getDrillMap(WebTitle title) {
      // The full drill map is returned, not the unique subset. Only when the unique subset is
      // empty and the unit type is 3 does it fall back to the grid drill map. A failure while
      // reading the unit type yields null.
      WebDrillMap drillMap = title.getDrillMap();
      if (drillMap != null) {
         WebDrillMap d = drillMap.getUniqueDrillPaths();
         if (d == null || d.size() == 0) {
            try {
               if (title.getWebTemplateUnit().getUnitType() == 3) {
                  drillMap = title.getGridDrillMap();
               }
            } catch (WebObjectsException e) {
               drillMap = null;
            }
         }
      }

      return drillMap;
   }
   
   private boolean hasDrillPathsWithHighImportanceAvailable(WebDrillMap drillMap) {
      return drillMap != null && drillMap.getDrillPathsWithHighImportance() != null && !drillMap.getDrillPathsWithHighImportance().isEmpty();
   }
   
   private boolean hasOnDemandDrill() {
     // On-demand drilling needs preference "5" and a report setting that allows drilling.
     return ("5".equals(getAppContext().getPreferences().getValue("rwDrillOption")) && getDrillOption() != DrillOptions.NO_DRILLING);
   }

}
