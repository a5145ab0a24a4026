/*
 * EditorActivity shows the files of the cart in TempData.editingPicCart as a grid where the user
 * marks up to nine photos, and the marked paths live in TempData.editing_file_list. Tapping the
 * delete label builds a transaction whose detail is the cart id followed by comma-separated cart
 * line numbers, and sends it on a background HttpTask. handleMessage removes the same lines from
 * the local cart once the server accepts. backpage returns result code 2002 with isEditFinish and
 * clears both TempData fields, so they must be set before onCreate runs.
 */
package com.teltazo.android.ux.photo.folder;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltazo.android.R;
import com.teltazo.android.app.AppHelper;
import com.teltazo.android.app.FamilyActivity;
import com.teltazo.android.app.TempData;
import com.teltazo.android.app.Utilities;
import com.teltazo.android.service.trans.ExeTransactionTask;
import com.teltazo.android.service.ws.HttpTask;
import com.teltazo.android.service.ws.JSONParse;
import com.teltazo.android.service.ws.URIs;
import com.teltazo.android.ux.photo.browser.ImgCallBack;
import com.teltazo.android.ux.photo.folder.navigator.FileTraversal;
import com.teltazo.android.ux.photo.folder.navigator.Util;
import com.teltazo.cloud.vo.pic.HomeCloudFile;
import com.teltazo.cloud.vo.pic.PicCartDetail;
import com.teltazo.cloud.vo.transaction.TransactionPush;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class EditorActivity extends FamilyActivity{

	GridView imgGridView;
	EditorAdapter editorAdapter;
	private TextView selectCount;
	TransactionPush transactionPush;
	List<String> filecontent;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.folder_editor);
		
		// If the cart yields no traversal, an empty list lets the adapter and click handler run on
		// zero items.
		FileTraversal ft = Util.cvtFileTraversal(TempData.editingPicCart);
		if(ft != null){
			filecontent = ft.filecontent;
		}else{
			filecontent = new ArrayList<String>();
		}
		
		ImageView back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				backpage(false);
			}
			
		});
		
		TextView title = (TextView)findViewById(R.id.title);
		title.setText("编辑");
		
		selectCount = (TextView) findViewById(R.id.selectCount);
		// The label shows the count of marked files and carries the delete listener, so it is
		// refreshed after each tap.
		showSelectImageCout();
		
		imgGridView = (GridView) findViewById(R.id.gridView1);
		editorAdapter = new EditorAdapter(this, filecontent, onItemClickClass);
		imgGridView.setAdapter(editorAdapter);
		
		
		
	}
	
	/**
	 *选中数量显示
	 */
	public void showSelectImageCout(){
		// With nothing marked the label is the bare delete text; with three marked it reads
		// "删除(3)".
		if (TempData.editing_file_list.size() == 0) {
			selectCount.setText("删除");
		} else {
			selectCount.setText("删除(" + TempData.editing_file_list.size() + ")");
		}
		// Each refresh replaces the previous listener, so repeated calls do not stack deletes.
		selectCount.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				deltetfiles();
			}
		});
	}
	
	public void deltetfiles(){
		showLoadingDialogView(this, "编辑... ");
		long curHomeAcct = TempData.editingPicCart.getHomeAcctNo();
		long cartId = TempData.editingPicCart.getCartId();
		String lns = "";
		if(TempData.editing_file_list.isEmpty()){//删除所有
			lns = ","+0;
		}else{
			List<PicCartDetail> data = TempData.editingPicCart.getCartDetails();
			for(int i=0; i<TempData.editing_file_list.size(); i++){
				String s = TempData.editing_file_list.get(i);
				HomeCloudFile cf = Util.cvtHomeCloudFile(s);
				// Each marked path is turned back into a cloud file and matched by file number
				// against every cart line, so a file on two lines contributes both line numbers.
				for(PicCartDetail d: data){
					if(cf.getFileNo().longValue()==d.getFileNo().longValue()){
						lns+= "," + d.getCartLineNo();
					}
				}
			}
		}
		
		// Kept in a field because handleMessage executes this same push locally after the server
		// confirms.
		transactionPush = new TransactionPush();
		transactionPush.setHomeAcctNo(curHomeAcct);
		transactionPush.setTransType(1);
		transactionPush.setTransDetail(cartId+lns);
		transactionPush.setTransDesc("DEL Cart");
		transactionPush.setCreateId(AppHelper.getCloudSession().getCurrentUserInfo().getUserId());
		transactionPush.setCreateDate(new Date());
		
		httpTask = new HttpTask(URIs.TRANS_SUBMIT, this);
		// Event 202 tags this request so that handleMessage acts only on the delete submit.
		httpTask.setEvent(202);
		ArrayList<NameValuePair> param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair("homeAcctNo", transactionPush.getHomeAcctNo()+""));
		param.add(new BasicNameValuePair("transType", transactionPush.getTransType()+""));
		param.add(new BasicNameValuePair("transDesc", transactionPush.getTransDesc()));
		param.add(new BasicNameValuePair("transDetail", transactionPush.getTransDetail()));
		param.add(new BasicNameValuePair("createId", transactionPush.getCreateId() + ""));
		httpTask.putParamList(param);
		// The request runs off the UI thread, and its reply comes back through handleMessage.
		new Thread(httpTask).start();
	}
	
	/**
	 * isEditFinish is true only after a confirmed delete; clearing the selection and cart here
	 * means the next editor starts with nothing marked.
	 */
	public void backpage(Boolean isEdit){
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putBoolean("isEditFinish", isEdit);
		intent.putExtras(bundle);
		setResult(2002, intent);
		finish();
		AppHelper.cleanMemory();
		TempData.editing_file_list.clear();
		TempData.editingPicCart = null;
	}
	
	
	/**
	 * Unchecking restores full opacity and drops the path; checking dims the cell to alpha 150 and
	 * adds the path.
	 */
	EditorAdapter.OnItemClickClass onItemClickClass = new EditorAdapter.OnItemClickClass() {
		@SuppressWarnings("deprecation")
		@Override
		public void OnItemClick(View v, int Position, CheckBox checkBox, ImageView imageView) {
			String filapath = filecontent.get(Position);
			
			if (checkBox.isChecked()) {
				checkBox.setChecked(false);
				imageView.setAlpha(255);
				TempData.editing_file_list.remove(filapath);
			} else {
				// With nine already marked the tap is ignored and the label is not refreshed.
				if (TempData.editing_file_list.size() == 9) {
					return;
				} else {
					try {
						imageView.setAlpha(150);
						checkBox.setChecked(true);
						// An empty path still shows as checked but is not added to the selection.
						if (filapath != null && !"".equals(filapath)) {
							TempData.editing_file_list.add(filapath);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			showSelectImageCout();
		}
	};
	
	ImgCallBack imgCallBack = new ImgCallBack() {
		public void resultImgCall(ImageView imageView, Bitmap bitmap) {
			imageView.setImageBitmap(bitmap);
		}
	};
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key goes through backpage, so it returns the same result and cleans up like the
		// back button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backpage(false);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	
	@Override
	public void handleMessage(Message msg) {
		// The dialog is closed before any check, so it is dismissed on failures too.
		stopLoadingDialog();
		HttpTask task = (HttpTask) msg.obj;
		if (task == null) 
			return;
		// Code 50 carries a server reply and 51 a connection failure; other codes are ignored.
		if (msg.what == 50) {
			String result = task.getResult();
			try {
				if (task.getEvent() == 202
						&& JSONParse.checkMessage(this, result)){
					// Mirrors the request: an empty selection clears every line, otherwise
					// matching lines are collected first and removed after the loop, because
					// removing during the for-each would break the iteration.
					if(TempData.editing_file_list.isEmpty()){//删除所有
						TempData.editingPicCart.getCartDetails().clear();
					}else{
						List<PicCartDetail> data = TempData.editingPicCart.getCartDetails();
						List<PicCartDetail> dataRemove = new ArrayList<PicCartDetail>();
						for(int i=0; i<TempData.editing_file_list.size(); i++){
							String s = TempData.editing_file_list.get(i);
							HomeCloudFile cf = Util.cvtHomeCloudFile(s);
							for(PicCartDetail d: data){
								if(cf.getFileNo().longValue()==d.getFileNo().longValue()){
									dataRemove.add(d);
								}
							}
						}
						data.removeAll(dataRemove);
					}
					
					// The confirmed push is executed locally before returning with isEditFinish
					// set to true.
					new ExeTransactionTask() {}.execute(transactionPush);
					backpage(true);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (msg.what == 51) {
			Utilities.showWarn(this, "无法连接服务器, 再试一次");
		}
	}
	
	/**
	 * Unchecks its box and drops its path from the shared selection, without changing alpha or the
	 * label.
	 */
	class ImgOnclick implements android.view.View.OnClickListener {
		public ImgOnclick(String filepath, CheckBox checkBox) {
			this.filepath = filepath;
			this.checkBox = checkBox;
		}
		String filepath;
		CheckBox checkBox;
		@Override
		public void onClick(View v) {
			checkBox.setChecked(false);
			TempData.editing_file_list.remove(filepath);
		}
	}
	
}
