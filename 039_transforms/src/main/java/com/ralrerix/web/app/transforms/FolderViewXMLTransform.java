package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.xml.XMLBuilder;
import com.ralrerix.utils.xml.XMLUtils;
import com.ralrerix.web.app.utils.HTTPHelper;
import com.ralrerix.web.app.utils.ObjectPathHelper;
import com.ralrerix.web.app.utils.ShortcutHelper;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.objects.WebFolder;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebShortcut;

/**
 * Renders folder content as XML. For shortcuts, the ID, type and subtype come from the shortcut's
 * target.
 */
public class FolderViewXMLTransform extends FolderViewTransform
{

    /**
     * Rendering the Object Name (which corresponds to the WebObjectInfo.name value)
     * 
     * @param out
     *            MarkupOutput
     * @param obj_inst
     *            WebObjectInfo
     */
	public void renderObjectName(MarkupOutput out, WebObjectInfo obj_inst)
    {      
        // Check if the object is a WebShortcut.
        out.append(XMLUtils.escapeString(ShortcutHelper.getEffectiveName(getAppContext(), obj_inst)));
    }

    /**
     * Rendering the Object Description (which corresponds to the WebObjectInfo.description value)
     * 
     * @param out
     *            MarkupOutput
     * @param obj_inst
     *            WebObjectInfo
     */
	public void renderObjectDescription(MarkupOutput out, WebObjectInfo obj_inst)
    {
        // Check if the object is a WebShortcut.
        out.append(XMLUtils.escapeString(ShortcutHelper.getEffectiveDescription(getAppContext(), obj_inst)));
    }

    /**
     * Rendering the Object ID (which corresponds to the WebObjectInfo.objectID value)
     * 
     * @param out
     *            MarkupOutput
     * @param obj_inst
     *            WebObjectInfo
     */
	public void renderObjectID(MarkupOutput out, WebObjectInfo obj_inst)
    {
	    // Check if the object is a WebShortcut.
        WebObjectInfo resolvedObj = resolveObj(obj_inst);
        // For a shortcut, the target's ID is written, not the shortcut's own.
        out.append(resolvedObj.getID());
    }

    /**
     * Rendering the Object Type (which corresponds to the WebObjectInfo.objecType value).
     * 
     * @param out
     *            MarkupOutput
     * @param obj_inst
     *            WebObjectInfo
     */
	public void renderObjectType(MarkupOutput out, WebObjectInfo obj_inst)
    {
        // Check if object is a WebShortcut
        WebObjectInfo resolvedObj = resolveObj(obj_inst);
        // Type and subtype also describe the resolved target, so they stay consistent with the
        // rendered ID.
        out.append(String.valueOf(resolvedObj.getType()));
    }

    /**
     * Rendering the Object SubType
     * 
     * @param out
     *            MarkupOutput
     * @param obj
     *            WebObjectInfo
     */
	public void renderObjectSubType(MarkupOutput out, WebObjectInfo obj)
    {
        WebObjectInfo resolvedObj = resolveObj(obj);
        out.append(String.valueOf(resolvedObj.getSubType()));
    }

    /**
     * render the empty shell (ie root block) of the xml document <website> <page> <action/>
     * ...here ... </page> </website>
     * 
     * @param markup
     *            MarkupOutput
     */
    public void renderShell(MarkupOutput markup)
    {
        checkStatus(markup);
    }
    
    public void renderCurFolderName(MarkupOutput out)
    {
    	WebFolder curFolder=null;
    	String specialName = null;
    	
    	// Every failure path writes an empty string and returns, so no partial name is emitted.
    	try {
            curFolder=getFolderBean().getFolderObject();
    	} catch (WebBeanException e) {
    		out.append("");
    		return;
		}
    	
		try {
			specialName = getSpecialFolderName(curFolder);
		}
		catch (WebObjectsException e) {
			out.append("");
			return;
		}
		
	    // A null special name means an ordinary folder, an empty one a root whose project has no
	    // alias; both are named through ShortcutHelper.
	    if (StringUtils.isEmpty(specialName)) {
	    	out.append(XMLUtils.escapeString(ShortcutHelper.getEffectiveName(getAppContext(), resolveObj(curFolder))));
	    }
	    else {
	        out.append(XMLUtils.escapeString(specialName));
	    }
    }

