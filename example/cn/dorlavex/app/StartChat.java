/*
 * Tests the AI chat screen end to end: it starts BotApiServer, points the bot and report addresses
 * at it through system properties, and opens ChatScreen. It sends two questions, taps the first
 * item in the answer's problemView, then likes and dislikes the newest answer, giving a reason and
 * text in the feedback dialog. After each it prints the last report event, then lists what the
 * screen shows.
 */
package cn.dorlavex.app;

import android.widget.LinearLayout;
import android.widget.TextView;

import aichat.feedback.FeedbackDialog;
import botapi.BotApiServer;
import chat.holder.BotResponseViewHolder;
import com.baidu.mobads.tools.ChatScreen;
import com.baidu.mobads.tools.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The AI chat screen against the local bot API stand-in: opened by Intent as its host would. */
@RunWith(RobolectricTestRunner.class)
public class StartChat {

    @Test
    public void chat() throws Exception {
        BotApiServer server = BotApiServer.start();
        // The properties are set before ChatScreen.open so the screen picks up these addresses.
        System.setProperty("dorlavex.bot.url", server.baseUrl());
        System.setProperty("dorlavex.report.url", ChatScreen.closedAddress("https") + "/dz.zb");
        try {
            ChatScreen screen = ChatScreen.open();
            screen.send("What is Robolectric?");
            screen.send("Android 测试 怎么 写");
            BotResponseViewHolder answer = screen.lastAnswer();
            answer.problemView.firstItem.performClick();
            screen.awaitReply();

            // The answer is fetched again, since the tap above brought a newer reply.
            answer = screen.lastAnswer();
            answer.likeButton.performClick();
            System.out.println("liked: " + screen.activity.reportEvent.question);
            answer.dislikeButton.performClick();
            FeedbackDialog dialog = (FeedbackDialog) ShadowDialog.getLatestDialog();
            // The first reason is the first child of the first row inside error_container.
            TextView reason = (TextView) ((LinearLayout) ((LinearLayout) dialog.findViewById(R.id.error_container)).getChildAt(0)).getChildAt(0);
            reason.performClick();
            dialog.inputEditText.setText("想要更多例子");
            dialog.submitButton.performClick();
            System.out.println("disliked: " + screen.activity.reportEvent.question + " / " + screen.activity.reportEvent.feedbackReason);

            System.out.println("The chat screen shows:");
            for (String line : screen.shown()) {
                System.out.println("  " + line);
            }
        } finally {
            // The server is stopped even if a step throws.
            server.stop();
        }
    }
}
