/*
 * Writes each point value to standard output instead of a data store, recording each printed line
 * in the shared result description.
 */
package com.ralrerix.sdk.samples.writeback;

import com.ralrerix.web.beans.ReportBean;

import java.util.ArrayList;
import java.util.ListIterator;
import java.util.ResourceBundle;

public class StandardOutWriter extends AbstractWritebackWriter {
	
	protected ResourceBundle _properties = null;

	public void setProperties(ResourceBundle properties) {
		
	    _properties = properties;	
	}
	
	public ResourceBundle getProperties() {
		
	    return _properties;
	}
	
	@Override
	public void performWriteback(ReportBean reportBean, ResourceBundle reportProperties, WritebackInfoBean writebackInfo, ArrayList values) {
	    
	    try {
	        // The report properties are kept on the writer, replacing any set by an earlier call.
	        setProperties(reportProperties);
	        ListIterator iter = values.listIterator();
	        while(iter.hasNext()) {
	            // Each line is the point's values, each prefixed by a tab, then a colon and the
	            // new value: point values A and B with value 5 print "\tA\tB:5".
	            StringBuffer buffer = new StringBuffer();
	            WritebackReportEventHandler.PointValue pv = 
	                    (WritebackReportEventHandler.PointValue)iter.next();
	            ListIterator arguments = pv.getPoint().listIterator();
	            while (arguments.hasNext()) {
	                buffer.append("\t").append(arguments.next().toString());
	            }
	            
	            buffer.append(":").append(pv.getValue().toString());
	            System.out.println( buffer);
	            _resultCode |= 1;
	            _resultDesc.append("<BR>Successfully wrote: ");
	            _resultDesc.append(buffer);
	        }    
	    } catch (RuntimeException e) {
	        // A runtime failure, such as a null point or value, stops the remaining values; lines
	        // already written stay reported, and bit 2 is added to the code.
	        _resultCode |= 2;
	        _resultDesc.append("<BR />Error writing back the value: " + e.getMessage());
	        e.printStackTrace();
	    }
	}

}
