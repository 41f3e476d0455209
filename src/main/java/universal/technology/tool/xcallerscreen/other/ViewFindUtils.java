package universal.technology.tool.xcallerscreen.other;

import android.util.SparseArray;
import android.view.View;

public class ViewFindUtils {

    /** Shorthand for {@link View#findViewById(int)}. */
    public static <T extends View> T find(View self, int id) {
        return (T) self.findViewById(id);
    }

    /** Looks up a child view, caching it in a SparseArray kept as the view's tag. */
    public static <T extends View> T hold(View self, int id) {
        SparseArray<View> viewHolder;

        // retrieve the holder stored in the tag
        if ((viewHolder = (SparseArray<View>) self.getTag()) == null) {
            viewHolder = new SparseArray<>();
            self.setTag(viewHolder);
        }
        View childView;

        // retrieve the view
        if ((childView = viewHolder.get(id)) == null) {
            childView = self.findViewById(id);
            viewHolder.put(id, childView);
        }

        return (T) childView;
    }
}
