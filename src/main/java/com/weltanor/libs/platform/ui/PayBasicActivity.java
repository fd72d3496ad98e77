/*
 * Receives WeChat's pay result. onCreate hands the launching intent to an API registered with the
 * appid stored in PayActivity.weChatAppid, and then finishes without showing anything. onResp maps
 * the error code onto the shared Config.qPayCallback. Its "closePayAct" broadcast then lets
 * PayActivity bind or finish.
 */
package com.weltanor.libs.platform.ui;

import android.content.Intent;
import android.os.Bundle;

import com.weltanor.libs.BaseActivity;
import com.weltanor.libs.callback.QPayCallback;
import com.weltanor.libs.config.Config;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class PayBasicActivity extends BaseActivity implements IWXAPIEventHandler {
	private QPayCallback payCallback = Config.qPayCallback;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IWXAPI weChatApi = WXAPIFactory.createWXAPI(this, PayActivity.weChatAppid);
		weChatApi.registerApp(PayActivity.weChatAppid);
		weChatApi.handleIntent(getIntent(), this);
		finish();
	}

	@Override
	public void onReq(BaseReq baseReq) {
	}
	
	@Override
	public void onResp(BaseResp resp) {// 支付回调方法
		switch (resp.errCode) {
		case 0:// 支付成功
			payCallback.onSuccess(resp.transaction);
			break;
		case -2:// 用户点击取消并返回
			payCallback.onCancel();
			break;
		default:// 其他
			payCallback.onFail(resp.errStr);
			break;
		}
		// Sent after every outcome so that PayActivity closes.
		sendBroadcast(new Intent("closePayAct"));// 关闭界面
	}

}
