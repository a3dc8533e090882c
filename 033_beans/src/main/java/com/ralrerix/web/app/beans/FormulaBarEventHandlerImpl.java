/*
 * Handles requests from a formula bar that edits metric aliases and formulas, either in a report
 * view's template (mode 0) or in a dataset-based target bean. processRequest sends event 12001 to
 * initializeProperties and hands every other event to the superclass. initializeProperties finds
 * the view bean, parses its template elements and copies the alias, formula, flags and selected
 * index from the request into the bean and into this handler's fields. handleApply calls
 * initializeProperties first, because the helpers it then calls read those fields. Each helper
 * builds a WebEvent, wraps it in StringRequestKeys and submits it to the view or target bean;
 * error codes become user messages through getErrorMessage.
 */
package com.ralrerix.web.app.beans;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.StringRequestKeys;
import com.ralrerix.web.app.utils.TemplateElement;
import com.ralrerix.web.app.utils.TemplateParser;
import com.ralrerix.web.beans.RWBean;
import com.ralrerix.web.beans.ReportBean;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.beans.ViewBean;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.beans.WebComponent;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.beans.WebException;
import com.ralrerix.web.objects.rw.RWUserMetric;
import com.ralrerix.web.objects.rw.RWUserMetrics;

import java.util.ArrayList;

/**
 * Package-private handler. setWebComponent casts its component to FormulaBarBean, and
 * getSupportedWebComponentType reports that same class.
 */
class FormulaBarEventHandlerImpl extends AbstractEditorEventHandler
{
	/* -----------------------    INSTANCE ATTRIBUTES       ---------------------------------------------------  */

	private final static String CLASS_NAME = "com.ralrerix.web.app.beans.FormulaBarEventHandlerImpl";

	/**
	 * Holds the same object the superclass stores as its web component, typed so that
	 * FormulaBarBean methods can be called without a cast.
	 */
	private FormulaBarBean _formulaBarBean;
	/**
	 * The view whose template is edited. initializeProperties sets it from a ReportBean's view
	 * bean or from an RWBean's definition bean; if neither case applies, it keeps its previous
	 * value.
	 */
	private ViewBean _vb;
	/**
	 * Set on each initializeProperties call. Its argument names are the request keys for the
	 * alias, formula, flags and selected index.
	 */
	private WebEvent _event;
	
	/**
	 * Holds raw TemplateElement objects from TemplateParser, read by position through
	 * _selectedElementIndex. That index must therefore refer to the same element order the parser
	 * produced.
	 */
	private ArrayList _templateElementList ;
	
	// Index of the selected template element; 0 is the corner element used to insert a new metric
	private int _selectedElementIndex = 0;
	// Active view for RW
	private String _activeViewKey;

	/* -----------------------    Constructor       ---------------------------------------------------  */

	FormulaBarEventHandlerImpl()
	{
		super();
		setHandlerType( 12);// Formula Bar
	}

	/* -----------------------    INTERNALS       ---------------------------------------------------  */

	/**
	 * Sets the WebComponent for this event handler.
	 * @param webcomponent The WebComponent to set.
	 */
	public void setWebComponent(WebComponent webcomponent)
	{
		final String METHOD_NAME = "setWebComponent";

		if ( com.ralrerix.web.app.beans.Log.logger.isLoggable( com.ralrerix.utils.log.Level.FINE))
			com.ralrerix.web.app.beans.Log.logger.entering( CLASS_NAME, METHOD_NAME, new Object[] {webcomponent});
		
		// The superclass stores the component before the cast. A component that is not a
		// FormulaBarBean throws ClassCastException here, after the superclass already holds it.
		super.setWebComponent( webcomponent);
		_formulaBarBean = (FormulaBarBean) webcomponent;
		
		if ( com.ralrerix.web.app.beans.Log.logger.isLoggable( com.ralrerix.utils.log.Level.FINE))
			com.ralrerix.web.app.beans.Log.logger.exiting( CLASS_NAME, METHOD_NAME);
	}

	/**
	 * Gets the WebComponent for this event handler.
	 * @return The WebComponent for this event handler.
	 */
	public WebComponent getWebComponent()
	{
		final String METHOD_NAME = "getWebComponent";
		
		if ( com.ralrerix.web.app.beans.Log.logger.isLoggable( com.ralrerix.utils.log.Level.FINE))
			com.ralrerix.web.app.beans.Log.logger.entering( CLASS_NAME, METHOD_NAME);
		
		if ( com.ralrerix.web.app.beans.Log.logger.isLoggable( com.ralrerix.utils.log.Level.FINE))
			com.ralrerix.web.app.beans.Log.logger.exiting( CLASS_NAME, METHOD_NAME, _formulaBarBean);
		return _formulaBarBean;
	}

