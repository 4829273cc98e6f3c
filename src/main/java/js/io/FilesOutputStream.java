/*
 * Writes a zip whose first entry is a manifest built from putMeta calls, followed by the files of
 * a directory tree. The manifest is written once, by the first addFiles or by close, whichever
 * comes first, so meta only counts if put before that.
 */
package js.io;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import js.util.Files;

/**
 * Zip stream of files, led by a manifest entry holding the meta; JarInputStream reads it back.
 */
public class FilesOutputStream extends ZipOutputStream {
	private final Manifest manifest = new Manifest();
	private boolean manifestWritten;

	public FilesOutputStream(OutputStream stream) {
		super(stream);
		// Keeps Manifest-Version in the main section beside the meta.
		manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
	}

	public void putMeta(String key, Object value) {
		manifest.getMainAttributes().putValue(key, value.toString());
	}

	/**
	 * Adds every file under a directory, named relative to it.
	 */
	public void addFiles(File directory) throws IOException {
		writeManifest();
		addFiles(directory, "");
	}

	private void addFiles(File directory, String prefix) throws IOException {
		for (File file : directory.listFiles()) {
			// Entry names use '/' at every depth, e.g. directory/sub/a.txt becomes sub/a.txt;
			// directories get no entries of their own.
			String name = prefix + file.getName();
			if (file.isDirectory()) {
				addFiles(file, name + "/");
				continue;
			}
			putNextEntry(new ZipEntry(name));
			try (InputStream input = new FileInputStream(file)) {
				Files.copy(input, this);
			}
			closeEntry();
		}
	}

	private void writeManifest() throws IOException {
		if (!manifestWritten) {
			manifestWritten = true;
			putNextEntry(new ZipEntry(JarFile.MANIFEST_NAME));
			manifest.write(this);
			closeEntry();
		}
	}

	@Override
	public void close() throws IOException {
		// Emits the manifest even when no files were added, so a meta-only stream still carries
		// its meta.
		writeManifest();
		super.close();
	}
}
