/*
 * Supplies the cells for one page of an emoji picker grid, with one adapter per page and per pack.
 * Four static insertion-ordered maps link each bracketed face name to a drawable resource, and a
 * fifth map merges them all for lookups by name. initFaceMap fills all of them on first need. The
 * constructor copies the chosen pack into two parallel lists, and getItem, getView and getFaceName
 * turn a cell position into a list index as position plus page size times page number. Default
 * pages hold 20 faces plus a trailing delete cell, and the other packs hold 8 faces per page.
 */
package cn.sytalor.dc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.sytalor.dc.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

/**
 * 类说明：表情集合适配器
 */
public class FaceAdapter extends BaseAdapter {
    /**
     * This static value is read on every call rather than copied, so changing it alters the page
     * math of every adapter at once. With the 107 default faces, 20 per page gives pages 0 to 5,
     * and the last page shows indices 100 to 106 followed by blank cells.
     */
    public static int DEFAULT_FACE_PAGE_SIZE = 20; // 默认每页20个表情
    /**
     * Shared by all three non-default packs. Pw has 19 faces, so pages 0, 1 and 2 show 8, 8 and 3;
     * Xe has 17, giving 8, 8 and 1; Lmg's 5 faces fit on page 0.
     */
    public static int OTHER_FACE_PAGE_SIZE = 8; //其他表情 每页8个表情
    /**
     * Matches ceil(107 / 20) = 6 for the default map as initFaceMap fills it, but it is a literal
     * and is not computed from the map's size.
     */
    public static final int DEFAULT_FACE_PAGE_NUM = 6;    // 默认表情页数
    private LayoutInflater inflater;
    /**
     * Zero-based page index; each cell's list index is offset by this value times the pack's page
     * size.
     */
    private int currentPage = 0;
    /** 当前表情类型 */
    private FaceType currentFaceType = FaceType.Default;

    /**
     * initData has to run last, because it switches on currentFaceType, which the line before
     * sets.
     */
    public FaceAdapter(Context context, FaceType faceType, int currentPage) {
        this.inflater = LayoutInflater.from(context);
        this.currentPage = currentPage;
        this.currentFaceType = faceType;
        initData();
    }

    /** 表情包的类型 包含默认 绿帽兄 胖娃 小e */
    public enum FaceType {
        /**
         * Picks which static map feeds the adapter, plus the layout and page size that getView and
         * getCount use. Every value other than Default takes the same 8-per-page path.
         */
        Default, Lmg, Pw, Xe;
    }

    // 默认表情类型
    private static Map<String, Integer> mDefaultFaceMap = new LinkedHashMap<String, Integer>();
    // 绿帽兄表情
    private static Map<String, Integer> mLmgFaceMap = new LinkedHashMap<String, Integer>();
    // 胖娃表情类型
    private static Map<String, Integer> mPwFaceMap = new LinkedHashMap<String, Integer>();
    // 小e表情
    private static Map<String, Integer> mXeFaceMap = new LinkedHashMap<String, Integer>();
    // 所有表情
    private static Map<String, Integer> mFaceMap = new LinkedHashMap<String, Integer>();

    // 如果取表情名称较多，可直接从表情集合取值
    private List<String> faceMapKeys;
    // 如果取表情图片资源较多，可直接通过遍历来取值
    private List<Integer> faceList = new ArrayList<Integer>();

    /**
     * Fills faceMapKeys and faceList for the current pack. The two lists stay parallel, so one
     * index gives both a face's name and its drawable id. faceList is only appended to, so calling
     * this a second time would add the pack again after the first copy.
     */
    private void initData() {
        faceMapKeys = new ArrayList<String>();
        switch (currentFaceType) {
            case Lmg:
                initLmgData();
                break;
            case Pw:
                initPwData();
                break;
            case Xe:
                initXeData();
                break;
            default:
                initDafaultData();
                break;
        }

    }

    private void initDafaultData() {
        // An empty map means initFaceMap has not run yet. It fills all four pack maps and the
        // merged map in one pass, so the other init methods then find their maps already filled.
        if (mDefaultFaceMap == null || mDefaultFaceMap.isEmpty()) {
            initFaceMap();
        }
        // LinkedHashMap iterates in insertion order, so list index 0 is the first entry put in
        // initFaceMap, and page order follows that sequence.
        for (Entry<String, Integer> entry : mDefaultFaceMap.entrySet()) {
            faceList.add(entry.getValue());
            faceMapKeys.add(entry.getKey());
        }

    }