	/**
	 * Refreshes handler and bean state from one request: view bean, template elements, edited
	 * alias and formula, pass-through flag and selected element. Nothing is returned, and parse or
	 * bean failures are only logged.
	 */
	private void initializeProperties( RequestKeys keys)
	{
		final String METHOD_NAME = "initializeProperties";
		
		if ( com.ralrerix.web.app.beans.Log.logger.isLoggable( com.ralrerix.utils.log.Level.FINEST))
			com.ralrerix.web.app.beans.Log.logger.entering( CLASS_NAME, METHOD_NAME, new Object[]{keys});
		
		try
		{
			_event = getWebEvent(12001);
	
			// Only mode 0 resolves a view template here. In any other mode, _vb and
			// _templateElementList keep whatever an earlier call left.
			if ( _formulaBarBean.getMode() == 0) {
				ReportBean viewBean = null;
				
				if ( _formulaBarBean.getTargetBean() instanceof ReportBean ) {
					viewBean = (ReportBean) _formulaBarBean.getTargetBean();
					_vb = viewBean.getViewBean();
					if ( _vb != null ) {
						_templateElementList = new TemplateParser( _vb).getTemplateElementList();
					}
				} else if (_formulaBarBean.getTargetBean() instanceof RWBean) {
					RWBean targetBean  = (RWBean)_formulaBarBean.getTargetBean();
					// A value in the request wins over the key the bean remembers, and it is
					// stored back on the bean. Later requests without the key still reach the same
					// view.
					_activeViewKey = keys.getValue(_event.getArgumentName( 12004));
					if (_activeViewKey == null) {
						// If the activeViewKey is null, get from FormulaBarBean.
						_activeViewKey = _formulaBarBean.getActiveViewKey();
					} else {
						// If the activeViewKey is not null, set this value to the FormulaBarBean for later use.
						_formulaBarBean.setActiveViewKey(_activeViewKey);
					}
					if (_activeViewKey != null ) {
						// The definition bean for the active view key is used as the ViewBean
						// whose template is parsed.
						_vb = (ViewBean) ((RWBean)targetBean).getDefinitionWebBean(_activeViewKey);
						if ( _vb != null ) {
							_templateElementList = new TemplateParser( _vb).getTemplateElementList();
						}
					}
				}	
			}
			
			// The event's own key is checked both plain and with the ".x" suffix that HTML image
			// inputs add to their name. If either is present, the edit fields are cleared below;
			// if both are absent, the request values are copied in.
			if ( ( keys.getValue( String.valueOf( 12001 )) == null ) && 
				( keys.getValue( String.valueOf( 12001) + ".x") == null ) ) 
			{
				String alias = keys.getValue(_event.getArgumentName( 12006));
				String dynamicAliasText = keys.getValue(_event.getArgumentName( 12008));
				boolean dynamicAlias = false;
				// Boolean.parseBoolean gives true only for "true", ignoring case. Any other text,
				// such as "1", gives false.
				if ( dynamicAliasText != null )
					dynamicAlias = Boolean.parseBoolean( dynamicAliasText );
				String formula = keys.getValue(_event.getArgumentName( 12007));

				// An empty or missing alias or formula leaves the bean's current value alone. The
				// pass-through flag is reassigned every time, true only for exactly "1".
				if ( StringUtils.isNotEmpty( alias) )
				{
					_formulaBarBean.setActiveAlias(alias);
					_formulaBarBean.setDynamicAliasFlag( dynamicAlias );
				}
				if ( StringUtils.isNotEmpty( formula) )
					_formulaBarBean.setActiveFormula( formula);

				String passThroughText = keys.getValue( _event.getArgumentName( 12010) );
				_formulaBarBean.setPassThrough( "1".equals( passThroughText ) );
			}
			else
			{
				// The dynamic-alias flag is reset along with the text, so no stale flag remains
				// with the cleared alias.
				_formulaBarBean.setActiveAlias("");
				_formulaBarBean.setDynamicAliasFlag( false );
				_formulaBarBean.setActiveFormula("");
			}
	
			String selectedElement = "";
			selectedElement = keys.getValue( _event.getArgumentName( 12002));
			// A missing or non-numeric index throws NumberFormatException, caught below. The
			// active index, child invalidation and error reset are then skipped, and
			// _selectedElementIndex keeps its old value.
			_selectedElementIndex = Integer.parseInt( selectedElement);
	
			_formulaBarBean.setActiveElementIndex( _selectedElementIndex);
	
			// Runs only after the new active element index is set on the bean.
			_formulaBarBean.invalidateChildrenState();
	
			// Clears any message left from an earlier failed apply; the handlers below may set a
			// new one.
			_formulaBarBean.setErrorMessage("");
		}
		catch ( NumberFormatException e)
		{
			// Both failures are only logged and the method returns normally. Callers such as
			// handleApply then go on with whatever fields were set before the exception.
			Log.logger.logp( Level.WARNING, CLASS_NAME, METHOD_NAME, "no selectedElementIndex in request keys");
		}
		catch ( WebBeanException e)
		{
			Log.logger.logp( Level.WARNING, CLASS_NAME, METHOD_NAME, "problems initializing bean");
		}
		
		if ( com.ralrerix.web.app.beans.Log.logger.isLoggable( com.ralrerix.utils.log.Level.FINEST))
			com.ralrerix.web.app.beans.Log.logger.exiting( CLASS_NAME, METHOD_NAME);
	}
	
	/* -----------------------    Methods to handle WebEvents       ---------------------------------------------------  */

