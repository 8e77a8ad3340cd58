/*
 * Fetches Bank of China receipt archives over SFTP or a bank-login API, unpacks them into the
 * account/date backup directory and returns one detail per extracted file. doBiz first calls
 * downloadAllDetail, which holds a distributed lock while it fetches the missing .zip/.rar files
 * for every DOWNLOADING task of the current customer and bank version. doBiz then reloads only its
 * own task's details, checks the size of each local archive, unzips it and moves the contents up
 * into the backup folder. The two service fields are set by init, so init must run before the
 * other methods; doBiz calls it itself.
 */
package kd.ebg.receipt.banks.boc.net.service.receipt;

import com.jcraft.jsch.ChannelSftp;

import java.io.File;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dlock.DLock;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.utils.LocalDateUtil;
import kd.ebg.receipt.banks.boc.net.service.receipt.util.SFTPUtils;
import kd.ebg.receipt.business.receipt.atom.AbstractBankReceiptHandleImpl;
import kd.ebg.receipt.business.receipt.atom.IBankReceiptHandle;
import kd.ebg.receipt.business.receipt.bank.task.BankReceiptHandleRequest;
import kd.ebg.receipt.business.receipt.bank.task.BankReceiptHandleResponseEB;
import kd.ebg.receipt.business.receipt.entity.TaskStatus;
import kd.ebg.receipt.business.receipt.utils.BankReceiptApiUtil;
import kd.ebg.receipt.common.core.utils.EBGStringUtils;
import kd.ebg.receipt.common.core.utils.GZFileUtils;
import kd.ebg.receipt.common.framework.frame.EBGLogger;
import kd.ebg.receipt.common.framework.receipt.bank.BankFtpProperties;
import kd.ebg.receipt.common.framework.receipt.exception.ReceiptDownLoadException;
import kd.ebg.receipt.common.framework.receipt.exception.ReceiptException;
import kd.ebg.receipt.common.framework.receipt.util.EBConfigBuilder;
import kd.ebg.receipt.common.framework.receipt.util.FileStorageUtil;
import kd.ebg.receipt.common.framework.services.receipt.DownloadListDetailService;
import kd.ebg.receipt.common.framework.services.receipt.DownloadTaskService;
import kd.ebg.receipt.common.model.receipt.DownloadListDetail;
import kd.ebg.receipt.common.model.receipt.DownloadListTask;
import kd.ebg.receipt.common.utils.FileCommonUtils;
import kd.ebg.receipt.common.utils.SpringContextUtil;

/**
 * 中国银行SFTP方式
 */
public class BankReceiptDownloadImpl extends AbstractBankReceiptHandleImpl implements IBankReceiptHandle {
  private static EBGLogger logger = EBGLogger.getInstance().getLogger(BankReceiptDownloadImpl.class);

  /**
   * Both services are looked up from the Spring context by init and stay null until init has run.
   */
  public DownloadListDetailService downloadListDetailService;
  private DownloadTaskService downloadTaskService;

  /**
   * The request is not used; the beans are looked up again on every call.
   */
  public void init(BankReceiptHandleRequest request) {
    this.downloadListDetailService = SpringContextUtil.getBean(DownloadListDetailService.class);
    this.downloadTaskService = SpringContextUtil.getBean(DownloadTaskService.class);
  }

  @Override
  public boolean match(BankReceiptHandleRequest request) {
    if (request == null) {
      return false;
    }
    Integer status = request.getTaskStatus();
    if (status == null) {
      return false;
    }

    if (status != TaskStatus.DOWNLOADING.getId()) {
      return false;
    }
    return true;
  }

