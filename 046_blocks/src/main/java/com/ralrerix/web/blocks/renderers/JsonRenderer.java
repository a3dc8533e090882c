/*
 * Converts a block tree to JSON text in two ways. generateMarkup uses
 * JsonRendererDirectBlockVisitor over two traversals: the first only sums an estimated character
 * count, and the second writes into a StringBuilder of that capacity. buildJsonGeneratorTree, and
 * subclasses such as the diagnostic renderer, instead use JsonRendererBlockVisitor, which keeps a
 * stack of composite contexts and assembles nested GenericJsonGenerator objects. Both paths handle
 * Boolean, Integer, Long, Double and String scalars. Both write a String without quoting or
 * escaping when it carries the "expression" annotation in the "json" group. The encoder chain set
 * through AbstractRenderer feeds both paths.
 */
package com.ralrerix.web.blocks.renderers;

import com.ralrerix.utils.ContentEncoderChain;
import com.ralrerix.utils.GenericJsonGenerator;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.WebBeanFactory;
import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.blocks.BlockContext;
import com.ralrerix.web.blocks.BlockList;
import com.ralrerix.web.blocks.BlockProperty;
import com.ralrerix.web.blocks.BlockPropertyAnnotationGroup;
import com.ralrerix.web.blocks.BlockTarget;
import com.ralrerix.web.blocks.DefaultBlockVisitor;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Stack;

/**
 * JsonRenderer converts a Block tree into a JSON representation.
 * It uses the GenericJsonGenerator class in the utilities project.
 */
public class JsonRenderer extends AbstractRenderer {

	@Override
	public MarkupOutput generateMarkup(BlockContext blockContext, Block block) throws Exception {
		MarkupOutput m = WebBeanFactory.getInstance().newMarkupOutput();
		
		// One visitor serves both passes. Its mode depends on whether jsonBuffer exists, so the
		// order accept, sizeUpBuffer, accept is required; calling getJSON before sizeUpBuffer
		// would dereference a null buffer.
		JsonRendererDirectBlockVisitor visitor = new JsonRendererDirectBlockVisitor(blockContext, this.contentEncoders);
		block.accept(visitor);
		
		visitor.sizeUpBuffer();
		// Only the writing pass receives the comparator. The sizing pass only adds up lengths, so
		// property order does not change its total.
		block.accept(visitor, getBlockPropertyComparator());
		
		m.append(visitor.getJSON());
		return m;
	}
	
	/**
	 * Builds the nested generator tree instead of text. Each block's generator comes from
	 * getJsonGenerator, so the encoder chain applies here too.
	 */
	public GenericJsonGenerator buildJsonGeneratorTree(Block block, BlockContext blockContext)
	{
		JsonRendererBlockVisitor visitor = new JsonRendererBlockVisitor(blockContext);
		block.accept(visitor);
		return visitor.getJsonGenerator();
	}
		
	/**
	 * Hook passed to the writing pass of generateMarkup; this class returns null.
	 */
	protected Comparator<BlockProperty> getBlockPropertyComparator() 
	{
		return null;
	}

	/**
	 * A new generator is created per block, and the encoder chain is attached only when one has
	 * been set.
	 */
	GenericJsonGenerator getJsonGenerator()
	{
		GenericJsonGenerator generator = new BlockJsonGenerator();
		
		if(this.contentEncoders != null){
			generator.setEncoderChain(this.contentEncoders);
		}
		
		return generator;
	}
	
	static class BlockJsonGenerator extends GenericJsonGenerator
	{
		BlockJsonGenerator()
		{
			this(null);
		}
		
		BlockJsonGenerator(Comparator<String> comparator)
		{
			super(comparator);
		}
		
		protected void addProperty(String name, String value)
		{
			super.addProperty(name, value, false);
		}
	}
	
	public static final String PROPERTY_ANNOTATION_GROUP = "json";
	public static final String PROPERTY_ANNOTATION_EXPRESSION = "expression";

	/**
	 * Collects the generators of the blocks in one list, in visit order, until visitListEnd turns
	 * them into an array for the enclosing block.
	 */
	private static class ListCompositeContext implements CompositeContext
	{
		private List<GenericJsonGenerator> listElements;

