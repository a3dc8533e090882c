package com.ralrerix.webapi;

import com.ralrerix.utils.localization.ErrorMsgLib;
import com.ralrerix.utils.log.MSTRLog;

import java.io.IOException;

class CDSSXMLCommand {
	/**
	 * mCommand is the member variable, a StringBuffer, which contains the XML
	 * string to be sent to CDSSXMLServer. It is created and filled in depending
	 * on the type of request it is representing.
	 */

	StringBuffer mCommand = new StringBuffer();

	/**
	 * Creates a session.
	 * 
	 * @param serverName
	 *            Server Name
	 * @param port
	 *            Server Port
	 * @param msg
	 *            CDSSMsg object
	 * @param jobID
	 *            Internal Web API object identifier
	 * @param locale
	 *            Locale id
	 * @return String Session Identifier
	 * @exception MSTRWebAPIException
	 *                On Error
	 * @see IDSSXMLClusterNode
	 */

	String CreateSession(String serverName, int port, CDSSMsg msg, int jobID,
			int locale) throws MSTRWebAPIException {
		// The returned session string is the 32-character session id, then the node name of the
		// connection that served the request, then ":" and the locale. For example, a 32-character
		// id followed by "node1" and locale 1033 gives id + "node1:1033". Execute and
		// SendMsgToServer split this same layout back apart.
		String sessionInfo = null;

		MSTRLog.logTrace("CDSSXMLCommand.CreateSession", "function entered");

		try {
			MSTRWebAPIException error = null;

			// On the first call the cluster is initialised for this server and port. Later calls
			// instead refresh the membership of the existing cluster.
			if (createNew) {
				CDSSXMLAdmin.InitConnection(serverName, port, 4, 100);
				MSTRLog
						.logTrace("CDSSXMLCommand.CreateSession",
								"Cluster connected successfully.");
			}

			IDSSXMLClusterNode clusterNode = CDSSXMLAdmin
					.FindDSSXMLClusterNode(serverName);

			// Look for a node in the cluster with the lowest load
			CDSSXMLClusterNode serverNode;

			// A failed membership refresh is ignored, so the cluster as last known is still tried.
			if (!createNew) {
				try {
					((CDSSXMLClusterNode) clusterNode)
							.RefreshClusterMembership();
				} catch (MSTRWebAPIException e) {
				}
			}

			IDSSXMLCluster cluster = ((CDSSXMLClusterNode) clusterNode)
					.GetCluster();

			MSTRLog.logTrace("CDSSXMLCommand.CreateSession",
					"Cluster and cluster node found");

			int max = cluster.getCount();

			MSTRLog.logTrace("CDSSXMLCommand.CreateSession",
					"Looking for a least loaded server");
			int indexIsUnimportant;
			// Cluster items are indexed from 1 to getCount() inclusive, not from 0.
			for (indexIsUnimportant = 1; indexIsUnimportant <= max; indexIsUnimportant++) {
				serverNode = (CDSSXMLClusterNode) cluster.getItem(indexIsUnimportant);

				if (null != serverNode) {
					MSTRLog.logTrace("CDSSXMLCommand.CreateSession",
							"Server found");

					// don't even look if this one has something up that probably prevents us from connecting:
					if (serverNode.mAdjustedLoad == Double.MAX_VALUE) {
						String errorMsg = ErrorMsgLib
								.getAndFormatString(-2147205282);
						error = new MSTRWebAPIException(errorMsg,
								-2147205282);
						continue;
					}

					Connection connection = null;
					try {
						connection = serverNode.GetConnection();
						MSTRLog.logTrace("CDSSXMLCommand.CreateSession",
								"Connection found");
						try {
							// A null session id and locale 0 are sent because no session exists
							// yet.
							SendandReceive(null, jobID, connection, msg, 0);

							// The node answered with this result code, so its message is kept as
							// the pending error and the next node is tried. The finally block
							// below still releases the connection before the loop continues.
							if (msg.getResultCode() == -2147074342) {
								msg.MsgBegin();
								error = new MSTRWebAPIException(msg
										.UnPackString(),
										-2147074342);
								continue;
							}
						} finally {
							serverNode.ReleaseConnection(connection);
						}

						String sessionId = msg.getSessionID();
						MSTRLog.logTrace("CDSSXMLCommand.CreateSession",
								"SessionID: " + sessionId);

						// connection is still readable here after being released, because only its
						// node name is taken.
						sessionInfo = sessionId + connection.mNodeName;
						sessionInfo += ":";
						sessionInfo += locale;

						return sessionInfo;
					} catch (MSTRWebAPIException err) {
						error = err;
					}
				}
			}
			// Only the error from the last node that failed is thrown. Earlier failures are
			// overwritten.
			if (null != error) {
				MSTRLog.logError("CDSSXMLCommand.CreateSession", error
						.getMessage());
				throw error;
			}
			MSTRLog
					.logError("CDSSXMLCommand.CreateSession",
							"Internal Error: Returned without raising exception.");
			// This is reached only when no node was found and no error was recorded, and it
			// returns null.
			return sessionInfo;
		} finally {
			MSTRLog.logTrace("CDSSXMLCommand.CreateSession", "function exited");
		}
	}

