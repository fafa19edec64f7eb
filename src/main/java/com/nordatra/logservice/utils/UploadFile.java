package com.nordatra.logservice.utils;

import android.util.Log;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.FileOutputStream;

/**
 * 文件分割切割 并进行传输
 *
 */
public class UploadFile {
	private String baseDir;// 压缩文件存放目录
	private String fileName;// 为压缩文件名称
	private String patchDir;// 切割文件存放目录
	private String uploadUrl;// 上传服务器地址
	private String logDir; // 本地存储文件夹地址
	// 块大小为512KB
	public UploadFile(String baseDir,String fileName,String patchDir,String uploadUrl,String logDir) {
		this.baseDir=baseDir;
		this.fileName=fileName;
		this.patchDir=patchDir;
		this.uploadUrl=uploadUrl;
		this.logDir=logDir;
	}
	
	// 上传日志文件
	// logDir --log存放地址
	public void loadLogFile(String logDir){
		File file =new File(logDir);
		if (!file.exists() || file.list().length==0) {
			return;
		}
		
		// 上传之前进行检测
		File[] pendingList = new File(patchDir).listFiles();
		if (pendingList != null && pendingList.length != 0) {
			uploadPatchFiles();
			return;
		}
		
		String zipAbsPath=baseDir+"/"+fileName;
		zipFile(zipAbsPath, file);
		
		splitFile(zipAbsPath);
		// The patches now hold the logs, so the logs are emptied here: lines logged while the
		// patches upload stay for the next upload.
		String[] patchList = new File(patchDir).list();
		if (patchList != null && patchList.length != 0) {
			emptyfile(logDir);
		}
		
		// Only the patches of the new zip are present here, so each is sent once.
		uploadPatchFiles();
	}
	
	// 检查是否有未上传的文件
	private void uploadPatchFiles(){
		// 判断是否有待上传文件
		File filePatchs =new File(patchDir);
		File[] filePatchList= filePatchs.listFiles();
		if (filePatchList!=null && filePatchList.length!=0) {
			// 待上传
			// 遍历文件
			for (File fileItem  : filePatchList) {
				//获取这个文件的 位置 然后上传
				//start size 然后上传
				//发送的时候不要带 .patch;
				String baseName = fileItem.getName();
				if (baseName.contains(".")) {
					// Strips the six characters of ".patch". The rest must be a 1-based integer or
					// valueOf throws. For example, 3.patch gives start (3-1)*524288 = 1048576.
					baseName =baseName.substring(0,baseName.length()-6);
				}
				uploadFile(fileItem, (Integer.valueOf(baseName) -1 ) *512 *1024, (int)fileItem.length(), uploadUrl);
			}
		}
	}
	
	//压缩文件
	private void zipFile(String desPath,File srcFile){
		File zipFile=new File(desPath);
		try {
			ZipUtils.ZipFilesO(zipFile, baseDir, srcFile);
		} catch (Exception e) {
			e.printStackTrace();
			zipFile.delete();
		}
		
	}
	
	// 删除文件内容
	public boolean emptyfile(String dir) {  
        try {  
            File dirFile = new File(dir);  
            // A plain file is truncated in place, so a logger that holds it open keeps writing to
            // it. Inside a directory each file is truncated the same way and subdirectories recurse.
            if (dirFile.isDirectory() == false) {  
                new FileOutputStream(dirFile).close();  
            } else if (dirFile.isDirectory()) {  
                File[] files = dirFile.listFiles();  
                for (File file : files) {  
                    if (file.isDirectory() == false) {  
                        new FileOutputStream(file).close();  
                    } else if (file.isDirectory()) {  
                        emptyfile(file.getAbsolutePath());  
                    }  
                }  
                dirFile.delete();  
            }  
        } catch (Exception e) {  
            e.printStackTrace();  
        }  
        // Always reports true, even after an exception.
        return true;  
    }  
	
    /** 
     * 切割文件 策略是512kb
     *  小文件
     * @param filePath 文件全路径 
     */  
    public void splitFile(String filePath){  
        FileInputStream fis = null;
        FileOutputStream fos = null;
        try {
        	fis =new FileInputStream(filePath);   //定义一个输入流
            // The chunk size must match the 512*1024 offset step in uploadPatchFiles, or the start
            // values sent to the server are wrong.
            byte[] buf=new byte[512*1024];   //每块大小512KB
            File dir=new File(patchDir);  
            if(!dir.exists()){  
                dir.mkdirs();  
            }  
            int length=0;  
            int i=1;  
            File file=null;
            while((length=fis.read(buf))!=-1){  
                file=new File(patchDir,i+".patch");  
                // An existing patch with the same number is replaced by this chunk.
                if(file.exists()){
                    file.delete();
                }
                if(!file.exists()){  
                	Log.i("mainActivity", "切割文件："+i+".patch");
                    file.createNewFile();  
                    fos=new FileOutputStream(file);  
                    fos.write(buf,0,length);  
                    fos.close();  
                    fos=null;
                }  
                i++;  
            }
            fis.close();  
        } catch (Exception e) {  
            e.printStackTrace();  
        } finally {
            closeQuietly(fos);
            closeQuietly(fis);
        }
    }  

    private static void closeQuietly(Closeable c) {
        if (c == null) {
            return;
        }
        try {
            c.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
      
	/**
	 * 上传文件
	 *
	 * @param start
	 *            文件块在压缩文件中的起始点
	 * @param size
	 *            写文件文件大小
	 * @param uploadUrl
	 *            上传路径
	 */
	public void uploadFile(final File file,final int start,final int size,final String uploadUrl) {
		RequestParams params = new RequestParams();
		// file名称为zip文件名称加时间
		params.addBodyParameter("file",this.fileName+"_"+new File(baseDir, this.fileName).lastModified());
		params.addBodyParameter("start", String.valueOf(start));
		params.addBodyParameter("size", String.valueOf(size));
		//content文件流
		params.addBodyParameter("content", file);
		HttpUtils uploadUtil = new HttpUtils();
		Log.i("mainActivity", "发送文件"+file.getName() + "file size ***" + file.length() + "//start//" + start + "---size----" + size);
		uploadUtil.send(HttpRequest.HttpMethod.POST, uploadUrl, params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				// The patch stays in patchDir, and the next loadLogFile sends it again.
			}
			
			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				
				// 上传成功则删除切割文件
				file.delete();
			}
		});
	}

}
