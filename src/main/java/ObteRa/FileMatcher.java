package ObteRa;

/**
 * Marks entries that match the configured filters and collects output lines.
 */
public class FileMatcher implements ChunkListener {

    private StringBuffer output = new StringBuffer();
    private byte[] content;
    private String nameFilter = "";
    private String pathFilter = "";
    private String typeFilter = "";
    private String thumbprintFilter = "";
    private String fileName = "";
    private String filePath = "";
    private String fileType = "";
    private String label = "";

    public void reset() {
        output = new StringBuffer();
    }

    /**
     * Sets a filter matched against the entry name.
     */
    public void setNameFilter(String filterData) throws Asn1Exception {
        nameFilter = filterData;
    }

    public String getNameFilter() {
        return nameFilter;
    }

    /**
     * Sets a filter matched against the entry path.
     */
    public void setPathFilter(String filterData) throws Asn1Exception {
        pathFilter = filterData;
    }

    public String getPathFilter() {
        return pathFilter;
    }

    /**
     * Sets a filter matched against the entry type.
     */
    public void setTypeFilter(String filterData) throws Asn1Exception {
        typeFilter = filterData;
    }

    public String getTypeFilter() {
        return typeFilter;
    }

    /**
     * Sets a filter matched against the thumbprint of the certificate in the entry.
     */
    public void setThumbprintFilter(String filterData) throws Asn1Exception {
        thumbprintFilter = filterData;
    }

    public String getThumbprintFilter() {
        return thumbprintFilter;
    }

    /**
     * Gets the content of the current entry.
     */
    public byte[] getContent() {
        return content;
    }

    /**
     * Gets the file name of the current object.
     */
    public String getFileName() {
        return fileName;
    }

    /**
     * Gets the full path for the current object.
     */
    public String getFilePath() {
        return filePath;
    }

    /**
     * Gets the file type for the current object.
     */
    public String getFileType() {
        return fileType;
    }

    /**
     * Gets the label (if any) for the current object.
     */
    public String getLabel() {
        return label;
    }

    public String getOutput() {
        return output.toString();
    }

    /**
     * Records the entry even when it does not match, so the getters describe the last entry
     * visited.
     */
    public void onEntry(byte[] entry, String entryType, String entryName, String entryPath, boolean[] abort) {
        this.content = entry;
        this.fileType = entryType;
        this.fileName = entryName;
        this.filePath = entryPath;

        if (abort[0]) {
            return;
        }

        // With no filters set, nothing matches and the walk is never stopped.
        if ((nameFilter.length() == 0) && (pathFilter.length() == 0) && (typeFilter.length() == 0) &&
                (thumbprintFilter.length() == 0)) {
            return;
        }
        if ((typeFilter.length() != 0) && (!typeFilter.equals(entryType))) {
            return;
        }
        if ((nameFilter.length() != 0) && (!nameFilter.equals(entryName))) {
            return;
        }
        if ((pathFilter.length() != 0) && (!pathFilter.equals(entryPath))) {
            return;
        }
        if (thumbprintFilter.length() != 0) {
            try {
                CertificateEntry cert = new CertificateEntry(entry);

                if (!thumbprintFilter.equals(cert.getThumbprint())) {
                    return;
                }
            } catch (Asn1Exception ex) {
                // an entry that cannot be parsed has no thumbprint and does not match
                return;
            }
        }
        // Signals a match to the caller and stops further entries.
        abort[0] = true;
    }

    public void onLine(String s) {
        // Each line ends with CRLF.
        output.append(s + "\r\n");
    }
}
