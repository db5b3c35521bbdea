package ObteRa;

/**
 * Owns a certificate store and carries out the operations queued for it, under its lock.
 */
abstract class CertificateOwner {
  /**
   * Final, so every caller locks the same object.
   */
  final Object lock = new Object();

  abstract void processTarget(StoreItem target);

  abstract void processNamedTarget(String name, StoreItem target);

  abstract void processRemove(StoreItem target);

  abstract void processImport(byte[] data, String type, String name, String path, boolean[] flags);

  abstract void processAlias(String alias);

  abstract void processValues(StoreItem target, Object value1, Object value2);

  abstract void processClear(StoreItem target);
}
