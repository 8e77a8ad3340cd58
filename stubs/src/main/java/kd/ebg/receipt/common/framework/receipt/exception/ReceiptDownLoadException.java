// Stand-in for the framework's ReceiptDownLoadException.
package kd.ebg.receipt.common.framework.receipt.exception;

public class ReceiptDownLoadException extends ReceiptException {
  public ReceiptDownLoadException(String message) {
    super(message);
  }
}