  @Override
  public BankReceiptHandleResponseEB doBiz(BankReceiptHandleRequest request) {
    init(request);
    ChannelSftp sftp = null;

    String bankVersionId = request.getBankVersionId();
    String accNo = request.getAccNo();
    LocalDate transDate = request.getTransDate();
    String bankLoginId = request.getBankLoginId();
    BankFtpProperties bankFtpProperties = EBConfigBuilder.getInstance().buildConfig(BankFtpProperties.class, bankLoginId);
    long taskId = request.getTaskId();
    logger.info("中国银行回单下载-taskId：{},accNo:{}-日期：{}", taskId, accNo, transDate);

    // Downloads, size checks and extraction all use this same account/date backup directory, so
    // the paths built in the helper methods must match it.
    String bakFilePath = FileStorageUtil.getFileBakPathByAccNoAndDate(bankVersionId, accNo, LocalDateUtil.formatDate(transDate));
    //批量下载所有回单
    downloadAllDetail(request, bankFtpProperties, sftp);
    logger.info("中国银行回单下载-批量下载完成-taskId：{},accNo:{}-日期：{}", taskId, accNo, transDate);
    //查询回单详情
    List<DownloadListDetail> downloadListDetails = downloadListDetailService.selectByRefId(taskId);
    // These details come from the database, so they include archives whose download failed or was
    // skipped in the batch step.
    logger.info("中国银行回单下载-下载的回单数量：" + downloadListDetails.size());
    // Holds only the files extracted from archives, never the archive entries themselves.
    List<DownloadListDetail> result = new ArrayList<>(16);
    for (int i = 0; i < downloadListDetails.size(); i++) {
      // checkLoaclFile throws when an archive is empty or in the 19000–21000 byte band, which ends
      // this loop and the whole call.
      DownloadListDetail detail = downloadListDetails.get(i);
      //校验本地文件大小
      checkLoaclFile(detail);
      String fileName = detail.getFileName();
      // This is a substring test, so a name such as "a.zip.bak" also takes this branch.
      if (fileName.contains(".rar") || fileName.contains(".zip")) {
        String filePath = bakFilePath + File.separator + fileName;
        // Every ".zip" and ".rar" is removed from the path, so ".../r.zip" extracts into the
        // directory ".../r".
        String outFilePath = filePath.replace(".zip", "").replace(".rar", "");
        File file = FileCommonUtils.getFileByPath(filePath);
        if (!file.exists()) {
          logger.info("中行-{}-{}-{}-本地不存在该压缩包", accNo, transDate, fileName);
        } else {
          // 解压该文件
          boolean flag = GZFileUtils.unZipFiles(filePath, outFilePath);
          if (flag) {
            //判断是否为文件夹
            File unZipDir = FileCommonUtils.getFileByPath(outFilePath);
            // Extracted files are only collected when the output path is a directory; otherwise
            // nothing is added for this archive.
            if (unZipDir.isDirectory()) {
              File[] files = unZipDir.listFiles();
              int deleteCount = 0;
              // Each entry becomes a detail whose name and link are both the bare file name, and
              // it is added whether or not the move succeeds. The move target is the backup
              // directory, one level above the extraction folder.
              for (File receiptFile : files) {
                DownloadListDetail downloadListDetail = new DownloadListDetail();
                downloadListDetail.setFileName(receiptFile.getName());
                downloadListDetail.setFileLink(receiptFile.getName());
                result.add(downloadListDetail);
                boolean isMove = FileCommonUtils.moveFile(receiptFile, bakFilePath, receiptFile.getName());
                if (isMove) {
                  boolean isDelete = receiptFile.delete();
                  logger.info("文件是否被删除-{}：{}", receiptFile.getName(), isDelete);
                  deleteCount++;
                }
              }
              // deleteCount counts successful moves, so the folder and the archive are removed
              // only when every entry moved; with 3 entries and 2 moves, both are kept.
              if (deleteCount == files.length) {
                boolean isDelete = unZipDir.delete();
                logger.info("文件是否被删除-{}：{}", unZipDir.getName(), isDelete);
                FileCommonUtils.deleteFile(filePath);
              }
            }
          } else {
            // Deleting an archive that failed to unzip means isExistsLoaclFile will report it
            // missing on the next run, so it gets downloaded again.
            boolean isDelete = file.delete();
            logger.info("中国银行回单文件解压缩失败-文件名：{}-{}", fileName, isDelete);
          }
        }
      }
    }

    // An empty result fails the task, including the case where no detail was an archive.
    if (result.size() == 0) {
      throw new ReceiptException(ResManager.loadKDString("本次任务获取的回单文件为空。", "BankReceiptDownloadImpl_0", "ebg-receipt-banks-boc-net", new Object[0]));
    }
    return BankReceiptHandleResponseEB.success(result);
  }

  /**
   * Reports whether the detail's file is already in the backup directory. A FAILED detail returns
   * false even when its file exists, so it is downloaded again.
   */
  public boolean isExistsLoaclFile(DownloadListDetail detail) {
    boolean flag = false;
    if (detail.getStatus().equals(TaskStatus.FAILED.getId())) {
      return false;
    }

    String filePath = FileStorageUtil.getFileBakPathByAccNoAndDate(detail.getBankVersionId(), detail.getAccNo(), LocalDateUtil.formatDate(detail.getTransDate()));
    filePath = filePath + File.separator + detail.getFileName();
    File file = FileCommonUtils.getFileByPath(filePath);
    flag = file.exists();
    logger.info("回单文件：{} 是否存在：{}", filePath, flag);
    return flag;
  }

