/*
 * Part of the server replacement (PlatformServer): the home tab's messages: orders, service applications, order counts.
 * Registers its handlers in the server's message map. Its data (the seller doctors' orders of the three kinds
 * and the service applications) is seeded from stubs/server/seed-orders.json, whose dates are given in days
 * before today ("daysAgo"), and every reply is worked out from that data; changes are kept while it runs.
 *
 * Order kinds: 1 goods, 2 product/package, 3 service. Order status: 0 awaiting payment, 1 awaiting shipping or
 * service, 2 shipped/served, 3 cancelled. Refund state (drawBackStatus): -1 none, 0 requested, 1 agreed
 * (refunding), 2 refused; for goods per order line, for packages and services per order.
 * Lists (mainOpt): 0 awaiting payment, 1 status 1/2 without a refund, 2 with a refund, 3 history (cancelled).
 */
package cn.sytalor.stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

class OrderMessages {

    static final String SEED = "stubs/server/seed-orders.json";
    private static final int NO_REFUND = -1;

    /** 一个订单；商品订单的每一行在 items 中，套餐订单的 items 是套餐内容 */
    static class Order {
        String orderNo;
        /** 卖家（医生）的 userAccount */
        String seller;
        int type;
        int status;
        int payMethod;
        int daysAgo;
        String time;
        String createTime;
        String userAccount;
        String userNickName;
        String userName;
        String userPic;
        String mobile;
        String address;
        String cancelReason;
        /** 套餐、服务订单的总价；商品订单由各行算出 */
        double totalPrice;
        /** 套餐、服务订单的订单行 id */
        String lineId;
        String productName;
        String serviceName;
        int visitDaysAgo;
        String visitTime;
        String timeFlag;
        /** 套餐、服务订单的退款状态 */
        int drawBackStatus = NO_REFUND;
        String drawBackMessage;
        String refuseReason;
        String refuseCertificate;
        List<Item> items = new ArrayList<Item>();
    }

    /** 商品订单行（id, commodityId, name, pic, price, counts, 退款）或套餐内容（itemType 1服务 2商品 3检验, name） */
    static class Item {
        String id;
        String commodityId;
        String name;
        String pic;
        double price;
        int counts;
        int itemType;
        int drawBackStatus = NO_REFUND;
        String drawBackMessage;
        String refuseReason;
        String refuseCertificate;
    }

    /** 服务申请单：status "0" 待审核 "1" 已通过 "2" 已拒绝 */
    static class Apply {
        String id;
        String seller;
        String status;
        int daysAgo;
        String time;
        String createTime;
        String typeName;
        int visitDaysAgo;
        String visitTime;
        double fee;
        String noCheckReason;
        String userName;
        String userNickName;
        String userAccount;
        String userPic;
        String mobile;
        String address;
    }

    static class Seed {
        List<Order> orders = new ArrayList<Order>();
        List<Apply> applies = new ArrayList<Apply>();
    }

    private final Seed data;

    private OrderMessages(Seed data) {
        this.data = data;
        for (Order o : data.orders) {
            o.createTime = day(o.daysAgo) + " " + o.time;
            if (o.type == 3) {
                o.visitTime = day(o.visitDaysAgo);
            }
        }
        for (Apply a : data.applies) {
            a.createTime = day(a.daysAgo) + " " + a.time;
            a.visitTime = day(a.visitDaysAgo);
        }
    }

    static void register(PlatformServer server) {
        OrderMessages m = new OrderMessages(PlatformServer.readSeed(SEED, Seed.class));
        server.messages.put("/mms/servlet/doctorEndPointStst", m::orderCount);
        server.messages.put("/mms/servlet/searchOrderInfoList", m::orderList);
        server.messages.put("/mms/servlet/findOrderInfo", m::orderDetail);
        server.messages.put("/mms/servlet/cancelOrder", m::cancelOrder);
        server.messages.put("/mms/servlet/editOrderPrice", m::editOrderPrice);
        server.messages.put("/mms/servlet/modifyOrderFeeStatus", m::modifyOrderFeeStatus);
        server.messages.put("/mms/servlet/saveSellerRefund", m::saveSellerRefund);
        server.messages.put("/hrs/servlet/getDoctorServiceApplyList", m::serviceApplyList);
        server.messages.put("/hrs/servlet/processDoctorServiceApply", m::processServiceApply);
    }

