/*
 * XOR-based transform for streams and strings. setKey builds a 1024-byte key in buff_change, and
 * cc XORs each byte position with the key byte at that index modulo the key length. Because XOR
 * undoes itself, the same routine serves both encryption and decryption. The stream methods move
 * data through the shared 1024-byte buf one chunk at a time, and the string methods convert the
 * result to and from lowercase hex.
 */
package apps.util;

import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class MyCrypto {

	private File sd = Environment.getExternalStorageDirectory();

	
	/**
	 * Buffer used to transport the bytes from one stream to another
	 */
	protected byte[] buf = new byte[1024];
	
	/**
	 * Key bytes used by the XOR routine
	 */
	byte[] buff_change = new byte[1024];
	
	/**
	 * Default Chiave
	 */
	String key_fissa = "abcdefghilmnopqrstuvzabcdefghilmnopqrstuvzabcdefghilmnopqrstuvzaabcdefghilmnopqrstuvzabcdefghilmnopqrstuvzabcdefghilmnopqrstuvzaabcdefghilmnopqrstuvzabcdefghilmnopqrstuvzabcdefghilmnopqrstuvzaabcdefghilmnopqrstuvzabcdefghilmnopqrstuvzabcdefghilmnopqrstuvzaabcdefghilmnopqrstuvzabcdefghilmnopqrstuvzabcdefghilmnopqrstuvzaabcdefghilmnopqrstuvzabcdefghilmnopqrstuvzabcdefghilmnopqrstuvzaabcdefghilmnopqrstuvzabcdefghilmnopqrstuvzabcdefghilmnopqrstuvzaabcdefghilmnopqrstuvzabcdefghilmnopqrstuvzabcdefghilmnopqrstuvzaabcdefghilmnopqrstuvzabcdefghilmnopqrstuvzabcdefghilmnopqrstuvzaabcdefghilmnopqrstuvzabcdefghilmnopqrstuvzabcdefghilmnopqrstuvzaabcdefghilmnopqrstuvzabcdefghilmnopqrstuvzabcdefghilmnopqrstuvzaabcdefghilmnopqrstuvzabcdefghilmnopqrstuvzabcdefghilmnopqrstuvzaabcdefghilmnopqrstuvzabcdefghilmnopqrstuvzabcdefghilmnopqrstuvzaabcdefghilmnopqrstuvzabcdefghilmnopqrstuvzabcdefghilmnopqrstuvzaabcdefghilmnopqrstuvzabcdefghilmnopqrstuvzabcdefghilmnopqrstuvzaabcdefghilmnopqrstuvzabcdefghilmnopqrstuvzabcdefghilmnopqrstuvzaabcdefghilmnopqrstuvzabcdefghilmnopqrstuvzabcdefghilmnopqrstuvzaabcdefghilmnopqrstuvzabcdefghilmnopqrstuvzabcdefghilmnopqrstuvza";

	String testo_prova = "";


	public MyCrypto()
	{
		
	}
	
	/**
	 * Same effect as default construction followed by setKey(Chiave).
	 */
	public MyCrypto(String Chiave)
	{
		setKey(Chiave);
	}
	
	/**
	 * <<setKey>> per criptare e decriptare i file di testo come note e come raw
	 * 
	 */
	public void setKey(String key)
    {
		
		// Short keys are padded with the current key_fissa and cut to 1024 characters; for
		// example, key secret gives secret followed by the first 1018 characters of key_fissa.
		// Because key_fissa itself is overwritten, a second call pads with the result of the
		// previous call.
		if (key.getBytes().length <= 1024)
		{
			key_fissa = key + key_fissa;
			key_fissa = key_fissa.substring(0, 1024);
			buff_change = key_fissa.getBytes();
		}
    	else
    	{
    		// Longer keys keep only their first 1024 characters and leave key_fissa unchanged.
    		buff_change = key.substring(0,1024).getBytes();
    	}
    }
    
		/**
		 * Collects the whole transformed stream in memory and returns null on an IOException. The
		 * input stream is not closed here.
		 */
		public byte[] decrypt(InputStream in)
		{
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			int numRead = 0;
			try
			{
				while ((numRead = in.read(buf)) >= 0)
		        {
		        	// cc transforms the entire buffer, but only the numRead bytes filled by this
		        	// read are written out.
		        	bos.write(cc(buf), 0, numRead);
		        }
				bos.close();
			} catch (IOException e)
				{
					e.printStackTrace();
					return null;
				}
			return bos.toByteArray();
		}


	    /**
	     * Encodes the text as UTF-8, XORs it with the key and hex-encodes the result, so the
	     * output has two digits per byte; for example, 3 UTF-8 bytes give 6 hex digits. On failure
	     * the empty string is returned.
	     */
	    public String encrypt_String(String testo)
		{
	    	
	        String crypted = "";
			try
			{
				// cc_string ripete la chiave, cosi' un testo di qualsiasi lunghezza passa di qui
			        String testo_test = testo;
				        crypted = bytesToHex(cc_string(testo_test.getBytes("UTF-8")));
			} catch (Exception e)
			{
				e.printStackTrace();
			}           
	
	        return crypted;
		}
	    
	    /**
	     * Reverses encrypt_String: it converts hex to bytes, XORs them with the key, then builds
	     * the String in the platform default charset.
	     */
	    public String dencrypt_String(String code)
		{
	    	String s="";
	    	byte[] decrypted = cc(toByte(code)); 
	    	// trim 
	    	s = new String();
	    	byte[] newArray;
	    	int contlenght=0; 
	    	// Counts the zero bytes anywhere in the decoded array and removes that many bytes from
	    	// its end before building the String.
	    	if (decrypted.length>0)
	    	{
	    		for (int i=decrypted.length-1;i>=0;i--)
	    		{
	    			byte _byte = decrypted[i];
	    			if (_byte == 0)
	    				contlenght++;
	    		}
	    		if (contlenght>0)
	    		{
	    			newArray = new byte[decrypted.length-contlenght];
	    			System.arraycopy(decrypted, 0, newArray, 0, decrypted.length-contlenght);
	    			decrypted = newArray;
	    		}
	    	}
	    	
	    	s = new String(decrypted);
	        return s;
		}

		/**
		 * Returns true only when the whole stream has been copied and out has been closed.
		 * Exceptions are caught and reported as false, and in is left open.
		 */
		public boolean encrypt(InputStream in, OutputStream out)
		{
			boolean success = false;
			try
			{
				int numRead = 0;
				// Each read restarts the key at index 0 for its chunk, so the two directions line
				// up only when both read the same chunk boundaries.
				while ((numRead = in.read(buf)) >= 0)
				{
					out.write(cc(buf), 0, numRead);
				}
				out.close();
				success = true;
			} catch (IOException e)	{
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return success;
		}

		/**
		 * Uses the same loop as encrypt, but only IOException is caught here, so runtime
		 * exceptions reach the caller.
		 */
		public boolean decrypt(InputStream in, OutputStream out)
		{
			boolean success = false;
			try
			{
				int numRead = 0;
				while ((numRead = in.read(buf)) >= 0)
				{
					out.write(cc(buf), 0, numRead);
				}
				out.close();
				success = true;
			} catch (IOException e)	{
				e.printStackTrace();
			}
			return success;
		}
		 
		
		
		
		/**
		 * <<cc>>  encrypt/decrypt routine
		 * 
		 */
		protected byte[] cc(byte[] c)
		{
			// Changes c in place and returns that same array, so callers passing buf get buf back
			// already transformed.
			for (int i = 0; i < c.length; i++)
			{
				c[i] ^= buff_change[i % buff_change.length];
			}
			return c;
		}

		/**
		 * <<cc>>  encrypt/decrypt routine
		 * 
		 */
		private byte[] cc_string(byte[] c)
		{
			for (int i = 0; i < c.length; i++)
			{
				c[i] ^= buff_change[i % buff_change.length];
			}
			return c;
		}
		

	    private static String bytesToHex(byte[] data)
		{
			if (data == null)
			{
				return null;
			}
			else
			{
				int len = data.length;
				String str = "";
				for (int i = 0; i < len; i++)
				{
					// Values below 16 get a leading zero so each byte is always exactly two hex
					// digits; for example, 10 becomes 0a and 255 becomes ff.
					if ((data[i]&0xFF) < 16)
						str = str + "0" + java.lang.Integer.toHexString(data[i]&0xFF);
					else
						str = str + java.lang.Integer.toHexString(data[i]&0xFF);
				}
				return str;
			}
		}

	    private static byte[] toByte(String hexString)
	    {
	        // Reads two characters per byte, so with an odd-length string the last character is
	        // ignored.
	        int len = hexString.length()/2;
	        byte[] result = new byte[len];
	        for (int i = 0; i < len; i++)
	        	try
	        	{
					result[i] = Integer.valueOf(hexString.substring(2*i, 2*i+2), 16).byteValue();
	        	}catch(Exception e)
	        	{
	        		e.printStackTrace();
	        		// Any pair that is not valid hex discards everything parsed so far and yields
	        		// an empty array.
	        		result = new byte[0];
	        		break;
	        	}
	        return result;
	    }
	    
	    
	    
			/**
			 * Calculate the percentage of file copied.
			 * 
			 * @param i buf elements
			 */
		protected int showProgressHidingFile(int i, double filesize)
		{
			int percent_copied = 0;
			// Treats i as the number of 1024-byte chunks already handled and clamps the total to
			// filesize. For example, i 1 of 4096 bytes gives 25, and i 3 of 2048 bytes clamps to
			// 100. A filesize of 0 gives NaN, which the int cast turns into 0.
			double input_temp = i * 1024;
			
			if (input_temp > filesize)
				input_temp = filesize;
			
			percent_copied = (int) (100 * input_temp / filesize);

			
			return percent_copied;
		}

}
