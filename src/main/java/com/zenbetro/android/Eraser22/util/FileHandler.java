/*
 * Persists small pieces of eraser progress in the app's private files and reads back result and
 * blacklist files from absolute paths. Every Save method deletes its file before opening it in
 * append mode, so each save replaces the old content, while the booted and volumeeraser markers
 * matter only by existing. Readers swallow I/O failures and return an empty string, empty list or
 * false, so a missing file looks the same as an empty one. Per-path markers pack deleted and
 * formatted into one byte, and the mounts file feeds both the mount list and the removable-card
 * check.
 */
package com.zenbetro.android.Eraser22.util;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Scanner;

public class FileHandler {

	public static void SaveState(Context context, String state) {
		// Deleting first makes the append-mode open start from an empty file; without it each save
		// would add to the previous state.
		context.deleteFile("state");
		try {
			FileOutputStream fos = context.openFileOutput("state", Context.MODE_APPEND);
			fos.write(state.getBytes());
			fos.flush();
			fos.close();
		} catch (FileNotFoundException e) {
			Log.d("ERASER", "SaveState: FileNotFoundException");
		} catch (Exception e) {
			Log.d("ERASER", "SaveState: Exception");
		}
	}

	public static String GetState(Context context) {
		String bufStr;
		String ret;
		ret = "";
		try {
			FileInputStream fis = context.openFileInput("state");
			// At most 64 bytes come from a single read, so a longer state comes back truncated.
			byte[] buffer = new byte[64];
			int size = fis.read(buffer);
			if (size > 0) {
				// Decoding the whole buffer includes the unused zero bytes, hence the cut to size;
				// for example, a 5-byte single-byte-text state decodes to 64 characters and is cut
				// back to 5.
				bufStr = new String(buffer);
				if (bufStr.length() > size)
					bufStr = bufStr.substring(0, size);
				Log.d("ERASER", "GetState, buffer:"+bufStr);
				ret = bufStr;
			}
			fis.close();
		} catch (Exception e) {
			Log.d("ERASER", "GetState: Exception");
		}
		return ret;
	}

	public static void SaveReport(Context context, String report) {
		context.deleteFile("report");
		try {
			FileOutputStream fos = context.openFileOutput("report", Context.MODE_APPEND);
			fos.write(report.getBytes());
			fos.flush();
			fos.close();
		} catch (FileNotFoundException e) {
			Log.d("ERASER", "SaveReport: FileNotFoundException");
		} catch (Exception e) {
			Log.d("ERASER", "SaveReport: Exception");
		}
	}

	public static String GetReport(Context context) {
		String bufStr;
		String ret;
		ret = "";
		try {
			FileInputStream fis = context.openFileInput("report");
			// For a local file available() gives the remaining byte count, so the whole report
			// fits in one read, unlike the fixed buffers of GetState and GetParams.
			byte[] buffer = new byte[fis.available()];
			int size = fis.read(buffer);
			bufStr = new String(buffer);
			if (bufStr.length() > size)
				bufStr = bufStr.substring(0, size);
			Log.d("ERASER", "GetReport, buffer:"+bufStr);
			ret = bufStr;
			fis.close();
		} catch (Exception e) {
			Log.d("ERASER", "GetReport exception:"+e.toString());
		}
		return ret;
	}

	public static void SaveParams(Context context, String params) {
		context.deleteFile("params");
		try {
			FileOutputStream fos = context.openFileOutput("params", Context.MODE_APPEND);
			fos.write(params.getBytes());
			fos.flush();
			fos.close();
		} catch (FileNotFoundException e) {
			Log.d("ERASER", "SaveParams: FileNotFoundException");
		} catch (IOException e) {
			Log.d("ERASER", "SaveParams: IOException");
		}
	}

