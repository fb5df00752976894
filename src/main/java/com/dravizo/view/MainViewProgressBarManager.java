package com.dravizo.view;

import android.app.Activity;
import android.view.View;
import android.widget.ProgressBar;

import com.dravizo.R;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Shows one shared progress bar for many concurrent tasks, each keyed by task id, displaying the
 * average of their progress values.
 */
public class MainViewProgressBarManager {
	
	private ProgressBar progressBar;
	private View progressBarContainer;
	private final Map<Integer, Integer> tasksProgressMap = Collections.synchronizedMap(new HashMap<Integer, Integer>());
	private final Activity activity;
	
	public MainViewProgressBarManager (Activity activity) {
		this.activity = activity;
	}
	
	/**
	 * Update progress bar status according to progressMap
	 * Does not update controls disabled status 
	 */
	private void updateProgressBarStatus() {
		int progressMapSize, total;
		// The map's own lock keeps size and sum consistent while other threads put or remove
		// entries; iterating values() without it is not allowed on a synchronized map.
		synchronized (this.tasksProgressMap) {
			progressMapSize = this.tasksProgressMap.size();
			total = 0;
			for (Integer i : this.tasksProgressMap.values()) {
				total += i;
			}
		}
		final int finalProgressMapSize = progressMapSize;
		final int finalTotal = total;
		
		// Views may only be touched on the UI thread, so only the snapshot taken under the lock is
		// posted.
		this.activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				updateProgressBarStatusRun(finalProgressMapSize, finalTotal);
			}
		});
	}
	
	private void updateProgressBarStatusRun(int progressMapSize, int total) {
		// Updates posted before startDisplay found the views are dropped; the map still holds the
		// state for the next update.
		if (MainViewProgressBarManager.this.progressBarContainer != null && MainViewProgressBarManager.this.progressBar != null) {
			if (progressMapSize == 0) {
				// no running tasks, hide the progress bar
				if (MainViewProgressBarManager.this.progressBarContainer.getVisibility() != View.GONE)
					MainViewProgressBarManager.this.progressBarContainer.setVisibility(View.GONE);
			} else {
				if (MainViewProgressBarManager.this.progressBarContainer.getVisibility() != View.VISIBLE)
					MainViewProgressBarManager.this.progressBarContainer.setVisibility(View.VISIBLE);
				
				// Average over tasks, e.g. progresses 40 and 90 with two tasks give 130 / 2 = 65.
				// progressMapSize is never zero here, since the zero case hides the bar instead.
				total /= progressMapSize;
				MainViewProgressBarManager.this.progressBar.setProgress(total);
			}
		}
	}
	
	/**
	 * Ends task with specified taskid's progress display in progress bar
	 * @param taskid
	 */
	public void endTaskProgress(int taskid) {
		// Removing an unknown id is harmless and still refreshes the bar.
		this.tasksProgressMap.remove(taskid);
		this.updateProgressBarStatus();
	}
	
	/**
	 * @return <code>true</code> if there are any currently running upload tasks, <code>false</code> otherwise 
	 */
	public boolean hasUploadTaskProgress() {
		// Counts every task in the map, not only uploads.
		return !this.tasksProgressMap.isEmpty();
	}
	
	/**
	 * Starts sending ui progress updates for related views
	 */
	void startDisplay() {
		// Must run after the activity's layout is set, or the lookups return null and the bar
		// stays unchanged.
		this.progressBarContainer = this.activity.findViewById(R.id.main_progressbar_container);
		this.progressBar = (ProgressBar) this.activity.findViewById(R.id.main_progressbar);
	}
	
	/**
	 * Updates task's progress in progress bar
	 * @param taskId
	 * @param progress
	 */
	public void updateTaskProgress(int taskId, int progress) {
		// A repeated task id overwrites its earlier progress rather than adding a second entry.
		this.tasksProgressMap.put(taskId, progress);
		this.updateProgressBarStatus();
	}
	
}