	/**
	 * Execute XML command
	 * 
	 * @param sid
	 *            Session Identifier
	 * @param msg
	 *            CDSSMsg object
	 * @param jobID
	 *            Internal Web API object identifier
	 * @throws MSTRWebAPIException
	 *             On Error
	 */
	void Execute(String sid, IDSSMsg msg, int jobID)
			throws MSTRWebAPIException {

		MSTRLog.logTrace("CDSSXMLCommand.Execute", "function entered");

		try {
			String nodeName = null;
			Connection connection = null;
			IDSSXMLClusterNode clusterNode = null;
			int locale;

			if (sid == null) {
				String errorMsg = ErrorMsgLib.getAndFormatString(
						-2147206924, new String[] { "" });
				MSTRLog.logError("CDSSXMLCommand.Execute", errorMsg);
				throw new MSTRWebAPIException(errorMsg,
						-2147206924);
			}

			sid = ResolveSessionID(sid);

			// A valid sid must be longer than the 32-character session id, because the node name
			// and locale follow it.
			if (sid.length() <= 32) {
				String errorMsg = ErrorMsgLib.getAndFormatString(
						-2147206924, new String[] { sid });
				MSTRLog.logError("CDSSXMLCommand.Execute", errorMsg);
				throw new MSTRWebAPIException(errorMsg,
						-2147206924);
			}

			nodeName = getServerNameFromSID(sid);
			locale = getLocaleFromSID(sid);

			MSTRLog.logTrace("CDSSXMLCommand.Execute", "Looking for the server.");
			clusterNode = CDSSXMLAdmin.FindOrConnectClusterNode(nodeName);

			MSTRLog.logTrace("CDSSXMLCommand.Execute",
					"Looking for a connection");
			connection = ((CDSSXMLClusterNode) clusterNode).GetConnection();

			MSTRLog.logTrace("CDSSXMLCommand.Execute", "Connection found");

			try {
				// Only the 32-character session id goes on the wire. The node name and locale are
				// used locally to pick the server and to fill the header.
				SendandReceive(sid.substring(0, 32), jobID,
						connection, msg, locale);
			} catch (MSTRWebAPIException err) {
				throw err;
			} finally {
				((CDSSXMLClusterNode) clusterNode).ReleaseConnection(connection);
			}
		} finally {
			MSTRLog.logTrace("CDSSXMLCommand.Execute", "function exited");
		}
	}

	/**
	 * The plain session id (32-character id, node, ":" and locale) of a plain or augmented one: an
	 * augmented id is resolved to the session its commands run in (see ACMSessionIdResolver).
	 */
	static String ResolveSessionID(String sid) {
		if (sid == null || sid.indexOf(IDSSXMLSessionIdParser.FIELD_SEPARATOR) < 0) {
			return sid;
		}
		try {
			return IDSSXMLSessionIdParser.getPlainSessionId(ACMSessionIdResolver.resolveSessionId(sid)
					.getAugmentedSessionId());
		} catch (MSTRWebAPIException e) {
			return IDSSXMLSessionIdParser.getPlainSessionId(sid);
		}
	}

	/**
	 * Sends a command of one tag carrying the session id, the attributes (see Attributes) and the
	 * XML inside the tag when given, and returns the answer's first packed
	 * string, or "" when the answer holds none. A negative result code is thrown with the error
	 * text of the answer.
	 */
	static String ExecuteCommand(String method, String tag, String sessionID, Object[] attributes,
			String body) throws MSTRWebAPIException {
		CDSSMsg msg = ExecuteCommandMsg(method, tag, sessionID, attributes, body);
		if (!msg.isThereData()) {
			return "";
		}
		msg.MsgBegin();
		return msg.UnPackString();
	}

	/**
	 * As ExecuteCommand, returning the successful answer itself.
	 */
	static CDSSMsg ExecuteCommandMsg(String method, String tag, String sessionID, Object[] attributes,
			String body) throws MSTRWebAPIException {
		return ExecuteCommandMsg(method, tag, sessionID, attributes, body, null, null);
	}

	/**
	 * As above, with binary data sent after the command when given, and the answer's binary block
	 * handed to the consumer when given (see CDSSMsg.setConsumer).
	 */
	static CDSSMsg ExecuteCommandMsg(String method, String tag, String sessionID, Object[] attributes,
			String body, byte[] binaryData, IContentConsumer consumer) throws MSTRWebAPIException {
		MSTRLog.logTrace(method, "function entered");

		final WebAPIPerfManager perfMgr = new WebAPIPerfManager();
		perfMgr.init(method);

		try {
			CDSSXMLCommand xmlCommand = new CDSSXMLCommand();
			xmlCommand.setPerfManager(perfMgr);
			xmlCommand.OpenCommand();
			xmlCommand.OpenTag(tag);
			xmlCommand.SessionID(sessionID);
			xmlCommand.Attributes(attributes);
			if (body != null && body.length() > 0) {
				xmlCommand.CloseTag();
				xmlCommand.Node(body);
				xmlCommand.CloseNode(tag);
			} else {
				xmlCommand.CloseNodeTag();
			}
			xmlCommand.CloseCommand();
			xmlCommand.mBinaryData = binaryData;

			CDSSMsg msg = CDSSMsg.getInstance();
			if (consumer != null) {
				msg.setConsumer(consumer);
			}
			xmlCommand.Execute(sessionID, msg, 0);

			int result = msg.getResultCode();
			MSTRLog.logTrace(method, "Result Code: " + result);
			if (result < 0) {
				msg.MsgBegin();
				String msString = null;
				try {
					msString = msg.UnPackString();
				} catch (MSTRWebAPIException e) {
					// Ignore. No message was really returned.
					msString = ErrorMsgLib.getAndFormatString(result);
				}
				MSTRLog.logError(method, "0x" + Integer.toHexString(result) + ": " + msString);
				throw new MSTRWebAPIException(msString, result);
			}
			return msg;
		} finally {
			MSTRLog.logTrace(method, "function exited");
			perfMgr.finish();
		}
	}

