/*
 * Shows a user-name recovery screen by inflating the fragment_user_name_retrieve layout by name,
 * and attaches no listeners and keeps no state.
 */
package com.weltanor.libs.platform.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.weltanor.libs.utils.ResUtils;

public class UserNamePwdRetrieveFragment extends BaseFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		int layout = ResUtils.getLayout("fragment_user_name_retrieve", getActivity());
		View view = inflater.inflate(layout, container, false);
		return view;
	}

}
