/*
 * Runs the style catalog editor as one servlet: init turns two configured paths into
 * ABSOLUTE:-prefixed real paths and stores them as context attributes, and doPost hands every
 * request to doGet. doGet reads all form fields through getParameter, keeps a session table of
 * known catalog files and a session StyleCatalog being edited, and forwards to the JSP that shows
 * the result. Requests are handled in three stages: catalog-list actions, navigation buttons that
 * only forward, then a chain keyed on pageid plus the submitted button that changes the catalog's
 * transform, layout parser and layout source definitions and its styles. Edits live only in the
 * session object until a Save or Save As branch calls StyleCatalog.save(). The first check that
 * matches forwards and returns, so the order of the checks decides which action a request runs.
 */
package com.ralrerix.sdk.tools.styleeditor;

import com.ralrerix.utils.FileLoader;
import com.ralrerix.utils.xml.DOMSupport;
import com.ralrerix.utils.xml.XMLSupportException;
import com.ralrerix.web.app.beans.AppContext;
import com.ralrerix.web.app.beans.WebAppFactory;
import com.ralrerix.web.app.platform.ServletContainerServices;
import com.ralrerix.web.transform.ActualParameter;
import com.ralrerix.web.transform.ActualParameters;
import com.ralrerix.web.transform.FormalParameter;
import com.ralrerix.web.transform.FormalParameters;
import com.ralrerix.web.transform.Layout;
import com.ralrerix.web.transform.LayoutParser;
import com.ralrerix.web.transform.LayoutParserDefn;
import com.ralrerix.web.transform.LayoutParserDefns;
import com.ralrerix.web.transform.LayoutSource;
import com.ralrerix.web.transform.LayoutSourceDefn;
import com.ralrerix.web.transform.LayoutSourceDefns;
import com.ralrerix.web.transform.Style;
import com.ralrerix.web.transform.StyleCatalog;
import com.ralrerix.web.transform.StyleCatalogFactory;
import com.ralrerix.web.transform.Transform;
import com.ralrerix.web.transform.TransformDefn;
import com.ralrerix.web.transform.TransformDefns;
import com.ralrerix.web.transform.WebTransformException;

import java.io.IOException;
import java.util.Hashtable;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.w3c.dom.Document;

/**
 *	<code>Styles</code> is the servlet behind the style catalog editor pages.
 * 	It edits the style catalog kept in the session and dispatches to the JSP pages.
 */


public class Styles extends HttpServlet
{
		
    private static final String CONFIG_STYLE_CATALOG_RESOURCE="styleCatalog.xml";
    
    /**
     * Table of catalog file paths for the home page, each stored with the path as both key and
     * value. doGet replaces this field with the table held in the session attribute CatalogTable
     * and writes it back, so the session attribute is what lasts between requests.
     */
    private Hashtable		 CatalogTable = new Hashtable();
    
