package js.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File and stream utilities.
 */
public final class Files {
	private Files() {
	}

	/**
	 * Copies input to output up to end of input; closes neither stream.
	 */
	public static void copy(InputStream input, OutputStream output) throws IOException {
		// Blocks until end of input, so input must end; output is not flushed.
		byte[] buffer = new byte[4096];
		int length;
		while ((length = input.read(buffer)) != -1) {
			output.write(buffer, 0, length);
		}
	}
}
