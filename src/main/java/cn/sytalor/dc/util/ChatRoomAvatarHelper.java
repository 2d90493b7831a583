/*
 * Builds a square group picture for a chat room from up to four member avatars that are already in
 * the image loader's memory or disk cache. It stores the result in the loader's memory cache,
 * keyed by the room jid, next to image URIs. getAvatar reads that entry, building it first when it
 * is absent or when asked, and returns a rounded-corner copy. Members whose pictures are not
 * cached yet are queued for download, so a later build can include them.
 */
package cn.sytalor.dc.util;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.Log;

import cn.sytalor.dc.db.ChatRoomContactProvider;
import cn.sytalor.dc.photo.PhotoUtils;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 群聊头像生成工具类
 */
public class ChatRoomAvatarHelper {
    private static final String TAG = "ChatRoomAvatarHelper";
    /**
     * 生成头像的宽度（大）
     */
    public final static int AVATAR_WIDTH = 125;

    /**
     * 生成头像的高度（大）
     */
    public final static int AVATAR_HEIGHT = 125;

    /**
     * 生成小头像的宽度
     */
    public final static int SMALL_AVATAR_WIDTH = 50;
    /**
     * 生成小头像的高度
     */
    public final static int SMALL_AVATAR_HEIGHT = 50;

    /**
     * 间距
     */
    public final static int MARGIN_LEFT = 5;
    public final static int MARGIN_TOP = 5;


    /**
     * 偏移
     */
    public final static int PADDING_LEFT = 10;
    /**
     * With two tiles per row the 125-pixel side is filled exactly: 10 padding + 50 tile + 5 margin
     * + 50 tile + 10 = 125.
     */
    public final static int PADDING_TOP = 10;

    /**
     * 参与生成的群成员头像个数
     */
    public final static int AVATAR_COUNT = 4;

    /**
     * 通过群jid 生成群头像，并放入内存缓存
     */
    public static boolean generateAvatar(Context context, String roomJid) {
        MyLog.info(TAG, roomJid + "generateAvatar");
        // Members whose status_mode is -1 are left out, and the provider's row order decides which
        // four members appear.
        Cursor tempCursor = context.getContentResolver().query(ChatRoomContactProvider.CONTENT_URI, null, "room_jid=? AND status_mode<> -1 ", new String[]{roomJid}, null);

        int avatarCount = 0;

        Bitmap[] sourceBmp = new Bitmap[AVATAR_COUNT];
        ImageSize imageSize = new ImageSize(SMALL_AVATAR_WIDTH, SMALL_AVATAR_HEIGHT);
        while (tempCursor.moveToNext()) {
            String sAvatarURL = tempCursor.getString(tempCursor.getColumnIndexOrThrow("avatar_url"));
            // A member with no avatar URL is skipped before the count check, so it never takes one
            // of the four slots.
            if (TextUtils.isEmpty(sAvatarURL)) {
                continue;
            }
            if (avatarCount >= AVATAR_COUNT) {
                break;
            }
            if (!TextUtils.isEmpty(sAvatarURL)) {
                boolean readFromDisk = false;
                boolean readFromMemory = false;
                // A memory hit uses the first cached bitmap for this URI, scaled to 50 by 50; a
                // disk hit decodes the cached file at that size instead.
                List<Bitmap> menCachaList = MemoryCacheUtils.findCachedBitmapsForImageUri(sAvatarURL, ImageLoader.getInstance().getMemoryCache());
                if (menCachaList != null && menCachaList.size() > 0) {
                    sourceBmp[avatarCount] = BitmapCompress.zoomBitmap(menCachaList.get(0), SMALL_AVATAR_WIDTH, SMALL_AVATAR_HEIGHT);
                    avatarCount++;
                    readFromMemory = true;
                    MyLog.info(TAG, "从内存读取头像" +sAvatarURL);
                } else {
                    File file = DiskCacheUtils.findInCache(sAvatarURL, ImageLoader.getInstance().getDiskCache());
                    if (file != null && file.exists()) {
                        MyLog.info(TAG, "从存储卡上读取" + sAvatarURL);
                        sourceBmp[avatarCount] = BitmapCompress.getSmallBitmap(file.getAbsolutePath(), SMALL_AVATAR_WIDTH, SMALL_AVATAR_HEIGHT);
                        avatarCount++;
                        readFromDisk = true;
                    } else {
                        // Neither cache has the picture, so the load is started with no listener
                        // only to fill the caches. This member gets no slot in this build.
                        ImageLoader.getInstance().loadImage(sAvatarURL, imageSize, null);
                    }
                }
                if (!readFromDisk && !readFromMemory) { //都没读取到，尝试去服务器获取，下次调用该方法可获取到
                    ImageLoader.getInstance().loadImage(sAvatarURL, imageSize, null);
                }
            }
        }

        //关闭游标
        tempCursor.close();

        boolean generated = false;

        // When no member picture was found, nothing is put in the cache and false is returned, so
        // getAvatar then finds no entry.
        if (avatarCount == 0) {
            MyLog.info(TAG, roomJid + "未找到缓存在本地的群成员头像");
        } else {
            Bitmap groupAvatar = Bitmap.createBitmap(AVATAR_WIDTH, AVATAR_HEIGHT, Bitmap.Config.ARGB_8888);

            Canvas canvas = new Canvas(groupAvatar);
            // The opaque light grey background shows wherever fewer than four tiles are drawn.
            canvas.drawColor(0xffebebeb);

            // The square root of 4 gives a 2 by 2 grid, and index r * ROWS + c fills it row by
            // row, so one or two members fill the top row.
            int ROWS = (int) Math.sqrt(AVATAR_COUNT);
            int COLS = (int) Math.sqrt(AVATAR_COUNT);
            for (int r = 0; r < ROWS; r++) {
                for (int c = 0; c < COLS; c++) {
                    Bitmap curBmp = sourceBmp[r * ROWS + c];
                    // Slots are filled in order, so the first empty slot means every later one is
                    // empty. The break ends this row, and the next row stops at its first cell.
                    if (curBmp == null) {
                        break;
                    }
                    float left = 0;
                    float right = 0;
                    float top = 0;
                    float bottom = 0;

                    // For the second column, left is 10 + 1 * (50 + 5) = 65 and right is 115; rows
                    // use the same formula vertically.
                    left = (PADDING_LEFT + c * (SMALL_AVATAR_WIDTH + MARGIN_LEFT));
                    right = left + SMALL_AVATAR_WIDTH;

                    top = PADDING_TOP + r * (SMALL_AVATAR_HEIGHT + MARGIN_TOP);
                    bottom = top + SMALL_AVATAR_HEIGHT;

                    final RectF coord = new RectF(left, top, right, bottom);
                    canvas.drawBitmap(curBmp, null, coord, null);

                    PhotoUtils.releaseBitmap(curBmp);
                }
            }

            // The picture is stored under the room jid, the key getAvatar reads.
            ImageLoader.getInstance().getMemoryCache().put(roomJid, groupAvatar);
            generated = true;
        }

        return generated;
    }

