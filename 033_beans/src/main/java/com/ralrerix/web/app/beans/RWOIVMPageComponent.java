/*
 * Routes requests for a document shown in the optimized interactive view mode. handleRequest lets
 * the parent process the request first. Then, by event ID and feature checks, it either throws for
 * unsupported cases or redirects: it fires event 3140 or 3135 on the root bean with selected
 * request arguments copied over. The previous view media captured while routing is kept in a field
 * and exposed to callers. The component also builds a JSON recovery record for the last message
 * and retypes page history entries for two kinds of object. It lazily creates an RWOIVMFeatures
 * instance as its features manager.
 */
package com.ralrerix.web.app.beans;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.validator.ValidationUtils;
import com.ralrerix.web.app.StringRequestKeys;
import com.ralrerix.web.app.WebAppRuntimeException;
import com.ralrerix.web.app.tasks.architect.json.JSONException;
import com.ralrerix.web.app.tasks.architect.json.JSONObject;
import com.ralrerix.web.app.utils.BeanHelper;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.beans.RWBean;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.beans.WebException;
import com.ralrerix.web.objects.WebFeatures;
import com.ralrerix.web.objects.WebObjectsException;

public class RWOIVMPageComponent extends RWPageComponentImpl {

    private static final String CLASS_NAME = "com.ralrerix.web.app.beans.RWOIVMPageComponent"; 

    @Override
    public boolean handleRequest( RequestKeys ar ) throws WebException {
        // The parent's handling runs first for every request; its result is returned unless the
        // 3185/3187 branch re-dispatches.
        boolean handled = super.handleRequestOivm( ar );
        // With the optimized mode feature off, every request is redirected to the page reached by
        // event 3135, and no event-specific handling runs.
        if ( !isFeatureAvailable( "rw-enable-optimized-interactive-view-mode" ) ) {
            jumpToHeavyPage( ar );
            return handled;
        }
        
        int evtID = getEventId( ar );
        // The message is chosen once, up front: descriptor 15474 when IE9Pre is available, else
        // 15497. The 3186 and 8192 branches throw it.
        String unsupportedBrowser = getDescriptor( isFeatureAvailable( "IE9Pre" ) ? 15474 : 15497 );
        switch ( evtID ) {
        case 3140:
            if ( isFeatureAvailable( "IE9Pre" ) ) {
                throw new WebAppRuntimeException( getDescriptor( 15474 ) );
            }
            break;
        case 3185:
        case 3187:
            // Unless create-analysis is on at the application level and IE9Pre is off, the request
            // is replaced by event 3192 on the root, and that result becomes the return value.
            if (!(getAppContext().getFeatures().isFeatureAvailable("create-analysis") && !isFeatureAvailable("IE9Pre"))){
                WebEvent event = getRoot().getWebEvent(3192);
                StringRequestKeys newRequestKeys = new StringRequestKeys(event, 352);
                handled = super.getRoot().handleRequest(newRequestKeys);
            }        
            break;
        case 3186:
            if ( isFeatureAvailable("IE9Pre") || isFeatureAvailable("run-vi-flash") ) {
                throw new WebAppRuntimeException( unsupportedBrowser );
            }
            break;

        case 2048001:
            // Only a value that validates as an integer replaces the stored previous view media;
            // anything else keeps the prior value, initially "-1".
            String prevViewMedia = ar.getValue( ARG_NAME_PREVIOUS_VIEW_MEDIA );
            if ( ValidationUtils.isValidInt( prevViewMedia ) )
                _prevViewMedia = prevViewMedia;

            // Branch order matters. Export is checked first, then isMojo, then media 8192, which
            // throws when flashvi or IE9Pre is available. Next comes 2048 without flashvi, and
            // every other media goes to the 3135 page; for example, media 2048 with flashvi
            // available lands on 3135.
            int currentViewMedia = getCurrentViewMedia( ar );
            if ( isExporting( currentViewMedia ) ) {
                jumpToExportPage( currentViewMedia );
            } else if ( isMojo( currentViewMedia, ar ) ) {
                break;
            } else if ( currentViewMedia == 8192 ) {
                if ( isFeatureAvailable( "flashvi" ) || isFeatureAvailable("IE9Pre") ) {
                    throw new WebAppRuntimeException( unsupportedBrowser );
                }
                jumpToHtml5VIPage( ar );
            } else if ( currentViewMedia == 2048 && !isFeatureAvailable( "flashvi" ) ) {
                jumpToHtml5VIPage( ar );
            } else {
                jumpToHeavyPage( ar );
            }

            break;
        default:
            break;
        }
        return handled;
    }
    
