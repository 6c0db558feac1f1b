/*
 * Holds one integer flag telling whether a shop feature is opened.
 */
package com.ixvoro.fstorenew.bean.response;

    public class OnlineShopAuthroityResponse {
        public int openGroupPurchase;//":0//开通标识 0：未开通；1：已经开通
    }
