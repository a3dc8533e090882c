/*
 * Lets a user pick one attribute from a view's working set and edit which of its forms are shown.
 * The selected attribute is matched by its stored id (ignoring case), or is the first attribute in
 * the working-set list when nothing matches. getAttFormsVector builds and caches a Vector of
 * serialized AttributeFormsElement strings. View forms come first, then the other working-set
 * forms, then forms not on the working set. doFlatState saves and restores the id and that Vector.
 * setAttributeId clears the cached attribute and Vector, so the next getter call rebuilds them for
 * the new id.
 */
package com.ralrerix.web.app.beans;

import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.serialization.FlatStateSerializer;
import com.ralrerix.utils.serialization.FlatStateTokenizer;
import com.ralrerix.web.app.gui.Editor;
import com.ralrerix.web.app.utils.AttributeFormsElement;
import com.ralrerix.web.beans.ReportBean;
import com.ralrerix.web.beans.ViewBean;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.beans.WebEventHandler;
import com.ralrerix.web.objects.WebAttribute;
import com.ralrerix.web.objects.WebAttributeForm;
import com.ralrerix.web.objects.WebAttributeForms;
import com.ralrerix.web.objects.WebFolder;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebWorkingSet;

import java.util.ArrayList;
import java.util.StringTokenizer;
import java.util.Vector;

class AttributeFormsEditorBeanImpl extends AbstractViewBeanParserBean implements AttributeFormsEditorBean {
	private static final String CLASS_NAME = AttributeFormsEditorBeanImpl.class
			.getName();
	/**
	 * Cache of serialized form elements. An empty Vector means "not built yet", so
	 * getAttFormsVector rebuilds it. setAttFormsVector and state restore append to it without
	 * clearing it first.
	 */
	private Vector _attFormsVector = new Vector();
	private String _attId;
	/**
	 * Cached selection resolved by getSelectedAttribute; reset nulls it, but _attributeList and
	 * _attId are kept.
	 */
	private WebAttribute _webAttribute;
	/**
	 * Attribute objects taken from the working set. Built once and not cleared by reset or
	 * setAttributeId.
	 */
	private ArrayList _attributeList;
	private boolean _showAttributeList = true; 

	/**
	 * Resolving the selection here also stores the fallback attribute id when none was set or none
	 * matched.
	 */
	public void doCollectData() {
		super.doCollectData();
		getSelectedAttribute();
	}

