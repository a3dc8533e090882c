/*
 * Describes one element of a graph title tab, chosen by an integer object ID: which formatting
 * properties it supports as a bit mask, which graph types it applies to, and its descriptor and
 * argument IDs. Apart from getObjectID, its query and setter methods delegate to a details object.
 * getDetails builds that object from the object ID on first use and keeps it for the life of the
 * instance, so setDescriptorID and setArgumentID change only that cached object. Details
 * constructors set the mask and either a table of excluded major types or an array of included
 * ones, which supports and getFilter read. One class and its subclass instead check major and
 * minor types together.
 */
package com.ralrerix.web.app.beans;

import com.ralrerix.utils.log.Level;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * This class is used to provide basic information about a GraphTitle
 * 
 * Custom information used:
 * <LI>objectID: This is used to indicate which GraphTitle part is required.</LI>
 */
public class GraphTitleInformation {

   /**
    * Passed as the source class name in both log records this class writes.
    */
   private static final String CLASS_NAME =
         "com.ralrerix.web.app.beans.GraphTitleInformation";

   /**
    * This is used to indicate that Font property is supported for this element
    */
   public static final int FONT_PROPERTY_SUPPORT = 1;

   /**
    * This is used to indicate that Line property is supported for this element
    */
   public static final int LINE_PROPERTY_SUPPORT = 2;
   
   /**
    * This is used to indicate that Fill property is supported for this element
    */
   public static final int FILL_PROPERTY_SUPPORT = 4;

   /**
    * This is used to indicate that Content property is supported for this
    * element
    */
   public static final int
         CONTENT_PROPERTY_SUPPORT = 8;

   /**
    * This is used to indicate that Show property is supported for this element
    */
   public static final int SHOW_PROPERTY_SUPPORT = 16;

   /**
    * This is used to indicate that Legend Position property is supported for
    * this element
    */
   public static final int
         LEGEND_POSITION_PROPERTY_SUPPORT = 32;

   /**
    * This is used to indicate that Tooltip property is supported for this element
    */
   public static final int TOOLTIP_PROPERTY_SUPPORT = 64;

   /**
    * This is used to indicate that Font box property is supported for this element
    */
   public static final int
      FONTBOX_PROPERTY_SUPPORT = 128;
   
   /**
    * Selects the details class in getDetails; only the constructors set it, so the cached details
    * always match the object ID they were built from.
    */
   private int _objectID;
   /**
    * Null until the first call to getDetails, which creates it and then reuses it on every later
    * call.
    */
   private GraphElementInformationDetails _details;
  
   
   /**
    * 
    * @param objectID
    *            : Indicate the part of the GraphTitle to be treated.
    * @param deprecated
    * @param deprecated2
    * @deprecated Use {@link #GraphTitleInformation(int)} instead.
    */
   @Deprecated
   public GraphTitleInformation(int objectID, int deprecated, int deprecated2) {
      _objectID = objectID;
   }

   /**
    * 
    * @param objectID
    *            : Indicate the part of the GraphTitle to be treated.
    */
   public GraphTitleInformation(int objectID) {
      // Details are not built here; getDetails creates them on first access.
      _objectID = objectID;
   }

   public int getObjectID() {
      // The level check avoids building the log argument when FINE is off; because getDetails
      // calls this method, the first details lookup also logs the ID at FINE.
      if (Log.logger.isLoggable(Level.FINE)) {
         Log.logger.logp(Level.FINE, CLASS_NAME, 
               "getObjectID", "Property value", String.valueOf(_objectID));
      }
      return _objectID;
   }

   /**
    * Most details constructors set this value themselves; for object IDs 10000 to 10002,
    * getDetails sets it right after construction.
    */
   public int getDescriptorID() {
      return getDetails().getDescriptorID();
   }

   /**
    * Writes into this instance's own details object only; a new GraphTitleInformation with the
    * same object ID starts again from the constructor's value.
    */
   public void setDescriptorID(int descriptorID){
      getDetails().setDescriptorID(descriptorID);
   }

   /**
    * True only for object IDs 302 and 305, whose getFilter yields major_minor pairs instead of the
    * helper's major-type filter.
    */
   public boolean isComposedFilter() {
      return getDetails().isComposedFilter();
   }
   
   /**
    * Zero until setArgumentID is called, because no details constructor sets it.
    */
   public int getArgumentID() {
      return getDetails().getArgumentID();
   }

   public void setArgumentID(int argumentID){
      getDetails().setArgumentID(argumentID);
   }

   /**
    * Built from the excluded table when one exists, else from the included array, else the empty
    * string; the 302 and 305 elements build their own pair list instead.
    */
   public String getFilter() {
      return getDetails().getFilter();
   }

   /**
    * @deprecated Use {@link #getPropertySupport()} instead.
    */
   @Deprecated
   public boolean isContentSupported() {
      // Tests only the content bit: Title's mask 31 & 8 = 8 gives true, while Background's mask 6
      // & 8 = 0 gives false.
      return (getDetails().getPropertySupport() & CONTENT_PROPERTY_SUPPORT) > 0;
   }

