package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.SecurityRoleBean;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.admin.users.WebSecurityRole;
import com.ralrerix.web.tags.Tag;

/**
 * SecurityRolePathTransform shows the yahoo path for a security role.
 */
public class SecurityRolePathTransform extends AbstractAdminPathTransform {
    private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.SecurityRolePathTransform";

    protected SecurityRoleBean getSecurityRoleBean() {
        // The cast assumes the transform is registered with a SecurityRoleBean, which
        // getSupportedBeanType declares.
        return (SecurityRoleBean) _bean;
    }

    protected WebSecurityRole getWebSecurityRole() {
        return getSecurityRoleBean().getSecurityRole();
    }
    
    /**
     * Renders the current item label for the administration path
     * @param output  MarkupOutput object for rendering HTML
     */
    public void renderCurrentItem(com.ralrerix.web.beans.MarkupOutput output){
        // get the managed security role
        WebObjectInfo currentItem = getWebSecurityRole();
        // With no role loaded, no current-item label is rendered.
        if( currentItem == null )            
            return;
        
        // render in a span tag with the path-last class, escaping the given name.
        Tag span = getTagsFactory().newSpanTag();
        span.setCssClass("mstrPathLast");
        // The true flag has the display name escaped, so role names cannot inject markup into the
        // path.
        span.addTextChild(currentItem.getDisplayName(), true);
        span.render(output);
    }
    
    /**
     * Renders the 'Go Up' (Security Roles) link for the administration path.
     * @param output  MarkupOutput object for rendering HTML
     */    
    public void renderGoSecurityRoles(com.ralrerix.web.beans.MarkupOutput output){
        // render a link. Use renderLink, with the event given by getSecurityRolePageEvent.
        Tag link = getTagsFactory().newSpanTag();
        // The link is rendered into the span's content, so it ends up wrapped in a span.
        renderLink(link.getContent(), getSecurityRolePageEvent(), getDescriptor(5746));
        link.render(output);
    }
    
    /*
     * getGoParentPageEvent and getGoParentPageTooltip are used by the superclass
     */
    protected WebEvent getGoParentPageEvent() {
        // The superclass builds its go-up link from this event, so it leads to the same page as
        // renderGoSecurityRoles.
        return getSecurityRolePageEvent();
    }
    
    /*
     * getGoParentPageEvent and getGoParentPageTooltip are used by the superclass
     */
    protected String getGoParentPageTooltip() {
        // Uses the same descriptor as the Security Roles link text, so the tooltip and the label
        // match.
        return getDescriptor(5746);
    }
    
    /**
     * Returns an event that sets the request to the security roles page
     */
    protected WebEvent getSecurityRolePageEvent(){
        // Create the event from the SecurityRoleBean of this transform
        WebEvent navigateEvent = getSecurityRoleBean().getWebEvent(3120);
        // If the bean offers no navigation event, null is returned and the caller must handle
        // that.
        if( navigateEvent != null){
            // set the requested page to the security roles page
            navigateEvent.setArgumentValue(3009, "*");
            // These argument values pick the target page; they must stay in line with what the
            // page handling expects.
            navigateEvent.setArgumentValue(3007, String.valueOf(44));
            navigateEvent.setArgumentValue(3156, String.valueOf(3));
        }
        return navigateEvent;
    }

    /**
     * Returns the description of this transform.
     */
    public String getDescription(){
        // The log check runs first so no entry record is built when FINE logging is off.
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "getDescription");
        }
        String description = "This transforms renders the yahoo path for a Security Role bean";
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "getDescription", description);
        }
        return description;
    }
    
    /**
     * Returns the supported bean type of this transform.
     */
    public Class getSupportedBeanType(){
        // return the class SecurityRoleBean.class
        if (Log.logger.isLoggable(Level.FINE)) {
            // The log call is guarded so it is skipped unless FINE logging is on.
            Log.logger.logp(Level.FINE,CLASS_NAME,"getSupportedBeanType","Property value",SecurityRoleBean.class);
        }
        return SecurityRoleBean.class;
    }
}
