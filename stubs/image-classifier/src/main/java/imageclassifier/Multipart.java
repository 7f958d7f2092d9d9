// Stand-in for the image-classification service (not available here): reads a multipart/form-data body into
// its parts (name -> content).
package imageclassifier;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class Multipart
{
	static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)\"?");
	static final Pattern NAME = Pattern.compile("name=\"([^\"]*)\"");

	static Map<String, byte[]> parse(String contentType, byte[] body)
	{
		Map<String, byte[]> parts = new LinkedHashMap<>();
		Matcher b = BOUNDARY.matcher(String.valueOf(contentType));
		if (!b.find())
		{
			throw new ImageClassifierServer.ServiceError(400, "the request is not multipart/form-data");
		}
		byte[] delimiter = ("--" + b.group(1)).getBytes(StandardCharsets.ISO_8859_1);
		int start = indexOf(body, delimiter, 0);
		while (start >= 0)
		{
			int headersStart = start + delimiter.length + 2;
			int next = indexOf(body, delimiter, headersStart);
			int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
			if (next < 0 || headersEnd < 0 || headersEnd > next)
			{
				break;
			}
			Matcher name = NAME.matcher(new String(body, headersStart, headersEnd - headersStart, StandardCharsets.ISO_8859_1));
			if (name.find())
			{
				parts.put(name.group(1), Arrays.copyOfRange(body, headersEnd + 4, next - 2));
			}
			start = next;
		}
		return parts;
	}

	static int indexOf(byte[] data, byte[] pattern, int from)
	{
		outer:
		for (int i = Math.max(0, from); i <= data.length - pattern.length; i++)
		{
			for (int j = 0; j < pattern.length; j++)
			{
				if (data[i + j] != pattern[j])
				{
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}
}
