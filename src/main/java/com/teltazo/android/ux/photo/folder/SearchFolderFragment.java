/*
 * Builds the left search panel: a keyword box and lists of tappable items grouped by folder name
 * and by a "hot" period. Each item is built from a map with lable, icon, iconSelect, code and type
 * entries. Tapping an item highlights it and restores the previously highlighted one through
 * tempSelectView and tempIconGray, then acts on its code. ByName opens ImgFileListActivity for the
 * folder in type. ByTime broadcasts the selection and then the openSearch action that
 * FolderMainFragment listens for. Any other code shows a toast.
 */
package com.teltazo.android.ux.photo.folder;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.teltazo.android.R;
import com.teltazo.android.app.AppHelper;
import com.teltazo.android.app.FamilyFragment;
import com.teltazo.android.ux.photo.HomeFolderActivity;
import com.teltazo.android.ux.photo.folder.navigator.ImgFileListActivity;
import com.teltazo.cloud.security.AuthorizationChecker;
import com.teltazo.cloud.vo.family.HomeAccount;
import com.teltazo.cloud.vo.pic.HomeCloudFolder;
import com.teltazo.cloud.vo.pic.HomePicCard;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchFolderFragment extends FamilyFragment{
	private LinearLayout showSearchViewByTime;
	private LinearLayout showSearchViewByName;
	private LinearLayout showSearchViewByHot;
	private EditText keyWord;
	private ImageView toSearch;
	public Long curHomeAcct;
	public HomePicCard curHomePicCard;
	public HomeAccount homeAccount;
	/**
	 * Broadcast action that carries a ByTime selection as code, type and keyWord extras.
	 */
	private String getFolderTypeOver = "com.teltazo.folder.getFolderTypeOver";
	/**
	 * Matches the action FolderMainFragment registers for; receiving it opens the sliding menu's
	 * left panel.
	 */
	private String openSearch = "com.teltazo.folder.openseach";
	/**
	 * Code of the most recently tapped item, written before the click handler branches on it.
	 */
	private String code;
	/**
	 * Currently highlighted item and its gray icon resource, kept so the next tap on a different
	 * item can reset it to the plain look.
	 */
	private View tempSelectView = null;
	private int  tempIconGray = 0;  
	public final String INPUT_METHOD_SERVICE = "input_method";
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){ 
		View root = inflater.inflate(R.layout.folder_search_left, null);
		// The cast requires the host activity to be a HomeFolderActivity; any other host throws
		// ClassCastException here.
		curHomeAcct = ((HomeFolderActivity)this.getActivity()).curHomeAcct;

		curHomePicCard = AppHelper.getCloudSession().getHomePicCardByAcct(curHomeAcct);

		showSearchViewByName = (LinearLayout) root.findViewById(R.id.showSearchViewByName);
		showSearchViewByHot = (LinearLayout) root.findViewById(R.id.showSearchViewByHot);
		keyWord = (EditText) root.findViewById(R.id.keyword);
		toSearch = (ImageView) root.findViewById(R.id.toSearch);
		
		// An empty or blank keyword does nothing; any other keyword only shows a toast.
		toSearch.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	String val = keyWord.getText().toString().trim();
            	if("".equals(val)){
            		
            	}else{
	            	Toast.makeText(getActivity(), "此服务，暂不提供!", 0).show();
            	}
            }
        });
		buildSearchViewByName(root);
		buildSearchViewByHot(root);
		return root;
		
	}
	
	/**
	 * Every time entry has code ByTime, so tapping one broadcasts its type (for example "0" or
	 * "1") instead of opening a folder.
	 */
	public void buildSearchViewByTime(View root){
		List<Map<String,String>> listData = new ArrayList<Map<String,String>>();
		Map<String,String> map0  = new HashMap<String,String>();
		map0.put("lable", "今天  "+"");
		map0.put("icon","2131165507");
		map0.put("iconSelect","2131165509");
		map0.put("code", "ByTime") ;
		map0.put("type", "0");
		listData.add(map0);
		
		Map<String,String> map1  = new HashMap<String,String>();
		map1.put("lable", "本月 ");
		map1.put("icon","2131165507");
		map1.put("iconSelect","2131165509");
		map1.put("code", "ByTime") ;
		map1.put("type", "1");
		listData.add(map1);
		
		Map<String,String> map2  = new HashMap<String,String>();
		map2.put("lable", "今年  "+"(27)");
		map2.put("icon","2131165507");
		map2.put("iconSelect","2131165509");
		map2.put("code", "ByTime") ;
		map2.put("type", "year");
		
		Map<String,String> map3  = new HashMap<String,String>();
		map3.put("lable", "2013 年"+" (67)");
		map3.put("icon","2131165507");
		map3.put("iconSelect","2131165509");
		map3.put("code", "ByTime") ;
		map3.put("type", "2013");
		if(listData.isEmpty()) return;
		showSearchViewByTime.removeAllViews();
		for(int i=0;i<listData.size();i++){
			View itemView = this.buildSearchItemView(listData.get(i));
			showSearchViewByTime.addView(itemView);
		}
		
	}
	/**
	 * Lists one item per browseable folder, labelled with the name and image count (e.g. a folder
	 * named Trip with 12 images shows "Trip 12"), with folderLevel0 as its type. A card with no
	 * folders gets a single placeholder item whose type is "test".
	 */
	public void buildSearchViewByName(View root){
		
		 List<Map<String,String>> listData = new ArrayList<Map<String,String>>();
		List<HomeCloudFolder> folderList = curHomePicCard.getCloudFolder();
		if(folderList ==null || folderList.isEmpty()){
			Map<String,String> map  = new HashMap<String,String>();
			map.put("lable", "测试");
			map.put("icon","2131165682");
			map.put("iconSelect","2131165684");
			map.put("code", "ByName") ;
			map.put("type", "test");
			listData.add(map);
		}else{
			for(HomeCloudFolder fObj : folderList){
				if(!AuthorizationChecker.isFolderBrowseable(fObj)) continue;
				Map<String,String> map  = new HashMap<String,String>();
				map.put("lable", fObj.getFolderName()+" "+fObj.getImageCount());
				map.put("icon","2131165682");
				map.put("iconSelect","2131165684");
				map.put("code", "ByName") ;
				map.put("type", fObj.getFolderLevel0());
				listData.add(map);
			}
			
		}
		
		// Returning on an empty list leaves any item views already in the panel in place.
		if(listData.isEmpty()) return;
		showSearchViewByName.removeAllViews();
		for(int i=0;i<listData.size();i++){
			View itemView = this.buildSearchItemView(listData.get(i));
			showSearchViewByName.addView(itemView);
		}
	}
	
	/**
	 * Hot entries use code ByHot, which has no branch in the click handler, so tapping one shows
	 * the toast.
	 */
	public void buildSearchViewByHot(View root){
		List<Map<String,String>> listData = new ArrayList<Map<String,String>>();
		
		Map<String,String> map1a  = new HashMap<String,String>();
		map1a.put("lable", "本周 - "+7);
		map1a.put("icon","2131165672");
		map1a.put("iconSelect","2131165674");
		map1a.put("code", "ByHot") ;
		map1a.put("type", "week");
		
		Map<String,String> map1  = new HashMap<String,String>();
		map1.put("lable", "本月 - "+30);
		map1.put("icon","2131165672");
		map1.put("iconSelect","2131165674");
		map1.put("code", "ByHot") ;
		map1.put("type", "month");
		listData.add(map1);
		
		Map<String,String> map2  = new HashMap<String,String>();
		map2.put("lable", "今年 - "+120);
		map2.put("icon","2131165672");
		map2.put("iconSelect","2131165674");
		map2.put("code", "ByHot") ;
		map2.put("type", "year");
		if(listData.isEmpty()) return;
		showSearchViewByHot.removeAllViews();
		for(int i=0;i<listData.size();i++){
			View itemView = this.buildSearchItemView(listData.get(i));
			showSearchViewByHot.addView(itemView);
		}
		
	}
	/**
	 * Inflates one item row. The icon values are parsed as drawable resource ids: the row starts
	 * with the gray one and switches to iconSelect when tapped.
	 */
	public View buildSearchItemView(Map<String,String> mMap){
		final View itemView = this.getActivity().getLayoutInflater().inflate(R.layout.folder_search_item, null);
		final TextView lable = (TextView)itemView.findViewById(R.id.typelable);
		lable.setText(""+mMap.get("lable"));
		final ImageView icon = (ImageView)itemView.findViewById(R.id.icon);
		
		// If either icon value fails to parse, the row is still returned with its label but has no
		// icon and no click listener.
		try{
			final int grayIcon = Integer.parseInt(mMap.get("icon"));// is gray
			final int selectIcon = Integer.parseInt(mMap.get("iconSelect"));//selected icon
			icon.setImageResource(grayIcon);
			// Concatenating with "" turns a missing code or type into the text "null", which
			// matches no branch below.
			final String mCode = ""+mMap.get("code");
			final String mType = ""+mMap.get("type");
			itemView.setOnClickListener(new View.OnClickListener() {
	            public void onClick(View v) {
	            	code = mCode;
	            	itemView.setBackgroundResource(R.drawable.table_red_bg);
	            	lable.setTextColor(getResources().getColor(R.color.white));
	            	icon.setImageResource(selectIcon);
	            	// restore the previously selected item
	            	if(tempSelectView!=null  && tempSelectView!=itemView ){
	            		
	            		// The previous item goes back to a transparent background and dark text,
	            		// and gets its gray icon back from tempIconGray.
	            		tempSelectView.setBackgroundResource(R.drawable.table_transparent_bg);
	            		TextView mLable = (TextView)tempSelectView.findViewById(R.id.typelable);
	            		mLable.setTextColor(getResources().getColor(R.color.black_simple));
	            		ImageView mIcon = (ImageView)tempSelectView.findViewById(R.id.icon);
	            		mIcon.setImageResource(tempIconGray);
	            	}
	            	// Stored after the reset so that tapping the same item twice does not reset
	            	// it.
	            	tempSelectView = itemView ;
	            	tempIconGray = grayIcon;
	            	if("ByName".equals(code)){
	            		Intent intent = new Intent(getActivity(),ImgFileListActivity.class);
	            		intent.putExtra("curHomeAcct", curHomeAcct);
	            		intent.putExtra("folderLevel0", mType);
                		startActivity(intent);
	            	}else if("ByTime".equals(code)){
	            		Intent sendIntent = new Intent(getFolderTypeOver);
	            		sendIntent.putExtra("code", mCode);
	            		sendIntent.putExtra("type", mType);
	            		sendIntent.putExtra("keyWord", "");
	            		// The keyword box is cleared to match the empty keyWord extra just sent.
	            		keyWord.setText("");
	            		getActivity().sendBroadcast(sendIntent);
	            		// Sent after the selection broadcast, so the folder type change is
	            		// broadcast before the panel action.
	            		Intent sendColseIntent = new Intent(openSearch);
		            	getActivity().sendBroadcast(sendColseIntent); 
	            	}else{
	            		Toast.makeText(getActivity(), "此服务，暂不提供!", 0).show();
	            	}
	            }
	        });
		}catch(Exception e){
			e.printStackTrace();
		}
		return itemView;
	}
}
