package com.selnotro.atwork.infrastructure.model;

import android.os.Parcel;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.selnotro.atwork.infrastructure.model.employee.EmployeePropertyRecord;
import com.selnotro.atwork.infrastructure.model.employee.Position;

import java.util.ArrayList;
import java.util.List;

/**
 * A user's record in one organisation: the position and department there. The organisation's name
 * and detail are set from the organisation list. Employees sort by organisation code.
 */
public class Employee implements Comparable<Employee>, ShowListItem {

    /**
     * One Gson instance serves all parcelling; Gson is thread-safe.
     */
    private static final Gson GSON = new Gson();

    /** Parcelled as its JSON, with the pick. */
    public static final Creator<Employee> CREATOR = new Creator<Employee>() {
        @Override
        public Employee createFromParcel(Parcel in) {
            // The JSON has only non-transient fields, so the pick and read time follow it
            // separately, in the order writeToParcel writes them. mOrgName, mOrgDetail and
            // mOrgSortOrder are not transient and travel inside the JSON.
            Employee employee = GSON.fromJson(in.readString(), Employee.class);
            employee.mSelect = in.readByte() != 0;
            employee.mReadTime = in.readLong();
            return employee;
        }

        @Override
        public Employee[] newArray(int size) {
            return new Employee[size];
        }
    };

    /** The types of an employee's details, by which a profile row offers calling, SMS or email. */
    public static class InfoType {
        public static final String DATE = "DATE";
        public static final String MOBILE_PHONE = "MOBILE_PHONE";
        public static final String TEL_PHONE = "TEL_PHONE";
        public static final String EMAIL = "EMAIL";
    }

    /** The employee type whose users edit their details on the server's web page. */
    public static final String TYPE_H3C_B = "h3c_b";

    @SerializedName("user_id")
    public String userId;

    @SerializedName("domain_id")
    public String domainId;

    @SerializedName("org_code")
    public String orgCode;

    @SerializedName("position")
    public String mPosition;

    @SerializedName("department")
    public String mDepartment;

    @SerializedName("type")
    public String mType;

    /** The name the user goes by in this organisation, where it differs from the user's name. */
    @SerializedName("display_name")
    public String mDisplayName;

    @SerializedName("username")
    public String username;

    @SerializedName("avatar")
    public String mAvatar;

    @SerializedName("status")
    public String mStatus;

    @SerializedName("mobile")
    public String mMobile;

    @SerializedName("tel")
    public String mTel;

    @SerializedName("email")
    public String mEmail;

    /** A senior employee (an executive): organisations may limit who reaches them. */
    @SerializedName("senior")
    public boolean senior;

    /**
     * Empty rather than null when the JSON omits the key, since Gson builds through the no-arg
     * constructor; an explicit null still gives null.
     */
    @SerializedName("positions")
    public List<Position> positions = new ArrayList<>();

    /** The organisation's own details of the employee, by property. */
    @SerializedName("records")
    public List<EmployeePropertyRecord> records = new ArrayList<>();

    /** When the employee read a message, in a read-receipt list; -1 if unknown. */
    public transient long mReadTime = -1;

    /** Picked in a selection list. */
    public transient boolean mSelect;

    /** The organisation's place in the user's list of organisations. */
    public int mOrgSortOrder;

    public String mOrgName;

    public String mOrgDetail;

    public void setOrgInfo(String orgName, String orgDetail) {
        mOrgName = orgName;
        mOrgDetail = orgDetail;
    }

    /**
     * Sets the sort order and leaves mOrgDetail as it was.
     */
    public void setOrgInfo(String orgName, int sortOrder) {
        mOrgName = orgName;
        mOrgSortOrder = sortOrder;
    }


    /** The users' ids of the employees, in order. */
    public static List<String> toUserIdList(List<Employee> employees) {
        // One id per employee in the same order; null ids and duplicates are kept.
        List<String> ids = new ArrayList<>();
        for (Employee employee : employees) {
            ids.add(employee.userId);
        }
        return ids;
    }
    /** The name to show: the name in the organisation, else the username. */
    public String getShowName() {
        // An empty display name also falls back; the username itself may be null.
        return mDisplayName == null || mDisplayName.isEmpty() ? username : mDisplayName;
    }

    /** The first job title, as a search result shows it; empty if none. */
    public String getSearchShowJobTitle() {
        // The first position decides even when mPosition is set; if its title is null the result
        // is mPosition, not a later position.
        if (!positions.isEmpty() && positions.get(0).jobTitle != null) {
            return positions.get(0).jobTitle;
        }
        return mPosition == null ? "" : mPosition;
    }

    /** Up to three positions, each as "job title (organisation or department)", one per line. */
    public String getPositionThreeShowStr() {
        StringBuilder builder = new StringBuilder();
        // At most three lines: a position with job title "Engineer" in "R&D" gives "Engineer
        // (R&D)".
        for (int i = 0; i < positions.size() && i < 3; i++) {
            Position position = positions.get(i);
            if (builder.length() > 0) {
                builder.append('\n');
            }
            builder.append(position.jobTitle);
            if (position.orgName != null && !position.orgName.isEmpty()) {
                builder.append(" (").append(position.orgName).append(')');
            }
        }
        return builder.toString();
    }

    /** Toggles the pick. */
    public void select() {
        // Flips the pick, unlike select(boolean), which sets it.
        mSelect = !mSelect;
    }

    @Override
    public String getId() {
        return userId;
    }

    @Override
    public String getTitle() {
        return getShowName();
    }

    @Override
    public String getAvatar() {
        return mAvatar;
    }

    @Override
    public String getDomainId() {
        return domainId;
    }

    @Override
    public String getStatus() {
        return mStatus;
    }

    @Override
    public boolean isSelect() {
        return mSelect;
    }

    @Override
    public void select(boolean select) {
        mSelect = select;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(GSON.toJson(this));
        dest.writeByte((byte) (mSelect ? 1 : 0));
        dest.writeLong(mReadTime);
    }

    public boolean isH3cTypeB() {
        // The constant goes first so a null mType gives false.
        return TYPE_H3C_B.equals(mType);
    }

    @Override
    public int compareTo(Employee other) {
        // The place in the user's organisation list decides first; orgCode only breaks ties, with
        // null as "" so it sorts first.
        if (mOrgSortOrder != other.mOrgSortOrder) {
            return Integer.compare(mOrgSortOrder, other.mOrgSortOrder);
        }
        String code = orgCode == null ? "" : orgCode;
        return code.compareTo(other.orgCode == null ? "" : other.orgCode);
    }
}
