package ixtetro.qiwo.com.babycare.listview;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

/**
 * Switches between a loading prompt and an empty-data prompt laid over a list. Tapping the empty
 * prompt (also shown after an error) asks the listener to load again.
 */
public class LoadingHelper {
	private final Context mContext;
	private final View mLoadingView;
	private final View mEmptyView;
	private LoadingListener mListener;

	public LoadingHelper(Context context, View loadingView, View emptyView) {
		mContext = context;
		mLoadingView = loadingView;
		mEmptyView = emptyView;
		mEmptyView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.OnRetryClick();
				}
			}
		});
	}

	public void SetListener(LoadingListener listener) {
		mListener = listener;
	}

	public void ShowLoading() {
		mEmptyView.setVisibility(View.GONE);
		mLoadingView.setVisibility(View.VISIBLE);
	}

	/** Hides both prompts with the given visibility (View.GONE or View.INVISIBLE). */
	public void HideLoading(int visibility) {
		mLoadingView.setVisibility(visibility);
		mEmptyView.setVisibility(visibility);
	}

	public void ShowEmptyData() {
		mLoadingView.setVisibility(View.GONE);
		mEmptyView.setVisibility(View.VISIBLE);
	}

	/** Shows the empty prompt, so the user can retry, and the error message as a toast. */
	public void ShowError(String message) {
		ShowEmptyData();
		Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
	}
}
