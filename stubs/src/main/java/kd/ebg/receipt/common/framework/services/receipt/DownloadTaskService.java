// Stand-in for the framework's task table service: keeps the rows in memory.
package kd.ebg.receipt.common.framework.services.receipt;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import kd.ebg.receipt.common.model.receipt.DownloadListTask;

public class DownloadTaskService {
  private final List<DownloadListTask> rows = new CopyOnWriteArrayList<>();

  public void save(DownloadListTask task) {
    rows.add(task);
  }

  public List<DownloadListTask> findByCoustomIdAndStatusListAndBankVersion(String customId, List<Integer> statuses, String bankVersionId) {
    return rows.stream()
        .filter(row -> row.getCustomId().equals(customId) && statuses.contains(row.getStatus()) && row.getBankVersionId().equals(bankVersionId))
        .collect(Collectors.toList());
  }
}
