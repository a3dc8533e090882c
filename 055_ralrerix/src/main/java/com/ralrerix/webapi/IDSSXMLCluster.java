package com.ralrerix.webapi;

import java.util.Enumeration;

/**
 * Collection of IDSSXMLClusterNode entries. Only getItem declares MSTRWebAPIException.
 */
public interface IDSSXMLCluster
{
   public abstract void Add(IDSSXMLClusterNode clusterNode);

   public abstract Enumeration get_Enum();

   public abstract int getCount();

   public abstract IDSSXMLClusterNode getItem(int index) throws MSTRWebAPIException;

   public abstract void Remove(IDSSXMLClusterNode clusterNode);

   public abstract java.util.List getClusterNodes();

   /**
    * The members of the cluster as its last membership answer listed them, with their status and
    * projects (IDSSXMLClusterNodeInfo entries); empty before a membership answer was read.
    */
   public abstract java.util.List getClusterNodeInfos();
}
