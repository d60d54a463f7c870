/*
 * Shows a modal dialog that asks the user whether to send a crash report, and sends it through
 * NeloLog if they agree. onCreate reads a session ID and a BrokenInfo parcel from the starting
 * intent. It uses BrokenInfo to choose the dialog's icon and title and to copy logging settings
 * into NeloLog, then builds a scrollable message view, clears a notification and shows the dialog.
 * brokenInfo and sessionID are kept in fields so the button handler can reuse what onCreate read.
 * OK sends the report and then finishes; Cancel and the back key only finish.
 */
package com.nhncorp.nelo2.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nhncorp.nelo2.android.errorreport.BrokenInfo;
import com.nhncorp.nelo2.android.util.StringUtils;

/**
 * Custom Dialog - Crash 발생시 표시할 Dialog
 */
public class CrashReportDialog extends Activity implements DialogInterface.OnClickListener {

	private static final String TAG = "[NELO2]";

	AlertDialog mDialog;

	/**
	 * Fallback title and message, used when there is no BrokenInfo or when its resource ID is not
	 * above 0.
	 */
	private String reportTitle = "App has crashed.";
	private String reportDesc = "An unexpected error occurred forcing the application to stop. Please help us fix this by sending us error data, all you have to do is click OK.";

	/**
	 * Session ID passed to NeloLog.crash; starts as "-" and is overwritten in onCreate from the
	 * SessionID extra.
	 */
	private String sessionID = "-";

	private BrokenInfo brokenInfo = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		sessionID = StringUtils.defaultIsNull(getIntent().getStringExtra("SessionID"), "-");
		brokenInfo = getIntent().getParcelableExtra("BROKEN_INFO");

		if(brokenInfo!=null){
			// A resource ID above 0 counts as set; with 0 no icon is set, and the title falls back
			// to reportTitle.
			if(brokenInfo.getResDialogIcon() > 0) {
				builder.setIcon(brokenInfo.getResDialogIcon());
			}
			if(brokenInfo.getResDialogTitle() > 0) {
				builder.setTitle(brokenInfo.getResDialogTitle());
			}else{
				builder.setTitle(reportTitle);
			}
			
			// Each NeloLog setting is copied only when the parcel carries one (non-null, or a max
			// file size above 0), so missing settings leave NeloLog's current values in this
			// process unchanged.
			if(brokenInfo.getCrashReportMode()!=null) {
				NeloLog.setCrashMode(brokenInfo.getCrashReportMode());
			}
			if(brokenInfo.getNeloSendMode()!=null) {
				NeloLog.setNeloSendMode(brokenInfo.getNeloSendMode());
			}

			if(brokenInfo.getNeloEnable()!=null) {
				NeloLog.setNeloEnable(brokenInfo.getNeloEnable());
			}
			if(brokenInfo.getNeloDebug()!=null) {
				NeloLog.setDebug(brokenInfo.getNeloDebug());
			}
			if(brokenInfo.getMaxFileSize()>0){
				NeloLog.setMaxFileSize(brokenInfo.getMaxFileSize());
			}
			if(brokenInfo.getSendInitLog()!=null) {
				NeloLog.setSendInitLog(brokenInfo.getSendInitLog());
			}
		}

		View customView = buildCustomView(savedInstanceState);

		builder.setView(customView);

		// Both buttons report to this activity's onClick, which tells them apart by the which
		// argument.
		builder.setPositiveButton(android.R.string.ok, this);
		builder.setNegativeButton(android.R.string.cancel, this);

		cancelNotification();

		mDialog = builder.create();
		/**
		 * No Cancel
		 */
		mDialog.setCanceledOnTouchOutside(false);
		// The back key closes the activity as the Cancel button does.
		mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				finish();
			}
		});
		mDialog.show(); 
	}

	/**
	 * Puts the message TextView inside a ScrollView with weight 1 within a padded vertical layout,
	 * so a long message scrolls inside the dialog.
	 */
	private View buildCustomView(Bundle savedInstanceState) {
		LinearLayout baseLayout = new LinearLayout(this);
		baseLayout.setOrientation(LinearLayout.VERTICAL);
		baseLayout.setPadding(10, 10, 10, 10);
		baseLayout.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT
		));
		baseLayout.setFocusable(true);	
		baseLayout.setFocusableInTouchMode(true);

		ScrollView scrollView = new ScrollView(this);
		baseLayout.addView(scrollView, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT, 1f
		));

		LinearLayout scrollLayout = new LinearLayout(this);
		scrollLayout.setOrientation(LinearLayout.VERTICAL);
		scrollView.addView(scrollLayout);

		TextView tv = new TextView(this);
		// A dialog text resource takes precedence only when BrokenInfo exists and its ID is above
		// 0.
		if(brokenInfo!=null && brokenInfo.getResDialogText() > 0){
			tv.setText(brokenInfo.getResDialogText());
		} else {
			tv.setText(reportDesc);
		}
		scrollLayout.addView(tv);

		return baseLayout;
	}

	/**
	 * Cancels this app's notification with id 666, if one is showing, so it does not remain while
	 * the dialog is open.
	 */
	protected void cancelNotification() {
		NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		notificationManager.cancel(666);
	}


	/**
	 * Only the positive button sends a report; every button press finishes the activity
	 * afterwards.
	 */
	public void onClick(DialogInterface dialog, int which) {
		if (which == DialogInterface.BUTTON_POSITIVE) {
			sendCrash();
		}
		finish();
	}

	private void sendCrash() {

		if(brokenInfo!=null){
			
			Throwable throwable = brokenInfo.getThrowable();
			// The report uses the stored BrokenInfo and the session ID that onCreate read from the
			// intent.
			NeloLog.crash(brokenInfo, StringUtils.defaultIsNull(throwable.getCause(), throwable.getMessage()), throwable.toString(), null, sessionID);
		}else{
			// Without BrokenInfo a fixed placeholder text is sent, so the user's OK still produces
			// a report.
			NeloLog.crash(null, "Nelo2 Crash Log","Nelo2 Crash Log");
		}
		

	}
	
	/**
	 * Only delegates to super. A recreated activity rebuilds its state by reading the intent
	 * extras again in onCreate.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
}
