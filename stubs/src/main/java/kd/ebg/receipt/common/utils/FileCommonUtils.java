// Stand-in for the framework's FileCommonUtils.
package kd.ebg.receipt.common.utils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

public class FileCommonUtils {
  public static File getFileByPath(String path) {
    return new File(path);
  }

  public static boolean moveFile(File file, String dir, String name) {
    try {
      Files.copy(file.toPath(), Paths.get(dir, name), StandardCopyOption.REPLACE_EXISTING);
      return true;
    } catch (IOException e) {
      return false;
    }
  }

  public static boolean deleteFile(String path) {
    return new File(path).delete();
  }
}
