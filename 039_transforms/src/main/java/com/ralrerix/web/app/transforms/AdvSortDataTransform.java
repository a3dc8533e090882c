/*
 * Builds a "SortOptionsList" block for an advanced sort editor. The block holds the sortable units
 * for rows and columns, the sorts already applied on each axis, and hierarchical-sort settings.
 * initializeTransform must run first, because it stores the source as the ViewBean that every
 * helper call reads. If any step throws, no block is added. renderShell calls checkStatus only
 * when the transform is both displayed and open.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.serialization.FlatStateTokenizer;
import com.ralrerix.web.app.beans.AppContext;
import com.ralrerix.web.app.beans.SortDefinition;
import com.ralrerix.web.app.beans.SortEditorBeanHelper;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.Transformable;
import com.ralrerix.web.beans.ViewBean;
import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.blocks.BlockContext;
import com.ralrerix.web.blocks.BlockFactory;
import com.ralrerix.web.blocks.BlockList;

import java.util.ArrayList;

public class AdvSortDataTransform extends AbstractAppTransform
{
	private static final String	CLASS_NAME	= "com.ralrerix.web.app.transforms.AdvSortDataTransform";
	/**
	 * Stays null until initializeTransform runs. Only the two feature checks in
	 * getHierarchicalSortInfo guard against null; the helper calls receive it unchanged.
	 */
	ViewBean					vb			= null;

	public String getDescription ()
	{
		return "Return the sort options and already applied sort definitions for Advanced Sort Editor";
	}

	@Override
	public void transformForRequestSuccessful(MarkupOutput out)
	{
		AppContext ac = getAppContext();

		BlockContext context = new BlockContext(ac);
		// The block context is set on the output before any block is added.
		out.setBlockContext(context);
		try 
		{
			ArrayList<SortDefinition> optionsforRows = SortEditorBeanHelper.getReportUnits(vb, getAppContext());
			ArrayList<SortDefinition> optionsforCols = SortEditorBeanHelper.getReportColSortUnits(vb, getAppContext());
			
			Block sortData = BlockFactory.getInstance().newBlock("SortOptionsList");
			sortData.getProperty("rows").setValue(getListOfSortOptions(optionsforRows));
			sortData.getProperty("cols").setValue(getListOfSortOptions(optionsforCols));
			
			sortData.getProperty("appliedRows").setValue(getListOfAppliedSorts(1));
			sortData.getProperty("appliedCols").setValue(getListOfAppliedSorts(2));
			sortData.getProperty("hierarchicalSort").setValue(getHierarchicalSortInfo());
			
			out.addBlock(sortData);
		} 
		catch (Exception e) 
		{
			// An exception from any step drops the whole block, and the error is recorded only
			// when FINE logging is enabled.
			if (Log.logger.isLoggable(Level.FINE)) 
			{
				Log.logger.exiting("AdvSortDataTransform", "transformForRequestSuccessful", e);
			}
		}
		
	}

	@Override
	public void renderShell(MarkupOutput out) 
	{
		if (Log.logger.isLoggable(Level.FINE)) 
		{
			Log.logger.entering(CLASS_NAME, "renderShell", out);
		}

		if (shouldDisplay() && isOpen()) 
		{
			checkStatus(out);
		}

		if (Log.logger.isLoggable(Level.FINE)) 
		{
			Log.logger.exiting(CLASS_NAME, "renderShell");
		}
	}

	
	/**
	 * Turns each SortDefinition into a SortOption block, in list order, with n holding its display
	 * text and v its value; an empty list yields an empty BlockList.
	 */
	@SuppressWarnings("deprecation")
	private BlockList getListOfSortOptions(ArrayList<SortDefinition> list) throws Exception
	{
		BlockList ret = BlockFactory.getInstance().newBlockList();
		for(int i=0; i < list.size(); i++)
		{
			Block sortOption = BlockFactory.getInstance().newBlock("SortOption");
			SortDefinition sd = list.get(i);
			sortOption.getProperty("n").setValue(sd.getDisplay());
			sortOption.getProperty("v").setValue(sd.getValue());
			ret.add(sortOption);
		}
		
		return ret;
	}
	
	
	
	/**
	 * The caller passes 1 for rows and 2 for columns. Each entry's last character becomes isAsc,
	 * and its second-to-last character is dropped. For a 10-character entry, characters 0 to 7 are
	 * parsed, character 8 is discarded and character 9 is isAsc. An entry shorter than 2
	 * characters makes substring throw, which drops the whole block.
	 */
	@SuppressWarnings({ "unused", "deprecation" })
	private BlockList getListOfAppliedSorts(int axis) throws Exception
	{
		BlockList ret = BlockFactory.getInstance().newBlockList();
		
		//Construct appliedSorts for axis direction required
		int applied_axis = axis;
		
		ArrayList<String> reportSorts = SortEditorBeanHelper.getReportSorts(applied_axis, vb);
		
		for(int i=0; i< reportSorts.size(); i++)
		{
			Block sortData = BlockFactory.getInstance().newBlock("AppliedSort");
			String data = reportSorts.get(i);
			String sortliteral = data.substring(0, data.length() - 2);
			
			// split discards trailing empty parts, so an entry with nothing after char 30 yields
			// one element; the length check below covers that case.
			String[] sortDefinition = sortliteral.split(String.valueOf((char)30));
			
			FlatStateTokenizer tok = new FlatStateTokenizer(sortDefinition[0]);
			// Only the first token of the first part is kept as the value.
			sortData.getProperty("value").setValue(tok.nextStr());
			if(sortDefinition.length > 1 && sortDefinition[1].length() > 0)
				sortData.setOrCreateProperty("n", "String", sortDefinition[1]);
			sortData.getProperty("isAsc").setValue(data.substring(data.length()-1));
			
			ret.add(sortData);
		}
		
		
		return ret;
	}

	
	/**
	 * isOutlineMode and isRA are false when the view bean is null. rows and cols query axes 1 and
	 * 2, while rp queries axis 1 only.
	 */
	private Block getHierarchicalSortInfo(){
		Block ret = BlockFactory.getInstance().newBlock();
		ret.setOrCreateProperty("pref", "String", SortEditorBeanHelper.getPreferences(getAppContext(), "hierarchicalSort"));
		ret.setOrCreateProperty("isOutlineMode", "Boolean", vb != null && vb.isFeatureAvailable("check-outline-mode"));
		ret.setOrCreateProperty("stt", "Integer", SortEditorBeanHelper.getFirstActiveSubtotal(vb));
		ret.setOrCreateProperty("rows", "Boolean",SortEditorBeanHelper.getReporHierarchicalSort(1,vb));
		ret.setOrCreateProperty("cols", "Boolean",SortEditorBeanHelper.getReporHierarchicalSort(2,vb));
		ret.setOrCreateProperty("isRA", "Boolean", vb != null && vb.isFeatureAvailable("check-recursive-attribute"));
		ret.setOrCreateProperty("rp", "Boolean", SortEditorBeanHelper.getRespectParent(1, vb));
		return ret;
	}
	
	/**
	 * The source must be a ViewBean; otherwise the cast throws ClassCastException.
	 */
	@Override
	public void initializeTransform(Transformable source){
		super.initializeTransform(source);
		vb = (ViewBean) source;
	}
}
