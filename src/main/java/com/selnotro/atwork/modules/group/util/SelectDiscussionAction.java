package com.selnotro.atwork.modules.group.util;

import com.selnotro.atwork.infrastructure.model.discussion.Discussion;
import com.selnotro.atwork.modules.group.module.SelectToHandleAction;

/**
 * The checks a follow-up action puts on picking a discussion.
 */
public final class SelectDiscussionAction {

    /**
     * It holds no state, so this one instance serves every caller.
     */
    public static final SelectDiscussionAction INSTANCE = new SelectDiscussionAction();

    private SelectDiscussionAction() {
    }

    /** Whether the action refuses the pick: one whose max is 0 takes no discussion. */
    public boolean isIntercepted(SelectToHandleAction handleAction, Discussion discussion) {
        // A max of 0 refuses every discussion; any other max, negative included, lets it through.
        return 0 == handleAction.getMax();
    }
}
