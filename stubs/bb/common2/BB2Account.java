// Stand-in for the core's client library, which can't be had: the account a dao works for.
package bb.common2;

import java.io.Serializable;

public class BB2Account implements Serializable {
}
