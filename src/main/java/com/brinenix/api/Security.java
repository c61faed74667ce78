/*
 * Turns a string into keyed bytes and back, with an MD5 digest embedded so the reverse step can
 * detect a mismatch. encode puts the 16-byte digest in front of the plaintext bytes, then works
 * through the buffer in key-sized blocks. Each block is XORed with a running key, and the next
 * running key is the key XORed with the complement of that output block. decode runs the same
 * chain, taking the next running key from the incoming blocks. It then strips the first 16 bytes
 * and throws IllegalArgumentException unless they match a fresh digest of the rest.
 */
package com.brinenix.api;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Security
{
	public static final String TAG = Security.class.getSimpleName();
	private String mKey;
	/**
	 * Character count of the key, used only to decide whether the key must be cut to the data
	 * length.
	 */
	private int keyLen;

	public Security(final String KEY)
	{
		mKey = KEY;
		if(KEY == null)
		{
			throw new NullPointerException("KEY must not be null");
		}
		else if(KEY.length() == 0)
		{
			throw new IllegalArgumentException("KEY length must be greater then 0");
		}
		keyLen = KEY.length();
	}

	public byte[] encode(final String plain)
	{
		if(plain == null)
		{
			throw new NullPointerException("plain must not be null");
		}
		else if(plain.length() == 0)
		{
			throw new IllegalArgumentException("plain length must be greater then 0");
		}

		byte[] key = mKey.getBytes();
		byte[] md5 = md5(plain);
		byte[] plainByte = plain.getBytes();
		// The digest comes first and the plaintext follows, so "abc" gives 16 + 3 = 19 bytes.
		byte[] data = new byte[md5.length + plainByte.length];

		System.arraycopy(md5, 0, data, 0, md5.length);
		System.arraycopy(plainByte, 0, data, md5.length, plainByte.length);

		int len = data.length;
		// With a 32-character key and 19 bytes of data, the key is cut to 19 bytes so the whole
		// buffer is a single block.
		if(len < keyLen)
		{
			byte[] tKey = new byte[len];
			System.arraycopy(key, 0, tKey, 0, len);
			key = tKey;
		}

		byte[] res = new byte[len];
		byte[] tKey = key;
		int keyLen = key.length;

		// With 19 bytes and an 8-byte key, blocks start at 0, 8 and 16, and the last block is 3
		// bytes; xor trims its result to the shorter input.
		for(int i = 0; i < len; i += keyLen)
		{
			if((i + keyLen) > len)
				keyLen = len - i;
			byte[] temp = xor(tKey, sub(data, i, keyLen));
			System.arraycopy(temp, 0, res, i, temp.length);
			// not() flips temp in place after temp was copied into res, so res keeps the
			// uncomplemented output.
			tKey = xor(key, not(temp));
		}
		return res;
	}

	public String decode(final byte[] chipper)
	{
		if(chipper == null)
		{
			throw new NullPointerException("chipper must not be null");
		}
		else if(chipper.length == 0)
		{
			throw new IllegalArgumentException("chipper length must be greater then 0");
		}

		byte[] key = mKey.getBytes(), temp;
		byte[] data = chipper;
		int len = data.length;

		if(len < keyLen)
		{
			byte[] tKey = new byte[len];
			System.arraycopy(key, 0, tKey, 0, len);
			key = tKey;
		}

		byte[] res = new byte[len];
		byte[] tKey = key;
		int keyLen = key.length;

		for(int i = 0; i < len; i += keyLen)
		{
			if((i + keyLen) > len)
				keyLen = len - i;
			// Here temp is the incoming block, which is the same output block encode produced, so
			// the running key evolves exactly as it did there.
			temp = sub(data, i, keyLen);
			byte[] dxor = xor(tKey, temp);
			System.arraycopy(dxor, 0, res, i, dxor.length);
			tKey = xor(key, not(temp));
		}

		// Fewer than 16 bytes cannot hold the leading digest.
		if(len < 16)
			throw new IllegalArgumentException("Data corrupted");
		data = sub(res, 16, res.length - 16);
		String sub = bts(data);
		// Both digests are compared after converting them to UTF-8 strings, and the recovered text
		// is returned only when they match.
		if(bts(sub(res, 0, 16)).equals(bts(md5(sub))))
			return sub;

		throw new IllegalArgumentException("Data corrupted");
	}

	/**
	 * Hashes the default-charset bytes of the string and returns null if MD5 is unavailable.
	 */
	public static byte[] md5(final String string)
	{
		if(string == null)
		{
			throw new NullPointerException("Null parameter passed");
		}

		MessageDigest md;
		try
		{
			md = MessageDigest.getInstance("MD5");
			return md.digest(string.getBytes());
		}
		catch(NoSuchAlgorithmException e)
		{
			return null;
		}
	}

	/**
	 * Changes the given array and returns that same array.
	 */
	private byte[] not(final byte[] data)
	{
		if(data == null)
		{
			throw new NullPointerException("Null parameter passed");
		}

		for(int i = 0; i < data.length; i++)
			data[i] = (byte)~data[i];
		return data;
	}

	/**
	 * The result is as long as the shorter input, which lets a full-length running key combine
	 * with a short final block.
	 */
	private byte[] xor(final byte[] a, final byte[] b)
	{
		if(a == null || b == null)
		{
			throw new NullPointerException("Null parameter passed");
		}

		int len = (a.length < b.length ? a.length : b.length);
		byte[] res = new byte[len];
		for(int i = 0; i < len; i++)
			res[i] = (byte)(a[i] ^ b[i]);
		return res;
	}

	private byte[] sub(final byte[] data, final int start, final int length)
	{
		if(data == null)
		{
			throw new NullPointerException("Null parameter passed");
		}

		// System.arraycopy throws if start + length exceeds the data length.
		byte[] res = new byte[length];
		System.arraycopy(data, start, res, 0, length);
		return res;
	}

	private String bts(final byte[] data)
	{
		if(data == null)
		{
			throw new NullPointerException("Null parameter passed");
		}

		String str;

		try
		{
			// The "UTF8" alias is tried first and then "UTF-8"; null is returned only if neither
			// name is supported.
			str = new String(data, "UTF8");
		}
		catch(UnsupportedEncodingException e)
		{
			try
			{
				str = new String(data, "UTF-8");
			}
			catch(UnsupportedEncodingException e1)
			{
				return null;
			}
		}
		return str;
	}
}
