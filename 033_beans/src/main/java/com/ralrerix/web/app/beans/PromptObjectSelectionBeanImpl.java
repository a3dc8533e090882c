/*
 * Lets a user pick objects for one part of a prompt definition and then writes that pick back to
 * the prompt. A caller sets a selection mode with setCurrentSelectionMode. The next doCollectData
 * reads the prompt's current value for that mode into a fresh folder and sets size and type
 * limits. The event handler then edits that folder, and acceptChanges checks it against the prompt
 * type, stores it on the prompt and clears the mode. The mode, the loading flag and the chosen
 * objects go to and from flat state in one fixed order, so a selection in progress can be
 * restored.
 */
package com.ralrerix.web.app.beans;

import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.serialization.FlatStateSerializer;
import com.ralrerix.utils.serialization.FlatStateTokenizer;
import com.ralrerix.web.app.WebAppException;
import com.ralrerix.web.app.WebAppRuntimeException;
import com.ralrerix.web.beans.PromptDefinitionBean;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.beans.WebComponent;
import com.ralrerix.web.beans.WebEventHandler;
import com.ralrerix.web.objects.SimpleList;
import com.ralrerix.web.objects.WebAttribute;
import com.ralrerix.web.objects.WebElements;
import com.ralrerix.web.objects.WebElementsPrompt;
import com.ralrerix.web.objects.WebExpressionPrompt;
import com.ralrerix.web.objects.WebFilter;
import com.ralrerix.web.objects.WebFolder;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebObjectsFactory;
import com.ralrerix.web.objects.WebObjectsPrompt;
import com.ralrerix.web.objects.WebPrompt;
import com.ralrerix.web.objects.WebSearch;

/**
 * Every prompt read and write in this class goes through the PromptDefinitionBean of the app bean
 * that getAppBean finds.
 */
class PromptObjectSelectionBeanImpl extends ObjectSelectionBeanImpl {

	/**
	 * Mode 0 means no selection is in progress. validate rejects it, and doFlatState writes and
	 * reads no objects while it is set.
	 */
	private static final int SELECTION_MODE_UNKNOWN = 0;
	private static final String CLASS_NAME = "com.ralrerix.web.app.beans.PromptObjectSelectionBeanImpl";
	
	public PromptObjectSelectionBeanImpl() {
		super();
	}

	/**
	 * Filled by getAppBean on its first successful lookup and never looked up again after that.
	 */
	private PromptDefinitionAppBean _pdab = null;
	/**
	 * The target bean wins when it is a PromptDefinitionAppBean. Otherwise the parent must be one,
	 * or a WebAppRuntimeException is thrown and nothing is cached, so a later call tries the
	 * lookup again.
	 */
	private PromptDefinitionAppBean getAppBean() {
		if (_pdab == null) {
			WebComponent app_parent;
			WebComponent defaultWebComp = getTargetBean();
			if (defaultWebComp != null && defaultWebComp instanceof PromptDefinitionAppBean)
				app_parent = defaultWebComp;
			else {
				app_parent = getParent();
				if (app_parent == null || (app_parent instanceof PromptDefinitionAppBean) == false)
					throw new WebAppRuntimeException("Cannot use Prompt object selection bean without parent/target PromptDefinitionAppBean");
			}

			_pdab = (PromptDefinitionAppBean)app_parent;
		}

		return _pdab;
	}

	// selection modes: 1 = origin attribute of an elements prompt, 2 = search restriction,
	// 3 = definition filter of an elements prompt, 4 = suggested answers, 5 = origin of an expression prompt
	private int _currentSelectionMode = SELECTION_MODE_UNKNOWN;
	// this member indicates that the _currentSelections is not ready to hold 
	// correct values. it is set to true by setCurrentSelectionMode() every time 
	// prompt object selection bean is first initialized. and it is set to false 
	// by doCollectData() after the first initialization. it is serialized and 
	// deserialized together with _currentSelectionMode.
	private boolean _needsInitialization = false;
	
