/*
 * Common base for transforms. It keeps a lazily created formal parameter collection, reports
 * whether every required parameter has a value, and decides bean support by comparing against the
 * subclass's getSupportedBeanType. It also gives default answers for preview and ID, offers
 * helpers that attach annotations to formal parameters, and reads the event code out of request
 * keys. Subclasses register parameters through addFormalParam before isResolved or getFormalParams
 * are used.
 */
package com.ralrerix.web.transform;

import com.ralrerix.web.beans.GenericWebEvent;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.beans.Transformable;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractTransform implements Transform
{
    /**
     * Stays null until addFormalParam or removeFormalParam is first called, so getFormalParams can
     * return null.
     */
    private FormalParametersImpl formalParams;
 
    public FormalParameters getFormalParams()
    {
        return formalParams;
    }
    
    protected void addFormalParam(FormalParameterImpl formalParam) throws IllegalArgumentException
    {
        // Created on the first add, so a transform that never registers parameters keeps no
        // collection.
        if (formalParams == null)
            formalParams = new FormalParametersImpl();
        
        formalParams.addFormalParameter(formalParam);
    }
    
    protected FormalParameterImpl removeFormalParam(String formalParamName)
    {
        // Remove also creates an empty collection so the call can delegate; what happens for an
        // absent name is left to removeFormalParameter.
        if (formalParams == null)
            formalParams = new FormalParametersImpl();
         
        // The cast assumes every stored parameter is a FormalParameterImpl, which holds when they
        // were added only through addFormalParam.
        return (FormalParameterImpl)formalParams.removeFormalParameter(formalParamName);
    }
    
    public boolean isResolved()
    {
        // With no collection there is nothing required, so the transform counts as resolved.
        if(this.formalParams != null)
        {
            for(int i=0; i<formalParams.getCount(); i++)
            {
                FormalParameterImpl fp = (FormalParameterImpl)formalParams.getFormalParameter(i);
                // Stops at the first required parameter without a value; for example, required "a"
                // with null value and optional "b" gives false, while an optional null value never
                // blocks.
                if(fp.isRequired() && fp.getValue() == null)
                    return false;
            }
        }
        return true;
    }
    
    public boolean isPreviewAvailable()
    {
        return false;
    }
    
    public MarkupOutput getPreview() throws UnsupportedOperationException
    {
        throw new UnsupportedOperationException();       
    }
    
    public boolean supports(Transformable bean)
    {
        if (bean == null)
            return false;
         
        // Subclasses of the supported type are accepted too: if the supported type is a base bean
        // class, any bean extending it passes.
        return getSupportedBeanType().isAssignableFrom( bean.getClass() );
    }
    
    public boolean supports(Class beanClass)
    {
        // Unlike the bean overload there is no null guard here; Class.isAssignableFrom throws
        // NullPointerException for a null class.
        return getSupportedBeanType().isAssignableFrom( beanClass );
    }
    
    public boolean canTransform( Transformable bean )
    {
        // By default a bean can be transformed exactly when its type is supported.
        return supports( bean );
    }
    
    public String getID()
    {
        // Default ID is the empty string for subclasses that do not supply one.
        return "";
    }
    
    /**
     * Sets the annotation of the specified formal parameter to the given
     * annotation.
     * @param parameter The formal parameter whose annotation is to be set.
     * @param annotation The desired annotation.
     * @throws IllegalArgumentException if either parameter or annotation is
     * null
     */
    protected void setAnnotation(FormalParameter parameter, 
                                 FormalParameterAnnotation annotation)
    {
        // Both arguments are checked before the cast, so a null never reaches FormalParameterImpl.
        if(parameter == null)
            throw new IllegalArgumentException("Formal parameter must not be " +
                                               "null");
        if(annotation == null)
            throw new IllegalArgumentException("Annotation must not be null");
        ((FormalParameterImpl)parameter).setAnnotation(annotation);
    }
    
    /**
     * Sets the deprecation property of the specified formal parameter to a 
     * FormalParameterAnnotation with type=FormalParameterAnnotation.DEPRECATED
     * and the given message.
     * @param parameter The formal parameter to mark as deprecated.
     * @param message The deprecation message.
     * @throws IllegalArgumentException if either parameter or message is
     * null
     */
    protected void setDeprecated(FormalParameter parameter, String message)
    {
        if(parameter == null)
            throw new IllegalArgumentException("Formal parameter must not be " +
                                               "null");
        if(message == null)
            throw new IllegalArgumentException("Deprecation message must not " +
                                               "be null");
        // Wraps the message in an annotation of type DEPRECATED and stores it through the same
        // setter that setAnnotation uses.
        FormalParameterAnnotation annotation = FormalParameterAnnotation.
                create(FormalParameterAnnotation.DEPRECATED, message);
        ((FormalParameterImpl)parameter).setAnnotation(annotation);
    }
    
	/**
	 * Returns a list with at most one event code; every failure path ends in an empty list,
	 * because the catch below swallows all exceptions, including the ones thrown inside the try.
	 */
	protected static List<Integer> getEvents(RequestKeys rk) {
		List<Integer> events = new ArrayList<Integer>();
		try {
			// A missing or non-numeric event value makes parseInt throw, which yields an empty
			// list.
			int event = Integer.parseInt(rk.getValue(GenericWebEvent.URL_EVENT_NAME));
			if (rk.getValueCount(GenericWebEvent.URL_EVENT_NAME) == 1) {
				// This one code is rejected even when it is the only value, so the result is
				// empty.
				if (1024001 == event) {
					throw new UnsupportedOperationException("Don't know how to parse multiple events yet...");
				} else {
					events.add(event);
				}
			} else {
				// Two or more event values are not parsed; the throw is caught and the result is
				// empty.
				throw new UnsupportedOperationException("Don't know how to parse old style app multiple events yet...");
			}
		} catch (Exception e) {
			// noop
		}
		return events;
	}
	
}
