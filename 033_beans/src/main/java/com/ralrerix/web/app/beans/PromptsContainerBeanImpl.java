package com.ralrerix.web.app.beans;

import com.ralrerix.utils.ReflectionHelper;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.cache.PropertiesCache;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.beans.ExpressionPromptBean;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.PromptBean;
import com.ralrerix.web.beans.PromptDefinitionBean;
import com.ralrerix.web.beans.PromptsBean;
import com.ralrerix.web.beans.TransformInstance;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.objects.WebProperties;
import com.ralrerix.web.objects.WebProperty;
import com.ralrerix.web.transform.KeyDoesNotExistException;
import com.ralrerix.web.transform.StyleRequestContext;
import com.ralrerix.web.transform.TransformDoesNotExistException;
import com.ralrerix.web.transform.WebTransformException;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * <p>
 * Container class for tracking, hosting and managing the PromptAppBean subclasses required to edit prompts. 
 */
class PromptsContainerBeanImpl extends AbstractPersistableAppComponent implements PromptsContainerBean {

    /**
     * Holds the one bean made visible at the end of init; in one-by-one mode it is the only
     * visible one, and null when no first prompt was found.
     */
    private PromptAppBean _openStyleBean; //styleBean that is currently loaded.
    public static final String PROMPT_APP_BEAN_CONSTANT =   "ConstantPrompt";
    public static final String PROMPT_APP_BEAN_ELEMENTS =   "ElementsPrompt";
    public static final String PROMPT_APP_BEAN_OBJECTS =    "ObjectsPrompt";
    public static final String PROMPT_APP_BEAN_DIMTY =      "DimtyPrompt";
    public static final String PROMPT_APP_BEAN_EXPRESSION = "ExpressionPrompt";
    public static final String PROMPT_APP_BEAN_HIERARCHY =  "HierarchyExpressionPrompt";
    public static final String PROMPT_APP_BEAN_ELEMENT_DEFN = "ElementsPromptDefinition";


    
    private static final String CLASS_NAME = "com.ralrerix.web.app.beans.PromptsContainerBeanImpl";
    /**
     * Keeps open-prompt order so indexOf gives the current position; promptAppBeanLookUp indexes
     * the same beans by prompt key. Both stay null until the first bean is created.
     */
    private List<PromptAppBean> promptAppBeanCollection;
    private Map<String, PromptAppBean> promptAppBeanLookUp;
    
    //Cached references to important beans.
    private PromptsBean _promptsBean;
    private int _totalOpenPrompts = 0;
    
    
   /**
    * Only read when required prompts go first: while false, init jumps to the first open prompt
    * instead of the prompts bean's selected prompt.
    */
   private boolean _promptsAlreadyLoaded = false;
   private Boolean _showRequiredFirst;
   private Boolean _displayPromptsOneByOne;

    /**
     * Built lazily by getOpenPrompts and cleared by resetCollections, so each init rebuilds it.
     */
    private List<PromptBean>_allOpenPrompts;
   
    private Boolean _useWebBlocks;
    /**
     * Cleared by computeUseWebBlocksFromPrompts as soon as one open prompt lacks UseWebBlocks =
     * "-1"; the case-by-case preference then depends on it.
     */
    private boolean _useWebBlocksFromPrompt = true;
    /**
     * Remembers every style added in web-blocks mode so updateTransforms can add it again when the
     * flag changes; a style keeps the first context it was added with.
     */
    private Map<String, StyleRequestContext> addedStyles;
    private boolean _isMobile = false;
    
    //value of this map is class name and style separated by a comma.
    
    private static Map<String, String> promptAppBeanNameTable;
    
    static {
    	// Defaults must go in first so the properties file can override single entries and leave
    	// the rest.
    	initDefaultImpl();
    	replaceWithPropertyFile();
    }

	public PromptsContainerBeanImpl() {
	}

