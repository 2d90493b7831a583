package cn.sytalor.dc.photo.chooser.action;

/**
 * Callbacks the image grid adapter makes; the Context passed to ImageGridAdapter must implement
 * this.
 */
public interface ImageAction {

    /**
     * 选择图片
     * @param position
     * @return 返回是否能选择
     */
    boolean chooseItem(int position);

    /**
     * 查看大图
     */
    void previewItem(int position);

    /**
     * 启动照相机
     */
    void takePhoto();

}
