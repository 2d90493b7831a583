package cn.sytalor.dc.util;

/**
 *  订阅者
 */
public interface OriginalSmartmedical {
}
