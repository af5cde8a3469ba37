package aichat.feedback;

import android.view.View;

import com.baidu.mobads.tools.aichat.RecommendProblemView;

import java.util.ArrayList;
import java.util.Iterator;

public final class RecommendUpdateTask implements Runnable {
    public final RecommendProblemView view;
    public final ArrayList<String> items;

    public RecommendUpdateTask(RecommendProblemView view, ArrayList<String> items) {
        this.view = view;
        this.items = items;
    }

    // Shows up to two recommended questions, hiding unused slots.
    @Override
    public final void run() {
        // Does nothing unless the item list and all four views are present.
        if (this.items != null && this.view.firstText != null && this.view.firstItem != null && this.view.secondText != null && this.view.secondItem != null) {
            // Copies the items so the size checks and reads below all work on the same snapshot.
            ArrayList<String> validItems = new ArrayList<>();
            Iterator<String> it = this.items.iterator();
            while (it.hasNext()) {
                validItems.add(it.next());
            }
            // The first slot shows item one, or is removed from layout (GONE) when there are
            // no items. Items past the second are ignored.
            if (validItems.size() > 0) {
                this.view.firstText.setText(validItems.get(0));
                this.view.firstItem.setVisibility(View.VISIBLE);
            } else {
                this.view.firstItem.setVisibility(View.GONE);
            }
            if (validItems.size() > 1) {
                this.view.secondText.setText(validItems.get(1));
                this.view.secondItem.setVisibility(View.VISIBLE);
            } else {
                this.view.secondItem.setVisibility(View.GONE);
            }
        }
    }
}
