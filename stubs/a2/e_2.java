/*
 * Stand-in for Play services' multi-processor (see a_2): gives each new item a tracker of its own
 * from the factory, then its updates, and takes it off when the item is gone.
 */
package a2;

import android.util.SparseArray;

public class e_2 {
    private final b_2 mFactory;
    private final SparseArray<f_2> mTrackers = new SparseArray<>();

    private e_2(b_2 factory) {
        mFactory = factory;
    }

    /** The items found in one frame, by tracking id. */
    public void receive(SparseArray<?> items) {
        for (int i = 0; i < items.size(); i++) {
            int id = items.keyAt(i);
            Object item = items.valueAt(i);
            f_2 tracker = mTrackers.get(id);
            if (tracker == null) {
                tracker = mFactory.a(item);
                mTrackers.put(id, tracker);
                tracker.onNewItem(id, item);
            }
            tracker.onUpdate(item);
        }
        for (int i = mTrackers.size() - 1; i >= 0; i--) {
            if (items.indexOfKey(mTrackers.keyAt(i)) < 0) {
                f_2 tracker = mTrackers.valueAt(i);
                mTrackers.removeAt(i);
                tracker.onMissing();
                tracker.onDone();
            }
        }
    }

    /** Makes the tracker of a new item. */
    public interface b_2 {
        f_2 a(Object item);
    }

    public static class a_2 {
        private final b_2 mFactory;

        public a_2(b_2 factory) {
            mFactory = factory;
        }

        public e_2 a() {
            return new e_2(mFactory);
        }
    }
}
