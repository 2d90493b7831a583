/*
 * Builds a paged query for home-visit bookings by date and status and defines the reply entries,
 * which can be passed between Android components through a Parcel. The constructor stores date and
 * status in the inner body, then sets page size and page number on the paging fields inherited
 * from BaseBody. Each SearchHomeServiceBooksBean writes its twelve strings and one int in a fixed
 * order in writeToParcel, and CREATOR reads them back in that same order.
 */
package cn.sytalor.dc.platform;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class SearchHomeServiceBooksByDoctor extends BaseMessage {
    public static final String ADDRESS = "/hrs/servlet/searchHomeServiceBooksByDoctor";

    private RequstBody body;

    /**
     * @param date 查询日期日期(yyyy-MM-dd)
     * @param status 状态 1-接单 2-拒绝  3-撤销  4-正在进行  5-完成
     * @param pageSize 每页的个数
     * @param pageNum 页数
     */
    public SearchHomeServiceBooksByDoctor(String date, String status, int pageSize, int pageNum) {
        // The parameters come as pageSize then pageNum, the reverse of
        // SearchHistoryServiceLogsByDoctor, so callers must mind the order.
        body = new RequstBody(date, status);
        body.pageSize = pageSize;
        body.pageNum = pageNum;
    }

    /**
     * status is sent as a String here, while the reply bean exposes status as an int.
     */
    private class RequstBody extends BaseBody {

        /** 查询日期日期(yyyy-MM-dd) */
        private String date;

        /** 状态 1-接单 2-拒绝  3-撤销  4-正在进行  5-完成 */
        private String status;

        public RequstBody(String date, String status) {
            this.date = date;
            this.status = status;
        }
    }

    /**
     * The reply holds only the list; no total or page count is kept, so it cannot tell whether
     * more pages remain.
     */
    public static class SearchHomeServiceBooksByDoctorResponse {
        private List<SearchHomeServiceBooksBean> list;

        public List<SearchHomeServiceBooksBean> getList() {
            return list;
        }

        public void setList(List<SearchHomeServiceBooksBean> list) {
            this.list = list;
        }
    }

    /**
     * One booking: who booked, when and where the visit is, and which doctor goes; instances are
     * built either by setters or by CREATOR.
     */
    public static class SearchHomeServiceBooksBean implements Parcelable {
        private String id;
        private String hsProviderName;
        private String userId;
        private String userAccount;
        private String userName;
        private String userMobile;
        private String visitTime;
        private String visitAddress;
        private String visitDocId;
        private String visitDocName;
        private String visitDocAccount;
        private String visitDocMobile;
        private int status;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getHsProviderName() {
            return hsProviderName;
        }

        public void setHsProviderName(String hsProviderName) {
            this.hsProviderName = hsProviderName;
        }

        public String getUserId() {
            return userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public String getUserAccount() {
            return userAccount;
        }

        public void setUserAccount(String userAccount) {
            this.userAccount = userAccount;
        }

        public String getUserName() {
            return userName;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }

        public String getUserMobile() {
            return userMobile;
        }

        public void setUserMobile(String userMobile) {
            this.userMobile = userMobile;
        }

        public String getVisitTime() {
            return visitTime;
        }

        public void setVisitTime(String visitTime) {
            this.visitTime = visitTime;
        }

        public String getVisitAddress() {
            return visitAddress;
        }

        public void setVisitAddress(String visitAddress) {
            this.visitAddress = visitAddress;
        }

        public String getVisitDocId() {
            return visitDocId;
        }

        public void setVisitDocId(String visitDocId) {
            this.visitDocId = visitDocId;
        }

        public String getVisitDocName() {
            return visitDocName;
        }

        public void setVisitDocName(String visitDocName) {
            this.visitDocName = visitDocName;
        }

        public String getVisitDocAccount() {
            return visitDocAccount;
        }

        public void setVisitDocAccount(String visitDocAccount) {
            this.visitDocAccount = visitDocAccount;
        }

        public String getVisitDocMobile() {
            return visitDocMobile;
        }

        public void setVisitDocMobile(String visitDocMobile) {
            this.visitDocMobile = visitDocMobile;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        @Override
        public int describeContents() {
            // Returning 0 declares that the parcel holds no file descriptors.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Write order is a contract with createFromParcel: the same twelve strings and then
            // status must be read in exactly this sequence, or values land in the wrong fields; a
            // new field must be added at the same position in both.
            dest.writeString(id);
            dest.writeString(hsProviderName);
            dest.writeString(userId);
            dest.writeString(userAccount);
            dest.writeString(userName);
            dest.writeString(userMobile);
            dest.writeString(visitTime);
            dest.writeString(visitAddress);
            dest.writeString(visitDocId);
            dest.writeString(visitDocName);
            dest.writeString(visitDocAccount);
            dest.writeString(visitDocMobile);
            dest.writeInt(status);
        }

        /**
         * Android finds this public static field by the name CREATOR when rebuilding the bean from
         * a Parcel, so it must keep that name.
         */
        public static final Parcelable.Creator<SearchHomeServiceBooksBean> CREATOR = new Parcelable.Creator<SearchHomeServiceBooksBean>() {
            @Override
            public SearchHomeServiceBooksBean createFromParcel(Parcel in) {
                // The anonymous class is nested in the bean, so it can use the no-argument
                // constructor and assign private fields directly; readString returns null for
                // strings written as null.
                SearchHomeServiceBooksBean item = new SearchHomeServiceBooksBean();
                item.id = in.readString();
                item.hsProviderName = in.readString();
                item.userId = in.readString();
                item.userAccount = in.readString();
                item.userName = in.readString();
                item.userMobile = in.readString();
                item.visitTime = in.readString();
                item.visitAddress = in.readString();
                item.visitDocId = in.readString();
                item.visitDocName = in.readString();
                item.visitDocAccount = in.readString();
                item.visitDocMobile = in.readString();
                // The int is read last because writeToParcel writes it last.
                item.status = in.readInt();
                return item;
            }

            @Override
            public SearchHomeServiceBooksBean[] newArray(int size) {
                // Used when arrays of beans are unparcelled; it only allocates the slots, all
                // null.
                return new SearchHomeServiceBooksBean[size];
            }
        };

    }
}
