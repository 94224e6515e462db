/*
 * Response body for the V3 subscription query: the inherited NetResultBean fields plus a data
 * object that holds a list of per-subscription order records. Each record carries the charged
 * amount, currency, device and user ids, order number, product id, purchase token, an expiry flag
 * and the period end time in epoch milliseconds. SubscriptionQueryApi passes this class's type
 * through a Gson TypeToken as the expected response. The @Keep annotations on all three classes
 * keep code shrinking from removing or renaming them.
 */
package com.common.ad.googlepay.bean;

import androidx.annotation.Keep;

import com.common.ad.googlepay.NetResultBean;

import java.util.Date;
import java.util.List;

import app.channel.DateFormatUtil;

@Keep
public class QuerySubsResponseV3 extends NetResultBean {
    /**
     * Holds the payload and stays null until it is set or filled from the response.
     */
    private DataDTO data;

    public DataDTO getData() {
        return data;
    }

    public void setData(DataDTO data) {
        this.data = data;
    }

    @Keep
    public static class DataDTO {

        /**
         * Holds one entry per subscription record. The getter returns the stored list reference
         * itself, so callers share it, and it stays null when nothing was set.
         */
        private List<PayOrderDtoListDTO> payOrderDtoList;

        public List<PayOrderDtoListDTO> getPayOrderDtoList() {
            return payOrderDtoList;
        }

        public void setPayOrderDtoList(List<PayOrderDtoListDTO> payOrderDtoList) {
            this.payOrderDtoList = payOrderDtoList;
        }

        @Keep
        public static class PayOrderDtoListDTO {
            /**
             * 扣费金额
             */
            private String amount;

            /***
             * 货币
             */
            private String currency;

            /**
             * 设备id
             */
            private String deviceId;

            /**
             * 订阅周期的结束时间，时间戳，毫秒数
             */
            private long endTimeOfPeriod;

            /**
             * 是否已过期
             */
            private int isExpired;

            /**
             * 订单号
             */
            private String orderNo;

            /**
             * 商品ID，订阅时使用的ID
             */
            private String prodId;

            /**
             * 用户id
             */
            private String userId;

            /**
             * GP购买凭证
             */
            private String purchaseToken;

            public String getAmount() {
                return amount;
            }

            public String getCurrency() {
                return currency;
            }

            public String getDeviceId() {
                return deviceId;
            }

            /**
             * Converts the stored millisecond timestamp into a string through the shared
             * DateFormatUtil.Formatter, so callers never see the raw long. For example, an unset
             * value of 0 is formatted as new Date(0).
             */
            public String getEndTimeOfPeriod() {
                return DateFormatUtil.Formatter.format(new Date(endTimeOfPeriod));
            }

            /**
             * The expiry state is kept as an int, not a boolean, so callers compare against the
             * server's numeric values.
             */
            public int getIsExpired() {
                return isExpired;
            }

            public String getOrderNo() {
                return orderNo;
            }

            public String getProdId() {
                return prodId;
            }

            public String getPurchaseToken() {
                return purchaseToken;
            }

            public String getUserId() {
                return userId;
            }

            public void setAmount(String amount) {
                this.amount = amount;
            }

            public void setCurrency(String currency) {
                this.currency = currency;
            }

            public void setIsExpired(int isExpired) {
                this.isExpired = isExpired;
            }

            public void setOrderNo(String orderNo) {
                this.orderNo = orderNo;
            }

            public void setUserId(String userId) {
                this.userId = userId;
            }

            @Override
            public String toString() {
                // Prints endTimeOfPeriod as the raw millisecond number, unlike getEndTimeOfPeriod,
                // which returns a formatted date. It also includes purchaseToken and deviceId,
                // which have no setters in this class.
                return "PayOrderDtoListDTO{" +
                        "amount='" + amount + '\'' +
                        ", currency='" + currency + '\'' +
                        ", deviceId='" + deviceId + '\'' +
                        ", endTimeOfPeriod=" + endTimeOfPeriod +
                        ", orderNo='" + orderNo + '\'' +
                        ", prodId='" + prodId + '\'' +
                        ", userId='" + userId + '\'' +
                        ", purchaseToken='" + purchaseToken + '\'' +
                        ", isExpired=" + isExpired +
                        '}';
            }
        }
    }
}