    /**
     * 获取群成员头像地址
     */
    public static String[] getAuatarUrl(Context context,String room_jid){
        Log.i(TAG, room_jid + "getAuatarUrl");
        ArrayList<String> list = new ArrayList<String>();
        // Unlike generateAvatar, this filters empty URLs in the query and has no four-member
        // limit. It returns every URL in cursor order, or an empty array when none match.
        Cursor tempCursor = context.getContentResolver().query(ChatRoomContactProvider.CONTENT_URI, null, "room_jid=? AND status_mode<> -1 AND (avatar_url NOT NULL AND avatar_url <> '')", new String[]{room_jid}, null);
        while (tempCursor.moveToNext()) {
            String sAvatarURL = tempCursor.getString(tempCursor.getColumnIndexOrThrow("avatar_url"));
            list.add(sAvatarURL);
        }
        tempCursor.close();
        String[] avatars = new String[list.size()];
        avatars =list.toArray(avatars);
        return avatars;
    }

    /**
     * 通过群id 获取群头像
     */
    public static Bitmap getAvatar(Context context, String roomJid) {
        return getAvatar(context, roomJid, false);
    }

    public static Bitmap getAvatar(Context context, String roomJid, boolean regenerate) {
        Bitmap bmp = null;
        try {
            bmp = ImageLoader.getInstance().getMemoryCache().get(roomJid);
            // With regenerate set, the cached picture is removed and released before the rebuild,
            // so a failed rebuild leaves the room with no cached picture.
            if (bmp == null || regenerate) {
                if (bmp != null) {
                    ImageLoader.getInstance().getMemoryCache().remove(roomJid);
                    PhotoUtils.releaseBitmap(bmp);
                }
                generateAvatar(context, roomJid);
                bmp = ImageLoader.getInstance().getMemoryCache().get(roomJid);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A null bitmap makes GetRoundedCornerBitmap fail inside its try and return null, so
        // callers get null when no group picture exists.
        bmp = GetRoundedCornerBitmap(bmp);
        return bmp;
    }

    /**
     * 重新生成该成员所在的所有群的群头像
     */
    public static void generateAvatarByMemberJid(Context context, String memberJid) {
        MyLog.info(TAG, memberJid + "generateAvatarByMemberJid");
        // A member can have rows in several rooms, and each row's room is rebuilt once for that
        // row.
        Cursor tempCursor = context.getContentResolver().query(ChatRoomContactProvider.CONTENT_URI, null, "jid=?", new String[]{memberJid}, null);
        while (tempCursor.moveToNext()) {
            String room_jid = tempCursor.getString(tempCursor.getColumnIndexOrThrow("room_jid"));
            generateAvatar(context, room_jid);
        }
        tempCursor.close();
    }

    public static Bitmap GetRoundedCornerBitmap(Bitmap bitmap) {
        Bitmap output = null;
        try {
            output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(output);
            final Paint paint = new Paint();

            final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
            final RectF rectF = new RectF(new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()));
            final float roundPx = 14;
            paint.setAntiAlias(true);

            canvas.drawARGB(0, 0, 0, 0);
            paint.setColor(Color.BLACK);
            canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
            // The black rounded rectangle with 14-pixel corners is a mask: SRC_IN keeps the source
            // pixels only where the mask was drawn, which leaves the corners transparent.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            final Rect src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
            canvas.drawBitmap(bitmap, src, rect, paint);
        } catch (Exception e) {
            // On any failure, the input bitmap is returned unchanged.
            output = bitmap;
        }
        return output;
    }

}
