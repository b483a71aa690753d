// Stand-in for a library internal (fragment special effects): operations waiting (b) and running (c).
package androidx.fragment.app;

import java.util.ArrayList;
import java.util.List;

public class M_2 {
    public final List<b_2> b = new ArrayList<>();
    public final List<b_2> c = new ArrayList<>();

    /** Applies the operation's final state. */
    public void a(c_2 operation) {
        operation.applied = true;
    }

    public static class c_2 {
        public boolean applied;
        public final List<e_2.g_2> completedTransitions = new ArrayList<>();

        /** Records that one of the operation's transitions has completed. */
        public void c(e_2.g_2 transition) {
            completedTransitions.add(transition);
        }
    }

    public static class b_2 extends c_2 {
    }
}
