// Stand-in for the framework's GZFileUtils: extracts a .zip or a .rar archive.
package kd.ebg.receipt.common.core.utils;

import com.github.junrar.Junrar;
import com.github.junrar.exception.RarException;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Collections;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class GZFileUtils {
  public static boolean unZipFiles(String archivePath, String outDir) {
    File dir = new File(outDir);
    try {
      if (archivePath.endsWith(".rar")) {
        dir.mkdirs();
        Junrar.extract(new File(archivePath), dir);
        return true;
      }
      try (ZipFile zip = new ZipFile(archivePath)) {
        for (ZipEntry entry : Collections.list(zip.entries())) {
          File out = new File(dir, entry.getName());
          if (entry.isDirectory()) {
            out.mkdirs();
          } else {
            out.getParentFile().mkdirs();
            Files.copy(zip.getInputStream(entry), out.toPath(), StandardCopyOption.REPLACE_EXISTING);
          }
        }
      }
      return true;
    } catch (IOException | RarException e) {
      dir.delete();
      return false;
    }
  }
}
