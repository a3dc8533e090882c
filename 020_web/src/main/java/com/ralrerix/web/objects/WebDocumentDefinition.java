/*
 * Annotatable document definition that lists information about its data sets.
 */
package com.ralrerix.web.objects;

import java.util.List;

public interface WebDocumentDefinition extends WebAnnotatable {

    public List<RWDataSetInfo> getDataSetsInfo();
}
