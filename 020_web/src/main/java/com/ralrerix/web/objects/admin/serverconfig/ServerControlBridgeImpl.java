package com.ralrerix.web.objects.admin.serverconfig;

import com.ralrerix.utils.xml.XMLBuilder;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * The bridge to the server control (service manager) of a machine, which lists, configures,
 * starts and stops the server instances there. A null machine name means this machine.
 * <p>
 * Each call is one request on a new TCP connection to the machine's server control, on the port
 * of the system property com.ralrerix.serverControl.port (8888 when not set): a 4-byte big-endian
 * length and the UTF-8 bytes of an sc element (m the call, mn the machine, st the server type name,
 * in the instance name, and usr/pwd when credentials were set for the machine; data sent to the
 * server control is the element's text). The answer is a 4-byte result code, a 4-byte length and
 * the UTF-8 answer text: for the listings one name a line, else the XML document asked for. A
 * negative result code comes with the error text, thrown as ServerControlException.
 */
class ServerControlBridgeImpl
{
	static final String PORT_PROPERTY = "com.ralrerix.serverControl.port";

	private static final int DEFAULT_PORT = 8888;

	private final Map<String, String[]> credentials = new HashMap<String, String[]>();

	void SetCredentials(String login, String password, String machineName)
	{
		synchronized (credentials)
		{
			credentials.put(key(machineName), new String[] { login, password });
		}
	}

	String[] GetListOfServers(String machineName) throws ServerControlException
	{
		return lines(call("GetListOfServers", machineName, null, null, null, null));
	}

	String[] GetListOfODBCDSNs(String machineName) throws ServerControlException
	{
		return lines(call("GetListOfODBCDSNs", machineName, null, null, null, null));
	}

	String[] GetListOfServerInstances(String machineName, String serverType) throws ServerControlException
	{
		return lines(call("GetListOfServerInstances", machineName, serverType, null, null, null));
	}

	/**
	 * The machines of the local network running servers of the type.
	 */
	String[] GetListOfNetworkServers(String serverType) throws ServerControlException
	{
		return lines(call("GetListOfNetworkServers", null, serverType, null, null, null));
	}

	String GetDefaultServerInstanceName(String machineName, String serverType) throws ServerControlException
	{
		return call("GetDefaultServerInstanceName", machineName, serverType, null, null, null);
	}

	void SetDefaultServerInstanceName(String machineName, String serverType, String instanceName)
			throws ServerControlException
	{
		call("SetDefaultServerInstanceName", machineName, serverType, instanceName, null, null);
	}

	String GetConfigurationOfAllInstances(String machineName, String serverType) throws ServerControlException
	{
		return call("GetConfigurationOfAllInstances", machineName, serverType, null, null, null);
	}

	String GetServerConfiguration(String machineName, String serverType) throws ServerControlException
	{
		return call("GetServerConfiguration", machineName, serverType, null, null, null);
	}

	void SetServerConfiguration(String machineName, String serverType, String data) throws ServerControlException
	{
		call("SetServerConfiguration", machineName, serverType, null, null, data);
	}

	String GetServerInstanceConfiguration(String machineName, String serverType, String instanceName)
			throws ServerControlException
	{
		return call("GetServerInstanceConfiguration", machineName, serverType, instanceName, null, null);
	}

	void SetServerInstanceConfiguration(String machineName, String serverType, String instanceName, String data)
			throws ServerControlException
	{
		call("SetServerInstanceConfiguration", machineName, serverType, instanceName, null, data);
	}

	/**
	 * The state, version and server-specific information of an instance (see InstanceStatusImpl).
	 */
	String GetServerInstanceStatus(String machineName, String serverType, String instanceName)
			throws ServerControlException
	{
		return call("GetServerInstanceStatus", machineName, serverType, instanceName, null, null);
	}

	String GetServiceConfiguration(String machineName, String serverType, String instanceName)
			throws ServerControlException
	{
		return call("GetServiceConfiguration", machineName, serverType, instanceName, null, null);
	}

	void SetServiceConfiguration(String machineName, String serverType, String instanceName, String data)
			throws ServerControlException
	{
		call("SetServiceConfiguration", machineName, serverType, instanceName, null, data);
	}

	String GetLicense(String machineName, String serverType, String data) throws ServerControlException
	{
		return call("GetLicense", machineName, serverType, null, null, data);
	}

	void CreateServerInstance(String machineName, String serverType, String instanceName) throws ServerControlException
	{
		call("CreateServerInstance", machineName, serverType, instanceName, null, null);
	}

	void CopyServerInstance(String machineName, String serverType, String instanceName, String nameOfCopy)
			throws ServerControlException
	{
		call("CopyServerInstance", machineName, serverType, instanceName, new String[] { "cn", nameOfCopy }, null);
	}

	void DeleteServerInstance(String machineName, String serverType, String instanceName) throws ServerControlException
	{
		call("DeleteServerInstance", machineName, serverType, instanceName, null, null);
	}

	void Start(String machineName, String serverType, String instanceName, boolean asService)
			throws ServerControlException
	{
		call("Start", machineName, serverType, instanceName, new String[] { "svc", asService ? "1" : "0" }, null);
	}

	void Stop(String machineName, String serverType, String instanceName) throws ServerControlException
	{
		call("Stop", machineName, serverType, instanceName, null, null);
	}

	void Pause(String machineName, String serverType, String instanceName) throws ServerControlException
	{
		call("Pause", machineName, serverType, instanceName, null, null);
	}

	void Resume(String machineName, String serverType, String instanceName) throws ServerControlException
	{
		call("Resume", machineName, serverType, instanceName, null, null);
	}

	void Terminate(String machineName, String serverType, String instanceName) throws ServerControlException
	{
		call("Terminate", machineName, serverType, instanceName, null, null);
	}

	void RegisterService(String machineName, String serverType, String instanceName) throws ServerControlException
	{
		call("RegisterService", machineName, serverType, instanceName, null, null);
	}

	void UnregisterService(String machineName, String serverType, String instanceName) throws ServerControlException
	{
		call("UnregisterService", machineName, serverType, instanceName, null, null);
	}

	private static String key(String machineName)
	{
		return (machineName == null) ? "" : machineName.toUpperCase(java.util.Locale.ENGLISH);
	}

	private static String[] lines(String answer)
	{
		if (answer == null || answer.trim().length() == 0)
		{
			return new String[0];
		}
		return answer.trim().split("\r?\n");
	}

	private String call(String method, String machineName, String serverType, String instanceName, String[] extra,
			String data) throws ServerControlException
	{
		XMLBuilder xml = new XMLBuilder();
		xml.addChild("sc");
		xml.addAttribute("m", method);
		if (machineName != null)
		{
			xml.addAttribute("mn", machineName);
		}
		if (serverType != null)
		{
			xml.addAttribute("st", serverType);
		}
		if (instanceName != null)
		{
			xml.addAttribute("in", instanceName);
		}
		for (int i = 0; extra != null && i + 1 < extra.length; i += 2)
		{
			xml.addAttribute(extra[i], extra[i + 1]);
		}
		String[] login;
		synchronized (credentials)
		{
			login = credentials.get(key(machineName));
		}
		if (login != null)
		{
			xml.addAttribute("usr", login[0]);
			xml.addAttribute("pwd", login[1]);
		}
		if (data != null)
		{
			xml.addText(data);
		}
		xml.closeAll();

		String host = (machineName == null || machineName.length() == 0) ? "localhost" : machineName;
		int port = Integer.getInteger(PORT_PROPERTY, DEFAULT_PORT).intValue();
		Socket socket = null;
		try
		{
			socket = new Socket(host, port);
			DataOutputStream out = new DataOutputStream(socket.getOutputStream());
			byte[] request = xml.toString().getBytes(StandardCharsets.UTF_8);
			out.writeInt(request.length);
			out.write(request);
			out.flush();
			DataInputStream in = new DataInputStream(socket.getInputStream());
			int result = in.readInt();
			byte[] answer = new byte[in.readInt()];
			in.readFully(answer);
			String text = new String(answer, StandardCharsets.UTF_8);
			if (result < 0)
			{
				throw new ServerControlException(text);
			}
			return text;
		}
		catch (IOException e)
		{
			throw new ServerControlException(e);
		}
		finally
		{
			if (socket != null)
			{
				try
				{
					socket.close();
				}
				catch (IOException e)
				{
					// nothing more to do with a closed connection
				}
			}
		}
	}
}
