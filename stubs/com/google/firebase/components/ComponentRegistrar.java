// Stand-in for Firebase components: a source of components for a registry.
package com.google.firebase.components;

import app.concurrent.ComponentHolder;

import java.util.List;

public interface ComponentRegistrar {
    List<ComponentHolder> getComponents();
}
