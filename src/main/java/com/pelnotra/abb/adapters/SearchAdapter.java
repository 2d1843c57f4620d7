/*
 * Holds an ordered list of mixed rows: search results, query suggestions, native ads, one shared
 * loading row and image ads. It turns each row into a view and a holder. Each method that changes
 * the list edits items and then calls d(). b(int) maps each item's class to a number, and the case
 * for that number in b(ViewGroup, int) picks the layout and the holder. b(RecyclerView.d0, int)
 * casts the holder back and fills in text and images. Presses on result, suggestion and image-ad
 * rows go to the shared listener together with the adapter's own list and an index, while ad rows
 * start loading their content as soon as they are created.
 */
package com.pelnotra.abb.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.google.android.gms.ads.formats.j_2;
import com.google.android.gms.ads.k;
import com.google.android.gms.ads.l;
import com.pelnotra.abb.AppState;
import com.pelnotra.abb.R;
import com.pelnotra.abb.model.AdItem;
import com.pelnotra.abb.model.ImageAdItem;
import com.pelnotra.abb.model.ListItem;
import com.pelnotra.abb.model.LoadingItem;
import com.pelnotra.abb.model.SuggestionItem;
import com.pelnotra.abb.util.ImageLoader;
import com.pelnotra.abb.util.SearchUtility;

import java.util.ArrayList;
import java.util.Locale;

public class SearchAdapter extends RecyclerView.g_2<RecyclerView.d0> {
    /**
     * Every row click handler reads this at press time, so it needs a value before the first
     * press.
     */
    public OnItemActionListener listener;
    /**
     * Passed as it is to onItemClick, so the listener gets the same list the rows are drawn from.
     */
    public ArrayList<ListItem> items = new ArrayList<>();
    /**
     * One instance is reused on every toggle, so setLoadingRowVisible can remove it from wherever
     * it sits.
     */
    private LoadingItem loadingRow = new LoadingItem();
    private Activity activity;

    public SearchAdapter(Activity activity) {
        this.activity = activity;
    }

    /**
     * Appends after the existing rows, which puts new items after the loading row if it is
     * showing; a null list throws from addAll.
     */
    public void addItems(ArrayList<ListItem> newItems) {
        items.addAll(newItems);
        d();
    }

    /**
     * Removes only the first element equal to the argument; if none matches, the list is unchanged
     * but d() still runs.
     */
    public void removeItem(SearchUtility.SearchItem removeItem) {
        items.remove(removeItem);
        d();
    }

    /**
     * Removing before adding keeps exactly one loading row, always last: with [r1, loading, r2]
     * and true, the list becomes [r1, r2, loading]; with false it becomes [r1, r2].
     */
    public void setLoadingRowVisible(boolean visible) {
        if (visible) {
            items.remove(loadingRow);
            items.add(loadingRow);
        } else {
            items.remove(loadingRow);
        }
        d();
    }

    /**
     * Clearing first drops any loading row unless newItems holds one.
     */
    public void replaceItems(ArrayList<ListItem> newItems) {
        items.clear();
        items.addAll(newItems);
        d();
    }

    @Override
    public int a() {
        return items.size();
    }

    @Override
    public int b(int position) {
        ListItem item = items.get(position);
        if (item instanceof SearchUtility.SearchItem)
            return 0;
        if (item instanceof SuggestionItem)
            return 1;
        if (item instanceof AdItem)
            return 2;
        if (item instanceof LoadingItem)
            return 3;
        if (item instanceof ImageAdItem)
            return 4;
        return -1;
    }

    private View inflateItem(int layoutRes, ViewGroup group) {
        // Inflates against the parent to get its layout parameters but does not attach the view,
        // because the returned view is placed by the caller.
        return LayoutInflater.from(activity).inflate(layoutRes, group, false);
    }

    @Override
    public RecyclerView.d0 b(ViewGroup viewGroup, int viewType) {
        // Each case matches a number from b(int); -1 or any number not listed inflates item_empty
        // with a holder that has no fields.
        switch (viewType) {
            case 0:
                return new SearchViewHolder(inflateItem(R.layout.item_search_result, viewGroup));
            case 1:
                return new SuggestionViewHolder(inflateItem(R.layout.item_suggestion, viewGroup));
            case 2:
                return new AdViewHolder(inflateItem(R.layout.item_ad_2, viewGroup));
            case 3:
                return new LoadingViewHolder(inflateItem(R.layout.item_loading, viewGroup));
            case 4:
                return new ImageAdViewHolder(inflateItem(R.layout.item_img_ad, viewGroup));
            default:
                return new EmptyViewHolder(inflateItem(R.layout.item_empty, viewGroup));
        }
    }

