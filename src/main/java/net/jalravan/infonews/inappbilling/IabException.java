package net.jalravan.infonews.inappbilling;

/**
 * Exception thrown when something went wrong with in-app billing.
 * An IabException has an associated IabResult (an error).
 * To get the IAB result that caused this exception to be thrown,
 * call {@link #getResult()}.
 */
public class IabException extends Exception {

    /**
     * Never reassigned after construction, so it always holds the IabResult passed to or built by
     * a constructor.
     */
    IabResult result;

    public IabException(IabResult r) {
        this(r, null);
    }

    public IabException(int responseCode, String message) {
        this(new IabResult(responseCode, message));
    }

    /**
     * The exception message is the result's message, which already carries the response
     * description appended by IabResult.
     */
    public IabException(IabResult r, Exception cause) {
        super(r.getMessage(), cause);
        result = r;
    }

    public IabException(int responseCode, String message, Exception cause) {
        this(new IabResult(responseCode, message), cause);
    }

    public IabResult getResult() {
        return result;
    }
}
