package com.selnotro.atwork.infrastructure.newmessage.post;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Tells that repliers of a bing (bingFrom) have been acknowledged.
 */
public class BingAckPost implements Serializable {

    public String bingFrom;

    /**
     * Starts empty, never null, so ids can be added at once.
     */
    public List<String> ackIds = new ArrayList<>();
}
