package js.io;

import java.io.IOException;

/**
 * Writes an upload to the stream of the type it is built with.
 *
 * @param <T> stream type.
 */
public abstract class StreamHandler<T> {
	private final Class<T> streamType;

	public StreamHandler(Class<T> streamType) {
		this.streamType = streamType;
	}

	public Class<T> getStreamType() {
		return streamType;
	}

	/**
	 * Receives the request body stream; HttpRmiClient closes it after this returns.
	 */
	public abstract void handle(T stream) throws IOException;
}
