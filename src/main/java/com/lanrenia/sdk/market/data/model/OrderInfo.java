/*
 * Mutable bean for one purchase, filled by the game and passed to IMixSDK.pay. AbstractChannelSDK
 * copies its CP order ID, product ID and name into the IPayInfo returned on success, and logs its
 * amount.
 */
package com.lanrenia.sdk.market.data.model;

/**
 * 商品订单信息，由游戏填写
 */
public class OrderInfo {
    /** 游戏订单号 */
    private String cpOrderID;
    /** 商品ID */
    private String productID;
    /** 商品名称 */
    private String productName;
    /** 商品描述 */
    private String productDesc;
    /** 金额，单位：分 */
    private int amount;
    /** 获得的游戏币数量 */
    private int count;
    /** 透传参数 */
    private String extrasParams;

    /**
     * The getter and setter spell the name CPOrderID while the field is cpOrderID.
     */
    public String getCPOrderID() {
        return cpOrderID;
    }

    public void setCPOrderID(String cpOrderID) {
        this.cpOrderID = cpOrderID;
    }

    public String getProductID() {
        return productID;
    }

    public void setProductID(String productID) {
        this.productID = productID;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductDesc() {
        return productDesc;
    }

    public void setProductDesc(String productDesc) {
        this.productDesc = productDesc;
    }

    public int getAmount() {
        return amount;
    }

    /**
     * Amount in fen, so 6.00 yuan is 600; zero and negative values are not rejected.
     */
    public void setAmount(int amount) {
        this.amount = amount;
    }

    public int getCount() {
        return count;
    }

    /**
     * Coins granted, kept apart from the amount paid.
     */
    public void setCount(int count) {
        this.count = count;
    }

    public String getExtrasParams() {
        return extrasParams;
    }

    public void setExtrasParams(String extrasParams) {
        this.extrasParams = extrasParams;
    }
}
