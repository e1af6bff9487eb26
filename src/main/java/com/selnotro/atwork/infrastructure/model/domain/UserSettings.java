/*
 * Carries per-user feature and security settings that Gson reads from JSON, and passes them
 * between Android components as a Parcelable. The full constructor rejects null for the four
 * String fields. The mask constructor fills in defaults first, and the no-argument constructor
 * uses it to build an all-default instance. writeToParcel and createFromParcel must keep the same
 * field order, because the parcel stores values by position with no names.
 */
package com.selnotro.atwork.infrastructure.model.domain;

import android.os.Parcel;
import android.os.Parcelable;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import com.google.gson.annotations.SerializedName;

public final class UserSettings implements Parcelable {
    /**
     * Android finds this static field by the name CREATOR when it rebuilds instances from a
     * Parcel.
     */
    public static final Parcelable.Creator CREATOR = new UserSettingsCreator();
    @SerializedName("activated")
    private boolean activated;
    @SerializedName("mobile_contacts_enabled")
    private boolean mobileContactsEnabled;
    /**
     * When the mask constructor supplies the default, this holds "unlimit".
     */
    @SerializedName("contacts_sync")
    private String contactsSync;
    @SerializedName("relationships_enabled")
    private boolean relationshipsEnabled;
    @SerializedName("name_modification_enabled")
    private boolean nameModificationEnabled;
    @SerializedName("online_enabled")
    private boolean onlineEnabled;
    @SerializedName("password_strength")
    private String passwordStrength;
    @SerializedName("screen_lock")
    private String screenLock;
    @SerializedName("reset_password")
    private String resetPassword;
    /**
     * May be null; it is the only reference field that the constructor does not null-check, and
     * its default is null.
     */
    @SerializedName("password_regexs")
    private String[] passwordRegexs;
    @SerializedName("user_agreement_enabled")
    private boolean userAgreementEnabled;
    @SerializedName("file_assistant_enabled")
    private boolean fileAssistantEnabled;

    public final boolean getActivated() {
        return this.activated;
    }

    public final boolean getMobileContactsEnabled() {
        return this.mobileContactsEnabled;
    }

    public final String getContactsSync() {
        return this.contactsSync;
    }

    public final boolean getRelationshipsEnabled() {
        return this.relationshipsEnabled;
    }

    public final boolean getOnlineEnabled() {
        return this.onlineEnabled;
    }

    /**
     * Throws for a null contactSync, passwordStrength, screenLock or resetPassword before any
     * field is assigned. passwordRegexs is stored as the given reference.
     */
    public UserSettings(
            boolean activated,
            boolean mobileContactsEnabled,
            String contactSync,
            boolean relationshipsEnabled,
            boolean nameModificationEnabled,
            boolean onlineEnabled,
            String passwordStrength,
            String screenLock,
            String resetPassword,
            String[] passwordRegexs,
            boolean userAgreementEnabled,
            boolean fileAssistantEnabled) {
        Intrinsics.checkParameterIsNotNull(contactSync, "contactSync");
        Intrinsics.checkParameterIsNotNull(passwordStrength, "passwordStrength");
        Intrinsics.checkParameterIsNotNull(screenLock, "screenLock");
        Intrinsics.checkParameterIsNotNull(resetPassword, "resetPassword");
        this.activated = activated;
        this.mobileContactsEnabled = mobileContactsEnabled;
        this.contactsSync = contactSync;
        this.relationshipsEnabled = relationshipsEnabled;
        this.nameModificationEnabled = nameModificationEnabled;
        this.onlineEnabled = onlineEnabled;
        this.passwordStrength = passwordStrength;
        this.screenLock = screenLock;
        this.resetPassword = resetPassword;
        this.passwordRegexs = passwordRegexs;
        this.userAgreementEnabled = userAgreementEnabled;
        this.fileAssistantEnabled = fileAssistantEnabled;
    }

