package com.ralrerix.web.objects;

import com.ralrerix.web.objects.rw.RWDataSet;
import com.ralrerix.web.objects.rw.RWUserMetrics;

/**
 *   This is an implementation of WebExpressionHelper interface.
 *
 *   REMARK: A returned WebNode may not stay in the WebExpression tree,
 *           because it can be replaced or removed when consolidation
 *           is performed.
 *
 *           The default behavior is auto consolidation.
 *
 *   Nested AND or OR are not flattened.
 *
 *   Consolidation of a branch qualification operator node:
 *                    NOT without children          --> removed
 *                    NOT/NOT                       --> replaced by the inner child
 *                    AND/OR with one child         --> replaced by the child
 *                    AND/OR without children       --> removed
 *                    AND/OR whose children are all NOT
 *                                                  --> NOT over the other operator,
 *                                                      holding the children of the NOTs
 *                    AND/OR with a leading NOT and another non-NOT child
 *                                                  --> the leading NOT is swapped with
 *                                                      the first non-NOT child
 */
class WebExpressionHelperImpl implements WebExpressionHelper {

  /** Node type of operator nodes */
  private static final int OPERATOR_NODE_TYPE = 4;

  /** Expression type of branch qualifications */
  private static final int BRANCH_QUAL = 14;

  private static final int FUNCTION_AND = 19;
  private static final int FUNCTION_OR = 20;
  private static final int FUNCTION_NOT = 21;

  /** Logical combinations of two sibling nodes used by toggleFunction */
  private static final int TOGGLE_AND = 1;
  private static final int TOGGLE_OR = 2;
  private static final int TOGGLE_AND_NOT = 3;
  private static final int TOGGLE_OR_NOT = 4;

  private WebExpression ownerExp;

  /** When true, consolidation is done every time */
  private boolean autoConsolidate;


  /**
   * Creates a <code>WebExpressionHelperImpl</code> object.
   * @param ownerExp a WebExpression Object, for which this object will provide helper functions
   */
  WebExpressionHelperImpl( WebExpression ownerExp ) {
    this.ownerExp = ownerExp;
    this.autoConsolidate = true;
  }

  /**
   * Creates a helper for an expression of the factory's session.
   */
  WebExpressionHelperImpl( WebObjectsFactory factory, WebExpression ownerExp ) {
    this( ownerExp );
  }

  WebExpression getOwnerExpression() {
    return this.ownerExp;
  }

  /**
   * Creates the operator that a regrouping puts around or above the existing node; subclasses
   * give it what they keep on the existing node.
   */
  WebOperatorNode createOperatorNode( int expType, int function, WebNode existing ) {
    return ownerExp.createOperatorNode( expType, function );
  }


  /**
   * Returns a boolean that indicates whether auto-consolidation is performed automatically
   * after Group, Ungroup, ToggleFunction and Delete methods are executed.
   * For example, if a user's operation leads to NOT NOT sub-tree,
   * if auto-consolidation is true, it will be consolidated immediately; if it is false,
   * it will not be consolidated until ConsolidateTree is called.
   *
   * @return boolean that is the current consolidation state
   */
  public boolean getAutoConsolidation() {
    return this.autoConsolidate;
  }


  /**
   * Sets the value that indicates whether auto-consolidation is performed automatically
   * after Group, Ungroup, ToggleFunction and Delete methods are executed.
   *
   * @param autoConsolidate the current auto-consolidation state
   */
  public void setAutoConsolidation( boolean autoConsolidate ) {
    this.autoConsolidate = autoConsolidate;
  }


  /**
   * Consolidates the entire tree.
   *
   * <p>Use this method to consolidate the expression when auto-consolidation is set to FALSE.</p>
   */
  public void consolidateTree() {
    consolidateSubtree( this.ownerExp.getRootNode() );
  }


  /**
   * Check the sub tree to do consolidation with consolidate(WebOperatorNode).
   * The method will do traversal and check each operator node.
   * Hence no recursive is needed after that.
   */
  private void consolidateSubtree( WebNode node ) {
    if ( isBranchQual( node )) {
      if ( node.hasChildNodes() ) {
        // Children are visited from last to first because consolidating one may remove or replace
        // it, which would shift the indexes of later siblings but not earlier ones.
        for ( int i=node.getChildCount()-1; i>=0; i--) {
          consolidateSubtree( node.getChild(i) );
        }
      }
      // The children are consolidated before their parent, so the parent sees its final child
      // count. The upward walk is off because this traversal already reaches every ancestor
      // operator.
      consolidate( (WebOperatorNode)node, false );
    }
  }


