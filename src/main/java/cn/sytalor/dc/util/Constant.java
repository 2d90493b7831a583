/*
 * Shared constant values the app keys its data by: string keys for the waiting, my-order,
 * number-source and health-mall order flows, a request path, a default corner radius, a default
 * page resource id, and system names for download folders and cached image files. Every member is
 * static and final and the class cannot be instantiated, so values are read through the class
 * name. Most entries are plain camelCase strings, and what matters where they are used is the
 * string value, not the constant name.
 */
package cn.sytalor.dc.util;

import cn.sytalor.dc.R;

/**
 * Holds no state and no methods apart from the private constructor.
 */
public class Constant {
	
	/**
	 * Private so no instance can be made; the class serves only as a namespace for its constants.
	 */
	private Constant(){}
	
	/** 默认图片加载的圆角 */
	public final static int DEFAULT_BITMAP_ROUND_CORNER_RADIAN = 5;
	
	/*********************************************************************************************************************************************
	 * 							首页静态变量
	 *********************************************************************************************************************************************/
	public final static String GO_BACK_INDEX = "goBackIndex";
	/* 默认跳转到的界面的 tag_url */
	public final static int DEFAULT_TAG_URL = R.string.app_health_records;
	
	/*********************************************************************************************************************************************
	 * 							等待就诊过程静态变量
	 *********************************************************************************************************************************************/
	public static final String FRAGMENT_SERVICELOGID="serviceLogId";
	/**
	 * Within this group each value is distinct; two keys with equal values would name the same
	 * entry wherever both are used.
	 */
	public static final String FRAGMENT_USERACCOUNT="userAccount";
	public static final String FRAGMENT_QUEUENUM="queueNum";
	public static final String FRAGMENT_WAITTIME="waitTime";
	public static final String FRAGMENT_SICKNAME="sickName";
	public static final String FRAGMENT_SICKHEAD="sickHead";
	public static final String FRAGMENT_SERVICE_TYPE = "serviceType";
	public static final String FRAGMENT_SERVICINGSERVICELOG = "servicingServiceLog";
	
	/*********************************************************************************************************************************************
	 * 							我的订单静态变量
	 *********************************************************************************************************************************************/
	
	public final static String MY_ORDER_VISITDOCNAME="visitDocName"; // 就诊医生姓名
	public final static String MY_ORDER_VISITTIME="visitTime"; // 就诊时间
	public final static String MY_ORDER_VISITADDRESS="visitAddress"; // 就诊医院地址
	/**
	 * Its value is "sickName", the same string as FRAGMENT_SICKNAME, so the two constants name one
	 * and the same entry when both are used on the same container.
	 */
	public final static String MY_ORDER_USERNAME="sickName"; // 就诊人姓名
	public final static String MY_ORDER_USERMOBILE="sickMobile"; // 就诊人手机
	public final static String MY_ORDER_STATUS = "status"; // 服务状态
	
	/**
	 * The number keys all start with "number" followed by the field, e.g.
	 * BASE_SERVICE_NUMBER_PRICE is "numberPrice", which keeps them apart from order keys such as
	 * MY_ORDER_STATUS's "status".
	 */
	public static final String BASE_SERVICE_NUMBER_ID = "numberId";
	public static final String BASE_SERVICE_NUMBER_TOTALCOUNT = "numberTotalCount";
	public static final String BASE_SERVICE_NUMBER_LEAVECOUNT = "numberLeaveCount";
	public static final String BASE_SERVICE_NUMBER_ISTIMEREG = "numberIsTimeReg";
	public static final String BASE_SERVICE_NUMBER_STARTTIME = "numberStartTime";
	public static final String BASE_SERVICE_NUMBER_ENDTIME = "numberEndTime";
	public static final String BASE_SERVICE_NUMBER_PRICE = "numberPrice";
	public static final String BASE_SERVICE_NUMBER_CANSTOP = "numberCanStop";
	public static final String BASE_SERVICE_NUMBER_CANDEL = "numberCanDel";
	public static final String BASE_SERVICE_NUMBER_REGSTATUS = "numberRegStatus";
	public static final String BASE_SERVICE_NUMBER_REGDATE = "numberRegDate";
	public static final String BASE_SERVICE_NUMBER_TIMEFLAGTEXT = "numberTimeFlagText";
	
	/**
	 * Value is "myOrderGoodBeanList"; name and value use different word orders, so search by value
	 * when tracing where it is read.
	 */
	public final static String MY_ORDER_LIST_OF_GOOD_BEAN="myOrderGoodBeanList"; // 商品信息
	
	/**
	 * A path only, starting with a slash and carrying no scheme or host, so it must be joined to a
	 * base address before a request can be made.
	 */
	public static final String URL_3G_ORDER = "/mms/servlet/payRequest";
	/*********************************************************************************************************************************************
	 * 							健康商城订单静态变量
	 *********************************************************************************************************************************************/
	
