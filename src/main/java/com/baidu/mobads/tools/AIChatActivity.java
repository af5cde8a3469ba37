/*
 * Runs a chat screen against a bot service. onCreate reports an entry event, posts an init request
 * whose reply supplies the session id, wires the close button, input bar and list, and adds a
 * welcome record. Every question, typed or tapped from a recommendation, goes through sendMessage,
 * which adds the question and a pending answer record, then posts the question with the session
 * id. The reply fills in that same record, and a failure appends a separate record. sendMessage
 * needs the init reply to have set sessionId first, and onDestroy reports the visit with its enter
 * and quit times.
 */
package com.baidu.mobads.tools;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;

import chat.ChatAdapter;
import chat.holder.BaseViewHolder;

import com.baidu.mobads.tools.recyclerview.ExRecyclerView;
import com.baidu.mobads.tools.widget.AIChatInputView;

import aichat.feedback.FeedbackRequest;

import chat2.ChatRecord;
import chat2.JsonChatRecord;

import refresh.HeaderFooterAdapter;
import refresh.OnRecyclerEventListener;
import refresh.RefreshHeader;

import cn.dorlavex.app.activity.PrivacyWebViewActivity;

import ads.ui.EventReporter;
import ads.ui.ReportInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AIChatActivity extends AppCompatActivity {

    /**
     * Empty until the init reply arrives; sendMessage treats empty as not ready.
     * optString("session_id") yields "" when the field is missing, so such a reply keeps every
     * send refused.
     */
    public String sessionId = "";

    /**
     * Set in onCreate and read again in onDestroy, so both reports carry the same enter time.
     */
    public Long startTime;
    public AIChatInputView inputView;
    public ExRecyclerView recyclerView;
    /**
     * Receives every record: the welcome, each question, pending, refused and failed answers. The
     * answer holders reach this activity through its callback.
     */
    public ChatAdapter chatList;
    /**
     * The feedback being given on an answer: a like or dislike stores it here, and the feedback
     * dialog completes and reports it.
     */
    public ReportInfo reportEvent;

    /**
     * The bot API's address for a path: the system property dorlavex.bot.url, when set, replaces
     * the service's own base URL (a local server in the start and the tests).
     */
    public static String botUrl(String path) {
        return System.getProperty("dorlavex.bot.url", "https://bot-api.example") + path;
    }

    /**
     * Returns true only once the request is handed to send(), whatever its later outcome. It
     * returns false when the session is not ready or a JSONException stops it. The result goes
     * back to the input bar's send listener.
     */
    public final boolean sendMessage(final String question) {
        // Added before the session check, so the question shows in the list even when the send is
        // refused.
        ChatRecord qaRecord = new ChatRecord(question, null, null);
        chatList.addItem(qaRecord);

        // 发送请求
        try {
            // A local that hides the field of the same name. Both callbacks capture it and set
            // status 1 for an answer or 2 for a failure; status 0 is used for a refused send. All
            // three are reported with type 3.
            final ReportInfo reportEvent = new ReportInfo();
            reportEvent.question = question;

            // 封装参数json
            final JSONObject body = new JSONObject();
            try {
                body.put("root_scene", "YOUR_ROOT_SCENE_ID");
                JSONArray subScene = new JSONArray();
                subScene.put("YOUR_SUB_SCENE_ID");
                body.put("sub_scenes", subScene);
                body.put("extend", new JSONObject());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Guards against a send before the init reply. The user gets an in-list message and no
            // request is made.
            if (TextUtils.isEmpty(this.sessionId)) {
                reportEvent.status = 0;

                // 会话尚未初始化完成
                JsonChatRecord errorRecord = new JsonChatRecord(
                        new JSONObject().put("chat_ans_text", "还在初始化中，请稍后再试"));
                errorRecord.state = 0;
                // 通知记录更新
                for (ChatRecord.Listener listener : errorRecord.listeners) {
                    listener.onRecordChanged(errorRecord);
                }
                for (ChatRecord.Listener listener : errorRecord.listeners) {
                    listener.onRecordChanged(errorRecord);
                }
                // The refusal is appended after the question, and the method ends here with status
                // 0 reported.
                chatList.addItem(errorRecord);
                EventReporter.reportFeedbackEvent(this, reportEvent, 3);
                return false;
            }

            // 显示等待动画
            // The record carries the question too, so the feedback on its answer reports it.
            final JsonChatRecord loadingRecord = new JsonChatRecord(
                    new JSONObject().put("chat_ans_text", "回答加载中...").put("chat_user_text", question));
            // state 0 marks pending. The success path sets 1 on this same record, and the failure
            // record uses 2.
            loadingRecord.state = 0;
            for (ChatRecord.Listener listener : loadingRecord.listeners) {
                listener.onRecordChanged(loadingRecord);
            }
            for (ChatRecord.Listener listener : loadingRecord.listeners) {
                listener.onRecordChanged(loadingRecord);
            }
            // The callbacks keep a reference to this object, so the success path updates this list
            // item instead of adding a new one.
            chatList.addItem(loadingRecord);

            // 实际请求参数
            body.put("chat_req_text", question);
            // The question fields go into the same body that already holds the scene fields.
            body.put("session_id", this.sessionId);
            body.put("query_type", 0);

            // 封装请求
            FeedbackRequest feedback =
                    new FeedbackRequest();
            feedback.url = botUrl("/v2/aigc/bot/once_chat");
            // Both timeouts are 60000 ms, that is 60 s for connecting and 60 s for reading.
            feedback.connectTimeout = 60000;
            feedback.readTimeout = 60000;
            feedback.body = body;
            feedback.callback = new FeedbackRequest.Callback() {
                public void onSuccess(FeedbackRequest.Response response) {
                    JSONObject data = response.data;
                    // A reply without data does nothing: the record stays pending with its loading
                    // text and no report is sent.
                    if (data != null) {
                        try {
                            String answer = data.optString("chat_res_text", "");

                            JSONObject resJSON = new JSONObject();
                            // An empty or missing chat_res_text is replaced by a fixed "no answer"
                            // text. For example, "" becomes 暂无回答, and "Hi" stays "Hi".
                            resJSON.put("chat_ans_text", TextUtils.isEmpty(answer) ? "暂无回答" : answer);

                            JSONObject extend = data.optJSONObject("extend");
                            if (extend != null) {
                                // When extend has no such array, put with a null value stores no
                                // key, so the later optJSONArray gets null.
                                resJSON.put("recommend_query_list", extend.optJSONArray("recommend_query_list"));
                            }

                            loadingRecord.answer = resJSON.getString("chat_ans_text"); // 更新请求回答
                            // State 1 marks the pending record as answered, in place of the 0 it
                            // was given.
                            loadingRecord.state = 1; // 更新请求状态
                            for (ChatRecord.Listener listener : loadingRecord.listeners) {
                                listener.onRecordChanged(loadingRecord);
                            }

                            reportEvent.status = 1;

                            // 更新推荐问题
                            JSONArray recommendList = resJSON.optJSONArray("recommend_query_list");
                            // Items are replaced only by a non-empty list; a missing or empty list
                            // leaves them as they were. For example, ["A","B"] gives items A and
                            // B, in order.
                            if (recommendList != null && recommendList.length() > 0) {
                                loadingRecord.items.clear();
                                for (int i = 0; i < recommendList.length(); i++) {
                                    loadingRecord.items.add(recommendList.optString(i));
                                }
                            }

                            ChatAdapter adapter = AIChatActivity.this.chatList;
                            // Position is -1 once the record has left the list; the set is then
                            // skipped.
                            int position = adapter.items.indexOf(loadingRecord);
                            if (position != -1) {
                                adapter.items.set(position, loadingRecord);
                            }
                            for (ChatRecord.Listener listener : loadingRecord.listeners) {
                                listener.onRecordChanged(loadingRecord);
                            }

                            EventReporter.reportFeedbackEvent(AIChatActivity.this, reportEvent, 3);
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                }

                // The pending record is left as it is, still in state 0 with its loading text. The
                // error text is joined directly after the fixed failure prefix.
                public void onFailure(String error) {
                    try {
                        JSONObject finalRecord =
                                new JSONObject().put("chat_ans_text", "模型请求失败" + error);

                        JsonChatRecord finalChatRecord = new JsonChatRecord(finalRecord);
                        // State 2 marks a failure record, set apart from 0 for pending and 1 for
                        // answered.
                        finalChatRecord.state = 2;
                        for (ChatRecord.Listener listener : finalChatRecord.listeners) {
                            listener.onRecordChanged(finalChatRecord);
                        }

                        reportEvent.status = 2;
                        for (ChatRecord.Listener listener : finalChatRecord.listeners) {
                            listener.onRecordChanged(finalChatRecord);
                        }

                        AIChatActivity.this.chatList.addItem(finalChatRecord);
                        EventReporter.reportFeedbackEvent(AIChatActivity.this, reportEvent, 3);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            };
            feedback.send();
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_ai_chat);

        Log.d("AIChatActivity: Version", "3.1");

        // Type 1 is the entry report and carries only the enter time.
        ReportInfo initReportEvent = new ReportInfo();
        this.startTime = System.currentTimeMillis();
        initReportEvent.enterTime = this.startTime;
        EventReporter.reportFeedbackEvent(AIChatActivity.this, initReportEvent, 1);

        // 封装参数json
        JSONObject body = new JSONObject();
        try {
            body.put("root_scene", "YOUR_ROOT_SCENE_ID");
            JSONArray subScene = new JSONArray();
            subScene.put("YOUR_SUB_SCENE_ID");
            body.put("sub_scenes", subScene);
            body.put("extend", new JSONObject());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // 初始化session
        FeedbackRequest feedback =
                new FeedbackRequest();
        feedback.url = botUrl("/v2/aigc/bot/init");
        feedback.connectTimeout = 60000;
        feedback.readTimeout = 60000;
        feedback.body = body;
        feedback.callback = new FeedbackRequest.Callback() {
            public void onSuccess(FeedbackRequest.Response response) {
                if (response.data != null) {
                    // Only this reply sets sessionId, which opens sendMessage to new questions.
                    sessionId = response.data.optString("session_id");
                }
            }

            public void onFailure(String error) {
                // The screen closes when init fails. The toast uses the application context, which
                // stays valid after finish().
                finish();
                String text = "初始化失败, 错误:" + error;
                Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT).show();
            }
        };
        feedback.send();

        findViewById(R.id.chat_btn_close)
                .setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        finish();
                    }
                });

        this.inputView = findViewById(R.id.chat_input);
        this.inputView.setOnSendButtonListener(new AIChatInputView.OnSendListener() {
            public boolean onSend(String content) {
                // The input bar gets back sendMessage's true or false.
                return AIChatActivity.this.sendMessage(content);
            }
        });

        // 滚动控件
        this.recyclerView = findViewById(R.id.chat_rc_view);
        // The header's refresh is ended at once by ChatRecyclerCallback.onRefreshing, so no data
        // is fetched.
        this.recyclerView.setRefreshHeader(new RefreshHeader(getApplicationContext()));
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        this.recyclerView.setLayoutManager(layoutManager);
        // Fills the list from the bottom, so short chats sit next to the input bar.
        this.recyclerView.setStackFromEnd(true);

        // 对话列表
        this.chatList = new ChatAdapter();
        this.chatList.callback = new ChatListCallback(this);
        // The adapter is wrapped for header and footer rows, while records are still added through
        // chatList itself.
        this.recyclerView.setAdapter(new HeaderFooterAdapter(this.chatList));
        this.recyclerView.setOnRecyclerEventListener(new ChatRecyclerCallback(this));

        // 欢迎信息
        String welcome = this.getResources().getString(R.string.mobads_chat_welcome);
        JSONObject json = new JSONObject();
        try {
            json.put("chat_ans_text", welcome);
        } catch (JSONException jsonException) {
            // A failure here is rethrown unchecked and stops onCreate.
            throw new RuntimeException(jsonException);
        }
        final JsonChatRecord qaRecord = new JsonChatRecord(json);
        // The welcome text is always the list's first record.
        chatList.addItem(qaRecord);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Type 2 is the leave report. Quit minus enter gives the visit length; for example 1000
        // and 61000 mean 60 s.
        ReportInfo initReportEvent = new ReportInfo();
        initReportEvent.enterTime = this.startTime;
        initReportEvent.quitTime = System.currentTimeMillis();
        EventReporter.reportFeedbackEvent(AIChatActivity.this, initReportEvent, 2);
    }

    /**
     * The chat list's callback. The answer holders reach the activity through it, for the feedback.
     */
    public static final class ChatListCallback implements BaseViewHolder.ChatCallback {

        /**
         * Holds the activity so holders can send questions and open pages through it.
         */
        public final AIChatActivity activity;

        public ChatListCallback(AIChatActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onSendMsg(String msg) {
            // The true or false from sendMessage is dropped here.
            activity.sendMessage(msg);
        }

        // The app's web screen shows the video page; it has no use for the ad token and logo.
        public void onVideoMsg(String videoUrl, String adToken, String logoUrl, String title){
            // Only a non-empty URL opens the page, and the title goes along as the page's title
            // extra.
            if(videoUrl != null && !TextUtils.isEmpty(videoUrl)){
                activity.startActivity(new Intent(activity, PrivacyWebViewActivity.class)
                        .putExtra(PrivacyWebViewActivity.EXTRA_URL, videoUrl)
                        .putExtra(PrivacyWebViewActivity.EXTRA_TITLE, title));
            }
        }
    }

    /**
     * The chat list's event listener. A touch on the list reaches the input bar through it, to
     * hide the keyboard.
     */
    public static final class ChatRecyclerCallback implements OnRecyclerEventListener {
        public final AIChatActivity activity;

        public ChatRecyclerCallback(AIChatActivity activity) {
            this.activity = activity;
        }

        public void onRefreshing() {
            // Pull-to-refresh ends at once and nothing is loaded.
            activity.recyclerView.loadMoreComplete();
        }

        public void onLoadingMore() {}

        public void onItemClick(int position) {}
    }

}
