/*
 * Builds a web expression object from an XML string by running a SAX parse with nested handlers.
 * parse() checks the input and passes a RootExpressionHandler to WebUtils.parseXML. That handler
 * sends every start element to handleExpressionXML, which acts only on "exp" and picks the SHORT,
 * SIMPLIFIED or LONG path. The SHORT and LONG paths call the expression's own handlers. The
 * SIMPLIFIED path creates a SimplifiedExpressionHandler that builds nodes from "nd"/"nds" tags and
 * creates further handlers for metrics, attribute forms, element lists, embedded objects and
 * dimensionality. All handlers share the fields exp, _factory and _dependentObject, resolve
 * referenced objects through getObjectInfo, and return the one exp instance built here.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.utils.xml.SAXSupportException;

import org.xml.sax.SAXException;

/**
 * <code>WebExpressionParser</code> parses the given xml string and 
 * create a Web Expression based on the xml content, three kinds of xml
 * format is supported for expression.
 * 
 */
public class WebExpressionParser {
    
    /**
     * Passed as the source class name to the SEVERE log call in getObjectInfo.
     */
    private static final String CLASSNAME = "com.ralrerix.web.objects.WebExpressionParser"; //$NON-NLS-1$
    /**
     * Gives getObjectInfo its object source, and is passed to every new expression and form
     * shortcut node.
     */
    private WebObjectsFactory _factory;
    private String expXML;
    /**
     * The expression being filled in; parse and handleExpressionXML both return this same
     * instance, and every inner handler adds its nodes to it.
     */
    private WebExpressionImpl exp;
    /**
     * Owner of a newly created expression; it is also passed to WebNodeImpl.createNode for nodes
     * built from attributes.
     */
    private WebObjectInfoImpl _dependentObject;
    /**
     * Set by the constructor; handleExpressionXML replaces it from the "tp" attribute only while
     * it is still null.
     */
    private ExpressionXMLTypes currentType;
    
    /**
     * The three types of expression that this class can handle. 
     */
    public enum ExpressionXMLTypes {
        SHORT(1),
        SIMPLIFIED(2),
        LONG(3) ;
        
        /**
         * Numeric id matched by getExpressionType against the value of the "tp" attribute.
         */
        private int _id;
        
        ExpressionXMLTypes(int type_id){
            _id = type_id;
        }
        
        /**
         * Returns the expression type associated with the given id.
         * @param id the type id
         * @return the expression type, or <code>null</code> if there is none
         */
        public static ExpressionXMLTypes getExpressionType(int id){
            // Linear search over the constants; for example, id 2 returns SIMPLIFIED, while id 0
            // or 4 matches nothing and yields null.
            for (ExpressionXMLTypes cur : ExpressionXMLTypes.values()){
                if (cur._id == id){
                    return cur;
                }
            }
            return null;
        }
    }
    
    /**
     * Creates a new <code>WebExpressionParser</code> instance.
     * @param factory
     * @param expType
     * @param expXML
     * @param object
     */
    public WebExpressionParser(WebObjectsFactory factory, ExpressionXMLTypes expType, String expXML, WebObjectInfo object){
        // The constructor only stores its inputs and picks the target expression; no XML is read
        // until parse is called.
        currentType = expType;
        // A non-null object must be a WebObjectInfoImpl because of this cast; a null object is
        // stored as is and becomes the owner of the new expression.
        _dependentObject = (WebObjectInfoImpl)object;
        _factory =  factory;
        // a filter object (type 1) supplies its own expression
        if (object != null && object.getType() == 1){
            // The filter's existing expression is reused, so parsing fills in the filter's own
            // expression instead of a copy; the cast requires the object to be a WebFilterBase.
            exp = (WebExpressionImpl) ((WebFilterBase)_dependentObject).getExpression();
            // Marked modified up front, because the parse that follows changes this shared
            // expression.
            exp.setModified(true);
        } else {
            // In every other case, including a null object, a fresh expression is created with the
            // dependent object as its owner.
            exp = new WebExpressionImpl(_factory, _dependentObject);
        }
        this.expXML = expXML;
    }
    
    /**
     * Parses the given xml content and create a Web Expression based on it.
     * @return
     * @throws WebObjectsException
     */
    public WebExpression parse() throws WebObjectsException {
        try{
            // A missing string or type is raised as a SAXException so that the catch below turns
            // it into the same WebObjectsException that real parse errors produce.
            if (StringUtils.isEmpty(expXML) || currentType == null){
                throw new SAXException("'parse()' needs an non-empty xml string and an expression type specified in the WebExpressionParser constructor."); //$NON-NLS-1$
            }
            // The root handler is built with its no-argument constructor and handed to
            // WebUtils.parseXML, which drives the parse; every element reaches handleExpressionXML
            // through it.
            WebUtils.parseXML(expXML, new RootExpressionHandler());
        } catch (SAXException e){
            throw new WebObjectsException(e);
        }
        // For a filter object this is the filter's own expression, so the caller and the filter
        // share one instance.
        return exp;
    }
    
