package com.ralrerix.web.objects;

import com.ralrerix.utils.log.Level;

/**
 * Form shortcut node (node type 17) on a grid unit: the attribute is the shortcut target, the form
 * is the attribute form used, and the node key is the key of the document node the grid unit
 * belongs to.
 */
class WebFormShortcutNodeOnGridUnitImpl extends WebFormShortcutNodeImpl implements WebGridUnitShortcutNode
{
 private String nodeKey;
 private WebObjectInfo dataSetObj;
 private static final String CLASSNAME = "com.ralrerix.web.objects.WebFormShortcutNodeOnGridUnitImpl";

 WebFormShortcutNodeOnGridUnitImpl(WebObjectsFactory oFactory, int operandType, int level, WebExpressionImpl exp)
 {
     super(oFactory, operandType, 17, level, exp);
 }

 void setNodeKey(String value)
 {
 	if (Log.logger.isLoggable(Level.FINE)) Log.logger.logp(Level.FINE, CLASSNAME,
	"setNodeKey", "Property value", value);
	setModified(true);
	nodeKey = value;
 }

 public String getNodeKey()
 {
 	if (Log.logger.isLoggable(Level.FINE)) Log.logger.logp(Level.FINE, CLASSNAME,
	"getNodeKey", "Property value", nodeKey);
     return nodeKey;
 }

 public void setTarget(WebObjectInfo value) throws IllegalArgumentException
 {
     setAttributeInfo((WebAttribute)value);
 }

 public WebObjectInfo getTarget()
 {
     return getAttributeInfo();
 }

 /**
  * The data set the attribute of the grid unit comes from, as for a plain grid unit shortcut.
  */
 public void setDataSetObj(WebObjectInfo value) throws IllegalArgumentException
 {
 	if (Log.logger.isLoggable(Level.FINE)) Log.logger.logp(Level.FINE, CLASSNAME,
	"setDataSetObj", "Property value", value);
	setModified(true);
	dataSetObj = value;
 }

 public WebObjectInfo getDataSetObj()
 {
     return dataSetObj;
 }
}
