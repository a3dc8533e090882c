package com.ralrerix.web.beans;

import com.ralrerix.utils.HashList;
import com.ralrerix.utils.serialization.Persistable;
import com.ralrerix.web.objects.WebFeatures;
import com.ralrerix.web.platform.ParameterBuilder;

import java.util.Set;

/**
 * A node of the tree of components a page is built from. A component has a name and a path in
 * the tree, handles the requests meant for it through its event handler, keeps its state between
 * requests and is rendered through its transforms.
 */
public interface WebComponent extends Transformable, Persistable {

    public String getName();

    public void setName(String name);

    public WebComponent getParent();

    public void setParent(WebComponent parent);

    /**
     * @return the top of the tree this component is in
     */
    public WebComponent getRoot();

    /**
     * @return the names from the root down to this component, joined with "."
     */
    public String getPath();

    public void setBeanContext(BeanContext context, boolean overwrite);

    public boolean isBeanContextEmpty();

    public void setTargetBeanPath(String name);

    public String getTargetBeanPath();

    public void setTargetBean(WebComponent bean);

    public WebComponent getTargetBean();

    public void collectData() throws WebBeanException;

    public void collectMinimalData() throws WebBeanException;

    /**
     * @return the event of this component, or of its nearest ancestor, that answers the id
     */
    public WebEvent getWebEvent(int eventId);

    /**
     * @param searchAll whether the whole tree is searched when no ancestor answers the id
     */
    public WebEvent getWebEvent(int eventId, boolean searchAll);

    public WebEventHandler getWebEventHandler();

    public void setWebEventHandler(WebEventHandler eventHandler);

    /**
     * Passes the request to the event handler of the component.
     *
     * @return whether the request was handled
     */
    public boolean handleRequest(RequestKeys requestKeys) throws WebException;

    public int getChildCount();

    public WebComponent getChild(String name);

    public WebComponent getChild(int index);

    /**
     * @return the component found under the path, searched from this component
     */
    public WebComponent searchChild(String name);

    public WebComponent getChildByType(int type);

    public WebComponent getChildByClass(Class cls);

    public void getChildrenByClass(Class cls, HashList list, boolean recur);

    public void addChild(String itemName, WebComponent child);

    public WebComponent removeChild(String itemName);

    public WebComponent removeChild(WebComponent child);

    public void clearChildren();

    public void addChildStateInfo(ParameterBuilder pb, int stateLevel);

    public void addChildStateInfo(ParameterBuilder pb);

    public void addChildStateInfo(ParameterBuilder pb, String state, int stateLevel);

    public void addChildStateInfo(ParameterBuilder pb, String state);

    public void invalidateChildrenState();

    public void setPersistMode(int mode);

    public int getPersistMode();

    public int getOutputFormat();

    public void setOutputFormat(int format);

    public int getMaximumStateLevel();

    public int getDefaultStateLevel();

    public void setDefaultStateLevel(int stateLevel);

    public boolean isFeatureAvailable(String featureId);

    public void setFeaturesManager(WebFeatures featuresManager);

    public WebFeatures getFeaturesManager();

    /**
     * @return whether the state of this component or of a child changed in this request
     */
    public boolean hasChanged();

    public boolean hasJustOpened();

    public void setChanged(boolean isNewValue);

    public void setChanged(boolean isNewValue, boolean invalidateChildren);

    public void setRenderingFilter(Set set);

    public Set getRenderingFilter();

    public void prepareForReuse();

    public void initBean();

    /**
     * @return the bean type of the component
     */
    public int getType();

    /**
     * @return how far the data of the component has been gathered, for example 3 once it is
     *         complete and 4 after an error
     */
    public int getXMLStatus();

    /**
     * @return the markup of the component, rendered with its default transform
     */
    public MarkupOutput generateOutput();
}
