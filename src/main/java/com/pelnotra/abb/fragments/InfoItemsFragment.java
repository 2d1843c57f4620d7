/*
 * Fragment that shows a vertical list of tracks from a paged search, a channel, or one of the
 * local track lists from MediaStoreUtils. A constructor stores the request in a pending field, and
 * onViewCreated starts it once the views and adapter exist. Results go through showResults, which
 * rebuilds the adapter rows. Later search pages come through loadNextPage and appendResults when
 * scrolling reaches the last row, guarded by the hasMore, loadingMore and allLoaded flags. Tapping
 * a track row builds a PlayQueue of all track rows and starts playback, and the row menu offers
 * rename, delete or download.
 */
package com.pelnotra.abb.fragments;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelnotra.abb.AppState;
import com.pelnotra.abb.R;
import com.pelnotra.abb.adapters.SearchAdapter;
import com.pelnotra.abb.api.ApiClient;
import com.pelnotra.billing.PurchaseManager;
import com.pelnotra.abb.dialogs.DeleteConfirmDialog;
import com.pelnotra.abb.dialogs.RenameDialog;
import com.pelnotra.abb.download.DownloadItem;
import com.pelnotra.abb.download.DownloadManager;
import com.pelnotra.abb.events.SearchEventHub;
import com.pelnotra.abb.model.AdItem;
import com.pelnotra.abb.model.AudioFormat;
import com.pelnotra.abb.model.AudioStream;
import com.pelnotra.abb.model.ImageAdItem;
import com.pelnotra.abb.model.ListItem;
import com.pelnotra.abb.model.MediaResult;
import com.pelnotra.abb.model.StreamType;
import com.pelnotra.abb.model.SuggestionItem;
import com.pelnotra.abb.player.queue.PlayQueue;
import com.pelnotra.abb.util.MediaStoreUtils;
import com.pelnotra.abb.util.PlaybackLauncher;
import com.pelnotra.abb.util.SearchUtility;
import com.pelnotra.abb.util.Tools;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class InfoItemsFragment extends Fragment {
    @BindView(R.id.recyclerView)
    public RecyclerView recyclerView;

    @BindView(R.id.loaderLayout)
    public RelativeLayout loaderLayout;

    @BindView(R.id.noResultLayout)
    public RelativeLayout noResultLayout;

    /**
     * Holds the latest request. loadSearch and loadChannel dispose it before starting another, and
     * K disposes it, so a late result stops updating the views.
     */
    protected Disposable disposable;

    protected SearchAdapter adapter;
    /**
     * True from the moment a next-page load is scheduled until appendResults or showResults clears
     * it, which blocks a second request in the meantime.
     */
    private boolean loadingMore = false;
    /**
     * Set when a next page comes back empty or fails, which stops further page requests until
     * showResults resets it.
     */
    private boolean allLoaded = false;
    /**
     * Copies showResults' pagingEnabled. Search results turn it on, while channel and local lists
     * leave it off, so only searches load more pages.
     */
    private boolean hasMore = false;

    /**
     * Adds one promo image row when the server config has a non-blank image URL. With targetMode
     * 1, the row is added only when the lang string resource equals "tr", ignoring case. Any other
     * mode adds it unconditionally.
     */
    private void addPromoImageIfNeeded(ArrayList<ListItem> list){
        if(AppState.getInstance().serverConfig.promo.imageUrl==null || AppState.getInstance().serverConfig.promo.imageUrl.trim().length()<=0){
            return;
        }
        if(AppState.getInstance().serverConfig.promo.targetMode==1){
            if(getString(R.string.lang).equalsIgnoreCase("tr")){
                list.add(new ImageAdItem());
            }
        }else{
            list.add(new ImageAdItem());
        }
    }

    /**
     * Chooses which local track list onViewCreated shows: DOWNLOADED uses
     * MediaStoreUtils.getTracksInDirectory and ALL uses getAllTracks.
     */
    public enum LoadMode {
        DOWNLOADED,
        ALL
    }

    /* ********************* PARAMETERS ************************** */
    public String query= "";
    private Tools tools = new Tools();
    /**
     * Set to 1 for the first search page. loadNextPage increments it before requesting, so the
     * first scroll load asks for page 2.
     */
    public int page = 1;
    /**
     * Passed with each search request. It is overwritten only when a response carries a non-null
     * next URL, so a response without one leaves the previous value in place.
     */
    public String nextPageUrl = null;
    /**
     * Requests handed in by a constructor and consumed in onViewCreated. The query and channel
     * values are set back to null once used.
     */
    public String pendingQuery = null;

    public String pendingId = null,pendingTitle = null;
    public LoadMode pendingMode = null;

    /** The framework's constructor for a fragment it makes again, e.g. after a rotation. */
    public InfoItemsFragment() {
    }

    /**
     * Each constructor only records a pending request, and onViewCreated starts it. The values
     * live only in fields, so a fragment rebuilt through the empty constructor starts with none of
     * them.
     */
    public InfoItemsFragment(String channelId, String channelTitle) {
        this.pendingId = channelId;
        this.pendingTitle = channelTitle;
    }

    public InfoItemsFragment(String searchQuery) {
        this.pendingQuery = searchQuery;
    }

    public InfoItemsFragment(LoadMode mode) {
        this.pendingMode = mode;
    }

    /* ********************** EVENTS ***************************** */

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the container adds the view itself.
        // ButterKnife.bind must come next so the @BindView fields are set before onViewCreated
        // reads them.
        View view = inflater.inflate(R.layout.fragment_info_items, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    /**
     * Sets up the list, adapter and scroll paging before starting any pending request, because
     * showResults and appendResults write to the adapter and these views.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The empty listeners make both overlays clickable, so taps on them are consumed instead
        // of reaching the list underneath.
        noResultLayout.setOnClickListener(v -> {

        });

        loaderLayout.setOnClickListener(v -> {

        });

        recyclerView.setLayoutManager(new LinearLayoutManager(b(), LinearLayoutManager.VERTICAL, false));
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(recyclerView.getContext(),
                ((LinearLayoutManager) recyclerView.getLayoutManager()).J());
        Drawable drawable = u().getDrawable(R.drawable.divider_recycler_view);
        dividerItemDecoration.setDrawable(drawable);
        recyclerView.addItemDecoration(dividerItemDecoration);

        adapter = new SearchAdapter(b());
        adapter.listener = new SearchAdapter.OnItemActionListener() {
            @Override
            public void onItemClick(ArrayList<ListItem> list, int position) {
                // Dispatches on row type. A track row starts playback, a suggestion row starts a
                // new search with its query, and the promo image opens the promo link. Ad rows do
                // nothing.
                ListItem listItem = list.get(position);
                if(listItem instanceof SearchUtility.SearchItem ==true){
                    List<MediaResult> mediaResults = new ArrayList<>();
                    int i =0,currentPos=0,startIndex=0;

                    SearchUtility.SearchItem clickedItem = (SearchUtility.SearchItem) listItem;
                    // On API 19 and below, a local file is handed to an external player through an
                    // audio/mpeg ACTION_VIEW intent instead of the in-app queue.
                    if(clickedItem.type== StreamType.FILE && Build.VERSION.SDK_INT<=Build.VERSION_CODES.KITKAT){
                        Intent intentCustom = new Intent();
                        intentCustom.setAction(Intent.ACTION_VIEW);
                        Uri uri = Uri.fromFile(new File(clickedItem.path));
                        intentCustom.setDataAndType(uri,"audio/mpeg");
                        startActivity(intentCustom);
                        return;
                    }


                    // Builds one MediaResult per track row and skips ad, promo and suggestion
                    // rows. i counts every row and currentPos counts only track rows, which maps
                    // the clicked position to a queue index. For rows [ad, suggestion, A, B, C]
                    // and position 3, startIndex becomes 1, so playback starts at B.
                    for(ListItem entry : list){
                        if(entry instanceof SearchUtility.SearchItem == false){
                            i++;
                            continue;
                        }
                        SearchUtility.SearchItem searchItem = (SearchUtility.SearchItem) entry;
                        MediaResult mediaResult = new MediaResult(StreamType.AUDIO_STREAM,searchItem.id,searchItem.title);
                        mediaResult.setThumbnailUrl(searchItem.thumbnailUrl);
                        // Local files carry their path as an MP3 stream plus their MediaStore id.
                        // Other rows carry only the id, title and metadata.
                        if(searchItem.type== StreamType.FILE){
                            mediaResult.getAudioStreams().add(new AudioStream(searchItem.path,AudioFormat.MP3,250));
                            Log.d("XXXTEST",searchItem.title+" => "+searchItem.path);
                            mediaResult.setMediaId(""+searchItem.mediaId);
                        }
                        mediaResult.setStreamType(searchItem.type);
                        mediaResult.setUploader(searchItem.uploader);
                        mediaResult.setRingtone(searchItem.ringtone);
                        mediaResults.add(mediaResult);

                        // position in the full list mapped to the position among playable items
                        if(i == position){
                            startIndex = currentPos;
                        }
                        currentPos++;
                        i++;
                    }

                    // The queue holds every track row of the list in display order and starts at
                    // the clicked one.
                    PlayQueue playQueue = new PlayQueue(mediaResults,startIndex,0);
                    PlaybackLauncher.play(b(),playQueue,false);
                }else if(listItem instanceof SuggestionItem ==true){
                    SearchEventHub.search(((SuggestionItem) listItem).query);
                }else if(listItem instanceof ImageAdItem ==true){
                    openInBrowser(AppState.getInstance().serverConfig.promo.linkUrl);
                }
            }

            @Override
            public void onItemAction(ListItem listItem, View view) {
                // Only track rows open the item menu, and the tapped view anchors the popup.
                if(listItem instanceof SearchUtility.SearchItem ==true){
                    showItemMenu((SearchUtility.SearchItem)listItem,view);

                }
            }
        };
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                // Loads more only while paging is on and no page is already in flight.
                if (!hasMore || loadingMore) {
                    return;
                }
                // Fires when the layout manager's H() equals the index of the adapter's last row
                // (index 19 for 20 rows), and only while allLoaded is false.
                if (layoutManager != null && layoutManager.H() == adapter.items.size() - 1) {
                    if(allLoaded==false){
                        // Set before posting, so later scroll callbacks post no second request.
                        loadingMore = true;
                        // Posted because RecyclerView rejects adapter changes made inside a scroll
                        // callback. The loading row stays visible while the page loads.
                        recyclerView.post(() -> {
                            adapter.setLoadingRowVisible(true);
                            loadNextPage();
                        });
                    }
                }
            }
        });

        // The query and channel requests run once: their fields are cleared after use, so a view
        // rebuilt later does not load them again.
        if(pendingQuery != null){
            loadSearch(pendingQuery);
            pendingQuery = null;
        }

        if(pendingId != null && pendingTitle != null){
            loadChannel(pendingTitle,pendingId);
            pendingId = null;
            pendingTitle = null;
        }

        // pendingMode is never cleared, so every new view reloads the local list from
        // MediaStoreUtils.
        if(pendingMode != null){
            // Local lists pass pagingEnabled false, which leaves paging off.
            if(pendingMode== LoadMode.DOWNLOADED){
                if(b()!=null){
                    showResults(MediaStoreUtils.getTracksInDirectory(b()), null, false);
                }
            }else if(pendingMode== LoadMode.ALL){
                if(b()!=null){
                    showResults(MediaStoreUtils.getAllTracks(b()), null, false);
                }
            }
        }
    }

    /**
     * Tries a fixed browser package first, with FLAG_ACTIVITY_NEW_TASK. If no activity matches, it
     * clears the package and starts the same intent again so any app that handles the URL can open
     * it.
     */
    private void openInBrowser(String url){
        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setPackage("com.android.chrome");
        try {
            startActivity(intent);
        } catch (final ActivityNotFoundException e) {
            intent.setPackage(null);
            startActivity(intent);
        }
    }

    /**
     * Builds the row's popup menu. Local files get rename and delete, and other tracks get an MP3
     * download. An MP4 download is added too when the server config mode is 1 and mp4Enabled is
     * set. Every item returns true to mark its click as handled.
     */
    private void showItemMenu(SearchUtility.SearchItem searchItem,View view){
        final PopupMenu menu = new PopupMenu(b(), view);
        if(searchItem.type== StreamType.FILE){
            menu.getMenu().add(47, 0, 0, getString(R.string.item_rename)).setOnMenuItemClickListener(item -> {
                // Renames the track in the MediaStore first, then updates the row's title in place
                // before calling adapter.d().
                RenameDialog dialog = new RenameDialog(b(),newText -> {
                    MediaStoreUtils.renameTrack(b(),newText,searchItem.mediaId);
                    searchItem.setTitle(newText);
                    adapter.d();
                });
                dialog.setInitialText(searchItem.title);
                dialog.show();
                return true;
            });
            menu.getMenu().add(47, 0, 0, getString(R.string.item_delete)).setOnMenuItemClickListener(item -> {
                // Runs only after the user confirms. It deletes the track from the MediaStore by
                // mediaId, then drops the row from the adapter.
                DeleteConfirmDialog dialog = new DeleteConfirmDialog(b(),() -> {
                    MediaStoreUtils.deleteTrack(b(),searchItem.mediaId);
                    adapter.removeItem(searchItem);
                });
                dialog.setTitleText(getString(R.string.title_delete));
                dialog.setMessageText(getString(R.string.text_delete));
                dialog.setPositiveText(getString(R.string.btn_yes));
                dialog.setNegativeText(getString(R.string.btn_no));
                dialog.show();
                return true;
            });
        }else{
            menu.getMenu().add(47, 0, 0, getString(R.string.button_download_mp3)).setOnMenuItemClickListener(item -> {
                // The MP3 download is an AUDIO_STREAM result with the row's ringtone, thumbnail
                // and uploader, handed to DownloadManager.
                MediaResult mediaResult = new MediaResult(StreamType.AUDIO_STREAM,searchItem.id,searchItem.title);
                mediaResult.setRingtone(searchItem.ringtone);
                mediaResult.setThumbnailUrl(searchItem.thumbnailUrl);
                mediaResult.setUploader(searchItem.uploader);
                DownloadItem downloadItem = new DownloadItem(mediaResult);
                DownloadManager.start(downloadItem,b());
                return true;
            });
            if(
                    AppState.getInstance().serverConfig.mode==1 && AppState.getInstance().serverConfig.features.mp4Enabled
            ){
                menu.getMenu().add(47, 1, 0, getString(R.string.button_download_mp4)).setOnMenuItemClickListener(item -> {
                    // The MP4 download uses VIDEO_STREAM and carries no ringtone.
                    MediaResult mediaResult = new MediaResult(StreamType.VIDEO_STREAM,searchItem.id,searchItem.title);
                    mediaResult.setThumbnailUrl(searchItem.thumbnailUrl);
                    mediaResult.setUploader(searchItem.uploader);
                    DownloadItem downloadItem = new DownloadItem(mediaResult);
                    DownloadManager.start(downloadItem,b());
                    return true;
                });
            }
        }
        menu.show();
    }

    /**
     * After super.K(), disposes the current request if it is still live, so its callbacks stop.
     */
    @Override
    public void K(){
        super.K();
        if(disposable!=null && !disposable.isDisposed()){
            disposable.dispose();
        }
    }

    /* ********************* SEARCH-related ********************** */

    public void loadNextPage(){
        // Increments page before the request and keeps query and nextPageUrl from the last search.
        // An error result or a failure appends an empty list, which shows the all-loaded toast and
        // sets allLoaded, so scrolling stops asking for pages.
        page++;
        disposable = SearchUtility.search(query,page,getString(R.string.lang),nextPageUrl).subscribe(data -> {
                    if(data.error !=  null){
                        appendResults(new ArrayList<>());
                    }else{
                        if(data.nextPageUrl!=null){
                            nextPageUrl = data.nextPageUrl;
                        }
                        appendResults(data.items);
                    }
                },
                throwable -> {
                    appendResults(new ArrayList<>());
                    throwable.printStackTrace();
                });
    }

    /**
     * Loads a channel's items and shows them with paging off. The previous request is cancelled
     * first so an older result cannot overwrite this one. The view must already exist, since
     * loaderLayout is touched at once. On failure the old rows stay and the error message is
     * toasted.
     */
    public void loadChannel(String pageTitle,String chId){
        if(disposable!=null && !disposable.isDisposed()){
            disposable.dispose();
        }
        loaderLayout.setVisibility(View.VISIBLE);
        disposable = ApiClient.ChannelLoader.load(chId).b(Schedulers.io()).a(AndroidSchedulers.mainThread()).subscribe(searchResult -> {
                    showResults(searchResult.items,null,false);
                    loaderLayout.setVisibility(View.GONE);
                },
                throwable -> {
                    loaderLayout.setVisibility(View.GONE);
                    Toast.makeText(b(), throwable.getMessage(), Toast.LENGTH_SHORT).show();
                });
    }

    /**
     * Starts a new search from page 1. query, page and nextPageUrl are reset before the request so
     * a later loadNextPage continues this search. Both outcomes turn paging on. An error result
     * still shows a corrected-query suggestion row if one came back, and a thrown error leads to
     * the no-result view.
     */
    public void loadSearch(String query){
        if(disposable!=null && !disposable.isDisposed()){
            disposable.dispose();
        }

        loaderLayout.setVisibility(View.VISIBLE);
        this.query = query;
        page = 1;
        nextPageUrl = null;
        disposable = SearchUtility.search(query,page,getString(R.string.lang),nextPageUrl).subscribe(data -> {
                    if(data.error !=  null){
                        showResults(new ArrayList<>(),data.correctedQuery,true);
                    }else{
                        if(data.nextPageUrl!=null){
                            nextPageUrl = data.nextPageUrl;
                        }
                        showResults(data.items,data.correctedQuery,true);
                    }
                    loaderLayout.setVisibility(View.GONE);
                },
                throwable -> {
                    showResults(new ArrayList<>(),null,true);
                    throwable.printStackTrace();
                    loaderLayout.setVisibility(View.GONE);
                });
    }

    /**
     * Replaces the whole list. Row order is ad, promo image, suggestion, then results; the ad and
     * promo rows appear only when PurchaseManager is enabled. pagingEnabled also switches
     * paging on or off. With no results and no suggestion, only the no-result view is shown and
     * the adapter keeps its old rows.
     */
    public void showResults(ArrayList<SearchUtility.SearchItem> searchResults, String suggest,boolean pagingEnabled){
        // Every full replace resets the paging flags, so a new search can load more pages even
        // after an earlier one reached its end.
        allLoaded = false;
        loadingMore = false;
        hasMore = pagingEnabled;
        if(searchResults.size()>0){
            // For example, with ads enabled, a promo image configured, a suggestion and 10
            // results, the list holds 13 rows.
            ArrayList<ListItem> finalList = new ArrayList<>();
            if(PurchaseManager.getInstance().isEnabled()){
                finalList.add(new AdItem());
                addPromoImageIfNeeded(finalList);
            }
            if(suggest!=null){
                finalList.add(new SuggestionItem(suggest));
            }
            finalList.addAll(searchResults);
            adapter.replaceItems(finalList);
            recyclerView.scrollToPosition(0);
            recyclerView.setVisibility(View.VISIBLE);
            noResultLayout.setVisibility(View.GONE);

        }else{
            if(suggest!=null){
                ArrayList<ListItem> finalList = new ArrayList<>();
                if(PurchaseManager.getInstance().isEnabled()){
                    finalList.add(new AdItem());
                    addPromoImageIfNeeded(finalList);
                }
                finalList.add(new SuggestionItem(suggest));
                adapter.replaceItems(finalList);
                recyclerView.scrollToPosition(0);
                recyclerView.setVisibility(View.VISIBLE);
                noResultLayout.setVisibility(View.GONE);
            }else{
                noResultLayout.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * Hides the loading row that the scroll listener showed, then adds the page. With ads on, each
     * appended page gets its own ad row and promo row ahead of its results, so these rows repeat
     * on every page.
     */
    public void appendResults(ArrayList<SearchUtility.SearchItem> searchResults){
        adapter.setLoadingRowVisible(false);
        if(searchResults.size()>0){
            ArrayList<ListItem> finalList = new ArrayList<>();
            if(PurchaseManager.getInstance().isEnabled()){
                finalList.add(new AdItem());
                addPromoImageIfNeeded(finalList);
            }
            finalList.addAll(searchResults);
            adapter.addItems(finalList);
            allLoaded = false;
        }else{
            Toast.makeText(b(), getString(R.string.all_loaded), Toast.LENGTH_SHORT).show();
            allLoaded = true;
        }
        // Cleared last so the next scroll can request another page; after an empty page, allLoaded
        // still blocks that request.
        loadingMore = false;

    }
}
