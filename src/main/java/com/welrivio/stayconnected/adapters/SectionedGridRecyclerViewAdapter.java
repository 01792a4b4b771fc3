/*
 * Inserts header rows into a grid by mapping positions in the combined list onto the base
 * adapter's positions. Each Section records the base position it comes before, and setSections
 * works out where its header sits in the combined list. Counts, view types, holder creation and
 * binding are passed to the base adapter with the position shifted back and the view type offset
 * by one, which keeps type 0 for headers. The constructor also makes the grid's layout manager
 * give headers every span, and it passes a full change of the base data on as a full refresh of
 * this adapter.
 */
package com.welrivio.stayconnected.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.util.Arrays;
import java.util.Comparator;

/**
 * Wraps a grid adapter and puts a full-width header row before each section. A header shows its
 * title in the given colour (with the school icon when there is one), or, without a title, the
 * given image.
 */
public class SectionedGridRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Base view types are returned plus one and handed back minus one, which keeps this value for
     * headers.
     */
    private static final int SECTION_TYPE = 0;

    private final LayoutInflater mInflater;
    private final int mSectionResourceId;
    private final int mTextResourceId;
    private final int mTextColor;
    private final int mImageResourceId;
    private final int mSchoolImageResourceId;
    private final int mTextContainerResourceId;
    private final RecyclerView.Adapter mBaseAdapter;
    /**
     * Stays empty until setSections is called; while it is empty, every position passes straight
     * through to the base adapter.
     */
    private Section[] mSections = new Section[0];

    public static class Section {
        int firstPosition;
        /**
         * The header's row in the combined list, filled in by setSections rather than by the
         * constructor.
         */
        int sectionedPosition;
        String title;
        int imageResId;
        String schoolIconUrl;

        public Section(int firstPosition, String title, int imageResId, String schoolIconUrl) {
            this.firstPosition = firstPosition;
            this.title = title;
            this.imageResId = imageResId;
            this.schoolIconUrl = schoolIconUrl;
        }
    }

    public SectionedGridRecyclerViewAdapter(Context context, int sectionResourceId, int textResourceId, int textColor,
                                            int imageResourceId, int schoolImageResourceId, int textContainerResourceId,
                                            RecyclerView recyclerView, RecyclerView.Adapter baseAdapter) {
        mInflater = LayoutInflater.from(context);
        mSectionResourceId = sectionResourceId;
        mTextResourceId = textResourceId;
        mTextColor = textColor;
        mImageResourceId = imageResourceId;
        mSchoolImageResourceId = schoolImageResourceId;
        mTextContainerResourceId = textContainerResourceId;
        mBaseAdapter = baseAdapter;

        // A full change in the base adapter is passed on as a full change here, so headers and
        // items are rebound together.
        mBaseAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }
        });

        // The cast is unchecked, so the RecyclerView must already have a GridLayoutManager when
        // this adapter is built.
        final GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Headers fill the whole row, so each section starts on a new line; items take one
                // span.
                return isSectionHeaderPosition(position) ? layoutManager.getSpanCount() : 1;
            }
        });
    }

    public void setSections(Section[] sections) {
        // Sorting by base position lets index i count the headers that come before each section.
        // The caller's array is sorted in place.
        Arrays.sort(sections, new Comparator<Section>() {
            @Override
            public int compare(Section a, Section b) {
                return Integer.compare(a.firstPosition, b.firstPosition);
            }
        });

        for (int i = 0; i < sections.length; i++) {
            // Example: sections at base positions 0 and 4 get header rows 0 and 5, because the
            // earlier header pushes the second one down by one.
            sections[i].sectionedPosition = sections[i].firstPosition + i;
        }

        mSections = sections;
        notifyDataSetChanged();
    }

    private Section getSection(int position) {
        // This is a linear scan on every call, and it runs for each position in span lookup,
        // getItemViewType and onBindViewHolder.
        for (Section section : mSections) {
            if (section.sectionedPosition == position) return section;
        }
        return null;
    }

    public boolean isSectionHeaderPosition(int position) {
        return getSection(position) != null;
    }

    /**
     * Counts the headers at or before the position and subtracts that count. Example: with headers
     * at 0 and 5, row 3 has one header before it and maps to base position 2; row 6 has two and
     * maps to base position 4.
     */
    private int sectionedPositionToPosition(int sectionedPosition) {
        int offset = 0;
        for (Section section : mSections) {
            if (section.sectionedPosition > sectionedPosition) break;
            offset++;
        }
        return sectionedPosition - offset;
    }

    @Override
    public int getItemCount() {
        return mBaseAdapter.getItemCount() + mSections.length;
    }

    @Override
    public int getItemViewType(int position) {
        return isSectionHeaderPosition(position) ? SECTION_TYPE : mBaseAdapter.getItemViewType(sectionedPositionToPosition(position)) + 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == SECTION_TYPE) {
            return new SectionViewHolder(mInflater.inflate(mSectionResourceId, parent, false));
        }
        return mBaseAdapter.onCreateViewHolder(parent, viewType - 1);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Section section = getSection(position);

        if (section == null) {
            mBaseAdapter.onBindViewHolder(holder, sectionedPositionToPosition(position));
            return;
        }

        SectionViewHolder sectionHolder = (SectionViewHolder) holder;
        // A null title selects an image-only header; any title, even an empty one, selects the
        // text header.
        boolean hasTitle = section.title != null;

        sectionHolder.textContainer.setVisibility(hasTitle ? View.VISIBLE : View.GONE);
        sectionHolder.image.setVisibility(hasTitle ? View.GONE : View.VISIBLE);

        if (hasTitle) {
            sectionHolder.title.setText(section.title);
            sectionHolder.title.setTextColor(mTextColor);
            // The icon is hidden when there is no URL, so a recycled holder does not keep showing
            // an icon from another section.
            sectionHolder.schoolImage.setVisibility(section.schoolIconUrl == null ? View.GONE : View.VISIBLE);
            if (section.schoolIconUrl != null) Picasso.get().load(section.schoolIconUrl).into(sectionHolder.schoolImage);
        } else {
            sectionHolder.image.setImageResource(section.imageResId);
        }
    }

    /**
     * The class is not static because it reads the outer adapter's resource ids to find its views.
     */
    private class SectionViewHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final ImageView image;
        final ImageView schoolImage;
        final View textContainer;

        SectionViewHolder(View view) {
            super(view);
            title = view.findViewById(mTextResourceId);
            image = view.findViewById(mImageResourceId);
            schoolImage = view.findViewById(mSchoolImageResourceId);
            textContainer = view.findViewById(mTextContainerResourceId);
        }
    }
}