		@Override
		public void accept(GenericJsonGenerator jsonGen)
		{
			assert jsonGen != null;
			if(listElements == null) listElements = new ArrayList<GenericJsonGenerator>();
			listElements.add(jsonGen);
		}

		/**
		 * The shared zero-length array is both the empty result and the element type for toArray.
		 */
		private static final GenericJsonGenerator[] DUMMY = new GenericJsonGenerator[0];
		
		// Get the array of generators from this sub-list, or an empty array if there
		// are none; never returns null.
		public GenericJsonGenerator[] getGeneratorArray()
		{
			if(listElements == null) return DUMMY;
			return listElements.toArray(DUMMY);
		}

		@Override
		public void accept(GenericJsonGenerator[] jsonGens)
		{
			// Can this happen inside a list?
			assert false;
		}
	}
	
	/**
	 * Holds the generator for one block, created on first use so that a block with no properties
	 * still yields one at its end. compPropName is set by visitCompositeProperty and consumed by
	 * the next child block or list handed to accept.
	 */
	private class BlockCompositeContext implements CompositeContext
	{
		private GenericJsonGenerator jsonGen;
		private String compPropName;
		
		public GenericJsonGenerator getJsonGenerator()
		{
			if(jsonGen == null)
			{
				jsonGen = JsonRenderer.this.getJsonGenerator();
			}
			assert jsonGen != null;
			return jsonGen;
		}
		
		public void setCompositePropertyName(String propName)
		{
			// A composite property name must be consumed before another one is set.
			assert this.compPropName == null;
			this.compPropName = propName;
		}
		
		@Override
		public void accept(GenericJsonGenerator childGen)
		{
			if(childGen.size() == 0) {
				// Special case: a composite property consisting of a single empty
				// block is written as an empty object.
				getJsonGenerator().setJSObjectProperty(compPropName, "{}");
			} else {
				getJsonGenerator().setProperty(compPropName, childGen);
			}
			// Clearing the name lets the assert in setCompositePropertyName catch a second
			// composite name set before the first was used.
			compPropName = null;
		}

		@Override
		public void accept(GenericJsonGenerator[] jsonGens)
		{
			// A list under a composite property becomes a JSON array of the child generators.
			getJsonGenerator().setProperty(compPropName, jsonGens);
			compPropName = null;
		}
	}
	
	/**
	 * Receiver for finished child output on the context stack: a single block generator or the
	 * array built from a list.
	 */
	private interface CompositeContext
	{
		void accept(GenericJsonGenerator jsonGen);
		void accept(GenericJsonGenerator[] jsonGens);
	}
	
	/**
	 * Builds the generator tree with a stack. Blocks push a block context and lists push a list
	 * context; on end, the popped result goes to the new top, or becomes the root when the stack
	 * is empty. Example: root with composite "header" holding block H pushes root, names "header",
	 * pushes H, and pops H into root as property header. Popping root then leaves the stack empty,
	 * so rootJsonGen = root.
	 */
	class JsonRendererBlockVisitor extends DefaultBlockVisitor 
	{
		private BlockContext blockContext;
		private Stack<CompositeContext> contextStack;
		private GenericJsonGenerator rootJsonGen;


		public JsonRendererBlockVisitor(BlockContext blockContext)
		{
			this.blockContext = blockContext;
			this.contextStack = new Stack<CompositeContext>();
		}
		
		public GenericJsonGenerator getJsonGenerator()
		{
			assert contextStack != null;
			assert contextStack.size() == 0;
			assert rootJsonGen != null;
			return rootJsonGen;
		}

		@Override
		public boolean visitBlockStart(Block block, BlockTarget parent) 
		{
			BlockCompositeContext context = new BlockCompositeContext();
			contextStack.push(context);
			return true;
		}

		@Override
		public void visitBlockEnd(Block block, BlockTarget parent) 
		{
			CompositeContext context = contextStack.pop();

			assert context instanceof BlockCompositeContext;
			GenericJsonGenerator jsonGen = ((BlockCompositeContext)context).getJsonGenerator();

			// An empty stack here means the block just closed is the top-level block.
			if(contextStack.size() > 0)
				contextStack.peek().accept(jsonGen);
			else
				rootJsonGen = jsonGen;
		}

