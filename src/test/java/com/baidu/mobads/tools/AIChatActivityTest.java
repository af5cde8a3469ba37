/*
 * Exercises the chat screen from end to end against a local bot server. Each test opens a
 * ChatScreen, sends messages through it, then checks the chat records and the views of the
 * answers. The server starts once per class; its URL goes into a system property before each test
 * and refusing is switched off, so a test may change either without touching the next. Later tests
 * go below the screen: ExRecyclerView's pull-to-refresh header, the wrapper adapter's shifted
 * notifications, justified text drawing, and clipping in rounded layouts and images.
 */
package com.baidu.mobads.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Looper;
import android.os.SystemClock;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import aichat.feedback.FeedbackDialog;
import botapi.BotApiServer;
import chat.holder.BotResponseViewHolder;
import chat2.ChatRecord;
import com.baidu.mobads.tools.recyclerview.ExRecyclerView;
import com.baidu.mobads.tools.widget.BaseImageView;
import com.baidu.mobads.tools.widget.BaseRelativeLayout;
import com.baidu.mobads.tools.widget.BaseTextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AIChatActivityTest {
    /**
     * One server is shared by every test in the class.
     */
    private static BotApiServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = BotApiServer.start();
        // the reports go to this machine, where nothing answers them
        System.setProperty("dorlavex.report.url", ChatScreen.closedAddress("https") + "/dz.zb");
    }

    @AfterClass
    public static void stopServer() {
        // Stops the server started once for the class.
        server.stop();
    }

    @Before
    public void pointAtServer() {
        // Set before every test because the refusal test points the URL at a closed address.
        System.setProperty("dorlavex.bot.url", server.baseUrl());
        // Undoes a refusal left by an earlier test.
        server.refuse(false);
    }

    @Test
    public void twoMessagesEachShowQuestionAnswerAndRecommendations() {
        ChatScreen screen = ChatScreen.open();
        screen.send("hello world");
        screen.send("今天 天气");

        List<ChatRecord> records = screen.records();
        // Five records: the one the screen opens with, then a question and an answer for each of
        // the two messages.
        assertEquals(5, records.size());
        assertEquals("hello world", records.get(1).question);
        // The server's answer quotes the question it was given.
        assertTrue(records.get(2).answer, records.get(2).answer.contains("「hello world」"));
        // The server gives one recommendation per word, so "hello world" yields two.
        assertEquals("[「hello」是什么意思？, 「world」是什么意思？]", records.get(2).items.toString());
        assertEquals("今天 天气", records.get(3).question);
        assertTrue(records.get(4).answer, records.get(4).answer.contains("第 2 个问题"));

        // the list has scrolled to the last answer, which shows the recommendations and the feedback
        LinearLayoutManager layout = (LinearLayoutManager) screen.activity.recyclerView.getLayoutManager();
        // The last visible position equals the record count rather than count minus one, because
        // the refresh header takes row 0.
        assertEquals(records.size(), layout.findLastVisibleItemPosition());
        BotResponseViewHolder answer = screen.lastAnswer();
        assertEquals(records.get(4).answer, answer.answerText.getText().toString());
        assertEquals(View.VISIBLE, answer.problemView.getVisibility());
        // The answer view shows the second recommendation in its second slot.
        assertEquals(records.get(4).items.get(1), answer.problemView.secondText.getText().toString());
        assertEquals(View.VISIBLE, answer.feedbackLayout.getVisibility());
    }

    @Test
    public void tappingARecommendationSendsIt() {
        ChatScreen screen = ChatScreen.open();
        screen.send("why sky blue");
        // Reads the first recommendation before tapping it.
        String recommended = screen.lastAnswer().problemView.firstText.getText().toString();

        screen.lastAnswer().problemView.firstItem.performClick();
        // The tap sends a message, so the test waits for the server's reply.
        screen.awaitReply();

        List<ChatRecord> records = screen.records();
        // The tapped recommendation becomes the next question, at index 3 after the first
        // exchange.
        assertEquals(recommended, records.get(3).question);
        assertTrue(records.get(4).answer.contains("「" + recommended + "」"));
    }

    @Test
    public void likeAndDislikeMarkTheAnswerAndCarryItsQuestion() {
        ChatScreen screen = ChatScreen.open();
        screen.send("hello");
        BotResponseViewHolder answer = screen.lastAnswer();

        // Like sets the feedback to 1 and turns the like icon on.
        answer.likeButton.performClick();
        assertEquals(R.drawable.ic_chat_like_on, shadowOf(answer.likeButton.getDrawable()).getCreatedFromResId());
        assertEquals(1, screen.activity.reportEvent.feedback);
        assertEquals("hello", screen.activity.reportEvent.question);

        // Dislike sets the feedback to 0, turns like off and opens the feedback dialog; the
        // question stays attached.
        answer.dislikeButton.performClick();
        assertEquals(R.drawable.ic_chat_dislike_on, shadowOf(answer.dislikeButton.getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.ic_chat_like_off, shadowOf(answer.likeButton.getDrawable()).getCreatedFromResId());
        assertEquals(0, screen.activity.reportEvent.feedback);
        assertEquals("hello", screen.activity.reportEvent.question);
        assertTrue(ShadowDialog.getLatestDialog() instanceof FeedbackDialog);
    }

    @Test
    public void dislikeDialogSubmitsReasonsAndText() {
        ChatScreen screen = ChatScreen.open();
        screen.send("hello");
        screen.lastAnswer().dislikeButton.performClick();
        FeedbackDialog dialog = (FeedbackDialog) ShadowDialog.getLatestDialog();
        // Submit gets no click listener until a reason is chosen.
        assertFalse("nothing chosen yet", dialog.submitButton.hasOnClickListeners());
        // the text field takes multi-line text
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE, dialog.inputEditText.getInputType());

        // Reasons sit two to a row, so the fourth is in row 1 at column 1.
        LinearLayout rows = dialog.findViewById(R.id.error_container);
        TextView first = (TextView) ((LinearLayout) rows.getChildAt(0)).getChildAt(0);
        TextView fourth = (TextView) ((LinearLayout) rows.getChildAt(1)).getChildAt(1);
        first.performClick();
        fourth.performClick();
        dialog.inputEditText.setText("太长了");
        // Submitting closes the dialog and writes the reasons into the report.
        dialog.submitButton.performClick();

        assertFalse(dialog.isShowing());
        // the chosen reasons, in no set order, then the text
        String reason = screen.activity.reportEvent.feedbackReason;
        // The chosen reasons are joined with commas in either order, with the typed text last.
        assertTrue(reason, reason.equals(first.getText() + "," + fourth.getText() + ",太长了")
                || reason.equals(fourth.getText() + "," + first.getText() + ",太长了"));
        assertEquals(0, screen.activity.reportEvent.feedback);
    }

    @Test
    public void emptyMessageIsNotSent() {
        ChatScreen screen = ChatScreen.open();
        // The send control stays hidden while the input is empty.
        assertFalse(screen.sendShown());
        screen.type("hi");
        assertTrue(screen.sendShown());
        // Clearing the text hides it again.
        screen.type("");
        assertFalse(screen.sendShown());
        // Only the opening record exists, so nothing was sent.
        assertEquals(1, screen.records().size());
    }

    @Test
    public void aRefusingServerShowsTheErrorOnce() throws Exception {
        ChatScreen screen = ChatScreen.open();
        // The server now answers with an HTTP error.
        server.refuse(true);
        screen.send("hello");
        // an HTTP error, then a server that takes no connection: one error record each
        System.setProperty("dorlavex.bot.url", ChatScreen.closedAddress("http"));
        screen.send("hello again");
        // The failures come from another thread, so real time passes before idling runs the posted
        // callbacks; a repeated report of the same failure would add a second error record.
        Thread.sleep(300); // time for a second report of the same failure to arrive
        shadowOf(Looper.getMainLooper()).idle();

        List<ChatRecord> records = screen.records();
        // Seven records are the opening one plus three for each failed send; state 2 marks the
        // failure record, last of each send's three.
        assertEquals(7, records.size());
        assertEquals(2, records.get(3).state);
        assertTrue(records.get(3).answer, records.get(3).answer.startsWith("模型请求失败"));
        assertEquals(2, records.get(6).state);
        // The connection failure carries the exception's message, which names the failed connect.
        assertTrue(records.get(6).answer, records.get(6).answer.contains("Connect"));

        // a screen that cannot open its session closes with one toast
        ShadowToast.reset();
        // The URL still points at the closed address, so this screen cannot open its session.
        ChatScreen closed = ChatScreen.open();
        Thread.sleep(300); // time for a second report of the same failure to arrive
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(closed.activity.isFinishing());
        // One toast, even if the failure was reported twice.
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void aPullRefreshesAndTheNextPullReachesTheHeaderAgain() {
        ChatScreen screen = ChatScreen.open();
        ExRecyclerView list = screen.activity.recyclerView;
        // Eight extra rows give the list content below the header.
        for (int i = 0; i < 8; i++) {
            screen.activity.chatList.addItem(new ChatRecord("q" + i, null, null));
        }
        pull(list);
        // Releasing at y 260 ends a 160 px drag and starts the refresh.
        list.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 260));
        // 500 ms of virtual time let the header finish hiding.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // A header height of 0 means the refresh ended and the header is fully hidden.
        assertEquals(0, list.mRefreshHeader.getVisibleHeight());

        pull(list);
        // A second pull opens the header again, so the first pull left no state that blocks it.
        assertTrue(list.mRefreshHeader.getVisibleHeight() > 0);
    }

    @Test
    public void aMoveAndTheChangesAfterAReattachReachTheList() {
        ChatScreen screen = ChatScreen.open();
        ExRecyclerView list = screen.activity.recyclerView;
        screen.activity.chatList.addItem(new ChatRecord("q", null, null));
        List<String> seen = new ArrayList<>();
        // Watches the wrapper adapter, whose positions are shifted by the header.
        list.mWrapperAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeChanged(int start, int count) {
                seen.add("changed " + start + " " + count);
            }

            @Override
            public void onItemRangeInserted(int start, int count) {
                seen.add("inserted " + start + " " + count);
            }

            @Override
            public void onItemRangeMoved(int from, int to, int count) {
                seen.add("moved " + from + " " + to + " " + count);
            }
        });
        // The inner move of 0 to 1 reaches the wrapper as 1 to 2.
        screen.activity.chatList.notifyItemMoved(0, 1);
        ViewGroup parent = (ViewGroup) list.getParent();
        // Detaching and reattaching the list checks that changes made after the reattach are still
        // forwarded.
        parent.removeView(list);
        parent.addView(list);
        // q2 goes in at inner position 2 (opening record and q before it), so it reaches the
        // wrapper as position 3.
        screen.activity.chatList.addItem(new ChatRecord("q2", null, null));
        // rows are shifted past the refresh header
        assertEquals(Arrays.asList("moved 1 2 1", "inserted 3 1"), seen);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void justifiedTextKeepsEachLetterWithinThePadding() {
        BaseTextView text = new BaseTextView(RuntimeEnvironment.getApplication(), null);
        // With a width of 120 and right padding of 6, every drawn piece must lie between x 4 and x
        // 114; the 0.01 allows for float rounding.
        text.setPadding(4, 0, 6, 0);
        text.setText("  abcdefghij klmnopqrst uvwxyz");
        text.measure(View.MeasureSpec.makeMeasureSpec(120, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        text.layout(0, 0, 120, text.getMeasuredHeight());
        StringBuilder drawn = new StringBuilder();
        // onDraw is called directly with a canvas that records each drawText piece and checks its
        // position.
        text.onDraw(new Canvas() {
            @Override
            public void drawText(String s, float x, float y, Paint paint) {
                drawn.append(s);
                assertTrue(s + " at " + x, x >= 4 && x + paint.measureText(s) <= 114.01f);
            }
        });
        // the two leading spaces are drawn as one
        assertEquals(" abcdefghij klmnopqrst uvwxyz", drawn.toString());
    }

    @Test
    public void roundedGroupsAndImagesClipWhatTheyDraw() {
        Context app = RuntimeEnvironment.getApplication();
        // a child declared 0 high stays 0 high
        BaseRelativeLayout group = new BaseRelativeLayout(app);
        View child = new View(app);
        // RatioLayoutParams with a height of 0 must not be scaled into a nonzero height.
        group.addView(child, new BaseRelativeLayout.RatioLayoutParams(100, 0));
        FrameLayout parent = new FrameLayout(app);
        parent.addView(group, new FrameLayout.LayoutParams(200, 200));
        parent.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        assertEquals(0, child.getMeasuredHeight());

        // the corners clip the background, and a group without one
        Arrays.fill(group.cornerRadii, 10f);
        // A color background is drawn as a rect, which is why "rect" follows the first clip.
        group.setBackgroundColor(Color.RED);
        parent.layout(0, 0, 200, 200);
        List<String> ops = new ArrayList<>();
        // This canvas records only clips and rects.
        Canvas canvas = new Canvas() {
            @Override
            public boolean clipPath(Path path) {
                return ops.add("clip");
            }

            @Override
            public void drawRect(Rect rect, Paint paint) {
                ops.add("rect");
            }
        };
        // With the background: clip, then rect. Without it: only the clip, so the corners clip a
        // group that has no background too.
        parent.draw(canvas);
        group.setBackground(null);
        parent.draw(canvas);
        assertEquals(Arrays.asList("clip", "rect", "clip"), ops);

        // an image laid out smaller clips to its new size only
        BaseImageView image = new BaseImageView(app);
        Arrays.fill(image.mCornerRadii, 10f);
        // A second, smaller layout must rebuild the clip path, not keep the 100 by 100 one.
        image.layout(0, 0, 100, 100);
        image.layout(0, 0, 50, 50);
        RectF bounds = new RectF();
        image.mClipPath.computeBounds(bounds, true);
        // The path bounds follow the last layout, 50 by 50.
        assertEquals(new RectF(0, 0, 50, 50), bounds);
    }

    // scrolls to the top, then drags down from there
    private static void pull(ExRecyclerView list) {
        // Scrolls to the top and idles so the scroll settles before the touches.
        list.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idle();
        // A down at y 100, then moves to 160 and 260, drag the list down 160 px in all.
        list.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100));
        list.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 160));
        list.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 260));
    }

    private static MotionEvent touch(int action, float y) {
        long now = SystemClock.uptimeMillis();
        // The down and event times are the same instant; x stays 100 and the meta state is 0.
        return MotionEvent.obtain(now, now, action, 100, y, 0);
    }
}
