/*
 * Shows an expression without allowing changes to it. The expression is either set directly or,
 * when unset, taken from an ExpressionBeanContext. That context is cached from setContext or taken
 * lazily from the target bean. Edit calls such as setExpressionEditMode, acceptChange, undoChange,
 * synchronize and resetChanges throw UnsupportedOperationException, and most query methods return
 * fixed values. Element selection asks WebTools about the attribute's element source. Transforms
 * run as usual, but the transform instance's cache is then marked as not valid.
 */
package com.ralrerix.web.beans;

import com.ralrerix.utils.MSTRCheckedException;
import com.ralrerix.utils.WebTools;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.serialization.FlatStateSerializer;
import com.ralrerix.utils.serialization.FlatStateTokenizer;
import com.ralrerix.utils.serialization.XMLStateSerializer;
import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.web.objects.Scrollable;
import com.ralrerix.web.objects.WebAttribute;
import com.ralrerix.web.objects.WebAttributeForm;
import com.ralrerix.web.objects.WebElementSource;
import com.ralrerix.web.objects.WebExpression;
import com.ralrerix.web.objects.WebNode;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebObjectsFactory;
import com.ralrerix.web.objects.WebSessionInfo;
import com.ralrerix.web.transform.TransformDoesNotExistException;

import org.w3c.dom.Document;

class ExpressionDisplayBeanImpl extends AbstractWebBean implements ExpressionDisplayBean {
	private static final String CLASSNAME = "com.ralrerix.web.beans.ExpressionDisplayBeanImpl";
    
	/**
	 * Expression set through setExpression; while it is null, getExpression falls back to the
	 * context's original expression.
	 */
	private WebExpression expression;
 
	/**
	 * Cached context, filled by setContext or on the first getContext call that finds a suitable
	 * target bean.
	 */
	private ExpressionBeanContext context;
	
	/**
	 * Edit state cannot be changed on this bean; any value throws.
	 */
	public void setIsEditable(boolean value){
		throw new UnsupportedOperationException("Cannot call setIsEditable on an ExpressionDisplayBean.");
	}
	
    
    ExpressionDisplayBeanImpl() {
    }
    
    ExpressionDisplayBeanImpl(WebSessionInfo sessionInfo) {
        setSessionInfo(sessionInfo);
    }
    
    /**
     * Also reached from the session-info constructor, so init runs after each session change as
     * well as after reset.
     */
    public void setSessionInfo(WebSessionInfo value) throws IllegalArgumentException {
        super.setSessionInfo(value);
        init();
    }

    protected WebEventHandler newDefaultEventHandler() {
        return new ExpressionEventHandlerImpl();
    }



	/**
	 * Uses the shared WebObjectsFactory instance when the superclass has no factory.
	 */
	protected WebObjectsFactory getWebObjectsFactory()
	{
		WebObjectsFactory factory = super.getWebObjectsFactory();
		if (factory == null)
		{
			factory = WebObjectsFactory.getInstance();
		}
		return factory;
	}

    
    /**
     * Example: with no expression set and a context whose original expression is E, this returns
     * E; with neither set, it returns null.
     */
    public WebExpression getExpression(){
    	if(this.expression != null){
    		return expression;
    	}else{
    		return getOriginalExpression();
    	}
	}
		
    
	/**
	 * Fixed at 1, since setExpressionEditMode always throws.
	 */
	public int getExpressionEditMode(){
		return 1;
	}
	
	
	public void setExpressionEditMode(int mode){
		throw new UnsupportedOperationException("Cannot set the edit mode of an ExpressionDisplayBean.");
	}
	
	
	public int getActiveOperatorNodeKey(){
		return 0;
	}
	
	WebNode getActiveOperatorNode(){
		return null;
	}
		
	public void setActiveOperatorNodeKey(int nodeKey, boolean updateActiveObject){
		throw new UnsupportedOperationException("Cannot set the active operator node key of an ExpressionDisplayBean.");
	}
	
	/**
	 * The search and selection queries here return fixed neutral values: no active object, an
	 * empty pattern and no case matching. The search setters discard their input.
	 */
	public WebObjectInfo getActiveObject(){return null;}
	
	public String getUserSearchPattern(){return "";}
	public void setUserSearchPattern(String searchPattern){}
	public boolean getMatchCase(){return false;}
	public void setMatchCase(boolean matchCase){}
	
	/**
	 * Never reports a change and always passes validation, so callers that check these before
	 * committing never try to commit.
	 */
	public boolean isModified(){return false;}
	public boolean validate(){return true;}
	public void acceptChange(){
		throw new UnsupportedOperationException("Cannot call acceptChange on an ExpressionDisplayBean.");
	}

	public void undoChange(){
		throw new UnsupportedOperationException("Cannot call undoChange on an ExpressionDisplayBean.");
	}

	public void synchronize(){
		throw new UnsupportedOperationException("Cannot call synchronize on an ExpressionDisplayBean.");
	}