    // Each set bit in mask replaces the matching argument with its default value.
    public UserSettings(boolean activated, boolean mobileContactsEnabled, String contactSync, boolean relationshipsEnabled,
            boolean nameModificationEnabled, boolean onlineEnabled, String passwordStrength, String screenLock,
            String resetPassword, String[] passwordRegexs, boolean userAgreementEnabled, boolean fileAssistantEnabled,
            int mask, DefaultConstructorMarker marker) {
        // Bit i covers the i-th parameter in order. Example: mask 64 replaces only
        // passwordStrength with "MIDDLE" (the enum name through toString) and keeps every other
        // argument. Mask 384 (128 + 256) sets both screenLock and resetPassword to "DISABLED".
        this((mask & 1) != 0 ? true : activated,
                (mask & 2) != 0 ? false : mobileContactsEnabled,
                (mask & 4) != 0 ? "unlimit" : contactSync,
                (mask & 8) != 0 ? false : relationshipsEnabled,
                (mask & 16) != 0 ? false : nameModificationEnabled,
                (mask & 32) != 0 ? false : onlineEnabled,
                (mask & 64) != 0 ? PasswordStrength.MIDDLE.toString() : passwordStrength,
                (mask & 128) != 0 ? EnableStatus.DISABLED.toString() : screenLock,
                (mask & 256) != 0 ? EnableStatus.DISABLED.toString() : resetPassword,
                (mask & 512) != 0 ? (String[]) null : passwordRegexs,
                (mask & 1024) != 0 ? false : userAgreementEnabled,
                (mask & 2048) != 0 ? false : fileAssistantEnabled);
    }

    public final String getPasswordStrength() {
        return this.passwordStrength;
    }

    public final String getScreenLock() {
        return this.screenLock;
    }

    public final String getResetPassword() {
        return this.resetPassword;
    }

    /**
     * Returns the stored array reference itself, or null when none was set.
     */
    public final String[] getPasswordRegexs() {
        return this.passwordRegexs;
    }

    public final boolean getUserAgreementEnabled() {
        return this.userAgreementEnabled;
    }

    public final boolean getFileAssistantEnabled() {
        return this.fileAssistantEnabled;
    }

    public UserSettings() {
        // 4095 is 2^12 - 1, which sets all twelve mask bits, so each argument here is replaced.
        // activated becomes true, contactsSync "unlimit", passwordStrength "MIDDLE", screenLock
        // and resetPassword "DISABLED", and the rest false or null. The nulls never reach the null
        // checks, because the defaults replace them first.
        this(false, false, (String)null, false, false, false, (String)null, (String)null, (String)null, (String[])null, false, false, 4095, (DefaultConstructorMarker)null);
    }

    @Override
    public final int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        Intrinsics.checkParameterIsNotNull(parcel, "parcel");
        // Booleans are written as the ints 1 or 0. The order of these writes is the layout that
        // createFromParcel reads back.
        parcel.writeInt(this.activated?1:0);
        parcel.writeInt(this.mobileContactsEnabled?1:0);
        parcel.writeString(this.contactsSync);
        parcel.writeInt(this.relationshipsEnabled?1:0);
        parcel.writeInt(this.nameModificationEnabled?1:0);
        parcel.writeInt(this.onlineEnabled?1:0);
        parcel.writeString(this.passwordStrength);
        parcel.writeString(this.screenLock);
        parcel.writeString(this.resetPassword);
        // Read back by createStringArray at the same position.
        parcel.writeStringArray(this.passwordRegexs);
        parcel.writeInt(this.userAgreementEnabled?1:0);
        parcel.writeInt(this.fileAssistantEnabled?1:0);
    }

    public static final class UserSettingsCreator implements Parcelable.Creator {

        @Override
        public final Object createFromParcel(Parcel in) {
            Intrinsics.checkParameterIsNotNull(in, "in");
            // Arguments are evaluated left to right, so the reads happen in exactly the write
            // order, and any nonzero int reads as true. A null string in the parcel for one of the
            // four checked fields makes the constructor throw.
            UserSettings settings = new UserSettings(in.readInt() != 0, in.readInt() != 0, in.readString(), in.readInt() != 0, in.readInt() != 0, in.readInt() != 0, in.readString(), in.readString(), in.readString(), in.createStringArray(), in.readInt() != 0, in.readInt() != 0);
            return settings;
        }

        @Override
        public final Object[] newArray(int size) {
            // Allocates a typed array of the requested length, with every slot null.
            return new UserSettings[size];
        }
    }
}
