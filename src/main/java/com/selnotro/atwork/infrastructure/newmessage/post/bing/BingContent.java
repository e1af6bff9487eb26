package com.selnotro.atwork.infrastructure.newmessage.post.bing;

import java.io.Serializable;

/**
 * Something a bing carries besides its text or voice: a link or an attached file.
 */
public abstract class BingContent implements Serializable {
}
