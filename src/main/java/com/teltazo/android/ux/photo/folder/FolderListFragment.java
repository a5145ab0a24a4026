/*
 * Shows the photo folders of one home account as a paged list, filtered by a time-range spinner, a
 * date picker or a filter broadcast, and sortable by a header tap. Each search path sets criteria
 * on the PhotoSearcher and calls getPicFolder. That runs a local search and redraws through
 * updateUX, and falls back to a cloud request when the result is empty. The cloud reply comes back
 * to handleMessage, which parses it into the same searcher and redraws from page one. The fields
 * pageNo, type, the selected dates and listFolder are shared by all these paths, and listFolder is
 * also the data behind FolderAdapter.
 */
package com.teltazo.android.ux.photo.folder;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.teltazo.android.R;
import com.teltazo.android.app.AppHelper;
import com.teltazo.android.app.FamilyFragment;
import com.teltazo.android.app.NetworkChangeReceiver;
import com.teltazo.android.app.TempData;
import com.teltazo.android.app.Utilities;
import com.teltazo.android.service.cache.PicCache;
import com.teltazo.android.service.photo.PhotoHolder;
import com.teltazo.android.service.photo.PhotoSearcher;
import com.teltazo.android.service.ws.HttpTask;
import com.teltazo.android.service.ws.JSONParse;
import com.teltazo.android.service.ws.URIs;
import com.teltazo.android.ux.photo.HomeFolderActivity;
import com.teltazo.android.ux.photo.PhotoShowBigActivity;
import com.teltazo.android.ux.widget.dialog.DialogUtil;
import com.teltazo.cloud.CloudSession;
import com.teltazo.cloud.vo.VoFormat;
import com.teltazo.cloud.vo.pic.HomeCloudFile;
import com.teltazo.cloud.vo.pic.HomePicCard;
import com.teltazo.cloud.vo.pic.PicCartDetail;
import com.teltazo.cloud.vo.pic.PicCartHeader;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class FolderListFragment extends FamilyFragment {

    public View root;

    /**
     * Static slot that newInstance overwrites on every call, so it holds the most recently created
     * fragment.
     */
    private static FolderListFragment instance;
    /**
     * Copied from the host HomeFolderActivity in onCreateView. It is passed to PhotoSearcher and
     * FolderAdapter and sent as homeAcctNo in the cloud request.
     */
    public Long curHomeAcct;
    public PopupWindow popupWindow;
    private Spinner cloudFolderTimer;
    private ArrayAdapter<String> folderTimerAdapter;
    /**
     * Spinner labels. Code throughout treats the last index (3 with the four entries) as the "pick
     * a date" mode by comparing type with length - 1.
     */
    private String[] folderTimerArray;
    private TextView selectDatetime, selectTitle;
    /**
     * Action sent when the filter icon is tapped. This fragment only listens for
     * getFolderTypeOver, not for this action.
     */
    private String openSearch = "com.teltazo.folder.openseach";
    private String getFolderTypeOver = "com.teltazo.folder.getFolderTypeOver";
    private MyReceiver receiver;
    /**
     * One-based page counter. updateUX appends only the slice for this page, and page 1 clears the
     * list first.
     */
    private int pageNo = 1;    //当前页
    private int pageSize = 10;    //页面大小
    private PhotoSearcher photoSearcher;
    private boolean haveMoreData = true;    //是否开启更多模式
    private ListView folderListView;
    /**
     * Rows currently shown. The same list object is handed to FolderAdapter, so clearing or
     * appending here changes what the adapter draws.
     */
    private List<PicCartHeader> listFolder = new ArrayList<PicCartHeader>();
    private FolderAdapter folderAdapter;
    private TextView turnPageDesc;
    private TextView turnPageBtn;
    private ImageView refreshBtn;
    private View turnPageView;

    private View dateSelectView;
    private View dateSelectSection;
    private ImageView sortIconDown;
    private ImageView sortIconUp;
    /**
     * Chooses which sort icon updateUX shows. sort() toggles it, and getPicFolder resets it to
     * false (ascending) on every new search.
     */
    private boolean sortDescend = false;
    private String code = "all";
    /**
     * Current search type as a string: a spinner position such as "1", or whatever the filter
     * broadcast sends.
     */
    private String type = "0";
    private String keyWord = "";
    /**
     * Label shown in date-pick mode. It starts as the first 10 characters of
     * VoFormat.getMonthStr(-2) and is rebuilt by updateSelectDateString.
     */
    private String selectDate = VoFormat.getMonthStr(-2).substring(0, 10);
    private String selectDateBegin = "";
    private String selectDateEnd = "";
    /**
     * True when the picked range is a whole month, false for a single day. It decides how
     * updateSelectDateString builds the begin and end strings.
     */
    private boolean isMonth = false;
    /**
     * Year, zero-based month (as DatePicker and Calendar use it) and day of the last picked date.
     * The picker reopens at y/m with day 1.
     */
    private int y = 2015;
    private int m = 0;
    private int d = 1;

    /**
     * Stores the map under the "mMap" argument key. HashMap is Serializable, so it can go into the
     * Bundle directly.
     */
    public static FolderListFragment newInstance(HashMap<String, Object> mMap) {
        instance = new FolderListFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("mMap", mMap);
        instance.setArguments(bundle);

        return instance;
    }

    /**
     * 文件夹列表
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.folder_list, null);

        // The host must be a HomeFolderActivity, otherwise this cast throws ClassCastException.
        curHomeAcct = ((HomeFolderActivity) getActivity()).curHomeAcct;

        // 相册中显示相关家庭名称
        CloudSession cs = AppHelper.getCloudSession();
        HomePicCard curHomePicCard = AppHelper.getCloudSession().getHomePicCardByAcct(this.curHomeAcct);
        String familyName = cs.getFamilyName(cs.getCurrentUserInfo().getUserId().longValue(), curHomePicCard);
        // The searcher has to exist before buildTimerSpinnerView below, because that method reads
        // photoSearcher.getType() and getBeginEndDate().
        photoSearcher = new PhotoSearcher(this, curHomeAcct);
        TextView title = (TextView) root.findViewById(R.id.title);
        title.setText("相册 @ " + familyName);

        ImageView filter = (ImageView) root.findViewById(R.id.filter);
        filter.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent sendIntent = new Intent(openSearch);
                getActivity().sendBroadcast(sendIntent);
            }
        });
        cloudFolderTimer = (Spinner) root.findViewById(R.id.cloud_folder_timer);
        // The labels must be built before the view, since the spinner's ArrayAdapter is created
        // over folderTimerArray.
        buildTimerSpinnerData();
        buildTimerSpinnerView();

        // 日期选择
        dateSelectSection = root.findViewById(R.id.date_time_select_ll);
        // Hidden until the first updateUX, which makes the section visible in both of its
        // branches.
        dateSelectSection.setVisibility(View.GONE);
        dateSelectView = root.findViewById(R.id.date_time_select);
        dateSelectView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePick();
            }
        });
        selectDatetime = (TextView) root.findViewById(R.id.selectDatetime);
        selectTitle = (TextView) root.findViewById(R.id.selectTitle);

        folderListView = (ListView) root.findViewById(R.id.folderListView);

        // TURN PAGE VIEW
        turnPageView = getActivity().getLayoutInflater().inflate(R.layout.turn_page_inline, null);
        // Footer is added before setAdapter, the order older ListView versions require. It is
        // non-selectable so row clicks never target it.
        folderListView.addFooterView(turnPageView, null, false);
        turnPageDesc = (TextView) turnPageView.findViewById(R.id.turn_page_desc);
        turnPageDesc.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Tapping the footer text closes the whole host activity, as the "轻触 返回" footer
                // text says.
                getActivity().finish();
            }
        });
        turnPageBtn = (TextView) turnPageView.findViewById(R.id.turn_page_btn);
        turnPageBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The "more" button only shows while updateUX finds more data, so it only reaches
                // pages that still have rows.
                goToNextPage();
            }
        });
        refreshBtn = (ImageView) turnPageView.findViewById(R.id.refreshBtn);
        refreshBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Refresh goes straight to the cloud, skipping the local search, and still passes
                // the network check in searchCloud.
                searchCloud();    //检索云上照片夹
            }
        });

        // The adapter receives the same listFolder instance that updateUX fills, so
        // notifyDataSetChanged is enough to redraw it.
        folderAdapter = new FolderAdapter(curHomeAcct, this, listFolder);
        folderListView.setAdapter(folderAdapter);
        folderListView.setScrollbarFadingEnabled(true);

        View sortTitleView = root.findViewById(R.id.sortTitleView);
        sortTitleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FolderListFragment.this.sort();
            }
        });

        sortIconDown = (ImageView) root.findViewById(R.id.sortIconDown);
        sortIconUp = (ImageView) root.findViewById(R.id.sortIconUp);

        // setSelection can fire onItemSelected at once, which sets type and starts a search that
        // redraws the list. So the adapter, the listener and the views above must exist first.
        cloudFolderTimer.setSelection(photoSearcher.getType());

        return root;

    }

    @Override
    public void onDestroy() {
        // Drops the adapter's cached data and pending requests before the fragment goes away.
        folderAdapter.clearDataCache();
        folderAdapter.cancelRequestQueue();
        // The receiver registered in onCreate is unregistered once; the null check and reset keep
        // a second onDestroy from unregistering twice.
        if (receiver != null) {
            getActivity().unregisterReceiver(receiver);
            receiver = null;
        }
        super.onDestroy();
    }

    /**
     * 显示下一页
     */
    public void goToNextPage() {
        // updateUX then appends the rows from index (pageNo - 1) * pageSize onward, without
        // clearing rows already shown.
        pageNo++;
        updateUX();
    }

    /**
     * 编辑照片夹
     *
     * @param index
     */
    public void eidtPhotoCart(int index) {
        // The folder is handed to EditorActivity through a static TempData field, not through the
        // Intent. index must be a valid position in listFolder. Request code 2002 is the one
        // onActivityResult checks.
        TempData.editingPicCart = this.listFolder.get(index);

        Intent intent = new Intent(getActivity(), EditorActivity.class);
        startActivityForResult(intent, 2002);
    }

    /**
     * 编辑照片夹返回
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 2002: {
                // Redraws only when the editor returns isEditFinish true. The list is not
                // reloaded, so only changes made to the existing folder object appear.
                if (data != null && data.getBooleanExtra("isEditFinish", false)) {
                    folderAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered on the activity with a filter for getFolderTypeOver only. onDestroy
        // unregisters it.
        receiver = new MyReceiver();
        IntentFilter gfilter = new IntentFilter();
        gfilter.addAction(getFolderTypeOver);
        getActivity().registerReceiver(receiver, gfilter);
    }

    /**
     * 大图显示照片
     *
     * @param position      : 照片夹序号
     * @param photoSelected : 点击的照片
     */
    public void showBigPicture(int position, int photoSelected) {
        // Returns silently when the position is past the end or the folder has no details, so
        // nothing opens.
        if (listFolder == null || position >= listFolder.size()) return;
        PicCartHeader picCart = listFolder.get(position);

        List<PicCartDetail> photoGallery = picCart.getCartDetails();
        if (photoGallery == null || photoGallery.isEmpty()) return;

        List<PhotoHolder> photoHolderList = new ArrayList<PhotoHolder>();

        for (int i = 0; i < photoGallery.size(); i++) {
            PicCartDetail d = photoGallery.get(i);

            // A cloud file is looked up for every detail, but only details of file type 1 become
            // PhotoHolders. For types 1, 2, 1 the viewer gets two entries.
            HomeCloudFile cFile = PicCache.getCloudFile(picCart.getHomeAcctNo(),
                    photoGallery.get(i).getFileNo(),
                    photoGallery.get(i).getFileType());

            if (d.getFileType().intValue() == 1) {
                PhotoHolder p = new PhotoHolder();
                p.setcFile(cFile);
                photoHolderList.add(p);
            }
        }

        // The list reaches PhotoShowBigActivity through a static TempData field; only the selected
        // index travels as an Intent extra.
        TempData.photoHolderList = photoHolderList;

        Intent intent = new Intent(getActivity(), PhotoShowBigActivity.class);
        intent.putExtra("photoIndex", photoSelected);
        startActivity(intent);
    }

    public void updateUX() {

        // In date-pick mode (type "3") the label shows the picked date with a hint. Otherwise it
        // shows the first 10 characters of the searcher's begin date, so that string must be at
        // least 10 characters long.
        if (type.equals("" + (folderTimerArray.length - 1))) {
            dateSelectSection.setVisibility(View.VISIBLE);
            selectDatetime.setText(selectDate);
            selectTitle.setText("轻触更改日期");
        } else {
            dateSelectSection.setVisibility(View.VISIBLE);
            String begDate = photoSearcher.getBeginEndDate()[0];
            selectDatetime.setText(begDate.substring(0, 10));
            selectTitle.setText("");
        }

        if (sortDescend) {
            sortIconDown.setVisibility(View.VISIBLE);
            sortIconUp.setVisibility(View.GONE);
        } else {
            sortIconDown.setVisibility(View.GONE);
            sortIconUp.setVisibility(View.VISIBLE);
        }

        // Page 1 starts a fresh listing: old rows and the adapter's cache are dropped before the
        // first slice is added.
        if (pageNo == 1) {
            listFolder.clear();
            folderAdapter.clearDataCache();
        }

        haveMoreData = true;

        List<PicCartHeader> picCarts = photoSearcher.getFolderList();

        if (picCarts == null || picCarts.isEmpty()) {
            haveMoreData = false;
        } else {
            // Copies one page slice from the searcher's full list. With 25 folders, page 2 adds
            // indices 10 to 19, giving 20 rows. Page 3 adds 20 to 24.
            for (int i = (pageNo - 1) * pageSize; i < picCarts.size()
                    && i < pageNo * pageSize; i++) {
                listFolder.add(picCarts.get(i));
            }

            // More data remains only while fewer rows are shown than the searcher holds. In the
            // example, 20 < 25 keeps "more" on, and 25 >= 25 after page 3 turns it off.
            if (listFolder.size() >= picCarts.size()) {
                haveMoreData = false;
            }
        }

        folderAdapter.notifyDataSetChanged();

        // Without more data the footer offers refresh instead of "more". Otherwise it shows loaded
        // / total, such as "相片夹  20 / 25".
        if (!haveMoreData) {
            turnPageDesc.setText("右滑 看相册列表\n轻触 返回");
            refreshBtn.setVisibility(View.VISIBLE);
            turnPageBtn.setVisibility(View.GONE);
        } else {
            refreshBtn.setVisibility(View.GONE);
            turnPageBtn.setVisibility(View.VISIBLE);

            String desc = "相片夹  %s / %s ";
            int tot = picCarts == null ? 0 : picCarts.size();
            desc = String.format(desc, listFolder.size(), tot);

            turnPageDesc.setText(desc);
            turnPageBtn.setText("更多");
        }
    }

    /**
     * Runs a search with whatever criteria were last set on photoSearcher. A failure in the local
     * search or redraw is only printed, and the empty check below still runs.
     */
    private void getPicFolder() {
        sortDescend = false;

        try {
            photoSearcher.searchFolder();
            updateUX();
        } catch (Exception e) {
            e.printStackTrace();
        }

        List<PicCartHeader> picCarts = photoSearcher.getFolderList();

        // An empty local result triggers a cloud fetch. Its reply redraws the list later through
        // handleMessage.
        if (picCarts == null || picCarts.isEmpty()) {
            // load Cloud File
            searchCloud();    //检索云上照片夹
        }
    }

    // ////////////////////////////////////////////////////////////////////////
    // // CLOUD
    // ////////////////////////////////////////////////////////////////////////

    /**
     * 检查网络下搜索云上照片夹；如果网络合适则继续
     */
    public void searchCloud() {
        // When the check returns false nothing is sent here. In the mobile-data case the
        // confirmation dialog's OK button starts doCloudSearch itself.
        boolean hasConnectedNetwork = isNetworkConnecting();
        if (hasConnectedNetwork) {
            doCloudSearch();
        }
    }

    /**
     * 搜索云上照片夹
     */
    public void doCloudSearch() {
        // Shows a loading dialog that handleMessage closes. That happens either for a 51
        // (connection failure) reply or after event 80 is processed on a 50 reply.
        showLoadingDialogView(getActivity(), "加载...");

        httpTask = new HttpTask(URIs.httpsUrls + URIs.FOLDER_getPicInfoByHomeAcct, this);
        // Event 80 is the tag handleMessage switches on to recognise this request's reply.
        httpTask.setEvent(80);

        ArrayList<NameValuePair> paramList = new ArrayList<NameValuePair>();
        paramList.add(new BasicNameValuePair("homeAcctNo", "" + this.curHomeAcct));

        // The request range comes from the searcher's current begin and end dates, the same range
        // the local search used.
        String dates[] = photoSearcher.getBeginEndDate();
        String beginDate = dates[0];
        String endDate = dates[1];
        paramList.add(new BasicNameValuePair("startTime", beginDate));
        paramList.add(new BasicNameValuePair("endTime", endDate));
        httpTask.putParamList(paramList);

        // The request runs on a new thread. Its result is handled in handleMessage with the task
        // in msg.obj.
        new Thread(httpTask).start();
    }

    @Override
    public void handleMessage(Message msg) {
        HttpTask task = (HttpTask) msg.obj;
        if (task == null) return;

        // 50: 请求成功, 51: 连接失败
        if (msg.what == 50) {
            String result = task.getResult();

            try {
                switch (task.getEvent()) {
                    case 80:
                        // checkMessage decides whether the reply is usable. The loading dialog is
                        // closed after this block whether it passed or not.
                        if (JSONParse.checkMessage(getActivity(), result)) {
                            String data = JSONParse.getDataString(result);

                            try {
                                // A successful parse replaces the searcher's folder list, so
                                // paging restarts at page 1 before redrawing.
                                if (photoSearcher.parsePhotoInfo(data)) { // searched
                                    pageNo = 1;
                                    updateUX();
                                }

                                List<PicCartHeader> picCarts = photoSearcher.getFolderList();
                                // The toast reports from the searcher's list after parsing, so an
                                // unchanged earlier result also counts.
                                if (picCarts == null || picCarts.isEmpty()) {
                                    Toast.makeText(getActivity(), "没有相片!", Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(getActivity(), "成功!", Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception e) {
                                Utilities.showWarn(getActivity(), e.getMessage());
                                e.printStackTrace();
                            }
                        }
                        stopLoadingDialog();
                        break;
                    default:
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (msg.what == 51) {
            // A connection failure closes the loading dialog and shows a retry warning, without
            // touching the current list.
            stopLoadingDialog();

            String message = "无法连接服务器, 再试一次";
            Utilities.showWarn(getActivity(), message);
        }
    }

    // ////////////////////////////////////////////////////////////////////////
    // // TIME FRAME
    // ////////////////////////////////////////////////////////////////////////

    public void buildTimerSpinnerView() {
        // Needs buildTimerSpinnerData to have filled folderTimerArray first; ArrayAdapter cannot
        // wrap a null array.
        folderTimerAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, folderTimerArray);
        folderTimerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        cloudFolderTimer.setAdapter(folderTimerAdapter);
        cloudFolderTimer.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                try {

                    /////////////////////////////////////
                    // CODE
                    /////////////////////////////////////

                    code = "ByTime";
                    // The spinner position becomes the search type, for example position 1 gives
                    // "1", and any keyword is cleared.
                    type = "" + position;
                    keyWord = "";

                    // The last entry does not search at once. It goes through showDatePick, which
                    // runs the search itself or after a date is picked.
                    if (position == (folderTimerArray.length - 1)) {
                        showDatePick();
                    } else {
                        // The other entries send code, type and keyWord only, with no dates, and
                        // restart at page 1.
                        Map<String, String> folderSearch = new HashMap<String, String>();
                        folderSearch.put("code", code);
                        folderSearch.put("type", type);
                        folderSearch.put("keyWord", keyWord);
                        photoSearcher.setFolderSearch(folderSearch);
                        pageNo = 1;

                        getPicFolder();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Continues only when the saved search type is the last entry, "pick a date". It then
        // restores the stored begin and end dates and the year and month, so the label and
        // picker match that search.
        if ((folderTimerArray.length - 1) != photoSearcher.getType()) return;

        type = "" + photoSearcher.getType();
        String[] s = photoSearcher.getBeginEndDate();
        // Leaves the date fields untouched when the searcher has no begin/end pair.
        if (s == null || s.length != 2) return;
        selectDateBegin = s[0];
        selectDateEnd = s[1];

        isMonth = true;
        Date dateTag = VoFormat.cvtDate(selectDateBegin);
        // Date.getYear counts from 1900 and getMonth is zero-based, matching DatePicker. A begin
        // date in March 2015 gives y 2015 and m 2.
        y = dateTag.getYear() + 1900;
        m = dateTag.getMonth();

        selectDate = s[0].substring(0, 10);
    }

    private void showDatePick() {
        // Only acts in date-pick mode, when type equals the last spinner index.
        if (!type.equals("" + (folderTimerArray.length - 1))) return;

        // When the current search has no "code" entry, the stored dates are searched at once
        // instead of opening the picker. The map returned by getFolderSearch must not be null
        // here.
        if (photoSearcher.getFolderSearch().get("code") == null) {
            Map<String, String> folderSearch = new HashMap<String, String>();
            folderSearch.put("code", code);
            folderSearch.put("type", type);
            folderSearch.put("keyWord", keyWord);
            folderSearch.put("selectDateBegin", selectDateBegin);
            folderSearch.put("selectDateEnd", selectDateEnd);
            photoSearcher.setFolderSearch(folderSearch);
            pageNo = 1;

            getPicFolder();
            return;
        }

        AlertDialog.Builder builder = DialogUtil.getThemeDialogBuilder(getActivity());

        View view = View.inflate(getActivity(), R.layout.date_time_dialog, null);
        final DatePicker datePicker = (DatePicker) view.findViewById(R.id.date_picker);
        builder.setView(view);
        datePicker.setSpinnersShown(true);
        datePicker.setCalendarViewShown(false);
        // Opens at the stored year and month, always on day 1.
        datePicker.init(y, m, 1, null);
        // The whole-month button reads the picker, rebuilds a one-month range, closes the dialog
        // and searches from page 1.
        builder.setPositiveButton("整月", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                y = datePicker.getYear();
                m = datePicker.getMonth();
                d = datePicker.getDayOfMonth();
                isMonth = true;
                updateSelectDateString();
                dialog.cancel();

                Map<String, String> folderSearch = new HashMap<String, String>();
                folderSearch.put("code", code);
                folderSearch.put("type", type);
                folderSearch.put("keyWord", keyWord);
                folderSearch.put("selectDateBegin", selectDateBegin);
                folderSearch.put("selectDateEnd", selectDateEnd);
                photoSearcher.setFolderSearch(folderSearch);
                pageNo = 1;

                getPicFolder();
            }
        });
        // The single-day button runs the same steps with isMonth false, so the range covers one
        // day.
        builder.setNegativeButton("一天", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                y = datePicker.getYear();
                m = datePicker.getMonth();
                d = datePicker.getDayOfMonth();
                isMonth = false;
                updateSelectDateString();
                dialog.cancel();

                Map<String, String> folderSearch = new HashMap<String, String>();
                folderSearch.put("code", code);
                folderSearch.put("type", type);
                folderSearch.put("keyWord", keyWord);
                folderSearch.put("selectDateBegin", selectDateBegin);
                folderSearch.put("selectDateEnd", selectDateEnd);
                photoSearcher.setFolderSearch(folderSearch);
                pageNo = 1;

                getPicFolder();
            }
        });

        Dialog dialog = builder.create();
        dialog.show();
    }

    private void updateSelectDateString() {
        Calendar month = Calendar.getInstance();
        // clear() zeroes all fields, including the time, so each range starts at midnight.
        month.clear();

        if (isMonth) {
            // For y 2015, m 2 the label is "2015年  3月", and the range runs from March 1 00:00 to
            // April 1 00:00.
            selectDate = "" + y + "年  " + (m + 1) + "月";
            month.set(y, m, 1);
            selectDateBegin = VoFormat.cvtDateTimeStr(month.getTime());
            month.add(Calendar.MONTH, 1);
            selectDateEnd = VoFormat.cvtDateTimeStr(month.getTime());
        } else {
            selectDate = "" + y + "年  " + (m + 1) + "月 " + (d) + "日";
            // Calendar.add rolls over into the next month or year. December 31 gives an end of
            // January 1 of the following year.
            month.set(y, m, d);
            selectDateBegin = VoFormat.cvtDateTimeStr(month.getTime());
            month.add(Calendar.DAY_OF_YEAR, 1);
            selectDateEnd = VoFormat.cvtDateTimeStr(month.getTime());
        }
    }

    public void buildTimerSpinnerData() {
        // Entry order matters: index 3, the last, is the date-pick mode that other methods test
        // with length - 1.
        folderTimerArray = new String[]{"今      天 ", "本      月", "上     月", "选取日期"};
    }

    // ////////////////////////////////////////////////////////////////////////
    // MISC
    // ////////////////////////////////////////////////////////////////////////

    public boolean isNetworkConnecting() {
        // When the cached flag says disconnected, the status is refreshed once before showing the
        // no-connection dialog.
        if (!AppHelper.isConnected) {
            NetworkChangeReceiver.refreshNetworkStatus(getActivity());
            if (!AppHelper.isConnected) {
                Utilities.showNoConnectDialog(getActivity());
                return false;
            }
        }

        // On mobile data without consent the user is asked first, and this call returns false. OK
        // sets enableMobile to true, so later checks pass without asking, and it starts the
        // search.
        if (!AppHelper.isWifi && (!AppHelper.enableMobile)) {
            String tips = String.format("移动 %s 网络下, 可下载图片 ？", AppHelper.mobileNetworkName);
            DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    AppHelper.enableMobile = true;
                    doCloudSearch();
                }

            };
            DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }

            };

            Utilities.dialog(getActivity(), tips, okListener, cancelListener);
            return false;
        }

        return true;
    }

    public void sort() {
        // Sorts the searcher's full list, then rebuilds from page 1 so the shown slice follows the
        // new order.
        sortDescend = !sortDescend;
        photoSearcher.sortFolder(sortDescend);
        pageNo = 1;
        updateUX();
    }

    /**
     * 接收筛选条件结果并重新检索照片夹
     */
    private class MyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Stores code, type and keyWord, but the map passed to the searcher holds only "type".
            // A type of "today" clears the search criteria instead by passing null.
            if (intent.getAction().equals(getFolderTypeOver)) {
                code = intent.getExtras().getString("code");
                type = intent.getExtras().getString("type");
                keyWord = intent.getExtras().getString("keyWord");

                Map<String, String> folderSearch = new HashMap<String, String>();
                folderSearch.put("type", type);
                if (type != null && type.equals("today")) {
                    photoSearcher.setFolderSearch(null);
                } else {
                    photoSearcher.setFolderSearch(folderSearch);
                }
                // Each filter result restarts at page 1 and runs getPicFolder, which may fall back
                // to the cloud.
                pageNo = 1;
                getPicFolder();
            }
        }

    }

}
