package com.selnotro.atwork.api.sdk.organization.responseModel;

import android.content.Context;
import android.os.Parcel;

import com.google.gson.Gson;

import com.google.gson.annotations.SerializedName;
import com.selnotro.atwork.infrastructure.model.ShowListItem;
import com.selnotro.atwork.infrastructure.model.TreeItem;
import com.selnotro.atwork.infrastructure.model.user.User;

import java.util.ArrayList;
import java.util.List;

/**
 * The server's answer for a part of an organisation's tree: departments with the departments
 * and employees directly under them.
 */
public class EmployeesTreeResponseJson {

    /** A department (or the organisation itself at level 0). */
    public static class EmployeeTreeNode extends TreeItem {

        @SerializedName("org_code")
        public String orgCode;

        /** The departments directly under this one; empty until fetched. */
        @SerializedName("children")
        public List<EmployeeTreeNode> children = new ArrayList<>();

        /** The employees directly in this department; empty until fetched. */
        @SerializedName("employees")
        public List<Employee> employees = new ArrayList<>();

        /** Everyone in the department and the departments under it. */
        @SerializedName("all_employee_count")
        public int allEmployeeCount;

        /** Whether the server counted the members (the count is shown only then). */
        @SerializedName("counting")
        public boolean counting;

        @Override
        public int num() {
            // The count of the whole subtree, not of the items directly under the node.
            return allEmployeeCount;
        }

        /** The employees first, then the departments. */
        @Override
        public List<TreeItem> getChildren() {
            // A new list on each call, so adding to it changes neither employees nor children.
            List<TreeItem> items = new ArrayList<>(employees);
            items.addAll(children);
            return items;
        }

        @Override
        public ItemType getItemType() {
            return ItemType.Organization;
        }

        public boolean isSelected(Context context, boolean hideSelf) {
            return selected;
        }

        /**
         * A department whose members, without the login user when the user is hidden, are none:
         * picking it adds nobody, so no limit applies.
         */
        public boolean isLimitExempt(Context context, boolean hideSelf) {
            // Example: count 1, hideSelf true and the login user the only direct employee gives
            // exempt. Only the fetched direct employees are searched, so if that one member sits
            // in a department below, the node is not exempt.
            return 0 == allEmployeeCount || (hideSelf && 1 == allEmployeeCount && containsLoginUser(context));
        }

        private boolean containsLoginUser(Context context) {
            for (Employee employee : employees) {
                if (User.isCurrentUser(context, employee.userId)) {
                    return true;
                }
            }
            return false;
        }
    }

    /** An employee as a row of the tree. Parcelled as its JSON, with the pick. */
    public static class Employee extends TreeItem implements ShowListItem {

        private static final Gson GSON = new Gson();

        public static final Creator<Employee> CREATOR = new Creator<Employee>() {
            @Override
            public Employee createFromParcel(Parcel in) {
                // The read order must match writeToParcel: the JSON string, then the pick byte.
                // The byte overrides whatever the JSON held for selected.
                Employee employee = GSON.fromJson(in.readString(), Employee.class);
                employee.selected = in.readByte() != 0;
                return employee;
            }

            @Override
            public Employee[] newArray(int size) {
                return new Employee[size];
            }
        };

        @SerializedName("user_id")
        public String userId;

        @SerializedName("domain_id")
        public String domainId;

        @SerializedName("org_code")
        public String orgCode;

        @SerializedName("avatar")
        public String avatar;

        @SerializedName("status")
        public String status;

        @SerializedName("mobile")
        public String mobile;

        @SerializedName("email")
        public String email;

        @SerializedName("job_title")
        public String jobTitle;

        /** What the row shows under the name: the mobile, else the job title. */
        public String getDisplayMobile() {
            // Example: mobile "" and job title "Engineer" give "Engineer". Both null give "",
            // never null.
            return mobile == null || mobile.isEmpty() ? (jobTitle == null ? "" : jobTitle) : mobile;
        }

        /** The employee as a record of the organisation, carrying the pick. */
        public com.selnotro.atwork.infrastructure.model.Employee toEmployee() {
            // Each field is copied by hand, so a field added to this class is not carried over
            // unless it is added here too.
            com.selnotro.atwork.infrastructure.model.Employee employee = new com.selnotro.atwork.infrastructure.model.Employee();
            employee.userId = userId;
            employee.domainId = domainId;
            employee.orgCode = orgCode;
            employee.mDisplayName = name;
            employee.mAvatar = avatar;
            employee.mStatus = status;
            employee.mMobile = mobile;
            employee.mEmail = email;
            employee.mPosition = jobTitle;
            employee.mSelect = selected;
            return employee;
        }

        @Override
        public int num() {
            // An employee counts as one person when a tree's members are summed.
            return 1;
        }

        @Override
        public List<TreeItem> getChildren() {
            // A leaf: a new empty list on each call.
            return new ArrayList<>();
        }

        @Override
        public ItemType getItemType() {
            return ItemType.Employee;
        }

        @Override
        public String getId() {
            return userId;
        }

        @Override
        public String getTitle() {
            return name;
        }

        @Override
        public String getAvatar() {
            return avatar;
        }

        @Override
        public String getDomainId() {
            return domainId;
        }

        @Override
        public String getStatus() {
            return status;
        }

        @Override
        public boolean isSelect() {
            return selected;
        }

        @Override
        public void select(boolean select) {
            selected = select;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Written in the order that CREATOR reads back.
            dest.writeString(GSON.toJson(this));
            dest.writeByte((byte) (selected ? 1 : 0));
        }
    }
}
