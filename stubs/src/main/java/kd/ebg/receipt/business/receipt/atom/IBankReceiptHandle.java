// Stand-in for the framework's receipt handler interface.
package kd.ebg.receipt.business.receipt.atom;

import kd.ebg.receipt.business.receipt.bank.task.BankReceiptHandleRequest;
import kd.ebg.receipt.business.receipt.bank.task.BankReceiptHandleResponseEB;

public interface IBankReceiptHandle {
  boolean match(BankReceiptHandleRequest request);

  BankReceiptHandleResponseEB doBiz(BankReceiptHandleRequest request);
}
