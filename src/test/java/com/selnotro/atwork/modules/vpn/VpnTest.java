/*
 * Checks the VPN feature reached from the about-me tab: listing the organisation's VPNs, choosing
 * one, saving an account for it, and the rules for labels, reselection, empty fields and users
 * with no VPN. Each test starts with a fresh KeystoreStandIn, logs in, opens VpnListActivity from
 * the VPN row and inspects the RecyclerView rows together with the VpnTunnel, VpnManager and
 * CredentialManager singletons. Stored SharedPreferences are searched for the plain password, and
 * reinstalling the keystore shows a saved account reading back as null.
 */
package com.selnotro.atwork.modules.vpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.selnotro.atwork.AppTestSupport;
import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.model.organizationSetting.VpnSettings;
import com.selnotro.atwork.infrastructure.shared.AccountManager;
import com.selnotro.atwork.infrastructure.storage.CredentialManager;
import com.selnotro.atwork.modules.common.component.CommonItemView;
import com.selnotro.atwork.modules.main.activity.MainActivity;
import com.selnotro.atwork.modules.vpn.activity.ModifyVpnSettingActivity;
import com.selnotro.atwork.modules.vpn.activity.VpnListActivity;
import com.selnotro.atwork.modules.vpn.manager.VpnManager;
import com.selnotro.atwork.modules.vpn.manager.VpnTunnel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class VpnTest extends AppTestSupport {

    /**
     * Runs before each test, so no key from an earlier test remains.
     */
    @Before
    public void keystore() {
        KeystoreStandIn.install();
    }

    /** Alice logs in; her about-me tab shows the VPN row once her organisation's VPNs arrived. */
    private Activity logInToMain() throws Exception {
        Activity main = showTab(logInAsAlice(), R.string.tab_me);
        // The row shows only after the organisation's VPNs have loaded, so it is waited for.
        waitFor(() -> main.findViewById(R.id.about_me_vpn).getVisibility() == View.VISIBLE);
        return main;
    }

    private static Activity openVpnList(Activity main) throws Exception {
        click(main, R.id.about_me_vpn);
        Intent intent = nextStarted();
        assertEquals(VpnListActivity.class.getName(), intent.getComponent().getClassName());
        return open(intent);
    }

    private static View row(Activity list, int position) {
        // getChildAt counts laid-out children, not adapter positions; the two agree only while
        // every row is laid out, as with the two rows here.
        return ((RecyclerView) list.findViewById(R.id.rv_vpn_list)).getChildAt(position);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void tap(View view) {
        // settle after the click lets the work it posts finish before the test asserts.
        view.performClick();
        settle();
    }

    @Test
    public void vpnRowListsServerVpnsAndTheChosenOneKeepsItsAccount() throws Exception {
        Activity main = logInToMain();
        Activity list = openVpnList(main);
        assertEquals(2, ((RecyclerView) list.findViewById(R.id.rv_vpn_list)).getAdapter().getItemCount());
        assertEquals("Head office", text(row(list, 0), R.id.tv_vpn_name));
        assertEquals("Lab network", text(row(list, 1), R.id.tv_vpn_name));

        // Selecting row 0 shows its check mark, hides the other one's and puts the VPN name on the
        // about-me row of the first main screen.
        tap(row(list, 0));
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.iv_vpn_selectd).getVisibility());
        assertEquals(View.INVISIBLE, row(list, 1).findViewById(R.id.iv_vpn_selectd).getVisibility());
        assertEquals("Head office", ((CommonItemView) main.findViewById(R.id.about_me_vpn)).versionText.getText().toString());

        tap(row(list, 0).findViewById(R.id.iv_vpn_setting));
        Intent modifyIntent = nextStarted();
        Activity modify = open(modifyIntent);
        // The edit screen is filled in from the server's VPN data.
        assertEquals("Head office", text(modify, R.id.et_vpn_route_name));
        assertEquals("1194", text(modify, R.id.modify_vpn_port_edit));
        type(modify, R.id.modify_vpn_username_edit, "alice.vpn");
        type(modify, R.id.modify_vpn_password_edit, "s3cret");
        // The right title-bar text saves; saving also connects the tunnel to vpn-hq with the new
        // account.
        click(modify, R.id.title_bar_common_right_text);
        assertTrue(modify.isFinishing());
        assertEquals("VPN account saved", ShadowToast.getTextOfLatestToast());
        assertEquals("vpn-hq", VpnTunnel.getInstance().getConnectedVpn().mId);
        assertEquals("alice.vpn", VpnTunnel.getInstance().getCredential().mUsername);
        assertEquals("s3cret", VpnTunnel.getInstance().getCredential().mPassword);
        // All stored preference values are flattened into one string: the username appears in it,
        // the password text does not.
        String stored = modify.getSharedPreferences("vpn_credential", Context.MODE_PRIVATE).getAll().toString();
        assertTrue(stored.contains("alice.vpn"));
        assertFalse(stored.contains("s3cret"));

        // Opening the same intent again shows the password read back from storage.
        Activity reopened = open(modifyIntent);
        assertEquals("alice.vpn", text(reopened, R.id.modify_vpn_username_edit));
        assertEquals("s3cret", text(reopened, R.id.modify_vpn_password_edit));

        // The selection is kept: a new main screen shows it at once.
        Activity mainAgain = showTab(open(MainActivity.newIntent(main, false)), R.string.tab_me);
        assertEquals("Head office", ((CommonItemView) mainAgain.findViewById(R.id.about_me_vpn)).versionText.getText().toString());
    }

    @Test
    public void vpnRules() throws Exception {
        Activity list = openVpnList(logInToMain());

        // The type picks the label; only a VPN with an own account has the setting button.
        assertEquals("(OpenVPN)", text(row(list, 0), R.id.tv_vpn_label));
        assertEquals("(Sangfor)", text(row(list, 1), R.id.tv_vpn_label));
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.iv_vpn_setting).getVisibility());
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.iv_vpn_setting).getVisibility());

        // Tapping the VPN that is already selected connects nothing anew.
        tap(row(list, 1));
        // The first tap selects and connects vpn-lab; disconnecting lets the second tap's effect
        // be seen.
        assertEquals("vpn-lab", VpnTunnel.getInstance().getConnectedVpn().mId);
        VpnTunnel.getInstance().disconnect();
        tap(row(list, 1));
        assertEquals("vpn-lab", VpnManager.getSelectedVpnId());
        assertNull(VpnTunnel.getInstance().getConnectedVpn());

        // Save is off while the field edited last is empty: nothing is stored.
        tap(row(list, 0).findViewById(R.id.iv_vpn_setting));
        Activity modify = open(nextStarted());
        type(modify, R.id.modify_vpn_username_edit, "alice.vpn");
        type(modify, R.id.modify_vpn_password_edit, "x");
        // The password is typed and then emptied, so the field edited last is empty.
        type(modify, R.id.modify_vpn_password_edit, "");
        click(modify, R.id.title_bar_common_right_text);
        assertFalse(modify.isFinishing());
        // Nothing was stored for u-0001 and vpn-hq.
        assertNull(CredentialManager.getInstance().getCredential(modify, "u-0001", "vpn-hq"));

        // A user whose organisation lists no VPN: no VPN row, and the VPN screen loads no account.
        Context app = RuntimeEnvironment.getApplication();
        // Switches the saved login to user u-none and stores a credential for vpn-hq under that
        // user before the main screen opens.
        AccountManager.getInstance().saveLogin(app, "dave", "dave", "u-none", "other", "no-token");
        CredentialManager.getInstance().saveCredential(app, "u-none", "vpn-hq",
                CredentialManager.Credential.newInstance().setUsername("dave.vpn").setPassword("pw"));
        Activity main = showTab(open(MainActivity.newIntent(app, false)), R.string.tab_me);
        assertEquals(View.GONE, main.findViewById(R.id.about_me_vpn).getVisibility());
        // A VpnSettings built by hand for vpn-hq of type OPENVPN opens the edit screen directly;
        // its username stays empty although a credential was saved for this user.
        VpnSettings vpn = new VpnSettings();
        vpn.mId = "vpn-hq";
        vpn.mType = "OPENVPN";
        Activity otherModify = open(ModifyVpnSettingActivity.createIntent(app, vpn));
        assertEquals("", text(otherModify, R.id.modify_vpn_username_edit));

        // Preferences restored without the Keystore's key (a backup on another phone) hold no account.
        KeystoreStandIn.install();
        // Reinstalling drops all keys, and the credential saved above now reads as null.
        assertNull(CredentialManager.getInstance().getCredential(app, "u-none", "vpn-hq"));
    }
}