	/**
	 * Adds attributes given as name and value pairs: an Integer or Long is written as a number, a
	 * Boolean as 1 or 0, any other value escaped, a null value left out.
	 */
	void Attributes(Object[] attributes) {
		for (int i = 0; attributes != null && i + 1 < attributes.length; i += 2) {
			Object value = attributes[i + 1];
			if (value == null) {
				continue;
			}
			if (value instanceof Integer) {
				Attribute((String) attributes[i], ((Integer) value).intValue());
			} else if (value instanceof Boolean) {
				Attribute((String) attributes[i], ((Boolean) value).booleanValue() ? 1 : 0);
			} else if (value instanceof Long) {
				Attribute((String) attributes[i], value.toString(), false);
			} else {
				Attribute((String) attributes[i], value.toString(), true);
			}
		}
	}

	/**
	 * As Execute; the answer is read whole, and a caller reads it as a stream from the message
	 * (see CResultsAsStream).
	 */
	void Execute(String sid, IDSSMsg msg, int jobID, boolean streamed)
			throws MSTRWebAPIException {
		Execute(sid, msg, jobID);
	}

	/**
	 * Adds an element holding the escaped value as its text.
	 */
	void ValueTag(String name, String value) {
		OpenTag(name);
		CloseTag();
		PackCommand(value == null ? "" : value, true);
		CloseNode(name);
	}

	/**
	 * The XML in an element of the given name; nothing for null.
	 */
	static String ElementXML(String name, String xml) {
		return xml == null ? "" : "<" + name + ">" + xml + "</" + name + ">";
	}

	/**
	 * The first packed string of a successful answer, or "" when it holds none.
	 */
	static String AnswerString(CDSSMsg msg) throws MSTRWebAPIException {
		if (!msg.isThereData()) {
			return "";
		}
		msg.MsgBegin();
		return msg.UnPackString();
	}

	/**
	 * The first binary block of a successful answer, or no bytes when it holds none.
	 */
	static byte[] AnswerBinary(CDSSMsg msg) throws MSTRWebAPIException {
		if (!msg.isThereData()) {
			return new byte[0];
		}
		msg.MsgBegin();
		return msg.UnPackBinary(null);
	}

	/**
	 * Every binary block of a successful answer, in order.
	 */
	static byte[][] AnswerBinaries(CDSSMsg msg) throws MSTRWebAPIException {
		java.util.List<byte[]> blocks = new java.util.ArrayList<byte[]>();
		if (msg.isThereData()) {
			msg.MsgBegin();
			while (msg.HasMoreData()) {
				blocks.add(msg.UnPackBinary(null));
			}
		}
		return blocks.toArray(new byte[0][]);
	}

	static String getServerNameFromSID(String sid) {
		// The node name lies between character 32 and the last ":". The last ":" is used so that a
		// node name containing ":" stays whole.
		String nodeName = sid.substring(32,
				sid.lastIndexOf(":"));
		return nodeName;
	}

