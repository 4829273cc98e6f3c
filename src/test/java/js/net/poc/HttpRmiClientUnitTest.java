/*
 * Checks that a remote service proxy obtained from Factory turns each call into an HTTP request
 * and hands the reply back to the caller. A background thread runs a minimal HTTP server on a free
 * port. For each connection it picks the operation from the request line, skips the headers,
 * parses the JSON body into arguments, asserts them and writes a canned JSON response. The test
 * thread starts that server and waits on the shared lock until it runs. It then builds the context
 * with the server's port, calls the four methods and waits for the getter callbacks through the
 * invoked flag. At the end it opens a connection that sends nothing, which the server takes as the
 * signal to stop.
 */
package js.net.poc;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.reflect.Type;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import js.core.Factory;
import js.json.Json;
import js.lang.Callback;
import js.lang.GType;
import js.unit.TestContext;
import js.util.Classes;

import org.junit.Assert;
import org.junit.Test;

/**
 * Unit test suite for HTTP RMI client.
 */
public class HttpRmiClientUnitTest {
	/**
	 * Getters return void and deliver their result through a Callback, so the test must wait for
	 * the result instead of reading a return value.
	 */
	private interface RemoteService {
		void setStringValue(String value);

		void getStringValue(Callback<String> listener);

		void setStrings(List<String> strings);

		void getStrings(Callback<List<String>> listener);
	}

	/**
	 * The %d placeholder receives the server socket's real port; the interface is given by its
	 * binary name with $ because RemoteService is nested.
	 */
	private static final String DESCRIPTOR = "<?xml version='1.0' encoding='UTF-8'?>" //
			+ "<config>" //
			+ "    <managed-classes>" //
			+ "       <event-stream interface='js.net.poc.HttpRmiClientUnitTest$RemoteService' type='REMOTE' url='http://localhost:%d/context/' />" //
			+ "    </managed-classes>" //
			+ "</config>";

	/**
	 * The prefix ends at "Content-Length: ", so each response below appends the body length, a
	 * blank line and then the body.
	 */
	private static final String HTTP_RESPONSE = "HTTP/1.1 200 OK\r\n" //
			+ "Content-Type: application/json; charset=UTF-8\r\n" //
			+ "Connection: close\r\n" //
			+ "Content-Length: ";

	private static final String SET_STRING_RESPONSE = HTTP_RESPONSE + "0\r\n\r\n";
	/**
	 * 14 is the byte length of the quoted JSON string: 12 characters plus 2 quotes.
	 */
	private static final String GET_STRING_RESPONSE = HTTP_RESPONSE + "14\r\n\r\n\"string value\"";
	/**
	 * 16 is the same 14 plus the two array brackets.
	 */
	private static final String GET_STRINGS_RESPONSE = HTTP_RESPONSE + "16\r\n\r\n[\"string value\"]";
	private static final String SET_STRINGS_RESPONSE = HTTP_RESPONSE + "0\r\n\r\n";

	/**
	 * Used twice: the server thread signals through it that it is running, and the getStrings
	 * callback signals through it that it has finished.
	 */
	private Object lock = new Object();

	/**
	 * Set by the callbacks on another thread and read by the test thread, which resets it to false
	 * before each asynchronous call.
	 */
	private boolean invoked;

	private Json json;

	public HttpRmiClientUnitTest() {
		this.json = Classes.loadService(Json.class);
	}

