/*
 * Uploads a local file to a server in growing chunks over multipart HTTP POSTs, then sends a
 * closing request that names the file and its chunk count. The same class also requests a test id,
 * fetches a remaining-use count and sends user feedback. uploadFile and uploadFileWithMeta reset
 * shared state and call uploadInChunks. uploadInChunks memory-maps the file, reads it piece by
 * piece through readChunk, posts each piece with postChunk and checks each JSON reply for flag 0.
 * All state is static: the growing chunkSize, the volatile interrupt request checked inside
 * postChunk, and lastResponse, which most requests overwrite and callers read to explain a
 * failure.
 */
package com.tencent.cube.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.tencent.cube.activity.AftermathActivity;
import com.tencent.cube.application.WTApplication;
import com.tencent.cube.manager.AppManager;
import com.tencent.cube.manager.FileLogger;
import com.tencent.cube.manager.LoginManager;
import com.tencent.cube.model.GameEngineInfo;
import com.tencent.cube.model.NamedToggle;
import com.tencent.cube.precheck.ProgressDialog2;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class WetestUploader
{
	/**
	 * Outcome of uploadInChunks. Interrupt comes from the postChunk sentinel and PostFail from the
	 * closing request. Exception comes from failing to map the file, or from a failed close after
	 * a null reply. ServerFail covers a null reply, a non-zero flag, an unparsable reply, or a
	 * close failure at the end.
	 */
	public enum UploadResult{
		Success,
		ServerFail,
		Exception,
		PostFail,
		Interrupt
	}
	
	//文件上传超时时间
	private static int connectTimeout = 15000;	//milliseconds
	private static int readTimeout = 15000;		//milliseconds
	
	//发送chunk序号
	private static int sentCount = 0;
	
	//发送chunk终止请求
	private static volatile boolean interruptRequested = false;

    //上传是否被人为中断
    public static boolean interrupted = true;
	
	//最后服务器返回的json消息
	private static String lastResponse = null;

    //文件上传的初始chunk size
    public static long chunkSize = 1024;

	//上传所有文件(zip, log,)
	public static NamedToggle uploadFile(String url, String filePath, Context context, ProgressDialog2 progressDialog, GameEngineInfo appInfo)
	{
        // Both resets must come before uploadInChunks: a leftover interrupt request would abort
        // the first chunk, and a chunkSize grown by an earlier upload would skip the small
        // starting chunks.
        setInterruptRequested(false);

        chunkSize = 1024;//恢复初始设置

		// The result starts disabled and only Success enables it. Every failure outcome puts the
		// current lastResponse in its name; when the failing step stored nothing, that text may
		// come from an earlier request.
		NamedToggle result = new NamedToggle();
		result.setEnabled(false);
		
		UploadResult res = uploadInChunks(url, filePath, context, progressDialog, appInfo, false);
		
		switch ( res)
		{
			case Success:
				result.setEnabled(true);
				break;
			case ServerFail:
				result.setName(lastResponse);
				break;
			case Exception:
				result.setName(lastResponse);
				break;
			case PostFail:
				result.setName(lastResponse);
				break;
			case Interrupt:
				result.setName(lastResponse);
				break;
			default:
				break;
		}
		
		return result;
	}
	
	/**
	 * Same as uploadFile, except that uploadInChunks finishes with postFileWithMeta instead of
	 * postFileWithIcon. That closing request sends only the test id, file name and chunk count.
	 */
	public static NamedToggle uploadFileWithMeta(String url, String filePath, Context context, ProgressDialog2 progressDialog, GameEngineInfo appInfo)
	{
        setInterruptRequested(false);

        chunkSize = 1024;//恢复初始设置

		NamedToggle result = new NamedToggle();
		result.setEnabled(false);
		
		UploadResult res = uploadInChunks(url, filePath, context, progressDialog, appInfo, true);
		
		switch ( res)
		{
			case Success:
				result.setEnabled(true);
				break;
			case ServerFail:
				result.setName(lastResponse);
				break;
			case Exception:
				result.setName(lastResponse);
				break;
			case PostFail:
				result.setName(lastResponse);
				break;
			case Interrupt:
				result.setName(lastResponse);
				break;
			default:
				break;
		}
		
		return result;
	}

	/*
	 * 从MappedByteBuffer读一个chunk
	 */
	public static byte[] readChunk(MappedByteBuffer buff, long offset, long chunkSize)
	{
		byte[] chunkBuff = null;

		try
		{
			// Copies chunkSize bytes from the buffer's current position and advances that
			// position, so chunks come out in the order they are read; the offset argument plays
			// no part in the read. Asking for more bytes than remain throws, which is caught and
			// turns into null.
			chunkBuff = new byte[(int)chunkSize];
			buff.get(chunkBuff);
		} catch(Exception e)
		{
			e.printStackTrace();
			FileLogger.log("Exception randomAccess时出现 " + e.getMessage(), true);
			return null;
		}
		return chunkBuff;
	}
	
	/*
	 *  分块发送文件
	 *  @param urlString
	 *  @param fileSavedName
	 *  @param chunk
	 *  @param chunkLength		//本次写入的chunk字节数
	 *  @return					//服务器返回的字符串，中断时为"UploadInterrupt"，出错时为null
	 */
	public static String postChunk(String urlString, String fileSavedName, byte[] chunk, long chunkLength)
	{
		String result = "";

		// Requests a garbage collection when maxMemory is below totalMemory plus freeMemory plus 4
		// MiB, before the request stream is opened.
		if(Runtime.getRuntime().maxMemory()<(Runtime.getRuntime().totalMemory()
				+ Runtime.getRuntime().freeMemory() + 4 * 1024 * 1024))
		{
			System.gc();
		}
		
		try
		{
			// 建立与服务器的连接
			FileLogger.log("建立网络连接" + urlString, false);   //写入到本地日志
			URL url = new URL(urlString);
			HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
			httpURLConnection.setRequestMethod("POST");
			httpURLConnection.setDoInput(true);
			httpURLConnection.setDoOutput(true);
			httpURLConnection.setUseCaches(false);
			httpURLConnection.setRequestProperty("Charset", "UTF-8");
			httpURLConnection.setConnectTimeout(connectTimeout);
			httpURLConnection.setReadTimeout(readTimeout);
			// The boundary is built from the current time in milliseconds and separates the single
			// file part from the closing delimiter.
			String BOUNDARY = "----------" + System.currentTimeMillis();
			httpURLConnection.setRequestProperty("Content-Type","multipart/form-data; boundary=" + BOUNDARY);
            // Every request in this class sends the cookie returned by
            // LoginManager.getUploadCookie.
            httpURLConnection.setRequestProperty("Cookie", LoginManager.getUploadCookie(WTApplication.getAppContext()));
			httpURLConnection.connect();
			
			//两部分：1.文件部分 2.数据部分

			//写文件
			String file = "Content-Disposition: form-data;name=\"file\";filename=" + "\"" + fileSavedName + "\""+ "\r\n";
			// The part is named file. Its filename is the saved name, which uploadInChunks builds
			// from the zip name, an underscore and the chunk index, such as data.zip_0 and
			// data.zip_1.
			byte[] strFile = ("--" + BOUNDARY + "\r\n" + file + "Content-Type:application/octet-stream\r\n\r\n").getBytes("utf-8");
			OutputStream out = new BufferedOutputStream(httpURLConnection.getOutputStream());
			out.write(strFile);
			// Only the first chunkLength bytes are written, so the short last chunk can pass its
			// exact length.
			out.write(chunk,0,(int)chunkLength);
			byte[] endData = ("\r\n--" + BOUNDARY + "--\r\n").getBytes("utf-8");
			// First interrupt check, made after the chunk bytes are written but before the closing
			// delimiter. The request is dropped unfinished, and the sentinel "UploadInterrupt"
			// returns to uploadInChunks, which maps it to UploadResult.Interrupt.
			if(interruptRequested )
			{
                interrupted = true;
				out.close();
				httpURLConnection.disconnect();
				return "UploadInterrupt";
			}
			
			//写部分数据
			out.write(endData);
			// The delimiter ends the multipart body, and closing the stream completes the request
			// before the response code is read.
			out.flush();
			out.close();
			
			//获取响应
			int resultCode = httpURLConnection.getResponseCode();
			// A non-200 reply records the code in lastResponse and returns null, which
			// uploadInChunks reports as ServerFail.
			if(resultCode != HttpURLConnection.HTTP_OK)
			{
				FileLogger.log("HttpURLConnection的返回码不等于HTTP_OK responsecode=" + resultCode, true);
				lastResponse = "response code : " + resultCode;
				httpURLConnection.disconnect();
				return null;
			}
			else
			{
				InputStream istm = httpURLConnection.getInputStream();
				InputStreamReader isr = new InputStreamReader(istm);
				BufferedReader br = new BufferedReader(isr);

				//取出服务器返回的信息
				if(interruptRequested )
				{
                    // Second interrupt check, made after the server has already answered: the
                    // reply is discarded and the same sentinel is returned.
                    interrupted = true;
					br.close();
					httpURLConnection.disconnect();
					return "UploadInterrupt";
				}
				
				result = "";
				// The body is read line by line, and each line is followed by a newline, so a
				// one-line JSON reply comes back with a trailing newline. Both branches read the
				// same way.
				if(httpURLConnection.getResponseCode() == HttpURLConnection.HTTP_OK)
				{
					String tmp;
					while((tmp = br.readLine()) != null)
					{
						result += tmp + "\n";
					}
						
					isr.close();
				}
				else
				{
					String tmp;
					while((tmp = br.readLine()) != null)
					{
						result += tmp + "\n";
					}		
				}
				
				httpURLConnection.disconnect();
			}
						
			return result;
		}
		catch(Exception exp)
		{
			// Any exception, including a timeout from the 15-second limits, is logged and ends in
			// null without updating lastResponse.
			exp.printStackTrace();
			FileLogger.log("Exception 向服务器发送数据时出现 " + exp.getMessage(), true);
		}
		
		return null;
	}
	
	
	/*
	 *  分数据块上传文件
	 */
	public static UploadResult uploadInChunks(String urlString, String filePath, Context context, ProgressDialog2 progressDialog, GameEngineInfo appInfo, boolean useLongUrl)
	{
		// Drives the whole upload: maps the file, sends growing chunks, sends any remainder as the
		// last chunk, then posts the closing request with the chunk count. chunkLength tracks the
		// bytes not yet sent.
		File zipFile = new File(filePath);

		//打开文件与读取文件
		long zipFileLen = zipFile.length();
		long chunkOffset = 0;
		long chunkLength = zipFileLen;
		long speed = 0;
		int chunkCount = 0;
		int chunkIndex = 0;
		
		if ( progressDialog != null )
		{
			// The progress maximum is the file length in bytes cast to int, and each sent chunk
			// adds its byte count.
			progressDialog.setMax((int)zipFileLen);
			progressDialog.setProgress(0);
		}

		// 文件通过RandomAccessFile 建立内存映射文件
		RandomAccessFile randomAccess = null;
		MappedByteBuffer buff = null;
		try
		{
			randomAccess = new RandomAccessFile(zipFile,"r");
			// The whole file is mapped read-only, and readChunk then reads sequentially from this
			// buffer. A missing or unreadable file ends here with UploadResult.Exception.
			buff = randomAccess.getChannel().map(FileChannel.MapMode.READ_ONLY, 0, zipFileLen);
			
		}catch(Exception e)
		{
			e.printStackTrace();
			FileLogger.log("Exception 读取zip文件" + filePath + "时出现 " + e.getMessage(), true);
			try {
				if (randomAccess != null) {
					randomAccess.close();
				}
			} catch (IOException ex) {
				ex.printStackTrace();
			}
			return UploadResult.Exception;
		}
		
		//发送文件
		byte[] chunk;
		// Sends full chunks while the unsent part is at least chunkSize. For a 100000-byte file:
		// 1024 bytes go first (98976 left, size becomes 8192), then 8192 (90784 left, size 65536),
		// then 65536 (25248 left, size 524288). Since 25248 is below 524288, the loop stops and
		// the remainder goes out afterwards as data.zip_3, giving chunkCount 4. An empty file
		// sends no chunk and reports a count of 0.
		while(true)
		{
			//剩余长度不足一个chunk时跳出，剩余部分作为最后一块发送
            if(chunkOffset >= zipFileLen || chunkLength < chunkSize)
            {
                break;
            }
			chunkCount++;
			chunk = readChunk(buff, chunkOffset, chunkSize);
			int readLength = chunk.length;
			long startTime = System.currentTimeMillis();
			// chunkIndex increments per chunk, so saved names start at 0; the last-chunk send
			// reuses the current value without incrementing it.
			String serverResponse = postChunk(urlString, zipFile.getName() + "_" + chunkIndex++, chunk, chunk.length);
			long endTime = System.currentTimeMillis();
			long timeConsume = endTime - startTime;
			if ( timeConsume != 0 )
			{
				// Speed in bytes per second uses the chunk size just sent, before it grows: 1024
				// bytes in 200 ms gives 5120. An elapsed time of zero reports 0.
				speed = chunkSize * 1000 / timeConsume;
			}
			else
			{
				speed = 0;
			}
			// A null reply means postChunk failed. The file is closed and ServerFail returned, or
			// Exception if closing fails.
			if( serverResponse == null )//上传失败
			{
				FileLogger.log("上传失败，服务器返回的信息为null", true);
				try {
					randomAccess.close();
				} catch(IOException e)
				{
					FileLogger.log("IOException 关闭zip文件RandomAccessFile时出现 " + e.getMessage(), true);
					e.printStackTrace();
					return UploadResult.Exception;
				}
				return UploadResult.ServerFail;
			}
			else
			{
				// The raw reply, including the interrupt sentinel, is stored before it is checked.
				lastResponse = serverResponse;	
			}
			
			try
			{
				// The sentinel must be checked before JSON parsing; it is not JSON, so parsing it
				// would report ServerFail instead of Interrupt.
				if ("UploadInterrupt".equals(serverResponse))
				{
					randomAccess.close();
					return UploadResult.Interrupt;
				}
				// A chunk counts as accepted only when the reply parses as JSON and its integer
				// flag is 0. A missing flag throws and becomes ServerFail.
				JSONObject resultJson = new JSONObject(serverResponse);
				if (resultJson.getInt("flag") != 0)
				{
					FileLogger.log("上传失败，服务器返回的信息中flag不为0 flag=" + resultJson.getInt("flag"), true);
					randomAccess.close();
					return UploadResult.ServerFail;
				}

				
			} catch(Exception exp)
			{
				exp.printStackTrace();
				FileLogger.log("Exception 解析服务器返回的信息时出现 " + exp.getMessage(), true);
				try {
					randomAccess.close();
				} catch(IOException exc)
				{
					exc.printStackTrace();
				}
				
				return UploadResult.ServerFail;
			}
			
			//管理offset
			chunkOffset += chunkSize;
			chunkLength = zipFileLen - chunkOffset;
			
			if ( progressDialog != null )
			{
				// Below 1024 B/s the speed is shown in bytes with the flag true; otherwise it is
				// shown in KB with the flag false. Remaining seconds are unsent bytes divided by
				// bytes per second, for example 90784 / 5120 = 17.
				if ( speed < 1024 )
				{
					progressDialog.setSpeed((int)speed, true);
					progressDialog.setRemainingSeconds(speed == 0 ? 0 : (int)(chunkLength / speed));
				}
				else
				{
					progressDialog.setSpeed((int)speed / 1024, false);
					progressDialog.setRemainingSeconds((int)(chunkLength / speed));
				}
				progressDialog.incrementProgress(readLength);
			}

            // 每次将chunk大小扩大8倍，上限为4M
            chunkSize *= 8;
            // Growth runs 1024, 8192, 65536, 524288, then 4194304, and the cap holds from there
            // on.
            if (chunkSize > 4*1024*1024)
            {
                chunkSize = 4*1024*1024;
            }
           
		}
		
		//while 跳出时chunkLength不为0，说明zip文件还剩最后一块，发最后一块
		if ( chunkLength > 0 )
		{
			// The remainder is smaller than the current chunkSize. chunkLength is passed along so
			// postChunk writes exactly those bytes.
			chunkCount++;
			chunk = readChunk(buff, chunkOffset, chunkLength);
			// This local shadows the field and holds the byte count for the progress step below;
			// the field keeps its grown value.
			int chunkSize = chunk.length;
			String serverResponse = postChunk(urlString, zipFile.getName() + "_" + chunkIndex, chunk, chunkLength);
			if( serverResponse == null )//上传失败
			{
				FileLogger.log("上传失败，服务器返回的信息为null", true);
				try {
					randomAccess.close();
				} catch(Exception e)
				{
					e.printStackTrace();
				}
				return UploadResult.ServerFail;
			}
			else
			{
				lastResponse = serverResponse;	
			}
			
			try
			{
				if ("UploadInterrupt".equals(serverResponse))
				{
					randomAccess.close();
					return UploadResult.Interrupt;
				}
				JSONObject resultJson = new JSONObject(serverResponse);
				if (resultJson.getInt("flag") != 0)
				{
					FileLogger.log("上传失败，服务器返回的信息中flag不为0 flag=" + resultJson.getInt("flag"), true);
					randomAccess.close();  
					return UploadResult.ServerFail;	
				}
			} catch(Exception exp)
			{
				exp.printStackTrace();
				FileLogger.log("Exception 解析服务器返回的信息时出现 " + exp.getMessage(), true);
				try {
					randomAccess.close();
				} catch(Exception exc)
				{
					exc.printStackTrace();
				}					
				
				return UploadResult.ServerFail;
			}
			if ( progressDialog != null )
			{
				progressDialog.incrementProgress(chunkSize);
			}
			
		}
		
		try
		{
			// The file is closed before the closing request. A close failure here returns
			// ServerFail without sending that request.
			randomAccess.close();
		} catch(IOException e)
		{
			FileLogger.log("IOException 关闭zip文件RandomAccessFile时出现 " + e.getMessage(), true);
			e.printStackTrace();
			return UploadResult.ServerFail;
		}
		
		//把剩余信息post
		if ( useLongUrl == false )
		{
			// uploadFile path: the closing request goes to the same URL as the chunks and carries
			// the device and app fields from buildUploadParams, with the chunk count as filenum.
			boolean result = postFileWithIcon(urlString, zipFile.getName(), chunkCount, appInfo, context);
			if ( result == false )
			{
				FileLogger.log("发送测试数据到wetest服务器失败", true);
				return UploadResult.PostFail;
			}
			else
			{
				return UploadResult.Success;
			}
		}
		else
		{
			// uploadFileWithMeta path: a fixed endpoint receives only the test id, file name and
			// chunk count, so the urlString passed in serves the chunks alone.
			boolean result = postFileWithMeta("http://cube.example/cube/Upload/upaDataFile", zipFile.getName(), chunkCount, appInfo, context);
			if ( result == false )
			{
				FileLogger.log("发送测试数据到wetest服务器失败", true);
				return UploadResult.PostFail;
			}
			else
			{
				return UploadResult.Success;
			}
		}
	}
	
	/*
	 *  上传中断请求
	 */	
	public static void setInterruptRequested(boolean b)
	{
		// May be called from any thread while an upload runs. postChunk acts on it at its next
		// check, so the chunk in flight is abandoned rather than the upload stopping at once.
		interruptRequested = b;
	}
	
	public static boolean isInterruptRequested()
	{
		return interruptRequested;
	}
	
	
	/**
	 * Builds the form fields for the closing upload request and for requestTestId. proj carries
	 * the appInfo flags, timeStart and timeEnd carry its times, and root is 1 when auto-snapshot
	 * is on and 0 otherwise.
	 */
	private static Map<String, String> buildUploadParams(GameEngineInfo appInfo, String zipFileName, int zipFileCount,Context context)
	{
		Map<String, String> params = new HashMap<String, String>();
		//以下是根据服务器定义的接口上传的参数
		params.put("type", "txt");
		params.put("test", "effective");
		String deviceInfo = DeviceInfo.getDeviceInfo(context);
		params.put("device", deviceInfo);
		params.put("macAddr", DeviceInfo.getMacAddress(context));
		params.put("proj", String.valueOf(appInfo.getFlags()));
		params.put("timeStart", String.valueOf(appInfo.getStartTime()));
		params.put("timeEnd", String.valueOf(appInfo.getEndTime()));
		params.put("code", "");
        WTApplication appContextHolder = (WTApplication) WTApplication.getAppContextHolder();
        if(appContextHolder.isAutoSnapshot()){
            params.put("root", "1");
        }else{
            params.put("root", "0");
        }
		params.put("testid", "");
		
		//zipFileName文件名称，zipFileCount分块数量
		params.put("filename", zipFileName);
		params.put("filenum", Integer.toString(zipFileCount));
		
		//应用信息
		params.put("pkg", appInfo.getPackageName());
		params.put("appname", appInfo.getAppName());	
		String appVersion = "fail to get";
		PackageInfo packageInfo = AppManager.getPackageInfo(PackageMapper.toPackage(appInfo.getPackageName()));
		if (packageInfo != null)
		{
			// version becomes versionName(versionCode), such as 1.2(34). It falls back to "fail to
			// get" when the package info or its versionName is unavailable.
			appVersion = packageInfo.versionName == null ? "fail to get" :  packageInfo.versionName + "(" + packageInfo.versionCode + ")";
		}
		params.put("version", appVersion);
		// Only versions 2, 3 and 4 map to a testtype; any other value leaves the field out.
		switch ( appInfo.getVersion() )
		{
			case 2:
				params.put("testtype", "MONO");
				break;
			case 3:
				params.put("testtype", "RESOURCE");
				break;
			case 4:
				params.put("testtype", "GENERIC");
				break;
			default:
				break;
		}
		return params;
	}
	
	/**
	 * Sends the upload's closing request as multipart form data. Returns true only on a 200 reply
	 * whose JSON flag is 0, and lastResponse gets the code or the prefixed body.
	 */
	public static boolean postFileWithIcon(String urlString, String zipFileName, int zipFIleCount, GameEngineInfo appInfo, Context context)
	{
		boolean result = true;
		
		String BOUNDARY = UUID.randomUUID().toString();  // 边界标识 随机生成	
		Map<String, String> params = null;
		params = buildUploadParams(appInfo, zipFileName, zipFIleCount, context);
		try
		{
			// 建立与服务器的连接
			FileLogger.log("建立网络连接" + urlString, false);   //写入到本地日志
			URL url = new URL(urlString);
			HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
			httpURLConnection.setRequestMethod("POST");
			httpURLConnection.setDoInput(true);
			httpURLConnection.setDoOutput(true);
			httpURLConnection.setUseCaches(false);
			httpURLConnection.setRequestProperty("Charsert", "UTF-8");
			
			httpURLConnection.setRequestProperty("Content-Type", "multipart/form-data;" +
								"boundary=" + BOUNDARY);
            httpURLConnection.setRequestProperty("Cookie", LoginManager.getUploadCookie(WTApplication.getAppContext()));
			httpURLConnection.connect();

			BufferedOutputStream os = new BufferedOutputStream(httpURLConnection.getOutputStream());
			
			//数据部分
			StringBuilder sb = new StringBuilder();
			// Each field becomes its own part with an octet-stream content type, and HashMap
			// iteration decides the part order.
			for (String key : params.keySet()) 
			{
				sb.append("--");
				sb.append(BOUNDARY);
				sb.append("\r\n");
			
				sb.append("Content-Disposition: form-data; name=\""
						+ key + "\"" + "\r\n");
				String charset = "UTF-8";
				sb.append("Content-Type: application/octet-stream; charset="
						+ charset + "\r\n");
				
				sb.append("\r\n");
				sb.append(params.get(key));
				sb.append("\r\n");
			}
			
			byte[] data1 = sb.toString().getBytes("UTF-8");
			os.write(data1);
			sb = new StringBuilder();
			sb.append("--");
			sb.append(BOUNDARY);
			sb.append("\r\n");
			// The iconfile part carries headers and the blank line but no icon bytes, so the
			// closing delimiter follows it directly.
			sb.append("Content-Disposition: form-data; name=\"iconfile\"; "
					+ "filename=\"" +appInfo.getPackageName() + ".png" + "\"" + "\r\n");
			String charset = "UTF-8";
			sb.append("Content-Type: application/octet-stream; charset="
					+ charset + "\r\n");
			
			sb.append("\r\n");
			byte[] data2 = sb.toString().getBytes("UTF-8");
			os.write(data2);
			byte[] data3 = ("--" + BOUNDARY + "--\r\n").getBytes("UTF-8");
			os.write(data3);
			os.close();

			//获取响应
			int resultCode = httpURLConnection.getResponseCode();


			if(resultCode != HttpURLConnection.HTTP_OK)
			{
				FileLogger.log("HttpURLConnection的返回码不等于HTTP_OK responsecode=" + resultCode, true);
				lastResponse = "response code : " + resultCode;
				httpURLConnection.disconnect();
				result = false;
			}
			else//get response
			{
				InputStream istm = httpURLConnection.getInputStream();
				InputStreamReader isr = new InputStreamReader(istm);
				BufferedReader br = new BufferedReader(isr);
	            //取出服务器返回的信息
				String serverResponse = "";
				if(httpURLConnection.getResponseCode() == HttpURLConnection.HTTP_OK)
				{
					String tmp;
					while((tmp = br.readLine()) != null)
					{
						serverResponse += tmp + "\n";
					}
						
					isr.close();
				}
				else
				{
					String tmp;
					while((tmp = br.readLine()) != null)
					{
						serverResponse += tmp + "\n";
					}		
				}
				lastResponse = "response msg : " + serverResponse;	
				try
				{
					// Flag 0 means success; a reply that is not JSON or lacks flag returns false.
					JSONObject resultJson = new JSONObject(serverResponse);
					if (resultJson.getInt("flag") != 0)
					{
						FileLogger.log("上传失败，服务器返回的信息中flag不为0 flag=" + resultJson.getInt("flag"), true);
						return false;
					}
				} catch(JSONException e)
				{
					e.printStackTrace();
					FileLogger.log("JSONException 解析服务器返回的信息时出现 " + e.getMessage(), true);
					return false;
				}
				httpURLConnection.disconnect();
			}
		}
		catch(Exception exp)
		{
			exp.printStackTrace();
			FileLogger.log("Exception 向服务器发送数据时出现 " + exp.getMessage(), true);
			result = false;
		}
		
		return result;
	}
	
	/**
	 * Closing request for uploadFileWithMeta, with three fields: the test id from
	 * appInfo.getOrder(), the file name and the chunk count. Success follows the same rules as
	 * postFileWithIcon.
	 */
	public static boolean postFileWithMeta(String urlString, String zipFileName, int zipFIleCount, GameEngineInfo appInfo, Context context)
	{
		boolean result = true;
		
		String BOUNDARY = UUID.randomUUID().toString();  // 边界标识 随机生成	
		
		Map<String, String> params = new HashMap<String, String>();	
		params.put("testid", Integer.toString(appInfo.getOrder()));
		params.put("filename", zipFileName);
		params.put("filenum", Integer.toString(zipFIleCount));
		
		try
		{
			// 建立与服务器的连接
			FileLogger.log("建立网络连接" + urlString, false);   //写入到本地日志
			URL url = new URL(urlString);
			HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
			httpURLConnection.setRequestMethod("POST");
			httpURLConnection.setDoInput(true);
			httpURLConnection.setDoOutput(true);
			httpURLConnection.setUseCaches(false);
			httpURLConnection.setRequestProperty("Charsert", "UTF-8");
			
			httpURLConnection.setRequestProperty("Content-Type", "multipart/form-data;" +
								"boundary=" + BOUNDARY);
            httpURLConnection.setRequestProperty("Cookie", LoginManager.getUploadCookie(WTApplication.getAppContext()));
			httpURLConnection.connect();

			BufferedOutputStream os = new BufferedOutputStream(httpURLConnection.getOutputStream());
			
			//数据部分
			StringBuilder sb = new StringBuilder();
			for (String key : params.keySet()) 
			{
				sb.append("--");
				sb.append(BOUNDARY);
				sb.append("\r\n");
			
				sb.append("Content-Disposition: form-data; name=\""
						+ key + "\"" + "\r\n");
				String charset = "UTF-8";
				sb.append("Content-Type: application/octet-stream; charset="
						+ charset + "\r\n");
				
				sb.append("\r\n");
				sb.append(params.get(key));
				sb.append("\r\n");
			}
			
			byte[] data1 = sb.toString().getBytes("UTF-8");
			os.write(data1);
			byte[] data3 = ("--" + BOUNDARY + "--\r\n").getBytes("UTF-8");
			os.write(data3);
			os.close();

			//获取响应
			int resultCode = httpURLConnection.getResponseCode();


			if(resultCode != HttpURLConnection.HTTP_OK)
			{
				FileLogger.log("HttpURLConnection的返回码不等于HTTP_OK responsecode=" + resultCode, true);
				lastResponse = "response code : " + resultCode;
				httpURLConnection.disconnect();
				result = false;
			}
			else//get response
			{
				InputStream istm = httpURLConnection.getInputStream();
				InputStreamReader isr = new InputStreamReader(istm);
				BufferedReader br = new BufferedReader(isr);
	            //取出服务器返回的信息
				String serverResponse = "";
				if(httpURLConnection.getResponseCode() == HttpURLConnection.HTTP_OK)
				{
					String tmp;
					while((tmp = br.readLine()) != null)
					{
						serverResponse += tmp + "\n";
					}
						
					isr.close();
				}
				else
				{
					String tmp;
					while((tmp = br.readLine()) != null)
					{
						serverResponse += tmp + "\n";
					}		
				}
				lastResponse = "response msg : " + serverResponse;	
				try
				{
					JSONObject resultJson = new JSONObject(serverResponse);
					if (resultJson.getInt("flag") != 0)
					{
						FileLogger.log("上传失败，服务器返回的信息中flag不为0 flag=" + resultJson.getInt("flag"), true);
						return false;
					}
				
				} catch(JSONException e)
				{
					e.printStackTrace();
					FileLogger.log("JSONException 解析服务器返回的信息时出现 " + e.getMessage(), true);
					return false;
				}
				httpURLConnection.disconnect();
				// Logged only after a 200 reply with flag 0.
				FileLogger.log("sendSnapshotsPostWithMeta success!!!", false);
			}
		}
		catch(Exception exp)
		{
			exp.printStackTrace();
			FileLogger.log("Exception 向服务器发送数据时出现 " + exp.getMessage(), true);
			result = false;
		}
		
		return result;
	}
	/*
	*获取最后服务器返回消息
	*/
	public static String getLastResponse()
	{
		return lastResponse;
	}
	
	/*
	*改变最后服务器返回的信息
	*/
	public static void setLastResponse(String newResponse)
	{
		lastResponse = newResponse;
	}
	
	/*
	 * 发送请求testid
	 */
	public static int requestTestId(int typeValue, long sizeValue, String packageName, 
									String appName, Context context, String userIpAddress)
	{
		// Returns the server's testid, or -1 on a non-200 reply, a non-zero flag, an unparsable
		// reply or any exception.
		int resultTestId = -1;
		
		// A temporary GameEngineInfo feeds buildUploadParams: typeValue becomes proj, and
		// sizeValue is stored as the start time, so it is sent as timeStart. timeEnd is whatever a
		// new GameEngineInfo holds.
		GameEngineInfo appInfo = new GameEngineInfo();
		appInfo.setFlags(typeValue);
		appInfo.setPackageName(packageName);
		appInfo.setAppName(appName);
		appInfo.setStartTime(sizeValue);

		String BOUNDARY = UUID.randomUUID().toString();  // 边界标识 随机生成	
		Map<String, String> params = null;
		// No file exists yet, so filename is empty and filenum is 0; the user's address is added
		// as ip.
		String zipFileName = "";
		int zipFIleCount = 0;
		params = buildUploadParams(appInfo, zipFileName, zipFIleCount, context);
		params.put("ip", userIpAddress);
		try
		{
			// 建立与服务器的连接
			FileLogger.log("建立网络连接" + "http://cube.example/cube/Upload/getTestID", false);   //写入到本地日志
			URL url = new URL("http://cube.example/cube/Upload/getTestID");
			HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
			httpURLConnection.setRequestMethod("POST");
			httpURLConnection.setDoInput(true);
			httpURLConnection.setDoOutput(true);
			httpURLConnection.setUseCaches(false);
			httpURLConnection.setRequestProperty("Charsert", "UTF-8");
			
			httpURLConnection.setRequestProperty("Content-Type", "multipart/form-data;" +
								"boundary=" + BOUNDARY);
            httpURLConnection.setRequestProperty("Cookie", LoginManager.getUploadCookie(WTApplication.getAppContext()));
			httpURLConnection.connect();

			BufferedOutputStream os = new BufferedOutputStream(httpURLConnection.getOutputStream());
			
			//数据部分
			StringBuilder sb = new StringBuilder();

			
			for (String key : params.keySet()) 
			{
				sb.append("--");
				sb.append(BOUNDARY);
				sb.append("\r\n");
			
				sb.append("Content-Disposition: form-data; name=\""
						+ key + "\"" + "\r\n");
				String charset = "UTF-8";
				sb.append("Content-Type: application/octet-stream; charset="
						+ charset + "\r\n");
				
				sb.append("\r\n");
				sb.append(params.get(key));
				sb.append("\r\n");
			}
			
			sb.append("--");
			sb.append(BOUNDARY);
			sb.append("\r\n");
			sb.append("Content-Disposition: form-data; name=\"iconfile\"; "
					+ "filename=\"" +appInfo.getPackageName() + ".png" + "\"" + "\r\n");
			
			sb.append("Content-Type:application/octet-stream\r\n\r\n");
			
			byte[] data2 = sb.toString().getBytes("UTF-8");
			os.write(data2);
			//icon 部分，用bitmap压缩后的数据代替icon文件
			Drawable icon = AppManager.getAppIcon(PackageMapper.toPackage(packageName));
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			if(icon != null)
			{
				AftermathActivity.toBitmap(icon).compress(Bitmap.CompressFormat.PNG, 50, baos);
			}
			byte[] bitmap = baos.toByteArray();
			
			os.write(bitmap, 0, bitmap.length);
			// The closing delimiter begins with CRLF so the icon bytes end before it.
			byte[] data3 = ("\r\n--" + BOUNDARY + "--\r\n").getBytes("UTF-8");
			os.write(data3);
			os.close();
	
			int resultCode = httpURLConnection.getResponseCode();


			if(resultCode != HttpURLConnection.HTTP_OK)
			{
				FileLogger.log("getTestId HttpURLConnection的返回码不等于HTTP_OK responsecode=" + resultCode, true);
				lastResponse = "response code : " + resultCode;
				httpURLConnection.disconnect();
				return -1;
			}
			else//get response
			{
				InputStream istm = httpURLConnection.getInputStream();
				InputStreamReader isr = new InputStreamReader(istm);
				BufferedReader br = new BufferedReader(isr);
	            //取出服务器返回的信息
				String serverResponse = "";
				if(httpURLConnection.getResponseCode() == HttpURLConnection.HTTP_OK)
				{
					String tmp;
					while((tmp = br.readLine()) != null)
					{
						serverResponse += tmp + "\n";
					}
						
					isr.close();
				}
				else
				{
					String tmp;
					while((tmp = br.readLine()) != null)
					{
						serverResponse += tmp + "\n";
					}		
				}
				lastResponse = "response msg : " + serverResponse;
				try
				{
					JSONObject resultJson = new JSONObject(serverResponse);
					if (resultJson.getInt("flag") != 0)
					{
						FileLogger.log("getTestId 上传失败，服务器返回的信息中flag不为0 flag=" + resultJson.getInt("flag"), true);
						return -1;
					}
					// testid is read only after the flag check, and a missing testid throws
					// JSONException and gives -1.
					resultTestId = resultJson.getInt("testid");
				
				} catch(JSONException e)
				{
					e.printStackTrace();
					FileLogger.log("getTestId JSONException 解析服务器返回的信息时出现 " + e.getMessage(), true);
					return -1;
				}
				httpURLConnection.disconnect();
				return resultTestId;
			}
		}
		catch(Exception exp)
		{
			exp.printStackTrace();
			FileLogger.log("getTestId Exception 向服务器发送数据时出现 " + exp.getMessage(), true);
		}

		return resultTestId;
	}
	
	/*
	 * 以GET方式获取用户剩余可用次数，失败时返回-1
	 */
	public static int getUserLeftTime()
	{
		// Starts at -1 and keeps that value on any failure. Success here is flag 1 rather than the
		// 0 used by the upload replies, and the count comes from num.
		int timeLeft = -1;

		String BOUNDARY = UUID.randomUUID().toString();  // 边界标识 随机生成	
		try
		{
			// 建立与服务器的连接
			FileLogger.log("建立网络连接" + "http://cube.example/mobile/app_get_cube_stock", false);   //写入到本地日志
			URL url = new URL("http://cube.example/mobile/app_get_cube_stock");
			HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
			httpURLConnection.setRequestMethod("GET");
			// Both timeouts use connectTimeout, 15000 ms.
			httpURLConnection.setReadTimeout(connectTimeout);
			httpURLConnection.setConnectTimeout(connectTimeout);
			httpURLConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            httpURLConnection.setRequestProperty("Cookie", LoginManager.getUploadCookie(WTApplication.getAppContext()));
			httpURLConnection.setRequestProperty("Connection", "close");

			// A plain GET with no body; getResponseCode sends the request and waits for the reply.
			int resultCode = httpURLConnection.getResponseCode();

			if(resultCode != HttpURLConnection.HTTP_OK)
			{
				FileLogger.log("getUserLeftTime HttpURLConnection的返回码不等于HTTP_OK responsecode=" + resultCode, true);
				lastResponse = "response code : " + resultCode;
				httpURLConnection.disconnect();
				timeLeft = -1;
			}
			else//get response
			{
				InputStream istm = httpURLConnection.getInputStream();
				InputStreamReader isr = new InputStreamReader(istm);
				BufferedReader br = new BufferedReader(isr);
	            //取出服务器返回的信息
				String serverResponse = "";
				if(httpURLConnection.getResponseCode() == HttpURLConnection.HTTP_OK)
				{
					String tmp;
					while((tmp = br.readLine()) != null)
					{
						serverResponse += tmp + "\n";
					}
						
					isr.close();
				}
				else
				{
					String tmp;
					while((tmp = br.readLine()) != null)
					{
						serverResponse += tmp + "\n";
					}		
				}
				lastResponse = "response msg : " + serverResponse;
				
				try
				{
					JSONObject resultJson = new JSONObject(serverResponse);
					if (resultJson.getInt("flag") != 1)
					{
						FileLogger.log("getUserLeftTime失败，服务器返回的信息中flag不为0 flag=" + resultJson.getInt("flag"), true);
						return -1;
					}
					else
					{
						timeLeft = resultJson.getInt("num");
					}
				
				} catch(JSONException e)
				{
					e.printStackTrace();
					FileLogger.log("getUserLeftTime失败 JSONException 解析服务器返回的信息时出现 " + e.getMessage(), true);
					timeLeft = -1;
					return timeLeft;
				}
		
				httpURLConnection.disconnect();
			}
		}
		catch(Exception exp)
		{
			exp.printStackTrace();
			FileLogger.log("getUserLeftTime Exception 向服务器发送数据时出现 " + exp.getMessage(), true);
		}
	
		return timeLeft;	
	}

	/*
	 * upload app feedback to server
	 */
	public static boolean sendFeedback(String feedback) {
		boolean result = true;
		// Null or empty feedback returns false without any request.
		if (feedback == null || feedback.equals("")) {
			return false;
		}
		String BOUNDARY = UUID.randomUUID().toString();  // 边界标识 随机生成	
		
		Map<String, String> params = new HashMap<String, String>();	
		/*
		 * 参数说明：
		 * 用户名：username
		 * 帐号类型：usertype
		 * 反馈内容：feedback
		 * 客户端版本：version
		 */		
		params.put("username", ((WTApplication) WTApplication.getAppContextHolder()).getUin());
		params.put("usertype", ((WTApplication) WTApplication.getAppContextHolder()).getLoginTypeName());
		params.put("feedback", feedback);		
		// version is the versionName of an installed package looked up by a fixed name, or a
		// single space when that package is not found.
		String version = " ";
		PackageInfo packageInfo = AppManager.getPackageInfo("com.tencent.wefpmonitor");
		if (packageInfo == null) {
			version = " ";
		} else {
			version = packageInfo.versionName;
		}
		params.put("version", version);
		try
		{
			// 建立与服务器的连接
			FileLogger.log("建立网络连接" + "http://cube.example/cube/Upload/userFeedBack", false);   //写入到本地日志
			URL url = new URL("http://cube.example/cube/Upload/userFeedBack");
			HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
			httpURLConnection.setRequestMethod("POST");
			httpURLConnection.setDoInput(true);
			httpURLConnection.setDoOutput(true);
			httpURLConnection.setUseCaches(false);
			httpURLConnection.setRequestProperty("Charsert", "UTF-8");
			
			httpURLConnection.setRequestProperty("Content-Type", "multipart/form-data;" +
								"boundary=" + BOUNDARY);
            httpURLConnection.setRequestProperty("Cookie", LoginManager.getUploadCookie(WTApplication.getAppContext()));
			httpURLConnection.connect();
			
			BufferedOutputStream os = new BufferedOutputStream(httpURLConnection.getOutputStream());
			
			//数据部分
			StringBuilder sb = new StringBuilder();
			for (String key : params.keySet()) 
			{
				sb.append("--");
				sb.append(BOUNDARY);
				sb.append("\r\n");
			
				sb.append("Content-Disposition: form-data; name=\""
						+ key + "\"" + "\r\n");
				String charset = "UTF-8";
				sb.append("Content-Type: application/octet-stream; charset="
						+ charset + "\r\n");
				
				sb.append("\r\n");
				sb.append(params.get(key));
				sb.append("\r\n");
			}
			
			byte[] data1 = sb.toString().getBytes("UTF-8");
			os.write(data1);
			os.write(("--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
			os.close();

			int resultCode = httpURLConnection.getResponseCode();
			// Success needs a 200 reply whose JSON flag is 0. This request never writes
			// lastResponse, and a non-JSON reply lands in the outer catch and returns false.
			if(resultCode != HttpURLConnection.HTTP_OK)
			{
				FileLogger.log("sendFeedbackToServer HttpURLConnection的返回码不等于HTTP_OK responsecode=" + resultCode, true);
				httpURLConnection.disconnect();
				return false;
			}
			else
			{
				InputStream istm = httpURLConnection.getInputStream();
				InputStreamReader isr = new InputStreamReader(istm);
				BufferedReader br = new BufferedReader(isr);
	            //取出服务器返回的信息
				String serverResponse = "";
				if(httpURLConnection.getResponseCode() == HttpURLConnection.HTTP_OK)
				{
					String tmp;
					while((tmp = br.readLine()) != null)
					{
						serverResponse += tmp + "\n";
					}
						
					isr.close();
				}
				else
				{
					String tmp;
					while((tmp = br.readLine()) != null)
					{
						serverResponse += tmp + "\n";
					}		
				}
				JSONObject resultJson = new JSONObject(serverResponse);
				if (resultJson.getInt("flag") != 0)
				{
					FileLogger.log("sendFeedbackToServer 上传失败，服务器返回的信息中flag不为0 flag=" + resultJson.getInt("flag"), true);
					return false;
				}
				httpURLConnection.disconnect();
			}
		}
		catch(Exception exp)
		{
			exp.printStackTrace();
			FileLogger.log("Exception in sendFeedbackToServer Msg=" + exp.getMessage(), true);
			result = false;
		}
		
		return result;
	}

}
