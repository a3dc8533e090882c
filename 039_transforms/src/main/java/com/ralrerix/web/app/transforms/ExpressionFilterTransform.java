package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.XMLUtils;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.objects.WebFilter;
import com.ralrerix.web.objects.WebNode;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebPromptableNode;
import com.ralrerix.web.objects.WebShortcutNode;
import com.ralrerix.web.objects.rw.RWDataSets;
import com.ralrerix.web.tags.Tag;
import com.ralrerix.web.tags.TagsFactory;

/**
 * Renders a filter expression node as HTML spans, either as flat text or with a clickable compose
 * link, and can expand embedded filter shortcuts into their own sub-expressions.
 */
public class ExpressionFilterTransform extends AbstractExpressionTransform  {
	/**
	 * Name of form that will be submitted when right operand is clicked
	 * to compose or edit the expression. 
	 */
	private String _formName;
	
	/**
	 * CSPAN name for left operand
	 */
	private String _leftOperand_cspan;		
			
	/**
	 * CSPAN name for embedded obj title. Used to insert names of objects (eg facts)
	 * An embedded object is an expression that is part of the simple expression but it is not 
	 * the Left or Right operands
	 */
	private String _embeddedObj_cspan;		
		
	/**
	 * CSPAN name for operator operand
	 */
	private String _operatorOperand_cspan;		
	
	/**
	 * CSPAN name for right operand
	 */
	private String _rightOperand_cspan;		
		
	/**
	 * CSPAN name for right compose operand (link used to edit or compose complex expressions 
	 * like filters etc)
	 */
	private String _rightComposeOperand_cspan;		
		
	/**
	 * Argument passed into javascript to submit Tree Form
	 */
	private String _rightComposeOperand_arg;	
	
	/**
	 * JS to execute when compose link is clicked
	 */
	private String _rightComposeOperand_js;
	
	/**
	 * Expand embedded filter
	 */
	private boolean _expandEmbeddedFilter;
	
	/**
	 * max textual label length before truncating..
	 *
	 */
	private int MAX_STR_LENGTH = 70;
	
	/**
	 * Expression rendering mode (display as flat text, or as linked text)
	 */
	private int _renderMode = FLAT;

	/**
	 * truncate long text or not
	 */
	private boolean		_truncateText;
	
	
	/**
	 * the Javascript code run when embedded prompt expression is clicked
	 */
	private String _embeddedPrompt_js;
	
	public final static int FLAT	= 1;
	public final static int LINKS	= 2;
	
	/**
	 * constructor
	 */
	public ExpressionFilterTransform () {	
		// The defaults give flat rendering, HTML-space separators and the "feForm" compose form,
		// with no truncation, expansion or custom JS.
		_separator = "&nbsp;";
		_separatorEmbedded = "";
		_whereClauseStr = " where (##)";
		_truncateText = false;
		_formName = "feForm";
		_leftOperand_cspan = "mstr-filter-object-name";
		_embeddedObj_cspan = "mstr-filter-object-name";
		_operatorOperand_cspan = "mstr-filter-operator";
		_rightOperand_cspan = "mstr-filter-constant";		
		_rightComposeOperand_cspan = "mstr-filter-text-editable";
		_rightComposeOperand_arg = "...";	
		_rightComposeOperand_js = null;
		_expandEmbeddedFilter = false;	
		_embeddedPrompt_js = null;		
		// This is the tooltip for the dormant-prompt image. The image itself is shown only once
		// setDormantPromptStyle is called.
		_dormantPromptTitle = "Prompted Expression";
	}

	/**
	 * Underlying transform method.  All sub classes should implement this method to provide
	 * the transformation.	This method will produce the output for the passed in transform parameters.
	 * @param output a MarkupOutput object to receive the transformed data.
	 */
	protected void doTransform(MarkupOutput output) {
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "doTransform", new Object[] {output});