	static int getLocaleFromSID(final String sid) {
		int id = sid.length();
		// The locale is whatever follows the last ":". A non-numeric tail throws
		// NumberFormatException.
		int locale = Integer.parseInt(sid.substring(sid.lastIndexOf(":") + 1));
		return locale;
	}
	/**
	 * This method Gets the Projects Configuration
	 * 
	 * @param serverName
	 *            Server Name
	 * @param port
	 *            Server Port
	 * @param msg
	 *            CDSSMsg Object
	 * @param jobID
	 *            Internal Web API object identifier
	 * @return void
	 * @throws MSTRWebAPIException
	 *             On Error
	 * @see IDSSXMLClusterNode
	 */
	void GetProjects(String serverName, int port, CDSSMsg msg, int jobID) throws MSTRWebAPIException {

		MSTRLog.logTrace("CDSSXMLCommand.GetProjects", "function entered");

		try {
			MSTRWebAPIException error = null;

			if (createNew) {
				CDSSXMLAdmin.InitConnection(serverName, port, 4, 100);
				MSTRLog.logTrace("CDSSXMLCommand.GetProjects",
						"Cluster connected successfully.");
			}

			IDSSXMLClusterNode clusterNode = CDSSXMLAdmin
					.FindDSSXMLClusterNode(serverName);

			// Look for a node in the cluster with the lowest load
			CDSSXMLClusterNode serverNode;
			Connection connection = null;


			// As in CreateSession, a failed membership refresh is ignored and the cluster as last
			// known is tried.
			if (!createNew) {
				try {
					((CDSSXMLClusterNode) clusterNode)
							.RefreshClusterMembership();
				} catch (MSTRWebAPIException e) {
				}
			}

			IDSSXMLCluster cluster = ((CDSSXMLClusterNode) clusterNode)
					.GetCluster();

			MSTRLog.logTrace("CDSSXMLCommand.GetProjects",
					"Cluster and cluster node found");

			int max = cluster.getCount();

			MSTRLog.logTrace("CDSSXMLCommand.GetProjects",
					"Looking for a least loaded server");
			int indexIsUnimportant;
			for (indexIsUnimportant = 1; indexIsUnimportant <= max; ++indexIsUnimportant) {
				serverNode = (CDSSXMLClusterNode) cluster.getItem(indexIsUnimportant);

				if (null != serverNode) {
					MSTRLog.logTrace("CDSSXMLCommand.GetProjects",
							"Server found");
					try {
						connection = serverNode.GetConnection();
						try {
							SendandReceive(null, jobID, connection, msg, 0);

							// This result code moves on to the next node. The finally block still
							// releases the connection first.
							if (msg.getResultCode() == -2147074342) {
								msg.MsgBegin();
								error = new MSTRWebAPIException(msg
										.UnPackString(),
										-2147074342);
								continue;
							}
						} finally {
							serverNode.ReleaseConnection(connection);
						}
						return;
					} catch (MSTRWebAPIException err) {
						error = err;
					}
				}
			}
			// If every node failed, the last recorded error is thrown. If no node was present at
			// all, the method returns without an exception after logging.
			if (null != error) {
				MSTRLog.logError("CDSSXMLCommand.GetProjects", error
						.getMessage());
				throw error;
			}
			MSTRLog
					.logError("CDSSXMLCommand.GetProjects",
							"Internal Error: Returned without raising exception.");
		} finally {
			MSTRLog.logTrace("CDSSXMLCommand.GetProjects", "function exited");
		}
	}

	/**
	 * Gets the Server Version
	 * 
	 * @param serverName
	 *            Server Name
	 * @param port
	 *            Server Port
	 * @param msg
	 *            CDSSMsg object
	 * @throws MSTRWebAPIException
	 *             On Error
	 */
	void GetServerVersion(String serverName, int port, CDSSMsg msg)
			throws MSTRWebAPIException {

		MSTRWebAPIException error = null;

		CDSSMsg msgRequest = CDSSMsg.getInstance();
		// This request carries no session id and no XML body, only the header. It is built once
		// and reused for every node tried.
		msgRequest.SetHeaderFields(120, -1, null,
				0, 0, 0);

		if (createNew)
			CDSSXMLAdmin.InitConnection(serverName, port, 4, 100);

		IDSSXMLClusterNode clusterNode = CDSSXMLAdmin
				.FindDSSXMLClusterNode(serverName);
		if (!createNew) {
			try {
				((CDSSXMLClusterNode) clusterNode)
						.RefreshClusterMembership();
			} catch (MSTRWebAPIException err) {
			}
		}

		IDSSXMLCluster cluster = ((CDSSXMLClusterNode) clusterNode)
				.GetCluster();

		int max = cluster.getCount();

		// i counts from 0, but getItem takes i + 1, so items 1 to max are visited.
		for (int i = 0; i < max; ++i) {
			IDSSXMLClusterNode serverNode = cluster.getItem(i + 1);

			if (null != serverNode) {
				Connection connection = null;
				try {
					connection = ((CDSSXMLClusterNode) serverNode).GetConnection();
					try {
						SendRequest(connection, msgRequest);
						ReadResponse(connection, msgRequest, msg);

						// With no finally block here, every exit path must release the connection
						// itself. This happens on this result code, on a failed exchange, and on
						// success.
						if (msg.getResultCode() == -2147074342) {
							((CDSSXMLClusterNode) serverNode)
									.ReleaseConnection(connection);
							msg.MsgBegin();
							error = new MSTRWebAPIException(
									msg.UnPackString(),
									-2147074342);
							continue;
						}
					} catch (MSTRWebAPIException err) {
						MSTRLog
								.logWarning("CDSSXMLCommand.GetServerVersion",
										"Server Request Failed.  Trying another server in the cluster.");
						((CDSSXMLClusterNode) serverNode)
								.ReleaseConnection(connection);
						error = err;
						continue;
					}
					((CDSSXMLClusterNode) serverNode).ReleaseConnection(connection);

				
					if (perfManager != null) {
						perfManager.addXmitInfo(msgRequest.getSize(),
								msg.getSize());
					}

					return;
				} catch (MSTRWebAPIException err) {
					error = err;
				}
			}
		}
		if (null != error) {
			MSTRLog.logError("CDSSXMLCommand.GetServerVersion", error
					.getMessage());
			throw error;
		}
	}

	String GetXMLCommand() {
		return mCommand.toString();
	}

	void setPerfManager(WebAPIPerfManager manager) {
		perfManager = manager;
	}

