package com.ralrerix.web.blocks.renderers;

import com.ralrerix.web.blocks.BlockContext;
import com.ralrerix.web.blocks.BlockProperty;

import java.util.Comparator;

/**
 * XmlRendererANF converts a Block tree into a XML representation.
 * It uses the XmlBuilder class in the utilities project.
 */
public class XmlRendererANF extends XmlRenderer
{
	@Override
	protected XmlRendererBlockVisitor getBlockVisitor(BlockContext blockContext){
		return new XmlRendererBlockVisitorANF(blockContext);
	}

	@Override
	protected Comparator<BlockProperty> getBlockPropertyComparator(){
		// Sorting puts scalar properties before others, so attributes are written before child
		// elements.
		return new BlockPropertyComparator();
	}

	// Orders scalar properties before non-scalar ones
	private static class BlockPropertyComparator implements Comparator<BlockProperty> 
	{
		/**
		 * Returns 0 when both are scalar or both are not, so the sort can keep their original
		 * order.
		 */
		public BlockPropertyComparator()
		{
		}
		
		@Override
		public int compare(BlockProperty o1, BlockProperty o2) 
		{
			boolean type1IsScalar = o1.isScalarType();
			boolean type2IsScalar = o2.isScalarType();
			
			if(type1IsScalar)
			{
				if(type2IsScalar)
					return 0;
				else
					return -1;
			}
			else if(type2IsScalar) 
			{
				return 1;
			}
			return 0;
		}
	}
	
}
