/*
 * Maps a search type to its display title, and turns a tapped search result into an action. In
 * select mode handleItem hands the item back, either through the activity result or through a
 * SelectToHandleHelper action. Otherwise it dispatches by runtime type to open a chat, user,
 * message, app or bing detail, and then sends a local broadcast. User results go through
 * openUserByAction, which opens a chat or profile for DEFAULT and starts a call for VOIP. Employee
 * loads, login-user lookups and permission requests finish their work inside callbacks.
 */
package com.selnotro.atwork.modules.search.helper;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.user.UserApi;
import com.selnotro.atwork.component.dialog.AlertDialogBuilder;
import com.selnotro.atwork.infrastructure.permission.PermissionCallback;
import com.selnotro.atwork.infrastructure.permission.PermissionManager;
import com.selnotro.atwork.infrastructure.model.Employee;
import com.selnotro.atwork.infrastructure.model.SessionType;
import com.selnotro.atwork.infrastructure.model.ShowListItem;
import com.selnotro.atwork.infrastructure.model.app.LightApp;
import com.selnotro.atwork.infrastructure.model.app.LocalApp;
import com.selnotro.atwork.infrastructure.model.app.NativeApp;
import com.selnotro.atwork.infrastructure.model.app.ServiceApp;
import com.selnotro.atwork.infrastructure.model.app.SystemApp;
import com.selnotro.atwork.infrastructure.model.bing.SearchBingItem;
import com.selnotro.atwork.infrastructure.model.discussion.Discussion;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.manager.UserManager;
import com.selnotro.atwork.modules.bing.activity.BingDetailActivity;
import com.selnotro.atwork.modules.chat.activity.ChatDetailActivity;
import com.selnotro.atwork.modules.chat.manager.ChatManager;
import com.selnotro.atwork.modules.chat.model.ChatSession;
import com.selnotro.atwork.modules.contact.activity.PersonalInfoActivity;
import com.selnotro.atwork.modules.group.helper.SelectToHandleHelper;
import com.selnotro.atwork.modules.group.module.SelectToHandleAction;
import com.selnotro.atwork.modules.search.model.SearchAction;
import com.selnotro.atwork.modules.search.model.SearchMessageItem;
import com.selnotro.atwork.modules.search.model.SearchType;
import com.selnotro.atwork.modules.voip.activity.VoipSelectModeActivity;
import com.selnotro.atwork.modules.voip.util.VoipHelper;
import com.selnotro.atwork.utils.AppLauncher;
import com.selnotro.atwork.utils.KeyboardUtils;
import com.selnotro.atwork.utils.LocalAppLauncher;
import com.selnotro.atwork.utils.ToastUtil;
import com.selnotro.atwork.utils.ErrorHandler;

import java.util.ArrayList;
import java.util.List;

public class SearchHelper {

    /**
     * Any type not listed returns "". A null tType throws NullPointerException at the switch.
     */
    public static String getSearchTypeTitle(SearchType tType) {

        switch (tType) {
            case SEARCH_ALL:
                return AtworkApplication.getResourceString(R.string.all);
            case SEARCH_APP:
                return AtworkApplication.getResourceString(R.string.search_title_app);
            case SEARCH_BING:
                return AtworkApplication.getResourceString(R.string.search_title_bing);
            case SEARCH_USER:
                return AtworkApplication.getResourceString(R.string.search_title_user);
            case SEARCH_DEVICE:
                return AtworkApplication.getResourceString(R.string.device);
            case SEARCH_MESSAGES:
                return AtworkApplication.getResourceString(R.string.search_title_chat);
            case SEARCH_DISCUSSION:
                return AtworkApplication.getResourceString(R.string.search_title_group);
        }

        return "";
    }


