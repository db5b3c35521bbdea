package ObteRa;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

public class FileFeedSource implements FeedSource {

	/**
	 * Appended to the path on every load; empty unless setSuffix is called before load.
	 */
	private String suffix = "";
	private FeedParser parser = null;
	private String path = "";

	public FileFeedSource(String pathName) {
		path = pathName;
	}

	public FileFeedSource(String pathName, boolean withExtension) {
		path = pathName;
	}

	public void setSuffix(String suffix) {
		this.suffix = suffix;
	}

	public void load(ExecutionContext ctx, boolean reset) throws ApiException {

		String fullPath = path + suffix;
		InputStream s = null;
		try {
			char[] buf = new char[2048];
			int numRead = 0;
			String pathToOpen = fullPath;
			if (fullPath.startsWith("file://")) {
				pathToOpen = fullPath.substring(7);
			}
			pathToOpen = PathUtil.resolvePath(ctx, pathToOpen);
			s = new FileInputStream(pathToOpen);
			parser = new FeedParser(ctx);
			Reader reader = new InputStreamReader(s, StandardCharsets.UTF_8);
			while ((numRead = reader.read(buf)) != -1) {
				// The file is decoded as one stream and the parser receives it in chunks of up to
				// 2048 characters.
				String curStr = new String(buf, 0, numRead);

				parser.write(curStr);
			}
			// Parser errors are checked only after the whole file has been written, and are
			// rethrown with the parser's own code and message.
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
				;
			}
		}
	}

	public QueryResult getInfo(ExecutionContext ctx) throws ApiException {
		throw new ApiException("info_not_available", "Info is not available for file calls.");
	}

}
