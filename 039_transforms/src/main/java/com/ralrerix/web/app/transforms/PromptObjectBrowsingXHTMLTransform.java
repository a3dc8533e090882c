package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.beans.PromptAppBean;
import com.ralrerix.web.app.gui.Cart;
import com.ralrerix.web.app.gui.IncrementalFetch;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.app.utils.ShortcutHelper;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.PromptObject;
import com.ralrerix.web.beans.Transformable;
import com.ralrerix.web.beans.WebBeanFactory;
import com.ralrerix.web.objects.SimpleList;
import com.ralrerix.web.objects.WebDisplayUnit;
import com.ralrerix.web.objects.WebDisplayUnits;
import com.ralrerix.web.objects.WebFolder;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebObjectsPrompt;
import com.ralrerix.web.objects.WebSearch;
import com.ralrerix.web.tags.InputTag;
import com.ralrerix.web.tags.Tag;
import com.ralrerix.web.transform.FormalParameter;
import com.ralrerix.web.transform.FormalParameterAnnotation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;

/**
 * This transform extends PromptCartXHTMLTransform class and is used to render a 
 * single object prompt in an Object Browsing mode.
 */
public class PromptObjectBrowsingXHTMLTransform extends PromptCartXHTMLTransform {

	private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.PromptObjectBrowsingXHTMLTransform"; // For Logging

	public FormalParameter cssItemName = addFormalParameter("cssItemName", 1, "prompt-input-name", "The style to be applied in text");
	private String _cssItemName;
	
	// Used to keep track of the last ancestor of the current folder 
	// to check if two consecutive ancestors are both hidden or not.
	private int lastHiddenAncestor = -1;
	
	// Used to store the serialized path of the new browsing folder
	private String browsePath = "";
	private Boolean _isThereAnyFoldersToRender;
	/**
	 * Constructor for this class. It sets the formal parameter's annotations to use
	 */
	public PromptObjectBrowsingXHTMLTransform() {
		// Set Annotations
		setAnnotation(cssItemName, FormalParameterAnnotation.USABLE);
	}
	
	/**
	 * Invokes the parent's method of the same.
	 */
	public void initializePromptContent() throws WebObjectsException {
		// Log for tracing
        if (Log.logger.isLoggable(Level.FINE)) {
        	Log.logger.entering(CLASS_NAME, "initializePromptContent");                
        }
		
		// Invoke the parent's method
		super.initializePromptContent();
		
		// Runs after the parent has initialized the prompt content.
		processAvailableItems();
		
		// Log for tracing
        if (Log.logger.isLoggable(Level.FINE)) {
        	Log.logger.exiting(CLASS_NAME, "initializePromptContent");                
        }
	}
	
	/**
	 * Initializes the style to be applied
	 */
	public void initializeCss(){		
		// Log for tracing
        if (Log.logger.isLoggable(Level.FINE)) {
        	Log.logger.entering(CLASS_NAME, "initializeCss");                
        }
		
		super.initializeCss();
		// This is assigned after the parent call, so the browsing class always wins over anything
		// the parent set. renderCart uses it as the outer div's class.
		_globalCss = "prmObjectBrowsing";	// Global Css.
		// The value is cast to String and later written into the label's class attribute.
		_cssItemName = (String) cssItemName.getValue();
		
		// Log for tracing
        if (Log.logger.isLoggable(Level.FINE)) {
        	Log.logger.exiting(CLASS_NAME, "initializeCss");                
        }
	}
	
