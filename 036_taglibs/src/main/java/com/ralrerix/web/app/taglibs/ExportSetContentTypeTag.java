package com.ralrerix.web.app.taglibs;

import com.ralrerix.utils.log.Level;

/**
 * The <b>ExportSetContentTypeTag</b> sets the content type for what we are exporting. 
 */
public class ExportSetContentTypeTag extends AbstractNoBodyTag{
    
    private static final String CLASS_NAME = ExportSetContentTypeTag.class.getName();
    private static final long serialVersionUID = -27596434004236111L;
    /**
     * Transient, so the helper is not serialized; after deserialization it is null and getHelper
     * recreates it.
     */
    private transient ExportSetContentTypeTagHelper _helper = new ExportSetContentTypeTagHelper();
    
    public AbstractNoBodyTagHelper getHelper(){
        if( Log.logger.isLoggable( Level.FINE ) ) {
            Log.logger.logp( Level.FINE, CLASS_NAME, "getHelper", "Property value", _helper);
        }
        // Only getHelper restores a missing helper; the setters use _helper directly, so they rely
        // on the field initializer having run.
        if( _helper == null ) {
            _helper = new ExportSetContentTypeTagHelper();
        }
        
        return _helper;
    }
    
    /**
     * Sets the filename to be used for this export.
     * @param fileName
     * @jsp.attribute required="false"
     */
    public void setFileName(String fileName){
        if( Log.logger.isLoggable( Level.FINE ) ) {
            Log.logger.entering( CLASS_NAME, "setFileName", fileName );
        }
        _helper.setFileName(fileName);
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "setFileName");
        }

    }
    
    /**
     * Sets the content type for what we are exporting.
     * @param contentType
     * @jsp.attribute required="true"
     */
    public void setContentType(String contentType){
        if( Log.logger.isLoggable( Level.FINE ) ) {
            Log.logger.entering( CLASS_NAME, "setContentType", contentType );
        }
        _helper.setContentType(contentType);
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "setContentType");
        }

    }
    
    
    /**
     * The file extension to be used when exporting the file
     * @param fileExtension
     * @jsp.attribute required="false"
     */
    public void setFileExtension(String fileExtension){
        if( Log.logger.isLoggable( Level.FINE ) ) {
            Log.logger.entering( CLASS_NAME, "setFileExtension", fileExtension );
        }
        _helper.setFileExtension(fileExtension);
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "setFileExtension");
        }
    }

    
    
    /**
     * The character set to use for the export.
     * 
     * @param charSet
     * @jsp.attribute required="false"
     */
    public void setCharSet(String charSet){
        if( Log.logger.isLoggable( Level.FINE ) ) {
            Log.logger.entering( CLASS_NAME, "setCharSet", charSet );
        }
        _helper.setCharSet(charSet);
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "setCharSet");
        }
    }
    
    
    
    /**
     * @param maxFileSize
     * @jsp.attribute required="false"
     * @deprecated
     */
    @Deprecated
    public void setMaxFileSize(int maxFileSize){
        if( Log.logger.isLoggable( Level.FINE ) ) {
            Log.logger.entering( CLASS_NAME, "setMaxFileSize", String.valueOf(maxFileSize) );
        }
        _helper.setMaxFileSize(maxFileSize);
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "setMaxFileSize");
        }
    }

    
    
    /**
     * The exportBean to use for this RalreRix Web export
     * @param exportBean Bean
     * @jsp.attribute required="false"
     */
    public void setExportBean(String exportBean){
        if( Log.logger.isLoggable( Level.FINE ) ) {
            Log.logger.entering( CLASS_NAME, "setExportBean", exportBean );
        }
        _helper.setExportBean(exportBean);
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "setExportBean");
        }
    }

    
    
    /**
     * The reportBean to use for this RalreRix Web export
     * @param reportBean Bean
     * @jsp.attribute required="false"
     */
    public void setReportBean(String reportBean){
        if( Log.logger.isLoggable( Level.FINE ) ) {
            Log.logger.entering( CLASS_NAME, "setReportBean", reportBean );
        }
        _helper.setReportBean(reportBean);
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "setReportBean");
        }
    }

    
    
    /**
     * The documentBean to use for this RalreRix Web export
     * @param documentBean Bean
     * @jsp.attribute required="false"
     */
    public void setDocumentBean(String documentBean){
        if( Log.logger.isLoggable( Level.FINE ) ) {
            Log.logger.entering( CLASS_NAME, "setDocumentBean", documentBean );
        }
        _helper.setDocumentBean(documentBean);
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "setDocumentBean");
        }
    }
    

}
