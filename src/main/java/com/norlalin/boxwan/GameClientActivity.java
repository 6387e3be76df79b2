/*
 * Runs the launch screen. It marks the app initialized, then either finishes at once or shows the
 * launcher layout. When an upgrade is ready it shows a non-cancelable dialog: a forced upgrade
 * offers update or exit, any other offers update or later. With no upgrade it starts the startup
 * work on a new thread. APK installs go through the system installer, and the activity consumes
 * every key press.
 */
package com.norlalin.boxwan;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;

import com.android.customtools.BaseActivity;
import com.norlalin.boxwan.activity.GamesActivity;
import com.norlalin.boxwan.model.ApkInfo;
import com.norlalin.boxwan.model.ClientUpgrade;
import com.norlalin.boxwan.model.game.StringCallback;
import com.norlalin.boxwan.view.ConfigDialog;

import java.io.File;

public class GameClientActivity extends BaseActivity implements StringCallback{
	
	private static final String logTag = GameClientActivity.class.getSimpleName();
	
	boolean installStarted;
	private int splashDelayMillis = 1500;
	
	final void startInitiate(){
		LogUtil.logDebug(logTag, "........ start to startInitiate");
		new Thread(new StartupRunnable(this)).start();
	}
	
	final void openGamesActivity(){
		startActivity(new Intent(GameClientActivity.this, 
				GamesActivity.class));
		// Finishing removes the launcher from the back stack once the games screen has been
		// started.
		finish();
	}
	
	final void installApk(String apkPath){
		Uri uri = Uri.fromFile(new File(apkPath));
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// NEW_TASK lets the installer open in its own task, and the APK MIME type routes the view
		// intent to the package installer.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(uri, "application/vnd.android.package-archive");  
		startActivity(intent);
   }

	@Override
	public void onSelected(String apkPath) {
		// The flag is set even when parsing fails, in which case nothing else happens.
		installStarted = true;
		final ApkInfo apkInfo = ApkInfo.parse(GameClientApplication.instance, apkPath);
		if(apkInfo != null){
			runOnUiThread(new InnerApkInstallRunnable(this, apkInfo, apkPath));
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Whatever the request code or result, coming back here moves on to the games screen.
		openGamesActivity();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		LogUtil.logDebug(logTag, GameClientActivity.this.logTag + ".onCreate()...");
		GameClientApplication.setInitialized(true);

		super.onCreate(savedInstanceState);
		boolean isNewInstance = 
				GameClientApplication.instance.shouldGoToLaunch();
		
		LogUtil.logDebug(logTag, "isNewInstance = " + isNewInstance);
		
		// Goes on only when there is no game session or no live bound activity; otherwise this
		// screen closes without showing anything.
		if (!GameClientApplication.instance.shouldGoToLaunch()) {
			finish();
		} else {
			
			setContentView(R.layout.launcher);
			
			final ClientUpgrade upgrade = ClientUpdateManager.getReadyUpgrade();
			
			LogUtil.logDebug(logTag, "upgrade = " + upgrade);
			
			if(upgrade != null){
				
				// type 1: forced upgrade, the user can only update or exit
				if(upgrade.type == 1){
					final ConfigDialog dialog = new ConfigDialog(this);
					dialog.setCancelable(false);
					// A null, empty or whitespace-only title falls back to the built-in
					// forced-update message.
					if(upgrade.title != null && upgrade.title.trim().length() > 0){
						dialog.setMessage(upgrade.title);
					}else{
						dialog.setMessage(R.string.launch_force_client_update);
					}
					
					dialog.setIcon(R.drawable.icon);
					if(upgrade.desc != null && upgrade.desc.trim().length() > 0){
						dialog.setDescribe(upgrade.desc);
					}
					dialog.setLeftButton(R.string.btn_update, new UpgradeInstallClickListener(this, upgrade))
					.setRightButton(R.string.btn_exit, new ExitClickListener(this)).show();
				}else{
					final ConfigDialog dialog = new ConfigDialog(this);
					dialog.setCancelable(false);
					if(upgrade.title != null && upgrade.title.trim().length() > 0){
						dialog.setMessage(upgrade.title);
					}else{
						dialog.setMessage(R.string.launch_hint_client_update);
					}
					
					dialog.setIcon(R.drawable.icon);
					if(upgrade.desc != null && upgrade.desc.trim().length() > 0){
						dialog.setDescribe(upgrade.desc);
					}
					dialog.setLeftButton(R.string.btn_update, new UpgradeInstallListener(this, upgrade))
					.setRightButton(R.string.launch_btn_later, new RetryClickListener(this)).show();
				}
			}else{
				startInitiate();
			}
		}
		
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Every key press is reported as handled, so the default key-down handling, back included,
		// never runs.
		return true;
	}

}
