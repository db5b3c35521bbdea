/*
 * Fills caller-supplied byte arrays with bytes from one SecureRandom created with each instance.
 */
package ObteRa;

import java.security.SecureRandom;

public class SecureRandomSource extends RandomBytesSource {
    
    private SecureRandom random = null;
    
    public SecureRandomSource() {  
        random = new SecureRandom();
    }
    
    @Override
    public void fillBytes(byte [] rand) {
       random.nextBytes(rand);
    }
}
