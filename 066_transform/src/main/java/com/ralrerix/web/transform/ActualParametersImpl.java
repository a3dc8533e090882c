package com.ralrerix.web.transform;

import com.ralrerix.utils.HashList;
import com.ralrerix.utils.concurrent.ReadWriteLock;
import com.ralrerix.utils.log.Level;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;

/**
 * The implementation of the {@link ActualParameters} interface.
 */
public class ActualParametersImpl extends AbstractStyleCatalogList implements ActualParameters
{
	private static final String CLASSNAME = ActualParametersImpl.class.getName();
	protected static final String NODE_ACTUAL_PARAMETERS = "ActualParameters";
    
    /**
	 * Constructor.
	 */
	public ActualParametersImpl()
	{   
	    super();
	}
	
    /**
     * Both arguments are ignored.
     */
    ActualParametersImpl(StyleCatalog catalog, ReadWriteLock readWriteLock)
    {
        this();
    }

    /**
     * Returns true if there is an ActualParameter associated with the
     * FormalParameter 'parameter'.
     * @param parameter The FormalParameter for which an ActualParameter is to
     * be found.
     * @return true if there is an ActualParameter with name = parameter.getName(),
     * false otherwise.
     */
    public boolean hasActualParameter(FormalParameter parameter)
    {
        // Throws NullPointerException on a null parameter, unlike the other overloads, which check
        // first.
        return containsKey(parameter.getName());
    }

    /**
     * Returns a reference to the ActualParameter found at a specific index
     * within the collection of ActualParameter objects.
     * @param index An integer specifying the index for which an ActualParameter
     * is to be returned.
     * @return A reference to the {@link ActualParameter} found at index.
     * @throws IndexOutOfBoundsException if index is less than zero or 
     * index >= the number of actual parameters.
     */
    public ActualParameter getActualParameter(int index)
        throws IndexOutOfBoundsException
    {
        return (ActualParameter)get(index);
    }

    /**
     * Retrieves a reference to an ActualParameter object based on its name.
     * @param name The unique name of an ActualParameter.
     * @return A reference to the {@link ActualParameter} whose name matches
     * 'name'.
     * @throws IllegalArgumentException if an ActualParameter whose name matches
     * 'name' does not exist within the collection.
     */
    public ActualParameter getActualParameter(String name)
        throws IllegalArgumentException
    {
        return (ActualParameter)get(name);
    }

    /**
     * Retrieves a reference to an ActualParameter object based on the name of
     * a formal parameter. If G is a GroupByUnit, and FP is a FormalParameter
     * with name "x", then G.getActualParameters().getActualParameter(FP) will
     * return the ActualParameter whose name is also "x".
     *
     * @param formalParameter The FormalParameter for which an ActualParameter
     * is desired.
     * @return A reference to the ActualParameter object matching the given
     * FormalParameter.
     * @throws IllegalArgumentException if parameter is null, or the
     * ActualParameters does not contain an ActualParameter whose name matches
     * FormalParam.getName().
     */
    public ActualParameter getActualParameter(FormalParameter formalParameter)
    throws IllegalArgumentException
    {
        if (formalParameter == null) {
            IllegalArgumentException ex = new IllegalArgumentException("Null FormalParameter object.");
            Log.logger.logp(Level.SEVERE, CLASSNAME, "getActualParameter", "EXCEPTION", ex);
            throw ex;
        }
        return getActualParameter(formalParameter.getName());
    }
        
    /**
     * Gets the number of actual parameters that are not valid.<br>
     * IMPORTANT NOTE: This is a somewhat expensive call, since every actual
     * parameter is checked.
     * @return The number of invalid actual parameters.
     */
    public int getNumMismatchedParams()
    {
        // The count covers only parameters that are present; formals with no actual parameter are
        // not counted.
        HashList actParamsImpl = getElements();
        int count = 0;
        
        if(null == actParamsImpl) {
            return 0;
        }
        
        for(int i = 0; i < actParamsImpl.size(); i++) {
            // isMatched without a context evaluates non-constant parameters from their catalog
            // value.
            if(!((ActualParameter)actParamsImpl.get(i)).isMatched()) {
                count++;
            }
        }
        return count;
    }

