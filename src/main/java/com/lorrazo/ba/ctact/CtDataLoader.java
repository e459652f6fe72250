package com.lorrazo.ba.ctact;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import com.lorrazo.ba.ct.UserApp;

import java.util.HashMap;
import java.util.Map;

/**
 * A load of data in the background: fetchData runs on a worker thread and fills dataMap/resultCode; the
 * OnCtDataEvent is called on the main thread. With showProgress (and an Activity) the app's loading dialog
 * shows meanwhile; cancelling it cancels the load.
 */
public abstract class CtDataLoader {

	public interface OnCtDataEvent {
		void onDataLoaded(CtDataLoader loader);

		void onDataError(String error);

		void onDataCanceled();

		/** after each fetch, before onDataLoaded/onDataError */
		void afterFetchData();
	}

	/** An OnCtDataEvent of a screen whose failed loads show their error in a message dialog titled title. */
	public abstract static class AlertErrorEvent implements OnCtDataEvent {
		private final Activity activity;
		private final String title;

		public AlertErrorEvent(Activity activity, String title) {
			this.activity = activity;
			this.title = title;
		}

		@Override
		public void onDataError(String error) {
			UserApp.showMessageDialog(activity, title, error);
		}

		@Override
		public void onDataCanceled() {
		}

		@Override
		public void afterFetchData() {
		}
	}

	private static final Handler MAIN = new Handler(Looper.getMainLooper());

	public Map<String, Object> dataMap = new HashMap<String, Object>();
	/** the server's result code; "0" is success */
	public String resultCode = "";
	public OnCtDataEvent dataEvt;
	public boolean showProgress = true;
	/** how long (ms) an answer is reused from the cache; 0: never */
	public long cacheExpireTm = 0;

	protected Context context;
	private volatile boolean canceled;
	private ProgressDialog progress;

	public void init(Context context, int loadFlag) {
		this.context = context;
	}

	public void setCtDataEvt(OnCtDataEvent evt) {
		this.dataEvt = evt;
	}

	/** Fetches the data; an exception's message is the error. Runs on a worker thread. */
	protected abstract void fetchData() throws Exception;

	public void loadData() {
		canceled = false;
		if (showProgress && context instanceof Activity && !((Activity) context).isFinishing()) {
			progress = UserApp.getInstance().newLoadingDialog(context);
			progress.setCancelable(true);
			progress.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					cancel();
				}
			});
			progress.show();
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				String error = null;
				try {
					fetchData();
				} catch (Exception e) {
					error = e.getMessage() == null ? e.toString() : e.getMessage();
				}
				final String err = error;
				MAIN.post(new Runnable() {
					@Override
					public void run() {
						deliver(err);
					}
				});
			}
		}, "CtDataLoader").start();
	}

	public void cancel() {
		if (canceled)
			return;
		canceled = true;
		dismissProgress();
		if (dataEvt != null)
			dataEvt.onDataCanceled();
	}

	private void dismissProgress() {
		if (progress != null && progress.isShowing()) {
			try {
				progress.dismiss();
			} catch (RuntimeException e) {
				// the window is gone with its activity
			}
		}
		progress = null;
	}

	private void deliver(String error) {
		if (canceled)
			return;
		dismissProgress();
		if (dataEvt == null)
			return;
		dataEvt.afterFetchData();
		if (error != null)
			dataEvt.onDataError(error);
		else
			dataEvt.onDataLoaded(this);
	}
}
