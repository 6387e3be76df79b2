/*
 * Holds a client upgrade record parsed from XML and, while parsing, pushes any positive intervals
 * and long-enough host strings into the application settings. parseXml reads to the end of the
 * document, fills fields from each "upgrade" element, stores those settings, and returns null when
 * version or url is blank. save writes six fields to a file in the app's private "client_upgrade"
 * directory, named after the package: type, title, desc, version, versioncode and url.
 * readFromFile reads them back in the same order. load returns that cached record only when it is
 * complete, and clearCache deletes the file.
 */
package com.norlalin.boxwan.model;

import com.norlalin.boxwan.ClientUpdateManager;
import com.norlalin.boxwan.GameClientApplication;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import org.xmlpull.v1.XmlPullParser;

public final class ClientUpgrade {
	public static final String XML_TAG_upgrade = "upgrade";
	
	public int type;
	public String title = "";
	public String desc = "";
	public String version = "";
	public String versioncode = "";
	public String url = "";
	
	/**
	 * Copied into settings as the web page URL when its trimmed form exceeds seven characters;
	 * save does not persist it.
	 */
	public String weburl;
	
	/**
	 * Neither apkInfo nor apkPath is part of the saved form, so a record from load has both null.
	 */
	public ApkInfo apkInfo;
	public String apkPath;
	
	/**
	 * A value of zero or less counts as absent, and the stored setting then stays unchanged.
	 */
	public long getPushInterval;
	public long applistUploadInterval;
	public long dataExchangeInterval;
	
	/**
	 * Each host is copied into settings only when non-null and longer than seven characters after
	 * trimming.
	 */
	public String host_regist;
	public String host_checkGamesUpdate;
	public String host_getHotGames;
	public String host_checkClientUpdate;
	public String host_uploadStarts;
	public String host_uploadAppList;
	public String host_getPushMessage;
	public String host_downloadServer;
	
	public static ClientUpgrade parseXml(XmlPullParser xmlParser) {
		ClientUpgrade upgrade = new ClientUpgrade();
		try {
			int evtType = xmlParser.getEventType();
			while (evtType != XmlPullParser.END_DOCUMENT) {
				//开始标签
				if (evtType == XmlPullParser.START_TAG && XML_TAG_upgrade.equals(xmlParser.getName())) {
					// Every start tag named "upgrade" is passed to fillFromXml, not only the first.
					XmlUtils.fillFromXml(xmlParser, upgrade, XML_TAG_upgrade);
				}
				evtType = xmlParser.next();
			}
		} catch (Exception e) {
			// Any parser exception returns null here, before any setting is written.
			return null;
		}
		// Settings are applied before the completeness check, so an upgrade later rejected as
		// incomplete still updates intervals, hosts and the web URL.
		if(upgrade.dataExchangeInterval>0){
			GameClientApplication.appSettings.setDataExchangeInterval(upgrade.dataExchangeInterval);
		}
		if(upgrade.applistUploadInterval>0){
			GameClientApplication.appSettings.setApplistUploadInterval(upgrade.applistUploadInterval);
		}
		if(upgrade.getPushInterval>0){
			GameClientApplication.appSettings.setPushMessageInterval(upgrade.getPushInterval);
		}
		if(upgrade.host_regist!=null && upgrade.host_regist.trim().length()>7){
			GameClientApplication.appSettings.setRegistHost(upgrade.host_regist.trim());
		}
		
		if(upgrade.host_checkGamesUpdate!=null && upgrade.host_checkGamesUpdate.trim().length()>7){
			GameClientApplication.appSettings.setCheckGamesUpdateHost(upgrade.host_checkGamesUpdate.trim());
		}
		
		if(upgrade.host_getHotGames!=null && upgrade.host_getHotGames.trim().length()>7){
			GameClientApplication.appSettings.setHotGamesHost(upgrade.host_getHotGames.trim());
		}
		
		if(upgrade.host_checkClientUpdate!=null && upgrade.host_checkClientUpdate.trim().length()>7){
			GameClientApplication.appSettings.setClientUpdateHost(upgrade.host_checkClientUpdate.trim());
		}
		
		if(upgrade.host_uploadStarts!=null && upgrade.host_uploadStarts.trim().length()>7){
			GameClientApplication.appSettings.setUploadStartsHost(upgrade.host_uploadStarts.trim());
		}
		
		if(upgrade.host_uploadAppList!=null && upgrade.host_uploadAppList.trim().length()>7){
			GameClientApplication.appSettings.setUploadAppListHost(upgrade.host_uploadAppList.trim());
		}
		
		if(upgrade.host_getPushMessage!=null && upgrade.host_getPushMessage.trim().length()>7){
			GameClientApplication.appSettings.setPushMessageHost(upgrade.host_getPushMessage.trim());
		}
		
		if(upgrade.host_downloadServer!=null && upgrade.host_downloadServer.trim().length()>7){
			GameClientApplication.appSettings.setDownloadServerHost(upgrade.host_downloadServer.trim());
		}
		if(upgrade.weburl!=null && upgrade.weburl.trim().length()>7){
			GameClientApplication.appSettings.setWebPageUrl(upgrade.weburl.trim());
		}
		if (upgrade.isIncomplete()) {
			return null;
		}
		return upgrade;
	}

