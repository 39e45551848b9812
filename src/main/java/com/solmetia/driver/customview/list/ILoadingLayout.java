/*
 * Defines the contract for a pull-to-refresh header or footer view. Callers drive it through the
 * State values with setState, pass drag progress to onPull, and read getContentSize to learn how
 * tall its content is.
 */
package com.solmetia.driver.customview.list;

/**
 * Define the behavior of Loading Layout
 * 
 */
public interface ILoadingLayout {

	/**
	 * These are the states a loading layout moves through during a pull. NONE is only the initial
	 * value, and LOADING is marked deprecated.
	 */
	public enum State {
		/**
		 * Initial value
		 */
		NONE,

		/**
		 * When the UI is in a state which ready to refresh
		 */
		RESET,

		/**
		 * When the UI is in a state which ready to pull to refresh
		 */
		PULL_TO_REFRESH,

		/**
		 * When the UI is in a state which ready to release to refresh
		 */
		RELEASE_TO_REFRESH,

		/**
		 * When the UI is in a state which is refreshing
		 */
		REFRESHING,

		/**
		 * When the UI is in a state which is loading
		 */
		@Deprecated
		LOADING,

		/**
		 * When the UI is in a state which is no more data
		 */
		NO_MORE_DATA
	}

	/**
	 * Get current state value
	 * 
	 * @return
	 */
	public State getState();

	/**
	 * Set current state
	 * 
	 * @param state
	 */
	public void setState(State state);;

	/**
	 * When slide to the layout, invokes the method. And the value between 0-1
	 * indicating the percent of the slide
	 * 
	 * @param scale
	 */
	public void onPull(float scale);

	/**
	 * Returns the size of the content height
	 * 
	 * @return
	 */
	public int getContentSize();

}