  /**
   * Consolidates an operator node.
   */
  void consolidate( WebOperatorNode opNode, boolean moveUpDone ) {
    int fun = opNode.getFunction();
    WebNode parentNode = opNode.getParent();
    boolean modified = false;

    // The root is never consolidated, and every rewrite below needs a parent to remove or replace
    // the node in.
    if ( parentNode == null ) return;   // avoid Root node impact

    // ignore and other node
    if ( !( fun == FUNCTION_AND ||
            fun == FUNCTION_OR ||
            fun == FUNCTION_NOT )) return;
    if ( fun == FUNCTION_NOT ) {     // NOT node
      int numChildren = opNode.getChildCount();
      // A NOT must have at most one child, so more than one is a broken tree rather than something
      // to consolidate.
      if ( numChildren > 1 ) {
        throw new WebObjectsRuntimeException( " NOT node has more than one child" );
      } else if ( numChildren == 0 ) {
        parentNode.removeChild( opNode );
        modified = true;
      } else {                                 // check if NOT/NOT
        WebNode child = opNode.getFirstChild();
        if ( isBranchQual( child ) && (((WebOperatorNode)child).getFunction() == FUNCTION_NOT )) {
          if ( child.hasChildNodes() ) {
            // NOT(NOT(x)) becomes x at the outer NOT's position. If the inner NOT is empty, both
            // NOTs go.
            parentNode.replaceChild( child.getFirstChild(), opNode );
          } else {
            parentNode.removeChild( opNode );
          }
          modified = true;
        }
      }
    } else {                                       // AND or OR node
      int numChildren = opNode.getChildCount();
      // With fewer than two children, AND/OR has no work to do: one child takes its place, and
      // none removes it.
      if ( numChildren < 2 ) {
        if ( numChildren == 1 ) {
          parentNode.replaceChild( opNode.getFirstChild(), opNode );
        } else {   // no children left, remove the node
          parentNode.removeChild( opNode );
        }
        modified = true;
      } else {
        WebNode child = opNode.getFirstChild();
        // Only a leading NOT triggers a rewrite. NOTs in later positions are handled once a swap
        // or move-up brings them to the front.
        if ( isBranchQual( child ) && (((WebOperatorNode)child).getFunction() == FUNCTION_NOT )) {
          // check for move up
          WebNode nonNotNode = null;
          for ( int i=1; i<numChildren; i++ ) {
            WebNode child2 = opNode.getChild(i);
            if ( isBranchQual( child2 ) && (((WebOperatorNode)child2).getFunction() == FUNCTION_NOT )) {
              // do nothing now because first NOT moveUp will bring them after it
            } else {
              nonNotNode = child2;
              break;
            }
          }
          // Every child is a NOT, so De Morgan applies. For example, AND(NOT a, NOT b) becomes
          // NOT(OR(a, b)), and OR(NOT a, NOT b) becomes NOT(AND(a, b)).
          if ( nonNotNode == null ) {     // move up
            WebNode opNot = ownerExp.createOperatorNode( BRANCH_QUAL, FUNCTION_NOT );
            opNode.getParent().replaceChild( opNot, opNode );
            WebNode opNew = null;
            if ( opNode.getFunction() == FUNCTION_AND ) {
              opNew = ownerExp.createOperatorNode( BRANCH_QUAL, FUNCTION_OR, opNot );
            } else {   //  opNode.getFunction()==FUNCTION_OR
              opNew = ownerExp.createOperatorNode( BRANCH_QUAL, FUNCTION_AND );
            }
            opNot.appendChild( opNew );
            for ( int i=0; i<numChildren; i++ ) {
              // Each child is a NOT, and only its single inner child is moved to the new operator.
              // Indexes into opNode stay valid because its direct children are not removed here.
              opNew.appendChild( opNode.getChild( i ).getFirstChild() );
            }
            // The upward walk continues from the newly built operator instead of the old parent.
            parentNode = opNew;
            modified=true;
          } else {                   // swap
            // The leading NOT trades places with the first non-NOT child, so the first child of
            // AND/OR is no longer a NOT.
            swap( opNode.getFirstChild(), nonNotNode );
          }
        }  // end of NOT/NOT case
      }
    }
    // recursively check parents
    if ( moveUpDone && modified ) {
      consolidate( (WebOperatorNode)parentNode, moveUpDone );     // assume parentNode is WebOperatorNode
    }
  }


  /**
   * Performs a Group operation.
   *
   * Returns a reference to a new WebOperatorNode that holds the grouped
   * nodes. If auto-consolidation is TRUE, the returned node may have been
   * replaced or removed from the tree while the tree was being consolidated.
   *
   * @param node The first node to be grouped (must belong to tree being modified)
   * @param neighbor The second node to be grouped (must be a sibling of first node)
   * @return WebNode that results from a grouping
   * @throws IllegalArgumentException
   * @throws WebObjectsException
   */
  public WebNode group( WebNode node, WebNode neighbor )
      throws IllegalArgumentException, WebObjectsException {
    if ( node==null || neighbor==null ) {
      throw new IllegalArgumentException( "Input parameter is null" );
    }
    WebNode[] input = new WebNode[] { node, neighbor };
    WebOperatorNode parentNode = sharedParent( input );
    // A parent with only two children cannot be grouped, because grouping both would just wrap the
    // parent's whole content again. More than two children are required.
    if ( parentNode.getChildCount()<=2 ) {
      throw new WebObjectsException( "No more than 2 children for their parent, can not perform group" );
    }
    // maintain the order of nodes in their parent
    if ( ((WebOperatorNodeImpl)parentNode).getChildIndex( input[0] ) > ((WebOperatorNodeImpl)parentNode).getChildIndex( input[1] ) ) {
      WebNode tmp = input[0];
      input[0] = input[1];
      input[1] = tmp;
    }
    // The group uses the same expression type and function as the shared parent.
    return (WebNode)moveDown( parentNode, input, parentNode.getExpressionType(), parentNode.getFunction() );
  }


  /**
   * Performs a Group operation.
   * Returns a reference to a new WebOperatorNode that holds the grouped
   * nodes. If auto-consolidation is TRUE, the returned node may have been
   * replaced or removed from the tree while the tree was being consolidated.
   *
   * @param nodeID The NodeID of the first node to be grouped (must belong to tree being modified)
   * @param neighborID The NodeID of the second node to be grouped (must be a sibling of first node)
   * @return WebNode that results from a grouping
   * @throws IllegalArgumentException
   * @throws WebObjectsException
   */
  public WebNode group( int nodeID, int neighborID )
      throws IllegalArgumentException, WebObjectsException {
    return group( this.ownerExp.findNode( nodeID ),
                  this.ownerExp.findNode( neighborID ) );
  }