    private void initLmgData() {
        if (mLmgFaceMap == null || mLmgFaceMap.isEmpty()) {
            initFaceMap();
        }
        // Copies the Lmg entries in the order initFaceMap put them, the same way as for the
        // default pack.
        for (Entry<String, Integer> entry : mLmgFaceMap.entrySet()) {
            faceList.add(entry.getValue());
            faceMapKeys.add(entry.getKey());
        }

    }

    private void initXeData() {
        if (mXeFaceMap == null || mXeFaceMap.isEmpty()) {
            initFaceMap();
        }
        for (Entry<String, Integer> entry : mXeFaceMap.entrySet()) {
            faceList.add(entry.getValue());
            faceMapKeys.add(entry.getKey());
        }

    }

    private void initPwData() {
        if (mPwFaceMap == null || mPwFaceMap.isEmpty()) {
            initFaceMap();
        }
        for (Entry<String, Integer> entry : mPwFaceMap.entrySet()) {
            faceList.add(entry.getValue());
            faceMapKeys.add(entry.getKey());
        }
    }

    @Override
    public int getCount() {
        // Default pages report 21 cells so that the last one, position 20, can be the delete
        // button; other packs report exactly 8. The count is fixed per page, so a partly filled
        // last page still reports the full count and shows blank cells for the rest.
        return currentFaceType == FaceType.Default ? DEFAULT_FACE_PAGE_SIZE + 1
                : OTHER_FACE_PAGE_SIZE;// 每页比默认DEFAULT_FACE_PAGE_SIZE多一个删除按钮

    }

    @Override
    public Object getItem(int position) {
        // Turns the page-local position into a faceList index. For example, Default page 2,
        // position 5 gives 5 + 20 × 2 = 45.
        int index = position + (currentFaceType == FaceType.Default ? DEFAULT_FACE_PAGE_SIZE
                : OTHER_FACE_PAGE_SIZE) * currentPage;
        // Returns null both for the delete cell and for blank cells past the last face. For
        // example, Lmg page 0, position 5 gives index 5, which is not below the 5 entries.
        if ((currentFaceType == FaceType.Default && position == DEFAULT_FACE_PAGE_SIZE)
                || index >= faceList.size()) {
            return null;
        }
        return faceList.get(index);
    }

    @Override
    public long getItemId(int position) {
        // The id is the page-local position, so the same ids repeat on every page.
        return position;
    }

    /**
     * Uses the same index formula as getItem, but the delete cell is not special-cased. On a
     * Default page, position 20 gives 20 + 20 × page, the index where the next page begins. An
     * index at or past faceMapKeys' size throws IndexOutOfBoundsException from List.get.
     */
    public String getFaceName(int position) {
        int count2;
        if (currentFaceType == FaceType.Default) {
            count2 = position + DEFAULT_FACE_PAGE_SIZE * currentPage;
        } else {
            count2 = position + OTHER_FACE_PAGE_SIZE * currentPage;
        }

        String faceName = faceMapKeys.get(count2);

        return faceName;
    }

    public int getFaceResId(int position) {
        String faceName = getFaceName(position);
        // Looks the name up in the merged map rather than in faceList. A name missing from
        // mFaceMap yields null, and unboxing that into int throws NullPointerException.
        int ResId = mFaceMap.get(faceName);
        return ResId;
    }

    /**
     * The Default branch and the other-pack branch differ only in layout, the delete cell, and
     * which size bounds the index.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (currentFaceType == FaceType.Default) {
            ViewHolder viewHolder = null;
            // Reuses a recycled cell when the grid passes one, reading its ImageView from the tag
            // instead of calling findViewById again.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                // Inflating with a null root means the layout params on the root element of face
                // are not resolved against a parent.
                convertView = inflater.inflate(R.layout.face, null, false);
                viewHolder.faceIV = (ImageView) convertView.findViewById(R.id.face_iv);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // Position 20 is the extra cell counted by getCount. It shows the delete selector on
            // every default page, whatever currentPage is.
            if (position == DEFAULT_FACE_PAGE_SIZE) {
                viewHolder.faceIV.setImageResource(R.drawable.emotion_del_selector);
                viewHolder.faceIV.setBackgroundDrawable(null);
            } else {
                int count = position + DEFAULT_FACE_PAGE_SIZE * currentPage;
                // Bounded by the static default map's size, which equals faceList's size once
                // initDafaultData has copied it.
                if (count < mDefaultFaceMap.size()) {
                    viewHolder.faceIV.setImageResource(faceList.get(count));
                } else {
                    // Clearing the image matters because the cell may be recycled and would
                    // otherwise keep the drawable of the face it last showed.
                    viewHolder.faceIV.setImageDrawable(null);
                }
            }

        } else {
            ViewHolder viewHolder = null;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = inflater.inflate(R.layout.face_custom, null, false);
                viewHolder.faceIV = (ImageView) convertView.findViewById(R.id.face_iv);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // For example, Pw page 2, position 2 gives 2 + 8 × 2 = 18, the last Pw face; positions
            // 3 to 7 fall through to the blank branch.
            int count2 = position + OTHER_FACE_PAGE_SIZE * currentPage;
            if (count2 < faceList.size()) {
                viewHolder.faceIV.setImageResource(faceList.get(count2));
            } else {
                viewHolder.faceIV.setImageDrawable(null);
            }
        }
        return convertView;
    }

    /**
     * Stored in each cell's tag. Both layouts are read through the same id, face_iv.
     */
    public static class ViewHolder {
        ImageView faceIV;
    }

