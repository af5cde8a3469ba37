/*
 * Builds a ChatRecord from the chat_ques_text, chat_ans_text and chat_user_text keys; optString
 * yields an empty string for a missing key.
 */
package chat2;

import org.json.JSONObject;

public final class JsonChatRecord extends ChatRecord {
    public JsonChatRecord(JSONObject json){
        super(json.optString("chat_ques_text"),
                json.optString("chat_ans_text"),
                json.optString("chat_user_text"));
    }
}
