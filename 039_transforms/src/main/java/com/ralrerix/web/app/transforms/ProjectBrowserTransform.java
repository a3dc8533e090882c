package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.beans.FolderObjectExplorerBean;
import com.ralrerix.web.app.beans.ProjectBrowser;
import com.ralrerix.web.app.beans.XDADataExplorerBean;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.ReportBean;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.beans.WebComponent;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebTable;
import com.ralrerix.web.transform.FormalParameter;
import com.ralrerix.web.transform.FormalParameterAnnotation;
import com.ralrerix.web.transform.KeyDoesNotExistException;
import com.ralrerix.web.transform.TransformDoesNotExistException;

/**
 * <code>ProjectBrowserTransform</code> transforms the <code>ProjectBrowser</code>
 * object, rendering the user's View selection appropriately.
 *
 */
public class ProjectBrowserTransform extends AbstractAppTransform {
	/** The CLASS NAME for logging */
	private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.ProjectBrowserTransform";

	/** Transform formal parameter that defines the style to use to render the all objects browser */
	public FormalParameter objectBrowserStyle = addFormalParameter(FP_OBJECT_BROWSER_STYLE, 
																 1,
																 "allObjectBrowserViewMode",
																 "Indicates the name of the preference that points to the syle the object browser to use");
	/**
	 * These are assigned in the constructor, not in their declarations.
	 */
	public FormalParameter objectBrowserListStyle;
	public FormalParameter objectBrowserTreeStyle;
	public FormalParameter objectBrowserHTMLStyle;
	public final static String FP_OBJECT_BROWSER_STYLE = "objectBrowserStyle";
	public final static String FP_OBJECT_BROWSER_LIST_STYLE = "objectBrowserListStyle";
	public final static String FP_OBJECT_BROWSER_TREE_STYLE = "objectBrowserTreeStyle";
	public final static String FP_OBJECT_BROWSER_HTML_STYLE = "objectBrowserHTMLStyle";

    /**
	 * Default constructor for class
	 */
	public ProjectBrowserTransform() {		
		// The first parameter is created in its field initializer, which runs before this
		// constructor, so only its annotation is set here.
		setAnnotation(objectBrowserStyle, FormalParameterAnnotation.USABLE);
		
		objectBrowserListStyle = addFormalParameter(ProjectBrowserTransform.FP_OBJECT_BROWSER_LIST_STYLE,
										 1,
										 "AllObjectBrowserListStyle",
										 "Indicates the name of the style that the object browser to use when rendering as a list");
		setAnnotation(objectBrowserListStyle, FormalParameterAnnotation.USABLE);
		
		objectBrowserTreeStyle = addFormalParameter(ProjectBrowserTransform.FP_OBJECT_BROWSER_TREE_STYLE,
										 1,
										 "AllObjectBrowserTreeStyle",
										 "Indicates the name of the style that the project browser to use when rendering as a tree");
		setAnnotation(objectBrowserTreeStyle, FormalParameterAnnotation.USABLE);
		
		objectBrowserHTMLStyle = addFormalParameter(ProjectBrowserTransform.FP_OBJECT_BROWSER_HTML_STYLE,
										 1,
										 "AllObjectBrowserHTMLStyle",
										 "Indicates the name of the style that the project browser to use when rendering in HTML mode");
		setAnnotation(objectBrowserHTMLStyle, FormalParameterAnnotation.USABLE);
    }

