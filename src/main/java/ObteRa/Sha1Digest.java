/*
 * Computes a 160-bit SHA-1 digest. update copies input into a 64-byte block buffer and counts
 * bits, and each full block goes to processBlock, which mixes it into five chaining words in
 * state. digestBytes pads the final block once, appending the bit count, and returns the chaining
 * words as 20 big-endian bytes. The constructor calls reset, so a new instance is ready for
 * update.
 */
package ObteRa;

public class Sha1Digest extends MessageDigestBase {

    /**
     * standard 4 sha round constants
     */
    private static final int[] ROUND_CONSTANTS = {
            0x5a827999, 0x6ed9eba1, 0x8f1bbcdc, 0xca62c1d6 };

    /**
     * Only the first five entries are used by the hashing code.
     */
    private int[] state = new int[20];

    public Sha1Digest() {
        hashSizeBits = 160;
        try {
            reset();
        }
        catch (Exception e) { }
    }

    /**
     * Copies the chaining words, pending bytes, counters, finished flag and word schedule element
     * by element, so the copy can go on or finish apart from this instance.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        Sha1Digest d = new Sha1Digest();
        for (int i = 0; i < 20; i++) {
            d.state[i] = state[i];
        }
        d.bufferLength = bufferLength;
        for (int i = 0; i < buffer.length; i++) {
            d.buffer[i] = buffer[i];
        }
        d.countHigh = countHigh;
        d.countLow = countLow;
        d.finished = finished;
        for (int i = 0; i < words.length; i++) {
            d.words[i] = words[i];
        }
        return d;
    }

    /**
     * reset the chaining variables
     */
    @Override
    public void reset() throws CryptoException {
        countLow = 0;
        countHigh = 0;
        bufferLength = 0;

        state[0] = 0x67452301;
        state[1] = 0xefcdab89;
        state[2] = 0x98badcfe;
        state[3] = 0x10325476;
        state[4] = 0xc3d2e1f0;

        finished = false;
    }

    /*
     * buffer here is used to hold bytes that haven't been transformed yet
     */
    private byte[] buffer      = new byte[64];
    private int    bufferLength = 0;
    /*
     * update counters
     */
    private int    countHigh  = 0;
    private int    countLow   = 0;

    private boolean finished    = false;

    @Override
    protected byte[] digestBytes() {
        // Padding runs only on the first call; a second call with no update in between returns the
        // same 20 bytes.
        if (!finished) {
            padBuffer();
            for (int n = 0; n < 64; n++) {
                buffer[n] = 0;
            }
            countLow = 0;
            countHigh = 0;
            finished = true;
        }

        hashValue = new byte[20];

        for (int n = 0; n < hashValue.length; n++) {
            // n >>> 2 picks the word and 3 - (n & 3) the byte within it, most significant first,
            // so n = 5 takes the top byte of state[1].
            hashValue[n] = (byte)(state[n >>> 2] >>> (8 * (3 - (n & 3))));
        }
        return hashValue;
    }

    @Override
    protected void update(byte[] in, int offset, int length) {
        if (in == null) {
            throw new ArgumentNullException("data");
        }

        while (length > 0) {
            // Copies only what fits in the block; with 50 bytes pending and 20 offered, 14 fill
            // the block, it is processed, and the next pass copies the other 6.
            int tocopy = Math.min(length, 64 - bufferLength);
            System.arraycopy(in, offset, buffer, bufferLength, tocopy);
            offset += tocopy;
            length -= tocopy;
            bufferLength += tocopy;
            // The count is in bits, eight for each byte copied.
            int myCountLow = countLow + tocopy*8;
            if (countLow < 0 && myCountLow >= 0) {
                countHigh++;
                if (countHigh == 0) {
                    break;
                }
            }
            countLow = myCountLow;
            if (bufferLength == 64) {
                processBlock();
            }
        }
    }

    private int[] words = new int[80];

