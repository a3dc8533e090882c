/*
 * Renders a folder's children as a bullet list. By default the list is a UL of LI items with a
 * background bullet image; when useLayeredIcon is true it is a div of layered-icon div items.
 * renderList hands off to renderBulletList, which builds the container and calls renderObject for
 * each display unit in order. renderObject applies isObjectVisible, resolves type-18 shortcuts to
 * their targets, and writes either a named link from getEvent and generateAnchor or a dummy link
 * when there is no event. Subclasses narrow the list by overriding isObjectVisible and getEvent.
 * generateAnchor strips the onclick handler unless appendBeanState is true.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.objects.WebDisplayUnits;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebShortcut;
import com.ralrerix.web.tags.AnchorTag;
import com.ralrerix.web.tags.Tag;
import com.ralrerix.web.transform.FormalParameter;
import com.ralrerix.web.transform.FormalParameterAnnotation;

/**
 * This class contains the functionality to render the folder list bullet view bean logic, that is to render the Folder
 * bean as in bullet view.
 */
public class FolderBulletTransform extends AbstractFolderTransform
{
    /**
     * This parameter tells if the current BeanState should be appended to the request
     */
    public FormalParameter appendBeanState;

    /**
     * Indicates the image to be used as the bullet item
     */
    public FormalParameter bulletImage;
    
    /**
     * Read in both renderBulletList and renderObject, so the container and its items switch markup
     * together.
     */
    public FormalParameter useLayeredIcon;

    public static final String FP_APPEND_BEAN_STATE = "appendBeanState";
    public static final String FP_BULLET_IMAGE = "bulletImage";
    public static final String FP_BULLET_STYLE = "useLayeredIcon";

    private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.FolderBulletTransform";

    public FolderBulletTransform()
    {
        // Both boolean parameters default to Boolean.FALSE. By default, links therefore lose their
        // onclick handling and items use the UL/LI bullet image.
        appendBeanState = addFormalParameter("appendBeanState", 4, Boolean.FALSE,
                "Indicates if the state of all the beans should be appended to the links to generate or not.");
        setAnnotation(appendBeanState, FormalParameterAnnotation.USABLE);

        bulletImage = addFormalParameter("bulletImage", 1, "bullet_arrow_right.gif",
                "Indicates the image to be used as bullet before every item displayed.");
        setAnnotation(bulletImage, FormalParameterAnnotation.USABLE);

        // Marks the inherited tableId as usable; renderBulletList derives the list element's id
        // from its value.
        setAnnotation(tableId, FormalParameterAnnotation.USABLE);
        
        useLayeredIcon = addFormalParameter("useLayeredIcon", 4, Boolean.FALSE,
                "Indicates whether to use layered icon or regular bullet image for bullet item.");
        setAnnotation(useLayeredIcon, FormalParameterAnnotation.USABLE);
    }

    public void renderList(MarkupOutput paramMarkupOutput, WebDisplayUnits paramWebDisplayUnits)
    {
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.entering(CLASS_NAME, "renderList", new Object[] {
                paramMarkupOutput, paramWebDisplayUnits
            });
        }

