/*
 * Holds one record's type, flags, version, payload, checksum and extra bytes.
 */
package ObteRa;

class QboRequestRecord {

    public RecordType type;
    public short flags;
    public byte version;
    public byte[] payload;
    public byte checksum;
    public byte[] extra;

}
