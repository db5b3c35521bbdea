package ObteRa;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Feed source that reads and parses a local file, with an optional suffix appended to the path.
 */
public class FileFeedSource implements FeedSource {

	private String suffix = "";
	private FeedParser parser = null;
	private String path = "";

	public FileFeedSource(String pathName) {
		path = pathName;
	}

	/**
	 * The extension flag is accepted but has no effect on loading.
	 */
	public FileFeedSource(String pathName, boolean withExtension) {
		path = pathName;
	}

	public void setSuffix(String suffix) {
		this.suffix = suffix;
	}

	public void load(CallContext ctx, boolean reset) throws ApiException {

		String fullPath = path + suffix;
		InputStream s = null;
		try {
			byte[] buf = new byte[2048];
			int numRead = 0;
			String pathToOpen = fullPath;
			if (fullPath.startsWith("file://")) {
				pathToOpen = fullPath.substring(7);
			}
			pathToOpen = PathUtil.resolvePath(ctx, pathToOpen);
			s = new FileInputStream(pathToOpen);
			parser = new FeedParser(ctx);
			while ((numRead = s.read(buf)) != -1) {
				// Each 2048-byte read is decoded separately, so the parser receives the file in
				// chunks.
				String curStr = CodecUtil.decode(buf, 0, numRead);

				parser.write(curStr);
			}
			// Parser errors surface only after the whole file has been written to it.
			if (parser.getErrorCode() != null) {
				throw new ApiException(parser.getErrorCode(), parser.getErrorMessage());
			}
		} catch (IOException e) {
			throw new ApiException("rsb:call", "The feed file " + fullPath + " could not be read because of the following error. " + Asn1Exception.describe(e));
		} finally {
			try {
				if (s != null)
					s.close();
			} catch (IOException e) {
				// A failure while closing is ignored so it cannot replace an exception already
				// thrown.
				;
			}
		}
	}

	public FeedInfo getInfo(CallContext ctx) throws ApiException {
		throw new ApiException("info_not_available", "Info is not available for file calls.");
	}

}
