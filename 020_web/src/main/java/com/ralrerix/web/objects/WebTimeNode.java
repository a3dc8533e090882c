/*
 * Value node that exposes a time as a string, with getter and setter.
 */
package com.ralrerix.web.objects;

public interface WebTimeNode extends WebValueNode, WebTime {
  String getTime();
  void setTime(String val);
}