    /**
     * Handles all the root xml tags/elements encountered.
     * @param parser
     * @param elementName
     * @param attributes
     * @return
     * @throws WebObjectsException
     */
    WebExpression handleExpressionXML(SAXSupport parser, String elementName, AttributesXt attributes) throws WebObjectsException{
        try{
            // Any other element name leaves exp unchanged and returns it, so only the "exp" tag
            // starts the building.
            if("exp".equals(elementName)){ //$NON-NLS-1$
                // The type comes from "tp" only when none was given; for example, tp="3" gives
                // LONG, and an unknown id such as 7 leaves the type null.
                if (currentType == null) {
                    int etype = attributes.getIntValue("tp"); //$NON-NLS-1$
                    currentType = ExpressionXMLTypes.getExpressionType(etype);
                }
                if (currentType == null){
                    // A plain Exception is enough here, since the catch below wraps every failure,
                    // including cast errors from the handlers, in a WebObjectsException.
                    throw new Exception("Expression type doesn't exist or is invalid."); //$NON-NLS-1$
                }
                switch(currentType){
                case SHORT:
                    exp.handleShortXML(parser, attributes);
                    break;
                case SIMPLIFIED:
                    // The handler starts with no current node; its "nd" and "nds" tags create the
                    // nodes, and the closing "exp" tag sets the root.
                    new SimplifiedExpressionHandler(parser, null);
                    break;
                case LONG:
                    // The LONG format is handled entirely by the expression, with its owner passed
                    // along.
                    exp.handleRoot(parser, exp.getOwner(), attributes);
                    break;
                }
            }
        } catch (Exception e){
            throw new WebObjectsException(e);
        }
        return exp;
    }

    // getObjectInfo methods
    private WebObjectInfoImpl getObjectInfo(int type, AttributesXt attributes) throws SAXSupportException{
        // Looks up the object by its "did" id with state "st" (default -1), then sets the name
        // from "n", which defaults to an empty string.
        WebObjectInfoImpl retval = getObjectInfo(attributes.getStrValue("did"), type, attributes.getIntValue("st", -1)); //$NON-NLS-1$ //$NON-NLS-2$
        retval.setNameImpl(attributes.getStrValue("n", "")); //$NON-NLS-1$ //$NON-NLS-2$
        return retval;
    }
    
    /**
     * Returns the WebObjectInfoImpl instance with the specified parameters.
     * @param id
     * @param type
     * @param state
     * @return
     * @throws SAXSupportException
     */
    private WebObjectInfoImpl getObjectInfo(String id, int type, int state) throws SAXSupportException {
        try{
            // The factory's object source performs the lookup, and the result is cast so that
            // callers can cast it further to WebMetric, WebPrompt, WebAttribute and so on.
            return (WebObjectInfoImpl) _factory.getObjectSource().getObject(id, type, state, false);
        } catch (WebObjectsException e) {
            // Rewrapped as a SAXSupportException so that the failure can leave the SAX callbacks,
            // which may only throw SAX exceptions; it is logged at SEVERE before being rethrown.
            SAXSupportException sxe = new SAXSupportException (e);
            Log.logger.logp(Level.SEVERE, CLASSNAME, "handleTypeSpecificSimplified", "EXCEPTION", sxe); //$NON-NLS-1$   //$NON-NLS-2$
            throw sxe;
        }
    }
    
    // ***************************************************************************************
    // Common sub handlers below.
    // ***************************************************************************************
    
    /**
     * {@link AbstractHandler} that handles constants.
     *
     */
    private class ConstantHandler extends AbstractHandler{
        /**
         * Prompt found in a nested "p" tag; it is also attached to valueNode.
         */
        WebPrompt prompt;
        /**
         * Created in the constructor so that a later nested "p" tag has a node to attach its
         * prompt to.
         */
        WebValueNode valueNode;
        