	/**
	 * Processes the inbound RequestKeys and fires WebEvents as appropriate.
	 * @param keys The inbound RequestKeys.
	 * @return True if the specified WebEvent was found in the request; false otherwise.
	 */
	public boolean processRequest( RequestKeys keys) throws WebException
	{
		final String METHOD_NAME = "processRequest";
		
		boolean success = false;
		
		if ( Log.logger.isLoggable( Level.FINE))
			Log.logger.entering( CLASS_NAME, METHOD_NAME, new Object[] {keys});
		
		if ( keys != null)
		{
			// Returns null when the request names no event of this handler; processRequest then
			// returns false without delegating.
			WebEvent event = getWebEvent( keys);

			if ( event != null)
			{
				switch ( event.getID())
				{
					case(12001):
					{
						// Only event 12001 is handled here; every other event goes to the
						// superclass's processRequest.
						initializeProperties( keys);
						success = true;
						break;
					}
					default:
					{
						success = super.processRequest(keys);
						break;
					}
				}
			}
		}
		
		if ( Log.logger.isLoggable( Level.FINE))
			Log.logger.exiting( CLASS_NAME, METHOD_NAME, String.valueOf( success));
		return success;
	}
	
	
	/**
	 * A new metric may be inserted only from a metric-type element (type 3). The alias or formula
	 * must also differ from the element's, or the formula must be empty, and the bean must offer
	 * "insert-new-metric". Example: with element alias "Sales" and formula "A+B", the same pair
	 * gives false; alias "Net" or formula "" gives true if the feature is available. alias and
	 * formula must not be null.
	 */
	private boolean isInsertMetricValid(final TemplateElement element, final String alias, final String formula)
	{
		final String METHOD_NAME = "isInsertMetricValid";
		
		if ( Log.logger.isLoggable( Level.FINE))
			Log.logger.entering( CLASS_NAME, METHOD_NAME, new Object[] {element, alias, formula});
		
		boolean isInsertMetricValid = element.type == 3
				&& ( !alias.equals( element.alias ) || !formula.equals( element.formula ) || formula.length() == 0 );
		
		//If WebCapability for "insert-new-metric" is not available, then set isInsertMetricValid to false.
		isInsertMetricValid = isInsertMetricValid && _formulaBarBean.isFeatureAvailable("insert-new-metric");
		
		if ( Log.logger.isLoggable( Level.FINE))
			Log.logger.exiting( CLASS_NAME, METHOD_NAME, String.valueOf(isInsertMetricValid));
		return isInsertMetricValid;
	}
	
	

