/*
 * Shows one user's profile in a scrolling screen. It first binds the user passed in its arguments,
 * or the signed-in user, and then asks the session for fresh data, binding again when the matching
 * reply arrives. onCreateView finds the views. onActivityCreated decides whether the profile is
 * the viewer's own, applies the header gap, and either binds the cached user at once or shows the
 * loading view until the reply comes. loadProfile stores a request tag, so onCommandSuccess and
 * onCommandError react only to their own request. bindProfile hides each empty row, and it hides a
 * section's title and separator when none of that section's rows is shown.
 */
package app.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.welvevik.vkfree.R;
import com.welvevik.vkfree.TheApp;
import com.welvevik.vkfree.ui.refresh.SwipeRefreshLayout;
import com.welvevik.vkfree.ui.view.HeaderBarHost;
import com.welvevik.vkfree.ui.view.ScrollViewExt;
import com.welvevik.vkfree.utils.ExceptionWithErrorCode;
import com.welvevik.vkfree.utils.StringUtils;
import com.vk.sdk.api.model.VKApiAudio;
import com.vk.sdk.api.model.VKApiUniversity;
import com.vk.sdk.api.model.VKApiUser;
import com.vk.sdk.api.model.VKApiUserFull;

import app.util.DimensionUtils;
import app.util.AppLog;
import app.util.MediaUtils;
import app.util.MessageText;
import app.util.ScrollListener;
import app.util.ScrollListener2;
import app.vk.task.ApiTask;
import api.IntentFactory;
import api.VkSession;

import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Extends StatusFragment, which supplies scrollView, contentView, statusView, updateStatusView and
 * the command callbacks used below. Implements ScrollListener2 so the scroll view can report its
 * position through onScrollChanged.
 */
public class ProfileFragment extends StatusFragment implements ScrollListener2 {

    private TextView nameView;
    private TextView ageLocationView;

    private View mainSeparatorView;
    private View mainTitleView;
    private View contactsSeparatorView;
    private View contactsTitleView;
    private View otherSeparatorView;
    private View otherTitleView;

    private View spacerView;

    private TextView relationshipView;
    private TextView birthdayView;
    private TextView universityView;
    private TextView facultyView;
    private TextView phoneView;
    private TextView vkIdView;
    private TextView skypeView;
    private TextView twitterView;
    private TextView instagramView;

    private View relatedUserView;
    private TextView relatedUserNameView;
    private TextView relatedUserRoleView;
    private ImageView relatedUserAvatarView;

    private View subscribersLinkView;
    private TextView subscribersCountView;
    private View friendsLinkView;
    private TextView friendsCountView;
    private View pagesLinkView;
    private TextView pagesCountView;
    private View videosLinkView;
    private TextView videosCountView;
    private View storiesLinkView;
    private TextView storiesCountView;
    private View docsLinkView;
    private TextView docsCountView;

    private View headerBarGapView;
    /**
     * Height in pixels of the space left for the host's header bar. onAttach reads it from a
     * HeaderBarHost, and it is kept across recreation in saved state under "mHeaderBarGap".
     */
    private int headerBarGap;
    /**
     * Vertical scroll position to restore, taken from the host in onAttach. A posted scrollTo
     * applies it after the first bind and then resets it to 0, so it is applied once.
     */
    private int scrollOffset;

    /**
     * The user being shown. onCommandSuccess replaces the whole object with the loaded result.
     * Click listeners read it through getProfileUser when clicked, so they see the latest data
     * rather than the object present at bind time.
     */
    private VKApiUserFull profileUser;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Weak, so the fragment does not keep the host activity alive. It is null when the activity
     * does not implement ProfileListener.
     */
    private WeakReference<ProfileListener> listenerRef;

    /**
     * Tag returned by the most recent load call. Command replies whose tag does not match it are
     * ignored.
     */
    private String requestTag;
    private LinearLayout contentLayout;
    /**
     * True when the argument user is null or has the signed-in user's id. It chooses the load call
     * and makes the status editable.
     */
    private boolean isOwnProfile; // profile of current user?

