/*
 * Integration tests of a remote proxy for RmiStub_Service against the MockServer fixture. Before
 * each test, the context is started with a URL on port 54321, the mock server is started and the
 * proxy is fetched from Factory; after each test the server is closed. The tests cover a void
 * call, synchronous and callback getters that return a JSON object or an XML Document, how server
 * and business exceptions surface, and streamed uploads. Callback tests wait on a local lock with
 * a timeout and then assert the invoked flag.
 */
package js.net.poc;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

import js.core.Factory;
import js.dom.Document;
import js.io.FilesOutputStream;
import js.io.StreamHandler;
import js.lang.Callback;
import js.net.poc.fixture.MockServer;
import js.net.poc.fixture.client.RmiStub_Person;
import js.net.poc.fixture.client.RmiStub_Service;
import js.net.poc.fixture.client.RmiStub_ServiceException;
import js.rmi.BusinessException;
import js.unit.TestContext;
import js.util.Files;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

public class HttpRmiStubIntegrationTest {
	/**
	 * The %d is filled with 54321 in beforeTest, so the server started there must answer on that
	 * port.
	 */
	private static final String DESCRIPTOR = "<?xml version='1.0' encoding='UTF-8'?>" //
			+ "<test-config>" //
			+ "    <managed-classes>" //
			+ "        <service interface='js.net.poc.fixture.client.RmiStub_Service' type='REMOTE' url='http://localhost:%d/context/' />" //
			+ "    </managed-classes>" //
			+ "</test-config>";

	/**
	 * Given in milliseconds.
	 */
	private static final int CALLBACK_TIMEOUT = 2000;

	private MockServer server;
	private RmiStub_Service service;
	/**
	 * JUnit creates a new instance for each test method, so this flag starts false in every test.
	 */
	private boolean invoked;

	@Before
	public void beforeTest() throws Exception {
		// The context must be started before Factory.getInstance, because the descriptor is what
		// declares the interface as remote.
		TestContext.start(String.format(DESCRIPTOR, 54321));
		this.server = new MockServer();
		this.server.start();

		service = Factory.getInstance(RmiStub_Service.class);
	}

	@After
	public void afterTest() throws Exception {
		server.close();
	}

	@Test
	public void testVoidMethod() throws InterruptedException {
		Assert.assertNotNull(service);

		RmiStub_Person person = new RmiStub_Person();
		person.id = 4321;
		person.name = "Doe John";

		service.setPerson(person);
		// The void call has no result to assert; the pause keeps the server running for a second
		// before afterTest closes it.
		Thread.sleep(1000);
	}

	@Test
	public void testSynchronousGetterForJsonObject() {
		Assert.assertNotNull(service);

		RmiStub_Person person = service.getPerson();
		Assert.assertNotNull(person);
		// These are the server's fixed values, unlike the 4321 and "Doe John" that other tests
		// send.
		Assert.assertEquals(1234, person.id);
		Assert.assertEquals("John Doe", person.name);
	}

	@Test
	public void testAsynchronousGetterForJsonObject() throws InterruptedException {
		Assert.assertNotNull(service);

		final Object lock = new Object();

		service.getPerson(new Callback<RmiStub_Person>() {
			@Override
			public void handle(RmiStub_Person person) {
				Assert.assertNotNull(person);
				Assert.assertEquals(1234, person.id);
				Assert.assertEquals("John Doe", person.name);
				invoked = true;
				synchronized (lock) {
					lock.notify();
				}
			}
		});
		synchronized (lock) {
			// Timed wait returns after at most two seconds even if the callback never fires.
			lock.wait(CALLBACK_TIMEOUT);
		}
		Assert.assertTrue("Callback not invoked.", invoked);
	}

	@Test
	public void testSynchronousGetterForXmlDocument() {
		Assert.assertNotNull(service);

		RmiStub_Person person = new RmiStub_Person();
		person.id = 4321;
		person.name = "Doe John";

		// The returned document reflects the person that was sent, so id 4321 comes back as the
		// text "4321".
		Document personDoc = service.getPersonDocument(person);
		Assert.assertEquals("4321", personDoc.getByTag("id").getText());
		Assert.assertEquals("Doe John", personDoc.getByTag("name").getText());
	}

	@Test
	public void testAsynchronousGetterForXmlDocument() throws InterruptedException {
		Assert.assertNotNull(service);

		RmiStub_Person person = new RmiStub_Person();
		person.id = 4321;
		person.name = "Doe John";

		final Object lock = new Object();
		service.getPersonDocument(person, new Callback<Document>() {
			@Override
			public void handle(Document personDoc) {
				Assert.assertEquals("4321", personDoc.getByTag("id").getText());
				Assert.assertEquals("Doe John", personDoc.getByTag("name").getText());
				invoked = true;
				synchronized (lock) {
					lock.notify();
				}
			}
		});
		synchronized (lock) {
			lock.wait(CALLBACK_TIMEOUT);
		}
		Assert.assertTrue("Callback not invoked.", invoked);
	}

	@Test
	public void testSynchronousServerException() {
		Assert.assertNotNull(service);
		try {
			service.exceptionalMethod();
		} catch (RmiStub_ServiceException e) {
			// Catching the expected type passes the test; reaching the fail below means the call
			// returned normally.
			return;
		}
		Assert.fail("Synchronous remote service exeption should be thrown.");
	}

	@Test
	public void testSynchronousBusinessException() {
		Assert.assertNotNull(service);
		try {
			service.businessMethod();
		} catch (BusinessException e) {
			return;
		}
		Assert.fail("Synchronous remote business exeption should be thrown.");
	}

	@Test
	public void testUploadFilesStream() throws Exception {
		// The handler writes to a FilesOutputStream, with the Base-Directory meta set before any
		// files are added; the returned File is expected to match that directory.
		File file = service.upload(new StreamHandler<FilesOutputStream>(FilesOutputStream.class) {
			@Override
			public void handle(FilesOutputStream files) throws IOException {
				files.putMeta("Base-Directory", new File("fixture/files-stream"));
				files.addFiles(new File("fixture/files-iterator"));
			}
		});
		// Both sides go through File.getPath, so the path separators match on any platform.
		Assert.assertEquals(new File("fixture/files-stream").getPath(), file.getPath());
	}

	@Test
	public void testUploadString() throws Exception {
		service.uploadString(new StreamHandler<OutputStream>(OutputStream.class) {
			@Override
			public void handle(OutputStream outputStream) throws IOException {
				String string = "This is a string";
				// The text is encoded as UTF-8 bytes and copied into the upload stream.
				ByteArrayInputStream inputStream = new ByteArrayInputStream(string.getBytes("UTF-8"));
				Files.copy(inputStream, outputStream);
			}
		});
		// uploadString returns nothing to check, so the test pauses before teardown closes the
		// server.
		Thread.sleep(1000);
	}
}