	/**
	 * Applies the submitted edit and returns the last submit result from the helpers. It returns
	 * false when the alias is rejected. When no helper runs, it returns true.
	 */
	public boolean handleApply(RequestKeys keys) throws WebException
	{
		final String METHOD_NAME = "handleApply";
		
		if ( Log.logger.isLoggable( Level.FINE))
			Log.logger.entering( CLASS_NAME, METHOD_NAME, new Object[] {keys});
		
		boolean shouldSubmit = true;
		
		// Runs again so that _vb, _templateElementList and _selectedElementIndex match this
		// request before they are read.
		initializeProperties( keys);

		String alias = keys.getValue( _event.getArgumentName( 12006));
		String dynamicAliasText = keys.getValue( _event.getArgumentName( 12008));
		String aggFromBaseText = keys.getValue( _event.getArgumentName( 12009));
		boolean dynamicAlias = false;
		Boolean aggFromBase = null;
		// Only the exact value "1" turns pass-through on; a missing key gives false.
		boolean passThrough = "1".equals( keys.getValue( _event.getArgumentName( 12010 ) ) );
		if ( dynamicAliasText != null )
			dynamicAlias = Boolean.parseBoolean( dynamicAliasText );
		// aggFromBase stays null when the request omits it. Null means "no change" in the
		// comparisons below and "not sent" in the requests.
		if( aggFromBaseText != null )
			aggFromBase = Boolean.parseBoolean( aggFromBaseText );
		String formula = keys.getValue( _event.getArgumentName( 12007));
		
		//If alias is not valid, do not proceed
		if ( !checkAliasFormat( alias, dynamicAlias ) )
		{
			// Puts the rejected input back on the bean so it is shown again alongside the message
			// checkAliasFormat set.
			_formulaBarBean.setActiveFormula( formula );
			_formulaBarBean.setActiveAlias( alias );
			_formulaBarBean.setDynamicAliasFlag( dynamicAlias );
			return false;
		}
		
		if ( _formulaBarBean.getMode() == 0) {

			if ( _templateElementList != null && _vb != null ) {
	
				// An index outside the list throws IndexOutOfBoundsException, which this method
				// does not catch.
				TemplateElement element = (TemplateElement) _templateElementList.get( _selectedElementIndex);
	
				// At index 0 with no valid insert, control still falls into the edit branch below
				// and compares against the element at index 0.
				if ( _selectedElementIndex == 0 && isInsertMetricValid( element, alias, formula ) )
				{
					try
					{
						// add new metric
						shouldSubmit = handleAddMetric( alias, formula, aggFromBase, passThrough);
					}
					catch ( WebException e)
					{
						// We need to catch this so we can set the error message.
						Log.logger.logp( Level.WARNING, CLASS_NAME, METHOD_NAME, "(" + e.getErrorCode() + ") Error while trying to add metric: " + e.getMessage());
						// For these two codes the exception's own message is shown; every other
						// code is mapped through getErrorMessage.
						if ( e.getErrorCode() == -2147072542 || e.getErrorCode() == -2147212337 )
							_formulaBarBean.setErrorMessage( e.getMessage() );
						else
							_formulaBarBean.setErrorMessage( getErrorMessage( e.getErrorCode()));
	
						// Only this code puts the raw input back. handleAddMetric has already
						// stored a trimmed or defaulted alias, which this replaces.
						if ( e.getErrorCode() == -2147205033 )
						{
							_formulaBarBean.setActiveFormula(formula);
							_formulaBarBean.setActiveAlias(alias);
							_formulaBarBean.setDynamicAliasFlag( dynamicAlias );
							_formulaBarBean.setAggFromBase(aggFromBase);
						}
					}
				}
				else if ( !alias.equals( element.alias ) || dynamicAlias != element.hasDynamicAlias
						|| formula != null && !formula.equals( element.formula )
						|| aggFromBase != null && !aggFromBase.equals( element.aggFromBase	) ) 
				{
					// For metric elements, the grid format toolbar is pointed at the element's
					// position before the change requests run.
					if ( element.type == 3 ) {
						setActiveElementForGridFormatToolbar( GridFormatEditorBeanImpl.generateAxisPositionCode(element.pos, -1));
					}
					
					if ( !alias.equals( element.alias ) || dynamicAlias != element.hasDynamicAlias ) 
					{
						try 
						{
							// An empty alias resets the name to the template's default. Non-metric
							// elements use the template unit's name, and metrics use the metric
							// looked up by the element key. If the template chain is null, the
							// alias stays empty.
							if ( alias.length() == 0 ) 
							{
								try
								{
									if( _vb != null && _vb.getViewInstance() != null && _vb.getViewInstance().getTemplate() != null )
									{
										if ( element.type != 3 )
											alias = _vb.getViewInstance().getTemplate().getTemplateUnit( element.axis, element.pos).getName();
										else
											alias = _vb.getViewInstance().getTemplate().getTemplateMetrics().getItemByKey( Integer.parseInt( element.key)).getMetric().getName();
									}
								}
								catch ( Exception e )
								{
									Log.logger.logp( Level.WARNING, CLASS_NAME, METHOD_NAME, "Error while trying to change alias: " + e.getMessage(), e);
									// Any lookup failure, including a non-numeric key, falls back
									// to the element's own name.
									alias = element.name;
								}
							}
							// change alias
							shouldSubmit = handleChangeAlias( element, alias, dynamicAlias);
						}
						catch ( WebException e)
						{
							// An alias failure is only logged, and no error message is set. The
							// formula and aggFromBase steps below still run.
							Log.logger.logp( Level.WARNING, CLASS_NAME, METHOD_NAME, "(" + e.getErrorCode() + ") Error while trying to change alias: " + e.getMessage());
						}
					}
					
					// Formulas can change only on derived metrics. For other elements a changed
					// formula is ignored, apart from the toolbar update above.
					if ( formula != null && !formula.equals( element.formula ) && element.type == 3 && element.isDerived )
					{
						try
						{
							// formula changed, change formula
							shouldSubmit = handleChangeFormula( element, alias, formula, aggFromBase, passThrough);
							// Reached only after a successful formula change. Copying the flag
							// makes the aggFromBase comparison below equal, so no second request
							// is sent for the same flag.
							element.aggFromBase = aggFromBase;
						}
						catch ( WebException e)
						{
							// We need to catch this so we can set the error message.
							Log.logger.logp( Level.WARNING, CLASS_NAME, METHOD_NAME, "(" + e.getErrorCode() + ") Error while trying to add metric: " + e.getMessage());
							_formulaBarBean.setErrorMessage( getErrorMessage( e.getErrorCode()));
	
							// send user back to edit mode
							if ( e.getErrorCode() == -2147205033 )
							{
								_formulaBarBean.setActiveFormula( formula);
								_formulaBarBean.setActiveAlias( alias);
								_formulaBarBean.setAggFromBase( aggFromBase );
							}
						}
					}
					
					if ( aggFromBase != null && !aggFromBase.equals( element.aggFromBase ) && element.isDerived )
					{
						// Each step assigns shouldSubmit, so the result of the last request made
						// decides the return value.
						shouldSubmit = handleChangeAggFromBase( element, alias, formula , aggFromBase );
					}
				}
			}
			else
			{
				Log.logger.logp( Level.WARNING, CLASS_NAME, METHOD_NAME, "Could not handle apply event in FormulaBarEventHanlderImpl: viewBean or templateElementList was null." );
			}
		} else if (_formulaBarBean.getTargetBean() instanceof RWBean) {
			// handle when target bean is RWBean
			try {
				// When the target is an RWBean and the mode is not 0, index 0 again means
				// "insert"; any other index edits an existing dataset metric.
				if ( _selectedElementIndex == 0 ) { // no metric is selected, insert a new metric
					if (aggFromBase != null) {
						// The Boolean flag is turned into "1" or "0", the form
						// handleAddDatasetMetric compares with "1".
						shouldSubmit = handleAddDatasetMetric( alias, formula, aggFromBase?"1":"0");
					} else {
						shouldSubmit = handleAddDatasetMetric( alias, formula );
					}
				} else { // metric is selected, edit a metric
					shouldSubmit = handleEditDatasetMetric( alias, formula, aggFromBase);
				}
			} 
			catch ( WebException e)
			{
				// We need to catch this so we can set the error message.
				Log.logger.logp( Level.WARNING, CLASS_NAME, METHOD_NAME, "(" + e.getErrorCode() + ") Error while trying to add metric: " + e.getMessage());
				// Unlike the template branch, every error code here goes through getErrorMessage.
				_formulaBarBean.setErrorMessage( getErrorMessage( e.getErrorCode()));

				// send user back to edit mode
				if ( e.getErrorCode() == -2147205033 )
				{
					_formulaBarBean.setActiveFormula( formula);
					_formulaBarBean.setActiveAlias( alias);
					_formulaBarBean.setAggFromBase( aggFromBase );
				}
			}
			catch ( Exception e)
			{
				// Just logged the exception.
				Log.logger.logp( Level.WARNING, CLASS_NAME, METHOD_NAME, "Error while trying to add metric: " + e.getMessage(), e);
			}
		} else {
			// Reached when the mode is not 0 and the target bean is not an RWBean; nothing is
			// submitted and true is returned.
			Log.logger.logp( Level.WARNING, CLASS_NAME, METHOD_NAME, "Could not handle apply event in FormulaBarEventHanlderImpl: Target bean was not a RWBean." );
		}

		if ( Log.logger.isLoggable( Level.FINE))
			Log.logger.exiting( CLASS_NAME, METHOD_NAME, String.valueOf( shouldSubmit));
		return shouldSubmit;
	}
	
