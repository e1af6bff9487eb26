package com.selnotro.atwork.modules.main.manager;

import com.selnotro.atwork.api.sdk.app.model.LightNoticeData;
import com.selnotro.atwork.modules.common.model.NoticeModel;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * What the main screen shows beside the sessions: here the light apps' notices, by user and app.
 */
public class MainSessionManager {

    private static final MainSessionManager INSTANCE = new MainSessionManager();

    /**
     * Keyed "userId/appId": user u1 with app a2 gives "u1/a2".
     */
    private final Map<String, LightNoticeData> mLightNotices = new ConcurrentHashMap<>();

    /**
     * A set: registering a model that is equal to one already held keeps a single entry.
     */
    private final Set<NoticeModel> mNoticeModels = ConcurrentHashMap.newKeySet();

    public static MainSessionManager getInstance() {
        return INSTANCE;
    }

    /** Keeps the user's light notices as the server answered them, in place of the earlier ones. */
    public void setLightNotices(String userId, List<LightNoticeData> notices) {
        // The slash ends the prefix, so clearing user "u1" leaves the keys of user "u12".
        String prefix = userId + "/";
        // Removing before adding drops the apps the server no longer lists. An empty list clears
        // the user. notices must not be null.
        mLightNotices.keySet().removeIf(key -> key.startsWith(prefix));
        for (LightNoticeData notice : notices) {
            // When two notices share an app id, the later one wins.
            mLightNotices.put(prefix + notice.mAppId, notice);
        }
    }

    /** The notice of the user's light app, or null when it has none. */
    public LightNoticeData getLightNoticeData(String userId, String appId) {
        return mLightNotices.get(userId + "/" + appId);
    }

    /** Keeps the notice model, whose members are to get its app's notice. */
    public void register(NoticeModel model) {
        mNoticeModels.add(model);
    }

    /** Forgets what is kept of the organisation's apps. */
    public void removeByOrgId(String orgId) {
        // Removing through the values iterator is allowed on a ConcurrentHashMap and takes the
        // whole entry with it.
        Iterator<LightNoticeData> iterator = mLightNotices.values().iterator();
        while (iterator.hasNext()) {
            LightNoticeData notice = iterator.next();
            // A null orgId removes nothing.
            if (orgId != null && orgId.equals(notice.mOrgId)) {
                iterator.remove();
            }
        }
    }
}
