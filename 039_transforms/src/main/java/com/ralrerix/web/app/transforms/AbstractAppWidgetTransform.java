/*
 * Base for widget transforms that render only through a layout, plus helpers: child widget lookup,
 * identity and null checks, preference lookup with a default, and flags for subclasses to
 * override. It also flattens a WebExpression's node tree into a list and maps an object's type and
 * subtype to a short CSS code. It remaps operator function codes for function types 2 and 3. It
 * loads an attribute's forms of one type, populating the attribute first when it has no forms.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.FlattenedTreeNode;
import com.ralrerix.utils.MutableTreeNode;
import com.ralrerix.utils.MutableTreeNodeImpl;
import com.ralrerix.utils.PreorderEnumeration;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.WebBean;
import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.objects.WebAttribute;
import com.ralrerix.web.objects.WebAttributeForm;
import com.ralrerix.web.objects.WebExpression;
import com.ralrerix.web.objects.WebNode;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebOperatorNode;
import com.ralrerix.web.objects.WebShortcut;
import com.ralrerix.web.transform.LayoutTransform;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

public abstract class AbstractAppWidgetTransform extends AbstractAppTransform
        implements LayoutTransform {

    @Override
    public void transformForRequestSuccessful(MarkupOutput out) {
       // There is no fallback markup: when no layout renders, nothing is written and only a SEVERE
       // log entry records it.
       if(!renderLayout(out)){
            Log.logger.logp(Level.SEVERE, CLASS_NAME,
                    "transformForRequestSuccessful", "no layout file");
        }
    }


   	@Override
   	public void renderShell(MarkupOutput out) {
        // Shell rendering is reduced to a checkStatus call.
        checkStatus(out);
    }

   	
   	public Block getChildWidget(WebBean bean,String id){
   		return WidgetTransformHelper.getChildWidget(bean, id);
	  	}
    
   	public Block getChildWidget( String id){
   		// Casts the inherited _bean, so a bean that is not a WebBean throws ClassCastException.
   		return WidgetTransformHelper.getChildWidget((WebBean) _bean, id);
	  	}
   
   	public Object getSelf(Object object){
   		return object;
   	}
   	
   	public boolean isNull(Object object){
   		// True only for null.
   		return object==null?true:false;
   	}
   	public String getCssName(WebObjectInfo info) {
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "getCssName", info);
		// Delegates to WidgetTransformHelper with the bean and true, wrapped in FINE entry and
		// exit logging.
		String cssName = WidgetTransformHelper.getCssName(info, _bean, true);
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "getCssName", cssName);
		
		return cssName;
	}
   
   	   
   	/**
	 * Whether owner information, time information, object tags, ancestor and
	 * folder information are included. Subclasses override as needed.
	 */
    public boolean includeOwnerInfo(){
    	return false;
    }


	public boolean includeTimeInfo(){
		return false;
	}
	
	public boolean isShowObjectTags(){
		return false;
	}
	
	public boolean includeAncestorInfo(){
		return false;
	}
	/**
	 * Of these flags, only folder information defaults to on.
	 */
	public boolean includeFolderInfo(){
		return true;
	}
	
	public boolean inTreeStructure(){
		return false;
	}

	public String getPreferenceValueReplaceNull(String rsdName, String defaultValue){
		String preferenceValue=getPreferenceValue(rsdName);
		// Only null is replaced; an empty preference string is returned as is.
		if(preferenceValue==null) preferenceValue=defaultValue;
		return preferenceValue;
	}
	
	public void renderTest(String test){
		// Writes straight to standard output, not to the logger.
		System.out.println(test);
		
	}
	
	protected List<FlattenedTreeNode> buildFlattenedExpression(WebExpression rootExp) {
		List<FlattenedTreeNode> expressionNodes = null;
		// Three outcomes: null for a null expression; an immutable empty list when the root is
		// null or is a childless node of expression type 14; otherwise a new mutable list.
		if (rootExp != null) {
			WebNode rootNode = rootExp.getRootNode();
			if (!isEmptyExpression(rootNode)) {
				// Each tree node keeps its WebNode as value and the display name as label;
				// insertChildren then mirrors the whole subtree below it.
				MutableTreeNodeImpl treeNode = new MutableTreeNodeImpl(rootNode.getDisplayName(), rootNode);
			
				insertChildren(treeNode);
                
				@SuppressWarnings("unchecked")
				Enumeration<FlattenedTreeNode> preorder = new PreorderEnumeration(treeNode);
				// Collects every element the PreorderEnumeration yields over the mirrored tree.
				expressionNodes = new ArrayList<FlattenedTreeNode>();
				while (preorder.hasMoreElements())
					expressionNodes.add(preorder.nextElement());
			} else {
				expressionNodes = Collections.emptyList();
			}
		}
		return expressionNodes;
	}
	
	private boolean isEmptyExpression(WebNode rootNode) {
		return rootNode == null || ((rootNode.getExpressionType() == 14) && !rootNode.hasChildNodes());
	}
    
	protected void insertChildren(MutableTreeNode newTreeNode) {
		WebNode nodeToInsert = (WebNode) newTreeNode.getValue();
		// The recursion visits children in index order, and its depth equals the expression tree's
		// depth.
		for (int i = 0; i < nodeToInsert.getChildCount(); ++i) {
			WebNode node = nodeToInsert.getChild(i);
			MutableTreeNodeImpl newTreeNode1 = new MutableTreeNodeImpl(node.getDisplayName(), node);
			newTreeNode.add(newTreeNode1);
			insertChildren(newTreeNode1);
		}
	}

	 public String getObjectInfoCssName(WebObjectInfo info){
	    	String type = "";
	    	// A switch on object type picks the code; any type not listed leaves it empty so the
	    	// subtype switch below is tried.
	    	switch(info.getType()){
	    	
			case 2 : {
				type = "t";
				break;
			}

			case 3 : {
				// The report view mode decides the graph codes first; mode 1 falls to the subtype
				// checks, with "g" as the default.
				switch (getReportViewMode(info)) {
				case 2:
					type = "gp";
					break;
					
				case 3:
					type = "gpgs";
					break;
					
				default: {
					if (info.getSubType() == 772) {
						type = "dm";
					} else if (info.getSubType() == 775) {
						type = "b";
					} else if (info.getSubType() == 777) {
						type = "ir";
					}else{
						type = "g";
					}
				}
				}
				break;
			}
			
			case 10 : {
				type = "pr";
				break;
			}
	    
			case 8 : {
				type = "f";
				break;
			}
			
			case 4 : {
				type = "m";
				if(info.getSubType() == 1027){
					type = "pm";
				}
				break;
			}
			
			case 13 : {
				type = "fa";
				break;
			}
			
			case 12 :
			case 59 : {
				type = "a";
				break;
			}

			case 14 : {
				type = "hi";
				break;
			}			

			
			case 18 : {
				String nodeName = "";
				// Builds the target's code and appends "_sc", e.g. a shortcut to a type-2 object
				// gives "t_sc". The cast assumes type 18 objects are WebShortcut.
				WebObjectInfo webObj = ((WebShortcut)info).getTarget();
				type = "_sc";
				nodeName = getObjectInfoCssName(webObj);
				type = nodeName + type;
				break;
			}
			
			case 34 : {
				type = "u";
				if(info.getSubType() == 8705){
					type = "ug";	
				}
				break;
			}
			
			case 55:{
				type = "d";
				 if(info.getSubType() == 14081){
					 type = "rw";
				 }
				break;
			}
		    
	    	}
	    	// Reached with an empty code only for types the first switch lacks, since every listed
	    	// case sets a non-empty code. For example, subtype 256 gives "fi", and an unlisted
	    	// subtype returns the empty string.
	    	if(StringUtils.isEmpty(type)){
	    		switch(info.getSubType()){
	    			case 256:{
	    				type = "fi";
	    				break;
	    			}
	    			case 257:{
	    				type = "cg";
	    				break;
	    			}
	    			
	    			case 5376:{
	    				type = "af";
	    				break;
	    			}
	    			case 12032:{
	    				type = "co";
	    				break;
	    			}
	    		}
	    	}
	    	
	    	return type;
	    }
	 
	 private int getReportViewMode(WebObjectInfo info){
		 // Defaults to 1. Subtype 769 gives 3 when the "graph-show-grid-graph" feature is
		 // available and 2 otherwise; subtype 774 always gives 3.
		 int viewMode = 1;

		 if (info.getSubType() == 769) {
			 if (_bean.isFeatureAvailable("graph-show-grid-graph")) {
				 viewMode = 3;
			 } else {
				 viewMode = 2;
			 }
		 } else if (info.getSubType() == 774) {
			 viewMode = 3;
		 }
		 return viewMode;
	 }
 	 public int getIserverNodeFunction(WebOperatorNode node) {
		 int result = node.getFunction();
		 int nodeFunctionType = node.getFunctionType();
		 // Only function types 2 and 3 are remapped; other types return getFunction unchanged.
		 // Codes map in pairs, e.g. 3 or 13 become 17, and 17 through 22 all become 22; unlisted
		 // codes keep their value.
		 if (nodeFunctionType == 2
				 || nodeFunctionType == 3) {
			 switch (node.getFunction()) {
			 case 1:
			 case 2:
				 result = 11;
				 break;

			 case 3:
			 case 13:
				 result = 17;
				 break;

			 case 4:
			 case 5:
				 result = 8;
				 break;

			 case 6:
			 case 14:
				 result = 44;
				 break;

			 case 7:
			 case 15:
				 result = 6;
				 break;

			 case 8:
			 case 16:
				 result = 7;
				 break;

			 case 9:
				 result = 40;
				 break;

			 case 10:
				 result = 41;
				 break;

			 case 11:
				 result = 42;
				 break;

			 case 12:
				 result = 137;
				 break;

			 case 17:
			 case 18:
				 result = 22;
				 break;

			 case 19:
			 case 20:
				 result = 22;
				 break;

			 case 21:
			 case 22:
				 result = 22;
				 break;

			 case 23:
			 case 24:
				 result = 57;
				 break;

			 default:
				 result = node.getFunction();
				 break;
			 }
		 }
		 return result;
	 }
	 public List<WebAttributeForm> getAttForms(WebAttribute attr, int formType){
			List<WebAttributeForm> list = Collections.emptyList();
	        try {
	        	// Null forms trigger a load: bit 1 is OR-ed into the existing flags before
	        	// populate, keeping the other bits.
	        	if (attr.getForms() == null) {
	        		attr.setFlags(attr.getFlags() | 1); 
	        		attr.populate();
				}
	        	// -1 is not handled and returns the immutable empty list with a SEVERE log. Other
	        	// types copy the enumeration into a new mutable list.
	        	if (formType != -1)
	        		list = Collections.list(attr.getForms(formType).elements()) ;
	        	else {
	        		Log.logger.logp(Level.SEVERE, CLASS_NAME,"getAttForms", "Have no knowledge about custom forms.");
	        	}
	        } catch (WebObjectsException e) {
	        	Log.logger.logp(Level.SEVERE, CLASS_NAME,"getAttForms", e.getMessage(), e);
	        }
			return list;
		}
	 // Class Name for Logging
	 private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.AbstractAppWidgetTransform";
	
}