  /**
   * Uses the "sftp" or "bank_login" receipt method from the properties; any other value downloads
   * nothing. An exception whose cause message, lowercased with spaces removed, contains
   * "nosuchfile" (for example "No such file") returns false and leaves the channel to the finally
   * block. Any other exception closes the channel and is rethrown as ReceiptException.
   */
  public boolean downFileByFileName(DownloadListDetail detail, boolean isLastFile, BankFtpProperties bankFtpProperties,
                                    ChannelSftp sftp) {

    String fileName = detail.getFileName();
    String bankVersionId = detail.getBankVersionId();
    String bankLoginId = detail.getBankLoginId();
    String accNo = detail.getAccNo();
    LocalDate transDate = detail.getTransDate();
    String filePath = FileStorageUtil.getFileBakPathByAccNoAndDate(bankVersionId, accNo, LocalDateUtil.formatDate(transDate)) + File.separator + fileName;

    boolean flag = false;
    String ftpPath = "";
    boolean isNewSftp = false;
    try {
      if (bankFtpProperties.getReceiptAchieveWay().equals("sftp")) {
        // 通道不存在的情况下，则重新创建
        if (SFTPUtils.getInstance().isAbort(sftp)) {
          sftp = SFTPUtils.getInstance().getSftp(bankLoginId);
          isNewSftp = true;
          ftpPath = bankFtpProperties.getFtpPath();
          // An empty configured path falls back to the root directory "/".
          ftpPath = EBGStringUtils.isEmpty(ftpPath) ? "/" : ftpPath;
        }

        flag = SFTPUtils.getInstance().downloadSingleFile(ftpPath, detail.getFileName(), filePath, sftp);
      }

      if (bankFtpProperties.getReceiptAchieveWay().equals("bank_login")) {
        BankReceiptApiUtil bankReceiptApiUtil = new BankReceiptApiUtil(accNo, transDate);
        flag = bankReceiptApiUtil.downloadReceiptFile(detail.getFileName());
      }
      if (flag) {
        logger.info("当前回单文件[" + fileName + "]下载成功");
      } else {
        logger.info("当前回单文件[" + fileName + "]下载失败");
      }
    } catch (Throwable e) {
      if (e.getCause() != null) {
        String errorMsg = e.getCause().getMessage();
        if (EBGStringUtils.isNotEmpty(errorMsg) && errorMsg.toLowerCase(Locale.ENGLISH).replace(" ", "").contains("nosuchfile")) {
          return false;
        }
      }
      SFTPUtils.getInstance().close(sftp);
      throw new ReceiptException(e);
    } finally {
      // A channel opened here is closed here; the caller's channel only for the final entry of its
      // list, so earlier downloads can reuse the same connection.
      if (isLastFile || isNewSftp) {
        logger.info("关闭sftp连接");
        SFTPUtils.getInstance().close(sftp);
      }
    }
    return flag;
  }

