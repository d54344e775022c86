/*
 * A two-choice prompt dialog built on BaseRateDialog that reports each choice the user makes.
 * configureWindow binds four clickable views from the window and routes all of their clicks to
 * onClick. onClick first calls restoreScene and then branches on the view id. In each branch,
 * isRateType picks between the rating path (open the rate page and report to RateGuideReport) and
 * the group path (open a fixed web page and report to UserGroupGuideReport). The join, later and
 * close actions send outcome codes 2, 3 and 4.
 */
package com.drarivik.browser.ui.smart.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.drarivik.browser.env.AppEnv;
import com.drarivik.browser.report.RateGuideReport;
import com.drarivik.browser.report.UserGroupGuideReport;
import com.drarivik.browser.screen.BrowserActivity;
import com.drarivik.browser.utils.DataCleaner;
import com.drarivik.browser.utils.CommonPrefs;
import com.drarivik.browser.content.widget.util.UrlUtils;
import com.drarivik.toolkit.ToolkitActivity;
import com.telbenex.cc.R;

public class FbGroupDialog extends BaseRateDialog implements View.OnClickListener{

	private View backdrop;
	private View closeArea;
	private Button joinButton;
	private Button laterButton;
	private TextView messageView;

	FbGroupDialog(Context context,SmartDialogFactory.Scene scene){
		super(context,scene);
	}

	@Override
	public View createContentView() {
		return LayoutInflater.from(context).inflate(R.layout.b9, null);
	}

	@Override
	public void configureWindow(Window window) {
		// The backdrop view (kb) gets the click listener, but onClick has no case for its id. A
		// click on it therefore runs only restoreScene and the prefs lookup.
		backdrop = window.findViewById(R.id.kb);
		closeArea = window.findViewById(R.id.k8);

		joinButton = (Button)window.findViewById(R.id.k9);
		laterButton = (Button)window.findViewById(R.id.k_);

		messageView = (TextView)window.findViewById(R.id.ka);

		backdrop.setOnClickListener(this);
		closeArea.setOnClickListener(this);
		joinButton.setOnClickListener(this);
		laterButton.setOnClickListener(this);

		joinButton.setTypeface(Typeface.DEFAULT_BOLD);
		laterButton.setTypeface(Typeface.DEFAULT);
	}

	@Override
	public TextView createMessageView() {
		// Returns the view bound in configureWindow, so it is null until configureWindow has run.
		return messageView;
	}

	@Override
	public void onClick(View view) {
		restoreScene();
		int id = view.getId();
		CommonPrefs prefs = CommonPrefs.getInstance(context);
		switch (id){
			// Close: hides the dialog and reports 4. If fromUser is set, it clears the flag and
			// tells the browser controller the prompt was dismissed; the null checks skip that
			// call when there is no activity or controller.
			case R.id.k8:
				hideDialog();
				if (isRateType()) {
					RateGuideReport.report(sceneCode,4);
				}else {
					UserGroupGuideReport.reportUserGroupGuide(sceneCode, 4);
				}
				if (fromUser){
					fromUser = false;
					if (BrowserActivity.getInstance() != null && BrowserActivity.getInstance().getController() != null){
						BrowserActivity.getInstance().getController().onRateDismissed();
					}
				}
				break;
			// Join: after the report, skipScene(true) runs and the click count for this scene is
			// stored as 1. The dialog is not hidden here.
			case R.id.k9:
				if (isRateType()) {
					DataCleaner.openRatePage(context.getApplicationContext(), AppEnv.CLEAN_FLAG);
					RateGuideReport.report(sceneCode,2);
				}else {
					UrlUtils.openUrl(context,"https://www.facebook.com/groups/000000000000000/");
					UserGroupGuideReport.reportUserGroupGuide(sceneCode, 2);
				}
				skipScene(true);
				prefs.setSceneClickCount(1,scene);
				break;
			// Later: the rating path also launches ToolkitActivity with a layout id. Both paths
			// then run skipScene(false), store click count 2, and send the same dismissal notice
			// as close.
			case R.id.k_:
				if (isRateType()) {
					ToolkitActivity.launch(context, R.layout.br);
					RateGuideReport.report(sceneCode,3);
				}else {
					UserGroupGuideReport.reportUserGroupGuide(sceneCode, 3);
				}
				skipScene(false);
				prefs.setSceneClickCount(2,scene);
				if (fromUser){
					fromUser = false;
					if (BrowserActivity.getInstance() != null && BrowserActivity.getInstance().getController() != null){
						BrowserActivity.getInstance().getController().onRateDismissed();
					}
				}
				break;
		}
	}
}