  /**
   * Performs an Ungroup operation.
   *
   * <p>Moves the two given nodes up one level.</p>
   *
   * @param node The first node to be ungroup (must belong to tree being modified)
   * @param neighbor The second node to be ungroup (must be a sibling of first node)
   * @throws IllegalArgumentException
   * @throws WebObjectsException
   */
  public void ungroup( WebNode node, WebNode neighbor )
      throws IllegalArgumentException, WebObjectsException {
    if ( node==null || neighbor==null ) {
      throw new IllegalArgumentException( "Input parameter is null" );
    }
    WebNode[] input = new WebNode[] { node, neighbor };
    // sharedParent may replace each input with the topmost NOT above it that sits directly under
    // the shared parent.
    WebOperatorNode parentNode = sharedParent( input );
    // maintain the order of nodes in their parent
    if ( ((WebOperatorNodeImpl)parentNode).getChildIndex( input[0] ) > ((WebOperatorNodeImpl)parentNode).getChildIndex( input[1] ) ) {
      WebNode tmp = input[0];
      input[0] = input[1];
      input[1] = tmp;
    }
    moveUp( parentNode, input );
  }


  /**
   * Performs an Ungroup operation.
   *
   * <p>See <code>ungroup(WebNode, WebNode)</code> member function for more information.</p>
   *
   * @param nodeID The node ID of the first node to be ungrouped (must belong to tree being modified)
   * @param neighborID The node ID of the second node to be ungrouped (must be a sibling of first node)
   * @throws IllegalArgumentException
   * @throws WebObjectsException
   */
  public void ungroup( int nodeID, int neighborID )
      throws IllegalArgumentException, WebObjectsException {
    ungroup( this.ownerExp.findNode( nodeID ),
             this.ownerExp.findNode( neighborID ) );
  }


  /**
   * Swaps the positions of two WebNode objects.
   *
   * <p>Each node is moved to the position the other node had in its parent.
   * Neither node can be the ROOT node.</p>
   */
  public void swap( WebNode node, WebNode neighbor )
      throws IllegalArgumentException {
    if ( node == null || neighbor == null ) {
      throw new IllegalArgumentException( "Input parameter is null" );
    }
    WebNode parent0 = node.getParent();
    WebNode parent1 = neighbor.getParent();
    if ( parent0 != null && parent1 != null ) {
      WebNode sibling0 = node.getNextSibling();
      WebNode sibling1 = neighbor.getNextSibling();
      // Adjacent nodes are handled separately because each one's next sibling is the other node,
      // which is about to move.
      if ( sibling0 == neighbor ) {
        parent0.insertBefore( neighbor, node );
      } else if ( sibling1 == node ) {
        parent1.insertBefore( node, neighbor );
      } else {
        // For non-adjacent nodes, both next siblings are captured before either move, so each node
        // lands exactly in the other's old slot. If there is no next sibling, the node is appended
        // at the end.
        if ( sibling0 != null ) {
          parent0.insertBefore( neighbor, sibling0 );
        } else {
          parent0.appendChild( neighbor );
        }
        if ( sibling1 != null ) {
          parent1.insertBefore( node, sibling1 );
        } else {
          parent1.appendChild( node );
        }
      }
    } else {
      // Both nodes need a parent to be reinserted into, so the root cannot be swapped.
      throw new IllegalArgumentException( "Input parameter can not be ROOT node" );
    }
  }


  /**
   * Swaps two node objects.
   */
  public void swap( int nodeID, int neighborID )
      throws IllegalArgumentException {
    swap( this.ownerExp.findNode( nodeID ),
               this.ownerExp.findNode( neighborID ) );
  }


  /**
   * Swaps a specified object with its previous sibling.
   *
   * <p>NOT nodes above the object and above the previous sibling are skipped.</p>
   *
   * @param node The node
   */
  public void swapWithPrevious( WebNode node )
      throws IllegalArgumentException, WebObjectsException {
    swap( node, findFirstSwapNode( node ) );
  }


  /**
   * Returns the node swapWithPrevious swaps the given node with.
   *
   * <p>NOT nodes above the object and above the previous sibling are skipped.</p>
   */
  WebNode findFirstSwapNode( WebNode node )
      throws IllegalArgumentException, WebObjectsException {
    if ( node == null ) {
      throw new IllegalArgumentException( "Input parameter is null" );
    }
    WebNode[] input = new WebNode[] { node };
    WebNode parent = sharedParent( input );
    // input[0] may now be the topmost NOT above the node. That NOT, not the node itself, decides
    // whether a previous sibling exists.
    node = input[0];
    if ( node == parent.getFirstChild() ) {
      throw new WebObjectsException( "No previous sibling to swap with." );
    }
    node = node.getPreviousSibling();
    // The walk descends through a chain of NOTs to the first non-NOT node. The swap then moves the
    // original node, so the NOTs stay in place.
    while ( isBranchQual( node ) && ((WebOperatorNode)node).getFunction() == FUNCTION_NOT ) {
      node = node.getFirstChild();
      if ( node == null ) {
        throw new WebObjectsException( "No previous sibling to swap with." );
      }
    }
    return node;
  }


