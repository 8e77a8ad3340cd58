// Stand-in for the framework's detail table service: keeps the rows in memory.
package kd.ebg.receipt.common.framework.services.receipt;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import kd.ebg.receipt.common.model.receipt.DownloadListDetail;

public class DownloadListDetailService {
  private final List<DownloadListDetail> rows = new CopyOnWriteArrayList<>();

  public void save(DownloadListDetail detail) {
    rows.add(detail);
  }

  public List<DownloadListDetail> selectByRefId(long taskId) {
    return findByRefids(Collections.singletonList(taskId));
  }

  public List<DownloadListDetail> findByRefids(List<Long> refIds) {
    return rows.stream().filter(row -> refIds.contains(row.getRefId())).collect(Collectors.toList());
  }
}
