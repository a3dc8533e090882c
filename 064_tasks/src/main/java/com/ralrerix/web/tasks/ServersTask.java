package com.ralrerix.web.tasks;

import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.objects.WebCluster;
import com.ralrerix.web.objects.WebClusterAdmin;
import com.ralrerix.web.objects.WebClusters;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebObjectsFactory;
import com.ralrerix.web.tags.Tag;
import com.ralrerix.web.tags.TagsFactory;

/**
 * The ServersTask returns the Intelligence Servers connected to RalreRix Web.
 * 
 * Output XML example:
 * <servers>
 *   <server>
 *      <name>...</name>
 *      <port>0</port>
 *   </server>
 * </servers>
 * 
 * 
 */
public class ServersTask extends AbstractBaseTask {
    private static final String TASK_DESC = "This task returns information about the Intelligence Servers connected to RalreRix Web.";
    
    // Some XML tag definitions
    private static final String XML_NODE_SERVERS = "servers";
    private static final String XML_NODE_SERVER = "server";
    private static final String XML_NODE_NAME = "name";
    private static final String XML_NODE_PORT = "port";

    private static final String CLASS_NAME = "com.ralrerix.web.tasks.ServersTask";

    /**
     * Constructor.
     */
    public ServersTask() {
        super(TASK_DESC);
        // Parameters are not currently accepted.
    }

    /* (non-Javadoc)
     * @see com.ralrerix.web.tasks.Task#processRequest(com.ralrerix.web.tasks.TaskRequestContext, com.ralrerix.web.tasks.TaskOutput)
     */
    public void processRequest(TaskRequestContext context, TaskOutput output) throws TaskException {
        RequestKeys requestKeys = context.getRequestKeys();
        checkForRequiredParameters(requestKeys);

        TagsFactory tagFactory = TagsFactory.getInstance();
        Tag serversTag = tagFactory.newTag(XML_NODE_SERVERS);

        WebObjectsFactory factory = WebObjectsFactory.getInstance();
        Tag serverTag = null;
        WebCluster cluster;

        try {
            WebClusterAdmin clusterAdmin = factory.getClusterAdmin();
            WebClusters servers = clusterAdmin.getClusters();
            for (int i=0;i<servers.size();i++) {
            	cluster = servers.get(i);
                serverTag = serversTag.addChild(XML_NODE_SERVER);

                serverTag.addChild(XML_NODE_NAME).addTextChild(cluster.get(0).getNodeName(), true);

                serverTag.addChild(XML_NODE_PORT).addTextChild(String.valueOf(cluster.get(0).getPort()));
            }
        } catch (WebObjectsException e) {
            throw new TaskConfigurationException(e);
        }

        // We should now have a well constructed XML block for all the servers.
        // Invoke the render method prior to leaving.
        serversTag.render(output.getPrimaryContent(true));
    }
}
