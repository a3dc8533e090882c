package com.ralrerix.web.objects;

import com.ralrerix.utils.MSTRUncheckedException;

import java.util.List;

/**
 * WebSubTitle object is the sub title of a report grid title
 * 
 */
class WebSubTitleImpl extends WebTitleUnitImpl implements WebSubTitle {
    /**
     *          The title name. It is used when title field is a custom group field,
     *          and the title can refer to a title name.
     */
    private String name;
    /**
     *          The target of the title. The target could be a metric, an attribute 
     *          element, or a custom group.
     */
    private WebObjectInfo target;
    /**
     *          The sub titles of this title
     */
    private WebSubTitles children;
    /**
     * The parent container, searched to compute the index
     **/
    private List container;
    
    /**
     * A width of -1 means none has been set.
     */
    private int columnWidth = -1;
    
    /**
     *          The span of this title
     */
    private int span;
    
    /**
     * The index of this title in its span. 1 based index
     */
    private int spanIndex;

    /**
     *  the high order base form
     */
    private int bfi = -1;
    
    /**
     * The parent title unit
     */
    private WebTitleUnit parent;
    
    /**
     * Each subtitle starts with an empty child collection from the factory, so toString can call
     * children.isEmpty without a null check.
     */
    protected WebSubTitleImpl(WebReportGridFactory factory, WebTitleUnit parent) {
        super(factory);
        children = factory.createGridSubTitles();
        this.parent=parent;
    }

    /**
     * Returns the span of this WebSubTitle object.
     */
    public int getSpan(){
        return span;
    }
    
    
    /**
     * Returns the title name if the subtitle refers to title name (in case custom group).
     * 
     * @return the name of title
     */
    public String getName(){
        return name;
    }

    /**
     * Retrieves the target of WebObject associated with a WebSubTitle objects
     *
     * @return target of associated WebObject
     **/
    public WebObjectInfo getTarget() throws WebObjectsException{
        return target;
    }

    /**
     * Returns the instance of WebSubTitles object. A WebSubTitles object is a
     * collection of WebSubTitle objects
     */
    public WebSubTitles getSubTitles() {
        return children;
    }

    /** 
     * Returns the span index of this WebSubTitle object
     * The index is a 1 based index
     */
    int getSpanIndex(){
        return spanIndex;
    }
    
    /**
     * Sets the span of this title
     */
    void setSpan(int span){
        this.span=span;
    }

    void setSpanIndex(int index){
        this.spanIndex=index;
    }
    
    void setName(String name){
        this.name = name;
    }

    void setTarget(WebObjectInfo target){
        this.target = target;
    }
    
    void setContainer(List container){
        this.container = container;
    }
    
    /**
     * Returns the index of this subtitle unit in its parent title field.  Index starts from 1.
     * 
     */
    public int getIndex() throws MSTRUncheckedException {
        // A container that was never set is an error, not index 0.
        if (container == null)
            throw new MSTRUncheckedException("Container for subtitle " + this + " has not been set");
        for (int i = 0; i < container.size(); i++) {
            if (this.equals((WebSubTitle) container.get(i)))
                return i + 1;
        }
        throw new MSTRUncheckedException("Could not locate subtitle " + this + " in container " + container);
    }
    
    void setColumnWidth(int columnWidth) {
        this.columnWidth = columnWidth;
    }
    
    int getColumnWidth() {
        return columnWidth;
    }
    /**
     * Returns the string represent this object
     *
     * @return string representation of this object
     */
    public String toString(){
        // Child subtitles are printed only when present, to keep leaf output short.
        String str="[name='"+name+"' span="+this.getSpan()+" target="+target+" spanIndex="+spanIndex+" bfi="+bfi + (!children.isEmpty() ?" "+children.toString():"")+"]";
        return str;
    }
    
    /**
     * Compare two WebSubTitle instances for equality
     * @return boolean; true if equal
     */ 
    public boolean equals(Object o) {
    
        boolean equalResult = false;
    
        if (o instanceof WebSubTitleImpl) {
            WebSubTitleImpl wt = (WebSubTitleImpl)o;
            try {
                if (this.getTarget() != null && wt.getTarget() != null) {
                    // both subtitles have a target, use it for equality check
                    equalResult = this.getTarget().getID().equals(wt.getTarget().getID());
                } else if (this.getTarget() == null && wt.getTarget() == null) {
                    // no subtitle has a target, use the name (if it is specified)
                    if (getName() != null)
                        equalResult = getName().equals(wt.getName());
                    else // no name either, compare the instances by identity
                        equalResult = this == o;
                }
                // else one subtitle (this one or 'wt') has a null target (custom group 
                // or sub titles) and the other does not, so don't bother checking any 
                // other details (i.e. equalResult = false )
            } catch (WebObjectsException e) {
                equalResult = false;
            }
        }
        return equalResult;
    }
    
    /**
     * Returns has code for WebSubtitle instance
     * @return int - hash code for WebSubtitle instance
     *
     */
     public int hashCode() {    
        String idOrNameKey;
        try {
            idOrNameKey = this.getTarget() != null ? this.getTarget().getID() : this.getName();
        } catch (WebObjectsException e) {
            // unable to get target, use name instead (if specified)
            idOrNameKey = this.getName();
        }
        // without target and name, equality is by identity
        return idOrNameKey != null ? idOrNameKey.hashCode() : System.identityHashCode(this);
    }

   public WebTitleUnit getParent() {
       return parent;
   }
   
   
   /**
    * For target type 21, the display name becomes the parent display name plus a space plus this
    * name, but only when the parent has a target; otherwise it is the plain name, which may be
    * null.
    */
   public String getDisplayName() {
    if (target != null && target.getType() == 21) {
        try {
            if (getParent() != null && getParent().getTarget() != null) {
                return getParent().getDisplayName() + " " + getName();
            }
        } catch (WebObjectsException e) {
        }
    }
    return getName();
}

/**
 * A subtitle without a parent reports axis type 0.
 */
public int getAxisType() {
    if (getParent() != null) {
        return getParent().getAxisType();
    }
    
    return 0;
}

/**
 * A subtitle without a parent is never the current selector element.
 */
public boolean isCurrentSelectorElement() {
    if (getParent() != null) {
        return getParent().isCurrentSelectorElement();
    }
 
    return false;
}

   /**
    * The default of -1 means no base form ID has been set.
    */
   void setBaseFormID(int bfi){
       this.bfi=bfi;
   }
   
   /** 
    * Returns the high order base form ID.
    */
   public int getBaseFormID(){
       return bfi;
   }
  
}
