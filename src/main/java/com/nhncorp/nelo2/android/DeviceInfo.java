/*
 * Builds a plain-text snapshot of the device and process state and returns it as bytes. It covers
 * build properties, heap use, system memory, per-process debug memory, internal storage space and
 * display details, plus a stack trace when a throwable is given. Each section is written as lines
 * into an in-memory PrintStream. The NeloHandle is used only for its Android Context; when the
 * handle or its context is null, the memory and display sections print "No Information". An
 * exception stops the remaining sections, but the lines already written are still returned,
 * because the stream is closed and converted after the catch.
 */
package com.nhncorp.nelo2.android;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Debug;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import com.nhncorp.nelo2.android.util.DisplayUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

/**
 * Android Device 의 Meta 정보를 전송
 */
class DeviceInfo {

	private static final String TAG = "[NELO2]";

	public static byte[] getDeviceInformationString(NeloHandle neloHandle, Throwable throwable) {
		// PrintStream encodes the text with the platform default charset into buf; the returned
		// bytes are that encoding.
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		PrintStream out = new PrintStream(buf);
		try {
			out.println("Product: " + Build.PRODUCT);
			out.println("CPU_ABI: " + Build.CPU_ABI);
			out.println("TAGS: " + Build.TAGS);
			out.println("VERSION_CODES.BASE: " + Build.VERSION_CODES.BASE);
			out.println("MODEL: " + Build.MODEL);
			out.println("SDK: " + Build.VERSION.SDK_INT);
			out.println("VERSION.RELEASE: " + Build.VERSION.RELEASE);
			out.println("DEVICE: " + Build.DEVICE);
			out.println("DISPLAY: " + Build.DISPLAY);
			out.println("BRAND: " + Build.BRAND);
			out.println("BOARD: " + Build.BOARD);
			out.println("FINGERPRINT: " + Build.FINGERPRINT);
			out.println("ID: " + Build.ID);
			out.println("MANUFACTURER: " + Build.MANUFACTURER);
			out.println("USER: " + Build.USER);
			// Runtime Memory 정보
			Runtime runtime = Runtime.getRuntime();
			// Heap figures are converted to kB before the int cast; used is derived, e.g. total
			// 16384 kB and free 4096 kB gives used 12288 kB.
			int totalMemory = (int) (runtime.totalMemory() / 1024);
			int freeMemory = (int) (runtime.freeMemory() / 1024);
			int usedMemory = totalMemory - freeMemory;
			
			out.println("[Runtime memory] total: " + totalMemory + "kB" +
								", used: " + usedMemory + "kB" + 
								", free: " + freeMemory +"kB");
			
			// Activity 메모리 정보
			if(neloHandle != null && neloHandle.androidContext != null) {
				ActivityManager activityManager = (ActivityManager) neloHandle.androidContext.getSystemService(Context.ACTIVITY_SERVICE);
				if(activityManager != null) {
					ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
					activityManager.getMemoryInfo(memInfo);
					// availMem is reported in bytes and converted to kB; lowMemory is the system's
					// own low-memory flag.
					int availMem = (int) (memInfo.availMem / 1024);
					boolean lowMemory = memInfo.lowMemory;
					
					out.println("[MemoryInfo] availMem: " + availMem + "kB, lowMemory: "+lowMemory);
				}else {
					out.println("[MemoryInfo] No Information");
				}	
			}else {
				out.println("[MemoryInfo] No Information");
			}
			
			// 디버깅 메모리 정보
			Debug.MemoryInfo debugMemInfo = new Debug.MemoryInfo();
			// Debug.MemoryInfo values are already in kB for the current process, so they are
			// printed without conversion.
			Debug.getMemoryInfo(debugMemInfo);
			out.println("[Debug.MemoryInfo] dalvikPss: "+ debugMemInfo.dalvikPss +"kB, "
								+"dalvikPrivateDirty: "+ debugMemInfo.dalvikPrivateDirty +"kB, "
								+"dalvikSharedDirty: "+ debugMemInfo.dalvikSharedDirty +"kB, "
								+"nativePss: "+ debugMemInfo.nativePss +"kB, "
								+"nativePrivateDirty: "+ debugMemInfo.nativePrivateDirty +"kB, "
								+"nativeSharedDirty: "+ debugMemInfo.nativeSharedDirty +"kB, "
								+"otherPss: "+ debugMemInfo.otherPss +"kB, "
								+"otherPrivateDirty: "+ debugMemInfo.otherPrivateDirty +"kB, "
								+"otherSharedDirty: "+ debugMemInfo.otherSharedDirty +"kB");
			
			// 내부 저장공간 정보
			File internalStorage = Environment.getDataDirectory();
			// Internal storage is measured on the system data directory.
			getDiskSpaceInfo("Internal Disk", out, internalStorage);
			
			// Display 정보
			if(neloHandle != null && neloHandle.androidContext != null) {
				// The display text comes from DisplayUtil and is written with print, so no line
				// break is added after it here.
				out.print("[Display] " + DisplayUtil.collectDisplays(neloHandle.androidContext));
			}else {
				out.println("[Display] No Information");
			}
			
			// The stack trace goes last, after all device lines.
			if (throwable != null) {
				throwable.printStackTrace(out);
			}
		} catch (Exception e) {
			// Errors are only logged; the caller still gets whatever text was written before the
			// failure.
			Log.e(TAG, "[DeviceInfo] getDeviceInformationString error occur : "+e.getMessage());			
		}
		// Closing flushes the PrintStream into buf, which must happen before the bytes are read.
		out.close();
		return buf.toByteArray();
	}
	
	/**
	 * Multiplies block counts by block size as long values and then divides by 1024. For example,
	 * 4096-byte blocks with 1,000,000 in total and 250,000 available give 4,000,000 kB total,
	 * 3,000,000 kB used and 1,000,000 kB free. The deprecated StatFs getters are the reason for
	 * the warning suppression.
	 */
	@SuppressWarnings("deprecation")
	private static void getDiskSpaceInfo(String deviceName, PrintStream out,File root) {
		try {
			if(root != null) {
				StatFs st =  new  StatFs (root.getPath());
				if(st != null) {
					long blockSize = 0;
					long blockTotalCount = 0;
					long blockAvailable = 0;
					blockSize = st.getBlockSize();
					blockTotalCount = st.getBlockCount();
					blockAvailable = st.getAvailableBlocks();
					
					out.println("[DiskInfo."+deviceName+"] total: "+(blockSize*blockTotalCount)/1024 +"kB, used: "+ ((blockTotalCount-blockAvailable)*blockSize)/1024 + "kB, free: " + (blockAvailable*blockSize)/1024 +"kB");
				}else {
					out.println("[DiskInfo."+deviceName+"] No information");
				}
			}else {
				out.println("[DiskInfo."+deviceName+"] No information");
			}
		} catch (Exception e) {
			// Any failure, such as StatFs rejecting the path, prints a "No information" line
			// instead of ending the whole report.
			out.println("[DiskInfo] " + deviceName + " No information");
		}
	}

}
