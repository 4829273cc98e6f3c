/*
 * Starts a fresh context and mock server around each test, then drives two client paths through
 * Factory proxies: a status other than 200 or 500, and a files stream carrying only meta.
 */
package js.net.poc;

import java.io.File;
import java.io.IOException;

import js.core.Factory;
import js.io.FilesOutputStream;
import js.io.StreamHandler;
import js.net.poc.fixture.MockServer;
import js.net.poc.fixture.client.RmiStub_Service;
import js.unit.TestContext;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

/**
 * Error paths the RMI calls rest on.
 */
public class HttpRmiErrorPathTest {
	/**
	 * Service whose method the mock server does not serve.
	 */
	public interface UnservedService {
		/**
		 * Declaring IOException lets the proxy throw it as is instead of wrapping it in
		 * UndeclaredThrowableException.
		 */
		void unserved() throws IOException;
	}

	private static final String DESCRIPTOR = "<config><managed-classes>" //
			+ "<service interface='js.net.poc.fixture.client.RmiStub_Service' type='REMOTE' url='http://localhost:54321/context/' />" //
			+ "<service interface='js.net.poc.HttpRmiErrorPathTest$UnservedService' type='REMOTE' url='http://localhost:54321/context/' />" //
			+ "</managed-classes></config>";

	private MockServer server;

	@Before
	public void beforeTest() throws Exception {
		TestContext.start(DESCRIPTOR);
		server = new MockServer();
		server.start();
	}

	@After
	public void afterTest() {
		server.close();
	}

	@Test
	public void testStatusOtherThan200And500Throws() {
		try {
			Factory.getInstance(UnservedService.class).unserved();
			Assert.fail("HTTP 404 should throw.");
		} catch (IOException e) {
			// Relies on the mock server answering the unserved path with 404, which the client
			// reports as an IOException starting with the status.
			Assert.assertTrue(e.getMessage().startsWith("HTTP 404"));
		}
	}

	@Test
	public void testFilesStreamMetaWithoutFiles() {
		File file = Factory.getInstance(RmiStub_Service.class).upload(new StreamHandler<FilesOutputStream>(FilesOutputStream.class) {
			@Override
			public void handle(FilesOutputStream files) {
				// Without addFiles, the manifest holding this meta is written only when the client
				// closes the stream; the assertion expects the value back as the File path.
				files.putMeta("Base-Directory", "meta-only");
			}
		});
		Assert.assertEquals("meta-only", file.getPath());
	}
}
