package com.ralrerix.web.beans;

/**
 * State of an RW bean whose fields are current: reads need no update, and a change of the
 * message, state or object makes the bean stale so the next read fetches the new one. A new
 * instance set directly is current by itself and keeps the bean updated.
 */
class TransitionRWBeanUpdated extends TransitionRWBeanShared {

	public void setMessageID(String messageID)
	{
		super.setMessageID(messageID);
		markStaleOnChange();
	}

	public void setStateID(int stateID)
	{
		super.setStateID(stateID);
		markStaleOnChange();
	}

	public void setObjectID(String objectID)
	{
		super.setObjectID(objectID);
		markStaleOnChange();
	}

	public void setObjectName(String objectName)
	{
		super.setObjectName(objectName);
		markStaleOnChange();
	}

	/**
	 * The setters record a change reason only when the value really changed.
	 */
	private void markStaleOnChange()
	{
		if (target.getChangeBy() != 0)
			target.setTransitionStale();
	}

	TransitionRWBeanUpdated(RWBeanImpl target) {
		super(target);
	}
}
