/*
 * Stores app data as Java-serialized files, such as login, message counts and caches, animation
 * downloads, device info, gallery and home-page data, and splash screens. Most entries are paired
 * with a static in-memory field. Each writeX sets its field and calls saveObjectToFile, which
 * serializes on the calling thread and queues the file write on the single saver thread. Each
 * readX returns its field and fills it from loadObjectFromFile only while it is empty. That load
 * first waits for queued saves, then looks in the new serial path and then in the old one.
 * Failures are printed and become null, or 0 for the keyboard height.
 */
package com.minonix.pudding.util;

import com.minonix.pudding.configwifi.data.BabyInfoData;
import com.minonix.pudding.dynamics.entity.FamilyDynamicsEntity;
import com.minonix.pudding.gallery.entity.PuddingCloudImageEntity;
import com.minonix.pudding.model.Folder;
import com.minonix.pudding.model.HomePageOperateRsp;
import com.minonix.pudding.model.data.InfoItem;
import com.minonix.pudding.model.data.LoginData;
import com.minonix.pudding.model.data.MsgData;
import com.minonix.pudding.model.data.ResponseListData;
import com.minonix.pudding.model.data.SplashScreenRsp;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 对象序列化和反序列化工具
 */
public class SerialUtil {
	/**
	 * Each field is an in-memory copy of one .ser file. A read loads its file only while the field
	 * is empty. A write sets the field at once and saves the file on a background thread, so a
	 * read right after a write sees the new value before it reaches disk. Saves run in the order
	 * of their writes, and a load waits for the saves before it (a cleared field reads no stale file).
	 */
	private static final ExecutorService saver = Executors.newSingleThreadExecutor();
	private static LoginData loginData;
	private static Map<String, Integer> msgCountMap;
	private static Map<String, List<MsgData>> msgCacheMap;
	private static Map<String, String> animConfigMd5Map;
	private static Map<String, Boolean> animDownloadMap;
	private static List<Folder> animDownloadList;
	/**
	 * 0 doubles as "not loaded", so a stored height of 0 is looked up on disk again on every read.
	 */
	private static int keyboardHeight;
	private static Map<String, String> masterVersionMap;
	private static Map<String, List<InfoItem>> masterInfoMap;
	private static Map<String, List<ResponseListData>> responseListMap;
	private static Map<String, String> masterFeatureMap;
	private static Map<String, BabyInfoData> babyInfoDataMap;
	private static Map<String, List<FamilyDynamicsEntity>> familyDynamicsMap;
	private static Map<String, List<PuddingCloudImageEntity>> puddingCloudGalleryMap;
	private static HomePageOperateRsp.HomePageOperateData homePageOperateData;

