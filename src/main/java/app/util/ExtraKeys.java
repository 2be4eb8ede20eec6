/*
 * Holds a single static string key shared as the result-attachment extra name.
 */
package app.util;

public class ExtraKeys {
    public static String resultAttachmentKey = "extra.result_attachment";
}
