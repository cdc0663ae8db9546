// Stand-in for com.android.billingclient.api.QueryProductDetailsResult (Play Billing Library 8).
package com.android.billingclient.api;

import java.util.List;

/**
 * Holds only the details list, without the library's getUnfetchedProductList.
 */
public class QueryProductDetailsResult {
    private final List<ProductDetails> productDetailsList;

    QueryProductDetailsResult(List<ProductDetails> productDetailsList) {
        this.productDetailsList = productDetailsList;
    }

    public List<ProductDetails> getProductDetailsList() {
        return productDetailsList;
    }
}
