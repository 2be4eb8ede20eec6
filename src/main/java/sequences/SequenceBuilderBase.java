/*
 * Package-private class that declares nothing and takes all its behaviour from
 * BasePostListFragment.
 */
package sequences;

class SequenceBuilderBase extends BasePostListFragment {
}