	/**
	 * Update the blockBegin, blockCount and totalCount in the IncrementalFetch 
	 * status Object for the Cart. This is used if we need to fetch more blocks 
	 * of Available Items in Incremental Fetch mode.
	 */
	protected void updateIncrementalFetchCartProperties() {
		// Log for tracing
        if (Log.logger.isLoggable(Level.FINE)) {
        	Log.logger.entering(CLASS_NAME, "updateIncrementalFetchCartProperties");                
        }
		
		if(isIncrementalFetchAvailable()){
			IncrementalFetch incrementalFetchStatus = (IncrementalFetch) getCart().getProperty("incrementalFetch");
			if(incrementalFetchStatus != null){			
				// What inside the cart is the Available List (containing a SearchRestriction and Folder of the available items)
				
				WebSearch s = ((WebObjectsPrompt) getPrompt().getWebPrompt()).getSearchRestriction();
				if(s != null){
					try{
						incrementalFetchStatus.setProperty("blockCount", _blockCount);
						incrementalFetchStatus.setProperty("blockBegin", s.getBlockBegin());
						// totalCount is the child count of the search results, and blockBegin is
						// read from the search itself. If a call fails, the properties set before
						// it stay set.
						incrementalFetchStatus.setProperty("totalCount", s.getResults().getChildCount());
						
					}catch (WebObjectsException e){
						Log.logger.logp(Level.WARNING, CLASS_NAME, "updateIncrementalFetchCartProperties", "(" + e.getErrorCode() + ") Error while updating incremental fetch properties: " + e.getMessage());
					}
				}
			}
		}else{
			// The cart is told not to offer incremental fetch. With fetch available but no status
			// object or no search restriction, nothing is changed.
			getCart().setProperty("incrementalFetchAvailable", Boolean.FALSE);
		}
		
		// Log for tracing
        if (Log.logger.isLoggable(Level.FINE)) {
        	Log.logger.exiting(CLASS_NAME, "updateIncrementalFetchCartProperties");                
        }
	}	
	
	/*
	 * This method checks whether the prompt can be transformed using this transform based on the type
	 * of the current prompt
	 */
	public boolean canTransform(Transformable t) {
		// Log for tracing
        if (Log.logger.isLoggable(Level.FINE)) {
        	Log.logger.entering(CLASS_NAME, "canTransform", new Object[] {t});                
        }

        // By default, we return false
        boolean value = false;

        // The parent must accept the bean first. Only then are object prompts (type 4) or any
        // PromptAppBean taken.
        if (super.canTransform(t)) {
			// We can transform only Prompts bean objects...
			if (t instanceof PromptObject) {
				// ...which are object prompts
				value = (((PromptObject) t).getWebPrompt().getPromptType() == 4);
			} else if (t instanceof PromptAppBean) {
			    // apply to all PromptApp bean children regardless of the Prompt type
			    value = true;
			}
        }

		// Log for tracing
        if (Log.logger.isLoggable(Level.FINE)) {
        	Log.logger.exiting(CLASS_NAME, "canTransform", String.valueOf(value));                
        }
		
		return value;
	}	
	