	/**
	 * Stores the new flag on the bean, then sends event 4096068 to the view with the element key,
	 * alias, formula and flag. A failure is only logged and gives false. aggFromBase must not be
	 * null, which handleApply ensures before calling.
	 */
	private boolean handleChangeAggFromBase( TemplateElement element, String alias, String formula, Boolean aggFromBase )
	{
		final String METHOD_NAME = "handleChangeAggFromBase";
		
		if ( Log.logger.isLoggable( Level.FINEST))
			Log.logger.entering( CLASS_NAME, METHOD_NAME, new Object[] {element, alias, formula });
		
		boolean shouldSubmit = false;
		
		_formulaBarBean.setAggFromBase(aggFromBase);		
		WebEvent event = _vb.getWebEvent( 4096068);
		if (event != null) {	
			event.setArgumentValue(4010, element.key);
			event.setArgumentValue(4031, alias);
			event.setArgumentValue(4032, formula);
			event.setArgumentValue(4256, aggFromBase.toString());
			// The event's argument values are wrapped as request keys so that the view bean can
			// handle them like an inbound request.
			StringRequestKeys kh = new StringRequestKeys(event, 352);
			
			try {			
				shouldSubmit = _vb.handleRequest(kh);
			} 
			catch (WebException e) 
			{
				// We just log these errors, no need to let user know
				Log.logger.logp( Level.WARNING, CLASS_NAME, METHOD_NAME, e.getMessage(), e);
			}
		}
		
		if ( Log.logger.isLoggable( Level.FINEST))
			Log.logger.exiting( CLASS_NAME, METHOD_NAME, shouldSubmit);	
		return shouldSubmit;
	}
	
	/**
	 * Maps an error code to a descriptor text from the bean. Codes not listed use descriptor 3269;
	 * for example, -2147214832 gives descriptor 2783.
	 */
	protected String getErrorMessage(int error)
	{
		final String METHOD_NAME = "getErrorMessage";
		
		if ( Log.logger.isLoggable( Level.FINER))
			Log.logger.entering( CLASS_NAME, METHOD_NAME, String.valueOf( error));
		
		int outputFormat = _formulaBarBean.getOutputFormat();
		// Only output format 2 picks descriptor 3268 for -2147214846; every other format picks
		// 3929.
		boolean isHTML = ( outputFormat == 2);
		String errorMessage = "";
		int descriptorID;
		switch (error)
		{
			case -2147216986:
				errorMessage = _formulaBarBean.getDescriptor(682);
				break;
			case -2147214846:
				descriptorID = isHTML ? 3268 : 3929;
				errorMessage = _formulaBarBean.getDescriptor(descriptorID);
				break;				
			case -2147214845:
			case -2147214839:
			case -2147214837:
			case -2147214836:
			case -2147214835:
			case -2147214808:
			case -2147205033:			
				errorMessage = _formulaBarBean.getDescriptor(3266);
				break;
			case -2147214832:
				errorMessage = _formulaBarBean.getDescriptor(2783);
				break;
			case -2147214831:
				errorMessage = _formulaBarBean.getDescriptor(3267);
				break;
			case -2147213440:
			case -2147212485:
				errorMessage = _formulaBarBean.getDescriptor(5608);
				break;								
			default:
				errorMessage = _formulaBarBean.getDescriptor(3269);
		}
		
		if ( Log.logger.isLoggable( Level.FINER))
			Log.logger.exiting( CLASS_NAME, METHOD_NAME, errorMessage);
		return errorMessage;
	}
	