	private static void initDefaultImpl() {
		promptAppBeanNameTable = new HashMap<String, String>();
		promptAppBeanNameTable.put(PROMPT_APP_BEAN_CONSTANT,    "com.ralrerix.web.app.beans.PromptConstantAppBeanImpl,PromptConstantWidgetStyle");
		promptAppBeanNameTable.put(PROMPT_APP_BEAN_ELEMENTS,    "com.ralrerix.web.app.beans.PromptElementsAppBeanImpl,PromptElementWidgetStyle");
		promptAppBeanNameTable.put(PROMPT_APP_BEAN_OBJECTS,     "com.ralrerix.web.app.beans.PromptObjectAppBeanImpl,PromptObjectWidgetStyle");
		promptAppBeanNameTable.put(PROMPT_APP_BEAN_DIMTY,       "com.ralrerix.web.app.beans.PromptDimtyAppBeanImpl,PromptDimtyWidgetStyle");
		promptAppBeanNameTable.put(PROMPT_APP_BEAN_EXPRESSION,  "com.ralrerix.web.app.beans.PromptExpressionAppBeanImpl,PromptExpressionWidgetStyle");
		promptAppBeanNameTable.put(PROMPT_APP_BEAN_HIERARCHY,   "com.ralrerix.web.app.beans.PromptHierarchyAppBeanImpl,PromptHierarchyWidgetStyle");
		promptAppBeanNameTable.put(PROMPT_APP_BEAN_ELEMENT_DEFN,"com.ralrerix.web.app.beans.PromptElementsAppBeanImpl,PromptElementWidgetDefinitionStyle");
	}
    
    private static final String PROMPTAPPBEAN_IMPL_PROPS = "PromptAppBeans.properties";
    		
    /**
     * Any key in the file is copied, including keys that match no PROMPT_APP_BEAN_ constant; those
     * are never looked up.
     */
    private static void replaceWithPropertyFile(){
    	//override the default impl class and style of each promptAppBean type with entries from the properties file.
		Properties beanImplProperties = PropertiesCache.getProperties(PROMPTAPPBEAN_IMPL_PROPS );
		if(beanImplProperties != null){  //we may have none of these. 
			for(Enumeration impl = beanImplProperties.keys(); impl.hasMoreElements(); ){
				Object key = impl.nextElement();
				promptAppBeanNameTable.put((String)key, (String)beanImplProperties.get(key)); 
			}
		}
    }


	/**
	 * Initializes the container from the parent prompts bean of the given prompt.
	 * @param parentBean
	 * @throws WebBeanException 
	 */
	public void init(PromptBean parentBean) throws WebBeanException{
		// The prompt's parent must be a PromptsBean, otherwise the cast throws ClassCastException.
		init((PromptsBean)parentBean.getParent());
	}
	/**
	 * Initializes the container from the given prompts bean.
	 * @param pb
	 * @throws WebBeanException 
	 */
	public void init(PromptsBean pb) throws WebBeanException{
		if(Log.logger.isLoggable(Level.FINE)){ 
			Log.logger.entering(CLASS_NAME, "init", pb);
		}
		
		_promptsBean = pb;
		//nothing to set up unless web blocks may be used.
		if(!shouldCheckPromptsForUseWebBlocks() && !useWebBlocks()){
			return;
		}

		// Reset before the count check, so with zero open prompts the container has no beans left.
		_totalOpenPrompts = _promptsBean.getCount(2);
		
		resetCollections();
		
		//if there are no open prompts, quit early.
		if(_totalOpenPrompts <= 0){
			return ;
		}
		
		//quit early if we're not using web blocks.
		if(shouldCheckPromptsForUseWebBlocks()){
			// Set before any bean is built, because setUseWebBlocks can re-add the styles stored
			// in addedStyles.
			computeUseWebBlocksFromPrompts();
			if(!useWebBlocks()){
				return;
			}
		}

		addPromptAppBean(getOpenPrompts().iterator());
		
		PromptBean firstPrompt = null;
		
		//handle visibility of the promptAppBeans
		firstPrompt = getFirstPromptWithError();
		
		if(firstPrompt == null){
			if(isShowRequiredPromptsFirst() && !_promptsAlreadyLoaded){
				firstPrompt = getFirstOpenPrompt();
			}else{
				
				//if the prompt is open, use the prompt object selected.
				//otherwise, display the first open prompt.
				firstPrompt = _promptsBean.getPromptBean();
				
				// getPromptBean is assumed non-null here; a closed selection falls back to the
				// first open prompt.
				if(firstPrompt.getWebPrompt().isClosed()){
					firstPrompt = getFirstOpenPrompt();
				}
			}
		}
		
		//now that everything is set up, and we know which style to show first, reset the currentPromptPosition.
		if(firstPrompt != null){
			// Must follow addPromptAppBean, which hides every bean in one-by-one mode; only this
			// one is shown again.
			getPromptsBean().setCurrentPromptPosition(firstPrompt.getPromptPosition());
			_openStyleBean = promptAppBeanLookUp.get(firstPrompt.getWebPrompt().getKey());
			if(_openStyleBean != null){
				_openStyleBean.setVisible(true);
			}
		}
		
	
	}
	
