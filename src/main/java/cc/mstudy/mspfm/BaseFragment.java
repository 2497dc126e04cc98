package cc.mstudy.mspfm;

import android.support.v4.app.Fragment;

/**
 * fragment base class
 */

public class BaseFragment extends Fragment {

}