	/**
	 * This method checks to see if there are any folders to render.
	 */	
	public boolean isThereAnyFolderToRender(){
		// Log for tracing
        if (Log.logger.isLoggable(Level.FINE)) {
        	Log.logger.entering(CLASS_NAME, "isThereAnyFolderToRender");                
        }
		
		// Null means not yet computed. The answer is worked out once per transform instance and
		// then reused, even if the display units change later.
		if(_isThereAnyFoldersToRender == null){
			_isThereAnyFoldersToRender = Boolean.FALSE;

			WebDisplayUnits displayUnits = getAvailableDisplayUnits();
			if(displayUnits != null){
				try{
					for(int i = 0; i < displayUnits.size(); i++){
						WebDisplayUnit item = displayUnits.get(i);
						if(item == null){
							continue;
						}
						// Check if the type of the item is a folder
						if(item.getDisplayUnitType() == 8){
							// A single folder-type unit (type 8) is enough, so the scan stops at
							// the first match.
							_isThereAnyFoldersToRender = Boolean.TRUE;
							break;
						}
					}
				}catch(Exception e){
					// On failure the cached value stays at whatever was set before the error,
					// normally FALSE, and is never recomputed.
					Log.logger.logp(Level.WARNING, CLASS_NAME, "isThereAnyFolderToRender", e + " Error while processing the display units: " + e.getMessage());
				}
			}
		}

		// Log for tracing
        if (Log.logger.isLoggable(Level.FINE)) {
        	Log.logger.exiting(CLASS_NAME, "isThereAnyFolderToRender", _isThereAnyFoldersToRender);                
        }
		
		return _isThereAnyFoldersToRender.booleanValue();			 
	}
	/**
	 * This method returns the enumeration of the available items.	 
	 */
	protected Enumeration getAvailableItems(){
		// Log for tracing
        if (Log.logger.isLoggable(Level.FINER)) {
        	Log.logger.entering(CLASS_NAME, "getAvailableItems");                
        }
		
		Enumeration availableItems = null;
		WebObjectsPrompt currentPrompt = (WebObjectsPrompt)this.getPrompt().getWebPrompt();
		
		// If exists any suggested answers, return the enumeration of this set
		if(currentPrompt.getSuggestedAnswers() != null){
			// Suggested answers take precedence and skip both the folder and the search.
			availableItems = currentPrompt.getSuggestedAnswers().elements();
		}else{
			// If no matched items which satisfy the search criteria, no need to do anything
			// Otherwise, intersect the current folder and the results of the search criteria
			if(getAvailableDisplayUnits() != null && getAvailableDisplayUnits().get(0) != null){
				WebFolder searchResult = null;		
						
				// Check if exists any search restriction
				if(((WebObjectsPrompt)this.getPrompt().getWebPrompt()).getSearchRestriction() != null){									
					// Get the search result
					try {
						searchResult = ((WebObjectsPrompt)this.getPrompt().getWebPrompt()).getSearchRestriction().getResults();						
					} catch (WebObjectsException e) {
						// A failed search lookup is treated like having no search results, so the
						// intersection below comes out empty.
						searchResult = null;
					}							
				}
				
				// Get the current browsing folder		
				WebFolder currentFolder = (WebFolder)this.getAvailableDisplayUnits().get(0);
				
				// Init the output array list with the size of the current folder 
				ArrayList intersectResult = new ArrayList(currentFolder.size());
				
				// Take the intersection of the two sets
				for(int i = 0; i < currentFolder.size(); i++){
					// With no search restriction, or no results, nothing is added. The result is
					// then an empty enumeration, not null. The order of the current folder is
					// kept.
					if(searchResult != null && searchResult.contains(currentFolder.get(i))){
						intersectResult.add(currentFolder.get(i));
					}
				}	
																			
				// Get the enumeration of the result set
				availableItems = Collections.enumeration(intersectResult);										
			}
		}
			
		// Log for tracing
        if (Log.logger.isLoggable(Level.FINER)) {
        	Log.logger.exiting(CLASS_NAME, "getAvailableItems", availableItems);                
        }
		
		return availableItems;
	}
	
	
	/**
	 * This method returns the description of the transform.
	 *	 
	 * @return the description of the transform
	 */    
	public String getDescription() {
		// Log for tracing
        if (Log.logger.isLoggable(Level.FINE)) {
        	Log.logger.entering(CLASS_NAME, "getDescription");                
        }

        String description = null;
        
        description = "This transform renders Promps in \"object browsing\" style";
        
		// Log for tracing
        if (Log.logger.isLoggable(Level.FINE)) {
        	Log.logger.exiting(CLASS_NAME, "getDescription", description);                
        }
        
		return description;
    }
	
	/**
	 * This method writes to the HTML output all the parent folders of the current
	 * selected folder.
	 * 
	 * @param output the HTML output to write into.
	 * @param ancestors the set of ancestors of the current folder.
	 * @param index index of the current folder in the given ancestor set.	 
	 */
	protected void writeAncestors(MarkupOutput output, SimpleList ancestors, int index) {
		// Log for tracing
        if (Log.logger.isLoggable(Level.FINER)) {
        	Log.logger.entering(CLASS_NAME, "writeAncestors", new Object[] {output, ancestors, String.valueOf(index)});                
        }
		
		// Exit execution if all the ancestors are displayed
		if (index < 0) {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.exiting(CLASS_NAME, "writeAncestors");
            }
			return;
		}
		
