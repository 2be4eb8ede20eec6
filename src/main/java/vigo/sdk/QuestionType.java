/*
 * Maps survey question kinds to and from the strings "rate", "comment", "multi" and "single";
 * DEFAULT has no string form.
 */
package vigo.sdk;

import java.security.InvalidParameterException;

public enum QuestionType {
    DEFAULT,
    RATE,
    COMMENT,
    SELECT, //multi
    SELECT_SINGLE;

    /**
     * An unknown string throws InvalidParameterException, and a null value throws from the string
     * switch itself.
     */
    static QuestionType fromValue(String value) {
        switch (value) {
            case "rate":
                return RATE;
            case "comment":
                return COMMENT;
            case "multi":
                return SELECT;
            case "single":
                return SELECT_SINGLE;
            default:
                throw new InvalidParameterException("Question type not allowed :" + value);
        }
    }

    /**
     * DEFAULT matches no case and reaches the throw below, so it cannot be encoded.
     */
    String toValue() {
        switch (this) {
            case RATE:
                return "rate";
            case SELECT:
                return "multi";
            case SELECT_SINGLE:
                return "single";
            case COMMENT:
                return "comment";
        }
        throw new RuntimeException("Question Type doesnt work");
    }
}
