import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.zip.*;

/**
 * Build step (run by the JDK's source launcher from pom.xml): Maven puts no AAR on a class path, so this
 * unpacks each AAR of target/aars, puts its classes.jar and libs/*.jar into target/classes (androidx.test's
 * into target/test-aar-classes), then runs aapt over the app's res/ and each AAR's res/, writing R.java for the
 * manifest's package, the app's other R packages and each library's package, and the resources apk that
 * Robolectric reads.
 * Arguments: project folder, target folder, framework-res.apk, the app's extra R packages (':'-separated).
 */
public class Aars {
	public static void main(String[] args) throws Exception {
		Path base = Paths.get(args[0]);
		Path target = Paths.get(args[1]);
		List<String> packages = new ArrayList<>(Arrays.asList(args.length > 3 && !args[3].isEmpty() ? args[3].split(":") : new String[0]));
		List<String> resDirs = new ArrayList<>();
		resDirs.add(base.resolve("src/main/res").toString());
		Pattern pkg = Pattern.compile("package=\"([^\"]+)\"");
		File[] aars = target.resolve("aars").toFile().listFiles((d, n) -> n.endsWith(".aar"));
		Arrays.sort(aars);
		for (File aar : aars) {
			String name = aar.getName().replaceAll("\\.aar$", "");
			Path out = target.resolve("aar").resolve(name);
			unzip(aar, out, null);
			Path classes = target.resolve(name.startsWith("androidx.test") ? "test-aar-classes" : "classes");
			List<File> jars = new ArrayList<>();
			jars.add(out.resolve("classes.jar").toFile());
			File[] libs = out.resolve("libs").toFile().listFiles((d, n) -> n.endsWith(".jar"));
			if (libs != null) jars.addAll(Arrays.asList(libs));
			for (File jar : jars) {
				if (jar.exists()) unzip(jar, classes, "META-INF/");
			}
			File res = out.resolve("res").toFile();
			String[] resKids = res.list();
			if (resKids != null && resKids.length > 0) resDirs.add(res.toString());
			Matcher m = pkg.matcher(new String(Files.readAllBytes(out.resolve("AndroidManifest.xml")), "UTF-8"));
			if (m.find() && !packages.contains(m.group(1))) packages.add(m.group(1));
		}
		Path gen = target.resolve("generated-sources/r");
		deleteTree(gen);
		Files.createDirectories(gen);
		List<String> cmd = new ArrayList<>(Arrays.asList("aapt", "package", "-f", "-m", "--auto-add-overlay",
				"-M", base.resolve("src/main/AndroidManifest.xml").toString(), "-I", args[2],
				"-J", gen.toString(), "-F", target.resolve("resources.ap_").toString()));
		for (String r : resDirs) {
			cmd.add("-S");
			cmd.add(r);
		}
		cmd.add("--extra-packages");
		cmd.add(String.join(":", packages));
		Process p = new ProcessBuilder(cmd).inheritIO().start();
		int rc = p.waitFor();
		if (rc != 0) throw new IllegalStateException("aapt failed: " + rc);
	}

	static void unzip(File zip, Path dest, String skipPrefix) throws IOException {
		try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
			for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
				if (e.isDirectory() || (skipPrefix != null && e.getName().startsWith(skipPrefix))) continue;
				Path f = dest.resolve(e.getName()).normalize();
				if (!f.startsWith(dest)) continue;
				Files.createDirectories(f.getParent());
				Files.copy(in, f, StandardCopyOption.REPLACE_EXISTING);
			}
		}
	}

	static void deleteTree(Path p) throws IOException {
		if (!Files.exists(p)) return;
		try (java.util.stream.Stream<Path> s = Files.walk(p)) {
			s.sorted(Comparator.reverseOrder()).forEach(x -> x.toFile().delete());
		}
	}
}