	/**
	 * Submits event 4096012 to the view to add a metric. On success it moves the selection to the
	 * first metric element and clears the edit fields. A failed request keeps the stored alias and
	 * formula and rethrows, so handleApply can set a message.
	 */
	private boolean handleAddMetric( String alias, String formula, Boolean aggFromBase, boolean passThrough) throws WebException
	{
		final String METHOD_NAME = "handleAddMetric";
		
		if ( Log.logger.isLoggable( Level.FINEST))
			Log.logger.entering( CLASS_NAME, METHOD_NAME, new Object[] {alias, formula});
		
		boolean shouldSubmit = false;
		// Surrounding blanks are dropped, and an all-blank alias becomes descriptor 2213. Example:
		// "  " turns into that default name.
		alias = alias.trim();
		if ( alias.length() == 0 )
			alias = _formulaBarBean.getDescriptor( 2213);
		_formulaBarBean.setActiveAlias( alias);
		_formulaBarBean.setActiveFormula( formula);
		_formulaBarBean.setAggFromBase( aggFromBase );
		// The values are stored before this check, so an empty formula still leaves them on the
		// bean to be shown again.
		if (!checkEmptyFormula( formula ) )
			return false;
		
		WebEvent event = _vb.getWebEvent( 4096012);
		if (event != null) 
		{
			event.setArgumentValue( 4031, alias);
			event.setArgumentValue( 4032, formula);
			if ( aggFromBase  != null)
				event.setArgumentValue( 4256, aggFromBase.toString());
			// pass the pass-through flag
			event.setArgumentValue( 409606623, (passThrough ? "1" : "0") );	
			StringRequestKeys kh = new StringRequestKeys(event, 352);			

			try
			{
				shouldSubmit = _vb.handleRequest( kh);
			} 
			catch (WebException e) 
			{
				Log.logger.logp( Level.WARNING, CLASS_NAME, METHOD_NAME, e.getMessage(), e);
				// Rethrown so that handleApply can choose the message from the error code.
				throw e;
			}
			
			// find the first metric element after the corner element
			int newIndex = 1;
			TemplateElement nextElement;
			// Scans the list parsed before the add. For example, with elements typed [corner, 1,
			// 3, 3], newIndex stops at 2. With no metric element, newIndex ends equal to the list
			// size.
			for ( final int count = _templateElementList.size(); newIndex < count; newIndex++ )
			{
				nextElement = (TemplateElement) _templateElementList.get( newIndex );
				if ( nextElement.type == 3 )
					break;
			}
			// The selection moves only when the target bean offers "rename-edit-object"; the edit
			// fields are cleared either way.
			if (_formulaBarBean.getTargetBean() != null && _formulaBarBean.getTargetBean().isFeatureAvailable("rename-edit-object"))
				_formulaBarBean.setActiveElementIndex( newIndex);
			_formulaBarBean.invalidateChildrenState();
			_formulaBarBean.setActiveAlias(null);
			_formulaBarBean.setDynamicAliasFlag(false);
			_formulaBarBean.setActiveFormula(null);
			
			// Resets the toolbar to the position code built from 0 and -1.
			setActiveElementForGridFormatToolbar( GridFormatEditorBeanImpl.generateAxisPositionCode( 0, -1 ) );
		}
		
		if ( Log.logger.isLoggable( Level.FINEST))
			Log.logger.exiting( CLASS_NAME, METHOD_NAME, shouldSubmit);
		return shouldSubmit;
	}
	
	/**
	 * Sends event 4096004 to rename an element. Metrics are identified by argument 4010 and also
	 * carry the dynamic flag; other elements use argument 4030. The bean's alias is cleared only
	 * after the request returns without an exception.
	 */
	private boolean handleChangeAlias( TemplateElement element, String alias, boolean dynamicAlias) throws WebException
	{
		final String METHOD_NAME = "handleChangeAlias";
		
		if ( Log.logger.isLoggable( Level.FINEST))
			Log.logger.entering( CLASS_NAME, METHOD_NAME, new Object[] {element, alias});
		
		boolean shouldSubmit = false;
		
		// change alias
		_formulaBarBean.setActiveAlias( alias);
		_formulaBarBean.setDynamicAliasFlag( dynamicAlias );
		WebEvent event = _vb.getWebEvent( 4096004);
		if (event != null)
		{
			if ( element.type != 3 )
				event.setArgumentValue( 4030, element.key);
			else
			{
				event.setArgumentValue( 4010, element.key);
				event.setArgumentValue(409606620, String.valueOf( dynamicAlias ) );
			}
			event.setArgumentValue( 4014, alias);

			StringRequestKeys kh = new StringRequestKeys(event, 352);
			try
			{
				shouldSubmit = _vb.handleRequest( kh);
			} 
			catch (WebException e)
			{
				Log.logger.logp( Level.WARNING, CLASS_NAME, METHOD_NAME, e.getMessage(), e);
				throw e;
			}
			_formulaBarBean.setActiveAlias(null);
			_formulaBarBean.setDynamicAliasFlag(false);
		}
		
		if ( Log.logger.isLoggable( Level.FINEST))
			Log.logger.exiting( CLASS_NAME, METHOD_NAME, shouldSubmit);
		return shouldSubmit;
	}
	
