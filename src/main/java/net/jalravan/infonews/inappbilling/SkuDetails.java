/*
 * Parses a product listing JSON string once at construction and exposes its fields through
 * getters. The raw string is kept so toString can echo it, and the one-argument constructor fixes
 * the item type to "inapp".
 */
package net.jalravan.infonews.inappbilling;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents an in-app product's listing details.
 */
public class SkuDetails {

    String itemType;
    String sku;
    String type;
    String price;
    String title;
    String description;
    String json;

    public SkuDetails(String json) throws JSONException {
        this("inapp", json);
    }

    public SkuDetails(String itemType, String json) throws JSONException {
        this.itemType = itemType;
        this.json = json;

        // optString yields an empty string rather than null for a missing key, so each getter
        // returns "" for an absent field; only malformed JSON throws JSONException.
        JSONObject o = new JSONObject(this.json);
        sku = o.optString("productId");
        type = o.optString("type");
        price = o.optString("price");
        title = o.optString("title");
        description = o.optString("description");
    }

    public String getSku() {
        return sku;
    }

    public String getType() {
        return type;
    }

    public String getPrice() {
        return price;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public String toString() {
        return "SkuDetails:" + json;
    }
}
