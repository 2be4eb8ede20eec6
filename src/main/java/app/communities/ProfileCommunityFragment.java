/*
 * Shows a community's profile page: the fragment starts from a basic community in its arguments,
 * requests the full details when its activity is ready or on pull-to-refresh, and fills the page
 * when the reply carrying the latest request tag arrives. Binding walks the full record field by
 * field and hides each row that has no data. It also tracks whether each of the three sections
 * (main, contacts, other) got any row, so empty sections lose their title and separator too.
 * Header gap and saved scroll offset come from the host activity in onAttach, are applied in
 * onActivityCreated, and the offset is restored after a successful load. The StatusFragment base
 * gets status text, audio and editability from the current community object.
 */
package app.communities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.image.ImageLoader;
import app.ui.fragments.StatusFragment;
import app.util.AppLog;
import app.util.MediaUtils;
import app.util.ScrollListener;
import app.util.ScrollListener2;
import app.vk.task.ApiTask;
import api.IntentFactory;
import api.VkSession;

import com.welvevik.vkfree.R;
import com.welvevik.vkfree.TheApp;
import com.welvevik.vkfree.ui.refresh.SwipeRefreshLayout;
import com.welvevik.vkfree.ui.view.HeaderBarHost;
import com.welvevik.vkfree.ui.view.ScrollViewExt;
import com.welvevik.vkfree.utils.ExceptionWithErrorCode;
import com.welvevik.vkfree.utils.StringUtils;
import com.vk.sdk.api.model.VKApiAudio;
import com.vk.sdk.api.model.VKApiCommunity;
import com.vk.sdk.api.model.VKApiCommunityFull;
import com.vk.sdk.api.model.VKApiUser;

import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Also forwards scroll offsets from its ScrollViewExt to the activity, but only when the activity
 * implements ScrollListener.
 */
public class ProfileCommunityFragment extends StatusFragment implements ScrollListener2
{
    /**
     * Bundle key under which newInstance stores the community parcel and onActivityCreated reads
     * it back.
     */
    private static String ARG_COMMUNITY = "arg.community";

    /**
     * Implemented by the host activity to receive each freshly loaded full community, just before
     * the page is bound; picked up in onAttach.
     */
    public interface OnCommunityLoadListener {
        public void onCommunityLoaded(VKApiCommunityFull community);
    }

    /**
     * Tag of the most recent details request; the success and error callbacks ignore replies with
     * any other tag, including replies to earlier loads that a refresh has superseded.
     */
    private String requestTag;

    /**
     * Held weakly, so the fragment does not keep the activity reachable; if the reference has been
     * cleared, the callback is skipped.
     */
    private WeakReference<OnCommunityLoadListener> listenerRef;

    /**
     * Starts as the object from the arguments and is replaced by the full record on each
     * successful load; bindCommunity and the status overrides read whichever is current.
     */
    private VKApiCommunityFull community;

    private SwipeRefreshLayout swipeRefresh;

    private View mainSeparator;
    private View mainTitle;
    private View contactsSeparator;
    private View contactsTitle;
    private View otherSeparator;
    private View otherTitle;
    private TextView nameView;
    private TextView subtitleView;
    private View descriptionContainer;
    private TextView descriptionView;
    private TextView locationView;
    private TextView eventDateView;
    private TextView vkIdView;
    private TextView siteView;
    private View subscribersLink;
    private TextView subscribersCount;
    private View topicsLink;
    private TextView topicsCount;
    private View videosLink;
    private TextView videosCount;
    private View storiesLink;
    private TextView storiesCount;
    private View documentsLink;
    private TextView documentsCount;
    private View linksLink;
    private TextView linksCount;
    private ViewGroup contactsContainer;

    /**
     * Space reserved above the content for the host's header bar; set from the host in onAttach
     * and, after recreation, from saved state.
     */
    private int headerBarGap;
    /**
     * Scroll offset to restore, taken from the host in onAttach; applied once the first load
     * succeeds, then reset to 0.
     */
    private int pendingScrollY;

    private View headerGapView;

    /**
     * Creates the fragment with the given community as its only argument; onActivityCreated
     * expects this bundle to be present.
     */
    public static ProfileCommunityFragment newInstance(VKApiCommunity community) {
        ProfileCommunityFragment f = new ProfileCommunityFragment();
        Bundle args = new Bundle();
        AppLog.recordCrash("ProfileCommunityFragment newInstance()");
        args.putParcelable(ARG_COMMUNITY, community);
        f.setArguments(args);
        return f;
    }

