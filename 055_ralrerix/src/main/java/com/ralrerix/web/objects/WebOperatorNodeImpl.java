/*
 * Holds one operator of an expression tree: a function code, an operand type and an ordered list
 * of index/value properties, which it reads from and writes to XML in both DOM and SAX-builder
 * forms. Operand types 2 and 3 mark MRP nodes. These report an MRP code through getFunction but
 * store an underlying function, and they keep the ranking order as properties of their first
 * child, an operator with function 23. setFunction maps an MRP code down to that function and
 * those properties. setMRPFrom maps them back when XML is read, reached from
 * processTypeSpecificInfo, resolveMRP or the SAX property handler once both nodes are parsed.
 * getSubExpDisplayName turns the node and its children into readable text, with the layout chosen
 * by the expression type.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.localization.ErrorMsgLib;
import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Operator node of an expression (node type 4). Its function travels as an "op" element with an
 * "fnt" attribute, its properties as "pr" elements inside "prs", and the names of banding
 * operators as "bn" elements inside "bns".
 */
class WebOperatorNodeImpl extends WebNodeImpl implements WebOperatorNode {
   /**
    * Starts with operand type 1 and function 0 through reset(); resolveMRP reads a function of 0
    * on a parent as "op not read yet".
    */
   WebOperatorNodeImpl(WebObjectsFactory factory, int et, int key, WebExpressionImpl expression) {
      // 4 is the operator node type
      super(factory, et, 4, key, expression);
      reset();
   }

   /**
    * Returns every field to its unparsed state; processTypeSpecificInfo calls it first so a second
    * read keeps nothing from the first.
    */
   private void reset() {
      functionType = 1;
      function = 0;
      properties = new ArrayList();
      mrpFunction = 0;
      bandNames = null;
      prIx4value = null;
      prIx5value = null;
   }

   /**
    * The banding functions (banding, banding by count, banding by percent) divide a metric's
    * values into bands that can be named.
    */
   static boolean isBandingFunction(int f) {
      // Codes 40 to 42 are passed through unchanged as both function and MRP code by setFunction
      // and setMRPFrom.
      return f == 40 || f == 41 || f == 42;
   }

   /**
    * Returns the stored array itself, or null when no bns element was read or set.
    */
   String[] getBandNames() {
      return bandNames;
   }

   void setBandNames(String[] names) {
      // buildTypeSpecificShortXML writes a bns element only while this is non-null, so null drops
      // the element and an empty array writes an empty bns.
      bandNames = names;
      setModified(true);
   }

   /**
    * Sets only the reported MRP code; function, operand type and the child's properties stay as
    * they are, and the node is not marked modified.
    */
   void setMRPFunction(int f) {
      mrpFunction = f;
   }

   // returns the type of operand
   public int getFunctionType() {
      // 1 is a plain operator; 2 and 3 are MRP nodes, 3 being chosen when the 'exist' child has
      // property 5 equal to "0".
      return functionType;
   }

   /**
    * The type only affects later calls: setFunction maps MRP codes only if the type is already 2
    * or 3 when it runs.
    */
   void setFunctionType(int ftp) {
      functionType = ftp;
   }

   public int getFunction() {
      // MRPs (operand types 2 and 3) report their MRP function
      if (functionType == 3 
          ||  functionType == 2) { 
         // mrpFunction stays 0 until setFunction or setMRPFrom sets it, so an MRP node with no
         // recognised code reports 0.
         return mrpFunction;
      } else {
         return function;
      }
   }

   /**
    * For an MRP node, highest chooses the ranking order (property 4: "0" from the highest value,
    * "-1" from the lowest) where the MRP function does not fix it itself; top, bottom and their
    * exclusions do. Plain operators take the function as it is.
    */
   void setFunction(int f, boolean highest) throws IllegalArgumentException {
      // Runs the full mapping first, which replaces the first child's properties; property 4 is
      // then added only for codes that did not set it (3, 6, 7, 8 and 40 to 42).
      setFunction(f);
      // A first child that is not an operator node has already made setFunction throw under this
      // same condition, so this check only skips a missing child.
      if (functionType == 3 || functionType == 2) {
         WebNode first = getFirstChild();
         if (first instanceof WebOperatorNodeImpl) {
            WebOperatorNodeImpl child = (WebOperatorNodeImpl)first;
            if (child.getProperty("4") == null) {
               // Inserted at index 0 so "4" is written before "5". Example: type 3, code 3,
               // highest false gives the child [{"4","-1"},{"5","0"}].
               child.properties.add(0, new String[] {"4", highest ? "0" : "-1"});
            }
         }
      }
   }

