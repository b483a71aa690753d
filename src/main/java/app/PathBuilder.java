package app;

/** Joins path segments with exactly one '/' between them. */
public final class PathBuilder {
  private PathBuilder() {
  }

  public static String join(String first, String second) {
    return first.replaceAll("/+$", "") + "/" + second.replaceAll("^/+", "");
  }
}
