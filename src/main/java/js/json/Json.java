package js.json;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Type;

/**
 * JSON serializer, loaded as a service.
 */
public interface Json {
	/**
	 * Reads one JSON array whose elements have the given types, stopping at its closing bracket.
	 */
	Object[] parse(Reader reader, Type... types) throws IOException;

	/**
	 * Reads one JSON value of the given type, up to end of input.
	 */
	<T> T parseValue(Reader reader, Type type);

	/**
	 * Writes value as JSON into writer; callers flush it themselves, as HttpRmiClient does.
	 */
	void stringify(Writer writer, Object value);
}