	/**
	 * This method is called when the bean has all the information it needs to
	 * render successfully. It renders the data explorer or the folder object
	 * explorer child bean.
	 *
	 * @param outputStream stream to output HTML to
	 */
	public void transformForRequestSuccessful( MarkupOutput outputStream ) {
		// Decide which viewmode to render in.
		if (this._bean.getChildCount() == 1) {
			// re-render the child bean for sort & page. Catch the exception.
			try {
				// With a single child, the XDA explorer is used only when there is no folder
				// explorer child; in every other case the folder explorer is rendered.
				if(this._bean.getChildByClass(FolderObjectExplorerBean.class) == null &&
						this._bean.getChildByClass(XDADataExplorerBean.class) != null) {
					XDADataExplorerBean oeb = (XDADataExplorerBean) this._bean.getChildByClass(XDADataExplorerBean.class);

					outputStream.append(oeb.generateOutput());
				} else {
					this.renderFolderObjectExplorer(outputStream);
				}
			} catch (Exception e) {
				// Errors in rendering the single child are written into the output and not
				// rethrown.
				this.displayError(outputStream, ProjectBrowserTransform.CLASS_NAME, "transformForRequestSuccessful", e);
			}
		} else if (((ProjectBrowser)this._bean).isDataExplorerOpen()) {
			// for data explorer, check if it's in block mode
			// and set to render child bean into full block.
			if (this.isBlockMode() && !this.isTreeRequest()) {
				// In block mode, except for tree requests, the child is rendered as a full block,
				// not as a sub-block.
				setRenderSubBlock(false);
			}

			// Then, render the DataExplorerBean
			this.renderBean(outputStream, "deb");
		} else {

			// Decide which viewmode to render in.

			// If the user is viewing a report, take them back to the report, and not the DE
			// The only exception to this is if the report in question is an XDA report.
			// In which a user is allowed to go to the DE.
			WebComponent targetBean = ((ProjectBrowser)this._bean).getTargetBean();
			boolean isXDAReport = false;
			if (targetBean != null) {
				if (targetBean instanceof ReportBean) {
					ReportBean rb = (ReportBean)targetBean;
					// Check if we are dealing with an XDA report
					try {
						WebTable table = (WebTable)rb.getReportInstance().getSourceTable();
						if(table != null) {
							// XDA type 2 marks the report as XDA, and only then does the user go
							// to the data explorer.
							isXDAReport = (table.getXDAType() == 2);
						}

					} catch (WebObjectsException e) {
						// render the error
						this.displayError(outputStream, ProjectBrowserTransform.CLASS_NAME, "transformForRequestSuccessful", e);
					} catch (WebBeanException wbe) {
						// After an error, isXDAReport stays false, so rendering falls through to
						// the folder explorer.
						this.displayError(outputStream, ProjectBrowserTransform.CLASS_NAME, "transformForRequestSuccessful", wbe);
					}
				}
			}

			// If we just op'ed a XDA report, then you should case on that, if not, render the other style
			if (isXDAReport) {
				// Assumes an XDA data explorer child exists; if it is missing, a
				// NullPointerException is thrown.
				XDADataExplorerBean oeb = (XDADataExplorerBean) this._bean.getChildByClass(XDADataExplorerBean.class);

				outputStream.append(oeb.generateOutput());
			} else {
				// render FolderObjectExplorerBean, regardless of block or inline mode.
				try {
					// Failures here are only logged at SEVERE and nothing is written to the
					// output.
					this.renderFolderObjectExplorer(outputStream);
				} catch (Exception e) {
					// we can not render the FolderObjectExplorerBean, someting must be wrong
					Log.logger.logp(
						Level.SEVERE,
						ProjectBrowserTransform.CLASS_NAME,
						"transformForRequestSuccessful",
						"can not render the FolderObjectExplorerBean", e);
				}
			}
		}
	}

	private boolean isTreeRequest() {
		boolean result = false;
		// Only the literal value "true" of the isTreeRequest key counts; a missing context or
		// missing keys give false.
		if(getAppContext() != null && getAppContext().getRequestKeys() != null)
			result = "true".equals(getAppContext().getRequestKeys().getValue("isTreeRequest"));

		return result;
	}
	
	/**
	 * renders the FolderObjectExplorerBean
	 * 
	 * @param outputStream
	 * @throws KeyDoesNotExistException
	 * @throws TransformDoesNotExistException
	 */
	private void renderFolderObjectExplorer(MarkupOutput outputStream) throws KeyDoesNotExistException, TransformDoesNotExistException {	   
        // render FolderObjectExplorerBean, regardless of block or inline mode.
	    if(isDhtml()) {
	    	// Tree, list or HTML style is chosen from DHTML mode and the "obDF" browser setting,
	    	// and each style comes from its own formal parameter.
	    	if(shouldRenderAllObjectsAsTree()) {
	    		// If we are simply transforming this and then hand it off to a different
	    		// transform to actually do rendering we should not cause blocking.
	    		if (this.isBlockMode() && !this.isTreeRequest()) {
					setRenderSubBlock(false);
				}
	    		// In tree mode the sub-block is turned off only in block mode for non-tree
	    		// requests; in list mode it is always turned off.
	    		renderBean(outputStream, _bean.getChildByClass(FolderObjectExplorerBean.class), getStringValue(objectBrowserTreeStyle));
	    	} else {
	    		setRenderSubBlock(false); // never block in list mode!
	    		renderBean(outputStream, _bean.getChildByClass(FolderObjectExplorerBean.class), getStringValue(objectBrowserListStyle));
	    	}
	    	
	    } else {
	    		// HTML mode leaves the sub-block setting as it is.
	    		renderBean(outputStream, _bean.getChildByClass(FolderObjectExplorerBean.class), getStringValue(objectBrowserHTMLStyle));
	    }
	    
	}
	
	/**
	 * This method should be overridden in the Transform subclass to provide a
	 * one-line description of the functionality of the Transform.
	 *
	 * @return String representing transform description
	 */
	public String getDescription() {
		String desc = "Project Browser";

		return desc;
	}

	/**
	 * Return the class object of the supported bean.
	 *
	 * @return The associated class.
	 */
	public Class getSupportedBeanType() {
		Class cls = ProjectBrowser.class;
		if(Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASS_NAME, "getSupportedBeanType",
							"Property value", cls);

		return cls;
	}

	/**
	 * The <code>shouldRenderAllObjectsAsTree</code> method determines if the all objects browser should
	 * render in tree mode.
	 *
	 * @return True if it should render as a tree
	 */
	private boolean shouldRenderAllObjectsAsTree() {
		boolean retVal = false;

        // render FolderObjectExplorerBean as a tree if the browser settings say so
		if ("tree".equals(this.getAppContext().getBrowserSettings().getValue("obDF")))
			retVal = true;

		return retVal;
	}
}