	/**
	 * Only version and url are checked: null or whitespace-only in either makes the record
	 * incomplete.
	 */
	private boolean isIncomplete() {
		if (this.version == null || this.url == null) {
			return true;
		} else if (this.version.trim().length() == 0 || this.url.trim().length() == 0) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * True when the other upgrade's version is newer than this one, by isVersionNewer.
	 */
	public boolean isOlderThan(ClientUpgrade other) {
		// A null argument throws NullPointerException when other.version is read.
		return ClientUpdateManager.isVersionNewer(this.version, other.version);
	}
	
	/**
	 * Returns null when the file is missing, cannot be read in full, or holds a blank version or
	 * url.
	 */
	public static ClientUpgrade load() {
		// Mode 0 is Context.MODE_PRIVATE, and getDir creates the directory when it does not exist.
		File apkCacheDir = GameClientApplication.instance.getDir("client_upgrade", 0);
		File apkInfoFile = new File(apkCacheDir, GameClientApplication.instance.getPackageName());
		
		if (apkInfoFile.exists()) {
			ClientUpgrade app = readFromFile(apkInfoFile);
			if (app != null && !app.isIncomplete()) {
				return app;
			}
		}
		return null;
	}

	public static void clearCache() {
		File apkCacheDir = GameClientApplication.instance.getDir("client_upgrade", 0);
		File apkInfoFile = new File(apkCacheDir, GameClientApplication.instance.getPackageName());
		if (apkInfoFile.exists()) {
			apkInfoFile.delete();
		}
	}
	
	public void save() {
		File apkCacheDir = GameClientApplication.instance.getDir("client_upgrade", 0);
		File apkInfoFile = new File(apkCacheDir, GameClientApplication.instance.getPackageName());
		// The old file is deleted and recreated, so each save replaces the whole record.
		if (apkInfoFile.exists()) {
			apkInfoFile.delete();
		}
		
		DataOutputStream dos = null;
		try {
			apkInfoFile.createNewFile();
			dos = new DataOutputStream(new FileOutputStream(apkInfoFile));
			
			// The field order here must match readFromFile. writeUTF throws on a null string, and
			// the catch then returns with the file only partly written. readFromFile later fails
			// on that file, so load returns null.
			dos.writeInt(this.type);// type字段
			dos.writeUTF(this.title);
			dos.writeUTF(this.desc);
			dos.writeUTF(this.version);
			dos.writeUTF(this.versioncode);
			dos.writeUTF(this.url);
		} catch (Exception e) {
			e.printStackTrace();
			return;
		} finally {
			try {
				if (dos != null) {
					dos.close();
				}
			} catch (Exception e) {
			}
		}
	}
	
	/**
	 * Any exception, including end of file on a short record, yields null rather than a partly
	 * filled object.
	 */
	private static ClientUpgrade readFromFile(File apkInfoFile) {
		ClientUpgrade res = new ClientUpgrade();
		DataInputStream dis = null;
		try {
			dis = new DataInputStream(new FileInputStream(apkInfoFile));
			
			res.type = dis.readInt();
			res.title = dis.readUTF();
			res.desc = dis.readUTF();
			res.version = dis.readUTF();
			res.versioncode = dis.readUTF();
			res.url = dis.readUTF();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				if (dis != null) {
					dis.close();
				}
			} catch (Exception e) {
			}
		}
		return res;
	}
	
}
