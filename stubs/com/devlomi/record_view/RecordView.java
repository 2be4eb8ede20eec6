/*
 * Stand-in for the RecordView library's voice-record bar, which is not served here. The app only finds it in its
 * chat layout and calls none of its members, so it is a plain layout with nothing of its own to show.
 */
package com.devlomi.record_view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class RecordView extends RelativeLayout {

    public RecordView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
