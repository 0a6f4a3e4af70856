package com.rallelin.luna.provider.cipher;

import com.rallelin.luna.LunaAPI;
import com.rallelin.luna.LunaException;
import com.rallelin.luna.LunaSession;
import com.rallelin.luna.LunaSessionManager;
import com.rallelin.luna.LunaSlotManager;
import com.rallelin.luna.provider.key.LunaKey;
import com.rallelin.luna.provider.key.LunaKeyRsa;
import com.rallelin.luna.provider.key.LunaPrivateKeyRsa;
import com.rallelin.luna.provider.key.LunaPublicKeyRsa;
import com.rallelin.luna.provider.key.LunaSecretKey;

import java.io.IOException;
import java.security.AlgorithmParameters;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.ProviderException;
import java.security.SecureRandom;
import java.security.interfaces.RSAKey;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidParameterSpecException;

import javax.crypto.Cipher;
import javax.crypto.CipherSpi;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.ShortBufferException;
import javax.crypto.spec.IvParameterSpec;

/**
 * JCE cipher implementation.
 */
public abstract class LunaCipher extends CipherSpi {
	
	protected long mMechType; // The mechanism type
	protected int mPadding; // The padding type
	protected int mTotalBuffSize; // The total size of buffered data
	protected int mOpMode; // The mode of operation for the cipher
	protected boolean mOperationActive; // The state of the current cipher
	protected LunaKey mKey; // A reference to the key object being used by
							// this cipher
	protected AlgorithmParameters mAlgParams; // Algorithm parameters

	private boolean mIsMultipart; // True, if cipher is being used
									// multipart
	protected int mAccumulatorSize; // The size of data stored in internal
									// mAccumulator
	protected byte[] mAccumulator; // Input buffer for single-part
									// operations
	private int mBlockSize; // The block size that this cipher uses
	private boolean mMustBeSinglepart; // If true, data must be accumulated
										// for Cipher(), not
										// CipherUpdate/CipherFinal
	private int mCipherMode;
	private LunaSession mSession;
	private final int ISO10126Padding = 1; // padding ISO10126

	private final LunaAPI lunaAPI;

	/**
	 * Constructs a new LunaCipher
	 * 
	 * @param mechType
	 *            the mechanism type
	 * @param mode
	 *            unused
	 * @param padding
	 *            unused
	 * @param blocksize
	 *            the block sizes, in bytes
	 * @param mustbeSinglepart
	 *            if true, cipher cannot be used for multipart ops
	 */
	public LunaCipher(long mechType, String mode, String padding, int blocksize,
			boolean mustbeSinglepart) {

		lunaAPI = LunaSlotManager.getInstance().getLunaAPI();

		mMechType = mechType; // the mechanism type for the cipher
		mAlgParams = null; // the object that contains the algorithm
							// parameters
		mPadding = 0; // no padding by default
		mBlockSize = blocksize; // block size of the cipher

		mSession = null; // the session object for this cipher

		mOperationActive = false; // is an encrypt or decrypt in progress
		mTotalBuffSize = 0;

		// multipart data accumulation stuff
		mMustBeSinglepart = mustbeSinglepart;
		mAccumulatorSize = 0;
		mAccumulator = null;
		if (mMustBeSinglepart) {
			// fixed-size buffer that collects all input for a single-part
			// operation
			mAccumulator = new byte[512];
		}
		try {
			engineSetMode(mode);
			engineSetPadding(padding);
		} catch (NoSuchAlgorithmException e) {
		} catch (NoSuchPaddingException e) {
		}
	}

	/**
	 * Ensure that this object is freed properly when garbage collected
	 */
	@Override
	public void finalize() throws Throwable {
		complete();
		super.finalize();
	}

	/**
	 * Ensure that this object is freed properly
	 */
	private void complete() {
		if (mSession != null) {
			if (mOperationActive) {
				mOperationActive = false;
				lunaAPI.CipherFinal(mCipherMode, mSession.GetSessionHandle(),
						new byte[0], 0);
			}

			mSession.Free();
			mSession = null;
		}
	}

	@Override
	protected void engineSetMode(String mode) throws NoSuchAlgorithmException { // ignore
	}

	@Override
	protected void engineSetPadding(String padding)
			throws NoSuchPaddingException {
		// only ISO10126 padding is done here; the others are in the mechanism
		mPadding = "ISO10126Padding".equalsIgnoreCase(padding) ? ISO10126Padding : 0;
	}

