/*
 * Mutable holder for an int count, zero unless given to the constructor.
 */
package com.ixvoro.fstorenew.view.purchase.bean;

public class PurchaseCounter {

    public int count;

    public PurchaseCounter(){

    }
    public PurchaseCounter( int count){
        this.count=count;
    }
}
