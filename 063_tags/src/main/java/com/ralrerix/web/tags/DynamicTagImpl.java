package com.ralrerix.web.tags;

import com.ralrerix.utils.ReflectionHelper;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.beans.MarkupOutput;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;

/**
 * Implementation class of DynamicTag. It can be subclassed to provide additional dynamic attributes.
 *
 * @see DynamicTag
 */
abstract class DynamicTagImpl extends TagImpl implements DynamicTag, LayoutParserAware {
	/**
	 * class name for Log
	 */
	private static final String CLASS_NAME = "com.ralrerix.web.tags.DynamicTagImpl"; 

	private int methodSource = METHOD_SOURCE_UNKNOWN;
	private String objectKey;
	protected String resolvedMethodName;
	private String methodName;
	// cached method parameters, to reduce overhead lookups at runtime
	private Class[] parameterTypes;
	private ArrayList cachedArgList = null;
	private ArrayList exceptionList = null;
	private transient Method cachedMethod; // serialized as "className#methodName"

	private static final int METHOD_SOURCE_UNKNOWN = 0;

	DynamicTagImpl(String type) {
		super(type);
		setDynamicInternal(true);
	}

	/**
	 * {@inheritDoc}
	 */
	public String getMethodName() {
		return methodName;
	}

	/**
	 * {@inheritDoc}
	 */
	public void setMethodName(String methodName) throws UnmodifiableException {
		setAttribute("method", methodName);
	}

	/**
	 * {@inheritDoc}
	 */
	public Enumeration getArguments() {
		if (cachedArgList != null)
			return Collections.enumeration(cachedArgList);
		else
			return Collections.enumeration(Collections.EMPTY_LIST);
	}