   /**
    * Returns the whole mask, so callers can test any flag with &.
    */
   public int getPropertySupport() {
      return getDetails().getPropertySupport();
   }

   /**
    * This method will indicate if a specific graph type is supported for this part 
    * of the TabBean(GraphTitle).
    * 
    * @param majorType: The major graph type to check
    * @param minorType: The related minor type
    * @return boolean value Representing if that type is supported or not.
    */
   public boolean isTypeSupported(int majorType, int minorType) {
      // minorType matters only for object IDs 302 and 305; every other element checks majorType
      // alone.
      return getDetails().supports(majorType, minorType);
   }

      
   /**
    * Maps the object ID to a details class once per instance and caches the result. An unlisted ID
    * falls back to the Title details and logs a warning instead of failing, so callers still get
    * title behavior for an unknown ID.
    */
   private GraphElementInformationDetails getDetails() {
      if (_details == null) {
         switch (getObjectID()) {
            case 1:
               _details = new TitleInformation_Background();
               break;
            case 2:
               _details = new TitleInformation_Frame();
               break;
            case 3:
               _details = new TitleInformation_Footnote();
               break;
            case 4:
               _details = new TitleInformation_Subtitle();
               break;
            case 5:
               _details = new TitleInformation_Title();
               break;
            case 6:
               _details = new TitleInformation_LegendArea();
               break;
            case 9:
               _details = new TitleInformation_LegendText();
               break;
            case 260:
               _details = new TitleInformation_DataText();
               break;
            case 272:
               _details = new TitleInformation_2DO1Label();
               break;
            case 290:
               _details = new TitleInformation_2DX1Label();
               break;
            case 293:
               _details = new TitleInformation_2DXTitle();
               break;
            case 296:
               _details = new TitleInformation_2DY1Label();
               break;
            case 299:
               _details = new TitleInformation_2DY1Title();
               break;
            case 302:
               _details = new TitleInformation_2DY2Label();
               break;
            case 305:
               _details = new TitleInformation_2DY2Title();
               break;
            case 339:
               _details = new TitleInformation_PieName();
               break;
            case 418:
               _details = new TitleInformation_OPILBLValue();
               break;
            case 444:
               _details = new TitleInformation_GaugeLineFillOnly();
               break;
            case 450:
               _details = new TitleInformation_GaugeTitle();
               break;
            case 512:
               _details = new TitleInformation_3DColHeader();
               break;
            case 515:
               _details = new TitleInformation_3DColTitle();
               break;
            case 531:
               _details = new TitleInformation_3DLYHeader();
               break;
            case 534:
               _details = new TitleInformation_3DLYTitle();
               break;
            case 552:
               _details = new TitleInformation_3DRowHeader();
               break;
            case 555:
               _details = new TitleInformation_3DRowTitle();
               break;
            case 558:
               _details = new TitleInformation_3DLRHeader();
               break;
            case 561:
               _details = new TitleInformation_3DRYTitle();
               break;
            // These three IDs share one class that sets no descriptor of its own, so the
            // descriptor assigned here is the only difference between them.
            case 10000:
               _details = new TitleInformation_GenericTextOnly();
               _details.setDescriptorID(3904);
               break;
            case 10001:
               _details = new TitleInformation_GenericTextOnly();
               _details.setDescriptorID(3907);
               break;
            case 10002:
               _details = new TitleInformation_GenericTextOnly();
               _details.setDescriptorID(3909);
               break;
            // Reached for any ID without a case, including 0.
            default :
               _details = new TitleInformation_Title();
               Log.logger.logp(Level.WARNING, CLASS_NAME, "getDetails", "The object indicated was not found, defaulting to Title");
               break;
         }
      }

      return _details;
   }

   /**
    * Contract implemented by every details class; the outer class forwards its queries and setters
    * to it.
    */
   private static interface GraphElementInformationDetails {

      public int getDescriptorID();
      public void setDescriptorID(int propertyID);
      public int getArgumentID();
      public void setArgumentID(int propertyID);
      public int getShowAttributeID();
      public int getPropertySupport();
      public boolean isComposedFilter();
      public boolean supports(int majorType, int minorType); 
      public String getFilter();
    
   }

