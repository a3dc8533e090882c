package com.ralrerix.web.beans;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.objects.WebAttribute;
import com.ralrerix.web.objects.WebAttributeForm;
import com.ralrerix.web.objects.WebDefaultSort;
import com.ralrerix.web.objects.WebFormSort;
import com.ralrerix.web.objects.WebFormat;
import com.ralrerix.web.objects.WebMetric;
import com.ralrerix.web.objects.WebMetricSort;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebSort;
import com.ralrerix.web.objects.WebSorts;
import com.ralrerix.web.objects.WebWorkingSet;
import com.ralrerix.web.objects.rw.RWSectionDef;
import com.ralrerix.web.objects.rw.RWSubsectionDef;
import com.ralrerix.web.objects.rw.RWUnitDef;
import java.util.StringTokenizer;

class RWEventHandlerImpl extends ObjectEventHandlerImpl implements EnumRWBeanEvents, EnumViewBeanEvents {

   /**
    * Only units of type 4 are handled; for any other type this returns without writing anything. A
    * non-horizontal section takes the value through the dependency-aware setter. A horizontal one
    * gets it written only on the first subsection of the outermost horizontal ancestor, so the
    * whole horizontal run shares one height.
    */
   private void setSubsectionHeightProperty(RWUnitDef unit, String type, String name, String value) throws WebObjectsException {
      if(unit.getType() != 4) return;
      
      RWSectionDef section =  ((RWSectionDef)unit);
      
      if(! section.isHorizontal()) { //this will change all other values.
          setPropertyValueWithDependencies(unit.getFormat(), type, name, value);
          return;
      }

      // Climbs first, so a value set from any section inside a horizontal chain lands on the same
      // first subsection.
      RWSectionDef root = getHorizontalRoot(section);
      RWSectionDef fsection = getFirstSubSection(root);
      WebFormat firstSectionFormat = fsection.getFormat();
      // This is a plain setValue, not setPropertyValueWithDependencies, so no dependent values
      // change here.
      firstSectionFormat.setValue(type, name, value);
      // Re-asserts horizontal orientation on the subsection unless its parent is of type 4's
      // sibling type 5, whose orientation is left untouched.
      if(fsection.getParent().getType() != 5)
         fsection.setHorizontal(true);
   }
   
   /**
    * Looks under child 0 for the first child of type 4. If none exists, child 0 itself is
    * returned, so callers always get a section and never null. Child 0 must exist and be an
    * RWSectionDef, or this throws.
    */
   private static RWSectionDef getFirstSubSection(RWSectionDef element) {
      RWSectionDef root = (RWSectionDef) element.getChild(0);
      for(int i = 0;i < root.getChildCount() ;i++) {
         if(root.getChild(i).getType() == 4) {
            return (RWSectionDef)root.getChild(i);
         }
      }
      return root;
   }
   
   /**
    * Precondition: every section on the way up must have a parent. If the chain of horizontal
    * parents reaches a unit whose getParent() is null, the loop throws a NullPointerException.
    */
   private RWSectionDef getHorizontalRoot(RWSectionDef section) {
      RWSectionDef root = section;
      while(root.getParent().isHorizontal()) root=root.getParent(); //iterate up while the parent is horizontal
      return root;
   }
   
   /**
    * True only for units of type 4 with one of the four FormattingSize names Height, HeightMode,
    * CanGrow or CanShrink. Names are matched case-sensitively, and a null type or name throws.
    */
   private boolean isSubsectionHeightProperty(String type, String name, RWUnitDef _unit) {

      boolean result = false;
      
      if(_unit.getType() != 4) 
         return result;
      
      if(type.equals( "FormattingSize")) {
         if(name.equals( "Height") || 
            name.equals( "HeightMode") || 
            name.equals( "CanGrow") || 
            name.equals( "CanShrink") ) {
            result = true;
         }
      }
      return result;
   }
   
