/*
 * Runs a people search with filters for photo, online status, age range, sex, relationship,
 * country and city, and shows the found users in a paged list. `onViewCreated` binds the filter
 * views, then `onActivityCreated` fills the spinners, so both must have run before
 * `buildSearchRequest` reads them. The base list class asks for request tags through
 * `makeRequestTag` and `makeSecondRequestTag`, which hand the current filters and an offset to
 * `VkSession.findUsers`. Results come back in `onCommandSuccess`, which appends them to the
 * `FriendsAdapter` and grows its `selectionLimit`; that value is the offset for the next page.
 */
package app.ui.fragments

import android.app.Activity
import android.content.Intent
import android.content.res.ColorStateList
import android.os.Bundle
import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Spinner
import androidx.annotation.ColorInt
import androidx.appcompat.widget.AppCompatCheckBox
import api.IntentFactory
import api.VkSession
import app.feed.FriendsAdapter
import app.feed.ImageLoadingAdapter
import app.util.AppLog
import com.welvevik.vkfree.R
import com.welvevik.vkfree.TheApp
import com.welvevik.vkfree.ui.view.FontTextView
import com.welvevik.vkfree.ui.view.IconDrawable
import com.vk.sdk.api.model.VKApiCity
import com.vk.sdk.api.model.VKApiCountry
import com.vk.sdk.api.model.VKApiFriendsSearch
import com.vk.sdk.api.model.VKApiUserFull
import com.vk.sdk.api.model.VKUsersArray

class UsersSearchFragment : BaseListFragment2<VKUsersArray>() {

    companion object {

        /**
         * Request codes passed to `startActivityForResult`, so `onActivityResult` can tell a
         * country pick from a city pick.
         */
        private val REQUEST_COUNTRY = 0
        private val REQUEST_CITY = 1

        @JvmStatic
        fun createForGroup(groupId: Int): UsersSearchFragment {
            return createWithSex(groupId)
        }

        /**
         * Stores the group id under "group_id" and the sex under "args.sex" (default -1);
         * `onActivityCreated` reads both keys back with the same defaults of 0 and -1.
         */
        fun createWithSex(groupId: Int, sex: Int = -1): UsersSearchFragment {
            val instance = UsersSearchFragment()
            val args = Bundle()
            args.putInt("group_id", groupId)
            AppLog.recordCrash("UsersSearchFragment newInstance()")
            args.putInt("args.sex", sex)
            instance.arguments = args
            return instance
        }
    }

    private var groupId: Int = 0
    private var sex: Int = 0
    private lateinit var adapterRelationshipMale: ArrayAdapter<CharSequence>
    private lateinit var adapterRelationshipFemale: ArrayAdapter<CharSequence>
    /**
     * Only one of these two is used at a time: `initTextColors` sets the state list when the theme
     * attribute is a reference, and otherwise sets the plain color.
     */
    private var textColorStateList: ColorStateList? = null
    @ColorInt
    private var textColor: Int = 0

    private var country: VKApiCountry? = null
    private var city: VKApiCity? = null
    private lateinit var spinnerRelationship: Spinner
    private lateinit var spinnerSex: Spinner
    private lateinit var spinnerAgeFrom: Spinner
    private lateinit var spinnerAgeTo: Spinner

    private lateinit var spinnerCountry: FontTextView
    private lateinit var spinnerCity: FontTextView

    private lateinit var btnExtendedSearch: FontTextView
    private lateinit var layoutExtendedSearch: View

    private lateinit var checkboxPhoto: AppCompatCheckBox
    private lateinit var checkboxOnline: AppCompatCheckBox

    /**
     * A tap on a user opens that user's profile; the selection and long-click callbacks do nothing
     * here.
     */
    private val searchCallback = object : FriendsAdapter.FriendsListener {
        override fun onSelectAll() {}

        override fun onSelectionChanged(count: Int) {}

        override fun onUserClick(user: VKApiUserFull) {
            val intent = IntentFactory.openProfileOfFullUser(user)
            startActivity(intent)
        }

        override fun onUserLongClick(user: VKApiUserFull) {

        }
    }

    private val spinnerItemListener = object : AdapterView.OnItemSelectedListener {

        // Position 0 of the sex spinner swaps in the female relationship entries; any other
        // position uses the male entries. The relationship position is sent as a number, so the
        // two lists are expected to line up by index.
        override fun onItemSelected(parent: AdapterView<*>, view: View, position: Int, id: Long) {
            val adapter = if (position == 0) adapterRelationshipFemale else adapterRelationshipMale
            spinnerRelationship.setAdapter(adapter)
        }

        override fun onNothingSelected(parent: AdapterView<*>) {}
    }


