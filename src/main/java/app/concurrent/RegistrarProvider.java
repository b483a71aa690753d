package app.concurrent;

import com.google.firebase.components.ComponentRegistrar;
import com.google.firebase.inject.Provider;

import core.CoreInstance;

import platform.PlatformInfo;

/** Provides the stored registrar, or a new object built from the stored value. */
public final class RegistrarProvider implements Provider {

  public final Object value;
  public final int type;

  public RegistrarProvider(int type, Object value) {
    this.type = type;
    this.value = value;
  }

  /**
   * Type 0 returns the stored registrar; any other type builds a new PlatformInfo on every call.
   */
  @Override
  public final Object get() {
    switch (type){
      case 0:
        return (ComponentRegistrar) value;

      default: {
        return new PlatformInfo((CoreInstance) value);
      }

    }
  }
}
