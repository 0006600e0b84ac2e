// Stand-in for the chat SDK's message-body supertype.
package com.hyphenate.chat;

import java.io.Serializable;

public abstract class EMMessageBody implements Serializable {
}