    /**
     * Resolves the theme text color and repaints the country and city selectors from the current
     * `city` value. It is called again after each selection result.
     */
    private fun initTextColors() {
        val tv = TypedValue()
        // With `resolveRefs` set to false, a reference attribute leaves a resource id in `data`,
        // which is why the reference case loads a color state list instead of using `data` as a
        // color.
        context?.theme!!.resolveAttribute(R.attr.themeTextColor, tv, false)
        if (tv.type == TypedValue.TYPE_REFERENCE) {
            textColorStateList = TheApp.getAppContext().resources.getColorStateList(tv.data)
        } else {
            textColor = tv.data
        }

        // Posted to run later on the UI thread. With a city, both selectors get the theme color
        // and the city title is shown; without one, both show the "none" label in gray. The city
        // selector is enabled in both cases.
        loadingView.post {
            if (city != null) {
                if (textColorStateList != null) {
                    spinnerCountry.setTextColor(textColorStateList)
                } else {
                    spinnerCountry.setTextColor(textColor)
                }
                spinnerCity.isEnabled = true
                if (city != null) {
                    if (textColorStateList != null) {
                        spinnerCity.setTextColor(textColorStateList)
                    } else {
                        spinnerCity.setTextColor(textColor)
                    }
                    spinnerCity.text = city?.title
                } else {
                    spinnerCity.setTextColor(TheApp.getAppContext().resources.getColor(R.color.gray_ca))
                    spinnerCity.setText(R.string.label_select_none)
                }
            } else {
                spinnerCountry.setTextColor(TheApp.getAppContext().resources.getColor(R.color.gray_ca))
                spinnerCountry.setText(R.string.label_select_none)
                spinnerCity.isEnabled = true
                spinnerCity.setTextColor(TheApp.getAppContext().resources.getColor(R.color.gray_ca))
                spinnerCity.setText(R.string.label_select_none)
            }
        }
    }

    /**
     * Turns the filter widgets into a request tag for one page of 20 users starting at `offset`.
     * Unset filters are passed as 0.
     */
    private fun buildSearchRequest(offset: Int): String {
        val onlyWithPhoto = checkboxPhoto.isChecked
        val onlyOnline = checkboxOnline.isChecked
        // spinner position 1 stands for age 14, position 0 for no limit
        val age = spinnerAgeFrom.selectedItemPosition
        // For example, the "from" spinner at position 5 gives ageFrom 18; the last position, 66,
        // gives 79.
        val ageFrom = if (age > 0) age + 13 else 0
        val age1 = spinnerAgeTo.selectedItemPosition
        val ageTo = if (age1 > 0) age1 + 13 else 0

        val sex = spinnerSex.selectedItemPosition
        // A missing country, or one with id 0, is sent as 0.
        val country = if (country?.id ?: 0 != 0) country!!.id else 0
        val city = if (city?.id ?: 0 != 0) city!!.id else 0

        val relationship = spinnerRelationship.selectedItemPosition
        val q = searchQuery

        // ageTo comes before ageFrom in this argument list, and the results are delivered through
        // `commandReceiver`.
        return VkSession.findUsers(q, groupId, onlyWithPhoto, onlyOnline, ageTo, ageFrom, relationship, country, city, sex, offset, 20, commandReceiver)
    }