    /**
     * Removes an ActualParameter whose name is equivalent to the name of the
     * specified FormalParameter.
     * @param parameter The FormalParameter whose name matches the name of the
     * ActualParameter to be removed.
     * @throws IllegalArgumentException if the ActualParameter object whose name
     * matches the name of 'parameter' does not exist, or if 'parameter' is
     * a null reference.
     */
    public void remove(FormalParameter parameter)
        throws IllegalArgumentException
    {
        if (parameter == null)
        {
            IllegalArgumentException ex = new IllegalArgumentException("Null FormalParameter object.");
            Log.logger.logp(Level.SEVERE, CLASSNAME, "remove", "EXCEPTION", ex);
            throw ex;
        }
        remove(parameter.getName());
    }
    
    /**
     * Creates and adds an {@link ActualParameter} to the collection of 
     * ActualParameter objects.
     * @param name The identifier of the FormalParameter object that the
     * ActualParameter is to be matched with.
     * @return Reference to the new ActualParameter object.
     * @throws IllegalArgumentException if 'name' is not a valid name.
     */
    public ActualParameter newActualParameter(String name)
        throws IllegalArgumentException
    {
        return (ActualParameter)newItem(name);
    }

    /**
     * Creates and adds an {@link ActualParameter} to the collection of 
     * ActualParameter objects.
     * @param formalParameter The FormalParameter that the new ActualParameter 
     * object is to be matched with.
     * @return Reference to the new ActualParameter object.
     * @throws IllegalArgumentException if the formal parameter is null or
     * FormalParam.getName() is not a valid identifier.
     */
    public ActualParameter newActualParameter(FormalParameter formalParameter)
        throws IllegalArgumentException
    {
        if (formalParameter == null)
        {
            IllegalArgumentException ex = new IllegalArgumentException("Null FormalParameter object.");
            Log.logger.logp(Level.SEVERE, CLASSNAME, "newActualParameter", "EXCEPTION", ex);
            throw ex;
        }
        return newActualParameter(formalParameter.getName());
    }

    /**
     * Retrieves the ActualParameter objects associated with the specified
     * FormalParameter. Since FormalParameter objects that share the same
     * name are not allowed within the same FormalParameters collection,
     * the only ActualParameter associated with the FormalParameter would
     * be the one whose name matches the specified FormalParameter. <br/><br/>
     * <b>NOTE:</b> This is a convenience method. A more desirable approach to
     * get the ActualParameter associated with a FormalParameter is to call
     * {@link ActualParameters#getActualParameter(FormalParameter)}.
     * @param formalParameter The FormalParameter for which the corresponding 
     * ActualParameter is to be find.
     * @return A java.util.Enumeration of {@link ActualParameter} objects.
     * @throws IllegalArgumentException if no ActualParameter matching
     * 'formalParameter' exists within this collection.
     */
    public Enumeration getActualParameters(FormalParameter formalParameter)
    throws IllegalArgumentException
    {
        // No null check here; a null formal parameter throws NullPointerException.
        return getActualParameters(formalParameter.getName());
    }

    /**
     * Retrieves the ActualParameter object whose name is equivalent to the
     * specified parameter name.
     * @param formalParamName The name of the ActualParameter object to be
     * retrieved.
     * @return An enumeration holding the ActualParameter object whose name is
     * equivalent to 'formalParamName'.
     * @throws IllegalArgumentException if an ActualParameter object whose
     * name matches 'formalParamName' does not exist within this collection.
     */
    public Enumeration getActualParameters(String formalParamName)
        throws IllegalArgumentException
    {
        // Checked first so a missing name gives this message rather than the underlying lookup's.
        if (!containsKey(formalParamName))
            throw new IllegalArgumentException("Actual parameter '" + formalParamName + "' does not exist in the collection."); 

        // By name there is at most one match, so the enumeration always has exactly one element.
        ArrayList<ActualParameter> parameters = new ArrayList<ActualParameter>();
        parameters.add( getActualParameter(formalParamName) );
        
        return Collections.enumeration(parameters);
    }

    /**
     * Comparator that treats all actual parameters as equal.
     */
    static class ActualParamComparator implements Comparator
    {
        /*
         * @see Comparator#compare(Object, Object)
         */
        public int compare(Object arg0, Object arg1)
        {
              // Every pair compares equal, so a stable sort keeps the existing order.
              return 0;

        }
    }

    /**
     * Holder type passed to the {@link ActualParameterImpl} constructor.
     */
    static class ActualParamHashList {
    }

	/**
	 * The list creates its elements of this class.
	 */
	protected Class getListClass()
	{
		return ActualParameterImpl.class;
	}

	protected String getListNodeName()
	{
		return ActualParameterImpl.NODE_ACTUAL_PARAMETER;
	}

    Style getStyle()
    {
        if (getParent() instanceof Style)
            return (Style)getParent();
        else
            return null;
    }
}
