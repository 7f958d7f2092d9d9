/*
 * Stand-in for the file-exchange library's download: the GET response body becomes the target
 * file.
 */
package oracle.capture.fileexchange;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class DownloadExchangeTask extends ExchangeTask {
	private File targetFile;
	private Long downloadSize;

	public void setTargetFile(File targetFile) {
		this.targetFile = targetFile;
	}

	/** Expected length; a response of another length fails the task. */
	public void setDownloadSize(Long downloadSize) {
		this.downloadSize = downloadSize;
	}

	@Override
	void process() throws IOException {
		HttpURLConnection connection = open("d");
		connection.setRequestMethod("GET");
		checkResponse(connection);
		targetFile.getAbsoluteFile().getParentFile().mkdirs();
		try (InputStream in = connection.getInputStream()) {
			Files.copy(in, targetFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		if (downloadSize != null && downloadSize.longValue() != targetFile.length()) {
			throw new IOException("File exchange: " + targetFile + " has " + targetFile.length() + " bytes, expected " + downloadSize);
		}
	}
}