   /**
    * Holds the shared state and the default lookup logic; subclass constructors only fill in the
    * mask, the descriptor ID and one of the two type lists. Superclass constructors run first, so
    * a subclass that assigns _propertySupport with = replaces an inherited mask, while |= adds to
    * it.
    */
   private static abstract class AbstractGraphElementInformationDetails
         implements
            GraphElementInformationDetails {


      /**
       * Combined masks: font | show is 1 | 16 = 17, and adding content gives 25.
       */
      protected static final int
      FONT_SHOW_PROPERTY_SUPPORT = GraphTitleInformation.FONT_PROPERTY_SUPPORT | GraphTitleInformation.SHOW_PROPERTY_SUPPORT;
      protected static final int
      FONT_SHOW_CONTENT_PROPERTY_SUPPORT = GraphTitleInformation.FONT_PROPERTY_SUPPORT | GraphTitleInformation.SHOW_PROPERTY_SUPPORT | GraphTitleInformation.CONTENT_PROPERTY_SUPPORT;
      
      /**
       * Starts at 0, so the |= in a constructor that inherits no mask begins from no flags.
       */
      protected int _propertySupport = 0;
      protected boolean _isComposedFilter = false;

      /**
       * _includeValues lists the only major types allowed; _exceptValues holds disallowed major
       * types as decimal-string keys. supports and getFilter check _exceptValues first and ignore
       * the array whenever the table exists; with neither set, no type is supported and the filter
       * is empty.
       */
      protected int[] _includeValues = null;
      protected Hashtable _exceptValues = null;

      /**
       * Stays 0 until a constructor or setDescriptorID assigns it.
       */
      private int _descriptorID;
      private int _argumentID;
      protected int _attributeID;

      public int getDescriptorID() {
         return _descriptorID;
      }

      public void setDescriptorID(int descriptorID) {
         _descriptorID = descriptorID;
      }

      public int getArgumentID() {
         return _argumentID;
      }

      public void setArgumentID(int argumentID) {
         _argumentID = argumentID;
      }

      public int getShowAttributeID() {
         return _attributeID;
      }

      public int getPropertySupport() {
         return _propertySupport;
      }
      
      public boolean isComposedFilter() {
         return _isComposedFilter;
      }

      /**
       * Linear scan that stops at the first match; an empty array yields false. The only caller
       * passes _includeValues after checking it is not null.
       */
      protected boolean isValueInArray(int[] array, int inVal) {
         boolean retVal = false; // false as initial value

         // Search the array for inVal.
         for (int i = 0; i < array.length; i++) {
            // If inVal is found, the return value should be true.
            if (array[i] == inVal) {
               retVal = true;
               // Only presence matters, so duplicates in the array would not change the result.
               break; // If it is found, break the loop.
            }
         }

         return retVal;
      }

      /**
       * Keys were stored with String.valueOf, so the int is converted the same way before lookup.
       * Example: a legend element excludes 4096, so supports(4096, 0) is false and supports(2, 0)
       * is true, while a 3D element includes only its six types, so supports(2, 0) is false. The
       * empty excluded table of the font-show-content elements accepts every major type.
       */
      public boolean supports(int majorType, int minorType) {
         boolean retVal = false;
         if (_exceptValues != null) {
            // A present key means excluded, so the lookup is negated; the minor type plays no
            // part.
            retVal = !_exceptValues.containsKey(String.valueOf(majorType));
         }
         else if (_includeValues != null) {
            retVal = isValueInArray(_includeValues, majorType);
         }
         return retVal;
      }

      /**
       * Returns the empty string when neither list is set; otherwise the helper turns the table or
       * the array into the filter string, with the table winning when both exist.
       */
      public String getFilter() {
         String retVal = "";

         if (_exceptValues != null) {
            retVal = GraphFormatHelper.obtainMajorTypesFilter(_exceptValues);
         }
         else if (_includeValues != null) {
            retVal = GraphFormatHelper.obtainMajorTypesFilter(_includeValues);
         }

         return retVal;
      }
   }

   /**
    * This will define the behavior of Graph elements related with font,
    * show and content supports
    */
   private static abstract class AbstractTitleInformationDetailsAll
         extends
            AbstractGraphElementInformationDetails {
      /**
       * Mask 1 | 8 | 16 = 25 and an empty excluded table, so these elements apply to every major
       * type.
       */
      AbstractTitleInformationDetailsAll() {
         _propertySupport = GraphTitleInformation.FONT_PROPERTY_SUPPORT | GraphTitleInformation.CONTENT_PROPERTY_SUPPORT | GraphTitleInformation.SHOW_PROPERTY_SUPPORT;
         _exceptValues = new Hashtable();
      }
   }

   private static abstract class AbstractTitleInformationLegend
         extends
            AbstractGraphElementInformationDetails {
      /**
       * Mask 4 | 2 = 6 (fill and line) plus seven excluded major types. supports reads only the
       * keys; the empty-string values just fill the entries.
       */
      AbstractTitleInformationLegend() {
         _propertySupport = GraphTitleInformation.FILL_PROPERTY_SUPPORT | GraphTitleInformation.LINE_PROPERTY_SUPPORT;
         String empty = "";
         _exceptValues = new Hashtable();
         _exceptValues.put(String.valueOf(32768), empty);
         _exceptValues.put(String.valueOf(65536), empty);
         _exceptValues.put(String.valueOf(16384), empty);
         _exceptValues.put(String.valueOf(8192), empty);
         _exceptValues.put(String.valueOf(131072), empty);
         _exceptValues.put(String.valueOf(4096), empty);
         _exceptValues.put(String.valueOf(4194304), empty);
      }
   }

   /**
    * This will define the behavior of Graph elements that exclude the 3D
    * graph types
    */
   private static abstract class AbstractTitleInformationDetailsNo3D
         extends
            AbstractGraphElementInformationDetails {
      /**
       * Six excluded major types and no mask flags; subclasses add their own flags.
       */
      AbstractTitleInformationDetailsNo3D() {
         _exceptValues = new Hashtable();
         String empty = "";
         _exceptValues.put(String.valueOf(32768), empty);
         _exceptValues.put(String.valueOf(65536), empty);
         _exceptValues.put(String.valueOf(16384), empty);
         _exceptValues.put(String.valueOf(8192), empty);
         _exceptValues.put(String.valueOf(262144), empty);
         _exceptValues.put(String.valueOf(131072), empty);
      }
   }

