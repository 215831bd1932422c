/*
 * Holds the pay order fields in one body that is exposed as body and also set as the signed
 * request's data, and writes them as a URL-encoded query string.
 */
package com.ralmetix.protocol.pay;

import android.net.Uri;

import com.ralmetix.protocol.base.RequestPacket;
import com.ralmetix.protocol.base.SignedRequest;

/**
 * Pay order request (protocol 120006).
 */
public class PayRequest extends SignedRequest {
    public RequestPacket body;

    public PayRequest() {
        body = new PayRequestBody();
        // Both references point at the same object, so fields set through body are what the signed
        // request sends.
        data = body;
    }

    public static class PayRequestBody extends RequestPacket {
        /**
         * Numeric fields are written as decimal text through String.valueOf.
         */
        public int currencyId;
        public int channelType;
        public String merchandiseId;
        public String merchandiseName;
        public String orderAmount;
        public String deviceId;
        public String payMoney;
        public String appId;
        public String openId;
        public String shopItemId;
        public String productId;
        public String itemId;
        public String paySource;
        public String coupon;
        public int id;

        @Override
        public String serialize() {
            // Fields go out in this fixed order and percent-encoded: currencyId 1 and channelType
            // 3 start the text as "CurrencyId=1&ChannelType=3&". The encrypted params travel as
            // Params among them, not alone as in the base packet.
            return new Uri.Builder()
                    .appendQueryParameter("CurrencyId", String.valueOf(currencyId))
                    .appendQueryParameter("ChannelType", String.valueOf(channelType))
                    .appendQueryParameter("MerchandiseID", merchandiseId)
                    .appendQueryParameter("MerchandiseName", merchandiseName)
                    .appendQueryParameter("OrderAmount", orderAmount)
                    .appendQueryParameter("DeviceId", deviceId)
                    .appendQueryParameter("PayMoney", payMoney)
                    .appendQueryParameter("AppId", appId)
                    .appendQueryParameter("OpenId", openId)
                    .appendQueryParameter("ShopItemId", shopItemId)
                    .appendQueryParameter("ProductId", productId)
                    .appendQueryParameter("ItemId", itemId)
                    .appendQueryParameter("PaySource", paySource)
                    .appendQueryParameter("Coupon", coupon)
                    .appendQueryParameter("Id", String.valueOf(id))
                    .appendQueryParameter("Params", encryptedParams)
                    .build().getEncodedQuery();
        }
    }
}
