/*
 * Registers client-side tab properties for a sort editor tab when the transform is initialized.
 * The properties come from a JSON generator, which gains a viewBeanPath entry when the component
 * named by the beanName parameter is a sort editor with a view bean.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.beans.SortEditorBean;
import com.ralrerix.web.app.beans.TabBean;
import com.ralrerix.web.app.utils.JsonGenerator;
import com.ralrerix.web.beans.Transformable;
import com.ralrerix.web.beans.WebComponent;

public class SortTabBeanTransform extends TabBeanTransform {
	private static final String CLASS_NAME = SortTabBeanTransform.class .getName();

	
	@Override
	public void initializeTransform(Transformable bean) {
		final String methodName = "initializeTransform";
		if (Log.logger.isLoggable(Level.FINE)){
			Log.logger.entering(CLASS_NAME, methodName, bean);
		}

		// The parent initialization runs first; the tab id and root lookup below read _bean, not
		// the bean argument.
		super.initializeTransform(bean);
		
		if(bean instanceof TabBean) {
			TabBean tabBean = (TabBean)bean;
			if (tabBean.getTabManager() != null) {
				tabBean.getTabManager().setTabProperties(((TabBean)_bean).getTabId(),getTabJSONProperties());
			}
		}
		if (Log.logger.isLoggable(Level.FINE)){
			Log.logger.exiting(CLASS_NAME, methodName);
		}
	}
	
	protected JsonGenerator getTabJSONProperties() {
		JsonGenerator tabbarJSONArray = getClientSideHelper().getBonePropertiesGenerator();
		// A null or empty beanName value, or a missing root, leaves the generator without
		// viewBeanPath.
		String viewMappingInfo =  this.getStringValue(this.beanName);
		if(viewMappingInfo != null && viewMappingInfo.length() > 0 && _bean.getRoot() != null) {
			WebComponent searchBean = _bean.getRoot().searchChild(viewMappingInfo);
			// Any other found component, or a sort editor without a view bean, returns the
			// generator unchanged.
			if(searchBean != null && searchBean instanceof SortEditorBean) {
				SortEditorBean sortEditorBean = (SortEditorBean)searchBean;
				if(sortEditorBean.getViewBean() != null && tabbarJSONArray != null) {
					tabbarJSONArray.setProperty("viewBeanPath", sortEditorBean.getViewBean().getPath());
				}
			}
		}
		return tabbarJSONArray;
	}
}
