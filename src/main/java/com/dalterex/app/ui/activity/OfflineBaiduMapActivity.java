/*
 * Lets the user search cities for Baidu offline map data, then start, pause, re-download or delete
 * those downloads, while a map stays centred on a downloaded city. onCreate wires two lists to one
 * MKOfflineMap instance. Typing in the search field calls searchCity and wraps each record in a
 * CityInfo whose status comes from the downloadedList snapshot, and DownloadedAdapter.updateList
 * refreshes that snapshot from getAllUpdateInfo. Progress callbacks from the offline map redraw
 * matching rows in both adapters through the view holders they keep, and a finished download
 * refreshes the list and moves the marker. Both the list refresh and the map-loaded callback call
 * animateLocation, which does nothing until the map is supported and a position is known.
 */
package com.dalterex.app.ui.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.offline.MKOLSearchRecord;
import com.baidu.mapapi.map.offline.MKOLUpdateElement;
import com.baidu.mapapi.map.offline.MKOfflineMap;
import com.baidu.mapapi.map.offline.MKOfflineMapListener;
import com.dalterex.app.R;
import com.dalterex.app.core.libs.maps.IMapAdapter;
import com.dalterex.app.core.libs.maps.VMapView;
import com.dalterex.app.core.libs.maps.modle.MapType;
import com.dalterex.app.core.libs.maps.modle.VLatlng;
import com.dalterex.app.core.libs.maps.modle.VMapStatus;
import com.dalterex.app.core.libs.maps.options.OptionMarker;
import com.dalterex.app.core.libs.maps.overlays.OverlayMarker;
import com.dalterex.app.ui.activity.abs.InternetActivity;
import com.dalterex.app.ui.utils.DialogUitls;
import com.dalterex.app.ui.widget.dialogs.DefaultDialog;
import com.dalterex.libs.comnutils.utils.StringUtils;
import com.dalterex.libs.comnutils.utils.VLog;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * 百度地图离线地图下载
 */
public class OfflineBaiduMapActivity extends InternetActivity {

    public static final String TAG = "OfflineBaiduMapActivity";

    /**
     * @Fields mOffline : 离线地图管理类
     */
    private MKOfflineMap mOffline = null;

    private EditText searchEdit;

    private ListView searchListView;

    private ListView downloadListView;

    private boolean isFirstResume = true;

    private ArrayList<CityInfo> searchList;

    private ArrayList<MKOLUpdateElement> downloadedList;

    private CityAdapter searchAdapter;

    private DownloadedAdapter downloadedAdapter;

    //update location
    private VLatlng latLng;

    private IMapAdapter adapter;

    private OverlayMarker marker;

    private boolean isNetworkCheckOk = false;

    private TextWatcher searchEditTW;

    /**
     * Pairs a search record with a display state: status 0 means not downloading, 1 means
     * downloading or waiting, 2 means finished, and ratio is the percent done; both stay 0 until
     * update is called.
     */
    static class CityInfo {
        MKOLSearchRecord mk;

        int status;

        int ratio;

        @Override
        public String toString() {
            return "CityInfo [mk=" + mk + ", status=" + status + ", ratio=" + ratio + "]";
        }

        @Override
        public boolean equals(Object object) {
            if (object instanceof MKOLSearchRecord) {
                return mk.cityID == ((MKOLSearchRecord) object).cityID;
            } else {
                return false;
            }
        }

        CityInfo(MKOLSearchRecord mk) {
            this.mk = mk;
        }

        /**
         * Maps an offline-map element onto status and ratio and returns this so it can be chained
         * while filling the list. A null element (a city with no local entry) resets both to 0,
         * and any status other than downloading, waiting or finished also gives status 0; for
         * example an element with status WAITING and ratio 40 becomes status 1, ratio 40.
         */
        CityInfo update(MKOLUpdateElement update) {
            if (update == null) {
                ratio = 0;
                status = 0;
            } else {
                ratio = update.ratio;
                if (update.status == MKOLUpdateElement.DOWNLOADING ||
                        update.status == MKOLUpdateElement.WAITING) {
                    status = 1;
                } else if (update.status == MKOLUpdateElement.FINISHED) {
                    status = 2;
                } else {//none status
                    status = 0;
                }
            }
            return this;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offline_baidu_map_layout);

        searchEdit = findViewById(R.id.search_edit);
        // Every text change runs a search or clears the results through TextWatchLsn;
        // initOfflineMap later adds a second watcher to the same field.
        searchEdit.addTextChangedListener(new TextWatchLsn());

