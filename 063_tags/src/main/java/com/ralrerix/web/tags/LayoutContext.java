package com.ralrerix.web.tags;

import com.ralrerix.utils.HashList;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.beans.Transformable;
import com.ralrerix.web.beans.WebBean;
import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.blocks.BlockContext;
import com.ralrerix.web.blocks.BlockTarget;
import com.ralrerix.web.transform.Transform;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

/**
 * LayoutContext is the context class for tag renderer to use the context such
 * as style.
 */
public class LayoutContext {

	private final static String CLASS_NAME = "com.ralrerix.web.tags.LayoutContext";

	/**
	 * the transform to use for the layout.
	 */
	private Transform transform;

	/**
	 * the bean object to use for rendering this layout.
	 */
	private Transformable bean;

	/**
	 * true if the renderer should not return tags.
	 */
	private boolean noStaticTags;

	/**
	 * the stack of blocks to use for this layout context.
	 */
	private Stack<Block> blockStack;

	/**
	 * the lastPoppedBlock for this layout context.
	 */
	private Block lastPoppedBlock;

	/**
	 * the map of (String, ObjectInfo)
	 */
	private Map<String, BaseObjectInfo> objectInfos;

	/**
	 * the block context for this layout context.
	 */
	private BlockContext blockContext;

	/**
	 * the stack of block targets to use for this layout context.
	 */
	private Stack<BlockTarget> blockTargetStack;

	/**
	 * the pool of root blocks for this layout context.
	 */
	private HashList<String, Block> rootBlocks;

	/**
	 * the constructor of a new Layout Context.
	 * 
	 * @param xform
	 *            the transform to use.
	 * @param bean
	 *            the bean to use.
	 */
	public LayoutContext(Transform xform, Transformable bean) {
		this(xform, bean, false);
	}

	/**
	 * the constructor of a new Layout Context.
	 * 
	 * @param xform
	 *            the transform to use.
	 * @param bean
	 *            the bean to use.
	 * @param noStatic
	 *            do not use static tags, such as tables, spans, False by
	 *            default.
	 */
	public LayoutContext(Transform xform, Transformable bean, boolean noStatic) {
		this.transform = xform;
		this.bean = bean;
		this.noStaticTags = noStatic;
		// Maps and stacks are created lazily on first use; getters treat null as empty.
		this.objectInfos = null;
	}

	/**
	 * add the object to the map with key.
	 * 
	 * @param key
	 *            the key of retrieval from the map.
	 * @param o
	 *            the object to be stored in the map.
	 */
	public void addObjectInfo(String key, BaseObjectInfo o) {
		// A null key is rejected; a null value is stored and later returned as null, like a
		// missing key.
		if (key == null) {
			IllegalArgumentException e = new IllegalArgumentException("Null key.");
			Log.logger.logp(Level.SEVERE, CLASS_NAME, "addObjectInfo", "EXCEPTION", e);
			throw e;
		}

		if (objectInfos == null) {
			objectInfos = new HashMap<String, BaseObjectInfo>();
		}

		objectInfos.put(key, o);
	}

	/**
	 * add a list to the map with key.
	 * 
	 * @param key
	 *            the key for retrieval from the map.
	 * @param list
	 *            the list to be stored into the map.
	 */
	public void addList(String key, List list) {
		this.addObjectInfo(key, new ListObjectInfo(list));
	}

	/**
	 * get the base object info with key.
	 * 
	 * @param key
	 *            the key for retrieval from the map.
	 * 
	 * @return the object info.
	 */
	public BaseObjectInfo getObjectInfo(String key) {
		if (objectInfos == null) {
			return null;
		}

		if (objectInfos.containsKey(key)) {
			return objectInfos.get(key);
		}

		return null;
	}

	/**
	 * get the list with key.
	 * 
	 * @param key
	 *            the key for retrieval from the map.
	 * 
	 * @return the list.
	 */
	public List getList(String key) {
		if (objectInfos != null && objectInfos.containsKey(key)) {
			Object o = objectInfos.get(key);
			// Only entries with type code 1 are returned as lists; any other entry under the key
			// throws rather than returning null.
			if (((BaseObjectInfo) o).getType() == 1) {
				return ((ListObjectInfo) o).getList();
			} else {
				throw new IllegalArgumentException("The key " + key + " points to a objectInfo with BASE type");
			}
		}

		return null;
	}

	/**
	 * remove the list for key.
	 */
	public void removeList(String key) {
		removeObjectInfo(key);
	}

	/**
	 * remove the base object info for key.
	 */
	public void removeObjectInfo(String key) {
		if (objectInfos != null && objectInfos.containsKey(key)) {
			objectInfos.remove(key);
		}
	}

	/**
	 * is static tag allowed to be rendered? By this I mean do not render any
	 * html that is not represented by a tag in the layout file.
	 * 
	 * @return true if it is not allowed to render static tag.
	 */
	public boolean excludeStaticTags() {
		return noStaticTags;
	}

	/**
	 * get the transform for this layout context.
	 * 
	 * @return the transform the context is using.
	 */
	public Transform getTransform() {
		return this.transform;
	}

