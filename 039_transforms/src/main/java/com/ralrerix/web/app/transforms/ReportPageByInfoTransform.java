package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.ReportBean;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.objects.WebGridHeaders;
import com.ralrerix.web.objects.WebHeader;
import com.ralrerix.web.objects.WebHeaders;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebTitle;
import com.ralrerix.web.tags.Tag;
import com.ralrerix.web.tags.TagsFactory;
import com.ralrerix.web.transform.FormalParameter;
import com.ralrerix.web.transform.FormalParameterAnnotation;

/**
 * The Transform displays the page by information for a RalreRix Report.
 * 
 * <p>
 * Description of formal parameters this Transform provides<br>
 * -isPlainText:
 *      It is used in the transform to specify whether display in plain text or html. It is a boolean data type
 *      and the default value is false which means it will display in html.
 * -infoTitle:
 *      It is used in the transform to specify the title for this section. It may be the string for the label of
 *      or the display text for some button. The type of it is string and the default value is empty string.  
 * -displayInSingleLine:
 *      It is used in the transform to specify whether display all the pageby elements in one line or seperate lines. 
 *      It is a boolean data type and the default value is true which means it will display in one line.
 * -displayWhenNone:
 *      It is used in the transform to specify whether display when there is no pageby elements. It is a boolean data
 *      type and the default value is true which means it will display even there is no pageby elements.   
 */
public class ReportPageByInfoTransform extends AbstractReportTransform
{
	private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.ReportPageByInfoTransform";
	/**
	 * It is used in the transform to specify whether display in plain text or
	 * html. It is a boolean data type and the default value is false which
	 * means it will display in html.
	 */
	protected FormalParameter isPlainText = 
		addFormalParameter("isPlainText",4,Boolean.FALSE,
				"It is used in the transform to specify whether display in plain text or html."); 
	
	/**
	 * It is used in the transform to specify the title for this section. It may
	 * be the string for the label of or the display text for some button. The
	 * type of it is string and the default value is empty string.
	 */
	protected FormalParameter infoTitle =
		addFormalParameter("infoTitle",1,"",
				"It is used in the transform to specify the title for this section."); 
	
	/**
	 * It is used in the transform to specify whether display all the pageby
	 * elements in one line or seperate lines. It is a boolean data type and the
	 * default value is true which means it will display in one line.
	 */
	protected FormalParameter displayInSingleLine = 
		addFormalParameter("displayInSingleLine",4,Boolean.TRUE,
				"It is used in the transform to specify whether display all the pageby elements in one line or seperate lines."); 
	
	/**
	 * It is used in the transform to specify whether display when there is no
	 * pageby elements. It is a boolean data type and the default value is true
	 * which means it will display even there is no pageby elements.
	 */
	protected FormalParameter displayWhenNone = 
		addFormalParameter("displayWhenNone",4,Boolean.TRUE,
				"It is used in the transform to specify whether display when there is no pageby elements."); 
	
	private String _cssPageByTitle = "";
	private boolean _autoPageBy = false;
	
	
	public ReportPageByInfoTransform(){
		super();
		setAnnotation(isPlainText,FormalParameterAnnotation.USABLE);
		setAnnotation(infoTitle,FormalParameterAnnotation.USABLE);
		setAnnotation(displayInSingleLine,FormalParameterAnnotation.USABLE);
		setAnnotation(displayWhenNone,FormalParameterAnnotation.USABLE);
		setAnnotation(appliesTo,FormalParameterAnnotation.NOT_USED);
		setAnnotation(cssFile,FormalParameterAnnotation.NOT_USED);
		setAnnotation(dragMode,FormalParameterAnnotation.NOT_USED);
		setAnnotation(iframeEnabled,FormalParameterAnnotation.NOT_USED);
		setAnnotation(orientation,FormalParameterAnnotation.NOT_USED);
		setAnnotation(orientationsAllowed,FormalParameterAnnotation.NOT_USED);
		setAnnotation(resizeLevel,FormalParameterAnnotation.NOT_USED);
		setAnnotation(type,FormalParameterAnnotation.NOT_USED);
		setAnnotation(width,FormalParameterAnnotation.NOT_USED);
	}
	
	public void initializeCss() 
	{	
		final String METHOD_NAME = "initializeCss";
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, METHOD_NAME);
		
		super.initializeCss();
		
