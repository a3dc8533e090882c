/*
 * Declares a source of the membership of the cluster it is connected to.
 */
package com.ralrerix.web.objects;

public interface WebClusterSource {

    public WebClusterMembership getConnectedClusterMembership();
}