   /**
    * Acts only on units of type 1 and the two FormattingGroup orientation names. An empty value is
    * ignored entirely, and every other property falls through without effect.
    */
   private void setSectionOrientationProps(RWUnitDef unit,  String type, String name, String value) throws WebObjectsException {
      if(unit.getType() != 1)
         return;
      
      if(type.equals( "FormattingGroup" )){
         if(name.equals( "IsDataHorizontal" ) || name.equals( "IsChildrenHorizontal" )){
            if(!StringUtils.isEmpty(value)) {
               RWSectionDef section =  ((RWSectionDef)unit);
               // Group-by level 100 is treated as the leaf. Only there is the orientation value
               // itself stored; higher levels instead copy the largest height down to their first
               // subsection.
               if(section.getGroupByLevel() == 100) { //only apply settings for leaf level
                  // Turning children vertical also clears the horizontal flag on the previous
                  // group-by's section. That step is skipped when there is no previous group-by.
                  if(name.equals( "IsChildrenHorizontal") && ("0").equals(value)) { //we are making parent vertical, should restore height
                     setPropertyValueWithDependencies(section.getFormat(), type, name, value); //we have reference to the sub sectiondefs so we can make logical changes
                     if(section.getGroupBy().getPrevious()!=null)
                        section.getGroupBy().getPrevious().getSection().setHorizontal(false);
                     return;
                  }
                  if(name.equals("IsDataHorizontal") && ("-1").equals(value)) { 
                     //we are making horizontal
                     setPropertyValueWithDependencies(section.getFormat(), type, name, value); //we have reference to the sub sectiondefs so we can make logical changes
                  }else if(name.equals("IsDataHorizontal") && ("0").equals(value)) { //we are making parent vertical, should restore height
                     setPropertyValueWithDependencies(section.getFormat(), type, name, value); //we have reference to the sub sectiondefs so we can make logical changes
                     section.setHorizontal(false);
                  }else {
                     // Any other leaf value, such as IsChildrenHorizontal set to "-1", only flips
                     // the flag. Here "-1" means horizontal and every other string means vertical.
                     section.setHorizontal(("-1").equals(value)); //RWManipulation will set these directly (so we won't call SetPropertyValueWithDependencies)
                  }
                  return;
               }
               RWSectionDef sectionFormat = getFirstSubSection(section); //otherwise we are down, and need to update the actual section for showing properties.
               // The null seed means the first comparison is against a height of 0. Header, footer
               // and details heights are compared all the way down the group-by chain.
               String height = getMaxHeight(section, null);//get maximum height of this group by
               setPropertyValueWithDependencies(sectionFormat.getFormat(), "FormattingSize", "Height", height);
               // Same rule as at the leaf: only "-1" makes the section horizontal.
               section.setHorizontal(("-1").equals(value));
            }
            return;
         }
      }
   }
   
   /**
    * Recurses through child 1 until it reaches level 100, so every non-leaf section on the path
    * must have at least two children. Ties keep the earlier candidate, because maxHeight prefers
    * its first argument on >=. Example: header 0.5, footer 0.5 and details 0.3 give the header's
    * "0.5".
    */
   private String getMaxHeight(RWSectionDef section, RWSectionDef max) throws WebObjectsException {
      max = maxHeight(max, getHeader(section));
      max = maxHeight(max, getFooter(section));
      if(section.getGroupByLevel() == 100) {
         RWSectionDef RWSectionDef = getDetails(section);
         max = maxHeight(max, RWSectionDef);
         if(max != null) {
            return max.getFormat().getValue("FormattingSize", "Height");
         } else {
            // Only reached when header, footer and details are all null, so maxHeight kept the
            // null seed.
            return String.valueOf(0.0); //this should never happen, just in case
         }
      }
      return getMaxHeight((RWSectionDef) section.getChild(1), max);
   }
   
   private static RWSectionDef maxHeight(RWSectionDef sectionDef1, RWSectionDef sectionDef2) throws NumberFormatException, WebObjectsException {
      // A null argument or an unparsable height counts as 0.0. Two nulls return null.
      return (getHeight(sectionDef1) >= getHeight(sectionDef2)) ? sectionDef1: sectionDef2;
   }
   
   private static double getHeight(RWSectionDef rwSectionDef) throws WebObjectsException {
      if(rwSectionDef != null) {
         WebFormat format = rwSectionDef.getFormat();
         try {
            // A missing Height defaults to "0". A non-numeric value is also treated as 0 instead
            // of failing the comparison.
            return Double.parseDouble(format.getValue("FormattingSize", "Height", "0"));
         } catch (NumberFormatException numberformatexception) {
            return 0.0;
         }
      } else {
         return 0.0;
      }
   }
   
   private static RWSectionDef getHeader(RWSectionDef sectionDef) {
      return getFirstSubSection((RWSectionDef) sectionDef.getChild(0));
   }
   
