package cookie;

/**
 * <p>Cookie interface to be used from user code to set optional modified
 * attributes.</p>
 *
 */
public interface SetCookie2 extends SetCookie {

    /**
     * Adds the port, comment URL and persistence setters to SetCookie.
     */
    void setPorts(int[] ports);

    void setCommentUrl(String commentURL);

    void setPersistent(boolean persistent);
}