	private void computeUseWebBlocksFromPrompts() throws WebBeanException{
		//definitions always use web blocks.
		if(this.isForDefinition()){
			setUseWebBlocks(true);
			return;
		}
		boolean useWebBlocks = true; 
		for(PromptBean pb : getOpenPrompts()) {
			// Any value other than "-1", including a missing property (null), turns web blocks off
			// for the whole container.
			String useWebBlock = getDisplayPropertyValue(pb, "UseWebBlocks");
			if(!"-1".equals(useWebBlock)){
				useWebBlocks = false;
				_useWebBlocksFromPrompt = false;
				break;
			}
		}
		setUseWebBlocks(useWebBlocks);
	}
	
	private boolean isForDefinition(){
		return _promptsBean != null && _promptsBean.getParent() instanceof PromptDefinitionBean;
	}
	
	private String getDisplayPropertyValue(PromptBean pb, String displayPropName){
		WebProperties webProps = pb.getWebPrompt().getDisplayProperties();
		WebProperty displayStyle = webProps.getByName(displayPropName);
		String value = null;
		if(displayStyle != null){
			value = displayStyle.getValue();
		}
		return value;
	}
	
	/**
	 * Cached on first call. With required-first on, the list holds the prompts returned for filter
	 * 10 followed by those for 18; otherwise it holds those for filter 2.
	 */
	public List<PromptBean> getOpenPrompts() throws WebBeanException{
		if(_allOpenPrompts == null){
			_allOpenPrompts = new ArrayList<PromptBean>(_totalOpenPrompts);
			if(isShowRequiredPromptsFirst()){
				Iterator iter = _promptsBean.getPromptBeans(10);
				while(iter.hasNext()){
					_allOpenPrompts.add((PromptBean)iter.next());
				}
				iter =  _promptsBean.getPromptBeans(18);
				while(iter.hasNext()){
					_allOpenPrompts.add((PromptBean)iter.next());
				}
			}else{
				Iterator iter = _promptsBean.getPromptBeans(2);
				while (iter.hasNext()) {
					_allOpenPrompts.add((PromptBean)iter.next());
				}
			}
		}
		return _allOpenPrompts;
	}
	
	private void resetCollections(){
		_allOpenPrompts = null;
		promptAppBeanCollection = null;
		promptAppBeanLookUp = null;
		
	}
	
	/**
	 * Returns null when no prompt is open.
	 */
	private PromptBean getFirstOpenPrompt() throws WebBeanException{
		PromptBean firstPrompt = null;
		Iterator promptBeanIter = getOpenPrompts().iterator();
		if(promptBeanIter.hasNext()){
			firstPrompt = (PromptBean)promptBeanIter.next();
		}
		return firstPrompt;
	}
	
