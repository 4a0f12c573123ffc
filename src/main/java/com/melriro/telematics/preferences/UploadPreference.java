/*
 * Starts an upload each time the row is clicked: it creates an UploadService, registers itself as
 * its listener and starts it. The listener callbacks show and hide a progress bar that onBindView
 * finds in the row's view. When the upload finishes, the change listener is called with null so
 * owners can react.
 */
package com.melriro.telematics.preferences;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;

import com.melriro.telematics.drawable.ViewIds;
import com.melriro.telematics.uploadservice.UploadService;

import org.pmw.tinylog.Logger;

/**
 * Preference that starts an upload when clicked and shows a progress bar while it runs.
 */
public class UploadPreference extends Preference implements UploadService.UploadListener {

	/**
	 * Assigned in onBindView, so it stays null until the row's view has been bound.
	 */
	private ProgressBar mProgress;

	public UploadPreference(Context context) {
		super(context);
	}

	public UploadPreference(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public UploadPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onClick() {
		super.onClick();

		// A new service is made per click and none are kept, so repeated clicks each start a
		// separate upload reporting back here.
		final UploadService uploadService = new UploadService();
		uploadService.init(getContext());
		uploadService.setListener(this);
		uploadService.startUpload(getContext());
	}

	@Override
	public void onUploadStarted() {
		Logger.info("Uploading started");
		mProgress.setVisibility(View.VISIBLE);
	}

	@Override
	public void onUploadFinished() {
		Logger.info("Uploading finished");
		hideProgress();
		// Passes null as the new value, so any change listener must accept null.
		callChangeListener(null);
	}

	private void hideProgress() {
		// Null-checked because the row may never have been bound.
		if(mProgress != null) {
			mProgress.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);

		mProgress = (ProgressBar) view.findViewById(ViewIds.preference_upload_pb);
	}

}
