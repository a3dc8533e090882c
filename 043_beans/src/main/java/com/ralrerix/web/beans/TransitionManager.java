package com.ralrerix.web.beans;

/**
 * A bean that moves between the states of its <code>StaleRWTransition</code>s.
 */
interface TransitionManager {

	/**
	 * Switches to the base state, remembering the current one; each call must be paired with
	 * revertFromTransitionBase().
	 */
	public void setTransitionBase();

	/**
	 * Goes back to the state current before the matching setTransitionBase().
	 */
	public void revertFromTransitionBase();

	/**
	 * Switches to the updated state: the stored fields are current.
	 */
	public void setTransitionUpdated();

	/**
	 * Switches to the stale state: the bean is updated before its fields are read.
	 */
	public void setTransitionStale();
}
