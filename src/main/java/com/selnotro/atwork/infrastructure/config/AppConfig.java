package com.selnotro.atwork.infrastructure.config;

/**
 * The app's settings: the API address and domain (ApiSettingFragment edits them) and the login
 * screen options.
 */
public class AppConfig {

    /** Points at this machine until the API setting screen saves another address. */
    public static String apiUrl = "http://127.0.0.1:8080/";

    /**
     * The domain used together with the API address. ApiSettingFragment may change it.
     */
    public static String domainId = "atwork";

    public static boolean iesEnabled = false;

    /**
     * Null or empty hides the forgot-password entry, as isForgetPasswordEnabled shows.
     */
    public static String forgetPasswordUrl = "";

    /** After logout: the plain login screen when true, else the remembered-account one. */
    public static boolean useLoginActivity = false;

    /** Where the password is changed in a web page; empty: in the app's own screen. */
    public static String changePasswordUrl = "";

    public static LoginConfig loginConfig = new LoginConfig();

    /** The file page of the dropbox offers saving a file into the user's own dropbox. */
    public static boolean enableSaveToDropbox = true;

    /** Pictures and previews may turn with the device. */
    public static boolean enableScreenRotation = false;

    /** Files stay inside the app: no saving to the phone, no opening with other apps. */
    public static boolean forbidLocalFiles = false;

    /** Whether shown files always carry the user's watermark. */
    public static WatermarkConfig watermarkConfig = new WatermarkConfig();

    /** When set, a password change always ends in a new login, whatever the server answers. */
    public static String reloginFlag = "";

    /** Keep the password on the device (after a password change too). */
    public static boolean rememberPassword = false;

    /** The conference SDK that meetings run on. */
    public static CallType voipSdkType = CallType.AGORA;

    /** The call screen that the ongoing-call notice opens: follows the SDK. */
    public static CallType callType = voipSdkType;

    public static int voipThreadPoolSize = 2;

    public static int voipMaxMembers = 9;

    /** Name the members who didn't answer a group meeting before they are taken out of it. */
    public static boolean voipOvertimeNoticeEnabled = true;

    public static String agoraKey = "";

    /** The license of the QSY (Tang) conference SDK. */
    public static String tangLicenseCode = "";

    /** Encrypt the media of a meeting with its id. */
    public static boolean encryptionEnabled = false;

    /** The app has the wallet; the account settings of the login must enable it too. */
    public static boolean walletEnabled = true;

    public static WalletConfig walletConfig = new WalletConfig();

    /** A tap on the empty part of the search dialog closes it. */
    public static boolean closeSearchOnRootClick = true;

    /** The contacts tab shows the service apps entry. */
    public static boolean enableServiceApp = true;

    /** Where the organisations appear as entries. */
    public static OrgConfig orgConfig = new OrgConfig();

    /** A micro video's size (px) and longest length (ms). */
    public static int videoWidth = 480;
    /**
     * Portrait by default: 480 wide by 640 high.
     */
    public static int videoHeight = 640;
    /**
     * In milliseconds, so 10000 is ten seconds.
     */
    public static int videoMaxDuration = 10000;

    /** Micro videos go to the shared Movies folder instead of the app's own. */
    public static boolean useCommonVideoPath = false;

    /** A file's preview pages may turn with the phone. */
    public static boolean enablePreviewRotation = false;

    /** Files are not handed to other apps of the phone. */
    public static boolean disableOpenWithOthers = false;

    /** JPEG quality (0-100) of the pictures the app makes. */
    public static int IMAGE_QUALITY = 85;

    /**
     * Null and empty are treated alike, so a cleared setting turns the entry off.
     */
    public static boolean isForgetPasswordEnabled() {
        return forgetPasswordUrl != null && !forgetPasswordUrl.isEmpty();
    }

    /**
     * True sends password changes to the page at changePasswordUrl.
     */
    public static boolean isChangePasswordByWeb() {
        return changePasswordUrl != null && !changePasswordUrl.isEmpty();
    }

    public static class WatermarkConfig {
        public boolean enabled = false;

        public boolean isEnabled() {
            return enabled;
        }
    }

    public static SearchConfig config = new SearchConfig();

    public static ContactConfig contactConfig = new ContactConfig();

    /** How the search screen searches. */
    public static class SearchConfig {

        /** Search while typing; otherwise on the keyboard's search key or the search label. */
        public boolean skipEmptySearch = false;

        public boolean showLabel = true;

        /** Which kind of employees the search looks through (0: all). */
        public int employeeSearchType = 0;

        public boolean isSkipEmptySearch() {
            return skipEmptySearch;
        }

        public boolean isShowLabel() {
            return showLabel;
        }

        public int getEmployeeSearchType() {
            return employeeSearchType;
        }
    }

    public static class ContactConfig {

        /** Employee rows show their job line. */
        public boolean showEmployeeInfoEnabled = true;

        public boolean showEmployeeInfo() {
            return showEmployeeInfoEnabled;
        }
    }

    /**
     * Both places show organisations unless a build turns them off.
     */
    public static class OrgConfig {

        public boolean showInSelectEnabled = true;

        public boolean showInContactEnabled = true;

        /** In pickers of users. */
        public boolean showInSelect() {
            return showInSelectEnabled;
        }

        /** In the contacts tab. */
        public boolean showInContact() {
            return showInContactEnabled;
        }
    }

    public static class LoginConfig {
        public int defaultAvatarSize = 80;
    }

    /** The wallet's help page (none when empty) and how many discussions one giving may pick. */
    public static class WalletConfig {
        public String helpDocUrl = "";
        public int maxDiscussionCount = 10;
    }
}
