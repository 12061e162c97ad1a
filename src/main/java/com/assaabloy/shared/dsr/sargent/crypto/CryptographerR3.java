/*
 * Per-session encryption contract applied to each lock packet. Both directions get the packet
 * number, so an implementation can vary its transform per packet. An output may be longer than its
 * input, so no code may assume the two lengths are equal.
 */
package com.assaabloy.shared.dsr.sargent.crypto;

import com.assaabloy.shared.dsr.model.internal.endpoint.CryptoAlgorithm;
import com.assaabloy.shared.dsr.sargent.r3.generated.EncryptionScheme;

/**
 * Encrypts and decrypts the payload and CRC of the lock packets of one session. A session keeps
 * its cryptographer in the attribute {@code r3.cryptographer.send}; without one, packets travel
 * in cleartext.
 */
public interface CryptographerR3 {

    CryptoAlgorithm getCryptoAlgorithm();

    /**
     * @return the scheme written into the scheme byte of the packets this cryptographer encrypts
     */
    EncryptionScheme getEncryptionScheme();

    /**
     * @return at least as many bytes as given, the ciphertext of the clear text
     */
    byte[] encrypt(byte[] clearText, int packetNumber);

    /**
     * @return at least as many bytes as given, the clear text of the ciphertext
     */
    byte[] decrypt(byte[] encrypted, int packetNumber);
}
