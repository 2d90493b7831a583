package cn.sytalor.dc.platform.bean;

/**
 * 一张上传到文件服务器的图片：原图地址 photo 和缩略图地址 thumPhoto
 * （来自 /fms/imagesUpload 的 o_path / t_path；随商品、套餐以 JSON 发给服务器）。
 */
public class Path {
	private String photo;
	private String thumPhoto;

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public String getThumPhoto() {
		return thumPhoto;
	}

	public void setThumPhoto(String thumPhoto) {
		this.thumPhoto = thumPhoto;
	}

	/**
	 * 字符串形式即原图地址：OrderRefuseRefundActivity 用逗号把各图拼成退款凭证。
	 */
	@Override
	public String toString() {
		return photo;
	}
}
