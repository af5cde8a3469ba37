package com.baidu.mobads.tools;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import chat.holder.BotResponseViewHolder;
import chat2.ChatRecord;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Uses the AI chat screen as its user does: opens it by Intent as its host would, types, taps, waits. */
public final class ChatScreen {
    public final AIChatActivity activity;

    private ChatScreen(AIChatActivity activity) {
        this.activity = activity;
    }

    /** Opens the screen and waits until its session is open or it has closed itself. */
    public static ChatScreen open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AIChatActivity.class);
        ChatScreen screen = new ChatScreen(Robolectric.buildActivity(AIChatActivity.class, intent).setup().get());
        waitFor(() -> !screen.activity.sessionId.isEmpty() || screen.activity.isFinishing());
        return screen;
    }

    public void type(String text) {
        ((EditText) activity.findViewById(R.id.chat_input_edit_text)).setText(text);
    }

    public boolean sendShown() {
        return activity.findViewById(R.id.chat_input_send_btn).getVisibility() == View.VISIBLE;
    }

    /** Types the text, taps send and waits for the answer or the error record. */
    public void send(String text) {
        type(text);
        activity.findViewById(R.id.chat_input_send_btn).performClick();
        awaitReply();
    }

    /** Waits until the question just added has its answer or an error record after it. */
    public void awaitReply() {
        int count = records().size();
        ChatRecord pending = records().get(count - 1);
        waitFor(() -> pending.state != 0 || records().size() > count);
    }

    public List<ChatRecord> records() {
        List<ChatRecord> records = new ArrayList<>();
        for (Object record : activity.chatList.items) {
            records.add((ChatRecord) record);
        }
        return records;
    }

    /** The row of the last record; the list shows the refresh header first. */
    public BotResponseViewHolder lastAnswer() {
        return (BotResponseViewHolder) activity.recyclerView.findViewHolderForAdapterPosition(records().size());
    }

    /** The conversation as the screen shows it, one line a record. */
    public List<String> shown() {
        List<String> lines = new ArrayList<>();
        for (ChatRecord record : records()) {
            if (record instanceof chat2.JsonChatRecord) {
                lines.add("bot:  " + record.answer + (record.items.isEmpty() ? "" : "  recommended: " + record.items));
            } else {
                lines.add("user: " + record.question);
            }
        }
        return lines;
    }

    /** An address of this machine where nothing listens. */
    public static String closedAddress(String scheme) throws IOException {
        try (ServerSocket socket = new ServerSocket(0)) {
            return scheme + "://127.0.0.1:" + socket.getLocalPort();
        }
    }

    /** Runs the main looper until the condition holds (the HTTP calls run on other threads). */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