	/**
	 * Sends event 4096013 with the new formula for a derived metric. An empty formula returns
	 * false with a message set. After a successful request the bean's active formula is cleared;
	 * on failure it stays set and the exception is rethrown.
	 */
	private boolean handleChangeFormula( TemplateElement element, String alias, String formula, Boolean aggFromBase, boolean passThrough) throws WebException
	{
		final String METHOD_NAME = "handleChangeFormula";
		
		if ( Log.logger.isLoggable( Level.FINEST))
			Log.logger.entering( CLASS_NAME, METHOD_NAME, new Object[] {element, alias, formula});
		
		boolean shouldSubmit = false;
		
		// change formula
		_formulaBarBean.setActiveFormula( formula );
		if (!checkEmptyFormula( formula ) )
			return false;
		
		WebEvent event = _vb.getWebEvent( 4096013);
		if (event != null)
		{
			event.setArgumentValue( 4010, element.key);
			event.setArgumentValue( 4031, alias);
			event.setArgumentValue( 4032, formula);
			// The flag is added only when the request carried it, so a null leaves the view's
			// current setting unchanged.
			if ( aggFromBase != null )
				event.setArgumentValue( 4256, Boolean.toString( aggFromBase.booleanValue() ) );
			// pass the pass-through flag
			event.setArgumentValue( 409606623, ( passThrough ? "1" : "0" ) );

			StringRequestKeys kh = new StringRequestKeys(event, 352);
			try
			{
				shouldSubmit = _vb.handleRequest( kh);
			} 
			catch (WebException e)
			{
				Log.logger.logp( Level.WARNING, CLASS_NAME, METHOD_NAME, e.getMessage(), e);
				throw e;
			}
			_formulaBarBean.setActiveFormula(null);
		}
		
		if ( Log.logger.isLoggable( Level.FINEST))
			Log.logger.exiting( CLASS_NAME, METHOD_NAME, shouldSubmit);
		return shouldSubmit;
	}
	
	/**
	 * Passes a null flag, so argument 2048105 is not set and the bean's aggFromBase is stored as
	 * false.
	 */
	private boolean handleAddDatasetMetric(String alias, String formula) throws WebException {
		return handleAddDatasetMetric(alias, formula, null);
	}
	
	/**
	 * Adds a metric to the active dataset through event 2048040 on the target bean. With no active
	 * dataset id it returns false and touches nothing. aggFromBase is "1", "0" or null; only "1"
	 * is stored on the bean as true.
	 */
	private boolean handleAddDatasetMetric(String alias, String formula, String aggFromBase) throws WebException
	{
		final String METHOD_NAME = "handleAddDatasetMetric";
		
		if ( Log.logger.isLoggable( Level.FINEST))
			Log.logger.entering( CLASS_NAME, METHOD_NAME, new Object[] {alias, formula});
		
		boolean shouldSubmit = false;
	 	WebComponent wc = _formulaBarBean.getTargetBean();		
		String datasetId = _formulaBarBean.getActiveDatasetId();
		if (datasetId != null && datasetId.length() > 0){

			_formulaBarBean.setActiveAlias(alias);
			_formulaBarBean.setActiveFormula(formula);
			_formulaBarBean.setAggFromBase("1".equals(aggFromBase));
			if (!checkEmptyFormula( formula ) )
				return false;
			
			WebEvent event = wc.getWebEvent(2048040);
			if (event != null) {
				
				event.setArgumentValue( 2048031, datasetId);
				event.setArgumentValue( 2048021, alias);
				event.setArgumentValue( 2048022, formula);
				if ( aggFromBase != null )
					event.setArgumentValue( 2048105, aggFromBase.toString());
	
				StringRequestKeys kh = new StringRequestKeys(event, 352);		
				try
				{
					shouldSubmit = wc.handleRequest(kh);
				} 
				catch (WebException e) 
				{
					Log.logger.logp( Level.WARNING, CLASS_NAME, METHOD_NAME, e.getMessage(), e);
					throw e;
				}
					
				// On success the selection moves to the last entry of the bean's template element
				// list.
				if (shouldSubmit) {
					int lastIndex = _formulaBarBean.getTemplateElementsList().size() - 1;
					_formulaBarBean.setActiveElementIndex(lastIndex);
					_formulaBarBean.invalidateChildrenState();
				}
			}			
		}		
		if ( Log.logger.isLoggable( Level.FINEST))
			Log.logger.exiting( CLASS_NAME, METHOD_NAME, shouldSubmit);
		return shouldSubmit;
	}
	
