package com.ixletra.virtualblackboardteacher.customclass;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The lesson data file format: AES/CBC/PKCS5Padding with the 128-bit key held here. An encrypted
 * file is a random 16-byte IV followed by the cipher text of the plain XML.
 */
public class ClsEncryptDecrypt {
	private static final byte[] KEY = "vBlackboard#D4Z!".getBytes(StandardCharsets.UTF_8);
	private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

	/**
	 * Replaces the plain file at path with its encrypted form.
	 */
	public static void encryptFile(String path) throws Exception {
		File file = new File(path);
		byte[] plain = readFile(file);
		byte[] iv = new byte[16];
		new SecureRandom().nextBytes(iv);
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(iv));
		byte[] encrypted = cipher.doFinal(plain);
		FileOutputStream out = new FileOutputStream(file);
		try {
			out.write(iv);
			out.write(encrypted);
		} finally {
			out.close();
		}
	}

	/**
	 * Returns the plain text of the file that encryptFile wrote at path; the file is left as it is.
	 */
	public static String decrypt(String path) throws Exception {
		byte[] data = readFile(new File(path));
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY, "AES"),
				new IvParameterSpec(Arrays.copyOf(data, 16)));
		byte[] plain = cipher.doFinal(data, 16, data.length - 16);
		return new String(plain, StandardCharsets.UTF_8);
	}

	private static byte[] readFile(File file) throws Exception {
		byte[] data = new byte[(int) file.length()];
		DataInputStream in = new DataInputStream(new FileInputStream(file));
		try {
			in.readFully(data);
		} finally {
			in.close();
		}
		return data;
	}
}