        // Skips any inherited list rendering and always produces the bullet list for the given
        // units.
        renderBulletList(paramMarkupOutput, paramWebDisplayUnits);

        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.exiting(CLASS_NAME, "renderList");
        }
    }

    /**
     * Renders a bullet list of a folder's children
     * 
     * @param paramMarkupOutput
     */
    @Deprecated
    public void renderBulletList(MarkupOutput paramMarkupOutput)
        throws WebBeanException, WebObjectsException
    {
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.entering(CLASS_NAME, "renderBulletList", paramMarkupOutput);
        }

        // The checked exceptions declared on this overload come from this call path; the
        // two-argument form declares none.
        renderBulletList(paramMarkupOutput, getSortedChildUnits());

        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.exiting(CLASS_NAME, "renderBulletList");
        }
    }

    /**
     * Renders a bullet list of a list of display units.
     * 
     * @param paramMarkupOutput
     * @param paramWebDisplayUnits
     */
    @Deprecated
    public void renderBulletList(MarkupOutput paramMarkupOutput, WebDisplayUnits paramWebDisplayUnits)
    {
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.entering(CLASS_NAME, "renderBulletList", new Object[] {
                paramMarkupOutput, paramWebDisplayUnits
            });
        }

        // Indentation is written before the container tag, so it comes ahead of the list in the
        // output.
        HTMLHelper.generateIndent(paramMarkupOutput, indent);

        Tag localTag = null;
        if (isTrue(this.useLayeredIcon))
        {
            localTag = this.getTagsFactory().newDivTag();
            localTag.setCssClass("mstrSmallIconView");
        }
        else
        {        
            localTag = this.getTagsFactory().newTag("UL");
            localTag.setCssClass("mstrBulletView");
        }
        
        // A non-empty tableId such as folderTbl gives the container the id folderTblList. An empty
        // value leaves the container without an id.
        if (StringUtils.isNotEmpty(this.getStringValue(this.tableId)))
        {
            localTag.setId(this.getStringValue(this.tableId) + "List");
        }
        // Each unit is cast to WebObjectInfo and rendered into the container's content, so hidden
        // objects add nothing. The container is rendered once after the loop, even when every item
        // is hidden.
        for (int i = 0; i < paramWebDisplayUnits.size(); i++)
        {
            WebObjectInfo localWebObjectInfo = (WebObjectInfo)paramWebDisplayUnits.get(i);
            renderObject(localTag.getContent(), localWebObjectInfo);
        }

        localTag.render(paramMarkupOutput);

        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.exiting(CLASS_NAME, "renderBulletList");
        }
    }

    /**
     * <b>Protected</b>, generates an anchor tag given the WebEvent for the target
     * If appendBeanState is set to false, remove the onClick tag.
     */
    protected AnchorTag generateAnchor(WebEvent paramWebEvent)
    {
        AnchorTag localAnchorTag = super.generateAnchor(paramWebEvent);
        // When appendBeanState is false, bit 0x200 is cleared from the anchor's event elements and
        // onclick is set to null, while other bits are kept; for example, 0x201 becomes 0x001.
        if (!isTrue(this.appendBeanState))
        {
            localAnchorTag.setEventElements(localAnchorTag.getEventElements() & ~0x200);
            localAnchorTag.setAttribute("onclick", null);
        }
        return localAnchorTag;
    }

    /**
     * <b>Protected</b>, should return true if the object should be visible in the list
     * 
     * @param paramWebObjectInfo
     * @return
     */
    protected boolean isObjectVisible(WebObjectInfo paramWebObjectInfo)
    {
        // don't show data mart reports if feature disabled
        if (this.getFolderBean() != null)
        {
            // With no folder bean, the feature checks are skipped and only the parent's rule
            // applies. Otherwise, subtype 772 needs datamart-execution and subtype 775 needs
            // bulk-export-execution. An early false skips the parent check.
            if (paramWebObjectInfo.getSubType() == 772
                    && !this.getFolderBean().isFeatureAvailable("datamart-execution"))
            {
                return false;
            }

            // don't show bulk export reports if feature disabled
            if (paramWebObjectInfo.getSubType() == 775
                    && !this.getFolderBean().isFeatureAvailable("bulk-export-execution"))
            {
                return false;
            }
            
            // don't show cube reports if feature disabled
            if (paramWebObjectInfo.getSubType() == 776 ||
                paramWebObjectInfo.getSubType() == 777 ||
                paramWebObjectInfo.getSubType() == 779)
            {
                // Subtypes 776, 777 and 779 share the one web-execute-cube-report feature; when it
                // is available they still go through the parent's rule below.
                if(!this.getFolderBean().isFeatureAvailable("web-execute-cube-report"))
                {
                    return false;
                }
            }
        }

        return super.isObjectVisible(paramWebObjectInfo);
    }

    /**
     * Renders an object
     * 
     * @param paramMarkupOutput
     * @param paramWebObjectInfo
     */
    public void renderObject(MarkupOutput paramMarkupOutput, WebObjectInfo paramWebObjectInfo)
    {
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.entering(CLASS_NAME, "renderObject", new Object[] {
                paramMarkupOutput, paramWebObjectInfo
            });
        }

        // Hidden objects produce no output at all, not even an empty item.
        if (isObjectVisible(paramWebObjectInfo))
        {
            Tag localTag;
            if(isTrue(this.useLayeredIcon))
            {
                localTag = this.getTagsFactory().newDivTag();
                localTag.setCssClass("mstrIconBulletItem");
                
                // variables for icon span styling for layered icons
                String[] icon;
                // The CSS name is split at its first underscore only. For example, a_b_c gives
                // base a and overlay b_c, producing the classes "mstrIcon-lv mstrIcon-lv-a" and
                // "b_c". A name without an underscore yields one part, so the overlay span gets no
                // class.
                icon = getCssName(paramWebObjectInfo).split("_",2);
                String layeredClass = "mstrIcon-lv mstrIcon-lv-";
                
                // Add base icon span to first span
                Tag baseClass = localTag.addChild("span");
                baseClass.setCssClass(layeredClass + icon[0]);
                // Second span with overlay class (icon[1])
                Tag overlayClass = baseClass.addChild("span");
                if(icon.length > 1)
                {
                    overlayClass.setCssClass(icon[1]);
                }
            }
            else
            {
                String localImagePath = this.getResourcesFolder("Image");
                localTag = this.getTagsFactory().newTag("LI");
                localTag.setCssClass("mstrBulletItem");
                // The URL is the Image resources folder path joined to the bulletImage value. For
                // example, if the folder path is images/, the default gives
                // url(images/bullet_arrow_right.gif).
                localTag.setStyle("background-image: url(" + localImagePath + this.bulletImage.getValue().toString() + ")");
            }

            WebObjectInfo localWebObjectInfo1 = paramWebObjectInfo;
            // Shortcuts are swapped for their target before the event, name and selection lookups,
            // so the link uses the target, while the visibility test above saw the shortcut
            // itself.
            if (localWebObjectInfo1.getType() == 18)
            {
                localWebObjectInfo1 = ((WebShortcut)localWebObjectInfo1).getTarget();
            }

            WebEvent localWebEvent = getEvent(localWebObjectInfo1);

            Tag localAnchorTag = null;
            String str = getObjectName(localWebObjectInfo1);
            // With no event, the name still appears, inside an anchor styled mstrDummyLink.
            // Selection highlighting is applied only to objects that have an event.
            if (localWebEvent != null)
            {
                localAnchorTag = generateAnchor(localWebEvent);

                if (isObjectSelected(localWebObjectInfo1))
                {
                    Tag localSpanTag = localAnchorTag.addChild("span");
                    localSpanTag.setCssClass("mstrStandardHighlighted");
                    localSpanTag.addTextChild(str, true);
                }
                else
                {
                    localAnchorTag.addTextChild(str, true);
                }
            }
            else
            {
                localAnchorTag = this.getTagsFactory().newAnchorTag();
                localAnchorTag.setCssClass("mstrDummyLink");
                localAnchorTag.addTextChild(str, true);
            }
            localTag.addChild(localAnchorTag);
            // The item, with its anchor attached, is rendered straight into the output passed in,
            // which renderBulletList supplies as the container's content.
            localTag.render(paramMarkupOutput);
        }

        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.exiting(CLASS_NAME, "renderObject");
        }
    }

    /**
     * Returns the description of the object.
     * 
     * @return String describing the transform
     */
    public String getDescription()
    {
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.entering(CLASS_NAME, "getDescription");
        }

        String str = "This is the Transform that makes a bullet view of Folder Bean.";

        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.exiting(CLASS_NAME, "getDescription", str);
        }

        return str;
    }
}
