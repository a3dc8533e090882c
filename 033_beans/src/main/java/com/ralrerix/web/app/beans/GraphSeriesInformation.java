/*
 * Decides which series formatting properties apply to a graph object, given the graph's major and
 * minor type and a series index. Group and element definitions are read from the graphFormatSeries
 * properties through one shared, lazily built DefinitionsCache. Each instance picks its group by
 * object ID in the constructor. A group's typeSupport and propertySupport masks answer type and
 * property questions. Each element in the group pairs a typeSupport mask with a validator chosen
 * by number, and getDetails caches the element it selects in _seriesElement, which descriptor
 * lookups then read.
 */
package com.ralrerix.web.app.beans;

import com.ralrerix.utils.HashList;
import com.ralrerix.utils.cache.CacheException;
import com.ralrerix.utils.cache.CacheHint;
import com.ralrerix.utils.cache.CustomizationsAwareCache;
import com.ralrerix.utils.cache.PropertiesCache;
import com.ralrerix.utils.cache.SimpleHint;
import com.ralrerix.utils.log.Level;

import java.util.ArrayList;
import java.util.MissingResourceException;
import java.util.Properties;

import javax.annotation.CheckForNull;

public class GraphSeriesInformation implements Cloneable {

  private static final String CLASS_NAME = "com.ralrerix.web.app.beans.GraphSeriesInformation";
  
  /**
   * Distinct powers of two, so several can be combined into one mask such as the value
   * getPropertySupport returns; for example 1|4 = 5 marks font and fill support.
   */
  public static final int FONT_PROPERTY_SUPPORT = 1; 
  public static final int LINE_PROPERTY_SUPPORT = 2; 
  public static final int FILL_PROPERTY_SUPPORT = 4;
  
  public static final int SHOW_PROPERTY_SUPPORT = 16; 
  public static final int TOOLTIP_PROPERTY_SUPPORT = 64; 
  
  public static final int FONTBOX_PROPERTY_SUPPORT = 128;

  /**
   * An instance built with this index gets null from getDetails, so its descriptor is null and
   * isSupported is false until setSeriesIndex assigns a real index.
   */
  private static final int SERIES_INDEX_NOT_ASSIGNED = -1;

  private int _objectID; 
  private int _major; 
  private int _minor;
  private int _seriesIndex;
  private String _descriptor; 
  /**
   * Group whose object ID matches this instance, or null when the definitions could not be loaded
   * or no group has that ID; every group-based query then answers 0 or false.
   */
  private SeriesGroup _seriesGroup; 
  /**
   * Element last selected by getDetails with force; isSupported clears it and chooses again when
   * it stops being valid for the index asked about.
   */
  private SeriesElement _seriesElement;
  /**
   * Groups keyed by the decimal string of their object ID, as stored by DefinitionsCache.load.
   */
  private HashList _seriesDefinitions;
  
  /**
   * The setters are used only by DefinitionsCache.load while groups are built; afterwards the
   * group is only read.
   */
  interface SeriesGroup {
    public int getObjectID(); 
    public int getPropertySupport();
    public int getTypeSupport();
    
    public void setObjectID(int objectID); 
    public void setPropertySupport(int propertySupport);
    public void setTypeSupport(int typeSupport);
    
    public void addElement(SeriesElement element); 
    public int size();
    public SeriesElement getElement(int index);
    public boolean isValid(int major);
  }
  
  interface SeriesElement {
    public String getDescriptorID(); 
    public int getTypeSupport();
    
    public void setDescriptorID(String id); 
    public void setTypeSupport(int typeSupport);
    public void setValidationType(int type);
    
    public boolean isValid(int major, int minor, int seriesIndex);
  }
  
  static class SeriesGroupImpl implements SeriesGroup {
    private ArrayList _elements; 
    private int _propertySupport;
    private int _objectID;
    private int _typeSupport;
    
    public SeriesGroupImpl() {
      _elements = new ArrayList();
    }
    
    public void addElement(SeriesElement element) {
      _elements.add(element);
    }

    public int size() {
      return _elements.size();
    }

    public SeriesElement getElement(int index) {
      return (SeriesElement)_elements.get(index);
    }

    public int getPropertySupport() {
      return _propertySupport;
    }

    public int getObjectID() {
      return _objectID;
    }
    
    public int getTypeSupport() {
      return _typeSupport;
    }
    
    public void setPropertySupport(int propertySupport) {
      _propertySupport = propertySupport;
    }

    public void setObjectID(int objectID) {
      _objectID = objectID;
    }

    public void setTypeSupport(int typeSupport) {
      _typeSupport = typeSupport;
    }

