/*
 * Wraps a FeedbackRequest as the HttpCallback of its enqueued call; the result tasks reach the
 * request's callback through it.
 */
package aichat.feedback;

import app.loader.HttpCallback;

public final class SubmitCallback implements HttpCallback {
    public final FeedbackRequest request;

    public SubmitCallback(FeedbackRequest feedbackRequest) {
        request = feedbackRequest;
    }
}
