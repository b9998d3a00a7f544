/*
 * Stores serialized Java objects as files in one folder, one file per name. Writers delete any
 * existing file and write with Java serialization. A list is written as a run of separate objects,
 * not as one list object, and the list reader reads objects until the stream ends. I/O failures
 * are logged and swallowed, so reads return null or an empty or partial list. A background cleaner
 * deletes files that share a name prefix unless they match a kept key.
 */
package com.android.filecache;

import android.util.Log;

import com.android.filecache.utils.Utils;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 实现List,Object类型的文件存放
 */
public class VCacheObject {
	private String folderPath = null;

	/**
	 * Adds a trailing slash so later paths can be built by plain concatenation, and creates the
	 * folder if it is missing.
	 */
	public VCacheObject(String fp) {
		if (!fp.endsWith("/")) {
			fp += "/";
		}
		folderPath = fp;
		File fd = new File(fp);
		if (!fd.exists()) {
			fd.mkdirs();
		}
	}

	public void putSerialObjList(String fileName, List<?> list) {
		putSerialObjList(fileName, list, list.size());
	}

	/**
	 * Writes at most max elements; e.g. a 10-element list with max 3 stores elements 0 to 2.
	 */
	public void putSerialObjList(String fileName, List<?> list, int max) {
		String filePath = folderPath + fileName;
		File file = new File(filePath);
		if (file.exists()) {
			file.delete();
		}
		ObjectOutputStream oos = null;
		try {
			oos = new ObjectOutputStream(new FileOutputStream(filePath));
			for (int i = 0; i < list.size() && i < max; i++) {
				Object obj = list.get(i);
				oos.writeObject(obj);
			}
			oos.flush();
		} catch (IOException e) {
			Log.e("VCacheObject", "putSerialObjList "+fileName, e);
		} finally {
			Utils.closeSilently(oos);
		}
	}

	public void putSerialObj(String fileName, Serializable obj) {
		String filePath = folderPath + fileName;
		File file = new File(filePath);
		if (file.exists()) {
			file.delete();
		}
		ObjectOutputStream oos = null;
		try {
			oos = new ObjectOutputStream(new FileOutputStream(filePath));
			oos.writeObject(obj);
			oos.flush();
		} catch (IOException e) {
			Log.e("VCacheObject", "putSerialObj "+fileName, e);
		} finally {
			Utils.closeSilently(oos);
		}
	}

	@SuppressWarnings("unchecked")
	public <T> T getSerialObj(String fileName, Class<T> objClss) {
		String filePath = folderPath + fileName;
		if (!new File(filePath).exists()) {
			return null;
		}
		ObjectInputStream ois = null;
		try {
			ois = new ObjectInputStream(new FileInputStream(filePath));
			return (T) ois.readObject();
		} catch (Exception e) {
			Log.e("VCacheObject", "getSerialObj "+fileName, e);
		}finally{
			Utils.closeSilently(ois);
		}
		return null;
	}

	public <T> List<T> getSerialObjList(String fileName, Class<T> objClss) {
		List<T> list = new ArrayList<T>();
		String filePath = folderPath + fileName;
		File file = new File(filePath);
		if (!file.exists()) {
			return list;
		}
		ObjectInputStream ois = null;
		try {
			ois = new ObjectInputStream(new FileInputStream(filePath));
			java.lang.Object obj = ois.readObject();
			// Each element was written as its own object, so reading repeats until end of file
			// raises EOFException, which is caught silently as the normal exit.
			while (obj != null) {
				list.add((T) obj);
				obj = ois.readObject();
			}
		} catch (EOFException eof) {
		} catch (Exception e) {
			Log.e("VCacheObject", fileName, e);
		} catch (OutOfMemoryError e) {
			Log.e("VCacheObject", fileName, e);
			file.delete();
			System.gc();
		}finally{
			Utils.closeSilently(ois);
		}
		return list;
	}

	public void clearCache(String fileName) {
		// An empty list leaves a file holding only the stream header, which getSerialObjList reads
		// back as an empty list.
		putSerialObjList(fileName, new ArrayList<Object>());
	}

	public void clearCache(final String rule, final List<String> keys) {
		// Runs on a new thread and returns at once. A file whose name starts with rule is deleted
		// unless it equals rule plus one of keys; e.g. rule "u_" with keys ["1"] keeps "u_1",
		// deletes "u_2" and ignores "v_3".
		Thread thread = new Thread("clean keys:" + rule + "*") {
			public void run() {
				ArrayList<String> keysList = new ArrayList<String>();
				for (String unique : keys) {
					keysList.add(rule + unique);
				}
				File[] files = new File(folderPath).listFiles();
				if (files == null) {
					return;
				}
				for (File file : files) {
					if (file.getName().startsWith(rule)) {
						if (!keysList.contains(file.getName())) {
							file.delete();
						}
					}
				}
			}
		};
		thread.start();
	}

}
