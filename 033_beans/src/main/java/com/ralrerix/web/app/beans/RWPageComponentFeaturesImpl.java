/*
 * Resolves page-level feature names for a document page. Four specific names are answered by
 * querying features of the page's RWFrameBean child, and any other name goes to the parent
 * implementation. The frame bean is found by class among the page's children and cached after the
 * first successful lookup.
 */
package com.ralrerix.web.app.beans;

import com.ralrerix.utils.MSTRUncheckedException;

public class RWPageComponentFeaturesImpl extends PageComponentFeaturesImpl {

    /* The referenced RWPageComponent. */
    private RWPageComponentImpl _rwPage;
    private RWFrameBean _rwFrameBean;

    /**
     * The cast requires the page component to be an RWPageComponentImpl; any other type fails here
     * with a ClassCastException.
     */
    public RWPageComponentFeaturesImpl( PageComponent pageComponent ) throws MSTRUncheckedException {
        super( pageComponent );
        _rwPage = (RWPageComponentImpl) pageComponent;
    }
    
    private RWFrameBean getRWFrameBean(){
        // Looked up on first use and cached; a null result is not cached, so the lookup is
        // repeated on the next call.
        if(_rwFrameBean == null){
            _rwFrameBean = (RWFrameBean)_rwPage.getChildByClass( RWFrameBean.class );
        }
        return _rwFrameBean;
    }

    /**
     * @see com.ralrerix.web.app.beans.PageComponentFeaturesImpl#resolveFeature
     *      (java.lang.String)
     */
    @Override
    public boolean resolveFeature( String name ) {
        boolean enable = false;

        if ( name.equals( "page-rw-interactive-view-mode-full-screen-reporter" ) ) {
            // The three page names above map straight onto frame features with different names,
            // for example page-full-screen-mode-only onto rw-analysis-view-mode.
            enable = getRWFrameBean().isFeatureAvailable( "rw-interactive-view-mode-full-screen-reporter" );
        } else if(name.equals( "page-full-screen-mode-only")) {
            enable = getRWFrameBean().isFeatureAvailable( "rw-analysis-view-mode" );
        } else if(name.equals("not-page-navigation-document")){
            enable = getRWFrameBean().isFeatureAvailable( "not-navigation-document");
        } else if(name.equals( "not-flash-full-screen-mode")) {
            // True unless the frame reports both rw-flash-view-mode and page-full-screen-mode; for
            // example, flash on with full-screen off gives true.
            enable = !getRWFrameBean().isFeatureAvailable( "rw-flash-view-mode" ) || !getRWFrameBean().isFeatureAvailable( "page-full-screen-mode" );
        } else {
            enable = super.resolveFeature( name );
        }

        return enable;
    }

}
