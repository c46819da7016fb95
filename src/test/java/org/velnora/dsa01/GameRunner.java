/*
 * Builds each test method's class-loader configuration in two steps. It first takes Robolectric's
 * own configuration, then copies its nine settings by reflection into a subclass that changes only
 * which class names the sandbox loads.
 */
package org.velnora.dsa01;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.Map;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.MethodRef;

/**
 * Robolectric never loads javax.* classes into its Android sandbox, but the J2ME bridge in
 * javax.microedition is built on Android classes: this runner loads that package there too.
 */
public class GameRunner extends RobolectricTestRunner {

	public GameRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	@SuppressWarnings("unchecked")
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		InstrumentationConfiguration config = super.createClassLoaderConfig(method);
		try {
			// The nine values go to the superclass constructor in its parameter order, so every
			// other setting stays as Robolectric built it.
			return new BridgeConfiguration(
					(Map<String, String>) field(config, "classNameTranslations"),
					(Collection<MethodRef>) field(config, "interceptedMethods"),
					(Collection<String>) field(config, "instrumentedPackages"),
					(Collection<String>) field(config, "instrumentedClasses"),
					(Collection<String>) field(config, "classesToNotAcquire"),
					(Collection<String>) field(config, "packagesToNotAcquire"),
					(Collection<String>) field(config, "classesToNotInstrument"),
					(Collection<String>) field(config, "packagesToNotInstrument"),
					(String) field(config, "classesToNotInstrumentRegex"));
		} catch (ReflectiveOperationException e) {
			// A renamed or missing field in the Robolectric in use ends up here, and the test
			// fails before it runs.
			throw new IllegalStateException(e);
		}
	}

	/**
	 * The lookup uses InstrumentationConfiguration itself, because that class declares the fields.
	 * setAccessible lets the runner read them whatever their access.
	 */
	private static Object field(InstrumentationConfiguration config, String name) throws ReflectiveOperationException {
		Field field = InstrumentationConfiguration.class.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(config);
	}

	private static class BridgeConfiguration extends InstrumentationConfiguration {

		BridgeConfiguration(Map<String, String> classNameTranslations, Collection<MethodRef> interceptedMethods,
				Collection<String> instrumentedPackages, Collection<String> instrumentedClasses,
				Collection<String> classesToNotAcquire, Collection<String> packagesToNotAcquire,
				Collection<String> classesToNotInstrument, Collection<String> packagesToNotInstrument,
				String classesToNotInstrumentRegex) {
			super(classNameTranslations, interceptedMethods, instrumentedPackages, instrumentedClasses,
					classesToNotAcquire, packagesToNotAcquire, classesToNotInstrument, packagesToNotInstrument,
					classesToNotInstrumentRegex);
		}

		@Override
		public boolean shouldAcquire(String name) {
			// The prefix is checked first, so javax.microedition classes are loaded even where the
			// superclass would refuse them. Every other name gets the superclass's answer
			// unchanged.
			return name.startsWith("javax.microedition.") || super.shouldAcquire(name);
		}
	}
}
