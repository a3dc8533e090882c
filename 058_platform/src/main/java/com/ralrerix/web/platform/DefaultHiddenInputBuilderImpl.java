package com.ralrerix.web.platform;

import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.WebBeanFactory;
import com.ralrerix.web.tags.InputTag;
import com.ralrerix.web.tags.TagsFactory;

import java.util.Iterator;

/**
 * A helper class that enables a program to accumulate a set of target/event/sourceid and
 * parameters.
 */
public class DefaultHiddenInputBuilderImpl extends AbstractConfigurableParameterBuilder {

    /*
     * This is a standard method that must be overloaded by all subclasses of ParameterBuilder.
     * 
     * @see com.ralrerix.web.platform.ParameterBuilder#addFragment
     */
    public void addFragment(String incoming) {
        // Hidden Inputs cannot provide this feature
        throw new IllegalStateException("Unable to add fragments of Hidden Inputs at this time");
    }

    /**
     * Returns TRUE if no parameters have been set.
     * 
     * @return TRUE if the information has not been set at all.
     */
    public boolean isEmpty() {
        // The target base is not considered, unlike in DefaultURIBuilderImpl.
        return _parameters.isEmpty();
    }

    /*
     * This method will regenerate the string format of the set of hidden input tags.
     * 
     * @see java.lang.Object#toString
     */
    public String toString() {
        if (isEmpty()) {
            return "";
        }
        
        MarkupOutput out = WebBeanFactory.getInstance().newMarkupOutput();
        TagsFactory tf = TagsFactory.getInstance();
        
        for (Iterator paramIter = _parameters.getIterator(); paramIter.hasNext();) {
            Parameter p = (Parameter) paramIter.next();
            String name = p.getKey();
            String value = p.getValue();
            // Parameters with a null or empty name produce no tag.
            if (name!=null && !name.equals("")) {
                if (_namespaceEncoder!=null) {
                    name = _namespaceEncoder.encodeName(name);
                }
                InputTag it = tf.newInputHiddenTag();
                it.setAttribute("name",name);
                // The value goes in unencoded; the tag is left to escape it for markup.
                it.setValue(value);
                it.render(out);
            }
        }
        
        return out.getCopyAsString();
    }

}
