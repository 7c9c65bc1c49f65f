package imagefetcher.lpi.cache;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.IOUtils;

/**
 * File store in the app's cache folder. Keys hold URLs and "#%#" stamps, so each key is URL-encoded
 * into its file name.
 */
public class FileCache {

	private static final String FOLDER = "filecache";
	private static final String ENCODING = "UTF-8";

	private File dir;

	private FileCache(File dir) {
		this.dir = dir;
	}

	public static FileCache getFileCache(Context ctx) throws IOException {
		File dir = new File(ctx.getCacheDir(), FOLDER);
		if (!dir.isDirectory() && !dir.mkdirs())
			throw new IOException("Cannot create " + dir);
		return new FileCache(dir);
	}

	// Null when nothing is stored under that key
	public InputStream get(String key) throws IOException {
		File f = file(key);
		if (!f.isFile())
			return null;
		return new FileInputStream(f);
	}

	// Written aside and then renamed, so a reader never sees half a file
	public void put(String key, InputStream content) throws IOException {
		File tmp = File.createTempFile("put", null, dir);
		OutputStream out = new FileOutputStream(tmp);
		try {
			IOUtils.copy(content, out);
		} finally {
			out.close();
		}
		if (!tmp.renameTo(file(key))) {
			tmp.delete();
			throw new IOException("Cannot store " + key);
		}
	}

	public void delete(String key) throws IOException {
		File f = file(key);
		if (f.exists() && !f.delete())
			throw new IOException("Cannot delete " + key);
	}

	public List<String> getAllCacheKeys() throws IOException {
		List<String> keys = new ArrayList<String>();
		String[] names = dir.list();
		if (names == null)
			throw new IOException("Cannot list " + dir);
		for (String name : names)
			if (!name.endsWith(".tmp"))
				keys.add(URLDecoder.decode(name, ENCODING));
		return keys;
	}

	private File file(String key) throws IOException {
		return new File(dir, URLEncoder.encode(key, ENCODING));
	}
}
