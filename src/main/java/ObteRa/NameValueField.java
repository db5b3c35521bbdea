/*
 * A binary record of a 4-byte flags value followed by a name and a value, each written as a 2-byte
 * length and then its bytes. decode reads the parts in the order encode writes them, and each
 * getter calls throw_if_not_decoded before returning its field.
 */
package ObteRa;

class NameValueField extends BinaryStructure {
    private int flags;
    private DataBuffer nameBuffer = new DataBuffer();
    private DataBuffer valueBuffer = new DataBuffer();

    public NameValueField() {
        initialize(20, false);
        this.flags = 0;
    }

    public int getFlags() {
        throw_if_not_decoded();
        return this.flags;
    }


    public String getName() {
        throw_if_not_decoded();
        return this.nameBuffer.getString();
    }


    public String getValue() {
        throw_if_not_decoded();
        return this.valueBuffer.getString();
    }

    @Override
    protected void encode(DataBuffer out)
            throws CodecException {
        DataBuffer buf = new DataBuffer();

        // Flags go straight to out, while each string is first written into buf so its encoded
        // length is known for the 2-byte prefix.
        writeInt(out, this.flags, 4);
        writeString(buf, this.nameBuffer.getString());
        writeInt(out, buf.length(), 2);
        out.append(buf.getBytes(), buf.length());
        // buf is reused for the value, so it is cleared or the name bytes would be counted and
        // copied again.
        buf.clear();
        writeString(buf, this.valueBuffer.getString());
        writeInt(out, buf.length(), 2);
        out.append(buf.getBytes(), buf.length());
    }

    @Override
    protected void decode()
            throws CodecException {
        // Each buffer is cleared before reading so data from an earlier decode is not kept; the
        // 2-byte length read first decides how many bytes follow.
        this.flags = readInt(4);
        this.nameBuffer.clear();
        readBytes(this.nameBuffer, readInt(2));
        this.valueBuffer.clear();
        readBytes(this.valueBuffer, readInt(2));
    }

    @Override
    public String toString() {
        // The result of super.toString() is ignored; it is called for the text it puts into
        // description, which the lines below extend.
        super.toString();
        description.append("\r\n\t\t\tFlags: ");
        description.append(getFlags());
        description.append("\r\n\t\t\tName: ");
        description.append(getName());
        description.append("\r\n\t\t\tValue: ");
        description.append(getValue());
        return description.getText();
    }
}
