/*
 * Handles filter-editor events that create, attach and edit prompts inside a filter expression.
 * Each handler gets the expression bean and the host app component through the callback passed to
 * the constructor. That callback also holds the shared prompt edit key. Adding an embedded prompt
 * builds a constant, elements or expression prompt from the active operator node's children,
 * stores it in the prompt definition bean and then runs the OK handler. The OK handler names new
 * or embedded prompts and attaches a prompt instance to the right node. Editing an embedded prompt
 * finds it on a node or that node's direct children and opens the prompt editor on it. When that
 * prompt is new, the node key is recorded so the OK handler can find the node later.
 */
package com.ralrerix.web.app.beans;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.web.beans.ExpressionBean;
import com.ralrerix.web.beans.PromptDefinitionBean;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.beans.WebException;
import com.ralrerix.web.objects.WebAttribute;
import com.ralrerix.web.objects.WebConstantPrompt;
import com.ralrerix.web.objects.WebElementsPrompt;
import com.ralrerix.web.objects.WebExpression;
import com.ralrerix.web.objects.WebExpressionPrompt;
import com.ralrerix.web.objects.WebFormShortcutNode;
import com.ralrerix.web.objects.WebNode;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebOperatorNode;
import com.ralrerix.web.objects.WebPrompt;
import com.ralrerix.web.objects.WebPromptInstance;
import com.ralrerix.web.objects.WebPromptInstances;
import com.ralrerix.web.objects.WebPromptableNode;
import com.ralrerix.web.objects.WebShortcutNode;
import com.ralrerix.web.objects.WebValueNode;

/**
 * Provides support for event handling for prompts in the filter editor.
 */
class PromptInFilterEventHelper {

    /**
     * Callback through which the helper reaches its host. It gives the app component whose
     * children include the prompt editor and the prompt definition bean, and the expression bean
     * under edit. It also holds a key that handleEditEmbeddedPrompt writes for a new prompt and
     * findPromptedNode reads back when that prompt is confirmed.
     */
    static abstract class PromptInFilterCallback {
        /** Returns the app component that holds the prompt editor */
        abstract AppComponent getAppComponent();

        /** Prompt that is currently being edited */
        abstract int getPromptEditKey();

        /** sets the prompt being edited */
        abstract void setPromptEditKey(int key);

        /** Returns the expression bean being edited */
        abstract ExpressionBean getExpressionBean();
    }

    private static final String CLASS_NAME = PromptInFilterEventHelper.class.getName();
    /**
     * Child names looked up on the callback's app component by getPromptEditor and
     * getPromptEditorBone respectively.
     */
    private static final String PROMPT_TAB_MANAGER_NAME = "promptTabMgr";
    private static final String PROMPT_EDITOR_BEAN_NAME = "promptEditor";

    /**
     * Set once in the constructor, and every handler goes through it, so it must not be null when
     * a handler runs.
     */
    private PromptInFilterCallback _callback;

    PromptInFilterEventHelper(PromptInFilterCallback callback) {
        _callback = callback;
    }

