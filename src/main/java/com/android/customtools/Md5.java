/*
 * Computes the MD5 digest of a string and returns it as 32 uppercase hex characters. md5Hex resets
 * the state and feeds the string's bytes to update, which fills a 64-byte buffer and passes each
 * full block to transformBlock. finish then pads the message, appends the bit length and encodes
 * the four state words into digestBytes. All progress lives in instance fields, so one instance
 * must not hash two strings at once; the static md5 helper uses a fresh instance per call.
 */
package com.android.customtools;

public class Md5 {
 
    /**
     * Only the low 32 bits of each word matter: every step truncates to int before rotating, and
     * encode reads just the low four bytes.
     */
    private long[] state = new long[4]; // state (ABCD)
    /**
     * Message length in bits, advanced by update; finish writes the low 32 bits of each element as
     * the 8-byte length field.
     */
    private long[] bitCount = new long[2]; // number of bits, modulo 2^64 (lsb
                                           // first)
    private byte[] buffer = new byte[64]; // input buffer
    private byte[] digestBytes = new byte[16]; // output digest
    /**
     * Last result produced by md5Hex on this instance.
     */
    public String hexString;
 
    // padding byte array
    static final byte[] PADDING = new byte[] {
            -128, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0 };
 
    // convert an byte to an unsigned byte(long)
    public static long unsignedByte(byte b) {
        // Example: byte -128 widens to long -128, and & 0xFF turns it into 128; non-negative bytes
        // pass through unchanged.
        if (b < 0)
            return ((long) b) & 0x00FF;
        else
            return (long) b;
    }
 
