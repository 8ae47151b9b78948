/*
 * Outcomes an upload API call can report, including storage and limit failures.
 */
package com.valnenor.dropsend.app.net.tasks.API;

public enum UploadApiStatus {

	Success,
    Fail,
	StorageIsFull,
	LimitIsExceed
}