	/**
	 * Nothing is written to the prompt unless validate passes. The mode and the selections are
	 * cleared only after the write succeeds, so on a WebAppException the pending selections stay
	 * in place.
	 */
	@Override
	public void acceptChanges() throws WebAppException {
		if (Log.logger.isLoggable(Level.FINE)) Log.logger.logp(Level.FINE, CLASS_NAME, "acceptChanges", "ENTRY");
		
		// perform implicit validation: if selector was setup with a size restriction, 
		// ensure that the selector has no more selected items than the set restriction.
		// if we're OK, proceed with contract implementation

		try {
			validate();

			PromptDefinitionAppBean pdab = getAppBean();
			PromptDefinitionBean pdb = pdab.getPromptDefinitionBean();
			WebPrompt prompt = pdb.getWebPrompt();

			switch(_currentSelectionMode) {
				case 1:
					((WebElementsPrompt)(pdb.getWebPrompt())).setOrigin((WebAttribute)_currentSelections.get(0));
					break;
					
				case 2:
					// A new search restriction or origin makes the earlier suggested answers
					// stale, so their folder is emptied. When getSuggestedAnswers returns null
					// there is nothing to clear.
					if(prompt.getPromptType()==4){
						((WebObjectsPrompt)prompt).setSearchRestriction((WebSearch)_currentSelections.get(0));
						//delete old suggested answers
						WebFolder suggested=((WebObjectsPrompt)prompt).getSuggestedAnswers(false);
						if(suggested!=null)
							suggested.clear();
					}
					else if(prompt.getPromptType()==3){
						((WebExpressionPrompt)prompt).setOrigin((WebSearch)_currentSelections.get(0));
						//delete old suggested answers
						WebFolder suggested=((WebExpressionPrompt)prompt).getSuggestedAnswers(false);
						if(suggested!=null)
							suggested.clear();
					}
					
					break;
					
				case 3:
					((WebElementsPrompt)(pdb.getWebPrompt())).setDefinitionFilter((WebFilter)_currentSelections.get(0));
					//delete old suggested answers
					WebElements suggested=((WebElementsPrompt)(pdb.getWebPrompt())).getSuggestedAnswers(false);
					if(suggested!=null)
						suggested.clear();
					break;

				case 4:
					
					//set suggested answers
					WebFolder sa=null;
					// On a WebObjectsPrompt, suggested answers and a search restriction are not
					// kept together, so choosing answers sets the restriction to null. Mode 2 does
					// the reverse and clears the answers.
					if(prompt.getPromptType()==4){
						sa=((WebObjectsPrompt)prompt).getSuggestedAnswers(true);
						//remove old restriction
						((WebObjectsPrompt)prompt).setSearchRestriction(null);
					}
					else if(prompt.getPromptType()==3){
						sa=((WebExpressionPrompt)prompt).getSuggestedAnswers(true);
					}
					
					// The prompt's folder is emptied and refilled with every current selection, so
					// an item removed in the selector also leaves the suggested answers. With any
					// other prompt type, sa stays null and nothing is written.
					if(sa!=null){
						sa.clear();
						for(int i=0;i<_currentSelections.size();i++){
							sa.add(_currentSelections.get(i));
						}
					}
					
					break;
					
				case 5:
					((WebExpressionPrompt)(pdb.getWebPrompt())).setOrigin(_currentSelections.get(0));
					break;
			}

			// Returning to idle means a later doCollectData does not reload old values, and
			// doFlatState writes no objects.
			_currentSelections = null;
			_needsInitialization = false;
			_currentSelectionMode = SELECTION_MODE_UNKNOWN;
		} catch (WebBeanException e) {
			throw new WebAppException(e);
		} catch (WebObjectsException e) {
			throw new WebAppException(e);
		} finally {
			if (Log.logger.isLoggable(Level.FINE)) Log.logger.logp(Level.FINE, CLASS_NAME, "acceptChanges", "RETURN");
		}
	}