	@Test
	public void testSendRmiRequest() throws Exception {
		final int GET_STRING_VALUE = 1;
		final int SET_STRING_VALUE = 2;
		final int GET_STRINGS = 3;
		final int SET_STRINGS = 4;

		// Port 0 lets the operating system choose any free port, which is read back later with
		// getLocalPort.
		final ServerSocket serverSocket = new ServerSocket(0);
		Thread server = new Thread(new Runnable() {
			@Override
			public void run() {
				synchronized (lock) {
					// The test thread holds the lock until wait releases it, so this block cannot
					// notify before the test thread is waiting.
					lock.notify();
				}

				// Serves one connection per loop pass, each with Connection: close, until a
				// connection arrives that sends no request line. The last one is closed on exit, so a
				// failed pass does not leave the client waiting.
				Socket clientSocket = null;
				while (true) {
					try {
						clientSocket = serverSocket.accept();

						BufferedReader reader = new BufferedReader(new InputStreamReader(clientSocket.getInputStream(), "UTF-8"));
						String line = reader.readLine(); // read request line
						if (line == null) {
							// shutdown request is a connection that closes its output without sending anything
							break;
						}

						// The request line carries the method name, so a substring match selects
						// the case; if nothing matches, opcode stays 0, no case runs and the
						// socket is simply closed.
						int opcode = 0;
						if (line.contains("getStringValue")) {
							opcode = GET_STRING_VALUE;
						} else if (line.contains("setStringValue")) {
							opcode = SET_STRING_VALUE;
						} else if (line.contains("getStrings")) {
							opcode = GET_STRINGS;
						} else if (line.contains("setStrings")) {
							opcode = SET_STRINGS;
						}

						// header loop
						while ((line = reader.readLine()) != null && !line.isEmpty())
							;

						Object[] arguments;
						Writer writer;
						switch (opcode) {
						case GET_STRING_VALUE:
							// An empty Type array means the body must decode to no arguments.
							arguments = json.parse(reader, new Type[0]);
							Assert.assertEquals(0, arguments.length);

							// The request is fully read, so input is shut down; output is
							// half-closed after writing, so the client sees the end of the
							// response.
							clientSocket.shutdownInput();

							writer = new OutputStreamWriter(clientSocket.getOutputStream(), "UTF-8");
							writer.write(GET_STRING_RESPONSE);
							writer.flush();
							clientSocket.shutdownOutput();
							break;

						case SET_STRING_VALUE:
							arguments = json.parse(reader, String.class);
							Assert.assertEquals(1, arguments.length);
							Assert.assertEquals("string value", arguments[0]);

							clientSocket.shutdownInput();

							writer = new OutputStreamWriter(clientSocket.getOutputStream(), "UTF-8");
							writer.write(SET_STRING_RESPONSE);
							writer.flush();
							clientSocket.shutdownOutput();
							break;

						case GET_STRINGS:
							arguments = json.parse(reader, new Type[0]);
							Assert.assertEquals(0, arguments.length);

							clientSocket.shutdownInput();

							writer = new OutputStreamWriter(clientSocket.getOutputStream(), "UTF-8");
							writer.write(GET_STRINGS_RESPONSE);
							writer.flush();
							clientSocket.shutdownOutput();
							break;

						case SET_STRINGS:
							// GType describes List<String>, so the parsed element comes back as a
							// String that can be compared.
							arguments = json.parse(reader, new GType(List.class, String.class));
							Assert.assertEquals(1, arguments.length);
							Assert.assertEquals("string value", ((List<String>) arguments[0]).get(0));

							clientSocket.shutdownInput();

							writer = new OutputStreamWriter(clientSocket.getOutputStream(), "UTF-8");
							writer.write(SET_STRINGS_RESPONSE);
							writer.flush();
							clientSocket.shutdownOutput();
							break;
						}

						clientSocket.close();
					} catch (Throwable t) {
						t.printStackTrace();
						break;
					}
				}

				try {
					if (clientSocket != null) {
						clientSocket.close();
					}
					serverSocket.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		});

		// start server and wait it succeeds to initialize before creating remote service
		// timeout is required go give time to server initialize
		synchronized (lock) {
			server.start();
			// wait releases the lock, which lets the server thread enter its synchronized block
			// and notify.
			lock.wait();
		}
		// The notify comes before accept, so this short pause gives the server time to reach
		// accept.
		Thread.sleep(100);

		TestContext.start(String.format(DESCRIPTOR, serverSocket.getLocalPort()));
		RemoteService service = Factory.getInstance(RemoteService.class);

		service.setStringValue("string value");

		invoked = false;
		service.getStringValue(new Callback<String>() {
			@Override
			public void handle(String value) {
				Assert.assertEquals("string value", value);
				invoked = true;
			}
		});
		// This callback is awaited by a fixed 100 ms pause, not by the lock, before invoked is
		// checked.
		Thread.sleep(100);
		Assert.assertTrue("RMI callback not invoked.", invoked);

		List<String> strings = new ArrayList<String>();
		strings.add("string value");
		service.setStrings(strings);

		invoked = false;
		service.getStrings(new Callback<List<String>>() {
			@Override
			public void handle(List<String> strings) {
				Assert.assertEquals(1, strings.size());
				Assert.assertEquals("string value", strings.get(0));
				invoked = true;
				synchronized (lock) {
					lock.notify();
				}
			}
		});
		// Waits at most two seconds for the getStrings callback to notify.
		synchronized (lock) {
			lock.wait(2000);
		}
		Assert.assertTrue("RMI listener not invoked.", invoked);

		// shutdown server
		Socket shutdownSocket = new Socket(InetAddress.getByName("localhost"), serverSocket.getLocalPort());
		// Half-closing output without writing makes the server's readLine return null, so its loop
		// breaks; join then waits until both sockets are closed.
		shutdownSocket.shutdownOutput();
		server.join();
		shutdownSocket.close();
	}
}