    /**
     * jumpToHtml5VIPage
     * 
     * @param ar
     *            the incoming request keys
     * @throws WebException
     */
    private void jumpToHtml5VIPage( RequestKeys ar ) throws WebException {
        jumpToRWDPage( ar, 3140 );
    }

    /**
     * jumpToHeavyPage
     * 
     * @param ar
     *            the incoming request keys
     */
    private void jumpToHeavyPage( RequestKeys ar ) throws WebException {
        jumpToRWDPage( ar, 3135 );
    }


    /**
     * jumpToRWDPage
     * 
     * @param ar
     *            the incoming request keys
     * @param eventId
     *            the event to fire on the root bean
     * @throws WebException
     */
    private void jumpToRWDPage( RequestKeys ar, int eventId ) throws WebException {
        // Marks the page as staged before re-dispatching. It then builds request keys for the
        // event and copies only those ARG_NAMES_TO_CLONE arguments that are non-empty in the
        // incoming request, so absent or empty values are dropped rather than sent blank.
        setStagePage( true );
        WebEvent evt = getRoot().getWebEvent( eventId );
        StringRequestKeys rk = new StringRequestKeys( evt, 880 );
        for ( int i = 0; i < ARG_NAMES_TO_CLONE.length; ++i ) {
            String key = ARG_NAMES_TO_CLONE[i];
            String val = ar.getValue( key );
            if ( StringUtils.isNotEmpty( val ) )
                rk.addKey( key, val );
        }
        // The redirect's own handled result is discarded; handleRequest returns what it had
        // already computed.
        super.getRoot().handleRequest( rk );
    }

    /**
     * Returns "-1" until an event 2048001 request carries a prevViewMedia that validates as an
     * integer.
     */
    public String getPreviousViewMedia() {
        return _prevViewMedia;
    }

    @Override
    public int getScreenMode() {
        // An XML status of 3 forces screen mode 2; any other status uses the parent's mode.
        if ( getRWBean().getXMLStatus() == 3 ) {
            return 2;
        }
        return super.getScreenMode();
    }

    @Override
    public String getLastMsgRecoveryInfo() {
        /* json: {url,n,typeDescId,ty,vm,did} */
        RWBean rwBean = this.getRWBean();
        // Returns an empty string when there is no result bean or when a bean error occurs, so
        // callers should treat empty as no recovery info.
        StringBuilder json = new StringBuilder();
        if ( rwBean == null )
            return json.toString();

        try {
            AppContext context = this.getAppContext();
            int latestEvtId = getEventId( context.getRequestKeys() );
            int urlViewMedia = 1;
            int defaultViewMedia = rwBean.getObjectInfo().getViewMediaSettings().getDefaultMode();
            boolean isHtml5 = defaultViewMedia == 8192;
            boolean isLightWeight = defaultViewMedia == 2048;
            // Type description 239 is used unless the document's default view media is 8192 or
            // 2048, which switch it to 15463.
            int typeDescID = 239;
            if ( isHtml5 || isLightWeight)
                typeDescID = 15463;
            int currentViewMedia = getCurrentViewMedia( context.getRequestKeys() );
            // Normalizes the event to replay. Events 5005, 0 and 3004 are mapped by current view
            // media: 1 becomes 2048001, 2048 or 8192 becomes 3140, and other media leave the event
            // unchanged. Event 3186 becomes 3140 and 2048030 becomes 2048001. For example, event 0
            // with media 8192 gives a url starting "evt=3140&src=<root name>.3140".
            if ( latestEvtId == 5005 || latestEvtId == 0
                    || latestEvtId == 3004 ) {
                switch ( currentViewMedia ) {
                case 1:
                    latestEvtId = 2048001;
                    break;
                case 2048:
                case 8192:
                    latestEvtId = 3140;
                    break;
                default:
                    break;
                }
            } else if ( latestEvtId == 3186 )
                latestEvtId = 3140;
            else if ( latestEvtId == 2048030 )
                latestEvtId = 2048001;
            
            String url = "evt=" + latestEvtId + "&src=" + context.getRootName() + "." + latestEvtId;
            
            if ( latestEvtId == 2048001 ) {
                // Only a 2048001 replay carries visMode and currentViewMedia, the latter taken
                // from urlViewMedia, which is 1.
                url += "&visMode=" + rwBean.getVisualizationViewMode() + "&currentViewMedia=" + urlViewMedia;
            }
            url += "&messageID=" + rwBean.getMessageID();
            JSONObject _zInfo = new JSONObject();
            try {
                _zInfo.put( "url", url );
                try {
                    // Falls back to the object name when the message display name is empty. The
                    // name is HTML-encoded, and if the message can't be read the "n" key is left
                    // out while the other keys are still written.
                    String name = rwBean.getRWInstance().getMessage().getDisplayName();
                    if ( StringUtils.isEmpty( name ) )
                        name = rwBean.getObjectName();
                    _zInfo.put( "n", HTMLHelper.encode( name ) );
                } catch ( WebObjectsException e1 ) {
                }
                /*
                 * desc id of "report with analysis" is 15463
                 */
                _zInfo.put( "typeDescId", typeDescID );
                _zInfo.put( "ty", rwBean.getObjectType() );
                _zInfo.put( "vm", currentViewMedia );
                _zInfo.put( "did", rwBean.getObjectID() );
                json.append( _zInfo.toString() );
            } catch ( JSONException e ) {
            }
        } catch ( WebBeanException e ) {
        }
        return json.toString();
    }

