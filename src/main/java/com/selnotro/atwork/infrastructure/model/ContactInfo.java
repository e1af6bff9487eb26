package com.selnotro.atwork.infrastructure.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A person as the phone's contacts take them: a name, phone numbers and email addresses.
 */
public class ContactInfo {

    public final String name;

    public final List<String> phones = new ArrayList<>();

    public final List<String> emails = new ArrayList<>();

    /**
     * A null or empty phone leaves phones empty, and ContactSyncer then writes nothing.
     */
    public ContactInfo(String name, String phone) {
        this.name = name;
        if (phone != null && !phone.isEmpty()) {
            phones.add(phone);
        }
    }

    /**
     * The given lists are copied into this object's own lists; null means none.
     */
    public ContactInfo(String name, List<String> phones, List<String> emails) {
        this.name = name;
        if (phones != null) {
            this.phones.addAll(phones);
        }
        if (emails != null) {
            this.emails.addAll(emails);
        }
    }
}
