package com.syrodex.sdk.adissue;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The dialog of an ad issue report: a spinning progress while it uploads (type 5), then the
 * outcome's title, green for success (type 2) or red for an error (type 1).
 */
public class AdIssueReportProgressDialog extends Dialog {
	public static final int ERROR_TYPE = 1;
	public static final int SUCCESS_TYPE = 2;
	public static final int PROGRESS_TYPE = 5;

	private final TextView title;
	private final ProgressBar progress;

	public AdIssueReportProgressDialog(Context context, int alertType) {
		super(context);
		LinearLayout content = new LinearLayout(context);
		content.setOrientation(LinearLayout.VERTICAL);
		content.setPadding(48, 48, 48, 48);
		progress = new ProgressBar(context);
		title = new TextView(context);
		content.addView(progress);
		content.addView(title);
		setContentView(content);
		setCancelable(false);
		setCanceledOnTouchOutside(false);
		changeAlertType(alertType);
	}

	public AdIssueReportProgressDialog setTitleText(String text) {
		title.setText(text);
		return this;
	}

	public void changeAlertType(int type) {
		progress.setVisibility(type == PROGRESS_TYPE ? View.VISIBLE : View.GONE);
		title.setTextColor(type == SUCCESS_TYPE ? Color.rgb(0, 130, 0) : type == ERROR_TYPE ? Color.rgb(200, 0, 0) : Color.BLACK);
	}
}
