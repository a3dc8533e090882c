package com.ralrerix.web.blocks.xforms;

import com.ralrerix.web.blocks.Block;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Class that encapsulates one or more BlockTransform objects and allows script execution against a root block
 */
public class BlockTransformScript {
	private String scriptText;
	private List<BlockTransform> scriptTransforms;
	
	/**
	 * Set the text of the Block Transform script represented by the current object. This method will cause
	 * a full rebuild of the list of transforms contained by the current BlockTransformScript object.
	 * 
	 * @param scriptText Text of script
	 * @throws BlockTransformScriptInvalid Script is not valid
	 */
	public void setScript(String scriptText) throws BlockTransformScriptInvalid {
		// Cleared first so a rebuild does not append to the old list; if parsing throws, the
		// transforms are left partly built and scriptText keeps its previous value.
		scriptTransforms = null;
		parseScript(scriptText);
		this.scriptText = scriptText;
	}
	
	/**
	 * @return script text for contained block transforms
	 */
	public String getScript() {
		return this.scriptText;
	}
	
	/**
	 * Execute the script contained by this object against the provided target. This method will cause transform code to be 
	 * called with the same transform object, each execution against the same or a different block target.
	 * 
	 * @param target Target for transform script
	 * @return transformed block
	 */
	public Block execute(Block target) throws BlockTransformExecutionFailure {
		// With no transforms the target is returned unchanged.
		if(scriptTransforms==null || scriptTransforms.size()==0) {
			// nothing to do - no transforms
			return target;
		}
		
		// initialize the BlockTransformContext and execute each transform in sequence on the block instance
		BlockTransformContext btc = new BlockTransformContext();
		btc.setRootBlock(target);
		btc.setTarget(target);
		for(BlockTransform currTransform : scriptTransforms) {
			currTransform.execute(btc);
		}
		// Returns the root block of the context, which transforms may replace, rather than the
		// target passed in.
		return btc.getRootBlock();
	}
	
	private void parseScript(String transformScript) throws BlockTransformScriptInvalid {
		// Statements are separated by ';', each parsed by the factory in order; statements that
		// yield null add nothing.
		StringTokenizer scriptTokenizer = new StringTokenizer(transformScript, ";");
		while(scriptTokenizer.hasMoreTokens()) {
			String currTransformScript = scriptTokenizer.nextToken();
			BlockTransform bt = BlockTransformFactory.getInstance().getTransform(currTransformScript);
			if(bt!=null) {
				if(scriptTransforms == null) {
					// only allocate collection if script has non-empty transforms
					scriptTransforms = new ArrayList<BlockTransform>();
				}
				scriptTransforms.add(bt);
			}
		}
	}
}
