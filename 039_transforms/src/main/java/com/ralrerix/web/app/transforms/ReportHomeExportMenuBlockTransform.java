package com.ralrerix.web.app.transforms;

import com.ralrerix.web.app.ExportFormat;
import com.ralrerix.web.app.ExportFormatList;

import java.util.ArrayList;

/**
 * This class extends MenuBlockTransform and defines methods applied on Export menu block
 */
public class ReportHomeExportMenuBlockTransform extends MenuBlockTransform {
	
	/**
	 * Kept per instance and never reset, so each call on the same instance yields a new suffix.
	 */
	private int count=0; //suffix appended to the model path prefix for each generated path
	
	/**
	 * gets the registered report export format list
	 */
	public ArrayList<ExportFormat> getReportExportFormats(){
		return getExportFormats("ReportBean");
	}
	
	
	/**
	 * gets the registered export format with beanType
	 * 
	 * @param beanType
	 */
	private ArrayList<ExportFormat> getExportFormats(String beanType){
		ArrayList<ExportFormat> al = new ArrayList<ExportFormat>();
		ExportFormatList efl = getAppContext().getPageManager().getExportFormatList();
		// Keeps registration order and takes only exact, case-sensitive matches on bean type.
		for(int i=0,n=efl.size();i<n;i++){
			ExportFormat ef = (ExportFormat)efl.get(i);
			if(ef.getBeanType().equals(beanType)){
				al.add(ef);
			}
		}
		return al;
	}
	
	/**
	 * gets the format name
	 * 
	 * @param ef
	 */
    public String getFormatName(ExportFormat ef){
    	return ef.getName();
    }
    
    
	/**
	 * the command to run when clicking on the export menu leaf item
	 * 
	 * @param ef
	 */
	public String getExportCommand(ExportFormat ef){
		// For example, format name "PDF" gives "exportMenu;PDF".
		return "exportMenu;"+ef.getName();
	}
	
	
	
	/**
	 * gets the features of a particular format
	 */
	public String getFormatFeatures(ExportFormat ef){
		return ef.getFeature();
	}
	
	/**
	 * gets the format description with its descriptor ID
	 */
	public String getFormatDescription(ExportFormat ef){
		// For example, ID 12 and description "Text" give "{desc:12|Text}".
		return "{desc:"+ef.getDescriptorID()+"|"+ef.getDescription()+"}";
	}
	
	/**
	 * generate the Model path with prefix
	 */
	public String generateModelPath(String prefix){
		// Post-increment: prefix "m" gives "m0", then "m1", and so on.
		return prefix + count++;
	}

}
