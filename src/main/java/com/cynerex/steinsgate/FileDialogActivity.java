/*
 * Lists the visible subfolders of a folder, sorted by name, with each one's entry count,
 * modification time and read/write marks, starting from the intent's folder or /mnt/sdcard.
 * listDirectory rebuilds the title, the adapter rows and the parallel paths list on each call,
 * creating the folder if it is missing. Clicks move down and back moves up by calling it again. A
 * click looks up paths by row position, so both lists must be built in the same order. Scroll
 * positions are saved per folder when moving down and restored when moving up.
 */
package com.cynerex.steinsgate;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.crunchyroll.gv.steinsgate.game.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import unnamed.StringTable;

public class FileDialogActivity extends ListActivity {
	
	/**
	 * rootPath and secondaryRootPath are two spellings of the top folder; at either one, no parent
	 * row is added.
	 */
	private String currentPath = "/mnt/sdcard";
	private String rootPath = "/mnt/sdcard";
	private String secondaryRootPath = "/sdcard";
	private ArrayList displayNames = null;
	private ArrayList names = null;
	private ArrayList dates = null;
	/**
	 * Holds the parent folder first when that row is shown, then each subfolder's path in name
	 * order, matching the rows.
	 */
	private ArrayList paths = null;
	
	TextView titleView;
	
	private ArrayList<HashMap<String, Object>> rows;
	private String parentPath;
	
	/**
	 * Maps the folder that was showing when a child was opened to the position that was clicked.
	 */
	private HashMap<String, Integer> scrollPositions = new HashMap<String, Integer>();
	
	/**
	 * A row with an empty parent stores its name under the adapter's first column, any other row
	 * under its second, so each row fills only one of those two columns.
	 */
	private void addRow(String key, String parent, String item, String datepermission, int img) {
	    HashMap<String, Object> map = new HashMap<String, Object>();
	    if (parent.equalsIgnoreCase("")) {
	      map.put(StringTable.get(359), key);
	    } else {
	      map.put(StringTable.get(252), key);
	    }
	    map.put(StringTable.get(1661), item);
	    map.put(StringTable.get(1662), datepermission);
	    map.put(StringTable.get(1663), img);    
	    rows.add(map);
	}
	  
