package ObteRa;

/**
 * Is shown each certificate entry of a store.
 */
interface EntryVisitor {
  void visit(int storeType, byte[] storeData, String password, String alias, String subject) throws Exception;
}
