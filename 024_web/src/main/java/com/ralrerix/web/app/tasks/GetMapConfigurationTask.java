/*
 * Answers a client request for the map shape configuration. processRequest takes the shape
 * configuration and the name conversions from the page manager and records the requested scope in
 * instance fields, then hands off to the parent task. Both generate methods read those fields to
 * build one root block holding four lists: roles, shapes, layers and name conversions. A request
 * therefore has to pass through processRequest before either generate method can produce anything
 * meaningful.
 */
package com.ralrerix.web.app.tasks;

import com.ralrerix.web.app.PageManager;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.blocks.BlockFactory;
import com.ralrerix.web.blocks.BlockList;
import com.ralrerix.web.config.AreaLayerInfo;
import com.ralrerix.web.config.AreaLayersInfoList;
import com.ralrerix.web.config.GeoRoleInfo;
import com.ralrerix.web.config.GeoRolesInfoList;
import com.ralrerix.web.config.GeoShapesInfoList;
import com.ralrerix.web.config.NameConversionBlockBuilder;
import com.ralrerix.web.config.nameconversion.MapNameConversions;
import com.ralrerix.web.config.shape.MSTRGeoShapeInfo;
import com.ralrerix.web.config.shape.MSTRShapeConfigurationInfo;
import com.ralrerix.web.tasks.TaskException;
import com.ralrerix.web.tasks.TaskParameterMetadata;
import com.ralrerix.web.tasks.TaskRequestContext;

/**
 * Get the shape configure requested by client
 */
public class GetMapConfigurationTask extends AbstractGetMapConfigurationTask
{
	/**
	 * Set by processRequest and read by both generate methods; past the null check in
	 * processRequest it is never null.
	 */
	private MSTRShapeConfigurationInfo shapeConfig;
	
	private static final String PARAM_NAME_CONVERSION_SCOPE_ID = "scopeID";

	protected TaskParameterMetadata nameConversionScopeIDParam;
	
	protected MapNameConversions nameConversion;
	
	/**
	 * The initial value becomes the parameter default in the constructor, because field
	 * initializers run before the constructor body; each request then replaces it.
	 */
	private String scopeID = "2";
	
	public GetMapConfigurationTask()
	{
		super("Returns map shape configure data in JSON/XML");
		
		// The parameter is optional, and its default is whatever scopeID holds at this point.
		nameConversionScopeIDParam = addParameterMetadata(PARAM_NAME_CONVERSION_SCOPE_ID, "ScopeID", false, scopeID);
	}
	
	/**
	 * Reads the shape configuration and name conversions, then lets the
	 * parent task generate the output.
	 */
	public void processRequest(TaskRequestContext context, MarkupOutput paramMarkupOutput) throws TaskException
	{
		// Assumes the context is an AppTaskRequestContext; any other context type throws
		// ClassCastException here.
		PageManager pageManager = ((AppTaskRequestContext)context).getAppContext().getPageManager();
		this.shapeConfig = pageManager.getShapeConfiguration();
		RequestKeys requestKeys = context.getRequestKeys();
		// This is read before the null check, so scopeID is updated even when the request then
		// fails.
		this.scopeID = this.nameConversionScopeIDParam.getValue(requestKeys);
		if(this.shapeConfig==null)
		{
			String errMsg="Invalid shape configure";
			// The message goes into the output before the exception, so the client receives the
			// text as well as the failure.
			paramMarkupOutput.append(errMsg);
			throw new TaskException(errMsg);
		}
		
		// Stored so that getBlockConfiguration can pass it, together with scopeID, to
		// NameConversionBlockBuilder.
		this.nameConversion = pageManager.getMapNameConversion();
		// This has to come last, because output generation depends on the three fields set above.
		super.processRequest(context, paramMarkupOutput);
	}
	
	/**
	 * Outputs the roles, shapes, layers and name conversions of the shape configuration
	 */
	protected void generateXMLConfiguration(TaskRequestContext context, MarkupOutput output) throws TaskException{
		Block root = getBlockConfiguration(this.shapeConfig);
		context.setRootBlock(root, output);	
	}
	
	/**
	 * Builds exactly the same block tree as the XML variant; only the entry point differs.
	 */
	protected void generateJSonConfiguration(TaskRequestContext context, MarkupOutput out) throws TaskException{
		Block root = getBlockConfiguration(this.shapeConfig);
		context.setRootBlock(root, out);	
	}
	
