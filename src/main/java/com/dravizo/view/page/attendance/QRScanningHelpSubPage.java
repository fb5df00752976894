/*
 * A help sub page on checking in by QR scan. It supplies its layout, title and analytics context,
 * and fills in the help text when its components are initialised.
 */
package com.dravizo.view.page.attendance;

import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.dravizo.R;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;

/**
 * Explains how to check in by scanning a QR code; opened from the help button of QRScanningSubPage.
 */
public class QRScanningHelpSubPage extends AbstractSubPage {

	/**
	 * @param parentView
	 */
	public QRScanningHelpSubPage(@NonNull MainView parentView) {
		super(parentView);
	}

	@Override
	@NonNull
	public OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.QR_SCAN_HELP;
	}

	@Override
	protected int getLayoutID() {
		return R.layout.subpage_qr_scanning_help;
	}

	@Override
	protected int getTitleStringResId() {
		return R.string.how_to_check_in;
	}

	@Override
	protected void initComponents(View parentView) {
		// The steps are worded with the name of the app
		TextView helpTextView = (TextView) parentView.findViewById(R.id.subpage_qr_scanning_help_textview);
		// The help string is a format resource that takes the app name as its argument, so the
		// resource needs a matching placeholder. The cast above requires the layout's view with
		// that id to be a TextView.
		helpTextView.setText(this.controller.getMainActivity().getString(R.string.qr_scanning_help_text, this.controller.getMainActivity().getString(R.string.app_name)));
	}
}
