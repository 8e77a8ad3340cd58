// Stand-in for the framework's EBGStringUtils.
package kd.ebg.receipt.common.core.utils;

public class EBGStringUtils {
  public static boolean isEmpty(String text) {
    return text == null || text.isEmpty();
  }

  public static boolean isNotEmpty(String text) {
    return !isEmpty(text);
  }
}