        public ConstantHandler(SAXSupport parser, WebNode node, AttributesXt attributes) throws Exception{
            super(parser);
            // "dtp" defaults to 8 and "v" defaults to an empty string, so a bare constant tag
            // still yields a node.
            int constantType = attributes.getIntValue("dtp", 8); //$NON-NLS-1$
            String value = attributes.getStrValue("v", ""); //$NON-NLS-1$ //$NON-NLS-2$
            // data type 3 is handled as data type 5
            if (constantType == 3) {
                // Remapped before the switch, so type 3 takes the default branch and is created
                // exactly as type 5.
                constantType = 5;
            }
            
            switch(constantType){
            // date and time types
            case 14:
            case 15:
            case 16:
                // Types 14 to 16 get a time node, whose data type is then set explicitly because
                // createTimeNode does not receive it.
                valueNode = exp.createTimeNode(value, node);
                valueNode.setDataType(constantType);
                break;
            case 30:
                // Type 30 gets a big decimal node, with its data type set the same way.
                valueNode = exp.createBigDecimalNode(value, node);
                valueNode.setDataType(constantType);
                break;
            default:
                // Every other type passes straight to createConstantNode; for example, a missing
                // dtp gives 8 and dtp="3" gives 5.
                valueNode = exp.createConstantNode(value, constantType, node);            
            }
        }
        
        @Override
        protected void doStartElement(String uri, String localName, String qName, AttributesXt attributes) throws Exception {
            String name = localName;
            // A prompt is looked up with object type 10 and added to the constant node;
            // addPromptInstance casts that node to WebPromptableNode.
            if("p".equals(name)){ //$NON-NLS-1$
                prompt = (WebPrompt)getObjectInfo(10, attributes);
                addPromptInstance(prompt, valueNode);
            }
        }

        @Override
        protected void doEndElement(String uri, String localName, String name) throws Exception {
            // NO-OP
        }
        
    }
    
    /**
     * {@link AbstractHandler} that handles qualification on metrics.
     *
     */
    private class MetricQualHandler extends AbstractHandler {
        WebNode _parent;
        WebShortcutNode shortCutNode;
        WebMetric metric;
        boolean isMrpNode=false;
        /*
         * For an operator node a new shortcut node is created;
         * otherwise the existing shortcut node below the first child is reused.
         * */
        public MetricQualHandler(SAXSupport parser, WebNode node){
            super(parser);
            _parent = node;
            // The cast requires an operator node; any function type other than 1 marks the node as
            // an MRP node.
            isMrpNode = ((WebOperatorNode)_parent).getFunctionType() != 1;
            if (!isMrpNode){
                // Function type 1 gets a new shortcut node under the operator, which will receive
                // the metric.
                shortCutNode = exp.createShortcutNode(null, node);
            } else {
                // For MRP nodes the shortcut is reused from the first child's first child, which
                // must already exist and be a shortcut node.
                shortCutNode = (WebShortcutNode) _parent.getFirstChild().getFirstChild();
            }
        }

        @Override
        protected void doStartElement(String uri, String localName, String qName, AttributesXt attributes) throws Exception {
            String name = localName;
            if("m".equals(name)){ //$NON-NLS-1$
                // The metric is looked up with object type 4; the null check covers a shortcut
                // that could not be found by the MRP path.
                metric = (WebMetric)getObjectInfo(4, attributes);
                if(shortCutNode != null)
                    shortCutNode.setTarget(metric);               
            } else if ("c".equals(name)){ //$NON-NLS-1$
                // The constant is added under the operator node itself, next to the metric's
                // shortcut.
                new ConstantHandler(parser, _parent, attributes); 
            } else if ("dmy".equals(name)){ //$NON-NLS-1$
                // Dimensionality settings apply to the operator node.
                new DimtyHandler(parser, _parent, attributes);
            }else if ("grid_format".equals(name) || "header_format".equals(name) || "child_grid_format".equals(name) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                    || "child_header_format".equals(name)){ //$NON-NLS-1$
            	// Format tags are applied to the operator node.
            	handleFormat(parser, (WebNodeImpl) _parent, name, attributes);
            }
 
        }

        @Override
        protected void doEndElement(String uri, String localName, String name) throws Exception {
            // NO-OP
            
        }
        
    }
    
    /**
     * {@link AbstractHandler} that handles the dimensionality information.
     *
     */
    private class DimtyHandler extends AbstractHandler {
        /**
         * The remaining fields hold one "ut" element's settings between its start and end; reset
         * restores them after each unit.
         */
        WebDimty dimty;
        WebNode _parentNode;
        int unitType;
        WebDimtyUnit dimtyUnit;
        int aggregation;
        int filtering;
        boolean groupBy;
        int relativePosition;
        
        /**
         * Defaults for each unit: aggregation 1, filtering 2, group-by true, relative position -1
         * and unit type -4, with no unit object yet.
         */
        private void reset(){
            dimtyUnit = null;
            aggregation = 1;
            filtering = 2;
            groupBy = true;
            relativePosition = -1;
            unitType = -4;  
        }
        