    // hex digits
    static final char[] HEX_DIGITS = new char[] { '0', '1', '2', '3', '4', '5',
            '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };
 
    public Md5() {
        reset();
    } 
    /**
     * Bitwise choice: each result bit comes from c where b is 1 and from d where b is 0.
     */
    private long funcF(long b, long c, long d) {
        return (b & c) | (~b & d);
    } 
    /**
     * One step: adds the mix of b, c and d, the message word x and the constant ac to a, rotates
     * left by s within 32 bits, then adds b. Example with s = 7: bit 31 of the truncated sum moves
     * to bit 6. The roundG, roundH and roundI steps differ only in the mixing function.
     */
    private long roundF(long a, long b, long c, long d, long x, long s, long ac) {
        a += funcF(b, c, d) + x + ac;
        int ai = (int) a, si = (int) s;
        a = ((ai << si) | (ai >>> (32 - si))) + b;
        return a;
    }
 
    private void reset() {
        // reset number of bits.
        bitCount[0] = bitCount[1] = 0;
        // Load magic initialization constants.
        state[0] = 0x67452301;
        // The L suffix keeps these values positive; as int literals with the top bit set they
        // would sign-extend to negative longs.
        state[1] = 0xefcdab89L;
        state[2] = 0x98badcfeL;
        state[3] = 0x10325476;
    }
 
    // transform buffer
    private void transformBlock(byte[] block) {
        // init a, b, c, d
        long a = state[0], b = state[1], c = state[2], d = state[3];
 
        // The 64-byte block becomes sixteen 32-bit words, read in differing orders by the four
        // rounds.
        long[] x = new long[16];
        decode(x, block, 64);
 
        /* Round 1 */
        a = roundF(a, b, c, d, x[0], 7, 0xd76aa478L); /* 1 */
        d = roundF(d, a, b, c, x[1], 12, 0xe8c7b756L); /* 2 */
        c = roundF(c, d, a, b, x[2], 17, 0x242070db); /* 3 */
        b = roundF(b, c, d, a, x[3], 22, 0xc1bdceeeL); /* 4 */
        a = roundF(a, b, c, d, x[4], 7, 0xf57c0fafL); /* 5 */
        d = roundF(d, a, b, c, x[5], 12, 0x4787c62a); /* 6 */
        c = roundF(c, d, a, b, x[6], 17, 0xa8304613L); /* 7 */
        b = roundF(b, c, d, a, x[7], 22, 0xfd469501L); /* 8 */
        a = roundF(a, b, c, d, x[8], 7, 0x698098d8); /* 9 */
        d = roundF(d, a, b, c, x[9], 12, 0x8b44f7afL); /* 10 */
        c = roundF(c, d, a, b, x[10], 17, 0xffff5bb1L); /* 11 */
        b = roundF(b, c, d, a, x[11], 22, 0x895cd7beL); /* 12 */
        a = roundF(a, b, c, d, x[12], 7, 0x6b901122); /* 13 */
        d = roundF(d, a, b, c, x[13], 12, 0xfd987193L); /* 14 */
        c = roundF(c, d, a, b, x[14], 17, 0xa679438eL); /* 15 */
        b = roundF(b, c, d, a, x[15], 22, 0x49b40821); /* 16 */
 
        /* Round 2 */
        a = roundG(a, b, c, d, x[1], 5, 0xf61e2562L); /* 17 */
        d = roundG(d, a, b, c, x[6], 9, 0xc040b340L); /* 18 */
        c = roundG(c, d, a, b, x[11], 14, 0x265e5a51); /* 19 */
        b = roundG(b, c, d, a, x[0], 20, 0xe9b6c7aaL); /* 20 */
        a = roundG(a, b, c, d, x[5], 5, 0xd62f105dL); /* 21 */
        d = roundG(d, a, b, c, x[10], 9, 0x02441453); /* 22 */
        c = roundG(c, d, a, b, x[15], 14, 0xd8a1e681L); /* 23 */
        b = roundG(b, c, d, a, x[4], 20, 0xe7d3fbc8L); /* 24 */
        a = roundG(a, b, c, d, x[9], 5, 0x21e1cde6); /* 25 */
        d = roundG(d, a, b, c, x[14], 9, 0xc33707d6L); /* 26 */
        c = roundG(c, d, a, b, x[3], 14, 0xf4d50d87L); /* 27 */
        b = roundG(b, c, d, a, x[8], 20, 0x455a14ed); /* 28 */
        a = roundG(a, b, c, d, x[13], 5, 0xa9e3e905L); /* 29 */
        d = roundG(d, a, b, c, x[2], 9, 0xfcefa3f8L); /* 30 */
        c = roundG(c, d, a, b, x[7], 14, 0x676f02d9); /* 31 */
        b = roundG(b, c, d, a, x[12], 20, 0x8d2a4c8aL); /* 32 */
 
        /* Round 3 */
        a = roundH(a, b, c, d, x[5], 4, 0xfffa3942L); /* 33 */
        d = roundH(d, a, b, c, x[8], 11, 0x8771f681L); /* 34 */
        c = roundH(c, d, a, b, x[11], 16, 0x6d9d6122); /* 35 */
        b = roundH(b, c, d, a, x[14], 23, 0xfde5380cL); /* 36 */
        a = roundH(a, b, c, d, x[1], 4, 0xa4beea44L); /* 37 */
        d = roundH(d, a, b, c, x[4], 11, 0x4bdecfa9); /* 38 */
        c = roundH(c, d, a, b, x[7], 16, 0xf6bb4b60L); /* 39 */
        b = roundH(b, c, d, a, x[10], 23, 0xbebfbc70L); /* 40 */
        a = roundH(a, b, c, d, x[13], 4, 0x289b7ec6); /* 41 */
        d = roundH(d, a, b, c, x[0], 11, 0xeaa127faL); /* 42 */
        c = roundH(c, d, a, b, x[3], 16, 0xd4ef3085L); /* 43 */
        b = roundH(b, c, d, a, x[6], 23, 0x04881d05); /* 44 */
        a = roundH(a, b, c, d, x[9], 4, 0xd9d4d039L); /* 45 */
        d = roundH(d, a, b, c, x[12], 11, 0xe6db99e5L); /* 46 */
        c = roundH(c, d, a, b, x[15], 16, 0x1fa27cf8); /* 47 */
        b = roundH(b, c, d, a, x[2], 23, 0xc4ac5665L); /* 48 */
 
        /* Round 4 */
        a = roundI(a, b, c, d, x[0], 6, 0xf4292244L); /* 49 */
        d = roundI(d, a, b, c, x[7], 10, 0x432aff97); /* 50 */
        c = roundI(c, d, a, b, x[14], 15, 0xab9423a7L); /* 51 */
        b = roundI(b, c, d, a, x[5], 21, 0xfc93a039L); /* 52 */
        a = roundI(a, b, c, d, x[12], 6, 0x655b59c3); /* 53 */
        d = roundI(d, a, b, c, x[3], 10, 0x8f0ccc92L); /* 54 */
        c = roundI(c, d, a, b, x[10], 15, 0xffeff47dL); /* 55 */
        b = roundI(b, c, d, a, x[1], 21, 0x85845dd1L); /* 56 */
        a = roundI(a, b, c, d, x[8], 6, 0x6fa87e4f); /* 57 */
        d = roundI(d, a, b, c, x[15], 10, 0xfe2ce6e0L); /* 58 */
        c = roundI(c, d, a, b, x[6], 15, 0xa3014314L); /* 59 */
        b = roundI(b, c, d, a, x[13], 21, 0x4e0811a1); /* 60 */
        a = roundI(a, b, c, d, x[4], 6, 0xf7537e82L); /* 61 */
        d = roundI(d, a, b, c, x[11], 10, 0xbd3af235L); /* 62 */
        c = roundI(c, d, a, b, x[2], 15, 0x2ad7d2bb); /* 63 */
        b = roundI(b, c, d, a, x[9], 21, 0xeb86d391L); /* 64 */
 
        // The block's result is added onto the running state, which carries over to the next block
        // until finish encodes it.
        state[0] += a;
        state[1] += b;
        state[2] += c;
        state[3] += d;
    }
 
    // feed input bytes into the digest
    private void update(byte[] input, int inputLen) {
        // update bitcount
        int i = 0;
        // Scratch block for whole blocks taken straight from input, so buffer only ever holds
        // leftover bytes.
        byte[] block = new byte[64];
        // Bytes already waiting in buffer: bit count divided by 8, modulo 64. Example: after 70
        // bytes the count is 560 bits, 560 >>> 3 = 70, and 70 & 0x3F = 6.
        int index = (int) (bitCount[0] >>> 3) & 0x3F;
        if ((bitCount[0] += (inputLen << 3)) < (inputLen << 3))
            bitCount[1]++;
        bitCount[1] += (inputLen >>> 29);
        // Bytes still needed to fill the buffer. Example: index 6, inputLen 150. The first 58
        // input bytes complete the buffer, input bytes 58 to 121 form one more block, the loop
        // stops at i = 122, and the remaining 28 bytes are stored at buffer offset 0.
        int partLen = 64 - index;
        if (inputLen >= partLen) {
            copyBytes(buffer, input, index, 0, partLen);
            transformBlock(buffer);
            for (i = partLen; i + 63 < inputLen; i += 64) {
                copyBytes(block, input, 0, i, 64);
                transformBlock(block);
            }
            index = 0;
        } else {
            i = 0;
        }
        // When the input does not fill the buffer, all of it is appended after the waiting bytes.
        copyBytes(buffer, input, index, i, inputLen - i);
    }
    private void copyBytes(byte[] bytTarget, byte[] bytSource, int targetOffset,
            int sourceOffset, int len) {
        for (int i = 0; i < len; i++) {
            bytTarget[i + targetOffset] = bytSource[i + sourceOffset];
        }
    }
    // encode state to an byte array
    private void encode(byte[] output, long[] input, int len) {
        int i, j;
        for (i = 0, j = 0; j < len; i++, j += 4) {
            output[j] = (byte) (input[i] & 0xFF);
            output[j + 1] = (byte) ((input[i] >>> 8) & 0xFF);
            output[j + 2] = (byte) ((input[i] >>> 16) & 0xFF);
            output[j + 3] = (byte) ((input[i] >>> 24) & 0xFF);
        }
    }
 
    // decode byte array to state
    private void decode(long[] output, byte[] input, int len) {
        int i, j;
        for (i = 0, j = 0; j < len; i++, j += 4) {
            output[i] = unsignedByte(input[j])
                    | (unsignedByte(input[j + 1]) << 8)
                    | (unsignedByte(input[j + 2]) << 16)
                    | (unsignedByte(input[j + 3]) << 24);
        }
    }
 
    /**
     * Bitwise choice driven by d: each bit comes from b where d is 1 and from c where d is 0.
     */
    private long funcG(long b, long c, long d) {
        return (b & d) | (c & ~d);
    }
 
    private long roundG(long a, long b, long c, long d, long x, long s, long ac) {
        a += funcG(b, c, d) + x + ac;
        int ai = (int) a, si = (int) s;
        a = ((ai << si) | (ai >>> (32 - si))) + b;
        return a;
    }
    // convert byte to hex string
    public static String toHex(byte b) {
        // High nibble, then low nibble. A negative byte promotes to int with sign bits, which &
        // 0x0F discards. Example: byte -1 gives "FF".
        char[] hexDigits = { HEX_DIGITS[(b >>> 4) & 0x0F],
                HEX_DIGITS[b & 0x0F] };
        return new String(hexDigits);
    }
 
    // get md5 string of an string
    public static String md5(String str) {
        Md5 md5 = new Md5();
        return md5.md5Hex(str);
    }
 
    // finish up and generate digest
    private void finish() {
        byte[] bits = new byte[8];
        // The length is captured before padding, because the update calls below advance bitCount.
        encode(bits, bitCount, 8);
 
        // pad out to 56 mod 64.
        int index = (int) (bitCount[0] >>> 3) & 0x3f;
        // Pads so the data ends at 56 mod 64, leaving 8 bytes for the length; padding is at least
        // one byte, the leading 0x80. Example: index 10 pads 46 bytes, while index 60 pads 60
        // bytes and reaches 120, which is 56 plus one extra block.
        int padLen = (index < 56) ? (56 - index) : (120 - index);
        update(PADDING, padLen);
 
        // append length (before padding) (8 bytes)
        update(bits, 8);
 
        // store the result
        encode(digestBytes, state, 16);
    }
 
    /**
     * Bitwise parity of the three words.
     */
    private long funcH(long b, long c, long d) {
        return b ^ c ^ d;
    }
 
    private long roundH(long a, long b, long c, long d, long x, long s, long ac) {
        a += funcH(b, c, d) + x + ac;
        int ai = (int) a, si = (int) s;
        a = ((ai << si) | (ai >>> (32 - si))) + b;
        return a;
    }
 
    /**
     * Each bit is c xor (b or not d).
     */
    private long funcI(long b, long c, long d) {
        return c ^ (b | ~d);
    }
 
    private long roundI(long a, long b, long c, long d, long x, long s, long ac) {
        a += funcI(b, c, d) + x + ac;
        int ai = (int) a, si = (int) s;
        a = ((ai << si) | (ai >>> (32 - si))) + b;
        return a;
    }
 
    // compute the digest of the input and return it as a hex string
    public String md5Hex(String input) {
        // Resetting lets one instance hash several strings in turn. With the count at zero, the
        // buffer's old bytes are overwritten before they are read.
        reset();
        // getBytes() uses the platform default charset, so non-ASCII text is hashed as that
        // charset's bytes.
        byte[] bytes = input.getBytes();
        update(bytes, bytes.length);
        finish();
        // Each digest byte becomes two hex digits, giving 32 characters.
        hexString = "";
        for (int i = 0; i < 16; i++)
            hexString = hexString + toHex(digestBytes[i]);
        return hexString;
    }
}
