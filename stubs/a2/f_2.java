/*
 * Stand-in for Play services' tracker (see a_2): follows one item, such as a face, from frame to
 * frame.
 */
package a2;

public class f_2 {

    /** The item is seen for the first time. */
    public void onNewItem(int id, Object item) {
    }

    /** The item is seen in a frame. */
    public void onUpdate(Object item) {
    }

    /** The item is not in a frame. */
    public void onMissing() {
    }

    /** The item is gone. */
    public void onDone() {
    }
}
