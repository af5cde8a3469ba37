/*
 * Runnable that routes a parsed response to the request's callback: code 0 goes to onSuccess with
 * the whole response, and any other code goes to onFailure with the response message.
 */
package aichat.feedback;

public final class ResponseCallbackTask implements Runnable {
    public final SubmitCallback submitCallback;
    public final FeedbackRequest.Response response;

    @Override
    public final void run() {
        FeedbackRequest.Callback callback = submitCallback.request.callback;
        if (callback != null) {
            FeedbackRequest.Response resp = response;
            // A body that failed to parse keeps code -1 and message "", so it reaches onFailure
            // with an empty message.
            if (resp.code == 0) {
                callback.onSuccess(resp);
                return;
            }
            callback.onFailure(resp.message);
        }
    }

    public ResponseCallbackTask(SubmitCallback submitCallback, FeedbackRequest.Response response) {
        this.submitCallback = submitCallback;
        this.response = response;
    }
}