   public void setFunction(int f) throws IllegalArgumentException {
      // A fresh list is built for the child on every call, so properties from an earlier MRP code
      // never remain.
      ArrayList props = new ArrayList();
      // treat mrps specially: map to the underlying function and the properties of the child node
      if (functionType == 3 || functionType == 2) {
         // The MRP code is kept for getFunction; function receives the underlying operator that is
         // written to XML, and property 4 gives the ranking direction. Example: code 5 yields
         // function 10 with {"4","-1"}.
         mrpFunction = f;
         switch (mrpFunction) {
            case 1 :
               function = 11;
               props.add(new String[] {"4", "0"});
               break;
            case 2 :
               function = 11;
               props.add(new String[] {"4", "-1"});
               break;
            case 3 :
               function = 17;
               break;
            case 4 :
               function = 10;
               props.add(new String[] {"4", "0"});
               break;
            case 5 :
               function = 10;
               props.add(new String[] {"4", "-1"});
               break;
            case 6 :
               function = 44;
               break;
            case 7 :
               function = 6;
               break;
            case 8 :
               function = 7;
               break;
            // Banding keeps its own function and is reported as the MRP function as well.
            case 40 :
            case 41 :
            case 42 :
               function = f;
               break;
            default :
               // Any other code throws with a localized message naming the enumeration; function
               // and the child are left untouched, though mrpFunction already holds the rejected
               // code.
               String[] args = new String[] { "EnumWebMRPFunction" };
               String message = ErrorMsgLib.getAndFormatString(factory.getIServerSession().getLocale(), -2147205107, args);
               throw new IllegalArgumentException(message);
         }
         // Type 3 also gets property 5 = "0", which setMRPFrom reads back to restore type 3;
         // without it the node reads back as type 2.
         if (functionType == 3){
            props.add(new String[] {"5", "0"});
         }
         WebOperatorNodeImpl child=null;
         // A first child of another node type turns the cast failure into a
         // WebObjectsRuntimeException; a missing child is null and is skipped, so the mapping then
         // lives only in this node's fields.
         try {
            child = (WebOperatorNodeImpl)getFirstChild();
         } catch (ClassCastException e) {
            String message = ErrorMsgLib.getAndFormatString(factory.getIServerSession().getLocale(), -2147205073);
            throw new WebObjectsRuntimeException(message, -2147205073);
         }
         if (child != null) {
            // Replaces the child's whole property list, so any other properties it held are
            // dropped.
            child.properties = props;
         }
      } else {
         // Plain operators store the code as given, with no range check.
         function = f;
      }

      setModified(true);
   }

   /**
    * Linear search returning the value of the first entry with this index, or null when none
    * matches; with duplicate indexes later entries are never returned.
    */
   String getProperty(String ix) {
      for (int i = 0; i < properties.size(); i++) {
         String[] pr = (String[])properties.get(i);
         if (pr[0].equals(ix)) {
            return pr[1];
         }
      }
      return null;
   }

   void processTypeSpecificInfo(Node nd, WebObjectInfoMap clonedObjsMap) throws WebObjectsException {
      // Clears earlier state first, so parsed properties are not appended to those of a previous
      // read.
      reset();

      NodeList children = nd.getChildNodes();
      Node opNode = null, propNode = null;
      // If several op or prs children exist, the last of each wins; children with other names are
      // ignored here.
      for (int i = 0; i < children.getLength(); ++i) {
         Node child = children.item(i);
         String nodeName = child.getNodeName();
         if ("op".equals(nodeName)) {
            opNode = child;
         } else if ("prs".equals(nodeName)) {
            propNode = child;
         }
      }

      // Without an op element the function cannot be known, so parsing fails with a localized
      // message naming the missing element.
      if (opNode == null) {
         String[] params = new String[] {"op", 
            ErrorMsgLib.getAndFormatString(factory.getIServerSession().getLocale(), -2147481588) + " DssXmlNodeOperator"};    
         String message = ErrorMsgLib.getAndFormatString(factory.getIServerSession().getLocale(), -2147205115, params);
         throw new WebObjectsException(message, -2147205115);
      }
      Element opElem = (Element) opNode;
      // getAttribute returns an empty string for a missing fnt, and Integer.parseInt then throws
      // NumberFormatException rather than WebObjectsException.
      function = Integer.parseInt(opElem.getAttribute("fnt"));

      if (propNode != null) {
         NodeList prs = propNode.getChildNodes();
         // Only pr children are read, in document order; text and other nodes between them are
         // skipped.
         for (int i = 0; i < prs.getLength(); ++i) {
            Node pr = prs.item(i);
            if ("pr".equals(pr.getNodeName())) {
               Element ele = (Element) pr;
               addParsedProperty(ele.getAttribute("ix"), ele.getAttribute("v"));
            }
         }
      }

      // if this is an MRP, set up proper mrpFunction
      if (function == 23) {
         ((WebOperatorNodeImpl)getParent()).setMRPFrom(this);
      }
   }

   /**
    * Every pr element is kept in its original order so the same properties are written back;
    * unrecognised indexes are kept too.
    */
   private void addParsedProperty(String ix, String v) {
      // Properties 4 and 5 are also kept in their own fields because setMRPFrom on the parent
      // reads them from this child; with repeated indexes the field holds the last value while
      // every copy stays in the list.
      if ("5".equals(ix)) {
         prIx5value = v;
      } else if ("4".equals(ix)) {
         prIx4value = v;
      }
      properties.add(new String[] {ix, v});
   }

