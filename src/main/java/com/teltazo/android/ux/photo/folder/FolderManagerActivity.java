/*
 * Shows the photo folders of one home account as a grid and lets users with edit rights create or
 * rename folders. onCreate reads curHomeAcct from the launching intent and turns each browseable
 * folder of the account's HomePicCard into a row map in listdata for FolderManagerAdapter.
 * creatorPop feeds updateFolderName or createNewFolder, which post an HttpTask on a new thread
 * tagged with event 82 or 81. handleMessage receives the reply and applies it to the card, the
 * grid rows and the saved photo info, then sets isUpdate. backpage returns isUpdate to the caller
 * as a result extra.
 */
package com.teltazo.android.ux.photo.folder;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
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
import com.teltazo.android.ux.photo.folder.navigator.ImgFileListActivity;
import com.teltazo.cloud.CloudSession;
import com.teltazo.cloud.security.AuthorizationChecker;
import com.teltazo.cloud.vo.pic.HomeCloudFolder;
import com.teltazo.cloud.vo.pic.HomePicCard;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class FolderManagerActivity extends FamilyActivity {
	GridView listView;
	/**
	 * Defaults to true; onCreate overwrites it with AuthorizationChecker's answer for this account
	 * and the current user.
	 */
	private boolean  isEditable = true;
	private Long curHomeAcct;
	private HomePicCard curHomePicCard;
	private HomeCloudFolder selectedFolder;
	FolderManagerAdapter listAdapter;
	/**
	 * Row keys are filecount, imgpath, filename, folderLevel0 and folderIndex. folderIndex is the
	 * folder's position in the card list, and it can differ from the row position because
	 * unbrowseable folders get no row: card folders [hidden, B] give row 0 a folderIndex of "1".
	 */
	List<HashMap<String, String>> listdata = new ArrayList<HashMap<String, String>>();
	/**
	 * Row position last passed to showFolderImage or showFolderDesc; the rename reply updates this
	 * row.
	 */
	private int selectedFolderIdx = 0;
	private FolderCreatorPop creatorPop;
	/**
	 * Sent back by backpage so the caller knows folders changed.
	 */
	private Boolean isUpdate=false;
	/**
	 * Holds the requested rename until the server confirms it; handleMessage copies these into
	 * selectedFolder on success.
	 */
	private String pendingFolderName;
	private String pendingFolderLevel1;
	private String pendingFolderLevel2;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.folder_manager);
		Intent intent = getIntent();
		// getExtras() is dereferenced directly, so the launching intent must carry extras, with
		// curHomeAcct among them.
		curHomeAcct = intent.getExtras().getLong("curHomeAcct");
		CloudSession cs = AppHelper.getCloudSession();
		curHomePicCard = AppHelper.getCloudSession().getHomePicCardByAcct(curHomeAcct);
		isEditable = (AuthorizationChecker.isFolderEditable(curHomeAcct, cs.getCurrentUserInfo().getUserId()));
		String familyName = cs.getFamilyName(cs.getCurrentUserInfo().getUserId(),curHomePicCard);
		ImageView back = (ImageView) this.findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	backpage(false);
            }
        });
        TextView title = (TextView) this.findViewById(R.id.title);
        title.setText(familyName+"\n云相册");
        // dm is not declared here; it is taken from FamilyActivity.
        creatorPop = new FolderCreatorPop(this, dm);
        final ImageView creator = (ImageView) this.findViewById(R.id.folder_creator);
		creator.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	// Opens the popup with no name and both levels set to "0".
            	creatorPop.showWindow(null, "0", "0");
            }
        });
		// Users without edit rights lose the create button, and the tips text is replaced.
		if(!isEditable){
			creator.setVisibility(View.GONE);
			TextView tips = (TextView)this.findViewById(R.id.tips_folder_edit);
			tips.setText("选择相册 可浏览更多图片");				
		}
		listView = (GridView) this.findViewById(R.id.listView1);
		List<HomeCloudFolder> folder = curHomePicCard.getCloudFolder();;
		if(folder!=null){
			for (int i = 0; i < folder.size(); i++) {
				if(AuthorizationChecker.isFolderBrowseable(folder.get(i))) {
					HashMap<String, String> map;
					map = new HashMap<String, String>();
					int cnt = 0;
					// A null image count is shown as zero, giving the label "0张".
					if(folder.get(i).getImageCount()!=null)
						cnt = (folder.get(i).getImageCount());
					map.put("filecount", cnt+"张"); 
					String fileNo = curHomePicCard.getCloudFolderImageFile(folder.get(i).getFolderLevel0());
					// The cover path is "<account>/<fileNo>", or null when the card has no image
					// file for the folder.
					map.put("imgpath",(fileNo==null)?null:(curHomeAcct+"/"+fileNo));
					map.put("filename",folder.get(i).getFolderName());
					map.put("folderLevel0",folder.get(i).getFolderLevel0());
					map.put("folderIndex", ""+i);
					listdata.add(map);
				}
			}
		}
		listAdapter = new FolderManagerAdapter(this,listdata);
		listView.setAdapter(listAdapter);
	}

	
	/**
	 * Reached from both the back button and the back key; the isEdit argument is not read. Returns
	 * result code 2113 with the isUpdate extra.
	 */
	public void backpage(Boolean isEdit) {
		Intent intent=new Intent();    
		intent.putExtra("isUpdate",isUpdate);
		this.setResult(2113, intent);
		this.finish();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backpage(false);
			// Returning true consumes the back key, so the default finish is skipped in favor of
			// backpage.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * folderIndex is a row position in listdata. The folder is handed on by its folderLevel0, not
	 * by card index.
	 */
	public void showFolderImage(int folderIndex) {
		this.selectedFolderIdx = folderIndex;
		String folderLevel0 = listdata.get(folderIndex).get("folderLevel0");
		Intent intent = new Intent(this, ImgFileListActivity.class);
		intent.putExtra("curHomeAcct", this.curHomeAcct);
		intent.putExtra("folderLevel0", folderLevel0);
		startActivity(intent);
	}

	public void showFolderDesc(int folderIndex) {
		// The row position is recorded before the edit-rights check, so non-editors still update
		// it.
		this.selectedFolderIdx = folderIndex;
		if(!isEditable){
			return;
		}
		// Converts the row to the card index stored in onCreate; a missing or unparsable value
		// falls back to 0.
		String folderIdx = listdata.get(folderIndex).get("folderIndex");
		int idx = 0;
		if(folderIdx!=null){
			try{
				idx = Integer.parseInt(folderIdx);
			}catch(Exception e){
			}
		}
		selectedFolder = null;
		List<HomeCloudFolder> folder = curHomePicCard.getCloudFolder();
		// The size check keeps a stale index from throwing; an out-of-range index ends in the
		// toast below.
		if(folder!=null&&folder.size()>idx){
			selectedFolder = folder.get(idx);
		}
		if(selectedFolder == null){
			Toast.makeText(this, "请选择相册!", 0).show();
			return;
		}
		this.creatorPop.showWindow(selectedFolder.getFolderName(), selectedFolder.getFolderLevel1(),
								selectedFolder.getFolderLevel2());
	}

	/**
	 * Relies on showFolderDesc having set selectedFolder. The local folder takes the new values
	 * only once the server accepts the change.
	 */
	public void updateFolderName(String newFolderName, String folderLevel1, String folderLevel2){
		// selectedFolder must already have been set by showFolderDesc, because its level0,
		// hVersion, imageCount and updateComment are sent below.
		this.showLoadingDialogView(this, "发布中... ");
		pendingFolderName = newFolderName;
		pendingFolderLevel1 = folderLevel1;
		pendingFolderLevel2 = folderLevel2;
		
		// Event 82 lets handleMessage recognise the reply as a rename. The request runs on its own
		// thread, and the reply comes back through handleMessage.
		httpTask = new HttpTask(URIs.httpsUrls+URIs.FOLDER_changePicFolderName, this);
		httpTask.setEvent(82);
		ArrayList<NameValuePair> param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair("homeAcctNo", ""+this.curHomeAcct));
		param.add(new BasicNameValuePair("folderName", newFolderName));
		param.add(new BasicNameValuePair("folderLevel1", folderLevel1));
		param.add(new BasicNameValuePair("folderLevel2", folderLevel2));
		param.add(new BasicNameValuePair("folderLevel0", selectedFolder.getFolderLevel0()));
		param.add(new BasicNameValuePair("hVersion", ""+selectedFolder.getHversion()));
		param.add(new BasicNameValuePair("imageCount", ""+selectedFolder.getImageCount()));
		param.add(new BasicNameValuePair("updateComment", selectedFolder.getUpdateComment()));
		httpTask.putParamList(param);
		new Thread(httpTask).start();
	}
	
	public void createNewFolder(String newFolderName, String folderLevel1, String folderLevel2){
		this.showLoadingDialogView(this, "发布中... ");
		// Event 81 marks the reply as a folder creation; no local state is stored before sending,
		// because the reply itself carries the new folders.
		httpTask = new HttpTask(URIs.httpsUrls+URIs.FOLDER_createNewPicFolder, this);
		httpTask.setEvent(81);
		ArrayList<NameValuePair> param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair("homeAcctNo", ""+this.curHomeAcct));
		param.add(new BasicNameValuePair("folderName", newFolderName));
		param.add(new BasicNameValuePair("folderLevel1", folderLevel1));
		param.add(new BasicNameValuePair("folderLevel2", folderLevel2));
		// The creator is recorded as the current session user.
		param.add(new BasicNameValuePair("createId", ""+AppHelper.getCloudSession().getCurrentUserInfo().getUserId()));
		httpTask.putParamList(param);
		new Thread(httpTask).start();
	}
	
	public void updateUX() {
	}

	@Override
	public void handleMessage(Message msg) {
		HttpTask task = (HttpTask)msg.obj;
		if (task==null) return;
		if (msg.what == 50) {
			String result = task.getResult();
			try {
				switch (task.getEvent()) {
					// folder renamed
					case 82: {
						this.stopLoadingDialog();
						// checkMessage decides whether the server accepted the request; on
						// rejection the local folder and grid keep their old values.
						if(JSONParse.checkMessage(this, result)){
								selectedFolder.setFolderName(pendingFolderName);
								selectedFolder.setFolderLevel1(pendingFolderLevel1);
								selectedFolder.setFolderLevel2(pendingFolderLevel2);
								// Only the row's filename is refreshed; the levels live only on
								// the HomeCloudFolder.
								HashMap<String, String> map = listdata.get(this.selectedFolderIdx);
								map.put("filename",selectedFolder.getFolderName());
								listAdapter.notifyDataSetChanged();
								isUpdate = true;
								try{
									// Failure to parse or save the returned photo info is
									// reported, but the local rename and isUpdate stay in place.
									String data = JSONParse.getDataString(result);
									Map<String, Object> info = CloudPullPhoto.parsePhotoInfo(data);
									CloudPullPhoto.savePhotoInfo(info);
								}catch (Exception e) {
									Utilities.showErr(this, e.getMessage());
									e.printStackTrace();
								}
								
						}
						
					}break;
					// folder created
					case 81: {
						this.stopLoadingDialog();
						if(JSONParse.checkMessage(this, result)){
							try {
								String data = JSONParse.getDataString(result);
								Map<String, Object> info = CloudPullPhoto.parsePhotoInfo(data);
								// Each returned folder is appended to both the grid data and the
								// cached card, its tile keeping its folder and its card index. New
								// entries start with zero images and no cover.
								List<HomeCloudFolder> folder = (List<HomeCloudFolder>) info.get("syncCloudFoldersInfo");
								if(folder!=null){
									for (int i = 0; i < folder.size(); i++) {
										HashMap<String, String> map;
										map = new HashMap<String, String>();
										map.put("filecount", "0张"); 
										map.put("imgpath", null);
										map.put("filename",folder.get(i).getFolderName());
										map.put("folderLevel0",folder.get(i).getFolderLevel0());
										listdata.add(map);
										curHomePicCard.appendHomeCloudFolder(folder.get(i));
										// The index is read after the append, so it points at the
										// folder just added: a card that held 5 folders gives the
										// new tile "5".
										map.put("folderIndex", ""+(curHomePicCard.getCloudFolder().size()-1));
									}
									listAdapter.notifyDataSetChanged();
									// The grid and the saved photo info are updated only when the
									// reply lists folders.
									CloudPullPhoto.savePhotoInfo(info);
								}
								// Set after any accepted reply, even one that returned no folder
								// list.
								isUpdate = true;
							}catch (Exception e) {
								Utilities.showErr(this, e.getMessage());
								e.printStackTrace();
							}
						}						
					}break;
					}
			
			} catch (Exception e) {
				// An exception thrown inside the switch closes the dialog but shows nothing to the
				// user.
				this.stopLoadingDialog();
				e.printStackTrace();
			}
		} else if (msg.what == 51) {
			this.stopLoadingDialog();
			Utilities.showErr(this, "无法连接服务器, 再试一次");
		}
	}
	
}
