package com.ralrerix.web.tags;

/**
 * <code>BaseObjectInfo</code> is a data wrapper class for an object accessed via one of the following
 * tags: <code>&lt;base&gt;</code>, <code>&lt;display&gt;</code>, and <code>&lt;transform&gt;</code>
 */
public class BaseObjectInfo  {
  
  /**
   * <code>OBJECT_TYPE_BASE_OBJECT</code> is the constant that identifies a DynamicTag's base object
   */
  public final static int OBJECT_TYPE_BASE_OBJECT = 0;
  
  /**
   * <code>OBJECT_TYPE_LIST</code> is the constant that identifies a ListObjectInfo type, which is a
   * list of objects.
   */
  public final static int OBJECT_TYPE_LIST = 1;
  
  private static final String CLASS_NAME = "com.ralrerix.web.tags.BaseObjectInfo";
  
  /**
   * <code>_baseObject</code> is the baseObject about which new information might be added
   */
  protected Object _baseObject = null;
  
  /**
   * <code>BaseObjectInfo()</code> constructor for the base object wrapper
   * @param baseObject The base object this class wraps
   */
  public BaseObjectInfo(Object baseObject) {
    this.setBaseObject(baseObject);
  }
  
  /**
   * Leaves the base object null until setBaseObject is called.
   */
  public BaseObjectInfo() {
  }
  
  /**
   * <code>getType()</code> retrieves the object type for user-side checking
   */
  public int getType() {
    // Always OBJECT_TYPE_BASE_OBJECT here; callers cast to ListObjectInfo when the type differs,
    // so a list subclass must report OBJECT_TYPE_LIST.
    return (BaseObjectInfo.OBJECT_TYPE_BASE_OBJECT);
  }
  
  /**
   * <code>getBaseObject()</code> retrieves the base object
   * @return Object The base object
   */
  public Object getBaseObject() {
    return this._baseObject;
  }
  
  /**
   * <code>setBaseObject()</code> sets the base object wrapped by this BaseObjectInfo class
   * @param baseObject
   */
  public void setBaseObject(Object baseObject) {
    this._baseObject = baseObject;
  }
}