    /**
     * Returns the live static map, not a copy, so changes made by callers are seen by every
     * adapter and by getFaceResId. Because the fill happens on empty, one call to any of these
     * getters fills all five maps.
     */
    public static Map<String, Integer> getFaceMap() {
        if (mFaceMap != null && !mFaceMap.isEmpty()) {
            return mFaceMap;
        } else {
            initFaceMap();
            return mFaceMap;
        }
    }

    /**
     * Uses the same lazy fill as getFaceMap. Its iteration order is the order default pages
     * display.
     */
    public static Map<String, Integer> getDefaultFaceMap() {
        if (mDefaultFaceMap != null && !mDefaultFaceMap.isEmpty()) {
            return mDefaultFaceMap;
        } else {
            initFaceMap();
            return mDefaultFaceMap;
        }
    }

    /**
     * Same lazy fill; its entries make up the single Lmg page.
     */
    public static Map<String, Integer> getLmgFaceMap() {
        if (mLmgFaceMap != null && !mLmgFaceMap.isEmpty()) {
            return mLmgFaceMap;
        } else {
            initFaceMap();
            return mLmgFaceMap;
        }
    }

    /**
     * Same lazy fill; its 19 entries make up the three Pw pages.
     */
    public static Map<String, Integer> getPwFaceMap() {
        if (mPwFaceMap != null && !mPwFaceMap.isEmpty()) {
            return mPwFaceMap;
        } else {
            initFaceMap();
            return mPwFaceMap;
        }
    }

    /**
     * Same lazy fill; its 17 entries make up the three Xe pages.
     */
    public static Map<String, Integer> getXeFaceMap() {
        if (mXeFaceMap != null && !mXeFaceMap.isEmpty()) {
            return mXeFaceMap;
        } else {
            initFaceMap();
            return mXeFaceMap;
        }
    }

