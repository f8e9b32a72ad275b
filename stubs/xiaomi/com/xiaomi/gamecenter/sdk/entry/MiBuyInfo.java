package com.xiaomi.gamecenter.sdk.entry;

/**
 * STAND-IN for the Xiaomi game-center SDK's purchase description (the SDK is not served by any
 * registry): the order id and the amount in yuan that the Xiaomi channel sets.
 */
public class MiBuyInfo {
    private String cpOrderId;
    private int amount;

    public void setCpOrderId(String cpOrderId) {
        this.cpOrderId = cpOrderId;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    @Override
    public String toString() {
        return "cpOrderId=" + cpOrderId + ", amount=" + amount;
    }
}
