package com.ralrerix.web.app.tasks;

import com.ralrerix.web.app.tasks.architect.json.JSONArray;
import com.ralrerix.web.app.tasks.architect.json.JSONException;
import com.ralrerix.web.app.tasks.architect.json.JSONObject;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.tasks.AbstractBaseTask;
import com.ralrerix.web.tasks.TaskException;
import com.ralrerix.web.tasks.TaskOutput;
import com.ralrerix.web.tasks.TaskParameterMetadata;
import com.ralrerix.web.tasks.TaskRequestContext;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * This Task is designed to be used as a Proxy to the Wikipedia's MediaWiki API.
 * This task gets a relevant paramater and forwards a openseach or a search request to API.
 * After getting a response, it will return a JSON list back.
 *
 */
public class WikiScrapperTask extends AbstractBaseTask {
	
	private static final String PARAM_SEARCH_STRING = "searchString";
	protected TaskParameterMetadata searchStringTaskParam;

	private static final String PARAM_SHOULD_SUGGEST = "shouldSuggest";
	protected TaskParameterMetadata shouldSuggestTaskParam;
		
	public WikiScrapperTask() {
		this("This tasks scrapes the wikipedia website for data and is a proxy for wiki search");
	}

	protected WikiScrapperTask(String strTaskName) {
		super(strTaskName);

		this.addSessionStateParam(false,null);
		this.searchStringTaskParam = this.addParameterMetadata(PARAM_SEARCH_STRING, "searchString", true, "", "string", null);
		this.shouldSuggestTaskParam = this.addParameterMetadata(PARAM_SHOULD_SUGGEST, "shouldSuggest", false, false, "boolean", null);
	}
	
	//This function gets the description associated with an element of an html.
	//It looks for keywords such as h1,h2,...
	private String getDescription(Element sibling) {
		String text = "";
		Element cur = sibling.previousElementSibling();
		while( cur != null ) {
			if(cur.tagName().startsWith("h1") || cur.tagName().startsWith("h2") ||  cur.tagName().startsWith("h3") ||  
					cur.tagName().startsWith("h4") || cur.tagName().startsWith("h5") ||  cur.tagName().startsWith("h6")) {
				text = cur.text();
				break;
			}
			cur = cur.previousElementSibling();
		}
		return text.replace("[edit]", "");
	}

	//This function web scrapes a website and returns the tables it has seen as JSON objects,
	//with the table html URL-encoded.
	private JSONArray webScrapper(String url,List<String> limitToTheseClasses) throws TaskException { //limitToTheseClasses -> if it is empty, it accepts everything
		JSONArray ret = new JSONArray();

		try {
			int index = 0;
			Document doc = Jsoup.connect(url).get();
			for( Element b : doc.select("table") ) {
				boolean valid = false;
				for(int i = 0; i < limitToTheseClasses.size(); i++) {
					if( b.hasClass(limitToTheseClasses.get(i)) ) {
						valid = true;
						break;
					}
				}
				if( limitToTheseClasses.size() == 0 ) {
					valid = true;
				}
				if( !valid ) {
					index++;
					continue;
				}
				
				Stack<String> st = new Stack<String>();

				Elements cap = b.select("caption");
				if( cap.first() != null && !cap.first().toString().isEmpty() ) st.push(cap.text());

				String desc1 = getDescription(b);
				String section = desc1;
				if(!desc1.isEmpty()) st.push(desc1);
				

				Element cur = b.parent();
				while( cur != null ) {
					String desc2 = getDescription(cur);
					if( !desc2.isEmpty() ) {
						st.push(desc2);
					}
					cur = cur.parent();
				}	

				String desc = "";
				if(st.empty()) desc = "No Description Found For This Data";
				while( !st.empty() ) {
					desc += st.pop() + "-"; 
				}
	        				
				try  {  
					JSONObject jo = new JSONObject();
					jo.put("index",index);
					jo.put("url",(new String(url)));
					jo.put("section",(new String(section)));
					jo.put("desc",(new String(desc)));
					jo.put("contents",(new String(URLEncoder.encode(b.toString(),"UTF-8"))));
					ret.put(jo); 
				} catch(JSONException je) {
				}  
				index++;
		        }
		} catch( SocketTimeoutException e ) {
		} catch (IOException e) {
		}
		return ret;
	}

