/*
 * Stand-in for the file-exchange library's upload: the file is POSTed as the request body.
 */
package oracle.capture.fileexchange;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.nio.file.Files;

public class UploadExchangeTask extends ExchangeTask {
	private File sourceFile;

	public void setSourceFile(File sourceFile) {
		this.sourceFile = sourceFile;
	}

	@Override
	void process() throws IOException {
		HttpURLConnection connection = open("u");
		connection.setRequestMethod("POST");
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", "application/octet-stream");
		connection.setFixedLengthStreamingMode(sourceFile.length());
		try (OutputStream out = connection.getOutputStream()) {
			Files.copy(sourceFile.toPath(), out);
		}
		checkResponse(connection);
		connection.getInputStream().close();
	}
}