        /**
         * The node's dimensionality object receives "cc" and "fres", both true by default, and the
         * node receives "dmt", default 4; per-unit state then starts from the defaults.
         */
        public DimtyHandler(SAXSupport parser, WebNode node, AttributesXt attributes) throws SAXException{
            super(parser);
            _parentNode = node;
            dimty = node.getDimensionality();
            dimty.setCanContinue(attributes.getBoolValue("cc",true)); //$NON-NLS-1$
            dimty.setFilterRest(attributes.getBoolValue("fres",true)); //$NON-NLS-1$
            node.setDimensionalityType(attributes.getIntValue("dmt", 4)); //$NON-NLS-1$
            reset();
        }

        @Override
        protected void doStartElement(String uri, String localName, String qName, AttributesXt attributes) throws Exception {
            String name = localName;
            if("ut".equals(name)){ //$NON-NLS-1$
                // Each attribute falls back to the current value, which after reset is the
                // default, so a bare "ut" keeps the defaults.
                unitType = attributes.getIntValue("utp", -4); //$NON-NLS-1$
                aggregation = attributes.getIntValue("agg", aggregation); //$NON-NLS-1$
                filtering = attributes.getIntValue("flt", filtering); //$NON-NLS-1$
                groupBy = attributes.getBoolValue("gb", groupBy); //$NON-NLS-1$
                relativePosition = attributes.getIntValue("rps", relativePosition); //$NON-NLS-1$
                // the unit type is not used here; units are added by the target element.
                if (unitType != -1){
                    if (unitType == -1){
                        dimtyUnit = dimty.add(unitType);
                    }
                }
            }else if("utgt".equals(name)){ //$NON-NLS-1$
                WebObjectInfoImpl targetObj = null;
                int targetType = 0;
                // The lookup type comes from the enclosing unit's "utp": -1 gives 12, -2 gives 14,
                // and any other value gives 0; for example, utp="-2" followed by "utgt" looks up
                // type 14.
                if (unitType == -1){
                    targetType = 12;
                } else if (unitType == -2){
                    targetType = 14;
                }
                targetObj = getObjectInfo(targetType, attributes);
                // The unit returned by add is kept so that the closing "ut" can apply the
                // collected settings to it.
                dimtyUnit = dimty.add(targetObj);
                // Adding a target always sets the node's dimensionality type to 4, whatever "dmt"
                // gave.
                _parentNode.setDimensionalityType(4); 
            }

        }

        @Override
        protected void doEndElement(String uri, String localName, String name) throws Exception {
            if("ut".equals(localName)){ //$NON-NLS-1$
                // Relies on a "utgt" inside this "ut" having set dimtyUnit, because reset leaves
                // it null.
                dimtyUnit.setAggregation(aggregation);
                dimtyUnit.setFiltering(filtering);
                dimtyUnit.setGroupBy(groupBy);
                dimtyUnit.setRelativePosition(relativePosition);
                // Resetting keeps one unit's settings from carrying over into the next "ut".
                reset();
            }
        }
    }
   
    /**
     * {@link AbstractHandler} that handles embedded/shortcut objects. This class handles filters and reports.
     *
     */
    private class EmbeddedObjectHandler extends AbstractHandler{
        WebShortcutNode shortCutNode;
        
        public EmbeddedObjectHandler(SAXSupport parser, WebNode node, int expressionType){
            super(parser);
            // The node must be a shortcut node, because of this cast.
            shortCutNode = (WebShortcutNode) node;
            // The caller passes the element type, 13 or 21, as the node's expression type.
            node.setExpressionType(expressionType);
        }
        @Override
        protected void doStartElement(String uri, String localName, String qName, AttributesXt attributes) throws Exception {
            String tagName = localName;
            WebObjectInfoImpl target = null;
            if("f".equals(tagName)){ //$NON-NLS-1$
                // An "f" tag resolves with object type 1 and an "r" tag with type 3; if both
                // appear, the later one replaces the shortcut's target.
                target = (WebObjectInfoImpl) getObjectInfo(1, attributes);
                shortCutNode.setTarget(target);
            }  else if ("r".equals(tagName)){ //$NON-NLS-1$
                target = (WebObjectInfoImpl) getObjectInfo(3, attributes);
                shortCutNode.setTarget(target);
            }else if ("grid_format".equals(tagName) || "header_format".equals(tagName) || "child_grid_format".equals(tagName) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                    || "child_header_format".equals(tagName)){ //$NON-NLS-1$
            	// Format tags are applied to the shortcut node itself.
            	handleFormat(parser, (WebNodeImpl) shortCutNode, tagName, attributes);
            }
        }