    /**
     * Treats major as a bit mask: typeSupport 512|4194304 with major 512 gives 512 > 0, true; with
     * major 524288 the AND is 0, so false.
     */
    public boolean isValid(int major) {
      return (getTypeSupport() & major) > 0;
    }
  }
  
  static class SeriesElementImpl implements SeriesElement {
    private String _descriptorID;
    private int _typeSupport;
    private SeriesElementValidator _validator;
    

    public int getTypeSupport() {
      return _typeSupport;
    }

    public String getDescriptorID() {
      return _descriptorID;
    }

    public void setDescriptorID(String id) {
      _descriptorID = id;
    }

    public void setTypeSupport(int typeSupport) {
      _typeSupport = typeSupport;
    }

    public void setValidationType(int type) {
      _validator = ValidatorFactory.createValidator(type);
    }
    
    /**
     * Both the element's typeSupport bit test and its validator must pass; setValidationType must
     * have run first because _validator starts as null.
     */
    public boolean isValid(int major, int minor, int seriesIndex) {
      return (getTypeSupport() & major) > 0 && _validator.isValid(major, minor, seriesIndex);
    } 
  }
  
  /**
   * Generic means we show series properties regardless of the graph type
   * Specific means only shows properties if the graph type matches and minor type matches.  For the RadarRiser only.
   * 
   */
  private static final int VALIDATOR_GENERIC = 0;
  /**
   * Values of an element's validatorType property; ValidatorFactory maps each to one validator
   * class.
   */
  private static final int VALIDATOR_RADAR_RISER = 1;
  private static final int VALIDATOR_RADAR_DATA_MARKER = 2;
  private static final int VALIDATOR_GAUGE_NEEDLE = 3;
  private static final int VALIDATOR_BOX = 4;
  private static final int VALIDATOR_GAUGE_MARKER = 5;
  private static final int VALIDATOR_BOX_DATA_MARKER = 6;
  
  
  private interface SeriesElementValidator {
    public boolean isValid(int major, int minor, int seriesIndex);
  }
  
  private static class GenericValidator implements SeriesElementValidator {

    public boolean isValid(int major, int minor, int seriesIndex) {
      return true;
    }

  }
  
  private static class RadarRiserValidator implements SeriesElementValidator {

    public boolean isValid(int major, int minor, int seriesIndex) {
      // Passes only for major 512 with minor 16 or 32; RadarDataMarkerValidator is the exact
      // complement for major 512, so minor 64 passes there instead.
      return major == 512 && (minor == 16 || minor == 32);
    }

  }

  
  private static class RadarDataMarkerValidator implements SeriesElementValidator {

    public boolean isValid(int major, int minor, int seriesIndex) {
      return major == 512 && minor != 16 && minor != 32;
    }

  }

  
  private static class GaugeNeedleValidator implements SeriesElementValidator {

    public boolean isValid(int major, int minor, int seriesIndex) {
      // For major 524288, index 0 matches this needle validator and every index above 0 the gauge
      // marker validator; a negative index matches neither.
      return major == 524288 && seriesIndex == 0;
    }
  }
  
  private static class BoxValidator implements SeriesElementValidator {
    
    public boolean isValid(int major, int minor, int seriesIndex) {
      // For major 4194304, indexes up to 4, negatives included, pass here and higher ones pass
      // BoxDataMarkerValidator, so every index matches exactly one of the two.
      return major == 4194304 && seriesIndex <= 4;
    }
  }

  private static class GaugeMarkerValidator implements SeriesElementValidator {

    public boolean isValid(int major, int minor, int seriesIndex) {
      return major == 524288 && seriesIndex > 0;
    }

  }


  private static class BoxDataMarkerValidator implements SeriesElementValidator {
    
    public boolean isValid(int major, int minor, int seriesIndex) {
      return major == 4194304 && seriesIndex > 4;
    }
  }
  
  private static class ValidatorFactory {
    /**
     * Any number not listed falls through to the default branch and yields GenericValidator, which
     * accepts every major, minor and index.
     */
    private static SeriesElementValidator createValidator(int type) {
      SeriesElementValidator validator = null;
      switch (type) {
        case VALIDATOR_RADAR_DATA_MARKER:
          validator = new RadarDataMarkerValidator();
          break;
        case VALIDATOR_GAUGE_NEEDLE:
          validator = new GaugeNeedleValidator();
          break;
        case VALIDATOR_RADAR_RISER:
            validator = new RadarRiserValidator();
          break;
        case VALIDATOR_BOX:
          validator = new BoxValidator();
          break;
        case VALIDATOR_GAUGE_MARKER:
          validator = new GaugeMarkerValidator();
          break;
        case VALIDATOR_BOX_DATA_MARKER:
          validator = new BoxDataMarkerValidator();
          break;
        case VALIDATOR_GENERIC:
        default:
          validator = new GenericValidator();
          break;
      }
      return validator;
    }
  }
  
  
  private static class DefinitionsCache extends CustomizationsAwareCache {
    private static final String CLASS_NAME = GraphSeriesInformation.CLASS_NAME + "$DefinitionsCache";
    private DefinitionsCache() {
      super("graph-series-definition", -3, -2);
    }
    