    /**
     * @param reqKeys The request key map, or null if there is no map.
     */
    protected boolean handleOkPromptEdit(com.ralrerix.web.beans.RequestKeys reqKeys) throws WebException {
        // Stays false only if an exception escapes, and those are rethrown as WebException, so a
        // normal return always yields true.
        boolean success = false;

        try {
            ExpressionBean expressionBean = _callback.getExpressionBean();

            // Tell bone that our model's changing
            expressionBean.setChanged(true);

            // The prompt is read from the prompt definition bean, so callers must store it there
            // first, as handleAddEmbeddedPrompt does with setObjectInfo.
            WebPrompt prompt = getPromptBean().getWebPrompt();
            
            
            // If prompt is new (being created, and not reused), set its
            // name appropriately.
            if (prompt.isNew() || prompt.isEmbedded()) {
                String message;

                // Only subtypes 2567 and 2568 get a generated name, and they are cast to elements
                // and expression prompts below. Any other subtype keeps its current name. Each
                // template comes from the bean context's messages, with "##" standing for the
                // origin's display name.
                switch (prompt.getSubType()) {

                    case 2567:
                        
                        WebElementsPrompt elementsPrompt = (WebElementsPrompt)prompt;
                        
                        WebObjectInfo origin = elementsPrompt.getOrigin();

                        // Picks the name template by what the elements prompt holds: a definition
                        // filter wins over suggested answers, and suggested answers win over the
                        // plain template.
                        if (elementsPrompt.getDefinitionFilter() != null) {

                            message = expressionBean.getBeanContext().getMessages().getString("mstrWeb.5466");
                            // "###" is replaced before "##", because replacing "##" first would
                            // consume the first two characters of "###" and leave the origin name
                            // followed by a stray "#".
                            message = StringUtils.replaceString(message, "###", elementsPrompt.getDefinitionFilter().getDisplayName());
                            message = StringUtils.replaceString(message, "##", origin.getDisplayName());
                            prompt.setName(message);

                        } else if (elementsPrompt.getSuggestedAnswers() != null 
                                    && elementsPrompt.getSuggestedAnswers().size() > 0) {
                            
                            message = expressionBean.getBeanContext().getMessages().getString("mstrWeb.5465");
                            message = StringUtils.replaceString(message, "##", origin.getDisplayName());
                            prompt.setName(message);
                            
                        } else {

                            message = expressionBean.getBeanContext().getMessages().getString("mstrWeb.5464");
                            message = StringUtils.replaceString(message, "##", origin.getDisplayName());
                            prompt.setName(message);
                        }
                        break;

                    case 2568:
                        
                        WebExpressionPrompt exp = (WebExpressionPrompt)prompt;
                        
                        // Origin may come back null here, and that case goes to the first branch,
                        // so the later getType calls run only on a non-null origin.
                        origin = exp.getOrigin(false);
                        
                        // No origin and origin type 8 share this branch. A template with the
                        // origin name is used only when suggested answers exist and an origin is
                        // present. Otherwise the fixed template 5448, which has no placeholder, is
                        // used.
                        if (origin == null || origin.getType() == 8) {

                            if (exp.getSuggestedAnswers() != null && exp.getSuggestedAnswers().size() > 0 &&
                                origin != null){
                                
                                // Expression types 2, 17 and 18 share one template. Any type other
                                // than 2, 10, 16, 17 or 18 leaves the prompt's name unchanged.
                                switch (exp.getExpressionType()) {
                                    case 2:
                                    case 17:
                                    case 18:
                                        message = expressionBean.getBeanContext().getMessages().getString("mstrWeb.5462");
                                        message = StringUtils.replaceString(message, "##", origin.getDisplayName());
                                        prompt.setName(message);
                                        break;
                                    case 10:
                                        message = expressionBean.getBeanContext().getMessages().getString("mstrWeb.5457");
                                        message = StringUtils.replaceString(message, "##", origin.getDisplayName());
                                        prompt.setName(message);                                   
                                        break;
                                    case 16:
                                        message = expressionBean.getBeanContext().getMessages().getString("mstrWeb.5451");
                                        message = StringUtils.replaceString(message, "##", origin.getDisplayName());
                                        prompt.setName(message);                                   
                                    default:
                                        break;
                                }
                                
                            } else {
                                message = expressionBean.getBeanContext().getMessages().getString("mstrWeb.5448");
                                prompt.setName(message);                                                                
                            }
                            
                        } else if (origin.getType() == 14) {

                            message = expressionBean.getBeanContext().getMessages().getString("mstrWeb.5450");
                            message = StringUtils.replaceString(message, "##", origin.getDisplayName());
                            prompt.setName(message);

                        } else if (origin.getType() == 4 
                                || origin.getType() == 12) {

                            message = expressionBean.getBeanContext().getMessages().getString("mstrWeb.5454");
                            message = StringUtils.replaceString(message, "##", origin.getDisplayName());
                            prompt.setName(message);

                        } else if (origin.getType() == 39) {

                            // Uses the same expression-type grouping as the suggested-answers
                            // case, but with its own templates. Any other expression type leaves
                            // the name as it was, and so does an origin type not tested above.
                            switch (exp.getExpressionType()) {

                                case 2:
                                case 17:
                                case 18:
                                    message = expressionBean.getBeanContext().getMessages().getString("mstrWeb.5463");
                                    message = StringUtils.replaceString(message, "##", origin.getDisplayName());
                                    prompt.setName(message);
                                    break;

                                case 10:
                                    message = expressionBean.getBeanContext().getMessages().getString("mstrWeb.5458");
                                    message = StringUtils.replaceString(message, "##", origin.getDisplayName());
                                    prompt.setName(message);
                                    break;

                                case 16:
                                    message = expressionBean.getBeanContext().getMessages().getString("mstrWeb.5452");
                                    message = StringUtils.replaceString(message, "##", origin.getDisplayName());
                                    prompt.setName(message);
                                    break;
                            }
                        }
                        break;

                    default:;
                }
            }

            // Edit modes 1 and 2 attach the prompt to whichever node already carries it, found by
            // searching the tree. Every other mode rewrites the active operator node instead.
            if (expressionBean.getExpressionEditMode() == 1
                || expressionBean.getExpressionEditMode() == 2) {
                
                // Find the node to be prompted
                WebNode root = expressionBean.getExpression().getRootNode();
                
                WebPromptableNode promptable = findPromptedNode(expressionBean.getExpression(),
                                                                root, prompt);
                
                // Set the prompt's instances.
                if (promptable != null) {
                    // Clearing first leaves the node with exactly one instance, the confirmed
                    // prompt, instead of adding it beside older instances. When no node is found,
                    // nothing is attached.
                    promptable.getPromptInstances().clear();
                    promptable.getPromptInstances().newPromptInstance(prompt);
                }
                
            } else {
                
                int operatorKey = expressionBean.getActiveOperatorNodeKey();
                WebExpression exp = expressionBean.getExpression();
                WebNode operatorNode = exp.findNode(operatorKey);
                
                // Prompt type 1 is the kind cast to WebConstantPrompt below and built by
                // createConstantPrompt.
                if (prompt.getPromptType() == 1) {
                    // remove constants
                    WebNode child;
                    // Walks children from last to first, so that removing one does not shift the
                    // index of children not yet visited. For example, with three children where
                    // index 1 is a constant, removing it at i=1 leaves index 0 in place for the
                    // next step.
                    for (int i = operatorNode.getChildCount() - 1; i >= 0; --i) {
                        child = operatorNode.getChild(i);
                        if (isConstantNode(child)) {
                            operatorNode.removeChild(child);
                        }
                    }
                    
                    // find the data type for the new non-aggregate constant
                    int datatype = ((WebConstantPrompt)prompt).getDataType();
                    WebValueNode constant = null;
                    // Data types 14 to 16 get a time node whose data type is then set explicitly.
                    // Type 30 gets a big decimal node, and any other type gets a generic constant
                    // node of that data type. Each node is created with an empty value under the
                    // operator node.
                    switch (datatype) {
                        case 14:
                        case 15:
                        case 16:
                            constant = exp.createTimeNode("", operatorNode);
                            constant.setDataType(datatype);
                            break;
                            
                        case 30:
                            constant = exp.createBigDecimalNode("", operatorNode);
                            break;
                            
                        default:
                            constant = exp.createConstantNode("", datatype, operatorNode);
                            break;
                    }

                    // Replace constant by call to prompt
                    constant.getPromptInstances().newPromptInstance(prompt);

                } else {

                    // A non-constant prompt turns the operator node itself into the prompt holder.
                    // Its expression type is set to 1 and all of its children are removed before
                    // the prompt instance is attached.
                    operatorNode.setExpressionType(1);

                    // remove all children
                    for (int i = operatorNode.getChildCount() - 1; i >= 0; --i) {
                        operatorNode.removeChild(operatorNode.getChild(i));
                    }
                    // replace the node's prompt instances with the new prompt
                    WebPromptableNode promptable = (WebPromptableNode)operatorNode;

                    // The cast above assumes the active operator node is promptable. Clearing and
                    // then adding leaves a single instance for the new prompt.
                    promptable.getPromptInstances().clear();
                    promptable.getPromptInstances().newPromptInstance(prompt);
                    
                    // Tell bone that our model's changing
                    expressionBean.acceptChange();     
                    
                }

              
            }

            success = true;

        } catch (WebBeanException e) {
            // Both the bean exception and the objects exception are wrapped, so callers handle a
            // single WebException type.
            throw new WebException(e);
        } catch (WebObjectsException e) {
            throw new WebException(e);
        }

        return success;
    }

