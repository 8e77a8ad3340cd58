// Stand-in for the framework's download task row.
package kd.ebg.receipt.common.model.receipt;

public class DownloadListTask {
  private Long id;
  private String customId;
  private Integer status;
  private String bankVersionId;

  public Long getId() {
    return id;
  }

  public void setId(Long id) {
    this.id = id;
  }

  public String getCustomId() {
    return customId;
  }

  public void setCustomId(String customId) {
    this.customId = customId;
  }

  public Integer getStatus() {
    return status;
  }

  public void setStatus(Integer status) {
    this.status = status;
  }

  public String getBankVersionId() {
    return bankVersionId;
  }

  public void setBankVersionId(String bankVersionId) {
    this.bankVersionId = bankVersionId;
  }
}