    /**
     * Relies on `onViewCreated` having bound the spinners. It only fills them with adapters and
     * reads the fragment arguments.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // `removeItemDecorationAt(0)` expects the base list to have added at least one decoration.
        recyclerView.removeItemDecorationAt(0)
        groupId = arguments?.getInt("group_id", 0)!!
        sex = arguments?.getInt("args.sex", -1)!!

        rootView.findViewById<View>(R.id.extended_search_option)!!.visibility = View.VISIBLE

        val adapter = ArrayAdapter.createFromResource(requireActivity().baseContext, R.array.entries_sex_search, R.layout.spinner_simple_item)
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        spinnerSex.setAdapter(adapter)

        adapterRelationshipMale = ArrayAdapter.createFromResource(requireActivity().baseContext, R.array.entries_relation_male, R.layout.spinner_simple_item)
        adapterRelationshipMale.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        adapterRelationshipFemale = ArrayAdapter.createFromResource(requireActivity().baseContext, R.array.entries_relation_female, R.layout.spinner_simple_item)
        adapterRelationshipFemale.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)

        val from = ArrayList<String>()
        from.add(TheApp.getAppContext().getString(R.string.label_friends_search_from))

        val to = ArrayList<String>()
        to.add(TheApp.getAppContext().getString(R.string.label_friends_search_to))

        // Adds 66 ages after the header entry, so both age spinners have positions 0 to 66, which
        // matches the +13 mapping in `buildSearchRequest`.
        for (i in 14..79) {
            from.add(TheApp.getAppContext().getString(R.string.label_friends_search_from_num, i))
            to.add(TheApp.getAppContext().getString(R.string.label_friends_search_to_num, i))
        }

        val ageFromAdapter = ArrayAdapter<String>(requireActivity().baseContext, R.layout.spinner_simple_item, from)
        ageFromAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        spinnerAgeFrom.setAdapter(ageFromAdapter)

        val ageToAdapter = ArrayAdapter<String>(requireActivity().baseContext, R.layout.spinner_simple_item, to)
        ageToAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        spinnerAgeTo.setAdapter(ageToAdapter)

        spinnerSex.onItemSelectedListener = spinnerItemListener

        // Starts with the male list. Once the sex spinner reports its selection,
        // `spinnerItemListener` may replace it.
        spinnerRelationship.setAdapter(adapterRelationshipMale)

        initTextColors()
    }

    /**
     * Binds every view that the later lifecycle callbacks and `buildSearchRequest` use. The
     * lateinit fields throw if they are read before this runs.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        spinnerRelationship = rootView.findViewById(R.id.spinner_relationship)!!
        spinnerSex = rootView.findViewById(R.id.spinner_sex)!!
        spinnerAgeFrom = rootView.findViewById(R.id.spinner_age_from)!!
        spinnerAgeTo = rootView.findViewById(R.id.spinner_age_to)!!
        spinnerCountry = rootView.findViewById(R.id.spinner_country)!!
        // The country selector is hidden, so in this screen a location can be set only through the
        // city selector.
        spinnerCountry.visibility = View.GONE
        spinnerCity = rootView.findViewById(R.id.spinner_city)!!
        layoutExtendedSearch = rootView.findViewById(R.id.layout_extended_search)!!
        btnExtendedSearch = rootView.findViewById(R.id.btn_extended_search)!!
        checkboxPhoto = rootView.findViewById(R.id.checkbox_photo)!!
        checkboxOnline = rootView.findViewById(R.id.checkbox_online)!!

        // Collapsing the extended panel applies the search with the current filters; expanding it
        // only brings up the keyboard.
        btnExtendedSearch.setOnClickListener {
            if (layoutExtendedSearch.visibility == View.VISIBLE) {
                layoutExtendedSearch.visibility = View.GONE
                btnExtendedSearch.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_list_down_svg, 0)
                applySearchState()
            } else {
                layoutExtendedSearch.visibility = View.VISIBLE
                btnExtendedSearch.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_list_up_svg, 0)
                showKeyboard()
            }
        }

        spinnerCountry.setOnClickListener {
            val intent = IntentFactory.openCountrySelection()
            startActivityForResult(intent, REQUEST_COUNTRY)
        }

        // Opens the selection screen with argument 0 and waits for a result under `REQUEST_CITY`.
        spinnerCity.setOnClickListener {
            val intent = IntentFactory.openSelectCountry(0)
            startActivityForResult(intent, REQUEST_CITY)
        }


        // `setCompoundDrawables` draws with the drawable's existing bounds, so the bounds are set
        // to its intrinsic size first. Each checkbox gets its own instance.
        var drawable = IconDrawable(context)
        drawable.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
        checkboxPhoto.setCompoundDrawables(null, null, drawable, null)

        drawable = IconDrawable(context)
        drawable.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
        checkboxOnline.setCompoundDrawables(null, null, drawable, null)

    }

    /**
     * Both selection screens return "extra.id" and "extra.title". An id of 0 clears the choice.
     * Any other request, or a result that isn't OK, goes to the superclass, while an OK result
     * with null data is ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if ((requestCode == REQUEST_COUNTRY || requestCode == REQUEST_CITY)
            && resultCode == Activity.RESULT_OK
        ) {
            if (data != null) {
                val id = data.getIntExtra("extra.id", 0)
                val title = data.getStringExtra("extra.title")

                if (requestCode == REQUEST_COUNTRY) {
                    if (id != 0) {
                        val country = VKApiCountry()
                        country.id = id
                        country.title = title
                        this.country = country
                    } else {
                        this.country = null
                    }
                    // A new or cleared country always drops the city, since the old city may not
                    // belong to the new country.
                    this.city = null
                } else {
                    if (id != 0) {
                        val city = VKApiCity()
                        city.id = id
                        city.title = title
                        this.city = city
                    } else {
                        this.city = null
                    }
                }

                initTextColors()

                showKeyboard()
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun createAdapter(): ImageLoadingAdapter<*> {
        return FriendsAdapter(context, searchCallback, false, tertiaryColor)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_search
    }

    /**
     * Both loaded callbacks cast the payload to a list of full users; `loadItems` produces that
     * list from a `VKUsersArray`.
     */
    override fun onItemsLoaded(array: Any) {
        (adapter as FriendsAdapter).addUsers(array as ArrayList<VKApiUserFull>)
    }

    override fun onFirstPageLoaded(array: Any) {
        (adapter as FriendsAdapter).setUsers(array as ArrayList<VKApiUserFull>)
    }