  /**
   * Swaps the specified object with its previous sibling.
   *
   * @param nodeID The NodeID of the object
   */
  public void swapWithPrevious( int nodeID )
      throws IllegalArgumentException, WebObjectsException {
    swapWithPrevious( this.ownerExp.findNode( nodeID ) );
  }


  /**
   * Swaps the specified object with its next sibling.
   *
   * <p>NOT nodes above the object and above the next sibling are skipped.</p>
   *
   * @param node The node
   */
  public void swapWithNext( WebNode node )
      throws IllegalArgumentException, WebObjectsException {
    swap( node, findSecondSwapNode( node ) );
  }


  /**
   * Returns the node swapWithNext swaps the given node with.
   *
   * <p>NOT nodes above the object and above the next sibling are skipped.</p>
   */
  WebNode findSecondSwapNode( WebNode node )
      throws IllegalArgumentException, WebObjectsException {
    if ( node == null ) {
      throw new IllegalArgumentException( "Input parameter is null" );
    }
    WebNode[] input = new WebNode[] { node };
    WebNode parent = sharedParent( input );
    node = input[0];
    if ( node == parent.getLastChild() ) {
      throw new WebObjectsException( "No next sibling to swap with." );
    }
    node = node.getNextSibling();
    // This mirrors findFirstSwapNode. NOT chains on the next sibling are descended, and an empty
    // NOT means there is nothing to swap with.
    while ( isBranchQual( node ) && ((WebOperatorNode)node).getFunction() == FUNCTION_NOT ) {
      node = node.getFirstChild();
      if ( node == null ) {
        throw new WebObjectsException( "No next sibling to swap with." );
      }
    }
    return node;
  }


  /**
   * Swaps the specified object with its next sibling.
   *
   * @param nodeID The NodeID of the object
   */
  public void swapWithNext( int nodeID )
      throws IllegalArgumentException, WebObjectsException {
    swapWithNext( this.ownerExp.findNode( nodeID ) );
  }


  /**
   * Derives the current logical relation between two nodes under one AND/OR parent, counting NOTs
   * above each node by parity. On return, input[0] is the earlier node's topmost NOT, or the node
   * itself, and input[1] is the later node as given.
   */
  private int findOriginalFunction( WebNode[] input )  // input[0] and input[1] could be changed
      throws WebObjectsException {
    WebNode pparent0 = input[0].getParent();
    WebNode pparent1 = input[1].getParent();
    if ( pparent0 == null || pparent1 == null ) {   // ROOT case, wrong input
      throw new WebObjectsException( "Input parameter is ROOT node, which can not be toggled." );
    }
    if ( !(isBranchQual(pparent0) && isBranchQual(pparent1) )) {  // wrong input, do nothing
      throw new WebObjectsException( "Parent is not branch qualification node." );
    }

    WebOperatorNode pp0 = (WebOperatorNode)pparent0;
    WebOperatorNode pp1 = (WebOperatorNode)pparent1;
    // This is a parity flag, not a count. Two NOTs above a node cancel and leave it at 0.
    int numOfNotCount0 = 0;                                // toggled for every NOT found above the node
    WebNode child_p0 = input[0];
    do {
      if ( pp0.getFunction() == FUNCTION_NOT ) {
        numOfNotCount0 = ( numOfNotCount0==0 ? 1 : 0 );
        child_p0 = pp0;
        pp0 = (WebOperatorNode)pp0.getParent();
        if ( pp0 == null ) {                                      // ROOT case, wrong input
          throw new WebObjectsException( "Root node is NOT." );
        }
      } else {
        int numOfNotCount1 = 0;
        WebNode child_p1 = input[1];
        do {
          if (pp1.getFunction() == FUNCTION_NOT ) {
            numOfNotCount1 = ( numOfNotCount1==0 ? 1 : 0 );
            child_p1 = pp1;
            pp1 = (WebOperatorNode)pp1.getParent();
            if ( pp1 == null ) {                                  // ROOT case, wrong input
              throw new WebObjectsException( "Root node is NOT." );
            }
          } else {
            // here, pp0,  pp1 are not NOTs and they are siblings
            int oldFun = 0;
            if ( pp0 == pp1 ) {
              // toSwap is the NOT parity of whichever node comes later under the shared parent.
              // Only the later node's negation affects the relation.
              int toSwap;                                        // NOT state of the later node
              // If the first argument comes later, the inputs are reordered so that input[0] is
              // the earlier branch and input[1] is the later original node.
              if ( ((WebOperatorNodeImpl)pp0).getChildIndex( child_p0 ) > ((WebOperatorNodeImpl)pp1).getChildIndex( child_p1 ) ) {
                toSwap = numOfNotCount0;
                WebNode tmp = input[0];
                input[0] = child_p1;
                input[1] = tmp;
              } else {
                toSwap = numOfNotCount1;
                input[0] = child_p0;
              }
              if ( pp0.getFunction() == FUNCTION_AND ) {
                // For example, an AND parent whose later node sits under one NOT gives
                // TOGGLE_AND_NOT, while two NOTs give TOGGLE_AND.
                oldFun = ( toSwap==0 ? TOGGLE_AND : TOGGLE_AND_NOT );
              } else if ( pp0.getFunction() == FUNCTION_OR ) {
                oldFun = ( toSwap==0 ? TOGGLE_OR : TOGGLE_OR_NOT );
              }
            } else {
              // A node that is not under an AND/OR shared with the other node cannot be toggled.
              throw new WebObjectsException( "children does not share the same parent." );
            }
            return oldFun;
          }
        } while ( true );
      }
    } while ( true );
  }