   /**
    * Sets this MRP node's mrpFunction and functionType from its function and the properties of
    * its 'exist' (function 23) child; the reverse of the table in setFunction.
    */
   private void setMRPFrom(WebOperatorNodeImpl exist) {
      // Shadows the field of the same name and holds the 'exist' child's value, not this node's.
      String prIx4value = exist.prIx4value;
      // Each MRP code is reached from two function numbers, e.g. 11 or 38 give 1 or 2. For 10, 37,
      // 11 and 38 a property 4 other than "0" or "-1", or none, leaves mrpFunction unchanged, as
      // does any unlisted function.
      switch (function) {
         case 6 :
         case 35 :
            setMRPFunction(7);
            break;
         case 7 :
         case 36 :
            setMRPFunction(8);
            break;
         case 10 :
         case 37 :
            if (prIx4value!=null) {
               if ("0".equals(prIx4value)) {
                  setMRPFunction(4);
               } else if ("-1".equals(prIx4value)) {
                  setMRPFunction(5);
               }
            }
            break;
         case 11 :
         case 38 :
            if (prIx4value!=null) {
               if ("0".equals(prIx4value)) {
                  setMRPFunction(1);
               } else if ("-1".equals(prIx4value)) {
                  setMRPFunction(2);
               }
            }
            break;
         case 17 :
         case 39 :
            setMRPFunction(3);
            break;
         case 44 :
         case 71 :
            setMRPFunction(6);
            break;
         case 40 :
         case 41 :
         case 42 :
            setMRPFunction(function);
            break;
         default :
            break;
      }
      // Type 3 only when property 5 is exactly "0"; absent or other values give type 2. Example:
      // an 'exist' child with 4 = "-1" and 5 = "0" under function 11 yields MRP code 2 and type 3,
      // the pair setFunction(2) writes.
      if (exist.prIx5value != null && "0".equals(exist.prIx5value)) {
         setFunctionType(3);
      } else {
         setFunctionType(2);
      }
   }

   /**
    * In XML written by buildXMLBody the children, and so the 'exist' child, come before this
    * node's own "op"; other XML may have it the other way round. Both orders end here once both
    * are read.
    */
   private void resolveMRP() {
      // An 'exist' node hands itself to its parent only once the parent's op is read (function not
      // 0); before that, the parent's own op triggers the search below instead.
      if (function == 23) {
         WebNode parent = getParent();
         if (parent instanceof WebOperatorNodeImpl && ((WebOperatorNodeImpl)parent).function != 0) {
            ((WebOperatorNodeImpl)parent).setMRPFrom(this);
         }
      } else {
         // Only the first 'exist' child is used; with none, mrpFunction and the operand type keep
         // their values.
         for (int i = 0; i < getChildCount(); i++) {
            WebNode child = getChild(i);
            if (child instanceof WebOperatorNodeImpl && ((WebOperatorNodeImpl)child).function == 23) {
               setMRPFrom((WebOperatorNodeImpl)child);
               break;
            }
         }
      }
   }