    /**
     * Locates the node that is being prompted. This usually corresponds to
     * the prompt being edited or an embedded prompt. This returns null if 
     * an appropriate prompt node could not be identified.
     */
    private WebPromptableNode findPromptedNode(WebExpression exp, WebNode current,
                                        final WebPrompt prompt) {
        
        WebPromptableNode node = null;
        
        // A new prompt has no stored ID to match, so the search starts at the node recorded
        // through the callback's prompt edit key and takes the first node with any non-dormant
        // instance. A saved prompt is matched by ID, starting from the node passed in, which is
        // the expression root when called from handleOkPromptEdit.
        if (prompt.isNew()) {

            WebNode promptableNode = exp.findNode(_callback.getPromptEditKey());
            node = searchForPromptedNode((WebPromptableNode)promptableNode, null);
            
        } else {
            
            node = searchForPromptedNode(current, prompt);
        }
        
        return node;
    }
    
    /**
     * Searches the node's children for one that is being prompted. 
     */
    private WebPromptableNode searchForPromptedNode(WebNode node, final WebPrompt prompt) {

        // Depth-first, pre-order search: a node's own instances are checked before any child, and
        // children are tried in index order, so the first match in that order wins. For example,
        // if child 0 has no match anywhere below it and child 1 holds the prompt, child 0's whole
        // subtree is searched before child 1 is returned.
        WebPromptableNode toReturn = null;

        if (node instanceof WebPromptableNode) {

            WebPromptableNode promptable = (WebPromptableNode)node;
            
            // Search for prompt in the prompt set
            WebPromptInstances instances = promptable.getPromptInstances();
            
            for (int i=0; i<instances.size(); i++) {
            
                WebPromptInstance instance = instances.get(i);
                // Dormant instances never count as a match, neither for a null prompt nor by ID.
                if (instance.isDormant()) {
                    continue;
                }

                // A null prompt matches any non-dormant instance. Otherwise the IDs must be equal,
                // so a prompt whose ID is null never matches.
                if (prompt == null) {
                    return promptable;
                } else if (prompt.getID() != null
                        && prompt.getID().equals(instance.getPromptDef().getID())) {

                    return promptable;
                }
            }
        }

        // Not found. Recurse through children.
        for (int i = 0; i < node.getChildCount(); i++) {

            WebPromptableNode child = searchForPromptedNode(node.getChild(i), prompt);
            
            if (child != null) {
                toReturn = child;
                break;
            }
        }
       
        return toReturn;
    }
   
