/*
 * Holds the bot response holder it belongs to, and is set as that holder's problem click listener
 * on each bind.
 */
package chat.holder;

import com.baidu.mobads.tools.aichat.RecommendProblemView;

public final class ProblemClickForwarder implements RecommendProblemView.ProblemClickListener {
    public final BotResponseViewHolder holder;

    public ProblemClickForwarder(BotResponseViewHolder holder) {
        this.holder = holder;
    }
}
