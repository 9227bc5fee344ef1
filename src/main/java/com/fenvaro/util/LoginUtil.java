package com.fenvaro.util;

import android.content.Context;

import com.fenvaro.entity.SetMap;
import com.fenvaro.entity.User;
import com.xiaomi.mipush.sdk.MiPushClient;

/**
 * The logged-in user, kept as JSON in the SetMap row "LoginUser". Each read parses a fresh copy.
 */
public class LoginUtil {
    private static final String KEY = "LoginUser";

    public static User getLoginUser() {
        try {
            SetMap setMap = Xutils.db.findById(SetMap.class, KEY);
            return setMap == null ? null : GsonUtil.fromJson(setMap.value, User.class);
        } catch (Exception e) {
            LogPrint.printe(e);
            return null;
        }
    }

    public static boolean isLogin() {
        return getLoginUser() != null;
    }

    public static void saveLoginUser(User user) {
        try {
            Xutils.db.saveOrUpdate(new SetMap(KEY, GsonUtil.toJson(user)));
        } catch (Exception e) {
            LogPrint.printe(e);
        }
    }

    public static void loginOut() {
        try {
            Xutils.db.deleteById(SetMap.class, KEY);
        } catch (Exception e) {
            LogPrint.printe(e);
        }
    }

    /**
     * Registers Mi Push and binds the user id as alias.
     */
    public static void registPush(String userId, Context ctx) {
        MiPushClient.registerPush(ctx, Constants.MI_APP_ID, Constants.MI_APP_KEY);
        MiPushClient.setAlias(ctx, userId, null);
    }
}
