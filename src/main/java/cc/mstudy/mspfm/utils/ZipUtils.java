/*
 * Extracts every entry of a zip archive under a target folder, writing each file through a shared
 * 8 KB buffer and closing all streams and the archive even when a step fails.
 */
package cc.mstudy.mspfm.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

/**
 * zip解压
 */
public class ZipUtils {

	/**
	 * 把zipFile中的每一项解压到 folderPath + 项名（folderPath以"/"结尾），需要的目录随之创建
	 */
	public static void upZipFile(File zipFile, String folderPath) throws ZipException, IOException {
		ZipFile zf = new ZipFile(zipFile);
		try {
			Enumeration<? extends ZipEntry> entries = zf.entries();
			byte[] buffer = new byte[8192];
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				// The folder and entry name are joined by plain concatenation, so without the
				// trailing "/" the name is glued onto the folder's last segment.
				File file = new File(folderPath + entry.getName());
				if (entry.isDirectory()) {
					file.mkdirs();
					continue;
				}
				// Parent directories are made here because an archive need not list a file's
				// directories before the file.
				file.getParentFile().mkdirs();
				InputStream in = zf.getInputStream(entry);
				OutputStream out = new FileOutputStream(file);
				try {
					int n;
					while ((n = in.read(buffer)) != -1) {
						out.write(buffer, 0, n);
					}
				} finally {
					// Each entry's streams are closed before the next, so a large archive keeps
					// only one file open.
					out.close();
					in.close();
				}
			}
		} finally {
			zf.close();
		}
	}
}
