/*
 * Each method decrypts one constant field of LNK8745 with an Encryption object built from the key
 * returned by AppConfig's getDf8345, the fixed string from toHex and a new 16-byte array, and
 * returns the plain text. All ten decrypting methods share this shape. Any exception inside the
 * try is printed and the method returns null rather than throwing. Nothing is kept between calls:
 * every call builds a fresh AppConfig and Encryption.
 */
package universal.technology.tool.xcallerscreen.other;

import se.simbio.encryption.Encryption;

import universal.technology.tool.xcallerscreen.System.AppConfig;
import universal.technology.tool.xcallerscreen.json.LNK8745;

/** Decrypts the encoded strings held in {@link LNK8745}. */
public class SimpleCrypto {

	/**
	 * Decrypts LNK8745.vpgr; callers must handle null, because s stays null when getDefault or
	 * decrypt throws.
	 */
	public static String Dhl5486()
	{
		String s = null;
		try {
			// Decryption gives back the original text only if this key, second argument and byte
			// array match the ones used to encode the stored field.
			Encryption en = Encryption.getDefault(getRawKey(), toHex(),new byte[16]);
			s = en.decrypt(LNK8745.vpgr);
		}
		catch (final Exception e) {
			// The failure is only printed, so the caller sees null and no exception.
			e.printStackTrace();
		}
		return s;
	}

	/**
	 * Works like Dhl5486 but for LNK8745.frthumb; being protected, it is reachable only from this
	 * package and subclasses.
	 */
	protected static String frthumb4525()
	{
		String s = null;
		try {
			Encryption en = Encryption.getDefault(getRawKey(), toHex(),new byte[16]);
			s = en.decrypt(LNK8745.frthumb);
		}
		catch (final Exception e) {
			e.printStackTrace();
		}
		return s;
	}

	protected static String imbn4525()
	{
		String s = null;
		try {
			Encryption en = Encryption.getDefault(getRawKey(), toHex(),new byte[16]);
			s = en.decrypt(LNK8745.imbngr);
		}
		catch (final Exception e) {
			e.printStackTrace();
		}
		return s;
	}

	protected static String fr4525() {
		String s = null;
		try {
			Encryption en = Encryption.getDefault(getRawKey(), toHex(),new byte[16]);
			s = en.decrypt(LNK8745.frkgr);
		}
		catch (final Exception e) {
			e.printStackTrace();
		}
		return s;
	}

	/**
	 * Public twin of the protected decryptors, reading LNK8745.imctgr.
	 */
	public static String im4525() {
		String s = null;
		try {
			Encryption en = Encryption.getDefault(getRawKey(), toHex(),new byte[16]);
			s = en.decrypt(LNK8745.imctgr);
		}
		catch (final Exception e) {
			e.printStackTrace();
		}
		return s;
	}

	protected static String ly4525() {
		String s = null;
		try {
			Encryption en = Encryption.getDefault(getRawKey(), toHex(),new byte[16]);
			s = en.decrypt(LNK8745.lykgr);
		}
		catch (final Exception e) {
			e.printStackTrace();
		}
		return s;
	}

	protected static String coord4525()
	{
		String s = null;
		try {
			Encryption en = Encryption.getDefault(getRawKey(), toHex(),new byte[16]);
			s = en.decrypt(LNK8745.coordgr);
		}
		catch (final Exception e) {
			e.printStackTrace();
		}
		return s;
	}

	protected static String CTG4578() {
		String s = null;
		try {
			Encryption en = Encryption.getDefault(getRawKey(), toHex(),new byte[16]);
			s = en.decrypt(LNK8745.ctgr);
		}
		catch (final Exception e) {
			e.printStackTrace();
		}
		return s;
	}

	/**
	 * Public decryptor for LNK8745.cropgr, with the same null-on-failure rule.
	 */
	public static String crop4525()
	{
		String s = null;
		try {
			Encryption en = Encryption.getDefault(getRawKey(), toHex(),new byte[16]);
			s = en.decrypt(LNK8745.cropgr);
		}
		catch (final Exception e) {
			e.printStackTrace();
		}
		return s;
	}

	protected static String imfr4525()
	{
		String s = null;
		try {
			Encryption en = Encryption.getDefault(getRawKey(), toHex(),new byte[16]);
			s = en.decrypt(LNK8745.imfrgr);
		}
		catch (final Exception e) {
			e.printStackTrace();
		}
		return s;
	}

	/**
	 * Every getDefault call here takes this constant as its second argument, so changing it stops
	 * every stored field from decrypting.
	 */
	public static String toHex() {
		return "GCXLW";
	}

	/**
	 * The key comes from a new AppConfig on each call, so every decryption pays for that
	 * construction.
	 */
	private static String getRawKey() {
		AppConfig config=new AppConfig();
		return config.getDf8345();

	}
}
