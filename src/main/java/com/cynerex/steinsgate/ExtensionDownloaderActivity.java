/*
 * Decides at launch whether to show the expansion-file download screen or go straight to
 * SteinsGateMain. onCreate compares a stored int in private preferences with the installed
 * versionCode. Only a lower stored int together with a non-empty stored string builds the download
 * views, creates the client stub and starts ExpansionExtractTask. The stub is connected while the
 * activity is resumed, so the service answers through onServiceConnected, onDownloadProgress and
 * onDownloadStateChanged, and the button listeners drive control and paused. State 5, the failed
 * check and ContinueClickListener all leave through openMainActivity.
 */
package com.cynerex.steinsgate;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Messenger;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.crunchyroll.gv.steinsgate.game.R;
import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.Helpers;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.IDownloaderService;
import com.google.android.vending.expansion.downloader.IStub;

import unnamed.StringTable;

 public class ExtensionDownloaderActivity
 extends Activity
 implements IDownloaderClient
 {
	 ProgressBar progressBar;
	 TextView progressAsPercentage;
	 private TextView statusText;
	 private TextView progressAsFraction;
	 private TextView progressAverageSpeed;
	 private View downloaderDashboard;
	 View approveCellular;	 
	 private Button pauseButton;
	 private Button wifiSettingsButton;
	 
	 /**
	  * Null until onServiceConnected runs; the pause and cellular listeners call it directly.
	  */
	 IDownloaderService control;
	 private int state;
	 /**
	  * Written only through setPausedState, which also sets the pause button to its resume or
	  * pause text, so the flag and the label stay in step.
	  */
	 boolean paused;
	 
	 private IStub clientProxy;

	  public static final int ZERO;

	  static {  
	    ZERO = 0;  
	  }
	  
	  static void setPausedState(ExtensionDownloaderActivity self, boolean value)
	  {
		  self.paused = value;
		  self.pauseButton.setText(value ? R.string.text_button_resume : R.string.text_button_pause);
	  }
	  
	  @Override
	  public final void onServiceConnected(Messenger m) {
		  // onClientUpdated hands the service this activity's messenger, after which progress and
		  // state callbacks arrive here.
		  control = DownloaderServiceMarshaller.CreateProxy(m);
		  control.onClientUpdated(clientProxy.getMessenger());
	  }
	  
	  @Override
	  public final void onDownloadProgress(DownloadProgressInfo progress) {
		  // mCurrentSpeed is scaled by 1000/1024 and shown with two decimals; for example, 1.024
		  // shows as "1.00".
		  progressAverageSpeed.setText(
				  getString(
						  R.string.kilobytes_per_second,
						  new Object[] {String.format("%.2f", progress.mCurrentSpeed * 1000.0F / 1024.0F)}));
		  
		  progress.mOverallTotal = progress.mOverallTotal;
		  // Shifting right by 8 divides by 256, so long byte counts fit the bar's int range while
		  // their ratio is kept; a total of 1,048,576 gives a max of 4096.
		  progressBar.setMax((int) (progress.mOverallTotal >> 8));
		  progressBar.setProgress((int) (progress.mOverallProgress >> 8));
		  // Uses the unshifted longs with integer division: 524,288 of 1,048,576 gives "50%".
		  progressAsPercentage.setText(Long.toString(progress.mOverallProgress * 100L / progress.mOverallTotal) + "%");
		  progressAsFraction.setText(Helpers.getDownloadProgressString(progress.mOverallProgress, progress.mOverallTotal));	    
	  }
	  
	  @Override
	  public final void onDownloadStateChanged(int newState) {
		  // A repeated state skips only the status text; for every state except 5, the view
		  // updates below still run.
		  if (state != newState)
		  {
		      state = newState;
		      statusText.setText(Helpers.getDownloaderStringResourceIDFromState(newState));
		  }
		  
		  // Starts from dashboard shown, prompt hidden, bar determinate and paused. The cases
		  // override these, and unlisted states end paused and indeterminate.
		  boolean showDashboard = true;
		  boolean showCellularPrompt = false;
		  boolean indeterminate = false;
		  boolean paused = true;
		  
		  switch (newState) {
		      case 1:
		      case 2:
		      case 3:
			      paused = false;
			      indeterminate = true;
			      break;
		      case 4:
		    	  paused = false;
		    	  indeterminate = false;
		    	  break;
		    	  
		      // Leaves for the main activity and returns, so no view update below runs for this
		      // state.
		      case 5:
		      {
		    	  Log.i("flow", "---down finished");
		    	  openMainActivity();
		    	  return;
		      }	      
		      case 7:
		      case 10:
		      case 12:
		    	  indeterminate = false;
		    	  paused = true;
		    	  break;
		    	  
		      // Hides the dashboard and shows the cellular approval view, whose button is handled
		      // by ResumeOverCellularClickListener.
		      case 8:
		      case 9:
		    	  showCellularPrompt = true;
		    	  indeterminate = false;
		    	  paused = true;
		    	  showDashboard = false;
		    	  break;
		    	  
		      case 13:
		      case 14:
		      case 16:
		      case 17:
		    	  indeterminate = false;
		    	  paused = true;
		    	  showDashboard = false;
		    	  break;
		    	  
		      default:
		    	  paused = true;
		    	  indeterminate = true;
		    	  break;
	      }
		  
		  int dashboardVisibility = showDashboard ? View.VISIBLE : View.GONE;
		  if (downloaderDashboard.getVisibility() != dashboardVisibility) {
			  downloaderDashboard.setVisibility(dashboardVisibility);
		  }
		  int cellularVisibility = showCellularPrompt ? View.VISIBLE : View.GONE;
		  if (approveCellular.getVisibility() != cellularVisibility) {
			  approveCellular.setVisibility(cellularVisibility);
		  }
		  progressBar.setIndeterminate(indeterminate);
		  ExtensionDownloaderActivity.setPausedState(this, paused);
	  }
	  
	 @Override
	 public final void onCreate(Bundle savedInstanceState)
	 {		
		super.onCreate(savedInstanceState);		
		
		// An instance that is not the task root and was started with action MAIN and the
		// string-table category finishes at once, without building views or calling
		// openMainActivity.
		if (!isTaskRoot())
	    {
	      Intent launchIntent = getIntent();
	      String action = launchIntent.getAction();
	      if ((launchIntent.hasCategory(StringTable.get(1656))) && (action != null) && (action.equals("android.intent.action.MAIN")))
	      {
	        finish();
	        return;
	      }
	    }
		
	 	prefs = getSharedPreferences(StringTable.get(1673), MODE_PRIVATE); //0 - for private mode
	 	prefsEditor=prefs.edit();	 		 	
	 	
	 	String storedValue = prefs.getString(StringTable.get(1657), "");	 	
	 	int valueCode=prefs.getInt(StringTable.get(1658), 0);
		 	
	 	Context context = getBaseContext();
	 	String packStr = getBaseContext().getPackageName();
	 	// If the lookup fails, vCode stays 0, so a stored int of 0 or more fails the check below
	 	// and the user goes straight on.
	 	int vCode = 0;
	 	try {
			PackageInfo pInfo = context.getPackageManager().getPackageInfo(packStr, 0);		
			vCode = pInfo.versionCode;
	 	} 
	 	catch (PackageManager.NameNotFoundException e) {}
		 	
	 	// Example: a stored 3, an installed 5 and a non-empty string show the download screen; a
	 	// stored 5, or an empty string, calls openMainActivity instead.
	 	if(valueCode<vCode && !storedValue.equals(""))
	 	{
	 		 
	 		clientProxy = DownloaderClientMarshaller.CreateStub(this,ExtensionDownloaderService.class);
	 		
			setContentView(R.layout.main);
			
			progressBar = ((ProgressBar)findViewById(R.id.progressBar));
			statusText = ((TextView) findViewById(R.id.statusText));
		    progressAsFraction = ((TextView) findViewById(R.id.progressAsFraction));
		    progressAsPercentage = ((TextView) findViewById(R.id.progressAsPercentage));
		    progressAverageSpeed = ((TextView) findViewById(R.id.progressAverageSpeed));
		    TextView progressTimeRemaining = ((TextView) findViewById(R.id.progressTimeRemaining));
		    downloaderDashboard = findViewById(R.id.downloaderDashboard);
		    approveCellular = findViewById(R.id.approveCellular);
		    pauseButton = ((Button)findViewById(R.id.pauseButton));
		    wifiSettingsButton = ((Button)findViewById(R.id.wifiSettingsButton));
		    
		    pauseButton.setOnClickListener(new PauseResumeClickListener(this));
		    wifiSettingsButton.setOnClickListener(new WifiSettingsClickListener(this));
		    ((Button)findViewById(R.id.resumeOverCellular)).setOnClickListener(new ResumeOverCellularClickListener(this));
		    
		    pauseButton.setVisibility(View.GONE);
		    progressAsFraction.setVisibility(View.GONE);
		    
		    new ExpansionExtractTask(this).execute(new String[] {null, null, null});
	 	}	
	 	else {
	 		openMainActivity();
	 	}
	 		 		 	
		 Log.i("flow", "down oncreate");	 	 	
	 }		 	 
		  
	 @Override
	 protected final void onResume()
	 {
		 // clientProxy is null unless onCreate took the download branch. Connecting here and
		 // disconnecting in onStop limits service callbacks to the time in between.
		 if (clientProxy != null) {
			 clientProxy.connect(this);
		 }
		 super.onResume();
	 }
	
	 @Override
	 protected final void onStop()
	 {
		 if (clientProxy != null) {
			 clientProxy.disconnect(this);	 		
		 }	 	
		 super.onStop();
	 }
	
	 @Override
	 protected final void onDestroy()
	 {		 
		 super.onDestroy();
	 }	 
	 
	 public SharedPreferences.Editor prefsEditor = null;
	 public SharedPreferences prefs = null; 
	 
	 public final void openMainActivity()
	 {		 
		 Log.i(StringTable.get(1654), StringTable.get(1655));
    	 // Guards against repeat calls from state 5, ContinueClickListener or onCreate; only the
    	 // first call starts SteinsGateMain and finishes.
    	 if(transitioned) {
    		 return;
    	 }
    	 transitioned=true;    	   	
    		Intent intent = new Intent(this,SteinsGateMain.class);
    		
    		startActivity(intent);
    		finish(); 
	 }
	 
	 private boolean transitioned=false;
}