    /**
     * Returns null, so nothing is loaded locally; all items come from the network requests.
     */
    override fun loadItemsInBackground(): ArrayList<VKApiUserFull>? {
        return null
    }

    /**
     * The first page always starts at offset 0, whatever the value of `first`.
     */
    override fun makeRequestTag(first: Boolean): String {
        return buildSearchRequest(0)
    }


    /**
     * For example, after two full pages of 20, `selectionLimit` is 40, so the next request asks
     * for users 40 to 59.
     */
    override fun makeSecondRequestTag(): String {
        return buildSearchRequest((adapter as FriendsAdapter).selectionLimit)
    }

    /**
     * Copies the users into a plain list, or returns null when there is no array.
     */
    override fun loadItems(array: VKUsersArray?): java.util.ArrayList<VKApiUserFull>? {
        val users = array ?: run { return null }
        val list = ArrayList<VKApiUserFull>()
        for (user in users) {
            list.add(user)
        }
        return list
    }

    /**
     * Clears the adapter and zeroes `totalItemCount`, but leaves the adapter's `selectionLimit` as
     * it is.
     */
    override fun clearItems() {
        super.clearItems()
        (adapter as FriendsAdapter).clear()
        totalItemCount = 0
    }

    /**
     * While loading, an empty list shows the full-screen loader and hides the empty text; a
     * non-empty list shows only the footer loader. When loading ends, the full-screen loader stays
     * up while a second request tag is still set.
     */
    override fun setLoadingVisible(value: Boolean) {
        loadingView?.post {
            if (value) {
                if (adapter.itemCount == 0) {
                    emptyText?.visibility = View.GONE
                    loadingView?.visibility = View.VISIBLE
                } else {
                    loadingMoreView?.visibility = View.VISIBLE
                }
            } else {
                if (loadingView != null && secondRequestTag == null) {
                    loadingView?.visibility = View.GONE
                }

                loadingMoreView?.visibility = View.GONE
            }
        }
    }

    /**
     * True when any filter differs from its default. Positions are compared rather than ages, so
     * any age choice past the header counts.
     */
    override fun isEmptyStateSuppressed(): Boolean {
        val onlyWithPhoto = checkboxPhoto.isChecked
        val onlyOnline = checkboxOnline.isChecked
        val ageFrom = spinnerAgeFrom.selectedItemPosition
        val ageTo = spinnerAgeTo.selectedItemPosition
        val sex = spinnerSex.selectedItemPosition
        val country = if (country?.id ?: 0 != 0) country!!.id else 0
        val city = if (city?.id ?: 0 != 0) city!!.id else 0
        val relationship = spinnerRelationship.selectedItemPosition

        return onlyWithPhoto || onlyOnline || ageFrom > 0 || ageTo > 0 || sex > 0 || country > 0 || city > 0 || relationship > 0
    }

    /**
     * Only tags for the pending or follow-up request are handled; results for other tags are
     * dropped without changing state.
     */
    override fun onCommandSuccess(tag: String, result: Any) {
        if (tag == secondRequestTag || tag == pendingRequestTag) {
            secondRequestTag = null

            // With no query and no active filter, the result is discarded, so the list is not
            // filled with an unfiltered search.
            if (TextUtils.isEmpty(searchQuery) && !isEmptyStateSuppressed()) {
                isLoading = false
                return
            }

            var listSize = 0
            var totalCount = 0

            val items = ArrayList<VKApiUserFull>()

            // A friends-search result carries profiles and search hits. Only the search part sets
            // `listSize` and the total, so the paging offset grows by search hits alone, while
            // both parts are shown.
            if (result is VKApiFriendsSearch) {
                result.profiles?.also { items.addAll(it) }
                result.search?.also {
                    listSize = it.size
                    totalCount = it.count
                    items.addAll(result.search)
                }
            } else {
                result as VKUsersArray
                listSize = result.size
                totalCount = result.count
                items.addAll(result)
            }

            totalItemCount = totalCount
            // An empty page leaves `selectionLimit` unchanged, so the next request reuses the same
            // offset.
            if (items.size > 0) {
                val adapter = adapter as FriendsAdapter
                adapter.selectionLimit = adapter.selectionLimit + listSize
                adapter.setTotalCount(totalCount)
                adapter.addUsers(items)
            }

            updateEmptyView()

            setLoadingVisible(false)
            isLoading = false
        }
    }

    /**
     * Brings up the keyboard, then collapses the extended panel only when at least one filter is
     * active; with no filters the panel stays as it is.
     */
    fun hideExtendedSearch() {
        showKeyboard()

        if (isEmptyStateSuppressed()) {
            layoutExtendedSearch.visibility = View.GONE
            btnExtendedSearch.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_list_down_svg, 0)
        }
    }
}
