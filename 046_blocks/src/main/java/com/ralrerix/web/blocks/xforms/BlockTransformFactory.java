package com.ralrerix.web.blocks.xforms;

import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * <p>This class implements the singleton pattern and allows creation of Block Transform objects 
 * from Block Transform script statements. For each statement, the factory instantiates the named
 * BlockTransform and initializes it with the remaining tokens.</p>
 * 
 * <p>BlockTransform instances may be used to transform multiple blocks. They are initialized once
 * and then simply applied to block instances as required.</p>
 */
public class BlockTransformFactory {
	private static final BlockTransformFactory singleton = new BlockTransformFactory();
	/**
	 * Maps the first word of a transform statement to the class that is instantiated by
	 * reflection; "flatten" is the only name registered.
	 */
	private static final Map<String,String> transformMap = new HashMap<String,String>();
	
	static {
		transformMap.put("flatten", "com.ralrerix.web.blocks.xforms.BTFlatten");
	}
	
	private BlockTransformFactory() {
	}
    
    public static final BlockTransformFactory getInstance() {
    	return singleton;
    }
    
    public BlockTransform getTransform(String transformScript) throws BlockTransformScriptInvalid {
    	// Tokens are split on single spaces: the first names the transform, the rest are passed to
    	// its initialize.
    	StringTokenizer scriptTokenizer = new StringTokenizer(transformScript, " ");
    	if(!scriptTokenizer.hasMoreTokens()) {
    		// A blank or empty statement yields null, which BlockTransformScript skips.
    		return null;
    	}
    	String transformName = scriptTokenizer.nextToken();
    	if(!transformMap.containsKey(transformName)) {
    		throw new BlockTransformScriptInvalid("Unable to find a transform whose name is '" + transformName + "'");
    	}
    	String transformTypeName = transformMap.get(transformName);
    	try {
			// A new instance is created on every call, so each statement gets its own transform
			// object.
			BlockTransform bt = (BlockTransform)Class.forName(transformTypeName).newInstance();
			bt.initialize(scriptTokenizer);
			return bt;
			
		} catch (ClassNotFoundException e) {
			throw new BlockTransformScriptInvalid("Unable to create a Block Transform instance whose name is '" + transformTypeName + "'");
		} catch (InstantiationException e) {
			throw new BlockTransformScriptInvalid("Unable to create a Block Transform instance whose name is '" + transformTypeName + "'");
		} catch (IllegalAccessException e) {
			throw new BlockTransformScriptInvalid("Unable to create a Block Transform instance whose name is '" + transformTypeName + "'");
		}
    }	
}