        searchListView = findViewById(R.id.search_list);
        searchList = new ArrayList<OfflineBaiduMapActivity.CityInfo>();
        searchAdapter = new CityAdapter(searchList, true);
        searchListView.setAdapter(searchAdapter);

        downloadListView = findViewById(R.id.downloaded_list);
        downloadedList = new ArrayList<MKOLUpdateElement>();
        downloadedAdapter = new DownloadedAdapter();
        downloadListView.setAdapter(downloadedAdapter);

        //setup map
        VMapView mapview = findViewById(R.id.mapview);
        adapter = mapview.getAdapter(MapType.BAIDU);
        adapter.showZoomControls(false);
        adapter.showScaleControl(false);
        adapter.setOnMapStatusChangeListener(new IMapAdapter.OnMapStatusChangeListener() {
            @Override
            public void onMapStatusChange(VMapStatus mapStatus) {
            }

            @Override
            public void onMapLoaded() {
                animateLocation();
            }
        });

        // The offline map must exist before updateList, which reads mOffline.getAllUpdateInfo; any
        // position that call sets is drawn now if the map is ready, or later by onMapLoaded.
        initOfflineMap();

        downloadedAdapter.updateList();

    }

    //animate the current location
    private void animateLocation() {
        // Nothing is drawn until the map adapter reports support and latLng has been set. The
        // first drawn position creates the marker and later positions move that same marker;
        // either way the camera animates to zoom 10 over the position.
        if (!adapter.isSupportMap() || latLng == null) {
            return;
        }
        if (marker == null) {
            OptionMarker optionMarker = new OptionMarker();
            optionMarker.iconDrawable(R.drawable.gps_icon_point_01);
            optionMarker.position(latLng);
            marker = adapter.addOption(optionMarker);
            adapter.animateMapStatus(VMapStatus.bulid().zoom(10f).position(latLng), 100);
        } else {
            marker.setPosition(latLng);
            adapter.animateMapStatus(VMapStatus.bulid().zoom(10f).position(latLng), 100);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * 初始化离线地图
     */
    private void initOfflineMap() {
        // One MKOfflineMap instance serves the whole screen and is released in onDestroy.
        mOffline = new MKOfflineMap();

        mOffline.init(new MKOfflineMapListener() {

            @Override
            public void onGetOfflineMapState(int type, int state) {
                // Only download-update events are handled; for them state carries the city ID,
                // which getUpdateInfo turns into the current element, and other event types are
                // ignored.
                switch (type) {
                    case MKOfflineMap.TYPE_DOWNLOAD_UPDATE: {
                        MKOLUpdateElement update = mOffline.getUpdateInfo(state);
                        // 处理下载进度更新提示
                        if (update != null) {
                            //update city progress if visible
                            searchAdapter.updateDownloadProgress(update);
                            //update downloaded city list
                            downloadedAdapter.updateDownloadProgress(update);
                            //check if download finished and update city location
                            if (update.ratio == 100 || update.status == MKOLUpdateElement.FINISHED) {
                                // A completed download (ratio 100 or FINISHED) reloads the
                                // downloaded list from the offline map and recentres the marker on
                                // that city's point.
                                downloadedAdapter.updateList();
                                latLng = new VLatlng(update.geoPt.latitude,
                                        update.geoPt.longitude, 2);
                                animateLocation();
                            }
                        }
                    }
                    break;
                }
            }
        });
        //获取已经下载的离线地图信息
        mOffline.importOfflineData();

        // This second watcher acts only once the text is empty, clearing the results after the
        // change; it is the watcher detached again in onDestroy.
        searchEditTW = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (StringUtils.isEmpty(s.toString())) {
                    searchList.clear();
                    searchAdapter.notifyDataSetChanged();
                }
            }
        };

        searchEdit.addTextChangedListener(searchEditTW);
    }

    /**
     * Scans the downloadedList snapshot in order and returns the first element with that city ID,
     * or null when the city has no local entry.
     */
    private MKOLUpdateElement getUpdateMkByCityId(int cityId) {
        MKOLUpdateElement resultMk = null;
        for (MKOLUpdateElement mk : downloadedList) {
            if (mk.cityID == cityId) {
                resultMk = mk;
                break;
            }
        }
        return resultMk;
    }