	/**
	 * The two tables are parallel: the character at index j is replaced by the translation at the
	 * same index. "&" is replaced only as a source character, so escaped output is never escaped
	 * again within one call.
	 */
	static final char[] specialCharMapValues = {'<', '&', '>', '"', '\''};

	static final String[] specialCharMapTranslations =  {"&lt;", "&amp;",
		"&gt;", "&quot;", "&apos;"};



	static final String L_BRACKET = "<";
	static final String R_BRACKET = ">";
	static final String L_BRACKET_BK_SLASH = "</";
	static final String R_BRACKET_BK_SLASH = "/>";

	static final String EQUAL = "=";
	static final String SPACE = " ";
	static final String QUOTE = "\"";
	static final String DELIMITER = ":";

	/**
	 * Defines an attribute to a node.
	 */
	void Attribute(String name, int val) {
		this.PackCommand(SPACE, false);
		this.PackCommand(name, false);
		this.PackCommand(EQUAL, false);
		this.PackCommand(QUOTE, false);
		this.PackCommand(String.valueOf(val), false);
		this.PackCommand(QUOTE, false);
	}

	/**
	 * Defines an attribute to a node.
	 */
	void Attribute(String name, String val, boolean escape) {
		this.PackCommand(SPACE, false);
		this.PackCommand(name, false);
		this.PackCommand(EQUAL, false);
		this.PackCommand(QUOTE, false);
		this.PackCommand(val, escape);
		this.PackCommand(QUOTE, false);
	}

	/**
	 * erases the command string
	 * 
	 * @return void
	 */
	void ClearCommand() {
		// Later packing starts from an empty buffer. Any command built so far is discarded.
		mCommand = null;

		mCommand = new StringBuffer();
	}

	/**
	 * Closes the command XML string by appending </cmd></st></sst></st>
	 * 
	 * @return void
	 */
	void CloseCommand() {
		// This closes, in reverse order, the four elements that OpenCommand opened:
		// <st><sst><st><cmd>.
		CloseNode("cmd");
		CloseNode("st");
		CloseNode("sst");
		CloseNode("st");
	}

	/**
	 * close a node.
	 */
	void CloseNode(String nodeName) {

		this.PackCommand(L_BRACKET_BK_SLASH, false);
		this.PackCommand(nodeName, false);
		this.PackCommand(R_BRACKET, false);
	}

	/**
	 * close a node.
	 */
	void CloseNodeTag() {
		// This ends an element opened with OpenTag as an empty element "/>", with no separate
		// closing tag.
		this.PackCommand(R_BRACKET_BK_SLASH, false);
	}

	/**
	 * Updates the command.
	 */
	void CloseTag() {
		this.PackCommand(R_BRACKET, false);
	}

	/**
	 * Open a node
	 */
	void Node(String nodeName) {

		// The name is appended as-is, without "<". The caller supplies any brackets.
		this.PackCommand(nodeName, false);
	}

	/**
	 * This is a helper function used to initialize the command string. The
	 * actual command is obtained by calling GetXMLCommand
	 */
	void OpenCommand() {

		// <st><sst><st><cmd>
		// 1 2 3 4
		this.PackCommand(L_BRACKET, false);
		this.PackCommand("st", false);
		this.PackCommand(R_BRACKET, false);
		this.PackCommand(L_BRACKET, false);
		this.PackCommand("sst", false);
		this.PackCommand(R_BRACKET, false);
		this.PackCommand(L_BRACKET, false);
		this.PackCommand("st", false);
		this.PackCommand(R_BRACKET, false);
		this.PackCommand(L_BRACKET, false);
		this.PackCommand("cmd", false);
		this.PackCommand(R_BRACKET, false);
	}

	/**
	 * Updates the command.
	 */
	void OpenTag(String nodeName) {
		// The tag is left open so that Attribute and SessionID can append to it. It must be
		// finished with CloseTag or CloseNodeTag.
		this.PackCommand(L_BRACKET, false);
		this.PackCommand(nodeName, false);
	}

	/**
	 * Appends cmdPart to the the mCommand member variable.
	 * 
	 * @param cmdPart
	 *          Text to append.
	 * @param escape
	 *          Whether XML special characters are escaped.
	 * @return void
	 */
	void PackCommand(String cmdPart, boolean escape) {
		// A null part appends nothing, so for example a null attribute value yields name="".
		if (cmdPart == null) 
			return;
		
		if (mCommand == null)
			mCommand = new StringBuffer();
		
		// Without escaping, the text is appended verbatim. Any "<", "&" or quote in it becomes
		// part of the XML structure.
		if (!escape) {
			mCommand.append(cmdPart);
			return;
		}
		
		// escape xml special characters
		final int L = cmdPart.length();
		final int N = specialCharMapValues.length;
		int i = 0;
		// Each character is compared against the five special characters. For example, a<b&"c
		// becomes a&lt;b&amp;&quot;c.
		while (i < L) {
			boolean processed = false;
			char ch = cmdPart.charAt(i);
			for (int j = 0; j < N; j++) {
				if (ch == specialCharMapValues[j]) {
					mCommand.append(specialCharMapTranslations[j]);
					processed = true;
					break;
				}
			}
			if (!processed) {
				mCommand.append(ch);
			}
			i++;
		}
	
	}

