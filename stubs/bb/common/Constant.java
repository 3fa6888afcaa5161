// Stand-in for the core's client library, which can't be had.
package bb.common;

public class Constant {
    public enum LoginType {
        Web
    }
}
