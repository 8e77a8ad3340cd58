// Stand-in for the framework's FileStorageUtil: backup folders below the system property receipt.file.root.
package kd.ebg.receipt.common.framework.receipt.util;

import java.io.File;

public class FileStorageUtil {
  public static String getFileBakPathByAccNoAndDate(String bankVersionId, String accNo, String date) {
    return String.join(File.separator, System.getProperty("receipt.file.root"), bankVersionId, accNo, date);
  }
}
