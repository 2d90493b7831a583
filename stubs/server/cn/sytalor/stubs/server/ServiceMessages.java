/*
 * Part of the server replacement (PlatformServer): the service management tab's messages: services, packages, goods, categories.
 * Registers its handlers in the server's message map. Its own state (each doctor's services, packages
 * and goods, and the goods categories) is seeded from stubs/server/seed-services.json with Gson and
 * changed by the requests.
 */
package cn.sytalor.stubs.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import static cn.sytalor.stubs.server.PlatformServer.code;
import static cn.sytalor.stubs.server.PlatformServer.fail;
import static cn.sytalor.stubs.server.PlatformServer.ok;
import static cn.sytalor.stubs.server.PlatformServer.str;

class ServiceMessages {

    static final String SEED = "stubs/server/seed-services.json";

    /** 本部分的数据：各医生的服务、套餐、商品，以及商品类目 */
    static class Data {
        List<DoctorData> doctors = new ArrayList<DoctorData>();
        List<Category> categories = new ArrayList<Category>();
    }

    static class DoctorData {
        String userAccount;
        List<Service> services = new ArrayList<Service>();
        List<Package> packages = new ArrayList<Package>();
        List<Good> goods = new ArrayList<Good>();
    }

    /** 医生的一项服务，字段同 SearchServiceInfoListMessage.DoctorServiceInfo */
    static class Service {
        String serviceName;
        String serviceCode;
        int isOnline;
        String hosSerId;
        String serviceId;
        double price;
        double oriPrice;
        int canPublish;
        String description;
        String pgjyValid;
        String uuid;
        JsonElement addressDataArgs;
        String remark;
        String selectedPayMethods;
    }

    static class Path {
        String photo;
        String thumPhoto;
    }

    /** 套餐中的一项服务，字段同 NewOrUpdateDoctorProduct.ServiceInfoBean */
    static class PackageService {
        String hosSerId;
        String serviceName;
        String useType;
        int count;
        String serviceCode;
        String serviceId;
        double serPrice;
    }

    /** 服务套餐，字段同 GetServicePackageInfo.ServicePackageInfoBean，另有 time（最后保存时间） */
    static class Package {
        String id;
        String name;
        String code;
        String uuid;
        double price;
        double oriPrice;
        int validMonth;
        String description;
        String seller;
        /** "1" 已上架，"2" 已下架 */
        String status;
        String time;
        List<Path> pics = new ArrayList<Path>();
        List<PackageService> list = new ArrayList<PackageService>();
        JsonElement addressDateArgs;
    }

    static class AttributeValue {
        String attributeId;
        String attributeName;
        String attributeValueId;
        String attributeValueName;
    }

    static class Version {
        String type;
        String model;
        int stockQuantity;
        double price;
    }

    static class Good {
        String id;
        String code;
        String categoryId;
        String name;
        double currentPrice;
        double originalPrice;
        int stockQuantity;
        int warnStockQuantity;
        /** 1 在售，0 已下架 */
        int status;
        int boundable;
        int salesVolume;
        String introduction;
        String details;
        List<AttributeValue> attributesList = new ArrayList<AttributeValue>();
        List<Path> pathList = new ArrayList<Path>();
        List<Path> pathDetailList = new ArrayList<Path>();
        List<Version> commodityVersionList = new ArrayList<Version>();
    }

    static class Category {
        String id;
        String name;
        String level;
        List<Attribute> attributes = new ArrayList<Attribute>();
    }

    static class Attribute {
        String attributeId;
        String attributeName;
        List<AttributeValueItem> attributeValueList = new ArrayList<AttributeValueItem>();
    }

    static class AttributeValueItem {
        String attributeValueId;
        String attributeValueName;
    }

    private final Gson gson = new Gson();
    private final Data data;
    private int nextId = 2000;

    private ServiceMessages(Data data) {
        this.data = data;
    }

