/*
 * Declares an empty final class with no members.
 */
package app.ui.fragments;

public final class Placeholder {
}
