package com.teltazo.android.ux.photo.folder.navigator;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * One folder or date group: its title, its files ("acct/fileNo", "acct/fileNo^type" or local
 * paths), the cover key and the file count. Passed between screens under the "data" extra.
 */
public class FileTraversal implements Parcelable {

	public String filename;
	public List<String> filecontent = new ArrayList<String>();
	public String imagepath;
	public int filecount;

	public FileTraversal() {
	}

	private FileTraversal(Parcel in) {
		filename = in.readString();
		in.readStringList(filecontent);
		imagepath = in.readString();
		filecount = in.readInt();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(filename);
		dest.writeStringList(filecontent);
		dest.writeString(imagepath);
		dest.writeInt(filecount);
	}

	public static final Parcelable.Creator<FileTraversal> CREATOR = new Parcelable.Creator<FileTraversal>() {
		@Override
		public FileTraversal createFromParcel(Parcel in) {
			return new FileTraversal(in);
		}

		@Override
		public FileTraversal[] newArray(int size) {
			return new FileTraversal[size];
		}
	};
}