	/**
	 * Runs two checks: the selection count against _sizeRestriction, then the mode against the
	 * prompt type. With a restriction of 1 and two selected objects, it throws. Mode 4 sets -1,
	 * which the greater-than-zero test skips, so any count passes.
	 */
	private void validate() throws WebAppException {
		// size restriction
		if (getSizeRestriction() > 0 && _currentSelections.size() > getSizeRestriction())
			throw new WebAppException("Size restriction not honored.");
		
		// type mismatch
		int promptType=getAppBean().getPromptDefinitionBean().getPromptType();
		
		switch (_currentSelectionMode) {
			case 3:
			case 1:
				if(promptType!=2)
				throw new WebAppException("Type mismatch of mode and prompt type (expected prompt type: 2, found: "
						+ getAppBean().getPromptDefinitionBean().getPromptType() + ").");
				break;
				
			case 2:
				if(promptType!=4
						&& promptType!=3)
					throw new WebAppException("Type mismatch of mode and prompt type (expected prompt type: 4 or 3, found: "
							+ getAppBean().getPromptDefinitionBean().getPromptType() + ").");
				break;
				
			case 4:
				if(promptType!=4
					&& promptType!=3)
					throw new WebAppException("Type mismatch of mode and prompt type (expected prompt type: 4 or 3, found: "
						+ getAppBean().getPromptDefinitionBean().getPromptType() + ").");
				break;
			case 5:
				if(promptType!=3)
					throw new WebAppException("Type mismatch of mode and prompt type (expected prompt type: 3, found: "
						+ getAppBean().getPromptDefinitionBean().getPromptType() + ").");
				break;
				
			// Mode 0, or any number outside 1 to 5, makes acceptChanges fail before anything is
			// written.
			default:
				throw new WebAppException("Unsupported selection mode.");
		}
	}

	/**
	 * Starts a new selection. The null selections and the true flag make the next doCollectData
	 * read the prompt's current value for this mode. doFlatState also calls this on restore and
	 * then overwrites the flag with the saved one.
	 */
	void setCurrentSelectionMode(int mode) {
		_currentSelectionMode = mode;
		_needsInitialization = true;
		_currentSelections = null;
	}

	int getCurrentSelectionMode() {
		return _currentSelectionMode;
	}

	/**
	 * Every selection list in this class is built here as an empty folder from the session's
	 * object source, so it is a separate folder from any folder the prompt holds.
	 */
	private WebFolder newFolder() {
		// 8 is the folder object type
		return (WebFolder)
		getFactory().getObjectSource().getNewObject(8);
	}

	/**
	 * Selections are loaded only once per mode. If a WebBeanException occurs, the flag stays true
	 * and the next call tries again. The folder type filter is pushed to the folder bean on every
	 * call, whether or not a load happened.
	 */
	@Override
	public void doCollectData() {
		// based on _currentSelectionMode, we populate _currentSelections here
		if (_needsInitialization) {
			try {
				initializeRestrictions();
	
				WebPrompt prompt = getAppBean().getPromptDefinitionBean().getWebPrompt();
	
				switch(_currentSelectionMode) {
					case 1:
						WebAttribute origin = ((WebElementsPrompt)prompt).getOrigin();
						_currentSelections = newFolder();
						if (origin != null)
							_currentSelections.add(origin);
	
						break;
	
					case 2:
						WebSearch search= null;
						if(prompt.getPromptType()==4)
							search = ((WebObjectsPrompt)prompt).getSearchRestriction();
						else if(prompt.getPromptType()==3){
							// An expression prompt's origin is shown in this mode only when it is
							// a search. Any other origin leaves the list empty here, while mode 5
							// shows any origin.
							WebObjectInfo info=null;
							try {
								info=((WebExpressionPrompt)prompt).getOrigin(false);
							} catch (WebObjectsException e) {
								throw new WebBeanException(e);
							}
							// 39 is the search object type
							if(info!=null&&info.getType()==39)
								search=(WebSearch)info;
						}
						_currentSelections = newFolder();
						if (search != null)
							_currentSelections.add(search);
	
						break;
	
					case 3:
						WebFilter filter = ((WebElementsPrompt)prompt).getDefinitionFilter();
						_currentSelections = newFolder();
						if (filter != null)
							_currentSelections.add(filter);
	
						break;

					case 4:
						//get suggested answers
						WebFolder folder=null;
						if(prompt.getPromptType()==4)
							folder=((WebObjectsPrompt)prompt).getSuggestedAnswers(true);
						else if(prompt.getPromptType()==3)
							folder=((WebExpressionPrompt)prompt).getSuggestedAnswers(true);
						
						_currentSelections = newFolder();
						// Items are added one by one to the new folder, so editing the selection
						// does not touch the prompt's folder until acceptChanges refills it.
						if (folder != null){
							for(int i=0;folder!=null&&i<folder.size();i++){
								_currentSelections.add(folder.get(i));
							}
						}
						
						break;
	
					case 5:
						WebObjectInfo orig=null;
						try {
							orig = ((WebExpressionPrompt)prompt).getOrigin(false);
						} catch (WebObjectsException e) {
							throw new WebBeanException(e);
						}
						_currentSelections = newFolder();
						if (orig != null)
							_currentSelections.add(orig);
	
						break;
				}
				
				_needsInitialization = false;
			} catch(WebBeanException e) {
			}
		}

		setFolderRestriction();
	}
	