	/**
	 * Get the initialization vector (iv) for this cipher
	 * 
	 * @return the initialization vector (iv), or null if the parameters do
	 *         not hold one
	 */
	@Override
	protected byte[] engineGetIV() {
		byte[] iv;
		if (mAlgParams == null) {
			return null;
		}
		try {
			final IvParameterSpec ivs = mAlgParams
					.getParameterSpec(IvParameterSpec.class);
			iv = ivs.getIV();
		} catch (final InvalidParameterSpecException e) {
			iv = null;
		}
		return iv;
	}

	/**
	 * Returns the number of bytes required to store the output from an
	 * encryption/decryption This takes into account any bytes stored
	 * internally as well as any padding that gets added in
	 * 
	 * @param inputLen
	 *            the input length, in bytes
	 * 
	 * @return the output size
	 */
	@Override
	protected int engineGetOutputSize(int inputLen) {
		// figure out if we are using padding or not
		if (mMechType == 4226L || mMechType == 4225L || mMechType == 307L
				|| mMechType == 306L || mMechType == 290L || mMechType == 289L) {
			// unpadded AES, DES3 and DES modes
			return (inputLen);
		} else if (mMechType == 4229L || mMechType == 293L
				|| mMechType == 310L) {
			// padded CBC modes add at most one block
			return (inputLen + engineGetBlockSize());
		} else if (mMechType == 9L || mMechType == 1L || mMechType == 3L) {
			// RSA output is as long as the modulus
			final LunaKeyRsa key = (LunaKeyRsa) mKey;
			return (key.GetModulusLength() / 8);
		} else {
			return (inputLen + (2 * engineGetBlockSize()));
		}
	}

	/**
	 * Gets the number of iterations (size of blocks used at a time in the
	 * cipher)
	 * 
	 * @return the cipher's block size
	 */
	@Override
	protected int engineGetBlockSize() {
		return this.mBlockSize;
	}

	/**
	 * Gets the algorithm parameters used by this cipher
	 * 
	 * @return the algorithm parameters
	 */
	@Override
	protected AlgorithmParameters engineGetParameters() {
		return mAlgParams;
	}

	/**
	 * Initializes the cipher in either ENCRYPT_MODE or DECRYPT_MODE
	 * 
	 * @param mode
	 *            can be Cipher.ENCRYPT_MODE or Cipher.DECRYPT_MODE. Don't
	 *            call init with the mode as Cipher.WRAP_MODE or
	 *            Cipher.UNWRAP_MODE!
	 * @param key
	 *            key that gets wrapped or is used to unwrap a key
	 * @param random
	 *            ignored
	 */
	@Override
	protected void engineInit(int mode, Key key, SecureRandom random)
			throws InvalidKeyException, ProviderException {

		if (this.mSession != null) {
			// an operation or a session left over - complete it, don't wait
			// for GC
			complete();
		}

		this.mOpMode = mode;

		mIsMultipart = false;
		mAccumulatorSize = 0;
		mCipherMode = 0;
		mTotalBuffSize = 0;

		// choose either encrypt or decrypt
		if (mOpMode == Cipher.ENCRYPT_MODE) {
			mCipherMode = Cipher.ENCRYPT_MODE;
		}

		// sort key out - make sure it'll work with RSA
		if (key instanceof LunaKey == false) {
			if (key instanceof SecretKey) {
				mKey = LunaSecretKey.InjectSecretKey((SecretKey) key);
			} else if (key instanceof RSAPrivateKey) {
				mKey = (LunaPrivateKeyRsa) LunaKey
						.InjectPrivateKey((PrivateKey) key);
			} else if (key instanceof RSAPublicKey) {
				final RSAPublicKey k = (RSAPublicKey) key;
				mKey = new LunaPublicKeyRsa(k.getPublicExponent(),
						k.getModulus());
			} else {
				throw new InvalidKeyException(
						"LunaCipher.Init invalid key type.");
			}
		} else {
			mKey = (LunaKey) key;
		}

		// initialise a cipher (if its an encrypt or decrypt operation)
		if ((mOpMode == Cipher.ENCRYPT_MODE) || (mOpMode == Cipher.DECRYPT_MODE)) {
			this.mSession = LunaSessionManager.getSession(mKey);
		}

		// prepare mechanism parameters
		byte[] mechanismParameters = new byte[0];
		if (mAlgParams != null) {
			try {
				mechanismParameters = mAlgParams.getEncoded("Luna");
			} catch (final IOException e) {
				throw new LunaException("Unexpected IOException", e);
			}
		}

		// start the operation on the HSM
		if ((mOpMode == Cipher.ENCRYPT_MODE) || (mOpMode == Cipher.DECRYPT_MODE)) {
			lunaAPI.CipherInit(mCipherMode, this.mSession.GetSessionHandle(),
					this.mMechType, mKey.GetKeyHandle(), mechanismParameters);
			mOperationActive = true;
		}
	}