		@Override
		public void visitScalarProperty(BlockProperty property, Block block, boolean isStatic) 
		{
			// Scalars arrive only while a block context is on top. A type outside the five listed
			// writes nothing.
			BlockCompositeContext context = (BlockCompositeContext) contextStack.peek();
			GenericJsonGenerator jsonGen = context.getJsonGenerator();
			
			String type = property.getType();
			if("Boolean".equals(type)) 
			{
				jsonGen.setProperty(property.getName(), ((Boolean)property.getExpandedValue(blockContext)).booleanValue());
			} 
			else if("Integer".equals(type)) 
			{
				jsonGen.setProperty(property.getName(), ((Integer)property.getExpandedValue(blockContext)).intValue());
			} 
			else if("Long".equals(type)) 
			{
				jsonGen.setProperty(property.getName(), ((Long)property.getExpandedValue(blockContext)).longValue());
			} 
			else if("Double".equals(type)) 
			{
				jsonGen.setProperty(property.getName(), ((Double)property.getExpandedValue(blockContext)).doubleValue());
			} 
			else if("String".equals(type)) 
			{
				// Strings are escaped unless the "json" group carries the "expression" annotation.
				boolean escape = true;
			
				if (property.hasAnnotationGroups()) 
				{
					BlockPropertyAnnotationGroup propertyAnnotationGroup = property.getAnnotationGroups(false).getGroup(PROPERTY_ANNOTATION_GROUP, false);
					if (propertyAnnotationGroup != null && propertyAnnotationGroup.hasAnnotation(PROPERTY_ANNOTATION_EXPRESSION))
						escape = false;
				}
					
				jsonGen.setProperty(property.getName(), (String)property.getExpandedValue(blockContext), escape);
			}
		}

		@Override
		public boolean visitCompositeProperty(BlockProperty property, Block block, boolean isStatic) 
		{
			BlockCompositeContext context = (BlockCompositeContext) contextStack.peek();
			context.setCompositePropertyName(property.getName());
			return true;
		}

		@Override
		public boolean visitListStart(BlockList list, BlockTarget target) 
		{
			ListCompositeContext context = new ListCompositeContext();
			contextStack.push(context);
			return true;
		}

		@Override
		public void visitListEnd(BlockList list, BlockTarget target) 
		{
			assert target != null;
			
			CompositeContext context = contextStack.pop();
			assert context instanceof ListCompositeContext;

			GenericJsonGenerator[] jsonGenArray = ((ListCompositeContext)context).getGeneratorArray();
			assert contextStack.size() > 0;
			contextStack.peek().accept(jsonGenArray);
		}
	}

	/**
	 * Writes JSON text directly. While jsonBuffer is null, each callback only adds its estimated
	 * length to bufferSize; once sizeUpBuffer has run, the same callbacks append the actual
	 * characters. The estimate is only an initial capacity, and the StringBuilder grows if the
	 * text is longer.
	 */
	private static class JsonRendererDirectBlockVisitor extends DefaultBlockVisitor 
	{
		private int bufferSize;
		private StringBuilder jsonBuffer;
		private BlockContext blockContext;
		private ContentEncoderChain encoderChain;
		
		public JsonRendererDirectBlockVisitor(BlockContext context, ContentEncoderChain chain){
			this.blockContext = context;
			this.encoderChain = chain;
		}
		
		public void sizeUpBuffer(){
			this.jsonBuffer = new StringBuilder(this.bufferSize);
		}

		@Override
		public boolean visitBlockStart(Block block, BlockTarget target) 
		{
			boolean addComma = false;
			
			// A block that is not the first element of its list is preceded by a comma; blocks
			// outside lists never are.
			if(target instanceof BlockList){
				BlockList list = (BlockList)target;
				Object firstObject = list.get(0);
				if(firstObject != block){
					addComma = true;
				}
			}
			
			if(this.jsonBuffer == null)
				this.bufferSize += (1 + (addComma ? 1 : 0));
			else
			{
				if(addComma){
					jsonBuffer.append(",");
				}
				jsonBuffer.append("{");
			}
			return true;
		}

		@Override
		public void visitBlockEnd(Block block, BlockTarget parent) 
		{
			if(this.jsonBuffer == null)
				this.bufferSize++;
			else
				jsonBuffer.append("}");
		}

