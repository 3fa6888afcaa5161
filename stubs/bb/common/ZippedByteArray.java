// Stand-in for the core's client library, which can't be had: a result the core sends zipped.
package bb.common;

import java.io.Serializable;

public class ZippedByteArray implements Serializable {
    private final byte[] byteArray;

    public ZippedByteArray(byte[] byteArray) {
        this.byteArray = byteArray;
    }

    public byte[] getByteArray() {
        return byteArray;
    }
}
