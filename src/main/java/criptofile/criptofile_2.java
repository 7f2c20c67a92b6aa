package criptofile;

import java.io.InputStream;
import java.io.OutputStream;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.PBEParameterSpec;

/**
 * Streams a file through PBEWithMD5AndDES with the key the callers derive. The callers pass only
 * the key, so the salt (8 zero bytes) and the iteration count (19) of their PBEKeySpec are
 * repeated here.
 */
public class criptofile_2 {

	private static final byte[] salt = {
			(byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
			(byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00
	};
	private static final int iterationCount = 19;
	private SecretKey key;

	public criptofile_2(SecretKey key) {
		this.key = key;
	}

	public boolean encrypt(InputStream in, OutputStream out) {
		return cifra(Cipher.ENCRYPT_MODE, in, out);
	}

	public boolean decrypt(InputStream in, OutputStream out) {
		return cifra(Cipher.DECRYPT_MODE, in, out);
	}

	// true se tutto il file e' passato per il cipher; chiude entrambi gli stream
	private boolean cifra(int modo, InputStream in, OutputStream out) {
		boolean buonfine = false;
		byte[] buf = new byte[1024];
		int len;
		try {
			Cipher cipher = Cipher.getInstance("PBEWithMD5AndDES");
			cipher.init(modo, key, new PBEParameterSpec(salt, iterationCount));
			while ((len = in.read(buf)) >= 0) {
				byte[] blocco = cipher.update(buf, 0, len);
				if (blocco != null) {
					out.write(blocco);
				}
			}
			out.write(cipher.doFinal());
			buonfine = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			in.close();
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
			buonfine = false;
		}
		return buonfine;
	}

}
