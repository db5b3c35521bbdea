/*
 * Maps AES strength level 1, 2 or 3 to a 16, 24 or 32 byte key size; any other level throws
 * IOException.
 */
package ObteRa;

import java.io.IOException;

class AesKeyStrength {
    private int ivSz = 0;
    private int keySz = 0;

    public int getKeySize() {
        return this.keySz;
    }

    public int getIvSize() {
        return this.ivSz;
    }

    public AesKeyStrength(int aesStrength) throws IOException {
        if (aesStrength == 3) {
            this.keySz = 32;
        } else if (aesStrength == 2) {
            this.keySz = 24;
        } else if (aesStrength == 1) {
            this.keySz = 16;
        } else {
            throw new IOException("Unknown level of AES encryption strength.");
        }
        // IV size is half the key size, so level 2 gives a 24-byte key and a 12-byte IV.
        this.ivSz = this.keySz / 2;
    }
}
