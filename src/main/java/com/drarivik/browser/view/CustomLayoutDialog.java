/*
 * Wraps an inflated layout as a DialogInterface and hands showing, dismissing and state queries to
 * a ShowingStrategy. The default strategy creates a ShowDialog on the first show and reuses it.
 * Settings passed to the setters are stored and only applied at the next showAt.
 */
package com.drarivik.browser.view;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;

import com.telbenex.cc.R;

public class CustomLayoutDialog implements DialogInterface {
	public interface OnClickListener {

	}

	private Context context;
	private ShowingStrategy strategy;
	private View dialogView;

	public CustomLayoutDialog(Context context, int layoutId) {
		this(context, layoutId, new DefaultShowingStrategy(context));
	}

	public CustomLayoutDialog(Context context, int layoutId, ShowingStrategy strategy) {
		this.context = context;
		this.strategy = strategy;

		inflateView(layoutId);
	}

	/**
	 * If inflation throws, the error is logged and dialogView stays null, and that null is later
	 * handed to the strategy.
	 */
	private void inflateView(int layoutId) {
		try {
			dialogView = LayoutInflater.from(context).inflate(layoutId, null);
		} catch (InflateException e) {
			Log.d(CustomLayoutDialog.class.getSimpleName(), e.getMessage());
		}
	}

	public View getView() {
		return dialogView;
	}

	/**
	 * gravity reaches the strategy as its pos argument.
	 */
	public void showAt(int gravity, int x, int y, int margin) {
		strategy.showDialog(this, dialogView, gravity, x, y, margin);
	}

	public boolean isShowing() {
		return strategy.isShowing();
	}

	@Override
	public void cancel() {
		// cancel dismisses only while showing. dismiss forwards unconditionally, and the default
		// strategy ignores it before the first show.
		if(strategy.isShowing()) {
			strategy.dismissDialog(this);
		}
	}

	@Override
	public void dismiss() {
		strategy.dismissDialog(this);
	}

	public void setCanceledOnTouchOutside(boolean cancel) {
		strategy.setCanceledOnTouchOutside(cancel);
	}

	public void setCancelable(boolean flag) {
		strategy.setCancelable(flag);
	}

	public interface ShowingStrategy {
		void showDialog(CustomLayoutDialog dialog, View contentView, int pos, int x, int y, int margin);

		void dismissDialog(CustomLayoutDialog dialog);

		boolean isShowing();

		void setCanceledOnTouchOutside(boolean cancel);

		void setCancelable(boolean flag);
	}

	public static class DefaultShowingStrategy implements ShowingStrategy {
		private Context mContext;
		/**
		 * Created on the first showDialog and reused afterwards, so its content view is the one
		 * from that first call.
		 */
		private ShowDialog mDialog = null;
		private DialogInterface.OnDismissListener dismissListener;
		private DialogInterface.OnShowListener showListener;
		private DialogInterface.OnCancelListener cancelListener;
		private DialogInterface.OnKeyListener onKeyListener;
		private boolean canceledOnTouchOutside;
		/**
		 * -1 means the dialog's window type is left unchanged.
		 */
		private int mWindowType = -1;
		private boolean cancelable = true;

		public DefaultShowingStrategy(Context context) {
			this.mContext = context;
		}

		@Override
		public void showDialog(CustomLayoutDialog dialog, View contentView, int pos, int x, int y, int margin) {
			if (mDialog == null) {
				mDialog = new ShowDialog(mContext, R.style.b0, contentView, true);
			}
			mDialog.setMargin(margin);
			mDialog.setWindowPosition(pos, x, y);
			mDialog.setCanceledOnTouchOutside(false);

			if(mWindowType != -1){
				Log.d("CustomLayoutDialog", "showAtPosition--mWindowType=" + mWindowType);
				mDialog.setWindowType(mWindowType);
			}

			if (-1 != mWindowType) {
				mDialog.setWindowType(mWindowType);
			}

			// Listeners are applied only when non-null, so one set earlier stays on the reused
			// dialog.
			if (dismissListener != null) {
				mDialog.setOnDismissListener(dismissListener);
			}
			if (showListener != null) {
				mDialog.setOnShowListener(showListener);
			}
			if (cancelListener != null) {
				mDialog.setOnCancelListener(cancelListener);
			}
			if (onKeyListener != null) {
				mDialog.setOnKeyListener(onKeyListener);
			}

			// The stored flags are applied here, so changing them while the dialog is showing has
			// no effect until the next show.
			mDialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
			mDialog.setCancelable(cancelable);

			if(mDialog != null) {
				// An Activity context that is finishing gets no show call, so the dialog is not
				// attached to a window that is going away.
				if(mContext instanceof Activity) {
					if(!((Activity) mContext).isFinishing()) {
						mDialog.show();
					}
				} else {
					mDialog.show();
				}
			}
		}

		@Override
		public void dismissDialog(CustomLayoutDialog dialog) {
			if(mDialog != null) {
				mDialog.dismiss();
			}
		}

		@Override
		public boolean isShowing() {
			// Reports false before the first show, when no dialog exists yet.
			return mDialog == null ? false : mDialog.isShowing();
		}

		@Override
		public void setCanceledOnTouchOutside(boolean cancel) {
			canceledOnTouchOutside = cancel;
		}

		@Override
		public void setCancelable(boolean flag) {
			cancelable = flag;
		}
	}

}
