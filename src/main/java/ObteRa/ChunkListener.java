package ObteRa;

/**
 * Receives text lines and entries.
 */
public interface ChunkListener {
    /**
     * Notifies a text line event.
     *
     * @param line String with the text line
     */
    void onLine(String line);

    /**
     * Notifies an entry event.
     *
     * @param data the entry content
     */
    void onEntry(byte[] data, String type,
                       String name, String path, boolean[] flag);
}