   private static RWSectionDef getFooter(RWSectionDef sectionDef) {
      RWSectionDef footer = null;
      // Footer and details are only looked up when there are exactly three children, at indexes 2
      // and 1. With any other count both are null, while the header is still read from child 0.
      if(sectionDef.getChildCount() == 3) {
         footer = getFirstSubSection((RWSectionDef) sectionDef.getChild(2));
      }
      return footer;
   }
   
   private static RWSectionDef getDetails(RWSectionDef sectionDef) {
      RWSectionDef details = null;
      if(sectionDef.getChildCount() == 3) {
         details = getFirstSubSection((RWSectionDef) sectionDef.getChild(1));
      }
      return details;
   }
   
   private boolean handleApplyNow(RWBeanImpl rwbean, WebEvent event) throws WebBeanException, WebObjectsException {
      if(Log.logger.isLoggable(Level.FINE)) {
         Log.logger.logp(Level.FINE, "com.ralrerix.web.beans.RWEventHandlerImpl", "handleApplyNow", "ENTRY");
      }
      boolean result = false;
      try {
         // Returns true only if applyChanges completes. If it throws, the exception propagates and
         // the logged RETURN value stays false.
         getRWManipulator(rwbean).applyChanges();
         result = true;
         return result;
      } finally {
         if(Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, "com.ralrerix.web.beans.RWEventHandlerImpl", "handleApplyNow", "RETURN", String.valueOf(result));
         }
      }
   }
   
   private boolean handleSortsClear(RWBeanImpl rwbean, WebEvent event) throws WebBeanException, WebObjectsException {
      if(Log.logger.isLoggable(Level.FINE)) {
         Log.logger.logp(Level.FINE, "com.ralrerix.web.beans.RWEventHandlerImpl", "handleSortsClear", "ENTRY");
      }
      try {
         String sectionKey = event.getArgumentValue(2048007);
         RWUnitDef unit = getDefinition(rwbean).findUnit(sectionKey);
         if(unit == null)
            throw new IllegalArgumentException("Could not find section with key '" + sectionKey + "'");
         if(!(unit instanceof RWSectionDef))
            throw new IllegalArgumentException("Key '" + sectionKey + "' does not correspond to a section definition");
         RWSectionDef rwsectiondef = (RWSectionDef)unit;
         if(rwsectiondef.getGroupBy() == null)
            throw new IllegalArgumentException("Section '" + rwsectiondef.getKey() + "' does not have a corresponding group by - sorting aborted");
         WebSorts sorts = rwsectiondef.getGroupBy().getSorts();
         // A null sort collection is tolerated and the event still reports success.
         if(sorts != null)
            sorts.clear();
         boolean flag = true;
         return flag;
      } finally {
         if(Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, "com.ralrerix.web.beans.RWEventHandlerImpl", "handleSortsClear", "RETURN");
         }
      }
   }
   
   private boolean handleSorts(RWBeanImpl rwbean, WebEvent event) throws WebBeanException, WebException, WebObjectsException {
      if(Log.logger.isLoggable(Level.FINE)) {
         Log.logger.logp(Level.FINE, "com.ralrerix.web.beans.RWEventHandlerImpl", "handleSorts", "ENTRY");
      }
      try {
         
         // Defaults to one sort when the count argument is absent or empty. A non-numeric count is
         // logged and rethrown as a WebException before any sort is applied.
         int numSorts = 1;
         String numSortsStr = event.getArgumentValue(2048047);
         try {
            if(numSortsStr != null && numSortsStr.length() > 0)
               numSorts = Integer.parseInt(numSortsStr);
         } catch(NumberFormatException exception) {
            WebException e = new WebException("Illegal argument", exception);
            Log.logger.logp(Level.SEVERE, "com.ralrerix.web.beans.RWEventHandlerImpl", "handleSorts", "EXCEPTION", e);
            throw e;
         }
         // Each sort is applied as soon as it is parsed. A bad key at index i throws after sorts
         // 0..i-1 were already changed.
         for(int i = 0; i < numSorts; i++) {
            
            String sortKey = event.getArgumentValue(2048044, i);
            String isAscending_string = event.getArgumentValue(2048045, i);
            
            String form_string = null;
            
            // The key has the form "sectionKey;formId". The section part is required, and extra
            // tokens are ignored. Because StringTokenizer skips empty tokens, "key;;x" reads "x"
            // as the form. A null sortKey throws a NullPointerException here.
            StringTokenizer token = new StringTokenizer(sortKey, ";");
            String sectionKey = getNextToken(token, sortKey, true);
            if(token.hasMoreTokens()) form_string = getNextToken(token, sortKey, false);
           
            handleSingleSort(rwbean, sectionKey, isAscending_string, form_string);
         }
         
         return true;
      } finally {
         if(Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, "com.ralrerix.web.beans.RWEventHandlerImpl", "handleSorts", "RETURN");
         }
      }
   }
   
   private boolean handleDetailsSorts(RWBeanImpl rwbean, WebEvent event) throws WebBeanException, WebException, WebObjectsException {
      if(Log.logger.isLoggable(Level.FINE)) {
         Log.logger.logp(Level.FINE, "com.ralrerix.web.beans.RWEventHandlerImpl", "handleDetailsSorts", "ENTRY");
      }
      try {
         
         int numSorts = 1;
         String numSortsStr = event.getArgumentValue(2048047);
         try {
            if(numSortsStr != null && numSortsStr.length() > 0)
               numSorts = Integer.parseInt(numSortsStr);
         } catch(NumberFormatException exception) {
            WebException e = new WebException("Illegal argument", exception);
            Log.logger.logp(Level.SEVERE, "com.ralrerix.web.beans.RWEventHandlerImpl", "handleDetailsSorts", "EXCEPTION", e);
            throw e;
         }
         for(int i = 0; i < numSorts; i++) {
            
            String sortKey = event.getArgumentValue(2048044, i);
            String isAscending_string = event.getArgumentValue(2048045, i);
            
            String objectId_string = null;
            String objectType_string = null;
            String form_string = null;
            
            // The key has the form "sectionKey;objectId;objectType;formId". Only the section part
            // is checked here; the id and type are validated in handleSingleDetailsSort.
            StringTokenizer token = new StringTokenizer(sortKey, ";");
            String sectionKey = getNextToken(token, sortKey, true);
            if(token.hasMoreTokens()) objectId_string = getNextToken(token, sortKey, false);
            if(token.hasMoreTokens()) objectType_string = getNextToken(token, sortKey, false);
            if(token.hasMoreTokens()) form_string = getNextToken(token, sortKey, false);
           
            handleSingleDetailsSort(rwbean, sectionKey, objectId_string, objectType_string, isAscending_string, form_string);
         }
         
         return true;
      } finally {
         if(Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, "com.ralrerix.web.beans.RWEventHandlerImpl", "handleDetailsSorts", "RETURN");
         }
      }
   }
   
   private void handleSingleDetailsSort(RWBeanImpl rwbean, String sectionKey, String objectId_string, String objectType_string, String isAscending_string, String form_string) throws WebBeanException, WebObjectsException {
      RWUnitDef unit = getDefinition(rwbean).findUnit(sectionKey);
      if(unit == null)
         throw new IllegalArgumentException("Could not find section with key '" + sectionKey + "'");
      if(!(unit instanceof RWSectionDef))
         throw new IllegalArgumentException("Key '" + sectionKey + "' does not correspond to a section definition");
      RWSectionDef rwsectiondef = (RWSectionDef)unit;
      if(rwsectiondef.getGroupBy() == null)
         throw new IllegalArgumentException("Section '" + rwsectiondef.getKey() + "' does not have a corresponding group by - sorting aborted");
      
      //else we are ok to add
      
      if(StringUtils.isEmpty(objectId_string)) {
         throw new IllegalArgumentException("objectID specified was invalid");
      }
      if(StringUtils.isEmpty(objectType_string)) {
         throw new IllegalArgumentException("objectType specified was invalid");
      }
      WebSorts sorts = rwsectiondef.getGroupBy().getSorts();
      // A non-numeric type throws a NumberFormatException here, after the empty checks above.
      int objectType = Integer.parseInt(objectType_string);
      WebObjectInfo target = getObject(objectId_string, objectType);

      // Type 12 always adds a new form sort, unlike handleSingleSort, which may toggle an existing
      // one. A form of "-1" adds a default sort instead.
      if (objectType == 12) //attributes get a form sort
         addFormSort(rwsectiondef, target, form_string, sorts, isAscending_string);
      else if(objectType == 4) {
         // Type 4 always appends a new metric sort; existing sorts are kept.
         WebMetricSort sort = (WebMetricSort) sorts.add(4);
         WebMetric targetMetric = (WebMetric) target; //since we checked object type above, this is ok.
         sort.setMetric(targetMetric);
         sort.setAscending(getSortAscending(isAscending_string));
      }
      else applyDefaultSortArguments(target, sorts, isAscending_string);

   }
   
   private void handleSingleSort(RWBeanImpl rwbean, String sectionKey, String isAscending_string, String form_string) throws WebBeanException, WebObjectsException {
      RWUnitDef unit = getDefinition(rwbean).findUnit(sectionKey);
      if(unit == null)
         throw new IllegalArgumentException("Could not find section with key '" + sectionKey + "'");
      if(!(unit instanceof RWSectionDef))
         throw new IllegalArgumentException("Key '" + sectionKey + "' does not correspond to a section definition");
      RWSectionDef rwsectiondef = (RWSectionDef)unit;
      if(rwsectiondef.getGroupBy() == null)
         throw new IllegalArgumentException("Section '" + rwsectiondef.getKey() + "' does not have a corresponding group by - sorting aborted");
      if (rwsectiondef.getGroupBy().getUnit() == null)
         throw new IllegalArgumentException("Section '" + rwsectiondef.getKey() + "' does not have a corresponding group by unit - sorting aborted");
      if (rwsectiondef.getGroupBy().getUnit().getTarget() == null)
         throw new IllegalArgumentException("Section '" + rwsectiondef.getKey() + "' does not have a corresponding group by unit target - sorting aborted");
      
      //else we are ok to add
      WebObjectInfo target = rwsectiondef.getGroupBy().getUnit().getTarget();
      WebSorts sorts = rwsectiondef.getGroupBy().getSorts();

      // The sorted object is the group-by target itself, not an id from the event, so the key
      // carries only the section and form.
      if (target.getType() == 12) { //attributes get a form sort
         applyAttributeSortArguments(rwsectiondef, target, form_string, sorts, isAscending_string);
      }
      else {
         applyDefaultSortArguments(target, sorts, isAscending_string);
      }
   }

   /**
    * Add an attribute formsort or change the parameters on one.
    * @param rwsectiondef The section which the unit being sorted lives in.
    * @param target The attribute to sort (as specified in the event.).
    * @param form_string The attribute form id which is to be sorted
    * @param sorts Sorts collection that the items are added to
    * @param isAscending_string The direction of the attribute form sort.
    * @return always true
    * @throws WebObjectsException
    */
   private boolean applyAttributeSortArguments(RWSectionDef rwsectiondef, WebObjectInfo target, String form_string, WebSorts sorts, String isAscending_string) throws WebObjectsException {
      // An explicit form replaces every existing sort. Without one, a leading default sort (type
      // 3) is replaced by a form sort, but only if the target is in the default data set's working
      // set. A leading form sort (type 2) is flipped, or set when a direction is given. Other
      // leading sort types are left alone.
      if(!sorts.isEmpty()) {
         if(!StringUtils.isEmpty(form_string)) { //explicitly specified a form sort
            sorts.clear();
            addFormSort(rwsectiondef, target, form_string, sorts, isAscending_string);
         } else { //form string does not exist, toggle the sort order OR do an explicit toggle.
            WebSort firstSort = sorts.get(0);
            if(3 == firstSort.getSortType()) { //default sort, add the target to the sort.
               if(targetExists(rwsectiondef, target)) {
                  sorts.clear();
                  addFormSort(rwsectiondef, target, null, sorts, isAscending_string);
               }
            } else if(2 == firstSort.getSortType()) { //we should toggle the sort.
               if(!StringUtils.isEmpty(isAscending_string))
                  firstSort.setAscending(getSortAscending(isAscending_string));
               else
                  firstSort.setAscending(!firstSort.isAscending());
            }
         }
      } else { //sort collection is empty, add new attribute form sort with the specified form.
         addFormSort(rwsectiondef, target, form_string, sorts, isAscending_string);
      }
      return true;
   }
   
   /**
    * Presence is tested through an exception: getObject throwing IllegalArgumentException means
    * the target is absent. Other exceptions propagate.
    */
   private boolean targetExists(RWSectionDef rwsectiondef, WebObjectInfo target) {
      WebWorkingSet wset = rwsectiondef.getRwDefinition().getDataSets().getDefault().getWorkingSet();
      try {
         wset.getObject(target.getID(), target.getType());
         return true;
      }catch(IllegalArgumentException iae){
         return false;
      }
   }

   private void addFormSort(RWSectionDef rwsectiondef, WebObjectInfo target, String form_string, WebSorts sorts, String isAscending_string) throws WebObjectsException {
      WebAttributeForm sortForm = null;
      if(!StringUtils.isEmpty(form_string)) { //we have a string, so we need to get a web object.
         // "-1" as the form id selects a default sort instead of a form sort.
         if("-1".equals(form_string)) { //we have a default sort
            addDefaultSort(target, sorts, isAscending_string);
            return;
         }
         sortForm = (WebAttributeForm) getObject(form_string, 21);
      }
      if(sortForm == null) { //the attribute form was not specified, grab first view form of the attribute
         // Needs the target to be a WebAttribute with at least one view form in the default data
         // set's working set.
         sortForm = rwsectiondef.getRwDefinition().getDataSets().getDefault().getWorkingSet().getViewForms((WebAttribute)target).get(0);
      }

      WebFormSort sort = (WebFormSort) sorts.add(2);
      sort.setTarget(target);
      sort.setAscending(getSortAscending(isAscending_string));
      sort.setForm(sortForm);
   }
   
   private boolean getSortAscending(String isAscending_string) {
      if(!StringUtils.isEmpty(isAscending_string)) {
         // Only "1" means ascending. "0" and every other number mean descending, and a non-numeric
         // string throws a NumberFormatException.
         return (1 == Integer.parseInt(isAscending_string));
      } else {
         return true; //sorts should be ascending by default
      }
   }
   
   /**
    * Modifies the sort attributes of the first sort in the sort collection.  If
    * the collection is empty, then it adds a new sort to the collection and
    * initializes it.
    * @param target The target being sorted inside of the grouped unit.
    * @param sorts WebSorts collection that we are adding the sort to.
    * @param isAscending_string The new sort information.
    * @throws IllegalArgumentException If the target doesn't support sorting
    * @throws WebObjectsException
    */
   private void applyDefaultSortArguments(WebObjectInfo target, WebSorts sorts, String isAscending_string) throws IllegalArgumentException, WebObjectsException {
      //looking at only the 0th element - just switch the first sort definition.
      if(!sorts.isEmpty()) {
         WebSort sort = sorts.get(0);
         // An existing first sort is changed only for type 47 targets. For other types with a
         // non-empty collection this method does nothing.
         if(target.getType() == 47) {
            if(StringUtils.isEmpty(isAscending_string))
               sort.setAscending(!sort.isAscending()); //this causes the bean to always toggle in 'auto' mode (eg. isAscending_string is null or empty)
            else
               sort.setAscending(getSortAscending(isAscending_string));
         }
      } else { //sort collection is empty, add a default sort of the type associated with our target.
         addDefaultSort(target, sorts, isAscending_string);
      }
   }

   /**
    * Adds a default sort of the type associated with 'target' with the specified ascending arg.
    * @param target The item being sorted on.
    * @param sorts The WebSorts collection that we are adding the sort to.
    * @param isAscending_string ascending arg (0/1)
    * @throws WebObjectsException
    */
   private void addDefaultSort(WebObjectInfo target, WebSorts sorts, String isAscending_string) throws WebObjectsException {
      WebDefaultSort sort = null;
      if(target == null) return;
      
      switch(target.getType()) {
         case 1:
            // populate() runs under flags 2 only to read the subtype. The finally block puts the
            // caller's flags back even if populate throws.
            int flags = target.getFlags(); //the original flags are restored afterwards
            try {
               if(target.getSubType() == -1 && !target.isPopulated()) {
                  target.setFlags(2); //populate to learn the subtype
                  target.populate();
               }
               // Type 1 targets of any subtype other than 257 add no sort and raise no error.
               if(target.getSubType() == 257)
                  sort = (WebDefaultSort) sorts.add(11);
            }finally {target.setFlags(flags);}
            break;
         case 12:
            sort = (WebDefaultSort) sorts.add(3);
            break;
         case 14:
            sort = (WebDefaultSort) sorts.add(9);
            break;
         case 47:
            sort = (WebDefaultSort) sorts.add(10);
            // Only type 47 takes the direction argument; the other default sorts keep whatever
            // direction sorts.add gave them.
            sort.setAscending(getSortAscending(isAscending_string));
            break;
         default: //this is a problem
            IllegalArgumentException e = new IllegalArgumentException("Cannot add default sort to WebObjectInfo of type=" + target.getType() + " and subtype=" + target.getSubType());
            Log.logger.logp(Level.SEVERE, "com.ralrerix.web.beans.RWEventHandlerImpl", "addDefaultSort", "EXCEPTION", e);
            throw e;
      }
      if(sort != null)
         sort.setTarget(target);
   }

   /**
    * Returns null when tokens run out and the token is optional. A missing required token raises a
    * WebException that echoes the whole key.
    */
   private String getNextToken(StringTokenizer st, String previousString, boolean required) throws WebException {
      String token = null;
      if(st.hasMoreTokens())
         return st.nextToken();
      else if(required) {
         throw new WebException("Invalid sortKey " + previousString);
      }
      return token;
   }
   
   private boolean handleAddSubsection(RWBeanImpl rwbean, WebEvent event) throws WebBeanException, WebObjectsException {
      if(Log.logger.isLoggable(Level.FINE)) {
         Log.logger.logp(Level.FINE, "com.ralrerix.web.beans.RWEventHandlerImpl", "handleAddSubsection", "ENTRY");
      }
      boolean result = false;
      try {
         String sectionKey = event.getArgumentValue(2048007);
         String newSubsectionKey = event.getArgumentValue(2048041);
         String baseSubsectionKey= event.getArgumentValue(2048101);
         String insertPosition = event.getArgumentValue(2048102);
         // A key that resolves to a unit other than RWSectionDef throws a ClassCastException
         // before the null check.
         RWSectionDef sectionDef = (RWSectionDef)getDefinition(rwbean).findUnit(sectionKey);

         if(sectionDef == null)
            throw new IllegalArgumentException("Could not find section " + sectionKey);
         
         RWUnitDef baseUnit = null;
         // With no base subsection key, the position is ignored and the new subsection goes at the
         // end.
         if(StringUtils.isNotEmpty(baseSubsectionKey) ) {
            baseUnit = sectionDef.getChildByKey(baseSubsectionKey);
            if(baseUnit == null)
               throw new IllegalArgumentException("Could not find base subsection " + baseSubsectionKey);
         }
         String beforeUnit = null;
         
         if(baseUnit != null) //get the position info from the base unit.
         {
            if("after".equals(insertPosition)) {
               RWUnitDef nextUnit = baseUnit.nextSibling();
               // "after" the last sibling leaves beforeUnit null, which appends at the end.
               if( nextUnit != null ) {
                  beforeUnit = nextUnit.getKey();
               }else {
                  beforeUnit = null;
               }
            }
            else if("before".equals(insertPosition)) {
               beforeUnit = baseUnit.getKey();
            }
         //else beforeUnit stays null, so the subsection is added at the end.
         }
         RWSubsectionDef section = (RWSubsectionDef)sectionDef.addChild(4, newSubsectionKey, beforeUnit);
         // Runs with a null base unit when no base key was given.
         section.inheritFormat(baseUnit);

         result = true;
         return result;
      } finally {
         if(Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, "com.ralrerix.web.beans.RWEventHandlerImpl", "handleAddSubsection", "RETURN", String.valueOf(result));
         }
      }
   }
   
   private boolean handleRemovePanel(RWBeanImpl rwbean, WebEvent event) throws WebBeanException, WebObjectsException {
      // Panels share the generic object removal path.
      return handleRemoveObject(rwbean, event);
   }
   
   private boolean handleRemoveSubsection(RWBeanImpl rwbean, WebEvent event) throws WebBeanException, WebObjectsException {
      if(Log.logger.isLoggable(Level.FINE)) {
         Log.logger.logp(Level.FINE, "com.ralrerix.web.beans.RWEventHandlerImpl", "handleRemoveSubsection", "ENTRY");
      }
      boolean result = false;
      try {
         String subsectionKey = event.getArgumentValue(2048041);
         // Removal is delegated to the manipulator by key only; whether the key exists is not
         // checked here.
         getRWManipulator(rwbean).removeUnit(subsectionKey);
         result = true;
         return result;
      } finally {
         if(Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, "com.ralrerix.web.beans.RWEventHandlerImpl", "handleRemoveSubsection", "RETURN", String.valueOf(result));
         }
      }
   }
}
