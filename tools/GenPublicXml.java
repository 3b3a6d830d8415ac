import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Generates OUT_DIR/values/public.xml from the committed R.java file(s) so that aapt gives each
 * resource the id R.java holds.
 * Usage: java tools/GenPublicXml.java OUT_DIR R.java [R2.java ...] --res RES_DIR [RES_DIR ...]
 * Every "int name = 0x........;" directly inside a "class type {" of R (styleable skipped) is a
 * candidate. Ids are all declared with <item type="id"/> and pinned; any other resource is pinned
 * only when it exists under a RES_DIR (a file res/type[-qualifiers]/name.ext, or a values entry),
 * since aapt refuses a <public> for a resource that is not defined.
 * R.java spells the style "Foo.Bar" as Foo_Bar: the dotted names in values files map it back.
 * Several R files may repeat an id only with the same type and name.
 */
public class GenPublicXml {
	public static void main(String[] args) throws IOException {
		List<String> rFiles = new ArrayList<>(), resDirs = new ArrayList<>();
		List<String> rest = Arrays.asList(args).subList(1, args.length);
		int sep = rest.indexOf("--res");
		rFiles.addAll(sep < 0 ? rest : rest.subList(0, sep));
		if (sep >= 0) resDirs.addAll(rest.subList(sep + 1, rest.size()));

		Pattern tok = Pattern.compile(
				"class\\s+(\\w+)[^{;]*\\{|\\bint\\s+(\\w+)\\s*=\\s*(0[xX][0-9a-fA-F]+)\\s*;|\\{|\\}");
		Map<Long, String[]> byId = new TreeMap<>();
		for (String rFile : rFiles) {
			String src = Files.readString(Path.of(rFile), StandardCharsets.UTF_8)
					.replaceAll("(?s)/\\*.*?\\*/", " ").replaceAll("//[^\\n]*", " ");
			Deque<String> stack = new ArrayDeque<>();
			Matcher m = tok.matcher(src);
			while (m.find()) {
				if (m.group(1) != null) {
					stack.push(m.group(1));
				} else if (m.group(2) != null) {
					if (stack.size() != 2 || stack.peek().equals("styleable")) continue;
					String[] entry = {stack.peek(), m.group(2)};
					String[] prev = byId.put(Long.decode(m.group(3)), entry);
					if (prev != null && !Arrays.equals(prev, entry)) {
						throw new IllegalStateException(rFile + ": id " + m.group(3) + " is both "
								+ prev[0] + "/" + prev[1] + " and " + entry[0] + "/" + entry[1]);
					}
				} else if (m.group().equals("{")) {
					stack.push("{");
				} else {
					stack.pop();
				}
			}
		}

		// resources defined under the res dirs, as "type/name" with R's spelling (dots as _)
		Set<String> defined = new HashSet<>();
		Map<String, String> realName = new TreeMap<>();
		Pattern entry = Pattern.compile("<(string-array|integer-array|array|string|color|dimen|style|attr"
				+ "|bool|integer|plurals|drawable|item)\\b([^>]*?)\\bname\\s*=\\s*\"([\\w.]+)\"");
		Pattern typeAttr = Pattern.compile("\\btype\\s*=\\s*\"(\\w+)\"");
		for (String resDir : resDirs) {
			if (!Files.isDirectory(Path.of(resDir))) continue;
			try (var files = Files.walk(Path.of(resDir))) {
				for (Path f : (Iterable<Path>) files::iterator) {
					if (!Files.isRegularFile(f)) continue;
					String dir = f.getParent().getFileName().toString().replaceAll("-.*", "");
					String file = f.getFileName().toString();
					if (!dir.equals("values")) {
						defined.add(dir + "/" + file.replaceAll("\\..*", ""));
						continue;
					}
					if (!file.endsWith(".xml")) continue;
					String xml = Files.readString(f, StandardCharsets.UTF_8).replaceAll("(?s)<!--.*?-->", " ");
					Matcher d = entry.matcher(xml);
					while (d.find()) {
						String tag = d.group(1), name = d.group(3), type;
						if (tag.equals("item")) {
							Matcher t = typeAttr.matcher(d.group(2));
							if (!t.find()) continue; // an <item> inside a style or array
							type = t.group(1);
						} else {
							type = tag.endsWith("array") ? "array" : tag;
						}
						if (tag.equals("attr") && name.startsWith("android:")) continue;
						String rName = name.replace('.', '_');
						if (!rName.equals(name)) realName.put(type + "/" + rName, name);
						defined.add(type + "/" + rName);
					}
				}
			}
		}

		StringBuilder ids = new StringBuilder(), pub = new StringBuilder();
		int pinned = 0;
		for (Map.Entry<Long, String[]> e : byId.entrySet()) {
			String type = e.getValue()[0], key = type + "/" + e.getValue()[1];
			if (!type.equals("id") && !defined.contains(key)) continue;
			String name = realName.getOrDefault(key, e.getValue()[1]);
			if (type.equals("id")) ids.append("\t<item type=\"id\" name=\"").append(name).append("\"/>\n");
			pub.append(String.format("\t<public type=\"%s\" name=\"%s\" id=\"0x%08x\"/>%n", type, name, e.getKey()));
			pinned++;
		}
		Path dir = Path.of(args[0], "values");
		Files.createDirectories(dir);
		Files.writeString(dir.resolve("public.xml"), "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
				+ "<!-- GENERATED by tools/GenPublicXml.java from " + rFiles + "; do not edit -->\n"
				+ "<resources>\n" + ids + pub + "</resources>\n");
		System.out.println("GenPublicXml: " + pinned + " of " + byId.size() + " resources -> " + dir.resolve("public.xml"));
	}
}
