package com.ralrerix.web.app.taglibs;

import com.ralrerix.utils.ReflectionHelper;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.utils.HTTPHelper;
import com.ralrerix.web.tags.TagsFactory;

/**
 * Abstract class for common tag helper functionality
 */
public abstract class CoreTagHelper {
  private static final String CLASS_NAME = "com.ralrerix.web.app.taglibs.CoreTagHelper";

  /**
   * Resets the state of this helper
   */
  public void cleanState() {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering(CLASS_NAME, "cleanState");
    }

    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.exiting(CLASS_NAME, "cleanState");
    }
  }

  /**
   * Retrieves the <code>TagsFactory</code> to be utilized in this helper
   * 
   * @return <code>TagsFactory</code> this helper should utilize for creating tags
   */
  public TagsFactory getTagsFactory() {
    return (TagsFactory.getInstance());
  }

  /**
   * Converts a <code>String</code> for a value, and resolves it to the related numeric value
   * 
   * @param value
   *            String to be evaluated and converted to a numeric value
   * @return int
   */
  protected int resolveNumericAttribute(String value) {
    int fixedValue;

    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering(CLASS_NAME, "resolveNumericAttribute", value);
    }

    // A numeric string is used as is. A result of 0 (a literal zero, or a value that cannot be
    // parsed) falls back to looking the string up as an enumeration name.
    fixedValue = HTTPHelper.fixInt(value, 0);
    if (fixedValue == 0) {
      // If the enumeration lookup also fails to parse, the result is 0, so "0" and an unknown name
      // cannot be told apart.
      fixedValue = HTTPHelper.fixInt(ReflectionHelper.getEnumerationValue(value), 0);
    }

    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.exiting(CLASS_NAME, "resolveNumericAttribute", String.valueOf(fixedValue));
    }

    return (fixedValue);
  }
}
