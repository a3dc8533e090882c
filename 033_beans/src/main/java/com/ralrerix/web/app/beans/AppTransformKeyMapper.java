package com.ralrerix.web.app.beans;

import com.ralrerix.web.app.transforms.AppTransform;
import com.ralrerix.web.beans.TransformKeyMapper;
import com.ralrerix.web.transform.Transform;

// Maps a transform to the key it is looked up with: its display mode.
public class AppTransformKeyMapper implements TransformKeyMapper
{
  /**
   * Throws ClassCastException if t is not an AppTransform, so only application transforms may be
   * registered with this mapper.
   */
  public String getKey(Transform t)
  {
    AppTransform at = (AppTransform)t;
    return at.getDisplayMode();
  }
}
