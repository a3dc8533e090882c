/*
 * Supplies app-level behavior for an element prompt: it gathers the prompt's available elements
 * and chooses a style controller from the prompt's display style. Available elements come from the
 * suggested answers, or else from the origin attribute's element source unless a search is
 * required. Both controllers set the prompt's block count from a preference, capped by a locked
 * attribute's lock limit, before data is collected. The non-cart controller also decides when a
 * none option is allowed and whether the current answer is complex.
 */
package com.ralrerix.web.app.beans;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.beans.ElementPromptBean;
import com.ralrerix.web.beans.PromptBean;
import com.ralrerix.web.beans.PromptDefinitionBean;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.objects.WebAttribute;
import com.ralrerix.web.objects.WebDimensionAttribute;
import com.ralrerix.web.objects.WebDisplayUnits;
import com.ralrerix.web.objects.WebElementSource;
import com.ralrerix.web.objects.WebElements;
import com.ralrerix.web.objects.WebElementsPrompt;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebProperty;

class PromptElementsAppBeanImpl extends PromptAppBeanImpl implements PromptElementsAppBean {
	private static final String CLASS_NAME = PromptElementsAppBeanImpl.class.getName();

	private WebElementsPrompt _webPrompt;

	private ElementPromptBean _pb;

	public PromptElementsAppBeanImpl(PromptBean pb) {
		super(pb);
		_pb = (ElementPromptBean) pb;
		_webPrompt = (WebElementsPrompt) pb.getWebPrompt();
	}

	public boolean canSupportNoneOption() {
		return _styleController.canSupportNoneOption();
	}

	protected void collectPromptAppData() throws WebBeanException {
		try {
			if (isVisible()) {
				getAvailableElements();
			}
		} catch (WebObjectsException e) {
			throw new WebBeanException(e);
		}
	}

	/**
	 * True only when the prompt bean's grandparent is a PromptDefinitionBean; then suggested
	 * answers are ignored and the cart controller is always chosen.
	 */
	private boolean isForDefinition() {
		return _pb != null && _pb.getParent() != null && _pb.getParent().getParent() != null
				&& _pb.getParent().getParent() instanceof PromptDefinitionBean;
	}
	
	private WebElements getAvailableElements() throws WebObjectsException {
		WebElements elements = null;
		// Suggested answers are used only when there is at least one and the prompt is not being
		// edited inside a definition.
		if (_webPrompt.getSuggestedAnswers() != null && _webPrompt.getSuggestedAnswers().size() > 0 && !isForDefinition()) {
			elements = _webPrompt.getSuggestedAnswers();
		} else {
			// When a search is required no elements are fetched and null is returned; both callers
			// here accept a null result.
			if (isSearchRequired()) {
			} else {
				WebElementSource src = _webPrompt.getOrigin().getElementSource();
				src.setMessageID(_webPrompt.getMessageId());
				elements = src.getElements();
			}
		}
		return elements;
	}

	
	private boolean isSearchRequired() {
		return _webPrompt.getDisplayProperties().getByName("SearchRequired").getValue().equals("-1");
	}
	
	protected StyleController getStyleController() {
		StyleController retVal;
		if (isForDefinition()) {
			retVal = new CartStyleController();
		} else {
			String displayStyle = getPromptDisplayStyle();
			// Cart, Calendar, Barcode and GeoLocation match ignoring case, while the check box,
			// Pull down and List names below match case-sensitively; Option button is compared
			// ignoring case.
			if (isDefaultStyle(displayStyle)) {
				retVal = new CartStyleController();
			} else if ("CheckBox".equals(displayStyle)
					|| "Check box".equals(displayStyle)) {
				retVal = new NonCartStyleController() {
					@Override
					public boolean canSupportNoneOption() {
						return false;
					}
				};
			} else if ("Option button".equalsIgnoreCase(displayStyle) || "Pull down".equals(displayStyle)
					|| "List".equals(displayStyle)) {
				retVal = new NonCartStyleController();
			} else if (StringUtils.isEmpty(displayStyle)) {
				// no style set: apply "Cart" to the prompt.
				WebProperty displayStyleProperty = _promptBean.getWebPrompt().getDisplayProperties().getByName("DisplayStyle");
				// The property is rewritten so later reads see Cart; if it is absent the cart
				// controller is still used.
				if (displayStyleProperty != null) {
					displayStyleProperty.setValue("Cart");
				}
				retVal = new CartStyleController();
			} else {
				// An unrecognized style falls back to the base controller and is logged as a
				// warning.
				retVal = new DefaultStyleController();
				Log.logger.logp(Level.WARNING, CLASS_NAME, "getStyleController", "Unknown style: " + displayStyle);
			}
		}
		return retVal;
	}

