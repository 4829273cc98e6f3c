/*
 * Serializes with one Gson instance extended by a File adapter; parse reads a JSON array
 * positionally, converting element i with types[i], while parseValue and stringify hand straight
 * to Gson.
 */
package js.json;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Type;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

/**
 * Json implementation handing on to Gson; a File travels as its path.
 */
public class GsonJson implements Json {
	/**
	 * A File is written as its path string and read back from one, e.g. new File("a/b") becomes
	 * "a/b"; nullSafe maps JSON null to and from a null File.
	 */
	private final Gson gson = new GsonBuilder().registerTypeAdapter(File.class, new TypeAdapter<File>() {
		@Override
		public void write(JsonWriter writer, File file) throws IOException {
			writer.value(file.getPath());
		}

		@Override
		public File read(JsonReader reader) throws IOException {
			return new File(reader.nextString());
		}
	}.nullSafe()).create();

	@Override
	public Object[] parse(Reader reader, Type... types) throws IOException {
		JsonReader jsonReader = new JsonReader(reader);
		Object[] values = new Object[types.length];
		jsonReader.beginArray();
		for (int i = 0; i < types.length; ++i) {
			values[i] = gson.fromJson(jsonReader, types[i]);
		}
		// Requires the array to close right after types.length elements.
		jsonReader.endArray();
		return values;
	}

	@Override
	public <T> T parseValue(Reader reader, Type type) {
		return gson.fromJson(reader, type);
	}

	@Override
	public void stringify(Writer writer, Object value) {
		gson.toJson(value, writer);
	}
}
