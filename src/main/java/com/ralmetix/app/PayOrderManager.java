package com.ralmetix.app;

/**
 * Current user and order of the pay module, filled by the host.
 */
public class PayOrderManager {
    private static final PayOrderManager instance = new PayOrderManager();

    public final UserPayInfo payInfo = new UserPayInfo();
    public final PayRequest payRequest = new PayRequest();
    private final PayOrderInfo orderInfo = new PayOrderInfo();

    public static PayOrderManager getInstance() {
        return instance;
    }

    public PayOrderInfo getOrderInfo() {
        return orderInfo;
    }

    /**
     * Account and balances of the signed-in user; the balances start at zero.
     */
    public static class UserPayInfo {
        public String userName = "";
        public String nickName = "";
        public String account = "";
        public String token = "";
        public String sessionId = "";
        public long uid;
        public long userId;
        public long money;
        public long giftMoney;
    }
}
