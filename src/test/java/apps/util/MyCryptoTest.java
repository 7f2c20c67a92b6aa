/*
 * Checks MyCrypto's string and stream forms by round trips: the hex of encrypt_String comes back
 * through dencrypt_String only with the same key, and a stream keeps its length through encrypt
 * and comes back whole through decrypt.
 */
package apps.util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class MyCryptoTest {

    @Test
    public void encryptString_isHexAndComesBack() {
        MyCrypto crypto = new MyCrypto("someone@example.com" + "a");
        String cifrato = crypto.encrypt_String("IMG_NY_001.jpg");
        // 28 lowercase hex digits for the 14 ASCII characters of the name: one byte of output for
        // each byte of input, with nothing added.
        assertTrue(cifrato.matches("[0-9a-f]{28}"));
        assertEquals("IMG_NY_001.jpg", crypto.dencrypt_String(cifrato));
        // another key does not read it back
        assertNotEquals("IMG_NY_001.jpg", new MyCrypto("other@example.com" + "a").dencrypt_String(cifrato));
    }

    @Test
    public void encryptStream_roundTripOverManyBuffers() {
        // Varied bytes, so the later check that the output differs from the input has something to
        // catch.
        byte[] dati = new byte[5000];
        for (int i = 0; i < dati.length; i++) dati[i] = (byte) (i * 7);
        ByteArrayOutputStream cifrato = new ByteArrayOutputStream();
        // Encryption and decryption use two separate MyCrypto objects built from the same key
        // string, so the round trip does not lean on state kept inside one object.
        assertTrue(new MyCrypto("k" + "a").encrypt(new ByteArrayInputStream(dati), cifrato));
        assertEquals(dati.length, cifrato.size());
        assertFalse(Arrays.equals(dati, cifrato.toByteArray()));

        ByteArrayOutputStream chiaro = new ByteArrayOutputStream();
        assertTrue(new MyCrypto("k" + "a").decrypt(new ByteArrayInputStream(cifrato.toByteArray()), chiaro));
        assertArrayEquals(dati, chiaro.toByteArray());
    }

    @Test
    public void encryptString_longTextComesBack_shortKeepsItsHex() {
        // The expected hex below has 24 digits: ten ASCII characters plus the two-byte è make 12
        // bytes in UTF-8.
        MyCrypto crypto = new MyCrypto("no_account" + "a");
        // a short text: the same hex as before the key wrapped
        assertEquals("20002b0059430c140812a2c9", crypto.encrypt_String("Nota: caffè"));
        // longer than the 1024-byte key, with two-byte letters
        StringBuilder lunga = new StringBuilder();
        // Each pass adds at least seven UTF-8 bytes ("caffè " with è taking two) plus the number
        // and a space, so 400 passes run well past the 1024-byte key.
        for (int i = 0; i < 400; i++) lunga.append("caffè ").append(i).append(' ');
        String cifrato = crypto.encrypt_String(lunga.toString());
        assertTrue(cifrato.matches("[0-9a-f]+"));
        assertEquals(lunga.toString(), crypto.dencrypt_String(cifrato));
    }
}
