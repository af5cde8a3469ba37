/*
 * Holds one chat exchange: the question, answer and user text given at construction, a creation
 * time taken then, a state number, a string list and change listeners.
 */
package chat2;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

public class ChatRecord {
    public final ArrayList<String> items		= new ArrayList<>();
    public final long createdTime;					// 这个记录的创建时间
    public int state = 0;
    public String question	= "";
    public String answer	= "";
    public String userText	= "";
    public interface Listener {
        void onRecordChanged(ChatRecord record);
    }
    /**
     * CopyOnWriteArrayList iterators work on a snapshot, so listeners can be added or removed
     * while the list is being walked.
     */
    public final CopyOnWriteArrayList<Listener> listeners	= new CopyOnWriteArrayList<>();

    public ChatRecord(String question, String answer, String userText) {
        this.question	= question;
        this.answer		= answer;
        this.userText	= userText;
        this.createdTime	= System.currentTimeMillis();
    }
}
