/*
 * Maps an operation name to a newly built Operation. Names with the qbipp prefix select one of ten
 * operation classes, and two other names select a SearchDeletedOperation given an id field name.
 * Any other name raises OperationException. Each call constructs a fresh object, so no instance is
 * shared between calls.
 */
package ObteRa;

public class OperationResolver {
    
    public Operation resolveOperation(String operationName)
            throws OperationException {
        
        Operation operation = null;
        
        // A null name throws NullPointerException here rather than OperationException; only names
        // with this prefix and the two qbSearchDeleted names below are matched, exactly and case-sensitively.
        if (operationName.startsWith("qbipp")) {

            // A prefixed name that matches no branch, such as "qbippauth", falls through with
            // operation still null and is rejected below.
            if(operationName.equals("qbippAddObject")){
              operation = new AddObjectOperation();
            }
            else if(operationName.equals("qbippAuth")){
              operation = new AuthOperation();
            }
            else if(operationName.equals("qbippDeleteObject")){
              operation = new DeleteObjectOperation();
            }
            else if(operationName.equals("qbippDisconnect")){
              operation = new DisconnectOperation();
            }
            else if(operationName.equals("qbippGetObject")){
              operation = new GetObjectOperation();
            }
            else if(operationName.equals("qbippGetUserAuthorizationURL")){
              operation = new GetUserAuthorizationUrlOperation();
            }
            else if(operationName.equals("qbippRenewAuthToken")){
              operation = new RenewAuthTokenOperation();
            }
            else if(operationName.equals("qbippUpdateObject")){
              operation = new UpdateObjectOperation();
            }            
            else if(operationName.equals("qbippUploadAttachment")){
              operation = new UploadAttachmentOperation();
            }
            else if(operationName.equals("qbippDownloadAttachment")){
              operation = new DownloadAttachmentOperation();
            }
        }
        else if (operationName.equals("qbSearchDeletedEntities")) {
          // Both deleted searches use the same class and differ only in the field name passed in,
          // "listid" here.
          operation = new SearchDeletedOperation("listid");
        }
        else if (operationName.equals("qbSearchDeletedTransactions")) {
          // Passes "txnid" as the field name for transactions.
          operation = new SearchDeletedOperation("txnid");
        }

        // Any unknown name reaches this point with operation still null, so the
        // method never returns null.
        if (null == operation) {
            // The message includes the rejected name, for example "Unable to resolve an operation
            // for foo."
            throw new OperationException("Unable to resolve an operation for " + operationName + ".");
        }
        
        return operation;
    }
}
