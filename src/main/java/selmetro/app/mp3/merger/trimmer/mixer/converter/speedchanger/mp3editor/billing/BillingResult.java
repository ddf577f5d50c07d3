/*
 * Pairs a response code with a readable message that always ends with the code's description from
 * BillingHelper.
 */
package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.billing;

/**
 * A billing response code with its message; 0 is success.
 */
public class BillingResult {
    public final int response;
    public final String message;

    public BillingResult(int response, String message) {
        this.response = response;
        // A blank message gives only the description, for example -1005 gives "-1005:User
        // cancelled". Otherwise, "User canceled." becomes "User canceled. (response: -1005:User
        // cancelled)".
        this.message = message == null || message.trim().isEmpty()
                ? BillingHelper.getResponseDesc(response)
                : message + " (response: " + BillingHelper.getResponseDesc(response) + ")";
    }

    public boolean isSuccess() {
        return response == BillingHelper.BILLING_RESPONSE_RESULT_OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return "BillingResult: " + message;
    }
}
