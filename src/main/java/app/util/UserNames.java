/*
 * Formats and sorts VK user names according to the friends-order preference. A value of 1 puts the
 * last name first; any other value puts the first name first. The same choice drives formatting,
 * the comparator's primary and secondary keys, and getSortName, so sorting matches how names are
 * displayed. The preference is read on each call.
 */
package app.util;

import app.prefs.GeneralPrefs;

import com.welvevik.vkfree.ui.adapter.AuthorHolder;
import com.vk.sdk.api.model.VKApiUserFull;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class UserNames {

    /**
     * Plain concatenation, so a missing name part shows as "null", e.g. "null Smith".
     */
    public static String formatAuthorName(AuthorHolder author) {
        if (GeneralPrefs.getFriendsOrder() == 1) {
            return author.lastName + " " + author.firstName;
        } else {
            return author.firstName + " " + author.lastName;
        }
    }

    public static String formatFullName(VKApiUserFull user) {
        if (GeneralPrefs.getFriendsOrder() == 1) {
            return user.last_name + " " + user.first_name;
        } else {
            return user.first_name + " " + user.last_name;
        }
    }

    public static void sortUsersByName(List<VKApiUserFull> list) {
        Collections.sort(list, new Comparator<VKApiUserFull>() {
            @Override
            public int compare(VKApiUserFull one, VKApiUserFull two) {
                String name1;
                String name2;
                String lastName1;
                String lastName2;

                // The preference is read on every comparison, not once per sort.
                int order = GeneralPrefs.getFriendsOrder();

                if (order == 1) {
                    name1 = one.last_name;
                    name2 = two.last_name;
                    lastName1 = one.first_name;
                    lastName2 = two.first_name;
                } else {
                    name1 = one.first_name;
                    name2 = two.first_name;
                    lastName1 = one.last_name;
                    lastName2 = two.last_name;
                }

                // The primary key decides; the other name part only breaks ties. With first-name
                // order, "Anna Smith" precedes "Anna Taylor" and both precede "Boris Adams".
                int result = compareNames(name1, name2);
                if (result == 0) {
                    result = compareNames(lastName1, lastName2);
                }
                return result;
            }
        });
    }

    /**
     * Null sorts before any string; non-null names use String.compareTo, which is case-sensitive,
     * so "Zed" sorts before "anna" because uppercase letters have lower code points.
     */
    private static int compareNames(String a, String b) {
        if (a == null) {
            return b == null ? 0 : -1;
        }
        if (b == null) {
            return 1;
        }
        return a.compareTo(b);
    }

    /**
     * Returns the same name part the comparator uses as its primary key.
     */
    public static String getSortName(VKApiUserFull user) {
        if (GeneralPrefs.getFriendsOrder() == 1) {
            return user.last_name;
        } else {
            return user.first_name;
        }
    }
}
