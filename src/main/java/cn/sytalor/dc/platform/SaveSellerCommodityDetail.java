/*
 * Builds the request that saves a seller's commodity: stock and warning stock, original and
 * current price, listing status, bind flag, texts, custom attributes, two picture lists and
 * specification versions. The constructor forwards its sixteen arguments in order into the inner
 * body class, which only stores them. Specification entries reuse the nested CommodityVersionList
 * type from GetSellerCommodityDetail, and a separate static class holds the result/reason reply.
 */
package cn.sytalor.dc.platform;

import cn.sytalor.dc.platform.bean.AttributeValue;
import cn.sytalor.dc.platform.bean.Path;

import java.util.List;

public class SaveSellerCommodityDetail extends BaseMessage {
    /**
     * Relative server path; it sits under /mms, while the doctor-service messages use /hrs.
     */
    public static final String ADDRESS = "/mms/servlet/saveSellerCommodityDetail";

    /**
     * Package-private and assigned once in the constructor.
     */
    GetSellerCommodityDetailBody body;

    public SaveSellerCommodityDetail(String commodityId, String name,
                                     String code, String commodityCategoryId, int stockQuantity,
                                     int warnStockQuantity, double originalPrice, double currentPrice,
                                     int status, int boundable, String introduction, String details,
                                     List<AttributeValue> attributesList, List<Path> pathDetailList,
                                     List<Path> pathList,
                                     List<GetSellerCommodityDetail.CommodityVersionList> commodityVersionList) {
        // Order matters here: stockQuantity and warnStockQuantity, and status and boundable, are
        // adjacent ints, and originalPrice and currentPrice are adjacent doubles, so a swap
        // compiles but sends the wrong values.
        body = new GetSellerCommodityDetailBody(commodityId, name, code,
                commodityCategoryId, stockQuantity, warnStockQuantity,
                originalPrice, currentPrice, status, boundable, introduction,
                details, attributesList, pathDetailList, pathList,
                commodityVersionList);

    }

    /**
     * Payload of this save request despite the Get prefix in its name; it stores values without
     * checks, so for example a warnStockQuantity above stockQuantity is kept as given.
     */
    class GetSellerCommodityDetailBody {

        /**
         * 商品id
         */
        private String commodityId;

        /**
         * 商品名
         */
        private String name;

        /**
         * 商品编码
         */
        private String code;

        /**
         * 商品类目id
         */
        private String commodityCategoryId;

        /**
         * 库存
         */
        private int stockQuantity;

        /**
         * 报警库存
         */
        private int warnStockQuantity;

        /**
         * 原价
         */
        private double originalPrice;

        /**
         * 现价
         */
        private double currentPrice;

        /**
         * 上架状态
         */
        private int status;

        /**
         * 是否可绑定
         */
        private int boundable;

        /**
         * 商品简介
         */
        private String introduction;

        /**
         * 商品详情
         */
        private String details;

        /**
         * 自定义属性
         */
        private List<AttributeValue> attributesList;

        /**
         * 详情包含图片list
         */
        private List<Path> pathDetailList;

        /**
         * 商品包含图片list
         */
        private List<Path> pathList;

        /**
         * 商品规格list
         */

        private List<GetSellerCommodityDetail.CommodityVersionList> commodityVersionList;

        /**
         * Lists are assigned by reference, so a list the caller changes after this point changes
         * the body too, and null lists stay null.
         */
        public GetSellerCommodityDetailBody(String commodityId, String name,
                                            String code, String commodityCategoryId, int stockQuantity,
                                            int warnStockQuantity, double originalPrice,
                                            double currentPrice, int status, int boundable,
                                            String introduction, String details,
                                            List<AttributeValue> attributesList,
                                            List<Path> pathDetailList, List<Path> pathList,
                                            List<GetSellerCommodityDetail.CommodityVersionList> commodityVersionList) {
            this.commodityId = commodityId;
            this.name = name;
            this.code = code;
            this.commodityCategoryId = commodityCategoryId;
            this.stockQuantity = stockQuantity;
            this.warnStockQuantity = warnStockQuantity;
            this.originalPrice = originalPrice;
            this.currentPrice = currentPrice;
            this.status = status;
            this.boundable = boundable;
            this.introduction = introduction;
            this.details = details;
            this.attributesList = attributesList;
            this.pathDetailList = pathDetailList;
            this.pathList = pathList;
            this.commodityVersionList = commodityVersionList;
        }
    }

    /**
     * Reply holder with result and reason; both stay null until set.
     */
    public static class saveSellerCommodityDetailResponse {
        private String result;
        private String reason;

        public String getResult() {
            return result;
        }

        public void setResult(String result) {
            this.result = result;
        }

        public String getReason() {
            return reason;
        }

        public void setReason(String reason) {
            this.reason = reason;
        }
    }
}