   /**
    * This will define the behavior of 2D Graph elements with font and show
    * supports
    */
   private static abstract class AbstractTitleInformationDetails2D
         extends
            AbstractTitleInformationDetailsNo3D {
      /**
       * Runs after the No3D constructor, so the mask becomes 0 | 1 | 16 = 17, and _exceptValues is
       * replaced by a new table with the same six keys.
       */
      AbstractTitleInformationDetails2D() {
         _propertySupport |= GraphTitleInformation.FONT_PROPERTY_SUPPORT | GraphTitleInformation.SHOW_PROPERTY_SUPPORT;
         _exceptValues = new Hashtable();
         String empty = "";
         _exceptValues.put(String.valueOf(32768), empty);
         _exceptValues.put(String.valueOf(65536), empty);
         _exceptValues.put(String.valueOf(16384), empty);
         _exceptValues.put(String.valueOf(8192), empty);
         _exceptValues.put(String.valueOf(262144), empty);
         _exceptValues.put(String.valueOf(131072), empty);
      }
   }

   /**
    * This will define the behavior of 3D Graph elements with font and show
    * supports
    */
   private static abstract class AbstractTitleInformationDetails3D
         extends
            AbstractGraphElementInformationDetails {
      /**
       * Mask 17 and an include list, so these elements apply only to the six listed major types,
       * the same six that the No3D tables exclude.
       */
      AbstractTitleInformationDetails3D() {
         _propertySupport |= GraphTitleInformation.FONT_PROPERTY_SUPPORT | GraphTitleInformation.SHOW_PROPERTY_SUPPORT;
         _includeValues = new int[] {
            32768, 65536, 16384,
            8192, 262144, 131072 };
      }
   }

   /**************************************************************************
    * Subclasses that define each of the possible subtypes on the Title Tab
    *************************************************************************/

   private static class TitleInformation_Background
         extends
            AbstractTitleInformationDetailsAll {
      /**
       * The = replaces the inherited 25 with 4 | 2 = 6, dropping font, content and show; the empty
       * excluded table stays, so it applies to every major type.
       */
      TitleInformation_Background() {
         setDescriptorID(3905);
         _propertySupport = GraphTitleInformation.FILL_PROPERTY_SUPPORT | GraphTitleInformation.LINE_PROPERTY_SUPPORT;
      }
   }

   private static class TitleInformation_GaugeTitle
         extends
            AbstractGraphElementInformationDetails {
      /**
       * Font only (mask 1), and major type 524288 is the only one supported.
       */
      TitleInformation_GaugeTitle() {
         _propertySupport |= GraphTitleInformation.FONT_PROPERTY_SUPPORT;
         setDescriptorID(3908);
         _includeValues = new int[] {
            524288 };
      }
   }

   private static class TitleInformation_GenericTextOnly
   extends AbstractTitleInformationDetailsAll {
      /**
       * Replaces the inherited 25 with font only (1) and keeps the empty excluded table; the
       * descriptor comes from getDetails.
       */
      TitleInformation_GenericTextOnly() {
         _propertySupport = GraphTitleInformation.FONT_PROPERTY_SUPPORT;
      }
   }

   private static class TitleInformation_GaugeLineFillOnly
         extends
            AbstractGraphElementInformationDetails {
      /**
       * Fill and line (6) for the single major type 524288, the same type GaugeTitle accepts.
       */
      TitleInformation_GaugeLineFillOnly() {
         _propertySupport = GraphTitleInformation.FILL_PROPERTY_SUPPORT | GraphTitleInformation.LINE_PROPERTY_SUPPORT;
         _includeValues = new int[] {
            524288 };

         // Do the IDs to be used
         setDescriptorID(3930);
      }
   }

   private static class TitleInformation_Frame
         extends
            AbstractTitleInformationDetailsNo3D {
      /**
       * The = gives mask 6, with the six-key excluded table from the No3D constructor.
       */
      TitleInformation_Frame() {
         setDescriptorID(3906);
         _propertySupport = GraphTitleInformation.FILL_PROPERTY_SUPPORT | GraphTitleInformation.LINE_PROPERTY_SUPPORT;
      }
   }

   private static class TitleInformation_Title
         extends
            AbstractTitleInformationDetailsAll {
      /**
       * 25 | 4 | 2 = 31, which covers font, line, fill, content and show. This class is also the
       * fallback for unknown object IDs.
       */
      TitleInformation_Title() {
         _propertySupport |= GraphTitleInformation.FILL_PROPERTY_SUPPORT | GraphTitleInformation.LINE_PROPERTY_SUPPORT;
         setDescriptorID(3297);
      }
   }

