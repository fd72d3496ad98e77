package com.weltanor.libs.callback;

import com.weltanor.libs.entity.QUser;

/**
 * Login result: success passes the user, failure a message, cancel nothing.
 */
public interface QLoginCallback {
    /**
     * 登录成功
     * @param user 登录用户
     */
    public void onSuccess(QUser user);

    /**
     * 登录失败
     * @param fail 错误信息
     */
    public void onFail(String fail);

    /**
     * 登录取消
     */
    public void onCancel();
}