	public static String GetParams(Context context) {
		String bufStr;
		String ret;
		ret = "";
		try {
			FileInputStream fis = context.openFileInput("params");
			// At most 32 bytes are read; anything past that is dropped.
			byte[] buffer = new byte[32];
			int size = fis.read(buffer);
			if (size > 0) {
				bufStr = new String(buffer);
				if (bufStr.length() > size)
					bufStr = bufStr.substring(0, size);
				ret = bufStr;
			}
			fis.close();
		} catch (IOException e) {
			Log.d("ERASER", "GetParams: IOException:"+e.toString());
		}
		// fall back to reading the params file by its absolute path
        if(ret.length() == 0) {
            // Runs only when the first read produced nothing, whether the file was missing,
            // unreadable or empty.
            try {
		        String filepath="/data/data/com.zenbetro.android.Eraser22/files/params";
		        File file = new File(filepath);
		        FileInputStream fis = new FileInputStream(file);
		        byte[] buffer = new byte[32];
		        int size = fis.read(buffer);
		        if (size > 0) {
			        bufStr = new String(buffer);
			        if (bufStr.length() > size)
				        bufStr = bufStr.substring(0, size);
			        ret = bufStr;
		        }
		        fis.close();
            } catch (IOException e) {
			    Log.d("ERASER", "GetParams: IOException2:"+e.toString());
		    }
        }
		return ret;
	}

	public static void SetBoot(Context context) {
		try {
			// Nothing is deleted before writing, so repeated calls keep appending; later checks
			// look only at whether the file exists.
			FileOutputStream fos = context.openFileOutput("booted", Context.MODE_APPEND);
			fos.write("booted".getBytes());
			fos.flush();
			fos.close();
		} catch (FileNotFoundException e) {
			Log.d("ERASER", "SetBoot: FileNotFoundException");
		} catch (IOException e) {
			Log.d("ERASER", "SetBoot: IOException");
		}
	}

	public static boolean IsBooted(Context context) {
		boolean ret;
		// deleteFile returns true only if the file existed and was removed, so this both tests and
		// clears the flag; a second call returns false until SetBoot runs again.
		ret = context.deleteFile("booted");
		return ret;
	}

	public static void SaveMI(Context context, String filename, boolean deleted, boolean formatted) {
		// Stripping slashes turns a path into a private file name, for example /mnt/sdcard becomes
		// mntsdcard; paths that differ only in where their slashes fall share one marker.
		String fn = filename.replaceAll("/", "");
		int state = 0;
		// Bit 0 records deleted and bit 1 formatted, so both true stores 3 and neither stores 0.
		if (deleted)
			state = state | 0x0001;
		if (formatted)
			state = state | 0x0002;
		Log.d("ERASER", "SaveMI filename:"+fn+" state:"+state);
		context.deleteFile(fn);
		try {
			FileOutputStream fos = context.openFileOutput(fn, Context.MODE_APPEND);
			// write(int) stores only the low byte, which holds both bits.
			fos.write(state);
			fos.flush();
			fos.close();
		} catch (FileNotFoundException e) {
			Log.d("ERASER", "SaveMI: FileNotFoundException");
		} catch (IOException e) {
			Log.d("ERASER", "SaveMI: IOException");
		}
	}

	public static boolean GetDeleted(Context context, String filename) {
		boolean ret = false;
		String fn = filename.replaceAll("/", "");
		Log.d("ERASER", "GetDeleted: fn" + fn);
		try {
			// A missing marker throws FileNotFoundException, which is caught below and leaves the
			// result false.
			FileInputStream fis = context.openFileInput(fn);
			int state = fis.read();
			Log.d("ERASER", "GetDeleted filename:"+fn+" state:"+state);
			if ((state & 0x0001) > 0)
				ret = true;
			fis.close();
		} catch (IOException e) {
			Log.d("ERASER", "GetDeleted: IOException");
		}
		return ret;
	}

	public static boolean GetFormatted(Context context, String filename) {
		boolean ret = false;
		String fn = filename.replaceAll("/", "");
		Log.d("ERASER", "GetFormatted: fn" + fn);
		try {
			// Reads the same single byte SaveMI wrote and tests bit 1 instead of bit 0.
			FileInputStream fis = context.openFileInput(fn);
			int state = fis.read();
			Log.d("ERASER", "GetFormatted filename:"+fn+" state:"+state);
			if ((state & 0x0002) > 0)
				ret = true;
			fis.close();
		} catch (IOException e) {
			Log.d("ERASER", "GetFormatted: IOException");
		}
		return ret;
	}

	public static void SaveMounts(Context context, String mounts) {
		context.deleteFile("mounts");
		try {
			FileOutputStream fos = context.openFileOutput("mounts", Context.MODE_APPEND);
			fos.write(mounts.getBytes());
			fos.flush();
			fos.close();
		} catch (FileNotFoundException e) {
			Log.d("ERASER", "SaveMounts: FileNotFoundException");
		} catch (IOException e) {
			Log.d("ERASER", "SaveMounts: IOException");
		}
	}

