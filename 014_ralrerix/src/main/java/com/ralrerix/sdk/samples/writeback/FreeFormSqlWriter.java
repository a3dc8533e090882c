/*
 * Turns each submitted point value into a SQL statement and runs it through a prompted writeback
 * report. performWriteback looks up the point's metric info and resolves that metric's writer SQL
 * with the point's macro values and the new value. It then hands the text to executeReport.
 * executeReport opens a fresh instance of the report named by the WritebackReportGuid property,
 * answers its single prompt with the SQL and polls it, appending every outcome to the shared
 * _resultDesc.
 */
package com.ralrerix.sdk.samples.writeback;

import com.ralrerix.web.beans.ReportBean;
import com.ralrerix.web.objects.WebConstantPrompt;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebPrompts;
import com.ralrerix.web.objects.WebReportInstance;
import com.ralrerix.web.objects.WebReportSource;

import java.util.ArrayList;
import java.util.ResourceBundle;

public class FreeFormSqlWriter extends AbstractWritebackWriter {

	@Override
	public void performWriteback(ReportBean reportBean, ResourceBundle properties, WritebackInfoBean writebackInfo, ArrayList values) {

		// Null entries are skipped. A metric id with no matching info throws and ends the batch:
		// points before it have already been executed and later ones are not attempted.
		for (int i = 0; i < values.size(); i++) {

			WritebackReportEventHandler.PointValue pv = 
					(WritebackReportEventHandler.PointValue)values.get(i);
			
			if (pv != null) {

				String metricId = pv.getMetricGuid();
				WritebackMetricInfo write_metricInfo = writebackInfo.getMetricById(metricId);

				if (write_metricInfo == null) {

					throw new WritebackException("Could not find metric info for: " + metricId);
				}

				//now replace the macros with the new point value
				ArrayList required_macros = write_metricInfo.getRequiredMacros();

				try {
					
					// The metric's required macros decide which point values fill the SQL, and the
					// new value is resolved alongside them.
					String replacedSql = WritebackUtils.replaceTextWithMacros(write_metricInfo.getWriterSql(), 
							required_macros,
							pv.getPoint(),
							pv.getValue());
					
					// Print out the SQL pre and post macro resolution
					System.out.println("Pre macro resolution:" + write_metricInfo.getWriterSql());
					System.out.println("Post macro resolution:" + replacedSql);
					
					executeReport(reportBean, replacedSql);
					
				} catch (WritebackMacroException e) {
					e.printStackTrace();
				} 
												
				_resultCode |= 1;
			}			
		}
	}
	
	
	
	private void executeReport(ReportBean rptBean, String replacedSQL)  {

		// A missing or empty report id throws rather than being recorded, so it also stops the
		// loop in performWriteback.
		String reportGuid = WritebackUtils.getSafeStringProperty("WritebackReportGuid");
		
		if (reportGuid == null || reportGuid.equals("")) {
			
			throw new WritebackException("Invalid writeback report id specified");
		}
		
		WebReportSource webReportSource = rptBean.getSessionInfo().getFactory().getReportSource();
		
		WebReportInstance writeback_rptInstance = null;
		
		try {
		            
			writeback_rptInstance = webReportSource.getNewInstance(reportGuid);

		} catch (WebObjectsException e) {
			
			// Errors are appended as HTML and the method returns without changing _resultCode.
			_resultDesc.append("<b>Error writing: ").append(replacedSQL)
					   .append(" - getting of the write back report failed. Is the report id correct?</b><br/>");
			_resultDesc.append("<i>").append(e.getMessage()).append(" - ").append(e.getClass().getName()).append("</i>");
			
			return;
		}
		
		try {
			// The instance is made synchronous, waiting at most 120000 ms and polling every 250
			// ms, before the first pollStatus call.
			writeback_rptInstance.setResultFlags(4194304);
			writeback_rptInstance.setAsync(false);
			writeback_rptInstance.setMaxWait(120000);
			writeback_rptInstance.setPollingFrequency(250);
			writeback_rptInstance.pollStatus();
			
			// The SQL text travels as the prompt answer, so any other prompt layout is reported
			// and nothing is run.
			WebPrompts prompts = writeback_rptInstance.getPrompts();
			
			// prompted report should have only one prompt and of constant string type
			if (prompts == null 
					|| prompts.size() != 1 
					|| prompts.get(0).getPromptType() != 1) {
				
				
				_resultDesc.append("<b>Error writing:").append(replacedSQL).append("</b><br/>");
				_resultDesc.append("<i>The writeback writing report must have one and only one prompt which is of type constant string</i>");
				
				return;
			}
			
			WebConstantPrompt writeback_rptPrompt = (WebConstantPrompt)prompts.get(0);			
			writeback_rptPrompt.setAnswer(replacedSQL);			
			
			// Answering submits the SQL; its outcome is only seen by the second pollStatus below.
			prompts.answerPrompts();
			
		} catch (WebObjectsException e) {
			
			_resultDesc.append("<b>Error writing:").append(replacedSQL).append("</b><br/>");
			_resultDesc.append("<i>").append(e.getMessage()).append(" - ").append(e.getClass().getName()).append("</i>");
		
			return;
		}
		
		try {
			
			// A normal return from this poll appends nothing to _resultDesc; the success message
			// comes only from the exception branch.
			writeback_rptInstance.pollStatus();
		} catch (WebObjectsException e) {
						
			// An error code of -2147212544 reporting an empty result is expected from the writeback, so it counts as success.
			// All other errors are real.
			if (e.getErrorCode() == -2147212544 && e.getMessage().indexOf("empty") > -1) {
				
				_resultDesc.append("Successfully wrote data").append("<br/>");				
				return;
			}
			
			_resultDesc.append("<b>Error writing:").append(replacedSQL).append("</b><br/>");
			_resultDesc.append("<i>").append(e.getMessage()).append(" - ").append(e.getClass().getName()).append("</i>");
		}
	}
}
