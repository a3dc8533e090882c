package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.beans.AttributeBean;
import com.ralrerix.web.beans.DataExplorerBean;
import com.ralrerix.web.beans.ObjectBean;
import com.ralrerix.web.beans.Transformable;
import com.ralrerix.web.beans.WebBean;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.blocks.BlockFactory;
import com.ralrerix.web.blocks.BlockList;
import com.ralrerix.web.blocks.BlockProperty;
import com.ralrerix.web.objects.SimpleList;
import com.ralrerix.web.objects.WebAttribute;
import com.ralrerix.web.objects.WebAttributeForm;
import com.ralrerix.web.objects.WebAttributeForms;
import com.ralrerix.web.objects.WebDimension;
import com.ralrerix.web.objects.WebDimensionAttribute;
import com.ralrerix.web.objects.WebElement;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.transform.FormalParameter;
import com.ralrerix.web.transform.FormalParameterAnnotation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;

public class AttributeElementsWidgetTransform extends
		AbstractAppWidgetTransform {
	private static final String CLASSNAME = AttributeElementsWidgetTransform.class.getName();
	
	protected FormalParameter		attForms;
	protected FormalParameter		includeAttFormNames;
	protected FormalParameter		includeAttFormValues;

	// Hash table used during the widget creation process.
	
	private Hashtable<WebAttributeForm, String> formNameLookup = new Hashtable<WebAttributeForm, String>();

	private WebAttribute _att;

	public AttributeElementsWidgetTransform() {
		_att = null;
		
		attForms = addFormalParameter( "attForms", 2,
				String.valueOf( 1 ),
				"Specifies which forms to display. Valid values are from enumeration EnumWebDisplayedForms." );
		setAnnotation( attForms, FormalParameterAnnotation.USABLE );
		
		includeAttFormNames = addFormalParameter( "includeAttributeFormNames", 4,
				Boolean.FALSE,
				"Specifies whether to include the attribute form names for each of form values." );
		setAnnotation( includeAttFormNames, FormalParameterAnnotation.USABLE );
		
		includeAttFormValues = addFormalParameter( "includeAttributeFormValues", 4,
				Boolean.FALSE,
				"Specifies whether to include the attribute form names for each of form values." );
		setAnnotation( includeAttFormValues, FormalParameterAnnotation.USABLE );
	}

	public String getDescription() {
		return "Transform for rendering the elements collection in AttributeBean or DataExplorerBean for Widget";
	}

	@Override
	public void initializeWebComponent( Transformable b ) {
		super.initializeWebComponent( b );

        if( b instanceof AttributeBean ) {
        	// This casts the inherited _bean and not the argument b. The two are expected to be
        	// the same object after super.initializeWebComponent.
        	AttributeBean _bean = (AttributeBean) this._bean;
    		if (_bean != null) {
    			try {
    				// If the lookup fails, _att is left null. Every public accessor below then
    				// falls back to an empty list or a default value.
    				_att = (WebAttribute) _bean.getObjectInfo();
    			} catch (WebBeanException we) {
    				Log.logger.logp(Level.SEVERE, CLASSNAME, "initializeWebComponent", we.getMessage(), we);
    				_att = null;
    			}
    		}
        }else if( b instanceof DataExplorerBean ) {
			DataExplorerBean _bean = (DataExplorerBean) this._bean;
			try {
				WebDimension dim = (WebDimension)_bean.getObjectInfo();
				// itemByID is dereferenced without a null check. A missing attribute ID leads to a
				// NullPointerException, which is not caught here.
				_att = dim.itemByID(_bean.getAttributeID()) .getAttribute();
				// When this condition holds, the transform keeps running with a null _att and
				// produces empty output.
				if(_att == null){
					Log.logger.logp(Level.SEVERE, CLASSNAME, "initializeWebComponent", "Attribute is null, this transform will fail.");
				}
			}catch(WebBeanException we) {
				Log.logger.logp(Level.SEVERE, CLASSNAME, "initializeWebComponent",we.getMessage(), we);
			}
        }
    }

	@Override
	public Class getSupportedBeanType() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "getSupportedBeanType",
					"Property value", ObjectBean.class);
		}
		return ObjectBean.class;
	}

	// ----- Internal workings ------------------------------------------------

	private WebAttributeForms getAttributeForms() throws WebBeanException {
		if (_att == null) {
			return null;
		}
		
		// Skip getting attribute forms if you will not be required to return any
		// (i.e. you don't want attribute form values or attribute form names).
		
		if (!isTrue(includeAttFormNames) && !isTrue(includeAttFormValues)) {
			return null;
		}

		// The forms are selected by the attForms parameter.
		
		WebAttributeForms forms = getAttributeFormsInternally(_att);
		// A null result is treated as meaning the attribute has not been populated yet. It is
		// populated once and the lookup is retried. If the retry also returns null, null is
		// returned.
		if (forms == null) {
            // This attribute is not populated, so we need to fully populate it.
            try {
                _att.populate();
                forms = getAttributeFormsInternally(_att);
            }
            catch(WebObjectsException woe) {
                // The populate failure is rethrown as WebBeanException so that callers only have
                // to handle one exception type.
                throw new WebBeanException(woe);
            }
		}
		return forms;
	}
	
	private WebAttributeForms getAttributeFormsInternally(WebAttribute att) throws WebBeanException
    {
        if (att == null) {
        	return null;
        }
        // The attForms parameter value is passed straight through as the displayed-forms selector.
        // Its default is 1.
        return att.getForms(getIntValue(attForms));
    }
	
	// ----- Used within app transform ----------------------------------------
	
    public List getAttForms(WebAttribute att) throws WebBeanException {
    	WebAttributeForms forms = getAttributeForms();
    	if (forms != null) {
    		return Collections.list(forms.elements());
    	}
    	return Collections.EMPTY_LIST;
    }

    public WebAttribute getAttribute() {
        return _att;
    }
	
    /**
     * Appends browse form values for the provided element, only if includeAttFormValues is true.
     */
    public void appendBrowseFormValues( Block block,WebElement element ) {
    	if (isTrue(includeAttFormValues)) {
    		try {
				WebAttributeForms forms = getAttributeForms();
				if (forms != null) {
					for (int i = 0; i < forms.size(); i++) {
			            // These properties are numbered from form0 and not from form2, unlike
			            // getItemWidget. The index is the position in the selected forms only.
			            block.defineProperty("form" + i, "String").setValue(element.getBrowseFormValue(forms.get(i)));
			        }
				}				
			} catch (Exception e) {
				Log.logger.logp(Level.SEVERE, CLASSNAME, "appendBrowseFormValues", e.getMessage(), e);
			}
    	}
    }
	
    // Builds the "DataForm" blocks: form0 for the ID, form1 for the display name and
    // form2 onwards for the selected attribute forms.
    
    public Block getDataFormsWidget( ) {
    	
        Block rowFormBlock = BlockFactory.getInstance().newBlock();		// Row forms
        try {
		    BlockProperty rowForm0 = rowFormBlock.defineProperty("form0", "Block") ;
			Block block = BlockFactory.getInstance().newBlock( "DataForm" );
			block.getProperty("title").setValue("ID");
			block.getProperty("tp").setValue("1");
			rowForm0.setValue(block);

		    BlockProperty rowForm1 = rowFormBlock.defineProperty("form1", "Block") ;
			block = BlockFactory.getInstance().newBlock( "DataForm" );
			block.getProperty("title").setValue("dispName");
			block.getProperty("tp").setValue("1");
			rowForm1.setValue(block);

	        // Only the forms selected for this transform are added.
	        
	        WebAttributeForms forms = getAttributeForms();
	        if ( forms != null ) {
	            for( int i = 0; i < forms.size(); i++ ) {
	            	WebAttributeForm form = forms.get(i);
	            	// Slots form0 and form1 hold the ID and display name, so the first selected
	            	// form is written as form2. For example, with three forms the properties are
	            	// form2, form3 and form4.
	            	String formName = "form" + (i + 2);				// form0 and form1 are already taken by the ID and name.
	            	
	            	// Records which property name this form was given, so that
	            	// getBrowseFormsForDisplay can later refer to the same column. If this mapping
	            	// is skipped, that method emits the "No_form_name_for_waf:" placeholder for
	            	// the form.
	            	setMappedFormName(form, formName);
	            	
					BlockProperty rowFormProp = rowFormBlock.defineProperty(formName, "Block") ;
					block = BlockFactory.getInstance().newBlock( "DataForm" );
					block.getProperty("title").setValue(form.getUseName());
					block.getProperty("tp").setValue("1");
					rowFormProp.setValue(block);
	            }
	        }
        } catch (Exception e) {
        	// On failure the block built so far is still returned. It may hold only some of the
        	// form columns.
        	Log.logger.logp( Level.SEVERE, CLASSNAME, "getDataFormsWidget",
                    e.getMessage(), e );
        }

        return rowFormBlock;
    }
    
    public List getElements( ) {
    	if (_att == null) {
            return Collections.EMPTY_LIST;
        }
    	try {
    		// A failure to fetch elements is reported as an empty list and is not logged.
    		return Collections.list(_att.getElementSource().getElements().elements());
    	} catch (WebObjectsException woe) {
    		return Collections.EMPTY_LIST;
    	}
        
    }
    
    /**
     * The result is empty when the bean is not a DataExplorerBean, when there is no attribute or
     * dimension attribute, or when the lookup fails.
     */
    public List getDrillUpPaths( ) {
        // Drilling information is only looked up for the DataExplorerBean.
        if( isNotDataExplorerBean() ) {
            return Collections.EMPTY_LIST;
        }

        if( _att == null ) {
            return Collections.EMPTY_LIST;
        }

        try {
            WebDimensionAttribute dimAtt = _att.getDimensionAttribute();
            if( dimAtt != null ) {
                SimpleList drillMaps = dimAtt.getParents();
                return Collections.list( drillMaps.elements( ) );
            }
        } catch( WebObjectsException e ) {
            // if something goes wrong, there is no drilling.
        }
        return Collections.EMPTY_LIST;
    }

    public List getDrillDownPaths( ) {
        // Drilling information is only looked up for the DataExplorerBean.
        if( isNotDataExplorerBean() ) {
            return Collections.EMPTY_LIST;
        }

        if( _att == null ) {
            return Collections.EMPTY_LIST;
        }

        try {
            WebDimensionAttribute dimAtt = _att.getDimensionAttribute();
            if( dimAtt != null ) {
                SimpleList drillMaps = dimAtt.getChildren();
                return Collections.list( drillMaps.elements( ) );
            }
        } catch( WebObjectsException e ) {
            // if something goes wrong, there is no drilling.
        }
        return Collections.EMPTY_LIST;
    }

	/**
	 * Adds a widget data item for the given attribute element to the list.
	 * 
	 * The item is a Block with string properties: "form0" holds the element ID, "form1" the
	 * display name and "form2" through "formN" the values of the selected attribute forms
	 * (only when includeAttFormNames or includeAttFormValues is enabled). The item type "tp"
	 * and the element type "emt" are defined as well.
	 * 
	 * Every call creates several new objects, so it is best avoided when dealing with
	 * large numbers of elements.
	 */
	
	public void getItemWidget( BlockList list,WebElement element ) {
        // Any failure is logged and the element is skipped. Nothing is added to the list and no
        // exception propagates.
        try {
			WebAttributeForms forms = getAttributeForms();
		    Block block = BlockFactory.getInstance().newBlock();

            block.defineProperty("form0", "String").setValue(element.getID());
            block.defineProperty("form1", "String").setValue(element.getDisplayName());
            
		    if (forms != null) {
		        for (int i = 0; i < forms.size(); i++) {
		            // This uses the same "form" + (i + 2) numbering as getDataFormsWidget, so each
		            // value lands under the column header defined for that form. Both loops
		            // iterate the same getAttributeForms() result in the same order.
		            block.defineProperty("form" + (i + 2), "String").setValue(element.getBrowseFormValue(forms.get(i)));
		        }
		    }
            block.defineProperty("tp", "String").setValue("ae");
		    block.defineProperty("emt", "Integer").setValue(element.getElementType());
			list.add(block);
			
		} catch (Exception e) {
		    Log.logger.logp( Level.SEVERE, CLASSNAME, "getItemWidget",
                    e.getMessage(), e );
		}
	}
    
    public int getBlockBegin( ) {
    	if (_att != null) {
    		return _att.getElementSource().getBlockBegin();
    	} else {
    		// These fallbacks apply when no attribute is loaded: begin at 1, with a count of -1.
    		return 1;
    	}
    }
    
    public int getBlockCount( ) {
    	if (_att != null) {
    		return _att.getElementSource().getBlockCount();
    	} else {
    		return -1;
    	}
    }

    public int getFolderSize() {
        if (_att == null) return 0;
        try {
            // The folder size is the child count of the element collection's child units. The
            // value is 0 on failure or when there is no attribute.
            return _att.getElementSource().getElements().getChildUnits().getChildCount();
        }catch(WebObjectsException woe) {
            Log.logger.logp( Level.SEVERE, CLASSNAME, "getFolderSize", woe.getMessage(), woe );
        }
        return 0;
    }

    public boolean getSearchMatchCase() {
    	if (_att != null) {
    		return _att.getElementSource().getSearchMatchCase();
    	} else {
    		return false;
    	}
    }

    public Block getElementListWidget( String propName ) {
    	// Only attForms and includeAttFormNames are forwarded to the child widget.
    	// includeAttFormValues is not passed on.
    	return WidgetTransformHelper.getChildWidget((WebBean) _bean, propName, new FormalParameter[]{attForms, includeAttFormNames});
    }
    
    /**
     * Check if the attribute is a leaf attribute. For any bean other than the DataExplorerBean
     * the attribute counts as a leaf; for the DataExplorerBean the attribute is a leaf when its
     * dimension attribute lists no children.
     *
     * @return isLeaf attribute
     */
    public boolean isLeafAttribute() {
        // Any bean other than a DataExplorerBean is always treated as a leaf. A DataExplorerBean
        // with no attribute or no dimension attribute is treated as not a leaf.
        if (isNotDataExplorerBean()) {
            return true;
        }

        if( _att == null ) {
            return false;
        }

        try {
            WebDimensionAttribute dimAtt = _att.getDimensionAttribute();
            if( dimAtt == null ) {
                return false;
            }
            SimpleList children = dimAtt.getChildren();
            // A missing child list counts as having no children.
            return ( children == null || children.isEmpty() );
        }catch(WebObjectsException woe) {
            // if something goes wrong, there is no drilling.
        }
        return false;
    }
    
    private boolean isNotDataExplorerBean() {
        return !(_bean instanceof DataExplorerBean);
    }
    
    public String getBrowseFormsForDisplay() {
    	
    	List<String> browseFormPropertyNames = new ArrayList();
    	
		// With a null attribute the list stays empty and the result is "[]".
		if (_att != null) {
			// This uses the attribute's browse forms and not the attForms selection. A browse form
			// is only mapped if getDataFormsWidget has already run and selected it.
			WebAttributeForms forms = _att.getBrowseForms();
			
			if (forms != null) {			
				for (int i = 0; i < forms.size(); i++) {
					WebAttributeForm form = forms.get(i);
					
	                // The property name comes from the mapping set up in getDataFormsWidget,
					// which begins at form2.
	                
					String propertyNameToUse = getMappedFormName(form);
					if (propertyNameToUse != null) {
	                	browseFormPropertyNames.add(propertyNameToUse);
					} else {
	                	browseFormPropertyNames.add("No_form_name_for_waf:" + form.getUseName());
					}
				}
	    	} else {
	            // Assume a default value
	            
	        	browseFormPropertyNames.add("form1");
	    	}
		}
    	
		// Return a jsonified version of the string values
		
		StringBuffer buffer = new StringBuffer();
		
		// The output is a JavaScript-style array with single-quoted entries, for example
		// "['form2', 'form3']". Names are not escaped.
		buffer.append("[");
		
		for (int i = 0; i < browseFormPropertyNames.size(); i++) {
			if (i > 0) {
				buffer.append(", ");
			}
			buffer.append("'").append(browseFormPropertyNames.get(i)).append("'");
		}
		
		buffer.append("]");
    	
    	return buffer.toString();
    }
    
	public String getBrowseFormsForTooltip() {
		
		// Return all browse forms

		return 	this.getBrowseFormsForDisplay();
    }
    
    // ----- Internal mapping of property names used for attribute forms -----------------------
    // The forms used are naturally going to vary between different attributes, and the set of forms
    // collected for a given attributes has to be used in exactly the same order in order to have a 
    // one-to-one mapping between form names (e.g. form2 will always refer to the same attribute form).
    
    protected String getMappedFormName(WebAttributeForm waf) {
        return formNameLookup.get(waf);
    }

    protected void setMappedFormName(WebAttributeForm waf, String formName) {
    	formNameLookup.put(waf, formName);
    }
    
    // Determines if the attribute form names should be included in attribute elements.
    
    public boolean includeAttributeFormNames() {    	
    	return isTrue(includeAttFormNames);
    }
}