    public void onActionSearch(String key) {
        // A null result leaves the previous results on screen. Otherwise the list is rebuilt, and
        // each row's download state is taken from the last updateList snapshot, not from a fresh
        // query.
        ArrayList<MKOLSearchRecord> records = mOffline.searchCity(key);
        if (records != null) {
            searchList.clear();
            for (MKOLSearchRecord record : records) {
                CityInfo cityInfo = new CityInfo(record);
                MKOLUpdateElement mk = getUpdateMkByCityId(record.cityID);
                searchList.add(cityInfo.update(mk));
            }
            updateMapPosByList(records);
            searchAdapter.notifyDataSetChanged();
        }
    }

    //find the first downloaded city and update the current position
    public void updateMapPosByList(ArrayList<MKOLSearchRecord> records) {
        // Stops at the first record whose city is finished and has a point, skipping cityID 1; if
        // none qualifies, latLng and the map stay as they were.
        for (MKOLSearchRecord record : records) {
            MKOLUpdateElement mk = getUpdateMkByCityId(record.cityID);
            if (mk != null && mk.geoPt != null && mk.status == MKOLUpdateElement.FINISHED && mk
                    .cityID != 1) {
                latLng = new VLatlng(mk.geoPt.latitude, mk.geoPt.longitude, 2);

                animateLocation();
                break;
            }
        }
    }

    public void onActionClean(View view) {
        // A null view means the call came from the text watcher with the field already empty, so
        // only the results are cleared; a button press also empties the field.
        if (view != null) {
            searchEdit.setText("");
        }
        searchList.clear();
        searchAdapter.notifyDataSetChanged();
    }

