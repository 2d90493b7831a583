/*
 * Builds a price-edit request from two lists of CommodityOrder, each entry pairing a commodity
 * order id with a price. The constructor passes both lists to the body unchanged. Nothing here
 * checks that the lists have the same length or matching ids, or that either is non-null.
 */
package cn.sytalor.dc.platform;

import java.util.List;

public class ModifyOrderPriceMessage extends BaseMessage {

    public static final String ADDRESS = "/mms/servlet/editOrderPrice";

    ModifyOrderPrice body;

    public ModifyOrderPriceMessage(List<CommodityOrder> commodityOrderIdList, List<CommodityOrder> priceList) {
        body = new ModifyOrderPrice(commodityOrderIdList, priceList);
    }

    public static class CommodityOrder {
        private String commodityOrderId;
        /**
         * A boxed Double, so an entry may leave the price null. As binary floating point it cannot
         * hold values such as 0.1 exactly, so a price may show rounding error.
         */
        private Double price;

        public String getCommodityOrderId() {
            return commodityOrderId;
        }

        public void setCommodityOrderId(String commodityOrderId) {
            this.commodityOrderId = commodityOrderId;
        }

        public Double getPrice() {
            return price;
        }

        public void setPrice(Double price) {
            this.price = price;
        }
    }

    class ModifyOrderPrice {
        private List<CommodityOrder> commodityOrderIdList;
        private List<CommodityOrder> priceList;

        public ModifyOrderPrice(List<CommodityOrder> commodityOrderIdList, List<CommodityOrder> priceList) {
            // The lists are stored by reference, so later changes to the caller's lists also show
            // in the body.
            this.commodityOrderIdList = commodityOrderIdList;
            this.priceList = priceList;
        }

    }


}
