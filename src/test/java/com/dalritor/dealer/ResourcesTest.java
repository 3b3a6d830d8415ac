/*
 * Scans the Java sources under src/main/java and stubs/android for uses of R constants, reads each
 * constant's int from the app's or the library's R class, and asks Robolectric's Resources which
 * type and entry that id names. Any mismatch is collected, and all of them fail together in one
 * assertion.
 */
package com.dalritor.dealer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Every R constant the code uses names, in the compiled resources, the resource of its name. */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

	@Test
	public void everyUsedConstantResolvesToItsResource() throws Exception {
		Resources res = RuntimeEnvironment.getApplication().getResources();
		// The leading \b stops the R from being the tail of a longer identifier. A qualified use
		// such as android.R.id.x still matches, and it is checked only if one of the two R classes
		// has that field.
		Pattern use = Pattern.compile("\\bR\\.(anim|array|color|drawable|id|layout|string|style)\\.(\\w+)");
		List<String> wrong = new ArrayList<String>();
		int checked = 0;
		for (Path file : sources("src/main/java", "stubs/android")) {
			Matcher m = use.matcher(new String(Files.readAllBytes(file), "UTF-8"));
			while (m.find()) {
				for (String r : new String[] {"com.dalritor.dealer.R$", "net.duohuo.dhroid.R$"}) {
					Class<?> type;
					try {
						type = Class.forName(r + m.group(1));
						type.getField(m.group(2));
					} catch (ReflectiveOperationException e) {
						// A missing class or field skips only that R class. A name found in
						// neither class is not reported.
						continue;
					}
					int id = type.getField(m.group(2)).getInt(null);
					String name;
					try {
						// Dots in entry names become underscores, because style names reach R
						// fields that way: style Theme.X compares as style/Theme_X.
						name = res.getResourceTypeName(id) + "/" + res.getResourceEntryName(id).replace('.', '_');
					} catch (Resources.NotFoundException e) {
						// This has no slash, so it never equals an expected name and is always
						// reported.
						name = "missing";
					}
					if (!name.equals(m.group(1) + "/" + m.group(2))) {
						wrong.add(file.getFileName() + ": R." + m.group(1) + "." + m.group(2) + " -> " + name);
					}
					checked++;
				}
			}
		}
		// Guards against a scan that finds nothing, for example when the relative source paths
		// don't resolve from the working directory.
		assertTrue(checked > 300);
		assertEquals("", String.join("\n", wrong));
	}

	private static List<Path> sources(String... dirs) throws IOException {
		List<Path> all = new ArrayList<Path>();
		for (String dir : dirs) {
			try (Stream<Path> files = Files.walk(Paths.get(dir))) {
				files.filter(p -> p.toString().endsWith(".java") && !p.endsWith("R.java")).forEach(all::add);
			}
		}
		return all;
	}
}