        @Override
        protected void doEndElement(String uri, String localName, String name) throws Exception {
            // NO-OP
        }
        
    }
    
    /**
     * {@link AbstractHandler} that handles the short xml format of metric expressions.
     *
     */
    private class MetricExpressionHandler extends AbstractHandler{
        WebShortcutNode shortCutNode1, shortCutNode2, shortCutNode3;
        WebNode _parent;
        
        public MetricExpressionHandler(SAXSupport parser, WebNode node){
            super(parser);
            _parent = node;
            // Two shortcut children are always created, in order, for the "m" and "m2" metrics.
            shortCutNode1 = exp.createShortcutNode(null, node);
            shortCutNode2 = exp.createShortcutNode(null, node);
            // operator functions 17 and 44 take a third metric
            if (node.getNodeType() == 4){
                WebOperatorNode opNode = (WebOperatorNode) node;
                if (opNode.getFunction() == 17 || opNode.getFunction() == 44 )
                    shortCutNode3 = exp.createShortcutNode(null, node);
            }
        }

        @Override
        protected void doStartElement(String uri, String localName, String qName, AttributesXt attributes) throws Exception {
            String metricTagName = localName;
            WebMetric metric = null;
            // M
            if("m".equals(metricTagName)){ //$NON-NLS-1$
                metric = (WebMetric)getObjectInfo(4, attributes);
                // "m", "m2" and "m3" fill the first, second and third shortcut, so the tag suffix,
                // not the document order, decides the child position.
                shortCutNode1.setTarget(metric);
            // M2
            }else if("m2".equals(metricTagName)){ //$NON-NLS-1$
                metric = (WebMetric)getObjectInfo(4, attributes);
                shortCutNode2.setTarget(metric);
            // M3
            }else if("m3".equals(metricTagName)){ //$NON-NLS-1$
                metric = (WebMetric)getObjectInfo(4, attributes);
                shortCutNode3.setTarget(metric);
            // DIMTY
            }else if ("dmy".equals(metricTagName)){ //$NON-NLS-1$
                // Dimensionality applies to the operator node, not to a shortcut.
                new DimtyHandler(parser, _parent, attributes);
            // FORMAT TAGS
            }else if ("grid_format".equals(metricTagName) || "header_format".equals(metricTagName) || "child_grid_format".equals(metricTagName) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                    || "child_header_format".equals(metricTagName)){ //$NON-NLS-1$
            	handleFormat(parser, (WebNodeImpl) _parent, metricTagName, attributes);
            }
        }

        @Override
        protected void doEndElement(String uri, String localName, String name) throws Exception {
            // NO-OP           
        }
        
    }
    
    /**
     * {@link AbstractHandler} that handles an attribute form qualification expression.
     *
     */
    private class AttributeFormQualHandler extends AbstractHandler{
        WebFormShortcutNode formShortCutNode;
        WebNode _parent;
        
        public AttributeFormQualHandler(SAXSupport parser, WebNode node){
            super(parser);
            _parent = node;
            // The form shortcut is built directly and appended, rather than through
            // createShortcutNode, so it comes before any constant that a later "c" tag adds.
            formShortCutNode = new WebFormShortcutNodeImpl(exp.getFactory(), 1, -1, exp);
            _parent.appendChild(formShortCutNode);
        }
        
        @Override
        protected void doStartElement(String uri, String localName, String qName,AttributesXt attributes) throws Exception {
            String tagName = localName;
            WebAttribute attr;
            WebAttributeForm form;
            if("a".equals(tagName)){ //$NON-NLS-1$
                attr = (WebAttribute)getObjectInfo(12, attributes);
                // "a" (object type 12) and "fm" (object type 21) fill the attribute and the form
                // of this single shortcut, in either order.
                formShortCutNode.setAttributeInfo(attr);
            } else if ("fm".equals(tagName)){ //$NON-NLS-1$
                form = (WebAttributeForm)getObjectInfo(21, attributes);
                formShortCutNode.setFormInfo(form);
            } else if ("c".equals(tagName)){ //$NON-NLS-1$
                // The constant becomes a sibling of the form shortcut under the same operator
                // node.
                new ConstantHandler(parser, _parent, attributes);
            }else if ("grid_format".equals(tagName) || "header_format".equals(tagName) || "child_grid_format".equals(tagName) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                    || "child_header_format".equals(tagName)){ //$NON-NLS-1$
            	handleFormat(parser, (WebNodeImpl) _parent, tagName, attributes);
            }
        }
        
