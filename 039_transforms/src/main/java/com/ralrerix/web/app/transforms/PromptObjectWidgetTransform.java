/*
 * Adapts an objects prompt to a widget-based layout by exposing its answers, suggestions, search
 * restriction and available-items folder to the layout. initializeWebComponent caches the app bean
 * and the underlying WebObjectsPrompt, and every other accessor reads through those two fields. It
 * must therefore run before anything else, since both fields start null. The two
 * getAvailableFolderWidget overloads wrap the prompt bean's available-items folder in a child
 * widget. That folder shares this transform's bean context and output format, so it renders in the
 * same request and markup.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.beans.PromptObjectAppBean;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.beans.FolderBean;
import com.ralrerix.web.beans.ObjectPromptBean;
import com.ralrerix.web.beans.Transformable;
import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.objects.WebDisplayUnit;
import com.ralrerix.web.objects.WebFolder;
import com.ralrerix.web.objects.WebObjectsPrompt;
import com.ralrerix.web.objects.WebSearch;
import com.ralrerix.web.transform.LayoutTransform;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;

public class PromptObjectWidgetTransform
    extends AbstractPromptWidgetTransform
    implements LayoutTransform
{
    private PromptObjectAppBean _promptObjectAppBean = null;
    /**
     * Set only in initializeWebComponent; the answer, suggestion, search and complexity methods
     * all dereference it.
     */
    private WebObjectsPrompt _op = null;
    private static final String CLASSNAME = "com.ralrerix.web.app.transforms.PromptObjectWidgetTransform";

    public void initializeWebComponent(Transformable bean) {
        super.initializeWebComponent(bean);
        this._promptObjectAppBean = (PromptObjectAppBean)bean;
        // Reads _prompt, which the superclass call above populates, so the super call must stay
        // first.
        this._op = (WebObjectsPrompt)this._prompt.getWebPrompt();
    }

    public PromptObjectWidgetTransform() {}

    /**
     * Copies the answer folder's elements into a new list, so callers can change the result
     * without touching the prompt; a folder with no children yields an empty list.
     */
    public ArrayList getAnswer() {
        if (this._op.getAnswer().size() > 0) {
            return Collections.list(this._op.getAnswer()
                .elements());
        }
        return new ArrayList(0);
    }

    public ArrayList getSuggestedAnswers() {
        // Unlike the answer, suggestions may be absent, so null and empty both yield an empty list
        // rather than an exception.
        if (this._op.getSuggestedAnswers() != null && this._op.getSuggestedAnswers().size() > 0)
        {
            return Collections.list(this._op.getSuggestedAnswers().elements());
        }
        return new ArrayList(0);
    }

    public boolean shouldRenderNoneOption() {
        return this._promptObjectAppBean.canSupportNoneOption();
    }

    public String getDescription() {
        return "Transform for rendering objects prompt using widgets.";
    }

    public Block getAvailableFolderWidget(String instanceId) {
        // The folder is configured here on each call before it is wrapped, rather than once, so it
        // always follows the current bean's context and output format.
        FolderBean folderBean = ((ObjectPromptBean)this._promptObjectAppBean.getPromptBean()).getAvailableItemsAsFolder();

        folderBean
            .setBeanContext(this._bean.getBeanContext());
        folderBean.setOutputFormat(this._bean.getOutputFormat());
        return getChildWidget(folderBean, instanceId);
    }

    public WebSearch getSearchObject() {
        return this._op.getSearchRestriction();
    }

    public boolean isAnswerComplex() {
        boolean rvalue = this._promptObjectAppBean.isAnswerComplex();

        // A radio style can only show a single selection
        if (!rvalue && isRadioStyle())
        {
            // Example: if the bean reports a simple answer but the prompt holds 2 objects under a
            // radio style, this returns true.
            rvalue = (this._op.getAnswer().size() > 1);
        }

        return rvalue;
    }

    /**
     * Uses the current answer first, then the previous answer, then the default. When all are
     * missing it falls back to descriptor 1068. Each non-null unit's display name is HTML-encoded
     * and joined with ", ", e.g. units A and B give "A, B".
     */
    public String getDefaultAnswerAsString() {
        StringBuffer rvalue = new StringBuffer();
        WebFolder answer = null;

        if (this._op.hasAnswer()) {
            answer = this._op.getAnswer();
        } else if (this._op.hasPreviousAnswer()) {
            answer = this._op.getPreviousAnswer();
        } else {
            answer = this._op.getDefaultAnswer();
        }

        if (answer == null) {
            rvalue.append(getDescriptor(1068));
        } else {
            Enumeration e = answer.elements();
            while (e.hasMoreElements()) {
                WebDisplayUnit u = (WebDisplayUnit)e.nextElement();
                if (u != null) {
                    rvalue.append(HTMLHelper.encode(u.getDisplayName()));
                    if (e.hasMoreElements()) {
                        rvalue.append(", ");
                    }
                }
            }
        }

        return rvalue.toString();
    }

    public boolean showIncrementalFetch() {
        // Only a null suggestion list enables incremental fetch; a non-null but empty list
        // disables it, even though getSuggestedAnswers treats both the same.
        return (!isTreeStyle() && this._op.getSuggestedAnswers() == null);
    }

    public Block getAvailableFolderWidget(String instanceId, String incrementalFetchXML, boolean searchSupported) {
        FolderBean folderBean = ((ObjectPromptBean)this._promptObjectAppBean.getPromptBean()).getAvailableItemsAsFolder();

        folderBean
            .setBeanContext(this._bean.getBeanContext());
        folderBean.setOutputFormat(this._bean.getOutputFormat());
        // The extra values are passed as parallel one-element arrays: the fetch XML as the string
        // argument and the search flag as a Boolean.
        return getChildWidget(folderBean, instanceId, new String[] { incrementalFetchXML }, new Object[] { Boolean.valueOf(searchSupported) });
    }

    public Class getSupportedBeanType() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, "com.ralrerix.web.app.transforms.PromptObjectWidgetTransform", "getSupportedBeanType", "Property value", PromptObjectAppBean.class);
        }

        return PromptObjectAppBean.class;
    }
}