	/**
	 * Replaces the folder bean's type filter with _typeRestriction. For {39} the list becomes 39
	 * and 8, and an empty array or null leaves it empty. If getFolderBean throws, clear is never
	 * reached and the previous filter stays.
	 */
	private void setFolderRestriction(){
		try {
			SimpleList restrictions = getFolderBean().getTypeRestrictions();
			restrictions.clear();
			if (_typeRestriction != null) {
				for (int i = 0; i < _typeRestriction.length; ++i)
					restrictions.add(_typeRestriction[i]);
				// allow folders so the user can browse to the restricted objects
				if(_typeRestriction.length>0)
					restrictions.add(8);
			}
		} catch (WebAppException e) {}
	}

	/**
	 * Drops the pending edit without writing anything to the prompt. The superclass reset runs
	 * first, then the mode returns to 0.
	 */
	@Override
	public void resetChanges() {
		if (Log.logger.isLoggable(Level.FINE)) Log.logger.logp(Level.FINE, CLASS_NAME, "resetChanges", "ENTRY");

		try {
			super.resetChanges();
			_needsInitialization = false;
			_currentSelectionMode = SELECTION_MODE_UNKNOWN;
		}
		finally {
			if (Log.logger.isLoggable(Level.FINE)) Log.logger.logp(Level.FINE, CLASS_NAME, "resetChanges", "RETURN");
		}
	}

	/**
	 * Package-private so the event handler can resolve object IDs through the same session's
	 * object source.
	 */
	WebObjectsFactory getFactory(){
		return getAppBean().getPromptDefinitionBean().getSessionInfo().getFactory();
	}
	
	// serialization-specific overrides

	@Override
	protected void doFlatState(FlatStateSerializer fss, int context, FlatStateTokenizer fst) {
		// One method both writes and reads: a non-null serializer means writing, otherwise fst is
		// read. The order is mode, flag and count, then for each object its ID, type, subtype and
		// display name. The reader must take tokens in exactly that order.
		super.doFlatState(fss, context, fst);

		boolean serializing = fss != null;
		int selectionSize = 0;

		if (serializing) {
			fss.addInt(_currentSelectionMode);
			fss.addBoolean(_needsInitialization);
			fss.addInt(_currentSelections != null ? _currentSelections.size() : 0);
		}
		else {
			// setCurrentSelectionMode forces the flag to true and drops the selections, so the
			// next line must restore the saved flag afterwards.
			setCurrentSelectionMode(fst.nextInt());
			_needsInitialization = fst.nextBoolean();
			selectionSize = fst.nextInt();

			// Limits are rebuilt from the mode rather than stored. If the prompt cannot be read,
			// they stay as they were.
			initializeRestrictions();
		}
		
		// The count is always written, but objects only when a mode is set and loading has
		// finished. The reader tests the same restored values, so both sides agree on whether
		// object tokens follow.
		if (_currentSelectionMode != SELECTION_MODE_UNKNOWN && _needsInitialization == false) {
			if (serializing) {
				if (_currentSelections != null)
					for (int i = 0; i < _currentSelections.size(); ++i) {
						WebObjectInfo currentObject = _currentSelections.get(i);
						fss.addStr(currentObject.getID());
						fss.addInt(currentObject.getType());
						fss.addInt(currentObject.getSubType());
						fss.addStr(currentObject.getDisplayName());
					}
			}
			else {
				_currentSelections = newFolder();
				// All four tokens are read before the lookup, so an object that fails to load is
				// skipped without shifting later tokens. The restored list can then be shorter
				// than selectionSize.
				for (int i = 0; i < selectionSize; ++i) {
					String ID = fst.nextStr();
					int type = fst.nextInt();
					int subType = fst.nextInt();
					String displayName = fst.nextStr();

					try {
						WebObjectInfo object = getFactory().getObjectSource().getObject(ID, type, subType);
						object.setDisplayName(displayName);
						_currentSelections.add(object);
					} catch (WebObjectsException e) {
						// eat exception
					}
				}
			}
		}
	}
	
