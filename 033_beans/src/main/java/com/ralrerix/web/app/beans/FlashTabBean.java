package com.ralrerix.web.app.beans;

import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.objects.rw.RWUnitDef;

import java.util.List;

/**
 * FlashTabBean provide the data from HTML DisGraph TabBean to Flash, for the flash
 * template to do rendering locally
 * 
 *
 */

public interface FlashTabBean extends TabBean {

	/**
	 * Tells the caller whether the current selection has to be corrected.
	 */
	boolean needToCorrectSelection();

	List getAllSecondaryDataSources() throws WebBeanException;

	RWUnitDef getSelectedRWUnitDef() throws WebBeanException;

	List getSelectedDataSources(List disAttrs) throws WebBeanException;
}
