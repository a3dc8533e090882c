package com.ralrerix.webapi;

import com.ralrerix.utils.log.Level;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

/**
 * Defines a MSTRWebAPI cluster of nodes.
 */
class CDSSXMLCluster implements IDSSXMLCluster {

    private static final String CLASSNAME = "com.ralrerix.webapi.CDSSXMLCluster";	

    /**
     * Holds pointers to all the cluster nodes.
     */
    protected Vector<CDSSXMLClusterNode> nodeCollection = new Vector<CDSSXMLClusterNode>();
    /**
     * Constructor.
     */
    CDSSXMLCluster() {
    }

    /**
     * Add cluster nodes to the internal vector.
     */
    synchronized void addClusterNodes(Vector membersList,   int requestTimeoutSeconds,
                                                            int connectTimeoutSeconds,
                                                            int savedReportsTimeoutSeconds,
                                                            int associatedReportsTimeoutSeconds
                                      ) throws MSTRWebAPIException {

        CDSSXMLClusterNode newNode = null;
        ClusterMemberInfo clusterMember = null;
        Enumeration en = membersList.elements();

        // Members whose status is not OK (1) are kept as inactive cluster
        // nodes, so the off line nodes are tracked while the other nodes
        // are clustered normally.
        while (en.hasMoreElements()){
            clusterMember = (ClusterMemberInfo) en.nextElement();

            if (clusterMember.status != 1){
                try {
                    newNode = (CDSSXMLClusterNode) CDSSXMLAdmin.addInactiveClusterNode(clusterMember.member, clusterMember.status);
                }
                catch (MSTRWebAPIException ex){
                    continue;
                }

                newNode.setOwnerCluster(this);

            } else { // status OK (new node)
                try {
                    newNode = (CDSSXMLClusterNode) CDSSXMLAdmin.AddDSSXMLClusterNode(clusterMember.member,
                                                                        requestTimeoutSeconds,
                                                                        connectTimeoutSeconds,
                                                                        savedReportsTimeoutSeconds,
                                                                        associatedReportsTimeoutSeconds);
                }
                catch (MSTRWebAPIException ex){
                    continue;
                }

                // Set the node's project list and load from the member info,
                // then add it to this cluster.
                newNode.setProjects(clusterMember.projInfo);
                newNode.setLoad(clusterMember.load);
                newNode.setOwnerCluster(this);
                this.Add(newNode);
            }
        }
    }

