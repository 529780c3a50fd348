package net.jalravan.infonews.inappbilling;

/**
 * In-app billing helper; only the description of billing response codes is used here.
 */
public class IabHelper {

    // Billing response codes 0 to 8, as the billing service returns them
    private static final String[] RESPONSE_DESCRIPTIONS = {
            "OK", "User canceled", "Service unavailable", "Billing unavailable", "Item unavailable",
            "Developer error", "Error", "Item already owned", "Item not owned"};

    /**
     * Returns a readable description of a billing response code, or "Unknown" for any other code.
     */
    public static String getResponseDesc(int code) {
        // The index equals the code: 7 gives "7:Item already owned", and 9 or -1 give "9:Unknown"
        // or "-1:Unknown".
        if (code >= 0 && code < RESPONSE_DESCRIPTIONS.length) return code + ":" + RESPONSE_DESCRIPTIONS[code];
        return code + ":Unknown";
    }
}