	private boolean isDefaultStyle(String displayStyle) {
		return "Cart".equalsIgnoreCase(displayStyle) || "Calendar".equalsIgnoreCase(displayStyle) || "Barcode".equalsIgnoreCase(displayStyle) || "GeoLocation".equalsIgnoreCase(displayStyle);
	}

	private void setUpIncrementalFetch() {
		int blockCount = getIntPreferenceValue("elementsBlockCount", -1);
		WebAttribute webAttr = _webPrompt.getOrigin();
		if (webAttr != null) {
			WebDimensionAttribute dimAttr = getDimensionAttribute(webAttr);
			if (dimAttr != null) {
				if (isLocked(dimAttr)) {
					int lockLimit = dimAttr.getLockLimit();
					// Keeps the lower of the two: a preference of 50 with a lock limit of 30 gives
					// 30, while the default -1 is kept unless the lock limit is lower still.
					if (lockLimit < blockCount) {
						blockCount = lockLimit;
					}
				}
			}
		}
		_webPrompt.setBlockCount(blockCount);
	} 
	
	private class CartStyleController extends DefaultStyleController {
		@Override
		public void preCollectData() {
			super.preCollectData();
			if (canSupportIncrementalFetch()) {
				setUpIncrementalFetch();
			}
		}

		@Override
		public boolean canSupportIncrementalFetch() {
			return _pb.canSupportIncrementalFetch();
		}

		@Override
		public boolean canSupportSearch() {
			return _pb.canSupportSearch();
		}

		@Override
		public boolean canSupportNoneOption() {
			return false;
		}
	}

	private class NonCartStyleController extends DefaultStyleController {
		private Boolean _isAnswerComplex;

		@Override
		public void preCollectData() {
			super.preCollectData();
			if (canSupportIncrementalFetch()) {
				setUpIncrementalFetch();
			}
		}

		
		@Override
		public boolean canSupportIncrementalFetch() {
			return _pb.canSupportIncrementalFetch();
		}

		@Override
		public boolean canSupportSearch() {
			return _pb.canSupportSearch();
		}

		
		@Override
		public boolean canSupportNoneOption() {
			// None is allowed only for a single-selection style on a prompt that is not required
			// and has no positive minimum; a Pull down prompt with min "0" allows it. A
			// non-numeric min throws NumberFormatException.
			boolean retVal = true;
			String minAnswers = _webPrompt.getMin();
			if (_webPrompt.isRequired() || (minAnswers != null && Integer.parseInt(minAnswers) > 0)
					|| !isOnlyOneSelectionStyle()) {
				retVal = false;
			}
			return retVal;
		}

		@Override
		public boolean isAnswerComplex() {
			// Computed once and cached in the Boolean, so later changes to the answer are not
			// reflected.
			if (_isAnswerComplex == null) {
				_isAnswerComplex = Boolean.FALSE;
				WebElements answer = _webPrompt.getAnswer();
				if (answer != null) {
					// More than one answer under a single-selection style is complex at once, for
					// example two answers under Option button.
					if (isOnlyOneSelectionStyle() && answer.size() > 1) {
						_isAnswerComplex = Boolean.TRUE;
					} else {
						try {
							WebElements availableElements = getAvailableElements();
							WebDisplayUnits availableUnits = null;
							if (availableElements != null) {
								availableUnits = availableElements.getChildUnits();
							}
							// Otherwise the answer is complex if any answered element is missing
							// from the available units; with no available elements or units it
							// stays false.
							if (availableUnits != null) {
								for (int i = 0; i < answer.size(); i++) {
									if (!availableUnits.containsObject(answer.get(i))) {
										_isAnswerComplex = Boolean.TRUE;
										break;
									}
								}
							}
						} catch (WebObjectsException e) {
							// A failure while fetching available elements counts as not complex.
							_isAnswerComplex = Boolean.FALSE;
						}
					}
				}
			}
			return _isAnswerComplex;
		}

		private boolean isOnlyOneSelectionStyle() {
			// List counts as single-selection only when the prompt's max is the string "1".
			return "Option button".equalsIgnoreCase(_displayStyleName)
					|| "Pull down".equalsIgnoreCase(_displayStyleName) 
					|| ("List".equalsIgnoreCase(_displayStyleName) 
							&& "1".equals(_webPrompt.getMax()));
		}
	}

}
