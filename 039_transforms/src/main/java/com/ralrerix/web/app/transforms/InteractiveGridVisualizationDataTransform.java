/*
 * Styles an interactive grid visualization by fixing its header locking and row height. It applies
 * the interactive grid CSS style, which is driven by the visualization's "ct" setting, and returns
 * null when there is no grid data.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.HashList;
import com.ralrerix.utils.MSTRCheckedException;
import com.ralrerix.web.objects.WebCSSHelper;

public class InteractiveGridVisualizationDataTransform extends MojoVisualizationDataTransform
{
	public int getLockHeadersValue()
	{
		// The superclass result is discarded, and 2 is always returned.
		super.getLockHeadersValue();

		return 2;
	}

	protected WebCSSHelper getCssHelper() throws MSTRCheckedException{
	    if(getGridData() != null){
            WebCSSHelper cssh = getGridData().getCSSHelper();
            int[] formatting = {1, 2, 1, 2};
            HashList props = VisualizationsHelper.generateVisPropsList(getViewBean().getViewInstance().getVisualizationSettings().getProps());
            // A missing "ct" defaults to "1". A value that is not numeric makes parseInt throw.
            String ctProp = props.get("ct") == null ? "1" : (String) props.get("ct");
            int ct = Integer.parseInt(ctProp);
            cssh.applyInteractiveGridStyle(1, formatting, getRowHeightVal(), ct);
            return cssh;
        }
        else return null;
	}

    @Override
    public boolean removeExtraColumn(){
        return true;
    }

	protected Integer getRowHeightVal(){
	    return 46;
    }
}