	private void listDirectory(String dir)
	{	
		// A shorter path means moving up, e.g. from /mnt/sdcard/a/b to /mnt/sdcard/a.
		boolean goingUp = dir.length() < currentPath.length();
		// Read before parentPath is reassigned, so when moving up it finds the position saved for
		// the folder now being entered.
		Integer scrollPosition = (Integer)scrollPositions.get(parentPath);
		Logger.getLogger(getClass().getName()).log(Level.SEVERE, StringTable.get(1659) + parentPath);		    
		titleView.setText(dir);
		currentPath = dir;
			    
		displayNames = new ArrayList();
		paths = new ArrayList();
		names = new ArrayList();
		dates = new ArrayList();
		rows = new ArrayList();
					
		File dirFile = new File(dir);
				    
		// If listing still fails, files is null and only the parent row, if any, appears.
		if (!dirFile.exists()) {
			dirFile.mkdirs();
		}
				    
		File[] files = dirFile.listFiles();
		
		if (!dir.equals(rootPath) && !dir.equals(secondaryRootPath))
		{
			displayNames.add("上へ");			
		    addRow("上へ", "上へ", "", "", R.drawable.parent);
		    paths.add(dirFile.getParent());
		    parentPath = dirFile.getParent();
		}
				    
		// The three maps share the same keys, so their values come out in the same name order.
		TreeMap<String, String> tree = new TreeMap<String, String>();
		TreeMap<String, String> treeDates = new TreeMap<String, String>();
		TreeMap<String, String> treePath = new TreeMap<String, String>();
					    
		if (files != null)
		    for (File dr : files)
			    if ((dr.isDirectory()) && (!(dr.isHidden())))
			    {
			    	String dirName = dr.getName();
			    	String[] fls = dr.list();
			    	// The child count as text, or a string-table value when the folder cannot be
			    	// listed; the suffix step below parses it as an int.
			    	String entry = fls == null ? StringTable.get(14) : String.valueOf(dr.list().length);
			    	tree.put(dirName, entry);
			    	treePath.put(dirName, dr.getPath());		
			    	// The text reads "yyyy-MM-dd kk:mm:ss | d", then a readable mark or "-", then
			    	// a writable mark or "-".
			    	String t = DateFormat.format("yyyy-MM-dd kk:mm:ss", new Date(dr.lastModified())).toString() + " | d";
			    	String perm = dr.canRead() ? t + StringTable.get(1047) : t + "-";
			    	treeDates.put(dirName, dr.canWrite() ? perm + StringTable.get(1660) : perm + "-");
			}
						    				    
		displayNames.addAll(tree.tailMap("").values());
		names.addAll(tree.tailMap("").keySet());
		paths.addAll(treePath.tailMap("").values());
		dates.addAll(treeDates.tailMap("").values());	    					    					
			    
		SimpleAdapter fileList2 = new SimpleAdapter(this, rows, R.layout.file_dialog_row, new String[] { StringTable.get(359), StringTable.get(252), StringTable.get(1661), StringTable.get(1662), StringTable.get(1663) }, new int[] { R.id.fdrowtext, R.id.fdrowparent, R.id.fdrowitem, R.id.fdrowdperm, R.id.fdrowimage });
			    				    
		for (String keys : tree.tailMap("").keySet())
		{
			// A count below 2 takes one suffix and any other count takes the other, e.g. "1"
			// versus "5".
			String shtml = Integer.parseInt(tree.get(keys).toString()) < 2 ? tree.get(keys).toString() + StringTable.get(1664) : tree.get(keys).toString() + StringTable.get(1665);
			addRow(keys, "", shtml, treeDates.get(keys).toString(), R.drawable.folder);
		}
			    
		fileList2.notifyDataSetChanged();
		setListAdapter(fileList2);
		
		// Going down leaves the list at the top; only an upward move restores a saved position.
		if (scrollPosition != null && goingUp) {
			getListView().setSelection(scrollPosition.intValue());
		}
  }
	  
	@Override
	public final void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		// The result is cancel, carrying the launch intent, unless a later call replaces it.
		setResult(RESULT_CANCELED, getIntent());
		// Must come before setContentView; the custom title layout is applied only when the
		// feature was granted.
		boolean useTitle = requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.file_dialog_main);
		if (useTitle) { getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_bar);}			    
		titleView = ((TextView)findViewById(R.id.myTitle));
		
		InputMethodManager inputManager = (InputMethodManager)getSystemService("input_method");	
		
		Button okButton = (Button)findViewById(R.id.fdButtonOK);
		okButton.setOnClickListener(new FileDialogOkListener(this));
		Button cancelButton = (Button)findViewById(R.id.fdButtonCancel);
		cancelButton.setOnClickListener(new FileDialogCancelListener(this));
		String location = getIntent().getStringExtra(StringTable.get(1666));
		
		listDirectory(location == null ? rootPath : location);		
	}

	@Override
	public final boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back moves to parentPath except at either root spelling. Returning true for every key consumes
		// all keys, including back at the root.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (!currentPath.equals(rootPath)) && (!currentPath.equals(secondaryRootPath))) {
			listDirectory(parentPath);
		}
		
		return true;
	}

	@Override
	protected final void onListItemClick(ListView l, View v, int position, long id) {
		File file = new File((String)paths.get(position));
	
		if (file.isDirectory()) {
			if (file.canRead())
			{
				// Saves the clicked position under the folder being left, which the later upward
				// move reads.
				scrollPositions.put(currentPath, Integer.valueOf(position));				
				listDirectory((String)paths.get(position));
			}
			else
			{
				new AlertDialog.Builder(this).setIcon(R.mipmap.ic_launcher).setTitle("[" + file.getName() + "] " + getText(R.string.cant_read_folder)).setPositiveButton("OK", new NoOpClickListener()).show();
			}
		}
		else {
			v.setSelected(true);
			// Throws a NullPointerException for non-directory entries.
			throw null;
	    }
	}
}