   /**
    * Builds display text in two steps. First the operator word comes from the function code,
    * either as a symbol or localized. Then a layout chosen by expression type joins operand names
    * and values around it. Unknown functions give an empty word, unknown expression types an empty
    * result, and most layouts yield "" when a needed child is missing.
    */
   String getSubExpDisplayName() {
      String strRet = "";
      String strOp = "";
      String strRet2 = "";
      String strVal1 = "";
      String strVal2 = "";
      ArrayList valueNodes = new ArrayList();  // stores nodes that hold operands
      boolean isRelative = false;                                                         //used for MRP
      boolean isStandard = false;
      // Both MRP types switch comparison operators to their localized MRP words; only type 3 also
      // turns values into percentages further down.
      if(functionType == 2) isRelative = true;
      else if(functionType == 3) isStandard = true;

      // Step 1 - get operator string
      switch(function) {
         case 6 :
         case 35 :
            if(isRelative || isStandard)
               strOp = ErrorMsgLib.getAndFormatString(factory.getIServerSession().getLocale(), -2147481549);
            else
               strOp = "=";
            break;
         case 7 :
         case 36 :
            if(isRelative || isStandard)
               strOp = ErrorMsgLib.getAndFormatString(factory.getIServerSession().getLocale(), -2147481548);
            else
               strOp = "<>";
            break;
         case 8 :
            strOp = ">";
            break;
         case 9 :
            strOp = "<";
            break;
         case 10 :
         case 37 :
            if(isRelative || isStandard){
               // MRP codes 4 and 5 get different words; any other code falls back to the word used
               // for 5.
               if (mrpFunction == 4)
                  strOp = ErrorMsgLib.getAndFormatString(factory.getIServerSession().getLocale(), -2147481552);
               else if (mrpFunction == 5)
                  strOp = ErrorMsgLib.getAndFormatString(factory.getIServerSession().getLocale(), -2147481551);
               else
                  strOp = ErrorMsgLib.getAndFormatString(factory.getIServerSession().getLocale(), -2147481551);
            }else
               strOp = ">=";
            break;
         case 11 :
         case 38 :
            if(isRelative || isStandard){
               // MRP codes 1 and 2 get different words; any other code falls back to the word used
               // for 2.
               if (mrpFunction == 1)
                  strOp = ErrorMsgLib.getAndFormatString(factory.getIServerSession().getLocale(), -2147481555);
               else if (mrpFunction == 2)
                  strOp = ErrorMsgLib.getAndFormatString(factory.getIServerSession().getLocale(), -2147481554);
               else
                  strOp = ErrorMsgLib.getAndFormatString(factory.getIServerSession().getLocale(), -2147481554);
            }else
               strOp = "<=";
            break;
         case 17 :
         case 39 :
            if(isRelative || isStandard)
               strOp = ErrorMsgLib.getAndFormatString(factory.getIServerSession().getLocale(), -2147481553);
            else
               strOp = ErrorMsgLib.getAndFormatString(factory.getIServerSession().getLocale(), -2147481560);
            break;
         case 18 :
            strOp = ErrorMsgLib.getAndFormatString(factory.getIServerSession().getLocale(), -2147481557);
            break;
         case 19 :
            strOp = ErrorMsgLib.getAndFormatString(factory.getIServerSession().getLocale(), -2147481547);
            break;
         case 20 :
            strOp = ErrorMsgLib.getAndFormatString(factory.getIServerSession().getLocale(), -2147481546);
            break;
         case 21 :
            strOp = ErrorMsgLib.getAndFormatString(factory.getIServerSession().getLocale(), -2147481545);
            break;
         case 22 :
            strOp = ErrorMsgLib.getAndFormatString(factory.getIServerSession().getLocale(), -2147481558);
            break;
         case 43 :
            strOp = ErrorMsgLib.getAndFormatString(factory.getIServerSession().getLocale(), -2147481556);
            break;
         case 44 :
         case 71 :
            if(isRelative || isStandard)
               strOp = ErrorMsgLib.getAndFormatString(factory.getIServerSession().getLocale(), -2147481550);
            else
               strOp = ErrorMsgLib.getAndFormatString(factory.getIServerSession().getLocale(), -2147481559);
            break;
         case 57 :
            strOp = ErrorMsgLib.getAndFormatString(factory.getIServerSession().getLocale(), -2147481511);
            break;
         default :
            break;
      }

      // Step 2 - check the expression type
      switch (super.getExpressionType()) {
         case 1: {
            // child nodes: operator node holding a shortcut node; constant nodes
            if(function == 23) {
               // The 'exist' node itself contributes no text.
               strRet = "";
               break;
            }
            WebNode opNode = null, child;
            WebShortcutNode shortcutNode = null;
            ArrayList children = new ArrayList();
            // With several operator children the last is kept, but a shortcut found in an earlier
            // one survives if the later one has none; within an operator only its first shortcut
            // is taken.
            for(int i = 0; i < getChildCount(); i++) {
               child = getChild(i);
               if(child.getNodeType() == 4) {
                  opNode = (WebOperatorNode)child;
                  for(int j = 0; j < opNode.getChildCount(); j++) {
                     WebNode grandchild = opNode.getChild(j);
                     if(grandchild.getNodeType() == 5) {
                        shortcutNode = (WebShortcutNode)grandchild;
                        break;
                     }
                  }
               }
               if(child.getNodeType() == 3) children.add(child);
            }

            // construct displayname
            if(opNode != null) {
               String value = "";
               if(children.size() > 0) value = ((WebConstantNode)children.get(0)).getValue();                   //value1
               // With no operator child the text stays empty; with one that holds no shortcut the
               // method returns "" at once.
               if(shortcutNode == null) return "";
               String displayName = shortcutNode.getTarget().getName();

               switch(function) {
                  case 17 :
                  case 39 :
                  case 44 :
                  case 71 : {
                     String value2 = "";
                     if(children.size() > 1) value2 = ((WebConstantNode)children.get(1)).getValue();
                     // Example: target "Revenue" with constants 10 and 20 gives "Revenue <op> 10
                     // <word> 20"; a missing second constant leaves the end empty.
                     strRet += displayName + " " + strOp + " " + value;
                     strRet += " " + ErrorMsgLib.getAndFormatString(-2147481547) + " " + value2;
                     break;
                  }
                  case 22 :
                  case 57 : {
                     String values = "";
                     for(int i = 0; i < children.size(); i++) {
                        WebConstantNode constantChild = (WebConstantNode)children.get(i);
                        values += constantChild.getValue();
                        if(i != children.size() - 1) values += ", ";
                     }
                     strRet += displayName + " " + strOp + " (" + values + ")";
                     break;
                  }
                  default :
                     // Values ending in "%" are kept; others are parsed as doubles and scaled, so
                     // "0.25" becomes "25.0%". An empty value also skips this, since lastIndexOf
                     // gives -1 and length() - 1 is -1; a non-numeric value throws
                     // NumberFormatException.
                     if(isStandard && value.lastIndexOf("%") != value.length() - 1){               // for mrps, add % to value
                        value = String.valueOf(Double.valueOf(value).doubleValue() * 100);
                        value += "%";
                     }
                     strRet += displayName;
                     strRet += " " + strOp + " " + value;
                     break;
               }
            }
            break;
         }
         case 2: {
            // child nodes: 1 form shortcut node; constant node(s) or time node(s)
            WebNode firstChild;
            WebFormShortcutNode thisNode = null;
            // The last form shortcut child wins; constant and time children keep their order as
            // values.
            for(int i = 0; i < getChildCount(); i++) {
               firstChild = getChild(i);
               if(firstChild.getNodeType() == 1) thisNode = (WebFormShortcutNode)firstChild;
               else if(firstChild.getNodeType() == 3 ||
                       firstChild.getNodeType() == 6) valueNodes.add(firstChild);
            }

            if(thisNode == null) return "";

            // construct displayname
            String attName = thisNode.getAttributeInfo().getDisplayName();
            // The form's use name is preferred, falling back to its plain name when null or empty.
            String formName = thisNode.getFormInfo().getUseName();
            if(formName == null || formName.length() == 0) 
               formName = thisNode.getFormInfo().getName();
            WebNode valueNodeTemp;
            if(valueNodes.size() > 0) {
               valueNodeTemp = (WebNode)valueNodes.get(0);
               // Constant children give their value and time children their time string; with no
               // value nodes strVal1 stays "".
               if(valueNodeTemp.getNodeType() == 3) strVal1 = ((WebConstantNode)valueNodeTemp).getValue();
               else strVal1 = ((WebTimeNode)valueNodeTemp).getTime();
            }

            //check if this is a 'between' form
            switch(function) {
               // The default label comes first, but 17 and 44 still reach the two-value layout
               // below; as the last case it needs no break.
               default :
                  strRet = attName + "(" + formName + ")" + " " + strOp + " " + strVal1;
                  break;
               case 17 :
               case 44 :
                  if(valueNodes.size() > 1) {
                     valueNodeTemp = (WebNode)valueNodes.get(1);
                     if(valueNodeTemp.getNodeType() == 3) strVal2 = ((WebConstantNode)valueNodeTemp).getValue();
                     else strVal2 = ((WebTimeNode)valueNodeTemp).getTime();
                  }
                  strRet = attName + "(" + formName  + ")" + " " + strOp + " " + strVal1;
                  strRet += " " + ErrorMsgLib.getAndFormatString(factory.getIServerSession().getLocale(), -2147481547) + " " + strVal2;
            }
            break;
         }
         case 5: {
            // child nodes: one elements object node
            WebElementsObjectNode elementsNode = null;
            // Only the first elements node child is used; its elements are listed by display name,
            // joined with ", ".
            for(int i = 0; i < getChildCount(); i++) {
               WebNode child = getChild(i);
               if(child.getNodeType() == 2) {
                  elementsNode = (WebElementsObjectNode)child;
                  break;
               }
            }
            if(elementsNode == null) {
               strRet = "";
               break;
            }
            WebElementsImpl elements = (WebElementsImpl)elementsNode.getElements();
            String list;
            // Function 57 has its own word; every other function uses the word that step 1 shows
            // for 22.
            if(function == 57)
               list = elements.getSource().getDisplayName() + " " + ErrorMsgLib.getAndFormatString(factory.getIServerSession().getLocale(), -2147481511) + " (";
            else
               list = elements.getSource().getDisplayName() + " " + ErrorMsgLib.getAndFormatString(factory.getIServerSession().getLocale(), -2147481558) + " (";
            for(int i = 0; i < elements.size(); i++) {
               if(i != 0) list += ", ";
               WebElement element = elements.get(i);
               list += element.getDisplayName();
            }
            strRet = list + ")";
            break;
         }
         case 6: {
            // child nodes: one form shortcut; n constant and/or time nodes
            WebFormShortcutNode theFormNode = null;
            WebNode shortcutChild;
            // Values are joined in child order inside parentheses; unlike case 2, the form's
            // display name is used rather than its use name.
            for(int i = 0; i < getChildCount(); i++) {
               shortcutChild = getChild(i);
               if(shortcutChild.getNodeType() == 1) theFormNode = (WebFormShortcutNode)shortcutChild;
               else if(shortcutChild.getNodeType() == 3 ||
                       shortcutChild.getNodeType() == 6) valueNodes.add(shortcutChild);
            }

            // construct displayname
            String pAttName = theFormNode.getAttributeInfo().getDisplayName();
            String pFormName = theFormNode.getFormInfo().getDisplayName();
            strRet = pAttName + "(" + pFormName + ")" + " " + strOp + " (";
            String strVals = "";
            for(int i = 0; i < valueNodes.size(); i++) {
               shortcutChild = (WebNode)valueNodes.get(i);
               if(shortcutChild.getNodeType() == 3) strVals += ((WebConstantNode)shortcutChild).getValue();
               else strVals += ((WebTimeNode)shortcutChild).getTime();
               if(valueNodes.size() - 1 != i) strVals += ", ";
            }
            strRet += strVals + ")";
            break;
         }
         case 9: {
            // child nodes: two form shortcut nodes
            if(getChildCount() != 2) {
               strRet = "";
               break;
            }
            WebNode formChild;
            for(int i = 0; i < getChildCount(); i++) {
               formChild = getChild(i);
               // A child that is not a form shortcut clears the text built so far and stops the
               // loop, so the result is "" even if the first child was valid.
               if(formChild.getNodeType() != 1) {
                  strRet2 = "";
                  break;
               }
               WebFormShortcutNode thisForm = (WebFormShortcutNode) formChild;
               // Attributes are shown by plain name here, and forms by use name with the same
               // fallback as case 2.
               String attName1 = thisForm.getAttributeInfo().getName();
               String formName1 = thisForm.getFormInfo().getUseName();
               if(formName1 == null || formName1.length() == 0)
                  formName1 = thisForm.getFormInfo().getName();
               if(i == 0) {
                      strRet2 = attName1 + "(" + formName1 + ")" + " " + strOp;
               } else strRet2 += " " + attName1 + "(" + formName1 + ")";
            }
            strRet = strRet2;
            break;
         }
         case 10: {
            // child nodes for mrp: a shortcut (directly or under an 'exist' operator), constant and/or time nodes
            if(function == 23) {
               strRet = "";
               break;
            }
            WebNode childNode;
            WebShortcutNode attNode = null;

            // A shortcut directly under this node is taken as is; under an operator child only a
            // function 23 operator is searched, taking its first shortcut. A later find replaces
            // an earlier one.
            for(int i = 0; i < getChildCount(); i++){
               childNode = getChild(i);
               if(childNode.getNodeType() == 3||
                     childNode.getNodeType() == 6) valueNodes.add(childNode);
               else if(childNode.getNodeType() == 5)  attNode = (WebShortcutNode)childNode;
               else if(childNode.getNodeType() == 4){ // check if child level is wrong
                  WebOperatorNode op = (WebOperatorNode)childNode;
                  if(op.getFunction() == 23){
                     for(int j = 0; j < op.getChildCount(); j++){
                        WebNode gchild = op.getChild(j);
                        if(gchild.getNodeType() == 5){
                           attNode = (WebShortcutNode)gchild;
                           break;
                        }
                     }
                  }
               }
            }

            // Without a shortcut no text can be built, so "" is returned before dimensionality is
            // considered.
            if(attNode == null) return "";

            WebNode valueNodeTemp;
            if(valueNodes.size() >= 1) {
               valueNodeTemp = (WebNode)valueNodes.get(0);
               if(valueNodeTemp.getNodeType() == 3) strVal1 = ((WebConstantNode)valueNodeTemp).getValue();
               else strVal1 = ((WebTimeNode)valueNodeTemp).getTime();
            }

            String attName = attNode.getTarget().getName();

            switch(function) {
               case 17 :
               case 39 :
               case 44 :
               case 71 :                                             /* mrp multiple attribute*/
                  // The unbraced if/else reads a second value only when there are at least two,
                  // leaving strVal2 as "" otherwise.
                  if(valueNodes.size() >= 2)
                     if((valueNodeTemp = (WebNode)valueNodes.get(1)).getNodeType() == 3) strVal2 = ((WebConstantNode)valueNodeTemp).getValue();
                     else strVal2 = ((WebTimeNode)valueNodeTemp).getTime();
                  strRet = attName + " " + strOp + " " + strVal1;
                  strRet += " " + ErrorMsgLib.getAndFormatString(-2147481547) + " " + strVal2;
                  break;
               case 22 :
               case 57 : {
                  String values = "";
                  for(int i = 0; i < valueNodes.size(); i++) {
                     WebNode temp = (WebNode)valueNodes.get(i);
                     if(temp.getNodeType() == 3)
                        values += ((WebConstantNode)temp).getValue();
                     else
                        values += ((WebTimeNode)temp).getTime();
                     if(i != valueNodes.size() - 1) values += ", ";
                  }
                  strRet = attName + " " + strOp + " (" + values + ")";
                  break;
               }
               default :{
                  // Same percentage rule as case 1: for a standard MRP "0.1" becomes "10.0%",
                  // while "10%" and "" pass unchanged.
                  if(isStandard && (strVal1.lastIndexOf("%") != strVal1.length() - 1)){                  // for mrps, add % to end of value
                     strVal1 = String.valueOf(Double.valueOf(strVal1).doubleValue() * 100);
                     strVal1 += "%";
                  }
                  strRet = attName + " " + strOp + " " + strVal1;
                  break;
               }
            }

            //mrp dimensionality
            if(getDimensionalityType() != 1){
               String units = "";

               WebDimty dimty = getDimensionality();
               if(dimty.size() > 1){
                  units = "( ";
                  for(int i = 0; i < dimty.size(); i++){
                     WebDimtyUnit dimtyUnit = dimty.get(i);
                     switch(dimtyUnit.getUnitType()){
                        // Unit types -4, -3, 1 and any other type map to fixed localized words,
                        // while -2 and -1 show the unit target's display name.
                        case -4:
                           units += ErrorMsgLib.getAndFormatString(factory.getIServerSession().getLocale(), -2147481544); break;
                        case -3:
                           units += ErrorMsgLib.getAndFormatString(factory.getIServerSession().getLocale(), -2147481543); break;
                        case -2:
                        case -1:
                           units += dimtyUnit.getTarget().getDisplayName(); break;
                        case 1:
                           units += ErrorMsgLib.getAndFormatString(factory.getIServerSession().getLocale(), -2147481542); break;
                        default:
                           units += ErrorMsgLib.getAndFormatString(factory.getIServerSession().getLocale(), -2147481541); break;
                     }
                     if(i < dimty.size() - 1){
                        units += ", ";
                     }
                  }
                 units += " ) " + ErrorMsgLib.getAndFormatString(factory.getIServerSession().getLocale(), -2147481521) + " ( " + strRet + " )";

                 strRet = ErrorMsgLib.getAndFormatString(factory.getIServerSession().getLocale(), -2147481522, new String[]{units});
               }else if(dimty.size() == 1) {
                  WebDimtyUnit dimtyUnit =  dimty.get(0);
                  switch(dimtyUnit.getUnitType()){
                     case -4:
                        units = ErrorMsgLib.getAndFormatString(factory.getIServerSession().getLocale(), -2147481544);
                        units = ErrorMsgLib.getAndFormatString(factory.getIServerSession().getLocale(), -2147481520, new String[]{units}); break;
                     case -3:
                        units = ErrorMsgLib.getAndFormatString(factory.getIServerSession().getLocale(), -2147481543);
                        units = ErrorMsgLib.getAndFormatString(factory.getIServerSession().getLocale(), -2147481520, new String[]{units}); break;
                     case -2:
                     case -1:
                        // Types -2 and -1 put the target's display name straight into one pattern;
                        // every other single unit first becomes a word and is then wrapped by a
                        // different pattern.
                        units = ErrorMsgLib.getAndFormatString(factory.getIServerSession().getLocale(), -2147481522, new String[]{dimtyUnit.getTarget().getDisplayName()}); break;
                     case 1:
                        units = ErrorMsgLib.getAndFormatString(factory.getIServerSession().getLocale(), -2147481542);
                        units = ErrorMsgLib.getAndFormatString(factory.getIServerSession().getLocale(), -2147481520, new String[]{units}); break;
                     default:
                        units = ErrorMsgLib.getAndFormatString(factory.getIServerSession().getLocale(), -2147481541);
                        units = ErrorMsgLib.getAndFormatString(factory.getIServerSession().getLocale(), -2147481520, new String[]{units}); break;
                  }
                  // The result has the shape "<unit text> <word> ( <text built above> )".
                  units += " " + ErrorMsgLib.getAndFormatString(factory.getIServerSession().getLocale(), -2147481521) + " ( " + strRet + " )";
                  strRet = units;
               }
            }
            break;
         }
         case 12: {
            // child nodes: shortcut nodes compared with each other
            ArrayList attNodes = new ArrayList();
            WebNode childNode;

            // Only shortcut children are compared, in child order; constants are ignored.
            for(int i = 0; i < getChildCount(); i++){
               childNode = getChild(i);
               if(childNode.getNodeType() == 5) attNodes.add(childNode);
            }
            if(attNodes.size() < 2) strRet = "";
            else{
               String attName = ((WebShortcutNode)attNodes.get(0)).getTarget().getName();
               String attName2 = ((WebShortcutNode)attNodes.get(1)).getTarget().getName();
               String attName3 = "";
               switch(function){
                  case 22 :
                  case 57 :
                     // List functions have no layout here and produce an empty text.
                     strRet = ""; break;
                  case 17 :
                  case 39 :
                  case 44 :
                  case 71 :
                     // A third shortcut, when present, ends the 'between' text; otherwise nothing
                     // follows the separator word.
                     if(attNodes.size() >= 3) attName3 = ((WebShortcutNode)attNodes.get(2)).getTarget().getName();
                     strRet = attName + " " + strOp + " " + attName2;
                     strRet += " " + ErrorMsgLib.getAndFormatString(-2147481547) + " " + attName3;
                     break;
                  default :
                     strRet = attName + " " + strOp + " " + attName2;
               }
            }
            break;
         }
         case 14:
            // Shows the operator word alone, with no operands.
            strRet = strOp;
            break;
         default : break;
      } // end switch(operator node)

      return strRet;
   }

