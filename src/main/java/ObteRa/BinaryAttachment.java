package ObteRa;

/**
 * Holds a named attachment with its content and MIME type.
 */
public class BinaryAttachment extends DataObject {
    private String name;
    private ContentBuffer buffer = new ContentBuffer();
    private String mimeType;

    /**
     * All fields empty.
     */
    public BinaryAttachment() {
        this("", "", "");
    }

    /**
     * Creates the attachment with the passed values for file name and content.
     *
     * @param name    the file name of the attachment
     * @param content the content of the attachment
     */
    public BinaryAttachment(String name, String content) {
        this(name, content, "");
    }

    /**
     * Creates the attachment with the passed values for file name, content, and MIME type.
     *
     * @param name     the file name of the attachment
     * @param content  the content of the attachment
     * @param mimeType the MIME type of the attachment
     */
    public BinaryAttachment(String name, String content, String mimeType) {
        this.name = name;
        this.buffer.setEncoding("UTF8");
        this.buffer.setText(content);
        this.mimeType = mimeType;
    }


    /**
     * Returns the file name of the attachment.
     *
     * @return the file name of the <code>BinaryAttachment</code>
     */
    public String getName() {
        return this.name;
    }

    /**
     * Returns the content of the attachment.
     * <p>
     * The raw bytes can be read with {@link #size() size()} and {@link #getSlice(int,int) getSlice}.
     *
     * @return the content of the <code>BinaryAttachment</code>
     */
    public String getContent() {
        return this.buffer.getText();
    }

    /**
     * Returns length bytes starting at start, since the end is given as start+length.
     */
    public byte[] getSlice(int start, int length) {
        return this.buffer.getBytes(start, start + length);
    }

    /**
     * Returns the size of the content of the attachment.
     *
     * @return the size of the content of the <code>BinaryAttachment</code>
     */
    public int size() {
        return this.buffer.length();
    }

    /**
     * Returns the MIME type of the attachment.
     *
     * @return the MIME type of the <code>BinaryAttachment</code>
     */
    public String getMimeType() {
        return this.mimeType;
    }


    /**
     * Sets the file name of the attachment.
     *
     * @param name the file name
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Sets the content of the attachment.
     *
     * @param content the content
     */
    public void setContent(String content) {
        this.buffer.setText(content);
    }

    /**
     * Sets the MIME type of the attachment.
     *
     * @param mimeType the MIME type
     */
    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    /**
     * This is a shallow clone from DataObject; the copy shares the same content buffer.
     */
    @Override
    public Object clone()
            throws CloneNotSupportedException {
        return super.clone();
    }
}
