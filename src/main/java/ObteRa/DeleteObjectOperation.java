package ObteRa;

/**
 * Operation qbippDeleteObject: reads the entity with the input id and sends it back to be deleted.
 */
public class DeleteObjectOperation extends UpdateObjectOperation {
  public DeleteObjectOperation() {
    // Runs the same steps as an update; "delete" selects the operation.
    super("delete");
  }
}
