// Stand-in for the framework's bank-login receipt API: reads <receipt.api.url>/<accNo>/<yyyyMMdd>/<fileName>.
package kd.ebg.receipt.business.receipt.utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.LocalDate;

import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.utils.LocalDateUtil;
import kd.ebg.receipt.common.framework.receipt.util.FileStorageUtil;

public class BankReceiptApiUtil {
  private final String accNo;
  private final String date;

  public BankReceiptApiUtil(String accNo, LocalDate transDate) {
    this.accNo = accNo;
    this.date = LocalDateUtil.formatDate(transDate);
  }

  public boolean downloadReceiptFile(String fileName) throws IOException {
    URL url = new URL(System.getProperty("receipt.api.url") + "/" + accNo + "/" + date + "/" + fileName);
    String bakPath = FileStorageUtil.getFileBakPathByAccNoAndDate(EBContext.getContext().getBankVersionID(), accNo, date);
    File target = new File(bakPath, fileName);
    try (InputStream in = url.openStream()) {
      target.getParentFile().mkdirs();
      Files.copy(in, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
      return true;
    } catch (FileNotFoundException e) {
      return false;
    }
  }
}