    // 初始化表情类型和对应资源
    public static void initFaceMap() {
        // Every call puts every entry again. Putting an existing key into a LinkedHashMap replaces
        // the value but keeps the key's original position, so repeated calls neither duplicate nor
        // reorder faces.
        if (mDefaultFaceMap == null) {
            mDefaultFaceMap = new LinkedHashMap<String, Integer>();
        }
        // Insertion order here is display order: these 107 entries, 000 through 106, fill default
        // pages 20 at a time.
        mDefaultFaceMap.put("[呲牙]", R.drawable.f_static_000);
        mDefaultFaceMap.put("[调皮]", R.drawable.f_static_001);
        mDefaultFaceMap.put("[流汗]", R.drawable.f_static_002);
        mDefaultFaceMap.put("[偷笑]", R.drawable.f_static_003);
        mDefaultFaceMap.put("[再见]", R.drawable.f_static_004);
        mDefaultFaceMap.put("[敲打]", R.drawable.f_static_005);
        mDefaultFaceMap.put("[擦汗]", R.drawable.f_static_006);
        mDefaultFaceMap.put("[猪头]", R.drawable.f_static_007);
        mDefaultFaceMap.put("[玫瑰]", R.drawable.f_static_008);
        mDefaultFaceMap.put("[流泪]", R.drawable.f_static_009);
        mDefaultFaceMap.put("[大哭]", R.drawable.f_static_010);
        mDefaultFaceMap.put("[嘘]", R.drawable.f_static_011);
        mDefaultFaceMap.put("[酷]", R.drawable.f_static_012);
        mDefaultFaceMap.put("[抓狂]", R.drawable.f_static_013);
        mDefaultFaceMap.put("[委屈]", R.drawable.f_static_014);
        mDefaultFaceMap.put("[便便]", R.drawable.f_static_015);
        mDefaultFaceMap.put("[炸弹]", R.drawable.f_static_016);
        mDefaultFaceMap.put("[菜刀]", R.drawable.f_static_017);
        mDefaultFaceMap.put("[可爱]", R.drawable.f_static_018);
        mDefaultFaceMap.put("[色]", R.drawable.f_static_019);
        mDefaultFaceMap.put("[害羞]", R.drawable.f_static_020);
        mDefaultFaceMap.put("[得意]", R.drawable.f_static_021);
        mDefaultFaceMap.put("[吐]", R.drawable.f_static_022);
        mDefaultFaceMap.put("[微笑]", R.drawable.f_static_023);
        mDefaultFaceMap.put("[发怒]", R.drawable.f_static_024);
        mDefaultFaceMap.put("[尴尬]", R.drawable.f_static_025);
        mDefaultFaceMap.put("[惊恐]", R.drawable.f_static_026);
        mDefaultFaceMap.put("[冷汗]", R.drawable.f_static_027);
        mDefaultFaceMap.put("[爱心]", R.drawable.f_static_028);
        mDefaultFaceMap.put("[示爱]", R.drawable.f_static_029);
        mDefaultFaceMap.put("[白眼]", R.drawable.f_static_030);
        mDefaultFaceMap.put("[傲慢]", R.drawable.f_static_031);
        mDefaultFaceMap.put("[难过]", R.drawable.f_static_032);
        mDefaultFaceMap.put("[惊讶]", R.drawable.f_static_033);
        mDefaultFaceMap.put("[疑问]", R.drawable.f_static_034);
        mDefaultFaceMap.put("[睡]", R.drawable.f_static_035);
        mDefaultFaceMap.put("[亲亲]", R.drawable.f_static_036);
        mDefaultFaceMap.put("[憨笑]", R.drawable.f_static_037);
        mDefaultFaceMap.put("[爱情]", R.drawable.f_static_038);
        mDefaultFaceMap.put("[衰]", R.drawable.f_static_039);
        mDefaultFaceMap.put("[撇嘴]", R.drawable.f_static_040);
        mDefaultFaceMap.put("[阴险]", R.drawable.f_static_041);
        mDefaultFaceMap.put("[奋斗]", R.drawable.f_static_042);
        mDefaultFaceMap.put("[发呆]", R.drawable.f_static_043);
        mDefaultFaceMap.put("[右哼哼]", R.drawable.f_static_044);
        mDefaultFaceMap.put("[拥抱]", R.drawable.f_static_045);
        mDefaultFaceMap.put("[坏笑]", R.drawable.f_static_046);
        mDefaultFaceMap.put("[飞吻]", R.drawable.f_static_047);
        mDefaultFaceMap.put("[鄙视]", R.drawable.f_static_048);
        mDefaultFaceMap.put("[晕]", R.drawable.f_static_049);
        mDefaultFaceMap.put("[大兵]", R.drawable.f_static_050);
        mDefaultFaceMap.put("[可怜]", R.drawable.f_static_051);
        mDefaultFaceMap.put("[强]", R.drawable.f_static_052);
        mDefaultFaceMap.put("[弱]", R.drawable.f_static_053);
        mDefaultFaceMap.put("[握手]", R.drawable.f_static_054);
        mDefaultFaceMap.put("[胜利]", R.drawable.f_static_055);
        mDefaultFaceMap.put("[抱拳]", R.drawable.f_static_056);
        mDefaultFaceMap.put("[凋谢]", R.drawable.f_static_057);
        mDefaultFaceMap.put("[饭]", R.drawable.f_static_058);
        mDefaultFaceMap.put("[蛋糕]", R.drawable.f_static_059);
        mDefaultFaceMap.put("[西瓜]", R.drawable.f_static_060);
        mDefaultFaceMap.put("[啤酒]", R.drawable.f_static_061);
        mDefaultFaceMap.put("[飘虫]", R.drawable.f_static_062);
        mDefaultFaceMap.put("[勾引]", R.drawable.f_static_063);
        mDefaultFaceMap.put("[OK]", R.drawable.f_static_064);
        mDefaultFaceMap.put("[爱你]", R.drawable.f_static_065);
        mDefaultFaceMap.put("[咖啡]", R.drawable.f_static_066);
        mDefaultFaceMap.put("[钱]", R.drawable.f_static_067);
        mDefaultFaceMap.put("[月亮]", R.drawable.f_static_068);
        mDefaultFaceMap.put("[美女]", R.drawable.f_static_069);
        mDefaultFaceMap.put("[刀]", R.drawable.f_static_070);
        mDefaultFaceMap.put("[发抖]", R.drawable.f_static_071);
        mDefaultFaceMap.put("[差劲]", R.drawable.f_static_072);
        mDefaultFaceMap.put("[拳头]", R.drawable.f_static_073);
        mDefaultFaceMap.put("[心碎]", R.drawable.f_static_074);
        mDefaultFaceMap.put("[太阳]", R.drawable.f_static_075);
        mDefaultFaceMap.put("[礼物]", R.drawable.f_static_076);
        mDefaultFaceMap.put("[足球]", R.drawable.f_static_077);
        mDefaultFaceMap.put("[骷髅]", R.drawable.f_static_078);
        mDefaultFaceMap.put("[挥手]", R.drawable.f_static_079);
        mDefaultFaceMap.put("[闪电]", R.drawable.f_static_080);
        mDefaultFaceMap.put("[饥饿]", R.drawable.f_static_081);
        mDefaultFaceMap.put("[困]", R.drawable.f_static_082);
        mDefaultFaceMap.put("[咒骂]", R.drawable.f_static_083);
        mDefaultFaceMap.put("[折磨]", R.drawable.f_static_084);
        mDefaultFaceMap.put("[抠鼻]", R.drawable.f_static_085);
        mDefaultFaceMap.put("[鼓掌]", R.drawable.f_static_086);
        mDefaultFaceMap.put("[糗大了]", R.drawable.f_static_087);
        mDefaultFaceMap.put("[左哼哼]", R.drawable.f_static_088);
        mDefaultFaceMap.put("[哈欠]", R.drawable.f_static_089);
        mDefaultFaceMap.put("[快哭了]", R.drawable.f_static_090);
        mDefaultFaceMap.put("[吓]", R.drawable.f_static_091);
        mDefaultFaceMap.put("[篮球]", R.drawable.f_static_092);
        mDefaultFaceMap.put("[乒乓球]", R.drawable.f_static_093);
        mDefaultFaceMap.put("[NO]", R.drawable.f_static_094);
        mDefaultFaceMap.put("[跳跳]", R.drawable.f_static_095);
        mDefaultFaceMap.put("[怄火]", R.drawable.f_static_096);
        mDefaultFaceMap.put("[转圈]", R.drawable.f_static_097);
        mDefaultFaceMap.put("[磕头]", R.drawable.f_static_098);
        mDefaultFaceMap.put("[回头]", R.drawable.f_static_099);
        mDefaultFaceMap.put("[跳绳]", R.drawable.f_static_100);
        mDefaultFaceMap.put("[激动]", R.drawable.f_static_101);
        mDefaultFaceMap.put("[街舞]", R.drawable.f_static_102);
        mDefaultFaceMap.put("[献吻]", R.drawable.f_static_103);
        mDefaultFaceMap.put("[左太极]", R.drawable.f_static_104);
        mDefaultFaceMap.put("[右太极]", R.drawable.f_static_105);
        mDefaultFaceMap.put("[闭嘴]", R.drawable.f_static_106);


        // Each pack's keys carry a pack prefix before an underscore, which keeps them distinct
        // from default names when all maps are merged.
        if (mLmgFaceMap == null) {
            mLmgFaceMap = new LinkedHashMap<String, Integer>();
        }
        mLmgFaceMap.put("[绿帽兄_汗]", R.drawable.f_static_lmg_000);
        mLmgFaceMap.put("[绿帽兄_奸笑]", R.drawable.f_static_lmg_001);
        mLmgFaceMap.put("[绿帽兄_色]", R.drawable.f_static_lmg_002);
        mLmgFaceMap.put("[绿帽兄_跳舞]", R.drawable.f_static_lmg_003);
        mLmgFaceMap.put("[绿帽兄_咒骂]", R.drawable.f_static_lmg_004);

        // Nineteen entries, 000 through 018, give Pw pages of 8, 8 and 3.
        if (mPwFaceMap == null) {
            mPwFaceMap = new LinkedHashMap<String, Integer>();
        }
        mPwFaceMap.put("[胖娃_打哈欠]", R.drawable.f_static_pw_000);
        mPwFaceMap.put("[胖娃_大哭]", R.drawable.f_static_pw_001);
        mPwFaceMap.put("[胖娃_呆呆的]", R.drawable.f_static_pw_002);
        mPwFaceMap.put("[胖娃_发怒]", R.drawable.f_static_pw_003);
        mPwFaceMap.put("[胖娃_害羞]", R.drawable.f_static_pw_004);
        mPwFaceMap.put("[胖娃_汗颜]", R.drawable.f_static_pw_005);
        mPwFaceMap.put("[胖娃_奸诈]", R.drawable.f_static_pw_006);
        mPwFaceMap.put("[胖娃_惊讶]", R.drawable.f_static_pw_007);
        mPwFaceMap.put("[胖娃_困]", R.drawable.f_static_pw_008);
        mPwFaceMap.put("[胖娃_流口水]", R.drawable.f_static_pw_009);
        mPwFaceMap.put("[胖娃_萌]", R.drawable.f_static_pw_010);
        mPwFaceMap.put("[胖娃_色]", R.drawable.f_static_pw_011);
        mPwFaceMap.put("[胖娃_跳舞]", R.drawable.f_static_pw_012);
        mPwFaceMap.put("[胖娃_偷笑]", R.drawable.f_static_pw_013);
        mPwFaceMap.put("[胖娃_挖鼻孔]", R.drawable.f_static_pw_014);
        mPwFaceMap.put("[胖娃_微笑]", R.drawable.f_static_pw_015);
        mPwFaceMap.put("[胖娃_咦]", R.drawable.f_static_pw_016);
        mPwFaceMap.put("[胖娃_咒骂]", R.drawable.f_static_pw_017);
        mPwFaceMap.put("[胖娃_晕]", R.drawable.f_static_pw_018);

        // Seventeen entries, 000 through 016, give Xe pages of 8, 8 and 1.
        if (mXeFaceMap == null) {
            mXeFaceMap = new LinkedHashMap<String, Integer>();
        }
        mXeFaceMap.put("[小e_嘚瑟]", R.drawable.f_static_xe_000);
        mXeFaceMap.put("[小e_哀伤背影]", R.drawable.f_static_xe_001);
        mXeFaceMap.put("[小e_鄙视]", R.drawable.f_static_xe_002);
        mXeFaceMap.put("[小e_打哈欠]", R.drawable.f_static_xe_003);
        mXeFaceMap.put("[小e_大哭]", R.drawable.f_static_xe_004);
        mXeFaceMap.put("[小e_大笑]", R.drawable.f_static_xe_005);
        mXeFaceMap.put("[小e_发困]", R.drawable.f_static_xe_006);
        mXeFaceMap.put("[小e_发怒]", R.drawable.f_static_xe_007);
        mXeFaceMap.put("[小e_飞吻]", R.drawable.f_static_xe_008);
        mXeFaceMap.put("[小e_感动落泪]", R.drawable.f_static_xe_009);
        mXeFaceMap.put("[小e_汗颜]", R.drawable.f_static_xe_010);
        mXeFaceMap.put("[小e_奸诈]", R.drawable.f_static_xe_011);
        mXeFaceMap.put("[小e_惊恐]", R.drawable.f_static_xe_012);
        mXeFaceMap.put("[小e_切]", R.drawable.f_static_xe_013);
        mXeFaceMap.put("[小e_晕]", R.drawable.f_static_xe_014);
        mXeFaceMap.put("[小e_晕倒]", R.drawable.f_static_xe_015);
        mXeFaceMap.put("[小e_咒骂]", R.drawable.f_static_xe_016);

        // The merged map is built last so it can copy the four maps just filled. Its order is
        // default, Lmg, Pw, Xe, and a key appearing in two maps would keep its first position but
        // take the later value.
        if (mFaceMap == null) {
            mFaceMap = new LinkedHashMap<String, Integer>();
        }
        for (Entry<String, Integer> entry : mDefaultFaceMap.entrySet()) {
            mFaceMap.put(entry.getKey(), entry.getValue());
        }
        for (Entry<String, Integer> entry : mLmgFaceMap.entrySet()) {
            mFaceMap.put(entry.getKey(), entry.getValue());
        }
        for (Entry<String, Integer> entry : mPwFaceMap.entrySet()) {
            mFaceMap.put(entry.getKey(), entry.getValue());
        }
        for (Entry<String, Integer> entry : mXeFaceMap.entrySet()) {
            mFaceMap.put(entry.getKey(), entry.getValue());
        }

    }
}