    /**
     * Gives null after logging a warning when the cache cannot supply the definitions, so callers
     * must check for null as the constructor does.
     */
    HashList getDefinitions(String name) {
      try {
        return (HashList)get(new SimpleHint(name));
      } catch (CacheException e) {
        Log.logger.logp(Level.WARNING, DefinitionsCache.CLASS_NAME, "getDefinitions", "EXCEPTION", "Couln't fine properties file: " + name);
      }
      return null;
    }
    
    /**
     * Keys series.0, series.1 and so on name the groups, and reading stops at the first missing or
     * empty one. Each group supplies objectId, propertySupport and typeSupport, then lists its
     * elements under group.0, group.1 and so on, each giving desc-id, typeSupport and
     * validatorType. A missing properties file raises CacheException after a SEVERE log.
     */
    protected Object load(CacheHint hint) throws CacheException {
      HashList groups = new HashList();
      Properties props = (Properties)PropertiesCache.getInstance().get(hint);
      if (props == null) {
        CacheException ce = new CacheException();
        Log.logger.logp(Level.SEVERE, CLASS_NAME, "load", "Cannot load properites file for GraphSeriesInformation " + hint, ce);
        throw ce;
      }
      
      Object temp = null;
      int groupIndex = 0;
      try {
        // The post-increment advances groupIndex before the body runs, so it is 1 while the first
        // group is processed; the catch below uses that to log when not even the first group could
        // be read.
        while ((temp = props.getProperty("series." + groupIndex++)) != null && ((String)temp).length() > 0) {
          String group = (String)temp;
          SeriesGroup grp = new SeriesGroupImpl();
          try {
            grp.setObjectID(Integer.parseInt(props.getProperty(group + ".objectId")));
            grp.setPropertySupport(Integer.parseInt(props.getProperty(group + ".propertySupport")));
            grp.setTypeSupport(Integer.parseInt(props.getProperty(group + ".typeSupport")));
          
            temp = null;
            int index = 0;
            try {
              // Same post-increment scheme as the group loop; the order read here is the order
              // getDetails scans, so the first valid element wins.
              while ((temp = props.getProperty(group + "." + index++)) != null && ((String)temp).length() > 0) {
                String elemDefinition = (String)temp;
                SeriesElement element = new SeriesElementImpl();
                element.setDescriptorID(props.getProperty(elemDefinition + ".desc-id"));
                element.setTypeSupport(Integer.parseInt(props.getProperty(elemDefinition + ".typeSupport")));
                element.setValidationType(Integer.parseInt(props.getProperty(elemDefinition + ".validatorType")));
                grp.addElement(element);
              }
              
            } catch (MissingResourceException mre) {
              if (index == 1) {
                Log.logger.logp(Level.SEVERE, DefinitionsCache.CLASS_NAME, "load", "No series element definition found in the properties file.", mre);
              }
            }
          } catch (MissingResourceException mre) {
            Log.logger.logp(Level.WARNING, DefinitionsCache.CLASS_NAME, "load", "Series " + group + " defined incorrectly.", mre);
          }
          // The group is stored even when part of its definition threw, under the object ID set so
          // far, which is 0 if objectId was never set.
          groups.add(String.valueOf(grp.getObjectID()), grp);
        }
      } catch (MissingResourceException mre) {
        if (groupIndex == 1) {
          Log.logger.logp(Level.SEVERE, DefinitionsCache.CLASS_NAME, "load", "No series definitions found in the properties file.", mre);
        }
      }
      return groups;
    }
  
    /**
     * The hint object itself is the key, so whether two lookups share a loaded result depends on
     * the hint's own equality.
     */
    protected Object getKey(CacheHint hint) {
      return hint;
    }
  }
  
  private static DefinitionsCache seriesDefinitionsCache;
  /**
   * Lazily creates one shared cache; synchronized so concurrent first callers cannot each create
   * one.
   */
  public static synchronized DefinitionsCache getDefinitionsCache() {
    if (seriesDefinitionsCache == null) {
      seriesDefinitionsCache = new DefinitionsCache();
    }
    return seriesDefinitionsCache;
  }
  
