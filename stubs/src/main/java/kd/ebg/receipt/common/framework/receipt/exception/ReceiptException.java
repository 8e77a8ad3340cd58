// Stand-in for the framework's ReceiptException.
package kd.ebg.receipt.common.framework.receipt.exception;

public class ReceiptException extends RuntimeException {
  public ReceiptException(String message) {
    super(message);
  }

  public ReceiptException(Throwable cause) {
    super(cause);
  }
}
