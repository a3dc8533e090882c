package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.beans.OMDCreateFolderBean;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.app.utils.HTTPHelper;
import com.ralrerix.web.app.utils.ShortcutHelper;
import com.ralrerix.web.beans.FolderBean;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.Transformable;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.objects.SimpleList;
import com.ralrerix.web.objects.WebFolder;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebSessionInfo;
import com.ralrerix.web.tags.AnchorTag;
import com.ralrerix.web.tags.ImageTag;
import com.ralrerix.web.tags.Tag;
import com.ralrerix.web.transform.FormalParameterAnnotation;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * Transform for displaying folder path. 
 * 
 */
@Deprecated
public class ObjectPathXHTMLTransform extends ObjectPathTransform {
    
    /**
     * Bit flag tested through checkLevel in renderContent; when set, the home button is rendered
     * before the path.
     */
    @Deprecated
    public static final int LEVEL_HOME_BUTTON = 0x0400;
    
    /**
     * Bit flag tested through checkLevel in renderContent; when set, the parent-up button is
     * rendered after the home button.
     */
    @Deprecated
    public static final int LEVEL_PARENT_UP_BUTTON = 0x0100;
    
    /**
     * Bit flag for the new folder button; renderContent never tests it, so
     * renderCreateFolderButton runs only when called directly.
     */
    @Deprecated
    public static final int LEVEL_NEW_FOLDER_BUTTON = 0x0200;
    
    /**
     * Name of this class for debugging
     */
    private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.ObjectPathXHTMLTransform"; //$NON-NLS-1$
    
    /**
     * Cached from the hiddenFolderCharacters parameter in initializeTransform; it is the markup
     * appended in place of each hidden ancestor.
     */
    private String _hiddenFolderCharacters;
    
    // constructors
    
    /**
     * Constructs a new instance of this class with default settings.
     */
    public ObjectPathXHTMLTransform() {
        // Default level mask 0x0548 includes LEVEL_HOME_BUTTON (0x0400) and LEVEL_PARENT_UP_BUTTON
        // (0x0100) but not LEVEL_NEW_FOLDER_BUTTON (0x0200); 0x0548 & 0x0200 is 0.
        levelFlag.setValue(0x0548);
        setAnnotation(levelFlag, FormalParameterAnnotation.USABLE);
        // Starts false so that the first renderParentFolderDelimiter call writes no divider before
        // the first ancestor.
        setHasAncestors(false);
    }
    
    // overrides of ObjectPathTransform
    
    /**
     * Initializes this transform.  This allows the transform to set parameters in its bean.
     * In this method the transform sets our hidden folder characters property
     * and sets the has ancestors property to false.
     * @param bean Transformable to initialize
     */
    public void initializeTransform(Transformable bean) {
        // initialize property 
        super.initializeTransform(bean);
        // Read once per initialization; renderAncestor appends this value as raw HTML without
        // encoding.
        _hiddenFolderCharacters = (String)hiddenFolderCharacters.getValue();
        // Reset on every initialization so a reused transform again skips the delimiter before its
        // first ancestor.
        setHasAncestors(false);
    }
    
    /**
     * Returns the style definition for the div
     * 
     * @return CSS directives
     * @see com.ralrerix.web.beans.TransformDefaultImpl#getStyleShellDiv()
     */
    public String getStyleShellDiv() {
        if(Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME, "getStyleShellDiv"); //$NON-NLS-1$
    	String styleShellDiv = super.getStyleShellDiv();
        // Inline display is added only when the transform is both open and rendering DHTML;
        // otherwise the inherited style is returned unchanged.
        if (isOpen() && isDhtml()) {
            styleShellDiv += "display:inline;"; //$NON-NLS-1$
        }
        if(Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME, "getStyleShellDiv"); //$NON-NLS-1$
        return styleShellDiv;
    }
    
    /**
     * Renders the content of the Transform, which calls other render methods.
     * <p>
     * <b>Warning:</b> This method is used internally by the system and should not be called or overrided by other code.
     * 
     * @params output a MarkupOutput object used to capture the output. 
     *
     */
    public void renderContent(MarkupOutput output) {
        if(Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME, "renderContent", output); //$NON-NLS-1$
        // Order matters: home, then parent-up, then the inherited path content, so the buttons
        // always come first in the output.
        if (checkLevel(LEVEL_HOME_BUTTON)) {
            renderHomeButton(output);
        }
        if (checkLevel(LEVEL_PARENT_UP_BUTTON)) {
            renderParentUpButton(output);
        }
        super.renderContent(output);
        if(Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME, "renderContent"); //$NON-NLS-1$
    }
    