    @Override
    public void b(RecyclerView.d0 holder, int position) {
        ListItem item = items.get(position);
        // Each branch casts the holder to match the item's class, which holds only while b(int)
        // and the switch above agree; if they differ, the cast throws ClassCastException.
        if (item instanceof SearchUtility.SearchItem) {
            SearchViewHolder searchItemHolder = (SearchViewHolder) holder;
            SearchUtility.SearchItem searchItem = (SearchUtility.SearchItem) item;

            // Title, uploader and duration are written on every bind, so a holder shown again for
            // another item shows only that item's values.
            searchItemHolder.titleView.setText(searchItem.title);
            searchItemHolder.detailsView.setText(searchItem.uploader);
            searchItemHolder.itemDurationView.setText(searchItem.duration);

            ImageLoader.with(activity)
                    .a_5(searchItem.thumbnailUrl)
                    .a(160, 80)
                    .b_4(0.1f)
                    .b(R.drawable.dummy_thumbnail)
                    .a(R.drawable.dummy_thumbnail)
                    .a(searchItemHolder.imageView);
        } else if (item instanceof SuggestionItem) {
            SuggestionViewHolder suggestionViewHolder = (SuggestionViewHolder) holder;
            SuggestionItem suggestionItem = (SuggestionItem) item;

            suggestionViewHolder.queryView.setText(suggestionItem.query);
        } else if (item instanceof AdItem) {
            // Ad rows get no content per position here; their holder loads an ad once, when it is
            // created.
            AdViewHolder adViewHolder = (AdViewHolder) holder;
            AdItem adItem = (AdItem) item;
        } else if (item instanceof LoadingItem) {
            LoadingViewHolder loadingViewHolder = (LoadingViewHolder) holder;
            LoadingItem loadingItem = (LoadingItem) item;
        }
    }

    /**
     * Besides a tap that opens the item, a long press and a tap on itemHandle both report the item
     * and the pressed view to onItemAction.
     */
    class SearchViewHolder extends RecyclerView.d0 {
        @BindView
        ImageView imageView;

        @BindView
        TextView titleView;

        @BindView
        TextView detailsView;

        @BindView
        TextView itemDurationView;

        @BindView
        ImageView itemHandle;

        SearchViewHolder(View view) {
            super(view);
            ButterKnife.a(this, view);

            // A row not yet bound again after a refresh has no position (-1) and ignores the press.
            view.setOnClickListener(v -> {
                if (f() != -1) listener.onItemClick(items, f());
            });
            view.setOnLongClickListener(v -> {
                if (f() != -1) listener.onItemAction(items.get(f()), v);
                // Returning true marks the long press as handled, so no ordinary click follows it.
                return true;
            });
            itemHandle.setOnClickListener(v -> {
                if (f() != -1) listener.onItemAction(items.get(f()), v);
            });
        }
    }

    /**
     * A tap sends the whole list and the index, the same call a result row makes.
     */
    class SuggestionViewHolder extends RecyclerView.d0 {
        @BindView
        TextView queryView;

        SuggestionViewHolder(View view) {
            super(view);
            ButterKnife.a(this, view);
            view.setOnClickListener(v -> {
                if (f() != -1) listener.onItemClick(items, f());
            });
        }
    }

    class AdViewHolder extends RecyclerView.d0 {
        private j_2 nativeAd;
        private LinearLayout contentView;

        private CheckBox muteCheckBox;
        private TextView statusView;
        private Button actionButton;

        AdViewHolder(View view) {
            super(view);
            contentView = view.findViewById(R.id.content);
            // Hidden first so a row whose ad never arrives, or whose load is skipped below, stays
            // collapsed.
            contentView.setVisibility(View.GONE);

            // No load starts in offline mode, or when the native unit id is null or empty.
            if (AppState.getInstance().offlineMode)
                return;

            if (AppState.getInstance().serverConfig.adSettings.nativeAdUnitId == null || AppState.getInstance().serverConfig.adSettings.nativeAdUnitId.length() <= 0)
                return;

            com.google.android.gms.ads.b.a builder = new com.google.android.gms.ads.b.a(activity, AppState.getInstance().serverConfig.adSettings.nativeAdUnitId);
            // For each ad delivered, the one held before is passed through a() before the field is
            // replaced; the cast needs the root of item_ad_2 to be a UnifiedNativeAdView.
            builder.a((j_2.a) nativeAd -> {
                j_2 previousAd = this.nativeAd;
                if (previousAd != null)
                    previousAd.a();
                this.nativeAd = nativeAd;
                contentView.setVisibility(View.VISIBLE);
                populateAd(nativeAd, (UnifiedNativeAdView) view);
            });

            com.google.android.gms.ads.a adListener = new com.google.android.gms.ads.a() {
                @Override
                public void a(int errorCode) {
                    // Load failures are ignored here.
                }
            };
            builder.a(adListener);
            builder.a(new com.google.android.gms.ads.formats.c_2.a().a());

            l.a videoOptionsBuilder = new l.a();
            // The flag is true only when a mute check box exists and is checked; when there is
            // none, it is false.
            videoOptionsBuilder.a(muteCheckBox != null && muteCheckBox.isChecked());
            l videoOptions = videoOptionsBuilder.a();
            com.google.android.gms.ads.formats.c_2.a optionsBuilder = new com.google.android.gms.ads.formats.c_2.a();
            optionsBuilder.a(videoOptions);
            builder.a(optionsBuilder.a());
            builder.a(new com.google.android.gms.ads.a() {
                @Override
                public void a(int errorCode) {
                    if (actionButton != null)
                        actionButton.setEnabled(true);
                }
            });

            // The load starts only here, after every option and listener has been set on the
            // builder.
            builder.a().a(new com.google.android.gms.ads.c_2.a().a());
            if (statusView != null)
                statusView.setText("");
        }

