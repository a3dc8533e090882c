/*
 * Serves the script section of a markup file as JavaScript for the dotted name in the fqcn
 * parameter, but only when the tag parameter is script, in any case; POST is handled like GET. The
 * name becomes a relative .mkv path, with segments found in the namespace map replaced, resolved
 * through the servlet context. The body starts with an assignment prefix built from the same name,
 * then lines from inside the mkit:script block. Without fqcn or a matching tag, no body is
 * written.
 */
package com.ralrerix.web.mkit;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.HashMap;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class MkitMarkupServlet extends HttpServlet {

	private static final String FQCN_PARAM = "fqcn";
    private static final String TAG_PARAM = "tag";
    /**
     * Maps a name segment to a directory path; unlisted segments pass through unchanged.
     */
    private static final HashMap<String, String> namespacesMap;
    static  {
    	namespacesMap = new HashMap<String, String>();
    	namespacesMap.put("ipa", "ui/ipa");
    }
	@Override
	protected void doPost(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException {
		doGet(req, resp);
	}
	
	
	@Override
	protected void doGet(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException {
		BufferedWriter out = new BufferedWriter(new OutputStreamWriter(resp.getOutputStream()));
		final String fqcn = req.getParameter(FQCN_PARAM);
	    final String tag = req.getParameter(TAG_PARAM);
	    
	    resp.setContentType("application/javascript; charset=UTF-8");
	    
	    if( fqcn != null ){
	    	if("script".equalsIgnoreCase(tag)){
	    		flushScript(fqcn, out, req.getSession().getServletContext() );
	    	}
	    }
	}
	
	
	private void flushScript(String fqcn, BufferedWriter out, ServletContext context) throws IOException{
		String file0 = this.getPathName(fqcn);
		BufferedReader br = null;
		br = new BufferedReader(new InputStreamReader(new FileInputStream(new File(context.getRealPath(file0)))));
		String line = "";
		String last_line = null;
		// tag flags of the previously read line
		boolean lineContainsStartTag = false;
		boolean lineContainsCloseTag = false;
		boolean isInsideScript = false;
		boolean scriptLineHasSCRIPTTags=false;
		out.write(getEnsure(fqcn));
		// Lines are written one step behind: each is held in last_line and written only when the
		// next line is read. A held line is skipped if it contains <script> or </script>, and in
		// the inside branch also if it holds an mkit:script tag.
		while( (line = br.readLine()) != null ){
			boolean currentLineHasStartTag = (line.indexOf(("<mkit:script>"))>=0);
			boolean currentLineHasCloseTag = (line.indexOf("</mkit:script>")>=0);
			if(currentLineHasStartTag){
				isInsideScript=true;
			}else if(currentLineHasCloseTag){
				isInsideScript=false;
				if(last_line !=null && scriptLineHasSCRIPTTags == false) out.write(last_line+"\n");
			}else if(isInsideScript){
		    	if(last_line !=null && !lineContainsCloseTag && !lineContainsStartTag && (scriptLineHasSCRIPTTags==false)){
		    		out.write(last_line+"\n");
		    	}
		    }
		    last_line=line;
		    // The two indexOf results sum to -2 only when both are -1, so the flag is true if
		    // either tag appears.
		    scriptLineHasSCRIPTTags = (last_line.indexOf("<script>") + last_line.indexOf("</script>")) != -2 ;
		    lineContainsCloseTag=(last_line.indexOf("</mkit:script>")>=0);
		    lineContainsStartTag=(last_line.indexOf("<mkit:script>")>=0);
		}
		// Emits the held line when the file ends inside a block that was never closed.
		if(last_line !=null  && !lineContainsCloseTag && !lineContainsStartTag && scriptLineHasSCRIPTTags==false && isInsideScript){
    		out.write(last_line+"\n");
		}
	    
		out.flush();
		br.close();
	    out.close();
	}

	private String getEnsure(String fqcn) {
		// For example a.b.Widget gives mkit.ensure('a.b').Widget=, and a name with no dot gives an
		// empty namespace.
		String[] arr = fqcn.split("\\.");
		String ns = "";
		String fn = arr[arr.length-1];
		for(int i=0;i<arr.length-1;i++){
			ns += arr[i];
			ns+= (i<(arr.length-2) ? "." : "");
		}
		
		return "mkit.ensure('"+ns+"')."+fn+"=";
	}

	/**
	 * For example ipa.forms.Login becomes ui/ipa/forms/Login.mkv.
	 */
	protected String getPathName(String name) {
		String[] arr = name.split("\\.");
		String str = "";
        for (int i = 0; i < arr.length; i++) {
            // add separator if this is not the first element
            if (!"".equals(str)) {
                str += "/";
            }
            str += convertDirectoryName(arr[i]);
        }
        return str +".mkv";
    }
	private String convertDirectoryName(String fqcn) {
        String directoryName = namespacesMap.get(fqcn);
        return (directoryName != null? directoryName: fqcn);
    }

}