	/* 套餐相关 */
	public final static String HEALTHY_MALL_PACKAGE_DATA = "packageData"; // 套餐数据内容
	public final static String HEALTHY_MALL_PACKAGE_DATA_TOTALNUM = "packageDataTotalNum"; // 套餐数据内容总条数
	public final static String HEALTHY_MALL_PACKAGE_ITEM_NAME = "packageItemName"; // 套餐名称
	public final static String HEALTHY_MALL_PACKAGE_ITEM_DATA = "packageItemData"; // 套餐项数据内容
	public final static String HEALTHY_MALL_PACKAGE_ITEM_PRICE = "packageItemPrice"; // 套餐项价格
	public final static String HEALTHY_MALL_PACKAGE_ITEM_STATUS = "packageItemStatus"; // 套餐项状态：上架  下架
	public final static String HEALTHY_MALL_PACKAGE_ITEM_THUMPIC_SOLD_OUT = "packageThumpicSoldOut"; // 套餐项状态为下架时图片样式
	public final static String HEALTHY_MALL_PACKAGE_ITEM_THUMPIC_PUT_AWAY = "packageThumpicPutAway"; // 套餐项状态为上架时图片样式
	public final static String PACKAGE_CHOOSE_ITEM_COMMODITYVERSIONBEAN = "chooseGoodVersionBean"; // 商品版本
	public final static String PACKAGE_CHOOSE_ITEM_TYPE = "chooseType"; // type
	public final static String PACKAGE_CHOOSE_ITEM_NAME = "chooseName"; // 名字
	public final static String PACKAGE_CHOOSE_ITEM_PRICE = "choosePrice"; // 价格
	public final static String PACKAGE_CHOOSE_ITEM_ID = "chooseId"; // 编号
	public final static String HEALTHY_MALL_PACKAGE_ID = "packageId"; // 套餐打包用的id
	public final static String HEALTHY_MALL_PACAKAGE_BUNDLE_BEAN = "packageBundleChildBean"; // 套餐打包最终需要
	
	/* 服务相关 */
	public final static String HEALTHY_MALL_SERVICE_DATA = "serviceData"; // 服务数据内容
	/**
	 * Service keys mirror the package keys above with a "service" prefix, e.g.
	 * "serviceDataTotalNum" beside "packageDataTotalNum".
	 */
	public final static String HEALTHY_MALL_SERVICE_DATA_TOTALNUM = "serviceDataTotalNum"; // 服务数据内容总条数
	public final static String HEALTHY_MALL_SERVICE_ITEM_NAME = "serviceItemName"; // 服务名称
	public final static String HEALTHY_MALL_SERVICE_ITEM_DATA = "serviceItemData"; // 服务项数据内容
	public final static String HEALTHY_MALL_SERVICE_ITEM_PRICE = "serviceItemPrice"; // 服务项价格
	/**
	 * The value is "serviceItemUrl", which does not contain the PICURL wording of the name, so
	 * match on this constant rather than on its name.
	 */
	public final static String HEALTHY_MALL_SERVICE_ITEM_PICURL = "serviceItemUrl"; // 服务项图片
	/**
	 * These bundle-service keys hold "serviceCurrentPrice", "serviceOriginalPrice" and
	 * "serviceName", without the "Item" part used by the item keys above.
	 */
	public final static String HEALTHY_MALL_SERVICE_BUNDLE_SERVICE_CURRENTPRICE = "serviceCurrentPrice"; // 服务当前价格
	public final static String HEALTHY_MALL_SERVICE_BUNDLE_SERVICE_ORIGINALPRICE = "serviceOriginalPrice"; // 服务原价
	public final static String HEALTHY_MALL_SERVICE_BUNDLE_SERVICE_NAME = "serviceName"; // 服务名称
	public final static String HEALTHY_MALL_SERVICE_BUNDLE_BEAN = "serviceBundleChildBean";
	