        private void populateAd(j_2 nativeAd, UnifiedNativeAdView adView) {
            // Each asset view is registered with the ad view before it is filled, and setNativeAd
            // runs only after all of them are set.
            adView.setMediaView(adView.findViewById(R.id.ad_media));

            adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
            adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
            adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
            adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));

            ((TextView) adView.getHeadlineView()).setText(nativeAd.e());

            // Call to action, star rating and advertiser are each hidden when their value is null
            // and shown otherwise, so a view reused for a new ad never leaves an old value
            // visible.
            if (nativeAd.d() == null) {
                adView.getCallToActionView().setVisibility(View.GONE);
            } else {
                adView.getCallToActionView().setVisibility(View.VISIBLE);
                ((Button) adView.getCallToActionView()).setText(nativeAd.d());
            }

            if (nativeAd.i() == null) {
                adView.getStarRatingView().setVisibility(View.GONE);
            } else {
                ((RatingBar) adView.getStarRatingView()).setRating(nativeAd.i().floatValue());
                adView.getStarRatingView().setVisibility(View.VISIBLE);
            }

            if (nativeAd.b() == null) {
                adView.getAdvertiserView().setVisibility(View.GONE);
            } else {
                ((TextView) adView.getAdvertiserView()).setText(nativeAd.b());
                adView.getAdvertiserView().setVisibility(View.VISIBLE);
            }

            adView.setNativeAd(nativeAd);
            k videoController = nativeAd.k();
            if (videoController.b()) {
                if (statusView != null) {
                    // Formats the controller's a() to two decimals in the default locale, so
                    // 1.7777 shows as 1.78:1.
                    statusView.setText(String.format(Locale.getDefault(), "Video status: Ad contains a %.2f:1 video asset.", videoController.a()));
                }
                k.a lifecycleCallbacks = new k.a() {
                    @Override
                    public void a() {
                        if (actionButton != null)
                            actionButton.setEnabled(true);
                        if (statusView != null)
                            statusView.setText("Video status: Video playback has ended.");
                        super.a();
                    }
                };

                videoController.a(lifecycleCallbacks);
            } else {
                // When the controller's b() is false, the status says there is no video asset and
                // the action button is enabled at once.
                if (statusView != null)
                    statusView.setText("Video status: Ad does not contain a video asset.");
                if (actionButton != null)
                    actionButton.setEnabled(true);
            }
        }
    }

    /**
     * Has no fields or listeners; the row shows only its layout.
     */
    static class LoadingViewHolder extends RecyclerView.d0 {
        LoadingViewHolder(View view) {
            super(view);
        }
    }

    /**
     * Used for any view type the switch does not list.
     */
    static class EmptyViewHolder extends RecyclerView.d0 {
        EmptyViewHolder(View view) {
            super(view);
        }
    }

    /**
     * The image is fetched once, when the holder is created, from the configured imageAdUrl, so
     * every image-ad row shows that same URL whatever item it is bound to; taps reach onItemClick
     * just as they do on result rows.
     */
    class ImageAdViewHolder extends RecyclerView.d0 {
        private ImageView thumbnailView;

        public ImageAdViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(v -> {
                if (f() != -1) listener.onItemClick(items, f());
            });
            thumbnailView = itemView.findViewById(R.id.img_ad);
            ImageLoader.with(activity).a_5(AppState.getInstance().serverConfig.adSettings.imageAdUrl).a(thumbnailView);
        }
    }


    /**
     * onItemClick gets the list and the index that was pressed, and onItemAction gets the item and
     * the view that was pressed.
     */
    public interface OnItemActionListener {
        void onItemClick(ArrayList<ListItem> items, int index);
        void onItemAction(ListItem item, View itemView);
    }
}