   void populateTypeSpecificInfo(Node dom, Node key) {
      // Writes the stored function, not the MRP code; a reader rebuilds the MRP code from the
      // 'exist' child. key is not used, and band names are not part of this DOM form.
      Document doc = dom.getOwnerDocument();
      Element opElem = doc.createElement("op");
      opElem.setAttribute("fnt", String.valueOf(function));
      dom.appendChild(opElem);

      // prs is left out when there are no properties, and pr elements keep the list's order, which
      // processTypeSpecificInfo reads back unchanged.
      if (properties.size() > 0) {
         Element prs = doc.createElement("prs");
         for (int i = 0; i < properties.size(); i++) {
            String[] pr = (String[])properties.get(i);
            Element prElem = doc.createElement("pr");
            prElem.setAttribute("ix", pr[0]);
            prElem.setAttribute("v", pr[1]);
            prs.appendChild(prElem);
         }
         dom.appendChild(prs);
      }
   }

   //#region WebNodeImpl methods override

   void buildTypeSpecificOis(WebXMLBuilder builder, WebObjectInfoImpl container) {
   }

   void buildTypeSpecificLongBody(WebXMLBuilder builder) {
      // Delegates, so the long and short XML bodies are always the same for this node type.
      buildTypeSpecificShortXML(builder);
   }