    /**
     * Add the node to the internal vector.
     */
     synchronized void Add(CDSSXMLClusterNode node){
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "Add", "ENTRY", node);
        }
         try {
             // Insert the node so that the vector stays sorted by
             // ascending adjusted load.
             Enumeration enu = this.nodeCollection.elements();

             int i = 0;
             for (; enu.hasMoreElements(); i++) {
                 CDSSXMLClusterNode tempNode = (CDSSXMLClusterNode) enu.nextElement();
                 if (tempNode.mAdjustedLoad > node.mAdjustedLoad) {
                     this.nodeCollection.insertElementAt(node, i);
                     return;
                 }
             }
             
             this.nodeCollection.addElement(node);
         } finally {
             if (Log.logger.isLoggable(Level.FINE)) {
                 Log.logger.logp(Level.FINE, CLASSNAME, "Add", "RETURN");
             }
         }
    }

    /**
     * <p>
     * Return an enumerator for all of the nodes in the cluster.
     * </p>
     * 
     * @return Enumerator for the nodes in the cluster.
     */
    public Enumeration get_Enum() {
        Enumeration nodes = null;

        synchronized (this) {
            nodes = this.nodeCollection.elements();
        }

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "get_Enum", "Property value", nodes);
        }

        return nodes;
    }

    /**
     * <p>
     * Return the number of nodes in the cluster.
     * </p>
     * 
     * @return Number of nodes in the cluster.
     */
    public int getCount() {
        int count = 0;

        synchronized (this) {
            count = this.nodeCollection.size();
        }

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "getCount", "Property value", String.valueOf(count));
        }

        return count;
    }

    /**
     * <p>
     * Retrieves an item from the cluster at the specified <i>index</i>.
     * </p>
     * 
     * @param index
     *              The one-based index of the item to return.
     * 
     * @return The item at the specified index.
     *
     * @throws MSTRWebAPIException
     *              If the index is less or equal zero.
     */
    public IDSSXMLClusterNode getItem(int index) throws MSTRWebAPIException {
        CDSSXMLClusterNode returnNode = null;

    	if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "getItem", "ENTRY", String.valueOf(index));
        }

        // The index is one-based; a value past the end returns null instead of throwing.
        try {
            if (index <= 0) {
                throw new MSTRWebAPIException("Indexing for the getItem function begins at 1.  Please check your code.");
            }

            index--;

            synchronized (this){
                if (this.nodeCollection.size() > index) {
                    returnNode = (CDSSXMLClusterNode) this.nodeCollection.elementAt(index);
                }
            }

            return returnNode;
        } catch (MSTRWebAPIException mex) {
            Log.logger.throwing (CLASSNAME, "getItem", mex);
            throw mex;
        } catch (RuntimeException rex) {
            Log.logger.throwing (CLASSNAME, "getItem", rex);
            throw rex;
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.logp(Level.FINE, CLASSNAME, "getItem", "RETURN", returnNode);
            }
        }
    }

    /**
     * <p>
     * Remove the specified <i>node</i> from the cluster.
     * </p>
     * 
     * @param node
     *              The node to remove.
     */
     synchronized void Remove(CDSSXMLClusterNode node) {
    	
    	if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "Remove", "Property value", node);
        }

        // Delete the node from the vector.
        // Use the overload signature for Vector class which takes an object
        // as the parameter.
        nodeCollection.removeElement(node);
    }
    	
    	/**
    	 * Returns nodes where the project status is zero or more, ordered by ascending status; the
    	 * result is an empty array, never null.
    	 */
    	CDSSXMLClusterNode[] getNodesHostingProject(String proj,boolean makeInactiveNodesOK) {
            return getNodesHostingProject(this.nodeCollection, proj, makeInactiveNodesOK);
    	}
        
        CDSSXMLClusterNode[] getNodesHostingProject(List<CDSSXMLClusterNode> nodeCollection,String proj,boolean makeInactiveNodesOK) {
            synchronized(this) {
        	CDSSXMLClusterNode[] nodes;
        	
         	if (nodeCollection.size()>1){
         		// Collect the nodes hosting the project and order them
         		// by their project status.
         		List<NodeProjectStatus> nodeStatuses = new ArrayList<NodeProjectStatus>();
         		
         		for (CDSSXMLClusterNode node : nodeCollection){
         			int load = node.getProjectStatus(proj,makeInactiveNodesOK);
         			if(load >= 0 ) {
         				nodeStatuses.add(new NodeProjectStatus(node, load));
         			}
         		}
         		// The comparator subtracts two statuses, which are both zero or more here, so the
         		// difference cannot overflow.
         		Collections.sort(nodeStatuses,NodeProjectStatus.COMPARATOR);
         		nodes = new CDSSXMLClusterNode[nodeStatuses.size()];
         		for(int i=0;i<nodes.length;i++){
         			nodes[i] = nodeStatuses.get(i).node;
         		}
         	}else if(!nodeCollection.isEmpty()){
         		CDSSXMLClusterNode node = nodeCollection.get(0);
         		if(node.getProjectStatus(proj,makeInactiveNodesOK) >= 0){
         			nodes = new CDSSXMLClusterNode[]{node};
         		}else{
         			nodes = new CDSSXMLClusterNode[]{};
             }
         	}else{
         		nodes = new CDSSXMLClusterNode[]{};
         	}
        	return nodes;
    	   }
    	} 
    	
    	@Override
    	protected CDSSXMLCluster clone() {
    		CDSSXMLCluster r = new CDSSXMLCluster();
    		r.nodeCollection = new Vector<CDSSXMLClusterNode>(nodeCollection);
    		return r;
    	}

    	private static class NodeProjectStatus {
    	    final CDSSXMLClusterNode node;
    	    final int projectStatus;

    	    static final Comparator<NodeProjectStatus> COMPARATOR = new Comparator<NodeProjectStatus>(){
    	        @Override
                public int compare(NodeProjectStatus o1, NodeProjectStatus o2) {
                    return o1.projectStatus - o2.projectStatus;
                }
    	    };
    	    
    	    NodeProjectStatus(CDSSXMLClusterNode aNode, int aProjectStatus){
    	        node = aNode;
    	        projectStatus = aProjectStatus;
    	    }
    	}
    } // END OF: CDSSXMLCluster class definition
