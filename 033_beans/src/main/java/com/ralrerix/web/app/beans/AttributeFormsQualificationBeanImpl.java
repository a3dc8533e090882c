package com.ralrerix.web.app.beans;

import com.ralrerix.utils.serialization.FlatStateSerializer;
import com.ralrerix.utils.serialization.FlatStateTokenizer;
import com.ralrerix.web.objects.WebAttribute;

import java.util.ArrayList;
import java.util.Vector;

/**
 * Qualification variant of the forms editor; the list-related editor methods are disabled here.
 */
public class AttributeFormsQualificationBeanImpl extends AttributeFormsEditorBeanImpl implements AttributeFormsQualificationBean {
	
	int operatorType=1;
    String hiddenAttributeForms=null;
    

	/**
	 * This method is not supported in this bean; it always returns null
	 */
	public Vector getAttFormsVector()
	{
		return null;
	}	
	
	public WebAttribute getSelectedAttribute(){
		return getAttribute();
	}
	
	/**
	 * This method is not supported in this bean
	 */
	public ArrayList getAttributeList()
	{
		throw new UnsupportedOperationException("This method is not supported on this bean");
	}
	
	/**
	 * This method is not supported in this bean
	 */
	public void setShowAttributeList(boolean value)
	{
		throw new UnsupportedOperationException("This method is not supported on this bean");
	}
	
	/**
	 * This method is not supported in this bean
	 */
	public boolean getShowAttributeList()
	{
		throw new UnsupportedOperationException("This method is not supported on this bean");
	}
	
	 /**
	  * Does nothing on purpose, so nothing is cleared after an apply.
	  */
	 public void reset()
	 {
	 }

	 public void setOperatorType(int operatorType) {
		// only the two supported operator types are accepted
		if (operatorType==1 || operatorType==4)
			this.operatorType = operatorType;
	    }
	 
	 public int getOperatorType () {
		 return operatorType;
	 }
	 
	
	    
		/**
		 * The write and read order (operator type, then hidden forms) must match, or restored
		 * state gets mixed up.
		 */
		protected void doFlatState (FlatStateSerializer serializer, int version, FlatStateTokenizer tokenizer)
	    {
	        super.doFlatState(serializer, version, tokenizer);
	        boolean isSerializationMode = serializer != null;
	        if (isSerializationMode) {
	            serializer.addInt(operatorType);
	            serializer.addStr(this.hiddenAttributeForms);
	        }else {
	            this.operatorType=tokenizer.nextInt();
	            this.hiddenAttributeForms=tokenizer.nextStr();
	        }
	    }
		
		public String getHiddenAttributeForms() {
			return hiddenAttributeForms;
		}
		public void setHiddenAttributeForms(String hiddenAttributeForms) {
			this.hiddenAttributeForms = hiddenAttributeForms;
		}
}
