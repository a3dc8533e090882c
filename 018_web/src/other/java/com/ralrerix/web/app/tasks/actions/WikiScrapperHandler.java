package com.ralrerix.web.app.tasks.actions;

import com.ralrerix.utils.FileLoader;
import com.ralrerix.utils.xml.XMLBuilderException;
import com.ralrerix.web.app.tasks.architect.json.JSONArray;
import com.ralrerix.web.app.tasks.architect.json.JSONException;
import com.ralrerix.web.app.tasks.architect.json.JSONObject;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebXMLBuilder;
import com.ralrerix.web.objects.actions.HandlerException;
import com.ralrerix.web.tasks.TaskException;
import com.ralrerix.webapi.DSSXMLClassFactory;
import com.ralrerix.webapi.MSTRWebAPIException;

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

import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class WikiScrapperHandler {
    /**
     * Walks backward through the earlier siblings of start and returns the text of the nearest one
     * whose tag starts with h1 to h6, with every "[edit]" removed, or "" when there is none.
     * Example: a preceding h2 reading "Results[edit]" yields "Results".
     */
    private static String getDescription(Element start)
    {
        String desc  = "";
        Element current = start.previousElementSibling();
        while( current != null ) {
            if( current.tagName().startsWith("h1") ||
                current.tagName().startsWith("h2") ||
                current.tagName().startsWith("h3") ||
                current.tagName().startsWith("h4") ||
                current.tagName().startsWith("h5") ||
                current.tagName().startsWith("h6") )
            {                
                desc = current.text();
                break;
            }
            current = current.previousElementSibling();
        }
        return desc.replace("[edit]", "");
    }

    private static Element truncateTable(Element table)
    {
        // Works on a clone, so the parsed document is unchanged; getElementsByTag also finds the
        // rows of nested tables. empty drops any thead or tbody wrapper, and the first rows become
        // direct children, so 20 rows give 8 and 3 rows give 3.
        Element newTable = table.clone();
        Elements rows = newTable.getElementsByTag("tr");
        if( !rows.isEmpty() )
            newTable.empty().insertChildren(0, rows.subList(0, Math.min(rows.size(), 8)));
        return newTable;
    }
    
    /**
     * Returns one JSON object per kept table, holding index, url, section, desc and contents. A
     * timeout or other IOException ends the scrape and returns what was collected, which is empty
     * when the page could not be fetched.
     */
    private static JSONArray webScrapper(String url, List<String> filters) throws TaskException
    {
        JSONArray arr = new JSONArray();
        try {   	
        	Connection con = Jsoup.connect(url).timeout(10 * 1000);
        	Document doc = con.get();
        	int i = 0;
            String tableSource = "";
            Elements tables = doc.select("table");
        	for( Element table : tables ) {
                boolean keep = false;              
                // A table is kept when it has any of the filter classes; an empty filter list
                // keeps every table.
                for( int j = 0; j < filters.size(); j++ ) {
                    if( table.hasClass(filters.get(j)) ){
                        keep = true;
                        break;
                    }
                }
                if( filters.size() == 0 )
                    keep = true;
                if( keep ) {            
                    // Pushed in order: the caption, the table's own heading, then a heading before
                    // each ancestor from nearest to root. Popping joins them outermost first, each
                    // followed by "-". Example: caption "Scores", heading "Results" and an
                    // ancestor heading "Season" give "Season-Results-Scores-".
                    Stack<String> query = new Stack<String>();
                    Elements temps = table.select("caption");
                    tableSource = "";
                    // temps.text() joins the text of every caption inside the table, nested tables
                    // included.
                    if( temps != null && temps.first() != null && !temps.first().toString().isEmpty() ) {
                        query.push(temps.text());
                    }               
                    tableSource = getDescription(table);                
                    if( !tableSource.isEmpty() )
                        query.push(tableSource); 
                    temps = table.parents();
                    for( Element temp : temps ) {
                        String parentDesc = getDescription(temp);
                        if( !parentDesc.isEmpty() )
                            query.push(parentDesc);
                    }                   
                    String desc = "";
                    if( query.empty() )
                        desc = "No Description Found For This Data";
                    while( !query.empty() )
                    	desc += query.pop() + "-";
                    // A table whose JSON object fails to build is left out but is still counted in
                    // i.
                    try {
                        JSONObject obj = new JSONObject();
                        obj.put("index", i);
                        obj.put("url", new String(url));
                        obj.put("section", new String(tableSource));
                        obj.put("desc", new String(desc));
                        obj.put("contents", new String(URLEncoder.encode(truncateTable(table).toString(), "UTF-8")));
                        arr.put(obj);
                    }
                    catch (JSONException e) {}
                }             	
                // i counts every table, kept or not, so index is the table's position among all
                // the tables on the page.
                i++;  
            }          
        }
        catch(SocketTimeoutException e) {}
        catch (IOException e) {}          
        return arr;
    }
    
    /**
     * In the title path the body is returned as is. In the search path content becomes one JSON
     * array merging the tables of all result pages, with index restarting on each page. Every
     * failure is rethrown as HandlerException.
     */
    public static String process(String key, boolean title, String titleURLTemplate, String searchURLTemplate, String pageURLTemplate, WebIServerSession iss) throws HandlerException
    {
        try {
            URL url = new URL("https://en.wikipedia.org/");
            JSONArray result = new JSONArray();
            JSONArray pageArray = new JSONArray();
            // set when the key is a URL that has already been scraped directly
            boolean firstAPI = false;
            List<String> filters = new ArrayList<String>();
            String content = "";
            if( title ) {
                url = new URL(titleURLTemplate.replace("{@enkeyword}", URLEncoder.encode(key, "UTF-8")));
            }    
            else {
                if( stringContain(key, "http://") || stringContain(key, "https://") ) { //validating the url
       	            try {
       	                WebXMLBuilder builder = new WebXMLBuilder();
       	                builder.addValueTag("url", key);
       	                // The return value is discarded, so this call matters only through the
       	                // exceptions it throws, which stop processing.
       	                DSSXMLClassFactory.getServerSessionInstance().getObjectServer().GetSourceInfo(iss.getSessionID(), 3, builder.toString());
       	            } catch (XMLBuilderException e) {
       	                throw new TaskException(e);
       	            } catch (WebObjectsException e) {
       	                throw new TaskException(e);
       	            } catch (MSTRWebAPIException e) {
       	                throw new TaskException(e);
       	            }                   
                    // Only en.wikipedia.org URLs are limited to wikitable tables; any other URL
                    // keeps every table.
                    if( stringContain(key,"http://en.wikipedia.org/") || stringContain(key,"https://en.wikipedia.org/") )
                        filters.add("wikitable");                  	
                    content = webScrapper(key, filters).toString();
                    firstAPI = true;
                }             
                else {
                    url = new URL(searchURLTemplate.replace("{@enkeyword}", URLEncoder.encode(key, "UTF-8")));
                    filters.add("wikitable");
                }
            } 	          
            if( !firstAPI ) {
                HttpURLConnection conn = (HttpURLConnection) FileLoader.getConnection(url);
                // On any status other than 200, the error body is read into content and thrown as
                // the TaskException message.
                if( conn.getResponseCode() != 200 ) {
                    String line;
                    BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getErrorStream()));
                    while( (line = reader.readLine()) != null )
                        content += line;
                    reader.close();
                    throw new TaskException(content);
                }
           	    BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8" ));
                String inputLine;
                // Lines are joined with no separator between them.
                while( (inputLine = br.readLine()) != null )
                    content += inputLine;
                br.close(); 
                if( !title ) {
                    // The search reply must hold an array at query.search. Each entry's title,
                    // with spaces turned into underscores, fills {@enpage}; for example, "Solar
                    // System" becomes "Solar_System".
                    JSONArray arr = new JSONObject(content).getJSONObject("query").getJSONArray("search"); 
                    for( int i = 0; i < arr.length(); i++ ) {
                        String newTitle = arr.getJSONObject(i).getString("title").replace(" ","_");
                    	pageArray = webScrapper(pageURLTemplate.replace("{@enpage}",newTitle), filters);
                    	for( int k = 0; k < pageArray.length(); k++ )
                    	    result.put(pageArray.get(k));                        
                    }
                    content = result.toString();     
                }
            }  	    
        	return content;
        }
        catch(IOException e){ 
           throw new HandlerException(e);
        } 
        catch (JSONException e) {
           throw new HandlerException(e);
        } catch (TaskException e) {
            throw new HandlerException(e);
        } 
    }
    
    private static boolean stringContain(String total, String pattern)
    {
        String msg = total.toLowerCase();
        return (msg.indexOf(pattern) == 0);
    }
}