    public void renderCurFolderID(MarkupOutput out)
    {
        try {
            out.append(getFolderBean().getObjectID());
    	} catch (WebBeanException e) {
    		out.append("");
		}    	
    }
    
    /**
     * render the current folder access granted
     * @param out
     *            MarkupOutput
     */
    public void renderCurFolderAccessGranted(MarkupOutput out) {
    	try {
			WebObjectInfo info = getFolderBean().getObjectInfo();
			if (info != null) {
				out.append(info.getAccessGranted());
			}
		} catch (WebBeanException e) {
			out.append("");
		}
    }

    /**
     * render the item access granted
     * @param out
     *            MarkupOutput
     */    
    public void renderObjectAccessGranted(MarkupOutput out, WebObjectInfo obj_inst) {
		out.append(obj_inst.getAccessGranted());
	}
    
    protected boolean isObjectVisible(WebObjectInfo folderItem)
    {
        return true;
    }
    
    /**
	 * Render Shortcut information (portion of the XML   corresponding to a shortcut) 
	 * 
	 * @param  out - a MarkupOutput
	 * @param  fld_obj, a WebObjectInfo
	 */
    public void renderShortcutInfo(MarkupOutput out, WebObjectInfo fld_obj) {
	
		// Mark shortcuts in the output
		if ( isShortcut(fld_obj) ) {
			// Emitted only for shortcuts. Ordinary items get no srtct element.
			out.append("<srtct>1</srtct>");
		}
    }
    private WebObjectInfo resolveObj(WebObjectInfo obj) {
        if (isShortcut(obj)) {
            // replace the object by its target.
            WebShortcut ws = (WebShortcut) obj;
            // Only one level is resolved: the target itself is not resolved again.
            return ws.getTarget();
        }
        
        return obj;
    }
	private boolean isShortcut(WebObjectInfo obj) {
	    if (obj instanceof WebShortcut) {
	        return true;
	    }
	    return false;
	}
    /**
     * Renders the path of the current folder.
     * 
     * @param out
     *            MarkupOutput
     */
    public void renderCurFolderPath(MarkupOutput out)
    {
    	WebFolder webfolder;
    	try {
            webfolder=getFolderBean().getFolderObject();
    	} catch (WebBeanException e) {
    		out.append("");
    		return;
		}

        // The path is rendered into a separate builder so that a failure midway appends nothing to
        // out.
        XMLBuilder tmp_xml=new XMLBuilder();
        try {
        	ObjectPathHelper.renderObjectPath(tmp_xml, webfolder,getAppContext());
        } catch (WebObjectsException e) {
        	return;
    	}
        out.append(tmp_xml);
    }
        
	private String getSpecialFolderName(WebFolder f) throws WebObjectsException
	{
		boolean isRoot = false;
		if (getFolderBean() != null) {
		    // isRoot is read only when a folder bean exists, and otherwise stays false.
		    isRoot = f.isRoot();
		}
		return FolderPathRenderHelper.getSpecialFolderName(f, this.getAppContext(), isRoot, this.getProjectName());
	}
	
    private String getProjectName() {
    	// The project alias is fetched from the active session and cached. While it stays empty,
    	// later calls retry the lookup.
    	if (StringUtils.isEmpty(_projectName) && (this.getAppContext() != null)) {
			WebIServerSession iss = this.getAppContext().getAppSessionManager().getActiveSession();
			if (iss != null) {
				_projectName = HTTPHelper.getProjectAlias(iss);
			}
    	}
    	return _projectName;
    }

    private String _projectName;
}
