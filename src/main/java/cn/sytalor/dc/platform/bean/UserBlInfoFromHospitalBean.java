/*
 * Plain data holder for one medical-record entry from a hospital query: record id, type code and
 * name, hospital, date and diagnosis, plus a list of nested YZ order entries. Each field is a
 * string or list that its paired setter stores as is and its getter returns unchanged, so a field
 * stays null until set.
 */
package cn.sytalor.dc.platform.bean;

import java.util.List;

/**
 * 获取病历信息列表
 */
public class UserBlInfoFromHospitalBean {

    private String id;

    private String type;

    private String typeName;

    private String hospitalName;

    /**
     * Kept as a plain string; no date parsing or format check is done here or in its accessors.
     */
    private String operDate;

    private String diagName; // 诊断项

    /**
     * Null until setYzlist is called; the getter returns the same list reference that was passed
     * in.
     */
    private List<YZ> yzlist;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public String getHospitalName() {
        return hospitalName;
    }

    public void setHospitalName(String hospitalName) {
        this.hospitalName = hospitalName;
    }

    public String getOperDate() {
        return operDate;
    }

    public void setOperDate(String operDate) {
        this.operDate = operDate;
    }

    public String getDiagName() {
        return diagName;
    }

    public void setDiagName(String diagName) {
        this.diagName = diagName;
    }

    public List<YZ> getYzlist() {
        return yzlist;
    }

    public void setYzlist(List<YZ> yzlist) {
        this.yzlist = yzlist;
    }

    /**
     * Static nested class, so order entries can be built and filled without an enclosing bean
     * instance.
     */
    public static class YZ {

        private String itemName; // 医嘱项

        private String docName; // 医嘱医生

        private String moDate; // 医嘱日期

        public String getItemName() {
            return itemName;
        }

        public void setItemName(String itemName) {
            this.itemName = itemName;
        }

        public String getDocName() {
            return docName;
        }

        public void setDocName(String docName) {
            this.docName = docName;
        }

        public String getMoDate() {
            return moDate;
        }

        public void setMoDate(String moDate) {
            this.moDate = moDate;
        }
    }

}
