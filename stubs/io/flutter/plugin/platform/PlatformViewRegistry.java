// Stand-in for the Flutter embedding (not the real engine): where plug-ins register view factories.
package io.flutter.plugin.platform;

public interface PlatformViewRegistry {
    /** Returns false when viewTypeId is already registered. */
    boolean registerViewFactory(String viewTypeId, PlatformViewFactory factory);
}
