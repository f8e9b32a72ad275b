/*
 * Unchangeable order record returned to the game after a successful payment; the constructor fixes
 * all four fields. AbstractChannelSDK fills it from the game's OrderInfo, copying product ID, CP
 * order ID and product name.
 */
package com.chuanqu.common.data;

/**
 * 支付成功后返回给游戏的订单信息
 */
public class IPayInfo {
    private final String productId;
    private final String cpOrderId;
    private final String productName;
    /**
     * Empty string when built by AbstractChannelSDK.channelPay.
     */
    private final String extras;

    public IPayInfo(String productId, String cpOrderId, String productName, String extras) {
        this.productId = productId;
        this.cpOrderId = cpOrderId;
        this.productName = productName;
        this.extras = extras;
    }

    public String getProductId() {
        return productId;
    }

    public String getCpOrderId() {
        return cpOrderId;
    }

    public String getProductName() {
        return productName;
    }

    public String getExtras() {
        return extras;
    }
}