	public static void writeLoginData(LoginData loginData) {
		try {
			// Objects passed to any write method must be Serializable. A serialization failure
			// is printed where the save is queued and leaves the stored file as it was; it never
			// reaches this catch.
			SerialUtil.loginData = loginData;
			saveObjectToFile(loginData, "login_data.ser");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A null result means no file, or a failed load; the field stays null, so the next call tries
	 * the disk again.
	 */
	public static LoginData readLoginData() {
		try {
			if (loginData == null) {
				Object object = loadObjectFromFile("login_data.ser");
				loginData = (LoginData) object;
			}
			return loginData;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Returns only what is in memory, without touching disk or waiting on saves, so it is null
	 * until a read or write has filled the field.
	 */
	public static LoginData readLoginDataFromCache() {
		try {
			return loginData;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public static void writeMsgCount(Map<String, Integer> msgCountMap) {
		try {
			// The caller's map is kept by reference. Changing it later changes what reads return,
			// but the file keeps the bytes serialized during this call until the map is written
			// again.
			SerialUtil.msgCountMap = msgCountMap;
			saveObjectToFile(msgCountMap, "msg_count_data.ser");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@SuppressWarnings("unchecked")
	public static Map<String, Integer> readMsgCountMap() {
		try {
			if (msgCountMap == null) {
				Object object = loadObjectFromFile("msg_count_data.ser");
				// A stored object that is not a Map throws ClassCastException here and the catch
				// returns null. Key and value types are not checked by this cast.
				msgCountMap = (Map<String, Integer>) object;
			}
			return msgCountMap;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public static void writeMsgCache(Map<String, List<MsgData>> msgCacheMap) {
		try {
			SerialUtil.msgCacheMap = msgCacheMap;
			saveObjectToFile(msgCacheMap, "msg_cache_data.ser");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@SuppressWarnings("unchecked")
	public static Map<String, List<MsgData>> readMsgCacheDataList() {
		try {
			if (msgCacheMap == null) {
				Object object = loadObjectFromFile("msg_cache_data.ser");
				msgCacheMap = (Map<String, List<MsgData>>) object;
			}
			return msgCacheMap;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public static void writeAnimConfigMd5Cache(Map<String, String> animConfigMd5Map) {
		try {
			SerialUtil.animConfigMd5Map = animConfigMd5Map;
			saveObjectToFile(animConfigMd5Map, "anim_config_data.ser");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static Map<String, String> readAnimConfigMd5Cache() {
		try {
			if (animConfigMd5Map == null) {
				Object object = loadObjectFromFile("anim_config_data.ser");
				animConfigMd5Map = (Map<String, String>) object;
			}
			return animConfigMd5Map;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public static void writeAnimDownloadCache(Map<String, Boolean> animDownloadMap) {
		try {
			SerialUtil.animDownloadMap = animDownloadMap;
			saveObjectToFile(animDownloadMap, "anim_download_data.ser");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static Map<String, Boolean> readAnimDownloadCache() {
		try {
			if (animDownloadMap == null) {
				Object object = loadObjectFromFile("anim_download_data.ser");
				animDownloadMap = (Map<String, Boolean>) object;
			}
			return animDownloadMap;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public static void writeAnimDownloadCacheList(List<Folder> animDownloadList) {
		try {
			SerialUtil.animDownloadList = animDownloadList;
			saveObjectToFile(animDownloadList, "anim_download_list_data.ser");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static List<Folder> readAnimDownloadCacheList() {
		try {
			if (animDownloadList == null) {
				Object object = loadObjectFromFile("anim_download_list_data.ser");
				animDownloadList = (List<Folder>) object;
			}
			return animDownloadList;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public static void writeKeyboardHeight(int keyboardHeight) {
		try {
			SerialUtil.keyboardHeight = keyboardHeight;
			saveObjectToFile(keyboardHeight, "keyboard_height_data.ser");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static int readKeyboardHeight() {
		try {
			if (keyboardHeight == 0) {
				Object object = loadObjectFromFile("keyboard_height_data.ser");
				// With no file the load returns null, and unboxing it throws. The catch then
				// yields 0 and the field stays 0.
				keyboardHeight = (Integer) object;
			}
			return keyboardHeight;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	public static void writeMasterVersion(Map<String, String> masterVersionMap) {
		try {
			SerialUtil.masterVersionMap = masterVersionMap;
			saveObjectToFile(masterVersionMap, "master_version_data.ser");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static Map<String, String> readMasterVersion() {
		try {
			if (masterVersionMap == null) {
				Object object = loadObjectFromFile("master_version_data.ser");
				masterVersionMap = (Map<String, String>) object;
			}
			return masterVersionMap;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public static void writeMasterInfo(Map<String, List<InfoItem>> masterInfoMap) {
		try {
			SerialUtil.masterInfoMap = masterInfoMap;
			saveObjectToFile(SerialUtil.masterInfoMap, "master_info_data.ser");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static Map<String, List<InfoItem>> readMasterInfo() {
		try {
			if (masterInfoMap == null) {
				Object object = loadObjectFromFile("master_info_data.ser");
				masterInfoMap = (Map<String, List<InfoItem>>) object;
			}
			return masterInfoMap;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public static void writeResponseList(Map<String, List<ResponseListData>> responseListMap) {
		try {
			SerialUtil.responseListMap = responseListMap;
			saveObjectToFile(responseListMap, "response_list_data.ser");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static Map<String, List<ResponseListData>> readResponseList() {
		try {
			if (responseListMap == null) {
				Object object = loadObjectFromFile("response_list_data.ser");
				responseListMap = (Map<String, List<ResponseListData>>) object;
			}
			return responseListMap;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public static void writeMasterFeature(Map<String, String> masterFeatureMap) {
		try {
			SerialUtil.masterFeatureMap = masterFeatureMap;
			saveObjectToFile(SerialUtil.masterFeatureMap, "master_feature_data.ser");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static Map<String, String> readMasterFeature() {
		try {
			if (masterFeatureMap == null) {
				Object object = loadObjectFromFile("master_feature_data.ser");
				masterFeatureMap = (Map<String, String>) object;
			}
			// Unlike the other reads, this never returns null on the normal path. With no stored
			// file it hands back a new empty map, kept in the field but saved only when written.
			if(masterFeatureMap == null){
				masterFeatureMap = new HashMap<String, String>();
			}
			return masterFeatureMap;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Serializes fully into memory so errors show up before anything is queued; close flushes the
	 * stream's buffered data before toByteArray copies it.
	 */
	private static byte[] toBytes(Object obj) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream objectStream = new ObjectOutputStream(bytes);
		objectStream.writeObject(obj);
		objectStream.close();
		return bytes.toByteArray();
	}

	private static void saveObjectToFile(final Object obj, final String fileName) {
		final byte[] bytes;
		try {
			// Serializing here, on the caller's thread, captures the object as it is now; later
			// changes to it do not reach this save.
			bytes = obj == null ? null : toBytes(obj);
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		// The single-thread executor runs saves one at a time in queue order, so two writes to the
		// same file land in call order.
		saver.execute(new Runnable() {
			@Override
			public void run() {
				FileOutputStream outputStream = null;
				try {
					// Writes always go to the new serial path; the old path is only read, or
					// cleared with it.
					String serialPath = FileUtil.getNewSerialPath();
					File saveFile = new File(serialPath + fileName);
					// Writing null removes the stored copy and any old-path copy, so later loads
					// find none.
					if (obj == null) {
						if (saveFile.exists()) {
							saveFile.delete();
						}
						new File(FileUtil.getOldSerialPath() + fileName).delete();
						return;
					}
					// Writes to a .tmp file first and then renames it over the target, so an
					// interrupted write leaves the previous file whole.
					File tempFile = new File(serialPath + fileName + ".tmp");
					outputStream = new FileOutputStream(tempFile);
					outputStream.write(bytes);
					outputStream.close();
					outputStream = null;
					// File.renameTo may fail when the target exists, depending on the platform;
					// deleting the target and retrying covers that, with a short gap in which no
					// file exists.
					if (!tempFile.renameTo(saveFile)) {
						saveFile.delete();
						tempFile.renameTo(saveFile);
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// Non-null only when the write threw before the close above ran.
					if (outputStream != null) {
						try {
							outputStream.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
		});
	}

	/**
	 * 从文件中加载对象
	 * 
	 * @param fileName
	 */
	private static Object loadObjectFromFile(String fileName) {
		ObjectInputStream inputStream = null;
		try {
			// An empty task queued behind all pending saves; get() blocks until they finish, so
			// the read sees every earlier write. This must not run on the saver thread, which
			// would wait on itself.
			saver.submit(new Runnable() {
				@Override
				public void run() {
				}
			}).get();
			String serialPath = FileUtil.getNewSerialPath();
			File file = new File(serialPath + fileName);
			// Falls back to the old serial path when the new one has no copy; a file at neither
			// place yields null.
			if (!file.exists()) {
				serialPath = FileUtil.getOldSerialPath();
				file = new File(serialPath + fileName);
				if (!file.exists()) {
					return null;
				}
			}
			FileInputStream fileStream = new FileInputStream(file);
			try {
				inputStream = new ObjectInputStream(fileStream);
			} catch (IOException e) {
				fileStream.close();
				throw e;
			}
			// The finally closes the stream after readObject; a corrupt file or a changed class
			// prints an error and returns null.
			return inputStream.readObject();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return null;
	}
	
	public static void writeBabyInfoDataList(Map<String, BabyInfoData> babyInfoDataList) {
		try {
			SerialUtil.babyInfoDataMap = babyInfoDataList;
			// Stored under baby_info_list.ser as a map keyed by string.
			saveObjectToFile(SerialUtil.babyInfoDataMap, "baby_info_list.ser");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	@SuppressWarnings("unchecked")
	public static Map<String, BabyInfoData> readBabyInfoDataList() {
		try {
			if (babyInfoDataMap == null) {
				Object object = loadObjectFromFile("baby_info_list.ser");
				babyInfoDataMap = (Map<String, BabyInfoData>) object;
			}
			return babyInfoDataMap;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	@SuppressWarnings("unchecked")
	public static void writeFamilyDynamicsDataCache(Map<String, List<FamilyDynamicsEntity>> familyDynamicsMap) {
		try {
			SerialUtil.familyDynamicsMap = familyDynamicsMap;
			saveObjectToFile(familyDynamicsMap, "family_dynamics_cache_file.ser");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static Map<String,List<FamilyDynamicsEntity>> readFamilyDynamicsDataList(){
		try {
			if (familyDynamicsMap == null) {
				Object object = loadObjectFromFile("family_dynamics_cache_file.ser");
				familyDynamicsMap = (Map<String,List<FamilyDynamicsEntity>>) object;
			}
			return familyDynamicsMap;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public static void writePuddingCloudGalleryCache(Map<String,List<PuddingCloudImageEntity>> puddingCloudGalleryMap) {
		try {
			SerialUtil.puddingCloudGalleryMap = puddingCloudGalleryMap;
			saveObjectToFile(puddingCloudGalleryMap, "pudding_cloud_gallery_cache_file.ser");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static Map<String,List<PuddingCloudImageEntity>> readPuddingCloudGalleryList(){
		try {
			if (puddingCloudGalleryMap == null) {
				Object object = loadObjectFromFile("pudding_cloud_gallery_cache_file.ser");
				puddingCloudGalleryMap = (Map<String,List<PuddingCloudImageEntity>>) object;
			}
			return puddingCloudGalleryMap;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Same pattern as the other writes; passing null deletes the stored file in both paths and
	 * clears the field.
	 */
	public static void writeHomePageOperateData(HomePageOperateRsp.HomePageOperateData homePageOperateData) {
		try {
			SerialUtil.homePageOperateData = homePageOperateData;
			saveObjectToFile(homePageOperateData, "homepage_operate_data_file.ser");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static HomePageOperateRsp.HomePageOperateData readHomePageOperateData(){
		try {
			if (homePageOperateData == null) {
				Object object = loadObjectFromFile("homepage_operate_data_file.ser");
				homePageOperateData = (HomePageOperateRsp.HomePageOperateData) object;
			}
			return homePageOperateData;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 保存启动图资料
	 * @param data 启动图的集合
	 */
	public static void writeSplashCreenFile(List<SplashScreenRsp.SplashScreen> data) {
		// No in-memory field backs splash data, so every read goes to disk.
		try {
			saveObjectToFile(data, "splash_screen_file.ser");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	@SuppressWarnings("unchecked")
	public static List<SplashScreenRsp.SplashScreen> readSplashScreenResData(){
		try {
			// Always loads from disk after waiting for pending saves; with no stored file this
			// returns null.
			Object object = loadObjectFromFile("splash_screen_file.ser");
			return (List<SplashScreenRsp.SplashScreen>) object;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
