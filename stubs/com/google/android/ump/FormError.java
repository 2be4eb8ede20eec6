/* Stand-in for the User Messaging Platform's form error: see UserMessagingPlatform. */
package com.google.android.ump;

public class FormError {
}