    /*
     * process the block
     */
    private void processBlock() {
        int i;

        //
        // expand 16 word block into 80 word blocks.
        //
        for (i = 0; i < 16; i++) {
            // Reads the block as sixteen big-endian words; the masks drop the sign extension of
            // each byte.
            words[i] = (((int)buffer[i*4+0]) << 24) & 0xff000000;
            words[i] |= (((int)buffer[i*4+1]) << 16) & 0xff0000;
            words[i] |= (((int)buffer[i*4+2]) << 8) & 0xff00;
            words[i] |= ((int)buffer[i*4+3]) & 0xff;
        }
        for (i = 16; i < 80; i++) {
            int t = words[i-3] ^ words[i-8] ^ words[i-14] ^ words[i-16];
            words[i] = (t << 1) | (t >>> 31);
        }

        //
        // set up working variables.
        //
        int A = state[0];
        int B = state[1];
        int C = state[2];
        int D = state[3];
        int E = state[4];

        //
        // round 1
        //
        for (int j = 0; j < 20; j++) {
            // Each step rotates A left by 5 and adds the round function, E, the word and the round
            // constant, then shifts the variables along, with B rotated left by 30.
            int t = (A << 5 | A >>> 27) + (B & C | ~B & D) + E + words[j] + ROUND_CONSTANTS[0];
            E = D;
            D = C;
            C = B << 30 | B >>> 2;
            B = A;
            A = t;
        }

        //
        // round 2
        //
        for (int j = 20; j < 40; j++) {
            int t = (A << 5 | A >>> 27) + (B ^ C ^ D) + E + words[j] + ROUND_CONSTANTS[1];
            E = D;
            D = C;
            C = B << 30 | B >>> 2;
            B = A;
            A = t;
        }

        //
        // round 3
        //
        for (int j = 40; j < 60; j++) {
            int t = (A << 5 | A >>> 27) + (B & C | B & D | C & D) + E + words[j] + ROUND_CONSTANTS[2];
            E = D;
            D = C;
            C = B << 30 | B >>> 2;
            B = A;
            A = t;
        }

        //
        // round 4
        //
        for (int j = 60; j < 80; j++) {
            int t = (A << 5 | A >>> 27) + (B ^ C ^ D) + E + words[j] + ROUND_CONSTANTS[3];
            E = D;
            D = C;
            C = B << 30 | B >>> 2;
            B = A;
            A = t;
        }

        // Adding into the chaining words carries this block's result into the next block.
        state[0] += A;
        state[1] += B;
        state[2] += C;
        state[3] += D;
        state[4] += E;

        //
        // reset start of the buffer.
        //
        bufferLength = 0;
    }

    private void padBuffer() {
        // With more than 55 bytes pending, the 0x80 marker and the 8-byte length cannot both fit
        // (56 + 8 = 64), so the padding spills into an extra block; 60 pending bytes give the
        // marker at 60, zeros to 64, a processed block, then 56 zero bytes.
        if (bufferLength > 55) {
            buffer[bufferLength++] = (byte)0x80;
            while (bufferLength < 64) {
                buffer[bufferLength++] = (byte)0;
            }
            processBlock();
            while (bufferLength < 56) {
                buffer[bufferLength++] = (byte)0;
            }
        } else {
            buffer[bufferLength++] = (byte)0x80;
            while (bufferLength < 56) {
                buffer[bufferLength++] = (byte)0;
            }
        }

        // The bit count fills the last eight bytes, high word first, each word big-endian.
        buffer[56] = (byte)(countHigh >>> 24);
        buffer[57] = (byte)(countHigh >>> 16);
        buffer[58] = (byte)(countHigh >>> 8);
        buffer[59] = (byte)(countHigh);
        buffer[60] = (byte)(countLow >>> 24);
        buffer[61] = (byte)(countLow >>> 16);
        buffer[62] = (byte)(countLow >>> 8);
        buffer[63] = (byte)(countLow);
        processBlock();
    }

}
