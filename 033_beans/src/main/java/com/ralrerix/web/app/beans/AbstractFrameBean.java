/*
 * Manages the editors, toolbars and content beans that sit inside a frame, along with which of
 * them are open. Most getters first reuse a matching child, otherwise build one through
 * BeanFactory and initComponent under a fixed local name, then keep it in a field so later calls
 * skip the search. Subscription editors are instead kept in a map keyed by type and found by a
 * breadth-first search from the root of the component tree. The name of the single open editor in
 * _editor is shared by openElement, closeElement, isOpen, getCurrentEditor and doFlatState;
 * non-editor elements keep their open state in browser settings. hasChanged looks at the events of
 * an iframe request before it defers to the superclass.
 */
package com.ralrerix.web.app.beans;

import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.serialization.FlatStateSerializer;
import com.ralrerix.utils.serialization.FlatStateTokenizer;
import com.ralrerix.web.app.BrowserSettings;
import com.ralrerix.web.app.gui.GuiElementFactory;
import com.ralrerix.web.app.gui.Menu;
import com.ralrerix.web.app.transforms.PageByTransform;
import com.ralrerix.web.beans.BeanFactory;
import com.ralrerix.web.beans.DocumentBean;
import com.ralrerix.web.beans.GenericWebEvent;
import com.ralrerix.web.beans.RWBean;
import com.ralrerix.web.beans.ReportBean;
import com.ralrerix.web.beans.WebComponent;
import com.ralrerix.web.beans.WebEvent;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Queue;

/**
 * Subclasses read _editor and _promptStyle directly because they are protected; all other frame
 * state is private and goes through the accessors below.
 */