    @Override
    public void reload() {
        loadCommunity();
    }

    /**
     * Shared by the first load, reload() and pull-to-refresh; each call replaces requestTag, so
     * only the newest reply is bound.
     */
    private void loadCommunity() {
        setLoadingVisible(true);

        requestTag = VkSession.fetchGroupDetails(community.id, commandReceiver);
    }

    /**
     * Requires the views from onCreateView and a full community record; it is called only from
     * onCommandSuccess, after community has been replaced.
     */
    @SuppressLint({"StringFormatInvalid","SimpleDateFormat"})
    private void bindCommunity() {
        boolean hasMainInfo = false;
        boolean hasContacts = false;
        boolean hasOtherInfo = false;

        if (community.name != null) {
            nameView.setText(community.name);
            // Any type other than 0, 1 or 2 leaves the subtitle text as it was, while the subtitle
            // is still made visible.
            switch (community.type) {
                case 0:
                    subtitleView.setText(community.is_closed == 1 ? R.string.label_profile_closed_group : R.string.label_profile_open_group);
                    break;
                case 2:
                    subtitleView.setText(R.string.label_profile_event);
                    break;
                case 1:
                    subtitleView.setText(R.string.label_profile_public_page);
                    break;
            }
            nameView.setVisibility(View.VISIBLE);
            subtitleView.setVisibility(View.VISIBLE);
        } else {
            nameView.setVisibility(View.GONE);
            subtitleView.setVisibility(View.GONE);
        }

        // The base class builds the status row from getStatusText, getAudio and isStatusEditable,
        // which all read the community just set.
        updateStatusView();

        if (community.city != null) {
            locationView.setText(community.city.title);
            locationView.setVisibility(View.VISIBLE);
            hasMainInfo = true;
        } else {
            locationView.setVisibility(View.GONE);
        }

        // The calendar starts at the current time, so any field not set below keeps its present
        // value; for example, a day-month date is shown in the current year.
        Calendar eventDate = Calendar.getInstance(getResources().getConfiguration().locale);
        DateFormat format = null;
        if (community.start_date != 0) {
            // For type 1 the value is treated as a packed decimal date; for other types it is read
            // as seconds since the epoch.
            if (community.type == 1) {
                // start_date is encoded as yyyyMMdd, unknown parts are zero
                int date = (int)community.start_date;
                // Example: 20190315 gives year 2019 and remainder 315, so month 3 and day 15;
                // months are stored minus 1 because Calendar months start at 0.
                int year = date / 10000;
                date = date % 10000;
                int month = date / 100;
                int day = date % 100;

                // Example: 20190300 has day 0 and takes the month-year branch; 315 has year 0 and
                // takes the day-month branch. A value with only a day leaves format null, so the
                // date row is hidden.
                if (day > 0 && month > 0 && year > 0) {
                    // full date
                    eventDate.set(year, month - 1, day);
                    String pattern = getString(R.string.event_full_date_format_no_time, TheApp.getAppContext().getResources().getConfiguration().locale);
                    format = new SimpleDateFormat(pattern);
                } else if (day > 0 && month > 0) {
                    // day-month date
                    eventDate.set(Calendar.DATE, day);
                    eventDate.set(Calendar.MONTH, month - 1);
                    String pattern = getString(R.string.event_day_month_date_format, TheApp.getAppContext().getResources().getConfiguration().locale);
                    format = new SimpleDateFormat(pattern);
                } else if (month > 0 && year > 0) {
                    // month-year date
                    eventDate.set(Calendar.MONTH, month - 1);
                    eventDate.set(Calendar.YEAR, year);
                    String pattern = getString(R.string.event_month_year_date_format, TheApp.getAppContext().getResources().getConfiguration().locale);
                    format = new SimpleDateFormat(pattern);
                } else if (year > 0) {
                    // only year
                    eventDate.set(Calendar.YEAR, year);
                    String pattern = getString(R.string.event_year_date_format, TheApp.getAppContext().getResources().getConfiguration().locale);
                    format = new SimpleDateFormat(pattern);
                }
                if (format != null) {
                    hasMainInfo = true;
                }
            } else {
                // Seconds are multiplied by 1000 to get milliseconds; the short pattern is used
                // when the event falls in the current year, otherwise the pattern with the year.
                Calendar now = Calendar.getInstance(getResources().getConfiguration().locale);
                eventDate.setTimeInMillis(community.start_date * 1000);
                if (eventDate.get(Calendar.YEAR) == now.get(Calendar.YEAR)) {
                    String pattern = getString(R.string.event_short_date_format, TheApp.getAppContext().getResources().getConfiguration().locale);
                    format = new SimpleDateFormat(pattern);
                } else {
                    String pattern = getString(R.string.event_full_date_format, TheApp.getAppContext().getResources().getConfiguration().locale);
                    format = new SimpleDateFormat(pattern);
                }
                hasMainInfo = true;
            }
        }
        if (format != null) {
            eventDateView.setText(format.format(eventDate.getTime()));
            eventDateView.setVisibility(View.VISIBLE);
        } else {
            eventDateView.setVisibility(View.GONE);
        }

        // Tap opens the site through IntentFactory, which may return null, in which case nothing
        // starts; long press copies the text.
        if (!TextUtils.isEmpty(community.site)) {
            siteView.setText(community.site);
            siteView.setVisibility(View.VISIBLE);
            siteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = IntentFactory.openVkLink(getActivity(), community.name, community.site, getTertiaryColor());
                    if (intent != null) {
                        startActivity(intent);
                    }
                }
            });
            siteView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    MediaUtils.copyText(getActivity(), community.site);
                    return true;
                }
            });
            hasMainInfo = true;
        } else {
            siteView.setVisibility(View.GONE);
        }

        // A tap copies a full profile address built from screen_name rather than opening it.
        if (!TextUtils.isEmpty(community.screen_name)) {
            vkIdView.setText(community.screen_name);
            vkIdView.setVisibility(View.VISIBLE);
            vkIdView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MediaUtils.copyText(getActivity(), "http://vk.ru/" + community.screen_name);
                }
            });
            hasMainInfo = true;
        } else {
            vkIdView.setVisibility(View.GONE);
        }

        // Example: 250000 members shows 250 in the kilo format, and 123456 shows 123 because
        // integer division truncates; 99999 is shown in full.
        if (community.members_count > 0) {
            if (community.members_count >= 100 * 1000) {
                subscribersCount.setText(String.format(getString(R.string.label_kilo_count), community.members_count / 1000));
            } else {
                subscribersCount.setText(Integer.toString(community.members_count));
            }
            // The intent is built at bind time, so it carries the admin flag of this load.
            Intent intent = IntentFactory.openSubscribers(community.id, community.is_admin);
            subscribersLink.setOnClickListener(new IntentClickListener(intent));
            subscribersLink.setVisibility(View.VISIBLE);
            hasOtherInfo = true;
        } else {
            subscribersLink.setVisibility(View.GONE);
        }

        if (community.links != null && community.links.size() > 0) {
            linksCount.setText(Integer.toString(community.links.size()));
            Intent intent = IntentFactory.openLinks(community);
            linksLink.setOnClickListener(new IntentClickListener(intent));
            linksLink.setVisibility(View.VISIBLE);
            hasOtherInfo = true;
        } else {
            linksLink.setVisibility(View.GONE);
        }

        // When counters is null, the topics, videos, stories and documents rows are not touched
        // here and keep whatever visibility they had.
        if (community.counters != null) {
            if (community.counters.topics > 0) {
                topicsCount.setText(Integer.toString(community.counters.topics));
                Intent intent = IntentFactory.openTopics(community.id, community);
                topicsLink.setOnClickListener(new IntentClickListener(intent));
                topicsLink.setVisibility(View.VISIBLE);
                hasOtherInfo = true;
            } else {
                topicsLink.setVisibility(View.GONE);
            }

            if (community.counters.videos > 0) {
                videosCount.setText(Integer.toString(community.counters.videos));
                // Videos, stories and documents are opened with the negated community id, while
                // topics and subscribers above get it unchanged.
                Intent intent = IntentFactory.openVideosAndAlbums(-community.id);
                videosLink.setOnClickListener(new IntentClickListener(intent));
                videosLink.setVisibility(View.VISIBLE);
                hasOtherInfo = true;
            } else {
                videosLink.setVisibility(View.GONE);
            }

            if (community.counters.stories > 0) {
                storiesCount.setText(Integer.toString(community.counters.stories));
                Intent intent = IntentFactory.openStories(-community.id);
                storiesLink.setOnClickListener(new IntentClickListener(intent));
                storiesLink.setVisibility(View.VISIBLE);
                hasOtherInfo = true;
            } else {
                storiesLink.setVisibility(View.GONE);
            }

            if (community.counters.docs > 0) {
                documentsCount.setText(Integer.toString(community.counters.docs));
                Intent intent = IntentFactory.openDocuments(-community.id);
                documentsLink.setOnClickListener(new IntentClickListener(intent));
                documentsLink.setVisibility(View.VISIBLE);
                hasOtherInfo = true;
            } else {
                documentsLink.setVisibility(View.GONE);
            }
        }

        // Rows from a previous bind are removed first, so a refresh does not add a second copy of
        // every contact.
        contactsContainer.removeAllViews();
        LayoutInflater li = (LayoutInflater)contactsContainer.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (community.contacts != null && !community.contacts.isEmpty()) {
            // Only contacts that carry a user become rows; each shows the user's name, avatar and
            // optional role text.
            for (VKApiCommunityFull.Contact vkContact : community.contacts) {
                if (vkContact.user == null) {
                    continue;
                }

                View view = li.inflate(R.layout.profile_related_user_item, contactsContainer, false);

                TextView name = view.findViewById(R.id.user_name);
                TextView role = view.findViewById(R.id.user_role);
                ImageView avatar = view.findViewById(R.id.user_avatar);

                name.setText(vkContact.user.first_name + " " + vkContact.user.last_name);

                // Prefers the 100-pixel photo and falls back to the 50-pixel one, with a
                // placeholder drawable passed to the loader.
                String photo = vkContact.user.photo_100 != null ? vkContact.user.photo_100 : vkContact.user.photo_50;
                getImageLoader().displayImage(photo, avatar, R.drawable.person_image_empty_small_svg);
                if (TextUtils.isEmpty(vkContact.desc)) {
                    role.setVisibility(View.GONE);
                } else {
                    role.setText(vkContact.desc);
                }

                // The user is stored on the row, so the shared click logic reads it back from the
                // clicked view instead of capturing the loop variable.
                view.setTag(vkContact.user);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        VKApiUser user = (VKApiUser)v.getTag();
                        if (user == null) {
                            return;
                        }

                        Intent intent = IntentFactory.openProfileOfUser(user);
                        startActivity(intent);
                    }
                });
                contactsContainer.addView(view);
                hasContacts = true;
            }
        }

        // From full_contacts, only entries that have an email and a user_id of 0 become rows;
        // every other entry is skipped.
        if (community.full_contacts != null && !community.full_contacts.isEmpty()) {
            for (VKApiCommunityFull.Contact vkContact : community.full_contacts) {
                if (vkContact.email == null) {
                    continue;
                }

                if (vkContact.user_id == 0) {
                    View view = li.inflate(R.layout.profile_related_user_item, contactsContainer, false);

                    view.findViewById(R.id.user_role).setVisibility(View.GONE);

                    TextView name = view.findViewById(R.id.user_name);
                    ImageView avatar = view.findViewById(R.id.user_avatar);

                    name.setText(vkContact.email);
                    //noinspection ConstantConditions
                    getImageLoader().displayImage(null, avatar, R.drawable.ic_email_image_svg);

                    // The email is kept as the row tag and read back on click to build a mailto
                    // intent.
                    view.setTag(vkContact.email);
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String email = (String)v.getTag();
                            if (email == null) {
                                return;
                            }

                            Intent intent = IntentFactory.openMailTo(email);
                            // If no installed app handles the mail intent, a short toast is shown
                            // instead of letting the exception escape.
                            try {
                                startActivity(intent);
                            }catch (android.content.ActivityNotFoundException ex){
                                Toast.makeText(getActivity(), getString(R.string.email_activity_not_found), Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                    contactsContainer.addView(view);
                    hasContacts = true;
                }
            }
        }

        // The container's visibility follows its actual child count, while the section title below
        // follows hasContacts; both only become true when a row is added.
        if (contactsContainer.getChildCount() > 0) {
            contactsContainer.setVisibility(View.VISIBLE);
        } else {
            contactsContainer.setVisibility(View.GONE);
        }

        if (TextUtils.isEmpty(community.description)) {
            descriptionContainer.setVisibility(View.GONE);
        } else {
            descriptionView.setText(community.description);
            descriptionContainer.setVisibility(View.VISIBLE);
        }

        // Each section's title and separator are shown only if at least one of its rows was filled
        // in this bind.
        mainSeparator.setVisibility(hasMainInfo ? View.VISIBLE : View.GONE);
        mainTitle.setVisibility(hasMainInfo ? View.VISIBLE : View.GONE);
        contactsSeparator.setVisibility(hasContacts ? View.VISIBLE : View.GONE);
        contactsTitle.setVisibility(hasContacts ? View.VISIBLE : View.GONE);
        otherSeparator.setVisibility(hasOtherInfo ? View.VISIBLE : View.GONE);
        otherTitle.setVisibility(hasOtherInfo ? View.VISIBLE : View.GONE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The scroll view stays invisible until setLoadingVisible(false) runs after a load;
        // contentView holds the loading indicator.
        View view = inflater.inflate(R.layout.fragment_profile_community, container, false);
        scrollView = view.findViewById(R.id.profile_scroll);
        ((ScrollViewExt)scrollView).setListener(this);
        scrollView.setVisibility(View.INVISIBLE);

        contentView = view.findViewById(R.id.loading);

        mainSeparator = view.findViewById(R.id.profile_section_main_separator);
        mainTitle = view.findViewById(R.id.profile_section_main_title);
        contactsSeparator = view.findViewById(R.id.profile_section_contacts_separator);
        contactsTitle = view.findViewById(R.id.profile_section_contacts_title);
        otherSeparator = view.findViewById(R.id.profile_section_other_separator);
        otherTitle = view.findViewById(R.id.profile_section_other_title);
        nameView = view.findViewById(R.id.profile_name);
        subtitleView = view.findViewById(R.id.profile_subtitle);
        statusView = view.findViewById(R.id.profile_status);
        descriptionContainer = view.findViewById(R.id.profile_section_description);
        descriptionView = view.findViewById(R.id.profile_section_description_value);
        locationView = view.findViewById(R.id.profile_location_value);
        eventDateView = view.findViewById(R.id.profile_event_date);
        vkIdView = view.findViewById(R.id.profile_vk_id_value);
        siteView = view.findViewById(R.id.profile_site_value);
        subscribersLink = view.findViewById(R.id.profile_link_subscribers);
        // Each link row reuses the same child ids, so count and label views are looked up inside
        // that row, not in the whole layout.
        subscribersCount = subscribersLink.findViewById(R.id.profile_link_item_count);
        ((TextView)subscribersLink.findViewById(R.id.profile_link_item_label)).setText(R.string.profile_link_subscribers);
        topicsLink = view.findViewById(R.id.profile_link_topics);
        topicsCount = topicsLink.findViewById(R.id.profile_link_item_count);
        ((TextView)topicsLink.findViewById(R.id.profile_link_item_label)).setText(R.string.profile_link_topics);
        videosLink = view.findViewById(R.id.profile_link_videos);
        videosCount = videosLink.findViewById(R.id.profile_link_item_count);
        ((TextView)videosLink.findViewById(R.id.profile_link_item_label)).setText(R.string.profile_link_videos);
        storiesLink = view.findViewById(R.id.profile_link_stories);
        storiesCount = storiesLink.findViewById(R.id.profile_link_item_count);
        ((TextView)storiesLink.findViewById(R.id.profile_link_item_label)).setText(R.string.label_profile_black_user_stories);
        documentsLink = view.findViewById(R.id.profile_link_documents);
        documentsCount = documentsLink.findViewById(R.id.profile_link_item_count);
        ((TextView)documentsLink.findViewById(R.id.profile_link_item_label)).setText(R.string.profile_link_documents);
        linksLink = view.findViewById(R.id.profile_link_links);
        linksCount = linksLink.findViewById(R.id.profile_link_item_count);
        ((TextView)linksLink.findViewById(R.id.profile_link_item_label)).setText(R.string.profile_link_links);
        contactsContainer = view.findViewById(R.id.profile_contacts_container);
        headerGapView = view.findViewById(R.id.header_bar_gap);
        swipeRefresh = view.findViewById(R.id.swipe_refresh_layout);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A saved gap overrides the value onAttach took from the host.
        if (savedInstanceState != null) {
            headerBarGap = savedInstanceState.getInt("mHeaderBarGap");
        }

        Bundle args = getArguments();
        // getArguments() is assumed non-null here, which holds when the fragment was built by
        // newInstance.
        community = args.getParcelable(ARG_COMMUNITY);

        if (headerBarGap > 0) {
            if (contentView != null) {
                // The loading view is shifted by half the visible gap; for example, a gap of 200
                // with a pending scroll of 80 gives 60, and integer division turns 201 and 0 into
                // 100.
                contentView.setTranslationY((headerBarGap - pendingScrollY) / 2);
            }
            // The spacer takes the gap's height so the content starts below the header bar.
            headerGapView.getLayoutParams().height = headerBarGap;
            headerGapView.setVisibility(View.VISIBLE);
            headerGapView.requestLayout();
        }

        if (swipeRefresh != null) {
            // Moves the refresh spinner down by the same gap so it is not drawn under the header.
            swipeRefresh.setProgressTranslationY(headerBarGap);
            swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    loadCommunity();
                }
            });
        }

        // Starts the first details request; the page stays hidden until a reply with the matching
        // tag arrives.
        loadCommunity();
    }

    @Override
    protected String getStatusText() {
        return community.status;
    }

    @Override
    protected int getStatusLimit() {
        return community.id;
    }

    @Override
    protected VKApiAudio getAudio() {
        return community.status_audio;
    }

    @Override
    protected boolean isStatusEditable() {
        // Only administrators of the community may edit its status.
        return community.is_admin;
    }

    @Override
    protected void setStatusText(String text) {
        // Updates only the local object; this method sends no request itself.
        community.status = text;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // onAttach runs before onActivityCreated, so the gap and scroll offset read here are ready
        // when the views are set up.
        if (activity instanceof OnCommunityLoadListener) {
            listenerRef = new WeakReference<>((OnCommunityLoadListener) activity);
        }
        if (activity instanceof HeaderBarHost) {
            HeaderBarHost host = (HeaderBarHost) activity;
            headerBarGap = host.getHeaderBarGap();
            pendingScrollY = host.getSavedScrollY();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so that a recreated fragment restores the same gap even if the host reports a
        // different value.
        outState.putInt("mHeaderBarGap", headerBarGap);
    }

    @Override
    protected void setLoadingVisible(boolean visible) {
        // Refreshing is switched off for both states, so a pull-to-refresh spinner stops as soon
        // as the request starts and the loading view takes over.
        scrollView.setVisibility(visible ? View.INVISIBLE : View.VISIBLE);
        if (contentView != null) {
            contentView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
        if (swipeRefresh != null) {
            swipeRefresh.setRefreshing(false);
        }
    }

    @Override
    public void onCommandError(String tag, ExceptionWithErrorCode error, ApiTask<?> sender) {
        super.onCommandError(tag, error, sender);
        // Only an error for the latest request hides the loading state; the page then shows
        // whatever was bound before.
        if (StringUtils.isSameText(requestTag, tag)) {
            setLoadingVisible(false);
        }
    }

    @Override
    public void onCommandSuccess(String tag, Object data) {
        super.onCommandSuccess(tag, data);
        if (StringUtils.isSameText(requestTag, tag)) {
            // The listener is told before the views are bound, with the same object the page then
            // shows.
            community = (VKApiCommunityFull) data;
            OnCommunityLoadListener listener = null;
            if (listenerRef != null) {
                listener = listenerRef.get();
            }
            if (listener != null) {
                listener.onCommunityLoaded(community);
            }
            bindCommunity();
            setLoadingVisible(false);

            // Posted so the scroll happens after the newly visible content has been laid out;
            // scrolling earlier would be clamped to the old, empty height.
            if (pendingScrollY > 0) {
                scrollView.post(new Runnable() {
                    @Override
                    public void run() {
                        scrollView.scrollTo(0, pendingScrollY);
                        // Cleared so later refreshes keep the user's current position.
                        pendingScrollY = 0;
                    }
                });
            }
        }
    }

    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        Activity activity = getActivity();
        // Passes the new top offset and the change since the last event, for example 340 and 40
        // when scrolling from 300.
        if (activity instanceof ScrollListener) {
            ((ScrollListener)activity).onScroll(t, t - oldt);
        }
    }

    /**
     * Starts its intent from the clicked view's context; a null intent makes the click do nothing.
     * Each instance holds the intent built during the bind that created it.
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
}
