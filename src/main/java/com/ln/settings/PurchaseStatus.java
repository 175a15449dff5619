/*
 * The two states an item can be in: bought or not bought.
 */
package com.ln.settings;

public enum PurchaseStatus {
    PURCHASED, UNPURCHASED
}
