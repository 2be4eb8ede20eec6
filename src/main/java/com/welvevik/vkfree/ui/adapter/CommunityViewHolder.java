package com.welvevik.vkfree.ui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welvevik.vkfree.R;
import com.welvevik.vkfree.ui.view.ColoredButton;

import java.lang.ref.WeakReference;

public class CommunityViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    CommunityAdapter.CommunityHolder holder;
    View itemView;
    TextView titleView;
    TextView subtitleView;
    ImageView avatarView;
    ColoredButton joinButton;
    private WeakReference<CommunityAdapter.CommunityListener> listenerRef;

    public CommunityViewHolder(View itemView, WeakReference<CommunityAdapter.CommunityListener> listenerRef, int holderFlags) {
        super(itemView);
        this.itemView = itemView;
        itemView.setOnClickListener(this);
        titleView = (TextView) itemView.findViewById(R.id.text1);
        subtitleView = (TextView) itemView.findViewById(R.id.text2);
        avatarView = (ImageView) itemView.findViewById(R.id.avatar);

        joinButton = (ColoredButton) itemView.findViewById(R.id.btn_join);
        if (joinButton != null) {
            joinButton.setOnClickListener(this);
        }
        this.listenerRef = listenerRef;
    }


    @Override
    public void onClick(View v) {
        if (listenerRef != null) {
            final CommunityAdapter.CommunityListener listener = listenerRef.get();
            if (listener != null) {
                if (v.getId() == R.id.btn_join) {
                    listener.onCommunityAction(holder);
                } else {
                    listener.onCommunityClick(holder);
                }
            }
        }
    }

}
