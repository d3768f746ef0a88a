/*
 * Plain holder pairing an order id with the order response string exactly as received. Neither
 * field is parsed or checked, and both start null.
 */
package com.misarel.hei.adapter.entity;

/**
 * 支付信息：订单号及服务端下单返回的 JSON（微信为 PayReq 字段，支付宝为 orderInfo）。
 */
public class PaymentInfo {
    private String orderId;
    private String response;

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getResponse() {
        return response;
    }

    public void setResponse(String response) {
        this.response = response;
    }
}