abstract class AbstractFrameBean
    extends AbstractFrameContainerBean
    implements FrameBean
{
    /**
     * Passed as the source class to every logger call in this class.
     */
    private static final String CLASS_NAME = "com.ralrerix.web.app.beans.AbstractFrameBean"; //$NON-NLS-1$

    /**
     * Only read by isIframeEnabled, and only the first time it runs.
     */
    private boolean _useIFrame = false;
    /**
     * Null means the iframe decision has not been computed yet. Once it is set it is never reset
     * here, so calling setUseIFrame after the first isIframeEnabled call does not change what
     * isIframeEnabled returns.
     */
    private Boolean _isFrameEnabled = null;
    /**
     * Name of the child that is the open editor, or null when none is open; because it is one
     * field, at most one editor is open at a time.
     */
    protected String _editor;

    /**
     * Each cached child bean stays null until its getter first runs, and from then on that getter
     * returns the same instance.
     */
    private ReportBean _rb = null;
    private FormulaBarBean _formulaBarBean = null;
    private FilterEditorBean _reportFilterEditorBean = null;
    private FilterEditorBean _viewFilterEditorBean = null;
    private GridFormatToolbarBean _gridFormatToolbarBean = null;
    private GraphFormatToolbarBean _graphFormatToolbarBean = null;
    private GridFormatEditorBean _gridFormatEditorBean = null;
    private GraphFormatEditorBean _graphFormatEditorBean = null;
    private DrillEditorBean _drillEditorBean = null;
    private DrillFilterEditorBean _drillFilterEditorBean = null;
    private SortEditorBean _sortEditorBean = null;
    private ResizeEditorBean _resizeEditorBean = null;
    /**
     * Keyed by subscription type: 1 for schedules, 2 for subscriptions, 3 for send-now, as the
     * three getters below pass them.
     */
    private HashMap<Integer, SubscriptionEditorBean> subscriptionEditorBeans = new HashMap<Integer, SubscriptionEditorBean>();
    private PageByBean _pageByBean = null;
    /**
     * getMenus builds a Menu only when this name is non-null and non-empty.
     */
    private String _dynamicMenu;
    private Menu _menus = null;
    
    /**
     * Starts as the empty string, so getEditorMessage returns "" rather than null until a message
     * is set.
     */
    private String _message = ""; //$NON-NLS-1$
    private AttributeFormsEditorBean _attributeFormsEditorBean = null;
    protected String _promptStyle;
    
    /**
     * Indicates if an iframe is used: the iframe must be requested and the
     * i-frame feature must be available. The result is computed once and cached.
     * 
     * @return boolean 
     */
    public boolean isIframeEnabled() {
    	// The level check keeps the logger from building its arguments when FINE logging is off;
    	// every method here uses the same guard.
    	if (Log.logger.isLoggable(Level.FINE)) {
    		Log.logger.entering(CLASS_NAME, "isIframeEnabled"); //$NON-NLS-1$
    	}
    	
    	// The && short-circuits, so when _useIFrame is false the result is FALSE and
    	// isFeatureAvailable is never called. For example, with _useIFrame true and the feature
    	// present, TRUE is cached.
    	if( _isFrameEnabled == null ) {
    		_isFrameEnabled = (_useIFrame && isFeatureAvailable("i-frame")) ? Boolean.TRUE : Boolean.FALSE; //$NON-NLS-1$
    	}
    	
    	if (Log.logger.isLoggable(Level.FINE)) {
          Log.logger.exiting(CLASS_NAME, "isIframeEnabled", String.valueOf(_isFrameEnabled.booleanValue())); //$NON-NLS-1$
    	}
    	
    	// The cached Boolean is unboxed to the primitive return type; it cannot be null here
    	// because the block above assigns it.
    	return _isFrameEnabled;
    }

	@Override
	public void setUseIFrame(boolean useIFrame) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASS_NAME, 
			                "setUseIFrame", "Property value", String.valueOf(useIFrame)); //$NON-NLS-1$ //$NON-NLS-2$
		}
		_useIFrame = useIFrame;
	}

	@Override
	public boolean getUseIFrame() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASS_NAME,
			                "getUseIFrame", "Property value", String.valueOf(_useIFrame)); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return _useIFrame;
	}

    @Override
    protected boolean isIFrameRequest() {
    	if (Log.logger.isLoggable(Level.FINE)) {
    		Log.logger.entering(CLASS_NAME, "isIFrameRequest"); //$NON-NLS-1$
    	}

    	// Stays false when there is no app context, no request keys, or no "iframe" key.
    	Boolean isRequest = Boolean.FALSE;
    	
    	if (getAppContext() != null && getAppContext().getRequestKeys() != null) {
	    	String requestType = getAppContext().getRequestKeys().getValue("iframe"); //$NON-NLS-1$
	    	// The comparison ignores case, so "TRUE" or "True" also count; any other value, such
	    	// as "1", does not.
	    	if (requestType != null && requestType.equalsIgnoreCase("true")) { //$NON-NLS-1$
	    		isRequest = Boolean.TRUE;
	    	}
    	}
    	if (Log.logger.isLoggable(Level.FINE)) {
    		Log.logger.exiting(CLASS_NAME, "isIFrameRequest", isRequest); //$NON-NLS-1$
    	}
    	
    	return isRequest;
    }

	@Override
	public void setEditorMessage(String message) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASS_NAME, 
			                "setEditorMessage", "Property value", message); //$NON-NLS-1$ //$NON-NLS-2$
		}
		// Any value is accepted, null included, and returned unchanged by getEditorMessage.
		_message = message;
	}

	@Override
	public String getEditorMessage() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASS_NAME,
			                "getEditorMessage", "Property value", _message); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return _message;
	}

	@Override
	public FrameElement getCurrentEditor() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "getCurrentEditor"); //$NON-NLS-1$
		}
		FrameElement element = null;
		// A null or empty editor name skips the lookup, so the method returns null when no editor
		// is open.
		if (_editor != null && _editor.length() > 0){
			// The child is found by the stored editor name; the cast throws ClassCastException if
			// that child is not a FrameElement.
			element = (FrameElement) getChild(_editor);
		}
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "getCurrentEditor", element); //$NON-NLS-1$
		}
		return element;
	}
	
    public FormulaBarBean getFormulaBarBean() {
    	if (Log.logger.isLoggable(Level.FINE)) {
    		Log.logger.entering(CLASS_NAME, "getFormulaBarBean"); //$NON-NLS-1$
    	}
    	
        // Only check for a child the first time checking.
        if (_formulaBarBean == null) {
        	// An existing child of this class is reused before a new one is built, so a bean
        	// declared in the frame's layout keeps its settings.
        	_formulaBarBean = (FormulaBarBean) searchChildByClass(FormulaBarBean.class);
        	
        	if (_formulaBarBean == null) {
        		// New beans are made by bean name through the factory and attached with the local
        		// name "_for"; the object returned by initComponent is the one cached.
        		_formulaBarBean = (FormulaBarBean) initComponent(BeanFactory.getInstance().newBean("FormulaBarBean"), "_for"); //$NON-NLS-1$ //$NON-NLS-2$
        	}
        }
        
    	if (Log.logger.isLoggable(Level.FINE)) {
    		Log.logger.exiting(CLASS_NAME, "getFormulaBarBean", _formulaBarBean); //$NON-NLS-1$
    	}
        return _formulaBarBean;
    }
    
    public AttributeFormsEditorBean getAttributeFormsEditorBean() {
    	if (Log.logger.isLoggable(Level.FINE)) {
    		Log.logger.entering(CLASS_NAME, "getAttributeFormsEditorBean"); //$NON-NLS-1$
    	}
    	
        // Only check for a child the first time checking.
        if (_attributeFormsEditorBean == null) {
        	_attributeFormsEditorBean = (AttributeFormsEditorBean) searchChildByClass(AttributeFormsEditorBean.class);
        	
        	if (_attributeFormsEditorBean == null) {
        		_attributeFormsEditorBean = (AttributeFormsEditorBean) initComponent(BeanFactory.getInstance().newBean("AttributeFormsEditorBean"), "_attForm"); //$NON-NLS-1$ //$NON-NLS-2$
        	}
        }
        
    	if (Log.logger.isLoggable(Level.FINE)) {
    		Log.logger.exiting(CLASS_NAME, "getAttributeFormsEditorBean", _attributeFormsEditorBean); //$NON-NLS-1$
    	}
        return _attributeFormsEditorBean;
    }

    public GridFormatToolbarBean getGridFormatToolbarBean() {
    	if (Log.logger.isLoggable(Level.FINE)) {
    		Log.logger.entering(CLASS_NAME, "getGridFormatToolbarBean"); //$NON-NLS-1$
    	}
    	
    	if (_gridFormatToolbarBean == null) {
    		// The grid and graph toolbar and editor getters below follow the same find-then-create
    		// pattern, each with its own local name.
    		_gridFormatToolbarBean = ((GridFormatToolbarBean) searchChildByClass(GridFormatToolbarBean.class));
    		
    		if (_gridFormatToolbarBean == null) {
    			_gridFormatToolbarBean = (GridFormatToolbarBean) initComponent(BeanFactory.getInstance().newBean("GridFormatToolbarBean"), "_gridft"); //$NON-NLS-1$ //$NON-NLS-2$
    		}
    	}
    	
    	if (Log.logger.isLoggable(Level.FINE)) {
    		Log.logger.exiting(CLASS_NAME, "getGridFormatToolbarBean", _gridFormatToolbarBean); //$NON-NLS-1$
    	}
    	return _gridFormatToolbarBean;
    }

    public GraphFormatToolbarBean getGraphFormatToolbarBean() {
    	if (Log.logger.isLoggable(Level.FINE)) {
    		Log.logger.entering(CLASS_NAME, "getGraphFormatToolbarBean"); //$NON-NLS-1$
    	}
    	
    	if (_graphFormatToolbarBean == null) {
    		_graphFormatToolbarBean = ((GraphFormatToolbarBean) searchChildByClass(GraphFormatToolbarBean.class));
    		
    		if (_graphFormatToolbarBean == null) {
    			_graphFormatToolbarBean = (GraphFormatToolbarBean) initComponent(BeanFactory.getInstance().newBean("GraphFormatToolbarBean"), "_graphft"); //$NON-NLS-1$ //$NON-NLS-2$
    		}
    	}
    	
    	if (Log.logger.isLoggable(Level.FINE)) {
    		Log.logger.exiting(CLASS_NAME, "getGraphFormatToolbarBean", _graphFormatToolbarBean); //$NON-NLS-1$
    	}
    	return _graphFormatToolbarBean;
    }

    public FilterEditorBean getReportFilterEditor() {
    	if (Log.logger.isLoggable(Level.FINE)) {
    		Log.logger.entering(CLASS_NAME, "getReportFilterEditor"); //$NON-NLS-1$
    	}
    	
        // A plain class search is not enough here: report and view filter editors share one class
        // and differ only by filter type, so the scan checks the type too.
        if (_reportFilterEditorBean == null) {
            int count;
            Class<FilterEditorBean> c1 = FilterEditorBean.class;
            // Example: with children [ReportBean, FilterEditorBean type 2, FilterEditorBean type
            // 1], the loop skips index 0 and 1 and stops at index 2.
            for (count = 0; count < this.getChildCount(); count++) {
                if ((c1.isInstance(this.getChild(count)))
                    && (((FilterEditorBean) getChild(count)).getFilterType() == 1)
                    ) {
                    _reportFilterEditorBean = (FilterEditorBean) getChild(count);
                    break;
                }
            }
            
            if (_reportFilterEditorBean == null) {
	            _reportFilterEditorBean = (FilterEditorBean) BeanFactory.getInstance().newBean("FilterEditorBean"); //$NON-NLS-1$
	            // The filter type is set before initComponent, so the bean already has type 1
	            // while it is being attached.
	            _reportFilterEditorBean.setFilterType(1);
	            initComponent(_reportFilterEditorBean, "_rfe"); //$NON-NLS-1$
            }
        }
        
    	if (Log.logger.isLoggable(Level.FINE)) {
    		Log.logger.exiting(CLASS_NAME, "getReportFilterEditor", _reportFilterEditorBean); //$NON-NLS-1$
    	}
        return _reportFilterEditorBean;
    }

    public FilterEditorBean getViewFilterEditor() {
    	if (Log.logger.isLoggable(Level.FINE)) {
    		Log.logger.entering(CLASS_NAME, "getViewFilterEditor"); //$NON-NLS-1$
    	}
    	
    	if (_viewFilterEditorBean == null) {
            int count;
            Class<FilterEditorBean> c1 = FilterEditorBean.class;
            // Same scan as getReportFilterEditor, but it matches filter type 2, so the two editors
            // never return each other's bean.
            for (count = 0; count < this.getChildCount(); count++) {
                if ((c1.isInstance(this.getChild(count)))
                    && (((FilterEditorBean) getChild(count)).getFilterType() == 2)
                    ) {
                    _viewFilterEditorBean = (FilterEditorBean) getChild(count);
                    break;
                }
            }
            
            if (_viewFilterEditorBean == null) {
	            _viewFilterEditorBean = (FilterEditorBean) BeanFactory.getInstance().newBean("FilterEditorBean"); //$NON-NLS-1$
	            // Type 2 is set before attaching, as with the report filter editor.
	            _viewFilterEditorBean.setFilterType(2);
	            initComponent(_viewFilterEditorBean, "_vfe"); //$NON-NLS-1$
            }
    	}
    	
    	if (Log.logger.isLoggable(Level.FINE)) {
    		Log.logger.exiting(CLASS_NAME, "getViewFilterEditor", _viewFilterEditorBean); //$NON-NLS-1$
    	}
        return _viewFilterEditorBean;
    }

    public GridFormatEditorBean getGridFormatEditorBean() {
    	if (Log.logger.isLoggable(Level.FINE)) {
    		Log.logger.entering(CLASS_NAME, "getGridFormatEditorBean"); //$NON-NLS-1$
    	}
    	
    	if (_gridFormatEditorBean == null) {
    		_gridFormatEditorBean = ((GridFormatEditorBean) searchChildByClass(GridFormatEditorBean.class));
    		
    		if (_gridFormatEditorBean == null) {
    			_gridFormatEditorBean = (GridFormatEditorBean) initComponent(BeanFactory.getInstance().newBean("GridFormatEditorBean"), "_gridfe"); //$NON-NLS-1$ //$NON-NLS-2$
    		}
    	}
    	
    	if (Log.logger.isLoggable(Level.FINE)) {
    		Log.logger.exiting(CLASS_NAME, "getGridFormatEditorBean", _gridFormatEditorBean); //$NON-NLS-1$
    	}
    	return _gridFormatEditorBean;
    }

    public GraphFormatEditorBean getGraphFormatEditorBean() {
    	if (Log.logger.isLoggable(Level.FINE)) {
    		Log.logger.entering(CLASS_NAME, "getGraphFormatEditorBean"); //$NON-NLS-1$
    	}
    	
    	if (_graphFormatEditorBean == null) {
    		_graphFormatEditorBean = ((GraphFormatEditorBean) searchChildByClass(GraphFormatEditorBean.class));
    		
    		if (_graphFormatEditorBean == null) {
    			_graphFormatEditorBean = (GraphFormatEditorBean) initComponent(BeanFactory.getInstance().newBean("GraphFormatEditorBean"), "_graphfe"); //$NON-NLS-1$ //$NON-NLS-2$
    		}
    	}
    	
    	if (Log.logger.isLoggable(Level.FINE)) {
    		Log.logger.exiting(CLASS_NAME, "getGraphFormatEditorBean", _graphFormatEditorBean); //$NON-NLS-1$
    	}
    	return _graphFormatEditorBean;
    }

    public DrillEditorBean getDrillEditorBean() {
    	if (Log.logger.isLoggable(Level.FINE)) {
    		Log.logger.entering(CLASS_NAME, "getDrillEditorBean"); //$NON-NLS-1$
    	}
    	
        // Only check for a child the first time checking.
        if (_drillEditorBean == null) {
        	// As with the other cached getters, a child found or created once is returned on every
        	// later call.
        	_drillEditorBean = (DrillEditorBean) searchChildByClass(DrillEditorBean.class);
        	
        	if (_drillEditorBean == null) {
        		_drillEditorBean = (DrillEditorBean) initComponent(BeanFactory.getInstance().newBean("DrillEditorBean"), "_drill"); //$NON-NLS-1$ //$NON-NLS-2$
        	}
        }
        
    	if (Log.logger.isLoggable(Level.FINE)) {
    		Log.logger.exiting(CLASS_NAME, "getDrillEditorBean", _drillEditorBean); //$NON-NLS-1$
    	}
        return _drillEditorBean;
    }

    public DrillFilterEditorBean getDrillFilterEditorBean() {
    	if (Log.logger.isLoggable(Level.FINE)) {
    		Log.logger.entering(CLASS_NAME, "getDrillFilterEditorBean"); //$NON-NLS-1$
    	}
    	
    	if (_drillFilterEditorBean == null) {
        	_drillFilterEditorBean = (DrillFilterEditorBean) searchChildByClass(DrillFilterEditorBean.class);
        	
        	if (_drillFilterEditorBean == null) {
        		_drillFilterEditorBean = (DrillFilterEditorBean) initComponent(BeanFactory.getInstance().newBean("DrillFilterEditorBean"), "_dfe"); //$NON-NLS-1$ //$NON-NLS-2$
        	}
        }
    	
    	if (Log.logger.isLoggable(Level.FINE)) {
    		Log.logger.exiting(CLASS_NAME, "getDrillFilterEditorBean", _drillFilterEditorBean); //$NON-NLS-1$
    	}
        return _drillFilterEditorBean;
    }
   
    public SortEditorBean getSortEditorBean() {
    	if (Log.logger.isLoggable(Level.FINE)) {
    		Log.logger.entering(CLASS_NAME, "getSortEditorBean"); //$NON-NLS-1$
    	}
    	
        // Only check for a child the first time checking.
        if (_sortEditorBean == null) {
        	_sortEditorBean = (SortEditorBean) searchChildByClass(SortEditorBean.class);
        	
        	if (_sortEditorBean == null) {
        		_sortEditorBean = (SortEditorBean) initComponent(BeanFactory.getInstance().newBean("SortEditorBean"), "_sort"); //$NON-NLS-1$ //$NON-NLS-2$
        	}
        }
        
    	if (Log.logger.isLoggable(Level.FINE)) {
    		Log.logger.exiting(CLASS_NAME, "getSortEditorBean", _sortEditorBean); //$NON-NLS-1$
    	}
        return _sortEditorBean;
    }
    
    public ResizeEditorBean getResizeEditorBean() {
    	if (Log.logger.isLoggable(Level.FINE)) {
    		Log.logger.entering(CLASS_NAME, "getResizeEditorBean"); //$NON-NLS-1$
    	}
    	
        // Only check for a child the first time checking.
        if (_resizeEditorBean == null) {
        	_resizeEditorBean = (ResizeEditorBean) searchChildByClass(ResizeEditorBean.class);
        	
        	if (_resizeEditorBean == null) {
        		_resizeEditorBean = (ResizeEditorBean) initComponent(BeanFactory.getInstance().newBean("ResizeEditorBean"), "_re"); //$NON-NLS-1$ //$NON-NLS-2$
        	}
        }
        
    	if (Log.logger.isLoggable(Level.FINE)) {
    		Log.logger.exiting(CLASS_NAME, "getResizeEditorBean", _resizeEditorBean); //$NON-NLS-1$
    	}
        return _resizeEditorBean;
    }
    
    public SubscriptionEditorBean getSchedulesEditorBean() {
      // Delegates with type 1; the bean is created if no matching one exists anywhere in the tree.
      return getOrCreateSubscriptionEditorBean(1);
    }
    
    public SubscriptionEditorBean getSubscriptionsEditorBean() {
      // Delegates with type 2.
      return getOrCreateSubscriptionEditorBean(2);
    }
    
    public SubscriptionEditorBean getSendNowEditorBean() {
      // Delegates with type 3.
      return getOrCreateSubscriptionEditorBean(3);
    }
    
    /**
     * Looks up without creating. The search starts at getRoot(), not at this bean, so it can
     * return a subscription editor owned by another part of the tree. A bean that is found is
     * cached; a miss is not, so every call that finds nothing repeats the whole search.
     */
    SubscriptionEditorBean getSubsciptionEditorBeanCommon(int type) {
      SubscriptionEditorBean seb = subscriptionEditorBeans.get(type);
      if(seb == null) {
        // Search through the entire control tree in order to find any SubscriptionEditorBean of the requested type
        seb = searchForSubscriptionEditorBean(getRoot(), type);
        if(seb != null) {
          subscriptionEditorBeans.put(type, seb);
        }
      }
      return seb;
    }
    
    private SubscriptionEditorBean getOrCreateSubscriptionEditorBean(int type) {
      // Creation happens only when neither the map nor the tree search yields a bean of this type.
      SubscriptionEditorBean seb = getSubsciptionEditorBeanCommon(type);
      if(seb == null) {
        String localName = null;
        switch(type) {
          case 1:
            localName = "_sch"; //$NON-NLS-1$
            break;
          case 2:
            localName = "_sub"; //$NON-NLS-1$
            break;
          case 3:
            localName = "_send"; //$NON-NLS-1$
            break;
          default:
            // Only types 1 to 3 have a local name; any other type throws before a bean is built.
            // The public getters pass only those three.
            throw new IllegalArgumentException("Creating SubscriptionEditorBean of type " + type + " is not currently supported"); //$NON-NLS-1$ //$NON-NLS-2$
        }
        seb = (SubscriptionEditorBean) initComponent(BeanFactory.getInstance().newBean("SubscriptionEditorBean"), localName); //$NON-NLS-1$ 
        // Unlike the filter editors, the type is set after initComponent has attached the bean.
        seb.setSubscriptionType(type);
        // Caching the new bean means the next call for this type returns it from the map without
        // searching.
        subscriptionEditorBeans.put(type, seb);
      }
      return seb;
    }

    /**
     * Breadth-first search: nodes closer to the root are checked first, and the first bean whose
     * type matches wins. Example: root has children A (type 2) and B, and B has a child C (type
     * 1); searching for type 1 visits root, A, B, then C and returns C. With no match every node
     * is visited and null is returned.
     */
    private SubscriptionEditorBean searchForSubscriptionEditorBean(WebComponent wc, int type) {
      Queue<WebComponent> nodesToSearch = new LinkedList<WebComponent>();
      nodesToSearch.add(wc);
      while(!nodesToSearch.isEmpty()) {
        WebComponent toSearch = nodesToSearch.remove();
        // A subscription editor with a different type is not returned, but its children are still
        // queued and searched.
        if(SubscriptionEditorBean.class.isInstance(toSearch)) {
          SubscriptionEditorBean candidate = (SubscriptionEditorBean)toSearch;
          if(candidate.getSubscriptionType() == type) {
            return candidate;
          }
        }
        for(int i = 0; i < toSearch.getChildCount(); ++i) {
          nodesToSearch.add(toSearch.getChild(i));
        }
      }
      return null;
    }
    
    
    public PageByBean getPageByBean() {
    	if (Log.logger.isLoggable(Level.FINE)) {
    		Log.logger.entering(CLASS_NAME, "getPageByBean"); //$NON-NLS-1$
    	}
    	
    	if (_pageByBean == null) {
    		// The PageByTransform below is added only to a bean created here, not to a PageByBean
    		// found among the children.
    		_pageByBean = (PageByBean) searchChildByClass(PageByBean.class);
    		
    		if (_pageByBean == null) {
    			_pageByBean = (PageByBean) initComponent(BeanFactory.getInstance().newBean("PageByBean"), "_pb"); //$NON-NLS-1$ //$NON-NLS-2$
    	        _pageByBean.addTransform(new PageByTransform());
    		}
    	}
    	
    	if (Log.logger.isLoggable(Level.FINE)) {
    		Log.logger.exiting(CLASS_NAME, "getPageByBean", _pageByBean); //$NON-NLS-1$
    	}
    	return _pageByBean;
    }

    /* (non-Javadoc)
     * @see com.ralrerix.web.app.beans.FrameBean#getMenus()
     */
    @Override
    public Menu getMenus() {
    	if (Log.logger.isLoggable(Level.FINE)) {
    		Log.logger.entering(CLASS_NAME, "getMenus"); //$NON-NLS-1$
    	}
    	
        // The menu is built once. If the name is empty, null is returned, and changing the name
        // after the first build does not rebuild the menu.
        if (_menus == null && _dynamicMenu != null && _dynamicMenu.length()>0) {
            _menus = GuiElementFactory.getInstance().newMenu(getAppContext());
            // The menu is tied to the target bean and carries the same extra URL and extra input
            // as this bean before its menu set is loaded.
            _menus.setWebComponent(getTargetBean());
            _menus.setExtraUrl(getExtraUrl());
            _menus.setExtraInput(getExtraInput());
            // This chain assumes an app context with a page manager is present; the name picks the
            // menu set from the dynamic menus.
            _menus.setDynamicMenus(getAppContext().getPageManager().getDynamicMenus().getMenuSet(_dynamicMenu));
        }
        
    	if (Log.logger.isLoggable(Level.FINE)) {
    		Log.logger.exiting(CLASS_NAME, "getMenus", _menus); //$NON-NLS-1$
    	}
    	return _menus;
    }

	@Override
	public void setDynamicMenuName(String dynamicMenuName) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASS_NAME, 
			                "setDynamicMenuName", "Property value", dynamicMenuName); //$NON-NLS-1$ //$NON-NLS-2$
		}
		_dynamicMenu = dynamicMenuName;
	}

	@Override
	public String getDynamicMenuName() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASS_NAME, 
			                "getDynamicMenuName", "Property value", _dynamicMenu); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return _dynamicMenu;
	}

    public ReportBean getReportBean() {
    	if (Log.logger.isLoggable(Level.FINE)) {
    		Log.logger.entering(CLASS_NAME, "getReportBean"); //$NON-NLS-1$
    	}
    	
        // Only check for a child the first time checking.
        if (_rb == null) {
        	_rb = (ReportBean) searchChildByClass(ReportBean.class);
        	
        	if (_rb == null) {
        		_rb = (ReportBean) initComponent(BeanFactory.getInstance().newBean("ReportBean"), "_rb"); //$NON-NLS-1$ //$NON-NLS-2$
        	}
        }
        
    	if (Log.logger.isLoggable(Level.FINE)) {
    		Log.logger.exiting(CLASS_NAME, "getReportBean", _rb); //$NON-NLS-1$
    	}
        return _rb;
    }

    public DocumentBean getDocumentBean() {
    	if (Log.logger.isLoggable(Level.FINE)) {
    		Log.logger.entering(CLASS_NAME, "getDocumentBean"); //$NON-NLS-1$
    	}
    	
        // No field caches this bean, so every call repeats the child search; getRWBean below works
        // the same way.
        DocumentBean db = (DocumentBean) searchChildByClass(DocumentBean.class); 

        if (db == null) {
            db = (DocumentBean) initComponent(BeanFactory.getInstance().newBean("DocumentBean"), "_db"); //$NON-NLS-1$ //$NON-NLS-2$
        }
        
    	if (Log.logger.isLoggable(Level.FINE)) {
    		Log.logger.exiting(CLASS_NAME, "getDocumentBean", db); //$NON-NLS-1$
    	}
        return db;
    }

    public RWBean getRWBean() {
    	if (Log.logger.isLoggable(Level.FINE)) {
    		Log.logger.entering(CLASS_NAME, "getRWBean"); //$NON-NLS-1$
    	}
    	
        RWBean rwb = (RWBean) searchChildByClass(RWBean.class); 

        if (rwb == null) {
            rwb = (RWBean) initComponent(BeanFactory.getInstance().newBean("RWBean"), "_rwb"); //$NON-NLS-1$ //$NON-NLS-2$
        }
        
    	if (Log.logger.isLoggable(Level.FINE)) {
    		Log.logger.exiting(CLASS_NAME, "getRWBean", rwb); //$NON-NLS-1$
    	}
        return rwb;
    }
	
	@Override
	public void openElement(FrameElement element) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "openElement", element); //$NON-NLS-1$
		}
		if (element != null) {
			// Editors share the single _editor slot, so opening one replaces whichever was open
			// before. Children's state is then invalidated so that they pick up the change.
			if (element.isEditor()) {
			    _editor = element.getName();
                invalidateChildrenState();
			}
			else {
				// Non-editor elements keep their own flag, "1" for open, in browser settings under
				// the element's name, so several can be open at once.
				setCookie(element.getName(), "1"); //$NON-NLS-1$
			}
		}
		
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "openElement"); //$NON-NLS-1$
		}
	}
	
	@Override
	public void closeElement(FrameElement element) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "closeElement", element); //$NON-NLS-1$
		}
		if (element != null) {
			if (element.isEditor()) {
			    // Clearing the slot closes whichever editor is open, even if it is not the element
			    // passed in.
			    _editor = null;
                invalidateChildrenState();
			}
			else {
				// "0" marks a non-editor element as closed; isCookieOpen reads these stored flags.
				setCookie(element.getName(), "0"); //$NON-NLS-1$
			}
		}
		
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "closeElement"); //$NON-NLS-1$
		}
	}
	
	@Override
	public boolean isOpen(FrameElement element) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "isOpen", element); //$NON-NLS-1$
		}
		
		boolean open = false;
		if (element != null) {
			if (element.isEditor()) {
				// Compared by name; with no open editor _editor is null and equals returns false.
				open = element.getName().equals(_editor);
			}
			else {
				open = isCookieOpen(element.getName());
			}
		}
		
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "isOpen", String.valueOf(open)); //$NON-NLS-1$
		}
		return open;
	}
	
	/**
     * Serialize/deserialize this bean.
     *
     * @param theParams the serializer when serializing,
     *                  or null when deserializing
     * @param iVersion version of the serialization
     * @param toks the tokenizer to read from when deserializing
     */
    @Override
    protected void doFlatState(FlatStateSerializer theParams, int iVersion, FlatStateTokenizer toks)
    {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "doFlatState", new Object[]{theParams, String.valueOf(iVersion), toks}); //$NON-NLS-1$
		}
		// The superclass runs first, so the tokens are the parent's state followed by _editor.
		// Reading must consume them in the same order, or later fields would read the wrong token.
		// iVersion is not consulted here.
		super.doFlatState(theParams, iVersion, toks);
    	// A null serializer selects the reading path, so toks must be non-null in that case.
    	final boolean bSerialize = (theParams != null);
        if (bSerialize) {
        	theParams.addStr(_editor);
        } else {
        	_editor = toks.nextStr();
        }  
        
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "doFlatState"); //$NON-NLS-1$
		}
    }
    
    
    private static final String LOCAL_COMPONENT_MESSAGE_BEFORE_DATA = "frame_message_before_data";  //$NON-NLS-1$

	/**
	 * @deprecated Use {@link #setEditorMessage(String)} instead.
	 */
	@Override
	@Deprecated
	public void setMessageBeforeData(String value) {
		// Kept as an alias, so the old and new property names read and write the same _message
		// field.
		setEditorMessage(value);
	}

	/**
	 * @deprecated Use {@link #getEditorMessage()} instead.
	 */
	@Override
	@Deprecated
	public String getMessageBeforeData() {
		return getEditorMessage();
	}
    
	@Override
	public boolean hasChanged()
	{
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "hasChanged"); //$NON-NLS-1$
		}

		// Starts as true; only a page-by event that names a target missing from this bean's
		// children turns it false.
		boolean changed = true;

    	if( isIFrameRequest() ) {
    		String targetKey = null;
    		// A request can carry several event ids under the same key, so each value is examined
    		// in turn.
    		final int count = getAppContext().getRequestKeys().getValueCount(GenericWebEvent.URL_EVENT_NAME);
    		for( int i=0; i<count; i++ ) {
    			targetKey = getAppContext().getRequestKeys().getValue(GenericWebEvent.URL_EVENT_NAME, i);
    			WebComponent eventBean = null;
    			if (targetKey != null && targetKey.length() > 0) {
	    			// A non-numeric value makes parseInt throw NumberFormatException, which this
	    			// method does not catch.
	    			int eventId = Integer.parseInt(targetKey);
	    			WebEvent webEvent = getWebEvent(eventId, true);
	    			switch (eventId) {
	    			// Only event 5010 is inspected; any other id leaves changed as it was.
	    			case 5010:
	    				// A page-by event whose argument is "false" leaves the state unchanged
	    				String selected = getAppContext().getRequestKeys().getValue(
	    						webEvent.getArgumentName(5017));
	    				// This break leaves only the switch, so the loop goes on to the next event
	    				// id and changed keeps its value.
	    				if (selected != null && selected.equalsIgnoreCase("false")) { //$NON-NLS-1$
	    					break;
	    				}
	
	    				String targetName = getAppContext().getRequestKeys().getValue(
	                			webEvent.getArgumentName(5018));
	    				if (targetName != null && targetName.length() > 0) {
	            			// Example: if the target argument holds "pb2" and no child has that
	            			// name, changed becomes false, and later events in the loop cannot set
	            			// it back to true.
	            			eventBean = searchChild(targetName);
	            			if (eventBean == null) {
	            				changed = false;
	            			}
	    				}
	    				break;
	    			default:
	    				break;
	    			}
    			}
    		}
    	}

		// The superclass check runs only while changed is still true, so a false result from the
		// event scan is final.
		if (changed) {
			changed = super.hasChanged();
		}

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "hasChanged", String.valueOf(changed)); //$NON-NLS-1$
		}
		return changed;
	}
	
	protected void setCookie(String name, String value) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "setCookie", new Object[]{name, value}); //$NON-NLS-1$
		}
		
		// Without an app context or browser settings the value is dropped and nothing is stored.
		if (getAppContext() != null) {
			BrowserSettings bs = getAppContext().getBrowserSettings();
			if (bs != null) {
				bs.setValue(name, value);
			}
		}
		
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "setCookie"); //$NON-NLS-1$
		}
	}

	/* (non-Javadoc)
	 * @see com.ralrerix.web.app.beans.FrameBean#setPromptStyle(java.lang.String)
	 */
	@Override
	public void setPromptStyle(String style) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASS_NAME, 
			                "setPromptStyle", "Property value", style); //$NON-NLS-1$ //$NON-NLS-2$
		}
		// Stored as given, with no check on the value; subclasses may also read the field
		// directly.
		_promptStyle = style;
	}

	/* (non-Javadoc)
	 * @see com.ralrerix.web.app.beans.FrameBean#getPromptStyle()
	 */
	@Override
	public String getPromptStyle() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASS_NAME, 
			                "getPromptStyle", "Property value", _promptStyle); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return _promptStyle;
	}
}
