/*
 * Base fragment offering a connectivity check that returns whether an active network is available,
 * showing a toast when it is not.
 */
package yodo.learnball.fragments;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;

import yodo.learnball.R;
import yodo.learnball.utils.ToastUtil;

public class BaseFragment extends Fragment{

	public boolean isNetworkAvaliable(Context ctx) {
		boolean result = false;
		// A null context yields false without any toast.
		if (ctx != null) {
			ConnectivityManager conMngr = (ConnectivityManager) ctx
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = conMngr.getActiveNetworkInfo();
			if (info != null && info.isAvailable()) {
				return true;
			} else {
				ToastUtil.showToast(getActivity(), R.string.network_error);
			}
		}
		return result;
	}
}