	/**
	 * {@inheritDoc}
	 */
	public void addArgument(ArgumentTag tag) throws UnmodifiableException {
		addChild(tag);
		synchronized(this) {
			parameterTypes = null;
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public void addOnException(OnExceptionTag tag) throws UnmodifiableException {
		addChild(tag);
	}

	/**
	 * {@inheritDoc}
	 */
	public Enumeration getOnExceptions() {
		if (exceptionList != null)
			return Collections.enumeration(exceptionList);
		else
			return Collections.enumeration(Collections.EMPTY_LIST);
	}

	/**
	 * {@inheritDoc} The default return value is 'METHOD_SOURCE_UNKNOWN' if no value has been set.
	 */
	public int getMethodSource() {
		return methodSource;
	}

	/**
	 * {@inheritDoc} The source is stored as the "base" attribute.
	 */
	public void setMethodSource(String source) throws UnmodifiableException {
		super.setAttribute("base", updateMethodSource(source));
	}

	/**
	 * Invokes the method represented by the DynamicTag. NOTE: This method will throw
	 * different exceptions (created from specified exception tags) while the layout developer errors are detected. For
	 * those unexpected exceptions, necessary log will be reported.
	 *
	 * @throws MalformedMethodException
	 *             If the DynamicTag is malformed; or if the Java Reflection mechanism detects the underlying method to
	 *             be inappropriate; or if Tag does not exist in Layout Context.
	 * @throws EmptyListException
	 *             If the DynamicTag's method source is a list and the list is empty.
	 */
	public Object invokeMethod(MarkupOutput out, LayoutContext context) throws MalformedMethodException, EmptyListException {

		// When no method is named and the source is a context object, the object itself is the
		// result, so no method lookup or argument resolution happens.
		if (getResolvedMethodName() == null && getMethodSource() == 3) {
			/*
			 * Return the list object if no method is specified and the method source is a list. For example, <list
			 * id="list:lvl"> <loop id="loop:l1" target="list:lvl" /> </list>
			 */

			return getSourceObject(context);
		}

		// The method is looked up before the source object is fetched; for an empty list getMethod
		// returns null, but the source lookup just after it then throws EmptyListException, so the
		// null method is never invoked.
		Method finalMethod = getMethod(context);
		Object sourceObject = getSourceObject(context);
		// A context entry can exist yet hold a null base object; that case is reported here as an
		// undefined source.
		if (sourceObject == null) {
			MalformedMethodException e1 = new MalformedMethodException(generateErrorMessage(this, "The method source with name " + this.objectKey + " is not defined"));
			Log.logger.logp(Level.SEVERE, CLASS_NAME,"invokeMethod", "EXCEPTION", e1);
			
			throw e1;
		}
		Object[] methodParameters = null;
		try {
			methodParameters = getInvocationArgumentsFromContext(out, context);
		} catch (ArgumentUnresolvedException e) {
			throw new MalformedMethodException("Argument value irresolvable.", e);
		}

		try {
			return finalMethod.invoke(sourceObject, methodParameters);	
		} catch (InvocationTargetException ex) {
			Log.logger.logp(Level.WARNING, CLASS_NAME, "invokeMethod", "EXCEPTION", ex.getTargetException());
			return processMethodException(context, finalMethod,ex, new StringBuffer().append("Method [").append(finalMethod).append(
			"] invocation failure, caused by: ").append(ex.getTargetException()));
		} catch (Exception ex) {
			return processMethodException(context, finalMethod,ex, new StringBuffer().append("Method [").append(finalMethod).append(
			"] invocation failure, caused by: ").append(ex));
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public Tag addChild(Tag child) throws UnmodifiableException {
		// The parent must accept the child first, so a sealed tag throws before either list is
		// touched.
		super.addChild(child);
		if (child instanceof ArgumentTag)
			getCachedArguments().add(child);
		else if (child instanceof OnExceptionTag)
			getExceptions().add(child);
		return child;
	}

	/**
	 * {@inheritDoc}
	 */
	public void setAttribute(String attributeName, String value) throws UnmodifiableException {
		String originalValue = super.getAttribute(attributeName);
		// The parent stores the value before it is validated, so a bad "base" value is rolled back
		// to the previous one below; this keeps the attribute and the method source consistent.
		super.setAttribute(attributeName, value); // can throw exception
		// Attribute names are matched case-insensitively, so "Base" and "METHOD" are handled the
		// same as their lowercase forms.
		String currentAttrName = attributeName.toLowerCase(Locale.getDefault()).intern();
		if ("base".equals(currentAttrName)) {
			// we only allow internal method sources to be set via the "base" attribute
			try {
				updateMethodSource(value);
			} catch(IllegalArgumentException e) {
				// if we got an error, replace with the old value
				super.setAttribute(attributeName, originalValue);
				throw e;
			}

		} else if ("method".equals(currentAttrName) || "name".equals(currentAttrName)) {
			// "method" and "name" are aliases that both set the method name; clearing the resolved
			// name makes the next lookup start from the new value.
			this.methodName = value;
			resolvedMethodName = null; // to force the next call to re-resolve method
		}
	}

	/**
	 * Looks up a public method given in the form "className#methodName", using the parameter types of the
	 * contained ArgumentTag objects.
	 * @param qualifiedMethodName the class name and method name separated by '#'
	 * @return the method, or null if it cannot be found
	 */
	private Method findMethod(String qualifiedMethodName) {
		// A name with no '#' or a leading '#', for example "#foo", gives no lookup and returns
		// null.
		int pIdx = qualifiedMethodName.indexOf('#');
		Method foundMethod = null;

		if (pIdx > 0) {
			String className = qualifiedMethodName.substring(0, pIdx);
			String methodName = qualifiedMethodName.substring(pIdx + 1);

			// The class is registered with the reflection helper before loading, since the helper
			// is what loads it by name.
			ReflectionHelper.addAllowedClassName(className);

			try {
				Class c = ReflectionHelper.classForName(className);
				// Parameter types come from the argument tags; with no argument tags this is null,
				// which getMethod treats as a method taking no parameters.
				foundMethod = c.getMethod(methodName,getMethodParametersByArgumentTags());
			} catch (ClassNotFoundException e) {
				Log.logger.logp(Level.SEVERE, CLASS_NAME, "findMethod", e.getMessage(), e);
			} catch (SecurityException e) {
				Log.logger.logp(Level.SEVERE, CLASS_NAME, "findMethod", e.getMessage(), e);
			} catch (TypeUnsupportedException e) {
				Log.logger.logp(Level.SEVERE, CLASS_NAME, "findMethod", e.getMessage(), e);
			} catch (NoSuchMethodException e) {
				Log.logger.logp(Level.SEVERE, CLASS_NAME, "findMethod", e.getMessage(), e);
			}
		}

		return foundMethod;
	}

	protected List getCachedArguments() {
		if (cachedArgList == null)
			cachedArgList = new ArrayList();
		return cachedArgList;
	}

	protected List getExceptions() {
		if (exceptionList == null)
			exceptionList = new ArrayList();

		return exceptionList;
	}

	protected String getResolvedMethodName() {
		if (resolvedMethodName == null)
			resolvedMethodName = methodName;
		return resolvedMethodName;
	}

	/**
	 * Returns the parameter type array for the method that will be invoked. The default implementation will use
	 * contained ArgumentTag objects to supply the types. DynamicTagImpl subclasses can override this in order to
	 * derive the types from a more dynamic source.
	 *
	 * @throws TypeUnsupportedException
	 *             If the argument's type is invalid though it is acceptable by the schema.
	 */
	protected Class[] getMethodParameters() throws TypeUnsupportedException {
		return getMethodParametersByArgumentTags();
	}

	/**
	 * Returns the parameter types supplied by contained ArgumentTag objects, if there are any. Returns null if there
	 * are no ArgumentTag tags.
	 *
	 * @throws TypeUnsupportedException
	 *             If the argument's type is invalid though it is acceptable by the schema.
	 */
	private Class[] getMethodParametersByArgumentTags() throws TypeUnsupportedException {
		Class[] paramTypes = null;
		// Returns null rather than an empty array when no argument was ever added; both mean "no
		// parameters" to reflection.
		if (cachedArgList != null) {
			paramTypes = new Class[cachedArgList.size()];
			for (int i = 0; i < cachedArgList.size(); i++)
				paramTypes[i] = ((ArgumentTag)cachedArgList.get(i)).getType();
		}

		return paramTypes;
	}

	protected Object[] getInvocationArguments(MarkupOutput out, LayoutContext context) throws ArgumentUnresolvedException, EmptyListException {
		Object[] methodParams = null;
		// The order of values matches the order of the argument tags, which is also the order of
		// the parameter types used for the lookup.
		if (cachedArgList != null)
		{
			methodParams = new Object[cachedArgList.size()];
			for (int i = 0; i < cachedArgList.size(); i++)
				methodParams[i] = ((ArgumentTag)cachedArgList.get(i)).getResolvedValue(context);
		}

		return methodParams;
	}

	/**
	 * Returns the method arguments to use when calling the method in the method source. Subclasses can override this
	 * in order to add additional context-specific paramters on to the paramter array returned from
	 * getInvocationArguments().
	 */
	protected Object[] getInvocationArgumentsFromContext(MarkupOutput out, LayoutContext context) throws ArgumentUnresolvedException, EmptyListException  {
		return getInvocationArguments(out, context);
	}

	/**
	 * Sets the method source with one of the METHOD_SOURCE_* constants.
	 */
	protected void setMethodSourceInternal(int methodSource) {
		this.methodSource = methodSource;
	}

	private Object processMethodException(LayoutContext context, Method finalMethod,Exception ex,
			StringBuffer message) throws MalformedMethodException{

		// Stays true only when every OnExceptionTag fails to resolve; any tag that resolves
		// supplies the return value, and a later tag that resolves overwrites an earlier one.
		boolean processable = true;
		Object value = null;
		if (exceptionList != null) {
			for (int i = 0; i < exceptionList.size(); i++) {
				OnExceptionTag excepTag = (OnExceptionTag)exceptionList.get(i);
				try {
					value = excepTag.getResolvedValue(context,finalMethod.getReturnType());
					processable = false;
				} catch (ArgumentUnresolvedException e) {
					// A failed tag does not stop the loop; its message is prepended so the final
					// error shows both the tag failure and the original cause.
					message.insert(
						0,
						new StringBuffer().append(
							"Error occurred while processing onExceptionTag.").append(
							e.getMessage()).append("The original exception is :"));
				} catch (EmptyListException e) {
					message.insert(
						0,
						new StringBuffer().append(
							"Error occurred while processing onExceptionTag.").append(
							e.getMessage()).append("The original exception is :"));
				}
			}
		}

		if (processable) {
			if (ex instanceof InvocationTargetException) {
				InvocationTargetException iteEx = (InvocationTargetException)ex;
				MalformedMethodException mmEx = new MalformedMethodException(generateErrorMessage(this, "Unexpected error occurred."), iteEx);
				Log.logger.logp(Level.SEVERE, CLASS_NAME, "processMethodException", "EXCEPTION", mmEx);
				throw mmEx;
			} else {
				MalformedMethodException mmEx = new MalformedMethodException(generateErrorMessage(this, "Unexpected error occurred."), ex);
				Log.logger.logp(Level.SEVERE, CLASS_NAME, "processMethodException", "EXCEPTION", mmEx);
				throw mmEx;
			}
		}

		return value;
	}

	private String updateMethodSource(final String source) throws IllegalArgumentException {
		// Reset first so that a null source leaves the tag with no method source and returns null.
		this.methodSource = METHOD_SOURCE_UNKNOWN;
		String lowercaseAttrValue = null;

		if (source != null) {
			lowercaseAttrValue = source.toLowerCase(Locale.getDefault()).intern();
			if ("bean".equals(lowercaseAttrValue)) {
				this.methodSource = 1;
			} else if ("transform".equals(lowercaseAttrValue)) {
				this.methodSource = 2;
			} else if (StringUtils.isNotEmpty(source)) {
				// any other non-empty value names an object in the layout context
				this.methodSource = 3;
				this.objectKey = source;
			} else { // this means that the source is a wrong one
				IllegalArgumentException e = new IllegalArgumentException(generateErrorMessage(this, "Method source unsupported."));
				Log.logger.logp(Level.SEVERE, CLASS_NAME, "updateMethodSource", "EXCEPTION", e);				
				
				throw e;
			}
		}
		return lowercaseAttrValue;
	}

	/**
	 * Synchronized so the cache field, also cleared under the same lock in addArgument, is read
	 * and written consistently.
	 */
	private synchronized Class[] getCachedMethodParameters() throws TypeUnsupportedException {
		Class[] parameterTypes = this.parameterTypes;
		if (parameterTypes == null) {
			// cache params only once the tag is sealed
			parameterTypes = getMethodParameters();
			// An unsealed tag can still gain arguments, so its types are recomputed on each call
			// rather than cached.
			if (getSealed()) this.parameterTypes = parameterTypes;	
		}

		return parameterTypes;
	}

	protected Class[] getMethodParametersFromContext(LayoutContext context) throws TypeUnsupportedException {
		return getCachedMethodParameters();
	}

	private Object getSourceObject(LayoutContext context) throws MalformedMethodException, EmptyListException {
		if (methodSource == 1) {
			return context.getTransformable();
		} else if (methodSource == 2) {
			return context.getTransform();
		} else if (methodSource == 3) {
			BaseObjectInfo objectInfo = context.getObjectInfo(this.objectKey);
			if (objectInfo == null) {
				MalformedMethodException mmEx = new MalformedMethodException(generateErrorMessage(this, "The method source with name " + this.objectKey + " is not defined"));
				Log.logger.logp(Level.SEVERE, CLASS_NAME, "getSourceObject", "EXCEPTION", mmEx);				
				
				throw mmEx;
			} else if (objectInfo.getType() == 1 && ((ListObjectInfo)objectInfo).isEmpty()) {
				throw new EmptyListException(generateErrorMessage(this, "The list with name " + this.objectKey + " is empty"));
			}

			return objectInfo.getBaseObject();
		} else {
			MalformedMethodException mmEx = new MalformedMethodException(generateErrorMessage(
					this,
					"No method source specified."));
			Log.logger.logp(Level.SEVERE, CLASS_NAME, "getSourceObject", "EXCEPTION", mmEx);			
			
			throw mmEx;
		}
	}

	private Method getMethod(LayoutContext context) throws MalformedMethodException {
		// Return the cached method if present.
		if (cachedMethod != null) return cachedMethod;

		checkNullObject(context, "Null LayoutContext.");
		String methodName = getResolvedMethodName();
		if (methodName == null) {
			MalformedMethodException mmEx = new MalformedMethodException(generateErrorMessage(this, "Null method name"));
			Log.logger.logp(Level.SEVERE, CLASS_NAME, "getMethod", "EXCEPTION", mmEx);			
			
			throw mmEx;
		}

		Class[] paramTypes = null;
		try {
			paramTypes = getMethodParametersFromContext(context);
		} catch(TypeUnsupportedException e) {
			throw new MalformedMethodException("Wrong parameter types.", e);
		}
		Object methodSourceObject = null;

		try {
			methodSourceObject = getSourceObject(context);
		} catch(EmptyListException e1) { // do nothing if the list is empty
			return null;
		}

		if (methodSourceObject == null) {
			MalformedMethodException mmEx = new MalformedMethodException(generateErrorMessage(this, "The method source with name " + this.objectKey + " is not defined"));
			Log.logger.logp(Level.SEVERE, CLASS_NAME, "getMethod", "EXCEPTION", mmEx);			
			
			throw mmEx;
		}

		try {
			Method result = null;
			// Walks up from the runtime class so a public method is found even when the concrete
			// class is not public.
			for(Class c = methodSourceObject.getClass(); c != null; c = c.getSuperclass()) {
				result = getMethod(methodName, paramTypes, c);
				if (result != null) {
					break;
				}
			}
			if (result != null) {
				return result;
			}
		} catch(NoSuchMethodException e) {
			//Collect information.
		}
		StringBuffer message = new StringBuffer(128).append("Method not found")
			.append(" on class ").append(methodSourceObject.getClass().getName()).append(": ")
			.append(getMethodSignature(methodName,paramTypes));
		
		MalformedMethodException mmEx = new MalformedMethodException(generateErrorMessage(this, message.toString()));
		Log.logger.logp(Level.SEVERE, CLASS_NAME, "getMethod", "EXCEPTION", mmEx);		
		throw mmEx;
	}

	private Method getMethod(String methodName, Class[] paramTypes, Class c)
		throws NoSuchMethodException
	{		
		// try current class
		if (Modifier.isPublic(c.getModifiers()))
		{		
			Method ret = c.getMethod(methodName, paramTypes);
			// A method inherited from a non-public class is skipped, because reflective calls on
			// it can fail with access errors; the public interfaces are tried instead.
			if (ret != null && Modifier.isPublic(ret.getDeclaringClass().getModifiers())) {
				return ret;
			}
		}		

		// otherwise go through interface list and try to get method
		final Class[] itfList = c.getInterfaces();
		for (int i=0;i<itfList.length;i++)
		{
			if (Modifier.isPublic(itfList[i].getModifiers()))
			{
				try 
				{
					final Method ret = itfList[i].getMethod(methodName, paramTypes);

					if (ret != null) {
						return ret;
					}
				}
				catch (NoSuchMethodException ignore) {}
			}	
		}
		return null;
	}
	
	private String getMethodSignature(String methodName, Class[] paramTypes) {
		StringBuffer sb = new StringBuffer().append(methodName)
			.append("(");
				
		if (paramTypes != null && paramTypes.length > 0) {
			sb.append(paramTypes[0].getName());
			for(int i=1; i<paramTypes.length; ++i) {
				sb.append(", ").append(paramTypes[i].getName());
			}
		}
		
		sb.append(")");
		
		return sb.toString();
	}

	/**
	 * {@inheritDoc}
	 */
	public void childrenAdded() {
		if (methodName != null) {
			// The method name here must be in the "className#methodName" form; otherwise nothing
			// is found and the cached method stays null.
			this.cachedMethod = findMethod(methodName);
		}
	}

	/**
	 * Serialization
	 */
	private void writeObject(ObjectOutputStream out) throws IOException {
		out.defaultWriteObject();
		if (cachedMethod != null) {
			// Method is not serializable, so it is written as "className#methodName" and found
			// again by findMethod when read back.
			out.writeObject(cachedMethod.getDeclaringClass().getName() + "#" + cachedMethod.getName());
		} else {
			// An empty string marks that there is no cached method, and readObject skips the
			// lookup in that case.
			out.writeObject("");
		}
	}

	/**
	 * Serialization
	 */
	private void readObject(ObjectInputStream in) throws IOException , ClassNotFoundException {
		in.defaultReadObject();
		String qualifiedMethodName = (String)in.readObject();
		if (StringUtils.isNotEmpty(qualifiedMethodName)) {
			cachedMethod = findMethod(qualifiedMethodName);
		}
	}	
}