   /**
    * The short form is the same as the long one: the operator refers to no other object.
    */
   void buildTypeSpecificShortXML(WebXMLBuilder builder) {
      builder.addChild("op");
      // The stored function is written, never mrpFunction; on reading, the MRP code is rebuilt
      // from this number and the 'exist' child's properties 4 and 5.
      builder.addAttribute("fnt", function);
      builder.closeElement();
      if (properties.size() > 0) {
         builder.addChild("prs");
         for (int i = 0; i < properties.size(); i++) {
            String[] pr = (String[])properties.get(i);
            builder.addChild("pr");
            builder.addAttribute("ix", pr[0]);
            builder.addAttribute("v", pr[1]);
            builder.closeElement();
         }
         builder.closeElement();
      }
      // bns appears only when band names were set or read, with one bn element and n attribute per
      // name.
      if (bandNames != null) {
         builder.addChild("bns");
         for (int i = 0; i < bandNames.length; i++) {
            builder.addChild("bn");
            builder.addAttribute("n", bandNames[i]);
            builder.closeElement();
         }
         builder.closeElement();
      }
   }

   void handleTypeSpecificLong(SAXSupport parser, String localName, AttributesXt attrs) throws SAXException {
      // Long and short bodies are parsed alike, matching the writer.
      handleTypeSpecificShort(parser, localName, attrs);
   }

