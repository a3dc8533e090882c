package com.ralrerix.web.beans;

import com.ralrerix.web.transform.KeyDoesNotExistException;
import com.ralrerix.web.transform.StyleRequestContext;
import com.ralrerix.web.transform.Transform;
import com.ralrerix.web.transform.TransformDoesNotExistException;
import com.ralrerix.web.transform.WebTransformException;

import java.util.Enumeration;

/**
 * A bean that can be rendered by transforms. Transforms are added directly, by class name or by
 * style name (looked up in the style catalog of the bean context); each is kept in a
 * <code>TransformInstance</code>, the first one added being the default.
 */
public interface Transformable {

    public TransformInstance addTransform(Transform transform) throws IllegalArgumentException;

    public TransformInstance addTransformByClass(String className)
        throws WebTransformException, IllegalArgumentException;

    public TransformInstance addTransformByStyle(String styleName)
        throws WebTransformException, IllegalArgumentException;

    public TransformInstance addTransformByStyle(String styleName, StyleRequestContext request)
        throws WebTransformException, IllegalArgumentException;

    public boolean hasTransform();

    public boolean hasTransform(String key);

    /**
     * @return the default transform instance, null if there is none
     */
    public TransformInstance getTransformInstance();

    public TransformInstance getTransformInstance(String key) throws KeyDoesNotExistException;

    /**
     * Renders the bean with its default transform.
     */
    public MarkupOutput transform() throws TransformDoesNotExistException;

    /**
     * Renders the bean with the transform kept under the key, adding it by style name first when
     * there is none.
     */
    public MarkupOutput transform(String key) throws KeyDoesNotExistException, TransformDoesNotExistException;

    public Enumeration getTransformInstances();

    public Enumeration getMyTransformInstances();

    /**
     * Marks the output cached by every transform instance stale.
     */
    public void invalidateTransformCache();

    public BeanContext getBeanContext();

    public void setBeanContext(BeanContext beanContext);

    public String getMessageString(String key);

    public void clearTransforms();
}
