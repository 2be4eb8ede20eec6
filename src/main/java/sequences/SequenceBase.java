/*
 * Package-private class that declares nothing and takes all its behaviour from ToolbarHelper.
 */
package sequences;

class SequenceBase extends ToolbarHelper {
}