	/* 具体商品相关 */
	public final static String HEALTHY_MALL_GOODS_ID = "goodId"; // 商品编号
	/**
	 * Goods keys mostly start with "good", but the order number is plain "orderNo" and the price
	 * keys start with lower-case "goodcurrent" and "goodoriginal".
	 */
	public final static String HEALTHY_MALL_GOODS_NAME = "goodName"; // 商品名称
	public final static String HEALTHY_MALL_GOODS_BUY_COUNT = "goodBuyCount"; // 商品购买个数
	public final static String HEALTHY_MALL_GOODS_STATUS = "goodStatus"; // 商品状态
	/**
	 * Distinct from HEALTHY_MALL_BUNDLE_ORDERNO, whose value is "healthyMallOrderNo", so the two
	 * order numbers are stored under different keys.
	 */
	public final static String HEALTHY_MALL_GOODS_ORDERNO = "orderNo"; // 订单编号
	public final static String HEALTHY_MALL_GOODS_CURRENTPRICE = "goodcurrentPrice"; // 商品当前价格
	public final static String HEALTHY_MALL_GOODS_ORIGINALPRICE = "goodoriginalPrice"; // 商品原价格
	/**
	 * The four consignee values share the "conignee" prefix; code that looks them up by literal
	 * string must use exactly that spelling.
	 */
	public final static String HEALTHY_MALL_STARTACTIVITYFORRESULT_CONIGNEE_Id = "conigneeId"; // 收货人信息Id
	public final static String HEALTHY_MALL_STARTACTIVITYFORRESULT_CONIGNEE_NAME = "conigneeName"; // 收货人姓名
	public final static String HEALTHY_MALL_STARTACTIVITYFORRESULT_CONIGNEE_PHONE = "conigneePhone"; // 收货人手机
	public final static String HEALTHY_MALL_STARTACTIVITYFORRESULT_CONIGNEE_ADDRESS = "conigneeAddress"; // 收货人地址
	/**
	 * From here the goods keys drop the "good" prefix, e.g. "photoPath" and "sellerId", and carry
	 * no trailing descriptions.
	 */
	public final static String HEALTHY_MALL_GOODS_PHOTOPATH = "photoPath"; 
	public final static String HEALTHY_MALL_GOODS_SELLERNAME = "sellerName"; 
	public final static String HEALTHY_MALL_GOODS_SELLERID = "sellerId"; 
	public final static String HEALTHY_MALL_GOODS_SALESVOLUME = "salesVolume"; 
	/**
	 * Four freight keys: a general "freight" plus ones prefixed "ems", "express" and
	 * "surfaceMaill", each ending in lower-case "freight".
	 */
	public final static String HEALTHY_MALL_GOODS_FREIGHT = "freight"; 
	public final static String HEALTHY_MALL_GOODS_EMS_FREIGHT = "emsfreight"; 
	public final static String HEALTHY_MALL_GOODS_EXPRESS_FREIGHT = "expressfreight"; 
	public final static String HEALTHY_MALL_GOODS_SURFACEMAILL_FREIGHT = "surfaceMaillfreight"; 
	public final static String HEALTHY_MALL_GOODS_ADD_OR_PAY_TYPE = "addOrPayType";
	public final static String HEALTHY_MALL_GOODS_COMMODITY_ORDER_ID = "commodityOrderId";
	public final static String HEALTHY_MALL_GOODS_ISHAVE_ATTRIBUTES = "isHaveAttribute";
	public final static String HEALTHY_MALL_GOODS_ATTRIBUTES = "attributes";
	public final static String HEALTHY_MALL_GOODS_ATTRIBUTES_VALUES = "attributesValues";
	public final static String HEALTHY_MALL_GOODS_ATTRIBUTEVALUE = "attributeValueStr";
	
	/* 购买相关 */
	public final static String HEALTHY_MALL_BUNDLE_ORDER_COUNT = "healthyMallOrderCount";
	public final static String HEALTHY_MALL_BUNDLE_ORDER_TYPE = "orderType";
	public final static String HEALTHY_MALL_BUNDLE_ORDERNO = "healthyMallOrderNo"; // 订单编号
	public final static String HEALTHY_MALL_BUNDLE_SERVICE_OR_PACKAGE_ID = "serviceOrPackageId"; // 服务编号/套餐编号
	/**
	 * The price and coupon keys share the "healthyMallOrder" prefix with the count and
	 * order-number keys above; "orderType" is the one purchase key without it.
	 */
	public final static String HEALTHY_MALL_BUNDLE_ORDERNO_PRICE = "healthyMallOrderPrice"; // 需要支付的价格
	public final static String HEALTHY_MALL_BUNDLE_ORDERNO_IS_COUPON = "healthyMallOrderIsCoupon"; // 是否使用了优惠券
	
	
	/*********************************************************************************************************************************************
	 * 							系统静态变量
	 *********************************************************************************************************************************************/
	
	/** 系统没有限定宽高的判定标准 */
	public final static int SYS_NO_WIDTH = -1;
	
	/* 下载智慧就医客户端的存储路径名称 */
	public final static String SYS_SMARTMEDICAL_APK_DOWNLOAD_FOLDER = "smartMedicalApk";
	
	/* 头像图片缓存保存到本地固定的文件名 */
	public final static String SYS_HEAD_IMAGE_TEMP_FILE_NAME = "headImage";
	
	/* 通用图片缓存保存到本地固定的文件名 */
	public final static String SYS_GENERAL_IMAGE_TEMP_FILE_NAME = "generalImage";
	
	/* 缓存至本地的图片文件后缀名 */
	public final static String SYS_CACHE_IMAGE_FILE_EXT = ".tmp";
}