	//assumes that the prompts are already filtered.
	private PromptBean getFirstPromptWithError() throws WebBeanException{
		PromptBean p = null;
		for(PromptBean pb : getOpenPrompts()) {
			if(pb.getValidationInfo() != null){
				p = pb;
				break;
			}
		}
		return p;
	}
	
	/**
	 * Query the preference endpoint for the Required first state.
	 * 
	 * 
	 *  @return  true ==  show the first open, required prompt style.
	 *  		
	 */
	public boolean isShowRequiredPromptsFirst(){
		if(_showRequiredFirst == null){
			_showRequiredFirst = Boolean.FALSE;
			if(getAppContext() != null && getAppContext().getPreferences() != null) {
				String requireFirstPreference = getAppContext().getPreferences().getValue("promptsRequiredFirst");
				
				// Only the exact string "1" turns this on; an absent or empty preference leaves it
				// false and is cached that way.
				if(StringUtils.isNotEmpty(requireFirstPreference) && "1".equals(requireFirstPreference)){
					_showRequiredFirst = Boolean.TRUE;
				}
			}
		}
		return _showRequiredFirst.booleanValue();
	}

	/**
	 * Query the preference endpoint for the prompts display mode.
	 * 
	 *  @return  true ==  display the prompts one by one.
	 */
	private boolean isOneByOneDisplayMode(){
		if(_displayPromptsOneByOne == null){
			_displayPromptsOneByOne = Boolean.FALSE;
			if(getAppContext() != null && getAppContext().getPreferences() != null) {
				String displayType = getAppContext().getPreferences().getValue("promptsMode");
				
				// Only "2" means one by one; the result is cached for the life of the bean.
				if(StringUtils.isNotEmpty(displayType) && "2".equals(displayType)){
					_displayPromptsOneByOne = Boolean.TRUE;
				}
			}
		}
		return _displayPromptsOneByOne.booleanValue();
	}
	
	
	/**add one or more promptAppBeans to this container
	 * 
	 * @param iter
	 */
	private void addPromptAppBean(Iterator<PromptBean> iter){
		while(iter.hasNext()){
			addPromptAppBean(iter.next());
		}
	}
	
	/**
	 * A prompt whose key already has a bean is reused, not rebuilt, but still gets its visibility
	 * and open flag reset.
	 */
	private void addPromptAppBean(PromptBean pb){
		if(pb != null){
			final String key = pb.getWebPrompt().getKey();
			PromptAppBean promptAppBean = null;
			if(promptAppBeanLookUp != null){
				promptAppBean = promptAppBeanLookUp.get(key);
			}
			if(promptAppBean == null){
				promptAppBean = createPromptAppBean(pb);
				if(promptAppBean != null){
					if(promptAppBeanCollection == null){
						promptAppBeanCollection = new ArrayList<PromptAppBean>(_totalOpenPrompts);
					}
					promptAppBeanCollection.add(promptAppBean);
					if(promptAppBeanLookUp == null){
						promptAppBeanLookUp = new HashMap<String, PromptAppBean>(_totalOpenPrompts);
					}
					// The map and list are created lazily, sized to the open prompt count.
					promptAppBeanLookUp.put(pb.getWebPrompt().getKey(), promptAppBean);		
				}
			}
			if(promptAppBean != null){
				promptAppBean.setVisible(!isOneByOneDisplayMode());
				promptAppBean.setIsOpen(true);
			}
		}
	}
	
	private boolean isDHTML(){
		return getOutputFormat() == 2;
	}
	
	/**
	 * method to set flag of mobile into prompts container
	 * 
	 * @param isMobile
	 *            it indicate if the prompts contains is used in mobile
	 */
	public void setMobile(boolean isMobile)
	{
		_isMobile = isMobile;
	}
	
	/**
	 * method to check if the prompts contains is used in mobile
	 * 
	 * @return true if it is used in mobile, otherwise return false
	 */
	public boolean isMobile()
	{
		return _isMobile;
	}
	