   private static class TitleInformation_Subtitle
         extends
            AbstractTitleInformationDetailsAll {
      /**
       * Same mask 31 and the same unrestricted types as Title; only the descriptor differs.
       */
      TitleInformation_Subtitle() {
         _propertySupport |= GraphTitleInformation.FILL_PROPERTY_SUPPORT | GraphTitleInformation.LINE_PROPERTY_SUPPORT;
         setDescriptorID(3298);
      }
   }

   private static class TitleInformation_Footnote
         extends
            AbstractTitleInformationDetailsAll {
      /**
       * Same mask 31 as Title and Subtitle, with its own descriptor.
       */
      TitleInformation_Footnote() {
         _propertySupport |= GraphTitleInformation.FILL_PROPERTY_SUPPORT | GraphTitleInformation.LINE_PROPERTY_SUPPORT;
         setDescriptorID(3299);
      }
   }

   private static class TitleInformation_PieName
         extends
            AbstractGraphElementInformationDetails {
      /**
       * Mask 1 | 4 | 2 = 7, limited to major types 64 and 1048576.
       */
      TitleInformation_PieName() {
         _propertySupport |= GraphTitleInformation.FONT_PROPERTY_SUPPORT | GraphTitleInformation.FILL_PROPERTY_SUPPORT | GraphTitleInformation.LINE_PROPERTY_SUPPORT;
         setDescriptorID(3910);
         _includeValues = new int[] {
            64, 1048576 };

      }
   }

   
   private static class TitleInformation_OPILBLValue
         extends
            AbstractGraphElementInformationDetails {
      /**
       * Mask 64 | 4 | 2 | 128 = 198 (tooltip, fill, line and font box, but no plain font), with
       * the same two major types as PieName.
       */
      TitleInformation_OPILBLValue() {
         _propertySupport |= GraphTitleInformation.TOOLTIP_PROPERTY_SUPPORT | GraphTitleInformation.FILL_PROPERTY_SUPPORT | GraphTitleInformation.LINE_PROPERTY_SUPPORT
               | GraphTitleInformation.FONTBOX_PROPERTY_SUPPORT;
         setDescriptorID(3919);
         _includeValues = new int[] {
            64, 1048576 };
      }
   }

   
   private static class TitleInformation_DataText
         extends
            AbstractGraphElementInformationDetails {
      /**
       * Mask 1 | 16 | 64 | 4 | 2 | 128 = 215. It excludes exactly the two major types OPILBLValue
       * includes and shares its descriptor 3919, so for any major type only one of the two
       * supports it.
       */
      TitleInformation_DataText() {
         _propertySupport |= GraphTitleInformation.FONT_PROPERTY_SUPPORT | GraphTitleInformation.SHOW_PROPERTY_SUPPORT | GraphTitleInformation.TOOLTIP_PROPERTY_SUPPORT | GraphTitleInformation.FILL_PROPERTY_SUPPORT | GraphTitleInformation.LINE_PROPERTY_SUPPORT
               | GraphTitleInformation.FONTBOX_PROPERTY_SUPPORT;
         setDescriptorID(3919);
         String empty = "";
         _exceptValues = new Hashtable();
         _exceptValues.put(String.valueOf(64), empty);
         _exceptValues.put(String.valueOf(1048576), empty);
      }
   }

   private static class TitleInformation_LegendArea
         extends
            AbstractTitleInformationLegend {
      /**
       * Keeps the inherited mask 6 and the seven excluded types; only the descriptor is set here.
       */
      TitleInformation_LegendArea() {
         setDescriptorID(3941);
      }
   }

   private static class TitleInformation_LegendText
         extends
            AbstractTitleInformationLegend {
      /**
       * 6 | 1 | 16 | 32 = 55, adding font, show and legend position to the legend's fill and line.
       */
      TitleInformation_LegendText() {
         _propertySupport |= GraphTitleInformation.FONT_PROPERTY_SUPPORT | GraphTitleInformation.SHOW_PROPERTY_SUPPORT | GraphTitleInformation.LEGEND_POSITION_PROPERTY_SUPPORT;
         setDescriptorID(2403);
      }
   }

  
   private static class TitleInformation_3DColHeader
         extends
            AbstractTitleInformationDetails3D {
      /**
       * 17 | 1 | 16 | 4 | 2 = 23; font and show were already set, so only fill and line are new.
       */
      TitleInformation_3DColHeader() {
         _propertySupport |= GraphTitleInformation.FONT_PROPERTY_SUPPORT | GraphTitleInformation.SHOW_PROPERTY_SUPPORT | GraphTitleInformation.FILL_PROPERTY_SUPPORT | GraphTitleInformation.LINE_PROPERTY_SUPPORT;
         setDescriptorID(3633);
      }
   }

   private static class TitleInformation_3DColTitle
         extends
            AbstractTitleInformationDetails3D {
      /**
       * 17 | 8 = 25: font, show and content, with no fill or line.
       */
      TitleInformation_3DColTitle() {
         _propertySupport |= GraphTitleInformation.CONTENT_PROPERTY_SUPPORT;
         setDescriptorID(3301);
      }
   }

