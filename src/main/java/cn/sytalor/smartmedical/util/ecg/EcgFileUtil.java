/*
 * Manages ECG files under a per-account receive folder: the constructor uses external storage's
 * SmartMedical folder when mounted, else the app cache dir, then creates account and ecgreceive
 * subfolders below it. Every other method resolves its names relative to ecgPath, so they depend
 * on that folder set up in the constructor. Objects are stored with Java serialization, one per
 * file, and listAllFiles returns .ecg files ordered by name length, then name.
 */
package cn.sytalor.smartmedical.util.ecg;

import android.content.Context;
import android.os.Environment;

import cn.sytalor.dc.app.DoctorClientApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * <p>
 * Class: EcgFileUtil
 * </p>
 * <p>
 * Description: 心电图文件
 * </p>
 * 
 */
public class EcgFileUtil {
	
	private Context context;
	
	public EcgFileUtil(Context context) {
		
		this.context = context;
		
		File ecgDir;
		if (Environment.getExternalStorageState().equals(  
			    Environment.MEDIA_MOUNTED)) {
			ecgDir = new File(Environment.getExternalStorageDirectory(),"SmartMedical");
		} else {
			ecgDir = context.getCacheDir();
		}
		
		if(!ecgDir.exists()){
			ecgDir.mkdirs();
		}
		
		// The account from the application singleton becomes a subfolder, keeping each user's ECGs
		// apart.
		ecgDir = new File(ecgDir.getAbsoluteFile() + File.separator + DoctorClientApplication.getInstance().getUserAccount());
		if(!ecgDir.exists()){
			ecgDir.mkdirs();
		}
		ecgDir = new File(ecgDir.getAbsolutePath() + File.separator + "ecgreceive");
		if(!ecgDir.exists()){
			ecgDir.mkdirs();
		}
		ecgPath = ecgDir.getAbsolutePath();
		ecgFile = new File(ecgPath);
	}
	/**
	 * ecgPath and ecgFile both point at the ecgreceive folder; ecgFile is what getEcgDir lists.
	 */
	public String ecgPath;
	public File ecgFile;
	
	/**
	 * <p>Title: getEcgDir</p>
	 * <p>Description: 获取接收的心电图目录</p> 
	 * @return 心电图目录
	 */
	public File[] getEcgDir(){
		// listFiles returns null when the folder is missing or cannot be read, so callers must
		// handle null.
		File[] dirFiles = ecgFile.listFiles();
		return dirFiles;
	}
	
	/**
	 * <p>Title: getEcg</p>
	 * <p>Description: </p> 
	 * @param ecgDir  获取指定病历的心电图
	 * @return
	 */
	public File[] getEcg(String ecgDir){
		File dir = new File(ecgPath + File.separator + ecgDir);
		File[] fs = dir.listFiles();
		return fs;
	}
	
	/**
	 * Creates the named subfolder under ecgPath, with any missing parents, if absent, and returns
	 * it either way.
	 */
	public File createDir(String ecgDir){
		File file = new File(ecgPath + File.separator + ecgDir);
		if(!file.exists()){
			file.mkdirs();
		}
		return file;
	}
	
	
	/**
	 * 把 Object 写入 文件
	 * @param object  心电图对象
	 * @return
	 */
	public boolean saveEcgObject(Serializable object,String dir,String file){
		// Writes the object to ecgPath/dir/file, creating dir if needed and replacing an existing
		// file; returns false, after printing the exception, if opening or writing throws.
		FileOutputStream fos = null;
		ObjectOutputStream oos = null;
		boolean flag = true;
		
		File ecgDir = new File(ecgPath + File.separator + dir);
		if(!ecgDir.exists()){
			ecgDir.mkdirs();
		}
		
		File ecgFile = new File(ecgDir.getAbsolutePath() + File.separator +file);
		
		try {
			try {
				fos = new FileOutputStream(ecgFile); 
				oos = new ObjectOutputStream(fos);
				oos.writeObject(object);
				oos.flush();
			} catch (Exception e) {
				e.printStackTrace();
				flag = false;
			}
		} finally {
			// Each close has its own try, so a null stream after a failed open, or a close error,
			// neither skips the other close nor changes the result.
			try {
				oos.close();
			} catch (Exception e) {}
			try {
				fos.close();
			} catch (Exception e) {}
		}
		return flag;
	}
	
