/*
 * Builds a two-column name/value table of the admin context's init parameters for the
 * dataset-table renderer. It skips the four keystore and truststore keys listed in hiddenParams
 * and sorts the rows by name.
 */
package com.ralrerix.web.app.taglibs.taskproc;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 
 * AdminInitParamsTagHelper is a helper which provide functionality to display the init parameters,
 * leaving out the SSL keystore and truststore settings
 * 
 */
public class AdminInitParamsTagHelper extends AdminDatasetTableTagHelper {

	private static final List<String> hiddenParams = Arrays.asList(
			"sslClientKeystore", "sslClientKeystorePwd", 
			"sslTruststore", "sslTruststorePwd");
	
	@Override
	public DatasetTable getDatasetTable() {
		
		DatasetTable tbl = new DatasetTable();
		
		DatasetTable.DatasetColumn parameterNameColumn = tbl.addColumn("Parameter Name");
		DatasetTable.DatasetColumn parameterValueColumn = tbl.addColumn("Parameter Value");
		
		Iterator<Map.Entry<String, String>> itr = tpaContext.getInitParamsIterator();
		
		// A null iterator yields a table with headers but no rows, which getContent treats as
		// empty.
		if (itr != null) {
			
			while (itr.hasNext()) {
				Map.Entry<String, String> param = itr.next();
				// The match is exact and case-sensitive, so a key that differs only in case is
				// still shown.
				if (hiddenParams.contains(param.getKey())) continue;
				
				DatasetTable.DatasetRow row = tbl.addRow();
				row.addColIndexValue(0, param.getKey());
				row.addColIndexValue(1, param.getValue());
			}
			
			parameterNameColumn.sort(true, true);
		}
		
		return tbl;
	}
}
