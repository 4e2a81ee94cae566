/*
 * Static helpers for the temporary files behind one pass: create a temp directory, write and read
 * files, copy images, hash a file with SHA-1, and zip a list of files into a .alipass archive.
 * Most I/O failures are rethrown as UncheckedIOException. copy instead reports failure by
 * returning false, and delete discards File.delete's result. The helpers share no state, and each
 * one opens and closes its own streams.
 */
package com.alipay.kabaoprod.alipass_sdk.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.codec.digest.DigestUtils;

/**
 * 卡券临时文件读写；读写失败抛 UncheckedIOException
 */
public class FileUtils {

	public static byte[] fileToByte(String path) {
		try {
			return Files.readAllBytes(Paths.get(path));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public static void delete(String path) {
		// File.delete returns false rather than throwing when the file is missing or can't be
		// removed. That boolean is not passed back, so callers can't tell whether the file is
		// gone.
		new File(path).delete();
	}

	public static void saveFile(String path, String data) {
		try {
			// Always writes UTF-8 bytes. Files.write's default options create the file, or
			// truncate and replace an existing one.
			Files.write(Paths.get(path), data.getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/**
	 * 在系统临时目录下新建一个目录，放一次生成的临时文件
	 */
	public static File createTempDir() {
		try {
			// The JDK appends a unique suffix to the prefix alipass, so separate generations get
			// separate directories.
			return Files.createTempDirectory("alipass").toFile();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/**
	 * 复制文件，成功返回 true
	 */
	public static boolean copy(File src, String destPath) {
		try {
			// With REPLACE_EXISTING, a second copy to the same name overwrites the first instead
			// of failing.
			Files.copy(src.toPath(), Paths.get(destPath), StandardCopyOption.REPLACE_EXISTING);
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * 文件的 SHA-1 摘要（十六进制）
	 */
	public static String encryptFileToSHA(File file) {
		try (InputStream in = Files.newInputStream(file.toPath())) {
			// sha1Hex reads the stream in chunks, so a large file is not loaded whole. The result
			// is 40 lowercase hex characters.
			return DigestUtils.sha1Hex(in);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/**
	 * 把文件按文件名打成 zip，存为 dir 下的 "标题.alipass"，返回其路径
	 */
	public static String createPassFile(List<File> files, File dir, String title) {
		// Backslash, slash, colon, asterisk, question mark, double quote, angle brackets and pipe
		// become underscores, so a title like a/b:c gives a_b_c.alipass.
		String path = new File(dir, title.replaceAll("[\\\\/:*?\"<>|]", "_") + ".alipass").getPath();
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(path))) {
			for (File file : files) {
				// Entries are flat and named by the bare file name. Two files with the same name
				// from different folders make ZipOutputStream throw a duplicate-entry
				// ZipException, which is rethrown as UncheckedIOException.
				zip.putNextEntry(new ZipEntry(file.getName()));
				Files.copy(file.toPath(), zip);
				zip.closeEntry();
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		// The path is returned only after try-with-resources has closed the stream, so the zip's
		// central directory is already written.
		return path;
	}
}
