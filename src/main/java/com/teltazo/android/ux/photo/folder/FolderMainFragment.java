/*
 * Hosts a sliding menu whose left panel shows a SearchFolderFragment and whose center shows a
 * FolderListFragment. onCreate registers a receiver for the openSearch action, onCreateView builds
 * the menu and swaps both fragments in, and onDestroy unregisters the receiver. When the action
 * arrives, the receiver slides the left panel open.
 */
package com.teltazo.android.ux.photo.folder;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.teltazo.android.R;
import com.teltazo.android.ux.widget.SlidingMenu;

import java.util.HashMap;

public class FolderMainFragment extends Fragment{
	SlidingMenu mSlidingMenu;  
	FolderListFragment centerFragment;
	SearchFolderFragment leftFragment;
	public DisplayMetrics dm;
	/**
	 * Same action string that SearchFolderFragment broadcasts after a ByTime item is picked;
	 * receiving it calls showLeft.
	 */
	private String openSearch = "com.teltazo.folder.openseach";
	private MyReceiver receiver; 
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		receiver = new MyReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(openSearch);
		// Registered on the activity here and unregistered in onDestroy, so the receiver lives as
		// long as the fragment instance does.
		getActivity().registerReceiver(receiver, filter);
	}
	@Override
	public void onResume() {
		super.onResume();
	}
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){ 
		View root = inflater.inflate(R.layout.folder_sliding_fragment, null);
		dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Left panel width is half the screen width, e.g. 1080 px wide gives a 540 px panel.
		int diyW = dm.widthPixels/2;
		mSlidingMenu = (SlidingMenu)root.findViewById(R.id.slidingMenu);
		mSlidingMenu.setLeftView(getActivity().getLayoutInflater().inflate(R.layout.folder_left_frame, null), diyW);
		mSlidingMenu.setCenterView(getActivity().getLayoutInflater().inflate(R.layout.folder_center_frame, null));
		// Both child fragments go into one transaction, so they are committed together.
		FragmentTransaction t = this.getActivity().getSupportFragmentManager().beginTransaction();
		leftFragment = new SearchFolderFragment();
		t.replace(R.id.left_frame, leftFragment);
		
		HashMap<String,Object> map = new HashMap<String,Object>();
		FolderListFragment fragment=new FolderListFragment();
	    // newInstance is called through a throwaway instance with an empty argument map.
	    centerFragment = fragment.newInstance(map);
		t.replace(R.id.center_frame, centerFragment);
		t.commit();
		return root;

	}
	
	public void showLeft(){
		mSlidingMenu.showLeftView();
	}
	public void showLeftView(){
		mSlidingMenu.showLeftView(); 
	}
	public void setUnableViewH(int hight){
		mSlidingMenu.setUnableViewH(hight);
	}
	@Override
	public void onDestroy() {
		// Unregistering a receiver that is not registered throws IllegalArgumentException;
		// catching it lets super.onDestroy still run.
		try{
			getActivity().unregisterReceiver(receiver);
		}catch(java.lang.IllegalArgumentException e){
			e.printStackTrace();
		}catch(Exception e){
			e.printStackTrace();
		}
		super.onDestroy();
	}
	private class MyReceiver extends BroadcastReceiver { 
		@Override 
		public void onReceive(Context context, Intent intent) { 
			if(intent.getAction().equals(openSearch)){
				showLeft();
			}
		} 
	} 
	
}