	/**
	 * Lines prefixed NOSD: are returned without the prefix only when all is true; other non-empty
	 * lines are always returned and blank lines are skipped. Example: lines NOSD:/data and
	 * /mnt/sdcard give [/mnt/sdcard] for false and [/data, /mnt/sdcard] for true.
	 */
	public static ArrayList<String> GetMounts(Context context, boolean all) {
		ArrayList<String> ret;
		ret = new ArrayList<String>();
		Log.d("ERASER", "GetMounts: "+all);
		try {
			FileInputStream fis = context.openFileInput("mounts");
			BufferedReader br = new BufferedReader(new InputStreamReader(fis));
			String strLine;
			while ((strLine = br.readLine()) != null)   {
				if (strLine.startsWith("NOSD:")) {
					if (all) {
						ret.add(strLine.substring(5));
						Log.d("ERASER", "GetMounts add: "+strLine.substring(5));
					}
				} else if (strLine.length() > 0) {
					ret.add(strLine);
					Log.d("ERASER", "GetMounts add: "+strLine);
				}
			}
			br.close();
			fis.close();
		} catch (IOException e) {
			Log.d("ERASER", "GetMounts: IOException");
		}
		return ret;
	}

	public static boolean RemovableSdExists(Context context) {
		boolean ret = false;
		try {
			FileInputStream fis = context.openFileInput("mounts");
			BufferedReader br = new BufferedReader(new InputStreamReader(fis));
			String strLine;
			// Unlike GetMounts, prefixed lines are checked as well; the scan stops at the first
			// path that formatService.isRemovable accepts, and any exception, including one from
			// that call, yields false.
			while ((strLine = br.readLine()) != null)   {
				if (strLine.startsWith("NOSD:")) {
					if (formatService.isRemovable(strLine.substring(5))) {
						Log.d("ERASER", "RemovableSdExists: "+strLine.substring(5));
						ret = true;
						break;
					}
				} else if (strLine.length() > 0) {
					if (formatService.isRemovable(strLine)) {
						Log.d("ERASER", "RemovableSdExists: "+strLine);
						ret = true;
						break;
					}
				}
			}
			br.close();
			fis.close();
		} catch (Exception e) {
			Log.d("ERASER", "RemovableSdExists: Exception e:"+e.toString());
		}
		Log.d("ERASER", "RemovableSdExists ret:"+ret);
		return ret;
	}

	public static String ReadResult() {
		String pkgname = "";
		try {
			// The previous line is kept because the package name is taken from the line just
			// before a failure line.
			String prevline = "";
			String curline = "";
			FileInputStream fis = new FileInputStream ("/data/data/com.zenbetro.android.Eraser22/files/result.txt");
			Scanner scanner = new Scanner(fis);
			while ( scanner.hasNextLine() ) {
				prevline = curline;
				curline = scanner.nextLine();
				// A line that, trimmed and ignoring case, equals failure, failed or
				// android.os.deadobjectexception triggers a look at the line before it.
				if (
					curline.trim().equalsIgnoreCase("failure")
					||
					curline.trim().equalsIgnoreCase("failed")
					||
					curline.trim().equalsIgnoreCase("android.os.deadobjectexception")
					) {
					String [] pmsplit;
					pmsplit = prevline.split("\\s+");
					if (pmsplit.length >= 4) {
						Log.e("ERASER_READRESULT", "[0]:"+pmsplit[0]+" [1]:"+pmsplit[1]+" [2]:"+pmsplit[2]+" [3]:"+pmsplit[3]);
						// 1st word is "pm" and 3rd word is "starting"
						if (pmsplit[0].equals("pm") && pmsplit[3].equals("starting")) {
							// Returns the third word, while the test above reads index 3, the
							// fourth word. Example: a previous line of pm uninstall a.b.c starting
							// followed by Failure returns a.b.c; with no such pair, or an
							// unreadable file, the result stays empty.
							pkgname = pmsplit[2];
							break;
						}
					}
				}
				Log.e("ERASER_READRESULT", "curline:"+curline+"   prev:"+prevline);
			}
			scanner.close();
			fis.close();
		} catch (Exception e) {
		}
		Log.e("ERASER_READRESULT", "return:"+pkgname);
		return pkgname;
	}

