// Stand-in for a library internal (Firebase app core): a named app instance.
package core;

public class CoreInstance {
    public final String name;

    public CoreInstance(String name) {
        this.name = name;
    }
}
