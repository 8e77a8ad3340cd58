/*
 * Opens, uses and closes the SFTP channels of a bank login, with the settings the framework
 * stores for it as BankFtpProperties.
 */
package kd.ebg.receipt.banks.boc.net.service.receipt.util;

import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.SftpException;

import java.io.File;

import kd.ebg.receipt.common.framework.receipt.bank.BankFtpProperties;
import kd.ebg.receipt.common.framework.receipt.exception.ReceiptException;
import kd.ebg.receipt.common.framework.receipt.util.EBConfigBuilder;

public class SFTPUtils {
  private static final SFTPUtils INSTANCE = new SFTPUtils();

  public static SFTPUtils getInstance() {
    return INSTANCE;
  }

  public boolean isAbort(ChannelSftp sftp) {
    return sftp == null || !sftp.isConnected();
  }

  /**
   * The session runs daemon threads, so a channel that is never closed does not keep the JVM alive.
   */
  public ChannelSftp getSftp(String bankLoginId) {
    BankFtpProperties properties = EBConfigBuilder.getInstance().buildConfig(BankFtpProperties.class, bankLoginId);
    try {
      Session session = new JSch().getSession(properties.getUserName(), properties.getIp(), properties.getPort());
      session.setPassword(properties.getPassword());
      session.setConfig("StrictHostKeyChecking", "no");
      session.setDaemonThread(true);
      session.connect();
      ChannelSftp sftp = (ChannelSftp) session.openChannel("sftp");
      sftp.connect();
      return sftp;
    } catch (JSchException e) {
      throw new ReceiptException(e);
    }
  }

  /**
   * An SftpException is wrapped, so callers find its message, such as "No such file", in the cause.
   */
  public boolean downloadSingleFile(String ftpPath, String fileName, String localFilePath, ChannelSftp sftp) {
    new File(localFilePath).getParentFile().mkdirs();
    try {
      sftp.cd(ftpPath);
      sftp.get(fileName, localFilePath);
      return true;
    } catch (SftpException e) {
      throw new ReceiptException(e);
    }
  }

  public void close(ChannelSftp sftp) {
    if (sftp == null) {
      return;
    }
    try {
      Session session = sftp.getSession();
      sftp.disconnect();
      session.disconnect();
    } catch (JSchException e) {
      throw new ReceiptException(e);
    }
  }
}
