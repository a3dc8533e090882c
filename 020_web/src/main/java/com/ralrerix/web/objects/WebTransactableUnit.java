package com.ralrerix.web.objects;

import com.ralrerix.web.objects.rw.RWControl;

/**
 * This interface represents a cell in the grid that is transactable (i.e.,  can be set as a transaction).
 */
public interface WebTransactableUnit {



	/**
	 * Sets the transaction information.

	 * @param flags Flags for the transaction.
	 * @param tid The transaction ID.

	 */
	public void setTransactionInfo(int flags, int tid);


	/**
	 * Obtain the transaction related flags for the underlying anchor.

	 * @return The transaction related flags.

	 */
	public int getTransactionFlags();


	/**
	 * Obtain the column index for this WebTransactableUnit.

	 * @return The column index.

	 */
	public int getColumnIndex();


	/**
	 * Returns the input control properties associated with this transactable unit as an XML string.
	 *
	 * @return The xml form string version of the input control propeties.
	 *
	 * @throws WebObjectsException The operation failed.
	 * @throws IllegalArgumentException The input control contains a bad format
	 */
	public String getInputControlProperties() throws WebObjectsException, IllegalArgumentException;


	/**
	 * Sets the input control properties associated with this transactable unit.

	 * @param inputControl The XML based input control.

	 */
	public void setInputControlProperties(String inputControl);


    /**
     * Returns the input control for this transactable unit.
     *
     * @return The input control.
     */
    public RWControl getInputControl();

    /**
     * The format of the input control; null when no input control was parsed.
     */
    public WebFormat getInputControlFormat();
	
	/**
	 * Returns the base data form type for this transactable unit.  
	 */
	public int getBaseFormDataType();

    /**
     * Returns the data type for this transactable unit.
     */
    public int getDataType();


}
