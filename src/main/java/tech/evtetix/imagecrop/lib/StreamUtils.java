package tech.evtetix.imagecrop.lib;

import java.io.Closeable;
import java.io.IOException;

public class StreamUtils {

	/**
	 * Closes the stream, if any, and ignores a failure to close it.
	 */
	public static void closeQuietly(Closeable closeable) {
		// Null is allowed, for a stream whose opening failed.
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException e) {
				// 关闭失败时无事可做
			}
		}
	}
}
