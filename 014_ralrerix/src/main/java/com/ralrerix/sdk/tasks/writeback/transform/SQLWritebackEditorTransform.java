package com.ralrerix.sdk.tasks.writeback.transform;

import com.ralrerix.utils.MSTRCheckedException;
import com.ralrerix.web.app.gui.Editor;
import com.ralrerix.web.app.transforms.AbstractEditorTransform;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.ReportBean;
import com.ralrerix.web.beans.Transformable;
import com.ralrerix.web.tags.InputTag;
import com.ralrerix.web.tags.Tag;
import com.ralrerix.web.tags.TagsFactory;

/**
 * Renders the SQL writeback editor: a checkbox that turns writeback on and off and a textarea
 * holding the SQL skeleton, both filled from the report's CustomSQLWriteback property set.
 */
public class SQLWritebackEditorTransform extends AbstractEditorTransform {

	public String getDescription() {
		return "This is being used with Task-based SQL Writeback";
	}

	/* (non-Javadoc)
	 * @see com.ralrerix.web.app.transforms.AbstractEditorTransform#initializeTransform(com.ralrerix.web.beans.Transformable)

	 * Include the required Javascript files.
	 */
    @Override
    public void initializeTransform(Transformable transformable_p) {
        super.initializeTransform(transformable_p);
         
        //script to hide/show the SQL area depending on the checkbox value
        String dependent_file = "../plugins/PreSQLWriteback/javascript/SQLWritebackEditor.js"; // look in the deployed plugin path
        String dependent_key = "SQLWritebackEditorScript";
        // The key lets the script be registered once even if the editor renders more than once;
        // the path is relative to the deployed plugin folder.
        addDynamicScriptFile(dependent_file, dependent_key);
        
    }
    
	/* (non-Javadoc)
	 * @see com.ralrerix.web.app.transforms.AbstractEditorTransform#initEditor(com.ralrerix.web.app.gui.Editor)
	 */
	@Override
	protected void initEditor(Editor editor)
   {
		super.initEditor(editor);
		editor.setGlobalContentCss("presqlwriteback");
	}

	/* (non-Javadoc)
	 * @see com.ralrerix.web.app.transforms.AbstractEditorTransform#renderEditorContents(com.ralrerix.web.beans.MarkupOutput)
	 */
	public void renderEditorContents(MarkupOutput rout_p) {

		TagsFactory factory = TagsFactory.getInstance();
		
		//set up container
		Tag div = this.getDivTagAroundContents();
		div.setId("form_container");
		
		//set up label
		Tag labelDiv = factory.newDivTag();
		labelDiv.addTextChild("Enable SQL Writeback:");
		labelDiv.setStyle("display: inline;");
		
		//sql skeleton
		Tag textArea = factory.newTag("TEXTAREA");
		textArea.setId("sqlSkeleton");
		textArea.setAttribute("rows", "15");
		textArea.setAttribute("cols", "80");
		textArea.addTextChild(getSQLSkeleton());
		
		//set up control
		InputTag checkbox = factory.newInputCheckTag();
		checkbox.setId("enableSQLWriteback");
		checkbox.setStyle("display: inline");
		// The click handler finds this editor's client-side bone by id, so the script named by
		// getScriptClass must define toggleCheckbox.
		checkbox.setAttribute("onClick", "ralrerix.bone('" + this.getBoneId() + "')." + "toggleCheckbox(this)");
		
		//disable the SQL skeleton if it's disabled
		if(getSQLWritebackEnabled()){
			// In HTML an empty "checked" or "disabled" attribute is enough to set the state; the
			// textarea starts disabled whenever writeback is off.
			checkbox.setAttribute("checked", "");
		} else {
			textArea.setAttribute("disabled","");
		}

		//Add a hidden input field w/the report state
		InputTag rbState = factory.newInputHiddenTag();
		rbState.setId("rbState");
		// The report state and session state are put in hidden fields so the client script can
		// send them back with the edited SQL.
		rbState.setValue(((ReportBean)this.getContext().getWebComponent().getTargetBean()).saveState(0));
		
		//Add hidden field w/session state
		InputTag sessionState = factory.newInputHiddenTag();
		sessionState.setId("sessionState");
		sessionState.setValue(this.getAppContext().getAppSessionManager().getActiveSession().saveState());
		
		//add the atomic elements to the container
		div.addChild(rbState);
		div.addChild(sessionState);		
		div.addChild(labelDiv);
		div.addChild(checkbox);
		
		//add a couple of newlines
		div.addChild(factory.newTag("BR"));
		div.addChild(factory.newTag("BR"));
		
		//Directions
		Tag directions = factory.newDivTag();
		directions.addTextChild("Enter Writeback SQL (Using {P} for parameters): ");
		div.addChild(directions);
						
		//textarea for stored proc
		div.addChild(textArea);
		div.render(rout_p);
		
	}

	/**
	 * Get sql writeback enabled
	 * @return
	 */
	private boolean getSQLWritebackEnabled(){
		// Any value other than "0" counts as enabled. If the property lookup throws a checked
		// exception, the result stays false.
		ReportBean report_bean = (ReportBean) this.getContext().getWebComponent().getTargetBean();
		boolean enabled = false;
		try {
			if (!report_bean.getObjectInfo().getPropertySets()
					.findItemByName("CustomSQLWriteback")
					.findItemByName("EnableSQLWriteback").getValue().equals("0")) {
				enabled = true;
			}
		} catch (MSTRCheckedException e) {
			e.printStackTrace();
		}

		// any value other than 0 means writeback is enabled
		return enabled;
	}

	/**
	 * get sql skeleton
	 * @return
	 */
	private String getSQLSkeleton(){
		ReportBean report_bean = (ReportBean) this.getContext().getWebComponent().getTargetBean();
        // If the lookup fails, an empty skeleton is returned and the textarea renders empty.
        String sql = "";
        try {
			sql = report_bean.getObjectInfo().getPropertySets().findItemByName("CustomSQLWriteback").findItemByName("SQLSkeleton").getValue();
		} catch (MSTRCheckedException e) {
			e.printStackTrace();
		}
		return sql;

	}
	
	protected String getScriptClass() {
		return "SQLWritebackEditor";
	}
}