    /**
     * Gets the src attribute value for navigation buttons.
     * @param id The id of the button image. 
     * @return The value of the src attribute for the image with the 
     * passed id or null.
     */
    protected String getImageSrc(String id) {
        String imageSrc = null;
        // Unknown ids give null; renderSimpleButton then falls back to the blank image.
        if ("tbHome".equals(id)) { //$NON-NLS-1$
			imageSrc = getResourcesFolder("Style") + "mstr/images/tbHomeAcc.gif"; //$NON-NLS-1$ //$NON-NLS-2$
        } else if ("tbReturn".equals(id)) { //$NON-NLS-1$
			imageSrc = getResourcesFolder("Style") + "mstr/images/tbReturnAcc.gif"; //$NON-NLS-1$ //$NON-NLS-2$
        }
        return imageSrc;
    }
    
    /**
     * Render the navigation button which opens the initial page of RalreRix Web application.
     * @param output output of the render command
     */
    public void renderHomeButton(MarkupOutput output) {
        if(Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME, "renderHomeButton", output); //$NON-NLS-1$
        // Only output format 4 gets a real image; every other format passes null and shows the
        // blank image.
        String src  = (_bean.getOutputFormat()==4) ? getImageSrc("tbHome"):null; //$NON-NLS-1$
    	renderSimpleButton(output, getOpenHomeEvent(), getDescriptor(1), "tbHome", src); //$NON-NLS-1$
    	if(Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME, "renderHomeButton"); //$NON-NLS-1$
    }
    
    /**
     * Render the navigation button which opens the previous folder for the
     * current folder.
     * @param output output of the render command
     */
    public void renderParentUpButton(MarkupOutput output) {
        if(Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME, "renderParentUpButton", output); //$NON-NLS-1$
        WebFolder folder = getAncestorFolder();
        String src  = (_bean.getOutputFormat()==4) ? getImageSrc("tbReturn"):null; //$NON-NLS-1$
        // A missing or hidden parent falls back to the project-level button below instead of
        // linking to the folder.
        if (folder != null && !folder.isHidden()) {
            String name = getSpecialFolderName(folder);
            if (name == null) {
                name = folder.getName();
            }
            // An empty name renders no button at all; the name is HTML-encoded because it goes
            // into the alt text.
            if (StringUtils.isNotEmpty(name)) {
                name = HTMLHelper.encode(name);
                renderSimpleButton(output, getBrowseFolderEvent(folder), getDescriptor(633) + " " + name, "tbReturn", src); //$NON-NLS-1$ //$NON-NLS-2$
            }
        } else {
            
            WebSessionInfo sessionInfo = getObjectBean().getSessionInfo();
            String name = null;
            
            // Session type 1 is cast to WebIServerSession; the cast is valid only for that session
            // type.
            if (sessionInfo != null && sessionInfo.getSessionType() == 1) {
                name = HTTPHelper.getProjectAlias((WebIServerSession) sessionInfo);
                if (StringUtils.isNotEmpty(name)) {
                    name = HTMLHelper.encode(name);
                    renderSimpleButton(output, getOpenDesktopEvent(), getDescriptor(633) + " " + name, "tbReturn", src); //$NON-NLS-1$ //$NON-NLS-2$
                }
            } else {
                // With no event, the button renders as a bare image with no alt text and no link.
                renderSimpleButton(output, null, null, "tbReturn", src); //$NON-NLS-1$
            }
            
        }
        if(Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME, "renderParentUpButton"); //$NON-NLS-1$
    }
    
    /**
     * Renders the navigation button that launches the New Folder Dialog. 
     * @param output the output of the render command
     */
    public void renderCreateFolderButton(MarkupOutput output) {
        if(Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "renderCreateFolderButton", output); //$NON-NLS-1$
        }
        
        // Without the create-folder feature nothing is rendered and the exit log entry is skipped.
        if (!getObjectBean().isFeatureAvailable("create-folder")) { //$NON-NLS-1$
            return;
        }
        
        // Only DHTML output gets the button; a null open event, when no create-folder bean exists,
        // also renders nothing.
        if (isDhtml()) {
            WebEvent event = getOpenCreateFolderEvent();
            if (event!= null) {
                Tag anchor = generateAnchor(event);
                ImageTag imageTag = HTMLHelper.newImageTag(_imgBlank, null, null, null);
                imageTag.setAlt(getDescriptor(3245));
                imageTag.setAttribute("border", null); //$NON-NLS-1$
                imageTag.setId("tbNewFolder"); //$NON-NLS-1$
                // The image is rendered into the anchor content before the anchor itself is
                // rendered, so the image sits inside the link.
                imageTag.render(anchor.getContent());
                anchor.render(output);
            }
        } 
        