  /**
   * Performs a toggle operation for the given objects to change the logical operator
   *
   * @param nodeID1 As parameter
   * @param nodeID2 As parameter
   * @param newFun one of: <ul><li>1 AND</li>
   *                <li>2 OR</li>
   *                <li>3 AND NOT</li>
   *                <li>4 OR NOT</li></ul>
   */
  public void toggleFunction( int nodeID1, int nodeID2, int newFun )
      throws IllegalArgumentException, WebObjectsException {
    toggleFunction( this.ownerExp.findNode( nodeID1 ),
                    this.ownerExp.findNode( nodeID2 ),
               newFun );
  }


  /**
   * Performs a toggle operation for the given objects to change the logical operator
   *
   * @param node1Copy As parameter
   * @param node2Copy As parameter
   * @param newFun one of: <ul><li>1 AND</li>
   *                <li>2 OR</li>
   *                <li>3 AND NOT</li>
   *                <li>4 OR NOT</li></ul>
   */
  public void toggleFunction( WebNode node1Copy, WebNode node2Copy, int newFun )
      throws IllegalArgumentException, WebObjectsException {
    if ( node1Copy == null || node2Copy == null ) {
      throw new IllegalArgumentException( "Input parameter is null" );
    }
    WebNode[] input = new WebNode[] { node1Copy, node2Copy };
    int oldFun = findOriginalFunction( input );
    WebNode child_p0 = input[0];
    WebNode child_p1 = input[1];
    // pp1 is the later node's direct parent. After a NOT relation is detected, that parent is the
    // NOT being removed by moveUp.
    WebOperatorNode pp0 = (WebOperatorNode)input[0].getParent();
    WebOperatorNode pp1 = (WebOperatorNode)input[1].getParent();
    WebOperatorNode opNode;
    WebNode[] addNode1Array  = new WebNode[] { child_p0, child_p1 };
    WebNode[] addNode2Array = new WebNode[] { child_p1 };
    // A newFun equal to the current relation, or outside 1 to 4, matches no case and leaves the
    // tree unchanged.
    switch ( oldFun ) {
    case TOGGLE_AND:
      switch ( newFun ) {
      case TOGGLE_OR:
        moveDown( pp0, addNode1Array, BRANCH_QUAL, FUNCTION_OR );
        break;
      case TOGGLE_AND_NOT:
        moveDown( pp0, addNode2Array, BRANCH_QUAL, FUNCTION_NOT );
        break;
      case TOGGLE_OR_NOT:
        moveDown( pp0, addNode1Array, BRANCH_QUAL, FUNCTION_OR );
        // After the first moveDown, the later node's parent is the new OR, and the NOT is created
        // under it. If auto consolidation collapsed that OR, the parent is whatever replaced it.
        opNode = (WebOperatorNode)child_p1.getParent();
        moveDown( opNode, addNode2Array, BRANCH_QUAL, FUNCTION_NOT );
        break;
      }
      break;
    case TOGGLE_OR:
      switch ( newFun ) {
      case TOGGLE_AND:
        moveDown( pp0, addNode1Array, BRANCH_QUAL, FUNCTION_AND );
        break;
      case TOGGLE_AND_NOT:
        moveDown( pp0, addNode1Array, BRANCH_QUAL, FUNCTION_AND );
        opNode = (WebOperatorNode)child_p1.getParent();
        moveDown( opNode, addNode2Array, BRANCH_QUAL, FUNCTION_NOT );
        break;
      case TOGGLE_OR_NOT:
        moveDown( pp0, addNode2Array, BRANCH_QUAL, FUNCTION_NOT );
        break;
      }
      break;
    case TOGGLE_AND_NOT:
      switch ( newFun ) {
      case TOGGLE_AND:
        // moveUp lifts the later node out of its NOT, which removes the negation before any
        // regrouping.
        moveUp( pp1, addNode2Array );
        break;
      case TOGGLE_OR:
        moveUp( pp1, addNode2Array );
        moveDown( pp0, addNode1Array, BRANCH_QUAL, FUNCTION_OR );
        break;
      case TOGGLE_OR_NOT:
        moveUp( pp1, addNode2Array );
        moveDown( pp0, addNode1Array, BRANCH_QUAL, FUNCTION_OR );
        opNode = (WebOperatorNode)child_p1.getParent();
        moveDown( opNode, addNode2Array, BRANCH_QUAL, FUNCTION_NOT );
        break;
      }
      break;
    case TOGGLE_OR_NOT:
      switch ( newFun ) {
      case TOGGLE_AND:
        moveUp( pp1, addNode2Array );
        moveDown( pp0, addNode1Array, BRANCH_QUAL, FUNCTION_AND );
        break;
      case TOGGLE_AND_NOT:
        moveUp( pp1, addNode2Array );
        moveDown( pp0, addNode1Array, BRANCH_QUAL, FUNCTION_AND );
        opNode = (WebOperatorNode)child_p1.getParent();
        moveDown( opNode, addNode2Array, BRANCH_QUAL, FUNCTION_NOT );
        break;
      case TOGGLE_OR:
        moveUp( pp1, addNode2Array );
        break;
      }
      break;
    }
  }


