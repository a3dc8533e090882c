/*
 * Renders one filter expression node as HTML OPTION elements through HTMLHelper.generateOPTION.
 * The no-argument doTransform picks the active or root node from the inherited exprOb and hands it
 * to the node overload. That overload switches on the operator's expression type and, in DHTML
 * mode, packs ids, display unit types, names, function codes and the value from getValue (plus
 * getDimensionalityInfo for types 10 and 12) into the option value. In any other mode the node key
 * is used instead. The setters change how labels are truncated, indented and annotated, so they
 * must be called before a transform.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.XMLUtils;
import com.ralrerix.web.app.utils.ExpressionHelper;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.objects.WebAttribute;
import com.ralrerix.web.objects.WebAttributeForm;
import com.ralrerix.web.objects.WebBigDecimalNode;
import com.ralrerix.web.objects.WebConstantNode;
import com.ralrerix.web.objects.WebDimty;
import com.ralrerix.web.objects.WebDimtyUnit;
import com.ralrerix.web.objects.WebDisplayUnitEntry;
import com.ralrerix.web.objects.WebElement;
import com.ralrerix.web.objects.WebElementsObjectNode;
import com.ralrerix.web.objects.WebFormShortcutNode;
import com.ralrerix.web.objects.WebNode;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebOperatorNode;
import com.ralrerix.web.objects.WebShortcutNode;
import com.ralrerix.web.objects.WebTimeNode;
import com.ralrerix.web.objects.WebValueNode;

import java.util.Enumeration;

public class PromptExpressionTransform extends AbstractExpressionTransform
{
  /**
   * Joins several constant, decimal or time values in getValue; a null separator would be appended
   * as the text "null".
   */
  private String _expressionValueSeparator = "~";
  /**
   * Only DHTML is tested for, so HTML or any other value takes the key-based branches.
   */
  private int    _renderMode;
  private boolean _includeExtraSelectedInfo;
  private boolean _prependEmptySpaces;
  private boolean _excludeForNOTNodes;
  private boolean _truncateMode;
  /**
   * Used only while _truncateMode is true; a label is cut only when it is longer than this.
   */
  private int _truncateSize;  

  /**
   * Passed to every logging call and returned by getDescription.
   */
  private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.PromptExpressionTransform"; //$NON-NLS-1$

  public static final int DHTML = 1;
  public static final int HTML = 2;
  
  /**
   * Defaults: DHTML rendering, no truncation (limit 100 once enabled), no extra attributes, no
   * indent and no exclude marker.
   */
  public PromptExpressionTransform()
  {
    _renderMode = DHTML;
    _truncateMode = false;
    _truncateSize = 100;
    _includeExtraSelectedInfo = false;
    _prependEmptySpaces = false;
    _excludeForNOTNodes = false;
  }
  
  /**
   * Renders the active expression node, or the root node if no node is active.
   */
  protected void doTransform(MarkupOutput writer)
  {
    // Logging is guarded so the argument array is only built when FINER is enabled.
    if(Log.logger.isLoggable(Level.FINER))
      Log.logger.entering(CLASS_NAME, "doTransform", new Object[]{writer});
    
    if (exprOb != null)
    {
      WebNode node = null;
      // Ids above zero are looked up in the expression; zero or below falls back to the root node.
      // If findNode returns null, nothing is written.
      int activeExpID = exprOb.getActiveExpID();
      if (activeExpID > 0)
      {
        node = exprOb.getExpression().findNode(activeExpID);
      }
      else
      {
        node = exprOb.getExpression().getRootNode();
      }
      if (node != null)
      {
        doTransform(node, writer);
      }
    }
    
    if(Log.logger.isLoggable(Level.FINER))
      Log.logger.exiting(CLASS_NAME, "doTransform"); //$NON-NLS-1$
  }
  
  protected void doTransform(WebNode node, MarkupOutput writer)
  {
    if(Log.logger.isLoggable(Level.FINER))
      Log.logger.entering(CLASS_NAME, "doTransform", new Object[]{node, writer}); //$NON-NLS-1$
	    
    if (node != null)
    {
      // The node is cast without a type check, so callers must pass an operator node.
      WebOperatorNode opNode = (WebOperatorNode)node;
      // A null parts object from the inherited getExpressionParts means nothing at all is written
      // for this node.
      ExpressionParts exprParts = getExpressionParts(opNode);
      if (exprParts != null)
      {
        int exprType = opNode.getExpressionType();
        
        WebShortcutNode shortcutNode = null;
        WebFormShortcutNode formShortcutNode = null;
        String exprVal = "";
        String optionalInfo = ""; //$NON-NLS-1$
        switch (exprType)
        {
          // Form-shortcut expressions: the first child is the attribute-form shortcut and the last
          // child holds the compared value. Both must be present or no option is written.
          case 2:
          case 6:
          case 9:
          {
            formShortcutNode = (WebFormShortcutNode)opNode.getFirstChild();
            WebNode lastChild = opNode.getLastChild();
            if (formShortcutNode != null && lastChild != null)
            {
              String text = getExpressionStr(opNode);
              if(_truncateMode && text.length() > _truncateSize)
              {
                // Worked example: limit 100 and a 150-character label keep the first 99 characters
                // plus "...", giving 102 characters.
                text = text.substring(0, _truncateSize-1) + "...";
              }
              if (_prependEmptySpaces)
              {
                // Three non-breaking spaces indent the label; this is applied after truncation, so
                // the indent is never cut off.
                text = "\u00A0\u00A0\u00A0" + text;
              }
              if (_renderMode == DHTML)
              {
                WebAttribute attr = formShortcutNode.getAttributeInfo();
                WebAttributeForm form = formShortcutNode.getFormInfo();
                String attrId = attr.getID();
                String attrName = exprParts.getPart("leftOperand");
                String attrDisplayUnitType = String.valueOf(attr.getDisplayUnitType());
                String attrFormId = form.getID();
                String attrFormName = exprParts.getPart("attrForm");
                String attrFormDisplayUnitType = String.valueOf(form.getDisplayUnitType());
                String formDataType = String.valueOf(lastChild.getDataType());
                // Constant nodes report their own type instead of the data type
                if (lastChild.getNodeType() == 3)
                {
                  // For a constant last child, the data-type field carries the constant's own
                  // type.
                  formDataType = String.valueOf(((WebConstantNode)lastChild).getType());
                }
                String funcName = String.valueOf(opNode.getFunction());
                String funcType = String.valueOf(opNode.getFunctionType());
                exprVal = getValue(opNode);
                
                //Helps differentiate between Is Not and !=
                String strOpID = funcName+"~"+funcType;
                
                // Only a direct WebOperatorNode parent whose function is 21 adds the "~exclude"
                // suffix; deeper ancestors are not checked.
                if (_excludeForNOTNodes)
                {
                  WebNode parentNode = opNode.getParent();
                  if (parentNode != null && parentNode instanceof WebOperatorNode)
                  {
                    if (((WebOperatorNode)parentNode).getFunction() == 21)
                    {
                      strOpID += "~exclude";
                    }
                  }
                }
                 
                // The extra attributes are built before strOpID is extended below, so opId here
                // holds only the function part (with any exclude suffix).
                if (_includeExtraSelectedInfo)
                {
                  String strUnitId_m = attrId + "~" + attrDisplayUnitType + "~" + attrName;
                  strUnitId_m = strUnitId_m + "\u001f" + attrFormId + "~" + attrFormDisplayUnitType + "~" + attrFormName;
                  
                  // Each attribute is XML-encoded and ends with a space so the pieces can be
                  // concatenated straight into the tag.
                  optionalInfo = optionalInfo + "unitId=\"" + 
                      XMLUtils.encodeXMLAttribute(strUnitId_m) + "\"" + " ";                              
                  optionalInfo = optionalInfo + "opId=\"" +
                                 XMLUtils.encodeXMLAttribute(strOpID) + "\"" + " ";       
                  optionalInfo = optionalInfo + "val=\"" + 
                               XMLUtils.encodeXMLAttribute(exprVal) + "\"" + " ";
                }                  
  
                strOpID = strOpID + "\u001d" + 
                                      attrId + "~" + attrDisplayUnitType + "~" + attrName + 
                                      "\u001f" + 
                                      attrFormId + "~" + attrFormDisplayUnitType + "~" + attrFormName +
                                      "\u001f" +
                                      formDataType +
                                      "\u001d" +
                                      exprVal;
                                      
                HTMLHelper.generateOPTION(writer, 1, strOpID,
                                          text, false, optionalInfo);
              }
              else
              {
                // Outside DHTML the option carries only the node key, and no extra attributes are
                // added.
                HTMLHelper.generateOPTION(writer, 1, String.valueOf(opNode.getKey()), 
                                          text, false, "");
              }
            }
            break;
          }
          // Element-list expressions: one header option labelled with the left operand and a
          // colon, then one indented option per element.
          case 5:
          {
            shortcutNode = (WebShortcutNode)opNode.getFirstChild();
            if (shortcutNode != null)
            {
              String exprTypeValue = exprParts.getPart("leftOperand");
              String attrId = shortcutNode.getTarget().getID();
              String attrDisplayUnitType = String.valueOf(shortcutNode.getTarget().getDisplayUnitType());
              if (_renderMode == DHTML)   
              {                        
                // The header value is target id, display unit type and the operand text joined by
                // "~".
                HTMLHelper.generateOPTION(writer, 1, attrId+"~"+attrDisplayUnitType+"~"+exprTypeValue, 
                                          exprTypeValue+":", false, optionalInfo);
              }
              else
              {
                HTMLHelper.generateOPTION(writer, 1, String.valueOf(opNode.getKey()), 
                                          exprTypeValue+":", false, optionalInfo);
              }
              // One indented OPTION per element of the element list
              int elementsObjNodeType = opNode.getLastChild().getNodeType();
              // Elements are listed only when the last child has node type 2; otherwise only the
              // header is written.
              if (elementsObjNodeType == 2)
              {
                Enumeration elemsEnum;
                String elemsObjKey = String.valueOf(opNode.getLastChild().getKey());
                try
                {
                  // DHTML walks the element objects directly; other modes walk the child
                  // display-unit entries, whose keys build the option values.
                  if (_renderMode == DHTML)
                  {
                    elemsEnum = ((WebElementsObjectNode)opNode.getLastChild()).getElements().elements();
                  }
                  else
                  {
                    elemsEnum = ((WebElementsObjectNode)opNode.getLastChild()).getElements().getChildUnits().entries();
                  }
                  while (elemsEnum.hasMoreElements())
                  {
                    if (_renderMode == DHTML)
                    {                  
                      WebElement element;
                      element = (WebElement)elemsEnum.nextElement();
                      if (element != null)
                      {
                        HTMLHelper.generateOPTION(writer, 1, 
                                                  element.getID()+"~"+element.getDisplayUnitType()+"~"+element.getDisplayName(),
                                                  "\u00A0\u00A0\u00A0" + element.getDisplayName(), false, optionalInfo);
                      }
                    }
                    else 
                    {
                      WebDisplayUnitEntry entry = (WebDisplayUnitEntry)elemsEnum.nextElement();      
                      String element = "\u00A0\u00A0\u00A0"+entry.getValue().getDisplayName();
                      // Here the entry's highlighted flag is passed where every other option
                      // passes false.
                      HTMLHelper.generateOPTION(writer, 1, elemsObjKey+"~"+entry.getKey(), 
                                                element, entry.getValue().isHighlighted(), optionalInfo);
                    }
                  }
                }
                catch(Exception e)
                {
                  // Any failure while listing is logged at WARNING and the remaining elements are
                  // dropped; the header and earlier elements stay written.
                  Log.logger.logp(Level.WARNING, CLASS_NAME, "doTransform", e.getMessage());
                }                
              }
            }
            break;
          }
          // These cases have no braces, so firstChild and the names below share the switch scope.
          case 10:
          case 12:
            WebNode firstChild = opNode.getFirstChild();
            // A shortcut first child (node type 5) is used directly. For node type 4 the shortcut
            // is its first child, but only with function type 2 or 3; in all other cases
            // shortcutNode stays null and nothing is written.
            if (firstChild.getNodeType() == 5)
              shortcutNode = (WebShortcutNode)opNode.getFirstChild();
            else if (firstChild.getNodeType() == 4)
            {
              int funcType = opNode.getFunctionType();
              if (funcType == 3
                  || funcType == 2)
              {
                shortcutNode = (WebShortcutNode)opNode.getFirstChild().getFirstChild();
              }
            }

            if (shortcutNode != null)
            {
              String text = getExpressionStr(opNode);
              if(_truncateMode && text.length() > _truncateSize)
              {
                text = text.substring(0, _truncateSize-1) + "...";
              }
              if (_prependEmptySpaces)
              {
                text = "\u00A0\u00A0\u00A0" + text;
              }
              if (_renderMode == DHTML)  
              {                      
                String targetObjId = shortcutNode.getTarget().getID();
                String targetName = exprParts.getPart("leftOperand");
                String targetDisplayUnitType = String.valueOf(shortcutNode.getTarget().getDisplayUnitType());
                String funcName = String.valueOf(opNode.getFunction());
                String funcType = String.valueOf(opNode.getFunctionType());
                String dimtyInfo =  getDimensionalityInfo(opNode);
                String strOpID = funcName + "~" + funcType;
                if (dimtyInfo.length() > 0)
                {
                  strOpID += dimtyInfo;
                }
                
                exprVal = getValue(opNode);
                
                if (_includeExtraSelectedInfo)
                {
                  String strUnitId_m = targetObjId + "~" + targetDisplayUnitType + "~" + targetName;
                  optionalInfo = optionalInfo + "unitId=\"" + 
                      XMLUtils.encodeXMLAttribute(strUnitId_m) + "\"" + " ";                              
                  // opId is rebuilt from function and type alone, so the dimensionality fields are
                  // left out of this attribute.
                  optionalInfo = optionalInfo + "opId=\"" +
                                 XMLUtils.encodeXMLAttribute(funcName + "~" + funcType) + "\"" + " ";        
                  optionalInfo = optionalInfo + "val=\"" + 
                               XMLUtils.encodeXMLAttribute(exprVal) + "\"" + " ";
                }                  
  
                // The form section is the fixed "~~" so the value keeps the same field layout as
                // the form-shortcut case.
                strOpID = strOpID + "\u001d" + 
                                      targetObjId + "~" + targetDisplayUnitType + "~" + targetName +
                                      "\u001f" + 
                                      "~~" +
                                      "\u001f" +
                                      "\u001d" + exprVal;
                
                HTMLHelper.generateOPTION(writer, 1, strOpID,
                                          text, false, optionalInfo);
              }
              else
              {
                HTMLHelper.generateOPTION(writer, 1, String.valueOf(opNode.getKey()),
                                          text, false, "");
              }                   
            }
            break;
          // Any other expression type is shown with its plain expression text and keyed by the
          // node key.
          default:
          {
            //Nodes without an expression string get a placeholder option with key -1.
            if (exprParts.hasPart("expression"))
            {
              String text = exprParts.getPart("expression");
              if(_truncateMode && text.length() > _truncateSize)
              {
                text = text.substring(0, _truncateSize-1) + "...";
              }
              if (_prependEmptySpaces)
              {
                text = "\u00A0\u00A0\u00A0" + text;
              }
              HTMLHelper.generateOPTION(writer, 1, String.valueOf(opNode.getKey()), 
                                        text, false, "");
            }
            else
            {
              // Message 2197 comes from getDescriptor and is empty when no bean context is
              // available.
              HTMLHelper.generateOPTION(writer, 1, "-1", 
                                        getDescriptor(2197), false, "");
            }
          }
        }
      } 
    }
    if(Log.logger.isLoggable(Level.FINER))
      Log.logger.exiting(CLASS_NAME, "doTransform"); //$NON-NLS-1$      
  }
 
  /**
   * Gets the dimensionality information for the expression node belonging to an advanced filter
   * This information is set in the OPTION element to be later used by the Filter UI.
   */
  protected String getDimensionalityInfo(WebNode node)
  {
    // Returns an empty string for a null node, so the caller then appends nothing to the function
    // part.
    if(Log.logger.isLoggable(Level.FINER))
      Log.logger.entering(CLASS_NAME, "getDimensionalityInfo", new Object[]{node}); //$NON-NLS-1$    
      
    StringBuffer buf = new StringBuffer();
    if (node != null)
    {
      buf.append("\u001f");
      int dimtyOutputLevel = ExpressionHelper.getDimtyOutputLevel(node);
      buf.append(dimtyOutputLevel);
      if (dimtyOutputLevel == 3)
      {
        WebDimty dimty = node.getDimensionality();
        if (dimty != null && dimty.size() > 0 )
        {
          for(int i=0; i < dimty.size(); i++)
          {
            WebDimtyUnit dimtyUnit = dimty.get(i);
            // Only unit types -1 and -2 that have a target produce output; all other units are
            // skipped.
            switch (dimtyUnit.getUnitType())
            {
              case -2:
              case -1:
              {
                
                WebObjectInfo info = dimtyUnit.getTarget();      
                if (info != null)               
                {
                  // Unit type -1 is written as 1048581 and -2 as 1048582.
                  int mstrUnitType = 1048581;
                  if (dimtyUnit.getUnitType() == -2)
                  {
                    mstrUnitType = 1048582;
                  }                  
                  buf.append("\u001f");
                  buf.append(info.getID());
                  buf.append("~");
                  buf.append(mstrUnitType);
                  buf.append("~");
                  buf.append(XMLUtils.encodeXMLAttribute(info.getDisplayName()));
                  buf.append("~");
                  buf.append(dimtyUnit.getAggregation());
                  buf.append("~");
                  buf.append(dimtyUnit.getFiltering());
                  buf.append("~");
                  buf.append(dimtyUnit.getGroupBy());
                  buf.append("~");
                  buf.append(dimtyUnit.getRelativePosition());                  
                }          
                break;
              }
              default:
                break;                
            }
          }
        }
      }  
      else
      {
        // Reached whenever the output level is not 3; the buffer still holds the level written
        // above.
        Log.logger.logp(Level.WARNING, CLASS_NAME, "getDimensionalityInfo", "Dimty obj is null");          
      }  
    }          
    if(Log.logger.isLoggable(Level.FINER))
      Log.logger.exiting(CLASS_NAME, "getDimensionalityInfo", buf); //$NON-NLS-1$    
        
    return buf.toString();
  }

  /**
   * Builds the display value of the right-hand side; a null node yields an empty string.
   */
  private String getValue(WebOperatorNode node)
  {
    if(Log.logger.isLoggable(Level.FINEST))
      Log.logger.entering(CLASS_NAME, "getValue", new Object[]{node}); //$NON-NLS-1$
    StringBuffer sb = new StringBuffer();
    if (node != null)
    {
      int funcType = node.getFunction();
      // For functions 17, 44, 22 and 57 the value is a list taken from the operand children.
      if (funcType == 17 ||
               funcType == 44 ||
               funcType == 22 ||
               funcType == 57)
      {
        if (node.getLastChild().getNodeType() == 2)
        {
          // Element display names are joined with ", " and no separator after the last, e.g.
          // "East, West".
          Enumeration elements = ((WebElementsObjectNode)node.getLastChild()).getElements().elements();
          while (elements.hasMoreElements())
          {
            sb.append(((WebElement)elements.nextElement()).getDisplayName());
            if (elements.hasMoreElements())
            {
              sb.append(", ");
            }
          }
        }
        else
        {
          int childCount = node.getChildCount();
          // Child 0 is skipped. Only constant, decimal (node type 10) and time children add text;
          // any other child type contributes nothing.
          for(int i = 1 ; i < childCount; i++)
          {
            WebNode currChild = node.getChild(i);
            if (currChild.getNodeType() == 3)
            {
              sb.append(((WebConstantNode)currChild).getValue());
            }
            else if ((currChild.getNodeType() == 10))
            {
              sb.append(((WebBigDecimalNode)currChild).getValue());
            }
            else if ((currChild.getNodeType() == 6))
            {
              sb.append(((WebTimeNode)currChild).getTime());
            }
              
            // A separator is added only after some text exists and at least one more child
            // follows. Example: children [x, 5, 10] give "5" then "~" at i=1 (3-1=2>1), then "10"
            // at i=2 with none after it, so "5~10".
            if(sb.length() > 0 && (childCount - i) > 1)
            {  
              sb.append(_expressionValueSeparator);
            }  
          }          
        }
      }
      else
      {                
        int exprType = node.getExpressionType();
        if(exprType == 2 ||
            exprType == 10)
        {
          // With function type 3 the value is shown as a percentage: "0.25" parses and becomes
          // "25.0%".
          if (node.getFunctionType() == 3)
          {
            String value = ((WebValueNode)node.getLastChild()).getValue();
            double dPercent = 0.0;
            try
            {
              dPercent = Double.parseDouble(value);
              sb.append(String.valueOf(dPercent * 100.0) + "%");           	
            }
            catch(NumberFormatException ne) // in case of error, just display the form value
            {
              // Unparsable text is shown as it stands, without a percent sign.
              sb.append(value);
            }
            
          }
          else
          {
            // Other function types show the last child's constant, time or decimal value; any
            // other node type leaves the value empty.
            WebNode tempNode = node.getLastChild();
            if (tempNode.getNodeType() == 3)
              sb.append(((WebConstantNode)tempNode).getValue());
            else if ((tempNode.getNodeType() == 6))
              sb.append(((WebTimeNode)tempNode).getTime());
            else if ((tempNode.getNodeType() == 10))
              sb.append(((WebBigDecimalNode)tempNode).getValue());
          }
        }
        else
        {
          // For the remaining expression types the last child's display name is used.
          sb.append(node.getLastChild().getDisplayName());  
        }
      }
    }
    if(Log.logger.isLoggable(Level.FINEST))
      Log.logger.exiting(CLASS_NAME, "getValue", sb); //$NON-NLS-1$
    
    return sb.toString();
  }
      
  /**
   * Looks up "mstrWeb." plus the number in the bean context's messages. The result stays "" when
   * exprOb or its context is null.
   */
  protected String getDescriptor(int descriptor)
  {
    if(Log.logger.isLoggable(Level.FINER))
      Log.logger.entering(CLASS_NAME, "getDescriptor", new Object[]{descriptor}); //$NON-NLS-1$
    String result = ""; //$NON-NLS-1$
    if (exprOb != null)
    {
      if (exprOb.getBeanContext() != null)
      {
        result = exprOb.getBeanContext().getMessages().getString("mstrWeb."+descriptor);
      }
    }

    if(Log.logger.isLoggable(Level.FINER))
      Log.logger.exiting(CLASS_NAME, "getDescriptor", result); //$NON-NLS-1$

    return result;
  }

  /**
   * Takes effect on the next getValue call; existing output is not rebuilt.
   */
  public void setExpressionValueSeparator(String separator)
  {
    if(Log.logger.isLoggable(Level.FINE))
      Log.logger.entering(CLASS_NAME, "setExpressionValueSeparator", new Object[]{separator}); //$NON-NLS-1$

    _expressionValueSeparator = separator;

    if(Log.logger.isLoggable(Level.FINE))
      Log.logger.exiting(CLASS_NAME, "setExpressionValueSeparator"); //$NON-NLS-1$
  }

  /**
   * Compared only against DHTML when rendering, so every other value behaves like HTML.
   */
  public void setRenderMode(int mode)
  {
    if(Log.logger.isLoggable(Level.FINE))
      Log.logger.entering(CLASS_NAME, "setRenderMode", new Object[]{String.valueOf(mode)}); //$NON-NLS-1$

    _renderMode = mode;

    if(Log.logger.isLoggable(Level.FINE))
      Log.logger.exiting(CLASS_NAME, "setRenderMode"); //$NON-NLS-1$
  }
  
  /**
   * When true, labels longer than the truncate size are cut as in doTransform.
   */
  public void setTruncateMode(boolean value)
  {
    if(Log.logger.isLoggable(Level.FINE))
      Log.logger.entering(CLASS_NAME, "setTruncateMode", new Object[]{String.valueOf(value)}); //$NON-NLS-1$

    _truncateMode = value;

    if(Log.logger.isLoggable(Level.FINE))
      Log.logger.exiting(CLASS_NAME, "setTruncateMode"); //$NON-NLS-1$    
  }

  /**
   * The label is cut to size-1 characters plus "...", so the size should be at least 1.
   */
  public void setTruncateSize(int size)
  {
    if(Log.logger.isLoggable(Level.FINE))
      Log.logger.entering(CLASS_NAME, "setTruncateSize", new Object[]{String.valueOf(size)}); //$NON-NLS-1$

    _truncateSize = size;

    if(Log.logger.isLoggable(Level.FINE))
      Log.logger.exiting(CLASS_NAME, "setTruncateSize"); //$NON-NLS-1$        
  }

  /**
   * In DHTML mode adds unitId, opId and val attributes to the form-shortcut options and the type
   * 10/12 options.
   */
  public void setIncludeExtraSelectedInfo(boolean value)
  {
    if(Log.logger.isLoggable(Level.FINE))
      Log.logger.entering(CLASS_NAME, "setIncludeExtraSelectedInfo", new Object[]{String.valueOf(value)}); //$NON-NLS-1$

    _includeExtraSelectedInfo = value;

    if(Log.logger.isLoggable(Level.FINE))
      Log.logger.exiting(CLASS_NAME, "setIncludeExtraSelectedInfo"); //$NON-NLS-1$        
  }
  
  /**
   * Indents the labels of the form-shortcut, type 10/12 and default cases by three non-breaking
   * spaces.
   */
  public void setPrependEmptySpaces(boolean value)
  {
    if(Log.logger.isLoggable(Level.FINE))
      Log.logger.entering(CLASS_NAME, "setPrependEmptySpaces", new Object[]{String.valueOf(value)}); //$NON-NLS-1$

    _prependEmptySpaces = value;

    if(Log.logger.isLoggable(Level.FINE))
      Log.logger.exiting(CLASS_NAME, "setPrependEmptySpaces"); //$NON-NLS-1$        
  }
  
  /**
   * Enables the "~exclude" suffix for form-shortcut options whose parent operator has function 21.
   */
  public void setExcludeForNOTNodes(boolean value)
  {
    if(Log.logger.isLoggable(Level.FINE))
      Log.logger.entering(CLASS_NAME, "setExcludeForNOTNodes", String.valueOf(value)); //$NON-NLS-1$

    _excludeForNOTNodes = value;

    if(Log.logger.isLoggable(Level.FINE))
      Log.logger.exiting(CLASS_NAME, "setExcludeForNOTNodes"); //$NON-NLS-1$        
  }  

  /**
   * Returns the fully qualified class name as the description.
   */
  public String getDescription(){
    if(Log.logger.isLoggable(Level.FINE)){
      Log.logger.entering(CLASS_NAME, "getDescription"); //$NON-NLS-1$
    }
    if(Log.logger.isLoggable(Level.FINE)){
      Log.logger.exiting(CLASS_NAME, "getDescription", CLASS_NAME); //$NON-NLS-1$
    }
    return CLASS_NAME;
  }  
}
