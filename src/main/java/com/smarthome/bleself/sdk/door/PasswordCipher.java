package com.smarthome.bleself.sdk.door;

/**
 * Answers the lock's 0x13 challenge: each password byte XOR the challenge payload byte at the
 * same place (the payload repeats), as upper-case hex. The lock checks it with its own password.
 */
public class PasswordCipher {

    /**
     * The payload starts at index 4 and is the length byte minus 3 long, as in every frame.
     */
    public String encode(byte[] frame, String password) {
        int length = frame[1] - 3;
        byte[] key = password.getBytes();
        StringBuilder answer = new StringBuilder();
        for (int i = 0; i < key.length && length > 0; i++) {
            answer.append(String.format("%02X", (key[i] ^ frame[4 + i % length]) & 0xff));
        }
        return answer.toString();
    }
}
