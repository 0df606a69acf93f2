package com.rentevo.lib.security;

import java.security.MessageDigest;

public class Base64Nexus2 {

	public static String encode(byte[] data) {
		return new String(encodeBytes(data));
	}

	public static byte[] decode(String data) {
		return decode(data.getBytes());
	}

	// byte[] forms, called by GvSecurity through reflection
	public static byte[] encodeBytes(byte[] data) {
		return java.util.Base64.getEncoder().encode(data);
	}

	public static byte[] decode(byte[] data) {
		return java.util.Base64.getMimeDecoder().decode(data);
	}

	public static String calcMD5(String data) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(data.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
