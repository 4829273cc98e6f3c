/*
 * Builds the map Factory serves: each child of the first managed-classes element with type REMOTE
 * becomes a JDK proxy of its interface backed by HttpRmiClient on its url; other entries are
 * ignored, and a later entry for the same interface replaces an earlier one.
 */
package js.unit;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import js.core.Factory;
import js.dom.Document;
import js.dom.Element;
import js.net.HttpRmiClient;

/**
 * Context started from an XML descriptor; binds an HTTP-RMI proxy for each REMOTE managed class.
 */
public final class TestContext {
	private TestContext() {
	}

	public static void start(String descriptor) throws Exception {
		Map<Class<?>, Object> instances = new HashMap<Class<?>, Object>();
		for (Element managed : new Document(descriptor).getByTag("managed-classes").getChildren()) {
			if ("REMOTE".equals(managed.getAttr("type"))) {
				Class<?> interfaceClass = Class.forName(managed.getAttr("interface"));
				instances.put(interfaceClass, Proxy.newProxyInstance(interfaceClass.getClassLoader(), new Class<?>[] { interfaceClass }, new HttpRmiClient(managed.getAttr("url"), interfaceClass)));
			}
		}
		Factory.bind(instances);
	}
}
