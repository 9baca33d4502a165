/*
 * encrypt rewrites a file through a ".tmp" sibling. It writes the key's UTF-8 bytes first, then
 * the XOR-ed content. decrypt reads the first keyLength bytes back as the key and XOR-decodes the
 * rest into dest, creating dest's parent folders. Both use xorCopy, which closes both streams.
 */
package com.belriza.classes;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 下载课件的加密格式：文件开头是密钥，其后每个字节与密钥循环异或。
 */
public class FileEncryptAndDecrypt {

	public void encrypt(String path, String key) throws IOException {
		File file = new File(path);
		File temp = new File(path + ".tmp");
		byte[] k = key.getBytes("UTF-8");
		OutputStream out = new BufferedOutputStream(new FileOutputStream(temp));
		out.write(k);
		xorCopy(new BufferedInputStream(new FileInputStream(file)), out, k);
		// The original is deleted before the rename; if either step fails, IOException is thrown
		// and the .tmp file is left behind.
		if (!file.delete() || !temp.renameTo(file)) {
			throw new IOException("cannot replace " + path);
		}
	}

	public static void decrypt(String src, String dest, int keyLength) throws IOException {
		File destFile = new File(dest);
		destFile.getParentFile().mkdirs();
		DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(src)));
		byte[] k = new byte[keyLength];
		// keyLength must equal encrypt's key byte count (3 for "123"); readFully throws
		// EOFException on a shorter file.
		in.readFully(k);
		xorCopy(in, new BufferedOutputStream(new FileOutputStream(destFile)), k);
	}

	private static void xorCopy(InputStream in, OutputStream out, byte[] key) throws IOException {
		try {
			byte[] buf = new byte[8192];
			// pos runs across buffer refills so the key phase carries over; with a 3-byte key,
			// byte 8192 uses key[8192 % 3] = key[2].
			long pos = 0;
			int n;
			while ((n = in.read(buf)) > 0) {
				for (int i = 0; i < n; i++, pos++) {
					buf[i] ^= key[(int) (pos % key.length)];
				}
				out.write(buf, 0, n);
			}
		} finally {
			in.close();
			out.close();
		}
	}
}