    @Override
    protected void doSaveToPageHistory() {
        super.doSaveToPageHistory();
        // After the parent's save, the method continues only for an object whose ID matches the
        // fixed ID (case-insensitive) or for a dossier. A bean error leaves both flags false, so
        // the method returns early.
        boolean isVIObj = false;
        boolean isDossier = false;
        String targetMessageID = "";
        try {
            isVIObj = "4802DE4C4C18F434C75BFA84EC8A5E4B".equalsIgnoreCase( getResultSetBean().getObjectID() );
            isDossier = BeanHelper.isDossier( getResultSetBean().getObjectInfo() );
            targetMessageID = getResultSetBean().getMessageID();
        } catch ( WebBeanException e ) {
        }
        if ( !isVIObj && !isDossier )
            return;
        PageHistoryItem latestPageHistoryItem = null;

        if ( getPageHistoryList() != null ) {
            // The entry at index 0 is typed 1 for the matching object or 3 for a dossier, checked
            // in that order. It is stamped with the current message ID and added back to the list
            // with true as the second argument.
            PageHistoryItem pageHistory = getPageHistoryList().getPage( 0 );
            if ( pageHistory != null ) {
                int type = 0;

                if ( isVIObj ) {
                    type = 1;
                } else if ( isDossier ) {
                    type = 3;
                }

                pageHistory.setType( type );
                pageHistory.setTargetMessageID( targetMessageID );
                getPageHistoryList().addPage( pageHistory, true );
            }
        }
    }

    @Override
    public WebFeatures getFeaturesManager() {
        // The level checks keep entry and exit tracing from being built when FINE logging is off.
        if ( Log.logger.isLoggable( Level.FINE ) )
            Log.logger.entering( CLASS_NAME, "getFeaturesManager" );
		// Created on the first call; later calls return the same instance.
		if (_features == null) {
			_features = new RWOIVMFeatures(this);
		}
        if ( Log.logger.isLoggable( Level.FINE ) )
            Log.logger.exiting( CLASS_NAME, "getFeaturesManager", _features );
        return _features;
    }

    private AbstractAppWebFeatures _features = null;

    private static final String ARG_NAME_PREVIOUS_VIEW_MEDIA = "prevViewMedia";

    /**
     * Request arguments that jumpToRWDPage copies into redirected requests when they have a
     * non-empty value.
     */
    private static final String[] ARG_NAMES_TO_CLONE = new String[] { "visMode", "currentViewMedia", "selections",
            "viewerScroll", "designMode", "originMessageID", "hiddensections", "mstrwid", "promptsAnswerXML", "share",
            "linkAnswers" };

    private String _prevViewMedia = "-1";

}