		@Override
		public void visitScalarProperty(BlockProperty property, Block block, boolean isStatic) 
		{
			String name = property.getName();
			String type = property.getType();
			
			// Properties get a leading comma whenever isStatic is false.
			boolean addChar = !isStatic;
			
			if(this.jsonBuffer == null)
			{
				// Example: a non-static Integer named "count" adds 1 + (2 + 5 + 1) + 4 = 13.
				this.bufferSize += (addChar ? 1 : 0);			// potential comma
				this.bufferSize += 2 + name.length() + 1;		// 2 for quotes around name, 1 for colon character
				
				if("Boolean".equals(type)) 
					this.bufferSize += 5;			// for 'false' which is the largest possible boolean value
				else if("Integer".equals(type)) 
					this.bufferSize += 4;			// estimated width
				else if("Long".equals(type)) 
					this.bufferSize += 9;			// Long.toString(999,999,999).length() = 9
				else if("Double".equals(type)) 
					this.bufferSize += 9;			// Double.toString(999,999,999).length() = 9
				else if("String".equals(type)) 
					this.bufferSize += property.getValue().toString().length() + 2; // 2 for the quotes arounds this field value
			}
			else
			{
				if(addChar){
					jsonBuffer.append(",");
				}
				
				jsonBuffer.append("\"").append(name).append("\"").append(":");
				
				Object value = property.getExpandedValue(blockContext);
			
				if ("String".equals(type)) 
				{
					boolean needsQuotes = quoteValue(property);
					
					String str = (String)value;
					String strToWrite = str;
					if(needsQuotes){
						// Quoted strings pass through the encoder chain if one is set, otherwise
						// through the generic encoding. Expression strings are written exactly as
						// expanded.
						strToWrite = this.encoderChain != null ? encoderChain.encode(str) : GenericJsonGenerator.applyGenericEncoding(str);
					}

					if(needsQuotes){
						jsonBuffer.append("\"");
					}
					jsonBuffer.append(strToWrite);
					
					if(needsQuotes){
						jsonBuffer.append("\"");
					}
				}
				else
				{
					// Non-string values are appended through their string form, e.g. true or 42.
					jsonBuffer.append(value);
				}
			}
		}

		@Override
		public boolean visitCompositeProperty(BlockProperty property, Block block, boolean isStatic) 
		{
			boolean addChar = !isStatic;

			String name = property.getName();
			if(this.jsonBuffer == null)
			{
				this.bufferSize += (addChar ? 1 : 0);			// potential comma
				this.bufferSize += 2 + name.length() + 1;		// 2 for quotes around name, 1 for colon character

			}
			else{
				if(addChar){
					jsonBuffer.append(",");
				}
				
				jsonBuffer.append("\"").append(name).append("\"").append(":");
			}			
			
			return true;
		}

		@Override
		public boolean visitListStart(BlockList list, BlockTarget parent)
		{
			boolean addComma = false;
			
			// Same comma rule as for blocks: a nested list that is not first in its parent list
			// gets a leading comma.
			if(parent instanceof BlockList){
				BlockList parentList = (BlockList)parent;
				Object firstObject = parentList.get(0);
				if(firstObject != list){
					addComma = true;
				}
			}
			
			if(this.jsonBuffer == null)
				this.bufferSize += (1 + (addComma ? 1 : 0));
			else
			{
				if(addComma){
					this.jsonBuffer.append(",");
				}
				this.jsonBuffer.append("[");
			}
			
			return true;
		}

		@Override
		public void visitListEnd(BlockList list, BlockTarget parent) 
		{

			if(this.jsonBuffer == null)
				this.bufferSize++;
			else
				jsonBuffer.append("]");
		}
		
		/**
		 * Only valid after sizeUpBuffer and the writing pass.
		 */
		public String getJSON(){
			return this.jsonBuffer.toString();
		}
		
		private boolean quoteValue(BlockProperty property)
		{
			boolean needsQuotes = true;
			
			if (property.hasAnnotationGroups()){
				// A property with the expression annotation must not be quoted
				BlockPropertyAnnotationGroup propertyAnnotationGroup = property.getAnnotationGroups(false).getGroup("json", false);
				if (propertyAnnotationGroup != null && propertyAnnotationGroup.hasAnnotation("expression")){
					//we must not quote it
					needsQuotes = false;
				}
			}

			return needsQuotes;
		}
	}	
}/* end of JsonRenderer */
