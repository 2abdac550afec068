/*
 * List screen that inserts 20 profile rows through the content resolver on every creation, then
 * shows the rows whose _id ends in 1, with _id and name on two lines each. insertTestRows must run
 * before showList because it sets the contentResolver field that showList reads.
 */
package com.zaltatro.common.database.test;

import android.app.ListActivity;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.widget.SimpleCursorAdapter;

import java.util.ArrayList;

public class TestDatabaseActivity extends ListActivity {
	
	private static Context appContext;
	private SimpleCursorAdapter listAdapter = null;
	private Cursor cursor = null;
	private ContentResolver contentResolver = null;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appContext = this;
        
        insertTestRows();
        showList();
    }
    
    public void insertTestRows(){
    	contentResolver = getContentResolver();
    	ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
    	ContentProviderOperation o = null;
    	ContentValues [] cv = new ContentValues[20];
    	ContentValues values = null;
    	// Row i gets the name i followed by _test, from 0_test to 19_test.
    	for(int i=0; i<20; i++){
    		o = ContentProviderOperation.newInsert(ProfileContract.profileClassUri)
    						.withValue("name", i+"_test").build();
    		ops.add(o);
    		values = new ContentValues();
    		values.put("name", i+"_test");
    		cv[i] = values;
    		
    	}
    	// One bulkInsert call hands all 20 value sets to the provider for profileClassUri.
    	contentResolver.bulkInsert(ProfileContract.profileClassUri, cv);
    	
    }
    
    public void showList(){
    	cursor = contentResolver.query(ProfileContract.profileClassUri, 
    			new String[] {"_id", "name"}, null, null, null);
    	
    	if (cursor != null) {
    		cursor.close();
    	}
    	// LIKE compares the text form of the integer _id, so ids 1, 11, 21 and so on match; each
    	// launch adds 20 rows, so the list grows.
    	String selection = "_id LIKE '%1'";
    	cursor = contentResolver.query(ProfileContract.profileClassUri, 
    			new String[] {"_id", "name"}, selection, null, null);
    	
    	// Managing the cursor ties its life to the activity, which deactivates and closes it.
    	startManagingCursor(cursor);
    	listAdapter = new SimpleCursorAdapter(this, android.R.layout.simple_list_item_2, 
    			cursor, new String[] { "_id", "name" },
    			new int[] {android.R.id.text1, android.R.id.text2});
    	setListAdapter(listAdapter);
    }
    
    
}