        @Override
        protected void doEndElement(String uri, String localName, String name) throws Exception {
            // NO-OP           
        }
        
    }
    
    /**
     * {@link AbstractHandler} that handles an attribute form expression.
     *
     */
    private class AttributeFormExpressionHandler extends AbstractHandler{
        WebFormShortcutNode formShortCutNode1, formShortCutNode2, formShortCutNode3;
        WebNode _parent;
        
        public AttributeFormExpressionHandler(SAXSupport parser, WebNode node){
            super(parser);
            _parent = node;
            // Two or three form shortcuts are appended in order; the third uses the same
            // operator-function test (17 or 44) as MetricExpressionHandler.
            formShortCutNode1 = new WebFormShortcutNodeImpl(exp.getFactory(), 1, -1, exp);
            node.appendChild(formShortCutNode1);
            formShortCutNode2  = new WebFormShortcutNodeImpl(exp.getFactory(), 1, -1, exp);
            node.appendChild(formShortCutNode2);
            if (node.getNodeType() == 4){
                WebOperatorNode opNode = (WebOperatorNode) node;
                if (opNode.getFunction() == 17 || opNode.getFunction() == 44 ){
                    formShortCutNode3 = new WebFormShortcutNodeImpl(exp.getFactory(), 1, -1, exp);
                    node.appendChild(formShortCutNode3);
                }
            }
        }
        
        @Override
        protected void doStartElement(String uri, String localName, String qName,AttributesXt attributes) throws Exception {
            String tagName = localName;
            WebAttribute attr;
            WebAttributeForm form;
            if("a".equals(tagName)){ //$NON-NLS-1$
                attr = (WebAttribute)getObjectInfo(12, attributes);
                // The unsuffixed, "2" and "3" tags fill the first, second and third form shortcut,
                // setting the attribute for "a*" and the form for "fm*".
                formShortCutNode1.setAttributeInfo(attr);
            } else if ("fm".equals(tagName)){ //$NON-NLS-1$
                form = (WebAttributeForm)getObjectInfo(21, attributes);
                formShortCutNode1.setFormInfo(form);
            } else if("a2".equals(tagName)){ //$NON-NLS-1$
                attr = (WebAttribute)getObjectInfo(12, attributes);
                formShortCutNode2.setAttributeInfo(attr);
            } else if ("fm2".equals(tagName)){ //$NON-NLS-1$
                form = (WebAttributeForm)getObjectInfo(21, attributes);
                formShortCutNode2.setFormInfo(form);
            } else if("a3".equals(tagName)){ //$NON-NLS-1$
                attr = (WebAttribute)getObjectInfo(12, attributes);
                formShortCutNode3.setAttributeInfo(attr);
            } else if ("fm3".equals(tagName)){ //$NON-NLS-1$
                form = (WebAttributeForm)getObjectInfo(21, attributes);
                formShortCutNode3.setFormInfo(form);
            }else if ("grid_format".equals(tagName) || "header_format".equals(tagName) || "child_grid_format".equals(tagName) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                    || "child_header_format".equals(tagName)){ //$NON-NLS-1$
            	handleFormat(parser, (WebNodeImpl) _parent, tagName, attributes);
            }
        }
        
        @Override
        protected void doEndElement(String uri, String localName, String name) throws Exception {
            // NO-OP           
        }
        
    }
    
    /**
     * {@link AbstractHandler} that handles an attribute element list expression.
     *
     */
    private class AttributeElementListHandler extends AbstractHandler {
        WebNode _parent;
        WebShortcutNode shortCutNode;
        WebElementsObjectNode elementsObjectNode;
        WebAttribute attribute;
        
        public AttributeElementListHandler(SAXSupport parser, WebNode node){
            super(parser);
            _parent = node;
            // The shortcut is created first, so the attribute becomes the operator's first child
            // and the elements node follows it.
            shortCutNode = exp.createShortcutNode(null, node);
        }
        
