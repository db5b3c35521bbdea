package ObteRa;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Hashtable;

/**
 * Operation qbippDownloadAttachment: asks for the download URL of an attachable (input Id), fetches
 * the file from there and writes it to the local path LocalPath; publishes the path and the size.
 */
public class DownloadAttachmentOperation extends QboBase implements Operation {

  public void execute(DataSource params) throws ApiException {
    this.params = params;
    initClient(true);
    String path = params.getStringValue("LocalPath");
    if (StringUtils.isEmpty(path)) throw new ProcessingException("A LocalPath must be specified.");
    String url = StringUtils.toBoolean(params.getStringValue("usesandbox"), false) ? SANDBOX_BASE_URL : PRODUCTION_BASE_URL;
    url += "/v3/company/" + StringUtils.urlEncode(params.getStringValue("realmid")) + "/download/"
        + StringUtils.urlEncode(params.getStringValue("Id"));
    String fileUrl = sendRequest(new HttpRequest(params.getRootNode()), "GET", url, new Hashtable<String, String>(), "", "");
    HttpRequest download = new HttpRequest(params.getRootNode());
    download.setUrl(fileUrl.trim());
    download.execute();
    byte[] bytes = download.getResponseBytes();
    try {
      Files.write(Paths.get(path), bytes);
    } catch (IOException e) {
      throw new ProcessingException("Unable to write " + path + ": " + StringUtils.getErrorMessage(e));
    }
    params.setStringValue("LocalPath", path);
    params.setStringValue("Size", "" + bytes.length);
    params.commitChanges();
  }

  public String getInfo() {
    return "<rsb:info desc='Downloads the file of an attachment to a local path.'>" + NAMESPACE_DECLARATION + AUTH_INPUTS + REALM_INPUTS
        + CONNECTION_INPUTS + "<input name='Id' desc='The Id of the attachable.' required='true'/>"
        + "<input name='LocalPath' desc='The local file to write.' required='true'/>"
        + "<output name='LocalPath' desc='The file written.'/><output name='Size' desc='The number of bytes written.'/></rsb:info>";
  }
}
