/*
 * Holds a file as a record: a one-byte format code, a filename, a modification time and the raw
 * content bytes. Setters and appendData mark the record modified, and getters call beforeRead
 * before returning a field. writeBody and readBody handle the fields in the same fixed order, so a
 * change to one needs the same change in the other. prepareData sets the body length from the
 * current offset, and finishData skips that many bytes.
 */
package ObteRa;

public class FileDataRecord extends DataRecord 
{
	private int format;
	private DataBuffer filename = new DataBuffer();
	private long modifiedDate;
	private DataBuffer data = new DataBuffer();

	public FileDataRecord() 
	{
		super();

		setRecordType(11);
		this.format = 98;
		this.modifiedDate = RecordUtils.currentTime();
	}

	public int getFormat()
	{
		beforeRead();

		return this.format;
	}

	public void setFormat(int value)
	{
		if (this.format != value)
		{
			this.format = value;
			markModified();
		}
	}

	public String getFilename()
	{
		beforeRead();

		return this.filename.getString();
	}

	public void setFilename(String value) 
	{
		// A null or empty value always rewrites the buffer and marks the record modified; any
		// other value does so only when it differs from the stored name.
		if (RecordUtils.isNullOrEmpty(value) || !this.filename.equalsString(value))
		{
			this.filename.setString(value);
			markModified();
		}
	}

	public long getModifiedDate()
	{
		beforeRead();

		return this.modifiedDate;
	}

	public byte[] getData()
	{
		beforeRead();

		return this.data.getBytes();
	}
	
	public int getDataLength()
	{
		beforeRead();

		return data.length();
	}

	public void appendData(byte[] value, int size)
	{
		// Marks the record modified on every call, even when size is zero.
		this.data.append(value, size);
		markModified();
	}

	@Override
	public int getMinHeaderLength()
	{
		return 2;
	}

	/**
	 * Indexes data[1], so the caller must supply at least getMinHeaderLength bytes. The byte is
	 * masked to 0-255, so 0x0A gives 4 + 10 = 14 and 0xFF gives 259 rather than a negative length.
	 */
	public int getHeaderLength(byte[] data) 
	{
		// the second byte holds the length of the variable part of the header
		int lengthLen = data[1] & 0xFF;
		return 4 + lengthLen;
	}

	@Override
	protected void writeBody(DataBuffer buffer)
		throws ComponentException 
	{
		writeInt(buffer, this.format, 1);
		if (this.filename.length() <= 0)
			writeInt(buffer, 0, 1);
		else
		{
			// The length byte counts encoded bytes, not characters; an empty filename is written
			// as a single zero length byte with no text after it.
			writeInt(buffer, ByteUtils.toBytes(this.filename.getString()).length, 1);
			writeString(buffer, this.filename.getString());
		}
		writeLong(buffer, this.modifiedDate);
		buffer.append(this.data.getBytes(), this.data.length());
	}

	@Override
	protected void readBody()
		throws ComponentException 
	{
		this.format = readInt(1);
		this.filename.clear();
		readText(this.filename,  readInt(1));
		this.modifiedDate = readLong();

		this.data.clear();
		readData(this.data, -1);
	}

	@Override
	protected void prepareData()
		throws ComponentException 
	{
		this.position = 0;
		this.length = 0;
		// A zero or negative result from readDataLength leaves length at 0, so finishData then
		// skips nothing.
		int dataLen = readDataLength(this.offset, 131072);

		if (dataLen > 0) 
			this.length = dataLen;
	}

	@Override
	protected void finishData()
		throws ComponentException 
	{
		skipData(this.offset, this.length);
		this.length = 0;
	}

	@Override
	public String toString()
	{
		// The return value of super.toString() is ignored; the string returned at the end is built
		// in this.text.
		super.toString();

		this.text.append("\r\n\tFormat: ");
		this.text.append(RecordUtils.formatName(getFormat()));

		this.text.append("\r\n\tFilename: ");
		this.text.append(getFilename());

		this.text.append("\r\n\tModification Date: ");
		RecordUtils.appendDate(getModifiedDate(), "dd-MMM-yyyy HH:mm:ss", this.text);

		this.text.append("\r\n\tData: ");
		// Stream or external data is not read here; only a stream's length is shown.
		if (isStreamData() || isExternalData())
		{
			this.text.append("[Dynamic Data]");
			if (isStreamData())
			{
				this.text.append(", len = ");
				this.text.append(getStreamLength());
			}
		}
		else
		{
			// Formats 116 and 117 (text) are shown as text; every other format as hex.
			if (getFormat() != 116 && getFormat() != 117)
				RecordUtils.appendHex(this.text, getData(), 0, getDataLength());
			else
				RecordUtils.appendText(getData(), getDataLength(), this.text);
		}
		return this.text.getText();
	}
}
