/*
 * Works out which feature switches a document container shows, such as export, print, PDF, history
 * list, scheduling and full screen. It gets the document bean from the wrapped component, which
 * may be a frame bean or a page component, and caches it. resolveFeature answers the names it
 * knows from that bean's instance and definition. Those are view-media bit flags, a document
 * property, group-by levels and the archived state of the message. Any other name, or any call
 * made when no bean is found, goes to the superclass. The private helpers log exceptions and fall
 * back to a default result, so a feature query does not throw from those lookups.
 */
package com.ralrerix.web.app.beans;

import com.ralrerix.utils.MSTRUncheckedException;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.ExportFormatList;
import com.ralrerix.web.beans.RWBean;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.beans.WebComponent;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebProperty;
import com.ralrerix.web.objects.WebPropertySet;
import com.ralrerix.web.objects.WebPropertySets;
import com.ralrerix.web.objects.WebViewMediaSettings;
import com.ralrerix.web.objects.rw.RWDefinition;
import com.ralrerix.web.objects.rw.RWGroupBy;
import com.ralrerix.web.objects.rw.RWGroupBys;
import com.ralrerix.web.objects.rw.RWInstance;

public abstract class RWContainerFeatures extends AbstractAppWebFeatures {
    private static final String CLASS_NAME = RWContainerFeatures.class.getName();
    /**
     * Cached document bean; filled on the first successful lookup in getRWBean.
     */
    private RWBean _rwb = null;

    RWContainerFeatures(WebComponent webComp) throws MSTRUncheckedException {
        super(webComp);
    }

    @SuppressWarnings({ "PMD.CyclomaticComplexity", "PMD.NPathComplexity" })
	protected RWBean getRWBean() {
        // When the component is neither a frame bean nor a page component, a warning is logged and
        // the field stays null, so the lookup and the warning repeat on each call.
        if (_rwb == null) {
            if (_wc instanceof RWFrameBean) {
                _rwb = ((RWFrameBean) _wc).getRWBean();
            } else if (_wc instanceof RWOIVMPageComponent) {
                _rwb = ((RWOIVMPageComponent) _wc).getRWBean();
            } else {
                Log.logger.logp(Level.WARNING, CLASS_NAME, "getRWBean", "RWBean not found.");
            }
        }
        return _rwb;
    }

    @SuppressWarnings({ "PMD.CyclomaticComplexity", "PMD.NPathComplexity" })
    @Override
	public boolean resolveFeature(String featureName) {
        // Without a document bean, no document-specific feature is answered here.
        if (getRWBean() == null) {
            return super.resolveFeature(featureName);
        }
        
        if (featureName.equals("show-rw-export-menu") == true) {
            ExportFormatList exportFormatList = ((AppContext) _rwb.getBeanContext()).getPageManager().getExportFormatList();
            // When the page manager has no export format list, this branch falls through to the
            // superclass answer.
            if (exportFormatList != null) {
                return (exportFormatList.isEmptyForBean("RWBean", _rwb) == false);
            }
        } else if (featureName.equals("enable-save-report") == true) {
            return true;
        } else if (featureName.equals("enable-print") == true) {
            return true;
        } else if (featureName.equals("enable-pdf") == true) {
            // PDF, HTML export, Flash and general export each check their own view-media bit flag
            // through resolveViewMedia.
            return resolveViewMedia(32);
        } else if (featureName.equals("enable-html-export") == true) {
            return resolveViewMedia(64);
        } else if (featureName.equals("enable-flash") == true) {
            return resolveViewMedia(128);
        } else if (featureName.equals("enable-export") == true) {
    		return resolveViewMedia(16);
        } else if (featureName.equals("show-groupby-for-export") == true) {
            return containsGroupByDifferentThanAll();
        } else if (featureName.equals("show-rw-export-options") == true) {
            return _rwb.isFeatureAvailable("dhtml") && resolveExportOption();
        } else if (featureName.equals("nc-show-export-options") == true) {
            return containsGroupBy() || _rwb.isFeatureAvailable("is-multi-layout-doc");
        } else if (featureName.equals("rw-flash-view-mode-enabled") == true) {
            return false;
	    } else if (featureName.equals("enable-add-history-list") == true) {
		    return _rwb.isFeatureAvailable("add-to-history-list");
	    } else if (featureName.equals("enable-send-now") == true) {
            return true;
        } else if (featureName.equals("enable-reexecute") == true || featureName.equals("enable-scheduling") == true) {
            return resolveArchived(_rwb);
        } else if (featureName.equals("page-full-screen-mode") && _wc instanceof RWOIVMPageComponent) {
        	return ((RWOIVMPageComponent) _wc).getScreenMode() > 1;
        }
        return super.resolveFeature(featureName);
    }

    @SuppressWarnings("deprecation")
	private boolean resolveViewMedia(int type) {
        boolean result = false;
        try {
            WebViewMediaSettings settings = _rwb.getRWInstance().getViewMediaSettings();
            if (settings.isDefault()) {
                result = (type == 16 || type == 32);
            } else if ((settings.getAvailableModes() & type) > 0) {
                result = true;
            }
        } catch (WebObjectsException we) {
            Log.logger.logp(Level.WARNING, CLASS_NAME, "resolveViewMedia", "EXCEPTION", we);
        } catch (WebBeanException be) {
            Log.logger.logp(Level.WARNING, CLASS_NAME, "resolveViewMedia", "EXCEPTION", be);
        }
        return result;
    }
    
