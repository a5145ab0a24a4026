/*
 * Lists the photo groups of one cloud folder for a home account, reading them from the local
 * PicService store and asking the cloud when the local query yields no rows. onCreate derives a
 * starting time range from the folder's update date. The spinner listener then drives reloads
 * through getPicFolder, which refills listdata and locallist in the same order so that a grid
 * position maps to the item passed to ImgsActivity. The last spinner entry switches to a custom
 * range that showDatePick and updateSelectDateString build. Cloud responses arrive in
 * handleMessage, which replaces the list and may save the cloud data locally.
 */
package com.teltazo.android.ux.photo.folder.navigator;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.teltazo.android.R;
import com.teltazo.android.app.AppHelper;
import com.teltazo.android.app.FamilyActivity;
import com.teltazo.android.app.Utilities;
import com.teltazo.android.service.sync.CloudPullPhoto;
import com.teltazo.android.service.ws.HttpTask;
import com.teltazo.android.service.ws.JSONParse;
import com.teltazo.android.service.ws.URIs;
import com.teltazo.cloud.CloudSession;
import com.teltazo.cloud.vo.VoFormat;
import com.teltazo.cloud.vo.family.HomeAccount;
import com.teltazo.cloud.vo.pic.HomeCloudFolder;
import com.teltazo.cloud.vo.pic.HomeCloudFolderDetail;
import com.teltazo.cloud.vo.pic.HomePicCard;
import com.teltazo.sqlite.service.PicService;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ImgFileListActivity extends FamilyActivity implements
		AdapterView.OnItemClickListener {

	private static final String TAG = "ImgFileListActivity";

	public HomePicCard curHomePicCard;
	public HomeAccount homeAccount;
	public Long curHomeAcct;
	/**
	 * Title shown when no cloud folder matches folderLevel0; onCreate replaces it with that
	 * folder's own name.
	 */
	private String foldName = "测试";
	ImgFileListAdapter listAdapter;
	GridView listView;
	/**
	 * Row maps for the grid adapter, keyed filecount, imgpath and filename. The list is cleared
	 * and refilled in place, so the adapter created in onCreate keeps seeing the same list object.
	 */
	List<HashMap<String, String>> listdata = new ArrayList<HashMap<String, String>>();
	List<HomeCloudFolderDetail> folderDetailList;
	/**
	 * Parallel to listdata: entry i is the item opened when grid row i is tapped, so both lists
	 * must be rebuilt together.
	 */
	List<FileTraversal> locallist;
	private Spinner cloudFolderTimer;
	private String[] folderTimerArray;
	private ArrayAdapter<String> folderTimerAdapter;

	private TextView selectDatetime;
	private View dateSelectView;
	private View dateSelectSection;
	/**
	 * Stays null until the first selection is handled; showDatePick uses null to recognise the
	 * initial type-2 selection made from onCreate.
	 */
	private String code = null;
	/**
	 * Selected spinner position: 0 and 1 load ranges by month offset, and the last position uses
	 * selectDateBegin and selectDateEnd.
	 */
	private int type = 0;

	/**
	 * Label is the first ten characters of VoFormat.getMonthStr(-2) until updateSelectDateString
	 * sets one.
	 */
	private String selectDate = VoFormat.getMonthStr(-2).substring(0, 10);
	private String selectDateBegin = "";
	private String selectDateEnd = "";
	private boolean isMonth = false;
	/**
	 * Picker state: y defaults to the current year, m is the zero-based Calendar month and d the
	 * day; onCreate may move y and m to the folder's update date.
	 */
	private int y = Calendar.getInstance().get(Calendar.YEAR);
	private int m = 0;
	private int d = 1;
	private String folderLevel0;
	PicService picService;
	Util util;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setTheme(R.style.AppTheme);

		setContentView(R.layout.folder_imgfile_list);
		Intent intent = this.getIntent();
		// The starting activity must supply both extras; curHomeAcct selects the pic card and
		// folderLevel0 the folder within it.
		curHomeAcct = intent.getExtras().getLong("curHomeAcct");
		folderLevel0 = intent.getExtras().getString("folderLevel0");

		CloudSession cs = AppHelper.getCloudSession();
		curHomePicCard = AppHelper.getCloudSession().getHomePicCardByAcct(
				curHomeAcct);
		String familyName = cs.getFamilyName(cs.getCurrentUserInfo()
				.getUserId().longValue(), curHomePicCard);

		this.homeAccount = curHomePicCard.getHomeAccount();

		ImageView back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				backpage(false);
			}
		});

		TextView title = (TextView) findViewById(R.id.title);
		HomeCloudFolder hcf = curHomePicCard
				.getCloudFolderByLevel0(folderLevel0);
		if (hcf != null)
			foldName = hcf.getFolderName();
		title.setText(foldName);

		TextView secondTitle = (TextView) findViewById(R.id.secondTitle);
		secondTitle.setText("【" + familyName + "】");

		listView = (GridView) this.findViewById(R.id.listView1);

		util = new Util(this);
		picService = new PicService(this);

		// Pick the starting range from the folder's update date. A date inside the previous-month
		// window selects type 1. An older date selects type 2 with isMonth set and m taken from
		// that date. Otherwise type stays 0.
		String dateFlag = VoFormat.getMonthStr(0);
		if (hcf != null && hcf.getUpdateDate() != null) {
			Calendar month = Calendar.getInstance();
			month.clear();
			month.setTime(hcf.getUpdateDate());
			y = month.get(Calendar.YEAR);

			if (hcf.getUpdateDate().before(VoFormat.getMonthFlag())
					&& hcf.getUpdateDate().after(
							VoFormat.getMonthFlag(-1))) {
				dateFlag = VoFormat.getMonthStr(-1);
				type = 1;
			} else if (hcf.getUpdateDate().before(VoFormat.getMonthFlag(-1))) {
				dateFlag = VoFormat.cvtDateTimeStr(VoFormat
						.getMonthFlag(hcf.getUpdateDate()));

				type = 2;
				isMonth = true;
				m = month.get(Calendar.MONTH);
			}
		}

		// This first load passes a start value and null as the end; the spinner callback triggered
		// at the end of onCreate then reloads with a bounded range.
		folderDetailList = picService.getFolderDetailList(curHomeAcct,
				folderLevel0, dateFlag, null);
		locallist = util.cvtFolderList(folderDetailList);
		if (locallist != null) {
			for (int i = 0; i < locallist.size(); i++) {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("filecount", locallist.get(i).filecount + "张");
				map.put("imgpath", locallist.get(i).imagepath);
				map.put("filename", locallist.get(i).filename);
				listdata.add(map);
			}
		}
		listAdapter = new ImgFileListAdapter(this, listdata);
		listView.setAdapter(listAdapter);
		listView.setOnItemClickListener(this);

		cloudFolderTimer = (Spinner) findViewById(R.id.cloud_folder_timer);
		buildTimerSpinnerData();
		buildTimerSpinnerView();

		dateSelectSection = findViewById(R.id.date_time_select_ll);
		dateSelectSection.setVisibility(View.GONE);
		dateSelectView = findViewById(R.id.date_time_select);
		dateSelectView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDatePick();
			}
		});

		selectDatetime = (TextView) findViewById(R.id.selectDatetime);

		TextView content_update_btn = (TextView) findViewById(R.id.content_update_btn);
		content_update_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				getPicFolderFromCloud();
			}
		});

		// The listener is already attached, and the spinner reports its initial selection to it.
		// That call triggers the first reload, or for type 2 the showDatePick shortcut, which
		// use the views above.
		if (type != 2)
			code = "all";
		cloudFolderTimer.setSelection(type);
	}

	/**
	 * position indexes locallist directly, which relies on listdata and locallist being built in
	 * the same loop order.
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(this, ImgsActivity.class);
		intent.putExtra("foldName", foldName);
		Bundle bundle = new Bundle();
		bundle.putParcelable("data", locallist.get(position));
		intent.putExtras(bundle);
		startActivity(intent);
	}

	public void backpage(Boolean isEdit) {
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.backpage(false);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Local data comes first; the cloud request is made only when the local query produced no
	 * rows.
	 */
	private void getPicFolder() {
		getPicFolderFromClient();
		if (listdata.isEmpty())
			getPicFolderFromCloud();
	}

	private void getPicFolderFromClient() {
		// Month offsets shift with type: type 0 gives 0 and 1, type 1 gives -1 and 0. The last
		// spinner position overrides both with the picked range.
		String beginDate = VoFormat.getMonthStr(0 - type);
		String endDate = VoFormat.getMonthStr(1 - type);

		if (type == (folderTimerArray.length - 1)) {
			beginDate = selectDateBegin;
			endDate = selectDateEnd;
		}

		// Clearing before the query means an empty result leaves the grid empty, which makes
		// getPicFolder fall through to the cloud.
		listdata.clear();
		folderDetailList = picService.getFolderDetailList(curHomeAcct,
				folderLevel0, beginDate, endDate);
		if (folderDetailList != null && !folderDetailList.isEmpty()) {
			locallist = util.cvtFolderList(folderDetailList);
			if (locallist != null) {
				for (int i = 0; i < locallist.size(); i++) {
					HashMap<String, String> map = new HashMap<String, String>();
					// Here the count comes from filecontent.size() and the preview from its first
					// entry, whereas onCreate and handleMessage use filecount and imagepath.
					map.put("filecount", locallist.get(i).filecontent.size()
							+ "张");
					map.put("imgpath", locallist.get(i).filecontent.get(0) == null ? null
							: locallist.get(i).filecontent.get(0));
					map.put("filename", locallist.get(i).filename);
					listdata.add(map);
				}
			}
		}

		// Always runs, so an emptied list is redrawn too and the date section follows the current
		// type.
		updateUX();
	}

	private void getPicFolderFromCloud() {
		// handleMessage closes this dialog first, whatever the outcome.
		showLoadingDialogView(this, "加载... ");
		String beginDate = VoFormat.getMonthStr(0 - type);
		String endDate = VoFormat.getMonthStr(1 - type);

		if (type == (folderTimerArray.length - 1)) {
			beginDate = selectDateBegin;
			endDate = selectDateEnd;
		}

		// httpTask runs on its own thread; its result comes back through handleMessage, which
		// accepts it only for event 80.
		httpTask = new HttpTask(URIs.httpsUrls
				+ URIs.FOLDER_getPicInfoByHomeAcct, this);
		httpTask.setEvent(80);
		ArrayList<NameValuePair> param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair("homeAcctNo", "" + curHomeAcct));
		param.add(new BasicNameValuePair("folderFlag", folderLevel0));
		param.add(new BasicNameValuePair("startTime", beginDate));
		param.add(new BasicNameValuePair("endTime", endDate));
		httpTask.putParamList(param);
		new Thread(httpTask).start();
	}

	public void updateUX() {
		// The date section appears only for the last spinner position and shows the label from
		// updateSelectDateString.
		if (type == (folderTimerArray.length - 1)) {
			dateSelectSection.setVisibility(View.VISIBLE);
			selectDatetime.setText(selectDate);
		} else {
			dateSelectSection.setVisibility(View.GONE);
		}
		// listdata is changed in place, so notifying the adapter is enough to redraw the grid.
		listAdapter.notifyDataSetChanged();
	}

	@Override
	public void handleMessage(Message msg) {
		// Dismissed before the null check, so the early return does not leave the dialog up.
		stopLoadingDialog();
		HttpTask task = (HttpTask) msg.obj;
		if (task == null) {
			return;
		}

		// 50: request succeeded, 51: connection failed
		if (msg.what == 50) {
			String result = task.getResult();
			try {
				if ((task.getEvent() == 80)
						&& JSONParse.checkMessage(ImgFileListActivity.this,
								result)) {
					String data = JSONParse.getDataString(result);

					int clientSize = 0;
					int cloudSize = 0;

					try {
						if (folderDetailList != null && !folderDetailList.isEmpty()) {
							clientSize = folderDetailList.size();
						}
						
						Map<String, Object> info = CloudPullPhoto
								.parsePhotoInfo(data);
						@SuppressWarnings("unchecked")
						List<HomeCloudFolderDetail> detail = (List<HomeCloudFolderDetail>) info
								.get("syncCloudFolderDetailsInfo");
						
						if (detail != null && !detail.isEmpty()) {
							cloudSize = detail.size();
						}
						// Cloud data is saved locally only when it has more folder details than
						// the last local result. For example, 5 from the cloud against 3 local is
						// saved, but 3 against 5 is not. The shown list is replaced with the cloud
						// data either way.
						if (cloudSize > clientSize) {
							CloudPullPhoto.savePhotoInfo(info);
							Log.i(TAG, "savePhotoInfo = " + cloudSize);
						}
						
						// folderDetailList now holds the cloud result, so the next comparison uses
						// its size.
						folderDetailList = detail;
						listdata.clear();
						locallist = util.getFolderListFromCloud(detail);
						if (locallist != null) {
							for (int i = 0; i < locallist.size(); i++) {
								HashMap<String, String> map = new HashMap<String, String>();
								map.put("filecount",
										locallist.get(i).filecount + "张");
								map.put("imgpath", locallist.get(i).imagepath);
								map.put("filename", locallist.get(i).filename);
								listdata.add(map);
							}
						}

						updateUX();

						// A response with no details still clears the grid; then the first toast
						// is shown instead of the second.
						if (cloudSize == 0) {
							Toast.makeText(this, "没有相片!", Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(this, "成功!", Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						Utilities.showWarn(this, e.getMessage());
						e.printStackTrace();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (msg.what == 51) {
			Utilities.showWarn(this, "无法连接服务器, 再试一次");
		}
	}

	public void buildTimerSpinnerView() {
		folderTimerAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, folderTimerArray);
		folderTimerAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		cloudFolderTimer.setAdapter(folderTimerAdapter);
		cloudFolderTimer
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						// type is set before loading because the range helpers read it.
						type = position;
						// The last entry opens the picker instead of loading; the load happens
						// when a dialog button is pressed.
						if (position == (folderTimerArray.length - 1)) {
							showDatePick();
						} else {
							ImgFileListActivity.this.getPicFolder();
						}
					}

					public void onNothingSelected(AdapterView<?> parent) {
						// nothing to do here...
					}
				});
	}

	// 数据准备
	public void buildTimerSpinnerData() {
		// The code treats the last index, 2, as the custom date range, so adding entries moves
		// that index.
		folderTimerArray = new String[] { "本      月", "上     月", "选取日期" };
	}

	// ========= date time picker ===================
	private void showDatePick() {

		// code is set only once, in onCreate or here. Only a type-2 initial spinner selection
		// skips the dialog and loads the month computed in onCreate.
		if (type == 2 && code == null) {
			code = "all";
			updateSelectDateString();
			ImgFileListActivity.this.getPicFolder();
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View view = View.inflate(this, R.layout.date_time_dialog, null);
		final DatePicker datePicker = (DatePicker) view
				.findViewById(R.id.date_picker);
		builder.setView(view);

		datePicker.setSpinnersShown(true);
		datePicker.setCalendarViewShown(false);

		// The picker always starts on day 1 of the stored month.
		datePicker.init(y, m, 1, null);

		// Positive button loads the whole picked month; the day read here is stored but not used
		// for the range.
		builder.setPositiveButton("整月", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				y = datePicker.getYear();
				m = datePicker.getMonth();
				d = datePicker.getDayOfMonth();
				isMonth = true;

				updateSelectDateString();

				dialog.cancel();
				ImgFileListActivity.this.getPicFolder();
			}
		});

		// Negative button loads only the picked day.
		builder.setNegativeButton("一天", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				y = datePicker.getYear();
				m = datePicker.getMonth();
				d = datePicker.getDayOfMonth();
				isMonth = false;

				updateSelectDateString();

				dialog.cancel();
				ImgFileListActivity.this.getPicFolder();
			}
		});
		Dialog dialog = builder.create();
		dialog.show();
	}

	private void updateSelectDateString() {
		Calendar month = Calendar.getInstance();
		// clear() zeroes the time fields, so both bounds fall at midnight.
		month.clear();
		// Month mode runs from day 1 of month m to day 1 of the next month. For m = 11, add rolls
		// the end into month 0 of year y + 1. The label adds 1 because Calendar months start at 0.
		if (isMonth) {
			selectDate = y + "年  " + (m + 1) + "月";
			month.set(y, m, 1);
			selectDateBegin = VoFormat.cvtDateTimeStr(month.getTime());
			month.add(Calendar.MONTH, 1);
			selectDateEnd = VoFormat.cvtDateTimeStr(month.getTime());
		} else {
			selectDate = y + "年  " + (m + 1) + "月 " + d + "日";
			month.set(y, m, d);
			selectDateBegin = VoFormat.cvtDateTimeStr(month.getTime());
			month.add(Calendar.DATE, 1);
			selectDateEnd = VoFormat.cvtDateTimeStr(month.getTime());
		}
	}
}