	/**
	 * Continues a multiple-part encryption or decryption operation
	 * 
	 * @param input
	 *            the input bytes to process
	 * @param inOffset
	 *            the first subscript to begin with in the array
	 * @param inLen
	 *            the number of bytes to process
	 * 
	 * @return the processed bytes, or null if there are none yet
	 */
	@Override
	protected byte[] engineUpdate(byte[] input, int inOffset, int inLen) {
		// How many bytes are required for this operation?
		byte[] result = null;
		final byte[] output = new byte[inLen + (2 * 256)];
		int outLen;

		try {
			outLen = engineUpdate(input, inOffset, inLen, output, 0);
		} catch (final ShortBufferException e) {
			throw new LunaException("Unexpected ShortBufferException", e);
		}

		if (outLen > 0) {
			// Shorten the result to the right length
			result = new byte[outLen];
			System.arraycopy(output, 0, result, 0, outLen);
		}

		return result;
	}

	/**
	 * Continue a multiple-part encryption or decryption operation.
	 * 
	 * @param input
	 *            the input bytes to process
	 * @param offset
	 *            the first subscript to begin with in the array
	 * @param inputLen
	 *            the number of bytes to process
	 * @param output
	 *            where the deciphered/enciphered text is to be stored
	 * @param outputOffset
	 *            where to start writing in the output
	 * 
	 * @return the decrypted/encrypted data length in 'bytes'
	 * 
	 * @throws ShortBufferException
	 * @throws ProviderException
	 */
	@Override
	protected int engineUpdate(byte[] input, int offset, int inputLen,
			byte[] output, int outputOffset) throws ShortBufferException,
			ProviderException {
		if (!mOperationActive) {
			try {
				engineInit(mOpMode, mKey, null);
			} catch (final InvalidKeyException e) {
				throw new LunaException("Invalid key during re-init", e);
			}
		}

		int dataLen = 0;

		if (this.mMustBeSinglepart) {
			// only single-part operations are supported: store the input
			// and send it to the HSM all at once in doFinal

			if (inputLen + mAccumulatorSize > mAccumulator.length) {
				throw new LunaException(
						"Too much data for a single-part operation");
			}

			// copy data to the end of the buffer so far
			System.arraycopy(input, offset, mAccumulator, mAccumulatorSize,
					inputLen);
			mAccumulatorSize = mAccumulatorSize + inputLen;

			// this will be returned later in doFinal
			dataLen = 0;
		} else {
			// Note that we're in a multipart operation
			mIsMultipart = true;

			// do the cipher
			dataLen = lunaAPI.CipherUpdate(mCipherMode,
					this.mSession.GetSessionHandle(), input, offset, inputLen,
					output, outputOffset);

			mTotalBuffSize += inputLen;
		}

		return dataLen;
	}

	/**
	 * Finishes a multiple-part operation. The data is encrypted or decrypted,
	 * depending on how this cipher was initialized. The data is padded if
	 * necessary.
	 * 
	 * @param inBuf
	 *            the input buffer
	 * @param inOffset
	 *            the offset in inBuf where the input starts
	 * @param inLen
	 *            the input length
	 * 
	 * @return the decrypted or encrypted answer
	 */
	@Override
	protected byte[] engineDoFinal(byte[] inBuf, int inOffset, int inLen) {
		// How many bytes are required for this operation?
		byte[] result;
		final byte[] output = new byte[inLen + (2 * 256)];
		int outLen;

		try {
			outLen = engineDoFinal(inBuf, inOffset, inLen, output, 0);
		} catch (final ShortBufferException e) {
			throw new LunaException("Unexpected ShortBufferException", e);
		}

		// Shorten the result to the right length
		result = new byte[outLen];
		System.arraycopy(output, 0, result, 0, outLen);

		return result;
	}

