/*
 * Renders a model block and a view block as JSON inside two textarea elements, then emits
 * JavaScript that registers both on the client, links the view to the model and optionally renders
 * the view. Tag attributes reach the helper through the setters. getContent then reads them
 * together with the page in _mstrPage. cleanState restores the defaults so a reused helper starts
 * fresh. The script is written either inline in a script tag or handed to the page's resource
 * manager, depending on the page's resource manager mode.
 */
package com.ralrerix.web.app.taglibs;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.config.ClientSideLayouts;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.WebBeanFactory;
import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.blocks.BlockContext;
import com.ralrerix.web.blocks.BlockFactory;
import com.ralrerix.web.tags.Tag;
import com.ralrerix.web.tags.TagsFactory;

import java.io.IOException;

public class JuilElementTagHelper extends AbstractNoBodyTagHelper {
    private static final String CLASS_NAME = "com.ralrerix.web.app.taglibs.JuilElementTagHelper";
    private static final String NEWLINE_STRING = "\r\n";

    /**
     * Block names are required, and ids are optional. When an id is empty, getContent derives it
     * and stores it back here, which is why cleanState clears these fields.
     */
    private String _modelBlockName;
    private String _viewBlockName;
    private String _modelBlockId;
    private String _viewBlockId;
    private boolean _renderView = true; // True: Client invokes view.render() immediately
    private boolean _genScript = true; // True: Generates script block for layout logic

    @Override
    public MarkupOutput getContent() throws IOException {
        // Both early exits return this empty output, so a missing page or block name renders
        // nothing rather than failing.
        MarkupOutput output = WebBeanFactory.getInstance().newMarkupOutput();

        // Without a page there is nothing to render
        if (_mstrPage == null) {
            return output;
        }

        if (StringUtils.isEmpty(_modelBlockName) || StringUtils.isEmpty(_viewBlockName)) {
            return output;
        }

        // Default ids come from the block names, for example a model block named grid gets the id
        // grid_model. The ids later become JavaScript variable names, so they must be valid
        // identifiers.
        if (StringUtils.isEmpty(_modelBlockId)) {
            _modelBlockId = _modelBlockName + "_model";
        }
        if (StringUtils.isEmpty(_viewBlockId)) {
            _viewBlockId = _viewBlockName + "_view";
        }

        try{
            // Generate the JSON textarea tag for holding model
            Tag modelTag = TagsFactory.getInstance().newTag("textarea");
            modelTag.setId(_modelBlockId);
            modelTag.setAttribute("class", "mstrJSON");
            modelTag.renderOpenTag(output);

            // Set block context to JSON to force JUIL content
            output.setBlockContext(createBlockContext());
            Block modelBlock = BlockFactory.getInstance().newBlock(_modelBlockName);
            // The block carries the same id as its textarea, matching the string passed to
            // mstr.$register in the script below.
            modelBlock.setOrCreateProperty("id", "String", _modelBlockId);
            output.addBlock(modelBlock); // Serialize model block as JSON string
            modelTag.renderCloseTag(output);

            // Generate the JSON textArea tag for holding view properties
            Tag viewTag = TagsFactory.getInstance().newTag("textArea");
            viewTag.setId(_viewBlockId);
            viewTag.setAttribute("class", "mstrJSON");
            viewTag.renderOpenTag(output);

            Block viewBlock = BlockFactory.getInstance().newBlock(_viewBlockName);
            viewBlock.setOrCreateProperty("id", "String", _viewBlockId);
            output.addBlock(viewBlock); // Serialize view block as JSON string
            viewTag.renderCloseTag(output);

            // Insert inline JavaScript
            int resourceManagerMode = _mstrPage.getResourceManagerMode();
            MarkupOutput scriptOutput;
            Tag scriptTag = null;

            // A nonzero mode writes the script inline inside a script tag in the main output. Zero
            // builds it in a separate output that is given to the resource manager at the end, so
            // scriptTag stays null in that case and is closed only in the nonzero branch.
            if ( resourceManagerMode != 0 ) {
                scriptOutput = output;
                scriptTag = TagsFactory.getInstance().newScriptTag();
                scriptTag.renderOpenTag(scriptOutput);
            } else {
                scriptOutput = WebBeanFactory.getInstance().newMarkupOutput();
            }

            if (_genScript){
                scriptOutput.append(NEWLINE_STRING);
                // Layout statements are derived from the view block's layoutClass property and
                // come before the registrations.
                ClientSideLayouts.getLayoutStatementsFromBlock(scriptOutput, viewBlock, "layoutClass");
            }

            scriptOutput.append(NEWLINE_STRING);
            // The model is registered before the view so that setModel can refer to its variable.
            scriptOutput.append("var " + _modelBlockId + " = mstr.$register(\'" + _modelBlockId + "\');");
            scriptOutput.append("var " + _viewBlockId + " = mstr.$register(\'" + _viewBlockId + "\');");
            scriptOutput.append(_viewBlockId + ".setModel(" + _modelBlockId + ");");

            // This is used for the special case when we simply want to parse model data
            // into data structures on client-side without actually rendering the JUIL View.
            if (_renderView){
                scriptOutput.append(_viewBlockId + ".render();");
            }

            if (resourceManagerMode == 0) {
                _mstrPage.getResourceManager().addScript(scriptOutput);
            } else {
                scriptTag.renderCloseTag(output);
            }
        }

        catch (Exception e){
            // A failure is only logged, and the markup written so far is still returned, possibly
            // with a tag left open.
            Log.logger.logp(Level.WARNING, CLASS_NAME, "getContent", e.getMessage());
        }

        return output;
    }

    private BlockContext createBlockContext() {
        // Uses the page's app context, preferences and session; the unconditional JSON content
        // type makes the blocks added afterwards serialize as JSON.
        BlockContext context = new BlockContext(_mstrPage.getAppContext());
        context.setPreferences(_mstrPage.getAppContext().getPreferences());
        context.setWebIServerSession(_mstrPage.getWebIServerSession());
        context.setUnconditionalContentType("JSON");
        return context;
    }

    public void setModelBlock(String blockName) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASS_NAME, "setModelBlock", "Property value", blockName);
        }
        this._modelBlockName = blockName;
    }

    public void setViewBlock(String blockName) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASS_NAME, "setViewBlock", "Property value", blockName);
        }
        this._viewBlockName = blockName;
    }

    public void setModelId(String id) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASS_NAME, "setModelId", "Property value", id);
        }
        this._modelBlockId = id;
    }

    public void setViewId(String id) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASS_NAME, "setViewId", "Property value", id);
        }
        this._viewBlockId = id;
    }

    public void setRenderView(String renderView) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASS_NAME, "setRenderView", "Property value", renderView);
        }
        // Boolean.valueOf yields true only for "true" in any letter case, so null or any other
        // text turns rendering off.
        this._renderView = Boolean.valueOf(renderView);
    }

    public void setGenScript(String genScript) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASS_NAME, "setGenScript", "Property value", genScript);
        }
        // Same parsing as setRenderView: anything but "true" in any case disables the layout
        // script.
        this._genScript = Boolean.valueOf(genScript);
    }

    @Override
    public void cleanState() {
        // Restores the same defaults the fields start with, so a reused helper does not keep ids
        // derived in an earlier getContent call.
        super.cleanState();
        _modelBlockName = null;
        _viewBlockName = null;
        _modelBlockId = null;
        _viewBlockId = null;
        this._renderView = true;
        this._genScript = true;
    }
}