	public void resetChanges(){
		throw new UnsupportedOperationException("Cannot call resetChanges on an ExpressionDisplayBean.");
	}
	
	
	public int getType(){
		return 513;
	}
	
	protected void reset() {
		super.reset();
		init();
	}

	void init() {
	}

	/**
	 * Collecting data only moves the XML status to 3; nothing is fetched for the expression or the
	 * context.
	 */
	protected void doCollectData() throws WebBeanException {
		super.setXMLStatus(3);
	}

	/**
	 * Neither writes nor reads flat state, and saveXMLState and getStateHandler add nothing
	 * either, so the expression and context are not carried through serialized state.
	 */
	protected void doFlatState(FlatStateSerializer ser, int persistMode, FlatStateTokenizer tok) {
		return;
	}

	protected void saveXMLState(XMLStateSerializer ser, int oid) {
	}



	protected AbstractHandler getStateHandler() {
		return null;
	}

	/* (non-Javadoc)
	 * @see com.ralrerix.web.beans.ExpressionBean#getDocument()
	 */
	public Document getDocument() throws WebBeanException {
		// There is no need to generate the expression in XML format
		return null;
	}
	
	public WebBeanError getValidationErrorInfo()
	{
		return null;
	}
	
	public Scrollable getIncrementalFetch()
	{
		return null;
	}
	
	/**
	 * A missing context and an MSTRCheckedException from the context both give null, so callers
	 * cannot tell the two apart.
	 */
	WebExpression getOriginalExpression(){
		try{
			if(getContext() == null){
				return null;
			}
			return getContext().getOriginalExpression();
		}catch(MSTRCheckedException ce){
			return null;
		}
	}
	
	
	public boolean isEditable(WebNode node) {
		return false;
	}

	public boolean isEditable() {
		return false;
	}
	
	/**
	 * Before rethrowing, records the error info and XML status 4 on this bean, so the bean shows
	 * the failure even if the caller catches the exception.
	 */
	public void populateObject(WebObjectInfo obj)
	throws com.ralrerix.web.beans.WebBeanException
	{
		try {
			obj.populate();	
		} catch (WebObjectsException e) { 
			this.setErrorInfo(new WebBeanErrorImpl(e));
			this.setXMLStatus(4);
			throw new WebBeanException(e);
		}
	}
	
	/**
	 * The target bean is adopted only when nothing is cached and it implements
	 * ExpressionBeanContext. Once a context is cached, later target changes are ignored unless
	 * setContext replaces it.
	 */
	private ExpressionBeanContext getContext(){
		if((context == null) &&
		   (getTargetBean() != null) &&
		   (getTargetBean() instanceof ExpressionBeanContext)){
			
			this.context = (ExpressionBeanContext)this.getTargetBean();
		}
		return this.context;
	}
	
	public void setContext(ExpressionBeanContext context){
		this.context = context;
	}
	
	public boolean validateOperands(WebNode operator){
		return true;
	}
	
	public int getExpressionBeanType(){
		return 11;
	}
	
	/**
	 * Passing null brings back the fallback to the context's original expression.
	 */
	public void setExpression(WebExpression expression){
		this.expression = expression;
	}
	public void setValidationErrorInfo(WebBeanError error) {}

	/**
	 * The cast throws ClassCastException unless the instance is a TransformInstanceImpl; the
	 * output is produced before the cache flag is cleared.
	 */
	protected MarkupOutput transform(TransformInstance instance) throws TransformDoesNotExistException {
		MarkupOutput output = super.transform(instance);
		
		// Disabling the cache.
		TransformInstanceImpl transformInstance = (TransformInstanceImpl) instance;
		transformInstance.setCacheValid(false);
		return output;
	}	
	
	public WebElementSource getElementSource(WebAttribute attr) throws WebObjectsException, WebBeanException
	{
		return attr.getElementSource();
	}
	
	/**
	 * Either exception from fetching the element source is logged as a warning and answered with
	 * false instead of being thrown.
	 */
	public boolean canSelectElements(WebAttribute attr)
	{
		try {
			return WebTools.canSelectElements(attr, getElementSource(attr));
		} catch (WebObjectsException e) {
			Log.logger.logp(Level.WARNING,CLASSNAME,"canSelectElements","Could not populate the attribute info from MD.", e);
			return false;
		} catch (WebBeanException e) {
			Log.logger.logp(Level.WARNING,CLASSNAME,"canSelectElements","Could not populate the attribute info from MD.", e);
			return false;
		}
	}
	
	/**
	 * Gives the same answer as canSelectElements: whenever elements can be selected, they are to
	 * be selected.
	 */
	public boolean shallSelectElements(WebAttribute attr)
	{
		return this.canSelectElements(attr);
	}

	public WebAttributeForm chooseDefaultForm(WebAttribute attr) throws WebException, IndexOutOfBoundsException, WebBeanException, WebObjectsException
	{
		return null;
	}
    
    public void setRHS(WebObjectInfo pageBy)
    {
    }

    public WebObjectInfo getRHS()
    {
    	return null;
    }

}
