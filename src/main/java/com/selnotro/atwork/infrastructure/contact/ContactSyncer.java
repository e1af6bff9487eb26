/*
 * Maps each supported list item to a ContactInfo, then writes it in one applyBatch call whose
 * first operation inserts a raw contact and whose later rows point back to it through data(). The
 * only state kept is the resolver; each call builds its own batch, so calls don't depend on each
 * other.
 */
package com.selnotro.atwork.infrastructure.contact;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.provider.ContactsContract;

import com.selnotro.atwork.api.sdk.organization.responseModel.EmployeesTreeResponseJson;
import com.selnotro.atwork.infrastructure.model.ContactInfo;
import com.selnotro.atwork.infrastructure.model.Employee;
import com.selnotro.atwork.infrastructure.model.ShowListItem;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.utils.EmployeeUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Writes people into the phone's contacts (ContactsContract): one raw contact each, with the
 * name, the phone numbers and the email addresses. Needs WRITE_CONTACTS.
 */
public class ContactSyncer {

    private final ContentResolver mResolver;

    public ContactSyncer(ContentResolver resolver) {
        mResolver = resolver;
    }

    /** A user or an employee; false when it has no phone number or can't be written. */
    public boolean syncContact(ShowListItem item) {
        if (item instanceof Employee) {
            Employee employee = (Employee) item;
            // EmployeeUtils supplies whole lists here, so an employee can bring several numbers
            // and addresses.
            return syncContact(new ContactInfo(employee.getShowName(), EmployeeUtils.getPhones(employee), EmployeeUtils.getEmails(employee)));
        }
        if (item instanceof EmployeesTreeResponseJson.Employee) {
            EmployeesTreeResponseJson.Employee employee = (EmployeesTreeResponseJson.Employee) item;
            // single wraps the one value, and a null or empty mobile gives an empty list, so the
            // overload below returns false.
            return syncContact(new ContactInfo(employee.name, single(employee.mobile), single(employee.email)));
        }
        if (item instanceof User) {
            User user = (User) item;
            return syncContact(new ContactInfo(user.getShowName(), single(user.mPhone), single(user.mEmail)));
        }
        // Any other ShowListItem, such as a discussion, is never written.
        return false;
    }

    /** False when the contact is missing, has no name or no phone number, or can't be written. */
    public boolean syncContact(ContactInfo contactInfo) {
        // The null check comes first so the fields are read only when safe; phones is never null
        // because ContactInfo initialises it. Emails may be empty, and the contact is still
        // written with name and phones.
        if (contactInfo == null || contactInfo.name == null || contactInfo.name.isEmpty() || contactInfo.phones.isEmpty()) {
            return false;
        }
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        // Null account type and name leave the raw contact tied to no sync account.
        operations.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
                .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
                .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null)
                .build());
        operations.add(data(ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, contactInfo.name)
                .build());
        // Each phone becomes its own mobile-typed row, so two numbers give two rows, and a
        // duplicate is written twice.
        for (String phone : contactInfo.phones) {
            operations.add(data(ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, phone)
                    .withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE)
                    .build());
        }
        // Emails are always typed as work addresses.
        for (String email : contactInfo.emails) {
            operations.add(data(ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Email.ADDRESS, email)
                    .withValue(ContactsContract.CommonDataKinds.Email.TYPE, ContactsContract.CommonDataKinds.Email.TYPE_WORK)
                    .build());
        }
        // Any exception from the batch, such as a missing permission, is turned into false.
        try {
            mResolver.applyBatch(ContactsContract.AUTHORITY, operations);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** A data row of the raw contact inserted first in the batch. */
    private static ContentProviderOperation.Builder data(String mimeType) {
        // The back reference to index 0 fills RAW_CONTACT_ID with the id that the first operation
        // returns, so the raw-contact insert must stay first in the list.
        return ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                .withValue(ContactsContract.Data.MIMETYPE, mimeType);
    }

    /**
     * For null or "" this gives an empty list, and for "123" it gives ["123"]. A new mutable list
     * is built on every call.
     */
    private static List<String> single(String value) {
        List<String> values = new ArrayList<>();
        if (value != null && !value.isEmpty()) {
            values.add(value);
        }
        return values;
    }
}