    /**
     * Convenience method to determine whether node is a constant node.
     */
    private boolean isConstantNode(WebNode node) {
        // Node types 3, 6 and 10 count as constants, the same three types createConstantPrompt
        // tests when it looks for the constant to replace.
        return (node.getNodeType() == 3
                || node.getNodeType() == 6 
                || node.getNodeType() == 10);
    }

    /**
     * The edit embedded prompt event seeks a prompt node that contains an
     * embedded prompt and then opens its configuration editor.
     */
    protected boolean handleEditEmbeddedPrompt(RequestKeys reqKeys) {
        boolean stopPropagation = false;

        ExpressionBean expressionBean = _callback.getExpressionBean();
        // The node key is read from the request under an argument name of event 262144037.
        // Integer.parseInt throws NumberFormatException if the value is missing or not a number.
        String strNodeKey = reqKeys.getValue(expressionBean.getWebEvent(262144037).getArgumentName(262144001));
        int nodeKey = Integer.parseInt(strNodeKey);
        WebExpression exp = expressionBean.getExpression();
        WebPromptableNode node = (WebPromptableNode)exp.findNode(nodeKey);

        // Seek embedded prompt. If not found in node, check children.
        WebPromptableNode promptable = null;
        // Only the node itself and its direct children are checked, not deeper descendants. The
        // first child in index order with an embedded or new prompt is taken.
        if (hasEmbeddedPrompt(node)) {

            promptable = node;

        } else {

            for (int i=0; i<node.getChildCount(); i++) {

                WebNode child = node.getChild(i);
                if (child instanceof WebPromptableNode) {

                    if (hasEmbeddedPrompt((WebPromptableNode)child)) {

                        promptable = (WebPromptableNode)child;
                        break;
                    }
                }
            }
        }

        if (promptable != null) {

            // Opens the definition of the found node's prompt instance at index 0.
            WebPrompt prompt = promptable.getPromptInstances().get(0).getPromptDef();
            openPromptEditor(prompt);
            
            // Set prompt key that's being edited
            if (prompt.isNew()) {
                // The key is stored only for new prompts, because findPromptedNode finds a new
                // prompt through this key rather than by ID.
                _callback.setPromptEditKey(promptable.getKey());
            }

            // Event handled
            stopPropagation = true;
        }

        // False means neither the node nor any direct child had an embedded or new prompt, so the
        // event is left for other handlers.
        return stopPropagation;
    }

