package ObteRa;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.Hashtable;

/**
 * Operation qbippDownloadAttachment: reads the attachable with the input Id, asks for the download
 * URL of its file and fetches the file from there. Publishes its name, MIME type and size, and
 * writes it to LocalPath when one is given, else hands back its content in base64.
 */
public class DownloadAttachmentOperation extends QboBase implements Operation {

  public void execute(DataSource params) throws ApiException {
    this.params = params;
    initClient(true);
    String path = params.getStringValue("LocalPath");
    // usesandbox defaults to false, so production is used unless it is set.
    String url = StringUtils.toBoolean(params.getStringValue("usesandbox"), false) ? SANDBOX_BASE_URL : PRODUCTION_BASE_URL;
    url += "/v3/company/" + StringUtils.urlEncode(params.getStringValue("realmid"));
    // URL-encoded once and used in both the attachable path and the download path.
    String id = StringUtils.urlEncode(params.getStringValue("Id"));
    xmlParser.setXml(sendRequest(new HttpRequest(params.getRootNode()), "GET", url + "/attachable/" + id, new Hashtable<String, String>(), "", ""));
    String fileName = readXmlValue("/IntuitResponse/Attachable/FileName"), type = readXmlValue("/IntuitResponse/Attachable/ContentType");
    // The response body of this call is the file's URL, not the file.
    String fileUrl = sendRequest(new HttpRequest(params.getRootNode()), "GET", url + "/download/" + id, new Hashtable<String, String>(), "", "");
    HttpRequest download = new HttpRequest(params.getRootNode());
    // Trimmed so that surrounding whitespace does not become part of the URL.
    download.setUrl(fileUrl.trim());
    download.execute();
    byte[] bytes = download.getResponseBytes();
    // The content is base64 even when the file goes to LocalPath.
    BinaryAttachment attachment = new BinaryAttachment(fileName, Base64.getEncoder().encodeToString(bytes), type);
    if (StringUtils.isEmpty(path)) {
      params.setStringValue("Content", attachment.getContent());
    } else {
      try {
        // Creates the file or overwrites an existing one at that path.
        Files.write(Paths.get(path), bytes);
      } catch (IOException e) {
        throw new ProcessingException("Unable to write " + path + ": " + StringUtils.getErrorMessage(e));
      }
      params.setStringValue("LocalPath", path);
    }
    params.setStringValue("FileName", attachment.getName());
    params.setStringValue("ContentType", attachment.getMimeType());
    // Counts the raw bytes, not the base64 text.
    params.setStringValue("Size", "" + bytes.length);
    // Reached only after the write succeeds, so a failed write commits nothing.
    params.commitChanges();
  }
}
