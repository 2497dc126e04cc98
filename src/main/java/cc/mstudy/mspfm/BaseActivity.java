package cc.mstudy.mspfm;

import android.support.v7.app.AppCompatActivity;

/**
 * activity base class
 */

public class BaseActivity extends AppCompatActivity {

}
