package com.velsarix.nofold.view.sonview.my;

import androidx.appcompat.app.AppCompatActivity;

/**
 * A plain screen; its title comes from the manifest.
 */
public class ExamplesActivity extends AppCompatActivity {
}
