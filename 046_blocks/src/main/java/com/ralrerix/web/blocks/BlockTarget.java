package com.ralrerix.web.blocks;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Stack;
import java.util.StringTokenizer;

/**
 * A block target represents a property, list, or block.
 */
public abstract class BlockTarget implements Serializable
{
	public static final int TARGET_TYPE_BLOCKPROPERTY = 1;
	public static final int TARGET_TYPE_BLOCKLIST = 2;
	public static final int TARGET_TYPE_BLOCK = 3;

	BlockTarget(int targetType)
	{
		setTargetType(targetType);
	}
	
    /**
     * Get the type of this target identified by the setting for TARGET_TYPE_*
     */
    public int getTargetType()
    {
        return m_targetType;
    }

    /**
     * Resolve a path into a <code>BlockTarget</code>.
     */
    public BlockTarget resolvePath(String path) throws Exception
    {
		return resolvePath(path, new PathInfo());
    }

    /**
     * Resolve a path into a BlockTarget, storing useful info
     * about the path resolution in pathInfo (else, this method is identical to resolvePath(String)).
     */
    public BlockTarget resolvePath(String path, PathInfo pathInfo)
        throws Exception
    {
        // The tokenizer is built before resolution so that after resolvePathTokens returns, its
        // position tells whether any tokens were left unconsumed.
        PathTokenizer pathTokenizer = new PathTokenizer(path);
		resolvePathTokens(pathInfo, pathTokenizer);
		
		// Recorded before the failure check, so a caller catching the exception can still read
		// from pathInfo how far the path got.
		pathInfo.setAllTokensConsumed(!pathTokenizer.hasMoreTokens());
		
        if (pathInfo.getFailed())
        {
            // throw an exception with the failure message.  The caller may choose to ignore
            // or rethrow the exception.
            Exception e = new Exception(pathInfo.getFailureMessage());
            throw e;
        }
        
        // the resolved target is the top element of the path frame stack
        BlockTargetInfo blockTargetInfo = (BlockTargetInfo)pathInfo.getBlockTargetInfoStack().pop();
        return blockTargetInfo.getBaseTarget();
    }

    /**
     * Find properties.  This traverses the block tree, using a
     * FindPropertiesBlockVisitor to find matching properties.
     * @param propName The name of the properties to look for
     * @param unique Whether or not we should allow properties with the same name and value to appear
     * 				 more than once in the list.
     */
    public Iterator<BlockProperty> findProperties(String propName, boolean unique)
    {
        BlockVisitor v = new FindPropertiesBlockVisitor(propName, unique);
        // A null parent marks this target as the root of the traversal.
        accept(v, null);
        // The cast is sound because v was just constructed as this type; the iterator is over the
        // visitor's live list, in visit order.
        return ((FindPropertiesBlockVisitor) v).iterator();
    }

    /**
     * Accept the given visitor.  The given comparator may be used to sort the properties
     * of <code>this</code> BlockTarget.
     */
    abstract void accept(BlockVisitor v, BlockTarget parent, Comparator<BlockProperty> comparator);
    
    /**
     * @param v BlockVisitor
     * @param parent Parent block target.  May be null.
     */
    abstract void accept(BlockVisitor v, BlockTarget parent);

    /**
     * Resolves the path that's currently stored in pathTokenizer, pushing the resolved
     * targets onto pathInfo's path frame stack and recording a failure in pathInfo if
     * the path does not resolve.
     */
    abstract void resolvePathTokens(PathInfo pathInfo, PathTokenizer pathTokenizer);

    private void setTargetType(int targetType)
    {
        m_targetType = targetType;
    }
    
    private int m_targetType;

	private static final long serialVersionUID = -1027359312464685165L;

	/** 
	 * Find properties in this block's tree that match this object's 
	 * propName and (optionally) do not have values for
	 * which we have already returned properties (depends on unique value).
	 */
	private static class FindPropertiesBlockVisitor extends DefaultBlockVisitor
	{
		public FindPropertiesBlockVisitor(String propName, boolean unique)
		{
			m_propName = propName;
			m_unique = unique;
			m_propList = new ArrayList<BlockProperty>();
			
			// The value set exists only in unique mode; visitProperty guards every use with
			// m_unique, so it stays null otherwise.
			if (m_unique)
				m_propValues = new HashSet<Object>();            
		}

		/**
		 * Returning true lets traversal continue into the composite's children, so nested matches
		 * are also found.
		 */
		public boolean visitCompositeProperty(BlockProperty prop, Block parent, boolean bOverriddenOnTarget)
        {
			visitProperty(prop, parent);
			return true;
		}
		
		public void visitScalarProperty(BlockProperty prop, Block parent, boolean bOverriddenOnTarget)
		{
			visitProperty(prop, parent);
		}
		
		private void visitProperty(BlockProperty prop, Block parent) 
		{
			// Uniqueness is by value equality alone, so two props with the same name and equal
			// values count as duplicates even from different blocks.
			Object value = prop.getValue();
			
			// add this prop to our list if it meets our criteria:
			// (1) if we have a matching name
			// (2) if the value isn't null
			// (3) if we are only allowed one of this prop, and we haven't encountered it yet
			if (prop.getName().equals(m_propName) &&
				value != null &&
				!(m_unique && m_propValues.contains(value)))
			{
				m_propList.add(prop); // add this prop to our list
				if (m_unique)
					m_propValues.add(value);
			}
		}
		
		public Iterator<BlockProperty> iterator()
		{
			return m_propList.iterator();
		}

		private String m_propName;
		private boolean m_unique;
		private List<BlockProperty> m_propList;
		private Set<Object> m_propValues;
	}
	
