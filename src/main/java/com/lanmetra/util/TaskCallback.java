package com.lanmetra.util;

/**
 * Result of a background task, delivered on the main thread; the requester names the task that
 * finished (e.g. "authentication_task").
 */
public interface TaskCallback
{
	void onTaskSuccess(String requester, Object result);

	/**
	 * Only the task name arrives here; TwitterSession logs the cause before calling.
	 */
	void onError(String requester);
}