	/**
	 * Finishes a multiple-part operation.
	 * 
	 * The data is encrypted or decrypted, depending on how this cipher was
	 * initialized.
	 * 
	 * The data is padded if necessary.
	 * 
	 * @param inBuf
	 *            the input buffer
	 * @param inOffset
	 *            the offset in inBuf where the input starts
	 * @param inLen
	 *            the input length
	 * @param outBuf
	 *            the buffer for the result
	 * @param outOffset
	 *            the offset in outBuf where the result is stored
	 * @return the number of bytes stored in outBuf
	 */

	@Override
	protected int engineDoFinal(byte[] inBuf, int inOffset, int inLen,
			byte[] outBuf, int outOffset) throws ShortBufferException,
			ProviderException {

		if (!mOperationActive) {
			// encryption starts afresh even without input, for the pad block
			if (inLen == 0 && mOpMode != Cipher.ENCRYPT_MODE) {
				return 0;
			}
			try {
				engineInit(mOpMode, mKey, null);
			} catch (final InvalidKeyException e) {
				throw new LunaException("Invalid key during re-init", e);
			}
		}

		int outLen = -1;

		if (mPadding == ISO10126Padding && mOpMode == Cipher.ENCRYPT_MODE) {
			final LunaPadISO10126 iso10126Pad = new LunaPadISO10126();

			inBuf = iso10126Pad.addISO10126Padding(inBuf, inOffset, inLen,
					mBlockSize, mTotalBuffSize);
			inLen = inLen + iso10126Pad.length();
			inOffset = 0;
		}

		try {
			if (this.mMustBeSinglepart) {
				// only single-part operations are supported: send all
				// stored input to the HSM at once

				if (inLen != 0) {
					if (inLen + mAccumulatorSize > mAccumulator.length) {
						throw new LunaException(
								"Too much data for a single-part operation");
					}

					// copy data to the end of the buffer so far
					System.arraycopy(inBuf, inOffset, mAccumulator,
							mAccumulatorSize, inLen);
					mAccumulatorSize = mAccumulatorSize + inLen;
				}

				mOperationActive = false;
				outLen = lunaAPI.Cipher(mCipherMode,
						mSession.GetSessionHandle(), mAccumulator, 0,
						mAccumulatorSize, outBuf, outOffset);
			} else if (inLen == 0) {
				// only FINAL to do
				mOperationActive = false;
				outLen = lunaAPI.CipherFinal(mCipherMode,
						mSession.GetSessionHandle(), outBuf, outOffset);
			} else if (!mIsMultipart) {
				// we weren't using the cipher update/multipart method,
				// so use cipher and single-part method
				mOperationActive = false;
				outLen = lunaAPI.Cipher(mCipherMode,
						mSession.GetSessionHandle(), inBuf, inOffset, inLen,
						outBuf, outOffset);
			} else {
				int internalLen = 0;

				internalLen += lunaAPI.CipherUpdate(mCipherMode,
						mSession.GetSessionHandle(), inBuf, inOffset, inLen,
						outBuf, outOffset);

				mOperationActive = false;
				outLen = internalLen
						+ lunaAPI.CipherFinal(mCipherMode,
								mSession.GetSessionHandle(), outBuf, outOffset
										+ internalLen);
			}
		} catch (final RuntimeException e) {
			complete();

			throw (e);
		}

		if (mPadding == ISO10126Padding && mOpMode == Cipher.DECRYPT_MODE) {
			outLen = new LunaPadISO10126().removeISO10126Padding(outBuf, outOffset + outLen) - outOffset;
		}

		this.mSession.Free();
		this.mSession = null;

		return outLen;
	}