    /**
     * Reads the named resource as text through the application context, with an empty string as
     * the second argument, then parses that text with a new DOMSupport instance and returns the
     * root Document. Parse failures reach the caller as XMLSupportException.
     */
    private static Document loadConfigDocument (String inResource
            ,AppContext inAppContext
            ) throws XMLSupportException
    {
        // Load configuration file as a string so
        // AppContext#getResourceFileAsString may load
        // it from any path
        String configString =
            inAppContext.getResourceFileAsString (inResource, "");
        
        // Parse the XML string and obtain the root Document node
        DOMSupport xmlSupport = DOMSupport.newInstance();
        Document doc = xmlSupport.parse (configString);
        
        // return the Document
        return doc;

    }
    /**
     * Stores the StyleCatalogDirectory and styleCatalogFile init parameters as servlet context
     * attributes of the same names, in ABSOLUTE: form where the context can resolve them. doGet
     * later reads styleCatalogFile to seed the catalog list of a new session. Both init parameters
     * must be configured, since startsWith is called on them directly.
     */
    public void init( ServletConfig config )  throws ServletException
	{
		// super.init must run first so that getServletConfig and getServletContext return this
		// configuration when doGet runs.
		super.init( config );
		ServletContext ctx = config.getServletContext();
		
        // Need to pass in the servlet context so real paths can be resolved
        ServletContainerServices containerServices =
            new ServletContainerServices();
        containerServices.setServletContext( ctx );
	    // An AppContext wired to the container services gives getRealPath, which maps a
	    // web-application path to a filesystem path for the conversions below.
	    AppContext	appContext = WebAppFactory.getInstance().newAppContext();
        appContext.setContainerServices( containerServices );
        // A value that already starts with ABSOLUTE: is kept. Otherwise, when getRealPath resolves
        // it, for example /WEB-INF/styles to /srv/app/WEB-INF/styles, the stored value becomes
        // ABSOLUTE:/srv/app/WEB-INF/styles. A value that getRealPath cannot resolve is stored as
        // it was given.
        String s1=config.getInitParameter("StyleCatalogDirectory");
        if(!s1.startsWith("ABSOLUTE:") & appContext.getRealPath(s1)!=null)
        	s1="ABSOLUTE:" + appContext.getRealPath(s1);
        ctx.setAttribute("StyleCatalogDirectory", s1);
        // The default catalog file goes through the same conversion. It becomes the first entry of
        // each new session's catalog table.
        String s2=config.getInitParameter("styleCatalogFile");
        if(!s2.startsWith("ABSOLUTE:") & appContext.getRealPath(s2)!=null)
        	s2="ABSOLUTE:" + appContext.getRealPath(s2);
        ctx.setAttribute("styleCatalogFile", s2);
	}
	/**
	 * Returns a request parameter re-decoded as UTF-8, or null when the field was not sent. It
	 * turns the decoded string back into its ISO-8859-1 bytes and decodes those bytes again as
	 * UTF-8. Any exception is swallowed; the value read so far is then returned, which is the raw
	 * parameter if re-decoding fails.
	 */
	private String getParameter(HttpServletRequest req, String param) {
		String val = null;
		try {
			val = req.getParameter(param);
			if (val != null) {
				// Example: a form sends é as the UTF-8 bytes C3 A9, and a container that decodes
				// as Latin-1 yields the two characters Ã©. getBytes with 8859_1 recovers C3 A9,
				// and new String with UTF-8 turns them back into é.
				byte[] bytes = val.getBytes("8859_1");
				val = new String(bytes, "UTF-8");
			}
		} catch (Exception e) {
		}
		return val;
	}
    /**
     * Handles every editor request. Navigation buttons forward to a page and return. Otherwise
     * exactly one branch of the pageid chain below runs against the StyleCatalog in the session.
     * Most forwards set the PageID request attribute to the JSP they open. Failures are reported
     * through an ErrorString request attribute and a forward, not by throwing, so callers always
     * get a page.
     */
    public void doGet(HttpServletRequest request, HttpServletResponse response)
        				throws ServletException, IOException
	{		
		RequestDispatcher rd = null;
		// getSession(true) creates a session on the first visit, so the CatalogTable, StyleCatalog
		// and ReturnURL attributes below always have a session to live in.
		HttpSession session = request.getSession(true);
		String fileName = "";

		// Every form field is read up front, so each one is null when it was not sent. Most button
		// fields are only tested for presence; their values are not checked.
		String pageid = getParameter(request,"pageid");
		String CatalogName = getParameter(request,"CatalogName");
		String CatalogDescription = getParameter(request,"CatalogDescription");
		String FileName = getParameter(request,"FileName");
		
		String TransformDefinition = getParameter(request,"TransformDefinition");
		String LayoutParserDefinition = getParameter(request,"LayoutParserDefinition");
		String LayoutSourceDefinition = getParameter(request,"LayoutSourceDefinition");
		String old_TransformDefinition = getParameter(request,"old_TransformDefinition");
		String old_LayoutParserDefinition = getParameter(request,"old_LayoutParserDefinition");
		String old_LayoutSourceDefinition = getParameter(request,"old_LayoutSourceDefinition");

		String ActualParameter = getParameter(request,"ActualParameter");
		String className = getParameter(request,"ClassName");
		String AddTransform = getParameter(request,"AddTransform");
		String AddLayoutParser = getParameter(request,"AddLayoutParser");
		String AddLayoutSource = getParameter(request,"AddLayoutSource");
		String ShowTransform = getParameter(request,"ShowTransform");
		String ShowLayoutParsers = getParameter(request,"ShowLayoutParsers");
		String ShowLayoutSources = getParameter(request,"ShowLayoutSources");
		String AddStyle = getParameter(request,"AddStyle");
		String ShowStyles = getParameter(request,"ShowStyles");
		String StyleName = getParameter(request,"StyleName");
		String old_StyleName = getParameter(request,"old_StyleName");
		String StyleDescription = getParameter(request,"StyleDescription");
		String TransformParameters = getParameter(request,"TransformParameters");
		String StyleParameters = getParameter(request,"StyleParameters");
		String StyleLayouts = getParameter(request,"StyleLayouts");
		getParameter(request,"AddNewStyle");
		String DeleteTransform = getParameter(request,"DeleteTransform");
		String DeleteStyleLayout = getParameter(request,"DeleteStyleLayout");
		String DeleteLayoutParser = getParameter(request,"DeleteLayoutParser");
		String DeleteLayoutSource = getParameter(request,"DeleteLayoutSource");
		String DeleteStyle = getParameter(request,"DeleteStyle");
		String DeleteActualParameter = getParameter(request,"DeleteActualParameter");
		String RenameStyle = getParameter(request,"RenameStyle");
		String RenameTransform = getParameter(request,"RenameTransform");
		String RenameLayoutParser = getParameter(request,"RenameLayoutParser");
		String EditStyleLayout = getParameter(request,"EditStyleLayout");
		String AddStyleLayout = getParameter(request,"AddStyleLayout");
		String RenameLayoutSource = getParameter(request,"RenameLayoutSource");
		String NewCatalog = getParameter(request,"NewCatalog");
		String ShowTransformClasses = getParameter(request,"ShowTransformClasses");
		String ShowLayoutParserClasses = getParameter(request,"ShowLayoutParserClasses");
		String ShowLayoutSourceClasses = getParameter(request,"ShowLayoutSourceClasses");
		getParameter(request,"BeanType");
		
		// action names the confirmation being answered, such as Delete_Transform or
		// Rename_Transform_Name. The confirm branch at the end of the chain matches on it.
		String action = getParameter(request,"action");

		String btnOpen = getParameter(request,"btnOpen");
		String CatalogFilePath = getParameter(request,"CatalogFilePath");
		// Opened paths are kept in the same ABSOLUTE: form that init uses. For example,
		// /data/web.xml becomes ABSOLUTE:/data/web.xml, so a path typed with or without the prefix
		// gives the same table key. A missing field stays null.
		if(CatalogFilePath != null && !CatalogFilePath.startsWith("ABSOLUTE:"))
			CatalogFilePath = "ABSOLUTE:" + CatalogFilePath;
		String SaveAsFilePath = getParameter(request,"SaveAsFilePath");
		String RemoveCatalog = getParameter(request,"RemoveCatalog");		
		String EditCatalog = getParameter(request,"EditCatalog");
		String btnRenameCatalog=getParameter(request,"btnRenameCatalog");
		String btnCancelRename=getParameter(request,"btnCancleRename");
		String CatalogNewName=getParameter(request,"CatalogNewName");
		String CatalogNewDesc=getParameter(request,"CatalogNewDesc");
		String OLDCatalogFilePath=getParameter(request,"OLDCatalogFilePath");
		
		getParameter(request,"TransPath");
		String editTransform=getParameter(request,"EditTransform");
		String editLayoutParser=getParameter(request,"EditLayoutParser");
		String editLayoutSource=getParameter(request,"EditLayoutSource");			
		
		// Directory is read from the session, not from the request. The new-catalog branch puts it
		// in front of the typed file name.
		String Directory = (String)session.getAttribute("Directory");
		
		// Existing catalogs are only replaced when the "overwrite" option is checked
		boolean OverWrite = false;
		
		// A ReturnURL sent with any request is remembered in the session. Requests without it
		// leave the stored value unchanged.
		String refer=getParameter(request,"ReturnURL");
		if(refer!=null)
			session.setAttribute("ReturnURL", refer);
		
		// s is the default catalog path that init stored in the servlet context.
		String s = (String)getServletContext().getAttribute("styleCatalogFile");
		CatalogTable = (Hashtable)session.getAttribute("CatalogTable");
		// A session with no table gets a new one. The default catalog is added to it unless this
		// request is opening a file; in that case the open branch below adds just that file.
		if(CatalogTable==null)
		{
			 CatalogTable = new Hashtable();
			 if(btnOpen==null)
				 CatalogTable.put(s,s);
		}
		// The table is written back to the session even when it came from there. The branches
		// below change the same object and rely on the attribute being set.
		session.setAttribute("CatalogTable",CatalogTable);
		// Removes the path sent as i from the home-page list only. Neither the file nor a catalog
		// loaded in the session is changed here.
		if( RemoveCatalog != null)
		{	
			String CatalogFileName=getParameter(request,"i");
			CatalogTable.remove( CatalogFileName );
			session.setAttribute("CatalogTable",CatalogTable);
		    getServletContext().getRequestDispatcher("/jsp/SThome.jsp").forward(request, response);	
			return;
		}
		// Only tells the home page which listed catalog to show its rename form for, through the
		// EditCatalogFileName request attribute.
		if( EditCatalog != null)
		{
			String CatalogFileName=getParameter(request,"i");
			request.setAttribute("EditCatalogFileName",CatalogFileName);
			getServletContext().getRequestDispatcher("/jsp/SThome.jsp").forward(request, response);	
			return;
		}
		// Renames a listed catalog: it is loaded from OLDCatalogFilePath, given the new name and
		// description, and saved back to its own file. The catalog held in the session, if any, is
		// not changed.
		if( btnRenameCatalog != null)
		{
			 // Need to pass in the servlet context so we may use it to load our configuration file
	        	try {
	        		  ServletConfig config = this.getServletConfig();
		              ServletContainerServices containerServices =
		                  new ServletContainerServices();
		              containerServices.setServletContext (config.getServletContext() );
			     	  AppContext	appContext = WebAppFactory.getInstance().newAppContext();
			          appContext.setContainerServices( containerServices );
			          // The catalog is read from its file rather than taken from the session, so a
			          // listed catalog that is not open can be renamed. The path, with any prefix,
			          // goes to getResourceFileAsString unchanged.
			          StyleCatalog catalog = StyleCatalogFactory.getInstance().loadCatalogFromXML(appContext.getResourceFileAsString(OLDCatalogFilePath,""));
			          String fName=OLDCatalogFilePath;
			          // The save target is the path without its prefix. For example,
			          // ABSOLUTE:/data/web.xml gives /data/web.xml, and RELATIVE:styles/web.xml
			          // gives the real path of styles/web.xml. A path without either prefix is
			          // used as given.
			          if (OLDCatalogFilePath.startsWith("ABSOLUTE:"))
			          {
			          	fName = OLDCatalogFilePath.substring("ABSOLUTE:".length());
			          }
			          else if (OLDCatalogFilePath.startsWith("RELATIVE:"))
			          {
			            fName = appContext.getRealPath (OLDCatalogFilePath.substring("RELATIVE:".length()));
			          }
			          // The file name is set before save so the catalog is written back to the
			          // file it was read from.
			          catalog.setFileName(fName);
			          catalog.setName(CatalogNewName);
			          catalog.setDescription(CatalogNewDesc);
			          catalog.save();
			          getServletContext().getRequestDispatcher("/jsp/SThome.jsp").forward(request, response);	
			          return;
	        	}
	        	catch(java.io.IOException e)
	        	{
	        		request.setAttribute("ErrorString",e.getMessage());
	        		getServletContext().getRequestDispatcher("/jsp/SThome.jsp").forward(request, response);	
	        		return;
	        	}
	        	catch (WebTransformException e)
	        	{
	        		request.setAttribute("ErrorString",e.getMessage());
	        		getServletContext().getRequestDispatcher("/jsp/SThome.jsp").forward(request, response);	
	        		return;
	        	}
	        	catch (IllegalArgumentException e)
	        	{
	        		request.setAttribute("ErrorString","An instance of the catalog:" + CatalogName +
		        				" already exists. Please check " +
		        				"Overwrite if you want to over write that instance and try again. " + "error message="+e.getMessage());
	        		getServletContext().getRequestDispatcher("/jsp/SThome.jsp").forward(request, response);	
	        		return;
	        	}
		}
		if( btnCancelRename != null)
		{
		    getServletContext().getRequestDispatcher("/jsp/SThome.jsp").forward(request, response);	
			return;
		}	
		// Opening a file only adds its path to the catalog list; no catalog is loaded here.
		// Afterwards the request goes on through the checks below.
		if( btnOpen !=  null)
		{
			// A request without CatalogFilePath goes back to the home page with an error. The
			// prefixing above leaves null as null, so this check still sees a missing field.
			if(CatalogFilePath==null)
			{
			   request.setAttribute("PageID",pageid+".jsp");
			   request.setAttribute("ErrorString","Empty File name. Please input the right file path");
			   RequestDispatcher rd3 = getServletContext().getRequestDispatcher("/jsp/SThome.jsp");
				if (rd3 != null)
				{
					rd3.forward(request, response);
				}
				return;	
			}

			
			CatalogTable = (Hashtable)session.getAttribute("CatalogTable");
			if(CatalogTable==null)
			{
				CatalogTable = new Hashtable();
			}
			CatalogTable.put(CatalogFilePath, CatalogFilePath);
			session.setAttribute("CatalogTable",CatalogTable);
		}

		StyleCatalog stylecatalog;
		stylecatalog = (StyleCatalog)session.getAttribute("StyleCatalog");
		// A request that sends no pageid passes this check even when no catalog is in the session.
		if (stylecatalog == null)
		{
					// Without a catalog in the session only the home page can be shown
					if(pageid != null && !(pageid.equalsIgnoreCase("SThome")))
					{ 
						rd = getServletContext().getRequestDispatcher("/jsp/SThome.jsp");								
		    			if (rd != null)
		    			{
		        			rd.forward(request, response);    	
		        			return; 
		    			}
				 	}
		}
		
			// Add buttons are honoured only when no pageid is sent. On the add form itself the
			// request carries pageid=add_transform and reaches the ok_AddTransform branch below,
			// which tests AddTransform again to tell adding from editing.
			if ((AddTransform !=null) && (pageid ==null)) 
			{				
				request.setAttribute("PageID","add_transform.jsp");
				rd=getServletContext().getRequestDispatcher("/jsp/add_transform.jsp");
                if (rd != null)
                {
                    rd.forward(request,response);
                    return;
                }
		    }
			if((AddLayoutParser!=null) && (pageid ==null))
			{
				request.setAttribute("PageID","add_layout_parser.jsp");
				rd=getServletContext().getRequestDispatcher("/jsp/add_layout_parser.jsp");
                if (rd != null)
                {
                    rd.forward(request,response);
                    return;
                }
			
			}				
			if((AddLayoutSource!=null && pageid==null) )
			{
				request.setAttribute("PageID","add_layout_source.jsp");
				rd=getServletContext().getRequestDispatcher("/jsp/add_layout_source.jsp");
				if (rd != null)
				{
					rd.forward(request,response);
					return;
				}
			}	
			// Unlike the other Add buttons, AddStyle opens the add form whatever pageid is sent.
			if(AddStyle!=null)
			{
				request.setAttribute("PageID","add_style.jsp");
				rd=getServletContext().getRequestDispatcher("/jsp/add_style.jsp");
				if (rd != null)
				{
					rd.forward(request,response);
					return;
				}
			}

			if(ShowTransform!=null)
			{
				request.setAttribute("PageID","transform.jsp");
				rd=getServletContext().getRequestDispatcher("/jsp/transform.jsp");
                if (rd != null)
                {
                    rd.forward(request,response);
                    return;
                }		    	
			}
			if(ShowStyles!=null)
			{
				request.setAttribute("PageID","style.jsp");
				// The style list is opened unfiltered: the dispatcher path passes all for
				// TransformDefinition and BeanType. Under the servlet specification, query
				// parameters on a dispatcher path are added to the forwarded request and take
				// precedence over the original ones.
				rd=getServletContext().getRequestDispatcher("/jsp/style.jsp?TransformDefinition=all&BeanType=all");
                if (rd != null)
                {
                    rd.forward(request,response);
                    return;
                }		    	
			}
			if(ShowLayoutParsers!=null)
			{	
				request.setAttribute("PageID","layout_parser.jsp");
				rd=getServletContext().getRequestDispatcher("/jsp/layout_parser.jsp");
                if (rd != null)
                {
                    rd.forward(request,response);
                    return;
                }	
			}
			if(ShowLayoutSources!=null)
			{
				request.setAttribute("PageID","layout_sources.jsp");
				rd=getServletContext().getRequestDispatcher("/jsp/layout_source.jsp");
				if (rd != null)
				{
					rd.forward(request,response);
					return;
				}
			}
			// The parameter and layout pages need the definition name in the query string, and the
			// style pages also need the style name. These buttons are ignored unless those fields
			// were sent too.
			if(TransformParameters!=null && TransformDefinition!=null)
			{
                request.setAttribute("PageID","transform_parameters.jsp");
				rd=getServletContext().getRequestDispatcher("/jsp/transform_parameters.jsp?TransformDefinition="+TransformDefinition);
				if (rd != null)
				{
					rd.forward(request,response);
					return;
				}
			}
			if(StyleParameters!=null && TransformDefinition!=null && StyleName!=null)
			{
				request.setAttribute("PageID","style_parameters.jsp");
				rd=getServletContext().getRequestDispatcher("/jsp/style_parameters.jsp?StyleName="+StyleName+"&TransformDefinition="+TransformDefinition);
				if (rd != null)
				{
					rd.forward(request,response);
					return;
				}
			}
			
			if(StyleLayouts!=null && TransformDefinition!=null && StyleName!=null)
			{
				request.setAttribute("PageID","style_layouts.jsp");
				rd=getServletContext().getRequestDispatcher("/jsp/style_layouts.jsp?StyleName="+StyleName+"&TransformDefinition="+TransformDefinition);
				if (rd != null)
				{
					rd.forward(request,response);
					return;
				}
			}
			
			// Deleting a definition goes through confirm.jsp. The confirm attribute holds the
			// action name, and the confirm branch at the end of the chain matches these same
			// names, with ok_ and cancel_ buttons.
			if((DeleteTransform!=null)&&(TransformDefinition!=null))	
			{			
				request.setAttribute("PageID","confirm.jsp");
				request.setAttribute("confirm","Delete_Transform");
				rd=getServletContext().getRequestDispatcher("/jsp/confirm.jsp?TransformDefinition="+TransformDefinition);
				if (rd != null)
				{
					rd.forward(request,response);
					return;
				}
			}
			if((DeleteLayoutParser!=null)&&(LayoutParserDefinition!=null))	
			{			
				request.setAttribute("PageID","confirm.jsp");
				request.setAttribute("confirm","Delete_LayoutParser");
				rd=getServletContext().getRequestDispatcher("/jsp/confirm.jsp?LayoutParserDefinition="+LayoutParserDefinition);
				if (rd != null)
				{
					rd.forward(request,response);
					return;
				}
			}
			// Removes a layout from the named style's layout list at once, without confirmation,
			// then shows that style's layouts again.
			if(DeleteStyleLayout!=null)
			{
				try
				{
					// LayoutIndex is the layout's position in the style's list. A missing or
					// non-numeric value throws NumberFormatException, which is caught as a
					// RuntimeException, so the page is still shown, with the message in
					// ErrorString.
					int layoutindex = Integer.parseInt(getParameter(request,"LayoutIndex"));
					stylecatalog.getStyles().getStyle(StyleName).getLayouts().remove(layoutindex);
				}			
				catch(java.lang.RuntimeException e)
				{
					request.setAttribute("ErrorString",e.getMessage());
				}
				request.setAttribute("PageID","style_layouts.jsp");
				rd=getServletContext().getRequestDispatcher("/jsp/style_layouts.jsp?StyleName="+StyleName+"&TransformDefinition="+TransformDefinition);
				if (rd != null)
				{
					rd.forward(request,response);
					return;
				}
		
			}
			if((DeleteLayoutSource!=null)&&(LayoutSourceDefinition!=null))	
			{			
				request.setAttribute("PageID","confirm.jsp");
				request.setAttribute("confirm","Delete_LayoutSource");
				rd=getServletContext().getRequestDispatcher("/jsp/confirm.jsp?LayoutSourceDefinition="+LayoutSourceDefinition);
				if (rd != null)
				{
					rd.forward(request,response);
					return;
				}
			}
			// Styles are removed at once, without the confirm page used for definitions. Success
			// and either kind of exception all end on the unfiltered style list; a failure also
			// sets ErrorString.
			if((DeleteStyle!=null)&&(StyleName!=null))
			{
				try
				{
					stylecatalog.getStyles().remove(StyleName);
					
					request.setAttribute("PageID","style.jsp");
					rd=getServletContext().getRequestDispatcher("/jsp/style.jsp?TransformDefinition=all&BeanType=all");
					if (rd != null)
					{
						rd.forward(request,response);
						return;
					}
				}
				catch(java.lang.IllegalArgumentException e)
				{
					request.setAttribute("PageID","style.jsp");
					request.setAttribute("ErrorString",e.getMessage());
					getServletContext().getRequestDispatcher("/jsp/style.jsp?TransformDefinition=all&BeanType=all").forward(request,response);
					return;
				}
				catch(java.lang.Exception e)
				{
					request.setAttribute("PageID","style.jsp");
					request.setAttribute("ErrorString",e.getMessage());
					getServletContext().getRequestDispatcher("/jsp/style.jsp?TransformDefinition=all&BeanType=all").forward(request,response);
					return;
				}
			}			
			// Removes one actual parameter, named by ActualParameter, from the style and returns
			// to its parameter page. The transform definition is looked up first, so an exception
			// from that lookup leaves the style's parameters unchanged and is shown on the same
			// page.
			if((DeleteActualParameter!=null) && (TransformDefinition!=null)&&(StyleName!=null) && (ActualParameter!=null ))
			{
				try
				{
					TransformDefns tdefs=stylecatalog.getTransformDefns();	
					TransformDefn transdef=tdefs.getTransformDefn(TransformDefinition);
					stylecatalog.getStyles().getStyle(StyleName).getActualParams().remove(ActualParameter);
					/* Send back to style_parameters.jsp */
					request.setAttribute("PageID","style_parameters.jsp");
					rd=getServletContext().getRequestDispatcher("/jsp/style_parameters.jsp?TransformDefinition=" + TransformDefinition+"&StyleName="+StyleName);
					if (rd != null)
					{
						rd.forward(request,response);
						return; 
					}
				}
				catch(java.lang.IllegalArgumentException e)
				{
					request.setAttribute("ErrorString",e.getMessage());
					request.setAttribute("PageID","style_parameters.jsp");
					/* Send back to style_parameters.jsp */
					getServletContext().getRequestDispatcher("/jsp/style_parameters.jsp?TransformDefinition=" + TransformDefinition+"&StyleName="+StyleName).forward(request,response);
					return;
				}
				catch(java.lang.Exception e)
				{
					request.setAttribute("ErrorString",e.getMessage());
					request.setAttribute("PageID","style_parameters.jsp");
					/* Send back to style_parameters.jsp */
					getServletContext().getRequestDispatcher("/jsp/style_parameters.jsp?TransformDefinition=" + TransformDefinition+"&StyleName="+StyleName).forward(request,response);
					return;
				}
			}
			// Rename buttons only open the rename form. The parser and source lists open in rename
			// mode through the RenameLayoutParser=yes and RenameLayoutSource=yes query flags, and
			// the ok_rename_ branches below apply the new name.
			if((RenameStyle!=null) && (StyleName!=null))
			{
				request.setAttribute("PageID","style_rename.jsp");
				rd=getServletContext().getRequestDispatcher("/jsp/style_rename.jsp?StyleName="+StyleName);
				if (rd != null)
				{
					rd.forward(request,response);
					return;
				}
			}
			if((RenameLayoutParser!=null) && (LayoutParserDefinition!=null))
			{
				request.setAttribute("PageID","layout_parser.jsp");
				rd=getServletContext().getRequestDispatcher("/jsp/layout_parser.jsp?RenameLayoutParser=yes&LayoutParserDefinition="+LayoutParserDefinition);
				if (rd != null)
				{
					rd.forward(request,response);
					return;
				}
			}
			if((RenameLayoutSource!=null) && (LayoutSourceDefinition!=null))
			{
				request.setAttribute("PageID","layout_source.jsp");
				rd=getServletContext().getRequestDispatcher("/jsp/layout_source.jsp?RenameLayoutSource=yes&LayoutSourceDefinition="+LayoutSourceDefinition);
				if (rd != null)
				{
					rd.forward(request,response);
					return;
				}
			}						
			// Edit buttons open the add form in edit mode. They are honoured only with no pageid,
			// a blank one, or the matching list page. From the add form itself the request reaches
			// the ok_ handlers below.
			if (editTransform != null && (TransformDefinition != null) 
				&& (pageid == null || pageid.trim().equals("") || "transform".equals(pageid)))
			{
				request.setAttribute("PageID","add_transform.jsp");
				rd=getServletContext().getRequestDispatcher("/jsp/add_transform.jsp" +"?TransformDefinition=" +TransformDefinition 
				+ "&EditTransform=yes"+ "&LayoutParserDefinition=" +LayoutParserDefinition);
                // Unlike the checks above, these return even when no dispatcher is found, so an
                // edit request never falls into the chain below.
                if (rd != null)
                {
                    rd.forward(request,response);
                }
                return;
			}
			if (editLayoutParser != null && LayoutParserDefinition != null
			  && (pageid == null || pageid.trim().equals("") || "layout_parser".equals(pageid)))
			{
				request.setAttribute("PageID","add_layout_parser.jsp");
				rd=getServletContext().getRequestDispatcher("/jsp/add_layout_parser.jsp" +"?LayoutParserDefinition=" +LayoutParserDefinition + "&EditLayoutParser=yes");
                if (rd != null)
                {
                    rd.forward(request,response);
                }
                return;
			}			
			if (EditStyleLayout != null && (StyleName != null)
			    && (pageid == null || pageid.trim().equals("") || "style_layouts".equals(pageid)))
			{
				request.setAttribute("PageID","style_layouts.jsp");
				// LayoutIndex is copied straight from the request here, not through getParameter.
				// For a numeric index both give the same text.
				rd=getServletContext().getRequestDispatcher("/jsp/style_layouts.jsp?StyleName=" + StyleName + "&TransformDefinition=" + TransformDefinition + "&LayoutIndex=" + request.getParameter("LayoutIndex") + "&EditStyleLayout=yes");
				if (rd != null)
				{
					rd.forward(request,response);
				}
				return;				
			}
			if (AddStyleLayout != null && (StyleName != null) 
			    && (pageid == null || pageid.trim().equals("") || "style_layouts".equals(pageid)))
			{
				request.setAttribute("PageID","style_layouts.jsp");
				// Adding a layout opens the same page with the incoming LayoutIndex and
				// AddStyleLayout=yes. The style_layouts branch below creates a new layout when
				// LayoutIndex is blank and edits the one at that index otherwise.
				rd=getServletContext().getRequestDispatcher("/jsp/style_layouts.jsp?StyleName=" 
					+ StyleName + "&TransformDefinition=" + TransformDefinition + "&LayoutIndex=" 
					+ request.getParameter("LayoutIndex") + "&AddStyleLayout=yes");
				if (rd != null)
				{
					rd.forward(request,response);
				}
				return;				
			}
			if (editLayoutSource != null &&  LayoutSourceDefinition != null 
					&& (pageid == null || pageid.trim().equals("") || "layout_source".equals(pageid)))
				{
					request.setAttribute("PageID","add_layout_source.jsp");
					rd=getServletContext().getRequestDispatcher("/jsp/add_layout_source.jsp" +"?LayoutSourceDefinition=" +LayoutSourceDefinition + "&EditLayoutSource=yes");
					if (rd != null)
					{
						rd.forward(request,response);
					}
					return;				
				}
			
			if((RenameTransform!=null) && (TransformDefinition!=null))
			{
				request.setAttribute("PageID","transform_rename.jsp");
				rd=getServletContext().getRequestDispatcher("/jsp/transform_rename.jsp?TransformDefinition="+TransformDefinition);
				if (rd != null)
				{
					rd.forward(request,response);
					return;
				}
			}
   			// These buttons reopen the add forms in class-list mode. The ok_classes_ handlers
   			// below then read the chosen class from CLASS_SELECTED rather than from ClassName.
   			if(ShowTransformClasses!=null)
   			{
   				request.setAttribute("PageID","add_transform.jsp");
   				rd=getServletContext().getRequestDispatcher("/jsp/add_transform.jsp?ShowTransformClasses=yes");
   				if (rd != null)
   				{
   					rd.forward(request,response);
   					return;					
   				}
   			}
   			if(ShowLayoutParserClasses!=null)
			{	
				request.setAttribute("PageID","add_layout_parser.jsp");
				rd=getServletContext().getRequestDispatcher("/jsp/add_layout_parser.jsp?ShowLayoutParserClasses=yes");
                if (rd != null)
                {
                	rd.forward(request,response);
                	return;
                }	
			}
            if(ShowLayoutSourceClasses!=null)
			{	
				request.setAttribute("PageID","add_layout_source.jsp");
				rd=getServletContext().getRequestDispatcher("/jsp/add_layout_source.jsp?ShowLayoutSourceClasses=yes");
				if (rd != null)
				{
					rd.forward(request,response);
					return;
				}	
			}
					
			// From here on, at most one branch of the chain runs, chosen by pageid and the
			// submitted button. A missing or empty pageid ends at the home page.
			if(pageid == null || pageid.equalsIgnoreCase(""))
			{
				getServletContext().getRequestDispatcher("/jsp/SThome.jsp").forward(request,response);	
				return;
			}
			else if(pageid != null && (getParameter(request,"SaveCatalog")!=null || getParameter(request,"SaveAsCatalog")!=null || getParameter(request,"ok_SaveAsCatalog")!=null 
			   ||  getParameter(request, "cancel_SaveAsCatalog") !=null))
			{
					// The action field is copied into the confirm attribute for the page that is
					// shown again.
					request.setAttribute("confirm",action);
					
					if(getParameter(request,"cancel_SaveAsCatalog") !=null)
					{
						request.setAttribute("PageID",pageid+".jsp");
						getServletContext().getRequestDispatcher("/jsp/"+pageid+".jsp").forward(request,response);
						return;
					}
					else if(getParameter(request,"SaveAsCatalog") !=null)
					{
					
						request.setAttribute("PageID",pageid+".jsp");
						request.setAttribute("ShowSaveAs","yes");
						getServletContext().getRequestDispatcher("/jsp/"+pageid+".jsp").forward(request,response);
					return;
					
					}
					else if(getParameter(request, "ok_SaveAsCatalog") != null)
					{	
						request.setAttribute("ShowSaveAs","yes");
						// CatalogDescription and CatalogName are used directly here, so the
						// save-as form must always send both. An empty description is checked
						// first and adds ?try=failed to the page path; an empty name does not.
						if(CatalogDescription.length()==0)
						{
							request.setAttribute("PageID",pageid+".jsp");
					         request.setAttribute("ErrorString","Catalog Description cannot be empty");
					         getServletContext().getRequestDispatcher("/jsp/"+pageid+".jsp"+"?try=failed").forward(request, response);	
					         return;

						}
						if(CatalogName.length()==0)
						{
			       				request.setAttribute("PageID",pageid+".jsp");
			       				request.setAttribute("ErrorString","Catalog Name cannot be empty");
			       				getServletContext().getRequestDispatcher("/jsp/"+pageid+".jsp").forward(request, response);	
			       				return;
			       			
						}			
			           	     
						   	try
							{
		        				// The session catalog takes the new name and description and
		        				// SaveAsFilePath as its file name before it is saved, so the same
		        				// catalog object keeps the new file name for later requests. The
		        				// path is then listed in ABSOLUTE: form, for example
		        				// /data/copy.xml as ABSOLUTE:/data/copy.xml.
		        				FileName = SaveAsFilePath;
		        			    stylecatalog.setName(CatalogName);        
		        			    stylecatalog.setDescription(CatalogDescription);
		        				stylecatalog.setFileName(FileName);
			           			stylecatalog.save();
							    
			           			if(stylecatalog != null)
								{
									CatalogTable = (Hashtable)session.getAttribute("CatalogTable");
			           		if(CatalogTable==null)
			           		CatalogTable = new Hashtable();
								CatalogTable.put("ABSOLUTE:"+FileName, "ABSOLUTE:" + FileName);
								session.setAttribute("CatalogTable",CatalogTable);
								session.setAttribute("StyleCatalog",stylecatalog);
									session.setAttribute("CatalogName",CatalogName);		
									session.setAttribute("CatalogDescription",CatalogDescription);
									session.setAttribute("FileName",FileName);      				
		        				}		        				
		        			    else
		        			    {
		        					request.setAttribute("PageID",pageid+".jsp");
				       				request.setAttribute("ErrorString","Unable to create Style Catalog");
				       				getServletContext().getRequestDispatcher("/jsp/SThome.jsp").forward(request, response);	
				       				return;
		        			    }
			           			
			           			
			           		 // ShowSaveAs changes from yes, set on entry to this branch, to no
			           		 // once the save has succeeded.
			           		 request.setAttribute("ShowSaveAs","no");
		       				request.setAttribute("PageID",pageid+".jsp");
		       				getServletContext().getRequestDispatcher("/jsp/"+pageid+".jsp").forward(request, response);	
	       					return;
			           		
		        			}
			           	catch(WebTransformException e)
			           	{
			           		request.setAttribute("PageID",pageid+".jsp");
		        			request.setAttribute("ErrorString",e.getMessage()+"FileName="+FileName);
		        			getServletContext().getRequestDispatcher("/jsp/"+pageid+".jsp").forward(request, response);
				            return;
			           	}
			           	
			           	catch(java.io.IOException e)
			           	{
			           		request.setAttribute("PageID",pageid+".jsp");
		        			request.setAttribute("ErrorString",e.getMessage());
		        			getServletContext().getRequestDispatcher("/jsp/"+pageid+".jsp").forward(request, response);
				            return;
			           	}
			           	catch(java.lang.IllegalArgumentException e)
			           	{
			           		request.setAttribute("PageID",pageid+".jsp");
		        			request.setAttribute("ErrorString","An instance of the catalog:" + CatalogName +" already exists. Please ckeck " +"Overwrite if you want to over write that instance and try again."+"FileName="+FileName+" Directory="+Directory+" CatalogDescription="+CatalogDescription+"errormessage:"+ e.getMessage());
		        			getServletContext().getRequestDispatcher("/jsp/"+pageid+".jsp?name=false").forward(request, response);
				            return;
			           	}
		    	}

	    	else if(getParameter(request, "SaveCatalog") != null)
	        	{
	    			try{
	        		stylecatalog = (StyleCatalog)session.getAttribute("StyleCatalog");
	        		stylecatalog.setDescription(CatalogDescription);
	        		stylecatalog.save();
		        				CatalogTable = (Hashtable)session.getAttribute("CatalogTable");
		        				if(CatalogTable==null)
		           					CatalogTable = new Hashtable();
								// FileName here is the request field, so the table key is
								// ABSOLUTE: followed by whatever the form sent.
								CatalogTable.put("ABSOLUTE:"+FileName, "ABSOLUTE:" + FileName);
								session.setAttribute("CatalogTable",CatalogTable);
		        				session.setAttribute("StyleCatalog",stylecatalog);
								session.setAttribute("CatalogName",CatalogName);		
								session.setAttribute("CatalogDescription",CatalogDescription);
								session.setAttribute("FileName",FileName);      				
	        		request.setAttribute("PageID",pageid+".jsp");
	         		getServletContext().getRequestDispatcher("/jsp/"+pageid+".jsp").forward(request, response);
	         		return;
		        		}
	    			catch(java.lang.Exception e)
	                 {
	        			request.setAttribute("ErrorString",e.getMessage());
		        		request.setAttribute("PageID",pageid+".jsp");
			         	getServletContext().getRequestDispatcher("/jsp/"+pageid+".jsp").forward(request, response);
			         	return;
	                 }
	        	}
		}
		else if(pageid != null && pageid.equalsIgnoreCase("SThome") && (NewCatalog != null && CatalogDescription!=null && FileName!=null))
		{
			if(CatalogDescription.length() == 0)
			{
				request.setAttribute("ErrorString","Catalog Description cannot be empty");
		    	getServletContext().getRequestDispatcher("/jsp/SThome.jsp").forward(request, response);	
	     		return;

		 	}
			if(FileName.length() == 0)
			{
				request.setAttribute("ErrorString","File Name cannot be empty");
		    	getServletContext().getRequestDispatcher("/jsp/SThome.jsp").forward(request, response);	
	     		return;

		 	}
			try
			{	
				// The typed file name doubles as the catalog name. For example, with Directory
				// /data/ in the session and FileName web, CatalogName becomes web and the file
				// becomes /data/web.xml before it is resolved.
				CatalogName = FileName;
   				FileName = Directory + FileName + ".xml";
   				String filename = FileName;
   				 ServletConfig config = this.getServletConfig();
                 ServletContainerServices containerServices =
                     new ServletContainerServices();
                 containerServices.setServletContext( config.getServletContext() );    			
   				
   				// FileLoader.getRealPath resolves the joined name through container services that
   				// are wired to this servlet's context. The catalog is created at the resolved
   				// path.
   				FileName = FileLoader.getRealPath( FileName, containerServices );
	   			// Only the presence of the overwrite field matters. Its absence leaves OverWrite
	   			// false, and newCatalog gets the flag as its second argument.
	   			if(getParameter(request,"overwrite")!=null)	
					OverWrite = true;		   			
	   			
   				stylecatalog = StyleCatalogFactory.getInstance().newCatalog(FileName, OverWrite);
					
				if(stylecatalog != null)
				{
					
				stylecatalog.setFileName(FileName);
				stylecatalog.setName(CatalogName);
							
				stylecatalog.setDescription(CatalogDescription);
			
				// The new catalog becomes the session's working catalog, replacing any previous
				// one. Its name, description and file are also kept as separate session
				// attributes.
				session.setAttribute("StyleCatalog",stylecatalog);
				session.setAttribute("CatalogName",CatalogName);		
				session.setAttribute("CatalogDescription",CatalogDescription);
				session.setAttribute("FileName",FileName);  
				}		        				
		        else
				{
		        	request.setAttribute("ErrorString","Unable to create Style Catalog");
					getServletContext().getRequestDispatcher("/jsp/SThome.jsp").forward(request, response);	
					return;
				}
			// A new catalog opens on the transform list, while a loaded one, in the next branch,
			// opens on the style list.
			request.setAttribute("PageID","transform.jsp");
			getServletContext().getRequestDispatcher("/jsp/transform.jsp").forward(request, response);	
        	return;
			}
         catch(java.io.IOException e)
         {
        	 request.setAttribute("ErrorString",e.getMessage());
        	 getServletContext().getRequestDispatcher("/jsp/SThome.jsp").forward(request, response);	
	         return;
         }
			catch(WebTransformException e)
			{
			    request.setAttribute("ErrorString",e.getMessage());
			    getServletContext().getRequestDispatcher("/jsp/SThome.jsp").forward(request, response);	
			    return;
			}
			catch(java.lang.IllegalArgumentException e)
			{
			 
		        request.setAttribute("ErrorString","An instance of the catalog:" + CatalogName +
		        				" already exists. Please check " +
		        				"Overwrite if you want to over write that instance and try again."+"FileName="+FileName+" Directory="+Directory+" CatalogDescription="+CatalogDescription+
		        				"error message="+e.getMessage());
		        getServletContext().getRequestDispatcher("/jsp/SThome.jsp").forward(request, response);	
		        return;
			}
    	}
      else if(pageid != null && pageid.equalsIgnoreCase("SThome") && (getParameter(request,"i") != null && NewCatalog == null))
      	{
    	   try
           {
    		   // Need to pass in the servlet context so we may use it to load our configuration file
                 ServletConfig config = this.getServletConfig();
                 ServletContainerServices containerServices =
                     new ServletContainerServices();
                 containerServices.setServletContext(config.getServletContext());
                 AppContext	appContext = WebAppFactory.getInstance().newAppContext();
                 appContext.setContainerServices( containerServices );
			   StyleCatalogFactory	scfactory =  StyleCatalogFactory.getInstance();

			   String ss=getParameter(request,"i");
			   // The catalog is read from the resource named by the table key i. Its file name is
			   // set to getRealPath of that same key, which later save calls use.
			   stylecatalog = scfactory.loadCatalogFromXML(appContext.getResourceFileAsString(ss,""));
			   String t=ss;
			   t=appContext.getRealPath(ss);
			   stylecatalog.setFileName(t);
				if(stylecatalog != null)
				{
					session.setAttribute("StyleCatalog",stylecatalog);
				}		        				
	        	else
	        	{
	        		request.setAttribute("ErrorString","Unable to load Style Catalog");
	        		getServletContext().getRequestDispatcher("/jsp/SThome.jsp").forward(request, response);	
	        		return;
	        	}
			request.setAttribute("PageID","style.jsp");
			getServletContext().getRequestDispatcher("/jsp/style.jsp?TransformDefinition=all&BeanType=all").forward(request, response);	
        	return;
			}
       catch(WebTransformException e)
        {
	        request.setAttribute("ErrorString",e.getMessage());
	        getServletContext().getRequestDispatcher("/jsp/SThome.jsp").forward(request, response);	
	        return;
        }
    	 catch(java.lang.Exception e)
         {
    		 request.setAttribute("ErrorString",e.getMessage());
    		 getServletContext().getRequestDispatcher("/jsp/SThome.jsp").forward(request, response);	
	         return;
         }
			
      	}
		else if(pageid != null && pageid.equalsIgnoreCase("add_transform") && (getParameter(request, "ok_AddTransform")) != null)
		{	
			// Adding creates a definition named TransformDefinition with the typed class name.
			// Unlike the edit path, the class is not loaded or checked here.
			if(AddTransform != null & editTransform == null) {
				try
				{
					stylecatalog = (StyleCatalog)session.getAttribute("StyleCatalog");
					TransformDefn trdef=stylecatalog.getTransformDefns().newTransformDefn(TransformDefinition);
					trdef.setImplClassName(className);
					// An unknown layout parser name is ignored: the RuntimeException from the
					// lookup is swallowed, and no parser is set on the definition. A blank name
					// skips the lookup.
					if (LayoutParserDefinition != null) {
						if(LayoutParserDefinition.trim().length() > 0)
						{
							try
							{
								LayoutParserDefn Lpdef=stylecatalog.getLayoutParserDefns().getLayoutParserDefn(LayoutParserDefinition);
								trdef.setLayoutParserDefn(Lpdef);
							}
							catch (java.lang.RuntimeException e) {}
						}
					}
					request.setAttribute("PageID","transform.jsp");
					getServletContext().getRequestDispatcher("/jsp/transform.jsp").forward(request, response);	
					return;
				}
				catch (Exception e)
				{
					request.setAttribute("PageID","add_transform.jsp");
					request.setAttribute("ErrorString",e.getMessage());
					getServletContext().getRequestDispatcher("/jsp/add_transform.jsp").forward(request, response);	
					return;
				}
			}
			if (editTransform != null) {
				try {				
				stylecatalog = (StyleCatalog)session.getAttribute("StyleCatalog");
				TransformDefns tdefs = stylecatalog.getTransformDefns();
				TransformDefn trdef;
				// old_TransformDef must be sent, since equals is called on it. When the name
				// changed, say from xsl1 to xsl2, the xsl1 definition is removed and a new xsl2
				// definition is created. Otherwise the existing definition is edited in place.
				String fOld = getParameter(request,"old_TransformDef");
				if (!fOld.equals(TransformDefinition))
				{
					tdefs.remove(fOld);
					trdef = tdefs.newTransformDefn(TransformDefinition);
				}
				else
				{
					trdef = tdefs.getTransformDefn(TransformDefinition);
				}
				if (LayoutParserDefinition != null) {
					if(LayoutParserDefinition.trim().length() > 0)
					{
						try
						{
							LayoutParserDefn Lpdef=stylecatalog.getLayoutParserDefns().getLayoutParserDefn(LayoutParserDefinition);
							trdef.setLayoutParserDefn(Lpdef);
						}
						catch (java.lang.RuntimeException e) {}
					}
				}
				String impname = className;
				
				Transform trs = null;
				if(impname != null)
					{
						try
						{
							// The class is loaded and instantiated as a Transform only to check
							// it. The class name is set only after that succeeds, and the instance
							// is not stored. A load, instantiation or cast failure goes to the
							// inner catch, which names the class in the error.
							Class ct = Class.forName(impname);
	    					trs =(com.ralrerix.web.transform.Transform)ct.newInstance();
							trdef.setImplClassName(impname);
							// A definition that fails isValid is removed again, and the add form
							// is shown with an error.
							if(trdef.isValid())
		    				{	
			    				request.setAttribute("PageID","transform.jsp");
								getServletContext().getRequestDispatcher("/jsp/transform.jsp").forward(request, response);	
								return;
		    				}
		    				else
		    				{
								request.setAttribute("PageID","add_transform.jsp");
								request.setAttribute("ErrorString","Unable to create transform instance. Please check the class path.");
								tdefs.remove(TransformDefinition );
								getServletContext().getRequestDispatcher("/jsp/add_transform.jsp").forward(request, response);	
								return;
		    				}
	    				}
						catch(Exception e)
						{
							request.setAttribute("PageID","transform.jsp");
							request.setAttribute("ErrorString","Unable to create transform instance. Please check the class : " + impname);
							
							getServletContext().getRequestDispatcher("/jsp/transform.jsp").forward(request, response);	
							return;
						}
					}		
				}
			catch (Exception e)
				{
					request.setAttribute("PageID","transform.jsp");
					request.setAttribute("ErrorString",e.getMessage());
					getServletContext().getRequestDispatcher("/jsp/transform.jsp").forward(request, response);	
					return;
			    }
			}
			request.setAttribute("PageID","transform.jsp");
			getServletContext().getRequestDispatcher("/jsp/transform.jsp").forward(request, response);	
			return;
		}
		
		else if(pageid != null && pageid.equalsIgnoreCase("add_transform") && (getParameter(request, "ok_classes_AddTransform") != null))
		{	
			stylecatalog = (StyleCatalog)session.getAttribute("StyleCatalog");
            TransformDefns tdefs = stylecatalog.getTransformDefns();
			TransformDefn trdef = null;
			request.getParameterNames();
						
			String impname=getParameter(request,"CLASS_SELECTED");	
			
			Transform trs = null;
			// Without CLASS_SELECTED the instantiation check is skipped, and the definition's
			// class name is set to null.
			if(impname != null)
				{
					try
					{
						Class ct = Class.forName(impname);
	    				trs =(com.ralrerix.web.transform.Transform)ct.newInstance();
					}
					catch(Exception e)
					{
						request.setAttribute("PageID","add_transform.jsp");
						request.setAttribute("ErrorString","Unable to create transform instance. Please check the class : " + className);
						getServletContext().getRequestDispatcher("/jsp/add_transform.jsp?ShowTransformClasses=yes").forward(request, response);	
						return;
					}
					
					
			}
			String t=getParameter(request,"TransformDefinition");
			TransformDefn tdef;
			// A missing TransformDefinition creates nothing and reopens the class list with an
			// error.
			if(t!=null)
			{
				if(getParameter(request,"EditTransform")==null)
				{
					tdef=tdefs.newTransformDefn(t);
	                tdef.setImplClassName(impname);
				}
				else
				{
					// In edit mode old_TransformDef must be present. A changed name removes the
					// old definition and creates a new one under the new name.
					String fOld = getParameter(request, "old_TransformDef");
					if (!fOld.equals(t))
					{
						tdefs.remove(fOld);
						tdef = tdefs.newTransformDefn(t);
					}
					else
					{
						tdef = tdefs.getTransformDefn(t);
					}
					tdef.setImplClassName(impname);
				}
			
			if(LayoutParserDefinition!=null)
			{
				if(LayoutParserDefinition.trim().length()>0)
				{
					try
					{
						LayoutParserDefn Lpdef=stylecatalog.getLayoutParserDefns().getLayoutParserDefn(LayoutParserDefinition);
						tdef.setLayoutParserDefn(Lpdef);
					}
					catch (java.lang.RuntimeException e) {}
				}
			}
			request.setAttribute("PageID","transform.jsp");
			getServletContext().getRequestDispatcher("/jsp/transform.jsp").forward(request, response);	
		    return;
			}
			else
			{
				request.setAttribute("PageID","add_transform.jsp");
				request.setAttribute("ErrorString","Unable to create transform with an empty transform name.");
				getServletContext().getRequestDispatcher("/jsp/add_transform.jsp?ShowTransformClasses=yes").forward(request, response);	
				return;
			}
		}
		
		else if((getParameter(request, "cancel_AddTransform") != null))
		{
			request.setAttribute("PageID","transform.jsp");
			getServletContext().getRequestDispatcher("/jsp/transform.jsp").forward(request, response);	
		}
		else if((getParameter(request, "cancel_classes_AddTransform") != null))
		{
			request.setAttribute("PageID","transform.jsp");
			getServletContext().getRequestDispatcher("/jsp/transform.jsp").forward(request, response);	
		}

		else if(pageid != null && pageid.equalsIgnoreCase("add_layout_source") && (getParameter(request, "ok_AddLayoutSource")) != null)
		{	
			if((LayoutSourceDefinition != null) && (LayoutSourceDefinition.trim().length() != 0))
			{	
				// Adding creates a layout source definition with the typed class name, without
				// loading the class.
				if(AddLayoutSource != null & editLayoutSource == null) 
				{
					try
					{
						stylecatalog = (StyleCatalog)session.getAttribute("StyleCatalog");
						LayoutSourceDefn lsourcedef = stylecatalog.getLayoutSourceDefns().newLayoutSourceDefn(LayoutSourceDefinition);
						lsourcedef.setImplClassName(className);
						request.setAttribute("PageID","layout_source.jsp");
						getServletContext().getRequestDispatcher("/jsp/layout_source.jsp").forward(request, response);	
					}
					catch (Exception e)
					{
						request.setAttribute("PageID","add_layout_source.jsp");
						request.setAttribute("ErrorString",e.getMessage());
						getServletContext().getRequestDispatcher("/jsp/add_layout_source.jsp").forward(request, response);	
						return;
					}
				}
				if (editLayoutSource != null) {
					try {				
					stylecatalog = (StyleCatalog)session.getAttribute("StyleCatalog");
					LayoutSourceDefns lsourcedesc = stylecatalog.getLayoutSourceDefns();
					LayoutSourceDefn lsourcedef;
					// old_LayoutSourceDef must be sent. A changed name removes the old definition
					// and creates a new one, and an unchanged name edits the existing one in
					// place.
					String fOld = getParameter(request,"old_LayoutSourceDef");
					if (!fOld.equals(LayoutSourceDefinition))
					{
						lsourcedesc.remove(fOld);
						lsourcedef = lsourcedesc.newLayoutSourceDefn(LayoutSourceDefinition);
					}
					else
					{
						lsourcedef = lsourcedesc.getLayoutSourceDefn(LayoutSourceDefinition);
					}
					
					String impname = className;
					LayoutSource trs = null;
					if(impname != null)
						{
							try
							{
								// The class must load and cast to LayoutSource before it is stored
								// as the implementation class. A failure shows the source list
								// with an error naming the class.
								Class ct = Class.forName(impname);
			    				trs = (LayoutSource)ct.newInstance();
			    				lsourcedef.setImplClassName(impname);
			    			
			    			if(trs == null)
		    					{
			    					request.setAttribute("PageID","add_layout_source.jsp");
									request.setAttribute("ErrorString","Unable to create layout source instance. Please check the class path.");
									lsourcedesc.remove(LayoutSourceDefinition );
									getServletContext().getRequestDispatcher("/jsp/add_layout_source.jsp").forward(request, response);	
									return;
		    					}
			    			request.setAttribute("PageID","layout_source.jsp");
			    			getServletContext().getRequestDispatcher("/jsp/layout_source.jsp").forward(request, response);	
			    			return;
			    			}
							catch (Exception e) {
								request.setAttribute("PageID","layout_source.jsp");
								request.setAttribute("ErrorString","Unable to create layout source  instance. Please check the class : " + impname);
								getServletContext().getRequestDispatcher("/jsp/layout_source.jsp").forward(request, response);	
								return; 
								}
						}
					}
				catch (Exception e)
				{
				request.setAttribute("PageID","layout_source.jsp");
				request.setAttribute("ErrorString",e.getMessage());
				getServletContext().getRequestDispatcher("/jsp/layout_source.jsp").forward(request, response);	
				return;
				}
				}
				request.setAttribute("PageID","layout_source.jsp");
				getServletContext().getRequestDispatcher("/jsp/layout_source.jsp").forward(request, response);	
				return;
			}
			else
			{
				request.setAttribute("PageID","add_layout_source.jsp");
				request.setAttribute("ErrorString","Layout Source Name not specified");
				getServletContext().getRequestDispatcher("/jsp/add_layout_source.jsp").forward(request, response);	
				return;
			}
		}

		else if(pageid != null && pageid.equalsIgnoreCase("add_layout_source") && (getParameter(request, "ok_classes_AddLayoutSource") != null))
		{
			if((LayoutSourceDefinition != null) && (LayoutSourceDefinition.trim().length() != 0))
			{	
				stylecatalog = (StyleCatalog)session.getAttribute("StyleCatalog");
                LayoutSourceDefns lsourcedesc = stylecatalog.getLayoutSourceDefns();
				LayoutSourceDefn lsourcedef = null;
				request.getParameterNames();
				
				String impname=getParameter(request,"CLASS_SELECTED");	
				LayoutSource trs = null;
				if(impname != null)
					{
						try
						{
							Class ct = Class.forName(impname);
		    				trs =(com.ralrerix.web.transform.LayoutSource)ct.newInstance();
						}
						catch(Exception e)
						{
							request.setAttribute("PageID","add_layout_source.jsp");
							request.setAttribute("ErrorString","Unable to create transform instance. Please check the class : " + className);
							getServletContext().getRequestDispatcher("/jsp/add_layout_source.jsp?ShowLayoutSourceClasses=yes").forward(request, response);	
							return;
						}
				}
						String t = getParameter(request,"LayoutSourceDefinition");
				
						if (t != null)
						{
							// Without EditLayoutSource a new definition is created. With it,
							// old_LayoutSourceDef must be sent, and a changed name replaces the
							// old definition with a new one.
							if (getParameter(request, "EditLayoutSource")==null)
							{
								lsourcedef = lsourcedesc.newLayoutSourceDefn(t);
								lsourcedef.setImplClassName(impname);
							}
							else
							{
								LayoutSourceDefn lsourcedefi;
								String fOld = getParameter(request, "old_LayoutSourceDef");
								if (!fOld.equals(t))
								{
									lsourcedesc.remove(fOld);
									lsourcedefi = lsourcedesc.newLayoutSourceDefn(t);
								}
								else
								{
									lsourcedefi = lsourcedesc.getLayoutSourceDefn(t);
								}
								lsourcedefi.setImplClassName(impname);
							}
							request.setAttribute("PageID","layout_source.jsp");
							getServletContext().getRequestDispatcher("/jsp/layout_source.jsp").forward(request, response);	
			    			return;
						}
						else
						{
							request.setAttribute("PageID","add_layout_source.jsp");
							request.setAttribute("ErrorString","Unable to create layout source with an empty name.");
							getServletContext().getRequestDispatcher("/jsp/add_layout_source.jsp?ShowLayoutSourceClasses=yes").forward(request, response);	
							return;
						}
			
			}
			else
			{
				request.setAttribute("PageID","add_layout_source.jsp");
				request.setAttribute("ErrorString","Layout Source Name not specified");
				getServletContext().getRequestDispatcher("/jsp/add_layout_source.jsp").forward(request, response);	
				return;
			}
		}
		else if((getParameter(request, "cancel_AddLayoutSource") != null))
		{
			request.setAttribute("PageID","layout_source.jsp");
			getServletContext().getRequestDispatcher("/jsp/layout_source.jsp").forward(request, response);	
		}
		else if((getParameter(request, "cancel_classes_AddLayoutSource") != null))
		{
			request.setAttribute("PageID","layout_source.jsp");
			getServletContext().getRequestDispatcher("/jsp/layout_source.jsp").forward(request, response);	
		}
		
		else if(pageid != null && pageid.equalsIgnoreCase("add_layout_parser") && (getParameter(request, "ok_AddLayoutParser")) != null)
		{	
			if((LayoutParserDefinition != null) && (LayoutParserDefinition.trim().length() != 0))
			{	
				if(AddLayoutParser != null & editLayoutParser == null) 
				{
					try
					{
						stylecatalog = (StyleCatalog)session.getAttribute("StyleCatalog");
						LayoutParserDefn layoutParserDef = stylecatalog.getLayoutParserDefns().newLayoutParserDefn(LayoutParserDefinition);
						layoutParserDef.setImplClassName(className);
						request.setAttribute("PageID","layout_parser.jsp");
						getServletContext().getRequestDispatcher("/jsp/layout_parser.jsp").forward(request, response);	
					}
					catch (Exception e)
					{
						request.setAttribute("PageID","add_layout_parser.jsp");
						request.setAttribute("ErrorString",e.getMessage());
						getServletContext().getRequestDispatcher("/jsp/add_layout_parser.jsp").forward(request, response);	
						return;
					}
				}
				if (editLayoutParser != null) {
					try {				
					stylecatalog = (StyleCatalog)session.getAttribute("StyleCatalog");
					LayoutParserDefns lparserdesc = stylecatalog.getLayoutParserDefns();
					LayoutParserDefn lparserdef;
					// old_LayoutParserDef must be sent. A changed name removes the old parser
					// definition and creates one under the new name.
					String fOld = getParameter(request,"old_LayoutParserDef");
					if (!fOld.equals(LayoutParserDefinition))
					{
						lparserdesc.remove(fOld);
						lparserdef = lparserdesc.newLayoutParserDefn(LayoutParserDefinition);
					}
					else
					{
						lparserdef = lparserdesc.getLayoutParserDefn(LayoutParserDefinition);
					}
					String impname = className;
					LayoutParser lpar = null;
					if(impname != null)
						{
							try
							{
								Class cp = Class.forName(impname);
			    				lpar = (LayoutParser)cp.newInstance();
			    				lparserdef.setImplClassName(impname);
			    				if(lpar == null)
		    					{
		    						request.setAttribute("PageID","add_layout_parser.jsp");
									request.setAttribute("ErrorString","Unable to create layout parser instance. Please check the class path.");
									lparserdesc.remove(LayoutParserDefinition );
									getServletContext().getRequestDispatcher("/jsp/add_layout_parser.jsp").forward(request, response);	
									return;
		    					}
			    				request.setAttribute("PageID","layout_parser.jsp");
			    				getServletContext().getRequestDispatcher("/jsp/layout_parser.jsp").forward(request, response);	
			    				return;
			    			}
		    				catch (Exception e) {
		    						request.setAttribute("PageID","layout_parser.jsp");
		    						request.setAttribute("ErrorString","Unable to create layout parser instance. Please check the class : " + impname);
		    						getServletContext().getRequestDispatcher("/jsp/layout_parser.jsp").forward(request, response);	
		    						return;
		    					}
 
		    			}
				  }
		    	catch (Exception e)
				{
		    		request.setAttribute("PageID","layout_parser.jsp");
		    		request.setAttribute("ErrorString",e.getMessage());
		    		getServletContext().getRequestDispatcher("/jsp/layout_parser.jsp").forward(request, response);	
		    		return;
				 }
			  }
			  request.setAttribute("PageID","layout_parser.jsp");
		      getServletContext().getRequestDispatcher("/jsp/layout_parser.jsp").forward(request, response);	
			}
			else
			{
				request.setAttribute("PageID","add_layout_parser.jsp");
				request.setAttribute("ErrorString","Layout Parser Name not specified");
				getServletContext().getRequestDispatcher("/jsp/add_layout_parser.jsp").forward(request, response);	
				return;
			}
		}
		else if(pageid != null && pageid.equalsIgnoreCase("add_layout_parser") && (getParameter(request, "ok_classes_AddLayoutParser")) != null)
		{	
			if((LayoutParserDefinition != null) && (LayoutParserDefinition.trim().length() != 0))
			{
				stylecatalog = (StyleCatalog)session.getAttribute("StyleCatalog");
                LayoutParserDefns lparserdesc = stylecatalog.getLayoutParserDefns();
				LayoutParserDefn lparserdef = null;
				request.getParameterNames();
				String impname=getParameter(request,"CLASS_SELECTED");
				LayoutParser lpar = null;
				if(impname != null)
					{
						try
						{
							Class cp = Class.forName(impname);
		    				lpar = (com.ralrerix.web.transform.LayoutParser)cp.newInstance();
						}
						catch(Exception e)
						{
							request.setAttribute("PageID","add_layout_parser.jsp");
							request.setAttribute("ErrorString","Unable to create layout parser instance. Please check the class : " + className);
							getServletContext().getRequestDispatcher("/jsp/add_layout_parser.jsp?ShowLayoutParserClasses=yes").forward(request, response);	
							return;
						}
				}
				String t = getParameter(request,"LayoutParserDefinition");
				
				if (t != null)
				{
					if (getParameter(request, "EditLayoutParser")==null)
					{
						lparserdef = lparserdesc.newLayoutParserDefn(t);
						lparserdef.setImplClassName(impname);
					}
					else
					{
						LayoutParserDefn lparserdefi;
						String fOld = getParameter(request, "old_LayoutParserDef");
						if (!fOld.equals(t))
						{
							lparserdesc.remove(fOld);
							lparserdefi = lparserdesc.newLayoutParserDefn(t);
						}
						else
						{
							lparserdefi = lparserdesc.getLayoutParserDefn(t);
						}
						lparserdefi.setImplClassName(impname);
					}
					request.setAttribute("PageID","layout_parser.jsp");
					getServletContext().getRequestDispatcher("/jsp/layout_parser.jsp").forward(request, response);	
	    			return;
				}
				else
				{
					request.setAttribute("PageID","add_layout_parser.jsp");
					request.setAttribute("ErrorString","Unable to create layout parser with an empty parser name.");
					getServletContext().getRequestDispatcher("/jsp/add_layout_parser.jsp?ShowLayoutParserClasses=yes").forward(request, response);	
					return;
				}
			}
			else
			{
				request.setAttribute("PageID","add_layout_parser.jsp");
				request.setAttribute("ErrorString","Layout Parser Name not specified");
				getServletContext().getRequestDispatcher("/jsp/add_layout_parser.jsp").forward(request, response);	
				return;
			}
		}
		else if((getParameter(request, "cancel_AddLayoutParser")) != null)
		{
			request.setAttribute("PageID","layout_parser.jsp");
			getServletContext().getRequestDispatcher("/jsp/layout_parser.jsp").forward(request, response);	
			return;
		}
		else if((getParameter(request, "cancel_classes_AddLayoutParser")) != null)
		{
			request.setAttribute("PageID","layout_parser.jsp");
			getServletContext().getRequestDispatcher("/jsp/layout_parser.jsp").forward(request, response);	
			return;
		}
		
		else if(pageid != null && pageid.equalsIgnoreCase("layout_parser") && (getParameter(request, "cancel_rename_layout_parser")) != null)
		{
			request.setAttribute("PageID","layout_parser.jsp");
			getServletContext().getRequestDispatcher("/jsp/layout_parser.jsp").forward(request, response);	
			return;
		}
		
		else if(pageid != null && pageid.equalsIgnoreCase("layout_source") && (getParameter(request, "cancel_rename_layout_source")) != null)
		{
			request.setAttribute("PageID","layout_source.jsp");
			getServletContext().getRequestDispatcher("/jsp/layout_source.jsp").forward(request, response);	
			return;
		}
		
		else if(pageid != null && pageid.equalsIgnoreCase("layout_parser") && LayoutParserDefinition!=null && (getParameter(request, "ok_rename_layout_parser")) != null)
		{
			if(!LayoutParserDefinition.equalsIgnoreCase(old_LayoutParserDefinition))
			{
				LayoutParserDefn lpdef=stylecatalog.getLayoutParserDefns().getLayoutParserDefn(old_LayoutParserDefinition);
				lpdef.setName(LayoutParserDefinition);
			}
			request.setAttribute("PageID","layout_parser.jsp");
			getServletContext().getRequestDispatcher("/jsp/layout_parser.jsp").forward(request, response);	
			return;
		}
		
		else if(pageid != null && pageid.equalsIgnoreCase("layout_source") && LayoutSourceDefinition!=null && (getParameter(request, "ok_rename_layout_source")) != null)
		{
			if(!LayoutSourceDefinition.equalsIgnoreCase(old_LayoutSourceDefinition))
			{
				LayoutSourceDefn lpdef=stylecatalog.getLayoutSourceDefns().getLayoutSourceDefn(old_LayoutSourceDefinition);
				lpdef.setName(LayoutSourceDefinition);
			}
			request.setAttribute("PageID","layout_source.jsp");
			getServletContext().getRequestDispatcher("/jsp/layout_source.jsp").forward(request, response);	
			return;
		}
		
		else if(pageid != null && pageid.equalsIgnoreCase("style_parameters") && (getParameter(request, "finish_StyleParameters")) != null)
		{
			stylecatalog = (StyleCatalog)session.getAttribute("StyleCatalog");
			TransformDefns tdefs=stylecatalog.getTransformDefns();
			com.ralrerix.web.transform.Styles sl=stylecatalog.getStyles();
			TransformDefn transdef = null;
	        try
			{
				transdef = tdefs.getTransformDefn(TransformDefinition);
				Style stl=sl.getStyle(StyleName);
				FormalParameters fps=transdef.getFormalParams();
				ActualParameters actparams=stl.getActualParams();
				// Walks the transform's formal parameters by index. For each one it reads the form
				// field named after the matching actual parameter.
				for(int cont=0;cont<fps.getCount();cont++)
				{
					FormalParameter fpstemp=fps.getFormalParameter(cont);
					// a parameter the style has no entry for gets one only when a value is given
					if(!actparams.hasActualParameter(fpstemp) && getParameter(request,fpstemp.getName()).trim().equalsIgnoreCase(""))
						continue;
					// Example: an integer formal parameter indent, which the style has no entry
					// for, with 4 typed. It is not skipped, a new actual parameter is created, and
					// its value becomes Integer 4. With the field left blank it is skipped, and no
					// entry is created.
					ActualParameter acpstemp=actparams.hasActualParameter(fpstemp) ? actparams.getActualParameter(fpstemp) : actparams.newActualParameter(fpstemp);
					// Formal types other than 1, 2 and 4 get no value assigned here.
					if(!(getParameter(request,acpstemp.getName()).trim().equalsIgnoreCase("")))
					{
						// integer parameter
						if(fpstemp.getType()==2)
						{
							String temp=getParameter(request,acpstemp.getName()).trim();
							// Integer.valueOf on the trimmed text, e.g. 12 from 12 followed by a
							// space, while abc throws NumberFormatException and the error page
							// asks for an integer.
							acpstemp.setValue(Integer.valueOf(temp));			
						}
						// string parameter
						if(fpstemp.getType()==1)
							{
								String temp=getParameter(request,acpstemp.getName()).trim();
								acpstemp.setValue(temp);
							}
						// boolean parameter
						if(fpstemp.getType()==4)
						{
							String temp=getParameter(request,acpstemp.getName()).trim();
							// Boolean.valueOf is true only for true in any letter case. Any other
							// text, such as yes, stores false.
							acpstemp.setValue(Boolean.valueOf(temp));
						}
					}
					// A blank field for a parameter that has a value clears it: the actual
					// parameter is removed, and a newly created one for the same formal parameter
					// takes its place.
					if(getParameter(request,acpstemp.getName()).trim().equalsIgnoreCase("") && acpstemp.hasValue())
					{
						actparams.remove(fpstemp);
						actparams.newActualParameter(fpstemp);
					}
				}				
				request.setAttribute("PageID","style.jsp");
				getServletContext().getRequestDispatcher("/jsp/style.jsp?TransformDefinition=all&BeanType=all").forward(request, response);	
				return;
			}
			catch (java.lang.NumberFormatException e)
			{
				transdef=null;
				sl=null;
				request.setAttribute("PageID","style_parameters.jsp");
				request.setAttribute("ErrorString","Error:Please enter and Integer value for Integer Parameters");
				getServletContext().getRequestDispatcher("/jsp/style_parameters.jsp").forward(request, response);	
				return;
			}
			
			catch (Exception e)
			{
				transdef=null;
				sl=null;
				request.setAttribute("PageID","style_parameters.jsp");
				request.setAttribute("ErrorString",e.getMessage());
				getServletContext().getRequestDispatcher("/jsp/style_parameters.jsp").forward(request, response);	
				return;
			}
		}
		
		else if(pageid != null && pageid.equalsIgnoreCase("style_layouts"))
		{
			request.setAttribute("PageID","style_layouts.jsp");
			rd=getServletContext().getRequestDispatcher("/jsp/style_layouts.jsp?StyleName="+StyleName+"&TransformDefintion="+TransformDefinition);
			if((getParameter(request, "cancel_edit_style_layout")) != null || (getParameter(request, "cancel_add_style_layout")) != null)
			{
				rd.forward(request,response);
				return;
			}
			if((getParameter(request, "ok_edit_style_layout")) != null || (getParameter(request, "ok_add_style_layout")) != null)
			{
				try
				{
					// A non-blank LayoutIndex edits the layout at that position, while a blank or
					// missing one appends a new layout to the style.
					String LayoutIndex = getParameter(request,"LayoutIndex");
					String LayoutOrder = getParameter(request,"LayoutOrder");
					String LayoutLocator = getParameter(request,"LayoutLocator");

					Layout lt = null;
					if( (LayoutIndex != null) && (LayoutIndex.trim().length() > 0) )
						lt = stylecatalog.getStyles().getStyle(StyleName).getLayouts().getLayout(Integer.parseInt(LayoutIndex));
					else
						lt = stylecatalog.getStyles().getStyle(StyleName).getLayouts().newLayout();

					if( lt != null )
					{
						// LayoutOrder must be an integer: parseInt of, for example, 3 sets order
						// 3, and anything else gives the Layout Order error. The layout source is
						// looked up by LayoutSourceDefinition.
						lt.setOrder(Integer.parseInt(LayoutOrder));	
						lt.setLayoutSourceDefn(stylecatalog.getLayoutSourceDefns().getLayoutSourceDefn(LayoutSourceDefinition));
						lt.setLayoutLocator(LayoutLocator);
					}
					
					rd.forward(request,response);
					return;
				}
				catch (java.lang.NumberFormatException e)
				{
					request.setAttribute("ErrorString","Error:Please Enter Integer value for Layout Order");
					rd.forward(request,response);
					return;
				}
				catch (Exception e)
				{
					request.setAttribute("ErrorString",e.getMessage());
					rd.forward(request,response);
					return;
				}
			}
		}
		
		else if(pageid != null && pageid.equalsIgnoreCase("add_style") && (getParameter(request, "ok_AddStyle")) != null)
		{
			try
				{
					stylecatalog = (StyleCatalog)session.getAttribute("StyleCatalog");
					Style stl=stylecatalog.getStyles().newStyle(StyleName);
					stl.setDescription(StyleDescription);
					TransformDefns tdefs=stylecatalog.getTransformDefns();
					try
					{
						TransformDefn transdef = tdefs.getTransformDefn(TransformDefinition);
						stl.setTransformDefn(transdef);
					}
					catch (java.lang.IllegalArgumentException e)
					{
						request.setAttribute("ErrorString","Please specify a valid Transform Definition.");
						request.setAttribute("PageID","add_style.jsp");
						getServletContext().getRequestDispatcher("/jsp/add_style.jsp").forward(request, response);	
						return;
					}
					request.setAttribute("PageID","style_parameters.jsp");
					session.setAttribute("StyleCatalog",stylecatalog);
					/** go on to the style parameters through this servlet **/
					getServletContext().getRequestDispatcher("/servlet/Styles?StyleParameters=yes&TransformDefinition="+TransformDefinition+"&StyleName="+StyleName).forward(request, response);	
					return;
				}
			catch (Exception e)
				{		
					request.setAttribute("ErrorString",e.getMessage());
					request.setAttribute("PageID","add_style.jsp");
					getServletContext().getRequestDispatcher("/jsp/add_style.jsp").forward(request, response);	
					return;
				}
		}
		
		else if(pageid != null && pageid.equalsIgnoreCase("add_style") && (getParameter(request, "cancel_AddStyle")) != null)
		{
			     request.setAttribute("PageID","style.jsp");
		         getServletContext().getRequestDispatcher("/jsp/style.jsp?TransformDefinition=all&BeanType=all").forward(request, response);	
		         return;
		}
		
		else if(pageid != null && pageid.equalsIgnoreCase("style_parameters") && (getParameter(request, "cancel_StyleParameters")) != null)
		{
			request.setAttribute("PageID","style.jsp");
	         getServletContext().getRequestDispatcher("/jsp/style.jsp?TransformDefinition=all&BeanType=all").forward(request, response);	
	         return;
		}
		
		 else if(pageid != null && pageid.equalsIgnoreCase("style_parameters") && (getParameter(request, "RemoveAll")) != null)
		 {
		 	try
		 	{
		 		ActualParameters actparams=stylecatalog.getStyles().getStyle(StyleName).getActualParams();				
		 		int count=actparams.getCount();
		 		String names[]=new String[count];
		 		for(int i=0;i<count;i++)
		 		{
		 			ActualParameter acptemp=actparams.getActualParameter(i);
		 			if(acptemp.getFormalParam()==null)
		 				names[i]=acptemp.getName();
		 		}
		 		for(int i=0;i<names.length;i++)
		 		{
		 			if(names[i]!=null)
		 				actparams.remove(names[i]);
		 		}
		 		request.setAttribute("PageID","style_parameters.jsp");
		 		getServletContext().getRequestDispatcher("/jsp/style_parameters.jsp").forward(request, response);	
		 		return;			 		
		 	}
		 	catch(java.lang.IllegalArgumentException e)
		 	{
		 		request.setAttribute("ErrorString",e.getMessage());
		 		request.setAttribute("PageID","style_parameters.jsp");
		 		getServletContext().getRequestDispatcher("/jsp/style_parameters.jsp").forward(request, response);	
		 		return;
		 	}
		 	catch(Exception e)
		 	{
		 		request.setAttribute("ErrorString",e.getMessage());
		 		request.setAttribute("PageID","style_parameters.jsp");
		 		getServletContext().getRequestDispatcher("/jsp/style_parameters.jsp").forward(request, response);	
		 		return;
		 	}
		 }
		
		
		else if(pageid != null && pageid.equalsIgnoreCase("transform"))
		{			
			request.setAttribute("PageID","transform.jsp");
			getServletContext().getRequestDispatcher("/jsp/transform.jsp").forward(request, response);	
			return;
		}
		
		else if(pageid != null && pageid.equalsIgnoreCase("layout_parser"))
		{			
			request.setAttribute("PageID","layout_parser.jsp");
			getServletContext().getRequestDispatcher("/jsp/layout_parser.jsp").forward(request, response);	
			return;
		}

		else if(pageid != null && pageid.equalsIgnoreCase("layout_source"))
		{
			request.setAttribute("PageID","layout_source.jsp");
			getServletContext().getRequestDispatcher("/jsp/layout_source.jsp").forward(request, response);	
			return;
		}
		
		else if(pageid != null && pageid.equalsIgnoreCase("style"))
		{			
			request.setAttribute("PageID","style.jsp");
			getServletContext().getRequestDispatcher("/jsp/style.jsp").forward(request, response);	
			return;
		}
		
		else if(pageid != null && pageid.equalsIgnoreCase("transform_parameters") && (getParameter(request, "cancel_transform_parameters")) != null)
			{
				request.setAttribute("PageID","transform.jsp");
				getServletContext().getRequestDispatcher("/jsp/transform.jsp").forward(request, response);	
				return;
			}
		
		else if(pageid != null && pageid.equalsIgnoreCase("transform_rename") && TransformDefinition!=null && (getParameter(request, "ok_rename_transform")) != null)					
		{
			if(TransformDefinition.equalsIgnoreCase(old_TransformDefinition))
			{
				request.setAttribute("PageID","transform.jsp");
				getServletContext().getRequestDispatcher("/jsp/transform.jsp").forward(request,response);
		        return;
			}
			else
			{
				request.setAttribute("PageID","confirm.jsp");
		        request.setAttribute("confirm","Rename_Transform_Name");
		        rd=getServletContext().getRequestDispatcher("/jsp/confirm.jsp?TransformDefinition="+TransformDefinition);
			}
		}
		else if(pageid != null && pageid.equalsIgnoreCase("transform_parameters") && TransformDefinition!=null && ((getParameter(request,"apply_transform_parameters")!=null)||(getParameter(request, "finish_transform_parameters")) != null))
		{
			request.setAttribute("PageID","confirm.jsp");
            request.setAttribute("confirm","Rename_Transform_Class");
            try
			{
                TransformDefn transdef=((StyleCatalog)session.getAttribute("StyleCatalog")).getTransformDefns().getTransformDefn(TransformDefinition);
				Transform trs = null;
				try {
					Class ct = Class.forName(className);
					trs = (com.ralrerix.web.transform.Transform)ct.newInstance();
				}
				catch (Exception e) {
					request.setAttribute("PageID","transform_parameters.jsp");
					request.setAttribute("ErrorString","Unable to create transform instance. Please check the class path.");
					getServletContext().getRequestDispatcher("/jsp/transform_parameters.jsp").forward(request, response);	
					return;
				}
				// The confirm URL carries apply_transform_parameters=yes or
				// finish_transform_parameters=yes. The Rename_Transform_Class branch below reads
				// these flags back to pick the page that follows.
				if(!className.equalsIgnoreCase(transdef.getImplClassName()))
				{
					if(getParameter(request,"apply_transform_parameters")!=null)
						rd=getServletContext().getRequestDispatcher("/jsp/confirm.jsp?TransformDefinition="+TransformDefinition+"&apply_transform_parameters=yes");
					if(getParameter(request,"finish_transform_parameters")!=null)
						rd=getServletContext().getRequestDispatcher("/jsp/confirm.jsp?TransformDefinition="+TransformDefinition+"&finish_transform_parameters=yes");
					if(rd!=null)
					{
						rd.forward(request,response);
						return;
					}
				}
				else
				{
					if(getParameter(request,"apply_transform_parameters")!=null)
						rd=getServletContext().getRequestDispatcher("/jsp/transform_parameters.jsp?TransformDefinition="+TransformDefinition);
					if(getParameter(request,"finish_transform_parameters")!=null)
						rd=getServletContext().getRequestDispatcher("/jsp/transform.jsp");
					if(rd!=null)
					{
						rd.forward(request,response);
						return;
					}
				}
			}
			catch (Exception e)
			{
				request.setAttribute("PageID","transform_parameters.jsp");
				request.setAttribute("ErrorString",e.getMessage());
				getServletContext().getRequestDispatcher("/jsp/transform_parameters.jsp").forward(request, response);	
				return;
			}			
		}
		
		else if(pageid != null && pageid.equalsIgnoreCase("transform_rename") && (getParameter(request, "cancel_rename_transform")) != null)
		{
			request.setAttribute("PageID","transform.jsp");
			getServletContext().getRequestDispatcher("/jsp/transform.jsp").forward(request,response);
	        return;
		}
		else if(pageid != null && pageid.equalsIgnoreCase("style_rename") && (getParameter(request, "cancel_rename_style")) != null)
		{
			request.setAttribute("PageID","style.jsp");
			getServletContext().getRequestDispatcher("/jsp/style.jsp?TransformDefinition=all&BeanType=all").forward(request,response);
	        return;
		}
		else if(pageid != null && pageid.equalsIgnoreCase("style_rename") && (getParameter(request, "ok_rename_style")) != null)
		{
			try
			{
				stylecatalog = (StyleCatalog)session.getAttribute("StyleCatalog");
				com.ralrerix.web.transform.Styles styles=stylecatalog.getStyles();
				TransformDefns tdefs=stylecatalog.getTransformDefns();
				for(int g=0;g<styles.getCount();g++)
				{
					Style styl=styles.getStyle(g);
					TransformDefn transdef = tdefs.getTransformDefn(TransformDefinition);
					if(styl.getName().equalsIgnoreCase(old_StyleName))
					{
						
						// setName gets true when the new name equals the old one ignoring case,
						// and false otherwise. For example, renaming main to Main passes true, and
						// renaming main to print passes false.
						if(old_StyleName.equalsIgnoreCase(StyleName))
						{
							styl.setName(StyleName.trim(),true);
						}
						else
						{
							styl.setName(StyleName.trim(),false);
						}
						styl.setDescription(StyleDescription.trim());
						styl.setTransformDefn(transdef);
						break;
					}
				}		
				request.setAttribute("PageID","styles.jsp");
				getServletContext().getRequestDispatcher("/jsp/style.jsp?TransformDefinition=all&BeanType=all").forward(request,response);
		        return;
			}
				
			catch (IllegalArgumentException e)
			{
				request.setAttribute("PageID","style_rename.jsp");
				request.setAttribute("ErrorString","Error:"+e.getMessage());
				getServletContext().getRequestDispatcher("/jsp/style_rename.jsp?StyleName="+old_StyleName+"&old_StyleName="+StyleName).forward(request,response);
		          return;
			}
			catch (Exception e)
			{
				request.setAttribute("PageID","style_rename.jsp");
				request.setAttribute("ErrorString","Error:"+e.getMessage());
				getServletContext().getRequestDispatcher("/jsp/style_rename.jsp?StyleName="+old_StyleName+"&old_StyleName="+StyleName).forward(request,response);
		        return;
			}
		}
		else if(pageid != null && pageid.equalsIgnoreCase("confirm"))
			{
		
			if(action!=null && action.equalsIgnoreCase("Delete_Transform") && (getParameter(request,"cancel_DeleteTransform")!=null))
			{
				request.setAttribute("PageID","transform.jsp");
				getServletContext().getRequestDispatcher("/jsp/transform.jsp").forward(request, response);	
				return;
			}
			else if(action!=null && action.equalsIgnoreCase("Delete_LayoutParser") && (getParameter(request,"cancel_Delete")!=null))
			{
				request.setAttribute("PageID","layout_parser.jsp");
				getServletContext().getRequestDispatcher("/jsp/layout_parser.jsp").forward(request, response);	
				return;
			}
			else if(action!=null && action.equalsIgnoreCase("Delete_LayoutSource") && (getParameter(request,"cancel_Delete")!=null))
			{
				request.setAttribute("PageID","layout_source.jsp");
				getServletContext().getRequestDispatcher("/jsp/layout_source.jsp").forward(request, response);	
				return;
			}
			
			else if(action!=null && action.equalsIgnoreCase("Delete_Transform") && (getParameter(request,"ok_DeleteTransform_withStyles")!=null))
				{
					try
					{
						TransformDefns taux=stylecatalog.getTransformDefns();
						TransformDefn tempdef=taux.getTransformDefn(TransformDefinition);
						taux.remove(TransformDefinition,true); 
						request.setAttribute("PageID","transform.jsp");
						rd=getServletContext().getRequestDispatcher("/jsp/transform.jsp");
						if(rd!=null)
						{
							rd.forward(request,response);
							return;	
						}
					
					}
					catch(Exception e)
					{
						request.setAttribute("PageID","confirm.jsp");
						request.setAttribute("confirm","Delete_Transform");
						request.setAttribute("ErrorString","Error:"+e.getMessage());
						rd=getServletContext().getRequestDispatcher("/jsp/confirm.jsp?TransformDefinition="+TransformDefinition);
						if(rd!=null)
						{
							rd.forward(request,response);
							return;
						}
					}
				}
			
				else if(action!=null && action.equalsIgnoreCase("Delete_Transform") && (getParameter(request,"ok_DeleteTransform")!=null))
					{
						try
						{
							stylecatalog.getTransformDefns().remove(TransformDefinition);
																							
							request.setAttribute("PageID","transform.jsp");
							rd=getServletContext().getRequestDispatcher("/jsp/transform.jsp");
							if(rd!=null)
							{
								rd.forward(request,response);
								return;	
							}
						}
						catch(Exception e)
						{
							request.setAttribute("PageID","confirm.jsp");
							request.setAttribute("confirm","Delete_Transform");
							request.setAttribute("ErrorString","Error:"+e.getMessage());
							rd=getServletContext().getRequestDispatcher("/jsp/confirm.jsp?TransformDefinition="+TransformDefinition);
							if(rd!=null)
							{
								rd.forward(request,response);
								return;
							}
						}
					}
				else if(action!=null && action.equalsIgnoreCase("Delete_LayoutParser") && (getParameter(request,"ok_Delete")!=null))
				    {
					try
					{
						stylecatalog.getLayoutParserDefns().remove(LayoutParserDefinition);
						request.setAttribute("PageID","layout_parser.jsp");
						rd=getServletContext().getRequestDispatcher("/jsp/layout_parser.jsp");
						
						if(rd!=null)
						{
							rd.forward(request,response);
							return;	
						}
					}
					catch(Exception e)
					{
						request.setAttribute("PageID","confirm.jsp");
						request.setAttribute("confirm","Delete_LayoutParser");
						request.setAttribute("ErrorString","Error:"+e.getMessage());
						rd=getServletContext().getRequestDispatcher("/jsp/confirm.jsp?LayoutParserDefinition="+LayoutParserDefinition);
						if(rd!=null)
						{
							rd.forward(request,response);
							return;
						}
					}
				  }
				else if(action!=null && action.equalsIgnoreCase("Delete_LayoutSource") && (getParameter(request,"ok_Delete")!=null))
			    {
				try
				{
					stylecatalog.getLayoutSourceDefns().remove(LayoutSourceDefinition);
					request.setAttribute("PageID","layout_source.jsp");
					rd=getServletContext().getRequestDispatcher("/jsp/layout_source.jsp");
					
					if(rd!=null)
					{
						rd.forward(request,response);
						return;	
					}
				}
				catch(Exception e)
				{
					request.setAttribute("PageID","confirm.jsp");
					request.setAttribute("confirm","Delete_LayoutSource");
					request.setAttribute("ErrorString","Error:"+e.getMessage());
					rd=getServletContext().getRequestDispatcher("/jsp/confirm.jsp?LayoutSourceDefinition="+LayoutSourceDefinition);
					if(rd!=null)
					{
						rd.forward(request,response);
						return;
					}
				}
			}
					
				else if(action!=null && action.equalsIgnoreCase("Rename_Transform_Class") && (getParameter(request,"cancel_RenameTransformClass")!=null))
				    {
					request.setAttribute("PageID","transform.jsp");
					getServletContext().getRequestDispatcher("/jsp/transform.jsp").forward(request, response);	
					return;
				  }
				else if(action!=null && action.equalsIgnoreCase("Rename_Transform_Class") && (getParameter(request,"ok_RenameTransformClass")!=null)&& TransformDefinition!=null && className!=null && ((getParameter(request,"apply_transform_parameters")!=null)||(getParameter(request, "finish_transform_parameters")) != null))
				{
					try
					{
                        TransformDefn transdef=((StyleCatalog)session.getAttribute("StyleCatalog")).getTransformDefns().getTransformDefn(TransformDefinition);			
						Transform trs = null;
						try {
							Class ct = Class.forName(className);
							trs = (com.ralrerix.web.transform.Transform)ct.newInstance();
							transdef.setImplClassName(className);
						}
						catch (Exception e) {
							request.setAttribute("PageID","transform_parameters.jsp");
							request.setAttribute("ErrorString","Unable to create transform instance. Please check the class path.");
							getServletContext().getRequestDispatcher("/jsp/transform_parameters.jsp").forward(request, response);	
							return;
						}

						if(getParameter(request,"apply_transform_parameters")!=null && getParameter(request,"apply_transform_parameters").equalsIgnoreCase("yes"))
						{
							request.setAttribute("PageID","transform_parameters.jsp");
							getServletContext().getRequestDispatcher("/jsp/transform_parameters.jsp").forward(request, response);	
							return;
						}
						if(getParameter(request,"finish_transform_parameters")!=null && getParameter(request,"finish_transform_parameters").equalsIgnoreCase("yes"))
						{
							request.setAttribute("PageID","transform.jsp");
							getServletContext().getRequestDispatcher("/jsp/transform.jsp").forward(request, response);	
							return;
						}
						getServletContext().getRequestDispatcher("/jsp/SThome.jsp").forward(request, response);	
						return;
					}	
					catch (Exception e)
					{
						request.setAttribute("PageID","transform_parameters.jsp");
						request.setAttribute("ErrorString",e.getMessage());
						getServletContext().getRequestDispatcher("/jsp/transform_parameters.jsp").forward(request, response);	
						return;
					}
				}

				else if(action!=null && action.equalsIgnoreCase("Rename_Transform_Name") && (getParameter(request,"cancel_RenameTransformName")!=null))
				    {
					request.setAttribute("PageID","transform.jsp");
					getServletContext().getRequestDispatcher("/jsp/transform.jsp").forward(request, response);	
					return;
				  }
				else if(action!=null && action.equalsIgnoreCase("Rename_Transform_Name") && (getParameter(request,"ok_RenameTransformName")!=null) && TransformDefinition!=null && old_TransformDefinition!=null)
					{
						try
						{
							stylecatalog.getTransformDefns().getTransformDefn(old_TransformDefinition).setName(TransformDefinition);
							
							request.setAttribute("PageID","transform.jsp");
							getServletContext().getRequestDispatcher("/jsp/transform.jsp").forward(request, response);	
							return;	
						}
						catch(Exception e)
						{
							request.setAttribute("PageID","transform_rename.jsp");
							request.setAttribute("ErrorString",e.getMessage());
							getServletContext().getRequestDispatcher("/jsp/transform_rename.jsp?TransformDefinition="+old_TransformDefinition).forward(request, response);	
							return;
						}
					}
			else
				{
					// A confirm request whose action and button match none of the cases above goes
					// to the home page.
					getServletContext().getRequestDispatcher("/jsp/SThome.jsp").forward(request, response);	
					return;
				}
			}
			else
			{	
				// A pageid that no branch recognises, or a known pageid without a matching button,
				// goes to the home page.
				getServletContext().getRequestDispatcher("/jsp/SThome.jsp").forward(request,response);	
				return;
			}
		
			// Reached only by branches that set rd without forwarding, such as the transform
			// rename confirmation and the style layouts fallback. Branches that leave rd null end
			// here without writing a response.
			if (rd != null)
			{
				rd.forward(request,response);
				return;
			}

		}

	/**
	 * Form posts take the same path as links: every POST is handled by doGet.
	 */
	public void doPost(HttpServletRequest request, HttpServletResponse response)
        				throws ServletException, IOException
	{		
		doGet(request, response);
	}
}