	/**
	 * Reads an XML response from the Server
	 * 
	 * 
	 * @param connection
	 *            Connection object. Encapsulates the Socket connection between
	 *            the client and the server.
	 * @param request
	 *            The CDSSMsg request, resent if the read fails
	 * @param msg
	 *            The CDSSMsg object
	 * @return void
	 * @exception MSTRWebAPIException
	 *          On Error
	 */
	void ReadResponse(Connection connection, CDSSMsg request, IDSSMsg msg) throws MSTRWebAPIException {
		int cookie = -1;

		// A null msg means no response is read and no cookie is checked.
		if (msg != null) {

			try {
				msg.ReadFromChannel(connection);
			} catch (MSTRWebAPIException err) {
				//
				// The read failed: reconnect, send the request again and read it again.
				// If that fails too, an error is thrown.
				//
				
				MSTRLog.logWarning("CDSSXMLCommand.ReadResponse", 
						"Read request failed. Error code: " + err.getMessage());

				try {
					// The socket is reopened to the same node name and port. Timeouts must then be
					// set again on the new socket.
					int port = connection.mSock.getPort();
					try {
						connection.mSock.close();
					} catch (Exception e) {
					}
					connection.mSock = Connection.newSocket(connection.mNodeName, port);
					connection.setTimeOut();
				} catch (IOException err2) {
					MSTRLog.logError("CDSSXMLCommand.ReadResponse", "Failed to reconnect socket: " + err.getMessage());

					String errorMsg = ErrorMsgLib.getAndFormatString(-2147207419);
					throw new MSTRWebAPIException(errorMsg, -2147207419);
				}
							
				//
				// Resend the request and read the response again.
				// 
				
				if (err.getErrorCode() == -2147206497) {
					MSTRLog.logError("CDSSXMLCommand.ReadResponse", "0x" + Integer.toHexString(err.getErrorCode()) + ": " + err.getMessage());
					throw err;
				}
				
				// The request is sent again with its existing cookie, so the cookie check below
				// compares against the same value.
				try { 					 
					 request.SendToChannel(connection);
				     msg.ReadFromChannel(connection);
				} catch (MSTRWebAPIException err2) {
					 MSTRLog.logError("CDSSXMLCommand.ReadResponse", "Failed to re-send : " + err.getMessage());

					 String errorMsg = ErrorMsgLib.getAndFormatString(-2147207419);
					 throw new MSTRWebAPIException(errorMsg, -2147207419);			
				}
				
			}
			cookie = msg.getCookie();

			// The response header must carry the cookie stamped on this request. A mismatch gets
			// one reconnect and resend. A second mismatch throws, so at most two exchanges occur.
			if (connection.mConnectionCookie != cookie) {
				MSTRLog.logWarning("CDSSXMLCommand.ReadResponse",
						"connection cookies do not match(connection="
								+ connection.mConnectionCookie + ",header=" + cookie + ").  Retrying.");

				try {
					int port = connection.mSock.getPort(); 
					try {
						connection.mSock.close();
					} catch (Exception e) {
					}
					connection.mSock = Connection.newSocket(connection.mNodeName, port);
					connection.setTimeOut();

				} catch (IOException e) {
					MSTRLog.logError("CDSSXMLCommand.ReadResponse", "Failed to reconnect socket: " + e.getMessage());

					String errorMsg = ErrorMsgLib.getAndFormatString(-2147207419);
					throw new MSTRWebAPIException(errorMsg, -2147207419);
				}

				//
				// Resend the request and read the response again.
				//

				try {
					request.SendToChannel(connection);
					msg.ReadFromChannel(connection);
				} catch (MSTRWebAPIException err) {
					MSTRLog.logError("CDSSXMLCommand.ReadResponse", "Failed to re-send : " + err.getMessage());

					String errorMsg = ErrorMsgLib.getAndFormatString(-2147207419);
					throw new MSTRWebAPIException(errorMsg, -2147207419);
				}

				cookie = msg.getCookie();

				if (connection.mConnectionCookie != cookie) {
					//
					// If we failed again, throw exception and have done with it.  We've tried 2 times.
					//

					MSTRLog.logError("CDSSXMLCommand.ReadResponse",
							"connection cookies do not match(connection=" + connection.mConnectionCookie + ",header="
									+ cookie + ").  Throwing error.");

					String errorMsg = ErrorMsgLib.getAndFormatString(-2147207419);
					throw new MSTRWebAPIException(errorMsg, -2147207419);
				}
			}
		}
	}

