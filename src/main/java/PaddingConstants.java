/**
 * PaddingConstants — two seven-character strings of zeros.
 */
public class PaddingConstants {
    /**
     * Both constants hold the same seven-character value.
     */
    public static final String PADDING_ZEROS = "0000000";
    public static final String DEFAULT_ZEROS = "0000000";
}