    private void hideInputKeyBoard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
    }

    /**
     * Runs a search on every non-empty change, so the results follow each keystroke, and clears
     * them when the field becomes empty.
     */
    private class TextWatchLsn implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (TextUtils.isEmpty(s)) {
                onActionClean(null);
            } else {
                onActionSearch(s.toString());
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }

    }

    /**
     * Used here only for the search list, with isSearchList true. It keeps every holder it
     * inflates so that progress callbacks can redraw rows in place without a full
     * notifyDataSetChanged.
     */
    private class CityAdapter extends BaseAdapter {

        ArrayList<CityInfo> items;

        boolean isSearchList;

        /**
         * Grows by one for each inflated row view; recycled views reuse their holder, so the set
         * is bounded by the number of row views the ListView creates.
         */
        HashSet<CityHolder> holders = new HashSet<OfflineBaiduMapActivity.CityAdapter.CityHolder>();

        private CityAdapter(ArrayList<CityInfo> list, boolean isSearchList) {
            items = list;
            this.isSearchList = isSearchList;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }

        /**
         * Matches by city ID against the CityInfo each holder is currently bound to. Because that
         * CityInfo is the same object stored in items, the new status also survives when the row
         * is bound again later.
         */
        public void updateDownloadProgress(MKOLUpdateElement update) {
            for (CityHolder h : holders) {
                if (update.cityID == h.city.mk.cityID) {
                    VLog.v(TAG, "updateDownloadProgress update = " + update.status);
                    h.city.update(update);
                    initItemView(h);
                }
            }
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CityInfo city = (CityInfo) getItem(position);
            View v = null;
            CityHolder holder = null;
            if (convertView == null) {
                holder = new CityHolder();
                v = View.inflate(OfflineBaiduMapActivity.this, R.layout
                        .offline_listitem_city_list, null);
                v.setTag(holder);
                holders.add(holder);
                holder.typeLay = v.findViewById(R.id.type_text);
                holder.contentLay = v.findViewById(R.id.content_layout);
                holder.nameText = v.findViewById(R.id.name_text);
                holder.sizeText = v.findViewById(R.id.size_text);
                holder.ratioText = v.findViewById(R.id.ratio_text);
                holder.downImg = v.findViewById(R.id.down_btn);
                holder.downImg.setOnClickListener(listener);
            } else {
                v = convertView;
                holder = (CityHolder) v.getTag();
            }
            holder.city = city;
            // Records with cityID -6688 are drawn as a heading row that shows only the name, with
            // the download controls hidden.
            if (city.mk.cityID == -6688) {
                holder.typeLay.setVisibility(View.VISIBLE);
                holder.contentLay.setVisibility(View.GONE);
                holder.typeLay.setText(city.mk.cityName);
            } else {
                holder.typeLay.setVisibility(View.GONE);
                holder.contentLay.setVisibility(View.VISIBLE);
                // The button's tag points back to the holder, so the click listener can read the
                // row's current CityInfo.
                holder.downImg.setTag(holder);
                holder.nameText.setText(city.mk.cityName);
                VLog.v(TAG, "city.mk.cityName = " + city.mk.cityName +
                        ", city.mk.size = " + city.mk.size +
                        ", city.mk.dataSize = " + city.mk.dataSize);
                holder.sizeText.setText(formatDataSize(city.mk.dataSize));
                initItemView(holder);
            }
            return v;
        }

        /**
         * The ratio text starts hidden and is shown only while downloading in search mode. In
         * search mode a ratio of 100 counts as finished whatever the status, so status 0 with
         * ratio 100 gets the finished icon; in the other mode status 3 also shows as finished.
         */
        private void initItemView(CityHolder holder) {
            CityInfo city = holder.city;
            holder.ratioText.setVisibility(View.INVISIBLE);
            if (isSearchList) {
                VLog.v(TAG, "initItemView cityInfo = " + city.toString());
                holder.ratioText.setText(city.ratio + "%");
                if (city.status == 0 && city.ratio != 100) {
                    holder.downImg.setImageResource(R.drawable.map_offline_down);
                } else if (city.status == 1 && city.ratio != 100) {
                    holder.downImg.setImageResource(R.drawable.map_offline_down_stop);
                    holder.ratioText.setVisibility(View.VISIBLE);
                } else if (city.status == 2 || city.ratio == 100) {
                    holder.downImg.setImageResource(R.drawable.map_offline_down_finish);
                }
            } else {
                if (city.status == 0) {
                    holder.downImg.setImageResource(R.drawable.map_offline_down);
                } else if (city.status == 1 && city.ratio != 100) {
                    holder.downImg.setImageResource(R.drawable.map_offline_down_stop);
                } else if (city.status == 2 || city.ratio == 100 || city.status == 3) {
                    holder.downImg.setImageResource(R.drawable.map_offline_down_finish);
                }
            }

        }

        /**
         * Any status other than downloading starts or resumes the download. A downloading row is
         * paused and marked 0 locally at once, before the next progress callback arrives.
         */
        private View.OnClickListener listener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.down_btn) {
                    CityHolder holder = (CityHolder) v.getTag();
                    //is not downloading
                    if (holder.city.status != 1) {
                        startDownload(holder.city.mk.cityID);
                    } else {
                        stopDownload(holder.city.mk.cityID);
                        holder.city.status = 0;
                        initItemView(holder);
                    }
                    int type = holder.city.mk.cityType;
                }
            }
        };

        class CityHolder {
            public TextView nameText;

            public TextView sizeText;

            public TextView ratioText;

            public ImageView downImg;

            public TextView typeLay;

            public CityInfo city;

            public View contentLay;

        }

        static final int search_height_count = 3;
    }

    /**
     * Lists the offline-map elements held in downloadedList and also keeps its holders so progress
     * can be redrawn in place.
     */
    class DownloadedAdapter extends BaseAdapter {

        HashSet<DownHolder> holders = new HashSet<OfflineBaiduMapActivity.DownloadedAdapter
                .DownHolder>();

        public int getCount() {
            return downloadedList.size();
        }

        public Object getItem(int position) {
            return downloadedList.get(position);
        }

        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }

        /**
         * Invalidates first so the list is not drawn while downloadedList is cleared and refilled
         * from getAllUpdateInfo; a null result leaves the list empty. It then centres the map on
         * the first finished city with a point, skipping cityID 1, before notifying.
         */
        public void updateList() {
            notifyDataSetInvalidated();
            ArrayList<MKOLUpdateElement> temp = mOffline.getAllUpdateInfo();
            downloadedList.clear();
            if (temp != null) {
                downloadedList.addAll(temp);
                //update map location
                for (MKOLUpdateElement mk : temp) {
                    if (mk != null && mk.geoPt != null && mk.status == MKOLUpdateElement
                            .FINISHED && mk
                            .cityID != 1) {
                        latLng = new VLatlng(mk.geoPt.latitude, mk.geoPt.longitude, 2);
                        animateLocation();
                        break;
                    }
                }
            }

            notifyDataSetChanged();
        }

        public long getItemId(int position) {
            return position;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MKOLUpdateElement mk = (MKOLUpdateElement) getItem(position);
            View v = null;
            DownHolder holder = null;
            if (convertView == null) {
                holder = new DownHolder();
                v = View.inflate(OfflineBaiduMapActivity.this, R.layout
                        .offline_listitem_local_list, null);
                v.setTag(holder);
                holders.add(holder);
                holder.nameText = v.findViewById(R.id.name_text);
                holder.sizeText = v.findViewById(R.id.size_text);
                holder.ratioText = v.findViewById(R.id.ratio_text);
                holder.updateBtn = v.findViewById(R.id.update_btn);
                holder.deleteBtn = v.findViewById(R.id.delete_btn);
                holder.updateBtn.setOnClickListener(listener);
                holder.deleteBtn.setOnClickListener(listener);
            } else {
                v = convertView;
                holder = (DownHolder) v.getTag();
            }
            // Both buttons carry the element, so their shared listener knows which city to act on.
            holder.updateBtn.setTag(mk);
            holder.deleteBtn.setTag(mk);
            holder.mk = mk;
            initItemView(holder, mk);
            return v;
        }

        /**
         * The update button is disabled only when the element has no update flagged and is
         * finished or downloading; every other case enables it.
         */
        private void initItemView(DownHolder holder, MKOLUpdateElement mk) {
            holder.nameText.setText(mk.cityName);
            holder.sizeText.setText(formatDataSize(mk.serversize));
            holder.ratioText.setText(mk.ratio + "%");
            if (!mk.update && (mk.status == MKOLUpdateElement.FINISHED || mk.status == MKOLUpdateElement
                    .DOWNLOADING)) {
                holder.updateBtn.setEnabled(false);
                holder.updateBtn.setImageResource(R.drawable.comm_update_btn_disenable);
            } else {
                holder.updateBtn.setEnabled(true);
                holder.updateBtn.setImageResource(R.drawable.comm_sel_update_btn);
            }
        }

        /**
         * Redraws holders bound to the updated city from the fresh element, while holder.mk and
         * downloadedList keep the older element until updateList runs.
         */
        public void updateDownloadProgress(MKOLUpdateElement update) {
            for (DownHolder h : holders) {
                if (h.mk.cityID == update.cityID) {
                    initItemView(h, update);
                }
            }
        }

        private View.OnClickListener listener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int id = v.getId();
                if (id == R.id.update_btn) {
                    MKOLUpdateElement element = (MKOLUpdateElement) v.getTag();
                    // A city that is already complete has its data removed first, so start fetches
                    // it again from scratch.
                    if (element.status == MKOLUpdateElement.FINISHED || element.ratio == 100) {
                        // 删除已下载的数据后重新下载
                        mOffline.remove(element.cityID);
                    }
                    mOffline.start(element.cityID);
                    downloadedAdapter.updateList();
                } else if (id == R.id.delete_btn) {
                    final MKOLUpdateElement element = (MKOLUpdateElement) v.getTag();
                    final DefaultDialog dialog = DialogUitls.createChoiceDlg
                            (OfflineBaiduMapActivity.this, getString(R.string
                                    .comm_confirm_delete), "con_confirm_delete_offline");
                    // Deletion happens only when the dialog's second button is pressed, and the
                    // list is then reloaded.
                    dialog.setSecondBtnTextClickListener((view) -> {
                        dialog.dismiss();
                        mOffline.remove(element.cityID);
                        downloadedAdapter.updateList();
                    });
                    dialog.show();
                }

            }
        };

        class DownHolder {
            public TextView nameText;

            public TextView sizeText;

            public TextView ratioText;

            public ImageView updateBtn;

            public ImageView deleteBtn;

            public MKOLUpdateElement mk;
        }

    }

    /**
     * Starts or resumes the city's download, reloads the downloaded list so the new entry appears,
     * and hides the keyboard left open by the search field.
     */
    public void startDownload(int cityid) {
        mOffline.start(cityid);
        downloadedAdapter.updateList();
        hideInputKeyBoard();
    }

    public void stopDownload(int cityid) {
        // A city ID of -1 skips the pause, but the list is still reloaded.
        if (cityid != -1) {
            mOffline.pause(cityid);
        }
        downloadedAdapter.updateList();
    }

    /**
     * Sizes under 1 MiB are shown as whole kilobytes by integer division, larger ones as megabytes
     * with one decimal; for example 512000 gives 500K and 1572864 gives 1.5M.
     */
    public String formatDataSize(long size) {
        String ret = "";
        if (size < (1024 * 1024)) {
            ret = String.format("%dK", size / 1024);
        } else {
            ret = String.format("%.1fM", size / (1024 * 1024.0));
        }
        return ret;
    }


    /**
     * The offline map is destroyed before the activity's own teardown, and afterwards the
     * empty-text watcher is detached from the search field.
     */
    @Override
    protected void onDestroy() {
        /**
         * 退出时，销毁离线地图模块
         */
        mOffline.destroy();
        super.onDestroy();
        if (searchEdit != null && searchEditTW != null) {
            searchEdit.removeTextChangedListener(searchEditTW);
        }
    }

}
