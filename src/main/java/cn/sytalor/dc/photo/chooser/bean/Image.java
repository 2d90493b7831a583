/*
 * Parcelable record of one picture-picker entry: source flag, file path and checked state, with
 * the three values written and read in the same order.
 */
package cn.sytalor.dc.photo.chooser.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 描述：图片的bean。imgSrc 为 0 是相册中的图片，为 1 是拍照（列表中的拍照入口路径为 null，拍照完成后为拍得的文件）
 */
public class Image implements Parcelable {

    private int imgSrc;
    private String imgPath;
    private boolean imgChecked;// 是否被选中

    /**
     * New images start unchecked.
     */
    public Image(int imgSrc, String imgPath) {
        this.imgSrc = imgSrc;
        this.imgPath = imgPath;
    }

    protected Image(Parcel in) {
        imgSrc = in.readInt();
        imgPath = in.readString();
        // The read order int, String, byte must mirror writeToParcel; the boolean travels as a
        // byte, 1 for true and 0 for false.
        imgChecked = in.readByte() != 0;
    }

    public int getImgSrc() {
        return imgSrc;
    }

    public String getImgPath() {
        return imgPath;
    }

    public boolean isImgChecked() {
        return imgChecked;
    }

    public void setImgChecked(boolean imgChecked) {
        this.imgChecked = imgChecked;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(imgSrc);
        dest.writeString(imgPath);
        dest.writeByte((byte) (imgChecked ? 1 : 0));
    }

    /**
     * Creator required by Parcelable to rebuild Images and arrays of them from a Parcel.
     */
    public static final Creator<Image> CREATOR = new Creator<Image>() {
        @Override
        public Image createFromParcel(Parcel in) {
            return new Image(in);
        }

        @Override
        public Image[] newArray(int size) {
            return new Image[size];
        }
    };
}
