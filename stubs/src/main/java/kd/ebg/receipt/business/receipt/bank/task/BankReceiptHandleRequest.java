// Stand-in for the framework's handler request.
package kd.ebg.receipt.business.receipt.bank.task;

import java.time.LocalDate;

public class BankReceiptHandleRequest {
  private long taskId;
  private Integer taskStatus;
  private String bankVersionId;
  private String accNo;
  private LocalDate transDate;
  private String bankLoginId;

  public long getTaskId() {
    return taskId;
  }

  public void setTaskId(long taskId) {
    this.taskId = taskId;
  }

  public Integer getTaskStatus() {
    return taskStatus;
  }

  public void setTaskStatus(Integer taskStatus) {
    this.taskStatus = taskStatus;
  }

  public String getBankVersionId() {
    return bankVersionId;
  }

  public void setBankVersionId(String bankVersionId) {
    this.bankVersionId = bankVersionId;
  }

  public String getAccNo() {
    return accNo;
  }

  public void setAccNo(String accNo) {
    this.accNo = accNo;
  }

  public LocalDate getTransDate() {
    return transDate;
  }

  public void setTransDate(LocalDate transDate) {
    this.transDate = transDate;
  }

  public String getBankLoginId() {
    return bankLoginId;
  }

  public void setBankLoginId(String bankLoginId) {
    this.bankLoginId = bankLoginId;
  }
}
