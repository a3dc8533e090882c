package com.ralrerix.web.app.beans;

import com.ralrerix.utils.StringUtils;

/**
 * The implementation of a remapping error object
 */
public class AttributeRemappingErrorImpl extends WebAppBeanErrorImpl implements
        AttributeRemappingError {
    /**
     * component, which will be used to get the descriptors
     */
    private AppComponent component;

    /**
     * The remapping source object
     */
    private RemappingObject source;

    /**
     * The remapping target object
     */
    private RemappingObject target;
    
    /**
     * @param component the component
     * @param errorCode the error code
     * @param errorMessage the error message
     */
    public AttributeRemappingErrorImpl(AppComponent component, int errorCode,
            String errorMessage) {
        super(errorCode, errorMessage);
        this.component = component;
    }

    /* (non-Javadoc)
     * @see com.ralrerix.web.app.beans.AttributeRemappingError#setRemappingSource(java.lang.String, java.lang.String, java.lang.String)
     */
    public void setRemappingSource(String id, String name, String datasetId) {
        source = new RemappingObject(id, name, datasetId);
    }

    /* (non-Javadoc)
     * @see com.ralrerix.web.app.beans.AttributeRemappingError#setRemappingTarget(java.lang.String, java.lang.String, java.lang.String)
     */
    public void setRemappingTarget(String id, String name, String datasetId) {
        target = new RemappingObject(id, name, datasetId);
    }

    /* (non-Javadoc)
     * @see com.ralrerix.web.app.beans.AttributeRemappingError#getSourceId()
     */
    public String getSourceId() {
        return source == null ? null : source.id;
    }

    /* (non-Javadoc)
     * @see com.ralrerix.web.app.beans.AttributeRemappingError#getSourceName()
     */
    public String getSourceName() {
        return source == null ? null : source.name;
    }

    /* (non-Javadoc)
     * @see com.ralrerix.web.app.beans.AttributeRemappingError#getSourceDatasetId()
     */
    public String getSourceDatasetId() {
        return source == null ? null : source.datasetId;
    }

    /* (non-Javadoc)
     * @see com.ralrerix.web.app.beans.AttributeRemappingError#getTargetId()
     */
    public String getTargetId() {
        return target == null ? null : target.id;
    }

    /* (non-Javadoc)
     * @see com.ralrerix.web.app.beans.AttributeRemappingError#getTargetName()
     */
    public String getTargetName() {
        return target == null ? null : target.name;
    }

    /* (non-Javadoc)
     * @see com.ralrerix.web.app.beans.AttributeRemappingError#getTargetDatasetId()
     */
    public String getTargetDatasetId() {
        return target == null ? null : target.datasetId;
    }

	/**
	 * For code -2147212041, fills descriptor 11167 with the target name up to its first dot, for
	 * example "Region.Sales" gives "Region". That path throws when the target is unset.
	 */
	public String getErrorMessage() {
		String errorMessage = "";
		if (this.getErrorCode() == -2147212041) {
			String target = this.getTargetName();
			String[] parts = target.split("\\.");
			errorMessage = StringUtils.replaceString(component.getDescriptor(11167), "##", parts[0]);
		} else if (this.getErrorCode() == -2147212042) {
			errorMessage = super.getErrorMessage();
		} else {
			errorMessage = super.getErrorMessage();
		}

		return errorMessage;
	}	
    
    /**
     * The data object holding a remapping source or target
     */
    private static class RemappingObject {
        RemappingObject(String id, String name, String datasetId) {
            this.id = id;
            this.name = name;
            this.datasetId = datasetId;
        }
        
        String id;
        String name;
        String datasetId;
    }
}
