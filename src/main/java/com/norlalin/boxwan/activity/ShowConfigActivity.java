/*
 * Builds a read-only text report of the client configuration and shows it in one scrolling
 * TextView. The report holds device and build details, product and channel constants, default
 * intervals, stored settings with their last-run times, and every server host.
 */
package com.norlalin.boxwan.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

import com.norlalin.boxwan.GameClientApplication;
import com.norlalin.boxwan.model.AppConstants;
import com.norlalin.boxwan.model.AppSettings;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 配置信息展示
 */
public class ShowConfigActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		AppSettings config = GameClientApplication.appSettings;

		ScrollView scroll = new ScrollView(this);
		// 0xFFFFF6D9 is ARGB with full alpha, so the background is opaque.
		scroll.setBackgroundColor(0xFFFFF6D9);
		// The pattern kk prints hours from 1 to 24, so midnight appears as 24.
		SimpleDateFormat dateConverter = new SimpleDateFormat("yyyy-MM-dd kk:mm:ss");
		// Lines are appended in order, with a blank line between groups. The buffer is passed
		// straight to setText as a CharSequence.
		StringBuffer s = new StringBuffer();

		s.append("客户端配置信息：\n\n");
		s.append("版本号：").append(GameClientApplication.deviceInfo.VERSION).append('\n');
		s.append("build：").append(GameClientApplication.deviceInfo.VERSION_CODE).append('\n');
		s.append("设备UUID：").append(GameClientApplication.deviceInfo.UUID).append('\n').append('\n');
		// Both debug flags are printed as the literal false and are not read from any setting.
		s.append("IsDebug：").append(false).append('\n');
		s.append("IsDebugServer：").append(false).append('\n').append('\n');
		s.append("产品号：").append(AppConstants.product).append('\n');
		s.append("渠道号：").append(AppConstants.channelId).append('\n').append('\n');
		
		// These defaults are literals in the report and are not read from AppSettings, so they
		// print the same whatever is stored.
		s.append("DEFAULT_data_exchange_interval：").append(900000L).append('\n');
		s.append("DEFAULT_applist_upload_interval：").append(2592000000L).append('\n');
		s.append("DEFAULT_get_push_interval：").append(86400000L).append('\n');
		s.append("isNeedToShowAppPage：").append(AppConstants.needToShowAppPage).append('\n');
		s.append("isNeedToLocateToAppPage：").append(AppConstants.needToLocateToAppPage).append('\n').append('\n');
		
		s.append("config.DataExchangeInterval：").append(config.getDataExchangeInterval()).append('\n');
		// Each stored time goes through new Date(long) as epoch milliseconds and is formatted with
		// dateConverter. The interval next to it is printed as a raw number.
		s.append("config.LastDataExchangeTime：").append(dateConverter.format(new Date(config.getLastDataExchangeTime()))).append('\n');
		s.append("config.ApplistUploadInterval：").append(config.getApplistUploadInterval()).append('\n');
		s.append("config.LastApplistUploadTime：").append(dateConverter.format(new Date(config.getLastApplistUploadTime()))).append('\n');
		s.append("config.GetPushMessageInterval：").append(config.getPushMessageInterval()).append('\n');
		s.append("config.LastGetPushMessageTime：").append(dateConverter.format(new Date(config.getLastPushMessageTime()))).append('\n').append('\n');
		
		s.append("默认注册服务器：").append(AppConstants.registHost).append('\n');
		s.append("默认客户端升级服务器：").append(AppConstants.clientUpdateHost).append('\n').append('\n');

		s.append("3G云游页面：").append(config.getWebPageUrl()).append('\n').append('\n');

		// These are the hosts currently stored in settings, listed after the built-in default
		// hosts above.
		s.append("注册服务器：").append(config.getRegistHost()).append('\n');
		s.append("检测游戏升级接口服务器：").append(config.getCheckGamesUpdateHost()).append('\n');
		s.append("获取游戏列表服务器：").append(config.getHotGamesHost()).append('\n');
		s.append("检测客户端升级服务器：").append(config.getClientUpdateHost()).append('\n');
		s.append("上传游戏使用次数服务器：").append(config.getUploadStartsHost()).append('\n');
		s.append("上报设备已安装应用服务器：").append(config.getUploadAppListHost()).append('\n');
		s.append("获取推送消息服务器：").append(config.getPushMessageHost()).append('\n');
		s.append("下载服务器：").append(config.getDownloadServerHost()).append('\n').append('\n');

		TextView tv = new TextView(this);
		tv.setTextSize(16);
		tv.setTextColor(Color.BLACK);
		tv.setText(s);

		scroll.addView(tv);
		// The ScrollView holds the single TextView, so a report longer than the screen can scroll.
		setContentView(scroll);
	}

}
