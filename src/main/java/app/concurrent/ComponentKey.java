package app.concurrent;

/** Names what a component provides: the class it is looked up by. */
public final class ComponentKey<T> {
  public final Class<T> type;

  private ComponentKey(Class<T> type) {
    this.type = type;
  }

  public static <T> ComponentKey<T> of(Class<T> type) {
    return new ComponentKey<>(type);
  }

  @Override
  public boolean equals(Object other) {
    return other instanceof ComponentKey && ((ComponentKey<?>) other).type == type;
  }

  @Override
  public int hashCode() {
    return type.hashCode();
  }

  @Override
  public String toString() {
    return type.getName();
  }
}
