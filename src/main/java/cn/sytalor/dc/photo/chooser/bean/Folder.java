/*
 * Holds a folder's name, path and checked flag, plus a list of Image entries that is created
 * lazily. The list stays null until checkImagesSize or addImage runs, and addImage appends in call
 * order. Equality compares only the folder path.
 */
package cn.sytalor.dc.photo.chooser.bean;

import java.util.ArrayList;

/**
 * 描述：文件夹的bean
 */
public class Folder {

    private String folderName;
    private String folderPath;
    private ArrayList<Image> mImages;

    private boolean checked;// 是否被选中



    public Folder(String folderName, String folderPath) {
        this.folderName = folderName;
        this.folderPath = folderPath;

    }

    public String getFolderName() {
        return folderName;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    public String getFolderPath() {
        return folderPath;
    }

    public void setFolderPath(String folderPath) {
        this.folderPath = folderPath;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    /**
     * Creates the list only once, with a capacity of at least 15: size 40 gives 40, while size 10
     * or -1 gives 15. Later calls do nothing, even with a larger size.
     */
    public void checkImagesSize(int size) {
        if (mImages == null) {
            mImages = new ArrayList<Image>(size > 15 ? size : 15);
        }
    }

    public void addImage(Image img) {
        checkImagesSize(-1);
        mImages.add(img);
    }

    /**
     * Returns null if no image was ever added and checkImagesSize was never called.
     */
    public ArrayList<Image> getImages() {
        return mImages;
    }

    @Override
    public boolean equals(Object o) {
        boolean isEquals = false;
        if (o instanceof Folder) {
            Folder of = (Folder) o;
            // The argument's path is dereferenced, so it must be non-null; a null path on this
            // folder matches nothing.
            if (of.folderPath.equals(this.folderPath)) {
                isEquals = true;
            }
        }
        return isEquals;
    }


}