    /**
     * Puts the user and the force-reload flag into the arguments bundle under "arg.user" and
     * "arg.force_reload", which onActivityCreated reads back. Arguments survive recreation of the
     * fragment by the system.
     */
    public static ProfileFragment newInstance(VKApiUser user, boolean forceReload) {
        final ProfileFragment f = new ProfileFragment();

        Bundle args = new Bundle();
        AppLog.recordCrash("ProfileFragment newInstance()");
        args.putParcelable("arg.user", user);
        args.putBoolean("arg.force_reload", forceReload);
        f.setArguments(args);

        return f;
    }

    /**
     * Shows the view with the text and attaches any non-null listeners when the value is
     * non-empty; otherwise it hides the view. A null listener leaves any earlier listener on the
     * view in place. Returns whether the view is shown, so callers can OR the result into a
     * section flag.
     */
    private boolean bindLink(TextView linkView, String linkValue, View.OnClickListener clickListener, View.OnLongClickListener longClickListener) {
        if (!TextUtils.isEmpty(linkValue)) {
            linkView.setText(linkValue);
            linkView.setVisibility(View.VISIBLE);
            if (clickListener != null) {
                linkView.setOnClickListener(clickListener);
            }
            if (longClickListener != null) {
                linkView.setOnLongClickListener(longClickListener);
            }

            return true;
        } else {
            linkView.setVisibility(View.GONE);

            return false;
        }
    }

    /**
     * With refresh true, the loading view replaces the content first. With false, the current
     * content stays visible while data loads in the background. Either way the reply reaches
     * onCommandSuccess or onCommandError through commandReceiver, matched by the returned tag.
     */
    private void loadProfile(boolean refresh) {
        if (refresh) {
            setLoadingVisible(true);
        }

        if (isOwnProfile) {
            // The own profile is loaded by id as a string through loadUserProfile; any other user
            // is fetched by numeric id.
            requestTag = VkSession.loadUserProfile(String.valueOf(profileUser.id), false, commandReceiver);
        } else {
            requestTag = VkSession.fetchUserProfile(profileUser.id, commandReceiver);
        }
    }

    /**
     * Fills every view from profileUser and needs views created in onCreateView and a non-null
     * profileUser. Each row ends up either visible with content or GONE, so rebinding after a
     * reload also hides rows whose data has gone. Three flags record whether the basic-info,
     * contacts and other sections have at least one visible row.
     */
    private void bindProfile() {
        // The name row needs both parts. If either is null, the whole name is hidden.
        if (profileUser.first_name != null && profileUser.last_name != null) {
            nameView.setText(MessageText.getUserName(profileUser));
            nameView.setVisibility(View.VISIBLE);
        } else {
            nameView.setVisibility(View.GONE);
        }

        updateStatusView();

        StringBuilder sb = new StringBuilder();

        boolean hasBasicInfoSection = false;
        // The pair holds the date and the age. An age above 0 means the birth year is known, and
        // the same check later chooses the date format.
        Pair<Date, Integer> birthdate = MessageText.getBirthdate(profileUser);
        Date birthDate = null;
        if (birthdate != null) {
            int nAge = birthdate.second;
            if (nAge > 0) {
                int quantity = nAge;
                // The age goes through a plural resource with the count as both quantity and
                // argument. The city, if present, follows after ", ", so the line is age only,
                // city only, or both.
                sb.append(TheApp.getAppContext().getResources().getQuantityString(R.plurals.plural_age, quantity, quantity));
            }

            birthDate = birthdate.first;
        }
        if ((profileUser.city != null) && (!TextUtils.isEmpty(profileUser.city.title))) {
            if (sb.length() > 0) {
                sb.append(", ");
            }
            sb.append(profileUser.city.title);
        }

        if (sb.length() > 0) {
            ageLocationView.setText(sb);
            ageLocationView.setVisibility(View.VISIBLE);
        } else {
            ageLocationView.setVisibility(View.GONE);
        }

        // Counts of 100000 or more are shown in thousands by integer division through
        // label_kilo_count, for example 123456 becomes 123. Smaller counts are shown in full. This
        // row sets none of the section flags.
        if (profileUser.counters != null && profileUser.counters.followers > 0) {
            if (profileUser.counters.followers >= 100000) {
                subscribersCountView.setText(String.format(getString(R.string.label_kilo_count), profileUser.counters.followers / 1000));
            } else {
                subscribersCountView.setText(Integer.toString(profileUser.counters.followers));
            }
            Intent followersIntent = IntentFactory.openFollowers(profileUser.id);
            subscribersLinkView.setOnClickListener(new IntentClickListener(followersIntent));
            subscribersLinkView.setVisibility(View.VISIBLE);
        } else {
            subscribersLinkView.setVisibility(View.GONE);
        }

        // A relation value above 0 means a relationship status is set. With a partner, the partner
        // row replaces the plain relationship text.
        if (profileUser.relation > 0) {
            hasBasicInfoSection = true;
            if (profileUser.relationPartner != null) {
                relatedUserView.setVisibility(View.VISIBLE);

                relatedUserNameView.setText(profileUser.relationPartner.first_name + " " + profileUser.relationPartner.last_name);
                // The role text is set only for sex 1 or 2. Otherwise the role view keeps whatever
                // text it already had.
                if (profileUser.sex == 2 || profileUser.sex == 1) {
                    relatedUserRoleView.setText(MessageText.getRelationshipText(profileUser));
                }

                // The partner is stored as the view's tag, and the listener reads it from there
                // when clicked.
                relatedUserView.setTag(profileUser.relationPartner);
                relatedUserView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        VKApiUser user = (VKApiUser) v.getTag();
                        if (user == null) {
                            return;
                        }

                        Intent i = IntentFactory.openProfileOfUser(user);
                        ProfileFragment.this.startActivity(i);
                    }
                });
                // Loads the partner's 100px photo into the avatar, with the empty-person drawable
                // as placeholder.
                getImageLoader().displayImage(profileUser.relationPartner.photo_100, relatedUserAvatarView, R.drawable.person_image_empty_small_svg);

