/*
 * Builds the fields that every call to the SDK server sends, and signs them. getCommonCons reads
 * the host app's package, version, device, channel and app id, the current time in milliseconds
 * and the subclass's random value into a fresh map. Callers may add their own fields and then pass
 * the map to getSign. getSign reads the context kept by the last getCommonCons call, so it must
 * follow that call on the same instance.
 */
package com.weltanor.libs.cons;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.weltanor.libs.config.Config;
import com.weltanor.libs.encrypt_decrypt.MD5;
import com.weltanor.libs.net.URLCons;
import com.weltanor.libs.utils.SortParams;

import java.util.HashMap;
import java.util.Map;

/**
 * The parameters and the sign that every request to the SDK server carries.
 */
public abstract class CommonCons {

    /**
     * Set by getCommonCons and read by getSign to look up the app key.
     */
    private Context context;

    /**
     * 随机数，服务器在应答中原样返回
     */
    public abstract String getRandom();

    /**
     * 平台通用的参数
     */
    public Map<String, String> getCommonCons(Context context) {
        this.context = context;
        PackageInfo info;
        try {
            info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        Map<String, String> parames = new HashMap<String, String>();
        parames.put(URLCons.APP_ID, URLCons.getAppId(context));
        parames.put(URLCons.PACKAGE_ID, context.getPackageName());
        parames.put(URLCons.VERSION_NAME, info.versionName);
        parames.put(URLCons.VERSION_CODE, info.versionCode + "");
        parames.put(URLCons.DEVICE, URLCons.getDeviceModel());
        parames.put(URLCons.TIME, System.currentTimeMillis() + "");
        parames.put(URLCons.FROM, URLCons.FROM_DEVICE_TYPE_ANDROID);
        parames.put(URLCons.VERSION, URLCons.VERSION_NUM);
        parames.put(URLCons.CHANNEL, URLCons.getChannel(context));
        parames.put(URLCons.RANDOM, getRandom());
        return parames;
    }

    /**
     * 签名：按key排序的参数串加上APP_KEY，取MD5
     */
    public String getSign(Map<String, String> parames) {
        // Example: fields b=2 and a=1 with app key K give the MD5 of "a=1&b=2K". Every field in
        // the map enters the sign, including any the caller added.
        return MD5.getMD5(SortParams.sortParams(parames) + Config.getConfig().getAppKey(context));
    }
}
