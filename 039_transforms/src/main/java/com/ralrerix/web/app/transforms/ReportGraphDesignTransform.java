package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.objects.WebGraphProperties;
import com.ralrerix.web.objects.WebObjectsException;

/**
 * This transform is the sister transform to ReportGraphTransform, which is the one designed to be used in 
 * view mode.  This transform is designed to be used in design mode. It shows a preview image of the
 * graph type and does various overrides for display purposes.
 * 
 */
public class ReportGraphDesignTransform extends ReportGraphTransformImpl {

	
    private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.ReportGraphDesignTransform";

    
    @Override
    public void transformForRequestSuccessful(MarkupOutput arg0) {
        // This only delegates to the parent and adds no behaviour.
        super.transformForRequestSuccessful(arg0);
    }    
    
	@Override
	public boolean isDesignMode() {
		return true;
	}

	/* (non-Javadoc)
	 * @see com.ralrerix.web.app.transforms.ReportGraphTransformImpl#getGraphSrc()
	 */
	@Override
    protected String getGraphSrc() {
		try {
	        // The preview image path is built from the graph's major and minor types, e.g. major 4
	        // and minor 2 give grtp4_2.gif.
	        WebGraphProperties graphProps = getViewBean().getGraphBean().getGraphObject().getGraphProperties(true);
	        return "../images/graphImgs/grtp"+Integer.toString(graphProps.getMajorType())+"_"+
	        Integer.toString(graphProps.getMinorType())+".gif";
		} catch (WebBeanException e) {
			Log.logger.logp(Level.SEVERE, CLASS_NAME, "getGraphSrc", e.getLocalizedMessage());
		} catch (WebObjectsException woe) {
			Log.logger.logp(Level.SEVERE, CLASS_NAME, "getGraphSrc", woe.getLocalizedMessage());
		}
		// When the graph properties cannot be read the error is logged and an empty source is
		// returned, so no image path is produced.
		return "";
	}

	/* (non-Javadoc)
	 * @see com.ralrerix.web.app.transforms.ReportGraphTransformImpl#isGraphAreaDrillingSupported()
	 */
	@Override
	protected boolean isGraphAreaDrillingSupported() {
		// Design mode shows a static preview, so drilling on graph areas is turned off.
		return false;
	}
	/* (non-Javadoc)
	 * @see com.ralrerix.web.app.transforms.ReportGraphTransformImpl#useViewModeGraphBone()
	 */
	@Override
	protected boolean useViewModeGraphBone() {
		return false;
	}
	/* (non-Javadoc)
	 * @see com.ralrerix.web.app.transforms.ReportGraphTransformImpl#showEmptyAxis()
	 */
	@Override
	protected boolean showEmptyAxis() {
		// no empty axis for output format 4
		return _bean.getOutputFormat() != 4;
	}
	/* (non-Javadoc)
	 * @see com.ralrerix.web.app.transforms.ReportGraphTransformImpl#isGraphAvailable()
	 */
	@Override
	public boolean isGraphAvailable() {
		// This is always true in design mode, because a preview image is shown even when no graph
		// data is present.
		return true;
	}
	
}
