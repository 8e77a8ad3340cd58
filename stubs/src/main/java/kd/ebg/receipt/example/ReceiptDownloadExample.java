// Example that plays the receipt framework's part: it sets up one task and runs the handler on it.
// Usage: <sftp|bank_login> <accNo> <yyyy-MM-dd> <archive>...
package kd.ebg.receipt.example;

import java.time.LocalDate;
import java.util.Arrays;

import org.springframework.context.annotation.AnnotationConfigApplicationContext;

import kd.ebg.egf.common.context.EBContext;
import kd.ebg.receipt.banks.boc.net.service.receipt.BankReceiptDownloadImpl;
import kd.ebg.receipt.business.receipt.bank.task.BankReceiptHandleRequest;
import kd.ebg.receipt.business.receipt.entity.TaskStatus;
import kd.ebg.receipt.common.framework.receipt.bank.BankFtpProperties;
import kd.ebg.receipt.common.framework.receipt.util.EBConfigBuilder;
import kd.ebg.receipt.common.framework.services.receipt.DownloadListDetailService;
import kd.ebg.receipt.common.framework.services.receipt.DownloadTaskService;
import kd.ebg.receipt.common.model.receipt.DownloadListDetail;
import kd.ebg.receipt.common.model.receipt.DownloadListTask;
import kd.ebg.receipt.common.utils.SpringContextUtil;

public class ReceiptDownloadExample {
  private static final String BANK_VERSION_ID = "BOC_NET";
  private static final String CUSTOM_ID = "example";

  public static AnnotationConfigApplicationContext startHost() {
    EBContext.getContext().setCustomID(CUSTOM_ID);
    EBContext.getContext().setBankVersionID(BANK_VERSION_ID);
    return new AnnotationConfigApplicationContext(SpringContextUtil.class, DownloadListDetailService.class, DownloadTaskService.class);
  }

  public static void login(String bankLoginId, String receiptAchieveWay) {
    BankFtpProperties properties = new BankFtpProperties();
    properties.setReceiptAchieveWay(receiptAchieveWay);
    properties.setIp(System.getProperty("sftp.ip", "127.0.0.1"));
    properties.setPort(Integer.getInteger("sftp.port", 2222));
    properties.setUserName(System.getProperty("sftp.user", "boc"));
    properties.setPassword(System.getProperty("sftp.password", "boc"));
    properties.setFtpPath(System.getProperty("sftp.path", "/"));
    EBConfigBuilder.getInstance().putConfig(bankLoginId, properties);
  }

  public static BankReceiptHandleRequest task(long id, String bankLoginId, String accNo, LocalDate transDate, String... archives) {
    DownloadListTask task = new DownloadListTask();
    task.setId(id);
    task.setCustomId(CUSTOM_ID);
    task.setStatus(TaskStatus.DOWNLOADING.getId());
    task.setBankVersionId(BANK_VERSION_ID);
    SpringContextUtil.getBean(DownloadTaskService.class).save(task);
    for (String archive : archives) {
      DownloadListDetail detail = new DownloadListDetail();
      detail.setRefId(id);
      detail.setFileName(archive);
      detail.setStatus(TaskStatus.DOWNLOADING.getId());
      detail.setAccNo(accNo);
      detail.setTransDate(transDate);
      detail.setBankVersionId(BANK_VERSION_ID);
      detail.setBankLoginId(bankLoginId);
      SpringContextUtil.getBean(DownloadListDetailService.class).save(detail);
    }
    BankReceiptHandleRequest request = new BankReceiptHandleRequest();
    request.setTaskId(id);
    request.setTaskStatus(task.getStatus());
    request.setBankVersionId(BANK_VERSION_ID);
    request.setAccNo(accNo);
    request.setTransDate(transDate);
    request.setBankLoginId(bankLoginId);
    return request;
  }

  public static void main(String[] args) {
    AnnotationConfigApplicationContext context = startHost();
    login("BOC_NET_LOGIN", args[0]);
    BankReceiptHandleRequest request = task(1L, "BOC_NET_LOGIN", args[1], LocalDate.parse(args[2]), Arrays.copyOfRange(args, 3, args.length));
    BankReceiptDownloadImpl handler = new BankReceiptDownloadImpl();
    System.out.println(handler.getBizCode() + " " + handler.getBizDesc());
    boolean matched = handler.match(request);
    System.out.println("match: " + matched);
    if (matched) {
      try {
        for (DownloadListDetail detail : handler.doBiz(request).getDetails()) {
          System.out.println(detail.getFileName());
        }
      } catch (RuntimeException e) {
        System.out.println(e.getMessage());
        System.exit(1);
      }
    }
    context.close();
  }
}