   private static class TitleInformation_3DRowHeader
         extends
            AbstractTitleInformationDetails3D {
      /**
       * 17 | 8 | 4 | 2 = 31, which sets all five font, show, content, fill and line flags.
       */
      TitleInformation_3DRowHeader() {
         _propertySupport |= GraphTitleInformation.CONTENT_PROPERTY_SUPPORT | GraphTitleInformation.FILL_PROPERTY_SUPPORT | GraphTitleInformation.LINE_PROPERTY_SUPPORT;
         setDescriptorID(3634);
      }
   }

   private static class TitleInformation_3DRowTitle
         extends
            AbstractTitleInformationDetails3D {
      /**
       * Same mask 31 as the row header, with a different descriptor.
       */
      TitleInformation_3DRowTitle() {
         _propertySupport |= GraphTitleInformation.CONTENT_PROPERTY_SUPPORT | GraphTitleInformation.FILL_PROPERTY_SUPPORT | GraphTitleInformation.LINE_PROPERTY_SUPPORT;
         setDescriptorID(3300);
      }
   }

   private static class TitleInformation_3DLYHeader
         extends
            AbstractTitleInformationDetails3D {
      /**
       * 17 | 4 | 2 = 23: font, show, fill and line, without content.
       */
      TitleInformation_3DLYHeader() {
         _propertySupport |= GraphTitleInformation.FILL_PROPERTY_SUPPORT | GraphTitleInformation.LINE_PROPERTY_SUPPORT;
         setDescriptorID(3728);
      }
   }

   private static class TitleInformation_3DLRHeader
         extends
            AbstractTitleInformationDetails3D {
      /**
       * Same mask 23 as the LY header.
       */
      TitleInformation_3DLRHeader() {
         _propertySupport |= GraphTitleInformation.FILL_PROPERTY_SUPPORT | GraphTitleInformation.LINE_PROPERTY_SUPPORT;
         setDescriptorID(3729);
      }
   }

   private static class TitleInformation_3DLYTitle
         extends
            AbstractTitleInformationDetails3D {
      /**
       * 17 | 8 | 4 | 2 = 31.
       */
      TitleInformation_3DLYTitle() {
         _propertySupport |= GraphTitleInformation.CONTENT_PROPERTY_SUPPORT | GraphTitleInformation.FILL_PROPERTY_SUPPORT | GraphTitleInformation.LINE_PROPERTY_SUPPORT;
         setDescriptorID(5958);
      }
   }

   private static class TitleInformation_3DRYTitle
         extends
            AbstractTitleInformationDetails3D {
      /**
       * Same mask 31 as the LY title, with its own descriptor.
       */
      TitleInformation_3DRYTitle() {
         _propertySupport |= GraphTitleInformation.CONTENT_PROPERTY_SUPPORT | GraphTitleInformation.FILL_PROPERTY_SUPPORT | GraphTitleInformation.LINE_PROPERTY_SUPPORT;
         setDescriptorID(5959);
      }
   }

   private static class TitleInformation_2DO1Label
         extends
            AbstractGraphElementInformationDetails {
      /**
       * Mask 1 | 16 | 4 | 2 = 23. The excluded table holds thirteen major types: the six the No3D
       * tables exclude plus seven more, among them all four types that 2DX1Label includes.
       */
      TitleInformation_2DO1Label() {
         _propertySupport |= GraphTitleInformation.FONT_PROPERTY_SUPPORT | GraphTitleInformation.SHOW_PROPERTY_SUPPORT | GraphTitleInformation.FILL_PROPERTY_SUPPORT | GraphTitleInformation.LINE_PROPERTY_SUPPORT;
         setDescriptorID(3636);

         String empty = "";
         _exceptValues = new Hashtable();
         _exceptValues.put(String.valueOf(32768), empty);
         _exceptValues.put(String.valueOf(65536), empty);
         _exceptValues.put(String.valueOf(16384), empty);
         _exceptValues.put(String.valueOf(8192), empty);
         _exceptValues.put(String.valueOf(262144), empty);
         _exceptValues.put(String.valueOf(131072), empty);
         _exceptValues.put(String.valueOf(64), empty);
         _exceptValues.put(String.valueOf(1048576), empty);
         _exceptValues.put(String.valueOf(128), empty);
         _exceptValues.put(String.valueOf(256), empty);
         _exceptValues.put(String.valueOf(1024), empty);
         _exceptValues.put(String.valueOf(4096), empty);
         _exceptValues.put(String.valueOf(524288), empty);
      }
   }

   private static class TitleInformation_2DX1Label
         extends
            AbstractGraphElementInformationDetails {
      /**
       * Mask 23, limited to four major types, each of which 2DO1Label excludes.
       */
      TitleInformation_2DX1Label() {
         _propertySupport |= GraphTitleInformation.FONT_PROPERTY_SUPPORT | GraphTitleInformation.SHOW_PROPERTY_SUPPORT | GraphTitleInformation.FILL_PROPERTY_SUPPORT | GraphTitleInformation.LINE_PROPERTY_SUPPORT;
         setDescriptorID(3637);
         _includeValues = new int[] { 128,
               256, 1024,
               4096 };
      }
   }

