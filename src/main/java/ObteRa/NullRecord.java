/*
 * A BaseRecord subclass adding nothing; its constructor does no work.
 */
package ObteRa;

class NullRecord extends BaseRecord {
    NullRecord() {
    }
}