	public static ArrayList<String> ReadBlacklist() {
		return ReadBlacklist("/data/data/com.zenbetro.android.Eraser22/files/blacklist");
	}

	/**
	 * Each line becomes one entry exactly as read, with blank lines included and duplicates kept;
	 * if the file cannot be opened the list is empty.
	 */
	public static ArrayList<String> ReadBlacklist(String filename) {
		ArrayList<String> pkgs = new ArrayList<String>();
		try {
			FileInputStream fis = new FileInputStream (filename);
			Scanner scanner = new Scanner(fis);
			while ( scanner.hasNextLine() ) {
				String pkgname = scanner.nextLine();
				Log.e("ERASER_READBLACKLIST", "pkgname:"+pkgname);
				pkgs.add(pkgname);
			}
			scanner.close();
			fis.close();
		} catch (Exception ex) {
			Log.e("ERASER_READBLACKLIST", "ReadBlacklist failed, file: " + filename + ", err: " + ex.toString());
		}
		return pkgs;
	}

	public static void AddBlacklist(String pkg) {
		try {
			String filename = "/data/data/com.zenbetro.android.Eraser22/files/blacklist";
			// Append mode creates the file if absent and adds one line; an entry already present
			// is added again rather than merged.
			FileWriter fw = new FileWriter (filename, true);
			fw.write(pkg + "\n");
			fw.close();
		} catch (IOException ioe) {
			Log.e("ERASER_BLACKLIST", "add failed:"+ioe.toString());
		}
	}

	public static void AddBlacklist(ArrayList<String> blacklist) {
		try {
			String filename = "/data/data/com.zenbetro.android.Eraser22/files/blacklist";
			// Opens the file once for the whole list and writes each package on its own line, in
			// list order.
			FileWriter fw = new FileWriter (filename, true);
			for (int i = 0; i < blacklist.size(); i++) {
				String pkg = blacklist.get(i);
				fw.write(pkg + "\n");
			}
			fw.close();
		} catch (IOException ioe) {
			Log.e("ERASER_BLACKLIST", "add failed:"+ioe.toString());
		}
	}

	public static boolean OkToContinue() {
		boolean ret = false;
		FileInputStream fis = null;
		try {
			// The app's result file is tried first; a failed open leaves fis null, which selects
			// the /data/local/tmp copy below.
			fis = new FileInputStream ("/data/data/com.zenbetro.android.Eraser22/files/result.txt");
		} catch (Exception e) {
		}

		try {
			if (fis == null)
				fis = new FileInputStream ("/data/local/tmp/result.txt");
			Scanner scanner = new Scanner(fis);
			// The first line that matches one of the three tests decides: either error text,
			// checked case-insensitively, gives false, and script done, checked case-sensitively,
			// gives true. A file with none of these, or no readable file at all, gives false.
			while ( scanner.hasNextLine() ) {
				String curline = scanner.nextLine();
				if (curline
						.toLowerCase()
						.contains("android.os.deadobjectexception")) {
					ret = false;
					break;
				}
				if (curline
						.toLowerCase()
						.contains("error: could not access the package manager.  is the system running?")) {
					ret = false;
					break;
				}
				if (curline.contains("script done")) {
					ret = true;
					break;
				}
			}
			scanner.close();
			fis.close();
		} catch (Exception e) {
			Log.e("ERASER", "OkToContinue:"+e.toString());
		}
		Log.e("ERASER", "OkToContinue:"+ret);
		return ret;
	}

	public static void SetVolumeEraser(Context context) {
		try {
			// Like SetBoot, it appends without deleting first, since only the file's presence
			// matters.
			FileOutputStream fos = context.openFileOutput("volumeeraser", Context.MODE_APPEND);
			fos.write("volumeeraser".getBytes());
			fos.flush();
			fos.close();
		} catch (Exception e) {
			Log.d("ERASER", "SetVolumeEraser: Exception");
		}
	}

	public static boolean IsVolumeEraser(Context context) {
		boolean ret = false;
		try {
			// Looks the marker up in the file list without deleting it, so unlike IsBooted the
			// flag stays set once written.
			String[] filelist = context.fileList();
			for (int i = 0; i < filelist.length; i++)
				if (filelist[i].equals("volumeeraser"))
					ret = true;
		} catch (Exception e) {
			Log.d("ERASER", "IsVolumeEraser: Exception");
		}
		return ret;
	}
}