    static void register(PlatformServer server) {
        ServiceMessages m = new ServiceMessages(PlatformServer.readSeed(SEED, Data.class));
        server.messages.put("/hrs/servlet/searchServiceInfoList", m::searchServiceInfoList);
        server.messages.put("/hrs/servlet/changeServiceInfoOnlineState", m::changeServiceInfoOnlineState);
        server.messages.put("/hrs/servlet/saveServiceInfo", m::saveServiceInfo);
        server.messages.put("/hrs/servlet/getServicePackageList", m::getServicePackageList);
        server.messages.put("/hrs/servlet/getServicePackageInfo", m::getServicePackageInfo);
        server.messages.put("/hrs/servlet/newServicePackageService", m::newServicePackageService);
        server.messages.put("/hrs/servlet/delOrUpDownServicePackage", m::delOrUpDownServicePackage);
        server.messages.put("/mms/servlet/findSellerCommodityList", m::findSellerCommodityList);
        server.messages.put("/mms/servlet/editCommodityState", m::editCommodityState);
        server.messages.put("/mms/servlet/getSellerCommodityDetail", m::getSellerCommodityDetail);
        server.messages.put("/mms/servlet/saveSellerCommodityDetail", m::saveSellerCommodityDetail);
        server.messages.put("/mms/servlet/getCommodityCategoryList", m::getCommodityCategoryList);
        server.messages.put("/mms/servlet/getAttributeList", m::getAttributeList);
    }

    // ---------------------------------------------------------------- services

    /** SearchServiceInfoList: body isOnline?, canPublish?, keyword?（名称所含；缺省不限） -> list of DoctorServiceInfo */
    private JsonObject searchServiceInfoList(State.Doctor d, JsonObject body) {
        String isOnline = str(body, "isOnline");
        String canPublish = str(body, "canPublish");
        String keyword = str(body, "keyword");
        JsonArray list = new JsonArray();
        for (Service s : of(d).services) {
            if ((isOnline == null || isOnline.equals(String.valueOf(s.isOnline)))
                    && (canPublish == null || canPublish.equals(String.valueOf(s.canPublish)))
                    && (keyword == null || s.serviceName.contains(keyword))) {
                list.add(gson.toJsonTree(s));
            }
        }
        JsonObject r = ok();
        r.add("list", list);
        return r;
    }

    /**
     * ChangeServiceInfoOnlineState: body doc_serId, isOnline (1/0)。下线时服务在已上架的套餐里：
     * flag "1"，不改；否则存下，flag "0"。
     */
    private JsonObject changeServiceInfoOnlineState(State.Doctor d, JsonObject body) {
        Service s = service(d, str(body, "doc_serId"));
        if (s == null) {
            return fail("001", "服务不存在");
        }
        int online = body.get("isOnline").getAsInt();
        JsonObject r = ok();
        if (online == 0 && boundPackage(d, s) != null) {
            r.addProperty("flag", "1");
            r.addProperty("reason", "该服务已被套餐“" + boundPackage(d, s).name + "”绑定");
            return r;
        }
        s.isOnline = online;
        r.addProperty("flag", "0");
        return r;
    }

    /**
     * SaveServiceInfo: body doc_serId 及 isOnline, price, oriPrice, remark, description,
     * selectedPayMethods, addressDateArgs, canPublish, pgjyValid，全部存到该服务上。
     * 要下线而服务在已上架的套餐里时拒绝。
     */
    private JsonObject saveServiceInfo(State.Doctor d, JsonObject body) {
        Service s = service(d, str(body, "doc_serId"));
        if (s == null) {
            return fail("001", "服务不存在");
        }
        int online = body.get("isOnline").getAsInt();
        if (online == 0 && s.isOnline == 1 && boundPackage(d, s) != null) {
            return fail("1", "该服务已被套餐“" + boundPackage(d, s).name + "”绑定，请先下架套餐");
        }
        s.isOnline = online;
        s.price = body.get("price").getAsDouble();
        s.oriPrice = body.get("oriPrice").getAsDouble();
        s.remark = str(body, "remark");
        s.description = str(body, "description");
        s.selectedPayMethods = str(body, "selectedPayMethods");
        s.addressDataArgs = body.get("addressDateArgs");
        s.canPublish = body.get("canPublish").getAsInt();
        s.pgjyValid = str(body, "pgjyValid");
        return ok();
    }

    /** 包含该服务的已上架套餐，没有为 null */
    private Package boundPackage(State.Doctor d, Service s) {
        for (Package p : of(d).packages) {
            if ("1".equals(p.status)) {
                for (PackageService ps : p.list) {
                    if (s.hosSerId.equals(ps.hosSerId)) {
                        return p;
                    }
                }
            }
        }
        return null;
    }