	//look up the impl class and style for the prompt type in promptAppBeanNameTable.
	private String getPropertyValueForPrompt(PromptBean pb){
		String propertyValue = null;
		// Unlisted prompt types give null, and createPromptAppBean then makes no bean.
		switch(pb.getWebPrompt().getPromptType()) {
		    case 1: 
		    	propertyValue = promptAppBeanNameTable.get(PROMPT_APP_BEAN_CONSTANT);
		        break;
		    case 2:
		        if(isForDefinition()){
		        	propertyValue = promptAppBeanNameTable.get(PROMPT_APP_BEAN_ELEMENT_DEFN);
		        }else{
		        	propertyValue = promptAppBeanNameTable.get(PROMPT_APP_BEAN_ELEMENTS);
		        }
		        break;
		    case 3:
		    	try{
		    		switch(((ExpressionPromptBean)pb).getBeanExpressionType()){
		    		case 6: 
		    		case 7: 
		    		case 8: 
		    			propertyValue = promptAppBeanNameTable.get(PROMPT_APP_BEAN_HIERARCHY);
		    			break;
		    		default:
		    			propertyValue = promptAppBeanNameTable.get(PROMPT_APP_BEAN_EXPRESSION);
		    			break;
		    		}
		    	} catch(WebBeanException we){
		    		// When the expression type can't be read, the plain expression entry is used.
		    		propertyValue = promptAppBeanNameTable.get(PROMPT_APP_BEAN_EXPRESSION);
		    	}
		    	break;
		    case 4:
		    	propertyValue = promptAppBeanNameTable.get(PROMPT_APP_BEAN_OBJECTS);
		    	break;
		    case 5:
		    	propertyValue = promptAppBeanNameTable.get(PROMPT_APP_BEAN_DIMTY);
		    	break;
		}
		return propertyValue;
	}
	
