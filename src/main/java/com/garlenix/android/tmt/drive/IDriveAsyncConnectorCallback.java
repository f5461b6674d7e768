package com.garlenix.android.tmt.drive;

/**
 * Implemented by whoever starts a DriveCommunicationAsyncTask, to receive its results.
 */
public interface IDriveAsyncConnectorCallback {
	/**
	 * Called when an action of the asynchronous Drive connector has finished.
	 *
     * @param results The results of the finished action.
     */
	void onDriveAcyncActionFinished(DriveCommunicationAsyncTask.DriveConnectorResults results);
}