	/**
	 * Stores the state and stats associated with resolving a path.  Expose
	 * methods to allow the invoker to get at these metrics.
	 */
	public static class PathInfo
	{
		/**
		 * If true, then the path did not resolve ok.  
		 */
		public boolean getFailed()
		{
			// Failure is signalled only by a non-null message, so setFailed(null) clears a
			// failure.
			return m_failureMsg != null;
		}
		
		/**
		 * If !getFailed(), then this will return null.
		 */
		public String getFailureMessage()
		{
			return m_failureMsg;
		}
		
		/**
		 * Returns the BlockTarget of the innermost path frame.
		 */
		public BlockTarget getInnermostBlockTarget()
		{
			// Throws if nothing was pushed: the stack is created lazily by pushPathFrame and is
			// null until then.
			return ((BlockTargetInfo)m_blockTargetInfoStack.peek()).getBaseTarget();
		}
		
		/**
		 * Returns the index stored in the innermost path frame.
		 */
		public Object getInnermostIndex()
		{
			return ((BlockTargetInfo)m_blockTargetInfoStack.peek()).getIndex();
		}
		
		/** Whether all path tokens were consumed.
		 */
		public boolean getAllTokensConsumed() 
		{
			return m_allTokensConsumed;
		}
		
		/**
		 * Used by the caller to
		 * determine how deep we resolved.
		 */
		Stack<BlockTargetInfo> getBlockTargetInfoStack()
		{
			return m_blockTargetInfoStack;
		}
		
		// put a failure condition, meant for invoker to resolve (ignore whatever else is set in this object).
		void setFailed(String failureMsg)
		{
			m_failureMsg = failureMsg;
		}
		
		// put the current containing BlockTarget (going into some child BlockTarget) onto the stack.
		void pushPathFrame(BlockTargetInfo blockTargetInfo)
		{
			// Lazy creation means a PathInfo that never had a frame pushed returns null from
			// getBlockTargetInfoStack.
			if (m_blockTargetInfoStack == null)
				m_blockTargetInfoStack = new Stack<BlockTargetInfo>();
			m_blockTargetInfoStack.push(blockTargetInfo);
		}
		
		// only used by the caller to report whether or not all tokens were consumed.
		void setAllTokensConsumed(boolean consumed)
		{
			m_allTokensConsumed = consumed;
		}
		
		private String m_failureMsg;
		private Stack<BlockTargetInfo> m_blockTargetInfoStack;
		private boolean m_allTokensConsumed;
	}
    
	/**
	 * Splits a path into its tokens (including the delimiters) and allows
	 * stepping forward and back through them while tracking the consumed part of the path.
	 */
	static class PathTokenizer
	{
		PathTokenizer(String path)
		{
			m_originalPath = path;
			// Delimiters are returned as tokens, so "a/b[2]" yields a, /, b, [, 2, ]; summing
			// token lengths therefore reproduces prefixes of the original path exactly.
			StringTokenizer st = new StringTokenizer(path, PATH_DELIMITERS, true);
			m_tokenList = new ArrayList<String>();
			while (st.hasMoreTokens())
				m_tokenList.add(st.nextToken());
			// Starts before the first token so the first getNextToken lands on index 0.
			m_currentTokenIndex = -1;
		}

		boolean hasMoreTokens()
		{
			// An empty path gives an empty list, so this is false at once.
			return (m_currentTokenIndex+1) < m_tokenList.size();
		}
		
		String getNextToken()
		{
			++m_currentTokenIndex;
			String token = (String)m_tokenList.get(m_currentTokenIndex);
			// Keeps m_currentPathLength equal to the total length of tokens
			// 0..m_currentTokenIndex, which getCurrentPath relies on.
			m_currentPathLength += token.length();
			return token;			
		}
		
        String getCurrentPath()
        {
			// For "a/b[2]" after reading a, / and b, length is 3 and this returns "a/b".
			return m_originalPath.substring(0, m_currentPathLength);
		}
		
		void pushbackToken()
		{
			// Must subtract before decrementing so the length of the token being given back is
			// removed; calling this before any getNextToken indexes -1 and throws.
			m_currentPathLength -= ((String)m_tokenList.get(m_currentTokenIndex)).length();
			--m_currentTokenIndex;
		}
		
		// the original path
		private String m_originalPath;
				
		// how big our portion of our path is that we've examined so far
		private int m_currentPathLength;

		// a list of Strings of all the tokens in the path
		private List<String> m_tokenList;
		
		// which token we're currently looking at
		private int m_currentTokenIndex;
		
		static final String PATH_DELIM_LIST_INDEX_START = "[";

		static final String PATH_DELIM_LIST_INDEX_END = "]";

		static final String PATH_DELIM_PROP_SEPARATOR = "/";

		private static final String PATH_DELIMITERS = PATH_DELIM_LIST_INDEX_START + PATH_DELIM_LIST_INDEX_END + PATH_DELIM_PROP_SEPARATOR;		
	}
	
	/**
	 * Keeps track of the BlockTarget we're currently resolving to, as well as
	 * the index we're currently looking at, so the client can know what's going on.
	 */
	static class BlockTargetInfo
	{
		public BlockTargetInfo(BlockTarget baseTarget)
		{
			m_baseTarget = baseTarget;
		}
		
		public BlockTarget getBaseTarget()
		{
			return m_baseTarget;
		}
		
		public Object getIndex() 
		{
			return m_index;
		}
		
		void setIndex(Object index) 
		{
			m_index = index;
		}
		
		// the BlockTarget that's currently being acted upon
		private BlockTarget m_baseTarget;

		// the index with which the currently active container is being accessed
		private Object m_index;
	}	
}
