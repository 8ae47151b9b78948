package com.valnenor.dropsend.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A ListView for lists with an index: when fast scroll is on and the adapter is a SectionIndexer,
 * the fast-scroll thumb jumps between the adapter's sections.
 */
public class IndexedListView extends ListView {

    public IndexedListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
