/*
 * Holds the parsed image upload reply, with one entry per image giving an original-size path and a
 * thumbnail path. The field names follow the JSON keys o_path and t_path, underscores included.
 */
package cn.sytalor.dc.platform;

import java.util.List;

/**
 * 文件服务器 /fms/imagesUpload 的应答（不是平台的 result/reason 应答）：
 * {"list":[{"o_path":原图地址,"t_path":缩略图地址}]}，每个上传的图片一项
 */
public class ImagesUploadResult {
	private List<UploadedImage> list;

	public List<UploadedImage> getList() {
		return list;
	}

	public void setList(List<UploadedImage> list) {
		this.list = list;
	}

	public static class UploadedImage {
		private String o_path;
		private String t_path;

		public String getO_path() {
			return o_path;
		}

		public void setO_path(String o_path) {
			this.o_path = o_path;
		}

		public String getT_path() {
			return t_path;
		}

		public void setT_path(String t_path) {
			this.t_path = t_path;
		}
	}
}
