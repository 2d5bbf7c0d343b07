/*
 * Shows a list of FTPFile entries in a ListView using three kinds of row: back, directory and
 * file. Callers fill the list with addFtpFile and clear, and set the root flag. When the flag is
 * false, a back row takes position 0 and every file index moves up by one. getView asks
 * getItemViewType for the row kind, inflates a new row or reuses a recycled one with its holder,
 * then fills in the name, cut to 20 characters, and for files the size in whole kilobytes.
 */
package com.smile.android.wristbanddemo.utility;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.smile.android.wristbanddemo.R;

import java.util.ArrayList;

import org.apache.commons.net.ftp.FTPFile;

public class FtpFileDataAdapter extends BaseAdapter {

	/**
	 * These constants also serve as view type indices, so they must stay within 0 to
	 * getViewTypeCount() - 1.
	 */
	public final static int FTP_TYPE_BACK = 0;
	public final static int FTP_TYPE_DIRECTORY = 1;
	public final static int FTP_TYPE_FILE = 2;
	
	Context mContext;
	private ArrayList<FTPFile> mFtpFiles;
	private LayoutInflater mInflator;
	/**
	 * Starts as true, so no back row is shown until a caller passes false.
	 */
	private boolean isRootDirectory = true;
	
	static class ViewHolderBack {
		ImageView ivBack;
	}
	static class ViewHolderDirectory {
		TextView tvName;
	}
	static class ViewHolderFile {
		TextView tvName;
		TextView tvSize;
	}
	
	public FtpFileDataAdapter(Context context) {
		super();
		mContext = context;
		mFtpFiles = new ArrayList<FTPFile>();
		mInflator=LayoutInflater.from(this.mContext);
	}
	
	public void setIsRootDirectory(boolean isRoot) {
		isRootDirectory = isRoot;
	}
	
	public boolean getIsRootDirectory() {
		return isRootDirectory;
	}
	
	public void addFtpFile(FTPFile file) {
		mFtpFiles.add(file);
	}
	
	public void clear() {
		mFtpFiles.clear();
	}
	
	@Override
	public int getItemViewType(int position) {
		// Outside the root, position 3 maps to mFtpFiles.get(2), because position 0 is the back
		// row.
		if (isRootDirectory) {
			if (mFtpFiles.get(position).isDirectory()) {
				return FTP_TYPE_DIRECTORY;
			} else {
				return FTP_TYPE_FILE;
			}
		} else {
			// Outside the root directory, position 0 is the "back" entry
			if (position == 0) {
				return FTP_TYPE_BACK;
			} else {
				if (mFtpFiles.get(position-1).isDirectory()) {
					return FTP_TYPE_DIRECTORY;
				} else {
					return FTP_TYPE_FILE;
				}
			}
		}
	}

	@Override
	public int getCount() {
		if (isRootDirectory) {
			return mFtpFiles.size();
		} else {
			// The extra slot is the back row, so three files outside the root give a count of 4.
			return mFtpFiles.size() + 1;
		}
	}

	@Override
	public Object getItem(int position) {
		if (isRootDirectory)
			return mFtpFiles.get(position);
		else {
			// The back row has no FTPFile behind it, so callers must handle a null item.
			if (position == 0)
				return null;
			else
				return mFtpFiles.get(position - 1);
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override 
    public int getViewTypeCount() {
        // This must match the three FTP_TYPE values, so the ListView only recycles a row into a
        // position of the same type.
        return 3; 
    }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	    int type = getItemViewType(position);
	    ViewHolderBack holderBack = null;
	    ViewHolderDirectory holderDirectory = null;
	    ViewHolderFile holderFile = null;
	    
	    // Rows are inflated with a null parent, so they are not attached to the list here.
	    if (convertView == null) {
	    	switch(type) {
	    	case FTP_TYPE_BACK:
	    		convertView = mInflator.inflate(R.layout.listitem_ftp_back_data, null);
		        holderBack = new ViewHolderBack();
		        convertView.setTag(holderBack);
	    		break;
	    	case FTP_TYPE_DIRECTORY:
	    		convertView = mInflator.inflate(R.layout.listitem_ftp_directory_data, null);
	    		holderDirectory = new ViewHolderDirectory();
	    		holderDirectory.tvName = (TextView) convertView.findViewById(R.id.tvFtpDirectory);
	    		convertView.setTag(holderDirectory);
	    		break;
	    	case FTP_TYPE_FILE:
	    		convertView = mInflator.inflate(R.layout.listitem_ftp_file_data, null);
	    		holderFile = new ViewHolderFile();
	    		holderFile.tvName = (TextView) convertView.findViewById(R.id.tvFtpName);
	    		holderFile.tvSize = (TextView) convertView.findViewById(R.id.tvFtpSize);
		        convertView.setTag(holderFile);
	    		break;
	    	}
	    } else {
	    	// Reuse depends on the ListView passing back a row of the same view type, so the tag
	    	// cast matches the holder class.
	    	switch(type) {
	    	case FTP_TYPE_BACK:
	    		holderBack = (ViewHolderBack) convertView.getTag();
	    		break;
	    	case FTP_TYPE_DIRECTORY:
	    		holderDirectory = (ViewHolderDirectory) convertView.getTag();
	    		break;
	    	case FTP_TYPE_FILE:
	    		holderFile = (ViewHolderFile) convertView.getTag();
	    		break;
	    	}
	    }
	    
	    switch(type) {
	    case FTP_TYPE_BACK:
	    	// The back row layout is static, so nothing is bound here.
	    	break;
    	case FTP_TYPE_DIRECTORY:
    		FTPFile listDirectory = null;
    		if (isRootDirectory)
    			listDirectory = (FTPFile)mFtpFiles.get(position);
    		else
    			listDirectory = (FTPFile)mFtpFiles.get(position - 1);
    		String directoryName = listDirectory.getName();
    		// A 25-character name becomes its first 20 characters followed by "...".
    		if (directoryName.length() > 20)
    			directoryName = directoryName.substring(0, 20) + "...";
    		holderDirectory.tvName.setText(directoryName);
    		break;
	    case FTP_TYPE_FILE:
	    	FTPFile listFile = null;
	    	if (isRootDirectory)
    			listFile = (FTPFile)mFtpFiles.get(position);
    		else
    			listFile = (FTPFile)mFtpFiles.get(position - 1);
    		String fileName = listFile.getName();
    		if (fileName.length() > 20)
    			fileName = fileName.substring(0, 20) + "...";
		    holderFile.tvName.setText(fileName);
		    // Integer division rounds down, so 1500 bytes shows as 1KB and anything under 1024
		    // bytes shows as 0KB.
		    holderFile.tvSize.setText(listFile.getSize()/1024 + "KB");
	    	break;
	    }
	    
	    return convertView;
	}

}
