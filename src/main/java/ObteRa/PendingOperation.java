/*
 * Holds at most one queued store operation for a CertificateOwner. Each queue method records an
 * operation code and its arguments, overwriting whatever was queued before. Under the owner's
 * lock, run takes the code, marks the slot idle, calls the matching process method on the owner
 * with the saved arguments, then calls LockUtil.wakeAll on that lock.
 */
package ObteRa;

/**
 * Store operations that are for some reason queued but not yet executed.
 *
 */
class PendingOperation {

    private CertificateOwner owner;
    /**
     * Taken from the owner, so run is serialised with any code that synchronises on owner.lock.
     */
    private Object           lock;
    // 0 means idle; other values select the queued operation.
    private int              state;

    private StoreItem  target;
    private String     name;
    /**
     * run does not clear the arguments; they keep their values until a later queue call overwrites
     * them.
     */
    private Object     value1,
                       value2;
    private byte[]     data;
    private String     arg1,
                       arg2,
                       arg3;
    private boolean[]  flags;

    PendingOperation(CertificateOwner owner) {
        this.owner = owner;
        this.lock  = owner.lock;
    }

    void queueTarget(StoreItem target) {
        this.state  = 4;
        this.target = target;
    }

    void queueNamedTarget(String targetName, StoreItem item) {
        this.state  = 7;
        this.name   = targetName;
        this.target = item;
    }

    void queueRemove(StoreItem target) {
        this.state  = 5;
        this.target = target;
    }

    void queueImport(byte[] data, String arg1, String arg2, String arg3, boolean[] flags) {
        this.state  = 3;
        this.data   = data;
        this.arg1   = arg1;
        this.arg2   = arg2;
        this.arg3   = arg3;
        this.flags  = flags;
    }

    void queueAlias(String alias) {
        this.state = 2;
        // The alias is kept in arg3, the same field queueImport uses for its third string.
        this.arg3  = alias;
    }

    void queueValues(StoreItem target, Object v1, Object v2) {
        this.state  = 6;
        this.target = target;
        this.value1 = v1;
        this.value2 = v2;
    }

    void queueClear(StoreItem item) {
        this.state   = 8;
        this.target  = item;
        this.value1  =
        this.value2  = null;
    }

    void run() {
        synchronized(this.lock) {
            // The code is read and the slot reset before dispatch, so isIdle is already true while
            // the owner's method runs. A state of 0 or an unknown code dispatches nothing but
            // still reaches wakeAll.
            int queuedState = this.state;
            this.state = 0;
            switch (queuedState) {
                case 4:
                    this.owner.processTarget(this.target);
                    break;
                case 7:
                    this.owner.processNamedTarget(this.name, this.target);
                    break;
                case 5:
                    this.owner.processRemove(this.target);
                    break;
                case 3:
                    this.owner.processImport(this.data, this.arg1, this.arg2, this.arg3, this.flags);
                    break;
                case 2:
                    this.owner.processAlias(this.arg3);
                    break;
                case 6:
                    this.owner.processValues(this.target, this.value1, this.value2);
                    break;
                case 8:
                    this.owner.processClear(this.target);
                    break;
            }
            // Reached after each dispatch while still holding the lock, unless the owner's method
            // throws.
            LockUtil.wakeAll(this.lock);
        }
    }

    boolean isIdle() {
        return (this.state == 0);
    }

}
