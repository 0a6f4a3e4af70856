package com.rallelin.luna.provider.cipher;

import java.security.SecureRandom;

/**
 * ISO 10126 padding: random bytes, the last one giving the number of bytes added.
 */
public class LunaPadISO10126 {

	private int mPadLength; // the number of bytes added by the last call

	/**
	 * Pads the data to a whole number of blocks, counting the bytes already
	 * sent to the cipher
	 * 
	 * @param data
	 *            the data to pad
	 * @param offset
	 *            the offset of the data in data
	 * @param len
	 *            the number of bytes of data to use
	 * @param blockSize
	 *            the block size, in bytes
	 * @param totalSoFar
	 *            the bytes already sent in this operation
	 * 
	 * @return a new array holding the len bytes of data at offset and the pad
	 */
	public byte[] addISO10126Padding(byte[] data, int offset, int len, int blockSize,
			int totalSoFar) {
		mPadLength = blockSize - ((totalSoFar + len) % blockSize);

		final byte[] padded = new byte[len + mPadLength];
		if (len > 0) {
			// Cipher.doFinal() passes no array at all
			System.arraycopy(data, offset, padded, 0, len);
		}

		final byte[] pad = new byte[mPadLength - 1];
		new SecureRandom().nextBytes(pad);
		System.arraycopy(pad, 0, padded, len, pad.length);
		padded[padded.length - 1] = (byte) mPadLength;

		return padded;
	}

	/**
	 * @return the number of bytes the last addISO10126Padding added
	 */
	public int length() {
		return mPadLength;
	}

	/**
	 * Finds the data length of padded data
	 * 
	 * @param buf
	 *            the padded data
	 * @param len
	 *            the length of the padded data
	 * 
	 * @return len less the pad given by the last byte
	 */
	public int removeISO10126Padding(byte[] buf, int len) {
		return len - (buf[len - 1] & 0xff);
	}
}