	/**
	 * Sends the current command (mCommand), to the CDSSXMLServer.
	 * 
	 * @param connection
	 *            Connection object
	 * @param msg
	 *            CDSSMsg object to be sent
	 * @return void
	 * @exception MSTRWebAPIException
	 *          On Error
	 */
	void SendRequest(Connection connection, CDSSMsg msg) throws MSTRWebAPIException {

		// build message
		int cookie = connection.incrementCookie();
		msg.putCookie(cookie);

		MSTRLog.logTrace("CDSSXMLCommand.SendRequest", "Sending request");
		try {
			msg.SendToChannel(connection);
		} catch (MSTRWebAPIException err) {
			//
			// The send failed: reconnect and send the request once more.
			// If that fails too, an error is thrown.
			// A resend after a partial send may duplicate the command.
			//
			
			MSTRLog.logWarning("CDSSXMLCommand.SendRequest", "Send request failed.  Code : 0x" + 
			      Integer.toHexString(err.getErrorCode()) + " Reason : " + err.getMessage() + "  Trying to reconnect...");

			try {
				int port = connection.mSock.getPort();
				try {
					connection.mSock.close();
				} catch (Exception e) {
				}
				// The reconnect reuses the old socket's host name and port. Close errors on the
				// old socket are ignored.
				connection.mSock = Connection.newSocket(connection.mNodeName, port);
				connection.setTimeOut();
			} catch (IOException err2) {
				MSTRLog.logError("CDSSXMLCommand.SendRequest", "Reconnect to server failed. Reason: " + err.getMessage());

				String errorMsg = ErrorMsgLib.getAndFormatString(-2147207419);
				throw new MSTRWebAPIException(errorMsg, -2147207419);
			}
			
			try {
				msg.SendToChannel(connection);
			} catch (MSTRWebAPIException err3) {
				MSTRLog.logError("CDSSXMLServerSession.SendRequest", "Re-send request failed. Error code: " + err3.getMessage());
				throw new MSTRWebAPIException(ErrorMsgLib.getAndFormatString(-2147207419), -2147207419);
			}
		}
	}

	/**
	 * Includes the current sessionID in the command.
	 * It modifies mCommand member variable.
	 * 
	 * @param sessionID
	 *            Session Identifier
	 * @return void
	 */
	void SessionID(String sessionID) {
		this.PackCommand(SPACE, false);
		this.PackCommand("sid", false);
		this.PackCommand(EQUAL, false);
		this.PackCommand(QUOTE, false);
		sessionID = ResolveSessionID(sessionID);
		// An id of 32 characters or fewer, or a null id, yields an empty sid="" attribute.
		if (sessionID != null && sessionID.length() > 32) {
			this.PackCommand(sessionID.substring(0, 32), false);
		}
		this.PackCommand(QUOTE, false);

	}
	
	/**
	 * Sends the current command to the server of the given session and reads
	 * the response.
	 */
	
	void SendMsgToServer(String sessionID, CDSSMsg msg, int jobID) throws MSTRWebAPIException {
		
		MSTRLog.logTrace("CDSSXMLCommand.SendMsgToServer", "function entered");

		try {
			String nodeName = null;
			Connection connection = null;
			IDSSXMLClusterNode clusterNode = null;
			Object consLock = null;
			int locale;

			if (sessionID == null) {
				String errorMsg = ErrorMsgLib.getAndFormatString(
						-2147206924, new String[] { "" });
				MSTRLog.logError("CDSSXMLCommand.SendMsgToServer", errorMsg);
				throw new MSTRWebAPIException(errorMsg,
						-2147206924);
			}

			sessionID = ResolveSessionID(sessionID);

			// As in Execute, the sid must be longer than 32 characters to contain a node name and
			// locale.
			if (sessionID.length() <= 32) {
				String errorMsg = ErrorMsgLib.getAndFormatString(
						-2147206924, new String[] { sessionID });
				MSTRLog.logError("CDSSXMLCommand.SendMsgToServer", errorMsg);
				throw new MSTRWebAPIException(errorMsg,
						-2147206924);
			}

			nodeName = getServerNameFromSID(sessionID);
			locale = getLocaleFromSID(sessionID);
			
			String cmd = mCommand.toString();
			MSTRLog.logTrace("CDSSXMLCommand.SendMsgToServer", "Command XML: "
					+ cmd);

			CDSSMsg msgRequest = CDSSMsg.getInstance();
			// Unlike SendandReceive, the full sessionID is put into the header here.
			msgRequest.SetHeaderFields(132,
					-1, sessionID, 0, 0, 0);
			msgRequest.PackString(cmd);
			msgRequest.putJobID(jobID);

			//
			// Send the message
			//

			MSTRLog.logTrace("CDSSXMLCommand.SendMsgToServer", "Looking for the server.");
			clusterNode = CDSSXMLAdmin.FindDSSXMLClusterNode(nodeName);

			MSTRLog.logTrace("CDSSXMLCommand.SendMsgToServer",
					"Looking for a connection");			
			connection = ((CDSSXMLClusterNode) clusterNode).GetConnection();

			MSTRLog.logTrace("CDSSXMLCommand.SendMsgToServer", "Connection found");
						
			// No finally block is used here, so each failure path releases the connection before
			// rethrowing. The success path releases it after the read.
			try {
				SendRequest(connection, msgRequest);
			} catch (MSTRWebAPIException err) {
				((CDSSXMLClusterNode) clusterNode).ReleaseConnection(connection);				
				throw err;
			}

			MSTRLog.logTrace("CDSSXMLCommand.SendMsgToServer", "Request sent successfully.  Reading response.");
			
			try {
				ReadResponse(connection, msgRequest, msg);
			} catch (MSTRWebAPIException err) {
				((CDSSXMLClusterNode) clusterNode).ReleaseConnection(connection);
				throw err;
			}

			((CDSSXMLClusterNode) clusterNode).ReleaseConnection(connection);
		
			if (perfManager != null)
				perfManager.addXmitInfo(msgRequest.getSize(),
							msg.getSize());
		
		} finally {
			MSTRLog.logTrace("CDSSXMLCommand.SendMsgToServer", "function exited");
		}
	
	}

