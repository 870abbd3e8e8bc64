/*
 * Wraps a native LZMA decoder from the "lzma" library, which is loaded once per process.
 * decompressFile hands both paths to native code. decompressAsset opens the asset into the static
 * inputStream, and native code then pulls bytes through readData and releases them through
 * closeFile. Because that stream is static, asset decompressions must not overlap. Both methods
 * return the native result or one of the two error codes.
 */
package com.welsaro;

import android.content.res.AssetManager;

import java.io.IOException;
import java.io.InputStream;

import ks.cm.antivirus.utils.annotation.KeepName;

// JNI类：用于调用底层c程序
public class UnLzma {
	// JNI代码是否已加载
	private static boolean loaded = false;	
	
	// InputStream实例，用于在无需文件缓存时直接读取asset内容、解压进内存
	private static InputStream inputStream;
	
	// 加载JNI代码
	static {
		try {			
			// If loading fails with any Throwable, such as UnsatisfiedLinkError, loaded stays
			// false and the methods return ERR_DYNAMIC_LIB_NOT_LOADED instead of crashing.
			System.loadLibrary("lzma");
			
			loaded = true;
		} catch (Throwable t) {
			loaded = false;
		}				
	}
	
	// 错误码
	public static final int ERR_ARGUMENT_INVALID = 1001;
	public static final int ERR_DYNAMIC_LIB_NOT_LOADED = 1002;
	
	/**
	* 解压LZMA压缩文件,并将解压后输出至指定的文件.
	*
	* @param srcFilepath 要解压的文件路径
	* @param dstFilepath 要写入的文件路径
	* @return 底层返回的错误代码,或是 [ERR_ARGUMENT_INVALID,ERR_DYNAMIC_LIB_NOT_LOADED ] 当中的一个
	**/
	public int decompressFile(String srcFilepath, String dstFilepath) {
		// This default is also returned when the native call throws, after the stack trace is
		// printed.
		int ret = ERR_DYNAMIC_LIB_NOT_LOADED;
		
		if (srcFilepath == null || dstFilepath == null)
			ret = ERR_ARGUMENT_INVALID;
		else if (!loaded)
			ret = ERR_DYNAMIC_LIB_NOT_LOADED;
		else {			
			try {
				ret = unLzma(srcFilepath, dstFilepath);
			} catch (Throwable t) {
				t.printStackTrace();				
			}
		}
				
		return ret;
	}	
	
	/**
	* 解压asset里存储的LZMA压缩文件,并将解压后输出至指定的文件.
	*
	* @param manager asset管理器
	* @param srcFilename 要解压的asset名称
	* @param dstFilepath 要写入的文件路径
	* @return 底层返回的错误代码,或是 [ERR_ARGUMENT_INVALID,ERR_DYNAMIC_LIB_NOT_LOADED ] 当中的一个
	**/
	public int decompressAsset(AssetManager manager, String srcFilename, String dstFilepath) {
		int ret = ERR_DYNAMIC_LIB_NOT_LOADED;
		
		if (srcFilename == null || dstFilepath == null)
			ret = ERR_ARGUMENT_INVALID;
		else if (!loaded)
			ret = ERR_DYNAMIC_LIB_NOT_LOADED;
		else {			
			try {
				// If the asset cannot be opened, for example because the name does not exist, the
				// method returns ERR_ARGUMENT_INVALID.
				inputStream = manager.open(srcFilename);
			} catch (IOException e) {
				e.printStackTrace();
				
				return ERR_ARGUMENT_INVALID;
			}
			
			try {
				// While this native call runs, the decoder reads input through readData and ends
				// with closeFile.
				ret = unLzmaDirectly(dstFilepath);
			} catch (Throwable t) {
				t.printStackTrace();				
			}
		}
				
		return ret;
	}	
	
	// lzma解压，源文件来自srcFilepath，解压输出至dstFilepath
	native private int unLzma(String srcFilepath, String dstFilepath);
	
	// lzma直接解压（调用此方法、底层程序将不再读文件，而是回调下面定义的java方法读取字节）
	native private static int unLzmaDirectly(String dstFilepath);
	
	// 此方法留给底层程序在lzma直接解压时调用
	@KeepName
	public static byte[] readData(int size) {
		byte[] data;
		
		try {
			// available() is taken as the remaining size. For a request of 4096 with 10000 bytes
			// left, 4096 bytes come back; with 1000 left, a 1000-byte array comes back; at the
			// end, an empty array. An IOException yields null.
			int fileSize = inputStream.available();
			
			if(size < fileSize) {
				data = new byte[size];
				
				inputStream.read(data, 0, size);
			} else {
				data = new byte[fileSize];
				
				inputStream.read(data, 0, fileSize);
			}
		} catch (IOException e) {
			data = null;
		}		
		
		return data;
	}	
	
	// 读完后、将关闭文件
	@KeepName
	public static void closeFile() {
		try {
			// Close errors are ignored.
			inputStream.close();
		} catch (IOException e) {
			
		}
	}
}
