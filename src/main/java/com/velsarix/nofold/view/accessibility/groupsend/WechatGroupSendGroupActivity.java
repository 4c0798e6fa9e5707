package com.velsarix.nofold.view.accessibility.groupsend;

import androidx.appcompat.app.AppCompatActivity;

/**
 * A group-send screen; its title comes from the manifest.
 */
public class WechatGroupSendGroupActivity extends AppCompatActivity {
}
