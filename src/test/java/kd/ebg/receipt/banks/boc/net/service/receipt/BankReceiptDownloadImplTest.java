/*
 * Drives BankReceiptDownloadImpl end to end against three pieces: a local SFTP server that serves
 * a temporary bank folder, a file: URL that plays the receipt API, and an in-memory Spring host
 * started afresh for each test. startBank runs once to build the archives, start the server and
 * register three bank logins in EBConfigBuilder. startHost then gives each test a new context, so
 * detail rows of one test never reach another, and a new receipt root. Each test builds its rows
 * through task(), calls match or doBiz, and checks the returned names, the saved detail rows, the
 * backup folder or the named download lock.
 */
package kd.ebg.receipt.banks.boc.net.service.receipt;

import static java.util.Collections.singletonList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.sshd.server.SshServer;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

import kd.bos.dlock.DLock;
import kd.ebg.receipt.business.receipt.bank.task.BankReceiptHandleRequest;
import kd.ebg.receipt.business.receipt.entity.TaskStatus;
import kd.ebg.receipt.common.framework.receipt.exception.ReceiptDownLoadException;
import kd.ebg.receipt.common.framework.receipt.exception.ReceiptException;
import kd.ebg.receipt.common.framework.services.receipt.DownloadListDetailService;
import kd.ebg.receipt.common.model.receipt.DownloadListDetail;
import kd.ebg.receipt.example.ReceiptDownloadExample;
import kd.ebg.receipt.stub.sftp.BankSftpServer;

public class BankReceiptDownloadImplTest {
  @ClassRule
  public static TemporaryFolder temp = new TemporaryFolder();
  private static File api;
  private static SshServer server;
  private final BankReceiptDownloadImpl handler = new BankReceiptDownloadImpl();
  private AnnotationConfigApplicationContext context;
  /**
   * Backup folder where FileStorageUtil puts files for bank version BOC_NET, account 6222 and date
   * 20261222, the values every task here uses.
   */
  private File bak;

  @BeforeClass
  public static void startBank() throws IOException {
    File bank = temp.newFolder("bank");
    zip(new File(bank, "a.zip"), "r1.pdf", "r2.pdf");
    zip(new File(bank, "c.zip"), "r4.pdf");
    // The names expected in the unpacking test imply this archive holds r3.pdf.
    Files.copy(BankReceiptDownloadImplTest.class.getResourceAsStream("/b.rar"), new File(bank, "b.rar").toPath());
    // Port 0 lets the server bind a free port, which getPort reports after start.
    server = BankSftpServer.start(0, bank.getPath(), "boc", "boc");
    // Must be set before login, which copies it into the stored properties; logins sftp and wrong
    // fetch by SFTP, bank_login by the API.
    System.setProperty("sftp.port", "" + server.getPort());
    ReceiptDownloadExample.login("sftp", "sftp");
    ReceiptDownloadExample.login("bank_login", "bank_login");
    // Set after the first two logins, so only the wrong login carries a password the server
    // refuses.
    System.setProperty("sftp.password", "wrong");
    ReceiptDownloadExample.login("wrong", "sftp");
    api = temp.newFolder("api");
    // Matches the <url>/<accNo>/<yyyyMMdd>/<fileName> path that BankReceiptApiUtil builds for
    // account 6222 on 2026-12-22.
    new File(api, "6222/20261222").mkdirs();
    zip(new File(api, "6222/20261222/d.zip"), "r5.pdf");
  }

