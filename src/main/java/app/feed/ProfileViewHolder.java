/*
 * Builds and wires a profile header with these parts: a status line, a spinner filled from a
 * string-array resource, a row of items inflated from another array, two buttons, a more-info
 * view, a search button and a market section drawn by MarketHelper. Every click goes to a
 * NewsFeedAdapter.Listener held weakly and looked up at click time, so a collected listener drops
 * the event. The shared onClick dispatches by view id. Item rows have no matching id, so they fall
 * to the default branch and report their index from the view tag. bindMarket shows or hides the
 * market section for each result.
 */
package app.feed;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.welvevik.vkfree.R;
import com.welvevik.vkfree.TheApp;
import com.vk.sdk.api.model.VKMarketArray;

import java.lang.ref.WeakReference;

import app.image.ImageLoader;

public class ProfileViewHolder
    extends RecyclerView.ViewHolder
    implements View.OnClickListener
{
    WeakReference<NewsFeedAdapter.Listener> listenerRef;

    TextView statusView;
    Spinner spinner;
    final View searchBar;
    final TextView emptyText;
    LinearLayout itemsLayout;
    /**
     * Holds the text1 view of each inflated item row, in the same order as the tags 0, 1, 2 and so
     * on.
     */
    AppCompatTextView itemViews[];
    View buttonLayout;
    TextView button1;
    TextView button2;

    private final MarketHelper marketHelper;
    private final View searchButton;
    private final View marketLayout;
    private final View marketSeparator;
    private VKMarketArray marketArray;

    /**
     * spinnerItems is a string-array resource id whose entries fill the spinner. The listener
     * reference must not be null, since the market helper setup dereferences it.
     */
    public ProfileViewHolder(View itemView, WeakReference<NewsFeedAdapter.Listener> listener, int spinnerItems)
    {
        super(itemView);

        statusView = itemView.findViewById(R.id.profile_status);
        statusView.setOnClickListener(this);

        spinner = itemView.findViewById(R.id.spinner);

        searchButton = itemView.findViewById(R.id.search);
        searchBar = itemView.findViewById(R.id.search_bar);
        emptyText = itemView.findViewById(R.id.empty_text);

        searchButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                NewsFeedAdapter.Listener l = listenerRef.get();
                if (l != null)
                {
                    l.onMarketClick();
                }
            }
        });

        String[] mArrayUri = TheApp.getAppContext().getResources().getStringArray(spinnerItems);
        ArrayAdapter<String> uriAdapter = new ArrayAdapter<String>(itemView.getContext(), R.layout.spinner_item_black, android.R.id.text1, mArrayUri);
        uriAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        spinner.setAdapter(uriAdapter);
        spinner.setSelection(0);

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                NewsFeedAdapter.Listener l = null;
                if (listenerRef == null || (l = listenerRef.get()) == null)
                {
                    return;
                }

                // The spinner's entry index is passed on unchanged.
                l.onSuggestedOpened(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {
            }
        });

        itemsLayout = itemView.findViewById(R.id.h_items);

        String[] items = TheApp.getAppContext().getResources().getStringArray(R.array.profile_black_items);
        LayoutInflater inflater = LayoutInflater.from(itemsLayout.getContext());
        itemViews = new AppCompatTextView[items.length];
        int index = 0;
        for (String item : items)
        {
            View v = inflater.inflate(R.layout.profile_item_black, itemsLayout, false);
            // The tag carries the row index so the default branch of onClick can tell rows apart:
            // the third string in the array gets tag 2.
            v.setTag(index);
            itemViews[index] = v.findViewById(R.id.text1);
            ((TextView) v.findViewById(R.id.text2)).setText(item);
            v.setOnClickListener(this);

            itemsLayout.addView(v);
            index++;
        }

        buttonLayout = itemView.findViewById(R.id.btn_layout);
        button1 = itemView.findViewById(R.id.btn_1);
        button1.setOnClickListener(this);
        button2 = itemView.findViewById(R.id.btn_2);
        button2.setOnClickListener(this);

        View clickable = itemView.findViewById(R.id.more_info);
        clickable.setOnClickListener(this);

        // This must be assigned before the next lines read it. The market helper gets its own weak
        // reference to the listener object, taken once here.
        this.listenerRef = listener;

        marketLayout = itemView.findViewById(R.id.market_layout);
        marketSeparator = itemView.findViewById(R.id.market_separator);

        marketHelper = new MarketHelper(marketLayout);
        marketHelper.setListener(new WeakReference(this.listenerRef.get()));
    }

    public void bindMarket(VKMarketArray res, ImageLoader imageLoader)
    {
        marketArray = res;
        // A null or empty result hides both the section and its separator and skips binding, so
        // earlier market items do not stay on screen.
        if (marketArray == null || marketArray.size() <= 0)
        {
            marketLayout.setVisibility(View.GONE);
            marketSeparator.setVisibility(View.GONE);

            return;
        }

        marketLayout.setVisibility(View.VISIBLE);
        marketSeparator.setVisibility(View.VISIBLE);

        marketHelper.bind(res, imageLoader);
    }

    @Override
    public void onClick(View v)
    {
        NewsFeedAdapter.Listener l = null;
        // Clicks are ignored when no listener is attached or it has been collected.
        if (listenerRef == null || (l = listenerRef.get()) == null)
        {
            return;
        }

        switch (v.getId())
        {
            case R.id.profile_status:
            {
                l.onPostponedClick();
                break;
            }
            case R.id.btn_1:
            {
                l.onRefresh2();
                break;
            }
            case R.id.btn_2:
            {
                l.onSettingsClick();
                break;
            }
            case R.id.more_info:
            {
                l.onSuggestedClick();
                break;
            }
            default:
            {
                // Only views tagged with an Integer, the item rows built in the constructor, reach
                // the listener here. Other untagged views are ignored.
                if (v.getTag() != null && (v.getTag() instanceof Integer))
                {
                    l.onPostponedOpened((Integer) v.getTag());
                }
                break;
            }
        }
    }
}
