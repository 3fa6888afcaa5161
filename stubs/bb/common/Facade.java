// Stand-in for the core's client library, which can't be had: the type of the core's facade, which FacadeWrapper implements.
package bb.common;

public interface Facade {
}
