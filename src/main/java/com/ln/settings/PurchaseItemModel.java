/*
 * Plain data holder for one purchasable store item and its status.
 */
package com.ln.settings;

class PurchaseItemModel {
    String title;
    String summary;
    float price;
    int previewImageId;
    PurchaseStatus status;
    String key;
}
