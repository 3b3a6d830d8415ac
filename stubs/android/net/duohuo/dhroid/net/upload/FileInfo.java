// Replacement for part of the dhroid library: a file DhNet uploads under a form field name.
package net.duohuo.dhroid.net.upload;

import java.io.File;

public class FileInfo {
	private final String name;
	private final File file;

	public FileInfo(String name, File file) {
		this.name = name;
		this.file = file;
	}

	public String getName() {
		return name;
	}

	public File getFile() {
		return file;
	}
}
