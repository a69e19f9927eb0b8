package com.telvolio.webapp.download;

import com.telvolio.webapp.modes.DownLoadMode;
import com.telvolio.webapp.utils.L;

import java.util.LinkedList;

/**
 * download mode to management class for every request you clean up the earliest does not complete the task for control
 *
 */
public class DownloadTaskManager{
	private LinkedList<DownLoadMode> downloadTasks;
	private static DownloadTaskManager downloadTaskManager;

	/**
	 * Management thread queue
	 */
	private DownloadTaskManager() {
		downloadTasks = new LinkedList<DownLoadMode>();
	}

	public synchronized static DownloadTaskManager getInstance() {
		if (downloadTaskManager == null) {
			downloadTaskManager = new DownloadTaskManager();
		}
		return downloadTaskManager;
	}
	
	/**
	 * Add a new task to the queue from how to download
	 * @param downloadMode
	 */
	public void addDownloadTask(DownLoadMode downloadMode) {
		synchronized (downloadTasks) {
			// Duplicates are detected with indexOf, so equality follows DownLoadMode.equals.
			if(!isTaskRepeat(downloadMode)){
				downloadTasks.addLast(downloadMode);
			}
		}
	}

	/**
	 * Determine if the task has repeated
	 */
	public boolean isTaskRepeat(DownLoadMode downloadMode) {
		synchronized (downloadTasks) {
			return downloadTasks.indexOf(downloadMode) != -1;
		}
	}

	/**
	 * Download task fetches from queue tasks
	 */
	public DownLoadMode executeDownloadTask() {
		// Returns the head without removing it; it stays queued until removeDownloadTask is
		// called, and the result is null when the queue is empty.
		synchronized (downloadTasks) {
			DownLoadMode downloadMode = null;

			if (downloadTasks.size() > 0) {
				System.out.println("下载管理器增加下载任务：取出任务");
				downloadMode = downloadTasks.getFirst();
			}
			return downloadMode;
		}
	}

	/**
	 * Task is complete or deleted, remove download tasks from the queue
	 */
	public void removeDownloadTask(DownLoadMode downloadMode) {
		synchronized (downloadTasks) {
			if (downloadTasks.size() > 0) {
				L.d("下载管理器增加下载任务：取出任务");
				downloadTasks.remove(downloadMode);
				// The returned head is discarded, so this call does not start or hand out the next
				// task.
				executeDownloadTask();
			}
		}

	}

	public void exitDownLoad() {

	}

	/**
	 * Returns the live list, so callers that iterate it must synchronize on it themselves.
	 */
	public LinkedList<DownLoadMode> getDownloadTasks() {
		return downloadTasks;
	}
}
