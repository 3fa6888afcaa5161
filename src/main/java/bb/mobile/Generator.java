package bb.mobile;

/**
 * Makes the link of one option of a search filter.
 */
public interface Generator {
    String generate(String value);
}
