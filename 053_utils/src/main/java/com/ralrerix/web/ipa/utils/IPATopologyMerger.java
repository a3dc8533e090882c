/*
 * Merges a host topology read through HCTopologyWrapper into an IPA environments XML document and
 * returns the merged XML. mergeTopology runs the web and mobile products (ASPx, then JSP) first
 * and the Intelligence Server last. Each pass reuses servers already present, matched by host name
 * and type, and creates missing ones with GUID ids. Servers found to be connected are grouped into
 * ClusterEnvironment sets. A group joins the environment that already holds one of its servers, or
 * else a new "Untitled Environment - n" under the root. The static counter mIndex supplies n and
 * is reset only when the input has no environments.
 */
package com.ralrerix.web.ipa.utils;

import com.ralrerix.utils.GUID_Generator;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.web.ipa.utils.HCTopologyWrapper.HCException;
import com.ralrerix.web.ipa.utils.HCTopologyWrapper.HCPrimaryNode;
import com.ralrerix.web.ipa.utils.HCTopologyWrapper.HCProductFoundByNode;
import com.ralrerix.web.ipa.utils.HCTopologyWrapper.HCProductInfo;
import com.ralrerix.web.ipa.utils.HCTopologyWrapper.HCProductInfo.PRODUCT_INSTALLED;
import com.ralrerix.web.ipa.utils.HCTopologyWrapper.HCSecondaryNode;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class IPATopologyMerger {

	/**
	 * Shared by all calls; it holds the number the next untitled environment will get, for example
	 * 3 after two have been created since the last reset.
	 */
	private static int mIndex = 1;
	public static final String WEB_UNIVERSAL_JSP = "RalreRix Web Universal JSP";
	public static final String WEB_UNIVERSAL_ASPX = "RalreRix Web Universal ASPx";
	public static final String MOBILE_WEB_JSP = "RalreRix Mobile JSP";
	public static final String MOBILE_WEB_ASPX = "RalreRix Mobile ASPx";
	public static final String INTELLIGENCE_SERVER = "RalreRix Intelligence Server";
	
	/**
	 * A null or empty ipaDB starts from an empty set of environments, so the result holds only
	 * discovered servers.
	 */
	public static String mergeTopology(String ipaDB, HCTopologyWrapper hcTopology) throws SAXException, IOException, ParserConfigurationException, HCException{
		IPAEnvironments environments;
		if(StringUtils.isEmpty(ipaDB)){
			environments = new IPAEnvironments();
		}else{
			environments = new IPAEnvironments(ipaDB);
		}
		if(environments.getEnvironmentList().size() == 0){
			// no environments yet, so restart the untitled environment numbering at 1.
			mIndex = 1;
		}
		// The map is keyed by host name; each key is matched against server names, and the
		// secondary nodes of each entry are the Intelligence Server hosts tied to that host.
		HashMap<String, HCPrimaryNode> nodes = hcTopology.GetProductTopology(WEB_UNIVERSAL_ASPX, INTELLIGENCE_SERVER);
		mergeWeb(environments, nodes, hcTopology, IPAServer.WEBSERVER);
		
		//get JSP support
		nodes = hcTopology.GetProductTopology(WEB_UNIVERSAL_JSP, INTELLIGENCE_SERVER);
		mergeWeb(environments, nodes, hcTopology, IPAServer.WEBSERVER);
		
		nodes = hcTopology.GetProductTopology(MOBILE_WEB_ASPX, INTELLIGENCE_SERVER);
		mergeWeb(environments, nodes, hcTopology, IPAServer.MOBILESERVER);
		
		nodes = hcTopology.GetProductTopology(MOBILE_WEB_JSP, INTELLIGENCE_SERVER);
		mergeWeb(environments, nodes, hcTopology, IPAServer.MOBILESERVER);
		
		nodes = hcTopology.GetProductTopology(INTELLIGENCE_SERVER, INTELLIGENCE_SERVER);
		mergeIserver(environments, nodes, hcTopology);
		
		return IPAUtils.getXML(environments);
	}
	
	/**
	 * For each installed iServer host, finds or creates the server together with its installed
	 * secondary iServers and collects them into one cluster. The environment of the last existing
	 * server seen becomes the cluster's environment. If none of the servers has an environment, a
	 * new untitled environment is created, and every cluster server not yet in it is appended as a
	 * child.
	 */
	private static void mergeIserver(IPAEnvironments environments, HashMap<String, HCPrimaryNode> nodes, HCTopologyWrapper hcTopology){
		for(String primaryKey : nodes.keySet()){
			HCPrimaryNode primaryNode = nodes.get(primaryKey);
			if(primaryNode.mHCProductInfo.mIsProductInstalled != PRODUCT_INSTALLED.YES){
				//skip it.
				continue;
			}
			//Setup ClusterEnvironment for primary node.
			IPAServer server = findServer(environments.getServerList(), primaryKey, IPAServer.ISERVER);
			ClusterEnvironment clusterEnv = new ClusterEnvironment();			
			if(server == null){
				server = addIPAServer(environments, primaryKey, IPAServer.ISERVER);
				// Set the active iServer port
				server = setIServerPort(hcTopology, server);
				
			}else{
				// findEnvironment returns null for a server that belongs to no environment, which
				// leaves the cluster free to get a new one later.
				IPAEnvironment env = findEnvironment(environments.getEnvironmentList(), server);
				clusterEnv.mEnvironment = env;
			}			
			clusterEnv.mServers.add(server);
			
			Iterator<String> iterator = primaryNode.mProductTopologySecondaryNodes.keySet().iterator();
			while(iterator.hasNext()){
				String secondaryNodeKey = iterator.next();
				HCSecondaryNode secondaryNode = primaryNode.mProductTopologySecondaryNodes.get(secondaryNodeKey);
				HCProductInfo productInfo = secondaryNode.mTopologyProductInfos.get(INTELLIGENCE_SERVER);
				if(productInfo.mIsProductInstalled != PRODUCT_INSTALLED.YES){
					//skip
					continue;
				}
				server = findServer(environments.getServerList(), secondaryNodeKey, IPAServer.ISERVER);
				
				if(server == null){
					server = addIPAServer(environments, secondaryNodeKey, IPAServer.ISERVER);
					// Set the active iServer port
					server = setIServerPort(hcTopology, server);
					
				}else{
					if(clusterEnv.mEnvironment != null){
						//log issue: two cluster iservers in different environment.
						System.err.println("log issue: two cluster iservers in different environment");
					}
					// Overwrites any environment taken from an earlier server, so the last
					// existing server seen decides.
					IPAEnvironment env = findEnvironment(environments.getEnvironmentList(), server);
					clusterEnv.mEnvironment = env;
				}
				clusterEnv.mServers.add(server);
			}
			if(clusterEnv.mEnvironment == null){
				// assume that all servers in cluster are new added.
				clusterEnv.mEnvironment = addEnvironment(environments, "");
			}
			
			// add the cluster servers that are not yet in this environment.
			Iterator<IPAServer> serverIt = clusterEnv.mServers.iterator();
			while(serverIt.hasNext()){
				server = serverIt.next();
				String serverId = server.getId();
				if(clusterEnv.mEnvironment.getChild(serverId) == null){
					// The position equals the current child count, so with two children the new
					// one gets position 2 and lands at the end.
					addChild(clusterEnv.mEnvironment, serverId, clusterEnv.mEnvironment.getChildren().size());
				}
			}
		}
	}
	
	/**
	 * For each installed web or mobile host, groups its connected iServers into clusters keyed by
	 * iServer host name. Then it finds or creates the web server of the given type and links the
	 * web server and each cluster's iServers into one environment per distinct cluster. Several
	 * keys can point at the same ClusterEnvironment after merging, which is why the final loop
	 * skips clusters it has already handled.
	 */
	private static void mergeWeb(IPAEnvironments environments, HashMap<String, HCPrimaryNode> nodes, HCTopologyWrapper hcTopology, String type){
		for(String primaryKey : nodes.keySet()){
			HCPrimaryNode primaryNode = nodes.get(primaryKey);
			if(primaryNode.mHCProductInfo.mIsProductInstalled != PRODUCT_INSTALLED.YES){
				//skip it.
				continue;
			}
			Iterator<String> iterator = primaryNode.mProductTopologySecondaryNodes.keySet().iterator();
			Map<String, ClusterEnvironment> clusterEnvironments = new HashMap<String, ClusterEnvironment>();
			
			while(iterator.hasNext()){
				String secondaryNodeKey = iterator.next();
				HCSecondaryNode secondaryNode = primaryNode.mProductTopologySecondaryNodes.get(secondaryNodeKey);
				HCProductInfo productInfo = secondaryNode.mTopologyProductInfos.get(INTELLIGENCE_SERVER);
				if(productInfo.mIsProductInstalled != PRODUCT_INSTALLED.YES){
					//skip
					continue;
				}
				// iServers are matched by host name and the ISERVER type, so an iServer and a web
				// server on the same host are separate entries.
				IPAServer server = findServer(environments.getServerList(), secondaryNodeKey, IPAServer.ISERVER);				
				if(server == null){
					server = addIPAServer(environments, secondaryNodeKey, IPAServer.ISERVER);
					// Set the active iServer port					 
					server = setIServerPort(hcTopology, server);
					
					ClusterEnvironment clusterEnv = new ClusterEnvironment();
					clusterEnvironments.put(secondaryNodeKey, clusterEnv);
					clusterEnv.mServers.add(server);
					// Found-by nodes are other hosts that report this iServer; only those
					// reporting an Intelligence Server join the cluster.
					Iterator<HCProductFoundByNode> foundNodeIt = secondaryNode.mProductTopologyFoundByNodes.iterator();
					while(foundNodeIt.hasNext()){
						HCProductFoundByNode foundNode = foundNodeIt.next();
						if(foundNode.mSupportedProductName.equalsIgnoreCase(INTELLIGENCE_SERVER)){
							String mNodeName = foundNode.mNodeName;
							ClusterEnvironment lclusterEnv = clusterEnvironments.get(mNodeName);
							if(lclusterEnv == null){
								IPAServer lserver = findServer(environments.getServerList(), mNodeName, IPAServer.ISERVER);
								if(lserver == null){
									lserver = addIPAServer(environments, mNodeName, IPAServer.ISERVER);
								}else{
									IPAEnvironment env = findEnvironment(environments.getEnvironmentList(), lserver);
									// An existing found-by server brings its environment into the
									// new cluster.
									clusterEnv.mEnvironment = env;
								}
								clusterEnv.mServers.add(lserver);
								
								// put this to map.
								clusterEnvironments.put(mNodeName, clusterEnv);
								
							}else{
								// The earlier cluster absorbs the new one's servers and keeps its
								// own environment unless it has none. For example, if B is already
								// mapped to cluster X and new secondary A names B, then A's
								// servers join X and A is remapped to X.
								clusterEnv = lclusterEnv.merge(clusterEnv);
								clusterEnvironments.put(secondaryNodeKey, clusterEnv);
							}
						}						
					}										
				}else{
					// For an existing iServer, its current environment, which may be null,
					// replaces whatever the cluster held.
					IPAEnvironment environment = findEnvironment(environments.getEnvironmentList(), server);
					ClusterEnvironment clusterEnv = clusterEnvironments.get(secondaryNodeKey);
					if(clusterEnv == null){
						clusterEnv = new ClusterEnvironment();
						clusterEnv.mServers.add(server);
						clusterEnvironments.put(secondaryNodeKey, clusterEnv);
					}
					// Set environment to cluster environment.
					clusterEnv.mEnvironment = environment;					
					
				}				
			}
			// Looked up by the primary host and the given type, so Web and Mobile entries on the
			// same host stay distinct.
			IPAServer webServer = findServer(environments.getServerList(), primaryKey, type);
			if(webServer == null){
				webServer = addIPAServer(environments, primaryKey, type);				
			}
			webServer.setApp("RalreRix");
			try{
				String port = hcTopology.GetProductProperty(
						primaryKey, primaryNode.mHCProductInfo.mProductName, 
						"WebPort", "WebPort");
				// Both setApp and setPortNum also refresh the server's ts attribute.
				webServer.setPortNum(port);
				
			}catch(HCException e){
				// leave the port unchanged if it can't be read
			}
			//Construct IPAEnvironment.
			
			List<ClusterEnvironment> mergedEnvs = new ArrayList<ClusterEnvironment>();
			
			for(ClusterEnvironment clusterEnv : clusterEnvironments.values()){
				// ClusterEnvironment does not override equals, so contains compares identity and
				// each shared cluster is processed once.
				if(!mergedEnvs.contains(clusterEnv)){
					if(clusterEnv.mEnvironment == null){
						clusterEnv.mEnvironment = addEnvironment(environments, "");
					}
					
					String serverId = webServer.getId();
					// The web server is appended before the cluster's iServers, so it takes the
					// lower position in a new environment.
					if(clusterEnv.mEnvironment.getChild(serverId) == null){
						addChild(clusterEnv.mEnvironment, serverId, clusterEnv.mEnvironment.getChildren().size());
					}
					Iterator<IPAServer> serverIt = clusterEnv.mServers.iterator();
					while(serverIt.hasNext()){
						IPAServer server = serverIt.next();
						serverId = server.getId();
						if(clusterEnv.mEnvironment.getChild(serverId) == null){
							addChild(clusterEnv.mEnvironment, serverId, clusterEnv.mEnvironment.getChildren().size());
						}
					}
					mergedEnvs.add(clusterEnv);
				}								
			}			
		}		
	}
	
	/**
	 *  Reads the active port of an iServer and sets it on the server,
	 *  keeping 34952 when the property can't be read.
	 */
	private static IPAServer setIServerPort(HCTopologyWrapper wrapper, IPAServer server )
	{
		String portNo = "34952";
		try {
			// The lookup uses the stored name, which setName has already upper-cased.
			portNo = wrapper.GetProductProperty(
					server.getName(), 
					"RalreRix Intelligence Server", 
					"ActiveIServerPort", "ActiveIServerPort");
		} catch (HCException e) {
			//Use default if get it failed
		}
		server.setPortNum(portNo);
		return server;
	}
	/**
	 * A working group of servers that should share one environment; mEnvironment stays null until
	 * an existing server supplies one or a new environment is created.
	 */
	private static class ClusterEnvironment {		
		final Set<IPAServer> mServers = new HashSet<IPAServer>();
		IPAEnvironment mEnvironment;
				
		/**
		 * Mutates and returns this instance, so callers must repoint every map key that referred
		 * to the absorbed cluster.
		 */
		ClusterEnvironment merge(ClusterEnvironment clusterEnv){
			this.mServers.addAll(clusterEnv.mServers);
			if(mEnvironment == null && clusterEnv.mEnvironment != null){
				mEnvironment = clusterEnv.mEnvironment;
			}
			return this;
		}
	}
		
	/**
	 * Gives the environment a GUID id and the name "Untitled Environment - " plus mIndex, then
	 * registers it. On first use it creates the root under DEAFAULT_ID, appends the environment as
	 * the root's last child, and then increments mIndex, so with mIndex at 1 this yields "Untitled
	 * Environment - 1" and the next one yields 2.
	 */
	private static IPAEnvironment addEnvironment(IPAEnvironments environments, String name){
		IPAEnvironment environment = new IPAEnvironment();
		
		String id = GUID_Generator.getGUID();
		environment.setId(id);
		environment.setName("Untitled Environment - "+mIndex);
		
		environment.setEnable("11");

		//add new environment to environment list
		environments.addEnvironment(id, environment);
		
		IPARoot root = environments.getRoot();
		if(root == null){
			root = new IPARoot();
			String rootId = IPARoot.DEAFAULT_ID;
			root.setId(rootId);
			environments.addRoot(rootId, root);
		}
		addChild(root, id, root.getChildren().size());
		mIndex++;
		return environment;
	}
	
	/**
	 * Creates a reference child that holds only the id and position and registers it on the
	 * parent; the position is set after insertion, on the same object the parent now holds.
	 */
	private static IPAChild addChild(IIPANode parentNode, String id, int position){
		IPAChild child = new IPAChild();
		child.setId(id);
		parentNode.addChild(id, child);
		child.setPosition(position);
		return child;
	}
	
	/**
	 * The new server gets a fresh GUID id; setName upper-cases the host, and the name and type
	 * setters stamp ts.
	 */
	private static IPAServer addIPAServer(IPAEnvironments environments, String hostName, String type){
		IPAServer server = new IPAServer();
		String serverId = GUID_Generator.getGUID();
		server.setId(serverId);
		server.setName(hostName);
		server.setType(type);
		environments.addServer(serverId, server);
		return server;
	}
	
	/**
	 * Does a linear search, and the first server whose name and type both match without regard to
	 * case wins; it returns null when none matches.
	 */
	private static IPAServer findServer(List<IPAServer> servers, String hostName, String type){
		for(int i = 0 ; i < servers.size(); i++){
			IPAServer server = servers.get(i);
			if(server.getName().equalsIgnoreCase(hostName) && server.getType().equalsIgnoreCase(type)){
				return server;
			}
		}
		return null;
	}
	/**
	 * Returns the first environment that lists the server's id as a child, or null when no
	 * environment does.
	 */
	private static IPAEnvironment findEnvironment(List<IPAEnvironment> environments, IPAServer server){
		Iterator<IPAEnvironment> iterator = environments.iterator();
		while(iterator.hasNext()){
			IPAEnvironment environment = iterator.next();
			if(environment.getChild(server.getId()) != null){
				return environment;
			}
		}
		return null;
	}	
}