	/**
	 * Processes client's request. The user provide a string and the code uses wikipedia's api to either suggest something or search.
	 * If it was a suggestion request, then it will merely forward it to wikipedia's api and does not need to process it further. If it was a search request, the task
	 * will go through at most 50 results provide by wikipedia's api and web scrap each link to collect its wikitable tables.
	 * If the string is a http or https link, that page is scraped directly.
	 * 
	 * @param ctx RequestContext for this Task which contains all the 
	 *            passed in URL paramaters and WebIServerSession
	 * @param out TaskOutput for this Task, which contains the appropriate 
	 *            HTTP response body bean
	 */
	public void processRequest(TaskRequestContext ctx, TaskOutput out) throws TaskException {

		final RequestKeys keys = ctx.getRequestKeys();

		checkForRequiredParameters(keys);

		String query = searchStringTaskParam.getValue(keys);
		boolean shouldSuggest = shouldSuggestTaskParam.getBooleanValue(keys);

		URL targetURL;

		try {

			targetURL = new URL("https://en.wikipedia.org/");

			JSONArray ret = new JSONArray();
			boolean customResponse = false;
			List<String> toFoundTheseClasses = new ArrayList<String>();
			String response = ""; 
			if( shouldSuggest ) {
				targetURL = new URL("https://en.wikipedia.org/w/api.php?action=opensearch&format=json&namespace=0&suggest&search=" + URLEncoder.encode(query,"UTF-8") );
			} else if( query.indexOf("http://") == 0 || query.indexOf("https://") == 0 ) { 
				if( query.indexOf("http://en.wikipedia.org/") == 0 || query.indexOf("https://en.wikipedia.org/") == 0 ) {
					toFoundTheseClasses.add("wikitable");	
				}
				response = webScrapper(query,toFoundTheseClasses).toString();
				customResponse = true;
			} else { 
				targetURL = new URL("https://en.wikipedia.org/w/api.php?action=query&list=search&format=json&srlimit=50&srprop=scope&srsearch=" + URLEncoder.encode(query,"UTF-8") );
				toFoundTheseClasses.add("wikitable");
			}

			if( !customResponse ) {
				HttpURLConnection con = (HttpURLConnection) targetURL.openConnection();

				if(con.getResponseCode() != 200){
					BufferedReader br = new BufferedReader(new InputStreamReader((con.getErrorStream())));
					String output;
					while ((output = br.readLine()) != null) {
						response += output;
					}
					br.close();
					throw new TaskException(response);
				}


				BufferedReader br = new BufferedReader(new InputStreamReader((con.getInputStream()),"UTF-8"));
				String output;
				while ((output = br.readLine()) != null) {
					response += output;
				}
				br.close();
				if( !shouldSuggest ) { 
					JSONArray searchResults = (new JSONObject(response)).getJSONObject("query").getJSONArray("search");
					for(int i=0; i< searchResults.length() ; i++) {
						JSONObject obj = searchResults.getJSONObject(i);
						JSONArray res = webScrapper("https://en.wikipedia.org/wiki/" + obj.getString("title").replace(" ", "_"),toFoundTheseClasses);
						for(int j=0; j< res.length() ; j++)
							ret.put(res.get(j));
					}
					response = ret.toString();
				}
			}

			out.getPrimaryContent(true).append(response);

		} catch (IOException e) {
			throw new TaskException(e);
		} catch (JSONException e) {
			throw new TaskException(e);
		}
	}

}