		if (exprOb != null) {
			int activeId = exprOb.getActiveExpID();
			WebNode activeNode2 = null;
			WebNode expressionNode = exprOb.getExpression().getRootNode();
						
			// A positive active id narrows rendering to that sub-expression. Zero or a negative id
			// renders the whole tree from its root.
			if (activeId > 0) {
				activeNode2 = exprOb.getExpression().findNode(activeId);
			}else {
				activeNode2 = expressionNode;
			}

			// findNode may return no node for a stale id, and in that case nothing is written.
			if (activeNode2 != null)
				doTransform(activeNode2, output);			
		}

		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "doTransform");
	}
	
	/**
	 * Underlying transform method.  All sub classes should implement this method to provide
	 * the transformation.	This method will produce the output for the passed in transform parameters.
	 * @param node the expression node that will get transformed.
	 * @param output a MarkupOutput object to receive the transformed data.
	 */
	protected void doTransform(WebNode node, MarkupOutput output) {
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "doTransform", new Object[] {node, output});
		
		if (exprOb != null) {
						
			//qualification filters or filter/metric shortcuts or *driving* prompts
			int nodeType = node.getExpressionType();
			// Node types 13, 15, 1 and 21, active prompts and cancelled prompts always take the
			// simple-expression path, whatever the render mode.
			if (nodeType == 13 || nodeType == 15 || nodeType == 1 ||
				nodeType == 21 || isActivePromptNode(node) || node.isCancelledPrompt()) {
				// For an ME expression, the linked form is written first, and the simple form is
				// still appended after it. Both renderings appear, in that order.
				if (isMeNodeExpression(node))
					renderLinkedExpression(output, node);
				renderSimpleExpression(output, node);
			}else {		
				//simple expression
				switch(_renderMode) {
				case FLAT: renderFlatExpression(output, node); break;
				case LINKS: renderLinkedExpression(output, node); break;
				}
			}
		}

		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "doTransform");
	}
	
	/**
	 * Returns true as soon as one prompt instance is not dormant. A null list, an empty list, or
	 * all-dormant instances give false.
	 */
	private boolean isActivePromptNode(WebNode n) {
		boolean ret = false;
		if (n instanceof WebPromptableNode) {
			WebPromptableNode pn = (WebPromptableNode)n;
			if (pn.getPromptInstances() != null) {
				for (int i = 0; i < pn.getPromptInstances().size(); i++) {
					if (pn.getPromptInstances().get(i).isDormant())
						continue;
					return true;
				}
			}
		}

		return ret;
	}

	/**
	 * render embedded objects, prompts and (optionally expanded) filter shortcuts.
	 * @param output
	 * @param node
	 */
	public void renderSimpleExpression(MarkupOutput output, WebNode node) {
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "renderSimpleExpression", new Object[] {node, output});

		if (node != null) {	
			ExpressionParts expressionWords = getExpressionParts(node);
			 
			int childExpressions = 0;
			int expressionType = node.getExpressionType();
			//for embedded shortcuts (filter/metric) render them as full filters/complex
			//expressions (including the name of the included object)
			if (_expandEmbeddedFilter && expressionType == 13) {
				WebShortcutNode wsn = (WebShortcutNode)node;
				// The target is cast to WebFilter only when its type is 1. Other targets produce
				// no output on this path.
				if (wsn.getTarget() != null && wsn.getTarget().getType() == 1) {
					WebFilter filter = (WebFilter) wsn.getTarget();
									
					String preSeperator = _separatorEmbedded;
					// Details are loaded on demand. If loading fails, the error is logged, the
					// unit is highlighted, and rendering carries on with whatever expression the
					// filter already holds.
					if(!filter.hasDetails()){
						 try {
						 	filter.addDetails(true);
						 }catch (WebObjectsException e) {
						 	Log.logger.logp(Level.WARNING, CLASS_NAME, "renderSimpleExpression", "(" + e.getErrorCode() + ") " + "Error while adding details to filter: " + e.getMessage());
						 	filter.highlightUnit();
						 }
					}
					WebNode filterNode = filter.getExpression().getRootNode();
					childExpressions = filterNode.getChildCount();
					// A filter whose root has children is rendered child by child. Otherwise it
					// falls back to the single "expression" span.
					if (childExpressions > 0) {
					    //render a list of sub-expressions for this filter (eg list of relationship filters)
					    if (childExpressions > 1) {
					     //render a preceeding table 
							preSeperator = preSeperator + _separator;
							output.append("<TABLE CELLSPACING=\"0\" BORDER=\"0\" WIDTH=\"50%\">");
						}
						for (int k = 0; k < childExpressions; k++) {
							// Between consecutive children, the root's display name is written as
							// the joining text, styled like a right operand.
							if (k > 0) {
								//render operator and separator
								output.append("<TR><TD>");
								output.append(preSeperator);
								Tag spanTag = TagsFactory.getInstance().newSpanTag();								
								spanTag.setCssClass(_rightOperand_cspan);
								spanTag.getContent().appendHtml(filterNode.getDisplayName());
								spanTag.render(output);
								output.append("</TD><TR>");
							}
							if (childExpressions > 1) {
							    //render a preceeding separate cell for this sub-expression for this filter
								output.append("<TR><TD>");
							}
							output.append(preSeperator);
							// Children are rendered through the same flat or linked renderer
							// chosen by the render mode, so the mode also governs the expanded
							// filters.
							if(filter.getExpression() != null && filter.getExpression().getSubExpressionCount() > 0) {
								switch(_renderMode) {
								case FLAT: renderFlatExpression(output, filter.getExpression().getRootNode().getChild(k)); break;
								case LINKS: renderLinkedExpression(output, filter.getExpression().getRootNode().getChild(k)); break;
								}
							}
							if (childExpressions > 1) {
							    //close the cell of this sub-expression
								output.append("</TD><TR>");
							}
						}
						if (childExpressions == 0){
							HTMLHelper.generateSPAN(output, 0, _embeddedObj_cspan, filter.getName()); 
						}

						if (childExpressions > 1) {
							//render terminating table tag 
							output.append("</TABLE>");
						}
					}else {
										//render filter expression
						if (expressionWords.hasPart("expression")) {
												
							Tag spanTag = TagsFactory.getInstance().newSpanTag();
							// An embedded prompt becomes clickable only when prompt JS has been
							// set. Without it, the prompt is styled as an ordinary embedded
							// object.
							if (expressionWords.hasPart("embeddedPrompt") && _embeddedPrompt_js != null) {
								spanTag.setCssClass(_rightComposeOperand_cspan);
								spanTag.setAttribute("onclick",_embeddedPrompt_js);							
							} else {					
								spanTag.setCssClass(_embeddedObj_cspan);
							}
							spanTag.getContent().appendHtml(expressionWords.getPart("expression"));
							spanTag.render(output);	
						}
					}
				}
			}else {								
				//qualification filters or *driving* prompts or filter shortcuts..
				//render filter expression
				if (expressionWords.hasPart("expression")) {
					//render separator before this expression
					output.append(_separatorEmbedded);
					Tag spanTag = TagsFactory.getInstance().newSpanTag();
					if (expressionWords.hasPart("embeddedPrompt") && _embeddedPrompt_js != null) {
						spanTag.setCssClass(_rightComposeOperand_cspan);
						spanTag.setAttribute("onclick",_embeddedPrompt_js);
					} else {
						// A cancelled prompt takes the cancelled-prompt class. If
						// setCancelledPromptCSPAN was never called, that class is null.
						if (expressionWords.hasPart("cancelledPrompt")) {
							spanTag.setCssClass(_cancelledPrompt_cspan);
						} else {
							spanTag.setCssClass(_embeddedObj_cspan);
						}
					}
					spanTag.getContent().appendHtml(expressionWords.getPart("expression"));
					spanTag.render(output);			
				}
			}		
		}
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "renderSimpleExpression");		
	}
	
	/**
	 * render expression words as linked text. 
	 * @param output
	 * @param node
	 */
	public void renderLinkedExpression(MarkupOutput output, WebNode node) {
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "renderLinkedExpression", new Object[] {node, output});
		
		if (node != null) {
			ExpressionParts expressionWords = getExpressionParts(node);
			
			if (expressionWords != null) {
				//render attribute
				if (expressionWords.hasPart("leftOperand")) {
					
					//render output level where part (if present), add-on breakby (none for option 1)
					if (expressionWords.hasPart("outputLevel")) {
						output.append("<SPAN CLASS=\"");
						output.append(_leftOperand_cspan);
						output.append("\">");
						output.appendHtml(expressionWords.getPart("outputLevel"));
						if (expressionWords.hasPart("breakBy")) {
							output.append(" ");
							output.appendHtml(expressionWords.getPart("breakBy"));
						}
						// The where-clause string is split at "##". The text before it is written
						// here and the text after it further down. With the default " where (##)",
						// this writes "  where (". If "##" is absent, indexOf returns -1 and
						// substring(0, -1) throws.
						output.append(" " + _whereClauseStr.substring(0, _whereClauseStr.indexOf("##")));
						output.append("</SPAN>");
					}
					
					if (expressionWords.hasPart("attrForm")) {
						output.append("<SPAN CLASS=\"");
						output.append(_leftOperand_cspan);
						output.append("\">");
						output.appendHtml(expressionWords.getPart("leftOperand"));
						output.append(_separator);
						output.append("(");
						output.appendHtml(expressionWords.getPart("attrForm"));
						output.append(")</SPAN>");
					}else {				
						Tag spanTag = TagsFactory.getInstance().newSpanTag();
						spanTag.setCssClass(_leftOperand_cspan);	
						spanTag.getContent().appendHtml(expressionWords.getPart("leftOperand"));
						spanTag.render(output);	
					}
				}
				
				output.append(_separator);
				
				//render expression in expand/collapse mode with compose/args links
				//render expand link
				//render operator link				
				output.append("<SPAN CLASS=\"");
				output.append(_rightComposeOperand_cspan);
				output.append("\" onclick=\"");
				// If no custom JS is set, the compose link submits the configured form with the
				// link argument. Setting JS replaces that call entirely.
				if (_rightComposeOperand_js == null) {
					output.append("javascript:submitFE('");
					output.append(_formName);
					output.append("', '");
					output.append(_rightComposeOperand_arg);
					output.append("');");		
				}else {
					output.append(_rightComposeOperand_js);
				}
				output.append("\">");
				// The operator and right operand sit inside the clickable span, so clicking either
				// opens the composer.
				if (expressionWords.hasPart("operator")) {
					output.append(expressionWords.getPart("operator"));
				}	
				
				if (expressionWords.hasPart("rightOperand")) {
					output.append(_separator);
					String rt = expressionWords.getPart("rightOperand");
					// This truncation only runs when enabled. With MAX_STR_LENGTH of 70, a
					// 100-character value becomes its first 70 characters plus "...", 73 in all.
					if (_truncateText && rt.length() > MAX_STR_LENGTH)
						rt = rt.substring(0, MAX_STR_LENGTH) + "...";				 
					output.appendHtml(rt);
				}
				
				output.append("</SPAN>");
				
				//render output level (if present) *where* clause, add on breakby (none for opt1);
				if (expressionWords.hasPart("outputLevel")) {
					output.append("<SPAN CLASS=\"");
					output.append(_leftOperand_cspan);
					output.append("\">");
					// This writes the closing half of the where-clause string, the text after
					// "##". With the default string that is ")".
					output.append(_whereClauseStr.substring(_whereClauseStr.indexOf("##") + 2));
					output.append("</SPAN>");
				}
				
				// The dormant-prompt marker image is drawn only when a style has been set and the
				// node has a dormant prompt. The title is encoded for use inside the attribute.
				if( (_dormantPromptStyle != null) && (expressionWords.hasPart("dormantPrompt")) ) {
					output.append("<IMG SRC=\"../images/1ptrans.gif\" CLASS=\"");
					output.append(_dormantPromptStyle);
					output.append("\" TITLE=\"");
					output.append(XMLUtils.encodeXMLAttribute(_dormantPromptTitle));
					output.append("\" />");
				}
				
				// A trailing separator is always written so that the next expression does not run
				// into this one.
				output.append(_separator);
			}
		}
		
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "renderLinkedExpression");		
	}
	
	/**
	 * render expression words as flat text. 
	 * @param output
	 * @param node
	 */
	public void renderFlatExpression(MarkupOutput output, WebNode node) {
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "renderFlatExpression", new Object[] {node, output});
		
		if (node != null) {
			ExpressionParts expressionWords = getExpressionParts(node);
			
			if (expressionWords != null) {
				//render simple expression
				if (expressionWords.hasPart("leftOperand") &&
					expressionWords.hasPart("operator")) {
					
					//render output level where part (if present), add-on breakby (none for option 1)
					if (expressionWords.hasPart("outputLevel")) {
						output.append("<SPAN CLASS=\"");
						output.append(_leftOperand_cspan);
						output.append("\">");						
						output.appendHtml(expressionWords.getPart("outputLevel"));
						if (expressionWords.hasPart("breakBy")) {
							output.append(" ");
							output.appendHtml(expressionWords.getPart("breakBy"));
						}
						// With the default " where (##)" this appends "  where (" here, and the
						// part after "##" (")") closes it after the right operand, so the two
						// halves must stay paired.
						output.append(" " + _whereClauseStr.substring(0, _whereClauseStr.indexOf("##")));
						output.append("</SPAN>");
					}
					
					//render attribute form if present
					if (expressionWords.hasPart("attrForm")) {
						output.append("<SPAN CLASS=\"");
						output.append(_leftOperand_cspan);
						output.append("\">");
						output.appendHtml(expressionWords.getPart("leftOperand"));
						output.append(_separator);
						output.append("(");
						output.appendHtml(expressionWords.getPart("attrForm"));
						output.append(")");
						output.append("</SPAN>");
					}else {
						Tag spanTag = TagsFactory.getInstance().newSpanTag();
						spanTag.setCssClass(_leftOperand_cspan);					
						spanTag.getContent().appendHtml(expressionWords.getPart("leftOperand"));
						spanTag.render(output);	
					}
					
					output.append(_separator);
					Tag spanTag = TagsFactory.getInstance().newSpanTag();
					spanTag.setCssClass(_operatorOperand_cspan);					
					spanTag.getContent().appendHtml(expressionWords.getPart("operator"));
					spanTag.render(output);
					output.append(_separator);
					if (expressionWords.hasPart("rightOperand")) {
						String rt = expressionWords.getPart("rightOperand");
						// This works like the truncation in renderLinkedExpression. Only the right
						// operand is shortened, never the left operand or the operator.
						if (_truncateText && rt.length() > MAX_STR_LENGTH)
							rt =  rt.substring(0, MAX_STR_LENGTH) + "...";		
						spanTag = TagsFactory.getInstance().newSpanTag();
						spanTag.setCssClass(_rightOperand_cspan);					
						spanTag.getContent().appendHtml(rt);
						spanTag.render(output);
					}
					
					//render output level (if present) *where* clause, add on breakby (none for opt1);
					if (expressionWords.hasPart("outputLevel")) {
						output.append("<SPAN CLASS=\"");
						output.append(_leftOperand_cspan);
						output.append("\">");
						//add output level text
						output.append(_whereClauseStr.substring(_whereClauseStr.indexOf("##") + 2));
						output.append("</SPAN>");
					}
					
					
				} else if (expressionWords.hasPart("expression")) {
					output.append("<SPAN CLASS=\"");
					output.append(_leftOperand_cspan);
					output.append("\">");				

					output.appendHtml(expressionWords.getPart("expression"));
					
					output.append("</SPAN>");
				}			
			}
		}
		
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "renderFlatExpression");
	}
	
	/**
	 * returns true if the first child of this expression node is of type ME 
	 * @param node
	 */
	private boolean isMeNodeExpression(WebNode node) {
		if(node == null)
			return false;
		// Only the first child is checked. A node with no children is never treated as an ME
		// expression.
		WebNode meNode = node.getFirstChild();
		if(meNode != null && meNode.getNodeType() == 9)
			return true;
		else
			return false;
	}
	
	/**
	 * Returns a descriptive string describing the action of the translate method.
	 * @return String a small informational string.
	 */ 
	public String getDescription() {
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "getDescription");
	
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "getDescription", CLASS_NAME);
		return CLASS_NAME;
	}
	
	/**
	 * set link argument 
	 * @param nm
	 */
	public void setLinkArg(String nm) {
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "setLinkArg", new Object[] {nm});
		
		// This argument is passed to submitFE only while no link JS is set.
		_rightComposeOperand_arg = nm;
		
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "setLinkArg");
	}

	/**
	 * set link JS code to run when compose link is clicked
	 * @param js
	 */
	public void setLinkJS (String js) {
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "setLinkJS", new Object[] {js});
		
		_rightComposeOperand_js = js;
		
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "setLinkJS");
	}
		
	
	/**
	 * set text displayed after the unit title to indicate that other operators are 
	 * evaluated on this attribute/consolidation
	 */
	public void setWhereClauseStr (String str) {
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "setWhereClauseStr", str);
		
		// The string must contain "##". The text before it opens the where clause and the text
		// after it closes it.
		_whereClauseStr = str;
		
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "setWhereClauseStr");
	}

		/**
	 * sets css clsss instance for links (right operand compose link)
	 */
	public void setLinkCSPAN(String nm) {
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "setLinkCSPAN", new Object[] {nm});
			
		_rightComposeOperand_cspan = nm;
		
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "setLinkCSPAN");
	}
	
	/**
	 * sets css clsss instance for embedded object names
	 */
	public void setEmbeddedObjCSPAN(String nm) {
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "setEmbeddedObjCSPAN", new Object[] {nm});
			
		_embeddedObj_cspan = nm;
		
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "setEmbeddedObjCSPAN");	  
	}
	
	/**
	 * sets css clsss instance for values (right operand)
	 */
	public void setValueCSPAN(String nm) {
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "setValueCSPAN", new Object[] {nm});
			
		_rightOperand_cspan = nm;
		
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "setValueCSPAN");	   
	}	
	
	/**
	 * sets name of the form submitted by the compose link
	 */
	public void setFormName(String nm) {
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "setFormName", new Object[] {nm});
		
		_formName = nm;
		
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "setFormName");
	}		
	/**
	 * sets css clsss instance for operator
	 */
	public void setOperatorCSPAN(String nm) {
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "setOperatorCSPAN", new Object[] {nm});
		
		_operatorOperand_cspan = nm;
				
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "setOperatorCSPAN");	   
	}
	
	
	/**
	 * sets css clsss instance for description (left operand)
	 */
	public void setUnitDescCSPAN(String nm) {
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "setUnitDescCSPAN", new Object[] {nm});
		
		_leftOperand_cspan = nm;
				
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "setUnitDescCSPAN");	   
	}	
	
	/**
	 * sets truncate text
	 */
	public void setTruncateText(boolean trim) {
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "setTruncateText", new Object[] {trim==true ? Boolean.TRUE : Boolean.FALSE});
		
		_truncateText = trim;
				
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "setTruncateText");
	}
		
	/**
	 * sets separator rendered between expression parts
	 */
	public void setSeparator(String nm) {
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "setSeparator", new Object[] {nm});
		
		_separator = nm;
				
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "setSeparator");	   
	}	
	
	public void setEmbeddedFilterSeparator(String nm) {
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "setEmbeddedFilterSeparator", new Object[] {nm});
		
		_separatorEmbedded = nm;
		
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "setEmbeddedFilterSeparator");	   
	}	
	
	public void setRenderMode(int nm) {
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "setRenderMode", new Object[] {Integer.valueOf(nm)});
		
		// Expected to be FLAT or LINKS. Other values suppress simple-expression output.
		_renderMode = nm;
		
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "setRenderMode");	   
	}	
	
	public void setExpandEmbeddedFilter(boolean b) {
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "setExpandEmbeddedFilter",new Object[] {b==true ? Boolean.TRUE : Boolean.FALSE});
		
		// When true, embedded filter shortcuts are rendered as their sub-expressions instead of a
		// single name.
		_expandEmbeddedFilter = b;
		
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "setExpandEmbeddedFilter");	   
	}

	private String _dormantPromptStyle;
	public void setDormantPromptStyle(String dormantPromptStyle) {
		_dormantPromptStyle = dormantPromptStyle;
	}
	private String _dormantPromptTitle;
	public void setDormantPromptTitle(String dormantPromptTitle) {
		_dormantPromptTitle = dormantPromptTitle;
	}
	
	public void setEmbeddedPromptJS(String nm) {
		// When null, embedded prompts render as plain embedded objects with no click handler.
		this._embeddedPrompt_js = nm;		
	}
	
	public void setCancelledPromptCSPAN(String nm) {
	    _cancelledPrompt_cspan = nm;
	}
	
	private RWDataSets _dataSets;
	
	public void setDataSests(RWDataSets ds){
		_dataSets = ds;
	}
	
	/**
	 * The data sets are attached to every parts object so that names can be resolved against them.
	 * Call setDataSests before rendering, or null is passed.
	 */
	protected ExpressionParts newExpressionParts(WebNode node) {
		ExpressionParts expressionWords = super.newExpressionParts(node);
		expressionWords.setDataSets(_dataSets);
		return expressionWords;
	}
	
	private String			_separator;
	private String			_separatorEmbedded;
	private String			_whereClauseStr;
	private String			_cancelledPrompt_cspan;

	private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.ExpressionFilterTransform";
}
