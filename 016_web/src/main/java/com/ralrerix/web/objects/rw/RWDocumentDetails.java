/*
 * Extends RWDetails with a list of details for each dataset.
 */
package com.ralrerix.web.objects.rw;

import java.util.List;

public interface RWDocumentDetails extends RWDetails {

    public List<RWDataSetDetails> getDataSetDetails();
}
