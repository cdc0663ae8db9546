// Stand-in for com.android.billingclient.api.ProductDetails (Play Billing Library 8): a
// subscription with one offer whose one pricing phase costs 1.99 in the default locale's currency.
package com.android.billingclient.api;

import java.text.NumberFormat;
import java.util.Collections;
import java.util.List;

public class ProductDetails {
    private final String productId;
    private final List<SubscriptionOfferDetails> offers;

    /**
     * Every product gets the same price and an offer token made from its id plus ":offer",
     * whatever the store would hold.
     */
    ProductDetails(String productId) {
        this.productId = productId;
        PricingPhase phase = new PricingPhase(NumberFormat.getCurrencyInstance().format(1.99));
        this.offers = Collections.singletonList(new SubscriptionOfferDetails(productId + ":offer", phase));
    }

    public String getProductId() {
        return productId;
    }

    public List<SubscriptionOfferDetails> getSubscriptionOfferDetails() {
        return offers;
    }

    public static class SubscriptionOfferDetails {
        private final String offerToken;
        private final PricingPhases pricingPhases;

        SubscriptionOfferDetails(String offerToken, PricingPhase phase) {
            this.offerToken = offerToken;
            this.pricingPhases = new PricingPhases(Collections.singletonList(phase));
        }

        public String getOfferToken() {
            return offerToken;
        }

        public PricingPhases getPricingPhases() {
            return pricingPhases;
        }
    }

    public static class PricingPhases {
        private final List<PricingPhase> pricingPhaseList;

        PricingPhases(List<PricingPhase> pricingPhaseList) {
            this.pricingPhaseList = pricingPhaseList;
        }

        public List<PricingPhase> getPricingPhaseList() {
            return pricingPhaseList;
        }
    }

    public static class PricingPhase {
        private final String formattedPrice;

        PricingPhase(String formattedPrice) {
            this.formattedPrice = formattedPrice;
        }

        public String getFormattedPrice() {
            return formattedPrice;
        }
    }
}
