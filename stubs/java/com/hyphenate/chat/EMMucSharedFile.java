// Stand-in for the chat SDK's group shared-file record (the type of EMGroupChangeListener.onSharedFileAdded's
// argument; the stand-in server shares no files).
package com.hyphenate.chat;

public class EMMucSharedFile {
}
