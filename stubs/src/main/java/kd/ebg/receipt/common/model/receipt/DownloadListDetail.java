// Stand-in for the framework's download detail row.
package kd.ebg.receipt.common.model.receipt;

import java.time.LocalDate;

public class DownloadListDetail {
  private Long refId;
  private String fileName;
  private String fileLink;
  private Integer status;
  private String expmsg;
  private String bankVersionId;
  private String accNo;
  private LocalDate transDate;
  private String bankLoginId;

  public Long getRefId() {
    return refId;
  }

  public void setRefId(Long refId) {
    this.refId = refId;
  }

  public String getFileName() {
    return fileName;
  }

  public void setFileName(String fileName) {
    this.fileName = fileName;
  }

  public void setFileLink(String fileLink) {
    this.fileLink = fileLink;
  }

  public Integer getStatus() {
    return status;
  }

  public void setStatus(Integer status) {
    this.status = status;
  }

  public String getExpmsg() {
    return expmsg;
  }

  public void setExpmsg(String expmsg) {
    this.expmsg = expmsg;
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
