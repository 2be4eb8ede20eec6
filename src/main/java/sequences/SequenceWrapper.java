/*
 * Public final class that declares nothing and takes all its behaviour from ReflectionHelper.
 */
package sequences;

public final class SequenceWrapper extends ReflectionHelper {
}
