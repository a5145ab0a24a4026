/*
 * Reuses the parent's cell building and adds click and long-click listeners on each bind, so they
 * carry the current position. context must be a FolderManagerActivity, or the cast fails when the
 * cell is clicked.
 */
package com.teltazo.android.ux.photo.folder;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.teltazo.android.ux.photo.folder.navigator.ImgFileListAdapter;

import java.util.HashMap;
import java.util.List;

/**
 * The folder cells of ImgFileListAdapter for FolderManagerActivity: a click browses the folder, a
 * long click opens its name editor.
 */
public class FolderManagerAdapter extends ImgFileListAdapter {

	public FolderManagerAdapter(Context context, List<HashMap<String, String>> listdata) {
		super(context, listdata);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((FolderManagerActivity) context).showFolderImage(position);
			}
		});
		view.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				((FolderManagerActivity) context).showFolderDesc(position);
				// Returning true consumes the long click, so the plain click listener does not
				// also fire.
				return true;
			}
		});
		return view;
	}
}