	/**
	 * Assumes DisplayStyle and CustomStyle, and UseFolderStructure for object and expression
	 * prompts, exist; a missing one throws NullPointerException. Clearing CustomStyle makes
	 * createPromptAppBean fall back to the default style.
	 */
	private void setPropertiesForMobile(PromptBean pb){
		WebProperties webProps = pb.getWebPrompt().getDisplayProperties();
		WebProperty displayStyle = webProps.getByName("DisplayStyle");
		WebProperty customStyle = webProps.getByName("CustomStyle");
		customStyle.setValue(null);
		switch(pb.getWebPrompt().getPromptType()) {
		    case 1: 
		    	displayStyle.setValue("Text box");
		        break;
		    case 2:
		    case 5:
		    	displayStyle.setValue("Cart");
		        break;
		    case 3:
		    	try{
		    		// Expression types outside 1 to 8 keep their display style.
		    		switch(((ExpressionPromptBean)pb).getBeanExpressionType()){
		    		case 1:
		    		case 2: 
		    		case 3: 
		    		case 4: 
		    		case 5: 
		    		case 6: 
		    		case 7: 
		    		case 8:
		    			displayStyle.setValue("Cart");
					    webProps.getByName("UseFolderStructure").setValue("0");
		    			break;
		    		}
		    	} catch(WebBeanException we){
		    		displayStyle.setValue("Cart");
		    	}
		    	break;
		    case 4:
		    	displayStyle.setValue("Cart");
			    webProps.getByName("UseFolderStructure").setValue("0");
		    	break;
		}
		
	}
	
	
	private PromptAppBean createPromptAppBean(PromptBean pb){
		PromptAppBean promptAppBean = null;
		int fallBack = 1;
		//obtain the class name and default style for the prompt type
		String propertyValue = getPropertyValueForPrompt(pb);
		// The class name is everything before the first comma of the table entry.
		String className = propertyValue != null ? propertyValue.substring(0,propertyValue.indexOf(",")) : null;
		// Whitelist the class name.
		ReflectionHelper.addAllowedClassName(className);
		if (_isMobile) {
			setPropertiesForMobile(pb);	
		}
		promptAppBean = (PromptAppBean)getPromptAppBeanClass(pb, className);
		//if we have a bean, transform it with the custom style or the default style
		if(promptAppBean != null){ 
			String style = getDisplayPropertyValue(pb, "CustomStyle");
			if(StringUtils.isEmpty(style)){
				if(propertyValue != null){
					style = propertyValue.substring(propertyValue.indexOf(",") + 1);
				}
			    // fallBack 0 means the default style is already in use, so a failure is not
			    // retried with the same style.
			    fallBack = 0;
			}

			// Named by prompt position, so a bean from an earlier init at the same position is
			// replaced.
			String paramName = "pab_" + pb.getPromptPosition();
			promptAppBean.setName(paramName);
			//remove any existing child with this name.
			if(getChild(paramName) != null){
				removeChild(paramName);
			}
			promptAppBean.setParent(this);
			promptAppBean.setBeanContext(_beanContext);
			promptAppBean.setOutputFormat(getOutputFormat());
			try {
				promptAppBean.addTransformByStyle(style);
			} catch (WebTransformException we) {
				WebBeanException wbe = new WebBeanException(StringUtils.replaceString(getDescriptor(6087), "#", style), we);
				Log.logger.logp(Level.SEVERE, CLASS_NAME, "createPromptAppBean", "EXCEPTION", wbe);
				// The error is attached to the prompt, so getFirstPromptWithError on a later init
				// opens this prompt first.
				promptAppBean.getPromptBean().setValidationInfo(new WebAppBeanErrorImpl(wbe));
				if(fallBack != 0){
					try{
						//Fallback to the default style of the impl class
						if(propertyValue!=null){
							promptAppBean.addTransformByStyle(propertyValue.substring(propertyValue.indexOf(",") + 1));
						}
					}catch(WebTransformException ei){
						// The first exception is logged here, not the fallback one.
						Log.logger.logp(Level.SEVERE, CLASS_NAME, "createPromptAppBean", "EXCEPTION", we);
					}
				}
			}
		}
		return promptAppBean;
	}
	
	
	public PromptsBean getPromptsBean(){
		return _promptsBean;
	}
	
	/**
	 * Throws NullPointerException when no bean was ever created.
	 */
	PromptAppBean getPromptAppBeanByKey(String key){
		return promptAppBeanLookUp.get(key);
	}

	public List<PromptAppBean> getPromptAppBeans() {
		if(promptAppBeanCollection != null){
			return promptAppBeanCollection;
		}
		return Collections.emptyList();
	}

    public int getCurrentPromptAppBeanIndex() {
    	if(promptAppBeanCollection != null && _openStyleBean != null){
    		// Returns -1 if the open bean is not in the list, and 0 when nothing is set up.
    		return promptAppBeanCollection.indexOf(_openStyleBean);
    	}
    	return 0;
    }

	public void setPromptsLoaded(boolean loaded) {
		_promptsAlreadyLoaded = loaded;
	}
	
	/**
	 * get the value of useWebBlocks flag in PromptsContainer, which indicates whether using web blocks to display the prompts 
	 * @return the value of useWebBlocks flag
	 */
	public boolean useWebBlocks(){
		if(_useWebBlocks == null){
			setUseWebBlocks(computeUseBlocks());
		}
		
		return _useWebBlocks.booleanValue();
	}
	
	/**
	 * set the value of useWebBlocks flag in PromptsContainer, which indicates whether using web blocks to display the prompts 
	 */
	public void setUseWebBlocks(boolean flag){
		// Transforms are only re-added when the value actually changes.
		if(_useWebBlocks == null || (_useWebBlocks.booleanValue() != flag)){
			_useWebBlocks = flag ? Boolean.TRUE : Boolean.FALSE;
			updateTransforms();
		}
	}
	
