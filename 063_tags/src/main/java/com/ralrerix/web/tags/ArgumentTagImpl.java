/*
 * Argument tag that resolves one method argument. setAttribute intercepts the base, list, type and
 * value attributes, copies them into fields and clears cachedValue. getResolvedValue either
 * fetches the named base object from the LayoutContext or resolves the value attribute once and
 * caches it. getType turns the type attribute into a Class, either by mapping a short name or by
 * loading the class by name. The returned object is then type-checked against that class.
 */
package com.ralrerix.web.tags;

import com.ralrerix.utils.ReflectionHelper;
import com.ralrerix.utils.log.Level;

import java.util.Locale;

class ArgumentTagImpl extends ValuefulTagImpl implements ArgumentTag {
  private static final String CLASS_NAME = "com.ralrerix.web.tags.ArgumentTagImpl";
  
  @Deprecated
  private static final String ATTR_NAME_LIST_PARAM = "list";
  
  private String type;
  private String baseName;
  
  ArgumentTagImpl() {
      super(TAG_NAME_ARGUMENT);
      setDynamicInternal(true);
    }
  
    /**
     * A null or empty type is logged and thrown. Short names match case-insensitively, so "Long"
     * gives long.class, while any other name, such as "java.util.Date", is loaded with its
     * original case.
     */
    public Class getType() throws TypeUnsupportedException {
      if(type == null || type.length() == 0) {
        TypeUnsupportedException ex = new TypeUnsupportedException(this.generateErrorMessage(
          this,
          "No type information: null or empty String."));
        Log.logger.logp(Level.SEVERE,CLASS_NAME,"getType","EXCEPTION",ex);
        throw ex;
      }
      
      String lcType = type.toLowerCase(Locale.getDefault()).intern();
      Class tempClass = this.determineSimpleType(lcType);
      
      // Not one of string, int, long or boolean, so the name is treated as a class name. A missing
      // class is logged and rethrown, wrapped in TypeUnsupportedException.
      if(tempClass == null) {
        synchronized(this) {
          try {
            tempClass = ReflectionHelper.classForName(type);
          } catch(ClassNotFoundException ex) {
            TypeUnsupportedException typeEx;
            
            typeEx = new TypeUnsupportedException(
              this.generateErrorMessage(
                this,
                "No class with name: "+type),ex);
            
            Log.logger.logp(Level.SEVERE,CLASS_NAME,"getType","EXCEPTION",typeEx);
            throw typeEx;
          }
        }
      }
      return tempClass;
  }

    public void setType(String type) throws UnmodifiableException {
        this.setAttribute(ATTR_NAME_ARG_TYPE, type);
    }

    /**
     * @see com.ralrerix.web.tags.ArgumentTag#getListName()
     */
    @Deprecated
    public String getListName() {
        return this.getBaseName();
    }

    /**
     * @see com.ralrerix.web.tags.ArgumentTag#setListName(java.lang.String)
     */
    @Deprecated
    public void setListName(String listName) throws UnmodifiableException {
        this.setAttribute(ATTR_NAME_LIST_PARAM, listName);
    }

    public void setBaseName(String listName) throws UnmodifiableException {
        this.setAttribute(ATTR_NAME_BASE_PARAM, listName);
    }

    public String getBaseName() {
        return this.baseName;
    }

    /**
     * The superclass stores every attribute first. The lowercased name then decides which field is
     * updated, so "BASE" and "base" behave alike. Each recognised attribute clears cachedValue so
     * the next resolve recomputes.
     */
    public void setAttribute(String name, String value) throws com.ralrerix.web.tags.UnmodifiableException {
      super.setAttribute(name, value);
      name = name.toLowerCase(Locale.getDefault()).intern();
      
      // The list and base attributes both set baseName, so whichever was set last decides the
      // lookup.
      if(ATTR_NAME_LIST_PARAM.equals(name)) {
        this.baseName = value;
        
        synchronized (this) {
          this.cachedValue = null;
        }
      } else if(ATTR_NAME_BASE_PARAM.equals(name)) {
        this.baseName = value;
      
        synchronized(this) {
          this.cachedValue = null;
        }
      } else if(ATTR_NAME_ARG_TYPE.equals(name)) {
        this.type = value;
        // The type name is also registered with ReflectionHelper as an allowed class name.
        ReflectionHelper.addAllowedClassName(type);
        synchronized(this) {
          this.cachedValue = null;
        }
      } else if("value".equals(name)) {
        synchronized(this) {
          // Value and cache change together under the same lock that getResolvedValue holds, so a
          // resolve never pairs a new value with a stale cache.
          this.value = value;
          this.cachedValue = null;
        }
      }
    }