   void handleTypeSpecificShort(SAXSupport parser, String localName, AttributesXt attrs) throws SAXException {
      if ("op".equals(localName)) {
         // The function is set at the op start tag and resolveMRP runs at once, because an 'exist'
         // child may already be attached or a parent may already have its op.
         function = attrs.getIntValue("fnt");
         resolveMRP();
      } else if ("prs".equals(localName)) {
         // A new list replaces any earlier properties; the handler created next fills it through
         // addParsedProperty until prs closes.
         properties = new ArrayList();
         new PrsHandler(parser);
      } else if ("bns".equals(localName)) {
         // Band names are gathered by a separate handler and stored only when bns closes.
         new BnsHandler(parser);
      }
   }

   void addNodeAttributes(WebXMLBuilder builder) {
      super.addNodeAttributes(builder);
      // optp carries the operand type, separating plain operators (1) from MRP nodes (2 and 3).
      builder.addAttribute("optp", functionType);
   }

   void generateTypedDisplayXMLInfo(WebXMLBuilder builder) {
      builder.addChild("op");
      // As in the DOM form, MRP nodes show their MRP code.
      if(functionType == 2 || functionType == 3)
         builder.addAttribute("fnt", mrpFunction);
      else
         builder.addAttribute("fnt", function);
      builder.closeElement();
   }

