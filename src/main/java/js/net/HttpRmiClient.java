/*
 * Turns each proxy call into a POST whose body is the JSON array of arguments or the bytes a
 * StreamHandler writes. A trailing Callback moves the call to a new thread and hands it the
 * result; otherwise the caller blocks. Status 500 rebuilds a remote exception by class name, other
 * non-200 statuses raise IOException, an empty body gives null, text/xml gives Document, anything
 * else JSON of the expected type.
 */
package js.net;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.io.Writer;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.Map;

import js.dom.Document;
import js.io.FilesOutputStream;
import js.io.StreamHandler;
import js.json.Json;
import js.lang.Callback;
import js.util.Classes;
import js.util.Files;

/**
 * Proxy handler turning each call into an HTTP POST to url/interface/path/method.rmi.
 */
public class HttpRmiClient implements InvocationHandler {
	private final Json json = Classes.loadService(Json.class);
	private final String url;

	public HttpRmiClient(String url, Class<?> interfaceClass) {
		this.url = url + interfaceClass.getName().replace('.', '/') + '/';
	}

	@SuppressWarnings("unchecked")
	@Override
	public Object invoke(Object proxy, final Method method, Object[] args) throws Throwable {
		final Object[] arguments = args == null ? new Object[0] : args;
		final int last = arguments.length - 1;
		if (last < 0 || !(arguments[last] instanceof Callback)) {
			return call(method, arguments, method.getGenericReturnType());
		}
		final Callback<Object> callback = (Callback<Object>) arguments[last];
		// The result type is the Callback's type argument, e.g. Callback<File> gives File, so the
		// last parameter must be declared parameterized.
		final Type type = ((ParameterizedType) method.getGenericParameterTypes()[last]).getActualTypeArguments()[0];
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// The Callback itself is dropped from the sent arguments; failures are only
					// printed, and the proxy call has already returned null.
					callback.handle(call(method, Arrays.copyOf(arguments, last), type));
				} catch (Throwable t) {
					t.printStackTrace();
				}
			}
		}).start();
		return null;
	}

	@SuppressWarnings("unchecked")
	private Object call(Method method, Object[] arguments, Type type) throws Throwable {
		HttpURLConnection connection = (HttpURLConnection) new URL(url + method.getName() + ".rmi").openConnection();
		connection.setRequestMethod("POST");
		connection.setDoOutput(true);
		StreamHandler<Object> handler = null;
		// If several arguments are StreamHandlers the last one wins, and no other argument is
		// sent.
		for (Object argument : arguments) {
			if (argument instanceof StreamHandler) {
				handler = (StreamHandler<Object>) argument;
			}
		}
		connection.setRequestProperty("Content-Type", handler == null ? "application/json" : "application/octet-stream");
		OutputStream stream = connection.getOutputStream();
		if (handler == null) {
			Writer writer = new OutputStreamWriter(stream, "UTF-8");
			json.stringify(writer, arguments);
			writer.flush();
		} else {
			if (FilesOutputStream.class.equals(handler.getStreamType())) {
				stream = new FilesOutputStream(stream);
			}
			handler.handle(stream);
		}
		// Closing a FilesOutputStream here writes its manifest and ends the zip before the
		// response is read.
		stream.close();

		int status = connection.getResponseCode();
		if (status == HttpURLConnection.HTTP_INTERNAL_ERROR) {
			Map<String, String> error = json.parseValue(new StringReader(read(connection.getErrorStream())), Map.class);
			// The error body must hold cause, a Throwable class name with a String constructor,
			// and message.
			throw (Throwable) Class.forName(error.get("cause")).getConstructor(String.class).newInstance(error.get("message"));
		}
		if (status != HttpURLConnection.HTTP_OK) {
			throw new IOException("HTTP " + status + " from " + connection.getURL());
		}
		String body = read(connection.getInputStream());
		if (body.isEmpty()) {
			return null;
		}
		String contentType = connection.getContentType();
		if (contentType != null && contentType.startsWith("text/xml")) {
			return new Document(body);
		}
		return json.parseValue(new StringReader(body), type);
	}

	private static String read(InputStream input) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		Files.copy(input, bytes);
		input.close();
		return bytes.toString("UTF-8");
	}
}
