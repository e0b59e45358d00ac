/*
 * Static helpers that write, read, list and delete app files, either in a folder tree under
 * external storage or, when storage was not mounted at init, in the app's private internal file
 * store. Internal storage is flat, so the external-style path is turned into a single file name by
 * convertForInternal, which replaces each separator with an underscore. init must run first,
 * because it stores the Context that every internal branch uses and caches hasSD, which later
 * calls read instead of checking again. getFileInputStream, getFiles and delete consult both
 * stores whatever hasSD says.
 */
package com.drabelio.sketch;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.Environment;

import custom.utils.Debugger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class FileManager {

	/**
	 * Subfolder names under the root folder, passed as subFolder or root to the methods below.
	 */
	public static final String SVG = "SVG";

	public static final String STAMPS = "Stamps";

	public static final String EXTRA = "Extra";

	/**
	 * Used only by save and clearCache; the other methods spell the same folder name out as a
	 * literal.
	 */
	private static final String ROOT = "Infinite Design";

	public static final String BRUSHES = "Brushes";

	public static final String FILE_PATH = "FILE_PATH";

	public static final String CACHE = "Cache";

	public static final String IMAGES = "Paintings";

	public static final String PROJECTS = "Projects";

	public static final String PATHS = "Paths";

	private static Context context;

	/**
	 * Snapshot taken in init and never refreshed, so a later mount or unmount is not seen by the
	 * methods that branch on it.
	 */
	public static boolean hasSD = false;

	public static void init(Context mContext) {
		context = mContext;
		hasSD = hasSD();
	}

	/**
	 * True only for MEDIA_MOUNTED, which is writable; a read-only mount counts as no SD here.
	 */
	private static boolean hasSD() {
		return android.os.Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED);
	}

	/**
	 * Unlike hasSD, this checks the state on every call and also accepts a read-only mount, so
	 * true means readable but not necessarily writable.
	 */
	public static boolean externalAvailable() {
		boolean mExternalStorageAvailable;
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			mExternalStorageAvailable = true;
		} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			mExternalStorageAvailable = true;
		} else {
			mExternalStorageAvailable = false;
		}
		return mExternalStorageAvailable;
	}

	/**
	 * Returns the written file's path, or null if the write threw.
	 */
	public static String save(String subFolder, String fileName, byte[] bytes) {
		// Both branches start from this external-style path; the internal branch flattens it, so
		// the file lands under a name such as "_sd_Root_Projects_a.png".
		String folder = Environment.getExternalStorageDirectory()
				+ File.separator + ROOT + File.separator + subFolder;
		String filePath = folder + File.separator + fileName;
		Debugger.print("Has SD = " + hasSD);
		if (hasSD) {
			File f = null;
			try {
				f = new File(folder);
				// The mkdirs result is ignored; if it fails, the error shows up as the IOException
				// from createNewFile or the stream, and null is returned.
				if (!f.isDirectory()) {
					f.mkdirs();
				}

				f = new File(filePath);
				f.createNewFile();
				FileOutputStream fo;
				fo = new FileOutputStream(f);
				try {
					fo.write(bytes);

					fo.flush();
				} finally {
					fo.close();
				}
				filePath = f.getPath();
				return filePath;
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		} else {
			try {
				FileOutputStream fos = context.openFileOutput(
						convertForInternal(filePath), Context.MODE_PRIVATE);
				try {
					fos.write(bytes);
				} finally {
					fos.close();
				}
				// Returns the absolute location in the app's files directory where openFileOutput
				// stored the flattened name.
				return context.getFileStreamPath(convertForInternal(filePath)).getPath();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * Deletes the files directly inside the external cache folder, without recursing, and then
	 * every internal file whose name starts with the flattened cache path, which covers what save
	 * wrote there without SD.
	 */
	public static void clearCache() {
		String cacheDir = Environment.getExternalStorageDirectory()
				+ File.separator + ROOT + File.separator + CACHE;
		File dir = new File(cacheDir);
		if (dir.exists()) {
			File[] files = dir.listFiles();
			for (File f : files) {
				f.delete();
			}
		}
		String[] internalFiles = context.fileList();
		for (String f : internalFiles) {
			if (f.startsWith(convertForInternal(cacheDir))) {
				context.deleteFile(f);
			}
		}
	}

	/**
	 * Gives a fourteen-digit string, so two names made in the same second are equal.
	 */
	public static String getDateTimeString() {
		// The pattern is formatted in the device's default time zone.
		DateFormat dateFormat = new SimpleDateFormat(
				"yyyyMMddHHmmss");
		return dateFormat.format(new Date());
	}

	public static String getExtraPath() {
		// Two calls in the same second produce the same path, and createNewFile then leaves the
		// existing file as it is.
		String fileName = getDateTimeString();
		String fileType = ".jpg";
		String path;
		if (hasSD) {
			String f = Environment.getExternalStorageDirectory()
					+ File.separator + "Infinite Design" + File.separator
					+ FileManager.EXTRA;
			File file = new File(f);
			if (!file.isDirectory()) {
				file.mkdirs();
			}
			file = new File(f + File.separator + fileName + fileType);
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
			path = file.getPath();
		} else {
			// The flattened subpath is appended straight onto the getFilesDir path string, and
			// that string is created as a real directory that holds the file.
			String dir = context.getFilesDir()
					+ convertForInternal(File.separator + "Infinite Design"
							+ File.separator + FileManager.EXTRA);
			File file = new File(dir);
			if (!file.isDirectory()) {
				file.mkdirs();
			}
			file = new File(file, fileName + fileType);
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
			path = file.getPath();
		}
		return path;
	}

	/**
	 * Gives the same folder getExtraPath writes into and creates it if it is missing.
	 */
	public static String getExtraDirectory() {
		String s;
		if (hasSD) {
			s = Environment.getExternalStorageDirectory() + File.separator
					+ "Infinite Design" + File.separator
					+ FileManager.EXTRA;
			File file = new File(s);
			if (!file.isDirectory()) {
				file.mkdirs();
			}
		} else {
			String dir = context.getFilesDir()
					+ convertForInternal(File.separator + "Infinite Design"
							+ File.separator + FileManager.EXTRA);
			File file = new File(dir);
			if (!file.isDirectory()) {
				file.mkdirs();
			}
			s = file.getPath();
		}
		return s;

	}

	/**
	 * The name is used as given, without flattening, and a failed write is only logged, so the
	 * caller gets no sign of it.
	 */
	public static void privateSave(String name, byte[] bytes) {
		try {
			FileOutputStream fo = context.openFileOutput(name,Context.MODE_PRIVATE);
			try {
				fo.write(bytes);
				fo.flush();
			} finally {
				fo.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Returns null when the file is missing. On SD the folder is created even though this only
	 * reads.
	 */
	public static FileInputStream getFile(String root, String name) {
		Debugger.print("hasSD = " + hasSD);
		if (hasSD) {
			File f = new File(Environment.getExternalStorageDirectory()
					+ File.separator + "Infinite Design" + File.separator
					+ root);
			if (!f.isDirectory()) {
				f.mkdirs();
			}
			try {
				Debugger.print(f + File.separator + name);
				return new FileInputStream(f + File.separator + name);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		} else {
			// The external path is built only to be flattened into the same internal name that
			// save used, so a file saved through save(root, name) without SD is found here.
			File f = new File(Environment.getExternalStorageDirectory()
					+ File.separator + "Infinite Design" + File.separator
					+ root);
			Debugger.print("path = "
					+ convertForInternal(f + File.separator + name));
			try {
				return context.openFileInput(convertForInternal(f
						+ File.separator + name));
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * The caller owns the returned stream and must close it; null means it could not be opened. An
	 * existing file is truncated when the stream opens.
	 */
	public static FileOutputStream getFileOutputStream(String root, String name) {
		if (hasSD) {
			File f = new File(Environment.getExternalStorageDirectory()
					+ File.separator + "Infinite Design" + File.separator
					+ root);
			if (!f.isDirectory()) {
				f.mkdirs();
			}
			f = new File(f + File.separator + name);
			try {
				f.createNewFile();
				return new FileOutputStream(f);
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			File f = new File(Environment.getExternalStorageDirectory()
					+ File.separator + "Infinite Design" + File.separator
					+ root);
			try {
				return context.openFileOutput(convertForInternal(f
						+ File.separator + name), Context.MODE_PRIVATE);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * Tries the external file first regardless of hasSD and creates the folder as a side effect.
	 */
	public static FileInputStream getFileInputStream(String root, String name) {
		File f = new File(Environment.getExternalStorageDirectory()
				+ File.separator + "Infinite Design" + File.separator + root);
		if (!f.isDirectory()) {
			f.mkdirs();
		}
		File f2 = new File(f + File.separator + name);
		FileInputStream stream;
		try {
			stream = new FileInputStream(f2);
		} catch (IOException e) {
			e.printStackTrace();
			// fall back to the internal storage copy
			try {
				stream = context.openFileInput(convertForInternal(f
						+ File.separator + name));
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
				stream = null;
			}
		}
		return stream;
	}

	/**
	 * Merges the external folder's listing with internal files whose flattened name starts with
	 * the flattened folder path.
	 */
	public static String[] getFiles(String root, boolean addFullPath) {
		File pathDir = new File(Environment.getExternalStorageDirectory()
				+ File.separator + "Infinite Design" + File.separator + root);
		if (!pathDir.isDirectory()) {
			pathDir.mkdirs();
		}
		String[] fileList = pathDir.list();
		String[] internalFiles = context.fileList();
		List<String> subFiles = new LinkedList<String>();
		for (String s : internalFiles) {
			if (s.startsWith(convertForInternal(pathDir.toString()))) {
				subFiles.add(s);
			}
		}
		String[] subs = new String[subFiles.size()];
		for (int i = 0; i < subFiles.size(); i++) {
			subs[i] = subFiles.get(i);
			String prefix = convertForInternal(pathDir + File.separator);
			// Keeps the part after the flattened directory prefix, e.g.
			// "_sdcard_Infinite Design_Paths_a_b.svg" becomes "a_b.svg".
			subs[i] = subs[i].substring(Math.min(prefix.length(), subs[i].length()));
		}

		// External entries come first, then internal ones. With addFullPath, internal entries get
		// back the flattened prefix, giving the exact internal name for openFileInput; for
		// example, ["a.svg"] and ["b.svg"] become ["/sd/Root/Paths/a.svg",
		// "_sd_Root_Paths_b.svg"].
		if (fileList != null && subs != null) {
			String[] ss = new String[fileList.length + subs.length];
			for (int i = 0; i < fileList.length; i++) {
				ss[i] = ((addFullPath ? pathDir + File.separator : "") + fileList[i]);
			}
			int j = 0;
			for (int i = fileList.length; i < fileList.length + subs.length; i++) {
				ss[i] = ((addFullPath ? convertForInternal(pathDir
						+ File.separator) : "")
						+ subs[j]);
				j++;
			}
			return ss;
		} else if (fileList != null) {
			return fileList;
		} else if (subs != null) {
			return subs;
		} else {
			return null;
		}
	}

	/**
	 * If deleting the external file returns false, because it is missing or the delete failed, the
	 * flattened internal name is deleted instead, and the internal files are logged.
	 */
	public static void delete(String root, String name) {
		File f = new File(Environment.getExternalStorageDirectory()
				+ File.separator + "Infinite Design" + File.separator + root
				+ File.separator + name);
		boolean b = f.delete();
		if (!b) {
			Debugger.print("Deleting = " + convertForInternal(f.toString()));
			context.deleteFile(convertForInternal(f.toString()));
			listInternalFiles();
		}
	}

	/**
	 * For example, "/sd/Root/Paths/a.svg" becomes "_sd_Root_Paths_a.svg"; "a_b.svg" and "a/b.svg"
	 * in the same folder map to the same name.
	 */
	private static String convertForInternal(String path) {
		String newPath = path.replace(File.separator, "_");
		Debugger.print("Convert to Internal = " + newPath);
		return newPath;
	}

	/**
	 * Asks the media scanner to scan the external storage root path, with no MIME types and no
	 * completion callback.
	 */
	public static void updateGallery() {
		MediaScannerConnection.scanFile(context,
				new String[] { Environment.getExternalStorageDirectory().toString() }, null, null);
	}

	public static void listInternalFiles() {
		String[] files = context.fileList();
		for (String s : files) {
			Debugger.print("internal = " + s);
		}
	}

	/**
	 * Builds the external path only; it does not check hasSD or whether the file exists.
	 */
	public static String getFilePath(String root, String name) {
		return Environment.getExternalStorageDirectory() + File.separator
				+ "Infinite Design" + File.separator + root + File.separator
				+ name;
	}
}
