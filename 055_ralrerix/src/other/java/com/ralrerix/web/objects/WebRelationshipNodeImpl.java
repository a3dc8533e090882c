/*
 * Implements an expression-tree node of type 7 that carries a relationship and two flags,
 * serialized inside a relationship_node element. populateTypeSpecificInfo and
 * processTypeSpecificInfo write and read the saved form, and generateTypedDisplayXMLInfo writes
 * the readable form. getSubExpDisplayName composes a localized label from the first child of type
 * 4, the node's dimensionality and the guide. When useSchema is true the relationship is neither
 * written nor loaded, so after a reload it is a new empty one. reset runs on construction and
 * before each load, and both setters mark the node modified.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.localization.ErrorMsgLib;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

class WebRelationshipNodeImpl extends WebNodeImpl implements WebRelationshipNode {
  private boolean applySubExpression;
  private boolean useSchema;
  private WebRelationshipImpl relationship;
  
  WebRelationshipNodeImpl( WebObjectsFactory factory, int id ) {
    // Passes 7 as the node type to the base class. Both constructors then call reset, so
    // relationship is non-null once construction finishes.
    super( factory, id, 7 );
    reset();
  }
  
  WebRelationshipNodeImpl( WebObjectsFactory factory, int id, int subType ) {
    super( factory, id, 7, subType );
    reset();
  }
  
  /**
   * Both flags default to false, and the relationship is always replaced by a new empty one rather
   * than cleared in place.
   */
  private void reset() {
    applySubExpression = false;
    useSchema = false;
    relationship = new WebRelationshipImpl(factory);
  }
  
  public boolean getApplySubExpression() {
    return applySubExpression;
  }

  public void setApplySubExpression(boolean applySubExpression) {
    this.applySubExpression = applySubExpression;
    // Setting a flag always marks the node modified through the base class, even if the value did
    // not change.
    super.setModified(true);
  }

  public boolean getUseSchema() {
    return useSchema;
  }

  public void setUseSchema(boolean useSchema) {
    this.useSchema = useSchema;
    super.setModified(true);
  }

  public WebRelationship getRelationship() {
    return relationship;
  }
  
  /**
   * Always writes both flags as "1" or "0" text, then writes the relationship only when useSchema
   * is false. The inherited rfdCounter is handed over first, so the guide and nested object ids
   * continue this node's numbering.
   */
  void populateTypeSpecificInfo(Node rootNode, Node objectsNode) {
    Document document = rootNode.getOwnerDocument();
    Node relationshipNode;
    relationshipNode = document.createElement( "relationship_node" );
    rootNode.appendChild( relationshipNode );
    Element element;
    Text text;
    
    element = document.createElement( "apply_sub_expression" );
    if( this.applySubExpression ) {
      text = document.createTextNode("1");
    } else {
      text = document.createTextNode("0");
    }
    element.appendChild( text );
    relationshipNode.appendChild( element );

    element = document.createElement( "use_schema" );
    if( this.useSchema ) {
      text = document.createTextNode("1");
    } else {
      text = document.createTextNode("0");
    }
    element.appendChild( text );
    relationshipNode.appendChild( element );
    
    if( !this.useSchema && relationship != null ) {
      relationship.setRFDCounter(rfdCounter);
      relationship.populateXMLNodes( relationshipNode, objectsNode );
    }
    
  }

  /**
   * Resets first, then uses only the first relationship_node child of rootNode. Without one, the
   * defaults stay: both flags false and an empty relationship.
   */
  void processTypeSpecificInfo(Node rootNode, WebObjectInfoMap oiMap) throws WebObjectsException {
    reset();
    
    // first find the relationship_node within the 
    // rootNode
    Node relationshipNode = null;
    NodeList children = rootNode.getChildNodes();
    for( int i=0; i<children.getLength(); i++ ) {
      Node node = children.item(i);
      if( node.getNodeName().equals("relationship_node") ) {
        relationshipNode = node;
        break;
      }
    }
    
    if( relationshipNode != null ) {
      // now find the relationship
      Node relationshipChild = null;
      NodeList relChildren = relationshipNode.getChildNodes();
      for( int j=0; j<relChildren.getLength(); j++ ) {
        Node mainNode = relChildren.item(j);
        String nodeName = mainNode.getNodeName();
        
        // Flags are read from each element's first child text through
        // WebUtils.convertStringToBoolean. The relationship element is only remembered here so it
        // can be loaded after the loop, once useSchema is known whatever the element order.
        if( nodeName.equals( "use_schema" ) ) {
          // populate use schema
          useSchema = WebUtils.convertStringToBoolean( 
              mainNode.getFirstChild().getNodeValue());
        }
        
        else if( nodeName.equals("apply_sub_expression" ) ) {
          // populate apply sub expression
          applySubExpression = WebUtils.convertStringToBoolean( 
              mainNode.getFirstChild().getNodeValue());
        }
        
        else if( nodeName.equals("relationship" ) ) {
          // remember the relationship node, loaded below
          relationshipChild = mainNode;
        }
        
      } // end relationship children for loop
      
      // Loads the relationship only when schema use is off, matching what populateTypeSpecificInfo
      // writes; with useSchema true, any stored relationship element is ignored.
      if( !useSchema && relationshipChild != null ) {
        relationship = new WebRelationshipImpl(factory);
        relationship.setRFDCounter(this.rfdCounter);
        relationship.loadFromXMLNodes( relationshipChild, oiMap );
      }
      
    }

  }    // end processTypeSpecificInfo
  
  
  /**
   * Starts from the display name of the first child of type 4, or an empty string if there is
   * none. When the dimensionality type is not 1, that name is wrapped in a localized
   * dimensionality phrase. A relationship phrase chosen by useSchema and the guide is then
   * appended after a space.
   */
  String getSubExpDisplayName() {
    String retStr="";
    for( int i=0; i<super.getChildCount(); i++ ) {
      WebNode node = super.getChild(i);
      if( node.getNodeType() == 4 ) {
        retStr = node.getDisplayName();
        break;
      }
    }
    
    if( super.getDimensionalityType() != 1 ) {
      String dimty = "";
      WebDimty dimtyObj = super.getDimensionality();
      // With several units, each unit adds a localized label, or the target's display name for
      // unit types -1 and -2, joined by commas in parentheses. For example, two units A and B give
      // "( A, B ) ", followed by the sub-expression text and "( name )", and the whole string
      // becomes the single argument of one more message.
      if( dimtyObj.size() > 1 ) {
        dimty = "( ";
        for( int i=0; i<dimtyObj.size(); i++ ) {
          WebDimtyUnit dimtyUnit = dimtyObj.get(i);
          switch(dimtyUnit.getUnitType()) {
            case -4:
              dimty += ErrorMsgLib.getAndFormatString( factory.getIServerSession().getLocale(), -2147481544 );
              break;
            case -3:
              dimty += ErrorMsgLib.getAndFormatString( factory.getIServerSession().getLocale(), -2147481543 );
              break;
            case -2:
            case -1:
              dimty += dimtyUnit.getTarget().getDisplayName();
              break;
            case 1:
              dimty += ErrorMsgLib.getAndFormatString( factory.getIServerSession().getLocale(), -2147481542 );
              break;
            default:
              dimty += ErrorMsgLib.getAndFormatString( factory.getIServerSession().getLocale(), -2147481541 );
          }  // end switch
          if( i < dimtyObj.size() - 1 ) {
            dimty += ", ";
          }
        } // end for
        dimty += " ) ";
        // now modify the message specific to the applied
        // sub expression
        dimty += ErrorMsgLib.getAndFormatString( factory.getIServerSession().getLocale(), -2147481521 );
        dimty += " ( " + retStr + " )";
        dimty = ErrorMsgLib.getAndFormatString( factory.getIServerSession().getLocale(), -2147481522, new String[]{ dimty } );
        retStr = dimty;
      } // end if
      else if( dimtyObj.size() == 1 ) {
        WebDimtyUnit dimtyUnit = dimtyObj.get(0);
        switch(dimtyUnit.getUnitType()) {
          case -4:
            dimty = ErrorMsgLib.getAndFormatString( factory.getIServerSession().getLocale(), -2147481520, 
                new String[]{ ErrorMsgLib.getAndFormatString( factory.getIServerSession().getLocale(), -2147481544 ) } );
            break;
          case -3:
            dimty = ErrorMsgLib.getAndFormatString( factory.getIServerSession().getLocale(), -2147481520, 
                new String[]{ ErrorMsgLib.getAndFormatString( factory.getIServerSession().getLocale(), -2147481543 ) } );
            break;
          case -2:
          case -1:
            dimty = ErrorMsgLib.getAndFormatString( factory.getIServerSession().getLocale(), -2147481522, new String[]{dimtyUnit.getTarget().getDisplayName()});
            break;
          case 1:
            dimty = ErrorMsgLib.getAndFormatString( factory.getIServerSession().getLocale(), -2147481520, 
                new String[]{ ErrorMsgLib.getAndFormatString( factory.getIServerSession().getLocale(), -2147481542 ) } );
            break;
          default:
            dimty = ErrorMsgLib.getAndFormatString( factory.getIServerSession().getLocale(), -2147481520, 
                new String[]{ ErrorMsgLib.getAndFormatString( factory.getIServerSession().getLocale(), -2147481541 ) } );
            break;
        }
        // now modify the message specific to the applied
        // sub expression
        dimty += " " + ErrorMsgLib.getAndFormatString( factory.getIServerSession().getLocale(), -2147481521 );
        dimty += " ( " + retStr + " )";
        retStr = dimty;
      } // end else if
    } // end if any dimty present
    
    // Schema use appends a message formatted around a single localized argument. Otherwise the
    // message code depends on the guide's type: 13 and 15 have their own codes, while any other
    // type and a missing guide share one. When there is no guide, a localized placeholder stands
    // in for its name.
    if( useSchema ) {
      String relString = ErrorMsgLib.getAndFormatString( factory.getIServerSession().getLocale(), -2147481516 );
      relString = ErrorMsgLib.getAndFormatString( factory.getIServerSession().getLocale(), -2147481519, 
                                             new String[]{ relString });
      
      retStr += " " + relString;
    } else {
      WebObjectInfo guide = this.getRelationship().getGuide();
      String relString = "";
      int msgcode;
      String guideName = "";
      
      if( guide != null ) {  
        guideName = guide.getDisplayName();
        
        if( guide.getType() == 13 ) {
          msgcode = -2147481518;
        } else if( guide.getType() == 15 ) {
          msgcode = -2147481517;
        } else {
          msgcode = -2147481519;
        }
      } else {
        guideName = ErrorMsgLib.getAndFormatString( factory.getIServerSession().getLocale(), -2147481516 );
        msgcode = -2147481519;
      }

      relString = ErrorMsgLib.getAndFormatString( factory.getIServerSession().getLocale(), msgcode, 
          new String[]{ guideName });
      retStr += " " + relString;
        
    }
    
    return retStr;
  }  // end getSubExpDisplayName
  
  
  /**
   * Writes the flags exactly as populateTypeSpecificInfo does, but emits the relationship through
   * generateDisplayXML, with inline object details and no objects node or rfd counter.
   */
  void generateTypedDisplayXMLInfo(Document document, Element rootNode) {
    Node relationshipNode;
    relationshipNode = document.createElement( "relationship_node" );
    rootNode.appendChild( relationshipNode );
    Element element;
    Text text;
    
    element = document.createElement( "apply_sub_expression" );
    if( this.applySubExpression ) {
      text = document.createTextNode("1");
    } else {
      text = document.createTextNode("0");
    }
    element.appendChild( text );
    relationshipNode.appendChild( element );

    element = document.createElement( "use_schema" );
    if( this.useSchema ) {
      text = document.createTextNode("1");
    } else {
      text = document.createTextNode("0");
    }
    element.appendChild( text );
    relationshipNode.appendChild( element );
    
    if( !this.useSchema && relationship != null ) {
      relationship.generateDisplayXML( document, relationshipNode );
    }
  }
  
}