    /**
     * Returns true if node has embedded prompt.
     */
    private boolean hasEmbeddedPrompt(WebPromptableNode node) {
        boolean hasEmbeddedPrompt = false;

        // Returns true at the first non-dormant instance whose prompt is embedded or new. A node
        // with no instances, or only dormant ones, yields false.
        for (int i=0; i<node.getPromptInstances().size(); i++) {

            WebPromptInstance instance = node.getPromptInstances().get(i);
            if (instance.isDormant()) { continue; }

            WebPrompt prompt = instance.getPromptDef();
            if (prompt.isEmbedded() || prompt.isNew()) {
                return true;
            }
        }

        return hasEmbeddedPrompt;
    }

    /**
     * Embedded prompts are added by constructing a new prompt and adding it to
     * the node that is being edited.
     */
    protected boolean handleAddEmbeddedPrompt(RequestKeys reqKeys) throws WebException {
        boolean success = false;

        ExpressionBean expressionBean = _callback.getExpressionBean();        
        // An empty or absent value defaults the prompt type to 3, which builds an expression
        // prompt. Types 1 and 2 build constant and elements prompts, and any other number throws
        // IllegalArgumentException.
        String value = reqKeys.getValue(expressionBean.getWebEvent(262144036).getArgumentName(262144041));
        int promptType = 3;
        if (StringUtils.isNotEmpty(value)) {
            promptType = Integer.parseInt(value);
        }
        WebPrompt prompt = null;

        switch (promptType) {
            case 2:
                prompt = createElementsPrompt();
                break;

            case 3:
                prompt = createExpressionPrompt();
                break;

            case 1:
                prompt = createConstantPrompt();
                break;

            default:
                throw new IllegalArgumentException("Prompt type " + promptType
                                                    + " not supported.");
        }

        // Check whether prompt is null. This can occur when there isn't
        // a valid node to attach prompt to.
        success = (prompt == null) ? false : true;
        // createConstantPrompt returns null when the active operator node has no constant child,
        // and then nothing changes and false is returned. Order matters: the prompt must be in the
        // prompt definition bean before handleOkPromptEdit reads it. The boolean from that handler
        // is ignored, because its failures surface as exceptions.
        if (success) {
            // Set prompt
            getPromptBean().setObjectInfo(prompt);

            // Call ok function to apply changes
            handleOkPromptEdit(reqKeys);

            // Called only after the OK handler has rewritten the expression.
            expressionBean.synchronize();
        }

        return success;
    }

