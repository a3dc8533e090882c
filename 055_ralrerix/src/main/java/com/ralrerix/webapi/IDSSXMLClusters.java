/*
 * An ordered collection of clusters, filled with Add and read by index or by enumeration; getItem
 * may throw.
 */
package com.ralrerix.webapi;

import java.util.Enumeration;

public interface IDSSXMLClusters
{
   public abstract void Add(IDSSXMLCluster cluster);

   public abstract Enumeration get_Enum();

   public abstract int getCount();

   public abstract IDSSXMLCluster getItem(int index) throws MSTRWebAPIException;
}