  /**
   * Rejects archives whose size shows they hold no receipts; a file that is not on disk passes
   * without a check.
   */
  public void checkLoaclFile(DownloadListDetail detail) {
    String bankVersionId = detail.getBankVersionId();
    String accNo = detail.getAccNo();
    LocalDate transDate = detail.getTransDate();
    String bakFilePath = FileStorageUtil.getFileBakPathByAccNoAndDate(bankVersionId, accNo, LocalDateUtil.formatDate(transDate));
    long oldSize = 0;
    String fileName = detail.getFileName();
    String filePath = bakFilePath + File.separator + fileName;
    File file = FileCommonUtils.getFileByPath(filePath);
    if (file.exists()) {
      oldSize = file.length();
      // Integer division rounds down, so 20500 bytes is logged as 20KB.
      logger.info("文件：" + detail.getFileName() + "文件大小为" + oldSize / 1000 + "KB");
      // The detail is marked FAILED with a message before the throw; the caller decides whether
      // that change is saved.
      if (oldSize == 0) {
        detail.setStatus(TaskStatus.FAILED.getId());
        detail.setExpmsg(String.format(ResManager.loadKDString("文件：%s文件大小为0。", "BankReceiptDownloadImpl_1", "ebg-receipt-banks-boc-net", new Object[0]), detail.getFileName()));
        throw new ReceiptDownLoadException(String.format(
            ResManager.loadKDString("银行推送的压缩包[%s]中不存在电子回单文件。", "BankReceiptDownloadImpl_2", "ebg-receipt-banks-boc-net", new Object[0]),
            detail.getFileName()));
      }
      // Both bounds are exclusive: 20000 bytes fails, while 19000 and 21000 pass.
      if (oldSize > 19000 && oldSize < 21000) {
        logger.info("文件[" + detail.getFileName() + "]的大小为" + oldSize / 1000 + "KB，该压缩包内没有回单文件");
        detail.setStatus(TaskStatus.FAILED.getId());
        detail.setExpmsg(String.format(
            ResManager.loadKDString("银行推送的压缩包[%s]中不存在电子回单文件。", "BankReceiptDownloadImpl_2", "ebg-receipt-banks-boc-net", new Object[0]),
            detail.getFileName()));
        throw new ReceiptDownLoadException(String.format(
            ResManager.loadKDString("银行推送的压缩包[%s]中不存在电子回单文件。", "BankReceiptDownloadImpl_2", "ebg-receipt-banks-boc-net", new Object[0]),
            detail.getFileName()));
      }
    }
  }

  /**
   * The lock name is fixed, so only one holder at a time runs this batch. If tryLock fails,
   * nothing is downloaded and doBiz goes on with whatever files are already on disk.
   */
  public void downloadAllDetail(BankReceiptHandleRequest request, BankFtpProperties bankFtpProperties,
                                ChannelSftp sftp) {
    String cacheName = "BOC_NET_DOWNLOAD_LOCK";
    DLock lock = DLock.create(cacheName, ResManager.loadKDString("中行sftp回单下载分布式锁。", "BankReceiptDownloadImpl_3", "ebg-receipt-banks-boc-net", new Object[0]));
    try {
      if (lock.tryLock()) {
        List<Integer> status = new ArrayList<>(16);
        status.add(TaskStatus.DOWNLOADING.getId());
        String customId = EBContext.getContext().getCustomID();
        // Covers every DOWNLOADING task of this customer and bank version, not only the task in
        // the request.
        List<DownloadListTask> taskList = downloadTaskService.findByCoustomIdAndStatusListAndBankVersion(customId, status, request.getBankVersionId());
        logger.info("中国银行回单下载-需要下载的回单任务数量：" + taskList.size());
        List<Long> refids = taskList.stream().map(o -> o.getId()).collect(Collectors.toList());
        logger.info("中国银行回单下载-需要下载的回单文件数量：" + refids.size());
        List<DownloadListDetail> detailList = downloadListDetailService.findByRefids(refids);
        for (int i = 0; i < detailList.size(); i++) {
          DownloadListDetail detail = detailList.get(i);
          logger.info("中国银行回单下载-需要下载的回单文件名：" + detail.getFileName());
          // Only archives are fetched, and an archive already on disk and not FAILED is skipped.
          if ((detail.getFileName().contains(".zip") || detail.getFileName().contains(".rar"))) {// 压缩包才去下载
            if (!isExistsLoaclFile(detail)) {
              // isLast is based on the position in the whole list, so if the final entry is
              // skipped, the channel is not closed in downFileByFileName.
              boolean isLast = i == detailList.size() - 1;
              downFileByFileName(detail, isLast, bankFtpProperties, sftp);
            }
          }
        }
      }
    } catch (Exception e) {
      // Any exception, including a ReceiptException from a download, is logged and rethrown as a
      // service exception; the finally block unlocks on every path.
      logger.error(String.format("获取中行sftp回单下载分布式锁出现异常,%s", e.getMessage()));
      throw EBExceiptionUtil.serviceException(e.getMessage(), e);
    } finally {
      logger.info("中行sftp回单下载分布式锁释放");
      lock.unlock();
    }
  }

  public String getDeveloper() {
    return null;
  }

  public String getBizCode() {
    // A fixed code that identifies this handler.
    return "BOC_NET_DC_DOWNLOAD";
  }

  public String getBizDesc() {
    return ResManager.loadKDString("中国银行回单文件下载", "BankReceiptDownloadImpl_4", "ebg-receipt-banks-boc-net", new Object[0]);
  }
}