    private Service service(State.Doctor d, String hosSerId) {
        for (Service s : of(d).services) {
            if (s.hosSerId.equals(hosSerId)) {
                return s;
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- packages

    /**
     * GetServicePackageList: body status（"" 不限）, name?（名称所含）, pageSize, pageNum（从 1 起）-> list of
     * {id, name, price, picUrl, time, status}，新保存的在前；pageNum, pageCount（页数）, totalCount。
     */
    private JsonObject getServicePackageList(State.Doctor d, JsonObject body) {
        String status = str(body, "status");
        String name = str(body, "name");
        List<Package> found = new ArrayList<Package>();
        for (Package p : of(d).packages) {
            if ((status == null || status.isEmpty() || status.equals(p.status)) && (name == null || p.name.contains(name))) {
                found.add(p);
            }
        }
        found.sort((a, b) -> b.time.compareTo(a.time));
        JsonArray list = new JsonArray();
        for (Object o : page(found, body)) {
            Package p = (Package) o;
            JsonObject item = new JsonObject();
            item.addProperty("id", p.id);
            item.addProperty("name", p.name);
            item.addProperty("price", p.price);
            item.addProperty("picUrl", p.pics.isEmpty() ? "" : p.pics.get(0).thumPhoto);
            item.addProperty("time", p.time);
            item.addProperty("status", p.status);
            list.add(item);
        }
        JsonObject r = paging(found.size(), body);
        r.add("list", list);
        return r;
    }

    /** GetServicePackageInfo: body id -> servicePackageInfo */
    private JsonObject getServicePackageInfo(State.Doctor d, JsonObject body) {
        Package p = pack(d, str(body, "id"));
        if (p == null) {
            return fail("001", "套餐不存在");
        }
        JsonObject r = ok();
        r.add("servicePackageInfo", gson.toJsonTree(p));
        return r;
    }

    /**
     * NewOrUpdateDoctorProduct: id 为空时新建套餐（给出 id、code、uuid），否则改写该套餐；
     * 存下 name, price, oriPrice, validMonth, seller, description, status, list, addressDateArgs, pics。
     */
    private JsonObject newServicePackageService(State.Doctor d, JsonObject body) {
        String id = str(body, "id");
        Package p;
        if (id == null || id.isEmpty()) {
            p = new Package();
            int n = nextId++;
            p.id = "P" + n;
            p.code = "TC" + n;
            p.uuid = "u-p" + n;
            of(d).packages.add(p);
        } else {
            p = pack(d, id);
            if (p == null) {
                return fail("001", "套餐不存在");
            }
        }
        Package sent = gson.fromJson(body, Package.class);
        p.name = sent.name;
        p.price = sent.price;
        p.oriPrice = sent.oriPrice;
        p.validMonth = sent.validMonth;
        p.seller = sent.seller;
        p.description = sent.description;
        p.status = sent.status;
        p.list = sent.list != null ? sent.list : new ArrayList<PackageService>();
        p.addressDateArgs = sent.addressDateArgs;
        p.pics = sent.pics != null ? sent.pics : new ArrayList<Path>();
        p.time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        return ok();
    }

    /**
     * UpdateProductStatus: body ids（逗号分隔）, flag 1 上架 / 2 下架 / 3 删除。上架的套餐中有
     * 已下线的服务时 code "1"（不改）；否则全部照办，code "0"。
     */
    private JsonObject delOrUpDownServicePackage(State.Doctor d, JsonObject body) {
        int flag = body.get("flag").getAsInt();
        List<Package> chosen = new ArrayList<Package>();
        for (String id : str(body, "ids").split(",")) {
            Package p = pack(d, id.trim());
            if (p != null) {
                chosen.add(p);
            }
        }
        if (chosen.isEmpty()) {
            return code(fail("0", "套餐不存在"), "1");
        }
        if (flag == 1) {
            for (Package p : chosen) {
                for (PackageService ps : p.list) {
                    Service s = service(d, ps.hosSerId);
                    if (s == null || s.isOnline != 1) {
                        return code(fail("0", "套餐“" + p.name + "”中的服务“" + ps.serviceName + "”未上线，不能上架"), "1");
                    }
                }
            }
        }
        for (Package p : chosen) {
            if (flag == 3) {
                of(d).packages.remove(p);
            } else {
                p.status = flag == 1 ? "1" : "2";
            }
        }
        return code(ok(), "0");
    }

    private Package pack(State.Doctor d, String id) {
        for (Package p : of(d).packages) {
            if (p.id.equals(id)) {
                return p;
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- goods

    /**
     * FindSellerCommodityList: body name（关键字，"" 不限）, status（"1" 在售 / "0" 下架 / "" 不限）,
     * pageSize, pageNum -> list of {id, name, currentPrice, salesVolume, thumLogo, sellerName, status}。
     */
    private JsonObject findSellerCommodityList(State.Doctor d, JsonObject body) {
        String name = str(body, "name");
        String status = str(body, "status");
        List<Good> found = new ArrayList<Good>();
        for (Good g : of(d).goods) {
            if ((name == null || g.name.contains(name))
                    && (status == null || status.isEmpty() || status.equals(String.valueOf(g.status)))) {
                found.add(g);
            }
        }
        JsonArray list = new JsonArray();
        for (Object o : page(found, body)) {
            Good g = (Good) o;
            JsonObject item = new JsonObject();
            item.addProperty("id", g.id);
            item.addProperty("name", g.name);
            item.addProperty("currentPrice", g.currentPrice);
            item.addProperty("salesVolume", g.salesVolume);
            item.addProperty("thumLogo", g.pathList.isEmpty() ? "" : g.pathList.get(0).thumPhoto);
            item.addProperty("sellerName", d.userName);
            item.addProperty("status", g.status);
            list.add(item);
        }
        JsonObject r = paging(found.size(), body);
        r.add("list", list);
        return r;
    }

    /** EditCommodityState: body commodityId, status 1 上架 / 2 下架 / 3 删除 */
    private JsonObject editCommodityState(State.Doctor d, JsonObject body) {
        Good g = good(d, str(body, "commodityId"));
        if (g == null) {
            return fail("001", "商品不存在");
        }
        int status = body.get("status").getAsInt();
        if (status == 3) {
            of(d).goods.remove(g);
        } else {
            g.status = status == 1 ? 1 : 0;
        }
        return ok();
    }

    /**
     * GetSellerCommodityDetail: body commodityId, type。-> commodityDetails, commodityVersionList,
     * pathList, pathDetailList；type "1"（查看）另给 attributesList（只有选中的值），
     * "2"（编辑）另给 attributesAllList（类目的全部属性，选中的值 status 1）。
     */
    private JsonObject getSellerCommodityDetail(State.Doctor d, JsonObject body) {
        Good g = good(d, str(body, "commodityId"));
        if (g == null) {
            return fail("001", "商品不存在");
        }
        JsonObject details = new JsonObject();
        details.addProperty("name", g.name);
        details.addProperty("code", g.code);
        details.addProperty("categoryId", g.categoryId);
        details.addProperty("warnStockQuantity", g.warnStockQuantity);
        details.addProperty("currentPrice", g.currentPrice);
        details.addProperty("originalPrice", g.originalPrice);
        details.addProperty("introduction", g.introduction);
        details.addProperty("stockQuantity", g.stockQuantity);
        details.addProperty("status", g.status);
        details.addProperty("boundable", g.boundable);
        details.addProperty("details", g.details);
        JsonObject r = ok();
        r.add("commodityDetails", details);
        r.add("commodityVersionList", gson.toJsonTree(g.commodityVersionList));
        r.add("pathList", gson.toJsonTree(g.pathList));
        r.add("pathDetailList", gson.toJsonTree(g.pathDetailList));
        boolean all = "2".equals(str(body, "type"));
        r.add(all ? "attributesAllList" : "attributesList", attributes(category(g.categoryId), g, all));
        return r;
    }

    /** 类目的属性及各值的 status（商品选中为 1）；all 为 false 时只留选中的值与有选中值的属性 */
    private JsonArray attributes(Category c, Good g, boolean all) {
        JsonArray list = new JsonArray();
        if (c == null) {
            return list;
        }
        for (Attribute a : c.attributes) {
            JsonArray values = new JsonArray();
            for (AttributeValueItem v : a.attributeValueList) {
                boolean selected = false;
                if (g != null) {
                    for (AttributeValue s : g.attributesList) {
                        selected |= v.attributeValueId.equals(s.attributeValueId);
                    }
                }
                if (all || selected) {
                    JsonObject value = new JsonObject();
                    value.addProperty("attributeValueId", v.attributeValueId);
                    value.addProperty("attributeValueName", v.attributeValueName);
                    value.addProperty("status", selected ? 1 : 0);
                    values.add(value);
                }
            }
            if (all || values.size() > 0) {
                JsonObject attr = new JsonObject();
                attr.addProperty("attributeId", a.attributeId);
                attr.addProperty("attributeName", a.attributeName);
                attr.add("attributeValueList", values);
                list.add(attr);
            }
        }
        return list;
    }

    /**
     * SaveSellerCommodityDetail: commodityId 为空时新建商品（给出 id、code），否则改写；存下
     * 请求中的全部字段（commodityCategoryId 为类目）。
     */
    private JsonObject saveSellerCommodityDetail(State.Doctor d, JsonObject body) {
        String id = str(body, "commodityId");
        Good g;
        if (id == null || id.isEmpty()) {
            g = new Good();
            int n = nextId++;
            g.id = "G" + n;
            g.code = "SP" + n;
            of(d).goods.add(g);
        } else {
            g = good(d, id);
            if (g == null) {
                return fail("001", "商品不存在");
            }
        }
        Good sent = gson.fromJson(body, Good.class);
        g.categoryId = str(body, "commodityCategoryId");
        g.name = sent.name;
        g.currentPrice = sent.currentPrice;
        g.originalPrice = sent.originalPrice;
        g.stockQuantity = sent.stockQuantity;
        g.warnStockQuantity = sent.warnStockQuantity;
        g.status = sent.status;
        g.boundable = sent.boundable;
        g.introduction = sent.introduction;
        g.details = sent.details;
        g.attributesList = sent.attributesList != null ? sent.attributesList : new ArrayList<AttributeValue>();
        g.pathList = sent.pathList != null ? sent.pathList : new ArrayList<Path>();
        g.pathDetailList = sent.pathDetailList != null ? sent.pathDetailList : new ArrayList<Path>();
        g.commodityVersionList = sent.commodityVersionList != null ? sent.commodityVersionList
                : new ArrayList<Version>();
        return ok();
    }

    /** GetCommodityCategoryList: body level -> list of {id, name} */
    private JsonObject getCommodityCategoryList(State.Doctor d, JsonObject body) {
        String level = str(body, "level");
        JsonArray list = new JsonArray();
        for (Category c : data.categories) {
            if (level == null || level.equals(c.level)) {
                JsonObject item = new JsonObject();
                item.addProperty("id", c.id);
                item.addProperty("name", c.name);
                list.add(item);
            }
        }
        JsonObject r = ok();
        r.add("list", list);
        return r;
    }

    /** GetAttributeList: body categoryId -> attributesAllList（值都未选，status 0） */
    private JsonObject getAttributeList(State.Doctor d, JsonObject body) {
        JsonObject r = ok();
        r.add("attributesAllList", attributes(category(str(body, "categoryId")), null, true));
        return r;
    }

    private Category category(String id) {
        for (Category c : data.categories) {
            if (c.id.equals(id)) {
                return c;
            }
        }
        return null;
    }

    private Good good(State.Doctor d, String id) {
        for (Good g : of(d).goods) {
            if (g.id.equals(id)) {
                return g;
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- helpers

    /** 医生的数据，种子里没有的医生从空的开始 */
    private DoctorData of(State.Doctor d) {
        for (DoctorData dd : data.doctors) {
            if (dd.userAccount.equals(d.userAccount)) {
                return dd;
            }
        }
        DoctorData dd = new DoctorData();
        dd.userAccount = d.userAccount;
        data.doctors.add(dd);
        return dd;
    }

    /** body 的 pageSize、pageNum（从 1 起）所指的那一页；pageSize 不大于 0 时全部 */
    private static List<Object> page(List<?> all, JsonObject body) {
        int size = body.has("pageSize") ? body.get("pageSize").getAsInt() : 0;
        int num = body.has("pageNum") ? Math.max(1, body.get("pageNum").getAsInt()) : 1;
        List<Object> page = new ArrayList<Object>();
        Iterator<?> it = all.iterator();
        for (int i = 0; it.hasNext(); i++) {
            Object o = it.next();
            if (size <= 0 || (i >= (num - 1) * size && i < num * size)) {
                page.add(o);
            }
        }
        return page;
    }

    private static JsonObject paging(int total, JsonObject body) {
        int size = body.has("pageSize") ? body.get("pageSize").getAsInt() : 0;
        int num = body.has("pageNum") ? Math.max(1, body.get("pageNum").getAsInt()) : 1;
        JsonObject r = ok();
        r.addProperty("pageNum", num);
        r.addProperty("pageCount", size <= 0 ? 1 : Math.max(1, (total + size - 1) / size));
        r.addProperty("totalCount", total);
        return r;
    }
}
