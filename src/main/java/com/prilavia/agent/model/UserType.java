/*
 * Classifies an account into exactly one state from its authentication type and its package order.
 */
package com.prilavia.agent.model;

public enum UserType {

    UN_AUTH,
    AUTH_FAILED,
    AUTH_ING,
    NOT_BUY,
    HAS_BUY,
    EXPIRING_SOON,
    HAS_EXPIRING;

    /**
     * user.type 0, 2 and 3 map directly. For 1 the order decides: no order gives NOT_BUY; order
     * type 1 with remainingDays 11 gives HAS_BUY, and with 10 gives EXPIRING_SOON; order type 2
     * gives HAS_EXPIRING. Any other user or order type falls through to UN_AUTH, and a null user
     * throws.
     */
    public static UserType from(Home.User user, PackageOrder packageOrder) {
        if (user.type == 0) {
            return UN_AUTH;
        } else if (user.type == 2) {
            return AUTH_FAILED;
        } else if (user.type == 3) {
            return AUTH_ING;
        } else {
            if (user.type == 1) {    //已认证
                if (packageOrder == null) {
                    return NOT_BUY;
                } else if (packageOrder != null && packageOrder.type == 1 && packageOrder.remainingDays > 10) {   //已购买
                    return HAS_BUY;
                } else if (packageOrder != null && packageOrder.type == 1 && packageOrder.remainingDays <= 10) { //快到期
                    return EXPIRING_SOON;
                } else if (packageOrder != null && packageOrder.type == 2) {         //已到期
                    return HAS_EXPIRING;
                }
            }
        }

        return UN_AUTH;
    }

}