    /**
     * Constructs a constant prompt to replace a constant node of the active
     * operator node. The prompt's title, name and meaning are derived from
     * the object in the operator's first child. Returns null if no constant
     * node is found.
     */
    private WebPrompt createConstantPrompt() {
        ExpressionBean expressionBean = _callback.getExpressionBean(); 
        
        // Obtain prompt node
        int nodeKey = expressionBean.getActiveOperatorNodeKey();
        WebPromptableNode promptNode = (WebPromptableNode) expressionBean.getExpression().findNode(nodeKey);

        // Find constant
        WebPromptableNode constant = null;
        
        // Takes the first child in index order whose node type is 3, 10 or 6.
        for (int i=0; i<promptNode.getChildCount(); i++) {

            WebNode child = promptNode.getChild(i);
            if (child.getNodeType() == 3
                || child.getNodeType() == 10
                || child.getNodeType() == 6) {

                constant = (WebPromptableNode)child;
                break;
            }
        }

        if (constant == null) {
            return null;
        }

        // Calculate object name
        String label = "";
        // The label comes from the operator's first child. When that child is an operator node
        // with function 23 and at least one child, its own first child is used instead, unwrapping
        // only one level. The label stays empty unless the resulting node is a shortcut (target's
        // display name) or a form shortcut (attribute's display name).
        WebNode firstChild = promptNode.getFirstChild();
        if(firstChild instanceof WebOperatorNode && firstChild.getChildCount() > 0
                && ((WebOperatorNode)firstChild).getFunction() == 23){
            firstChild = firstChild.getChild(0);
        }

        if(firstChild != null) {
            if (firstChild instanceof WebShortcutNode) {
                label = ((WebShortcutNode)firstChild).getTarget().getDisplayName();
            } else if(firstChild instanceof WebFormShortcutNode) {
                label = ((WebFormShortcutNode)firstChild).getAttributeInfo().getDisplayName();
            }
        }
        
        // Construct constant prompt. Get data type.
        int dataType = constant.getDataType(); 

        // A new object of type 10 and subtype 2562 is cast to a constant prompt and takes the
        // constant node's data type.
        WebConstantPrompt prompt = (WebConstantPrompt)expressionBean.getSessionInfo().getFactory().getObjectSource().getNewObject(10, 
                                                            2562);
        prompt.setDataType(dataType);
        // The title is descriptor 5510 with every "##" replaced by the label, and the name is a
        // copy of the title. With an empty label, the placeholder simply disappears.
        prompt.setTitle(getPromptEditor().getDescriptor(5510).replace("##", label));
        prompt.setName(prompt.getTitle());

        // Chooses the meaning template by data type. Types 14 to 16 use 5511; types 8, 9, 10 and
        // 23 use 5513; type 30 uses 5514; all others use 5512. Placing the default label first
        // does not change how cases match.
        switch (dataType) {
            default:
                prompt.setMeaning(getPromptEditor().getDescriptor(5512).replace("##", label));
                break;

            case 14:
            case 15:
            case 16:
                prompt.setMeaning(getPromptEditor().getDescriptor(5511).replace("##", label));
                break;

            case 8:
            case 9:
            case 10:
            case 23:
                prompt.setMeaning(getPromptEditor().getDescriptor(5513).replace("##", label));
                break;

            case 30:
                prompt.setMeaning(getPromptEditor().getDescriptor(5514).replace("##", label));
                break;
        }

        return prompt;
    }

    /**
     * Constructs an attribute element prompt for the attribute of an
     * attribute shortcut or attribute form shortcut node. If such a node is
     * located, the attribute becomes the prompt's origin. If no attribute
     * is found, a prompt without origin is returned.
     */
    private WebPrompt createElementsPrompt() {
        ExpressionBean expressionBean = _callback.getExpressionBean();
        
        int nodeKey = expressionBean.getActiveOperatorNodeKey();
        WebPromptableNode promptNode = (WebPromptableNode)expressionBean.getExpression().findNode(nodeKey);

        // Find shortcut
        WebAttribute origin = null;
        // The first child in index order that is a shortcut (type 5) or a form shortcut (type 1)
        // supplies the attribute. For a shortcut, the target is cast to WebAttribute.
        for (int i=0; i<promptNode.getChildCount(); i++) {

            WebNode child = promptNode.getChild(i);
            if (child.getNodeType() == 5) {

                origin = (WebAttribute)((WebShortcutNode)child).getTarget();
                break;
            } else if (child.getNodeType() == 1) {

                origin = ((WebFormShortcutNode)child).getAttributeInfo();
                break;
            }
        }

        WebElementsPrompt prompt =  (WebElementsPrompt)expressionBean.getSessionInfo().getFactory().getObjectSource().getNewObject(10, 
                                                   2567);

        // The origin is set even when it is null. Title, meaning and name are filled in only when
        // an attribute was found.
        prompt.setOrigin(origin);
        
        if (origin != null) {
            prompt.setTitle(origin.getDisplayName());
            prompt.setMeaning(getPromptEditor().getDescriptor(5459).replace("##", origin.getDisplayName()));
            prompt.setName(getPromptEditor().getDescriptor(5515).replace("##", origin.getDisplayName()));
        }

        return prompt;
    }
    