	public boolean isEditor() {
	    if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASS_NAME, "isEditor", "Property value", Boolean.TRUE);
        }
		return true;
	}

	public boolean isEnabled() {
	    if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASS_NAME, "isEnabled", "Property value", Boolean.TRUE);
        }
		return true;
	}

	/**
	 * A non-null fss means write state; otherwise state is read from fst. The write order
	 * (attribute id, then one nested string) must match the read order.
	 */
	protected void doFlatState(FlatStateSerializer fss, int serializationFlag,
			FlatStateTokenizer fst) {
	    if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "doFlatState", new Object[]{fss, String.valueOf(serializationFlag), fst});
        }
		super.doFlatState(fss, serializationFlag, fst);

		boolean dirty = fss != null;

		if (dirty) {
			fss.addStr(getAttributeId());

			// need to serialize vector
			FlatStateSerializer fssLocal = new FlatStateSerializer();
			// This may build the Vector from the working set first if it is still empty.
			Vector attFormsVector = getAttFormsVector();

			if (attFormsVector != null) {
				for (int i = 0; i < attFormsVector.size(); i++) {
					fssLocal.addStr(attFormsVector.get(i).toString());
				}
			}

			// The forms are packed into one nested string, so the read side can consume them as a
			// single token.
			fss.addStr(fssLocal.getState());
		} else {
			// setAttributeId runs reset, which empties _attFormsVector. The loop below therefore
			// replaces the forms instead of adding to stale ones.
			setAttributeId(fst.nextStr());

			String attFormsState = fst.nextStr();

			// An empty nested string leaves the Vector empty, so the next getAttFormsVector call
			// rebuilds it from the working set.
			if (attFormsState.length() > 0) {
				FlatStateTokenizer fstLocal = new FlatStateTokenizer(attFormsState);

				while (fstLocal.hasMoreTokens()) {
					_attFormsVector.add(fstLocal.nextStr());
				}
			}
		}

		if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "doFlatState");
        }
	}

	protected void setHelpEventInformation(Editor e) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "setHelpEventInformation", e);
        }
		// Sets the help page and the topic anchor on the editor only when the bean has this help
		// event.
		WebEvent helpEvent = this.getWebEvent(3046);

		if (helpEvent != null) {
			helpEvent.setArgumentValue(3037,
				"DataManipulation.htm");
			e.setHelpEvent(helpEvent);
			e.setHelpTopic("#DataManipulation5");
		}
		if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "setHelpEventInformation");
        }
	}

	public void setAttFormsVector(String formsVector) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "setAttFormsVector", formsVector);
        }
		// StringTokenizer splits on its default whitespace delimiters, and each token is appended.
		// Null or empty input adds nothing, but child state is still invalidated.
		if ((formsVector != null) && (formsVector.length() > 0)) {
			StringTokenizer st = new StringTokenizer(formsVector);

			while (st.hasMoreTokens()) {
				this._attFormsVector.add(st.nextToken().trim());
			}
		}

		invalidateChildrenState();
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "setAttFormsVector");
        }
	}

	/**
	 * Returns a Vector of serialized AttributeFormsElements for the forms of the
	 * selected attribute, view forms first.
	 */
	public Vector getAttFormsVector() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "getAttFormsVector");
        }
		// Builds only on an empty cache. If an attribute yields no forms, the list stays empty and
		// the build is retried on every call.
		if (this._attFormsVector.size() == 0) {
			try {
				ViewBean viewBean = this.getViewBean();
				WebAttribute currentAttribute = null;
				WebWorkingSet workingSet = null;

				if (viewBean != null) {
					workingSet = viewBean.getViewInstance().getWorkingSet();
					currentAttribute = this.getSelectedAttribute();
				}

				if ((currentAttribute != null) && (workingSet != null)) {
					WebAttributeForms attributeForms = workingSet.getAllForms(currentAttribute);
					WebAttributeForms currentForms = workingSet.getViewForms(currentAttribute);

					if ((attributeForms != null) && (attributeForms.size() > 0)) {
						// Shared running sequence number across both loops, so working-set forms
						// continue after the view forms. For example, view forms A and B get "1"
						// and "2". Form C, on the working set but not the view, gets "3". Form D,
						// not on the working set, gets "-1" with both flags false.
						int currentIndex = 0;

						for (int i = 0; i < currentForms.size(); i++) {
							WebAttributeForm attributeForm = currentForms.get(i);
							// Pre-increment makes the first view form "1", not "0".
							this._attFormsVector.add((new AttributeFormsElement(attributeForm.getID(),
									true, true, String.valueOf(++currentIndex),
									attributeForm.isIDForm())).toString());
						}

						for (int i = 0; i < attributeForms.size(); i++) {
							WebAttributeForm attributeForm = attributeForms.get(i);
							boolean isOnWorkingSet = false;
							boolean isOnView = false;
							String sequenceLabel = "-1";

							if (workingSet.isFormOnWorkingSet(currentAttribute, attributeForm)) {
								isOnWorkingSet = true;

								if (workingSet.isFormOnView(currentAttribute, attributeForm)) {
									// View forms were already added by the first loop, so they are
									// skipped here to avoid duplicates.
									continue;
								} else {
									// Takes the next number after the view forms and advances the
									// counter for the following working-set form.
									sequenceLabel = String.valueOf(currentIndex + 1);
									currentIndex++;
								}
							}

							this._attFormsVector.add((new AttributeFormsElement(attributeForm.getID(),
									isOnWorkingSet, isOnView, sequenceLabel,
									attributeForm.isIDForm())).toString());
						}
					}
				}
			} catch (Exception err) {
			    // Any failure is only logged, and the Vector keeps whatever entries were added
			    // before it.
			    Log.logger.logp(Level.SEVERE, CLASS_NAME, "getAttFormsVector", err.getMessage());
			}
		}
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "getAttFormsVector", this._attFormsVector);
        }
		return this._attFormsVector;
	}

	public WebAttribute getSelectedAttribute() {
	    if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "getSelectedAttribute");
        }
		// Resolved once and cached until reset. A null or empty attribute list leaves the result
		// null.
		if (_webAttribute == null) {
			ArrayList attributeList = getAttributeList();

			if (attributeList != null && attributeList.size() > 0) {
			    if(getAttributeId() != null && getAttributeId().length() > 0) {
			        for(int i = 0; i < attributeList.size(); i++) {
			            WebAttribute currentAttribute = (WebAttribute)attributeList.get(i);
			            // The match ignores case, and the first matching entry wins.
			            if(getAttributeId().equalsIgnoreCase(currentAttribute.getID())) {
			                _webAttribute = currentAttribute;
			                break;
			            }
			        }
			    }

				if (_webAttribute == null) {
					WebAttribute currentAttribute = (WebAttribute)attributeList.get(0);

					// setAttributeId calls reset, which nulls _webAttribute. The assignment on the
					// next line must therefore come after it, or the selection would be wiped.
					setAttributeId(currentAttribute.getID());
					_webAttribute = currentAttribute;
				}
			}
		}

		if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "getSelectedAttribute", _webAttribute);
        }
		return _webAttribute;
	}

	public ArrayList getAttributeList() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "getAttributeList");
        }
		// Stays null if there is no view bean, so the build is retried later. If an exception
		// occurs partway through the loop, the partly filled list is kept and never rebuilt,
		// because it is already non-null.
		if (_attributeList == null) {
		    ViewBean viewBean = getViewBean();
		    try {

                if (viewBean != null) {
                    WebObjectInfo currentObjectInfo = null;
                    _attributeList = new ArrayList();
                    WebFolder objects = viewBean.getViewInstance().getWorkingSet().getWorkingSetObjects();

                    for (int i = 0; i < objects.size(); i++) {
                        currentObjectInfo = objects.get(i);

                        // 12 is the attribute object type
                        if (currentObjectInfo.getType() == 12) {
                            _attributeList.add((WebAttribute)currentObjectInfo);
                        }
                    }
                }
		    } catch (WebObjectsException woe) {
		        Log.logger.logp(Level.WARNING, CLASS_NAME, "getAttributeList", "Cannot retrieve attribute forms.", woe);
            } catch (WebBeanException wbe) {
                Log.logger.logp(Level.WARNING, CLASS_NAME, "getAttributeList", "Cannot retrieve attribute forms.", wbe);
            }
		}
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "getAttributeList", _attributeList);
        }
		return _attributeList;
	}

    /**
     * Returns null when no attribute is selected or lookup fails. Only the view's forms are
     * returned when the target report has the "is-view-report" feature; otherwise all forms are
     * returned.
     */
    public WebAttributeForms getAttributeForms() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "getAttributeForms");
        }
        WebAttributeForms attributeForms = null;
        try {
            ReportBean currentReportBean = (ReportBean)getTargetBean();
            WebWorkingSet workingSet = currentReportBean.getViewBean().getViewInstance().getWorkingSet();

            if (getSelectedAttribute() != null) {
                if (currentReportBean.isFeatureAvailable("is-view-report")) {
                    attributeForms = workingSet.getForms(this.getSelectedAttribute());
                } else {
                    attributeForms = workingSet.getAllForms(this.getSelectedAttribute());
                }
            }
        } catch (WebBeanException wbe) {
            Log.logger.logp(Level.WARNING, CLASS_NAME, "getAttributeForms", "Cannot retrieve attribute forms for attribute with id '" + _attId + "'.", wbe);     
        } catch (WebObjectsException woe) {
            Log.logger.logp(Level.WARNING, CLASS_NAME, "getAttributeForms", "Cannot retrieve attribute forms for attribute with id '" + _attId + "'.", woe);     
        }           
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "getAttributeForms", attributeForms);
        }

        return attributeForms;
    }

    /**
     * Loads a fresh object for the stored id through the active session's object source, apart
     * from the cached selection. A null id returns null without any lookup.
     */
    public WebAttribute getAttribute() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "getAttribute");
        }
        WebAttribute attribute = null;
        try {
            if (getAttributeId() != null) {
                attribute = (WebAttribute)getAppContext().getAppSessionManager().getActiveSession().getFactory().getObjectSource().getObject(getAttributeId(), 12);
                // Sets the element source's block count to 0 before populating.
                attribute.getElementSource().setBlockCount(0);
                
                // Populates through the report bean when the target is one, and otherwise asks the
                // attribute to populate itself.
                if(getTargetBean() instanceof ReportBean) {
                    ((ReportBean)getTargetBean()).populateObject(attribute);
                } else {
                    attribute.populate();
                }
            }
        } catch (WebBeanException wbe) {
            Log.logger.logp(Level.SEVERE, CLASS_NAME, "getAttribute", wbe.getMessage(), wbe);
        } catch (WebObjectsException woe) {
            Log.logger.logp(Level.SEVERE, CLASS_NAME, "getAttribute", woe.getMessage(), woe);
        }
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "getAttribute", attribute);
        }
        return attribute;
    }
	
	/**
	 * Forces getSelectedAttribute and getAttFormsVector to recompute on their next call.
	 */
	public void reset() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "reset");
        }
		_webAttribute = null;
		_attFormsVector.clear();
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "reset");
        }
	}
	
	public void setAttributeId(String id) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "setAttributeId", id);
        }
		_attId = id;
        reset();
		// Child beans are invalidated after the cached data is cleared, so they see the new
		// attribute.
		invalidateChildrenState();
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "setAttributeId");
        }
	}
	
	public String getAttributeId() {
	    if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASS_NAME, "getAttributeId", "Property value", _attId);
        }
		return _attId;
	}
	
	public void setShowAttributeList(boolean saList) { 
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASS_NAME, "setShowAttributeList", "Property value", String.valueOf(saList));
        }
		_showAttributeList = saList; 
	}
	
	public boolean getShowAttributeList() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASS_NAME, "getShowAttributeList", "Property value", String.valueOf(_showAttributeList));
        }
		return _showAttributeList;
	}

	/**
	 * Events for this bean go to AttributeFormsEditorEventHandler unless another handler is set.
	 */
	protected WebEventHandler newDefaultEventHandler() {
		return new AttributeFormsEditorEventHandler();
	}


}