        if(Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "renderCreateFolderButton"); //$NON-NLS-1$
        }
    }
    
    /**
     * Renders the ancestors of the current object.
     * 
     * @deprecated Use 
     * {@link #renderAncestors(com.ralrerix.web.beans.MarkupOutput, int)}, 
     * and to render as far back as this object's parent we pass 1.
     */
    public void renderAncestors(MarkupOutput output) {
        renderAncestors(output, 1);
    }
    
    /**
     * Renders the ancestors of the current object.
     * @param output the output of the render command 
     * @param level the amount of parents to render.  1 indicates this object's
     * parent.
     */
    public void renderAncestors(MarkupOutput output, int level) {
        if(Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME, "renderAncestors", new Object[]{output}); //$NON-NLS-1$
        List folderAncestors = getObjectPathFolderAncestors(level);
        // Each ancestor is preceded by a delimiter call; the first call renders nothing and only
        // sets the has-ancestors flag.
        for (int i = 0; i < folderAncestors.size(); i++) {
            renderParentFolderDelimiter(output);
            renderAncestor(output, (WebFolder) folderAncestors.get(i));
        }
        if(Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME, "renderAncestors"); //$NON-NLS-1$
    }
    
    /**
     * True only for a folder bean whose folder has a special name; such folders show no ancestor
     * path.
     */
    public boolean isSpecialFolder() throws WebBeanException {
        if (getObjectBean() instanceof FolderBean) {
            return getSpecialFolderName(((FolderBean)getObjectBean()).getFolderObject())!=null;
        } else {
            return false;
        }
    }
    
    /**
     * Returns ancestors from index level up to the top, ordered root first. Example: with 4
     * ancestors and level 1, indexes 3, 2 and 1 are taken, and the list is returned as 1, 2, 3 in
     * order. It is null if a WebBeanException is thrown.
     */
    public List getObjectPathFolderAncestors(int level) {
        if(Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME, "getObjectPathFolderAncestors"); //$NON-NLS-1$
        List list = null;
        try {
            // We use a special kind of list - a stack since we will be iterating over the result 
            //  in the reverse order.
            Stack arrayList = new Stack();
            // lastIndex is never updated from -1, so the lastIndex < 0 test always holds and every
            // folder passes the filter.
            int lastIndex = -1;
            if (isSpecialFolder()) {
                // Special folders and empty ancestor lists return the empty stack, never null.
                return arrayList;
            }
            SimpleList ancestors = getAncestors();
            if (ancestors != null && ancestors.size() > 0) {
                // Walks from the top ancestor down to index level; indexes below level, including
                // the immediate parent when level is 1, are excluded.
                for (int i = ancestors.size() - 1; i >= level; i--) {
                    
                    WebFolder folder = (WebFolder) ancestors.item(i);
                    String specialName = getSpecialFolderName(folder);
                    if (!isHiddenFolder(folder, specialName) || lastIndex != i - 1 || lastIndex < 0) {
                    
                        arrayList.push(folder);
                        // Stops at the first special-named folder, so folders nearer the object
                        // than it are left out.
                        if (specialName != null) {
                            break;
                        }
                    }
                }
                list = new ArrayList();
                // Popping the stack reverses the push order.
                while (!arrayList.isEmpty()) {
                    list.add(arrayList.pop());
                }
            } else {
                return arrayList;
            }
            if(Log.logger.isLoggable(Level.FINE))
                Log.logger.exiting(CLASS_NAME, "getObjectPathFolderAncestors"); //$NON-NLS-1$
             
        } catch (WebBeanException e) {
            Log.logger.logp(Level.WARNING, CLASS_NAME, "getObjectPathFolderAncestors", "EXCEPTION", e); //$NON-NLS-1$ //$NON-NLS-2$
        }
        return list;
    }
    
    protected WebEvent getOpenCreateFolderEvent() {
        WebEvent result = null;
        OMDCreateFolderBean localOMDCreateFolderBean = getCreateFolderBean();
        if (localOMDCreateFolderBean != null) {
            result = localOMDCreateFolderBean.getOpenEvent();
            // The open event is assumed non-null whenever the bean exists; the object bean name is
            // passed as argument 82001.
            result.setArgumentValue(
                82001, getObjectBean().getName());
        }
        return result;
    }
    
    protected OMDCreateFolderBean getCreateFolderBean() {
        // Looks up the create-folder bean under the root's first child; it returns null when none
        // is found.
        return (OMDCreateFolderBean) getObjectBean().getRoot().getChild(0).getChildByClass(OMDCreateFolderBean.class);
    }
    
    
    /**
     * Creates an anchor using the given event.  When the event ID is 17001,
     * the iFrame style attribute of the anchor is set to the value returned by 
     * isIFrameEnabled.
     * 
     */
    protected AnchorTag generateAnchor(WebEvent event) {
        AnchorTag result = super.generateAnchor(event);
        // Event 17001 gets only the iFrame setting; every other event, including a null one, gets
        // event elements 880 when self-contained, or 368 otherwise.
        if (event != null && event.getID() == 17001) {
            result.setUseIFrame(isIFrameEnabled());
        }
        else {
            if (isTrue(isSelfContained)) {
                result.setEventElements(880);
                result.setChildStateToInclude(0);
            } else {
                result.setEventElements(368);
                result.setChildStateToInclude(0);
            }
        }
        
        return result;
    }
    
    /**
     * Renders a button that has an icon as well as an alternative text.
     * @param output the output of the render command 
     * @param event the anchor click event
     * @param altText the alternative text of the icon
     * @param id  the ID of the image
     * @param src  the source of the image
     */
    protected void renderSimpleButton(MarkupOutput output, WebEvent event, String altText, String id, String src) {
        if(Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME, "renderSimpleButton", new Object[]{output, event, altText, src}); //$NON-NLS-1$
        Tag anchor = null;
        // Null or empty src is replaced by the blank image so an img tag is always rendered.
        if (src == null || src.length() == 0) {
            src  = _imgBlank;
        }
        MarkupOutput addContentsTo = output;
        // Without an event the image is written straight to output with no link wrapper.
        if (event != null) {
            anchor = generateAnchor(event);
            addContentsTo = anchor.getContent();
        }
        ImageTag imageTag = HTMLHelper.newImageTag(src, null, null, null);
        imageTag.setAlt(altText);
        imageTag.setAttribute("border", null); //$NON-NLS-1$
        imageTag.setId(id);
        imageTag.render(addContentsTo);
        
        if (anchor != null) {
            anchor.render(output);
        }
        if(Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME, "renderSimpleButton");     //$NON-NLS-1$
    }
    
    
    /**
     * Renders the parent folder delimiter.  The default implementation renders
     * the divider characters using the style with class name suffix "delim".
     * @param out the output of the render command
     */
    public void renderParentFolderDelimiter(MarkupOutput out) {
        // The first call only flips the flag, so delimiters appear between ancestors and never
        // before the first one.
        if (getHasAncestors()) {
            Tag parentDelim = getTagsFactory().newSpanTag();
            parentDelim.setCssClass(_cssPrefix + "delim"); //$NON-NLS-1$
            parentDelim.addTextChild(getStringValue(dividerCharacters));
            parentDelim.render(out);
        } else {
            setHasAncestors(true);
        }
    }
    
    /**
     * Renders an specific ancestor of the current object.  
     * @param output the output of the render command
     * @param current the ancestor folder to be rendered
     */
    public void renderAncestor(MarkupOutput output, WebFolder current) {  
        if(Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME, "renderAncestor", new Object[]{output}); //$NON-NLS-1$
        WebEvent event;
        // A special folder name takes precedence over the shortcut-aware effective name.
        String item = getSpecialFolderName(current);
        if (item == null) {
            item = ShortcutHelper.getEffectiveName(getAppContext(), current);
        }
        // Hidden folders and folders with no name render the hidden-folder characters and no link.
        if (isHiddenFolder(current, item)) {
            output.appendHtml(_hiddenFolderCharacters);
        } else {
            event = getBrowseFolderEvent(current);
            renderSimpleLink(output, event, item, cssUnselectedItemNameCache, _showLink);
        }
        if(Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME, "renderAncestor"); //$NON-NLS-1$     
    }
    
    private boolean isHiddenFolder(WebFolder folder, String item) {
        // A null folder never counts as hidden, even with an empty name.
        return folder != null && (folder.isHidden() || item == null || item.length() == 0);
    }
    
    /**
     * Renders the given text.  If event is not null and showLink is true, the
     * text is wrapped in an anchor generated for the event.
     *  
     * @param output the MarkupOutput to render to
     * @param event the anchor click event
     * @param text  the text of the link
     * @param cssClass  the name of the CSS class 
     * @param showLink  whether the text is rendered as a link
     */
    protected void renderSimpleLink(MarkupOutput output, WebEvent event, 
            String text, String cssClass, boolean showLink) {
        if(Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME, "renderSimpleLink",  //$NON-NLS-1$
                    new Object[] {output, event, text, cssClass, String.valueOf(showLink)});   
        MarkupOutput childOutput = output;
        Tag anchor = null;
        if (event != null && showLink) {
            anchor = generateAnchor(event);
            childOutput = anchor.getContent(); 
        }
        // Text is HTML-encoded; null is passed through unencoded.
        childOutput.appendHtml(text == null ? null : HTMLHelper.encode(text));
        if (anchor != null) {
            anchor.render(output);
        }
        if(Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME, "renderSimpleLink"); //$NON-NLS-1$
    }
    
    
} // end ObjectPathXHTMLTransform
