/*
 * Gives fragments the same single loading dialog as BaseActivity, shown on the fragment's host
 * activity.
 */
package com.weltanor.libs.platform.ui.fragment;

import android.support.v4.app.Fragment;

import com.weltanor.libs.utils.CommonUtils;

public class BaseFragment extends Fragment {

    public void showLoadingDialog() {
        CommonUtils.showLoadingDialog(getActivity());
    }

    public void dismissLoadingDialog() {
        CommonUtils.dismissLoadingDialog();
    }
}