    /** 今天之前 days 天的日期 yyyy-MM-dd（负数为之后） */
    private static String day(int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, -days);
        return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
    }

    // ---------------------------------------------------------------- orders

    private List<Order> ordersOf(State.Doctor d) {
        List<Order> list = new ArrayList<Order>();
        for (Order o : data.orders) {
            if (o.seller.equals(d.userAccount)) {
                list.add(o);
            }
        }
        return list;
    }

    private Order order(State.Doctor d, String orderNo) {
        for (Order o : ordersOf(d)) {
            if (o.orderNo.equals(orderNo)) {
                return o;
            }
        }
        return null;
    }

    private static boolean inRefund(Order o) {
        if (o.type == 1) {
            for (Item i : o.items) {
                if (i.drawBackStatus >= 0) {
                    return true;
                }
            }
            return false;
        }
        return o.drawBackStatus >= 0;
    }

    /** 订单属于哪个列表：0 待付款 1 待发货/待服务 2 售后/退款 3 历史 */
    private static int listOf(Order o) {
        if (inRefund(o)) {
            return 2;
        }
        switch (o.status) {
        case 0:
            return 0;
        case 1:
        case 2:
            return 1;
        default:
            return 3;
        }
    }

    private static double total(Order o) {
        if (o.type != 1) {
            return o.totalPrice;
        }
        double sum = 0;
        for (Item i : o.items) {
            sum += i.price * i.counts;
        }
        return sum;
    }

    /** GetOrderCountMessage: -> beingPay, payed, refund, finlish */
    private JsonObject orderCount(State.Doctor d, JsonObject body) {
        long[] counts = new long[4];
        for (Order o : ordersOf(d)) {
            counts[listOf(o)]++;
        }
        JsonObject r = PlatformServer.ok();
        r.addProperty("beingPay", counts[0]);
        r.addProperty("payed", counts[1]);
        r.addProperty("refund", counts[2]);
        r.addProperty("finlish", counts[3]);
        return r;
    }

    private static boolean matches(Order o, String key) {
        if (key == null || key.trim().isEmpty()) {
            return true;
        }
        key = key.trim();
        if (o.orderNo.contains(key) || contains(o.userNickName, key) || contains(o.userName, key)
                || contains(o.productName, key) || contains(o.serviceName, key)) {
            return true;
        }
        for (Item i : o.items) {
            if (contains(i.name, key)) {
                return true;
            }
        }
        return false;
    }

    private static boolean contains(String s, String key) {
        return s != null && s.contains(key);
    }

    /** GetOrderInfoMessage: pageSize, pageNum, mainOpt, keyText, isServiceType (1 服务订单 0 商品与套餐) -> list */
    private JsonObject orderList(State.Doctor d, JsonObject body) {
        Integer mainOpt = body.has("mainOpt") && !body.get("mainOpt").isJsonNull() ? body.get("mainOpt").getAsInt() : null;
        Integer service = body.has("isServiceType") && !body.get("isServiceType").isJsonNull()
                ? body.get("isServiceType").getAsInt() : null;
        String key = PlatformServer.str(body, "keyText");
        List<Order> found = new ArrayList<Order>();
        for (Order o : ordersOf(d)) {
            if ((mainOpt == null || listOf(o) == mainOpt)
                    && (service == null || (service == 1) == (o.type == 3))
                    && matches(o, key)) {
                found.add(o);
            }
        }
        newestFirst(found);
        JsonArray list = new JsonArray();
        JsonObject r = PlatformServer.ok();
        for (Order o : page(found, body, r)) {
            list.add(listRow(o));
        }
        r.add("list", list);
        return r;
    }

    private static void newestFirst(List<Order> orders) {
        Collections.sort(orders, new Comparator<Order>() {
            @Override
            public int compare(Order a, Order b) {
                return b.createTime.compareTo(a.createTime);
            }
        });
    }

    /** 取出 body 中 pageNum/pageSize 指定的一页，把 pageNum、pageCount、totalCount 写进回复；pageSize 为 0 时全部 */
    private static <T> List<T> page(List<T> all, JsonObject body, JsonObject r) {
        int size = body.has("pageSize") ? body.get("pageSize").getAsInt() : 0;
        int num = body.has("pageNum") ? body.get("pageNum").getAsInt() : 0;
        if (size <= 0) {
            size = Math.max(all.size(), 1);
        }
        if (num <= 0) {
            num = 1;
        }
        int pageCount = (all.size() + size - 1) / size;
        r.addProperty("pageNum", num);
        r.addProperty("pageCount", pageCount);
        r.addProperty("totalCount", all.size());
        int from = Math.min((num - 1) * size, all.size());
        return all.subList(from, Math.min(from + size, all.size()));
    }

    private static JsonObject listRow(Order o) {
        JsonObject r = new JsonObject();
        r.addProperty("orderNo", o.orderNo);
        r.addProperty("type", o.type);
        r.addProperty("status", o.status);
        r.addProperty("payMethod", o.payMethod);
        r.addProperty("totalPrice", total(o));
        r.addProperty("createTime", o.createTime);
        PlatformServer.put(r, "userNickName", o.userNickName);
        PlatformServer.put(r, "userPic", o.userPic);
        PlatformServer.put(r, "userAccount", o.userAccount);
        JsonArray lines = new JsonArray();
        if (o.type == 1) {
            for (Item i : o.items) {
                lines.add(line(i.id, i.name, i.pic, i.price, i.counts, null, null, i.drawBackStatus));
            }
        } else if (o.type == 2) {
            lines.add(line(o.lineId, o.productName, o.userPic, o.totalPrice, 1, null, null, o.drawBackStatus));
        } else {
            lines.add(line(o.lineId, o.serviceName, o.userPic, o.totalPrice, 1, o.visitTime, o.timeFlag,
                    o.drawBackStatus));
        }
        r.add("unionObjList", lines);
        return r;
    }

    private static JsonObject line(String id, String name, String pic, double price, int amount, String visitTime,
            String timeFlag, int drawBackStatus) {
        JsonObject l = new JsonObject();
        l.addProperty("objOrderId", id);
        PlatformServer.put(l, "objName", name);
        PlatformServer.put(l, "objPic", pic);
        l.addProperty("commitPrice", price);
        l.addProperty("objAmount", amount);
        if (visitTime != null) {
            l.addProperty("visitTime", visitTime);
            PlatformServer.put(l, "timeFlag", timeFlag);
        }
        l.addProperty("drawBackStatus", drawBackStatus);
        return l;
    }

    private static JsonObject drawBackVo(int status, String message, String refuseReason) {
        JsonObject v = new JsonObject();
        v.addProperty("type", status);
        PlatformServer.put(v, "message", message);
        PlatformServer.put(v, "refuseReason", refuseReason);
        return v;
    }

    /** GetOrderDetailMessage: orderNo -> type + commodityOrder | productOrder | serviceOrder */
    private JsonObject orderDetail(State.Doctor d, JsonObject body) {
        Order o = order(d, PlatformServer.str(body, "orderNo"));
        if (o == null) {
            return PlatformServer.fail("1", "订单不存在");
        }
        JsonObject r = PlatformServer.ok();
        r.addProperty("type", o.type);
        JsonObject x = new JsonObject();
        x.addProperty("orderNo", o.orderNo);
        x.addProperty("createTime", o.createTime);
        x.addProperty("orderStatus", o.status);
        x.addProperty("payMethod", o.payMethod);
        PlatformServer.put(x, "cancelReason", o.cancelReason);
        PlatformServer.put(x, "userNickName", o.userNickName);
        PlatformServer.put(x, "userPic", o.userPic);
        PlatformServer.put(x, "address", o.address);
        if (o.type == 1) {
            x.addProperty("totalPrice", total(o));
            PlatformServer.put(x, "userAccount", o.userAccount);
            PlatformServer.put(x, "username", o.userName);
            PlatformServer.put(x, "mobile", o.mobile);
            JsonArray rows = new JsonArray();
            for (Item i : o.items) {
                JsonObject c = new JsonObject();
                c.addProperty("id", i.id);
                c.addProperty("commodityId", i.commodityId);
                PlatformServer.put(c, "commodityName", i.name);
                PlatformServer.put(c, "thumLogo", i.pic);
                c.addProperty("commitPrice", i.price);
                c.addProperty("counts", i.counts);
                c.addProperty("status", "0");
                c.addProperty("drawBackStatus", i.drawBackStatus);
                if (i.drawBackStatus >= 0) {
                    c.add("drawBackVo", drawBackVo(i.drawBackStatus, i.drawBackMessage, i.refuseReason));
                }
                rows.add(c);
            }
            x.add("orderList", rows);
            r.add("commodityOrder", x);
        } else {
            x.addProperty("drawBackStatus", o.drawBackStatus);
            x.addProperty("status", 0);
            if (o.drawBackStatus >= 0) {
                x.add("drawBackVo", drawBackVo(o.drawBackStatus, o.drawBackMessage, o.refuseReason));
            }
            if (o.type == 2) {
                x.addProperty("totalPrice", o.totalPrice);
                PlatformServer.put(x, "productName", o.productName);
                PlatformServer.put(x, "objPic", o.userPic);
                PlatformServer.put(x, "userAccount", o.userAccount);
                PlatformServer.put(x, "username", o.userName);
                PlatformServer.put(x, "mobile", o.mobile);
                JsonArray rows = new JsonArray();
                for (Item i : o.items) {
                    JsonObject p = new JsonObject();
                    p.addProperty("type", i.itemType);
                    if (i.itemType == 2) {
                        p.addProperty("commodityName", i.name);
                    } else {
                        p.addProperty("hospatalServiceName", i.name);
                    }
                    rows.add(p);
                }
                x.add("productList", rows);
                r.add("productOrder", x);
            } else {
                x.addProperty("id", o.lineId);
                x.addProperty("fee", o.totalPrice);
                PlatformServer.put(x, "typeText", o.serviceName);
                x.addProperty("visitTime", o.visitTime);
                PlatformServer.put(x, "timeflag", o.timeFlag);
                PlatformServer.put(x, "patientAccount", o.userAccount);
                PlatformServer.put(x, "patientName", o.userName);
                PlatformServer.put(x, "phone", o.mobile);
                r.add("serviceOrder", x);
            }
        }
        return r;
    }

    /** CancelOrderMessage: orderNo, cancelReason, cancelSide -> 订单取消（状态 3）；待付款，或已付款且非线下支付的未发货订单可取消 */
    private JsonObject cancelOrder(State.Doctor d, JsonObject body) {
        Order o = order(d, PlatformServer.str(body, "orderNo"));
        String reason = PlatformServer.str(body, "cancelReason");
        if (o == null) {
            return PlatformServer.fail("1", "订单不存在");
        }
        if (reason == null || reason.trim().isEmpty()) {
            return PlatformServer.fail("1", "请填写取消原因");
        }
        if (!(o.status == 0 || (o.status == 1 && o.payMethod != 2)) || inRefund(o)) {
            return PlatformServer.fail("1", "该订单不能取消");
        }
        o.status = 3;
        o.cancelReason = reason;
        return PlatformServer.ok();
    }

    /** ModifyOrderPriceMessage: commodityOrderIdList [{commodityOrderId, price}] -> 待付款商品订单行的新单价（打折：不高于原价） */
    private JsonObject editOrderPrice(State.Doctor d, JsonObject body) {
        JsonArray list = body.has("priceList") ? body.getAsJsonArray("priceList") : body.getAsJsonArray("commodityOrderIdList");
        if (list == null || list.size() == 0) {
            return PlatformServer.fail("1", "没有要改价的商品");
        }
        List<Item> items = new ArrayList<Item>();
        for (JsonElement e : list) {
            JsonObject c = e.getAsJsonObject();
            Item found = null;
            for (Order o : ordersOf(d)) {
                for (Item i : o.items) {
                    if (o.type == 1 && o.status == 0 && i.id.equals(PlatformServer.str(c, "commodityOrderId"))) {
                        found = i;
                    }
                }
            }
            if (found == null || !c.has("price") || c.get("price").isJsonNull()) {
                return PlatformServer.fail("1", "改价失败");
            }
            // 改价是打折：新单价在 0 和原单价之间
            double price = c.get("price").getAsDouble();
            if (price <= 0 || price > found.price) {
                return PlatformServer.fail("1", "折扣超出范围");
            }
            items.add(found);
        }
        for (int k = 0; k < items.size(); k++) {
            items.get(k).price = list.get(k).getAsJsonObject().get("price").getAsDouble();
        }
        return PlatformServer.ok();
    }

    /** ModifyOrderFeeStatus: orderNo, newPrice（待付款套餐/服务订单改价，不高于原价）或 status "2"（已付款订单发货/服务） */
    private JsonObject modifyOrderFeeStatus(State.Doctor d, JsonObject body) {
        Order o = order(d, PlatformServer.str(body, "orderNo"));
        if (o == null) {
            return PlatformServer.fail("1", "订单不存在");
        }
        if (body.has("newPrice") && !body.get("newPrice").isJsonNull()) {
            double price = body.get("newPrice").getAsDouble();
            if (o.type == 1 || o.status != 0) {
                return PlatformServer.fail("1", "改价失败");
            }
            if (price <= 0 || price > o.totalPrice) {
                return PlatformServer.fail("1", "折扣超出范围");
            }
            o.totalPrice = price;
            return PlatformServer.ok();
        }
        if ("2".equals(PlatformServer.str(body, "status"))) {
            if (o.status != 1 || inRefund(o)) {
                return PlatformServer.fail("1", "该订单不能发货/服务");
            }
            o.status = 2;
            return PlatformServer.ok();
        }
        return PlatformServer.fail("001", "请求格式错误");
    }

    /**
     * SaveSellerRefund: type 1 同意 / 2 拒绝, drawbackType 订单种类, commodityOrderId（商品订单的订单行，套餐、服务订单不看）,
     * orderNo, refuseReason, refuseCertificate -> 退款请求（状态 0）变为 1 退款中 或 2 已拒绝
     */
    private JsonObject saveSellerRefund(State.Doctor d, JsonObject body) {
        Order o = order(d, PlatformServer.str(body, "orderNo"));
        if (o == null) {
            return PlatformServer.fail("1", "订单不存在");
        }
        int type = body.has("type") ? body.get("type").getAsInt() : 0;
        String reason = PlatformServer.str(body, "refuseReason");
        if (type != 1 && type != 2) {
            return PlatformServer.fail("001", "请求格式错误");
        }
        if (type == 2 && (reason == null || reason.trim().isEmpty())) {
            return PlatformServer.fail("1", "请填写拒绝理由");
        }
        if (o.type == 1) {
            String id = PlatformServer.str(body, "commodityOrderId");
            for (Item i : o.items) {
                if (i.id.equals(id)) {
                    if (i.drawBackStatus != 0) {
                        return PlatformServer.fail("1", "没有待处理的退款");
                    }
                    i.drawBackStatus = type;
                    i.refuseReason = reason;
                    i.refuseCertificate = PlatformServer.str(body, "refuseCertificate");
                    return PlatformServer.ok();
                }
            }
            return PlatformServer.fail("1", "订单商品不存在");
        }
        if (o.drawBackStatus != 0) {
            return PlatformServer.fail("1", "没有待处理的退款");
        }
        o.drawBackStatus = type;
        o.refuseReason = reason;
        o.refuseCertificate = PlatformServer.str(body, "refuseCertificate");
        return PlatformServer.ok();
    }

    // ---------------------------------------------------------------- service applications

    /**
     * GetServiceApplyMessage: optFlag 1（首页工单：startDate..endDate 内提交的申请单，和这几天下单的待服务订单，
     * 后者 status 为空）; optFlag 2（申请单列表：status、createTime 当天、分页） -> list
     */
    private JsonObject serviceApplyList(State.Doctor d, JsonObject body) {
        int optFlag = body.has("optFlag") ? body.get("optFlag").getAsInt() : 2;
        String status = PlatformServer.str(body, "status");
        String start = PlatformServer.str(body, "startDate");
        String end = PlatformServer.str(body, "endDate");
        String dayOf = PlatformServer.str(body, "createTime");
        List<JsonObject> rows = new ArrayList<JsonObject>();
        List<String> times = new ArrayList<String>();
        for (Apply a : data.applies) {
            String day = a.createTime.substring(0, 10);
            if (!a.seller.equals(d.userAccount) || (status != null && !status.equals(a.status))) {
                continue;
            }
            if (optFlag == 1 ? !between(day, start, end) : (dayOf != null && !dayOf.isEmpty() && !day.equals(dayOf))) {
                continue;
            }
            rows.add(applyRow(a));
            times.add(a.createTime);
        }
        if (optFlag == 1 && status == null) {
            for (Order o : ordersOf(d)) {
                if (o.type == 3 && o.status == 1 && !inRefund(o) && between(o.createTime.substring(0, 10), start, end)) {
                    rows.add(bookingRow(o));
                    times.add(o.createTime);
                }
            }
        }
        List<Integer> order = new ArrayList<Integer>();
        for (int k = 0; k < rows.size(); k++) {
            order.add(k);
        }
        final List<String> t = times;
        Collections.sort(order, new Comparator<Integer>() {
            @Override
            public int compare(Integer a, Integer b) {
                return t.get(b).compareTo(t.get(a));
            }
        });
        List<JsonObject> sorted = new ArrayList<JsonObject>();
        for (int k : order) {
            sorted.add(rows.get(k));
        }
        JsonObject r = PlatformServer.ok();
        JsonArray list = new JsonArray();
        for (JsonObject row : page(sorted, body, r)) {
            list.add(row);
        }
        r.add("list", list);
        return r;
    }

    private static boolean between(String day, String start, String end) {
        return (start == null || day.compareTo(start) >= 0) && (end == null || day.compareTo(end) <= 0);
    }

    private static JsonObject applyRow(Apply a) {
        JsonObject r = new JsonObject();
        r.addProperty("id", a.id);
        r.addProperty("status", a.status);
        r.addProperty("createTime", a.createTime);
        PlatformServer.put(r, "typeName", a.typeName);
        r.addProperty("visitTime", a.visitTime);
        r.addProperty("fee", a.fee);
        user(r, a.userName, a.userNickName, a.userAccount, a.userPic, a.mobile, a.address);
        return r;
    }

    private static JsonObject bookingRow(Order o) {
        JsonObject r = new JsonObject();
        r.addProperty("id", o.lineId);
        r.addProperty("orderNo", o.orderNo);
        r.addProperty("createTime", o.createTime);
        PlatformServer.put(r, "typeName", o.serviceName);
        r.addProperty("visitTime", o.visitTime);
        r.addProperty("fee", o.totalPrice);
        user(r, o.userName, o.userNickName, o.userAccount, o.userPic, o.mobile, o.address);
        return r;
    }

    private static void user(JsonObject r, String name, String nick, String account, String pic, String mobile,
            String address) {
        PlatformServer.put(r, "userName", name);
        PlatformServer.put(r, "userNickName", nick);
        PlatformServer.put(r, "userAccount", account);
        PlatformServer.put(r, "userPic", pic);
        PlatformServer.put(r, "mobile", mobile);
        PlatformServer.put(r, "address", address);
    }

    /** ExamineServiceApplyMessage: id, status "1" + price（通过）或 "2" + noCheckReason（拒绝）；只审核待审核的申请单 */
    private JsonObject processServiceApply(State.Doctor d, JsonObject body) {
        String id = PlatformServer.str(body, "id");
        String status = PlatformServer.str(body, "status");
        for (Apply a : data.applies) {
            if (a.seller.equals(d.userAccount) && a.id.equals(id)) {
                if (!"0".equals(a.status)) {
                    return PlatformServer.fail("1", "该申请单已审核");
                }
                if ("1".equals(status)) {
                    if (!body.has("price") || body.get("price").isJsonNull() || body.get("price").getAsDouble() < 0) {
                        return PlatformServer.fail("1", "请填写价格");
                    }
                    a.fee = body.get("price").getAsDouble();
                } else if ("2".equals(status)) {
                    String reason = PlatformServer.str(body, "noCheckReason");
                    if (reason == null || reason.trim().isEmpty()) {
                        return PlatformServer.fail("1", "请填写拒绝理由");
                    }
                    a.noCheckReason = reason;
                } else {
                    return PlatformServer.fail("001", "请求格式错误");
                }
                a.status = status;
                return PlatformServer.ok();
            }
        }
        return PlatformServer.fail("1", "申请单不存在");
    }
}
