/*
 * Mirrors log messages both to Android logcat and to daily text files in a folder under external
 * storage, and lets callers list, read, compress and delete those files. Files are named
 * "yyyy-MM-dd.NNNN.log". newLog picks the index by scanning the existing names for today, and
 * checkLogName resets it to 0000 when the date changes. Each level method goes through appendLog,
 * which calls checkLogName before writing one timestamped line. logName, index and the enable flag
 * are static and so shared by every instance, while fullPath and lastDate belong to each instance.
 */
package com.zenbevio.uaal;

import android.os.Environment;
import android.util.Base64;
import android.util.Base64OutputStream;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.zip.GZIPOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;

// STD logs to storage
public class CustomLogs
{
	/**
	 * Name of the file being written to, shared by all instances; set by newLog and checkLogName.
	 */
	protected static String logName = "";
	protected static String index = "";

	// log folder on external storage
	protected static String dirName = "/" + "MK";
	/**
	 * Static, so setEnable on any instance turns file and logcat output on or off for all of them.
	 */
	protected static Boolean enablelogs = true;
	/**
	 * Absolute path that appendLog writes to; recomputed whenever logName changes.
	 */
	protected String fullPath = "";

	/**
	 * Single-letter level codes written into the second column of each file line.
	 */
	private static class Defines
	{
		public static final String ERROR = "E";
		public static final String WARNING = "W";
		public static final String INFO = "I";
		public static final String DEBUG = "D";
		public static final String VERBOSE = "V";
		public static final String WTF = "A";
	}

	public CustomLogs()
	{

		// Creates the log folder if it is absent, so that newLog's listing and appendLog's file
		// creation have a directory to work in.
		File folder = new File(Environment.getExternalStorageDirectory() + dirName);
		if (!folder.exists())
		{
			folder.mkdir();
		}

		// Seeding lastDate with today keeps the first checkLogName call from resetting the index
		// that newLog(true) picks next.
		lastDate = getCurrentDate();

		// With append true the highest existing index for today is reused, so a new instance keeps
		// writing to the day's latest file instead of opening another one.
		newLog(true);
	}

	public void setEnable(Boolean enable)
	{
		enablelogs = enable;
	}

	public Boolean getEnable()
	{
		return enablelogs;
	}

	/**
	 * Writes to the file before logcat, and returns true in every case, even when logging is
	 * disabled and nothing is written; the other level methods follow the same pattern.
	 */
	public boolean d(String TAG, String s)
	{
		if (enablelogs)
		{
			appendLog(Defines.DEBUG, TAG, s);
			Log.d(TAG, s);
		}
		return true;
	}

	public boolean v(String TAG, String s)
	{

		if (enablelogs)
		{
			appendLog(Defines.VERBOSE, TAG, s);
			Log.v(TAG, s);
		}
		return true;
	}

	public boolean i(String TAG, String s)
	{
		if (enablelogs)
		{
			appendLog(Defines.INFO, TAG, s);
			Log.i(TAG, s);
		}
		return true;
	}

	public boolean w(String TAG, String s)
	{
		if (enablelogs)
		{
			appendLog(Defines.WARNING, TAG, s);
			Log.w(TAG, s);
		}
		return true;
	}

	public boolean e(String TAG, String s)
	{
		if (enablelogs)
		{
			appendLog(Defines.ERROR, TAG, s);
			Log.e(TAG, s);
		}
		return true;
	}

	public boolean wtf(String TAG, String s)
	{
		if (enablelogs)
		{
			appendLog(Defines.WTF, TAG, s);
			Log.wtf(TAG, s);
		}
		return true;
	}

	/**
	 * Reads a named log file and returns its contents gzip-compressed and then base64-encoded, as
	 * a string.
	 */
	public String getLog(String fileName)
	{
		// Moves the writer to the next index first, so later lines no longer go to the current
		// file; for example, if today's highest file is 0003, new lines go to 0004.
		newLog(false);

		File logFile = new File(Environment.getExternalStorageDirectory() + dirName + "/" + fileName);
		String stringLogFile = "";
		try
		{
			FileInputStream fin = new FileInputStream(logFile);
			stringLogFile = convertStreamToString(fin);
			// Make sure you close all streams.
			fin.close();

		}
		catch (Exception e)
		{
			// If reading fails the content stays empty, and the gzip header and trailer of an
			// empty payload are still encoded and returned.
			e.printStackTrace();
		}

		// gzip-compressed, base64-encoded log content
		ByteArrayOutputStream bOut = new ByteArrayOutputStream();
		try
		{
			
			Base64OutputStream b64os = new Base64OutputStream(bOut, Base64.DEFAULT);
			// Chain: bytes are gzip-compressed, the compressed bytes are base64-encoded, and the
			// text collects in bOut.
			GZIPOutputStream gzip = new GZIPOutputStream(b64os);
			gzip.write(stringLogFile.getBytes("UTF-8"));

			// gzip is closed first so that its trailer reaches the base64 stream; closing b64os
			// afterwards flushes the final base64 characters and padding into bOut.
			gzip.close();
			b64os.close();

		}
		catch (Throwable t)
		{
			t.printStackTrace();
		}
		ApplicationFBC.Log.wtf("compress", "Uncompresed dataSize : " + stringLogFile.length());
		ApplicationFBC.Log.wtf("compress", "Compresed & base64 dataSize : " + bOut.toString().length());
		return bOut.toString();
	}

