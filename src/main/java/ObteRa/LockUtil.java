package ObteRa;

/**
 * Monitor helpers.
 */
class LockUtil {
  /**
   * Wakes every thread waiting on the lock; the caller holds it.
   */
  static void wakeAll(Object lock) {
    // Throws IllegalMonitorStateException unless the caller holds this lock's monitor.
    lock.notifyAll();
  }
}
