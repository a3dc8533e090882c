package com.ralrerix.web.objects;

/**
 * This class contains implementations of the WebClusterSource methods.
 * @see WebClusterSource
 * 
 */
class WebClusterSourceImpl implements WebClusterSource {

    private WebObjectsFactory factory;

    WebClusterSourceImpl( WebObjectsFactory fact ) {
        this.factory = fact;
    }
    
    /* (non-Javadoc)
     * @see com.ralrerix.web.objects.WebClusterSource#getConnectedClusterMembership()
     */
    public WebClusterMembership getConnectedClusterMembership() {
        // A new membership each call, with its own lazily fetched member list; callers that keep
        // one see it go stale until it repopulates.
        return new WebClusterMembershipImpl(factory);
    }

}