		// Any failure drops only this ancestor's span. The ancestors written by the recursive call
		// stay in the output.
		try {
			// Get the current ancestor
			WebFolder currentFolder = (WebFolder) ancestors.item(index);
			
			// Flag is used to check if the ancestor's name string should be escaped
			boolean escapeStringFlag = false;

			// Varible to store the name of the ancestor
			String folderName = null;
	
			// A non-null name here marks a special folder. Only regular folders recurse further
			// up, so a special folder ends the path and no ancestor above it is written.
			folderName = FolderNameHelper.getSpecialFolderNameDescription(currentFolder, getPromptsBean());
			
			// Use the folder's effective name if it is not a special folder
			if (folderName == null) {				
				// Effective names come from folder data and are escaped on output. Special-folder
				// and fallback descriptor texts are written as they are.
				folderName = ShortcutHelper.getEffectiveName(getPromptsBean().getBeanContext(), currentFolder);
				escapeStringFlag = true;
				
				// Write recursively the remaining ancestors
				writeAncestors(output, ancestors, index - 1);
			}
			
			// Set to default name footnote if the name string is empty
			if (folderName == null || folderName.length() == 0) {
				// A null or empty name falls back to descriptor 646, so the path never shows an
				// empty span.
				folderName = getDescriptor(646);
				escapeStringFlag = false;
			}
	
			// Cannot display hidden ancestor but keep up-to-date the hide/non-hide flag
			if (currentFolder.isHidden()) {
				// A hidden folder is never rendered on either branch. The index of the latest
				// hidden one is recorded in an instance field that is never reset, so its value
				// carries into later calls on this transform.
				if (lastHiddenAncestor == (index - 1)) {
					lastHiddenAncestor = index;
					// This early return skips the exit trace below.
					return;
				} else {
					lastHiddenAncestor = index;
				}
			}
			// Display the ancestor's folder
			else {
				Tag folderNameTag = getTagsFactory().newSpanTag();
				// Check if it is the first displayed ancestor
				if (index == 0) {
					folderNameTag.setCssClass(_cssPrefix + "mstrPathFirst");
				}
				
				folderNameTag.addTextChild(folderName, escapeStringFlag);
				folderNameTag.render(output);
			}
		} catch (Exception e) {
			// Do nothing.
		}
		// Log for tracing
        if (Log.logger.isLoggable(Level.FINER)) {
        	Log.logger.exiting(CLASS_NAME, "writeAncestors");                
        }
	}
	
	/**
	 * Method will render Prompt Content html
	 * @param output The output buffer
	 */
	public void renderPromptContent(MarkupOutput output){
		// Log for tracing
        if (Log.logger.isLoggable(Level.FINE)) {
        	Log.logger.entering(CLASS_NAME, "renderPromptContent", output);                
        }
		
		// The cart is drawn only when renderLayout reports that it produced no output.
		if(!renderLayout(output)){
			// If there are any folders to render, render the Cart transform, Otherwise, render the parent transform.
			if(isThereAnyFolderToRender()){
				// Folders present: draw the browsing layout. Otherwise fall back to the parent's
				// cart.
				renderCart(output);
			}else{
				renderParentPromptContent(output);
			}
		}	
				
		// Log for tracing
        if (Log.logger.isLoggable(Level.FINE)) {
        	Log.logger.exiting(CLASS_NAME, "renderPromptContent");                
        }
	}
	
	/**
	 * Invokes the parent's method of the same.
	 * @param output The output buffer
	 */
	public void renderParentPromptContent(MarkupOutput output){
		// Log for tracing
        if (Log.logger.isLoggable(Level.FINE)) {
        	Log.logger.entering(CLASS_NAME, "renderParentPromptContent", output);                
        }
		
		// Invoke the parent's method
		super.renderCart(output);
		
		// Log for tracing
        if (Log.logger.isLoggable(Level.FINE)) {
        	Log.logger.exiting(CLASS_NAME, "renderParentPromptContent");                
        }
	}
	
	/**
	 * This method will render the Cart area (as JSP file).
	 * @param output The output buffer
	 */
	public void renderCart(MarkupOutput output){
		// Log for tracing
        if (Log.logger.isLoggable(Level.FINE)) {
        	Log.logger.entering(CLASS_NAME, "renderCart", output);                
        }
		
		Cart cart = getCart();
									
		// Div Cart
		Tag divCart = getTagsFactory().newDivTag();
		divCart.setCssClass(_cssPrefix + _globalCss);
	
		renderFoldersPath(divCart.getContent());
		
		// Browser Div Cart
		Tag divBrowserCart = getTagsFactory().newDivTag();
		// The first cart block holds the subfolder picker and the search box. The second block,
		// built below, holds the available and selected lists with their buttons.
		divCart.addChild(divBrowserCart);
		divBrowserCart.setCssClass(_cssPrefix + "cart");
		
		// Browser Div Available
		Tag divAvailableFolder = divBrowserCart.addChild("div");
		divAvailableFolder.setCssClass(_cssPrefix + "available");
		
		// Browser Div Available Browser
		Tag divAvailableFolderBrowser = divAvailableFolder.addChild("div");
		divAvailableFolderBrowser.setCssClass(_cssPrefix + "mstrBrowser");
		
		// Div SubFolder
		// Render the SubFolders drop down list box
		Tag subFolders = divAvailableFolderBrowser.addChild("div");
		subFolders.setCssClass(_cssPrefix + "subfolders");

		renderSubFolderPullDown(subFolders.getContent());
		// The cart must hold a Boolean under searchAvailable, or this unboxing throws. The same
		// applies to upAndDownAvailable further down.
		if (((Boolean) cart.getProperty("searchAvailable")).booleanValue()) {
			// Render the search text box
			Tag divSearch = divAvailableFolderBrowser.addChild("div");
			divSearch.setCssClass(_cssPrefix + "search");

			renderSearch(divSearch.getContent());
		}

		// Browser Div Cart
		Tag divAvailableSelectedCart = getTagsFactory().newDivTag();
		divCart.addChild(divAvailableSelectedCart);
		divAvailableSelectedCart.setCssClass(_cssPrefix + "cart");				
				
		// Available
		// Div Available
		Tag divAvailable = divAvailableSelectedCart.addChild("div");
		divAvailable.setCssClass(_cssPrefix + "available");
		
		// Browser Div Available Browser
		Tag divAvailableBrowser = divAvailable.addChild("div");
		divAvailableBrowser.setCssClass(_cssPrefix + "mstrBrowser");
				
		Tag divAvailableHeader = divAvailableBrowser.addChild("div");
		divAvailableHeader.setCssClass(_cssPrefix + "listHeader");
		
		// Render the Available label
		renderLabel(divAvailableHeader.getContent(), (String)cart.getProperty("availableLabel"), (String)cart.getProperty("availableArgumentName"));
		
		// Render the IncrementalFetch area
		renderIncrementalFetch(divAvailableHeader.getContent());
		
		// Available list
		Tag divAvailableList = divAvailableBrowser.addChild("div");
		divAvailableList.setCssClass(_cssPrefix + "list");
				
		// Render the available list box
		renderAvailable(divAvailableList.getContent());
				
		// Button Div Cart
		Tag divAvailableSelectedButtons = divAvailableSelectedCart.addChild("div");		
		divAvailableSelectedButtons.setCssClass(_cssPrefix + "buttons");
				
		// Render the Add and Remove button
		renderAdd(divAvailableSelectedButtons.getContent());
		renderRemove(divAvailableSelectedButtons.getContent());
				
		// Selected
		// Div Selected
		Tag divSelected = divAvailableSelectedCart.addChild("div");
		divSelected.setCssClass(_cssPrefix + "selected");
		
		// Browser Div Selected Browser
		Tag divSelectedBrowser = divSelected.addChild("div");
		divSelectedBrowser.setCssClass(_cssPrefix + "mstrBrowser");
			
		Tag divSelectedHeader = divSelectedBrowser.addChild("div");
		divSelectedHeader.setCssClass(_cssPrefix + "listHeader");
		
		// Render the Selected label
		renderLabel(divSelectedHeader.getContent(), (String)cart.getProperty("selectedLabel"), (String)cart.getProperty("selectedArgumentName"));
				
		// Selected list
		Tag divSelectedList = divSelectedBrowser.addChild("div");
		divSelectedList.setCssClass(_cssPrefix + "list");
					
		// Render the selected list box
		renderSelected(divSelectedList.getContent());
		
		// Up Down
		if(((Boolean) cart.getProperty("upAndDownAvailable")).booleanValue()){
			// Div Up Down
			Tag divUpDown = divAvailableSelectedCart.addChild("div");		
			divUpDown.setCssClass(_cssPrefix + "buttons");
			
			// Render the Up and Down button
			renderUp(divUpDown.getContent());
			renderDown(divUpDown.getContent());
		}
				
		// Div spacer
		Tag divSpacer = divAvailableSelectedCart.addChild("div");
		divSpacer.setCssClass(_cssPrefix + "mstrSpacer");
		
		// Nothing reaches the output until this single render of the whole tree.
		divCart.render(output);						
		
		// Log for tracing
        if (Log.logger.isLoggable(Level.FINE)) {
        	Log.logger.exiting(CLASS_NAME, "renderCart");                
        }
	}
	
	/**  	  	
  	 * This method returns whether buttons for moving items up and down order
  	 * on the selected list are available.
  	 * 	  	
  	 * @return <code>true</code> if buttons for moving items up and down order
  	 * 					on the selected list are available; 
  	 * 		   <code>false</code> otherwise.
  	 */
	public boolean isUpAndDownAvailable() {
		// Log for tracing
        if (Log.logger.isLoggable(Level.FINE)) {
        	Log.logger.entering(CLASS_NAME, "isUpAndDownAvailable");                
        }
		
		// Variable containing the default values
		boolean value = false;
		
		// Get the up and down activation flag from the properties of the Cart
		Cart cart = getCart();
		if(cart != null){
		  // A null cart gives false, but a cart that lacks the property throws here. The same is
		  // true for searchAvailable below.
		  value = ((Boolean) cart.getProperty("upAndDownAvailable")).booleanValue();
		}
		
		// Log for tracing
        if (Log.logger.isLoggable(Level.FINE)) {
        	Log.logger.exiting(CLASS_NAME, "isUpAndDownAvailable", String.valueOf(value));                
        }

		return value;
	}
	
  	/**
  	 * This method returns whether the search text box is available.
  	 *
  	 * @return <code>true</code> if the search text box is available;
  	 * 		   <code>false</code> otherwise.
	 */
	public boolean isSearchAvailable() {
		// Log for tracing
        if (Log.logger.isLoggable(Level.FINE)) {
        	Log.logger.entering(CLASS_NAME, "isSearchAvailable");                
        }
		
    	// Variable containing the default values
    	boolean value = false;
    	
    	// Get the search availability flag from the properties of the Cart
    	Cart cart = getCart();
    	
    	if(cart != null){
    	  value =   ((Boolean) cart.getProperty("searchAvailable")).booleanValue();
    	}	  	    	
    			    	
		// Log for tracing
        if (Log.logger.isLoggable(Level.FINE)) {
        	Log.logger.exiting(CLASS_NAME, "isSearchAvailable", String.valueOf(value));                
        }

		return value;
	}
	
	/**
	 * This method writes the folder path of the current browsing folder in the cart. 
	 * It displays the ancestor folders of the current browsing folder and add the 
	 * buttons for going up/down one level of folders.
	 */
	public void renderFoldersPath(MarkupOutput output){
		// Log for tracing
        if (Log.logger.isLoggable(Level.FINE)) {
        	Log.logger.entering(CLASS_NAME, "renderFoldersPath", output);                
        }
		
		WebDisplayUnits displayUnits = getAvailableDisplayUnits();
		if(displayUnits != null){
			try{
				// Get the first display unit
				WebDisplayUnit item = displayUnits.get(0);
				// The path is drawn only when the first display unit is a folder object. Otherwise
				// neither the path nor the hidden browse field is written.
				if(item != null && item.isObjectInfo()){			
					// Check if the type of the item is a folder
					if(item.getDisplayUnitType() == 8){
						Tag pathTag = getTagsFactory().newDivTag();
						pathTag.setCssClass("path");									
																
						// Get the current folder
						WebFolder currentFolder = (WebFolder)item;
						// If the current folder has a parent, set the serialized parent folder into the browsePath string							
						if(currentFolder.getParent() != null){
							WebFolder parentFolder = currentFolder.getParent();
							// The serialized form is ID~type~displayName. For example, a parent
							// with ID A1, type 8 and name Sales gives "A1~8~Sales".
							this.browsePath = parentFolder.getID() + "~" + parentFolder.getType() + "~" + parentFolder.getDisplayName();
						}else{
							// With no parent, the current folder serializes itself, so the back
							// button stays on the same folder.
							this.browsePath = currentFolder.getID() + "~" + currentFolder.getType() + "~" + currentFolder.getDisplayName();
						}
						
						// Add the path as the hidden field of the whole HTML page
						HTMLHelper.newInputHidden(getArgumentName(8224), this.browsePath, newNamespaceEncoder()).render(pathTag.getContent());	

						// Render the button for going up one level of folder
						renderBackParentButton(pathTag.getContent());
							
						// Render the label
						Tag labelTag = pathTag.addChild("label");		
						labelTag.addTextChild(getDescriptor(549) + ":");
													   
						// List of ancestors
						Tag ancestorsTag = pathTag.addChild("div");
						ancestorsTag.setCssClass("list");
						// Get the ancestors of the currentFolder						
						SimpleList ancestors = currentFolder.getAncestors();						
						// Write the ancestor folders to the HTML output
 						writeAncestors(ancestorsTag.getContent(), ancestors, ancestors.size() - 1);
						
						// Write the name of the current browsing folder
						Tag span = ancestorsTag.addChild("span");						
						// Show only the name if the current folder is the first displayed ancestor
						if (ancestors.size() == 0) {
							span.setCssClass("mstrPathFirst");
						}else{
							span.setCssClass("mstrPathLast");
						}						
						span.addTextChild(currentFolder.getDisplayName(), true);
							
						// Render is the last step, so a failure anywhere above leaves no partial
						// path in the output.
						pathTag.render(output);			
					}	
				}															
			}catch (Exception e){
				// Any exception is logged and the folder path is simply left out of the page.
				Log.logger.logp(Level.WARNING, CLASS_NAME, "renderFoldersPath", e.getMessage(), e);
			}
		}	
		
		// Log for tracing
        if (Log.logger.isLoggable(Level.FINE)) {
        	Log.logger.exiting(CLASS_NAME, "renderFoldersPath");                
        }
	}

	/**
	 * This method writes the button for going up one level of folder.	 
	 */
	public void renderBackParentButton(MarkupOutput output){
		// Log for tracing
        if (Log.logger.isLoggable(Level.FINE)) {
        	Log.logger.entering(CLASS_NAME, "renderBackParentButton", output);                
        }
		
		// Render the image for going upt one level of folder
		Tag parentImage = HTMLHelper.newInputImage(getArgumentName(8238), 
									               this._imgBlank, "", "", getDescriptor(335), newNamespaceEncoder());
		parentImage.setCssClass("img");
		parentImage.render(output);	

		// Log for tracing
        if (Log.logger.isLoggable(Level.FINE)) {
        	Log.logger.exiting(CLASS_NAME, "renderBackParentButton");                
        }
	}

	/**
	 * This method writes the drop down list box of sub folders of the current
	 * browsing folder.	 
	 */
	public void renderSubFolderPullDown(MarkupOutput output){
		// Log for tracing
        if (Log.logger.isLoggable(Level.FINE)) {
        	Log.logger.entering(CLASS_NAME, "renderSubFolderPullDown", output);                
        }
		
		WebDisplayUnits displayUnits = getAvailableDisplayUnits();
		if(displayUnits != null){
			try{
				// Find the first folder among the display units
				WebFolder currentFolder = null;
				for(int i = 0; i < displayUnits.size(); i++){
					WebDisplayUnit item = displayUnits.get(i);
					if(item == null){
						continue;
					}
					// Check if the type of the item is a folder
					if(item.getDisplayUnitType() == 8){
						// The first folder-type unit is used as the browsing folder. Units that
						// are null are skipped.
						currentFolder = (WebFolder)item;
						break;
					}	
				}
														
				// Check the current browsing folder is not null
				if(currentFolder != null){
					int showNoFolderHeader = 0;
				
					Enumeration subFolders = currentFolder.elements();
					
					// Render the sub folders drop down list box
					String subFolderPullDownName = getArgumentName(8225);
					// Label
					renderLabel(output, getDescriptor(550) + ":", subFolderPullDownName);							
					// Render the sub folders drop down list box
					Tag select = getTagsFactory().newTag("select");
					select.setAttribute("size", "1");
					select.setId(subFolderPullDownName);
					
					while (subFolders.hasMoreElements()) {
						WebDisplayUnit item = (WebDisplayUnit) subFolders.nextElement();
						// Check if the type of the item is a folder
						if (item.getDisplayUnitType() == 8) {
							// Serialized the sub folder
							String displayName = item.getDisplayName();
							String folderID = item.getID();
							
						    MarkupOutput buffer = WebBeanFactory.getInstance().newMarkupOutput();
						    // The name goes through a MarkupOutput buffer before it is joined into
						    // the value. The visible option text uses the raw display name.
						    buffer.appendHtml(displayName);
							
							StringBuffer temp = new StringBuffer();
							temp.append(folderID);
							// The option value follows the same ID~type~name form as browsePath,
							// with type fixed at 8. For example, ID B2 with name Q1 gives
							// "B2~8~Q1".
							temp.append("~8~");
							temp.append(buffer.getCopyAsString());
								
							String value = temp.toString();
							
							HTMLHelper.generateOPTION(select.getContent(), 1, value, displayName, item.isHighlighted(), "");
														
							// This records that at least one subfolder option was written.
							showNoFolderHeader = 1;
						}
					}
					if (showNoFolderHeader == 0) {
						StringBuffer noneFolderMessage = new StringBuffer();
						noneFolderMessage.append("--- ");
						noneFolderMessage.append(getDescriptor(512));
						noneFolderMessage.append(" ---");
						
						// The "-none-" placeholder keeps the select from being empty when the
						// folder has no subfolders.
						HTMLHelper.generateOPTION(select.getContent(), 1, "-none-", noneFolderMessage.toString(), false, "");
					}
					
					select.render(output);
											
					// Render the button for changing to the folder on the sub folder drop down list box
					InputTag inputTag = HTMLHelper.newInputSubmit(getArgumentName(8226), getDescriptor(110), newNamespaceEncoder());
					inputTag.setCssClass("mstrButton");
					inputTag.render(output);														
				}			
			}catch (IndexOutOfBoundsException e){
				Log.logger.logp(Level.WARNING, CLASS_NAME, "renderSubFolderPullDown", e.getMessage(), e);
			}
		}		
		
		// Log for tracing
        if (Log.logger.isLoggable(Level.FINE)) {
        	Log.logger.exiting(CLASS_NAME, "renderSubFolderPullDown");                
        }
	}
	
	/**
	 * This method writes a label into the output buffer.	 
     * @param output      The output buffer into which to write the result.
     * @param captionName The caption for the item (for example, "Available" or "Selected").
	 */
	public void renderLabel(com.ralrerix.web.beans.MarkupOutput output, java.lang.String captionName){
		// Log for tracing
        if (Log.logger.isLoggable(Level.FINE)) {
        	Log.logger.entering(CLASS_NAME, "renderLabel", new Object[] {output, captionName});                
        }
		
		// Render the label
		output.append("<SPAN CLASS=\"");
		// The class and the caption are appended as given, without escaping. Any markup they
		// contain goes straight into the page.
		output.append(this._cssItemName);
		output.append("\">");
		output.append(captionName);		
		output.append("</SPAN>");		

		// Log for tracing
        if (Log.logger.isLoggable(Level.FINE)) {
        	Log.logger.exiting(CLASS_NAME, "renderLabel");                
        }		
	}
}