  /**
   * Each entry holds its own name as content, so every extracted receipt is a small non-empty
   * file.
   */
  private static void zip(File file, String... entries) throws IOException {
    try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
      for (String entry : entries) {
        out.putNextEntry(new ZipEntry(entry));
        out.write(entry.getBytes());
      }
    }
  }

  @Before
  public void startHost() throws IOException {
    context = ReceiptDownloadExample.startHost();
    File root = temp.newFolder();
    System.setProperty("receipt.file.root", root.getPath());
    System.setProperty("receipt.api.url", "file:" + api.getPath());
    bak = new File(root, "BOC_NET/6222/20261222");
    bak.mkdirs();
  }

  @After
  public void stopHost() {
    context.close();
  }

  private static BankReceiptHandleRequest task(long id, String login, String... files) {
    return ReceiptDownloadExample.task(id, login, "6222", LocalDate.of(2026, 12, 22), files);
  }

  /**
   * Sorted, so the assertions do not depend on the order in which doBiz returns details.
   */
  private List<String> names(BankReceiptHandleRequest request) {
    return handler.doBiz(request).getDetails().stream().map(DownloadListDetail::getFileName).sorted().collect(Collectors.toList());
  }

  @Test
  public void matchTakesOnlyDownloadingTasks() {
    BankReceiptHandleRequest request = task(1, "sftp");
    assertTrue(handler.match(request));
    request.setTaskStatus(TaskStatus.FAILED.getId());
    assertFalse(handler.match(request));
    request.setTaskStatus(null);
    assertFalse(handler.match(request));
    assertFalse(handler.match(null));
  }

  @Test
  public void sftpUnpacksArchivesOfEveryDownloadingTask() throws InterruptedException {
    BankReceiptHandleRequest request = task(1, "sftp", "a.zip", "missing.zip", "b.rar");
    // A second DOWNLOADING task of the same customer and bank version; its archive is expected in
    // the backup folder but not among the names returned for task 1.
    task(2, "sftp", "c.zip");
    assertEquals(Arrays.asList("r1.pdf", "r2.pdf", "r3.pdf"), names(request));
    // Polls for at most 50 × 100 ms = 5 s, since the server may see the disconnect a little after
    // doBiz returns.
    for (int i = 0; i < 50 && !server.getActiveSessions().isEmpty(); i++) {
      Thread.sleep(100);
    }
    assertTrue(server.getActiveSessions().isEmpty());
    // Exactly the receipts of a.zip and b.rar plus task 2's c.zip must remain, so a.zip and b.rar
    // themselves are expected to be gone.
    assertEquals(new HashSet<>(Arrays.asList("r1.pdf", "r2.pdf", "r3.pdf", "c.zip")), new HashSet<>(Arrays.asList(bak.list())));
  }

  @Test
  public void bankLoginFetchesArchivesFromTheApi() {
    assertEquals(singletonList("r5.pdf"), names(task(1, "bank_login", "d.zip")));
  }

  @Test
  public void emptyOrReceiptlessArchiveFailsItsDetail() throws IOException {
    // Size 0 gives an empty file and 20000 a file of zero bytes; each round uses its size as task
    // id, so the detail rows of the two rounds stay apart.
    for (int size : new int[] {0, 20000}) {
      Files.write(new File(bak, "e" + size + ".zip").toPath(), new byte[size]);
      BankReceiptHandleRequest request = task(size, "sftp", "e" + size + ".zip");
      assertThrows(ReceiptDownLoadException.class, () -> handler.doBiz(request));
      DownloadListDetail detail = context.getBean(DownloadListDetailService.class).selectByRefId(size).get(0);
      assertEquals(TaskStatus.FAILED.getId(), detail.getStatus().intValue());
      assertTrue(detail.getExpmsg().contains("e" + size + ".zip"));
    }
  }

  @Test
  public void unreadableArchiveIsDeletedAndEmptyResultFails() throws IOException {
    File bad = new File(bak, "bad.zip");
    Files.write(bad.toPath(), "not a zip".getBytes());
    ReceiptException e = assertThrows(ReceiptException.class, () -> handler.doBiz(task(1, "sftp", "bad.zip")));
    assertEquals("本次任务获取的回单文件为空。", e.getMessage());
    assertFalse(bad.exists());
  }

  @Test
  public void sftpFailureEndsInServiceExceptionAndFreesTheLock() {
    RuntimeException e = assertThrows(RuntimeException.class, () -> handler.doBiz(task(1, "wrong", "a.zip")));
    assertFalse(e instanceof ReceiptException);
    assertTrue(e.getCause() instanceof ReceiptException);
    // A fresh DLock with the same name must get the lock, proving the failed doBiz released it;
    // the stub keeps its locks in a static map for the whole JVM, so the unlock keeps the lock
    // free for later tests.
    DLock lock = DLock.create("BOC_NET_DOWNLOAD_LOCK", "test");
    assertTrue(lock.tryLock());
    lock.unlock();
  }

  @Test
  public void heldLockSkipsDownloadsAndUsesFilesOnDisk() throws IOException {
    DLock lock = DLock.create("BOC_NET_DOWNLOAD_LOCK", "another holder");
    assertTrue(lock.tryLock());
    try {
      // The backup folder is new for each test, so c.zip is written here as the file already on
      // disk.
      zip(new File(bak, "c.zip"), "r4.pdf");
      assertEquals(singletonList("r4.pdf"), names(task(1, "sftp", "a.zip", "c.zip")));
    } finally {
      // Released in finally so that a failed assertion cannot leave the named lock taken for the
      // other tests.
      lock.unlock();
    }
  }
}
