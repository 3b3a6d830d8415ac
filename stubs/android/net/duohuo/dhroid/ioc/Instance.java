// Replacement for part of the dhroid library: one binding of the IoC container (type, scope, object).
package net.duohuo.dhroid.ioc;

import android.content.Context;

import java.lang.reflect.Constructor;

public class Instance {
	public enum InstanceScope {
		SCOPE_SINGLETON
	}

	private final IocContainer container;
	private final Class<?> type;
	private InstanceScope scope = InstanceScope.SCOPE_SINGLETON;
	private Object object;

	Instance(IocContainer container, Class<?> type) {
		this.container = container;
		this.type = type;
	}

	/** Makes the bound type the one answered for iface. */
	public Instance to(Class<?> iface) {
		container.register(iface, this);
		return this;
	}

	public Instance scope(InstanceScope scope) {
		this.scope = scope;
		return this;
	}

	synchronized Object get(Context context) {
		if (object == null || scope != InstanceScope.SCOPE_SINGLETON) {
			object = create(context);
		}
		return object;
	}

	// Uses a constructor taking a Context when there is one, else the no-argument one.
	private Object create(Context context) {
		try {
			for (Constructor<?> c : type.getConstructors()) {
				Class<?>[] params = c.getParameterTypes();
				if (params.length == 1 && params[0] == Context.class) {
					return c.newInstance(context);
				}
			}
			Constructor<?> c = type.getDeclaredConstructor();
			c.setAccessible(true);
			return c.newInstance();
		} catch (Exception e) {
			throw new RuntimeException("cannot create " + type.getName(), e);
		}
	}
}
