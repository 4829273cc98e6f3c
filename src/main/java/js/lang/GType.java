/*
 * Lets callers pass a generic type such as List<String> where a Type is asked for, for instance to
 * Json.parseValue; getOwnerType returns null, as for a top-level type.
 */
package js.lang;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Parameterized type built at run time, e.g. new GType(List.class, String.class).
 */
public class GType implements ParameterizedType {
	private final Type rawType;
	private final Type[] arguments;

	public GType(Type rawType, Type... arguments) {
		this.rawType = rawType;
		this.arguments = arguments;
	}

	@Override
	public Type[] getActualTypeArguments() {
		return arguments;
	}

	@Override
	public Type getRawType() {
		return rawType;
	}

	@Override
	public Type getOwnerType() {
		return null;
	}
}