    @SuppressWarnings({ "PMD.CyclomaticComplexity", "PMD.CollapsibleIfStatements" })
	private boolean resolveExportOption() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "resolveExportOption");
        }
        // Starts true, so a null instance, or an exception thrown before the property value is
        // read, yields true.
        boolean result = true;
        try {
            RWInstance instance = _rwb.getRWInstance();
            if (instance != null) {
                WebPropertySets webPropertySets = instance.getDocumentProperties();
                WebPropertySet webPropertySet = webPropertySets.getItemByName("RWDocumentProperties");
                WebProperty prop = webPropertySet.getItemByName("PromptUserForPagebyExport");
                String value = prop.getValue();
                // Only the value "-1" turns the export prompt on; any other value, including null,
                // turns it off.
                if ("-1".equals(value)) {
                    result = true;
                } else {
                    result = false;
                }
            }
        } catch (WebBeanException we) {
            Log.logger.logp(Level.WARNING, CLASS_NAME, "resolveExportOption", "EXCEPTION", we);
        } catch (WebObjectsException woe) {
            Log.logger.logp(Level.WARNING, CLASS_NAME, "resolveExportOption", "EXCEPTION", woe);
        } catch (IllegalArgumentException iae) {
            Log.logger.logp(Level.WARNING, CLASS_NAME, "resolveExportOption", "Error trying to determine whether to open the export options prompt. Error getting property 'PromptUserForPagebyExport' from 'RWDocumentProperties' property group. Please ensure your metadata is up to date.", iae);
        }
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "resolveExportOption", String.valueOf(result));
        }
        return result;
    }

    /**
     * First pass: true when some level-1 group-by has no current element, or a current element
     * whose type is not 14. Outside design mode, that answer is final.
     */
    private boolean containsGroupByDifferentThanAll() {
        boolean result = false;
        RWGroupBys groupBys = getGroupBys();
        if (groupBys != null) {
            for (int i = 0; i < groupBys.size(); i++) {
                RWGroupBy groupBy = groupBys.get(i);
                if (groupBy.getLevel() == 1) {
                	if (groupBy.getUnit().getElements().getCurrentElement() == null
                			|| groupBy.getUnit().getElements().getCurrentElement().getType() != 14) {
                		result = true;
                		break;
                	}
                }
            }
        }
        // The second pass runs only in design mode, and only when the first pass found a match.
        if (groupBys == null || result == false || isDesignMode() == false) {
        	return result;
        }
        // Walks from the level-1 group-by through getNext while the level is at most 99. The
        // result is true only if some unit's page-by style is not 2. If no level-1 group-by
        // exists, the loop body never runs and the first-pass true stands.
        for (RWGroupBy g = groupBys.getByLevel(1); g != null && g.getLevel() <= 99; g = g.getNext()) {
    		result = false;
        	if (g.getUnit().getPageByStyle() != 2) {
    			result = true;
        		break;
        	}
        }
        return result;
    }
    
    protected abstract boolean isDesignMode();

    /**
     * Checks whether the current view media is Flash.
     */
    protected abstract boolean isFlashViewMedia();

    @SuppressWarnings({ "PMD.CyclomaticComplexity", "PMD.CollapsibleIfStatements" })
	protected boolean resolveArchived(RWBean rwBean) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "resolveArchived");
        }
        boolean result = false;
        try {
            RWInstance instance = rwBean.getRWInstance();
            if (instance != null) {
                //For History list item the result instance will be a archived message.
                result = instance.getMessage().isArchivedMessage() == false;
            }
        } catch (WebBeanException we) {
            Log.logger.logp(Level.WARNING, CLASS_NAME, "resolveArchived", "EXCEPTION", we);
        } catch (WebObjectsException woe) {
            Log.logger.logp(Level.WARNING, CLASS_NAME, "resolveArchived", "EXCEPTION", woe);
        }
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "resolveArchived", String.valueOf(result));
        }
        return result;
    }

    /**
     * Returns null when the instance or the definition is missing, or when either lookup throws;
     * the exception is logged with its own message.
     */
    private RWGroupBys getGroupBys() {
        RWGroupBys groupBys = null;
        try {
            RWInstance instance = _rwb.getRWInstance();
            if (instance != null) {
                RWDefinition def = instance.getDefinition();
                if (def != null) {
                    groupBys = def.getGroupBys();
                }
            }
        } catch (WebBeanException we) {
            Log.logger.logp(Level.WARNING, CLASS_NAME, "getGroupBys", "Error trying to get RW instance from the RW bean.", we);
        } catch (WebObjectsException woe) {
            Log.logger.logp(Level.WARNING, CLASS_NAME, "getGroupBys", "Error trying to get the groupbys from the RW definition.", woe);
        }
        return groupBys;
    }

    /**
     * True when the document has at least one group-by at level 1.
     */
    private boolean containsGroupBy() {
        RWGroupBys groupBys = getGroupBys();
        return groupBys != null && groupBys.getByLevel(1) != null;
    }

}
