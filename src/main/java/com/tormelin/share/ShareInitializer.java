package com.tormelin.share;

import java.util.Map;

/**
 * Turns a sign-in platform's user fields into the values the account screens use.
 */
public class ShareInitializer {

    /** A signed-in platform user; the platform uid is the account, its token the password. */
    public static class ShareParams {
        public String openId;
        public String unionId;
        public String token;
        public String accessToken;
        public String account;
        /** The platform, as the account registration's mode. */
        public int regMode;
        public int accountType;
        public int accountName;
        public String accountId;
        public String password;
        public String platformName;
        public String nickName;
        public String nickname;
        public String avatarUrl;
        public String gender;
        public String birthday;
        public String email;
        public String phone;
        public String signature;
    }

    /** No share or sign-in SDK ships with the app, so there are no platforms to register. */
    public static void init() {
    }

    private static String first(Map<String, String> values, String... keys) {
        for (String key : keys) {
            String value = values.get(key);
            if (value != null && value.length() > 0) {
                return value;
            }
        }
        return "";
    }

    public static ShareParams parseParams(int platform, Map<String, String> values) {
        ShareParams params = new ShareParams();
        params.openId = first(values, "uid", "openid", "id");
        params.unionId = first(values, "unionid");
        params.token = first(values, "accessToken", "access_token");
        params.accessToken = params.token;
        params.accountId = params.openId;
        params.account = params.openId;
        params.password = params.token;
        params.platformName = String.valueOf(platform);
        params.accountType = platform;
        params.regMode = platform;
        params.accountName = platform;
        params.nickName = first(values, "name", "screen_name", "nickname");
        params.nickname = params.nickName;
        params.avatarUrl = first(values, "iconurl", "profile_image_url", "avatar");
        params.gender = first(values, "gender");
        params.birthday = first(values, "birthday");
        params.email = first(values, "email");
        params.phone = first(values, "phone");
        params.signature = first(values, "description", "signature");
        return params;
    }

    public static ShareParams createParams(int platform, Map<String, String> values) {
        return parseParams(platform, values);
    }
}
