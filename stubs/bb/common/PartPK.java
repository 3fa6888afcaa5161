// Stand-in for the core's client library, which can't be had: the key of a part.
package bb.common;

import java.io.Serializable;

public class PartPK implements Serializable {
    private final String partNumber;
    private final String partType;

    public PartPK(String partNumber, String partType) {
        this.partNumber = partNumber;
        this.partType = partType;
    }

    public String getPartNumber() {
        return partNumber;
    }

    public String getPartType() {
        return partType;
    }
}