  /**
   * Deletes the given object and adjusts the tree at the object's level
   */
  public void delete( WebNode node )
      throws IllegalArgumentException {
    if ( node == null ) {
      throw new IllegalArgumentException( "Input parameter is null" );
    }
    WebNode parent = node.getParent();
    if ( parent == null ) {
      throw new IllegalArgumentException( "INput parameter is ROOT, which can not be deleted." );
    }
    parent.removeChild( node );
    // Removing a child can leave the parent empty or with one child, so consolidation walks upward
    // from it.
    if ( isBranchQual(parent) && autoConsolidate ) {
      consolidate( (WebOperatorNode)parent, true );
    }
  }


  /**
   * Deletes the specified node.
   */
  public void delete( int nodeID )
      throws IllegalArgumentException {
    delete( this.ownerExp.findNode( nodeID ) );
  }


  /**
   * Returns the first AND/OR ancestor shared by all inputs, allowing only NOT chains in between.
   * Each input is replaced by its topmost NOT directly under that ancestor. An empty array gives
   * null.
   */
  WebOperatorNode sharedParent( WebNode[] input )
      throws WebObjectsException {
    WebNode pparentNode = null;
    if ( input.length == 0 ) {
      return null;
    } else {
      pparentNode = input[0].getParent();
    }
    if ( pparentNode == null ) {
      throw new WebObjectsException( "Input node is ROOT node, do not have a parent node." );
    }
    if ( !isBranchQual( pparentNode ) ) {
      throw new WebObjectsException( "Parent of one child is not branch qualification operator" );
    }
    WebOperatorNode pp = (WebOperatorNode)pparentNode;
    do {
      // The walk climbs past NOTs above the first node, and input[0] becomes the highest NOT
      // passed.
      if ( pp.getFunction() == FUNCTION_NOT ) {
        input[0] = pp;
        pp = (WebOperatorNode)pp.getParent();
        if ( pp == null )
          throw new WebObjectsException( "Root node is NOT node." );
      } else {
        for ( int i=1; i<input.length; i++ ) {
          WebNode pparent = input[i].getParent();
          if ( pparent == null ) {
            throw new WebObjectsException( "Input node is a ROOT node, do not have a parent node." );
          }
          WebNode child = input[i];
          // Every other input must reach the same ancestor through NOT nodes only. Any other
          // operator in the path means the inputs do not share a parent.
          while ( pparent != pp ) {
            if ( pparent == null ) {
              throw new WebObjectsException( "These children do not share the same parent." );
            }
            if ( !isBranchQual( pparent ) || ((WebOperatorNode)pparent).getFunction() != FUNCTION_NOT ) {
              throw new WebObjectsException( "These children do not share the same parent." );
            }
            child = pparent;
            pparent = pparent.getParent();
          }
          input[i] = child;   // the topmost NOT above the node, directly under the shared parent
        }
        return pp;
      }
    } while ( true );
  }


  /**
   * Wraps the given children of op in a new operator of the given type and function, placed where
   * input[0] was. Empty input returns null and creates nothing.
   */
  private WebOperatorNode moveDown( WebOperatorNode op, WebNode[] input, int expType, int function )
      throws WebObjectsException {
    if ( input.length == 0 ) {
      return null;
    }
    WebOperatorNode opEnd = createOperatorNode( expType, function, input[0] );
    // The new operator is inserted before input[0] while that node is still a child of op. After
    // that, appendChild moves the inputs into it in order.
    op.insertBefore( opEnd, input[0] );
    for ( int i=0; i<input.length; i++ ) {
      opEnd.appendChild( input[i] );
    }
    if ( autoConsolidate ) {
      // The new node is consolidated first, for example a single-child AND collapses. Then op is
      // consolidated with an upward walk, since it lost children.
      consolidate( opEnd, false );
      consolidate( op, true );
    }
    return opEnd;
  }


  /**
   * Moves the given children of op up to op's parent, placing them before op. Empty input does
   * nothing.
   */
  private void moveUp( WebOperatorNode op, WebNode[] input )
      throws WebObjectsException {
    if ( input.length == 0 ) {
      return;
    }
    if ( op == null ) {
      throw new WebObjectsException( "Can not move ROOT node up." );
    }
    WebOperatorNode opParent = (WebOperatorNode)op.getParent();
    if ( opParent == null ) {
      throw new WebObjectsException( "Can not move ROOT node's children up." );
    }
    WebNode opNot = null;
    // Moving nodes past a NOT would drop the negation, so each moved node gets its own NOT placed
    // before the old one in the grandparent.
    if ( opParent.getFunction() == FUNCTION_NOT ) {
      WebNode opGrand = (WebOperatorNode)opParent.getParent();
      for ( int i=0; i<input.length; i++ ) {
        opNot = createOperatorNode( BRANCH_QUAL, FUNCTION_NOT, input[i] );
        opGrand.insertBefore( opNot, opParent );
        opNot.appendChild( input[i] );
      }
      if ( autoConsolidate ) {
        for ( int i=0; i<input.length; i++ ) {
          WebNode tmp = input[i].getParent();
          consolidate( (WebOperatorNode)tmp, false );
        }
        // op is consolidated last, with an upward walk, because it may now have one child or none.
        consolidate( op, true );
      }
    } else {
      for ( int i=0; i<input.length; i++ ) {
        opParent.insertBefore( input[i], op );
      }
      if ( autoConsolidate ) {
        consolidate( op, true );
      }
    }
  }


