/*
 * Exports a document instance to PDF, Excel or MHT and writes the exported bytes as the response.
 * Two request parameters are captured as they are registered. During data collection, the page-by
 * and Excel version choices are pushed onto the instance's export settings before the inherited
 * collection step runs. During serialization, the execution mode picks the file extension and MIME
 * type, download headers are set, and the instance's export data is appended to the output.
 */
package com.ralrerix.web.app.tasks;

import com.ralrerix.web.app.utils.ExportBeanHelper;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.RWBean;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.objects.WebReportExcelExportSettings;
import com.ralrerix.web.objects.rw.RWExportSettings;
import com.ralrerix.web.tasks.TaskConfigurationException;
import com.ralrerix.web.tasks.TaskException;
import com.ralrerix.web.tasks.TaskInternalException;
import com.ralrerix.web.tasks.TaskOutput;
import com.ralrerix.web.tasks.TaskParameterMetadata;
import com.ralrerix.web.tasks.TaskRequestMalformedException;

/**
 * This Task performs Document exports for all export types
 * 
 */

public class ExportDocumentTask extends RWExecutionTask
{
	private static final String PARAM_NAME_EXPAND_PAGE_BY = "expandPageBy";
    private static final String PARAM_NAME_EXCEL_VERSION = "excelVersion";

    private TaskParameterMetadata expandPageByParam;
    private TaskParameterMetadata excelVersionParam;

    /**
     * Set only by getFileExtensionAndSetMimeType, so that method must run before serializeResult
     * passes this flag to the export helper; it is true only for MHT.
     */
    private boolean _forceDownload;

	@Override
	protected void registerParameterMetadata(TaskParameterMetadata param)
	{
		super.registerParameterMetadata(param);
		
        // Keeps a reference to each of the two parameters this task reads later; each field stays
        // unset until a parameter with that name passes through here.
        if (param.getName().equals(PARAM_NAME_EXPAND_PAGE_BY))
        {
            expandPageByParam = param; 
        }
        if (param.getName().equals(PARAM_NAME_EXCEL_VERSION))
        {
            excelVersionParam = param; 
        }
		
	}

	@Override
	protected void collectData(BeanTaskRequestContext request) throws TaskException
	{
	    // Runs first so the expand and version choices are already on the instance's export
	    // settings when the inherited collection step runs.
	    setExportSettings(request);
	    
		super.collectData(request);

		
	}

	@Override
	protected void serializeResult(BeanTaskRequestContext request, TaskOutput taskOutput) throws TaskException
	{
		try 
		{
		    // Called before the helper is configured because it also sets the MIME type on the
		    // request and resets the force-download flag that is passed to the helper below.
		    String extension = getFileExtensionAndSetMimeType(request);

			RWBean rwBean = ((RWBean)request.getWebBean());

			ExportBeanHelper ebh = new ExportBeanHelper();
			ebh.setFileExtension(extension);
			ebh.setFileName(rwBean.getDisplayName());
			ebh.setForceDownload(_forceDownload);
			ebh.setupExportHeaders(request.getAppContext());

			//The headers are set, so the content can be passed to the client
			MarkupOutput output = taskOutput.getPrimaryContent(true);

			// The exported bytes come from the document instance, not from the task output, and
			// are written only after the headers above are in place.
			byte[] chartImage = ((RWBean)request.getWebBean()).getRWInstance().getExportData();
			output.append(chartImage);
		}
		catch (Exception e) 
		{
			// Any failure, including an unsupported execution mode, reaches the caller as a
			// TaskConfigurationException.
			throw new TaskConfigurationException(e);
		}

		
	}
	
	private String getFileExtensionAndSetMimeType(BeanTaskRequestContext request) throws TaskConfigurationException 
	{
	    // Despite the names, fileName receives the extension that is returned and extension
	    // receives the MIME type that is set on the request.
	    String fileName = "";
	    String extension = "";
	    _forceDownload = false;
	    
	    try
        {
            switch (executionModeParam.getIntValue(request.getRequestKeys()))
            {
                case 3: // PDF
                    fileName = "pdf";
                    extension = "application/pdf";
                    break;
                case 4: // Excel
                    //How we determine which version of Excel we need: version 4 is xlsx.
                    boolean excelVersionX = String.valueOf(4).equals(excelVersionParam.getValue(request.getRequestKeys()));
                    fileName = excelVersionX ? "xlsx" : "xls";
                    extension = excelVersionX ? "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet" : "application/vnd.ms-excel";
                    break;
                case 7: // MHT
                    fileName = "mht";
                    extension = "application/download";
                    _forceDownload = true;
                    break;
                default:
                    throw new TaskRequestMalformedException("Execution Mode not supported.");
            }
        }
        catch (TaskRequestMalformedException e)
        {
            // An unknown mode is raised as malformed and immediately rewrapped as a configuration
            // error for the caller.
            throw new TaskConfigurationException(e);
        }
	    request.setMimeType(extension);
	    return fileName;
	}
	
	private void setExportSettings(BeanTaskRequestContext request) throws TaskInternalException, TaskRequestMalformedException
    {
        RequestKeys requestKeys = request.getRequestKeys();

        RWBean rwBean = ((RWBean) request.getWebBean());
        try
        {
            // Without a document instance nothing is changed and no error is raised.
            if (rwBean.getRWInstance() != null)
            {
                RWExportSettings exportSettings = rwBean.getRWInstance().getExportSettings();
                // 0 expands the page-by, 1 leaves it as is
                exportSettings.setMode(expandPageByParam.getBooleanValue(requestKeys) ? 
                        0 :
                            1);

                //If excelVersion is also present check if the object is WebReportExcelExportSettings and set appropriately
                if (excelVersionParam.getValue(requestKeys) != null && exportSettings instanceof WebReportExcelExportSettings)
                {
                    ((WebReportExcelExportSettings)exportSettings).setVersion(excelVersionParam.getIntValue(requestKeys));
                }

            }
        }
        catch (WebBeanException e)
        {
            // Errors from reading the instance surface as internal task errors rather than request
            // errors.
            throw new TaskInternalException(e);
        }
    }

}