                relationshipView.setVisibility(View.GONE);
            } else {
                relatedUserView.setVisibility(View.GONE);

                relationshipView.setText(MessageText.getRelationshipText(profileUser));
                relationshipView.setVisibility(View.VISIBLE);
            }
        } else {
            relatedUserView.setVisibility(View.GONE);
            relationshipView.setVisibility(View.GONE);
        }

        if (birthDate != null) {
            hasBasicInfoSection = true;

            // display date
            DateFormat df = null;
            // birthdate is non-null whenever birthDate is, because birthDate is set only inside
            // that check. With the year known, the full pattern comes from resources. Without it,
            // "d MMMM" gives the day and full month name, for example "5 March" in an English
            // locale.
            if (birthdate.second > 0) {
                // year known - show complete date
                df = new SimpleDateFormat(getString(R.string.birth_date_format),
                        TheApp.getAppContext().getResources().getConfiguration().locale);
            } else {
                // no year - only day and month
                df = new SimpleDateFormat("d MMMM", TheApp.getAppContext().getResources().getConfiguration().locale);
            }
            String dateText = df.format(birthDate);

            birthdayView.setText(dateText);
            birthdayView.setVisibility(View.VISIBLE);
        } else {
            birthdayView.setVisibility(View.GONE);
        }

        if (profileUser.universities != null && profileUser.universities.size() > 0) {
            // Only the first university in the list is shown.
            VKApiUniversity university = profileUser.universities.get(0);

            if (!TextUtils.isEmpty(university.name)) {
                hasBasicInfoSection = true;
                // A graduation year above 0 is appended after a space, for example name + " 2010".
                // The name is trimmed only when no year is appended.
                if (university.graduation > 0) {
                    universityView.setText(university.name + " " + university.graduation);
                } else {
                    universityView.setText(university.name.trim());
                }
                universityView.setVisibility(View.VISIBLE);
            } else {
                universityView.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(university.faculty_name)) {
                hasBasicInfoSection = true;
                facultyView.setText(university.faculty_name.trim());
                facultyView.setVisibility(View.VISIBLE);
            } else {
                facultyView.setVisibility(View.GONE);
            }
        } else {
            facultyView.setVisibility(View.GONE);
            universityView.setVisibility(View.GONE);
        }

        boolean hasContactsSection = false;

        // Clicking opens the dialer with a tel: URI built from the current profileUser. If
        // starting it throws, the number is copied instead.
        if (!TextUtils.isEmpty(profileUser.mobile_phone)) {
            hasContactsSection = true;
            phoneView.setText(profileUser.mobile_phone);
            phoneView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent dialIntent = new Intent(Intent.ACTION_DIAL);
                    dialIntent.setData(Uri.parse("tel:" + ProfileFragment.getProfileUser(ProfileFragment.this).mobile_phone));
                    try {
                        startActivity(dialIntent);
                    } catch (Exception e) {
                        MediaUtils.copyText(getActivity(),ProfileFragment.getProfileUser(ProfileFragment.this).mobile_phone);
                    }
                }
            });
            phoneView.setVisibility(View.VISIBLE);
        } else {
            phoneView.setVisibility(View.GONE);
        }
        // This block sets the text, makes the view visible and attaches a copy listener. bindLink
        // below binds the same view again and replaces the click listener, so in the end a click
        // opens the contact and a long click copies it.
        if (!TextUtils.isEmpty(profileUser.skype)) {
            hasContactsSection = true;
            skypeView.setText(profileUser.skype);
            skypeView.setVisibility(View.VISIBLE);
            skypeView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    MediaUtils.copyText(getActivity(),ProfileFragment.getProfileUser(ProfileFragment.this).skype);
                }
            });
        } else {
            skypeView.setVisibility(View.GONE);
        }

        // Any exception from opening the contact is swallowed, so a click with no handler does
        // nothing.
        hasContactsSection |= bindLink(skypeView, profileUser.skype, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    startActivity(IntentFactory.openSkype(ProfileFragment.getProfileUser(ProfileFragment.this).skype));
                } catch (Exception e) {
                    // ignore
                }
            }
        }, new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                MediaUtils.copyText(getActivity(),ProfileFragment.getProfileUser(ProfileFragment.this).skype);

                return true;
            }
        });
        // The target URL is the twitter_url resource followed by the handle. A click opens it, and
        // a long click copies the same full URL.
        hasContactsSection |= bindLink(twitterView, profileUser.twitter, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(IntentFactory.openViewUri(getString(R.string.twitter_url) + ProfileFragment.getProfileUser(ProfileFragment.this).twitter));
            }
        }, new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                MediaUtils.copyText(getActivity(),
                        getString(R.string.twitter_url) + ProfileFragment.getProfileUser(ProfileFragment.this).twitter);

                return true;
            }
        });
        // Built the same way as the twitter row, using the instagram_url resource and the
        // instagram handle.
        hasContactsSection |= bindLink(instagramView, profileUser.instagram, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(IntentFactory.openViewUri(getString(R.string.instagram_url) + ProfileFragment.getProfileUser(ProfileFragment.this).instagram));
            }
        }, new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                MediaUtils.copyText(getActivity(),
                        getString(R.string.instagram_url) + ProfileFragment.getProfileUser(ProfileFragment.this).instagram);

                return true;
            }
        });

        // Both click and long click copy vk_url followed by screen_name; neither opens a page.
        hasContactsSection |= bindLink(vkIdView, profileUser.screen_name, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MediaUtils.copyText(getActivity(), getString(R.string.vk_url) + ProfileFragment.getProfileUser(ProfileFragment.this).screen_name);
            }
        }, new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                MediaUtils.copyText(getActivity(), getString(R.string.vk_url) + ProfileFragment.getProfileUser(ProfileFragment.this).screen_name);

                return true;
            }
        });

        boolean hasOtherSection = false;

        // When counters is null, none of these link rows is touched, and they keep their earlier
        // visibility.
        if (profileUser.counters != null) {

            if (profileUser.counters.friends > 0) {
                hasOtherSection = true;
                friendsCountView.setText(Integer.toString(profileUser.counters.friends));
                Intent friendsIntent = IntentFactory.openFriends(String.valueOf(profileUser.id));
                friendsLinkView.setOnClickListener(new IntentClickListener(friendsIntent));
                friendsLinkView.setVisibility(View.VISIBLE);
            } else {
                friendsLinkView.setVisibility(View.GONE);
            }

            // Pages and subscriptions are shown as one total, for example 3 pages and 7
            // subscriptions give 10.
            int pagesCount = profileUser.counters.pages + profileUser.counters.subscriptions;
            if (pagesCount > 0) {
                hasOtherSection = true;
                pagesCountView.setText(Integer.toString(pagesCount));
                // The intent is built now with the current id, and IntentClickListener reuses that
                // same intent on each click.
                Intent pagesIntent = IntentFactory.openPages(profileUser.id);

                pagesLinkView.setOnClickListener(new IntentClickListener(pagesIntent));
                pagesLinkView.setVisibility(View.VISIBLE);
            } else {
                pagesLinkView.setVisibility(View.GONE);
            }

            if (profileUser.counters.videos > 0) {
                hasOtherSection = true;
                videosCountView.setText(Integer.toString(profileUser.counters.videos));

                Intent videosIntent = IntentFactory.openVideosAndAlbums(profileUser.id);
                videosLinkView.setOnClickListener(new IntentClickListener(videosIntent));
                videosLinkView.setVisibility(View.VISIBLE);
            } else {
                videosLinkView.setVisibility(View.GONE);
            }

            if (profileUser.counters.stories > 0) {
                hasOtherSection = true;
                storiesCountView.setText(Integer.toString(profileUser.counters.stories));

                Intent storiesIntent = IntentFactory.openStories(profileUser.id);
                storiesLinkView.setOnClickListener(new IntentClickListener(storiesIntent));
                storiesLinkView.setVisibility(View.VISIBLE);
            } else {
                storiesLinkView.setVisibility(View.GONE);
            }

            if (profileUser.counters.docs > 0) {
                docsCountView.setText(Integer.toString(profileUser.counters.docs));

                Intent intent = IntentFactory.openDocuments(profileUser.id);
                docsLinkView.setOnClickListener(new IntentClickListener(intent));
                docsLinkView.setVisibility(View.VISIBLE);
                hasOtherSection = true;
            } else {
                docsLinkView.setVisibility(View.GONE);
            }

        }

        // A section's separator and title follow its flag, so a section with no visible rows
        // disappears completely.
        mainSeparatorView.setVisibility(hasBasicInfoSection ? View.VISIBLE : View.GONE);
        mainTitleView.setVisibility(hasBasicInfoSection ? View.VISIBLE : View.GONE);
        contactsSeparatorView.setVisibility(hasContactsSection ? View.VISIBLE : View.GONE);
        contactsTitleView.setVisibility(hasContactsSection ? View.VISIBLE : View.GONE);
        otherSeparatorView.setVisibility(hasOtherSection ? View.VISIBLE : View.GONE);
        otherTitleView.setVisibility(hasOtherSection ? View.VISIBLE : View.GONE);

        // Delayed by 500 ms so the content layout has been measured. The spacer is sized so that
        // content plus spacer equals the visible area plus the header image height, which leaves
        // at least that much scroll range. For example, a screen of 1920 with bars of 168 and 72,
        // content of 1200 and an image of 500 gives 980. A negative result is raised to 24dp.
        contentLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                int actionBar = DimensionUtils.getActionBarHeight(getActivity());

                int imageHeight = TheApp.getAppContext().getResources().getDimensionPixelSize(R.dimen.header_bar_image_height);
                int height = DimensionUtils.getScreenHeight() - actionBar - DimensionUtils.getStatusBarHeight()
                        - ProfileFragment.getContentLayout(ProfileFragment.this).getMeasuredHeight();
                int addSpace = imageHeight;
                height += addSpace;
                int minHeight = DimensionUtils.dpToPx(24);
                if (height < minHeight) {
                    height = minHeight;
                }

                ViewGroup.LayoutParams lp = getSpacerView(ProfileFragment.this).getLayoutParams();
                lp.height = height;
                getSpacerView(ProfileFragment.this).setLayoutParams(lp);
            }
        }, 500);
    }

    /**
     * Package-level static accessors for private fields and methods. The anonymous listeners and
     * runnables above use them, and the getters read the fields at call time.
     */
    static VKApiUserFull getProfileUser(ProfileFragment profileFragment) {
        return profileFragment.profileUser;
    }

    static View getSpacerView(ProfileFragment profileFragment) {
        return profileFragment.spacerView;
    }

    static int getScrollOffset(ProfileFragment profileFragment) {
        return profileFragment.scrollOffset;
    }

    static LinearLayout getContentLayout(ProfileFragment profileFragment) {
        return profileFragment.contentLayout;
    }

    static void setScrollOffset(ProfileFragment profileFragment, int scrollOffset) {
        profileFragment.scrollOffset = scrollOffset;
    }

    /**
     * Used by the swipe-to-refresh listener. true shows the loading view while reloading.
     */
    static void reloadProfile(ProfileFragment profileFragment, boolean refresh) {
        profileFragment.loadProfile(refresh);
    }

    /**
     * Only the signed-in user's own status can be edited.
     */
    @Override
    protected boolean isStatusEditable() {
        return isOwnProfile;
    }

    /**
     * Audio attached to the user's status. getStatusText uses it when the text status is empty.
     */
    @Override
    protected VKApiAudio getAudio() {
        return profileUser.status_audio;
    }

    /**
     * The scroll view starts INVISIBLE, and setLoadingVisible or the direct bind in
     * onActivityCreated reveals it. Each link row's label is set once here, and the count and
     * click handler are set in bindProfile.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_profile, container, false);

        scrollView = (ScrollViewExt) rootView.findViewById(R.id.profile_scroll);
        scrollView.setListener(this);
        scrollView.setVisibility(View.INVISIBLE);

        // The loading indicator view. setLoadingVisible swaps it with the scroll view.
        contentView = rootView.findViewById(R.id.loading);

        contentLayout = (LinearLayout) rootView.findViewById(R.id.linear_layout);
        spacerView = rootView.findViewById(R.id.spacer);

        nameView = (TextView) rootView.findViewById(R.id.profile_name);
        ageLocationView = (TextView) rootView.findViewById(R.id.profile_age_and_location);
        statusView = (TextView) rootView.findViewById(R.id.profile_status);

        mainSeparatorView = rootView.findViewById(R.id.profile_section_main_separator);
        mainTitleView = rootView.findViewById(R.id.profile_section_main_title);

        contactsSeparatorView = rootView.findViewById(R.id.profile_section_contacts_separator);
        contactsTitleView = rootView.findViewById(R.id.profile_section_contacts_title);

        otherSeparatorView = rootView.findViewById(R.id.profile_section_other_separator);
        otherTitleView = rootView.findViewById(R.id.profile_section_other_title);

        relatedUserView = rootView.findViewById(R.id.profile_related_user);
        relatedUserNameView = (TextView) relatedUserView.findViewById(R.id.user_name);
        relatedUserRoleView = (TextView) relatedUserView.findViewById(R.id.user_role);
        relatedUserAvatarView = (ImageView) relatedUserView.findViewById(R.id.user_avatar);

        relationshipView = (TextView) rootView.findViewById(R.id.profile_relationship_value);
        birthdayView = (TextView) rootView.findViewById(R.id.profile_birthday_value);
        universityView = (TextView) rootView.findViewById(R.id.profile_education_university_value);
        facultyView = (TextView) rootView.findViewById(R.id.profile_education_faculty_value);

        phoneView = (TextView) rootView.findViewById(R.id.profile_phone_value);
        vkIdView = (TextView) rootView.findViewById(R.id.profile_vk_id_value);
        skypeView = (TextView) rootView.findViewById(R.id.profile_skype_value);
        twitterView = (TextView) rootView.findViewById(R.id.profile_twitter_value);
        instagramView = (TextView) rootView.findViewById(R.id.profile_instagram_value);

        friendsLinkView = rootView.findViewById(R.id.profile_link_friends);
        friendsCountView = (TextView) friendsLinkView.findViewById(R.id.profile_link_item_count);
        ((TextView) friendsLinkView.findViewById(R.id.profile_link_item_label)).setText(R.string.profile_link_friends);

        subscribersLinkView = rootView.findViewById(R.id.profile_link_subscribers);
        subscribersCountView = (TextView) subscribersLinkView.findViewById(R.id.profile_link_item_count);
        ((TextView) subscribersLinkView.findViewById(R.id.profile_link_item_label)).setText(R.string.profile_link_followers);

        pagesLinkView = rootView.findViewById(R.id.profile_link_pages);
        pagesCountView = (TextView) pagesLinkView.findViewById(R.id.profile_link_item_count);
        ((TextView) pagesLinkView.findViewById(R.id.profile_link_item_label)).setText(R.string.profile_link_pages);

        videosLinkView = rootView.findViewById(R.id.profile_link_videos);
        videosCountView = (TextView) videosLinkView.findViewById(R.id.profile_link_item_count);
        ((TextView) videosLinkView.findViewById(R.id.profile_link_item_label)).setText(R.string.profile_link_videos);

        storiesLinkView = rootView.findViewById(R.id.profile_link_stories);
        storiesCountView = (TextView) storiesLinkView.findViewById(R.id.profile_link_item_count);
        ((TextView) storiesLinkView.findViewById(R.id.profile_link_item_label)).setText(R.string.label_profile_black_user_stories);

        docsLinkView = rootView.findViewById(R.id.profile_link_documents);
        docsCountView = (TextView) docsLinkView.findViewById(R.id.profile_link_item_count);
        ((TextView) docsLinkView.findViewById(R.id.profile_link_item_label)).setText(R.string.profile_link_documents);

        headerBarGapView = rootView.findViewById(R.id.header_bar_gap);

        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);

        // In the reader variant, the whole "other" section and the spacer are hidden.
        if (TheApp.isReaderVariant()) {
            rootView.findViewById(R.id.section_other).setVisibility(View.GONE);
            spacerView.setVisibility(View.GONE);
        }

        return rootView;
    }

    /**
     * When the text status is empty and audio is attached, it builds "artist - title", for example
     * "A - B", or just the title when the artist is empty. Otherwise it returns the text status,
     * which may be empty.
     */
    @Override
    protected String getStatusText() {
        if (TextUtils.isEmpty(profileUser.status) && getAudio() != null) {
            VKApiAudio audio = getAudio();
            StringBuilder sb = new StringBuilder();

            if (!TextUtils.isEmpty(audio.artist)) {
                sb.append(audio.artist).append(" - ");
            }
            sb.append(audio.title);

            return sb.toString();
        } else {
            return profileUser.status;
        }
    }

    /**
     * Reloads in the background without showing the loading view.
     */
    @Override
    public void reload() {
        loadProfile(false);
    }

    /**
     * Updates only the local model. The next bind or updateStatusView shows it.
     */
    @Override
    protected void setStatusText(String newStatus) {
        profileUser.status = newStatus;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Only the header gap is saved. onActivityCreated restores it and lets it override the
        // host's value.
        outState.putInt("mHeaderBarGap", headerBarGap);
    }

    @Override
    protected int getListId() {
        return R.id.profile_scroll;
    }

    /**
     * Forwards vertical scroll to an activity that implements ScrollListener. dy is positive when
     * moving down, for example t 300 and oldt 250 give 50.
     */
    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        FragmentActivity activity = getActivity();
        if (activity instanceof ScrollListener) {
            int dy = t - oldt;
            ((ScrollListener) activity).onContentScrolled(t, dy);
        }
    }

    @Override
    public void onCommandError(String tag, ExceptionWithErrorCode errorCode, ApiTask<?> task) {
        super.onCommandError(tag, errorCode, task);

        // Only the current request's failure hides the loading view, which brings back the scroll
        // view with the data already bound.
        if (StringUtils.isSameText(requestTag, tag)) {
            setLoadingVisible(false);
        }
    }

    @Override
    public void onCommandSuccess(String command, Object data) {
        super.onCommandSuccess(command, data);

        // Replies to other requests go only to the superclass.
        if (StringUtils.isSameText(requestTag, command)) {
            profileUser = (VKApiUserFull) data;

            ProfileListener l = null;
            if (listenerRef != null) {
                l = listenerRef.get();
            }
            FragmentActivity activity = getActivity();
            // The listener is told only while both it and the activity are still present, so no
            // detached host is called.
            if (l != null && activity != null){
                l.onUserLoaded(profileUser);
            }

            // Binds before hiding the loading view, so the scroll view appears already filled.
            bindProfile();

            setLoadingVisible(false);

            // Posted so the scroll runs after the new content is laid out. The offset is cleared
            // afterwards, so a later reload does not jump again.
            if (scrollOffset > 0) {
                scrollView.post(new Runnable() {
                    @Override
                    public void run() {
                        ProfileFragment.this.scrollView.scrollTo(0, ProfileFragment.getScrollOffset(ProfileFragment.this));
                        ProfileFragment.setScrollOffset(ProfileFragment.this, 0);
                    }
                });
            }
        }
    }

    /**
     * Runs after onAttach, so a saved gap overrides the one the host gave.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (savedInstanceState != null) {
            headerBarGap = savedInstanceState.getInt("mHeaderBarGap");
        }

        profileUser = getArguments().getParcelable("arg.user");

        VKApiUserFull me = VkSession.getInstance().getCurrentUser();
        // A null argument means the viewer's own profile. In that case the session's current user
        // object replaces the argument, and loads use its id.
        isOwnProfile = (profileUser == null || (me != null && profileUser.id == me.id));
        if (isOwnProfile) {
            profileUser = me;
        }

        if (headerBarGap > 0) {
            if (contentView != null) {
                // The loading view is shifted by half of gap minus offset, in integer arithmetic,
                // for example gap 300 and offset 100 give 100 px.
                contentView.setTranslationY((headerBarGap - scrollOffset) / 2);
            }
            headerBarGapView.getLayoutParams().height = headerBarGap;
            headerBarGapView.setVisibility(View.VISIBLE);
            headerBarGapView.requestLayout();
        }

        if (swipeRefreshLayout != null) {
            // Pushes the refresh spinner below the header gap.
            swipeRefreshLayout.setProgressTranslationY(headerBarGap);
            swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

                @Override
                public void onRefresh() {
                    reloadProfile(ProfileFragment.this, true);
                }

            });
        }

        // Without force reload, the argument data is bound and shown at once and then refreshed
        // silently. With it, nothing is bound until the reply arrives, and the loading view shows
        // meanwhile.
        boolean b = getArguments().getBoolean("arg.force_reload");
        if (!b) {
            bindProfile();

            scrollView.setVisibility(View.VISIBLE);

            if (scrollOffset > 0) {
                scrollView.post(new Runnable() {
                    @Override
                    public void run() {
                        ProfileFragment.this.scrollView.scrollTo(0, ProfileFragment.getScrollOffset(ProfileFragment.this));
                        ProfileFragment.setScrollOffset(ProfileFragment.this, 0);
                    }
                });
            }

            loadProfile(false);
        } else {
            loadProfile(true);
        }

    }

    /**
     * Stores the host as a weak listener if it implements ProfileListener, and copies the header
     * gap and scroll offset from a HeaderBarHost. Both values are used in onActivityCreated, which
     * runs later.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        if (activity instanceof ProfileListener) {
            listenerRef = new WeakReference<ProfileFragment.ProfileListener>((ProfileListener) activity);
        }
        if (activity instanceof HeaderBarHost) {
            headerBarGap = ((HeaderBarHost) activity).getHeaderBarGap();
            scrollOffset = ((HeaderBarHost) activity).getScrollOffset();
        }
    }

    /**
     * Shows exactly one of the scroll view and the loading view. The swipe spinner is stopped on
     * every call, so a pull-to-refresh ends when loading starts or finishes.
     */
    @Override
    protected void setLoadingVisible(boolean visible) {
        scrollView.setVisibility(visible ? View.INVISIBLE : View.VISIBLE);
        if (contentView != null) {
            contentView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }

        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Starts a prebuilt intent from the clicked view's context, and does nothing when the intent
     * is null. Because the intent is built at bind time, it keeps the ids that were current then.
     */
    static class IntentClickListener implements View.OnClickListener {

        Intent intent;

        public IntentClickListener(Intent intent) {
            this.intent = intent;
        }

        @Override
        public void onClick(View v) {
            if (intent != null) {
                v.getContext().startActivity(intent);
            }
        }
    }

    /**
     * Implemented by a host activity that wants the full user after each successful load. It is
     * called before the profile is rebound.
     */
    public interface ProfileListener {
        void onUserLoaded(VKApiUserFull apiUserFull);
    }
}