        @Override
        protected void doStartElement(String uri, String localName, String qName, AttributesXt attributes) throws Exception {
            String tagName = localName;
            if("a".equals(tagName)){ //$NON-NLS-1$
                // The attribute is kept because "es" uses it, so "a" must come before "es", which
                // must come before any "e".
                attribute = (WebAttribute)getObjectInfo(12, attributes);
                shortCutNode.setTarget(attribute);
            } else if ("es".equals(tagName)){ //$NON-NLS-1$
                elementsObjectNode = exp.createElementsObjectNode(attribute, _parent);
            } else if ("e".equals(tagName)){ //$NON-NLS-1$
                // For example, did="" with v="X" stores "X" as the element id, while a non-empty
                // did is used as it is.
                String did = attributes.getStrValue("did", "");// falls back to 'v' when 'did' is missing //$NON-NLS-1$ //$NON-NLS-2$
                if(StringUtils.isEmpty(did)){
                    did = attributes.getStrValue("v", ""); //$NON-NLS-1$ //$NON-NLS-2$
                }
                String displayName = attributes.getStrValue("n", ""); //$NON-NLS-1$ //$NON-NLS-2$
                // Each "e" adds one id/name pair to the elements node created by the last "es".
                elementsObjectNode.getElements().add(did, displayName);
            }else if ("grid_format".equals(tagName) || "header_format".equals(tagName) || "child_grid_format".equals(tagName) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                    || "child_header_format".equals(tagName)){ //$NON-NLS-1$
            	handleFormat(parser, (WebNodeImpl) _parent, tagName, attributes);
            }
        }
        
        @Override
        protected void doEndElement(String uri, String localName, String name) throws Exception {
            // NO-OP
            
        }
    }
    
    // ***************************************************************************************
    // These handlers are used for parsing the simplified/compact xml format.
    // ***************************************************************************************
    
    /**
     * {@link AbstractHandler} that handles the simplified xml format tags.
     *
     */
    private class SimplifiedExpressionHandler extends AbstractHandler {
        /**
         * The last node created, or its NOT wrapper; "nds" makes it the parent, and the closing
         * "exp" makes it the root.
         */
        private WebNodeImpl currentNode;
        /**
         * Set only between "nds" and its closing tag; child "nd" tags are attached to it.
         */
        private WebNodeImpl parentNode;
        /**
         * Cleared at each "nd" start, filled by a "p" tag and attached when that "nd" ends.
         */
        private WebPrompt prompt;
        
        public SimplifiedExpressionHandler(SAXSupport parser, WebNodeImpl node){
            super(parser);
            currentNode = node;
        }
        
        @Override
        protected void doStartElement(String uri, String localName, String qName, AttributesXt attributes)
                throws Exception {
            String name = localName;
            // ND tag
            if("nd".equals(name)){ //$NON-NLS-1$
                WebNodeImpl current = null, notNodeImpl = null;
                prompt = null;
                boolean hasXML = attributes.getBoolValue("hasXML",false);  //$NON-NLS-1$
                // Returning early leaves currentNode and parentNode unchanged, so the skipped node
                // gets no children and no prompt from this handler.
                if (hasXML) {
                    // nodes defined in a different xml format are skipped here
                    return;
                }
                // a positive node type means the node is created from its attributes directly
                int nodeType = attributes.getIntValue("nt",0) ;  //$NON-NLS-1$
                boolean hasChildren = nodeType > 0;
                // Positive "nt" values build the node through WebNodeImpl.createNode and append it
                // to the current parent; no sub handler is created for them.
                if (hasChildren){
                    current = WebNodeImpl.createNode(parser, attributes, _factory, _dependentObject, exp, true);
                    parentNode.appendChild(current);
                } else {                    
                    // "et" has no default, while "fnt" defaults to 1 and "fn" to 0.
                    int type = attributes.getIntValue("et"); //$NON-NLS-1$
                    int fnType = attributes.getIntValue("fnt", 1); //$NON-NLS-1$
                    int func = attributes.getIntValue("fn", 0); //$NON-NLS-1$
                    // Types 13 and 21 become shortcut nodes; otherwise fnt 1 gives an operator
                    // node and any other fnt gives an MRP node, whose first argument is true only
                    // when fnt is 2.
                    if (type == 13 || type == 21){
                        current = (WebNodeImpl) exp.createShortcutNode(null, parentNode);
                    } else {
                        if (fnType == 1){
                            current =  (WebNodeImpl) exp.createOperatorNode(type, func, parentNode);
                        } else {
                            current = (WebNodeImpl) exp.createMRPNode(fnType == 2, fnType, func, null, parentNode, true);
                        }
                    }
                    String displayName = attributes.getStrValue("n", ""); //$NON-NLS-1$ //$NON-NLS-2$
                    // A display name is set only when "n" is non-empty, so an empty name keeps the
                    // node's default.
                    if (StringUtils.isNotEmpty(displayName)){
                        current.setDisplayName(displayName);
                    }
                    // 'ce' and 'isp' are only applied when present
                    if (attributes.getValue("ce") != null){ //$NON-NLS-1$
                        current.setCanExpand(attributes.getBoolValue("ce", false)); //$NON-NLS-1$
                    }
                    if (attributes.getValue("isp") != null){ //$NON-NLS-1$
                        current.setIsSpliced(attributes.getBoolValue("isp", false)); //$NON-NLS-1$
                    }
                    // With not="true", a new operator node (14, 21) is created under the parent
                    // and the built node is appended to it.
                    boolean notNode = attributes.getBoolValue("not", false); //$NON-NLS-1$
                    if (notNode){
                        notNodeImpl = (WebNodeImpl) exp.createOperatorNode(14, 21, parentNode);
                        notNodeImpl.appendChild(current);
                    }
                    // The node type picks the handler for the nested tags: for example, et 12 gets
                    // MetricExpressionHandler, and et 14 gets its own SimplifiedExpressionHandler
                    // starting at the new node, so nested "nd"/"nds" tags build beneath it;
                    // unlisted types get none.
                    switch(type){
                    case 2:
                    case 6:
                        new AttributeFormQualHandler(parser, current);
                        break;
                    case 5:
                        new AttributeElementListHandler(parser, current);
                        break;
                    case 9:
                        new AttributeFormExpressionHandler(parser, current);
                        break;
                    case 10:
                        new MetricQualHandler(parser, current);
                        break;
                    case 12:
                        new MetricExpressionHandler(parser, current);
                        break;
                    case 13:
                    case 21:
                        new EmbeddedObjectHandler(parser, current, type);
                        break;
                    case 14:
                        new SimplifiedExpressionHandler(parser, current);
                        break;
                    default:
                        break;
                    }
                }
                // a NOT node wrapping the created node becomes the current node
                currentNode = notNodeImpl != null ? notNodeImpl : current;
            // NDS
            } else if ("nds".equals(name)){ //$NON-NLS-1$
                // The latest node becomes the parent for the "nd" tags inside this "nds".
                parentNode = currentNode;
            }else if ("grid_format".equals(name) || "header_format".equals(name) || "child_grid_format".equals(name) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                    || "child_header_format".equals(name)){ //$NON-NLS-1$
            	// Format tags apply to the most recently created node.
            	handleFormat(parser, currentNode, name, attributes);
            }else if ("p".equals(name)){ //$NON-NLS-1$
                // Only stored here; it is attached when the enclosing "nd" closes, once its node
                // exists.
                prompt = (WebPrompt)getObjectInfo(10, attributes);
                
            }
        }
        
