/*
 * Renders a block tree to XML in one traversal. The visitor and property comparator come from
 * overridable hooks, which by default give the element-node visitor and no ordering.
 * XmlRendererANF swaps in the attribute visitor and a scalar-first comparator.
 */
package com.ralrerix.web.blocks.renderers;

import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.WebBeanFactory;
import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.blocks.BlockContext;
import com.ralrerix.web.blocks.BlockProperty;

import java.util.Comparator;

/**
 * XmlRenderer converts a Block tree into a XML representation.
 * It uses the XmlBuilder class in the utilities project.
 */
public class XmlRenderer extends AbstractRenderer
{
	protected XmlRendererBlockVisitor getBlockVisitor(BlockContext blockContext){
		return new XmlRendererBlockVisitorENF(blockContext);
	}

	protected Comparator<BlockProperty> getBlockPropertyComparator()
	{
		return null;
	}
	@Override
	public MarkupOutput generateMarkup(BlockContext blockContext, Block block) throws Exception
	{
		XmlRendererBlockVisitor visitor = getBlockVisitor(blockContext);
		Comparator<BlockProperty> comparator = getBlockPropertyComparator();
		block.accept(visitor, comparator);

		MarkupOutput m = WebBeanFactory.getInstance().newMarkupOutput();

		String xml = visitor.getXML();

		// Unlike the JSON path, which encodes individual string values, the encoder chain here is
		// applied once to the whole finished XML string.
		if(this.contentEncoders != null){
			xml = contentEncoders.encode(xml);
		}

		m.append(xml);
		return m;
	}
}
