package net.jalravan.infonews.inappbilling;

/**
 * Represents the result of an in-app billing operation.
 * A result is composed of a response code (an integer) and possibly a
 * message (String). You can get those by calling
 * {@link #getResponse()} and {@link #getMessage()}, respectively. You
 * can also inquire whether a result is a success or a failure by
 * calling {@link #isSuccess()} and {@link #isFailure()}.
 */
public class IabResult {

    int responseCode;
    String message;

    public IabResult(int r, String m) {
        responseCode = r;
        // A null or blank message falls back to the description of the response code alone;
        // otherwise the description is appended in parentheses.
        if (m == null || m.trim().length() == 0) message = IabHelper.getResponseDesc(r);
        else message = m + " (response: " + IabHelper.getResponseDesc(r) + ")";
    }

    public int getResponse() {
        return responseCode;
    }

    public String getMessage() {
        return message;
    }

    public boolean isSuccess() {
        // Only response code 0 counts as success; every other code, including negative ones, is a
        // failure.
        return responseCode == 0;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return "IabResult: " + getMessage();
    }
}
