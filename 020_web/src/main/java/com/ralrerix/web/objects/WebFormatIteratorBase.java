/*
 * Two-level cursor over a format definition's property sets and the properties in each set, with
 * typed conversion of the current value delegated to the format. reset loads a group and puts both
 * indices before the start, nextPropertySet moves to the next set and rewinds the property index,
 * and nextProperty walks properties within that set. nextProperty reads psDef, so nextPropertySet
 * must succeed first, and the property accessors need a successful nextProperty. Subclasses supply
 * getValue and assign format.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.MSTRUncheckedException;

public abstract class WebFormatIteratorBase implements WebFormatIterator {
   WebFormatImplBase format;

   WebPropertyGroupImpl pgDef;

   WebPropertySetImpl psDef;

   /**
    * -1 means before the first set; psMax holds the last valid index, which is size minus 1.
    */
   int iPs = -1;

   int psMax;

   WebFormatPropertyDefImpl propDef;

   int iProp = -1;

   int propMax;

   static final String MESSAGE = "This method cannot be called before getNextProperty or getNextProperySet call";

   /**
    * A group of 3 sets gives psMax 2, and an empty group gives psMax -1, so the first
    * nextPropertySet returns false.
    */
   void reset(WebPropertyGroupImpl pg) {
      this.pgDef = pg;
      this.psMax = this.pgDef.size() - 1;
      this.iPs = -1;
      this.propDef = null;
      this.iProp = -1;
      this.propMax = 0;
   }

   public boolean nextPropertySet() {
      // Past the end it throws; at the last index it steps one past and returns false, so calling
      // again after false throws. With psMax 1 the calls return true, true, false and then throw.
      if (this.iPs > this.psMax) {
         throw new IndexOutOfBoundsException("No more property sets.");
      } else if (this.iPs == this.psMax) {
         ++this.iPs;
         return false;
      } else {
         ++this.iPs;
         this.psDef = this.pgDef.getImpl(this.iPs);
         // Entering a set resets the property cursor and clears propDef, so the property accessors
         // throw until nextProperty succeeds.
         this.propMax = this.psDef.size() - 1;
         this.iProp = -1;
         this.propDef = null;
         return true;
      }
   }

   public boolean nextProperty() {
      // Same three-state pattern as nextPropertySet: a set of 2 properties gives true, true, false
      // and then IndexOutOfBoundsException.
      if (this.iProp > this.propMax) {
         throw new IndexOutOfBoundsException("No more properties`.");
      } else if (this.iProp == this.propMax) {
         ++this.iProp;
         return false;
      } else {
         ++this.iProp;
         this.propDef = (WebFormatPropertyDefImpl)this.psDef.getImpl(this.iProp);
         return true;
      }
   }

   public String getPropertyName() {
      this.checkProperty();
      return this.propDef.getName();
   }

   public int getPropertyID() {
      this.checkProperty();
      return this.propDef.getID();
   }

   public WebProperty getProperyDefinition() {
      this.checkProperty();
      return this.propDef;
   }

   public String getPropertySetId() {
      if (this.psDef == null) {
         throw new IllegalStateException("This method cannot be called before getNextProperty or getNextProperySet call");
      } else {
         return this.psDef.getID();
      }
   }

   public String getPropertySetName() {
      if (this.psDef == null) {
         throw new IllegalStateException("This method cannot be called before getNextProperty or getNextProperySet call");
      } else {
         return this.psDef.getName();
      }
   }

   public abstract String getValue();

   public boolean getBoolValue() {
      // Uses the format's rules, so only "0" is false; for floats the checked exception from
      // toFloat is rethrown unchecked.
      return this.format.toBoolean(this.getValue());
   }

   public float getFloatValue() {
      try {
         return this.format.toFloat(this.getValue());
      } catch (WebObjectsException e) {
         throw new MSTRUncheckedException(e);
      }
   }

   public int getIntValue() {
      // Plain Integer.parseInt with no locale handling, unlike getFloatValue.
      return Integer.parseInt(this.getValue());
   }

   private void checkProperty() {
      if (this.propDef == null) {
         throw new IllegalStateException("This method cannot be called before getNextProperty or getNextProperySet call");
      }
   }
}