   /**
    * Writes an nd element with the generic node info, then each child's display node inside it in
    * child order.
    */
   void generateDisplayXMLNode(WebXMLBuilder builder) throws WebObjectsException {
      builder.addChild("nd");
      generateGenericDisplayInfo(builder);
      for(int i=0; i<getChildCount(); i++) {
         // For MRP nodes every operator child ends in continue, so an operator that is not 'exist'
         // produces no display node at all; other node types are written as usual.
         WebNodeImpl child = (WebNodeImpl)getChild(i);
         // As in the DOM form, the 'exist' operator of an MRP is replaced by its children.
         if ((functionType == 3 || functionType == 2) && child.getNodeType() == 4) {
            if (((WebOperatorNode)child).getFunction() == 23) {
               for (int j=0; j<child.getChildCount(); j++) {
                  ((WebNodeImpl)child.getChild(j)).generateDisplayXMLNode(builder);
               }
            }
            continue;
         }
         child.generateDisplayXMLNode(builder);
      }
      builder.closeElement();
   }
   //#endregion

   private class PrsHandler extends AbstractHandler {
      PrsHandler(SAXSupport parser) {
         super(parser);
      }

      protected void doStartElement(String uri, String localName, String qName, AttributesXt attrs) throws SAXException {
         // Only pr elements at depth 1 are taken; deeper or differently named elements are
         // ignored.
         if (depth == 1 && "pr".equals(localName)) {
            addParsedProperty(attrs.getValue("ix"), attrs.getValue("v"));
         }
      }

      protected void doEndElement(String uri, String localName, String qName) throws Exception {
         // The properties of an 'exist' child decide its parent's MRP function.
         if (depth == 0) {
            // When the parent's op was read first, this node's own op already passed it null
            // properties 4 and 5; running again once prs closes hands the parent the real values.
            resolveMRP();
         }
      }
   }

   private class BnsHandler extends AbstractHandler {
      /**
       * One buffer per handler, so each bns element starts from an empty list.
       */
      private final ArrayList names = new ArrayList();

      BnsHandler(SAXSupport parser) {
         super(parser);
      }

      protected void doStartElement(String uri, String localName, String qName, AttributesXt attrs) throws SAXException {
         // Only bn elements at depth 1 add a name, in document order.
         if (depth == 1 && "bn".equals(localName)) {
            names.add(attrs.getValue("n"));
         }
      }

      protected void doEndElement(String uri, String localName, String qName) throws Exception {
         if (depth == 0) {
            // The array is assigned only when bns closes, replacing any earlier names; unlike
            // setBandNames this does not mark the node modified.
            bandNames = (String[])names.toArray(new String[names.size()]);
         }
      }
   }

   void generateTypedDisplayXMLInfo(Document doc, Element ele) {
      // Unlike the builder form, this DOM form also writes the operand type as optp on the node
      // element itself.
      ele.setAttribute("optp", String.valueOf(functionType));
      Element opEle = doc.createElement("op");
      if(functionType == 2 || functionType == 3)
         opEle.setAttribute("fnt", String.valueOf(mrpFunction));
      else
         opEle.setAttribute("fnt", String.valueOf(function));
      ele.appendChild(opEle);
   }

   Node generateDisplayXMLNode(Document doc) {
      Element ele = doc.createElement("nd");
      generateGenericDisplayInfo(doc, ele);
      for(int i=0; i<getChildCount(); i++) {
         WebNodeImpl child = (WebNodeImpl)getChild(i);
         if ((functionType == 3
              || functionType == 2) 
              && child.getNodeType() == 4) {
            WebOperatorNode op = (WebOperatorNode)child;
            // specially treat mrps by not representing their dummy 'exist' parents; other operator children are skipped
            if (op.getFunction() == 23) {
               int count = child.getChildCount();
               for (int j=0; j<count; j++) {
                  WebNodeImpl grandchild = (WebNodeImpl)child.getChild(j);
                  ele.appendChild(grandchild.generateDisplayXMLNode(doc));
               }
            }
            // Every operator child of an MRP node is skipped after this point, so only the 'exist'
            // node's children appear.
            continue;
         }
         ele.appendChild(child.generateDisplayXMLNode(doc));
      }

      return ele;
   }

   /**
    * Stored operator code written to XML; for MRP nodes, the underlying operator chosen by
    * setFunction. 0 until an op is read or a function is set.
    */
   private int function;
   /**
    * 1 for plain operators, 2 or 3 for MRP nodes; decides whether getFunction and the display XML
    * report mrpFunction instead of function.
    */
   private int functionType;
   /**
    * MRP code from 1 to 8 or 40 to 42 as mapped by setFunction and setMRPFrom; used only for
    * operand types 2 and 3.
    */
   private int mrpFunction;
   // each entry is a String[] {index, value}
   private ArrayList properties;
   /**
    * Null means no bns element; the array is kept as given.
    */
   private String[] bandNames;
   // properties 4 and 5 as read from XML; an 'exist' child's decide its MRP parent's function
   private String prIx4value;
   private String prIx5value;

}
