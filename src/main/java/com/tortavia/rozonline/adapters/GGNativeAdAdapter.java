/*
 * Wraps a list adapter and mixes native ads into its rows. Builder.with(adId, adapter).build()
 * makes the wrapper, and attaching it to a RecyclerView starts loadAd. Once an ad has loaded,
 * every sixth position holds it and all other positions shift back to the wrapped adapter's own
 * positions, and any change in the wrapped adapter redraws the whole list. With
 * forceReloadAdOnBind, which Builder sets by default, each ad bind asks for another ad, and that
 * ad is used from the next bind on.
 */
package com.tortavia.rozonline.adapters;

import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

/**
 * Wraps a list's adapter and, once a native ad of the given unit has loaded, shows it after every
 * few rows. Until then (or when no ad loads) the list shows just the wrapped adapter's rows.
 */
public class GGNativeAdAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Must differ from every view type the wrapped adapter returns, since onCreateViewHolder picks
     * the ad row by this value alone.
     */
    private static final int AD_VIEW_TYPE = -1000;
    /**
     * Rows of the wrapped adapter between two ads.
     */
    private static final int INTERVAL = 5;

    private final String adId;
    @SuppressWarnings("rawtypes")
    private final RecyclerView.Adapter inner;
    private final boolean forceReloadAdOnBind;
    /**
     * Null until the first load; adsBefore, isAd and getItemCount all treat null as no ads at all.
     */
    private UnifiedNativeAd ad;
    /**
     * Set while a request is in flight, so overlapping binds start no second request.
     */
    private boolean loading;
    /**
     * Kept so onBindViewHolder can give loadAd a context for later requests.
     */
    private RecyclerView attachedRecyclerView;

    @SuppressWarnings("rawtypes")
    private GGNativeAdAdapter(String adId, RecyclerView.Adapter inner, boolean forceReloadAdOnBind) {
        this.adId = adId;
        this.inner = inner;
        this.forceReloadAdOnBind = forceReloadAdOnBind;
        // Every change becomes a full redraw, because the inserted ads shift positions and a range
        // from the wrapped adapter would no longer match.
        inner.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                notifyDataSetChanged();
            }
        });
    }

    public static class Builder {
        private final String adId;
        @SuppressWarnings("rawtypes")
        private final RecyclerView.Adapter adapter;
        /**
         * Reloading on every ad bind is on unless the caller turns it off.
         */
        private boolean forceReloadAdOnBind = true;

        @SuppressWarnings("rawtypes")
        private Builder(String adId, RecyclerView.Adapter adapter) {
            this.adId = adId;
            this.adapter = adapter;
        }

        @SuppressWarnings("rawtypes")
        public static Builder with(String adId, RecyclerView.Adapter adapter) {
            return new Builder(adId, adapter);
        }

        public Builder forceReloadAdOnBind(boolean forceReloadAdOnBind) {
            this.forceReloadAdOnBind = forceReloadAdOnBind;
            return this;
        }

        public GGNativeAdAdapter build() {
            return new GGNativeAdAdapter(adId, adapter, forceReloadAdOnBind);
        }
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        attachedRecyclerView = recyclerView;
        loadAd(recyclerView);
    }

    private void loadAd(RecyclerView recyclerView) {
        // No request while one is pending or when no ad unit was given.
        if (loading || adId == null) {
            return;
        }
        loading = true;
        new AdLoader.Builder(recyclerView.getContext(), adId)
                .forUnifiedNativeAd(loaded -> {
                    loading = false;
                    // Only the first ad changes the item count and needs a full redraw; later ads
                    // replace the stored one silently.
                    boolean first = ad == null;
                    ad = loaded;
                    if (first) {
                        notifyDataSetChanged();
                    }
                })
                .build()
                .loadAd(new AdRequest.Builder().build());
    }

    private int adsBefore(int position) {
        // Position 4 gives 5/6 = 0 ads before it, position 5 gives 1, and position 12 gives 13/6 =
        // 2, so it maps to wrapped row 10.
        return ad == null ? 0 : (position + 1) / (INTERVAL + 1);
    }

    private boolean isAd(int position) {
        // True at positions 5, 11, 17 and so on, once an ad exists.
        return ad != null && (position + 1) % (INTERVAL + 1) == 0;
    }

    @Override
    public int getItemCount() {
        int count = inner.getItemCount();
        // 12 wrapped rows become 14: ads at 5 and 11, and position 13 maps to 13 - 2 = 11, the
        // last wrapped row. With 5 rows, the ad is the sixth and last item.
        return ad == null ? count : count + count / INTERVAL;
    }

    @Override
    public int getItemViewType(int position) {
        return isAd(position) ? AD_VIEW_TYPE : inner.getItemViewType(position - adsBefore(position));
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == AD_VIEW_TYPE) {
            // The ad row is built in code, with one TextView registered as its headline view.
            UnifiedNativeAdView adView = new UnifiedNativeAdView(parent.getContext());
            TextView headline = new TextView(parent.getContext());
            adView.addView(headline);
            adView.setHeadlineView(headline);
            // ViewHolder is abstract, so an empty anonymous subclass wraps the view.
            return new RecyclerView.ViewHolder(adView) {
            };
        }
        return inner.onCreateViewHolder(parent, viewType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (isAd(position)) {
            UnifiedNativeAdView adView = (UnifiedNativeAdView) holder.itemView;
            ((TextView) adView.getHeadlineView()).setText(ad.getHeadline());
            adView.setNativeAd(ad);
            // Asks for a fresh ad; it is stored when it arrives and shown on a later bind.
            if (forceReloadAdOnBind) {
                loadAd(attachedRecyclerView);
            }
        } else {
            // The wrapped adapter receives its own position, with the ads before this row taken
            // off.
            inner.onBindViewHolder(holder, position - adsBefore(position));
        }
    }
}