	// /////////////////////////////////////////////////////////
	// LOG HELPER FUNCTIONS
	// //////////////////////////////////////////////////////////

	protected String lastDate = "";

	/**
	 * Called before every write: when the date differs from the last one seen, it restarts at
	 * index 0000 for the new day; otherwise it leaves the current file in place.
	 */
	public void checkLogName()
	{
		if (!getCurrentDate().equals(lastDate))
		{

			Log.wtf("", " lastdate ===> " + lastDate + " date ===> " + getCurrentDate());
			index = String.format("%04d", 0);
			logName = getCurrentDate() + "." + index + ".log";
			lastDate = getCurrentDate();

			fullPath = Environment.getExternalStorageDirectory().toString() + dirName + "/" + logName;

		}
	}

	public JSONArray getFileListJSON()
	{
		JSONArray arr = new JSONArray();

		String fullPathLog = Environment.getExternalStorageDirectory().toString() + dirName;

		File f = new File(fullPathLog);
		File file[] = f.listFiles();
		if (file == null) file = new File[0];
		for (int i = 0; i < file.length; i++)
		{
			JSONObject data = new JSONObject();
			try
			{
				data.put("logName", file[i].getName());
				// lastModified is in milliseconds, so this reports whole seconds since the epoch.
				data.put("logModificationTime", file[i].lastModified()/1000);
				data.put("logSize", file[i].length());
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			try
			{
				arr.put(data);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

		}

		return arr;

	}

	/**
	 * Sets index, logName and fullPath from the highest index among today's files; append true
	 * keeps that index and false moves to the next one. With no file for today max stays 0, giving
	 * 0000 for append and 0001 otherwise.
	 */
	public void newLog(Boolean append)
	{
		String fullPathLog = Environment.getExternalStorageDirectory().toString() + dirName;

		Integer max = 0;
		Integer number = 0;
		File f = new File(fullPathLog);
		File file[] = f.listFiles();
		if (file == null) file = new File[0];
		for (int i = 0; i < file.length; i++)
		{

			// Any name containing today's date counts; characters 11 to 14 are the four index
			// digits after the ten-character date and its dot, so "....0003.log" yields 3.
			if (file[i].getName().contains(getCurrentDate()))
			{

				// index part of "yyyy-MM-dd.NNNN.log"
				number = Integer.parseInt(file[i].getName().substring(11, 15));
				if (max < number)
				{
					max = number;
				}

			}

		}

		// Example: today's files hold indices 0000 and 0002, so max is 2; append keeps "0002",
		// otherwise it becomes "0003".
		if (!append) max++;

		index = String.format("%04d", max);
		logName = getCurrentDate() + "." + index + ".log";

		fullPath = Environment.getExternalStorageDirectory().toString() + dirName + "/" + logName;

	}

	public void appendLog(String level, String TAG, String text)
	{
		checkLogName();

		// The file is created if absent, then opened in append mode and closed after each line, so
		// every entry is on disk when the call returns.
		File logFile = new File(fullPath);
		if (!logFile.exists())
		{
			try
			{
				logFile.createNewFile();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}

		try
		{
			// append to the current log file
			BufferedWriter buf = new BufferedWriter(new FileWriter(logFile, true));
			// Line layout: "yyyy.MM.dd HH:mm.ss | level | TAG | text".
			buf.append(getTimestampString() + " | " + level + " | " + TAG + " | " + text);
			buf.newLine();
			buf.close();

		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	// return current timestamp
	private String getTimestampString()
	{
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd HH:mm.ss");
		// Dividing by 1000 and multiplying back drops the milliseconds before formatting.
		long timestamp = System.currentTimeMillis() / 1000;
		String dayString = sdf.format(timestamp * 1000);
		return dayString.toUpperCase();
	}

	// return Current Date
	private String getCurrentDate()
	{
		// This ten-character date is both the file-name prefix and the value checkLogName compares
		// against lastDate.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		long timestamp = System.currentTimeMillis() / 1000;
		String dayString = sdf.format(timestamp * 1000);
		return dayString.toUpperCase();
	}

	public static String convertStreamToString(InputStream is) throws Exception
	{
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();
		String line = null;
		while ((line = reader.readLine()) != null)
		{
			// Every line, including the last, ends in "\n" here, whatever line terminator the file
			// used.
			sb.append(line).append("\n");
		}
		reader.close();
		return sb.toString();
	}

	public static String getStringFromFile(String filePath) throws Exception
	{
		File fl = new File(filePath);
		FileInputStream fin = new FileInputStream(fl);
		String ret = convertStreamToString(fin);
		// Make sure you close all streams.
		fin.close();
		return ret;
	}

	public boolean deleteLog(String fileName)
	{
		File file = new File(Environment.getExternalStorageDirectory().toString() + dirName + "/" + fileName);
		return file.delete();
	}

	public boolean deleteAllLogs()
	{
		// Uses &= so every file is still attempted after a failure, and the result is false if any
		// single delete failed.
		Boolean boolSume = true;
		String fullPathLog = Environment.getExternalStorageDirectory().toString() + dirName;
		File f = new File(fullPathLog);
		File file[] = f.listFiles();
		if (file == null) file = new File[0];
		for (int i = 0; i < file.length; i++)
		{
			boolSume &= deleteLog(file[i].getName());
		}
		return boolSume;
	}

}
