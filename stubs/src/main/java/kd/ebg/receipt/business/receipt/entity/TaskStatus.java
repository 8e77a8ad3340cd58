// Stand-in for the framework's task status.
package kd.ebg.receipt.business.receipt.entity;

public enum TaskStatus {
  DOWNLOADING(1), FAILED(2);

  private final int id;

  TaskStatus(int id) {
    this.id = id;
  }

  public int getId() {
    return id;
  }
}
