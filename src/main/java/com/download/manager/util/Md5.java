/*
 * Computes the MD5 digest of a string and returns it as 32 uppercase hex characters. digest resets
 * the state and passes the bytes to update, which buffers partial 64-byte blocks and runs
 * processBlock on each full one. finish then adds padding and the bit length and writes the four
 * state words into digest. Words are kept in longs; the int casts in each step and the byte masks
 * in encode mean only their low 32 bits matter. An instance keeps state across these calls, so it
 * is not for concurrent use; hash builds a new one per call.
 */
package com.download.manager.util;

public class Md5
{
	/**
	 * Four chaining words; sums are never masked, so they may carry bits above 32 that encode
	 * drops.
	 */
	private long state[];
	/**
	 * Input length in bits, written low byte first as the last eight bytes by finish.
	 */
	private long count[];
	/**
	 * Holds the bytes of an unfinished 64-byte block between update calls.
	 */
	private byte buffer[];
	private byte digest[];
	public String hexDigest;
	final static char HEX_DIGITS[] = { '0', '1', '2', '3', '4', '5', '6', '7',
			'8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };
	/**
	 * A set high bit followed by zero bytes; finish appends a prefix of it just long enough to
	 * reach 56 bytes mod 64.
	 */
	final static byte PADDING[];

	static
	{
		PADDING = (new byte[]
		{ -128, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
				0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
				0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
				0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 });
	}

	public Md5()
	{
		state = new long[4];
		count = new long[2];
		buffer = new byte[64];
		digest = new byte[16];
		reset();
	}

	/**
	 * Reads a byte as 0 to 255: -1 becomes 255, and non-negative values stay as they are.
	 */
	public static long toUnsigned(byte byte0)
	{
		int i = byte0;
		if (byte0 < 0)
		{
			i &= 255;
		}
		return i;
	}

	private long F(long l, long l1, long l2)
	{
		return l1 & l | l2 & ~l;
	}

	/**
	 * Adds the mixed value, message word and constant, rotates the low 32 bits left by l5 (bits
	 * shifted out on the left come back on the right), then adds l1.
	 */
	private long stepF(long l, long l1, long l2, long l3, long l4, long l5,
			long l6)
	{
		l = l + F(l1, l2, l3) + l4 + l6;
		l = (int) l << (int) l5 | (int) l >>> (int) ((long) 32 - l5);
		return l1 + l;
	}

	/**
	 * Clears the length and loads the fixed starting words; digest calls it first so an instance
	 * can be reused.
	 */
	private void reset()
	{
		count[0] = 0L;
		count[1] = 0L;
		state[0] = 1732584193L;
		state[1] = 4023233417L;
		state[2] = 2562383102L;
		state[3] = 271733878L;
	}

	private void processBlock(byte data[])
	{
		long a = state[0];
		long b = state[1];
		long c = state[2];
		long d = state[3];
		long x[] = new long[16];
		// Splits the 64 bytes into sixteen little-endian words. Each of the four rounds below uses
		// one mixing function and a different word order, and the result is added to the state.
		decode(x, data, 64);
		a = stepF(a, b, c, d, x[0], 7L, 3614090360L);
		d = stepF(d, a, b, c, x[1], 12L, 3905402710L);
		c = stepF(c, d, a, b, x[2], 17L, 606105819L);
		b = stepF(b, c, d, a, x[3], 22L, 3250441966L);
		a = stepF(a, b, c, d, x[4], 7L, 4118548399L);
		d = stepF(d, a, b, c, x[5], 12L, 1200080426L);
		c = stepF(c, d, a, b, x[6], 17L, 2821735955L);
		b = stepF(b, c, d, a, x[7], 22L, 4249261313L);
		a = stepF(a, b, c, d, x[8], 7L, 1770035416L);
		d = stepF(d, a, b, c, x[9], 12L, 2336552879L);
		c = stepF(c, d, a, b, x[10], 17L, 4294925233L);
		b = stepF(b, c, d, a, x[11], 22L, 2304563134L);
		a = stepF(a, b, c, d, x[12], 7L, 1804603682L);
		d = stepF(d, a, b, c, x[13], 12L, 4254626195L);
		c = stepF(c, d, a, b, x[14], 17L, 2792965006L);
		b = stepF(b, c, d, a, x[15], 22L, 1236535329L);
		a = stepG(a, b, c, d, x[1], 5L, 4129170786L);
		d = stepG(d, a, b, c, x[6], 9L, 3225465664L);
		c = stepG(c, d, a, b, x[11], 14L, 643717713L);
		b = stepG(b, c, d, a, x[0], 20L, 3921069994L);
		a = stepG(a, b, c, d, x[5], 5L, 3593408605L);
		d = stepG(d, a, b, c, x[10], 9L, 38016083L);
		c = stepG(c, d, a, b, x[15], 14L, 3634488961L);
		b = stepG(b, c, d, a, x[4], 20L, 3889429448L);
		a = stepG(a, b, c, d, x[9], 5L, 568446438L);
		d = stepG(d, a, b, c, x[14], 9L, 3275163606L);
		c = stepG(c, d, a, b, x[3], 14L, 4107603335L);
		b = stepG(b, c, d, a, x[8], 20L, 1163531501L);
		a = stepG(a, b, c, d, x[13], 5L, 2850285829L);
		d = stepG(d, a, b, c, x[2], 9L, 4243563512L);
		c = stepG(c, d, a, b, x[7], 14L, 1735328473L);
		b = stepG(b, c, d, a, x[12], 20L, 2368359562L);
		a = stepH(a, b, c, d, x[5], 4L, 4294588738L);
		d = stepH(d, a, b, c, x[8], 11L, 2272392833L);
		c = stepH(c, d, a, b, x[11], 16L, 1839030562L);
		b = stepH(b, c, d, a, x[14], 23L, 4259657740L);
		a = stepH(a, b, c, d, x[1], 4L, 2763975236L);
		d = stepH(d, a, b, c, x[4], 11L, 1272893353L);
		c = stepH(c, d, a, b, x[7], 16L, 4139469664L);
		b = stepH(b, c, d, a, x[10], 23L, 3200236656L);
		a = stepH(a, b, c, d, x[13], 4L, 681279174L);
		d = stepH(d, a, b, c, x[0], 11L, 3936430074L);
		c = stepH(c, d, a, b, x[3], 16L, 3572445317L);
		b = stepH(b, c, d, a, x[6], 23L, 76029189L);
		a = stepH(a, b, c, d, x[9], 4L, 3654602809L);
		d = stepH(d, a, b, c, x[12], 11L, 3873151461L);
		c = stepH(c, d, a, b, x[15], 16L, 530742520L);
		b = stepH(b, c, d, a, x[2], 23L, 3299628645L);
		a = stepI(a, b, c, d, x[0], 6L, 4096336452L);
		d = stepI(d, a, b, c, x[7], 10L, 1126891415L);
		c = stepI(c, d, a, b, x[14], 15L, 2878612391L);
		b = stepI(b, c, d, a, x[5], 21L, 4237533241L);
		a = stepI(a, b, c, d, x[12], 6L, 1700485571L);
		d = stepI(d, a, b, c, x[3], 10L, 2399980690L);
		c = stepI(c, d, a, b, x[10], 15L, 4293915773L);
		b = stepI(b, c, d, a, x[1], 21L, 2240044497L);
		a = stepI(a, b, c, d, x[8], 6L, 1873313359L);
		d = stepI(d, a, b, c, x[15], 10L, 4264355552L);
		c = stepI(c, d, a, b, x[6], 15L, 2734768916L);
		b = stepI(b, c, d, a, x[13], 21L, 1309151649L);
		a = stepI(a, b, c, d, x[4], 6L, 4149444226L);
		d = stepI(d, a, b, c, x[11], 10L, 3174756917L);
		c = stepI(c, d, a, b, x[2], 15L, 718787259L);
		b = stepI(b, c, d, a, x[9], 21L, 3951481745L);
		this.state[0] += a;
		this.state[1] += b;
		this.state[2] += c;
		this.state[3] += d;
	}

	private void update(byte data[], int len)
	{
		// Bytes already buffered: the bit count divided by 8, modulo 64.
		int index = (int) (count[0] >>> 3) & 63;
		if ((count[0] += len << 3) < len << 3)
		{
			count[1]++;
		}
		count[1] += (long) (len >>> 29);
		int partLen = 64 - index;
		int i = 0;
		// Example: 10 bytes buffered and len 100 gives partLen 54; the buffer is filled and
		// processed, no further whole block fits, and the last 46 bytes go to buffer[0].
		if (len >= partLen)
		{
			copyBytes(buffer, data, index, 0, partLen);
			processBlock(buffer);
			for (i = partLen; i + 63 < len; i += 64)
			{
				byte block[] = new byte[64];
				copyBytes(block, data, 0, i, 64);
				processBlock(block);
			}

			index = 0;
		}
		copyBytes(buffer, data, index, i, len - i);
	}

	/**
	 * Copies len bytes from org[src] to ref[pos], last byte first; len 0 copies nothing.
	 */
	private void copyBytes(byte ref[], byte org[], int pos, int src, int len)
	{
		int refLen = len;
		while (refLen-- > 0)
		{
			ref[pos + refLen] = org[src + refLen];
		}
	}

	/**
	 * Writes each word low byte first: 0x04030201 becomes bytes 01 02 03 04.
	 */
	private void encode(byte data[], long x[], int len)
	{
		int i = 0;
		for (int j = 0; j < len; j += 4)
		{
			data[j] = (byte) (int) (x[i] & 255L);
			data[j + 1] = (byte) (int) (x[i] >>> 8 & 255L);
			data[j + 2] = (byte) (int) (x[i] >>> 16 & 255L);
			data[j + 3] = (byte) (int) (x[i] >>> 24 & 255L);
			i++;
		}
	}

	private void decode(long data[], byte x[], int len)
	{
		int i = 0;
		for (int j = 0; j < len; j += 4)
		{
			data[i] = toUnsigned(x[j]) | toUnsigned(x[j + 1]) << 8
					| toUnsigned(x[j + 2]) << 16 | toUnsigned(x[j + 3]) << 24;
			i++;
		}
	}

	private long G(long l, long l1, long l2)
	{
		return l & l2 | l1 & ~l2;
	}

	private long stepG(long l, long l1, long l2, long l3, long l4, long l5,
			long l6)
	{
		l = l + G(l1, l2, l3) + l4 + l6;
		l = (int) l << (int) l5 | (int) l >>> (int) ((long) 32 - l5);
		return l1 + l;
	}

	/**
	 * The byte is widened to int with its sign before the shift, and the mask keeps one nibble, so
	 * -1 gives "FF" and 10 gives "0A".
	 */
	public static String toHex(byte b)
	{
		char arr[] = new char[2];
		arr[0] = HEX_DIGITS[b >>> 4 & 15];
		arr[1] = HEX_DIGITS[b & 15];
		return new String(arr);
	}

	public static String hash(String key)
	{
		return (new Md5()).digest(key);
	}

	private void finish()
	{
		byte bits[] = new byte[8];
		encode(bits, count, 8);
		int index = (int) (count[0] >>> 3) & 63;
		// Example: a 3-byte input leaves index 3, so 53 padding bytes bring it to 56 and the 8
		// length bytes to 64. At index 60 the padding is 60 bytes, for a total of 128.
		int padLen = index < 56 ? 56 - index : 120 - index;
		update(PADDING, padLen);
		update(bits, 8);
		encode(digest, state, 16);
	}

	private long H(long l, long l1, long l2)
	{
		return l ^ l1 ^ l2;
	}

	private long stepH(long l, long l1, long l2, long l3, long l4, long l5,
			long l6)
	{
		l = l + H(l1, l2, l3) + l4 + l6;
		l = (int) l << (int) l5 | (int) l >>> (int) ((long) 32 - l5);
		return l1 + l;
	}

	private long I(long l, long l1, long l2)
	{
		return l1 ^ (l | ~l2);
	}

	private long stepI(long l, long l1, long l2, long l3, long l4, long l5,
			long l6)
	{
		l = l + I(l1, l2, l3) + l4 + l6;
		l = (int) l << (int) l5 | (int) l >>> (int) ((long) 32 - l5);
		return l1 + l;
	}

	public String digest(String str)
	{
		reset();
		// getBytes uses the platform default charset, so non-ASCII text can hash differently on
		// platforms with different defaults.
		byte bytes[] = str.getBytes();
		update(bytes, bytes.length);
		finish();
		hexDigest = "";
		for (int i = 0; i < 16; i++)
		{
			hexDigest += toHex(digest[i]);
		}

		return hexDigest;
	}
}