  public GraphSeriesInformation(int objectID, int major, int minor) {
    this(objectID, major, minor, SERIES_INDEX_NOT_ASSIGNED);
  }
  
  public GraphSeriesInformation(int objectID, int major, int minor, int seriesIndex) {
    _objectID = objectID; 
    _major = major; 
    _minor = minor;
    _seriesIndex = seriesIndex;
    _seriesGroup = null;
    _seriesElement = null;
    _descriptor = null;
    // Every instance reads the same graphFormatSeries definitions, and the group is chosen once
    // here; setSeriesIndex does not change it.
    _seriesDefinitions = getDefinitionsCache().getDefinitions("graphFormatSeries");
    if (_seriesDefinitions != null) {
      _seriesGroup = (SeriesGroup)_seriesDefinitions.get(String.valueOf(objectID));
    }
  }

  /**
   * Shallow copy: the clone shares the group, the definitions and the cached element. The catch is
   * not reached because the class implements Cloneable.
   */
  public Object clone() {
    Object temp = null;
    try {
      temp = super.clone();
    } catch (CloneNotSupportedException cnse) {
    }
    return temp;
  }
  
  public int getObjectID() {
    // The guard skips building the log message when FINE is off.
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.logp(Level.FINE, CLASS_NAME, "getObjectID", "Property value", String.valueOf(_objectID));
    }
    
    return _objectID;
  }
  
  
  /**
   * Reads only the cached element without scanning the group, so it returns null until an element
   * has been selected, and that element may have been chosen for another index.
   */
  public String getDescriptorID(int seriesIndex) {
    SeriesElement seriesElement = getDetails(seriesIndex);
    if (seriesElement != null) {
      return seriesElement.getDescriptorID();
    }
    return null;
  }
  
  public String getDescriptorID() {
    return getDescriptorID(_seriesIndex);
  }
  
  public void setCustomDescriptor(String descriptor) {
    _descriptor = descriptor;
  }
  
  public String getCustomDescriptor() {
    return _descriptor;
  }
  
  public void setSeriesIndex(int seriesIndex) {
    _seriesIndex = seriesIndex;
  }

  public int getSeriesIndex() {
    return _seriesIndex;
  }
 
  public boolean isComposedFilter() {
    return true;
  }
 
  /**
   * Joins the two types with an underscore, for example major 512 and minor 16 give "512_16".
   */
  public String getFilter() {
    return _major  + "_" + _minor;
  }
  
  public int getPropertySupport() {
    // 0 when no group was found, so none of the *_PROPERTY_SUPPORT bits are reported.
    return _seriesGroup != null ? _seriesGroup.getPropertySupport() : 0;
  }
  
  public boolean isSupported() {
    return isSupported(_seriesIndex);
  }
  
  /**
   * The first lookup reads only the cached element, and false is returned when none is cached. If
   * the cached element is no longer valid for this index, the cache is cleared and the group
   * rescanned with force, and the newly chosen element is checked again. For example, with needle
   * and marker elements under major 524288, a needle cached for index 0 and queried with index 2
   * is replaced by the marker.
   */
  public boolean isSupported(int seriesIndex) {
    SeriesElement seriesElement = getDetails(seriesIndex);
    if (seriesElement == null)  {
      return false;
    }
    if (seriesElement.isValid(_major, _minor, seriesIndex)) {
      return true;
    }
    _seriesElement = null;
    if (getDetails(seriesIndex, true) != null) {
      seriesElement = getDetails(seriesIndex);
      if (seriesElement != null) {
        return seriesElement.isValid(_major, _minor, seriesIndex);
      }
    }
    return false;
  }
  
  public boolean isTypeSupported(int type) {
    // Same bit test as SeriesGroupImpl.isValid, but false when there is no group.
    return _seriesGroup != null ? (_seriesGroup.getTypeSupport() & type) > 0 : false;
  }
  
  @CheckForNull
  private SeriesElement getDetails(int seriesIndex) {
    return getDetails(seriesIndex, false);
  }
  
  @CheckForNull
  private SeriesElement getDetails(int seriesIndex, boolean force) {
    if (seriesIndex == SERIES_INDEX_NOT_ASSIGNED) {
      return null;
    }
    if (_seriesElement == null && _seriesGroup != null && force) {
      for (int i = 0; i < _seriesGroup.size(); i++) {
        SeriesElement element = _seriesGroup.getElement(i);
        //we are adjusting all the verification for the major in the isValid method of the SeriesElement
        if (element.isValid(_major,_minor,seriesIndex)) {
          _seriesElement = element;
          break;
        }
      }
    }
    return _seriesElement;
  }

}
