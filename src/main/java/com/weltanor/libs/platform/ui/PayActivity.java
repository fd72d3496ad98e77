/*
 * Shows a checkout screen for the order passed in the launching intent, with only the payment
 * buttons whose codes appear in PayType.payType. A button click records payType and runs
 * WeltanorPayTask, which posts the order to the pay URL off the main thread, checks the signed
 * reply and hands its fields to the Alipay, WeChat or iPay SDK. Results go to the shared
 * Config.qPayCallback. When a flow finishes, it sends a "closePayAct" broadcast, and the receiver
 * registered in onCreate then calls either bindAccount or finish.
 */
package com.weltanor.libs.platform.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.iapppay.interfaces.callback.IPayResultCallback;
import com.iapppay.sdk.main.IAppPay;
import com.iapppay.sdk.main.IAppPayOrderUtils;
import com.weltanor.libs.BaseActivity;
import com.weltanor.libs.callback.QPayCallback;
import com.weltanor.libs.config.Config;
import com.weltanor.libs.cons.PayCons;
import com.weltanor.libs.encrypt_decrypt.MD5;
import com.weltanor.libs.encrypt_decrypt.RSASignature;
import com.weltanor.libs.entity.User;
import com.weltanor.libs.net.NetRequest;
import com.weltanor.libs.net.NetUtils;
import com.weltanor.libs.net.URLCons;
import com.weltanor.libs.pay.PayType;
import com.weltanor.libs.pay.QPayInfo;
import com.weltanor.libs.pay.RoleInfo;
import com.weltanor.libs.utils.CommonUtils;
import com.weltanor.libs.utils.JsonUtils;
import com.weltanor.libs.utils.LogUtils;
import com.weltanor.libs.utils.ResUtils;
import com.weltanor.libs.utils.SortParams;
import com.squareup.okhttp.RequestBody;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PayActivity extends BaseActivity {
	private Activity act = null;
	private QPayInfo payInfo;
	private RoleInfo roleInfo;
	private User user;
	private QPayCallback payCallback;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		act = this;
		setContentView(ResUtils.getLayout("activity_pay", PayActivity.this));
		initDatas();
		initViews();
		// Registered here and unregistered in onDestroy, so the broadcast only closes a live
		// screen.
		IntentFilter filter = new IntentFilter();
		filter.addAction("closePayAct");
		registerReceiver(closePayActReceiver, filter);
	}

	private void initViews() {
		findViewById(ResUtils.getId("btnBack", PayActivity.this)).setOnClickListener(backClick);

		View alipayBtn = findViewById(ResUtils.getId("btnAliPay", PayActivity.this));
		alipayBtn.setOnClickListener(alipayClick);
		// Each button is shown when the comma-free text of its code occurs anywhere in
		// PayType.payType, e.g. "1001" for Alipay.
		if (PayType.payType.contains(alipayType + "")) {
			alipayBtn.setVisibility(View.VISIBLE);
		} else {
			alipayBtn.setVisibility(View.GONE);
		}

		View weChatBtn = findViewById(ResUtils.getId("btnWeixinPay", PayActivity.this));
		weChatBtn.setOnClickListener(weixinpayClick);
		if (PayType.payType.contains(wechatType + "")) {
			weChatBtn.setVisibility(View.VISIBLE);
		} else {
			weChatBtn.setVisibility(View.GONE);
		}

		View iBtn = findViewById(ResUtils.getId("btnIPay", PayActivity.this));
		iBtn.setOnClickListener(ipayClick);
		// The iPay button is shown for, and requests with, the code "1004", while the click stores
		// iPayType so the switch in onPostExecute picks the iPay branch.
		if (PayType.payType.contains("1004")) {
			iBtn.setVisibility(View.VISIBLE);
		} else {
			iBtn.setVisibility(View.GONE);
		}

		((TextView) findViewById(ResUtils.getId("tvAccount", PayActivity.this)))
				.setText(user.getUserName());
		((TextView) findViewById(ResUtils.getId("tvProductName", PayActivity.this)))
				.setText(payInfo.getProName());
		((TextView) findViewById(ResUtils.getId("tvPrice", PayActivity.this)))
				.setText(Double.valueOf(payInfo.getPrice()) / 100 + "");
	}

	/**
	 * Sent with every pay request through getPayCons; initDatas leaves it at "real" because
	 * isPayType is false.
	 */
	private String payEnvType = "real";

	private void initDatas() {
		boolean isPayType = false;
		if (isPayType) {
			payEnvType = "sandbox";
		}
		
		Intent intent = getIntent();
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				// The role is attached to payInfo so that the request body built later carries it.
				payInfo = bundle.getParcelable("PAY_INFO");
				roleInfo = bundle.getParcelable("ROLE_INFO");
				payInfo.setRoleInfo(roleInfo);
			}
		}
		user = Config.getConfig().getCurrentLoginUser();
		// The callback is shared static state, also read by PayBasicActivity.
		payCallback = Config.qPayCallback;
	}

	@Override
	public void onBackPressed() {
		// Back does not finish directly but asks for confirmation through the same dialog as the
		// back button.
		cancelClick();
	}

	private View.OnClickListener backClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			cancelClick();
		}
	};

	/**
	 * The dialog cannot be dismissed by touching outside or pressing back. "Later" only closes it,
	 * while the other button reports onCancel and then goes to binding if the user has no phone,
	 * otherwise finishes.
	 */
	private void cancelClick() {
		View view = LayoutInflater.from(this).inflate(
				ResUtils.getLayout("dialog_pay", PayActivity.this), null);
		final Dialog cancelDialog = new Dialog(this, ResUtils.getStyle("MyDisclaimerDialogStyle",
				PayActivity.this));
		cancelDialog.setCancelable(false);
		cancelDialog.setContentView(view, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		view.findViewById(ResUtils.getId("tvDoItLater", PayActivity.this)).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						cancelDialog.dismiss();
					}
				});
		view.findViewById(ResUtils.getId("tvBindImmediately", PayActivity.this)).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						cancelDialog.dismiss();
						payCallback.onCancel();
						if (TextUtils.isEmpty(Config.getConfig().getCurrentLoginUser().getPhone())) {
							bindAccount(act);
						} else {
							act.finish();
						}
					}
				});

		cancelDialog.show();
	}

	/**
	 * Set by the click before the task starts; onPostExecute switches on the value it has when the
	 * reply arrives.
	 */
	private int payType = 0;
	private static final int alipayType = 1001;
	private static final int wechatType = 1002;
	private static final int iPayType = 1003;
	private View.OnClickListener alipayClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			payType = alipayType;
			new WeltanorPayTask().execute(alipayType + "");
		}
	};
	/**
	 * Static so that PayBasicActivity can register the same appid when WeChat returns the result.
	 */
	public static String weChatAppid = "";
	private View.OnClickListener weixinpayClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			payType = wechatType;
			new WeltanorPayTask().execute(wechatType + "");
		}
	};
	private View.OnClickListener ipayClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			payType = iPayType;
			new WeltanorPayTask().execute("1004");
		}
	};

	private class WeltanorPayTask extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showLoadingDialog();
		}

		@Override
		protected String doInBackground(String... args) {
			// args[0] is the pay code string; PayCons also produces the random value that the
			// reply must echo back.
			RequestBody requestBody = PayCons.getCons().getPayCons(PayActivity.this, user, payInfo, args[0], payEnvType);
			String response = NetRequest.getRequest().post(PayActivity.this, URLCons.PAY_URL, requestBody);
			return response;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			LogUtils.e("支付结果：" + result);
			dismissLoadingDialog();
			// With no reply no SDK is started, and the failure goes straight to the callback.
			if (TextUtils.isEmpty(result)) {
				payCallback.onFail("订单生成异常");
				return;
			}
			
			JSONObject jObect = null;
            try {
                jObect = new JSONObject(result);
            } catch (JSONException e) {
                e.printStackTrace();
            }
			// JsonUtils.getRC decides success from the raw text; otherwise the server's "msg" is
			// passed to onFail.
			if (JsonUtils.getRC(result)) {
				String code = jObect.optString("code");
				String sign = jObect.optString("sign");
				String time = jObect.optString("time");
				JSONObject data = jObect.optJSONObject("data");
				Map<String, String> map = new HashMap<String, String>();
				Iterator<String> it = data.keys();
				while (it.hasNext()) {
					String key = it.next();
					String value = data.optString(key);
					map.put(key, value);
				}
				// Removing "secret" keeps it out of the sorted parameters; it serves as the RSA
				// signature and as the "data" value in the MD5 string.
				String secret = map.remove("secret");
				
				String loginPublicKey = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCFs883vsY1mBlAppwi6Fdvr8sCxmURpUKW1/iiv4cif5G6odjEcY0Jjwgp77GHEontw7E1gHRRKWCKWrUbQacTZCJTUICS0glHtLgloAk2NcTlaechR/D5jSRt0UjPhprFKR8gifRTdqy9ZnDi/UgCV88WRKEkDkA/s2bl1SfUhQIDAQAB";
				String str = loginPublicKey + "code="+code+"&data="+secret+"&time="+time;
				String sortParams = SortParams.sortParams(map);
				boolean isVerify = RSASignature.doCheckalg("SHA256WithRSA", loginPublicKey + sortParams, secret, loginPublicKey);
				// All three must hold: the SHA256WithRSA signature over key plus sorted params,
				// the MD5 of the key plus code, secret and time equal to "sign", and "random"
				// matching the value sent.
				if (isVerify && MD5.getMD5(str).equals(sign) && map.get("random").equals(PayCons.getCons().getRandom())) {
					switch (payType) {
					case alipayType:
						// The order string goes to AliPayTask because payV2 blocks.
						new AliPayTask().execute(map.get("order_info"));
						break;
					case wechatType:
						// Without a connection no request is sent to WeChat and the failure is
						// reported immediately.
						if (NetUtils.checkConnected(act)) {
							// The appid comes from the reply and is stored before registering the
							// API.
							weChatAppid = map.get("request_appid");
							IWXAPI api = WXAPIFactory.createWXAPI(act, weChatAppid);
							api.registerApp(weChatAppid);
							PayReq req = new PayReq();
							req.appId = weChatAppid;
							req.nonceStr = map.get("request_noncestr");
							req.partnerId = map.get("request_partnerid");
							req.prepayId = map.get("request_prepayid");
							req.packageValue = map.get("request_package");
							req.timeStamp = map.get("request_timestamp");
							req.sign = map.get("request_sign");
							api.sendReq(req);
						} else {
							final String notConnected = ResUtils.getString("no_network", act);
							CommonUtils.showToast(act, notConnected);
							payCallback.onFail("微信支付异常");
						}
						break;
					case iPayType:
						int screenType = CommonUtils.getIntMetaData(act, "FSCREENTYPE");
						// 初始化iPay，按FSCREENTYPE选择屏幕方向
						int iPayScreenType = 6;
						// FSCREENTYPE 0 maps to 1 and 1 maps to 0; any other value, including a
						// missing one, keeps 6.
						if (screenType == 0) {
							iPayScreenType = 1;
						} else if (screenType == 1) {
							iPayScreenType = 0;
						} else {
							iPayScreenType = 6;
						}
						IAppPay.init(act, iPayScreenType, map.get("ipay_app_id"));
						
						final String publicKey = map.get("ipay_rsa_public_key");
						// Code 0 counts as success only if the returned sign verifies with the
						// reply's iPay public key. Code 2 is a cancel, and anything else fails
						// with resultInfo. The close broadcast is sent in every case.
						IAppPay.startPay(act, map.get("ipay_order_info"), new IPayResultCallback() {
							@Override
							public void onPayResult(int resultCode, String signvalue, String resultInfo) {
								switch(resultCode) {
								case 0:
									boolean payState = IAppPayOrderUtils.checkPayResult(signvalue, publicKey);
									if (payState) {
										payCallback.onSuccess(PAY_SUCCESS);
									} else {
										payCallback.onFail(resultInfo);
									}
									break;
								case 2:
									payCallback.onCancel();
									break;
								default:
									payCallback.onFail(resultInfo);
									break;
								}
								sendBroadcast(new Intent("closePayAct"));// 关闭界面
							}
						});
						break;
					default:
						payCallback.onFail("无此支付方式");
						break;
					}
				} else {
					payCallback.onFail("订单生成错误");
				}
			} else {
				payCallback.onFail(jObect.optString("msg"));
			}
		}
	}

	class AliPayTask extends AsyncTask<String, Void, Map<String, String>> {
		@Override
		protected Map<String, String> doInBackground(String... args) {
			PayTask alipay = new PayTask(PayActivity.this);
			// payV2 blocks until the payment UI returns, so it runs in the background and returns
			// the result map.
			Map<String, String> result = alipay.payV2(args[0], true);// 调用支付接口，获取支付结果
			return result;
		}

		@Override
		protected void onPostExecute(Map<String, String> result) {
			String resultStatus = result.get("resultStatus");
			// "9000" is reported as success and "6001" as cancel; any other status, or none, as
			// failure.
			if (TextUtils.equals("9000", resultStatus)) {
				payCallback.onSuccess(PAY_SUCCESS);
			} else if (TextUtils.equals("6001", resultStatus)) {
				payCallback.onCancel();
			} else {
				payCallback.onFail("支付宝支付失败");
			}
			// The close broadcast is sent whatever the outcome.
			sendBroadcast(new Intent("closePayAct"));// 关闭界面
		}
	}
	
	private BroadcastReceiver closePayActReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// The same choice as the cancel dialog: bind the account if the logged-in user has no
			// phone, otherwise finish.
			if (action.equals("closePayAct")) {
				if (TextUtils.isEmpty(Config.getConfig().getCurrentLoginUser().getPhone())) {
					bindAccount(act);
				} else {
					act.finish();
				}
			}
		}
	};
	
	@Override
	protected void onDestroy() {
		unregisterReceiver(closePayActReceiver);
		super.onDestroy();
	}
	
	/**
	 * Passed to onSuccess by the Alipay and iPay branches, while the WeChat path passes the
	 * transaction instead.
	 */
	private static final String PAY_SUCCESS = "0";
}
