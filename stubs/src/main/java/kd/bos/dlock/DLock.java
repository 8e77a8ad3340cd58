// Stand-in for the framework's distributed lock: one in-process lock per name.
package kd.bos.dlock;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Semaphore;

public class DLock {
  private static final Map<String, Semaphore> LOCKS = new ConcurrentHashMap<>();
  private final Semaphore semaphore;
  private boolean held;

  private DLock(String name) {
    this.semaphore = LOCKS.computeIfAbsent(name, key -> new Semaphore(1));
  }

  public static DLock create(String name, String description) {
    return new DLock(name);
  }

  public boolean tryLock() {
    held = held || semaphore.tryAcquire();
    return held;
  }

  public void unlock() {
    if (held) {
      held = false;
      semaphore.release();
    }
  }
}