	/**
	 * Helper function which sends the request over the connection and reads
	 * the response.
	 * 
	 * @param sessionID
	 *            Session Identifier
	 * @param jobID
	 *            Internal Web API object identifier
	 * @param connection
	 *            Connection object
	 * @param pResponse
	 *            CDSSMsg object. To be filled in with the server response.
	 * @param localeId
	 *            Locale id
	 * @return void
	 * @exception MSTRWebAPIException
	 *          On Error
	 */
	void SendandReceive(String sessionID, int jobID, Connection connection,
			IDSSMsg pResponse, int localeId) throws MSTRWebAPIException {

		CDSSMsg msg;

		// Encryption requests start at level 0. The high part is 1 when encryption is on and 0
		// when it is off. The two are sent packed as (high << 16) | level.
		boolean encryption = CDSSXMLAdmin.mEncryption;
		int encryptionLevel = 0;
		boolean encryptionLevelFinalized = false;
		int encryptionHigh = 0;

		if (encryption) {
			encryptionLevel = 0; // must be 0 when sending the request
			encryptionHigh = 1;
		} else {
			encryptionLevel = 0;
			encryptionHigh = 0;
		}

		//
		// handle encryption failure and retry if failure due to encryption
		//
		do {
			// check that encryption level is within proper range for checks
			if (encryption && (encryptionLevel > 0 || encryptionHigh > 1)) {
				String errorMsg = ErrorMsgLib.getAndFormatString(-2147217356);
				throw new MSTRWebAPIException(errorMsg, -2147217356);
			}
			int requestType = mRequestType;
			msg = CDSSMsg.getInstance();
			msg.SetHeaderFields(requestType, -1, sessionID, 0,
					(encryptionHigh << 16) | encryptionLevel,
					localeId);
			msg.putJobID(jobID);
			String cmd = mCommand.toString();
			msg.PackString(cmd);
			if (mBinaryData != null) {
				msg.PackBinary(mBinaryData);
			}
			MSTRLog.logTrace("CDSSXMLCommand.SendAndReceive", "Command XML: "
					+ cmd);

			SendRequest(connection, msg);
			ReadResponse(connection, msg, pResponse);

			// collect performance information
			if (perfManager != null)
				perfManager.addXmitInfo(msg.getSize(),
							pResponse.getSize());
		
			// determine encryption level from server's response to client
			int encryptionValue = pResponse.getUserData();
			int errorCode = pResponse.getResultCode();

			// This branch is taken only on the pass right after a level change. Clearing the flag
			// ends the loop, so the request is sent at most twice. An error on that retry resets
			// serverVersion to -1.
			if (encryptionLevelFinalized) {
				encryptionLevelFinalized = false; // this only allows one
													// iteration
				// to update the global server level
				if (errorCode < 0) {
					serverVersion = -1;
				}
			} else if (errorCode < 0 && (errorCode == -2147209160 || errorCode == -2147217356) &&
						encryption && serverVersion ==  -1) {

				// A value of zero means the server sent no level to switch to, so the request
				// cannot be retried.
				if (encryptionValue == 0) {
					String errorMsg = ErrorMsgLib.getAndFormatString(-2147205372);
					throw new MSTRWebAPIException(errorMsg, -2147205372);
				}

				// The server's reply carries the high part in bits 16 to 23 and the level in the
				// low byte. For example, 0x00010002 gives high 1 and level 2.
				int requestedHighLevel = (0xff & (encryptionValue >>> 16));
				int requestedLowLevel = (0xff & encryptionValue);
				// The request is retried only when the server asks for something different from
				// what was just sent. Otherwise the loop ends with the error left in pResponse.
				if (requestedLowLevel != encryptionLevel || requestedHighLevel != encryptionHigh) {
					encryptionLevel = requestedLowLevel;
					encryptionHigh = requestedHighLevel;
					// Setting serverVersion to 2 stops further renegotiation on later calls of
					// this object until an error resets it.
					serverVersion = 2;
					encryptionLevelFinalized = true;
				}
			}
		} while (encryptionLevelFinalized); // status will tell if we need to do all that again.
	}

	/**
	 * Request type of the command: 92 an XML command, 132 one wrapped in SOAP.
	 */
	int mRequestType = 92;

	/**
	 * Binary data sent after the command string, when set.
	 */
	byte[] mBinaryData = null;

	void setCreateNew(boolean createNew) {
		this.createNew = createNew;
	}

	private int serverVersion = -1;
	/**
	 * This starts as true, so the first CreateSession, GetProjects or GetServerVersion initialises
	 * the cluster connection.
	 */
	private boolean createNew = true;

	private WebAPIPerfManager perfManager = null;
}
