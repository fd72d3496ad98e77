/*
 * Feeds a list view with stored accounts. Each row shows one User's name from the list given at
 * construction, and the row's delete button passes that User to the listener set through
 * setOnDeleteListener. The adapter holds the caller's list itself, not a copy, so a change to that
 * list shows once notifyDataSetChanged is called.
 */
package com.weltanor.libs.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.weltanor.libs.entity.User;
import com.weltanor.libs.utils.ResUtils;

import java.util.List;

/**
 * 登录界面下拉的账号列表，每行一个账号和删除按钮
 */
public class UserListAdapter extends BaseAdapter {

    public interface ManageUsersInterface {
        void delete(User user);
    }

    private final Context context;
    private final List<User> users;
    private ManageUsersInterface onDeleteListener;

    public UserListAdapter(Context context, List<User> users) {
        this.context = context;
        this.users = users;
    }

    public void setOnDeleteListener(ManageUsersInterface onDeleteListener) {
        this.onDeleteListener = onDeleteListener;
    }

    @Override
    public int getCount() {
        return users.size();
    }

    @Override
    public Object getItem(int position) {
        return users.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled row when the list view offers one and inflates user_list_item only
        // otherwise. The name and click listener are set again on every call, because a recycled
        // row still carries the values of its previous position.
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(ResUtils.getLayout("user_list_item", context), parent, false);
        }
        final User user = users.get(position);
        TextView tvName = (TextView) view.findViewById(ResUtils.getId("tvItemUserName", context));
        tvName.setText(user.getUserName());
        // The listener captures this row's User, so a delete goes to the account shown now even
        // after recycling. setOnDeleteListener must have been called before any tap, since the
        // listener is called without a null check.
        view.findViewById(ResUtils.getId("btnDeleteUser", context)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDeleteListener.delete(user);
            }
        });
        return view;
    }
}
