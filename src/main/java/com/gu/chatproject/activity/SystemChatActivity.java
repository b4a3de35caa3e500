package com.gu.chatproject.activity;

/**
 * Plain system-message conversation screen; it shows the same title bar as ChatActivity.
 */
public class SystemChatActivity extends ChatActivity {
}
