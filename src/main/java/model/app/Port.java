package model.app;

import java.math.BigInteger;

/**
 * A port of a channel: how many tokens one firing moves through it.
 */
public class Port {
    private final BigInteger portRate;

    public Port(int portRate) {
        // Converted once, so callers get the same BigInteger each time.
        this.portRate = BigInteger.valueOf(portRate);
    }

    public BigInteger getPortRate() {
        return portRate;
    }
}
