/*
 * Groups an image UUID with two File references, one for a thumbnail and one for the original
 * image. The constructors and setters store what they are given without checks, so any field may
 * be null or name a file that does not exist.
 */
package cn.sytalor.dc.platform.bean;

import java.io.File;

public class AuthenticationPathBean {
	private String imageUUID;
	private File thumbImagePath;
	private File originalImagePath;
	
	public AuthenticationPathBean() {
		super();
	}
	public AuthenticationPathBean(String imageUUID, File thumbImagePath,
			File originalImagePath) {
		super();
		this.imageUUID = imageUUID;
		this.thumbImagePath = thumbImagePath;
		this.originalImagePath = originalImagePath;
	}
	public String getImageUUID() {
		return imageUUID;
	}
	public void setImageUUID(String imageUUID) {
		this.imageUUID = imageUUID;
	}
	public File getThumbImagePath() {
		return thumbImagePath;
	}
	public void setThumbImagePath(File thumbImagePath) {
		this.thumbImagePath = thumbImagePath;
	}
	public File getOriginalImagePath() {
		return originalImagePath;
	}
	public void setOriginalImagePath(File originalImagePath) {
		this.originalImagePath = originalImagePath;
	}
	
	
	
}