	private void updateTransforms(){
		if(addedStyles != null){
			for (String key : addedStyles.keySet()) {
				try {
					// super.addTransformByStyle is used when blocks are on; when off, styles are
					// passed to the prompts bean.
					addTransformByStyle(key, addedStyles.get(key));
				} catch (WebTransformException e) {
					//ignored, continue with the next style
				}
			}
		}
	}
	
	/**
	 * Web blocks need DHTML. Preference "1" always uses them, "3" leaves it to the prompts.
	 */
	private boolean computeUseBlocks(){
		//If in online mode, use web blocks to display prompts
		return isDHTML() &&
				(//In prompts definition, always use web blocks 
				 isForDefinition() ||
				 //if the useWebBlocksForPromptDisplay preference is always checked, use web blocks
				 "1".equals(getUseBlocksPreference()) ||
				 //if the useWebBlocksForPromptDisplay preference is case by case and the UseWebBlocks flag = -1, use web blocks
				 ("3".equals(getUseBlocksPreference()) && checkPromptLevelSwitch()));
	}
	
	private boolean shouldCheckPromptsForUseWebBlocks(){
		return isDHTML() && ("3".equals(getUseBlocksPreference()));
	}
	
	private boolean checkPromptLevelSwitch(){
		return _useWebBlocksFromPrompt;
	}
	
	private String getUseBlocksPreference(){
		// Throws NullPointerException if the app context or its preferences are null, unlike the
		// other preference getters.
		return getAppContext().getPreferences().getValue("useWebBlocksForPromptDisplay");
	}

	/**
	 * Without web blocks, rendering is passed to the prompts bean; with neither, the result is
	 * null.
	 */
	public MarkupOutput transform(String transformStyle)
			throws KeyDoesNotExistException,
			TransformDoesNotExistException {
		if(useWebBlocks()){
			return super.transform(transformStyle);
		}else if(_promptsBean != null){
			return _promptsBean.transform(transformStyle);
		}else{
			return null;
		}
	}

	public MarkupOutput transform() throws TransformDoesNotExistException {
		if(useWebBlocks()){
			return super.transform();
		}else if(_promptsBean != null){
			return _promptsBean.transform();
		}else{
			return null;
		}
	}

	public boolean hasTransform() {
		if(useWebBlocks()){
			return super.hasTransform();
		}else if(_promptsBean != null){
			return _promptsBean.hasTransform();
		}else{
			return false;
		}
	}

	public boolean hasTransform(String transformStyle) {
		if(useWebBlocks()){
			return super.hasTransform(transformStyle);
		}else if(_promptsBean != null){
			return _promptsBean.hasTransform(transformStyle);
		}else{
			return false;
		}
	}

	public TransformInstance addTransformByStyle(String style,
			StyleRequestContext styleRequestContext)
			throws WebTransformException, IllegalArgumentException {
		if(useWebBlocks()){
			if(addedStyles == null){
				addedStyles = new HashMap<String, StyleRequestContext>();
			}
			// The first context registered for a style is the one kept.
			if(!addedStyles.containsKey(style)){
				addedStyles.put(style, styleRequestContext);
			}
			return super.addTransformByStyle(style, styleRequestContext);
		}else if(_promptsBean != null){
			return _promptsBean.addTransformByStyle(style, styleRequestContext);
		}else{
			return null;
		}
	}
	
	protected Object getPromptAppBeanClass(PromptBean pb, String className){
		Object result = null;
		if(className == null){
			Log.logger.logp(Level.WARNING, CLASS_NAME, "getPromptAppBeanClass", "Could not find the impl class.");
			return result;
		}
		try{
			//use the constructor which has only one parameter --pb
			Constructor c = ReflectionHelper.classForName(className).getConstructor(PromptBean.class);
			Object[] paramArry = new Object[1];
			paramArry[0] = pb;
			result = c.newInstance(paramArry);
		}catch(Exception e){
			Log.logger.logp(Level.SEVERE, CLASS_NAME, "getPromptAppBeanClass", "EXCEPTION", e);
		}
		return result;
	}
	
}
