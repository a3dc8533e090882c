/*
 * Extends the visualizations editor with one selected visualization, found by name in the page
 * manager's full visualization list. It also adds helpers that read secondary data providers and
 * expose visualization properties as JSON.
 */
package com.ralrerix.web.app.beans;

import com.ralrerix.utils.HashList;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.app.utils.JsonGenerator;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.config.Visualization;
import com.ralrerix.web.config.VisualizationList;
import com.ralrerix.web.objects.WebObjectsException;

public class VisualizationPropertiesEditorBeanImpl extends
		VisualizationsEditorBeanImpl implements VisualizationPropertiesEditorBean {
	
	private String _selectedVisName;
	
	@Override
	public Visualization getSelectedVisualization() throws WebObjectsException, WebBeanException {
        // Returns null when no name has been set, the name is empty, or there is no application
        // context.
        if (StringUtils.isNotEmpty(this._selectedVisName) && this.getAppContext() != null) {
        	VisualizationList visList = this.getAppContext().getPageManager().getVisualizations().getAllVisualizations();
            return visList.getVisualization(this._selectedVisName);
        }

        return null;

    }
	
	@Override
	public void setSelectedVisualizationName(String sVis){
		this._selectedVisName = sVis;
	}

	/**	 
	 * @see com.ralrerix.web.app.beans.VisualizationPropertiesEditorBean#getSecondaryDataProviders()
	 */
	@Override
	public String getSecondaryDataProviders() {
		// The request value "secDataProv" wins; the view format's FormattingWidget setting is used
		// only when it is empty, and lookup failures leave the request value, possibly null, as
		// the result.
		String secDataProv = this.getAppContext().getRequestKeys().getValue("secDataProv");
		if (StringUtils.isEmpty(secDataProv)) {
			try {
	            secDataProv = getViewBean().getFormat(1).getValue("FormattingWidget", "SecondaryDataProviders");

	        } catch (WebObjectsException ex) {
	            // nothing we can do here
	        } catch (IllegalArgumentException ex) {
	            // nothing we can do here
	        }
		}
		return secDataProv;	
	}

	/** Returns the result filter mode used by this bean */ 
	@Override
	public int getResultFilterMode() {
		return 6;
	}
	
	@Override
    public JsonGenerator getVisPropsJson() {
		HashList<String, String> visProps = getVisProps();

		JsonGenerator visPropsJson = new JsonGenerator();
		// Properties are copied in list order; each value is HTML-decoded, keys are not.
		for (int i = 0; i < visProps.size(); i++) {
			visPropsJson.setProperty((String) visProps.getKey(i),
					HTMLHelper.decode(visProps.get(i).toString()));
		}
		return visPropsJson;
	}

}
