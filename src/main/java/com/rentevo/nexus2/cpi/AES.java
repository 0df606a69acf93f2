package com.rentevo.nexus2.cpi;

import android.util.Base64;

import java.io.UnsupportedEncodingException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-128-CBC of the CPI (gift / offerwall) messages.
 * iv and key are given as 32 hex chars (an MD5) and used as the 16 bytes they spell.
 * The text is padded with spaces to a whole block (no padding bytes of the cipher),
 * so a decrypted text ends in the spaces that the sender added: trim it.
 */
public class AES {

	private IvParameterSpec ivSpec;
	private SecretKeySpec keySpec;
	private Cipher cipher;

	public AES(String _iv, String _key) throws Exception {
		ivSpec = new IvParameterSpec(hexToBytes(_iv));
		keySpec = new SecretKeySpec(hexToBytes(_key), "AES");
		cipher = Cipher.getInstance("AES/CBC/NoPadding");
	}

	public byte[] encrypt(String _text) throws Exception {
		byte[] plain = _text.getBytes("UTF-8");
		int size = (plain.length / 16 + (plain.length % 16 == 0 ? 0 : 1)) * 16;
		byte[] padded = new byte[size];
		System.arraycopy(plain, 0, padded, 0, plain.length);
		for (int i = plain.length; i < size; i++)
			padded[i] = ' ';

		cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);
		return cipher.doFinal(padded);
	}

	public byte[] decrypt(String _hex) throws Exception {
		cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);
		return cipher.doFinal(hexToBytes(_hex));
	}

	public static String bytesToHex(byte[] _data) {
		if (_data == null)
			return null;
		StringBuffer strBuffer = new StringBuffer();
		for (int i = 0; i < _data.length; i++) {
			if ((_data[i] & 0xFF) < 16)
				strBuffer.append('0');
			strBuffer.append(Integer.toHexString(_data[i] & 0xFF));
		}
		return strBuffer.toString();
	}

	private static byte[] hexToBytes(String _hex) {
		byte[] buffer = new byte[_hex.length() / 2];
		for (int i = 0; i < buffer.length; i++)
			buffer[i] = (byte) Integer.parseInt(_hex.substring(i * 2, i * 2 + 2), 16);
		return buffer;
	}

	public static String endcode64(String _text) throws UnsupportedEncodingException {
		return Base64.encodeToString(_text.getBytes("UTF-8"), Base64.NO_WRAP);
	}

	public static String decode64(String _text) throws UnsupportedEncodingException {
		return new String(Base64.decode(_text, Base64.DEFAULT), "UTF-8");
	}
}