	/**
	 * 反序列化读取 文本
	 * @param file
	 * @return
	 */
	public Serializable readEcgObject(String file) {
		Serializable data = null; 
		
		// A missing file returns null without opening anything.
		if(!this.isExistDataCache(ecgPath + File.separator +file)){
			return null;
		}
		
		FileInputStream fis = null;
		ObjectInputStream ois = null;
		File ecgFile = new File(ecgPath + File.separator +file);
		try {
			try {
				fis = new FileInputStream(ecgFile);
				ois = new ObjectInputStream(fis);
				data = (Serializable) ois.readObject(); 
			} catch (FileNotFoundException e) {
			} catch (Exception e) {
				e.printStackTrace(); 
				// A file whose stored class no longer matches the current class is deleted, so
				// later reads find no file and return null.
				if (e instanceof InvalidClassException) {
					File data_file = ecgFile;
					data_file.delete();
				}
			}
		} finally {
			try {
				ois.close();
			} catch (Exception e) {}
			try {
				fis.close();
			} catch (Exception e) {}
		}
		return data; 
	}
	
	
	private boolean isExistDataCache(String cachefile) {
		boolean exist = false;
		File data = new File(cachefile);
		if (data.exists())
			exist = true;
		return exist;
	}
	
	/**
	 * 获取目录中是否有文件
	 * @param dir
	 */
	public boolean isExists(String dir) {
		// Returns true only if the path exists and listAllFiles finds at least one .ecg file in
		// it.
		File file = new File(ecgPath + File.separator + dir);
		
		if(file.exists()){
			File[] flist = listAllFiles(dir);
			
			if (flist.length > 0) {
				return true;
			}
		}
		return false;
	}
	
	public File[] listAllFiles(String dir){
		File[] files = null;
		File dirFile;
		
		String sacDir = ecgPath + File.separator + dir;
		if (!sacDir.endsWith(File.separator)) {
			sacDir = sacDir + File.separator;
		}
		dirFile = new File(sacDir);
		if (!dirFile.exists() || !dirFile.isDirectory()) {
			System.out.println("List失败！找不到目录：" + sacDir);
			return null;
		}

		// Only names ending in .ecg are kept, and a subdirectory with that suffix would pass too.
		files = dirFile.listFiles(new FilenameFilter() {
			@Override
			public boolean accept(File dir, String filename) {
				return filename.endsWith(".ecg");
			}
		});
		// 按文件名排序：第 n 页是 n-1.ecg（listFiles 的顺序不定）
		java.util.Arrays.sort(files, new java.util.Comparator<File>() {
			// Shorter names sort first and equal lengths compare as strings, so integer names come
			// out in numeric order: 2.ecg before 10.ecg, where plain string order would put 10.ecg
			// first.
			@Override
			public int compare(File a, File b) {
				int d = a.getName().length() - b.getName().length();
				return d != 0 ? d : a.getName().compareTo(b.getName());
			}
		});
		return files;
	}
	
	/**
	 * 删除指定目录下的所有.ecg文件，单次删除
	 */
	public boolean delAllFile(String dir) {
		// flag becomes true once any regular .ecg file has been tried, and failed records any
		// delete that returned false; so the result is true only if some file was tried and every
		// delete succeeded, and false for a missing folder or no .ecg files.
		boolean flag = false;
		boolean failed = false;
		
		File dirFile;
		// 如果dir不以文件分隔符结尾，自动添加文件分隔符
		String path = ecgPath + File.separator + dir;
		
		if (!path.endsWith(File.separator)) {
			path = path + File.separator;
		}
		dirFile = new File(path);
		if (!dirFile.exists() || !dirFile.isDirectory()) {
			System.out.println("List失败！找不到目录：" + path);
			return flag;
		}

		File[] files = dirFile.listFiles(new FilenameFilter() {
			@Override
			public boolean accept(File dir, String filename) {
				return filename.endsWith(".ecg");
			}
		});
		
		for (int i = 0; i < files.length; i++) {
			if (files[i].isFile()) {
				flag = files[i].delete();
				if (!flag) {
					System.out.print(files[i].getAbsolutePath() + "删除失败\n");
					failed = true;
				} else {
					System.out.println(files[i].getAbsolutePath() + " 删除成功\n");
				}
				flag = true;
			} else if (files[i].isDirectory()) {
				// Subdirectories ending in .ecg are only reported and stay in place.
				System.out.println(files[i].getAbsolutePath() + " 是目录！");
			}
		}
		return flag && !failed;
	}
}
