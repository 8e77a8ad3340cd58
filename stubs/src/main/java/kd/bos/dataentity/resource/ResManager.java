// Stand-in for the framework's ResManager: returns the default-language text.
package kd.bos.dataentity.resource;

public class ResManager {
  public static String loadKDString(String text, String resId, String project, Object... args) {
    return text;
  }
}