   private static class TitleInformation_2DXTitle
         extends
            AbstractTitleInformationDetails2D {
      /**
       * The 2D constructor gave mask 17, and 17 | 8 | 4 | 2 = 31. The table already exists from
       * the superclass constructors, so the three keys join its six, giving nine excluded major
       * types.
       */
      TitleInformation_2DXTitle() {
         _propertySupport |= GraphTitleInformation.CONTENT_PROPERTY_SUPPORT | GraphTitleInformation.FILL_PROPERTY_SUPPORT | GraphTitleInformation.LINE_PROPERTY_SUPPORT;
         setDescriptorID(3301);
         String empty = "";
         if (_exceptValues == null) {
            _exceptValues = new Hashtable();
         }
         _exceptValues.put(String.valueOf(64), empty);
         _exceptValues.put(String.valueOf(1048576), empty);
         _exceptValues.put(String.valueOf(524288), empty);
      }
   }

   private static class TitleInformation_2DY1Label
         extends
            AbstractGraphElementInformationDetails {
      /**
       * Mask 23 and eight excluded major types: the six No3D ones plus 64 and 1048576.
       */
      TitleInformation_2DY1Label() {
         _propertySupport |= GraphTitleInformation.FONT_PROPERTY_SUPPORT | GraphTitleInformation.SHOW_PROPERTY_SUPPORT | GraphTitleInformation.FILL_PROPERTY_SUPPORT | GraphTitleInformation.LINE_PROPERTY_SUPPORT;
         setDescriptorID(3638);

         String empty = "";
         _exceptValues = new Hashtable();
         _exceptValues.put(String.valueOf(64), empty);
         _exceptValues.put(String.valueOf(1048576), empty);
         _exceptValues.put(String.valueOf(32768), empty);
         _exceptValues.put(String.valueOf(65536), empty);
         _exceptValues.put(String.valueOf(16384), empty);
         _exceptValues.put(String.valueOf(8192), empty);
         _exceptValues.put(String.valueOf(131072), empty);
         _exceptValues.put(String.valueOf(262144), empty);

      }
   }

   private static class TitleInformation_2DY1Title
         extends
            AbstractTitleInformationDetails2D {
      /**
       * Mask 31; it adds two keys to the inherited six, so it excludes the same eight major types
       * as 2DY1Label.
       */
      TitleInformation_2DY1Title() {
         _propertySupport |= GraphTitleInformation.CONTENT_PROPERTY_SUPPORT | GraphTitleInformation.FILL_PROPERTY_SUPPORT | GraphTitleInformation.LINE_PROPERTY_SUPPORT;
         setDescriptorID(3303);
         String empty = "";
         if (_exceptValues == null) {
            _exceptValues = new Hashtable();
         }
         _exceptValues.put(String.valueOf(64), empty);
         _exceptValues.put(String.valueOf(1048576), empty);

      }
   }

   private static class TitleInformation_2DY2Title
         extends
            TitleInformation_2DY2Label {
      /**
       * Inherits the major-to-minor table, supports and getFilter from 2DY2Label. The label
       * constructor runs first, so its mask 23 gains content (23 | 8 = 31, as font and line are
       * already set), and its descriptor 3639 is overwritten with 3304.
       */
      TitleInformation_2DY2Title() {
         _propertySupport |= GraphTitleInformation.CONTENT_PROPERTY_SUPPORT | GraphTitleInformation.FONT_PROPERTY_SUPPORT | GraphTitleInformation.LINE_PROPERTY_SUPPORT;
         setDescriptorID(3304);
      }
   }