		_cssPageByTitle = _cssPrefix + "pageby-title";
		
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, METHOD_NAME);
	}	
	
	/* (non-Javadoc)
	 * @see com.ralrerix.web.transform.CompoundElementTransform#transformForRequestSuccessful(com.ralrerix.web.beans.MarkupOutput)
	 */
	public void transformForRequestSuccessful(MarkupOutput out) {
		final String METHOD_NAME = "transformForRequestSuccessful";
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, METHOD_NAME, new Object[]{out});
		
		try{
			ReportBean report = getReportBean();
			// When displayWhenNone is false, the title and info are rendered only if the grid has
			// at least one page-by header; the second displayWhenNone call only repeats the first
			// test.
			if( displayWhenNone() || (!displayWhenNone() && isPageByExisting(report) )){
				renderPageByTitle(out, report);
				renderPageByInfo(out, report);			
			}
		}catch (Exception ex)  {
			// Any exception from the title or info rendering is caught here, so markup written
			// before the failure stays in the output and the error text follows it.
			displayError(out, this.getClass().getName(), METHOD_NAME , ex, getDescriptor(811), ex.getMessage());
		} 		
		
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, METHOD_NAME);
	}
	private void renderPageByTitle(MarkupOutput out, ReportBean report){
		final String METHOD_NAME = "renderPageByTitle";
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, METHOD_NAME, new Object[]{out, report});
		// The title comes from the infoTitle parameter, whose default is the empty string, in
		// which case nothing is written, not even a line break.
		String title = (String) infoTitle.getValue();
		if(title.length()>0){
			if (isPlainText()) {
				out.append(title);
			} else {
				Tag span = TagsFactory.getInstance().newSpanTag();
				span.setCssClass(_cssPageByTitle);
				// The title is appended as HTML without encoding, unlike the header names below,
				// so markup in infoTitle reaches the page as markup.
				span.getContent().appendHtml(title);
				span.render(out);
			}
			// The break after the title is written only in multi-line mode, so in single-line mode
			// the page-by items follow the title on the same line.
			if(!displayInSingleLine()){
				if (isPlainText()) {
					out.append("\n");
				} else {
					out.append("<BR>");
				}
			}
		}
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, METHOD_NAME);
	}
	
	/**
	 * Returns false both when the grid has no page headers and when reading them throws a
	 * WebObjectsException or WebBeanException, so a failed lookup counts as "no page-by".
	 */
	private boolean isPageByExisting(ReportBean report){
		final String METHOD_NAME = "isPageByExisting";
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, METHOD_NAME, new Object[]{report});
		boolean pageByEexisted = false;
		try{
			WebGridHeaders pageHs = report.getReportData().getWebReportGrid().getPageHeaders();
			if(pageHs!=null && pageHs.size()>0){
				pageByEexisted = true;
			}
		}catch(WebObjectsException e1){
		}catch(WebBeanException e2){
		}
		
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, METHOD_NAME, String.valueOf(pageByEexisted));
		return pageByEexisted;
	}
	
	private void renderPageByInfo(MarkupOutput out, ReportBean report){
		final String METHOD_NAME = "renderPageByInfo";
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, METHOD_NAME, new Object[]{out, report});
	
		// With no page-by, descriptor 2020 is written in place of the header list, and it is
		// wrapped in an "info" span only in HTML mode.
		if(!isPageByExisting(report)){
			if (isPlainText()) {
				out.append(getDescriptor(2020));
			} else {
				out.append("<span class=\"info\">");
				out.append(getDescriptor(2020));
				out.append("</span>");
			}
		}else{						
			try{
				WebGridHeaders pageHs = report.getReportData().getWebReportGrid().getPageHeaders();				
				// The auto-pageby feature changes only where the "; " separator goes in plain
				// single-line text.
				_autoPageBy = report.isFeatureAvailable("auto-pageby");
				if (!isPlainText()) {
					out.append("<span class=\"info\">");
				}
				// lastUnitIndex starts at -1 so that the first header always differs from it and
				// gets its label.
				int lastUnitIndex =-1;
				boolean isFirstElement = true;
				if(pageHs!=null && pageHs.size()>0){					
					for(int i=0; i< pageHs.size(); i++){						
						WebHeaders subHead = pageHs.get(i);
						// Each page header is walked down its chain of current elements through
						// getChildren until it reaches null, and every level adds one item.
						while(subHead != null){
							if (!isPlainText()) {
								out.append("<span>");
							}	
							WebHeader curHeader = subHead.getCurrentElement();
							if(curHeader!=null){
								boolean displayTitle = false;
								// A label is shown only when the unit index changes, so
								// consecutive headers from the same unit share one label.
								if(curHeader.getUnitIndex()!=lastUnitIndex){
									displayTitle =true;
								}
								// The separator goes only before a new label and never before the
								// first item, so the output never starts with a blank or a break.
								if(displayTitle && !isFirstElement) {
									if (isPlainText()) {
										out.append("  ");		
										if (!displayInSingleLine()){
											// In plain text mode the two spaces are always
											// written, and the newline is added only in multi-line
											// mode; in HTML single-line mode nothing is written.
											out.append("\n");
										}
									} else {
										if (!displayInSingleLine()){
											out.append("<BR>");
										}
									}	
								}
									//add the pageby label 
									if(displayTitle) {									
										WebTitle wTitle = curHeader.getTitle();
										String titleStr = "";
										if (!isPlainText()) {
											out.append("<label>");
										}		
										// unit type 2: take the title from the first grid subtitle
										if( wTitle.getWebTemplateUnit().getUnitType() == 2 &&
												wTitle.getGridSubTitles().size()>0){
											// For unit type 2 the label is the name of the first
											// grid subtitle; otherwise, or when there are no
											// subtitles, the unit's alias is used.
											titleStr = wTitle.getGridSubTitles().get(0).getName();
											if (!isPlainText()) {
												// Names are HTML-encoded only in HTML mode; plain
												// text output keeps them unchanged.
												titleStr = HTMLHelper.encode(titleStr);								
											}
											out.append(titleStr);
										}else{
											titleStr = wTitle.getWebTemplateUnit().getAlias();
											if (!isPlainText()) {
												titleStr = HTMLHelper.encode(titleStr);								
											}
											out.append(titleStr);
										}	
										out.append(": ");
										if (!isPlainText()) {
											out.append("</label>");
										}	
										lastUnitIndex =curHeader.getUnitIndex();
									}									
									//append the display name
									String nameStr = curHeader.getDisplayName();
									
									if (!isPlainText()) {
										nameStr = HTMLHelper.encode(nameStr);
									}	
									if (!isPlainText()) {
										out.append("<span>");
									}	
									out.append(nameStr);									
									//append ; 									
									if(isPlainText()&& displayInSingleLine()){
										// With auto-pageby the "; " goes after every item that has
										// children; without it, it goes after the whole header
										// list except the last one (i == size-1), so every level
										// of a chain gets one.
										if((_autoPageBy && curHeader.getChildren()!=null) ||
											(!_autoPageBy  && i!=pageHs.size()-1)){
											out.append("; ");
										}
									}
									if (!isPlainText()) {
										out.append("</span>");
									}
								// If getCurrentElement returns null, subHead is never advanced, so
								// the while loop keeps running on the same header.
								subHead = curHeader.getChildren();
								isFirstElement = false;
							}	
							// This closes the per-level span opened above, and it runs even when
							// there is no current element, so the spans stay balanced.
							if (!isPlainText()) {
								out.append("</span>");
							}	
						}						
					}										
				}
				if (!isPlainText()) {
					out.append("</span>");
				}
			}catch(WebObjectsException e1){
				// A failure while walking the headers leaves the spans opened so far unclosed
				// before the error is shown.
				displayError(out, this.getClass().getName(), METHOD_NAME, e1, getDescriptor(811), e1.getMessage());
			}catch(WebBeanException e2){
				displayError(out, this.getClass().getName(), METHOD_NAME, e2, getDescriptor(811), e2.getMessage());
			}
		}
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, METHOD_NAME);
	}
	
	/**
	 * Whether to display the Report PageBy by infomaiton as a plain text or the
	 * html format control.
	 * 
	 * @return If display in plain text, return true, if display with HTML tags,
	 *         return false.
	 */
	protected boolean isPlainText(){
		final String METHOD_NAME = "isPlainText";
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, METHOD_NAME);

		boolean flag = isTrue(isPlainText); 

		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, METHOD_NAME, String.valueOf(flag));

		return flag;
	}

	/**
	 * Whether to display the Report PageBy by infomaiton as a plain text in a
	 * single line or in seperate line.
	 * 
	 * @return If display in a single line, return true.
	 */
	protected boolean displayInSingleLine(){
		final String METHOD_NAME = "displayInSingleLine";
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, METHOD_NAME);

		boolean flag = isTrue(displayInSingleLine); 

		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, METHOD_NAME, String.valueOf(flag));

		return flag;
	}
	
	/**
	 * Whether to display the Report PageBy area when there is no page by
	 * element 
	 * 
	 * @return If display, return true.
	 */
	protected boolean displayWhenNone(){
		final String METHOD_NAME = "displayWhenNone";
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, METHOD_NAME);

		boolean flag = isTrue(displayWhenNone); 

		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, METHOD_NAME, String.valueOf(flag));

		return flag;
	}	
	
	public String getDescription(){
		final String METHOD_NAME = "getDescription";
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, METHOD_NAME);

		String description = "This is the Transform that makes a pageby view of Report Bean.";
	
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, METHOD_NAME, description);
		return description;
	}
	/**
	 * The shell only checks the status and adds no wrapper markup of its own.
	 */
	public void renderShell(MarkupOutput out) {
		checkStatus(out);
	}		
}
