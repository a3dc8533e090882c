/*
 * Holds one relationship definition and moves it to and from XML: four integer type codes, an
 * optional guide object, a list of directed join attributes and an expression. loadFromXMLNodes
 * resets the state and then fills it from a relationship element, resolving guide references
 * through an object-info map. populateXMLNodes writes the reverse, placing object infos in a
 * separate objects node that the relationship refers to by rfd ids from a counter.
 * generateDisplayXML writes a readable form with object names inlined. Among the setters, only
 * setGuide can reach relationship types 3, 4 and 5.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.xml.DOMSupport;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

class WebRelationshipImpl implements WebRelationship {
  /**
   * Integer type codes; 0 means unset, and both XML writers omit any code that is 0.
   */
  private int erType;
  private int joinType;
  private int partialType;
  private int relationshipType;
  /**
   * Optional; setGuide stores it together with a matching relationship type, and
   * setRelationshipType clears it.
   */
  private WebObjectInfoImpl guide;
  private WebDirectedAttributesImpl joinAttributes;
  private WebExpressionImpl expression;
  private DOMSupport domSupport;
  /**
   * Source of the numeric ids that link guide and nested objects to their oi entries; it is null
   * after reset until setRFDCounter or populateXMLNodes supplies one.
   */
  private WebRFDCounter rfdCounter;
  private WebObjectsFactory factory;
  
  WebRelationshipImpl( WebObjectsFactory factory ) {
    this.factory = factory;
    reset();
  }
  
  /**
   * Restores every code to 0, drops the guide and replaces joinAttributes, expression and
   * domSupport with new empty objects, so nothing from an earlier load survives. It also sets
   * rfdCounter back to null.
   */
  void reset() {
    erType = 0; // don't fill this in by default
    joinType = 0;
    partialType = 0;
    relationshipType = 0;
    guide = null;
    joinAttributes = new WebDirectedAttributesImpl(factory);
    expression = new WebExpressionImpl(factory);
    domSupport = DOMSupport.newInstance();
    rfdCounter = null;
    
  }
  
  
  public int getERType() {
    return erType;
  }

  public void setERType(int erType) {
    this.erType = erType;
  }

  public int getJoinType() {
    return joinType;
  }

  public void setJoinType(int joinType) {
    this.joinType = joinType;
  }

  public int getPartialType() {
    return partialType;
  }

  public void setPartialType(int partialType) {
    this.partialType = partialType;
  }

  public int getRelationshipType() {
    return relationshipType;
  }

  public void setRelationshipType(int relationshipType) {
    // Besides rejecting the guide-bound types, an accepted change also drops any guide. For
    // example, setRelationshipType(2) stores 2 and nulls guide, while setRelationshipType(4)
    // throws and leaves both fields untouched.
    if( relationshipType != 3 &&
        relationshipType != 4 &&
        relationshipType != 5 ) {
      // types 3, 4 and 5 need a guide object, see setGuide
      this.relationshipType = relationshipType;
      this.guide = null;
    } else {
      throw new IllegalArgumentException( "Cannot change to relationship type " + relationshipType + 
                                          " without setting guide object.");
    }
  }
  
  public WebObjectInfo getGuide() {
    return guide;
  }
  
  public void setGuide( WebObjectInfo guide ) throws IllegalArgumentException {
    // Derives the relationship type from the guide's object type: 12 gives 4, 13 gives 3, 15 gives
    // 5. Any other type throws before anything changes. The guide must be a WebObjectInfoImpl;
    // otherwise the cast fails after relationshipType has already been set.
    int type = guide.getType();
    int grt;
    switch( type ) {
      case 12:
        grt = 4;
        break;
      case 13: 
        grt = 3;
        break;
      case 15: 
        grt = 5;
        break;
      default:
        throw new IllegalArgumentException( "Guide objects must be of type attribute, table, or fact.");
    }
    this.relationshipType = grt;
    this.guide = (WebObjectInfoImpl) guide;
  }
  
  public WebDirectedAttributes getJoinAttributes() {
    return this.joinAttributes;
  }
  
  public WebExpression getExpression() {
    return this.expression;
  }
  
  /**
   * Scans only the direct children of the relationship element and matches them by node name;
   * unknown names are ignored, and a repeated element overwrites the earlier value. A null node
   * leaves the freshly reset defaults.
   */
  void loadFromXMLNodes( Node relationshipNode, WebObjectInfoMap oiMap) throws WebObjectsException {
    // reset this relationship in case we are re-loading
    reset();
    
    if( relationshipNode != null ) {
      NodeList children = relationshipNode.getChildNodes();
      for( int i=0; i<children.getLength(); i++ ) {
        Node mainNode = children.item(i);
        String nodeName = mainNode.getNodeName();
        
        if( nodeName.equals( "relationship_type" ) ) {
          // Each numeric element reads its first child's text, and text that is not a number falls
          // back to 0. An element with no child makes valueNode null, so parsing is never reached.
          Node valueNode = mainNode.getFirstChild();
          try {
            relationshipType = Integer.parseInt(valueNode.getNodeValue());
          } catch(NumberFormatException nfe) {
            relationshipType = 0;
          }
          
        }
        
        else if( nodeName.equals( "join_type" ) ) {
          Node valueNode = mainNode.getFirstChild();
          try {
            joinType = Integer.parseInt(valueNode.getNodeValue());
          } catch(NumberFormatException nfe) {
            joinType = 0;
          }
        }
        
        else if( nodeName.equals( "partial_type" ) ) {
          Node valueNode = mainNode.getFirstChild();
          try {
            partialType = Integer.parseInt(valueNode.getNodeValue());
          } catch(NumberFormatException nfe) {
            partialType = 0;
          }
        }
        
        else if( nodeName.equals( "er_type" ) ) {
          Node valueNode = mainNode.getFirstChild();
          try {
            erType = Integer.parseInt(valueNode.getNodeValue());
          } catch(NumberFormatException nfe) {
            erType = 0;
          }
        }
        
        else if( nodeName.equals( "guide" ) ) {
          // Inside guide, each element child's rfd attribute is looked up in oiMap. Non-element
          // children such as whitespace text fail the cast and are skipped, and if several
          // children carry an rfd, the last one wins.
          NodeList guideChildren = mainNode.getChildNodes();
          for( int j=0; j<guideChildren.getLength(); j++ ) {
            Node guideNode;
            try {
              guideNode = (Element) guideChildren.item(j);
            } catch(ClassCastException cce) {
              continue;
            }
            String rfd = ((Element)guideNode).getAttribute("rfd");
            if( rfd != null && rfd.length() > 0 ) {
              guide = (WebObjectInfoImpl) oiMap.getObjectByRFD(rfd); 
            }
            
          }
        }
      
        else if( nodeName.equals( "exp" ) ) {
          // Each exp element builds a new expression rather than merging, so a later exp replaces
          // an earlier one; join_attributes below behaves the same way.
          expression = new WebExpressionImpl(factory);
          expression.setRFDCounter(rfdCounter);
          expression.loadFromEXPNode( mainNode, oiMap );
        }
  
        else if( nodeName.equals( "join_attributes" ) ) {
          joinAttributes = new WebDirectedAttributesImpl(factory);
          joinAttributes.setRFDCounter(rfdCounter);
          joinAttributes.populateFromXMLNodes( mainNode, oiMap );
        }
        
      }
      
      
    }
  }
  
  /**
   * Appends a new relationship element under parentNode and writes only the non-zero codes, in the
   * order er, join, partial, relationship. Object details are not written inline: the guide's oi
   * element goes into objectsNode, and the relationship refers to it by a numeric rfd id.
   */
  void populateXMLNodes( Node parentNode, Node objectsNode ) {
    Node relationshipNode;
    Document document = parentNode.getOwnerDocument();
    relationshipNode = document.createElement( "relationship" );
    parentNode.appendChild( relationshipNode );
    
    Element element;
    Text text;
    
    if( erType != 0 ) {
      element = document.createElement( "er_type" );
      text = document.createTextNode( String.valueOf( erType ));
      element.appendChild( text );
      relationshipNode.appendChild( element );
    }
    
    if( joinType != 0 ) {
      element = document.createElement( "join_type" );
      text = document.createTextNode( String.valueOf( joinType ));
      element.appendChild( text );
      relationshipNode.appendChild( element );
    }
    
    if( partialType != 0 ) {
      element = document.createElement( "partial_type" );
      text = document.createTextNode( String.valueOf( partialType ));
      element.appendChild( text );
      relationshipNode.appendChild( element );
    }     
    
    if( relationshipType != 0 ) {
      element = document.createElement( "relationship_type" );
      text = document.createTextNode( String.valueOf( relationshipType ));
      element.appendChild( text );
      relationshipNode.appendChild( element );
    }     
    
    // Creates a counter if none was supplied so ids can still be issued. It is then kept and
    // handed to the join attributes and the expression, so all ids in one document come from one
    // sequence.
    if( rfdCounter == null ) {
      rfdCounter = new WebRFDCounter();
    }
    
    if( guide != null ) {
      Element guideNode = (Element) document.createElement( "guide" );
      
      Element guideObj = (Element) document.createElement( WebUtils.getObjectNodeName(guide.getType()) );
      Element oiNode = document.createElement("oi");
      guide.fillOIElement( oiNode );
      
      // The same number becomes the oi element's id and the guide child's rfd, which is how
      // loadFromXMLNodes finds the guide again through oiMap.getObjectByRFD. For example, if the
      // counter hands out 7, the oi gets id="7" and the guide child gets rfd="7".
      int rfd = rfdCounter.getNextUniqueID();
      oiNode.setAttribute( "id", String.valueOf(rfd));
      guideObj.setAttribute( "rfd", String.valueOf(rfd));
      
      guideNode.appendChild( guideObj );

      objectsNode.appendChild( oiNode );      
      relationshipNode.appendChild( guideNode );
    }
    
    // Join attributes are written only when the list is non-empty. The expression is written
    // whenever it is non-null, which reset ensures after construction.
    if( joinAttributes != null && joinAttributes.size() > 0 ) {
      joinAttributes.setRFDCounter(rfdCounter);
      Element joinAttribsNode = document.createElement( "join_attributes" );
      relationshipNode.appendChild( joinAttribsNode );
      joinAttributes.generateXML( joinAttribsNode, objectsNode );
    }
    
    if( expression != null ) {
      expression.setRFDCounter(rfdCounter);
      Element expressionElement = document.createElement( "exp" );
      relationshipNode.appendChild( expressionElement );
      expression.generateXMLDoc( expressionElement, objectsNode, true );
    }
    
  }
  
  /**
   * Lets the owning node share its counter so ids stay unique across the document it is writing.
   */
  void setRFDCounter( WebRFDCounter counter ) {
    this.rfdCounter = counter;
  }
  
  /**
   * Uses the same type-code output as populateXMLNodes, but writes the guide and each join
   * attribute inline as oi elements carrying display name, type and id, with no objects node and
   * no rfd links. The guide uses getDisplayName, while join attributes use getName.
   */
  void generateDisplayXML(Document document, Node relationshipContainerNode) {
    Node relationshipNode;
    relationshipNode = document.createElement( "relationship" );
    relationshipContainerNode.appendChild( relationshipNode );
    
    Element element;
    Text text;
    
    if( erType != 0 ) {
      element = document.createElement( "er_type" );
      text = document.createTextNode( String.valueOf( erType ));
      element.appendChild( text );
      relationshipNode.appendChild( element );
    }
    
    if( joinType != 0 ) {
      element = document.createElement( "join_type" );
      text = document.createTextNode( String.valueOf( joinType ));
      element.appendChild( text );
      relationshipNode.appendChild( element );
    }
    
    if( partialType != 0 ) {
      element = document.createElement( "partial_type" );
      text = document.createTextNode( String.valueOf( partialType ));
      element.appendChild( text );
      relationshipNode.appendChild( element );
    }     
    
    if( relationshipType != 0 ) {
      element = document.createElement( "relationship_type" );
      text = document.createTextNode( String.valueOf( relationshipType ));
      element.appendChild( text );
      relationshipNode.appendChild( element );
    }     
    
    if( guide != null ) {
      element = (Element) document.createElement( "guide" );
      Element oiNode = document.createElement("oi");
      oiNode.setAttribute( "disp_n", guide.getDisplayName());
      oiNode.setAttribute( "tp", String.valueOf(guide.getType()));
      oiNode.setAttribute( "did", guide.getID());

      relationshipNode.appendChild( element );
      element.appendChild(oiNode);
    }
    
    if( joinAttributes != null && joinAttributes.size() > 0 ) {
      Element joinAttribsNode = document.createElement( "join_attributes" );
      relationshipNode.appendChild( joinAttribsNode );

      // Each join attribute becomes a join_attribute element holding its oi element followed by a
      // direction element containing the numeric direction.
      for( int i=0; i < joinAttributes.size(); i++ ) {
        WebDirectedAttribute jAttrib = joinAttributes.get(i);
        
        Element joinAttribNode = document.createElement( "join_attribute" );
        joinAttribsNode.appendChild( joinAttribNode );

        // add in the object node
        // information
        Element oiNode = document.createElement("oi");
        oiNode.setAttribute( "disp_n", jAttrib.getAttribute().getName());
        oiNode.setAttribute( "tp", String.valueOf(jAttrib.getAttribute().getType()));
        oiNode.setAttribute( "did", jAttrib.getAttribute().getID());

        joinAttribNode.appendChild( oiNode );

        // add in the direction information
        Element directionNode = document.createElement("direction");
        joinAttribNode.appendChild( directionNode );
        text = document.createTextNode( String.valueOf( jAttrib.getDirection()));
        directionNode.appendChild( text );
      }
    }
    
    if( expression != null ) {
      element = document.createElement( "exp" );
      relationshipNode.appendChild( element );
      // The expression appears only as the display XML of its root node, which is cast to
      // WebNodeImpl to produce it.
      Element rootNodeElement = ((WebNodeImpl)expression.getRootNode()).generateDisplayXMLNode(document);
      element.appendChild( rootNodeElement );
    }
    
  }  
  
}
