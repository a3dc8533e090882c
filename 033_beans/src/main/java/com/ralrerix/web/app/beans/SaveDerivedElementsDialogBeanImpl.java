/*
 * Runs a save-as dialog for a derived-elements editor. Before the folder browser gathers data,
 * doCollectData installs a private filter on it. saveAs validates the name and hands the save to
 * the target bean, cast to DerivedElementsEditorBean. On failure, one web API error code opens the
 * confirm-overwrite dialog, and every other error becomes the dialog's error message. The filter
 * searches lazily, on first need, and keeps the results for later checks.
 */
package com.ralrerix.web.app.beans;

import com.ralrerix.utils.MSTRCheckedException;
import com.ralrerix.utils.MSTRUncheckedException;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.beans.WebEventHandler;
import com.ralrerix.web.objects.WebFolder;
import com.ralrerix.web.objects.WebObjectFilter;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebSearch;
import com.ralrerix.web.objects.WebShortcut;
import com.ralrerix.web.platform.ParameterBuilder;
import com.ralrerix.webapi.MSTRWebAPIException;

class SaveDerivedElementsDialogBeanImpl extends SaveObjectAsDialogBeanImpl {
	private static final String CLASS_NAME = "com.ralrerix.web.app.beans.SaveDerivedElementsDialogBeanImpl";

	/**
	 * The filter must be set before the superclass collects data, so that the browser lists
	 * objects through it.
	 */
	public void doCollectData()  {
		this.getBrowserBean().setFilter(new MyFilter());
		super.doCollectData();
	}

	/**
	 * Returns true only when saveElements finishes. When the overwrite error code is found, it
	 * returns false with the confirm bean open and able to overwrite, so the user can retry.
	 */
	public boolean saveAs(boolean overwrite) {
		boolean saved = false;
		try{
			validateNameField();
			String folderID = this.getToFolderId();
			
			DerivedElementsEditorBean elementsEditor = (DerivedElementsEditorBean) this.getTargetBean();
			
			elementsEditor.saveElements(this.getObjectName(),this.getObjectDescription(),folderID,overwrite);
			elementsEditor.setChanged(true);
			
			saved = true;
		}catch(Exception e){
			// look for the web API error in the cause chain
			Throwable found = e;
			// Follows getCause only through MSTRCheckedException links. Any other wrapper ends the
			// walk with found null, so the generic error message is used.
			while(found!=null && !(found instanceof MSTRWebAPIException)){
				if(found instanceof MSTRCheckedException)
					found = ((MSTRCheckedException)found).getCause();
				else
					found=null;
			}
			
			
			if(found!=null&&((MSTRWebAPIException)found).getErrorCode()==-2147217373){
				this.getConfirmOverwriteBean().setIsOpen(true);
				this.getConfirmOverwriteBean().setCanOverwrite(true);
				this.getTargetBean().setChanged(true);
			}else{
				this.setErrorMessage(e.getMessage());
				saved = false;
			}
		}
		return saved;
	}

	private class MyFilter implements WebObjectFilter{

		private WebFolder folder = null;

		public boolean accept(WebObjectInfo info) {
			int type = info.getType();
			if(type == 8) return true;// all folder
			if(type == 18&&((WebShortcut)info).getTarget().getType()==8) return true; //folder shortcut
			if(type == 48||type ==18){ // must be in the search results and have the required access
				// The search runs once per filter instance, and its results are reused for each
				// later object. If initFolder throws, folder stays null, and the next call
				// searches again.
				if(folder == null){
					initFolder();
				}
				// Both bits of mask 200 must be granted. For example, access 255 passes because
				// 255 & 200 = 200, while 136 fails because 136 & 200 = 136.
				return folder.contains(info)&&((info.getAccessGranted())&200)==200;
			}
			return false;
		}

		private void initFolder(){
			try {
				DerivedElementsEditorBean editorBean = (DerivedElementsEditorBean) getTargetBean();
				WebSearch search = getObjectSource().getNewSearchObject();
				search.setAsync(false);
				search.setBlockBegin(1);
				search.setBlockCount(-1);
				search.setFlags(16387);
				search.types().add(12288);
				search.uses().add(editorBean.getAttribute());
				search.setSearchRoot(getBrowserBean().getObjectID());
				// Since the search is not asynchronous, getResults can be read right after submit.
				search.submit();
				folder = search.getResults();
			} catch (WebBeanException e) {
				// Checked exceptions are wrapped because accept cannot declare them.
				throw new MSTRUncheckedException(e);
			} catch (WebObjectsException e) {
				throw new MSTRUncheckedException(e);
			}
		}
	}

	protected WebEventHandler newDefaultEventHandler() {
		return new SaveObjectAsDialogEventHandler();
	}

	/**
	 * When the dialog is closed, only this bean's own state is written, at its default level, and
	 * child state is skipped.
	 */
	public void addChildStateInfo(ParameterBuilder builder) {
		if(isOpen()){
			super.addChildStateInfo(builder);
		}else{
			addStateInfo(builder, getDefaultStateLevel());
		}
	}
	
	protected boolean isSaveStateEnabled(){
		return true;
	}	
}