	/**
	 * Produces one block per role, in index order, each carrying id and name properties. An empty
	 * role list produces an empty BlockList.
	 */
	private BlockList getRoleBlockList(GeoRolesInfoList roleList)
	{
		BlockList blockList=BlockFactory.getInstance().newBlockList();
		Block blk;
		GeoRoleInfo role;
		int size=roleList.size();
		for(int i=0;i<size;i++)
		{
			role=roleList.getGeoRole(i);
			blk=BlockFactory.getInstance().newBlock();
			blk.setName("role");
			// Attaches the element name "role" under the block's "xml" annotation group, creating
			// the groups when they are missing.
			blk.getAnnotationGroups(true).getGroup("xml", true).addAnnotation("elementName").setValue("role");
			blk.setOrCreateProperty("id", "String", role.getID());
			blk.setOrCreateProperty("name", "String", role.getName());
			blockList.add(blk);
		}
		return blockList;
	}
	
	private BlockList getShapeBlockList(GeoShapesInfoList shapeList)
	{
		BlockList blockList=BlockFactory.getInstance().newBlockList();
		Block blk;
		MSTRGeoShapeInfo shape;
		int size=shapeList.size();
		for(int i=0;i<size;i++)
		{
			// Casting through Object allows the conversion at compile time; at run time, each
			// element must really be an MSTRGeoShapeInfo or a ClassCastException is thrown.
			shape=(MSTRGeoShapeInfo)(Object)shapeList.getGeoShape(i);
			blk=BlockFactory.getInstance().newBlock();
			blk.setName("shape");
			blk.getAnnotationGroups(true).getGroup("xml", true).addAnnotation("elementName").setValue("shape");
			blk.setOrCreateProperty("default", "Boolean", shape.isDefault());
			blk.setOrCreateProperty("desc", "String", shape.getDesc());
			blk.setOrCreateProperty("descDesktop", "String", shape.getDescDesktop());
			blk.setOrCreateProperty("descFlash", "String", shape.getDescFlash());
			blk.setOrCreateProperty("descWeb", "String", shape.getDescWeb());
			blk.setOrCreateProperty("id", "String", shape.getID());
			blk.setOrCreateProperty("plugin", "String", shape.getPluginName());
			blk.setOrCreateProperty("layerId", "String", shape.getLayerId());
			blk.setOrCreateProperty("roleId", "String", shape.getRoleId());
			blk.setOrCreateProperty("shapeCat", "String", shape.getShapecategory());
			blk.setOrCreateProperty("shapeKey", "String", shape.getShapeKey());
			blk.setOrCreateProperty("custom", "Boolean", shape.isCustomShape());
			blk.setOrCreateProperty("sf", "String", shape.getSecondaryField());
			blk.setOrCreateProperty("sfr", "String", shape.getSecondaryFieldRole());
			blockList.add(blk);
		}
		return blockList;
	}
	
	/**
	 * Produces one block per area layer, in index order, with the layer's id, map layer URL (as
	 * "ml"), title, type and scope.
	 */
	private BlockList getLayerBlockList(AreaLayersInfoList layerList)
	{
		BlockList blockList=BlockFactory.getInstance().newBlockList();
		Block blk;
		AreaLayerInfo layer;
		int size=layerList.size();
		for(int i=0;i<size;i++)
		{
			layer=layerList.getAreaLayer(i);
			blk=BlockFactory.getInstance().newBlock();
			blk.setName("layer");
			blk.getAnnotationGroups(true).getGroup("xml", true).addAnnotation("elementName").setValue("layer");
			blk.setOrCreateProperty("id", "String", layer.getID());
			blk.setOrCreateProperty("ml", "String", layer.getMapLayerUrl());
			blk.setOrCreateProperty("title", "String", layer.getTitle());
			blk.setOrCreateProperty("type", "String", layer.getType());
			blk.setOrCreateProperty("scope", "String", layer.getScope());
			blockList.add(blk);
		}
		return blockList;
	}
	
	/**
	 * The root block gets its properties in this order: roles, shapes, layers, then the name
	 * conversion list for the current scopeID.
	 */
	private Block getBlockConfiguration(MSTRShapeConfigurationInfo shapeConfig)
	{
		Block out=BlockFactory.getInstance().newBlock();
		BlockList blockList;
		blockList=getRoleBlockList(shapeConfig.getGeoRoles());
		out.setOrCreateProperty("roles", "List", blockList);
		blockList=getShapeBlockList(shapeConfig.getGeoShapes());
		out.setOrCreateProperty("shapes", "List", blockList);
		blockList = getLayerBlockList(shapeConfig.getAreaLayers());
		out.setOrCreateProperty("layers", "List", blockList);
		
		out.setOrCreateProperty("nameConversions", "List",
				NameConversionBlockBuilder.getNameConversionList(this.nameConversion, this.scopeID));
		
		return out;
	};
}
