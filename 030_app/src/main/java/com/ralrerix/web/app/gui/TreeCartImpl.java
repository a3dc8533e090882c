package com.ralrerix.web.app.gui;

import com.ralrerix.web.app.utils.ClientSideHelper;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.app.utils.JsonGenerator;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.tags.Tag;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

/**
 * This class provides the implementation for a cart attached to a tree.
 */
public class TreeCartImpl extends CartImpl implements TreeCart {

    /**
     * Value written as the shell div's "ty" attribute.
     */
    private final static String ATTRIBUTE_TY = "cart";
    private boolean _fullDisplay = false;

    /**
     * Attributes for the outer shell div; its id is the cart name, which is also the name the
     * client bone is registered under.
     */
    private Map<String, Object> getAttributesShellDiv() {
        HashMap shellAttributes = new HashMap();

        shellAttributes.put("ty", ATTRIBUTE_TY);
        shellAttributes.put("at", getProperty("appliesTo"));
        shellAttributes.put("scriptclass", getProperty("scriptClass"));
        shellAttributes.put("id", getName());

        return shellAttributes;
    }

    /**
     * This method is the same as the super class implementation, with the exception that
     * the entire tree will be initially displayed, independent of the cart expression view size value.
     *
     * @param markupOutput
     * @param availableItems
     * @param selectedItems
     */
    public void renderCart(MarkupOutput markupOutput, CartElements availableItems, CartElements selectedItems) {
        // The flag is set before the superclass render so renderAvailable, called from it, sees
        // it; it is never reset afterwards.
        _fullDisplay = true;
        Tag div = getTagsFactory().newDivTag();

        // The outer div is the object shell.
        div.setAttributes(getAttributesShellDiv());

        // Content goes into the shell div first, and the div is written out only after scripts are
        // added, so everything lands inside it.
        super.renderCart(div.getContent(), availableItems, selectedItems);

        renderJavaScriptLinks(div.getContent());

        div.render(markupOutput);
    }

    /**
     * This method is the same as the super class implementation, with the exception that
     * the entire tree will be initially displayed, independent of the cart expression view size value.
     *
     * @param markupOutput
     * @param availableItems
     * @param selectedItems
     */
    public void renderCart(MarkupOutput markupOutput, Enumeration availableItems, Enumeration selectedItems) {
        _fullDisplay = true;
        Tag div = getTagsFactory().newDivTag();

        // The outer div is the object shell.
        div.setAttributes(getAttributesShellDiv());

        super.renderCart(div.getContent(), availableItems, selectedItems);

        renderJavaScriptLinks(div.getContent());

        div.render(markupOutput);
    }
    public void renderSearch(MarkupOutput realOS) {
        super.renderSearch(realOS);
        // The clear link is always added after the search markup, whether or not the superclass
        // emitted any.
        renderClearSearch(realOS);
    }
    public void renderClearSearch(MarkupOutput os) {
        
        Tag div = getTagsFactory().newDivTag();
        // Fixed id, so two tree carts on one page produce duplicate ids.
        div.setId("clearSearch");
        div.setStyle("display: none;");
		Tag anchor = getTagsFactory().newAnchorTag();
        anchor.setAttribute("href", "#");
        anchor.setCssClass("mstrLink");
		anchor.addTextChild(getDescriptor(2902));
        div.addChild(anchor);
        div.render(os);
    }
    
    /**
     * Generates JavaScript for the tree cart implementation.
     *
     * @param markupOutput
     */
    protected void generateJavaScript(final MarkupOutput markupOutput) {
        HTMLHelper.generateDynamicScript(markupOutput, getAppContext(), "mstrTreeCart.js", "mstrTreeCartImplScript");
    }

    /**
     * @param markupOutput
     */
    public void renderJavaScriptLinks(MarkupOutput markupOutput) {
        // Script and bone registration are emitted only in DHTML mode; otherwise the cart has no
        // client behaviour.
        if (isDhtml()) {
            generateJavaScript(markupOutput);


            //  Register the client-side bone with its properties
            ClientSideHelper csHelper = new ClientSideHelper(getAppContext());
            JsonGenerator inputJson = csHelper.getBonePropertiesGenerator();
            inputJson.setProperty("beanPath", getWebComponent().getPath());
            inputJson.setProperty("treeViewName", (String) getProperty("treeName"));
            inputJson.setProperty("selectedName", (String) getProperty("selectedArgumentName"));
            inputJson.setProperty("searchArgument", (String) getProperty("searchArgumentName"));
            inputJson.setProperty("findArgument", (String) getProperty("findArgumentName"));


            // Registered under getName(), the same value as the shell div id, so client code can
            // pair the bone with its element.
            csHelper.generateRegisterBoneJS(markupOutput, getName());
        }
    }

    private void populateTreeView(TreeView tree, CartElements available) {
        // A null tree or null element list leaves the tree unchanged.
        if (tree != null &&
                available != null) {
            TreeNode rootNode = tree.getRootTreeNode();

            for (int i = 0; i < available.size(); ++i) {
                // Elements are added flat under the root in list order; a null from adaptElement
                // is dropped by addChild.
                rootNode.addChild(adaptElement(available.get(i)));
            }
        }
    }

    protected TreeNode adaptElement(CartElement el) {
        TreeNode node = null;
        if (el != null) {
            node = new TreeNode();
            node.setDisplayName(el.getDisplayName());
            // For a tree element this ID is overwritten below with getId(), so value only serves
            // as ID for plain elements.
            node.setID(el.getValue());

            if (el instanceof CartElementTree) {
                CartElementTree treeElement = (CartElementTree) el;
                node.setExpanded(treeElement.isExpanded());
                node.setID(treeElement.getId());
                node.setLeaf(treeElement.isLeaf());
                node.setNodeImage(treeElement.getImage());
                node.setWebEvent(treeElement.getEvent());
                node.extraArguments().add("val", treeElement.getValue());
                // Unboxing throws if multiSelect is unset when any tree element is present.
                node.setMultiSelect((Boolean) getProperty("multiSelect"));
                if (treeElement.isLeaf()) {
                    // Only leaves get an explicit iframe setting; other nodes fall back to
                    // TreeNode's default of using an iframe.
                    node.setUseIFrame(getUseIFrame());
                }
            }
        }

        return node;
    }

    /**
     * Renders the available objects in a tree view.
     *
     * @param output
     * @param availableCartElements
     */
    public void renderAvailable(MarkupOutput output, CartElements availableCartElements) {

        //create a tree view to hold the data
        TreeView tree = newTreeView();

        // On a full cart render, the entire tree is rendered regardless of delayed initialization
        if (_fullDisplay) {
            // Overrides delayed initialization so the whole tree is rendered during a full cart
            // render.
            tree.setRenderEntireTreeIframeReqNotWithstanding(true);
        }

        // This is the div id
        tree.setName((String) getProperty("treeName"));

        //marshal the data into the tree
        populateTreeView(tree, availableCartElements);

        //render the actual tree
        tree.renderElement(output);
    }


    /**
     * Returns a new instance of the treeview element.
     * @return A new instance of the treeview element.
     */
    protected TreeView newTreeView() {
        return GuiElementFactory.getInstance().newTreeView(getAppContext());
    }
}