    /**
     * With a base name, the object comes from the context on every call. A plain base object is
     * returned as-is, and a list yields its base object. With no base name, the value attribute is
     * resolved against expectedClass once and served from cachedValue until an attribute changes.
     */
    public Object getResolvedValue(LayoutContext context, Class expectedClass)
                        throws ArgumentUnresolvedException, EmptyListException {
      this.checkNullObject(context, "Null LayoutContext.");
      String baseName = this.getBaseName();
      Object resolvedValue = null;
      
      if(baseName != null) {
        BaseObjectInfo boi = context.getObjectInfo(baseName);
        if(boi != null) {
          // Any other type code is treated as a list by casting.
          if(boi.getType() == BaseObjectInfo.OBJECT_TYPE_BASE_OBJECT) {
            resolvedValue = boi.getBaseObject();
          } else {
                ListObjectInfo loi = (ListObjectInfo)boi;
                // An empty list is thrown as EmptyListException rather than yielding null.
                if(loi.isEmpty()) {
                  throw new EmptyListException(this.generateErrorMessage(
                    this,
                    "List with name "+baseName+" is empty"));
                }
                resolvedValue = loi.getBaseObject();
          }
        } else {
            ArgumentUnresolvedException ex = new ArgumentUnresolvedException(
              this.generateErrorMessage(
                this,
                "No base object with name "+baseName+"has been defined"));
            Log.logger.logp(Level.SEVERE,CLASS_NAME,"getResolvedValue","EXCEPTION",ex);
            throw ex;
        }
        //type-check:
        if(!(expectedClass.isInstance(resolvedValue)) && resolvedValue != null) {
          ArgumentUnresolvedException ex = new ArgumentUnresolvedException(
            this.generateErrorMessage(
              this,
              "Base object type-mismatch with argument type."));
          Log.logger.logp(Level.SEVERE,CLASS_NAME,"getResolvedValue","EXCEPTION",ex);
          throw ex;
        }
        
      } else {
          synchronized(this) {
            // The lock makes resolution happen at most once per cache reset, even with concurrent
            // callers.
            if(this.cachedValue == null) {
              resolveValueAttribute(expectedClass);
            }
            resolvedValue = this.cachedValue;
          }
      }
      return resolvedValue;
    }

    public Object getResolvedValue(LayoutContext context)
        throws ArgumentUnresolvedException, EmptyListException {
      Class argumentClass = null;
      Object temp = null;
  
        try {
          // A missing or unloadable type is rewrapped, so callers only see
          // ArgumentUnresolvedException or EmptyListException.
          argumentClass = this.getType();
        } catch(TypeUnsupportedException ex) {
          throw new ArgumentUnresolvedException("Type information unavailable.",ex);
        }
      
      /*
       * Because the argument might be an invalid object, 
       * we're declaring it to be of the argument tag's type.
       * Now the call is done strictly to resolve and check
       * the resolved element embedded in this tag.
       */
      temp = this.getResolvedValue(context, argumentClass);
          
      return temp;
    }
  
    /**
     * Exact comparison against the lowercase constants. It returns null for any other name, which
     * sends getType to class loading.
     */
    private Class determineSimpleType(String typeName) {
      Class result = null;
      
      if(typeName.equals(VALUE_NAME_TYPE_STRING)) {
        result = String.class;
      } else if(typeName.equals(VALUE_NAME_TYPE_INTEGER)) {
        result = int.class;
      } else if(typeName.equals(VALUE_NAME_TYPE_LONG)) {
        result = long.class;
      } else if(typeName.equals(VALUE_NAME_TYPE_BOOLEAN)) {
        result = boolean.class;
      }
      
      return result;
    }
}
