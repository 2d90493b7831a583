/*
 * Holds the parsed upload reply from the file server. The field names `list` and `path` match the
 * JSON keys shown below, so renaming either one leaves it unfilled.
 */
package cn.sytalor.dc.platform;

import java.util.List;

/**
 * 文件服务器 /fms/filesUpload 的应答（不是平台的 result/reason 应答）：
 * {"list":[{"path":文件地址}]}，每个上传的文件（语音、视频）一项
 */
public class FilesUploadResult {
	private List<UploadedFile> list;

	public List<UploadedFile> getList() {
		return list;
	}

	public void setList(List<UploadedFile> list) {
		this.list = list;
	}

	public static class UploadedFile {
		private String path;

		public String getPath() {
			return path;
		}

		public void setPath(String path) {
			this.path = path;
		}
	}
}