  /**
   * Determines whether two specified WebNode objects can be grouped.
   */
  public boolean canGroup( WebNode node, WebNode neighbor )
      throws IllegalArgumentException {
    if ( node==null || neighbor==null ) {
      throw new IllegalArgumentException( "Input parameter is null" );
    }
    try {
      WebNode[] nodearray = new WebNode[2];
      nodearray[0] = node;
      nodearray[1] = neighbor;
      WebNode parent = sharedParent( nodearray );
      // The same rule as group applies: the shared parent must have more than two children.
      if ( parent==null || parent.getChildCount() <= 2 ) {
        return false;
      }
      return true;
    } catch ( WebObjectsException e ) {
      return false;
    }
  }


  /**
   * Returns true if the two given objects can be grouped, false otherwise
   */
  public boolean canGroup( int nodeID, int neighborID )
      throws IllegalArgumentException {
    return canGroup( this.ownerExp.findNode( nodeID ),
                     this.ownerExp.findNode( neighborID ) );
  }


  /**
   * Determines whether two specified WebNode objects can be ungrouped.
   */
  public boolean canUngroup( WebNode node, WebNode neighbor )
      throws IllegalArgumentException {
    if ( node==null || neighbor==null ) {
      throw new IllegalArgumentException( "Input parameter is null" );
    }
    try {
      WebNode[] nodearray = new WebNode[2];
      nodearray[0] = node;
      nodearray[1] = neighbor;
      WebNode parent = sharedParent( nodearray );
      // Ungrouping moves nodes into the shared parent's parent, so that parent must exist.
      if ( parent == null || parent.getParent() == null )
      {
        return false;
      }
      else
      {
        return true;
      }
    } catch ( WebObjectsException e ) {
      return false;
    }
  }


  /**
   * Returns true if the two given objects can be ungrouped, false otherwise
   */
  public boolean canUngroup( int nodeID, int neighborID )
      throws IllegalArgumentException {
    return canUngroup( this.ownerExp.findNode( nodeID ),
                       this.ownerExp.findNode( neighborID ) );
  }


  /**
   * Returns true if the given object can be swapped with its previous sibling, false otherwise
   */
  public boolean canSwapWithPrevious( WebNode node )
      throws IllegalArgumentException {
    if ( node==null ) {
      throw new IllegalArgumentException( "Input parameter is null" );
    }
    try {
      WebNode[] input = new WebNode[1];
      input[0] = node;
      WebNode parent = sharedParent( input );
      // input[0] may be the topmost NOT above the node, which is the node whose position is
      // compared.
      if ( input[0] == parent.getFirstChild() ) {
        return false;
      } else {
        return true;
      }
    } catch ( WebObjectsException e ) {
      return false;
    }
  }


  /**
   * Returns true if the given object can be swapped with its previous sibling, false otherwise
   */
  public boolean canSwapWithPrevious( int nodeID )
      throws IllegalArgumentException {
    return canSwapWithPrevious( this.ownerExp.findNode( nodeID ) );
  }


  /**
   * Returns true if the given object can be swapped with its next sibling, false otherwise
   */
  public boolean canSwapWithNext( WebNode node )
      throws IllegalArgumentException {
    if ( node==null ) {
      throw new IllegalArgumentException( "Input parameter is null" );
    }
    try {
      WebNode[] input = new WebNode[1];
      input[0] = node;
      WebNode parent = sharedParent( input );
      if ( input[0] == parent.getLastChild() ) {
        return false;
      } else {
        return true;
      }
    } catch ( WebObjectsException e ) {
      return false;
    }
  }


  /**
   * Returns true if the given object can be swapped with its next sibling, false otherwise
   */
  public boolean canSwapWithNext( int nodeID )
      throws IllegalArgumentException {
    return canSwapWithNext( this.ownerExp.findNode( nodeID ) );
  }


  public boolean compareTo( WebExpression other ) {
    if ( other == null ) {
      return false;
    }
    if ( other == this.ownerExp ) {
      return true;
    }
    String xml = this.ownerExp.getXML();
    return xml != null && xml.equals( other.getXML() );
  }


  /**
   * The root stays the same node: an AND root is returned as it is; the children of an OR root
   * are moved under a new OR node, and the root becomes an AND.
   */
  public WebOperatorNode getNewRootNode() {
    WebOperatorNode root = (WebOperatorNode)this.ownerExp.getRootNode();
    if ( root.getFunction() != FUNCTION_AND ) {
      int count = root.getChildCount();
      if ( count > 0 ) {
        WebNode[] children = new WebNode[count];
        for ( int i=0; i<count; i++ ) {
          children[i] = root.getChild( i );
        }
        WebOperatorNode opOr = this.ownerExp.createOperatorNode( BRANCH_QUAL, root.getFunction(), root );
        for ( int i=0; i<count; i++ ) {
          opOr.appendChild( children[i] );
        }
      }
      root.setFunction( FUNCTION_AND );
    }
    return root;
  }


  public WebExpression removeEmptyFilters() {
    WebExpressionImpl copy = ((WebExpressionImpl)this.ownerExp).createClone();
    WebNode root = copy.getRootNode();
    if ( root != null ) {
      removeEmptyBranches( root );
      new WebExpressionHelperImpl( copy ).consolidateTree();
    }
    return copy;
  }


  /**
   * Removes, below the given node, every AND/OR/NOT qualification that has no children once its
   * own empty children are removed. The given node itself stays.
   */
  private void removeEmptyBranches( WebNode node ) {
    for ( int i=node.getChildCount()-1; i>=0; i-- ) {
      WebNode child = node.getChild( i );
      if ( isBranchQual( child ) ) {
        removeEmptyBranches( child );
        if ( !child.hasChildNodes() ) {
          node.removeChild( child );
        }
      }
    }
  }


