// Stand-in for the framework's EBExceiptionUtil: builds the service exception that callers throw.
package kd.ebg.egf.common.exception;

public class EBExceiptionUtil {
  public static RuntimeException serviceException(String message, Throwable cause) {
    return new RuntimeException(message, cause);
  }
}
