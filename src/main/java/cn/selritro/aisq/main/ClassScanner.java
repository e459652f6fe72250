package cn.selritro.aisq.main;

import android.content.Context;

import java.io.File;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.TreeSet;

/**
 * Finds the app's classes in a package (name prefix such as "com.x.y.") that extend a base class: in the APK's
 * dex file on a device, else in the class path's folders.
 */
public class ClassScanner {

	public static Class<?>[] findClasses(Context context, String prefix, Class<?> base) throws Exception {
		TreeSet<String> names = new TreeSet<String>();
		try {
			@SuppressWarnings("deprecation")
			dalvik.system.DexFile dex = new dalvik.system.DexFile(context.getPackageCodePath());
			for (Enumeration<String> e = dex.entries(); e.hasMoreElements(); ) {
				String n = e.nextElement();
				if (n.startsWith(prefix))
					names.add(n);
			}
		} catch (Throwable notDex) {
			// not on a device: the class path
		}
		if (names.isEmpty())
			scanClassPath(prefix, names);
		List<Class<?>> found = new ArrayList<Class<?>>();
		for (String n : names) {
			if (n.contains("$"))
				continue;
			Class<?> c = Class.forName(n, false, ClassScanner.class.getClassLoader());
			if (base.isAssignableFrom(c) && c != base && !java.lang.reflect.Modifier.isAbstract(c.getModifiers()))
				found.add(c);
		}
		return found.toArray(new Class<?>[0]);
	}

	private static void scanClassPath(String prefix, TreeSet<String> names) throws Exception {
		String dir = prefix.replace('.', '/');
		if (dir.endsWith("/"))
			dir = dir.substring(0, dir.length() - 1);
		Enumeration<URL> urls = ClassScanner.class.getClassLoader().getResources(dir);
		while (urls.hasMoreElements()) {
			URL u = urls.nextElement();
			if ("file".equals(u.getProtocol())) {
				File[] files = new File(URLDecoder.decode(u.getPath(), "UTF-8")).listFiles();
				if (files == null)
					continue;
				for (File f : files)
					if (f.getName().endsWith(".class"))
						names.add(dir.replace('/', '.') + "." + f.getName().substring(0, f.getName().length() - 6));
			}
		}
	}
}
