package validation;

public class StringValidator {

    /** A usable string: not null, not blank. */
    public static boolean isValid(String value) {
        return value != null && value.trim().length() > 0;
    }
}
