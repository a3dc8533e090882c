package com.ralrerix.sdk.addons;

import com.ralrerix.web.app.addons.AbstractAppAddOn;
import com.ralrerix.web.app.beans.PageComponent;
import com.ralrerix.web.beans.ReportBean;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.beans.WebComponent;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebPrompts;

public class PromptAnswerAddon extends AbstractAppAddOn {

	/** Request key holding the prompt answer to apply to the report **/
	public static final String PROMPT_ANSWER_KEY = "PromptAnswer";
		
	/** Provide a short description of your addon **/
	public String getAddOnDescription() {
		return "Simple add that's provides a report with a prompt answer.";
	}
	
	/** 
	 * Called before PageAssembler collects data.  If the request carries a prompt answer,
	 * it is used to answer the prompts of the report on the page. 
	 */
	public void preCollectData(PageComponent rootComp) {
		ReportBean reportBean = getReportBean(rootComp);
		
		if (reportBean == null) {
			return;
		}
		
		String promptAnswer = rootComp.getAppContext().getRequestKeys().getValue(PROMPT_ANSWER_KEY);
		
		if(promptAnswer != null && !promptAnswer.equals("")){
			try {
				WebPrompts prompts = reportBean.getReportInstance().getPrompts();
				String answer = promptAnswer;
				prompts.populateAnswers(answer);
				prompts.validate();
				prompts.answerPrompts();
			}catch(WebObjectsException e) {
				System.out.println("WebObjectsException in prompt answer addon");
				e.printStackTrace();
			}catch(WebBeanException e) {
				System.out.println("ReportBeanException in prompt answer addon");
				e.printStackTrace();
			}
		}
	}
	
	private static ReportBean getReportBean(WebComponent comp){
		ReportBean reportBean = null;
		if(!(comp instanceof ReportBean)){
			for(int i=0; i<comp.getChildCount(); i++){
				reportBean = getReportBean(comp.getChild(i));
				if(reportBean != null){
					return reportBean;
				}
			}
		}else{
			reportBean = (ReportBean)comp;
			return reportBean;
		}
		
		return reportBean;
	}

	
}