        @Override
        protected void doEndElement(String uri, String localName, String name) throws Exception {
            if ("nd".equals(localName)){ //$NON-NLS-1$
                if (prompt != null){
                    // The prompt goes to currentNode, which addPromptInstance casts to
                    // WebPromptableNode.
                    addPromptInstance(prompt, currentNode);
                }
            }else if("nds".equals(localName)){ //$NON-NLS-1$
                // Cleared so that a stray "nd" outside any "nds" cannot attach to a stale parent.
                parentNode = null;
            // the current node becomes the root of the expression
            }else if("exp".equals(localName)){ //$NON-NLS-1$
                exp.setRootImpl(currentNode);
            }
        }
    }
    
    /**
     * {@link AbstractHandler} that handles the root xml tags and differentiate between the three formats.
     *
     */
    private class RootExpressionHandler extends AbstractHandler {

        RootExpressionHandler(SAXSupport parser) {
            super(parser);
        }

        /**
         * This is the constructor parse uses, without a parser argument.
         */
        RootExpressionHandler() {
        }

        @Override
        protected void doStartElement(String uri, String localName, String qName, AttributesXt attributes)
                throws Exception {
            // Every start element is forwarded, including nested ones; handleExpressionXML ignores
            // all but "exp".
            handleExpressionXML(parser, localName, attributes);
        }

        @Override
        protected void doEndElement(String uri, String localName, String name)throws Exception {
            // NO-OP
        }
        
    }

    /**
     * Adds the specified <code>WebPrompt</code> to the <code>WebNode</code> object
     * @param prompt
     * @param node
     * @throws WebObjectsException
     */
   private static void addPromptInstance(WebPrompt prompt, WebNode node) throws WebObjectsException {
       ((WebPromptableNode) node).getPromptInstances().newPromptInstance(prompt);
   }

   /**
    * Handles the format tag for the specified <code>WebNodeImpl</code> based on the format tag name.
    * @param parser
    * @param node
    * @param formatTagName
    * @param attributes
    * @throws SAXException
    */
   private static void handleFormat(SAXSupport parser, WebNodeImpl node, String formatTagName, AttributesXt attributes) throws SAXException{
       // The format object is chosen by the tag name, one of grid_format, header_format,
       // child_grid_format or child_header_format, and reads that tag's attributes; callers cast
       // their node to WebNodeImpl for this.
       node.getFormatImpl(formatTagName).handleFmt(parser, attributes);
   }
    
}