	/**
	 * get the bean this layout context is using.
	 * 
	 * @return the bean the context is using.
	 */
	public Transformable getTransformable() {
		return this.bean;
	}

	/**
	 * get the top of the block stack.
	 * 
	 * @return the block on the top of the blockStack.
	 */
	public Block getBlock() {
		// An empty stack gives null here, whereas popBlock throws.
		if (blockStack == null || blockStack.size() == 0) {
			return null;
		}

		return blockStack.peek();
	}

	/**
	 * push the block onto the blockStack. A block pushed onto an empty stack
	 * is also recorded as a root block.
	 * 
	 * @param block
	 *            the top of the blockStack.
	 */
	public void pushBlock(Block block) {
		if (blockStack == null) {
			blockStack = new Stack<Block>();
		}
		// Only a block pushed onto an empty stack becomes a root block; nested pushes are not
		// registered. Roots stay recorded after they are popped.
		if (blockStack.isEmpty()) {
			if (rootBlocks == null) {
				rootBlocks = new HashList<String, Block>();
			}
			rootBlocks.put(block.getName(), block);
		}

		blockStack.push(block);
	}

	/**
	 * pop a block from blockStack.
	 * 
	 * @return the top of the blockStack.
	 */
	public Block popBlock() {
		if (blockStack == null || blockStack.size() == 0) {
			throw new IllegalStateException("Block Stack is either empty or NULL!");
		} else {
			// Remembered so callers can still reach the block after it has left the stack.
			lastPoppedBlock = blockStack.pop();
			return lastPoppedBlock;
		}
	}

	/**
	 * get the block which was last popped from the blockStack.
	 * 
	 * @return the block which was last popped from the blockStack.
	 */
	public Block getLastPoppedBlock() {
		return lastPoppedBlock;
	}

	/**
	 * get a root block from rootBlocks.
	 * 
	 * @param i
	 *            the index of the root block to retrieve.
	 * 
	 * @return the root block.
	 */
	public Block getRootBlock(int i) throws IndexOutOfBoundsException {
		if (rootBlocks == null) {
			return null;
		} else {
			// An index past the registered roots throws IndexOutOfBoundsException;
			// JUILLayoutsTagImpl catches that. If no block was ever pushed, this returns null
			// instead.
			return (Block) rootBlocks.get(i);
		}
	}
	
	/**
	 * get a root block from rootBlocks.
	 * 
	 * @param name the name of the root block.
	 * 
	 * @return the root block.
	 */
	public Block getRootBlock(String name) { 
		if (rootBlocks == null) {
			return null;
		}
		return (Block) rootBlocks.get(name);
	}

	/**
	 * get the block context of this context.
	 * 
	 * @return the block context.
	 */
	public BlockContext getBlockContext() {
		// Built once from the bean and cached. A context set through setBlockContext, if non-null,
		// takes precedence; a null one makes this rebuild on the next call.
		if (blockContext != null) {
			return blockContext;
		}

		if (bean == null) {
			blockContext = new BlockContext();
		} else if (bean instanceof WebBean) {
			blockContext = new BlockContext((WebBean) bean);
		} else {
			blockContext = new BlockContext(bean.getBeanContext());
		}

		return blockContext;
	}

	/**
	 * set the BlockContext for this bean.
	 * 
	 * @param blockContext
	 *            the block context for this bean.
	 */
	public void setBlockContext(BlockContext blockContext) {
		this.blockContext = blockContext;
	}

	/**
	 * pushBlockTarget, the block target stack is for blocks to find out whom
	 * they are responsible to. Such as myPage.myBlock. The block object's
	 * parent is myPage, and where is its name? That's the blockTarget.name.
	 * 
	 * @param blockTarget
	 *            the block target to be pushed into the stack.
	 */
	public void pushBlockTarget(BlockTarget blockTarget) {
		if (this.blockTargetStack == null) {
			this.blockTargetStack = new Stack<BlockTarget>();
		}

		this.blockTargetStack.push(blockTarget);
	}

	/**
	 * get the Block Target which is on the top of this Block Target Stack.
	 * 
	 * @return the block target on the top of the stack.
	 */
	public BlockTarget getBlockTarget() {
		// Unlike getBlock, an empty target stack is an error, not null.
		if (this.blockTargetStack != null && !this.blockTargetStack.isEmpty()) {
			return this.blockTargetStack.peek();
		}

		throw new IllegalStateException("Block Target Stack is either empty or NULL!");
	}

	/**
	 * pop the Block Target which is on top of this Block Target Stack.
	 * 
	 * @return the popped block target.
	 */
	public BlockTarget popBlockTarget() {
		if (this.blockTargetStack == null || this.blockTargetStack.isEmpty()) {
			throw new IllegalStateException("Block Target Stack is either empty or NULL!");
		}

		return this.blockTargetStack.pop();
	}

	/**
	 * Retrieves size of the Block Stack.
	 * 
	 * @return size of Block Stack
	 */
	public int getBlockSize() {
		if (blockStack == null) {
			return 0;
		} else {
			return this.blockStack.size();
		}
	}
}