	/**
	 * Sets the limits that validate and setFolderRestriction use. Modes 1, 2, 3 and 5 allow one
	 * object and mode 4 allows any number. For expression prompts in modes 4 and 5, the allowed
	 * type follows the expression type, and each of 10, 16 and 17 maps to one object type.
	 */
	private void initializeRestrictions() {
		WebPrompt prompt;
		try {
			prompt = getAppBean().getPromptDefinitionBean().getWebPrompt();
		} catch (WebBeanException e) {
			return;
		}
		
		// set restrictions
		switch(_currentSelectionMode) {
			case 1:
				_sizeRestriction = 1;
				_typeRestriction = new int[] { 12 };

				break;

			case 2:
				_sizeRestriction = 1;
				_typeRestriction = new int[] { 39 };

				break;

			case 3:
				_sizeRestriction = 1;
				_typeRestriction = new int[] { 1 };

				break;

			case 4:
				// no size restriction
				_sizeRestriction = -1;
				// An empty array rather than null: setFolderRestriction adds the folder type only
				// when the array has entries, so the folder bean gets no type filter.
				if(prompt.getPromptType()==4)
					_typeRestriction=new int[0];
				else if(prompt.getPromptType()==3){
					switch(((WebExpressionPrompt)prompt).getExpressionType()){
					case 10:
						_typeRestriction=new int[] { 4 };
						break;
					case 16:
						_typeRestriction=new int[] { 14 };
						break;
					case 17:
						_typeRestriction=new int[] { 12 };
						break;
					}
				}
				break;

			case 5:
				_sizeRestriction = 1;
				switch(((WebExpressionPrompt)prompt).getExpressionType()){
				case 10:
					_typeRestriction=new int[] { 4 };
					break;
				case 16:
					_typeRestriction=new int[] { 14 };
					break;
				case 17:
					_typeRestriction=new int[] { 12 };
					break;
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Writes only. The tokenizer is null, so doFlatState takes its serializing path and appends to
	 * ss, with flags passed as the context.
	 */
	@Override
	public void saveState(StringBuffer ss, int flags) throws UnsupportedOperationException {
		if (Log.logger.isLoggable(Level.FINE)) {
			Object args[] = new Object[2];
			args[0] = ss;
			args[1] = String.valueOf(flags);
			Log.logger.logp(Level.FINE, CLASS_NAME, "saveState", "ENTRY", args);
		}

		try {
			doFlatState(new FlatStateSerializer(ss), flags, null);
		}
		finally {
			if (Log.logger.isLoggable(Level.FINE)) Log.logger.logp(Level.FINE, CLASS_NAME, "saveState", "RETURN");
		}
	}

	@Override
	public int getXMLStatus() {
		return 3;
	}

	/**
	 * Each bean gets a PromptObjectSelectionEventHandler, whose handlers cast back to this class
	 * to reach getFactory.
	 */
	protected WebEventHandler newDefaultEventHandler() {
		return new PromptObjectSelectionEventHandler();
	}
}