	/**
	 * Get the given key's size in bits.
	 * 
	 * @param key
	 *            the key to check
	 * 
	 * @return the key size, or 0 for a LunaSecretKey that has not yet been
	 *         saved to the token
	 * 
	 * @exception InvalidKeyException
	 *                if the key type is not supported
	 */
	@Override
	protected int engineGetKeySize(Key key) throws InvalidKeyException {
		int res = 0;
		if (key instanceof LunaSecretKey) {
			final LunaSecretKey secretKey = (LunaSecretKey) key;
			if (secretKey.getAlgorithm().equals("DESede")) {
				res = 3 * 8 * 8;
			} else {
				// The key has been saved on the token, get the VALUE_LEN
				// attribute
				if (secretKey.GetKeyHandle() != -1) {
					final LunaSession session = LunaSessionManager
							.getSession(secretKey);
					try {
						final long length = lunaAPI.GetSmallAttribute(session
								.GetSessionHandle(), secretKey.GetKeyHandle(),
								353L);
						res = (int) length * 8;
					} finally {
						session.Free();
					}
				}
			}
		} else if (key instanceof SecretKey
				&& key.getFormat().equalsIgnoreCase("RAW")) {
			res = key.getEncoded().length * 8;
		} else if (key instanceof LunaKeyRsa) {
			final LunaKeyRsa rsaKey = (LunaKeyRsa) key;
			res = rsaKey.GetModulusLength();
		} else if (key instanceof RSAKey) {
			final RSAKey rsaKey = (RSAKey) key;
			res = rsaKey.getModulus().bitLength();
		} else {
			throw new InvalidKeyException(
					"Unsupport key type: "
							+ key.getClass()
							+ "; must be LunaSecretKey, LunaRsaKey, or a properly encoded SecretKey or RSAKey");
		}
		return res;
	}

	/**
	 * Unwraps a key
	 * 
	 * @param wrappedKey
	 *            The wrapped key
	 * @param wrappedKeyAlgorithm
	 *            The wrapped key's algorithm type
	 * @param wrappedKeyType
	 *            The wrapped key's type I.e. Cipher.SECRET_KEY,
	 *            Cipher.PRIVATE_KEY or Cipher.PUBLIC_KEY
	 * 
	 * @return The unwrapped key
	 * 
	 * @exception InvalidKeyException
	 *                wrappedKeyType is not a valid type
	 */
	@Override
	protected Key engineUnwrap(byte[] wrappedKey, String wrappedKeyAlgorithm,
			int wrappedKeyType) throws InvalidKeyException, ProviderException {
		byte[] mechanismParameters = new byte[0];
		if (mAlgParams != null) {
			try {
				mechanismParameters = mAlgParams.getEncoded("Luna");
			} catch (final IOException e) {
				throw new LunaException("Unexpected IOException", e);
			}
		}

		// object class of the unwrapped key
		final long keyClass;

		if (wrappedKeyType == Cipher.SECRET_KEY) {
			keyClass = 4L;
		} else if (wrappedKeyType == Cipher.PRIVATE_KEY) {
			keyClass = 3L;
		} else if (wrappedKeyType == Cipher.PUBLIC_KEY) {
			keyClass = 2L;
		} else {
			throw new InvalidKeyException("invalid key type");
		}

		final LunaSession newSession = LunaSessionManager.getSession(this.mKey);

		try {
			final long handle = lunaAPI.UnwrapKey(newSession
					.GetSessionHandle(), mKey.GetKeyHandle(),
					mMechType, mechanismParameters, wrappedKey,
					LunaKey.GetKeyType(wrappedKeyAlgorithm), keyClass);

			return LunaKey.LocateKeyByHandle(handle);
		} finally {
			newSession.Free();
		}
	}

	/**
	 * Wraps a key
	 * 
	 * @param key
	 *            The key to wrap
	 * @return The wrapped key as a byte array
	 */
	@Override
	protected byte[] engineWrap(Key key) throws InvalidKeyException,
			ProviderException {
		// keys held on the HSM are wrapped by handle; any other key is
		// encrypted from its encoding

		if (key instanceof LunaKey == false) {
			mOpMode = Cipher.ENCRYPT_MODE;
			mCipherMode = Cipher.ENCRYPT_MODE;

			// must be a simple encryption
			this.mSession = LunaSessionManager.getSession(mKey);

			final byte[] encoded = key.getEncoded();
			return this.engineDoFinal(encoded, 0, encoded.length);
		} else {
			byte[] mechanismParameters = new byte[0];

			if (mAlgParams != null) {
				try {
					mechanismParameters = mAlgParams.getEncoded("Luna");
				} catch (final IOException e) {
					throw new LunaException("Unexpected IOException", e);
				}
			}

			final LunaSession newSession = LunaSessionManager
					.getSession(this.mKey);

			try {
				return lunaAPI.WrapKey(
						newSession.GetSessionHandle(), this.mKey.GetKeyHandle(),
						this.mMechType, mechanismParameters,
						((LunaKey) key).GetKeyHandle());
			} finally {
				newSession.Free();
			}
		}
	}
}
