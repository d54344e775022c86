/*
 * Turns a long press on page content into a custom list dialog and runs the row the user picks.
 * onCreateContextMenu reads the hit-test result stored as a tag on the controller's container. It
 * picks a list of string-resource ids from the hit type (5, 7 or 8), the tab mode and whether the
 * QR-code extension supports version 1.0.1, then shows that list in a SmartListDialog. The click
 * listener reads a resource id back from the row view's tag and maps it to a controller command, a
 * clipboard copy, a background open or a focus-node href request, and most rows then call
 * WindowReport. menuMode, reportType and reportScene are fields that are set each time a menu is
 * created and read later when a row is clicked, so creating another menu before the click changes
 * what the earlier dialog's listener sees.
 */
package com.drarivik.browser;

import android.os.Message;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import com.drarivik.browser.core.apis.AbstractKWebView;
import com.drarivik.browser.core.glue.KWebView;
import com.drarivik.browser.ext.ExtManager;
import com.drarivik.browser.ext.ExtTagUtil;
import com.drarivik.browser.report.WindowReport;
import com.drarivik.browser.tabswitch.MultiWindowController;
import com.drarivik.browser.ui.smart.widget.SmartListDialog;
import com.drarivik.browser.ui.widget.HapticUtils;
import com.drarivik.browser.utils.BrowserUtils;
import com.telbenex.cc.R;

import java.util.HashMap;

class ContextMenuHelper {
	private final MainController controller;

	public ContextMenuHelper(MainController controller) {
		super();
		this.controller = controller;
	}
	
	/**
	 * The options-menu and context-item callbacks return true without acting. The platform
	 * ContextMenu passed to onCreateContextMenu is never filled either, because all choices go
	 * through the dialog.
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
        	return true;
	}

    	public boolean onPrepareOptionsMenu(Menu menu) {
    		return true;
    	}

    	public boolean onOptionsItemSelected(MenuItem item) {
    		return true;
    	}
    	
    public boolean onContextItemSelected(MenuItem item) {
		return true;
    	}

	/**
	 * Only hit type 5 (value 2) and hit type 7 (value 1) assign this; it starts at 0. The fu click
	 * branch reads it: 2 or 1 dispatch command 18 with the hit value, 0 dispatches 19, and any
	 * other value dispatches 12 with the prepared message.
	 */
	private int menuMode;
	/**
	 * String-resource ids in display order. The click handler compares the row tag stored under
	 * R.id.z3 against these same ids, so an id added here also needs a case in the click switch or
	 * the row does nothing.
	 */
	private Integer[] menuItems;
    /**
     * Third argument of every WindowReport.reportWindow call in this class; set per hit type (4, 5
     * or 6), otherwise 127.
     */
    private byte reportType;
    /**
     * First argument of every WindowReport.reportWindow call; 8 unless normal tab mode sets it to
     * 9.
     */
    private byte reportScene;

