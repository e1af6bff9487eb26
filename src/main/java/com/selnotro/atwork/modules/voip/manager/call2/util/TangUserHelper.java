package com.selnotro.atwork.modules.voip.manager.call2.util;

import com.selnotro.atwork.infrastructure.model.voip.VoipMeetingMember;
import com.selnotro.atwork.modules.voip.call2.VoipCallManager;
import com.tang.gnettangsdk.IGNetTangUser;

/**
 * Maps a user of the Tang conference to the app user id it stands for. An app user is named by
 * its user id. A phone line is named by its number: the peer's phone maps to the peer, any other
 * number stays as it is.
 */
public class TangUserHelper {

    public static String toUserId(IGNetTangUser tangUser) {
        // A missing user or a missing name maps to an empty id, never to null.
        if (tangUser == null || tangUser.getUserName() == null) {
            return "";
        }
        String name = tangUser.getUserName();
        if (tangUser.getUserType() == IGNetTangUser.USER_TYPE_PHONE) {
            VoipMeetingMember peer = VoipCallManager.getInstance().getPeerMember();
            // Only a phone user whose number equals the peer's phone maps to the peer. With no
            // peer, the number is returned as it is.
            if (peer != null && name.equals(peer.getPhone())) {
                return peer.mUserId;
            }
        }
        return name;
    }
}
