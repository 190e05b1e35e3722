package com.dorvano.client.application;

/**
 * A provider of application constants.
 */
public abstract class AppConstantsProvider
{
	//=======================================================================================================
	// MARK: - Fields

	private static final AppConstants instance = new DefaultAppConstants();

	//=======================================================================================================
	// MARK: - Public Methods

	/**
	 * Access the singleton instance of application constants.
	 *
	 * @return The singleton instance of application constants.
	 */
	public static AppConstants getInstance()
	{
		// Always returns the same DefaultAppConstants instance, created during class
		// initialization, so it is never null.
		return AppConstantsProvider.instance;
	}
}
