package com.ralrerix.web.app.tasks.actions;

import com.ralrerix.utils.cache.CacheException;
import com.ralrerix.web.app.tasks.RefineServerPortCache;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.actions.HandlerException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * DataWranglerServerHandler forwards Data Wrangler requests to the Refine server,
 * which runs on a different port than the web server and is called server to server.
 * The target of the request is passed as the path.
 */
public class DataWranglerServerHandler
{

	public static String process(String path, String body, String contentType, WebIServerSession webIServerSession) 
	throws HandlerException
	{
		HttpURLConnection connection = null;
		try 
		{
			URL url = null;
			// Unlike the path for Refine service, the path for getting SampleFiles.json will be full url
			if (path.equals("https://sample-files.example/SampleFiles.JSON")) {
				url = new URL(path);
			} else {
				// Look up the port of the Refine server
				final String requestID = webIServerSession.getSessionID(false);
				String port = RefineServerPortCache.getInstance().
				getRefineServerPort(
						webIServerSession.getServerName(), 
						webIServerSession.getServerPort(),
						requestID);

				// Let refine server handle the request 
				url = new URL("http://" + webIServerSession.getServerName() + ":"+ port +"/" + path);
			}

			connection = (HttpURLConnection) url.openConnection();
			if (contentType != null && contentType.length() != 0) {
				// Request properties are given as comma separated name=value pairs
				String[] params = contentType.split(",");
				for (int i = 0; i < params.length; i++) {
					String [] pair = params[i].split("=");
					connection.setRequestProperty(pair[0], pair[1]);
				}
			}

			if (body != null && body.length() != 0) {
				connection.setRequestMethod("POST");
				connection.setDoOutput(true);
				OutputStreamWriter out = new OutputStreamWriter(
						connection.getOutputStream());
				out.write(body);
				out.flush();
				out.close();
			} 

			String responseText = "";
			if (connection.getResponseCode() != 200) {
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(connection.getErrorStream()));
				String s;
				while ( (s = reader.readLine()) != null) {
					responseText += s;
				}
				reader.close();
				// We do not throw an internal error here
				throw new HandlerException(responseText);
			}

			BufferedReader reader = new BufferedReader(
					new InputStreamReader(connection.getInputStream(),"UTF-8"));
			String s;
			while ( (s = reader.readLine()) != null) {
				responseText += s;
			}
			reader.close();
			return responseText;

		}	catch (IOException ioe){
	        throw new HandlerException(ioe);
		}
	    catch (CacheException ce){
	        throw new HandlerException(ce);
	    }
		catch (WebObjectsException e)
		{
			throw new HandlerException(e);
		}
	}
}
