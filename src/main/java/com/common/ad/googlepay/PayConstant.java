/*
 * A fixed catalog of in-app purchase items, each carrying a type code, payment id, title,
 * description, display price and SKU. Two static lookups scan the catalog: one maps a payment id
 * to its item, and the other maps a SKU to its payment id. Neither lookup keeps any state.
 */
package com.common.ad.googlepay;

public class PayConstant {

    /**
     * Every entry has type 1 except AdMove, which has type 2. In each entry the payment id and the
     * SKU are the same string.
     */
    public enum PayItem {
        now300(1, "item.fkxes.starterkit", "新手特惠", "新手特惠", "0.99", "item.fkxes.starterkit"),
        now600(1, "item.fkxes.doublecoins", "双倍金币", "双倍金币", "0.99", "item.fkxes.doublecoins"),
        savingpot(1, "item.fkxes.savingpot", "储蓄罐", "储蓄罐", "1.99", "item.fkxes.savingpot"),
        AdMove(2, "item.fkxes.removeads", "去广告", "去广告", "3.99", "item.fkxes.removeads"),
        delicatebundle(1, "item.fkxes.delicatebundle", "大礼包", "大礼包", "2.99", "item.fkxes.delicatebundle"),
        richbundle(1, "item.fkxes.richbundle", "巨大礼包", "巨大礼包", "4.99", "item.fkxes.richbundle"),
        hugebundle(1, "item.fkxes.hugebundle", "超级礼包", "超级礼包", "8.99", "item.fkxes.hugebundle"),
        superbundle(1, "item.fkxes.superbundle", "极大礼包", "极大礼包", "17.99", "item.fkxes.superbundle"),
        luxurybundle(1, "item.fkxes.luxurybundle", "终极礼包", "终极礼包", "35.99", "item.fkxes.luxurybundle"),
        gold360(1, "item.fkxes.360coins", "360gold", "360gold", "0.99", "item.fkxes.360coins"),
        gold720(1, "item.fkxes.720coins", "720gold", "720gold", "0.99", "item.fkxes.720coins"),
        gold1380(1, "item.fkxes.1380coins", "1380gold", "1380gold", "1.99", "item.fkxes.1380coins"),
        gold2880(1, "item.fkxes.2880coins", "2880gold", "2880gold", "3.99", "item.fkxes.2880coins"),
        gold5880(1, "item.fkxes.5880coins", "5880gold", "5880gold", "7.99", "item.fkxes.5880coins"),
        gold12880(1, "item.fkxes.12880coins", "12880gold", "12880gold", "15.99", "item.fkxes.12880coins"),
        gold25880(1, "item.fkxes.25880coins", "25880gold", "25880gold", "29.99", "item.fkxes.25880coins"),
        endlesstreasures1(1, "com.fingerlab.block.wordgame.endlesstreasures1", "无尽宝箱付费奖励1", "无尽宝箱付费奖励1", "0.99", "com.fingerlab.block.wordgame.endlesstreasures1"),
        endlesstreasures2(1, "com.fingerlab.block.wordgame.endlesstreasures2", "无尽宝箱付费奖励2", "无尽宝箱付费奖励2", "2.99", "com.fingerlab.block.wordgame.endlesstreasures2"),
        endlesstreasures3(1, "com.fingerlab.block.wordgame.endlesstreasures3", "无尽宝箱付费奖励3", "无尽宝箱付费奖励3", "4.99", "com.fingerlab.block.wordgame.endlesstreasures3");
        public final int type;
        public final String payId;
        public final String title;
        public final String des;
        /**
         * The price is display text with two decimals, such as "17.99", so it must be parsed
         * before any arithmetic.
         */
        public final String price;

        public final String sku;

        PayItem(int type, String payId, String title, String des, String price, String sku) {
            this.type = type;
            this.payId = payId;
            this.title = title;
            this.des = des;
            this.price = price;
            this.sku = sku;
        }

        /**
         * Scans the entries in declaration order and returns the first one whose payId equals the
         * argument. An unknown id, or null, matches nothing and returns null, so callers must
         * check for null.
         */
        public static PayItem getItemByPayId(String payId) {
            for (PayItem payItem : PayItem.values()) {
                if (payItem.payId.equals(payId)) {
                    return payItem;
                }
            }
            return null;
        }


        /**
         * Returns the payId, not the enum constant. Because the SKU and payId match in every
         * entry, "item.fkxes.savingpot" comes back unchanged. No match, including a null argument,
         * gives an empty string rather than null.
         */
        public static String getProductIdBySku(String sku) {
            for (PayItem payItem : PayItem.values()) {
                if (payItem.sku.equals(sku)) {
                    return payItem.payId;
                }
            }
            return "";
        }


    }
}
