/*
 * Renders a block tree to JSON through the generator-tree visitor from JsonRenderer and gathers
 * statistics along the way. generateMarkup drives one traversal with a
 * DiagnosticJsonRendererBlockVisitor. Each overridden callback updates the visitor's single
 * BlockInfo and then delegates to the parent visitor, so the JSON is built exactly as the parent
 * would build it. After the root generator is appended to the output, the counts and the
 * unassigned-property tallies are printed to standard error.
 */
package com.ralrerix.web.blocks.renderers;

import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.WebBeanFactory;
import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.blocks.BlockContext;
import com.ralrerix.web.blocks.BlockList;
import com.ralrerix.web.blocks.BlockProperty;
import com.ralrerix.web.blocks.BlockTarget;

import java.io.PrintStream;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

public class DiagnosticJsonRenderer extends JsonRenderer
{
	@Override
	public MarkupOutput generateMarkup(BlockContext blockContext, Block block) throws Exception
	{
		// The subclass's direct two-pass buffer is bypassed here: the visitor builds a
		// GenericJsonGenerator tree, and the diagnostic overrides hook into that tree's callbacks.
		DiagnosticJsonRendererBlockVisitor visitor = new DiagnosticJsonRendererBlockVisitor(blockContext);
		block.accept(visitor);
		
		MarkupOutput m = WebBeanFactory.getInstance().newMarkupOutput();
		// getJsonGenerator asserts that the context stack is empty and the root is set, so it must
		// only be called after accept has finished the whole tree.
		m.append(visitor.getJsonGenerator());
		
		// Print diagnostics to standard error.
		visitor.dumpDiagnostics(System.err, block.getName());

		return m;
	}
	
	/**
	 * Property name under which visitBlockStart stores each block's own name on the block.
	 */
	public static final String BLOCK_PROP_BLOCK_NAME = "##blockName##";
	
	private static class BlockInfo 
	{	
		private int numTotalBlocks = 0;
		private int numEmptyBlocks = 0;
		private int numTotalProperties = 0;
		private int numNullProperties = 0;
		private int numTotalLists = 0;
		private int numEmptyLists = 0;
		private int numPropsWithMacros;
		
		private Map<String, Integer> unassignedPropertyMap;
		
		public BlockInfo() 
		{
			
		}
		
		public void dumpDiagnostics(PrintStream ps, String topLevelBlock)
		{			
			// Example: "Block Information for 'page': blocks=3 (1 empty), properties=10 (2 null, 1
			// w/macros), lists=1 (0 empty)".
			ps.printf("Block Information for '%s': %s, %s, %s\n", topLevelBlock, getBlockData(), getPropertyData(), getListData());
			if(unassignedPropertyMap != null && !unassignedPropertyMap.isEmpty())
			{
				String[] dummy = new String[0];
				String[] keys = unassignedPropertyMap.keySet().toArray(dummy);
				
				// Sort by descending occurrence count
				Arrays.sort(keys, new Comparator<String>() 
				{
					@Override
					public int compare(String a, String b) {
						Integer valA = unassignedPropertyMap.get(a);
						Integer valB = unassignedPropertyMap.get(b);
						return valB.compareTo(valA);
					}
				});

				
				for(String name: keys)
				{
					// Names are right-aligned in 30 columns and counts use locale grouping in 8
					// columns, e.g. 1234 prints as "   1,234" in an English locale.
					ps.format("Unassigned Property: %30s %,8d\n", name, unassignedPropertyMap.get(name));
				}
				
			}
		}
		
		/**
		 * The map is created on the first null property, so dumpDiagnostics prints no per-property
		 * lines when nothing was unassigned. Keys join block and property names, e.g. two
		 * unassigned "title" properties in block "Header" give "Header.title" = 2.
		 */
		public void addNullProperty(String blockName, String propertyName)
		{
			if(unassignedPropertyMap == null)
			{
				unassignedPropertyMap = new HashMap<>();
			}
			
			String key = blockName+"."+propertyName; 
			if(unassignedPropertyMap.containsKey(key))
			{
				// Integer is immutable, so the incremented value must be put back under the same
				// key.
				Integer i = unassignedPropertyMap.get(key);
				Integer incremented = i;
				incremented++;
				unassignedPropertyMap.put(key, incremented);
			}
			else
			{
				unassignedPropertyMap.put(key, 1);
			}
		}
		
		private String getBlockData()
		{
			return String.format("blocks=%d (%d empty)", numTotalBlocks, numEmptyBlocks);
		}
		
		private String getPropertyData()
		{
			return String.format("properties=%d (%d null, %d w/macros)", numTotalProperties, numNullProperties, numPropsWithMacros);
		}
		
		private String getListData()
		{
			return String.format("lists=%d (%d empty)", numTotalLists, numEmptyLists);
		}
	}
	
	class DiagnosticJsonRendererBlockVisitor extends JsonRendererBlockVisitor
	{
		private BlockInfo blockInfo;

		public DiagnosticJsonRendererBlockVisitor(BlockContext blockContext)
		{
			super(blockContext);
			blockInfo = new BlockInfo();
		}

		public void dumpDiagnostics(PrintStream ps, String topLevelBlock)
		{
			blockInfo.dumpDiagnostics(ps, topLevelBlock);
		}
		
		/**
		 * An unassigned property counts toward both the total and the null count, and is tallied
		 * by block-qualified name.
		 */
		@Override
		public void visitUnassignedProperty(BlockProperty prop, Block block)
		{
			blockInfo.numTotalProperties++;
			blockInfo.numNullProperties++;
			blockInfo.addNullProperty(block.getName(), prop.getName());
			super.visitUnassignedProperty(prop, block);
		}

		@Override
		public void visitScalarProperty(BlockProperty property, Block block, boolean isStatic) 
		{
			blockInfo.numTotalProperties++;
			if(property.hasMacros())
				blockInfo.numPropsWithMacros++;
			super.visitScalarProperty(property, block, isStatic);
		}

		@Override
		public boolean visitCompositeProperty(BlockProperty property, Block block, boolean isStatic) 
		{
			blockInfo.numTotalProperties++;
			return super.visitCompositeProperty(property, block, isStatic);
		}

		@Override
		public boolean visitListStart(BlockList blocks, BlockTarget target) {
			blockInfo.numTotalLists++;
			// An empty list is counted and also reported on standard error, then still handed to
			// the parent visitor.
			if(blocks.size() == 0) 
				blockInfo.numEmptyLists++;
			if(blocks.size() == 0) 
				System.err.println("Trying to serialize an empty list to a MarkupOutput!");
			return super.visitListStart(blocks, target);
		}

		@Override
		public boolean visitBlockStart(Block block, BlockTarget target) {
			blockInfo.numTotalBlocks++;
			boolean blockIsEmpty = true;
			
			// This runs before the scan below.
			block.setOrCreateProperty(BLOCK_PROP_BLOCK_NAME, "String", block.getName());
			
			// A block counts as empty only if every property value is null; the first non-null
			// value ends the scan.
			for(int i = 0; i < block.getPropertySize(); i++)
			{
				BlockProperty prop = block.getPropertyByIndex(i);
				if(prop.getValue() != null)
				{
					blockIsEmpty = false;
					break;
				}
			}
			
			if(blockIsEmpty)
				blockInfo.numEmptyBlocks++;
			
			return super.visitBlockStart(block, target);
		}
	}
}