   /**
    * Checks both the major and the minor type against a nested table and builds its filter string
    * itself instead of calling the helper.
    */
   private static class TitleInformation_2DY2Label
         extends
            AbstractGraphElementInformationDetails {
      // Supported minor types, keyed by major type
      Hashtable _includeValuesTable = null;

      /**
       * Mask 23, with _isComposedFilter set to true. Each major type, as a string, maps to its own
       * table of allowed minor types; a fresh inner table is made per major type so the minor sets
       * don't merge. There are 13 major types and 34 pairs in total. _includeValues and
       * _exceptValues stay null because this class overrides both methods that read them.
       */
      TitleInformation_2DY2Label() {

         _propertySupport |= GraphTitleInformation.FONT_PROPERTY_SUPPORT | GraphTitleInformation.SHOW_PROPERTY_SUPPORT | GraphTitleInformation.LINE_PROPERTY_SUPPORT | GraphTitleInformation.FILL_PROPERTY_SUPPORT;
         setDescriptorID(3639);
         _isComposedFilter = true;
         String empty = "";
         Hashtable graphHTBC = null;
         _includeValuesTable = new Hashtable();

         graphHTBC = new Hashtable();
         graphHTBC.put(String.valueOf(2), empty);
         _includeValuesTable.put(String.valueOf(1024), graphHTBC);

         graphHTBC = new Hashtable();
         graphHTBC.put(String.valueOf(2), empty);
         _includeValuesTable.put(String.valueOf(128), graphHTBC);

         graphHTBC = new Hashtable();
         graphHTBC.put(String.valueOf(4), empty);
         graphHTBC.put(String.valueOf(8), empty);
         _includeValuesTable.put(String.valueOf(512), graphHTBC);

         graphHTBC = new Hashtable();
         graphHTBC.put(String.valueOf(2), empty);
         _includeValuesTable.put(String.valueOf(2048), graphHTBC);

         graphHTBC = new Hashtable();
         graphHTBC.put(String.valueOf(4), empty);
         graphHTBC.put(String.valueOf(8), empty);
         graphHTBC.put(String.valueOf(16), empty);
         graphHTBC.put(String.valueOf(32), empty);
         _includeValuesTable.put(String.valueOf(2), graphHTBC);

         graphHTBC = new Hashtable();
         graphHTBC.put(String.valueOf(4), empty);
         graphHTBC.put(String.valueOf(8), empty);
         graphHTBC.put(String.valueOf(16), empty);
         graphHTBC.put(String.valueOf(32), empty);
         _includeValuesTable.put(String.valueOf(8), graphHTBC);

         graphHTBC = new Hashtable();
         graphHTBC.put(String.valueOf(4), empty);
         graphHTBC.put(String.valueOf(8), empty);
         graphHTBC.put(String.valueOf(16), empty);
         graphHTBC.put(String.valueOf(32), empty);
         _includeValuesTable.put(String.valueOf(32), graphHTBC);

         graphHTBC = new Hashtable();
         graphHTBC.put(String.valueOf(2), empty);
         _includeValuesTable.put(String.valueOf(256), graphHTBC);

         graphHTBC = new Hashtable();
         graphHTBC.put(String.valueOf(2), empty);
         _includeValuesTable.put(String.valueOf(2097152), graphHTBC);

         graphHTBC = new Hashtable();
         graphHTBC.put(String.valueOf(4), empty);
         graphHTBC.put(String.valueOf(8), empty);
         graphHTBC.put(String.valueOf(16), empty);
         graphHTBC.put(String.valueOf(32), empty);
         _includeValuesTable.put(String.valueOf(1), graphHTBC);

         graphHTBC = new Hashtable();
         graphHTBC.put(String.valueOf(4), empty);
         graphHTBC.put(String.valueOf(8), empty);
         graphHTBC.put(String.valueOf(16), empty);
         graphHTBC.put(String.valueOf(32), empty);
         _includeValuesTable.put(String.valueOf(4), graphHTBC);

         graphHTBC = new Hashtable();
         graphHTBC.put(String.valueOf(4), empty);
         graphHTBC.put(String.valueOf(8), empty);
         graphHTBC.put(String.valueOf(16), empty);
         graphHTBC.put(String.valueOf(32), empty);
         _includeValuesTable.put(String.valueOf(16), graphHTBC);

         graphHTBC = new Hashtable();
         graphHTBC.put(String.valueOf(32), empty);
         graphHTBC.put(String.valueOf(8), empty);
         graphHTBC.put(String.valueOf(16), empty);
         _includeValuesTable.put(String.valueOf(16777216), graphHTBC);

      }

      /**
       * Both keys must match: supports(512, 4) is true, supports(512, 2) is false because 512
       * allows only 4 and 8, and a major type missing from the table, such as 64, gives false.
       */
      public boolean supports(int majorType, int minorType) {
         boolean retVal = false;

         String majorTypeStr = String.valueOf(majorType);
         if (_includeValuesTable.containsKey(majorTypeStr)) {
            Hashtable htTypes = (Hashtable) _includeValuesTable.get(majorTypeStr);
            retVal = htTypes.containsKey(String.valueOf(minorType));
         }

         return retVal;
      }

      /**
       * Emits one major_minor pair per inner entry, separated by commas: 34 pairs and 33 commas
       * for this table, e.g. 512_4 and 512_8 for major 512. A comma follows every pair except the
       * last one of both enumerations, so no trailing comma appears as long as the final outer key
       * has at least one inner entry. Pair order follows Hashtable key enumeration, not insertion
       * order.
       */
      public String getFilter() {
         String enumeratorGateway = "_";
         String isFirstValue = ",";
         StringBuffer retVal = new StringBuffer();

         Enumeration outerElements = _includeValuesTable.keys();
         boolean isLastOuterValue = false;
         while (outerElements.hasMoreElements()) {
            String key = (String) outerElements.nextElement();
            // Read right after nextElement, so it is true only while the final outer key is
            // processed.
            isLastOuterValue = !outerElements.hasMoreElements();

            // Every key was stored with its own inner table in the constructor, so the lookup
            // finds one.
            Hashtable innerUnit = (Hashtable) _includeValuesTable.get(key);
            Enumeration innerElements = innerUnit.keys();
            boolean isLastInnerValue = false;
            while (innerElements.hasMoreElements()) {
               String innerVal = (String) innerElements.nextElement();
               isLastInnerValue = !innerElements.hasMoreElements();
               // The major key and the minor type are joined with an underscore, e.g. 2097152_2.
               retVal.append(key).append(enumeratorGateway).append(innerVal);
               if (!(isLastOuterValue && isLastInnerValue)) {
                  retVal.append(isFirstValue);
               }
            }
         }


         return retVal.toString();
      }
   }
}
