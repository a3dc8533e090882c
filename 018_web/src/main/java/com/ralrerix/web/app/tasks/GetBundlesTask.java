/*
 * Returns the file list of one named JavaScript bundle as blocks. processRequest strips a
 * three-character suffix from the requested name and looks the bundle up in the shared
 * JavaScriptBundles registry. It then writes a "files" list to the root block, with one entry per
 * file giving its path and derived class name. An unknown bundle yields an empty list.
 */
package com.ralrerix.web.app.tasks;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.utils.JavaScriptBundles;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.blocks.BlockFactory;
import com.ralrerix.web.blocks.BlockList;
import com.ralrerix.web.blocks.BlockProperty;
import com.ralrerix.web.tasks.TaskException;
import com.ralrerix.web.tasks.TaskParameterMetadata;
import com.ralrerix.web.tasks.TaskRequestContext;

public class GetBundlesTask extends AbstractAppTask {

	/**
	 * 
	 * @param description Task description
	 */
	public GetBundlesTask(String description) {
		super(description);
	}
	
	/**
	 * Constructs using the default description.
	 */	
	public GetBundlesTask() {
		this(TASK_DESC);
	}
	
	private static final String TASK_DESC = "This is the task for retrieving file names in bundles";
	
	/**
	 * Registered by each new instance once the superclass constructor has run.
	 */
	private TaskParameterMetadata bundles = addParameterMetadata("bundles", "The names of the bundles to load.", true, null);
	
	
	// Turns a path below "mojo/js/source" into a dotted "mstrmojo" class name
	private String getClassFromName(String path) {

		String cls = "";
		int i = path.indexOf("mojo/js/source");
		int j = path.lastIndexOf(".js");
		if (i >= 0) {
			// 14 is the length of "mojo/js/source". For example, "a/mojo/js/source/dom/Foo.js"
			// gives "/dom/Foo", then ".dom.Foo", so the result is "mstrmojo.dom.Foo". A path
			// without the marker gives "".
			cls = "mstrmojo" + path.substring(i+14, j).replace('/', '.');
		}
		return cls;
	}
	

	/* (non-Javadoc)
	 * @see com.ralrerix.web.tasks.ITask#processRequest(com.ralrerix.web.tasks.TaskRequestContext, com.ralrerix.web.beans.MarkupOutput)
	 */
	@Override
	public void processRequest(TaskRequestContext context, MarkupOutput out)
			throws TaskException {		
		
		((AppTaskRequestContext)context).getAppContext();

		RequestKeys requestKeys = context.getRequestKeys();
		String bnm = bundles.getValue(requestKeys);
		// Drops the last three characters, so "core.js" becomes the key "core".
		String key = bnm.substring(0, bnm.length() - 3);
		JavaScriptBundles.JavaScriptBundle bundle = JavaScriptBundles.getInstance().get(key);
		
		BlockProperty bp = context.getRootBlock("BaseBlock", out).getOrCreateProperty("files", "List");
		
		BlockList bl = BlockFactory.getInstance().newBlockList();
		// The empty list is attached before the bundle is checked, so the output has a "files"
		// property even when the bundle is unknown.
		bp.setValue(bl);
		
		if (bundle != null){
			int size = bundle.getFiles().size();
		
			for (int i=0; i < size; i++){
				JavaScriptBundles.JavaScriptFile patchFileRef = (JavaScriptBundles.JavaScriptFile) bundle.getFiles().get(i);
				try {
					Block block = BlockFactory.getInstance().newBlock("BaseBlock");
					block.getOrCreateProperty("cls", "String").setValue(getClassFromName(patchFileRef.getPath() + "/" + patchFileRef.getFilename()));
					block.getOrCreateProperty("path", "String").setValue(patchFileRef.getPath() + "/" + patchFileRef.getFilename());
					bl.add(block);
				} catch (Exception e) {		
					Log.logger.logp(Level.WARNING, "GetBundlesTask", "processRequest", e.getMessage());
				}
			}
		}
	}
		
}