	/**
	 * Edits the user metric shown at the selected index through event 2048041. User metrics start
	 * at index 1, so index 3 edits userMetrics.get(2). Request exceptions are not caught here and
	 * reach handleApply's handlers.
	 */
	private boolean handleEditDatasetMetric(String alias, String formula, Boolean aggFromBase) throws WebException
	{
		final String METHOD_NAME = "handleEditDatasetMetric";
		
		if ( Log.logger.isLoggable( Level.FINEST))
			Log.logger.entering( CLASS_NAME, METHOD_NAME, new Object[] {alias, formula});
		
		boolean shouldSubmit = false;
		RWUserMetrics userMetrics = _formulaBarBean.getUserMetricsFromDataset();
		WebComponent wc = _formulaBarBean.getTargetBean();

		if ( !checkEmptyFormula(formula) ){
			return false;
		}
		
		if (userMetrics != null && userMetrics.size() > 0) {

			 RWUserMetric metric = (RWUserMetric)userMetrics.get( _selectedElementIndex - 1);
			 if (metric != null && metric.getID() != null) {
				 	
				_formulaBarBean.setActiveAlias(alias);
				 
				_formulaBarBean.setActiveFormula(formula);

				_formulaBarBean.setAggFromBase(aggFromBase);

				WebEvent event = wc.getWebEvent(2048041);
				if (event != null) {
					event.setArgumentValue( 2048021, alias);
					
					// The formula is left out for metrics that aggregate from base, so only the
					// alias and flags change for them.
					if ( !metric.isAggregateFromBase() )
						event.setArgumentValue( 2048022, formula );
					
					event.setArgumentValue( 2048001, metric.getID());

					 String datasetId = _formulaBarBean.getActiveDatasetId();
					 if (datasetId != null && datasetId.length() > 0) {
						 event.setArgumentValue( 2048031, datasetId);
					 }

					// Argument 2048018 is always sent as "1".
					event.setArgumentValue( 2048018, "1");
					if ( aggFromBase != null )
						event.setArgumentValue( 2048105, String.valueOf(aggFromBase));
					StringRequestKeys kh = new StringRequestKeys(event, 352);
					shouldSubmit = wc.handleRequest(kh);
				}
			}
		}
		
		if ( Log.logger.isLoggable( Level.FINEST))
			Log.logger.exiting( CLASS_NAME, METHOD_NAME, shouldSubmit);
		return shouldSubmit;
	}
	
	/**
	 * Returns true when the formula has text. When it is empty, descriptor 2783 is set as the
	 * error message and false is returned. A null formula is not accepted.
	 */
	private boolean checkEmptyFormula( String formula ) throws WebException
	{
		final String METHOD_NAME = "checkEmptyFormula";
		
		if ( Log.logger.isLoggable( Level.FINEST))
			Log.logger.entering( CLASS_NAME, METHOD_NAME, new Object[] {formula});
		
		boolean checkFailed = true;
		if (formula.length() == 0)
		{
			_formulaBarBean.setErrorMessage( _formulaBarBean.getDescriptor( 2783));
			checkFailed = false;
		}
		if ( Log.logger.isLoggable( Level.FINEST))
			Log.logger.exiting( CLASS_NAME, METHOD_NAME, checkFailed);
		return checkFailed;
	}
	
	/**
	 * Returns false, with descriptor 5160 as the error message, when the alias is null or is not
	 * dynamic and contains a backslash or square bracket. Example: "Sales [EU]" is rejected unless
	 * dynamicAlias is true.
	 */
	private boolean checkAliasFormat( String alias, boolean dynamicAlias ) throws WebException
	{
		final String METHOD_NAME = "checkAliasFormat";
		
		if ( Log.logger.isLoggable( Level.FINEST))
			Log.logger.entering( CLASS_NAME, METHOD_NAME, new Object[] {alias});
		
		boolean checkFailed = true;
		// backslash and square brackets are only allowed in dynamic aliases
		if ( alias == null || !dynamicAlias && ( alias.indexOf( "\\" ) >= 0 || alias.indexOf( "[" ) >= 0 || alias.indexOf( "]" ) >= 0 ) )
		{
			_formulaBarBean.setErrorMessage( _formulaBarBean.getDescriptor( 5160 ));
			checkFailed = false;
		}

		if ( Log.logger.isLoggable( Level.FINEST))
			Log.logger.exiting( CLASS_NAME, METHOD_NAME, checkFailed);
		return checkFailed;
	}

	/**
	 * Does something only when the bean's parent is a ReportFrameBean that has a grid format
	 * toolbar; otherwise the position is dropped.
	 */
	private void setActiveElementForGridFormatToolbar( String axisPosition )
	{
		final String METHOD_NAME = "setActiveElementForGridFormatToolbar";
		
		if ( Log.logger.isLoggable( Level.FINEST))
			Log.logger.entering( CLASS_NAME, METHOD_NAME, new Object[] { axisPosition });
		
		GridFormatToolbarBean gridFormatToolbarBean = null;
		if ( _formulaBarBean.getParent() != null )
		{
			if ( _formulaBarBean.getParent() instanceof ReportFrameBean )
			{
				gridFormatToolbarBean = ( (ReportFrameBean) _formulaBarBean.getParent() ).getGridFormatToolbarBean();
				if ( gridFormatToolbarBean != null )
					gridFormatToolbarBean.setTargetAxisPosition( axisPosition );
			}
		}
		
		if ( Log.logger.isLoggable( Level.FINEST))
			Log.logger.exiting( CLASS_NAME, METHOD_NAME);		
	}

	/**
	 * Matches the cast in setWebComponent.
	 */
	public Class getSupportedWebComponentType()
	{
		return FormulaBarBean.class;
	}

}
