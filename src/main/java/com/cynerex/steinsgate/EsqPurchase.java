/*
 * Activity that reads a purchase flag from its launching intent and can build two warning dialogs
 * by id: 1 for a connection failure and 2 for billing not being supported. Neither dialog can be
 * cancelled. Its OK button finishes the activity through FinishClickListener, and its learn-more
 * button opens a help address through OpenUriClickListener. The help address comes from a string
 * resource whose %lang% and %region% placeholders are filled from the default locale. The other
 * lifecycle methods only pass through to the base class.
 */
package com.cynerex.steinsgate;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import com.crunchyroll.gv.steinsgate.game.R;

import java.util.Locale;

import unnamed.StringTable;

public class EsqPurchase extends Activity implements View.OnClickListener {
	
	public boolean purchaseFlag = false;
	
	@Override
	public final void onCreate(Bundle savedInstance) {		
		super.onCreate(savedInstance);
		Log.i("debug", "EsqPurchase.onCreate() is called");
		getIntent().getStringExtra(StringTable.get(1651));
		getIntent().getStringExtra(StringTable.get(1652));
		Intent intent = getIntent();
		// When the intent lacks the extra, the flag keeps its current value, which is false on a
		// fresh instance.
		purchaseFlag = intent.getBooleanExtra(StringTable.get(867), purchaseFlag);
		
		new Handler();
		
	}

	@Override
	public final void onClick(View v) {
		
	}

	@Override
	protected final void onStart() {
		super.onStart();
	}

	@Override
	protected final void onStop() {
		super.onStop();
	}

	@Override
	protected final void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
	}

	@Override
	protected final void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		
	}

	 @Override
	    protected final Dialog onCreateDialog(int id) {
	       int bodyId;
	        int titleId;
	        switch (id) {
	            case 2:
	               
	            	titleId = R.string.billing_not_supported_title;
	                bodyId = R.string.billing_not_supported_message;           
	                
	            	break;
	                
	            case 1:
	                titleId = R.string.cannot_connect_title;
	                bodyId = R.string.cannot_connect_message;                
	                break;	    
	
	            // Any id other than 1 or 2 yields no dialog.
	            default:
	                return null;
	        }
	
	        return createDialog(titleId, bodyId);
	    }

	    private Dialog createDialog(int titleId, int messageId) {        
	        String helpUrl = getString(R.string.help_url);                
	        // Example: with the default locale ja_JP, %lang% becomes "ja" and %region% becomes
	        // "jp". A string with neither placeholder is parsed as it stands.
	        if (helpUrl.contains("%lang%") || helpUrl.contains("%region%")) {        	
	            Locale locale = Locale.getDefault();           
	            String localStr = locale.getLanguage().toLowerCase();            
	            helpUrl = helpUrl.replace("%lang%", localStr);            
	            
	            String regStr = locale.getCountry().toLowerCase();            
	            helpUrl = helpUrl.replace("%region%", regStr);            
	        }
	        
	        Uri helpUri = Uri.parse(helpUrl);
	                
	        AlertDialog.Builder builder = new AlertDialog.Builder(this);
	        // Because the dialog is not cancellable, back cannot dismiss it, so the user must
	        // press one of the two buttons.
	        builder.setTitle(titleId).setIcon(android.R.drawable.stat_sys_warning).setMessage(messageId).
	        		setCancelable(false).setPositiveButton(android.R.string.ok, new FinishClickListener(this));
	        
	        builder.setNegativeButton(R.string.learn_more, new OpenUriClickListener(this, helpUri));
	                      
	        return builder.create();
	    }

	@Override
	protected final void onDestroy() {		
		super.onDestroy();
	}
}
