// Stand-in for the framework's per bank login receipt settings.
package kd.ebg.receipt.common.framework.receipt.bank;

public class BankFtpProperties {
  private String receiptAchieveWay;
  private String ftpPath;
  private String ip;
  private int port;
  private String userName;
  private String password;

  public String getReceiptAchieveWay() {
    return receiptAchieveWay;
  }

  public void setReceiptAchieveWay(String receiptAchieveWay) {
    this.receiptAchieveWay = receiptAchieveWay;
  }

  public String getFtpPath() {
    return ftpPath;
  }

  public void setFtpPath(String ftpPath) {
    this.ftpPath = ftpPath;
  }

  public String getIp() {
    return ip;
  }

  public void setIp(String ip) {
    this.ip = ip;
  }

  public int getPort() {
    return port;
  }

  public void setPort(int port) {
    this.port = port;
  }

  public String getUserName() {
    return userName;
  }

  public void setUserName(String userName) {
    this.userName = userName;
  }

  public String getPassword() {
    return password;
  }

  public void setPassword(String password) {
    this.password = password;
  }
}
