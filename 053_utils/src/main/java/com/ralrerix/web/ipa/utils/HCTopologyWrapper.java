/*
 * Interface for looking up a product topology and product properties by product name and version,
 * together with the data classes that make up the topology. GetProductTopology returns a map of
 * HCPrimaryNode. Each primary node holds its HCProductInfo and a map of HCSecondaryNode, and each
 * secondary node holds product infos and HCProductFoundByNode records. Both lookups throw
 * HCException.
 */
package com.ralrerix.web.ipa.utils;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;
import java.util.Vector;

public interface HCTopologyWrapper
{
	/**
	 * Extends Throwable directly, so a catch block for Exception does not catch it.
	 */
	public static class HCException extends java.lang.Throwable
	{
		private static final long serialVersionUID = 1L;
		public HCException(String inErrorMsg)
		{
			super(inErrorMsg);
		}
	}

	public HashMap<String, HCPrimaryNode> GetProductTopology(String productName, String version) throws HCException;
	public String GetProductProperty(String productName, String version, String property, String defaultVal) throws HCException;
	
	/**
	 * Fixed pair of a product name and an installed state, where the state can be YES, NO or
	 * UNKNOWN.
	 */
	public static class HCProductInfo
		implements Serializable
	{
		private static final long serialVersionUID = 1L;
		
		public static enum PRODUCT_INSTALLED
		{ 
			YES, 
			NO, 
			UNKNOWN 
		};
		
		public final PRODUCT_INSTALLED mIsProductInstalled;
		public final String mProductName;
		
		public HCProductInfo(String inProductName, PRODUCT_INSTALLED isInstalled)
		{
			mProductName = inProductName;
			mIsProductInstalled = isInstalled;
		}
	}
	
	public static class HCProductFoundByNode 
	   implements java.io.Serializable
	{
		private static final long serialVersionUID = 1L;
		
		public final String mNodeName;
		public final String mPlugInName;
		public final String mSupportedProductName;
		
		public HCProductFoundByNode(String inNodeName, String inPlugInName, String inSupportedProductName)
		{
			mNodeName = inNodeName;
			mPlugInName = inPlugInName;
			mSupportedProductName = inSupportedProductName;
		}
	}
	
	/**
	 * Both collections are created empty and are final, so callers fill them in place. The Vector
	 * is synchronized and the HashMap is not. Unlike HCProductInfo, this class does not implement
	 * Serializable.
	 */
	public static class HCSecondaryNode
	{
		public final HashMap<String, HCProductInfo> mTopologyProductInfos = new HashMap<String, HCProductInfo>();
		public final Collection<HCProductFoundByNode> mProductTopologyFoundByNodes = new Vector<HCProductFoundByNode>();
	}
	
	public static class HCPrimaryNode
	{
		public final HCProductInfo mHCProductInfo;
		public final HashMap<String, HCSecondaryNode> mProductTopologySecondaryNodes;
		
		/**
		 * Only the product info comes from the caller; the secondary-node map starts empty.
		 */
		public HCPrimaryNode(HCProductInfo productInfo)
		{
			mHCProductInfo = productInfo;
			mProductTopologySecondaryNodes = new HashMap<String, HCSecondaryNode>();
		}
	}
	
}
