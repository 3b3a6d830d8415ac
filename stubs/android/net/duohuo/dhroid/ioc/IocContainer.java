// Replacement for part of the dhroid library: a small IoC container of bound singletons.
package net.duohuo.dhroid.ioc;

import android.app.Application;
import android.content.Context;

import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

public class IocContainer {
	private static final IocContainer share = new IocContainer();

	private final Map<Class<?>, Instance> instances = new HashMap<Class<?>, Instance>();
	private Application application;

	public static IocContainer getShare() {
		return share;
	}

	public void initApplication(Application application) {
		this.application = application;
	}

	public Context getApplicationContext() {
		return application;
	}

	/** Starts a binding of the given implementation; to(...) names the type it answers for. */
	public Instance bind(Class<?> type) {
		return new Instance(this, type);
	}

	synchronized void register(Class<?> iface, Instance instance) {
		instances.put(iface, instance);
	}

	/**
	 * The object bound to type. An unbound concrete class is created once and kept; an unbound
	 * interface or abstract class gives null.
	 */
	@SuppressWarnings("unchecked")
	public <T> T get(Class<T> type) {
		Instance instance;
		synchronized (this) {
			instance = instances.get(type);
			if (instance == null) {
				if (type.isInterface() || Modifier.isAbstract(type.getModifiers())) {
					return null;
				}
				instance = new Instance(this, type);
				instances.put(type, instance);
			}
		}
		return (T) instance.get(application);
	}
}
