/*
 * Builds the payment-order request body from the user, a QPayInfo, the pay type and the pay
 * environment. Required fields are always put. The product description, role id, server id and
 * extension are added only when non-empty, and the role fields only when a RoleInfo is present.
 * The sign is computed last, then NetRequest turns the map into an OkHttp RequestBody.
 */
package com.weltanor.libs.cons;

import android.content.Context;
import android.text.TextUtils;

import com.weltanor.libs.entity.User;
import com.weltanor.libs.net.NetRequest;
import com.weltanor.libs.pay.QPayInfo;
import com.weltanor.libs.pay.RoleInfo;
import com.squareup.okhttp.RequestBody;

import java.util.Map;
import java.util.UUID;

public class PayCons extends CommonCons {

    /**
     * Public, and filled lazily by getCons.
     */
    public static PayCons payCons = null;

    public static PayCons getCons() {
        if (payCons == null) {
            synchronized (PayCons.class) {
                if (payCons == null) {
                    payCons = new PayCons();
                }
            }
        }
        return payCons;
    }

    private PayCons() {

    }

    /**
     * Fixed once per singleton and returned by every getRandom call.
     */
    private String uuid = UUID.randomUUID().toString().replace("-", "");

    @Override
    public String getRandom() {
        return uuid;
    }
    /**
     * 获取请求体对象
     */
    public RequestBody getPayCons(Context context, User user, QPayInfo payInfo, String payType, String payEnvType) {
        Map<String, String> parames = getPayConsParames(context, user, payInfo, payType, payEnvType);
        RequestBody body = NetRequest.getRequest().getRequestBody(context, parames);
        return body;
    }
    /**
     * 构建一个hashMap，保存请求参数
     */
    private Map<String, String> getPayConsParames(Context context, User user, QPayInfo payInfo, String payType, String payEnvType) {
        // money and product_price both come from getPrice, so the two entries always match;
        // product_number is the amount turned into text by concatenation, so 3 becomes "3".
        Map<String, String> parames = getCommonCons(context);
        //用户token
        parames.put("token", user.getToken());
        //用户的uid
        parames.put("guid", user.getUid());
        //用户名
        parames.put("account", user.getUserName());
        //金额
        parames.put("money", payInfo.getPrice());
        //道具ID
        parames.put("product_id", payInfo.getProId() );
        //道具名
        parames.put("product_name", payInfo.getProName());
        //道具价格
        parames.put("product_price", payInfo.getPrice());
        //道具数量
        parames.put("product_number", payInfo.getAmount()+"");
        //道具描述
        if (!TextUtils.isEmpty(payInfo.getProDes())) {
            // Left out of the map entirely when null or empty, rather than sent blank.
            parames.put("product_desc", payInfo.getProDes());
        }
        //订单ID
        parames.put("order_id", payInfo.getCpOrderId());
        //支付id
        parames.put("pay_id", payType);
        //回调地址
        parames.put("notify_url", payInfo.getNotify_url());
        RoleInfo roleInfo = payInfo.getRoleInfo();
        // A null RoleInfo skips both role_id and server_id; each one is also skipped on its own
        // when it is empty.
        if (roleInfo!=null) {
            //角色ID
            if (!TextUtils.isEmpty(roleInfo.getRole_id())) {
                parames.put("role_id", roleInfo.getRole_id());
            }
            //服务器ID
            if (!TextUtils.isEmpty(roleInfo.getServer_id())) {
                parames.put("server_id", roleInfo.getServer_id());
            }
        }
        //拓展参数
        if (!TextUtils.isEmpty(payInfo.getCpExt())) {
            // Optional like product_desc: absent from the map when empty.
            parames.put("extend", payInfo.getCpExt());
        }
        //支付环境
        parames.put("pay_env", payEnvType);

        // Placed after every optional entry, so getSign receives exactly the keys present in this
        // request.
        parames.put("sign", getSign(parames));
        return parames;
    }

}