	public void onCreateContextMenu(ContextMenu menu, final View view,
			ContextMenu.ContextMenuInfo menuInfo) {
		// The hit-test info must already be stored on the container under this key before the menu
		// is created. Without it info is null and the next line throws.
		AbstractKWebView.HitTestInfo info = (AbstractKWebView.HitTestInfo) controller.getContainer().getTag(2146435073);
		// Declared final so the click listener can pass it to the chosen action. For hit type 7, a
		// null, empty or about:blank value selects the shorter list, which has no fu row.
		final String extra = info.getExtra();
		int type = info.getType();
        // Defaults for the report fields. A hit type that matches no case below shows no menu.
        reportType = 127;
        reportScene = 8;
		switch (type) {
		case 5:
		{
            // Normal tab mode uses scene 9 and the fq/fm/fl rows; the other mode uses ff/fb/fk.
            // For example, hit type 5 in normal mode with the extension supported gives six rows
            // ending in fs, reportScene 9 and reportType 4.
            if(MultiWindowController.isNormalTabMode()){
                reportScene = 9;
                // The fs row is added only when the QR-code extension reports support for version
                // 1.0.1; the same check repeats for hit type 8.
                if (ExtManager.getInstance().isExtendAppVersionSupported(
                        "cmbrowser.ext.qrcode", "1.0.1")) {
                    menuItems = new Integer[]{R.string.f9,
                            R.string.fq,
                            R.string.fm,
                            R.string.fl,
                            R.string.f_,R.string.fs};
                } else {
                    menuItems = new Integer[]{R.string.f9,
                            R.string.fq,
                            R.string.fm,
                            R.string.fl,
                            R.string.f_};
                }
            } else {
                if (ExtManager.getInstance().isExtendAppVersionSupported(
                        "cmbrowser.ext.qrcode", "1.0.1")) {
                    menuItems = new Integer[] {R.string.f9, R.string.fq, R.string.ff,
                            R.string.fb, R.string.fk, R.string.f_,R.string.fs};
                } else {
                    menuItems = new Integer[] {R.string.f9, R.string.fq, R.string.ff,
                            R.string.fb, R.string.fk, R.string.f_};
                }
            }
			menuMode = 2;
            reportType = 4;
		}
			break;
		case 7:
		{
            if(MultiWindowController.isNormalTabMode()){
                reportScene = 9;
                // An image with a usable link gets the extra fu row; with no link the list stops
                // at f4, which copies the hit value.
                if (extra == null || extra.length() <= 0 || extra.equals("about:blank")) {
                    //图片，没有链接
                    menuItems = new Integer[]{R.string.fe,
                            R.string.fd,
                            R.string.f4};
                } else {
                    menuItems = new Integer[]{R.string.fe,
                            R.string.fd,
                            R.string.f4,
                            R.string.fu};
                }
            } else {
                // The non-normal mode lists add the fc row, which dispatches command 20 with the
                // prepared message.
                if (extra == null || extra.length() <= 0 || extra.equals("about:blank")) {
                    //图片，没有链接
                    menuItems = new Integer[]{R.string.fh,
                            R.string.fg,
                            R.string.fc,
                            R.string.f4};
                } else {
                    menuItems = new Integer[]{R.string.fh,
                            R.string.fg,
                            R.string.fc,
                            R.string.f4,
                            R.string.fu};
                }
            }
			menuMode = 1;
            reportType = 5;
		}
			break;
		case 8:
		{
            // Hit type 8 uses fo/fn in normal mode and fp/fj plus fc in the other mode; both end
            // with f5 and f_, plus fs when the extension is supported.
            if(MultiWindowController.isNormalTabMode()){
                reportScene = 9;
                if (ExtManager.getInstance().isExtendAppVersionSupported(
                        "cmbrowser.ext.qrcode", "1.0.1")) {
                    menuItems = new Integer[]{R.string.fw,
                            R.string.fr,
                            R.string.fo,
                            R.string.fn,
                            R.string.f5,
                            R.string.f_,
                            R.string.fs};
                } else {
                    menuItems = new Integer[]{R.string.fw,
                            R.string.fr,
                            R.string.fo,
                            R.string.fn,
                            R.string.f5,
                            R.string.f_};
                }
            } else {
                if (ExtManager.getInstance().isExtendAppVersionSupported(
                        "cmbrowser.ext.qrcode", "1.0.1")) {
                    menuItems = new Integer[]{R.string.fw, R.string.fr, R.string.fp,
                            R.string.fj, R.string.fc, R.string.f5, R.string.f_,R.string.fs};
                } else {
                    menuItems = new Integer[]{R.string.fw, R.string.fr, R.string.fp,
                            R.string.fj, R.string.fc, R.string.f5, R.string.f_};
                }
            }
            reportType = 6;
		}
			break;
		// Any other hit type returns without a dialog, leaving reportType 127 and reportScene 8
		// from the reset above.
		default:
			return;
		}

		// A new dialog is built on every call, and its listener keeps the final extra from this
		// call.
		final SmartListDialog dialog = new SmartListDialog(controller.getContext());
		dialog.setItems(menuItems,
				new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The dialog is dismissed first, so it closes even when no web view is
						// current and nothing else runs.
						dialog.dismiss();
						// The tag is unboxed from Integer; a row without an Integer tag under
						// R.id.z3 throws here.
						int actionId = (Integer) view.getTag(R.id.z3);
						KWebView curWebview = controller.getCurrentKWebView();
						if (curWebview != null) {
							HashMap<String, Object> messageMap = new HashMap<String, Object>();
							messageMap.put("_web_view_", curWebview);
							// The message has what 102, arg1 set to the action id, and an obj map
							// holding the web view under "_web_view_". Only the f5, fc, fo/fp and
							// fj/fn rows and the last fu fallback pass it on; the other rows leave
							// it unused.
							final Message msg = controller.getUiHandler()
									.obtainMessage(102, actionId, 0,
											messageMap);

							switch (actionId) {
							case R.string.f1: {
								controller.dispatchCommand(15, new Object[0]);
							}
								break;
							case R.string.f4: {
								BrowserUtils.copyToClipboard(controller.getContext(), extra);
                                WindowReport.reportWindow(reportScene, (byte) 12,
                                        reportType);
							}
								break;
							case R.string.f5: {
								controller.dispatchCommand(
										11, msg, false);
                                WindowReport.reportWindow(reportScene, (byte) 12,
                                        reportType);
							}

								break;
                            case R.string.f8: {
								controller.dispatchCommand(16, new Object[0]);
							}
								break;
							// f9 and fw share behaviour: command 13 with the hit value, reported
							// as event 7.
							case R.string.f9: {
								controller.dispatchCommand(13, extra);
                                WindowReport.reportWindow(reportScene, (byte) 7,
                                        reportType);
							}
								break;

                            case R.string.f_:
                            {
                                controller.dispatchCommand(23,
                                        extra);
                                WindowReport.reportWindow(reportScene, (byte) 14,
                                        reportType);
                            }
                                break;
                            case R.string.fs:
                            {
                                // The QR-code tag and its value are set before command 14 runs
                                // with TRUE; the fq and fr rows send the same command with FALSE.
                                ExtTagUtil.setTag("tag_fetch_qr_code");
                                ExtTagUtil.putTagValue("tag_fetch_qr_code", extra);
                                controller.dispatchCommand(14, extra, Boolean.TRUE);
                            }
                                break;
                            case R.string.fu:
                            {
                                // Modes 2 and 1 lead to the same call; since only hit type 7 lists
                                // show fu, menuMode is normally 1 here.
                                if (menuMode == 2) {
                                    controller.dispatchCommand(18,
                                            extra);
                                } else if (menuMode == 1) {
                                    controller.dispatchCommand(18,
                                            extra);
                                } else if (menuMode == 0) {
                                    controller.dispatchCommand(19, new Object[0]);
                                } else {
                                    controller.dispatchCommand(12, msg);
                                }
                                WindowReport.reportWindow(reportScene, (byte) 13, reportType);
                            }
                                break;

							// ff and fm are the two tab-mode versions of the same hit-type-5 row;
							// fe/fh below do the same for hit type 7.
							case R.string.ff:
							case R.string.fm: {
								controller.dispatchCommand(9,
										extra);
                                WindowReport.reportWindow(reportScene, (byte) 9,
                                        reportType);
							}

								break;
							// fl/fb (hit type 5) and fd/fg (hit type 7) each pair one row per tab
							// mode; both open the hit value in the background with a banner and
							// report event 10.
							case R.string.fl:
							case R.string.fb: {
								controller.openInBackgroundWithBanner(extra);
                                WindowReport.reportWindow(reportScene, (byte) 10,
                                        reportType);
							}
								break;
							case R.string.fd:
							case R.string.fg: {
								controller.openInBackgroundWithBanner(extra);
                                WindowReport.reportWindow(reportScene, (byte) 10,
                                        reportType);
							}
								break;
							case R.string.fe:
                            case R.string.fh:{
								controller.dispatchCommand(9,
										extra);
                                WindowReport.reportWindow(reportScene, (byte) 9,
                                        reportType);
							}
								break;
                            case R.string.fc:
                            {
								controller.dispatchCommand(20, msg);
                                WindowReport.reportWindow(reportScene, (byte) 11,
                                        reportType);
							}
								break;
                            // fo (normal mode) and fp (other mode) are the hit-type-8 rows that
                            // send the prepared message through command 10.
                            case R.string.fo:
                            case R.string.fp:
                            {
								controller.dispatchCommand(10, msg);
									
                                WindowReport.reportWindow(reportScene, (byte) 9,
                                        reportType);
							}
                                break;

                            case R.string.fj:
							case R.string.fn: {
								// This branch hands the message to the web view itself rather than
								// to the controller.
								curWebview.requestFocusNodeHref(msg);
                                WindowReport.reportWindow(reportScene, (byte) 10,
                                        reportType);
							}
								break;

                            case R.string.fr:
							{
                                controller.dispatchCommand(14, extra, Boolean.FALSE);
								WindowReport.reportWindow(reportScene, (byte) 8, reportType);
								break;
							}

                            case R.string.fk: {
								controller.dispatchCommand(22, extra);
                                WindowReport.reportWindow(reportScene, (byte) 11,
                                        reportType);
								break;
							}

                            case R.string.fq:
							{
								controller.dispatchCommand(14, extra, Boolean.FALSE);
								WindowReport.reportWindow(reportScene, (byte) 8, reportType);
								break;
							}
							case R.string.fw:
							{
								controller.dispatchCommand(13, extra);
								WindowReport.reportWindow(reportScene, (byte) 7, reportType);
								break;
							}
                            case R.string.fv: {
                                controller.dispatchCommand(17, new Object[0]);
                            }
                            break;

							}
						}

					}

				});
		// The haptic feedback runs before show, so it happens even if show throws.
		HapticUtils.performHaptic(view);
		// If show throws a RuntimeException, the trace is printed and the open report (event 1) is
		// skipped, because it follows show inside the try.
		try {
			dialog.show();
            WindowReport.reportWindow(reportScene, (byte) 1,
                    reportType);
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
	}
}