    /**
     * A null activity returns silently. A null item matches no instanceof check, so nothing opens,
     * but the broadcast is still sent.
     */
    public static void handleItem(final Activity activity, ShowListItem item, SearchAction searchAction, SelectToHandleAction action) {
        if (null == activity) {
            return;
        }

        // Select mode never opens the item. Without a handle action the item becomes the activity
        // result; with one, the action handles it. Both paths return before the broadcast.
        if (SearchAction.SELECT == searchAction) {

            if(null == action) {
                returnSelectedItem(activity, item);

            } else {
                SelectToHandleHelper.INSTANCE.handle(activity, action, item);

            }

            return;
        }



        if (item instanceof Discussion) {
            Discussion discussion = (Discussion) item;
            // The chat session is registered with ChatManager before the chat screen starts.
            // Service apps and chattable users follow the same order.
            ChatSession chatSession = ChatSession.create(SessionType.Discussion, discussion);
            ChatManager.getInstance().enterChatSession(chatSession);
            activity.startActivity(ChatDetailActivity.newIntent(activity, discussion.discussionId));
            activity.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);

        } else if (item instanceof Employee) {
            Employee employee = (Employee) item;

            // An Employee carries only ids, so the full User is loaded before opening. Errors go
            // to ErrorHandler. The broadcast below is sent once loadUser returns, whether or not
            // the callback has run.
            UserManager.getInstance().loadUser(activity, employee.userId, employee.domainId, new UserApi.UserCallback() {
                @Override
                public void onSuccess(@NonNull User user) {
                    openUserByAction(activity, user, searchAction);
                }

                @Override
                public void onFailure(int errorCode, String errorMsg) {
                    ErrorHandler.handleError(errorCode, errorMsg);
                }
            });
        } else if (item instanceof User) {

            User user = (User) item;
            openUserByAction(activity, user, searchAction);


        } else if (item instanceof SearchMessageItem) {
            SearchMessageItem searchMessage = (SearchMessageItem) item;
            activity.startActivity(ChatDetailActivity.newIntentToMessage(activity, searchMessage.session.identifier, searchMessage.msgId));
            activity.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
        } else if (item instanceof LightApp) {
            LightApp app = (LightApp) item;
            AppLauncher.openLightApp(activity, app, app.mEntry);
        } else if (item instanceof ServiceApp) {
            ServiceApp serviceApp = (ServiceApp) item;
            ChatSession chatSession = ChatSession.create(SessionType.Service, serviceApp).setOrgId(serviceApp.mOrgId);
            ChatManager.getInstance().enterChatSession(chatSession);
            activity.startActivity(ChatDetailActivity.newIntent(activity, serviceApp.mAppId));
            activity.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
        } else if (item instanceof NativeApp) {

            NativeApp nativeApp = (NativeApp) item;

            // A native app launches only if its package name is among the installed packages.
            // Otherwise a toast is shown and the broadcast is still sent.
            if (AtworkApplication.getInstalledPackages().contains(nativeApp.mPackageName)) {
                AppLauncher.openNativeApp(activity, nativeApp.mPackageName, true, nativeApp);
            } else {
                ToastUtil.showToast(R.string.tip_search_app_not_installed);
            }

        } else if (item instanceof SystemApp) {
            SystemApp systemApp = (SystemApp) item;
            AppLauncher.openSystemApp(activity, systemApp);

        } else if (item instanceof LocalApp) {
            final LocalApp localApp = (LocalApp) item;
            // The local app launches once WRITE_CONTACTS is granted. On denial a permission dialog
            // is shown, and the app still launches if the dialog was confirmed when it is
            // dismissed.
            PermissionManager.getInstance().requestPermissions(activity, new String[]{Manifest.permission.WRITE_CONTACTS},
                    new PermissionCallback() {
                        @Override
                        public void onGranted() {
                            LocalAppLauncher.launch(activity, false, localApp);

                        }

                        @Override
                        public void onDenied(String permission) {
                            AlertDialogBuilder alertDialog = KeyboardUtils.createPermissionDialog(activity, permission);
                            // The lambda can read alertDialog because that local is effectively
                            // final.
                            alertDialog.setOnDismissListener(dialog -> {
                                if (alertDialog.confirmed) {
                                    LocalAppLauncher.launch(activity, false, localApp);

                                }
                            });
                            alertDialog.show();
                        }
                    });

        } else if(item instanceof SearchBingItem) {
            activity.startActivity(BingDetailActivity.newIntent(activity, ((SearchBingItem)item).getBingId()));
        }

        // Sent on every non-select path, including items that match no branch.
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("action_handle_toast_input"));

    }

    /**
     * Only DEFAULT and VOIP do anything. SELECT or any other action opens nothing. This is also
     * reached from the employee load callback, hence the null check.
     */
    private static void openUserByAction(Activity activity, User user, SearchAction searchAction) {
        if(null == activity) {
            return;
        }

        if(SearchAction.DEFAULT == searchAction) {
            openUser(activity, user);

        } else if(SearchAction.VOIP == searchAction) {
            startVoip(activity, user);

        }

    }

    private static void openUser(Activity activity, User user) {
        // A user with mCanChat goes to the chat screen with "return_back" set to true and no
        // transition override. Any other user goes to the personal info screen with a slide
        // transition.
        if (user.mCanChat) {
            ChatSession chatSession = ChatSession.create(SessionType.User, user);
            ChatManager.getInstance().enterChatSession(chatSession);
            Intent intent = ChatDetailActivity.newIntent(activity, user.mUserId);
            intent.putExtra("return_back", true);
            activity.startActivity(intent);


        } else {
            activity.startActivity(PersonalInfoActivity.newIntent(activity.getApplicationContext(), user));
            activity.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
        }
    }

    /**
     * The call is refused with a toast when a system call or a voip session is already in
     * progress. Only then is the login user fetched.
     */
    private static void startVoip(Activity activity, final User targetUser) {
        if (KeyboardUtils.isInSystemCall()) {

            ToastUtil.showToast(R.string.alert_is_handling_system_call);
            return;

        }

        if (VoipHelper.isHandlingVoip()) {
            ToastUtil.showToast(R.string.alert_is_handling_voip_meeting_click_voip);
            return;
        }

        // the current login user joins the call together with the selected user
        AtworkApplication.getLoginUser(new UserApi.UserCallback() {
            @Override
            public void onSuccess(@NonNull User user) {
                // The list holds the selected user first and the login user second.
                ArrayList<ShowListItem> participants = new ArrayList<>();
                participants.add(targetUser);
                participants.add(user);

                activity.startActivity(VoipSelectModeActivity.newIntent(activity.getApplicationContext(), participants));
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                ErrorHandler.handleError(errorCode, errorMsg);
            }
        });
    }

    /**
     * Stores the item under "DATA_SEARCH_SELECT_RESULT" with RESULT_OK and then finishes the
     * activity, so the caller receives it in its result callback.
     */
    private static void returnSelectedItem(Activity activity, ShowListItem item) {
        if(null == activity) {
            return;
        }
        Intent data = new Intent();
        data.putExtra("DATA_SEARCH_SELECT_RESULT", item);
        activity.setResult(Activity.RESULT_OK, data);
        activity.finish();
    }
}
