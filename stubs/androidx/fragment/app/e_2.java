// Stand-in for a library internal (fragment default special effects): the controller and its transition info.
package androidx.fragment.app;

public class e_2 extends M_2 {
    public static class g_2 {
    }
}
