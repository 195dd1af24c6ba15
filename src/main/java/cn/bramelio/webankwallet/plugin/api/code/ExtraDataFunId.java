/*
 * Single-constant enum: COUPON is the only value it defines.
 */
package cn.bramelio.webankwallet.plugin.api.code;

public enum ExtraDataFunId {
    COUPON;
}
