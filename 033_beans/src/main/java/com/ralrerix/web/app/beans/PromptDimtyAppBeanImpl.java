/*
 * Supplies app-level behavior for a Dimty prompt, holding the prompt bean and its web prompt, both
 * cast from the constructor argument. When the prompt is visible, data collection refreshes and
 * reads its search object. The nested style controller uses suggested answers and the search's
 * name pattern to decide whether incremental fetch and search apply, and it sets the search's
 * block count from a preference before data is collected.
 */
package com.ralrerix.web.app.beans;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.web.beans.DimtyPromptBean;
import com.ralrerix.web.beans.PromptBean;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.objects.WebDimtyPrompt;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebSearch;

class PromptDimtyAppBeanImpl extends PromptAppBeanImpl implements PromptDimtyAppBean {
	private static final String CLASS_NAME = PromptObjectAppBeanImpl.class.getName();
	
    private WebDimtyPrompt _webPrompt;
	private DimtyPromptBean _pb;

	public PromptDimtyAppBeanImpl(PromptBean pb) {
		super(pb);
		// Both casts fail with ClassCastException unless the argument is a DimtyPromptBean whose
		// web prompt is a WebDimtyPrompt.
		_pb = (DimtyPromptBean)pb;
    	_webPrompt = (WebDimtyPrompt)pb.getWebPrompt();
    }
	
	@Override
	protected void collectPromptAppData() throws WebBeanException {
		if (isVisible()) {
			if(_pb.getSearchObject() != null) {
				try {
					// resubmit the search unless its status is 0
					if ( _pb.getSearchObject().getStatus() != 0)
						_pb.getSearchObject().submit();
					_pb.getSearchObject().getResults();
				}
				catch (WebObjectsException e) {
					throw new WebBeanException(e);
				}
			}
		}
	}

	@Override
	protected StyleController getStyleController() {
		return new CartStyleController();
	}

	/**
	 * Search is offered only when there are no suggested answers and the search object is either
	 * absent or has an empty name pattern.
	 */
	private boolean isSearchPossible() {
		boolean retVal = true;
		if (_webPrompt.getSuggestedAnswers() != null) {
			retVal = false;
		} else {
			if (_pb.getSearchObject() != null && StringUtils.isNotEmpty(_pb.getSearchObject().getNamePattern())) {
				retVal = false;
			}
		}
		return retVal;
	}

	
	private void setUpIncrementalFetch() {
		// Falls back to -1 when the preference is not set; nothing is applied when there is no
		// search object.
		int blockCount = getIntPreferenceValue("objectsBlockCount", -1);
		WebSearch search = _pb.getSearchObject();
		if (search != null) {
			search.setBlockCount(blockCount);
		}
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
			return _webPrompt.getSuggestedAnswers() == null;
		}

		@Override
		public boolean canSupportSearch() {
			return isSearchPossible();
		}

		@Override
		public boolean canSupportNoneOption() {
			return false;
		}

	}

}