  public boolean hasFilterOn( WebObjectInfo obj ) {
    if ( obj == null || obj.getID() == null ) {
      return false;
    }
    return hasFilterOn( this.ownerExp.getRootNode(), obj.getID() );
  }


  /**
   * Looks through the node and its descendants for a shortcut to, or a form shortcut of, the
   * object with this ID.
   */
  private boolean hasFilterOn( WebNode node, String objectID ) {
    if ( node == null ) {
      return false;
    }
    WebObjectInfo target = null;
    if ( node instanceof WebShortcutNode ) {
      target = ((WebShortcutNode) node).getTarget();
    } else if ( node instanceof WebFormShortcutNode ) {
      target = ((WebFormShortcutNode) node).getAttributeInfo();
    }
    if ( target != null && objectID.equals( target.getID() ) ) {
      return true;
    }
    for ( int i = 0; i < node.getChildCount(); i++ ) {
      if ( hasFilterOn( node.getChild( i ), objectID ) ) {
        return true;
      }
    }
    return false;
  }


  /**
   * Returns the WebExpression object relevant to this helper.
   */
  WebExpression getExpression() {
    return ownerExp;
  }


  /**
   * A node counts only when it is an operator node and its expression type is branch
   * qualification.
   */
  private boolean isBranchQual( WebNode node ) {
    if ( (node.getNodeType() == OPERATOR_NODE_TYPE) &&
         (node.getExpressionType() == BRANCH_QUAL) )
    {
      return true;
    }
    else
    {
      return false;
    }
  }

  public boolean canEditExpression() {
    WebNode root = ownerExp.getRootNode();
    return root == null || canEditNode( root );
  }

  private boolean canEditNode( WebNode node ) {
    if ( node.isCancelledPrompt() ) {
      return false;
    }
    if ( node.getNodeType() == OPERATOR_NODE_TYPE && node.getExpressionType() == 12 ) {
      // Function type 1 has the compared object as the first child, other types one level
      // deeper; the object on the right side is the last child.
      WebNode left = ( ((WebOperatorNode) node).getFunctionType() == 1 || node.getFirstChild() == null )
          ? node.getFirstChild() : node.getFirstChild().getFirstChild();
      if ( isHiddenShortcut( left ) || isHiddenShortcut( node.getLastChild() ) ) {
        return false;
      }
    }
    for ( int i = 0; i < node.getChildCount(); i++ ) {
      if ( !canEditNode( node.getChild( i ) ) ) {
        return false;
      }
    }
    return true;
  }

  private static boolean isHiddenShortcut( WebNode node ) {
    if ( node == null || node.getNodeType() != 5 ) {
      return false;
    }
    WebObjectInfo target = ((WebShortcutNode) node).getTarget();
    return target != null && target.isHidden();
  }

  /**
   * Branch qualifications are valid when all their children are; a qualification of type 2, 5
   * or 10 checks its first child, one of type 9 or 12 every child; an operator node without
   * children is invalid. Without a data set nothing can be checked and the result is false.
   */
  public boolean validateOperands( WebNode node, RWDataSet dataSet ) {
    if ( node == null ) {
      node = ownerExp.getRootNode();
    }
    if ( dataSet == null ) {
      return false;
    }
    return node == null || validateNode( node, dataSet );
  }

  private boolean validateNode( WebNode node, RWDataSet dataSet ) {
    if ( node.getNodeType() != OPERATOR_NODE_TYPE ) {
      return true;
    }
    if ( isBranchQual( node ) ) {
      for ( int i = 0; i < node.getChildCount(); i++ ) {
        if ( !validateNode( node.getChild( i ), dataSet ) ) {
          return false;
        }
      }
      return true;
    }
    if ( node.getChildCount() == 0 ) {
      return false;
    }
    switch ( node.getExpressionType() ) {
      case 2:
      case 5:
      case 10:
        return validateOperand( node.getFirstChild(), dataSet );
      case 9:
      case 12:
        for ( int i = 0; i < node.getChildCount(); i++ ) {
          if ( !validateOperand( node.getChild( i ), dataSet ) ) {
            return false;
          }
        }
        return true;
      default:
        return true;
    }
  }

  private boolean validateOperand( WebNode child, RWDataSet dataSet ) {
    if ( child.getNodeType() == 1 ) {
      WebFormShortcutNode formNode = (WebFormShortcutNode) child;
      WebAttribute attribute = formNode.getAttributeInfo();
      return isInDataSet( attribute, dataSet )
          && dataSet.getWorkingSet().getForms( attribute ).contains( formNode.getFormInfo() );
    }
    if ( child.getNodeType() == 5 ) {
      return isInDataSet( ((WebShortcutNode) child).getTarget(), dataSet );
    }
    return true;
  }

  /**
   * Objects in the working set are in the data set; a metric outside it is when it is one of the
   * data set's user metrics. A failed lookup counts as found.
   */
  private boolean isInDataSet( WebObjectInfo objectInfo, RWDataSet dataSet ) {
    try {
      if ( dataSet.getWorkingSet().getWorkingSetObjects().contains( objectInfo ) ) {
        return true;
      }
      if ( objectInfo.getType() == 4 ) {
        RWUserMetrics userMetrics = dataSet.getUserMetrics();
        for ( int i = 0; i < userMetrics.size(); i++ ) {
          if ( objectInfo.getID().equals( userMetrics.get( i ).getID() ) ) {
            return true;
          }
        }
      }
    } catch ( WebObjectsException e ) {
      return true;
    }
    return false;
  }
};
