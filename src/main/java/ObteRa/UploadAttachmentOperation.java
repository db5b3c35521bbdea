/*
 * Uploads a local file with Attachable XML metadata as one multipart/form-data POST to the
 * company's upload endpoint, then copies the parsed response back into the data source. execute
 * reads the parameters, chooses the sandbox or production base URL, reads the whole file into
 * memory, assembles the body and sends it with an Authorization header from AuthHeaderBuilder. The
 * JSON response goes through a ResponseBuilder that has this object as its handler, so
 * readResponse fills responseValues. execute then writes those values back under the names in
 * responseFields and commits. The two arrays are index-aligned, so both loops depend on the same
 * field order.
 */
package ObteRa;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class UploadAttachmentOperation extends QboBase implements Uploadable, Operation {
    /**
     * Each name is both the JSON path suffix read in readResponse and the parameter name written
     * back in execute.
     */
    private static String[] responseFields = {"Id", "AttachableRef_EntityRef_Value", "AttachableRef_EntityRef_Type", "AttachableRef_IncludeOnSend", "ContentType", "Category", "Latitude", "Longitude", "PlaceName", "Note", "Tag", "FileAccessUri", "FileName", "Metadata_CreateTime", "Metadata_LastUpdatedTime", "Size", "SyncToken", "TempDownloadUri", "Sparse", "Domain"};
    /**
     * Slot i holds the value for responseFields[i] and stays null until readResponse sets it.
     */
    private String[] responseValues = new String[UploadAttachmentOperation.responseFields.length];

    public String getName() {
        return null;
    }

    /**
     * Fills responseValues from paths like "attachableresponse_attachable_Id"; it is driven by the
     * response parser set up in execute.
     */
    public void readResponse(DataSource dataSource) throws ApiException {
        QueryResult queryResult = dataSource.getMetadataNode();
        for (int i = 0; i < UploadAttachmentOperation.responseFields.length; i++) {
            // Every slot is overwritten, so values from an earlier response do not carry over.
            this.responseValues[i] = queryResult.getValue("attachableresponse_attachable_" + UploadAttachmentOperation.responseFields[i]);
        }
    }

    public void execute(DataSource dataSource) throws ApiException {
        // This is stored first because every later parameter read and the final write-back go
        // through this.params.
        this.params = dataSource;
        initClient(true);
        String baseurl = PRODUCTION_BASE_URL;
        // The sandbox is used only when usesandbox is non-empty and parses as true; otherwise
        // toBoolean falls back to false and production stays.
        if (!StringUtils.isEmpty(this.params.getStringValue("usesandbox")) && StringUtils.toBoolean(this.params.getStringValue("usesandbox"), false)) {
            baseurl = SANDBOX_BASE_URL;
        }
        String realmId = this.params.getStringValue("realmid");
        String url = baseurl + "/v3/company/";
        url = url + realmId;
        // For realm 123 this gives the base URL followed by /v3/company/123/upload.
        String uploadUrl = url + "/upload";
        String FilePath = this.params.getStringValue("FilePath");
        File file = new File(FilePath);
        // Only the base name goes into FileName and the filename attribute, while file keeps the
        // full path for reading.
        FilePath = file.getName();
        String ContentType = this.params.getStringValue("ContentType");
        String Category = this.params.getStringValue("Category");
        String Latitude = this.params.getStringValue("Latitude");
        String Longitude = this.params.getStringValue("Longitude");
        String PlaceName = this.params.getStringValue("PlaceName");
        String Note = this.params.getStringValue("Note");
        String Tag = this.params.getStringValue("Tag");
        String AttachableRef_EntityRef_Value = this.params.getStringValue("AttachableRef_EntityRef_Value");
        String AttachableRef_EntityRef_Type = this.params.getStringValue("AttachableRef_EntityRef_Type");
        FileInputStream fileinputstream = null;
        try {
            fileinputstream = new FileInputStream(file);
        } catch (FileNotFoundException e) {
            // A missing file fails here with the path in the message, before any request is built.
            throw new ProcessingException("The file " + file.getPath() + " was not found.");
        }
        // The buffer is sized from file.length(). readFully must fill every byte or throw, and the
        // catch turns that into a ProcessingException.
        byte[] requestBytes = new byte[((int) file.length())];
        // Closing the DataInputStream also closes the FileInputStream it wraps.
        try (DataInputStream in = new DataInputStream(fileinputstream)) {
            in.readFully(requestBytes);
        } catch (IOException e) {
            throw new ProcessingException("Unable to read " + file.getPath() + ": " + StringUtils.getErrorMessage(e));
        }
        // boundarydata is the single source for the Content-Type header, every part separator and
        // the closing delimiter.
        String boundarydata = StringUtils.format("{0:N}", new String[]{"WUlKV_AtI1-uGU0dtt-ebGl0zL9pZudYnaI8t2g"});
        String contenttype = "multipart/form-data; boundary=" + boundarydata;
        ByteArrayOutputStream outputstream = new ByteArrayOutputStream();
        // Multipart body: file content part first, then the Attachable metadata part
        String bodydata = StringUtils.format("\r\n--{0}\r\nContent-Disposition: form-data; name=\"{1}\"\r\nContent-Type: application/xml; charset=UTF-8\r\nContent-Transfer-Encoding: 8bit\r\n\r\n", new String[]{boundarydata, "file_metadata_0"});
        // Every field value is XML-escaped before insertion; the {0} and {1} placeholders of the
        // header part are filled before, so braces in the values stay as they are.
        bodydata = bodydata + "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>" + "<Attachable xmlns=\"http://schema.intuit.com/finance/v3\">" + "<FileName>" + escapeXml(FilePath) + "</FileName>" + "<Size>" + requestBytes.length + "</Size>" + "<ContentType>" + escapeXml(ContentType) + "</ContentType>" + "<Category>" + escapeXml(Category) + "</Category>" + "<Lat>" + escapeXml(Latitude) + "</Lat>" + "<Long>" + escapeXml(Longitude) + "</Long>" + " <PlaceName>" + escapeXml(PlaceName) + "</PlaceName>" + "<Note>" + escapeXml(Note) + "</Note>" + "<Tag>" + escapeXml(Tag) + "</Tag>";
        // AttachableRef is added only when both the entity value and the type are non-empty;
        // otherwise the element is left out.
        if (!(StringUtils.isEmpty(AttachableRef_EntityRef_Value) || StringUtils.isEmpty(AttachableRef_EntityRef_Type))) {
            bodydata = bodydata + "<AttachableRef>" + "<EntityRef type=\"" + escapeXml(AttachableRef_EntityRef_Type) + "\">" + escapeXml(AttachableRef_EntityRef_Value) + "</EntityRef>";
            bodydata = bodydata + "</AttachableRef>";
        }
        bodydata = bodydata + "</Attachable>";
        byte[] bodybytes = bodydata.getBytes(StandardCharsets.UTF_8);
        // Each part starts with CRLF, then --boundary, then its headers and a blank line, so this
        // header comes directly before the raw file bytes.
        byte[] headerbytes = StringUtils.format("\r\n--{0}\r\nContent-Disposition: form-data; name=\"{1}\"; filename=\"{2}\";\r\nContent-Type: {3}\r\n\r\n", new String[]{boundarydata, "file_content_0", FilePath, ContentType}).getBytes(StandardCharsets.UTF_8);
        outputstream.write(headerbytes, 0, headerbytes.length);
        outputstream.write(requestBytes, 0, requestBytes.length);
        outputstream.write(bodybytes, 0, bodybytes.length);
        // The closing delimiter is the boundary followed by two hyphens; here getBytes uses the
        // platform default charset.
        byte[] trailerbytes = ("\r\n--" + boundarydata + "--\r\n").getBytes();
        outputstream.write(trailerbytes, 0, trailerbytes.length);
        // From here on, requestBytes holds the full multipart body instead of the raw file.
        requestBytes = outputstream.toByteArray();
        HttpRequest request = new HttpRequest(this.params.getRootNode());
        request.setUrl(uploadUrl);
        // The header is built from the same method and URL that the request is sent with.
        String authHeader = AuthHeaderBuilder.build(this.httpClient, "POST", uploadUrl);
        request.setContentType(contenttype);
        request.setPostData(requestBytes);
        request.setHeader("Authorization", authHeader);
        request.setAccept("application/json");
        request.execute();
        String out = request.getResponseText();
        ResponseBuilder responseBuilder = new ResponseBuilder(dataSource);
        responseBuilder.setHandler(this);
        // The response is parsed leniently as JSON from the /json root, and notifyHandler lets
        // this handler receive the parsed data.
        responseBuilder.setStrict(false);
        responseBuilder.notifyHandler = true;
        responseBuilder.setFormat("json");
        responseBuilder.parse(out, "/json");
        // This runs after parse has filled responseValues, and commitChanges then applies the
        // values on the data source.
        for (int i = 0; i < UploadAttachmentOperation.responseFields.length; i++) {
            this.params.setStringValue(UploadAttachmentOperation.responseFields[i], this.responseValues[i]);
        }
        dataSource.commitChanges();
    }

    private static String escapeXml(String value) {
        if (value == null) {
            return null;
        }
        // & is replaced first so the entities added later are not escaped twice; for example, a<b
        // & 'c' becomes a&lt;b &amp; &apos;c&apos;.
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&apos;");
    }
}
