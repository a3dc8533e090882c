/*
 * Gathers HTML tables from web pages into a JSON array. Each entry carries the table's position,
 * the page URL, its nearest heading, a combined heading path and the URL-encoded table markup.
 * process picks one of three routes: a detail URL template whose body is returned as is, a keyword
 * that is itself an http(s) URL and is scraped directly, or a search URL template whose JSON
 * results name pages that are each scraped and merged. webScrapper fetches the page and selects
 * tables with jsoup, and getDescription finds the heading that precedes an element.
 */
package com.ralrerix.web.app.tasks.actions;

import com.ralrerix.web.app.tasks.architect.json.JSONArray;
import com.ralrerix.web.app.tasks.architect.json.JSONException;
import com.ralrerix.web.app.tasks.architect.json.JSONObject;
import com.ralrerix.web.objects.actions.HandlerException;
import com.ralrerix.web.tasks.TaskException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class WikiScrapperHandler {
    /**
     * Walks backwards over earlier siblings and stops at the first h1 to h6 tag; returns its text
     * without "[edit]", or "" when no heading precedes the element.
     */
    private static String getDescription(Element el) {
        String description = "";
        Element para = el.previousElementSibling();
        while (para != null) {
            if (para.tagName().startsWith("h1") || para.tagName().startsWith("h2") ||para.tagName().startsWith("h3") ||para.tagName().startsWith("h4")
                    || para.tagName().startsWith("h5") || para.tagName().startsWith("h6")) {
                description = para.text();
                break;
            }
            para = para.previousElementSibling();
        }
        return description.replace("[edit]","");
    }

    /**
     * On a fetch or encoding failure it returns the tables gathered so far, which is an empty
     * array when the page itself cannot be loaded.
     */
    private static JSONArray webScrapper(String site_url, List<String> tableClasses) throws TaskException {
        JSONArray joArr = new JSONArray();
        
        try {
            /**** Jsoup grabbing start ****/
            Document doc;
            int matchClassCount; 
            Element table;         
            String section = "";


            int index = 0;
            
            // Ten-second timeout for the page request.
            doc = Jsoup.connect(site_url).timeout(10*1000).get();
            Elements tables = doc.select("table");
            Iterator iterator = tables.iterator();
            while (iterator.hasNext()) {
                table = (Element)iterator.next();
                matchClassCount = 0;
            
                for (int i = 0; i<tableClasses.size(); i++) {
                    if (table.hasClass(tableClasses.get(i))){
                        matchClassCount = 1;
                        break;
                    }
                }
                // An empty class list accepts every table; otherwise a table matches when it has
                // any one of the listed classes.
                if (tableClasses.size() == 0) {
                    matchClassCount = 1;
                }
                if (matchClassCount > 0) {
                    // The caption is pushed first, then the table's own heading, then each
                    // ancestor's heading up to the root. Popping therefore yields the outermost
                    // heading first and the caption last, each followed by "-". Example: caption
                    // "Final", a preceding h3 "Men" and a parent div preceded by h2 "Results" give
                    // "Results-Men-Final-".
                    Stack descriptionStack = new Stack();
                    String desc_of_all = "";

                    Elements caption =  table.select("caption");
                    if(caption.first() != null && !caption.first().toString().isEmpty()) {
                        descriptionStack.push(caption.text());
                    }
        
                    section = getDescription(table);
                    if (!section.isEmpty()) {
                        descriptionStack.push(section);
                    }

                    Element parent = table.parent();
                    while (parent != null) {
                        String description = getDescription(parent);
                        if(!description.isEmpty()) {
                            descriptionStack.push(description);
                        }
                        parent = parent.parent();
                    }

                    if (descriptionStack.empty()) {
                        desc_of_all = "No Description Found For This Data";
                    }

                    while(!descriptionStack.empty()) {
                        desc_of_all += descriptionStack.pop() + "-" ;
                    }
                    
                    try {
                        JSONObject jo = new JSONObject();
                        
                            jo.put("index", index);
                            jo.put("url", new String(site_url));
                            jo.put("section", new String(section));
                            jo.put("desc", new String(desc_of_all));
                            jo.put("contents", new String(URLEncoder.encode(table.toString(), "UTF-8")));                                                           
                        // add to json array                                           
                        joArr.put(jo); 
                        
                    } catch (JSONException e) {
                    }
                }                
                // index advances for every table, matching or not, so it records the table's
                // position among all tables on the page.
                index ++;
            }
            /**** Jsoup grabbing finish ****/        
            return joArr;

        } catch (SocketTimeoutException e) {
            return joArr;
        }catch (IOException e) {
            return joArr;
        }
        
    }

 

    public static String process(String keyword, boolean isDetailsDefined, String detailUrl, String searchUrl, String pageUrl) throws HandlerException {
        URL url;
        try {
            String response = "";
            // Starting value only; the detail and search routes replace it, and the direct route
            // never opens it.
            url = new URL("https://en.wikipedia.org/");

            JSONArray failmsg = new JSONArray();
            JSONArray paginateObj = new JSONArray();
            boolean usejsoup = false;
            List<String> wikitableClasses = new ArrayList();
            
            // check keyword
            if (isDetailsDefined) { 
                // "{@enkeyword}" in the template is replaced with the URL-encoded keyword.
                url = new URL(detailUrl.replace("{@enkeyword}", URLEncoder.encode(keyword, "UTF-8")));
                
            } else {
                if (stringContain(keyword, "http://") || stringContain(keyword, "https://") ) {                                    
                    // if it is a wiki page
                    if (stringContain(keyword, "http://en.wikipedia.org/") || stringContain(keyword, "https://en.wikipedia.org/")) {
                        wikitableClasses.add("wikitable");
                    }
                    response = webScrapper(keyword, wikitableClasses).toString();
                    usejsoup = true;
                } else {
                    url = new URL(searchUrl.replace("{@enkeyword}", URLEncoder.encode(keyword, "UTF-8")));
                    wikitableClasses.add("wikitable");
                }
            }
            if (!usejsoup) {
                HttpURLConnection con = (HttpURLConnection)url.openConnection();
                int responseCode = con.getResponseCode();
                if (responseCode == 200) {

                    BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream(), "UTF-8"));
                    response = "";

                    String line;
                    while((line = in.readLine()) != null) {
                        // Lines are joined without separators.
                        response = response + line;
                    }

                    in.close();
                    // For a search, the body must be JSON with query.search holding objects that
                    // have a title. Each title, with spaces turned into underscores, fills
                    // "{@enpage}" in pageUrl, and that page's tables are appended, so index
                    // restarts at 0 for each page.
                    if (!isDetailsDefined) {
                        JSONArray searchJa = (new JSONObject(response)).getJSONObject("query").getJSONArray("search");

                        for(int i = 0; i < searchJa.length(); ++i) {
                            JSONArray joaItem = webScrapper(pageUrl.replace("{@enpage}", searchJa.getJSONObject(i).getString("title").replace(" ", "_")), wikitableClasses);

                            for(int j = 0; j < joaItem.length(); ++j) {
                                paginateObj.put(joaItem.get(j));
                            }
                        }
                        response = paginateObj.toString();
                    }
                } else {
                    // handle the errors
                    BufferedReader in = new BufferedReader(new InputStreamReader(con.getErrorStream()));

                    String line;
                    while((line = in.readLine()) != null) {
                        response = response + line;
                    }

                    in.close();
                    // A non-200 response becomes a TaskException carrying the error body, which
                    // the catch below wraps in a HandlerException.
                    throw new TaskException(response);
                }
            }

            return response;
        } catch (IOException e) {
            throw new HandlerException(e);
        } catch (JSONException e) {
            throw new HandlerException(e);
        } catch (TaskException e) {
            throw new HandlerException(e);
        }
        
    }

 

    private static boolean stringContain(String keyword, String text) {
        return keyword.toLowerCase().indexOf(text) == 0;
    }
}
