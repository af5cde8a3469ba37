package aichat.feedback;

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
        if (this.items != null && this.view.f != null && this.view.d != null && this.view.g != null && this.view.e != null) {
            // Copies the items so the size checks and reads below all work on the same snapshot.
            ArrayList<String> validItems = new ArrayList<>();
            Iterator<String> it = this.items.iterator();
            while (it.hasNext()) {
                validItems.add(it.next());
            }
            // The first slot shows item one, or is removed from layout (8 = GONE) when there are
            // no items. Items past the second are ignored.
            if (validItems.size() > 0) {
                this.view.f.setText(validItems.get(0));
                this.view.d.setVisibility(0);
            } else {
                this.view.d.setVisibility(8);
            }
            if (validItems.size() > 1) {
                this.view.g.setText(validItems.get(1));
                this.view.e.setVisibility(0);
            } else {
                this.view.e.setVisibility(8);
            }
        }
    }
}
