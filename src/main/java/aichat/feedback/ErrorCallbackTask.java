/*
 * Runnable that passes a stored failure message to the request's callback when it runs, and does
 * nothing if no callback is set.
 */
package aichat.feedback;

public final class ErrorCallbackTask implements Runnable {
    public final SubmitCallback submitCallback;
    public final String message;

    @Override
    public final void run() {
        FeedbackRequest.Callback callback = submitCallback.request.callback;
        if (callback != null) {
            callback.onFailure(message);
        }
    }

    public ErrorCallbackTask(SubmitCallback submitCallback, int unused, String message) {
        this.submitCallback = submitCallback;
        this.message = message;
    }
}