    /**
     * Constructs a generic expression prompt for the active operator node.
     * If a shortcut or form shortcut node is located, its object becomes the
     * prompt's origin. Otherwise a generic expression prompt of list
     * expression type is created.
     * 
     * @throws WebException 
     *          If an object for a shortcut node cannot be constructed.
     */
    private WebPrompt createExpressionPrompt() throws WebException {
        ExpressionBean expressionBean = _callback.getExpressionBean(); 

        int activeNodeKey = expressionBean.getActiveOperatorNodeKey();
        WebPromptableNode node = (WebPromptableNode)expressionBean.getExpression()
                .findNode(activeNodeKey);

        // Find shortcut, if any
        WebObjectInfo origin = null;

        for (int i = 0; i < node.getChildCount(); i++) {

            WebNode child = node.getChild(i);
            if (child.getNodeType() == 5) {

                origin = ((WebShortcutNode)child).getTarget();
                break;

            } else if (child.getNodeType() == 1) {

                origin = ((WebFormShortcutNode)child).getAttributeInfo();
                break;
            }
        }

        // Construct prompt
        WebExpressionPrompt obj = (WebExpressionPrompt)expressionBean.getSessionInfo().getFactory().getObjectSource()
                .getNewObject(10,
                              2568);

        WebObjectInfo webObjectInfo = null;

        try {
            if (origin != null) {

                // The origin found on the node is fetched again from the object source by its ID,
                // type and subtype. The node's display name is copied onto the fetched object,
                // which then becomes the prompt's origin.
                webObjectInfo = expressionBean.getSessionInfo().getFactory().getObjectSource()
                        .getObject(origin.getID(), origin.getType(), origin.getSubType());

                // Set prompt's definition/origin
                obj.setOrigin(webObjectInfo);
                String name = origin.getDisplayName();

                webObjectInfo.setDisplayName(name);
                obj.setTitle(name);
                obj.setMeaning(getPromptEditor().getDescriptor(5453).replace("##", name));

                // Origin type 12 gives expression type 17 and type 4 gives 10. Other origin types
                // keep the expression type the new object was created with, and a prompt without
                // an origin gets 16. The OK handler names origin types 4 and 12 with the same
                // template 5454 used here.
                obj.setName(getPromptEditor().getDescriptor(5454).replace("##", name));

                // Set the expression type from the origin's object type
                if (origin.getType() == 12) {

                    obj.setExpressionType(17);

                } else if (origin.getType() == 4) {
                    
                    obj.setExpressionType(10);
                }

            } else {
                obj.setExpressionType(16);
            }

        } catch (WebObjectsException e) {

            throw new WebException(e);
        }

        return obj;
    }

    /**
     * Launches the prompt editor to configure a prompt.
     */
    private void openPromptEditor(WebPrompt prompt) {
        // Set prompt
        getPromptBean().setObjectInfo(prompt);

        // Open editor
        getPromptEditorBone().setIsOpen(true);
        // The prompt is stored before the editor components are opened. If the editor is a tab
        // manager, the tab selected is the prompt type as a decimal string, for example "1" for a
        // constant prompt.
        getPromptEditor().setIsOpen(true);

        // Seek bean so that the correct prompt type is displayed first
        if (getPromptEditor() instanceof TabManagerBean) {
            ((TabManagerBean)getPromptEditor()).setSelectedTypes(String.valueOf(prompt.getPromptType()));
        }
    }
    
    /**
     * Looked up by class on the callback's app component. The OK handler and openPromptEditor both
     * pass the prompt through this same bean.
     */
    protected PromptDefinitionBean getPromptBean() {
        return (PromptDefinitionBean)_callback.getAppComponent()
           .getChildByClass(PromptDefinitionBean.class);
    }
    
    /**
     * Returned as AppComponent. openPromptEditor also checks whether it is a TabManagerBean in
     * order to pick the displayed prompt type.
     */
    protected AppComponent getPromptEditor() {
        return (AppComponent)_callback.getAppComponent()
            .getChild(PROMPT_TAB_MANAGER_NAME);
    }
    /**
     * Opened together with the tab manager child by openPromptEditor.
     */
    protected AppComponent getPromptEditorBone() {
        return (AppComponent)_callback.getAppComponent()
            .getChild(PROMPT_EDITOR_BEAN_NAME);
    }
}
